/*
 * Saves the stack trace of any uncaught exception to the app's private preferences under
 * androidUncaughtException. It then passes the same exception on to the default handler that was
 * in place when this object was built.
 */
package jp.co.zenvanex.activity;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 捕捉されなかった例外のスタックトレースを保存し、
 * 元のハンドラへ渡すためのハンドラ。
 */
public class CustomUncaughtExceptionHandler implements UncaughtExceptionHandler
{
	private Context mContext;
	private UncaughtExceptionHandler mDefaultHandler;

	public CustomUncaughtExceptionHandler(Context context)
	{
		mContext = context;
		// This is read at construction, so it holds whatever default was set before this handler
		// is installed.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// IntentReceiveActivityと同じファイルに保存するので、getPreferenceStringで読める。
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// commit() writes synchronously, so the trace is stored before the next handler runs.
		mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("androidUncaughtException", trace.toString()).commit();
		mDefaultHandler.uncaughtException(thread, ex);
	}
}

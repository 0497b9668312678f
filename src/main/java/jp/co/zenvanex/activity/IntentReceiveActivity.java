/*
 * Receives a URL-scheme launch and saves the URI's scheme, host and full text in the package-named
 * SharedPreferences. It then hands over to OverrideUnityActivity after a short delay and finishes.
 * The static handler and mThisActivity carry the pending hand-off: onCreate sets the reference,
 * and the delayed message starts the main activity, finishes this one and clears it.
 */
package jp.co.zenvanex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * URLスキームで起動された際のIntentの情報を保存し、
 * メインのActivityへ中継するためのActivity。
 */

public class IntentReceiveActivity extends Activity
{
	private static String packagename = "";
	private static Activity mThisActivity = null;
	private static Handler mMoveActivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message arriving after the reference is cleared is ignored, so one stored activity
			// triggers at most one hand-off.
			if(mThisActivity == null) return;
			final Intent intent = new Intent(mThisActivity.getApplication(), OverrideUnityActivity.class);
			mThisActivity.startActivity(intent);
			mThisActivity.finish();
			mThisActivity = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Installs a process-wide handler for uncaught exceptions before the rest of the work
		// runs.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getApplicationContext()));

		Context context = null;
		SharedPreferences pref = null;
		SharedPreferences.Editor editor = null;

		Uri uri;

		context = getApplicationContext();
		pref = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		editor = pref.edit();

		// The launching intent must carry a data URI. commit writes synchronously, so the values
		// are stored before the main activity is started.
		uri = getIntent().getData();
		editor.putString("androidUrlSchemeScheme", uri.getScheme() );
		editor.putString("androidUrlSchemeHost", uri.getHost() );
		editor.putString("androidUrlSchemeFull", uri.toString() );
		editor.commit();

		mThisActivity = this;
        packagename = context.getPackageName();

        // 少し待ってからメインActivityへ移動する
        int wait = 10; // ms
		// The 10 ms delay goes through the static handler instead of starting the main activity
		// directly here.
		mMoveActivityHandler.sendEmptyMessageDelayed(0, wait);
	}
    /**
     * Both helpers use packagename, so they reach the file that onCreate wrote only after onCreate
     * has run. An absent key reads as an empty string.
     */
    public String getPreferenceString(Context context, String key){
        //データ保存のファイル名を指定する
        SharedPreferences prefs = context.getSharedPreferences(packagename, MODE_PRIVATE);
        //データの読み込み
        String valueStr = prefs.getString(key, "");  //データがない場合は返す値
        return valueStr;
     }
    /**
     * データの削除
     */
    public void deletePreferenceString(Context context,String key) {
        //データ保存のファイル名を指定する
        SharedPreferences prefs = context.getSharedPreferences(packagename,MODE_PRIVATE);
        //データの削除
        prefs.edit().remove(key).commit();
        //データを削除したい以外のデータはSharedに保存されたままになる
    }

	// バックキーの処理をさせない。
	@Override public void onBackPressed() {
	}

}

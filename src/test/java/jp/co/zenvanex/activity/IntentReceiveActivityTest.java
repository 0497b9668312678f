/*
 * Checks that IntentReceiveActivity stores an opened URL in preferences and then hands control to
 * the game activity. It also checks reading and deleting stored strings and recording uncaught
 * exceptions. openUrl resolves the target through the package manager, so the manifest's intent
 * filter is exercised rather than the class being named directly. mReader is a bare instance used
 * only to call the preference helpers against the application context.
 */
package jp.co.zenvanex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {
	private static final String URL = "zenvanex://open/path?x=1";
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final IntentReceiveActivity mReader = new IntentReceiveActivity();

	/** Opens the relay as the system does for a URL, through the manifest's intent filter. */
	private IntentReceiveActivity openUrl() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).addCategory(Intent.CATEGORY_BROWSABLE);
		// If no filter accepts this VIEW, BROWSABLE intent, resolveActivity returns null and this
		// line throws before the activity is built.
		view.setComponent(mApp.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());
		return Robolectric.buildActivity(IntentReceiveActivity.class, view).create().start().resume().get();
	}

	@Test
	public void urlIsStoredThenRelayedToGame() {
		IntentReceiveActivity relay = openUrl();
		// The scheme and host are stored under separate keys, and the whole URL is stored under
		// androidUrlSchemeFull.
		assertEquals("zenvanex", mReader.getPreferenceString(mApp, "androidUrlSchemeScheme"));
		assertEquals("open", mReader.getPreferenceString(mApp, "androidUrlSchemeHost"));
		assertEquals(URL, mReader.getPreferenceString(mApp, "androidUrlSchemeFull"));
		// Back does not finish the relay at once; after 10 ms of main-looper time it has started
		// OverrideUnityActivity and is finishing.
		relay.onBackPressed();
		assertFalse(relay.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(OverrideUnityActivity.class.getName(), shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
		assertTrue(relay.isFinishing());
	}

	@Test
	public void preferenceReadAndDelete() {
		openUrl();
		// A key that was never stored reads as an empty string, and deleting one key leaves the
		// other keys as they were.
		assertEquals("", mReader.getPreferenceString(mApp, "absent"));
		mReader.deletePreferenceString(mApp, "androidUrlSchemeHost");
		assertEquals("", mReader.getPreferenceString(mApp, "androidUrlSchemeHost"));
		assertEquals(URL, mReader.getPreferenceString(mApp, "androidUrlSchemeFull"));
	}

	@Test
	public void uncaughtExceptionIsStoredAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		// This is installed before the launch, so the handler set up by the relay records it as
		// its previous default and must pass the exception on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		try {
			openUrl();
			RuntimeException crash = new RuntimeException("crash on a thread");
			Thread thread = new Thread(() -> { throw crash; });
			thread.start();
			// join waits until the thread has died, and the uncaught handler runs on that thread
			// before it ends, so both checks see its effects.
			thread.join();
			assertSame(crash, handedOn[0]);
			assertTrue(mReader.getPreferenceString(mApp, "androidUncaughtException").contains("crash on a thread"));
		} finally {
			// Restores the original default so later tests do not inherit this handler chain.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}

/*
 * Checks the device facts NPDevice reports by setting each input through a Robolectric shadow and
 * comparing the value that comes back. Build fields, storage, package version, connectivity, the
 * popup dialog and locale are each covered in their own test. Tests that need an activity launch
 * OverrideUnityActivity, whose onCreate makes it UnityPlayer.currentActivity. mConnectivity
 * shadows the application's ConnectivityManager, which getConnectStatus reads through the context
 * it is given.
 */
package com.ralvaza.unityplugins.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import jp.co.zenvanex.activity.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NPDeviceTest {
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final ShadowConnectivityManager mConnectivity = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));

	/**
	 * setup() runs onCreate, which sets UnityPlayer.currentActivity; getExternalFilesDir reads
	 * that field.
	 */
	private static Activity launch() {
		return Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
	}

	/**
	 * Wraps the application so that only getPackageName changes. getVersion and getVersionCode
	 * then look up whatever package name is given in the shared package manager.
	 */
	private Context inPackage(String name) {
		return new ContextWrapper(mApp) {
			@Override public String getPackageName() { return name; }
		};
	}

	@Test
	public void startSetsCurrentActivityForExternalFilesDir() {
		Activity activity = launch();
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(mApp.getExternalFilesDir(null).toString(), NPDevice.getExternalFilesDir());
		// With no current activity, getExternalFilesDir falls back to an empty string.
		UnityPlayer.currentActivity = null;
		assertEquals("", NPDevice.getExternalFilesDir());
	}

	@Test
	public void identityJoinsBuildFields() {
		ShadowBuild.setBrand("brand");
		ShadowBuild.setManufacturer("maker");
		ShadowBuild.setModel("model");
		ShadowBuild.setId("id");
		ShadowBuild.setProduct("product");
		ShadowBuild.setDevice("device");
		ShadowBuild.setVersionRelease("15");
		// The platform string joins brand, manufacturer, model and id with underscores, in that
		// order; product, device and release are not part of it.
		assertEquals("brand_maker_model_id", NPDevice.getPlatform());
		assertEquals("model", NPDevice.getDeviceModel());
		assertEquals("product", NPDevice.getProduct());
		assertEquals("device", NPDevice.getDevice());
		assertEquals("15", NPDevice.getDeviceOSVersion());
	}

	@Test
	public void storageIsWholeMegabytesAndFollowsMountState() {
		// Free bytes are shifted right by 20 bits to whole megabytes and printed as a float. For
		// example, 3221225472 free bytes gives "3072.0".
		assertEquals((Environment.getDataDirectory().getFreeSpace() >> 20) + ".0", NPDevice.getFreeStorageSpace());
		String sdCard = NPDevice.getFreeStorageSpaceForSDCard();
		assertTrue(sdCard, sdCard.endsWith(".0"));
		// The SD-card figure is parsed as a float and compared within 2 MB rather than exactly.
		assertEquals(Environment.getExternalStorageDirectory().getFreeSpace() >> 20, Float.parseFloat(sdCard), 2);
		// getIsSDCardEnable follows the external storage state: MEDIA_MOUNTED gives true and
		// MEDIA_UNMOUNTED gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(NPDevice.getIsSDCardEnable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(NPDevice.getIsSDCardEnable());
	}

	@Test
	public void versionReadsPackageAndFallsBack() {
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.test.other";
		info.versionName = "2.5";
		info.versionCode = 25;
		shadowOf(mApp.getPackageManager()).installPackage(info);
		assertEquals("2.5", NPDevice.getVersion(inPackage("jp.test.other")));
		assertEquals(25, NPDevice.getVersionCode(inPackage("jp.test.other")));
		// For a package that is not installed, the name falls back to an empty string and the code
		// falls back to 1.
		assertEquals("", NPDevice.getVersion(inPackage("jp.test.missing")));
		assertEquals(1, NPDevice.getVersionCode(inPackage("jp.test.missing")));
	}

	/**
	 * Registers a NetworkInfo marked available for one network type, with matching state and
	 * detailed state. It replaces whatever was set for that type before.
	 */
	private void network(int type, boolean connected) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		mConnectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
	}

	@Test
	public void connectStatusPrefersWifi() {
		network(ConnectivityManager.TYPE_MOBILE, true);
		network(ConnectivityManager.TYPE_WIFI, true);
		// The codes are 2 when Wi-Fi is connected, whatever mobile does; 1 when only mobile is
		// connected; and 0 when neither is.
		assertEquals(2, NPDevice.getConnectStatus(mApp));
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(1, NPDevice.getConnectStatus(mApp));
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(0, NPDevice.getConnectStatus(mApp));
		// With no mobile NetworkInfo at all, a connected Wi-Fi network still gives 2.
		mConnectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals(2, NPDevice.getConnectStatus(mApp));
	}

	@Test
	public void popupShowsAlertWithOk() {
		NPDevice.popup(launch(), "title", "text");
		// Idling runs any work popup posted to the main thread before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("title", shadowOf(dialog).getTitle());
		assertEquals("text", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void localeCodes() {
		// The qualifier ja-rJP sets language ja and region JP, which gives currency JPY and the
		// locale string ja_JP. Launching again picks up the new configuration.
		RuntimeEnvironment.setQualifiers("ja-rJP");
		assertEquals("JPY", NPDevice.getCurrencyCode(launch()));
		assertEquals("JP", NPDevice.getCountryCode());
		assertEquals("ja", NPDevice.getLanguageCode());
		assertEquals("ja_JP", NPDevice.getLocaleLanguageAndCountry());
		// With a language but no region, getCurrencyCode returns null instead of a code.
		RuntimeEnvironment.setQualifiers("ja");
		assertNull(NPDevice.getCurrencyCode(launch()));
	}
}

/*
 * Plays the host's part end to end under Robolectric and prints what the plug-in returns. It
 * launches the game activity from the launcher so that UnityPlayer.currentActivity is set, then
 * prints the device facts NPDevice reports. Next it schedules a local notification through
 * Cnotification and fires its alarm by hand to read the posted notification. Finally it opens a
 * URL through IntentReceiveActivity and reads back the stored URL. The launch must come first,
 * because getExternalFilesDir and Cnotification, which take no activity argument, use the activity
 * it sets.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralvaza.unityplugins.device.NPDevice;
import com.ralvaza.unityplugins.localpush.Cnotification;
import com.unity3d.player.UnityPlayer;

import jp.co.zenvanex.activity.IntentReceiveActivity;
import jp.co.zenvanex.activity.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** The example: does the host's part (the launcher, the game's scripts, the system) and prints what the plug-in gives. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		// setup() runs onCreate, and onCreate stores this activity in UnityPlayer.currentActivity.
		Robolectric.buildActivity(OverrideUnityActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Activity game = UnityPlayer.currentActivity;
		System.out.println("OS version: " + NPDevice.getDeviceOSVersion() + ", model: " + NPDevice.getDeviceModel());
		System.out.println("platform: " + NPDevice.getPlatform() + ", product: " + NPDevice.getProduct() + ", device: " + NPDevice.getDevice());
		System.out.println("external files: " + NPDevice.getExternalFilesDir());
		System.out.println("free MB: " + NPDevice.getFreeStorageSpace() + ", SD card MB: " + NPDevice.getFreeStorageSpaceForSDCard() + ", SD card on: " + NPDevice.getIsSDCardEnable());
		System.out.println("version: " + NPDevice.getVersion(game) + " (" + NPDevice.getVersionCode(game) + "), connection: " + NPDevice.getConnectStatus(game));
		System.out.println("locale: " + NPDevice.getLocaleLanguageAndCountry() + ", currency: " + NPDevice.getCurrencyCode(game));

		Cnotification notification = new Cnotification();
		System.out.println("can schedule exact alarms: " + notification.canScheduleExactAlarms());
		// The arguments are the delay in seconds, the notification id, the message and then the
		// title, so this alarm is due 5000 ms from now under id 1.
		notification.SetLocalNotification(5, 1, "Your stamina is full", "Come back");
		// Robolectric keeps scheduled alarms without delivering them. The host therefore delivers
		// the next alarm's intent itself, and idling the main looper lets the receiver run before
		// the notification is read.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Id 1 is the id given to SetLocalNotification above.
		Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("posted notification 1: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT));

		Robolectric.buildActivity(IntentReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zenvanex://event/open?id=42"))).create();
		// Advancing the main looper by 10 ms lets work posted by the relay run before the stored
		// value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// The new instance is used only to call getPreferenceString, which reads the preferences
		// of the context passed in.
		System.out.println("relayed URL: " + new IntentReceiveActivity().getPreferenceString(game, "androidUrlSchemeFull"));
	}
}

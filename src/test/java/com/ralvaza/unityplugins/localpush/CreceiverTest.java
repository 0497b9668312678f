/*
 * Checks the notification Creceiver posts when a Cnotification alarm goes off. The alarm is fired
 * by hand, because Robolectric stores scheduled alarms without delivering them. fire schedules
 * with zero delay, delivers the next alarm's intent, idles the main looper so the receiver runs,
 * and returns what the notification manager holds for that id. The tests cover text, icons,
 * channel, the tap intent, and the branch taken below API 26.
 */
package com.ralvaza.unityplugins.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import jp.co.zenvanex.activity.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreceiverTest {
	private final Activity mActivity = Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
	private final NotificationManager mManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Schedules through Cnotification and lets the alarm fire, as the system would. */
	private Notification fire(int id, String message, String title) {
		// A zero-second delay schedules the alarm for the current time.
		new Cnotification().SetLocalNotification(0, id, message, title);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(mManager).getNotification(id);
	}

	private int drawable(String name) {
		// Looks up a drawable's resource id by name; getIdentifier returns 0 when no such drawable
		// exists.
		return mActivity.getResources().getIdentifier(name, "drawable", mActivity.getPackageName());
	}

	@Test
	public void alarmPostsNotificationWhoseTapOpensGame() {
		Notification first = fire(1, "msg1", "title1");
		Notification second = fire(2, "msg2", "title2");
		assertEquals("title1", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("msg1", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(drawable("notification_icon_s"), first.getSmallIcon().getResId());
		assertNotNull(first.getLargeIcon());
		// The channel named by the notification is registered with high importance.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, mManager.getNotificationChannel(first.getChannelId()).getImportance());
		// Both notifications keep live tap intents aimed at the game activity, each with its own
		// id, message and title. This shows that posting the second notification did not cancel or
		// overwrite the first one's intent.
		for (Notification n : new Notification[] {first, second}) {
			assertFalse(shadowOf(n.contentIntent).isCanceled());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(OverrideUnityActivity.class.getName(), tap.getComponent().getClassName());
			int id = tap.getIntExtra("NOTIFICATION_ID", 0);
			assertEquals("msg" + id, tap.getStringExtra("MESSAGE"));
			assertEquals("title" + id, tap.getStringExtra("TITLE"));
			assertSame(n, shadowOf(mManager).getNotification(id));
		}
	}

	@Test
	public void belowApi26UsesCompatDefaultsAndNoChannel() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is overwritten through reflection to take the pre-channel path. The finally
		// block restores it so that later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		try {
			Notification n = fire(3, "old", "device");
			assertEquals("device", n.extras.getString(Notification.EXTRA_TITLE));
			// Below API 26 the notification uses the default sound, vibration and lights and names
			// no channel.
			assertEquals(Notification.DEFAULT_ALL, n.defaults);
			assertNull(n.getChannelId());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}

/*
 * Checks how Cnotification works against the current activity: requesting notification permission,
 * querying and opening exact-alarm settings, and scheduling or cancelling alarms. The activity is
 * created in a field initializer before mNotification, so it is already
 * UnityPlayer.currentActivity when any Cnotification method runs. Scheduled alarms are read back
 * from the shadow AlarmManager, and their pending intents are unpacked to show exactly what
 * Creceiver will be given.
 */
package com.ralvaza.unityplugins.localpush;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import jp.co.zenvanex.activity.OverrideUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CnotificationTest {
	private final Activity mActivity = Robolectric.buildActivity(OverrideUnityActivity.class).setup().get();
	private final Cnotification mNotification = new Cnotification();

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Recovers the Intent that the alarm's PendingIntent was built from.
	 */
	private static Intent intentOf(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void requestPermissionAsksForNotificationsWithCode101() {
		Cnotification.requestPermission();
		// The request goes to the current activity, which is why no activity is passed to
		// requestPermission.
		PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
		assertEquals(101, request.requestCode);
		assertArrayEquals(new String[] {POST_NOTIFICATIONS}, request.requestedPermissions);
	}

	@Test
	public void exactAlarmsFollowManagerAndOpenSettings() {
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		assertFalse(mNotification.canScheduleExactAlarms());
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		assertTrue(mNotification.canScheduleExactAlarms());
		// The settings intent carries a package: URI for this app, so the page it opens is about
		// this app.
		mNotification.openExactAlarmSettings();
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.getAction());
		assertEquals("package:" + mActivity.getPackageName(), started.getDataString());
	}

	@Test
	public void scheduleSetsOneWakeupAlarmPerId() {
		long before = System.currentTimeMillis();
		mNotification.SetLocalNotification(60, 7, "first", "title");
		// Scheduling the same id twice leaves one alarm that carries the second call's message and
		// title, so a repeated id replaces the earlier alarm.
		mNotification.SetLocalNotification(60, 7, "second", "title2");
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A 60-second delay becomes a trigger 60000 ms after the clock, bounded by readings taken
		// before and after scheduling.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		Intent intent = intentOf(alarm);
		assertEquals(Creceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("second", intent.getStringExtra("MESSAGE"));
		assertEquals("title2", intent.getStringExtra("TITLE"));
		assertEquals(7, intent.getIntExtra("NOTIFICATION_ID", 0));
	}

	@Test
	public void cancelRemovesOnlyThatId() {
		mNotification.SetLocalNotification(60, 1, "one", "t");
		mNotification.SetLocalNotification(60, 2, "two", "t");
		// Cancelling id 1 leaves the alarm for id 2 untouched.
		mNotification.CancelNotification(1);
		assertEquals(1, alarms().size());
		assertEquals(2, intentOf(alarms().get(0)).getIntExtra("NOTIFICATION_ID", 0));
	}
}

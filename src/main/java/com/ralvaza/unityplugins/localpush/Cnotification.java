/*
 * Schedules and cancels local notifications through AlarmManager, and handles the notification and
 * exact-alarm permissions. SetLocalNotification arms a broadcast to Creceiver carrying the
 * message, id and title. CancelNotification rebuilds a matching PendingIntent from the same id to
 * remove it. The id doubles as the request code, so each id holds at most one pending alarm.
 */
package com.ralvaza.unityplugins.localpush;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class Cnotification  {
	
	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	public static void requestPermission(){
		// Does nothing below API 33. Otherwise it asks for POST_NOTIFICATIONS with request code
		// 101, and the answer arrives at the activity's permission callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Activity activity = UnityPlayer.currentActivity;
			String[] permissions = new String[] {POST_NOTIFICATIONS};
			int permissionCode = 101;
			activity.requestPermissions(permissions, permissionCode);
		    }
		}
	public boolean canScheduleExactAlarms()
	{
		try
		{
			// Below API 31 exact alarms need no grant, so true is returned; any exception during
			// the check gives false.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
				return true;

			AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			return am.canScheduleExactAlarms();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void openExactAlarmSettings()
	{
		try
		{
			Activity activity = UnityPlayer.currentActivity;
			// Opens the system page where the user grants exact alarms for this package. Below API
			// 31, or on any exception, it does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}
		catch (Exception e)
		{

		}
	}

    public void SetLocalNotification(
                int pDelaySeconds,
                int pNotificationId,
                String pMessage,
                String pTitle) {
        Log.d("Cnotification","SetLocalNotification:start");
        Context context = UnityPlayer.currentActivity.getApplicationContext();

	Intent intent = new Intent(context, Creceiver.class);

	int requestCode = pNotificationId;

	intent.putExtra("MESSAGE", pMessage);
	intent.putExtra("NOTIFICATION_ID", pNotificationId);
	intent.putExtra("TITLE", pTitle);

        // 現在日時を割り出す
	Calendar calendar = Calendar.getInstance();
	calendar.setTimeInMillis(System.currentTimeMillis());
       // E.g. a delay of 3600 sets the trigger one hour after now, in wall-clock time, which
       // RTC_WAKEUP uses to wake the device.
       calendar.add(Calendar.SECOND, pDelaySeconds);
	// FLAG_UPDATE_CURRENT lets a repeat call with the same id overwrite the extras. set then
	// replaces the earlier alarm for that PendingIntent, so rescheduling an id moves it rather
	// than adding a second one.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
			requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
	// システムから AlarmManager を取得
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.d("Cnotification","SetLocalNotification:end");
    }
   public void CancelNotification(int pNotificationId) {
        Log.d("Cnotification","CancelNotification:start");
       Context context = UnityPlayer.currentActivity.getApplicationContext();

	// No extras are added because PendingIntent matching ignores them. Component and request code
	// must equal those used in SetLocalNotification for the alarm to be found.
	Intent intent = new Intent(context, Creceiver.class);

	int requestCode = pNotificationId;

	PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
			requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
	// システムから AlarmManager を取得
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	// Removes the alarm first, then cancels the PendingIntent itself.
	alarmManager.cancel(pendingIntent);
	pendingIntent.cancel();
        Log.d("Cnotification","CancelNotification:end");
    }
}

/*
 * Shows a local notification when the broadcast scheduled by Cnotification fires. It reads the id,
 * message and title from the extras and turns the same intent into a launch of
 * OverrideUnityActivity for the tap action. From API 26 it builds the notification with
 * Notification.Builder on a high-importance channel; below that it uses NotificationCompat with
 * default sound and vibration. Posting under the received id replaces any notification already
 * shown with that id.
 */
package com.ralvaza.unityplugins.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.co.zenvanex.activity.OverrideUnityActivity;

/**
 * ローカルプッシュを受け取り、通知を表示する。
 */
public class Creceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // A broadcast without an id reads as 0, so all such broadcasts share one notification and
        // one tap intent.
        int notification_id = intent.getIntExtra("NOTIFICATION_ID", 0);
        String message = intent.getStringExtra("MESSAGE");
        String title = intent.getStringExtra("TITLE");

        // The received intent is reused, so its extras travel on to the activity. NEW_TASK is
        // required when starting an activity from a receiver's context.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(context.getApplicationContext().getPackageName(), OverrideUnityActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// The request code is the notification id, so CANCEL_CURRENT replaces only the tap intent
		// of a notification with the same id and earlier notifications keep theirs.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
		ApplicationInfo app = null;
		PackageManager manager = context.getPackageManager();
		try {
			// If the package cannot be resolved, the method returns without posting anything.
			app = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    } 
	    catch (NameNotFoundException e) {
	        e.printStackTrace();
	        return;
	    }
        int icon = app.icon;
        Bitmap icon_bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
		// SDKバージョン別に処理を切り替え
            String channel_id = "PrincessConnect_channel_01";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Creating a channel that already exists keeps the user's settings for it, so
                // repeating this on every broadcast only refreshes its name. High importance lets
                // the notification appear as a heads-up alert.
                NotificationChannel channel = new NotificationChannel(channel_id, "PrincessConnect_Push",
                        NotificationManager.IMPORTANCE_HIGH);

                Notification.Builder builder = new Notification.Builder(context,channel_id);
                builder.setContentIntent(contentIntent);
                // ステータスバーに表示されるテキスト
                builder.setTicker(title);
                // アイコン
                builder.setSmallIcon(context.getResources().getIdentifier(
                        "notification_icon_s", "drawable", context.getPackageName()));
                // アイコン横に表示されるタイトル文字
                builder.setContentTitle(title);
                // アイコン横に表示されるメッセージ内容
                builder.setContentText(message);
                // ラージアイコン
                int icon_b_id= context.getResources().getIdentifier(
                        "notification_icon_b", "drawable", context.getPackageName());
                // Both icons are looked up by drawable name, so the app must ship
                // notification_icon_s and notification_icon_b. getIdentifier returns 0 when one is
                // missing.
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),icon_b_id));
                // 通知の出た時間を設定できる
                builder.setWhen(System.currentTimeMillis());
                // タップ後にNotification削除
                builder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(notification_id,builder.build());
            }
            else {
                // Below API 26 there are no channels, so sound and vibration come from setDefaults
                // instead of channel importance.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentIntent(contentIntent);
                // ステータスバーに表示されるテキスト
                builder.setTicker(title);
                // アイコン
                builder.setSmallIcon(context.getResources().getIdentifier(
                        "notification_icon_s", "drawable", context.getPackageName()));
                // アイコン横に表示されるタイトル文字
                builder.setContentTitle(title);
                // アイコン横に表示されるメッセージ内容
                builder.setContentText(message);
                // ラージアイコン
                int icon_b_id= context.getResources().getIdentifier(
                        "notification_icon_b", "drawable", context.getPackageName());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),icon_b_id));
                // 通知の出た時間を設定できる
                builder.setWhen(System.currentTimeMillis());
                // 通知サウンド・バイブレーションをデフォルト設定にする
                builder.setDefaults(Notification.DEFAULT_ALL);
                // タップ後にNotification削除
                builder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Both branches post under notification_id, so a later broadcast with the same id
                // replaces the shown notification.
                notificationManager.notify(notification_id, builder.build());
            }
	}

}

/*
 * Builds and posts a notification from the alarm broadcast's extras. On Android 8.0 and later it
 * first creates the channel the notification must use. A tap launches the app's launcher activity.
 */
package com.tencent.jaltalio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.jaltalio.xq.R;

/**
 * The local notification that GameJNI.StartNotificationWithAlarm sets: posted under its
 * notificationID with its title and content; a tap opens the game.
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is missing, the id defaults to 0, so such notifications replace one
		// another.
		int id = intent.getIntExtra("notificationID", 0);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Runs on every broadcast, using the title as the channel's name.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The notification id doubles as the request code, so each id gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes one that already exists for the same id.
		PendingIntent open = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(open)
				.setAutoCancel(true);
		// Posting again with an id already shown replaces that notification.
		nm.notify(id, builder.build());
	}
}

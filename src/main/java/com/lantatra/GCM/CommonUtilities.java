/*
 * Holds static GCM settings that GCMUtilities.init fills in, plus two helpers.
 * checkAppIsForeground reads the running-process list, and generateNotification posts a
 * notification that reopens MainActivity. GCMTest shows that a pushed message becomes a
 * notification only when the app is not in the foreground, and that a null SENDER_ID makes
 * registerGCM throw a NullPointerException naming it. The fields are plain statics shared by every
 * caller, so they must be set before registration reads them; msgTitle can be changed at any time.
 */
package com.lantatra.GCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantatra.GunStrike.R;
import com.lantatra.Main.MainActivity;

import java.util.List;

public final class CommonUtilities {

	// Set by GCMUtilities.init.
	public static String SENDER_ID;
	public static String REGISTER_SERVER_URL;
	public static String UNREGISTER_SERVER_URL;
	public static boolean useBlueBerryServer;
	public static boolean logDebug;

	/** The title of the notifications that pushed messages become; the game's scripts may set it. */
	public static String msgTitle;

	private static final String CHANNEL_ID = "push";

	/**
	 * Whether this app's process is in the foreground.
	 */
	public static boolean checkAppIsForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which is treated as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only IMPORTANCE_FOREGROUND counts, so a visible or cached process is treated as
			// background. The process name must equal the package name exactly, so a process named
			// "package:remote" never matches.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts a notification with the given title and text that opens the game when tapped.
	 */
	public static void generateNotification(Context context, String message, String title) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every call. Creating a channel that already exists keeps the importance the user
		// chose, so repeating it changes nothing the user set.
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
		// of stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Android 12 and later require mutability flags on PendingIntents. Request code 0 with an
		// equal intent means the same PendingIntent is reused each time.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		// The fixed id 0 makes each new notification replace the previous one, so only the latest
		// message is shown.
		notificationManager.notify(0, notification);
	}
}

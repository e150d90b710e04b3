/*
 * On each broadcast, reads the title and text stored in the myNotify preferences and posts them on
 * the daily channel. The content intent opens SplashActivity in a fresh task.
 */
package com.solritix.furniture.mods.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.activity.SplashActivity;

/**
 * Fired daily by the alarm that MainActivity.runNotify sets; posts the texts it stored in
 * "myNotify". A tap opens the app from its launcher screen.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences myPreferences = context.getSharedPreferences("myNotify", Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need the channel before anything can be posted on it. Creating
            // it again with the same id on later broadcasts does not reset the user's settings for
            // it.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openApp = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts a fresh task, so a tap always goes through the splash
        // and its interstitial.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Missing keys give an empty title and text rather than null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(myPreferences.getString("title_notify", ""))
                .setContentText(myPreferences.getString("description_notify", ""))
                .setContentIntent(PendingIntent.getActivity(context, 0, openApp, 0))
                .setAutoCancel(true);
        // The fixed id 1 means each day's notification replaces the previous one if it is still
        // shown.
        notificationManager.notify(1, builder.build());
    }
}

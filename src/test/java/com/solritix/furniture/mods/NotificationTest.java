/*
 * Checks the daily reminder. Starting the main screen schedules one repeating RTC_WAKEUP alarm at
 * 19:00 local time, at most a day ahead. Firing the alarm's PendingIntent makes
 * NotificationReceiver post the stored texts.
 */
package com.solritix.furniture.mods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.solritix.furniture.mods.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void mainScreenSetsDailyAlarmAt19WhichPostsTheNotification() throws Exception {
        MainActivity main = Phone.start().get();
        AlarmManager alarmManager = main.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger must be in the future but within a day. For example, at 20:00 the next
        // trigger is tomorrow's 19:00, 23 hours ahead.
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);

        // Sending the alarm's operation delivers the broadcast, and idling runs the receiver.
        alarm.operation.send();
        Phone.idle();
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The title and text are the resource strings the main screen stored in myNotify.
        assertEquals(main.getString(R.string.notification_head_text), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.notification_body_text), notification.extras.getString(Notification.EXTRA_TEXT));
    }
}

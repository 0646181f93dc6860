/*
 * Turns an alarm into a wake-up held by AlarmManager and handles the broadcast that wake-up sends.
 * setReminderAlarm gets the next trigger from getNextTrigger and registers a PendingIntent whose
 * extras are a copy of the alarm. When it fires, onReceive rebuilds an Alarm from those extras
 * alone, posts a notification on a channel chosen by its sound, and calls setReminderAlarm again,
 * so each firing schedules the next. The PendingIntent's request code is the alarm id, so a later
 * schedule or cancel for the same id acts on the earlier one.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;

import java.util.Calendar;

/**
 * Schedules each alarm's next wake-up, keyed by the alarm's id, and when it fires posts the alarm's
 * notification and schedules the occurrence after it.
 */
public class MyAlarmReceiver extends BroadcastReceiver {
    /**
     * These keys are also read directly from the saved intents by the tests, so renaming one
     * changes what they see.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_SOUND_URI = "sound_uri";
    private static final String EXTRA_DAYS = "days";

    /**
     * Replaces the alarm's scheduled wake-up with its next one. A disabled alarm or one with no day
     * keeps none.
     */
    public static void setReminderAlarm(Context context, Alarm alarm) {
        Calendar next = getNextTrigger(alarm, Calendar.getInstance());
        // Cancelling rather than only returning also clears any wake-up left from an earlier
        // schedule under the same id.
        if (!alarm.isEnabled() || next == null) {
            cancelReminderAlarm(context, alarm);
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getPendingIntent(context, alarm);
        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire during Doze; setExact
        // is the exact call available on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
        }
    }

    /**
     * getPendingIntent yields a PendingIntent equal to the scheduled one by target and request
     * code (extras don't count), so AlarmManager drops that schedule; cancelling the PendingIntent
     * itself removes it from the system as well.
     */
    public static void cancelReminderAlarm(Context context, Alarm alarm) {
        PendingIntent operation = getPendingIntent(context, alarm);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        operation.cancel();
    }

    /**
     * The first moment after now with the alarm's hour and minute on one of its days, or null when
     * it has no day. The stored time gives only the hour and minute.
     */
    static Calendar getNextTrigger(Alarm alarm, Calendar now) {
        // The stored time is read in the default time zone, and only its hour and minute are
        // copied onto the date taken from now.
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getTime());
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Eight passes, today plus seven days, so an alarm whose only day is today but whose time
        // has passed lands on the same weekday a week later. Example: now Wednesday 08:00, alarm
        // 07:30 on day 1 (Monday); Wednesday 07:30 is not after now, Thursday to Sunday are not
        // alarm days, and Monday 07:30 is returned on the sixth pass.
        for (int i = 0; i <= 7; i++) {
            // Calendar counts Sunday as 1 and Saturday as 7; the alarm counts Monday as 1.
            int day = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            // For Sunday (1 + 5) % 7 + 1 = 7 and for Monday (2 + 5) % 7 + 1 = 1. The after check
            // can only reject today's slot, since every later day's slot is past now.
            if (next.after(now) && alarm.getDay(day)) {
                return next;
            }
            // Adding to the day field keeps the hour and minute set above.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Reached only when none of days 1 to 7 is set.
        return null;
    }

    private static PendingIntent getPendingIntent(Context context, Alarm alarm) {
        // Index 0 stays false, so the array is indexed by the alarm's day numbers 1 to 7.
        boolean[] days = new boolean[8];
        for (int day = 1; day <= 7; day++) {
            days[day] = alarm.getDay(day);
        }
        Intent intent = new Intent(context, MyAlarmReceiver.class)
                .putExtra(EXTRA_ID, alarm.getId())
                .putExtra(EXTRA_TIME, alarm.getTime())
                .putExtra(EXTRA_LABEL, alarm.getLabel())
                .putExtra(EXTRA_SOUND_URI, alarm.getSoundUri())
                .putExtra(EXTRA_DAYS, days);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this id by
        // these, so a rescheduled or edited alarm fires with its current label, sound and days.
        return PendingIntent.getBroadcast(context, (int) alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is read from the database here: the alarm is only what its extras carried when
        // it was scheduled.
        Alarm alarm = new Alarm(intent.getLongExtra(EXTRA_ID, 0));
        alarm.setTime(intent.getLongExtra(EXTRA_TIME, 0));
        alarm.setLabel(intent.getStringExtra(EXTRA_LABEL));
        alarm.setSoundUri(intent.getStringExtra(EXTRA_SOUND_URI));
        boolean[] days = intent.getBooleanArrayExtra(EXTRA_DAYS);
        for (int day = 1; day <= 7; day++) {
            alarm.setDay(day, days[day]);
        }
        // Set so that setReminderAlarm below schedules the next occurrence instead of cancelling.
        alarm.setIsEnabled(true);

        // A null URI means the default alarm sound; an empty string parses to Uri.EMPTY, which the
        // tests expect as the silent choice's channel sound.
        Uri sound = alarm.getSoundUri() == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                : Uri.parse(alarm.getSoundUri());
        // A channel's sound is fixed once it exists, so each sound gets a channel of its own.
        String channelId = "alarm:" + sound;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.alarm),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.timer)
                .setContentTitle(alarm.getLabel())
                .setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Using the alarm id as notification id makes a later firing of the same alarm replace its
        // earlier notification.
        manager.notify((int) alarm.getId(), builder.build());

        // Run at or after the trigger, getNextTrigger no longer finds the slot just fired to be
        // after now, so the following one is scheduled.
        setReminderAlarm(context, alarm);
    }
}

/*
 * Robolectric tests of the bedtime screen's switch, time rows, day buttons and sound rows, checked
 * against what the screen shows, the bedtime SharedPreferences and the reminders scheduled with
 * AlarmManager. Reminders are read back from the shadow AlarmManager through each PendingIntent's
 * saved intent, using the extras MyAlarmReceiver writes, and told apart by label. Each check
 * reaches the screen by launching the app and tapping the bedtime button, so preferences, schedule
 * and the static sound fields carry over between launches within one test.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.fragment.BedtimeWakeTimeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BedtimeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the screen keeps its state in; keys such as isBedtimeOn, bedtimeText and sat are
     * read directly.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("bedtime", Context.MODE_PRIVATE);

    /** The bedtime screen, reached from the app's start. */
    private static View bedtimeScreen() {
        return AppStartTest.showScreen(AppStartTest.launch(), R.id.nav_bed_time).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scheduled reminders' intents by label. */
    private Map<String, Intent> scheduled() {
        // A TreeMap orders the labels so keySet prints in a fixed order; two reminders with the
        // same label would collapse to one entry.
        Map<String, Intent> reminders = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            reminders.put(intent.getStringExtra("label"), intent);
        }
        return reminders;
    }

    /** Each scheduled reminder as its label and time of day, sorted. */
    private List<String> scheduledTimes() {
        // A list, unlike scheduled(), keeps a repeated label, so a duplicate reminder shows up as
        // an extra entry.
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Formatted as HH:mm in the default time zone.
            times.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("label") + " "
                    + new SimpleDateFormat("HH:mm").format(alarm.getTriggerAtMs()));
        }
        Collections.sort(times);
        return times;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void setTime(View screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's picker, the positive button applies it, and the idle runs
        // what that posts.
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void switchSchedulesBothAlarmsAndOffCancelsThem() {
        View screen = bedtimeScreen();
        // While off, the time rows take no clicks and nothing is scheduled.
        assertFalse(screen.findViewById(R.id.ll_bedtime).isClickable());
        assertTrue(scheduled().isEmpty());

        screen.findViewById(R.id.switch_bed_time).performClick();
        assertTrue(preferences.getBoolean("isBedtimeOn", false));
        // Switching on schedules both reminders under these two labels.
        assertEquals("[Its Bedtime, Its Wakeup time]", scheduled().keySet().toString());
        assertTrue(screen.findViewById(R.id.ll_bedtime).isClickable());

        screen.findViewById(R.id.switch_bed_time).performClick();
        assertFalse(preferences.getBoolean("isBedtimeOn", true));
        assertTrue(scheduled().isEmpty());
        // Off also cancels both and disables the day buttons.
        assertFalse(screen.findViewById(R.id.button_mon_bed).isClickable());

        // On again, then the next start applies the kept state.
        screen.findViewById(R.id.switch_bed_time).performClick();
        // A new launch reads isBedtimeOn back and restores the switch and the clickable rows.
        View next = bedtimeScreen();
        assertTrue(((android.widget.Switch) next.findViewById(R.id.switch_bed_time)).isChecked());
        assertTrue(next.findViewById(R.id.ll_waketime).isClickable());
    }

    @Test
    public void oneBedtimePairIsScheduledAtTheShownTimesAfterARecreate() {
        View screen = bedtimeScreen();
        screen.findViewById(R.id.switch_bed_time).performClick();
        // With no times chosen, the pair is at 00:00 and 07:00.
        assertEquals("[Its Bedtime 00:00, Its Wakeup time 07:00]", scheduledTimes().toString());

        AppStartTest.main.recreate();
        idle();
        View again = AppStartTest.main.get().getSupportFragmentManager().findFragmentByTag("1").getView();
        // After recreate the list still holds exactly two entries, so the recreated screen added
        // no second pair.
        assertEquals("[Its Bedtime 00:00, Its Wakeup time 07:00]", scheduledTimes().toString());
        // Turning it off from the recreated screen cancels both.
        again.findViewById(R.id.switch_bed_time).performClick();
        assertTrue(scheduledTimes().isEmpty());
    }

    @Test
    public void chosenTimeIsShownKeptAndScheduledButAnEqualOneIsRefused() {
        View screen = bedtimeScreen();
        screen.findViewById(R.id.switch_bed_time).performClick();
        setTime(screen, R.id.ll_bedtime, 22, 30);
        // 22:30 is shown and kept as 10:30 PM, and the reminder's time extra holds the same hour
        // and minute.
        assertEquals("10:30 PM", text(screen, R.id.bed_time_time));
        assertEquals("10:30 PM", preferences.getString("bedtimeText", null));
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled().get("Its Bedtime").getLongExtra("time", 0));
        assertEquals(22, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));

        // A wake time equal to the bedtime is refused: a toast, the old 07:00 AM stays shown and
        // no wake text is kept.
        setTime(screen, R.id.ll_waketime, 22, 30);
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast());
        assertEquals("07:00 AM", text(screen, R.id.wake_time));
        assertEquals(null, preferences.getString("waketimeText", null));
    }

    @Test
    public void dayButtonFlipsKeepsAndResendsTheDay() {
        View screen = bedtimeScreen();
        screen.findViewById(R.id.switch_bed_time).performClick();
        // Index 6 is Saturday in the numbering where 1 is Monday, as in MyAlarmReceiver; it starts
        // off.
        assertFalse(scheduled().get("Its Bedtime").getBooleanArrayExtra("days")[6]);

        // One tap turns Saturday on in the preferences and in both reminders; a second tap turns
        // it off again.
        screen.findViewById(R.id.button_sat_bed).performClick();
        assertTrue(preferences.getBoolean("sat", false));
        for (Intent reminder : scheduled().values()) {
            assertTrue(reminder.getBooleanArrayExtra("days")[6]);
        }
        screen.findViewById(R.id.button_sat_bed).performClick();
        assertFalse(preferences.getBoolean("sat", true));
        assertFalse(scheduled().get("Its Wakeup time").getBooleanArrayExtra("days")[6]);
    }

    @Test
    public void soundRowOpensThePickerOnlyWhileOnAndThePickReachesTheReminder() throws ReflectiveOperationException {
        View screen = bedtimeScreen();
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.sound_bed).performClick();
        // While the switch is off the sound row opens no dialog, so the latest dialog is
        // unchanged.
        assertSame(before, ShadowDialog.getLatestDialog());

        screen.findViewById(R.id.switch_bed_time).performClick();
        screen.findViewById(R.id.sound_wake).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the Silent entry, as the shown text checks; silent reaches the wake
        // reminder as an empty sound_uri, while bed keeps Default.
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Silent", text(screen, R.id.wake_sound_text));
        assertEquals("Silent", preferences.getString("wakeSoundText", null));
        assertEquals("Default", text(screen, R.id.bed_sound_text));
        assertEquals("", scheduled().get("Its Wakeup time").getStringExtra("sound_uri"));

        // As in a new process: the static URIs are gone and the next start reads the kept ones.
        for (String field : new String[]{"bedSoundUri", "wakeSoundUri"}) {
            // Static fields, so they outlive launches within a test unless cleared here.
            Field uri = BedtimeWakeTimeFragment.class.getDeclaredField(field);
            uri.setAccessible(true);
            uri.set(null, null);
        }
        bedtimeScreen();
        // Both reminders are scheduled again from the kept choices: empty for wake, null (default)
        // for bed.
        assertEquals("", scheduled().get("Its Wakeup time").getStringExtra("sound_uri"));
        assertEquals(null, scheduled().get("Its Bedtime").getStringExtra("sound_uri"));
    }

    @Test
    public void bedtimePairStaysOutOfTheAlarmList() {
        AppStartTest.launch();
        MyDatabaseHelper db = MyDatabaseHelper.getInstance(app);
        db.insertAlarm();
        // The list shows only the alarm inserted here while the alarms table holds three rows, so
        // two of its rows are kept out of the list.
        assertEquals(1, AlarmsTest.alarmList(AppStartTest.main.get()).getAdapter().getItemCount());
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "alarms"));
    }
}

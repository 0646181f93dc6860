/*
 * Robolectric tests that drive the alarm feature through its screens: launch with
 * AppStartTest.launch, add or edit alarms in the editor, then check the list, the database, the
 * AlarmManager schedule and the posted notification. Robolectric runs neither started services nor
 * queued main-thread work on its own, so runLoads runs each MyLoadAlarmsService request and idles
 * the main looper, and the helpers idle after dialog and menu actions. The database singleton is
 * reset before each test, and alarmList cycles the activity controller that AppStartTest.launch
 * leaves in AppStartTest.main.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.EditAddAlarmActivityAppShaap;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.MainActivityPuraani;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;
import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;
import com.obmetra.clock.digital.alarm.clock.stop.watch.service.MyLoadAlarmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records what has been scheduled through AlarmManager, which is how the tests read
     * triggers and saved intents.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Runs each load the app started and delivers its broadcast. */
    static void runLoads() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Each started intent is taken once, so the loop ends when every requested load has run;
        // handleIntent runs the service synchronously on the test thread.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(MyLoadAlarmsService.class, started).create().handleIntent();
        }
        // Delivers the local broadcasts queued by the loads above to whichever receiver is
        // registered for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Comes back to the main screen, which reloads the list, and returns the list. */
    static RecyclerView alarmList(MainActivityPuraani main) {
        // Cycles the controller kept by the latest AppStartTest.launch, not the argument, so main
        // must be that controller's activity.
        AppStartTest.main.pause().stop().restart().start().resume();
        runLoads();
        RecyclerView list = main.findViewById(R.id.alarm_recycler_view);
        // Without a measure and layout the RecyclerView creates no child views and getChildAt
        // returns null; the 2000 pixel height leaves room for every row these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index, which equals the adapter position only while no row has scrolled
        // out of view.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The editor the alarm screen's add button opens. */
    private EditAddAlarmActivityAppShaap openAdd(MainActivityPuraani main) {
        Fragment alarms = AppStartTest.showScreen(main, R.id.nav_alarm);
        alarms.getView().findViewById(R.id.button_right).performClick();
        // Asserts the add tap asked for exactly READ_EXTERNAL_STORAGE, the permission AlarmUtils
        // checks.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The editor is built from the intent the tap started, so it receives whatever extras the
        // screen put on it.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static EditAddAlarmActivityAppShaap open(Intent intent) {
        // setup takes the editor through create, start and resume; the idle then runs work it
        // posted.
        EditAddAlarmActivityAppShaap editor = Robolectric.buildActivity(EditAddAlarmActivityAppShaap.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static AlertDialog labelDialog(EditAddAlarmActivityAppShaap editor, String label) {
        editor.findViewById(R.id.label).performClick();
        // The typed text is confirmed with the positive button, and the dialog is returned so a
        // caller can check whether it stayed open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.label_input)).setText(label);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void deleteAndConfirm(EditAddAlarmActivityAppShaap editor) {
        // The delete menu item is followed by a confirmation dialog, whose positive button carries
        // it out.
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds an alarm at 07:30 labelled Gym, on today and Saturday, with the silent sound. */
    private EditAddAlarmActivityAppShaap addAlarm(MainActivityPuraani main) {
        EditAddAlarmActivityAppShaap editor = openAdd(main);
        TimePicker picker = editor.findViewById(R.id.alarm_time_picker_a);
        picker.setHour(7);
        picker.setMinute(30);
        labelDialog(editor, "Gym");
        Button saturday = editor.findViewById(R.id.button_sat_a);
        // Skipped on a Saturday, when Saturday is already today's day and the alarm then has that
        // one day.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.performClick();
        }
        editor.findViewById(R.id.sound).performClick();
        AlertDialog picker2 = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 is the entry whose name, checked below, is Silent; the positive button
        // confirms the choice.
        picker2.getListView().performItemClick(null, 1, 1);
        picker2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silent", ((TextView) editor.findViewById(R.id.sound)).getText().toString());
        // Saving both stores and schedules the alarm, as addSavesSchedulesAndListsTheAlarm checks.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        return editor;
    }

    @Before
    public void freshDatabase() {
        // Robolectric gives each test a new application, so the helper singleton made for an
        // earlier test must not be reused.
        AppStartTest.freshDatabase();
    }

    @Test
    public void listShowsStoredAlarmsWithTimeLabelAndDays() {
        MyDatabaseHelper db = MyDatabaseHelper.getInstance(app);
        // Stored directly, without the editor, so nothing is scheduled for it; insertAlarm
        // supplies the id and updateAlarm writes the fields.
        Alarm alarm = new Alarm(db.insertAlarm());
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 18);
        time.set(Calendar.MINUTE, 5);
        alarm.setTime(time.getTimeInMillis());
        alarm.setLabel("Run");
        // Days 1 and 7 are Monday and Sunday in the alarm's numbering, hence Mon Sun.
        alarm.setDay(1, true);
        alarm.setDay(7, true);
        db.updateAlarm(alarm);

        RecyclerView list = alarmList(AppStartTest.launch());
        assertEquals(1, list.getAdapter().getItemCount());
        // 18:05 is shown in 12-hour form as 06:05 PM.
        assertEquals("06:05 PM", text(list, 0, R.id.ar_time));
        assertEquals("Run", text(list, 0, R.id.ar_label));
        assertEquals("Mon Sun", text(list, 0, R.id.ar_days));
    }

    @Test
    public void addSavesSchedulesAndListsTheAlarm() {
        MainActivityPuraani main = AppStartTest.launch();
        EditAddAlarmActivityAppShaap editor = addAlarm(main);
        assertEquals("Alarm saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        RecyclerView list = alarmList(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("07:30 AM", text(list, 0, R.id.ar_time));
        assertEquals("Gym", text(list, 0, R.id.ar_label));
        assertTrue(text(list, 0, R.id.ar_days).contains("Sat"));
        Alarm stored = MyDatabaseHelper.getInstance(app).getAlarms().get(0);
        assertEquals("Silent", stored.getSound());

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        // One alarm gives exactly one wake-up, at the chosen minute with seconds cleared and in
        // the future.
        assertEquals(1, scheduled.size());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        assertEquals(0, trigger.get(Calendar.SECOND));
        assertTrue(trigger.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void emptyLabelIsRefused() {
        EditAddAlarmActivityAppShaap editor = openAdd(AppStartTest.launch());
        AlertDialog dialog = labelDialog(editor, "");
        assertEquals("Enter Label!", ShadowToast.getTextOfLatestToast());
        // Refused: the dialog stays open and the shown label keeps its starting text Alarm.
        assertTrue(dialog.isShowing());
        assertEquals("Alarm", ((TextView) editor.findViewById(R.id.label_text)).getText().toString());
    }

    @Test
    public void tappingARowEditsThatSameAlarm() {
        MainActivityPuraani main = AppStartTest.launch();
        addAlarm(main);
        RecyclerView list = alarmList(main);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The row tap opens the editor in edit mode rather than add mode.
        assertEquals(EditAddAlarmActivityAppShaap.EDIT_ALARM, intent.getIntExtra(EditAddAlarmActivityAppShaap.MODE_EXTRA, 0));

        EditAddAlarmActivityAppShaap editor = open(intent);
        assertEquals("Gym", ((TextView) editor.findViewById(R.id.label_text)).getText().toString());
        labelDialog(editor, "Swim");
        shadowOf(editor).clickMenuItem(R.id.action_save);

        ArrayList<Alarm> alarms = MyDatabaseHelper.getInstance(app).getAlarms();
        // Still one row and one wake-up: the edit updated the row, and scheduling again under the
        // same alarm id replaced the earlier schedule.
        assertEquals(1, alarms.size());
        assertEquals("Swim", alarms.get(0).getLabel());
        assertEquals("Swim", text(alarmList(main), 0, R.id.ar_label));
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void eachAlarmKeepsItsOwnSound() {
        MainActivityPuraani main = AppStartTest.launch();
        addAlarm(main);
        // A second alarm, saved without touching the sound picker.
        EditAddAlarmActivityAppShaap plain = openAdd(main);
        labelDialog(plain, "Plain");
        shadowOf(plain).clickMenuItem(R.id.action_save);

        // Edited without opening the sound picker, Plain keeps the default sound.
        alarmList(main).getChildAt(1).performClick();
        EditAddAlarmActivityAppShaap editor = open(shadowOf(main).getNextStartedActivity());
        labelDialog(editor, "Plain too");
        shadowOf(editor).clickMenuItem(R.id.action_save);

        ArrayList<Alarm> alarms = MyDatabaseHelper.getInstance(app).getAlarms();
        // Row 0 is Gym, with the silent choice stored as an empty URI; the other alarm's stays
        // null, the default.
        assertEquals("", alarms.get(0).getSoundUri());
        assertEquals("Plain too", alarms.get(1).getLabel());
        assertEquals(null, alarms.get(1).getSoundUri());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            // Each wake-up carries its own alarm's sound: empty for Gym, null for the other.
            assertEquals(reminder.getStringExtra("label").equals("Gym") ? "" : null, reminder.getStringExtra("sound_uri"));
        }
    }

    @Test
    public void deleteAsksThenCancelsAndRemovesTheAlarm() {
        MainActivityPuraani main = AppStartTest.launch();
        addAlarm(main);
        alarmList(main).getChildAt(0).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditAddAlarmActivityAppShaap editor = open(edit);
        deleteAndConfirm(editor);

        assertEquals("Alarm deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        // Confirming removes both the schedule and the row.
        assertEquals(0, alarmList(main).getAdapter().getItemCount());

        // The row is gone now: a second delete and a save of the same alarm each change no row.
        EditAddAlarmActivityAppShaap again = open(edit);
        deleteAndConfirm(again);
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        // A failed delete leaves the editor open.
        assertFalse(again.isFinishing());
        shadowOf(again).clickMenuItem(R.id.action_save);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedAlarmNotifiesWithItsLabelAndSoundAndSchedulesAgain() {
        addAlarm(AppStartTest.launch());
        ShadowAlarmManager.ScheduledAlarm first = alarmManager.peekNextScheduledAlarm();
        // fireAlarm sends the scheduled PendingIntent to MyAlarmReceiver, and the idle runs its
        // onReceive.
        alarmManager.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Gym", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The silent choice's empty URI becomes Uri.EMPTY as the channel's sound.
        assertEquals(Uri.EMPTY, notifications.getNotificationChannel(posted.get(0).getChannelId()).getSound());
        // fireAlarm takes the fired alarm off the schedule: the receiver put the next one back.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
    }
}

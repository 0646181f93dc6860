/*
 * Robolectric tests of the stopwatch and countdown timer screens, each reached through a fresh app
 * start. The stopwatch test sets the shadow clock itself and runs one main-looper task at a time,
 * so every tick it observes is one it timed. settle drains the queue and fails if something keeps
 * rescheduling, which is how the test shows that a pause stops the ticks. The timer tests set
 * minutes through the picker dialog (pick), let time pass with idleFor, and check the Start and
 * End buttons and the time frame with assertState.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.MainActivityPuraani;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTimerTest {

    @Test
    public void stopwatchRunsLapsPausesResumesAndResets() {
        View root = AppStartTest.showScreen(AppStartTest.launch(), R.id.nav_stop_watch).getView();
        TextView shown = root.findViewById(R.id.timer);
        Button start = root.findViewById(R.id.button_start);
        ListView laps = root.findViewById(R.id.list_view);

        long t = SystemClock.uptimeMillis();
        start.performClick();
        // 61_034 ms is 1 min, 1 s and 34 ms, shown as m:ss:mmm, hence 1:01:034.
        tick(t + 61_034);
        assertEquals("1:01:034", shown.getText().toString());
        root.findViewById(R.id.button_lap).performClick();
        assertEquals(1, laps.getAdapter().getCount());
        // A lap stores the text shown at that moment.
        assertEquals("1:01:034", laps.getAdapter().getItem(0));

        start.performClick(); // pause: no more ticks, so the time shown stays
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5_000);
        // Five seconds pass while paused, and settle shows that no tick is queued, so the display
        // cannot move.
        settle();
        assertEquals("1:01:034", shown.getText().toString());

        t = SystemClock.uptimeMillis();
        start.performClick(); // resume: the second segment adds to the first
        tick(t + 2_000);
        // Only running time counts: 61_034 + 2_000 = 63_034, with the paused 5 s left out.
        assertEquals("1:03:034", shown.getText().toString());

        // A pause before the resumed segment's first tick adds nothing.
        start.performClick();
        // This resume and the pause after it have no tick in between; settle then proves that no
        // tick is left running.
        start.performClick();
        start.performClick();
        settle();
        t = SystemClock.uptimeMillis();
        start.performClick();
        tick(t + 1_000);
        // 63_034 + 1_000 = 64_034.
        assertEquals("1:04:034", shown.getText().toString());

        // Pause first; the test checks that reset is enabled in this state.
        start.performClick();
        Button reset = root.findViewById(R.id.button_reset);
        assertTrue(reset.isEnabled());
        reset.performClick();
        // Reset shows zero in a different pattern from the running m:ss:mmm one.
        assertEquals("00:00:00", shown.getText().toString());
        assertEquals(0, laps.getAdapter().getCount());

        // Deep sleep counts; a stopped app gets no ticks until it starts again.
        settle();
        start.performClick();
        // Deep sleep moves elapsed realtime but not uptime, and advanceBy then moves both by 1 s.
        // The reading of 0:31 (30 + 1) shows that the stopwatch counts sleeping time, where uptime
        // alone would give 0:01.
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(30));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Runs only the first tick after the start.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shown.getText().toString().startsWith("0:31:"));
        // Stops the activity while the stopwatch runs; settle checks that no tick stays queued
        // while it is stopped.
        AppStartTest.main.pause().stop();
        settle();
        AppStartTest.main.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper looper = shadowOf(Looper.getMainLooper()); // the start queues tasks before the tick
        // Runs at most 5 tasks, stopping as soon as the text leaves 0:31; the clock moved 1 s
        // after the restart, so the next reading is 0:32.
        for (int i = 0; i < 5 && shown.getText().toString().startsWith("0:31:"); i++) looper.runOneTask();
        assertTrue(shown.getText().toString().startsWith("0:32:"));
    }

    @Test
    public void timerPickedInDialogStartsPausesResumesAndEnds() {
        Fragment timer = timer();
        View root = timer.getView();
        CountdownView countdown = root.findViewById(R.id.cv_countdown_time);
        Button start = root.findViewById(R.id.btn_start);
        // Before a time is picked, Start is not clickable and only the time frame is.
        assertState(root, "Start", false, false, true);

        pick(timer, 1);
        // One minute picked gives 60_000 ms remaining.
        assertEquals(60_000, countdown.getRemainTime());
        assertEquals(1, countdown.getMinute());
        assertTrue(start.isClickable());

        start.performClick();
        // While the timer runs, End and the time frame do not respond.
        assertState(root, "Pause", true, false, false);
        idleFor(10);
        long left = countdown.getRemainTime();
        // About 50 s are left after 10 s; the 1 s tolerance allows for the countdown's step.
        assertEquals(50_000, left, 1_000);

        start.performClick();
        assertState(root, "Resume", true, true, false);
        idleFor(20);
        // While paused, 20 s pass and the remaining time does not change at all.
        assertEquals(left, countdown.getRemainTime());

        start.performClick();
        assertState(root, "Pause", true, false, false);
        idleFor(10);
        // The paused 20 s are not taken off: 60 - 10 - 10 = 40 s left.
        assertEquals(40_000, countdown.getRemainTime(), 1_000);

        start.performClick();
        // End is clickable only while paused, so the timer is paused first.
        root.findViewById(R.id.btn_end).performClick();
        assertState(root, "Start", false, false, true);
        assertEquals(0, countdown.getMinute() + countdown.getSecond());
    }

    @Test
    public void timerStartWithZeroMinutesOnlyAsksForTime() {
        Fragment timer = timer();
        pick(timer, 0);
        timer.getView().findViewById(R.id.btn_start).performClick();
        assertEquals("Select Time", ShadowToast.getTextOfLatestToast());
        // Unlike the initial state, Start stays clickable after picking 0, and tapping it only
        // shows the toast.
        assertState(timer.getView(), "Start", true, false, true);
    }

    @Test
    public void timerAtZeroReturnsToIdleAndPostsNotificationOpeningMainScreen() throws Exception {
        Fragment timer = timer();
        pick(timer, 1);
        timer.getView().findViewById(R.id.btn_start).performClick();
        // 61 s covers the whole 60 s countdown.
        idleFor(61);

        assertState(timer.getView(), "Start", false, false, true);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Timer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time is Completed", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent records an activity start on the application, as tapping the
        // notification would.
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityPuraani.class.getName(), opened.getComponent().getClassName());
    }

    private static Fragment timer() {
        // Each call starts the app anew.
        return AppStartTest.showScreen(AppStartTest.launch(), R.id.nav_timer);
    }

    /** Sets the clock and runs the next task: right after Start, one tick of the stopwatch. */
    private static void tick(long uptime) {
        SystemClock.setCurrentTimeMillis(uptime);
        // Only the next queued task runs, so a tick that posts the following tick does not run
        // that one too.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Runs what is queued while the stopwatch is paused; a stopwatch still ticking fails the test. */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop runs at most 50 tasks, so a stopwatch that keeps rescheduling ends the loop
        // instead of spinning forever, and the assertion then fails.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
    }

    private static void idleFor(int seconds) {
        // Advances the looper clock and runs every task that falls due along the way, so a
        // countdown keeps ticking throughout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps the time frame, sets the picker in the dialog to the minutes and taps OK. */
    private static void pick(Fragment timer, int minutes) {
        timer.getView().findViewById(R.id.frame_time).performClick();
        // Lets the dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) timer.getFragmentManager().findFragmentByTag("time picker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        NumberPicker numbers = find(dialog.getWindow().getDecorView());
        // A minimum of 0 is what lets timerStartWithZeroMinutesOnlyAsksForTime pick 0.
        assertEquals(0, numbers.getMinValue());
        numbers.setValue(minutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NumberPicker find(View view) {
        // A depth-first search that returns the first NumberPicker it meets, or null when the tree
        // holds none; a view that is not a ViewGroup ends the loop at once.
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void assertState(View root, String startText, boolean startUsable, boolean endUsable,
                                    boolean frameUsable) {
        Button start = root.findViewById(R.id.btn_start);
        assertEquals(startText, start.getText().toString());
        // Usability is read as clickability, not as the enabled state.
        assertEquals(startUsable, start.isClickable());
        assertEquals(endUsable, root.findViewById(R.id.btn_end).isClickable());
        assertEquals(frameUsable, root.findViewById(R.id.frame_time).isClickable());
    }

    private static List<Notification> notifications() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Every notification posted through the manager during the test, as recorded by its
        // shadow.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}

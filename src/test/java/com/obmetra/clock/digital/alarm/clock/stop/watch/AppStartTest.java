/*
 * Robolectric tests and shared helpers for starting the app: launching the main activity from the
 * launcher intent, switching among its four screens, and resetting the database singleton. launch
 * keeps the activity controller in the static main field, which the other test classes use to
 * pause, restart or recreate the activity after calling launch.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.ArchTest;
import com.obmetra.clock.digital.alarm.clock.stop.watch.activity.MainActivityPuraani;
import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Set by each launch and replaced by the next; null before the first.
     */
    static ActivityController<MainActivityPuraani> main;

    /** Points MyDatabaseHelper's shared instance at this test's database. */
    static void freshDatabase() {
        try {
            // Clears the private static sInstance by reflection so the next getInstance builds a
            // helper for the current test's application; if the field can't be found or set, the
            // test fails with an AssertionError.
            Field instance = MyDatabaseHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the app as the launcher does and returns the running main screen. */
    static MainActivityPuraani launch() {
        freshDatabase();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        // The launcher intent must resolve to MainActivityPuraani.
        assertEquals(MainActivityPuraani.class.getName(), launcher.getComponent().getClassName());
        // setup takes the activity through create, start, resume and makes it visible before the
        // idle runs posted work.
        main = Robolectric.buildActivity(MainActivityPuraani.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Taps the main screen's switch and returns the one screen left showing. */
    static Fragment showScreen(FragmentActivity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!fragment.isHidden()) {
                // Fails if a second fragment is also visible, so at most one screen shows at a
                // time; null is returned when none does.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void launcherOpensMainScreenAndEachScreenCanBeReached() {
        MainActivityPuraani activity = launch();
        // All four screens exist at once and are switched by hiding the others.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        // No ad is served: the banner goes.
        assertEquals(View.GONE, activity.findViewById(R.id.alarmMainBanner).getVisibility());
        int[] buttons = {R.id.nav_bed_time, R.id.nav_stop_watch, R.id.nav_timer, R.id.nav_alarm};
        String[] titles = {"Bedtime", "Stopwatch", "Timer", "Alarm"};
        for (int i = 0; i < buttons.length; i++) {
            Fragment shown = showScreen(activity, buttons[i]);
            assertEquals(titles[i], ((TextView) shown.getView().findViewById(R.id.text_title)).getText().toString());
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void archTestButtonShowsToast() {
        ArchTest activity = Robolectric.buildActivity(ArchTest.class).setup().get();
        // No toast with this text exists yet, so the one found after the click comes from it; the
        // clicked button is the first child of the content's first view.
        assertFalse(ShadowToast.showedToast("button clicked"));
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("button clicked", ShadowToast.getTextOfLatestToast());
    }
}

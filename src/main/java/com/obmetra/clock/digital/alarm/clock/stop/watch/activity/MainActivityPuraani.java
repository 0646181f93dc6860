/*
 * Keeps four screens in one container and switches between them only by hiding and showing, so
 * each screen object lives as long as the activity. BUTTONS and screens are matched by index:
 * tapping button i shows screens[i]. On a fresh start all four are added in one transaction,
 * tagged "0" to "3", and all but the first are hidden. After a recreation the same objects are
 * looked up again by those tags, so onClick always holds the fragments that are really in the
 * container.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obmetra.clock.digital.alarm.clock.stop.watch.R;
import com.obmetra.clock.digital.alarm.clock.stop.watch.fragment.AlarmCollectionFragment;
import com.obmetra.clock.digital.alarm.clock.stop.watch.fragment.BedtimeWakeTimeFragment;
import com.obmetra.clock.digital.alarm.clock.stop.watch.fragment.StopWatchRunnerFragment;
import com.obmetra.clock.digital.alarm.clock.stop.watch.fragment.TimerFragment;

/**
 * Launcher. Holds the four screens, each created once, and shows the one whose button is tapped,
 * so a running stopwatch or timer keeps running behind another screen.
 */
public class MainActivityPuraani extends AppCompatActivity implements View.OnClickListener {
    private static final int[] BUTTONS = {R.id.nav_alarm, R.id.nav_bed_time, R.id.nav_stop_watch, R.id.nav_timer};
    private final Fragment[] screens = new Fragment[BUTTONS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager manager = getSupportFragmentManager();
        // A null state means a fresh start. Otherwise the fragment manager has already put the
        // saved fragments back, and adding new ones would place a second set in the same
        // container.
        if (savedInstanceState == null) {
            screens[0] = new AlarmCollectionFragment();
            screens[1] = new BedtimeWakeTimeFragment();
            screens[2] = new StopWatchRunnerFragment();
            screens[3] = new TimerFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < screens.length; i++) {
                transaction.add(R.id.fragment_container, screens[i], String.valueOf(i));
                // Only index 0, the alarm list, starts visible.
                if (i > 0) {
                    transaction.hide(screens[i]);
                }
            }
            transaction.commit();
        } else {
            for (int i = 0; i < screens.length; i++) {
                // The tags come from the add loop above, so index i finds the same kind of screen
                // after a restore.
                screens[i] = manager.findFragmentByTag(String.valueOf(i));
            }
        }
        for (int button : BUTTONS) {
            findViewById(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < BUTTONS.length; i++) {
            // Every screen is shown or hidden in the same transaction, so the one shown before is
            // hidden as the tapped one appears.
            if (BUTTONS[i] == view.getId()) {
                transaction.show(screens[i]);
            } else {
                transaction.hide(screens[i]);
            }
        }
        transaction.commit();
    }
}

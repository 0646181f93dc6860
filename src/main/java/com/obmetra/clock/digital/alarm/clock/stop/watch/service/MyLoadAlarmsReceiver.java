/*
 * Forwards the alarm list carried in a broadcast's ALARMS_EXTRA to the listener given at
 * construction. It does not check the action itself, so which broadcasts reach it depends on the
 * filter it is registered with.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;

import java.util.ArrayList;

/**
 * Hands the alarms that MyLoadAlarmsService broadcast to its listener.
 */
public class MyLoadAlarmsReceiver extends BroadcastReceiver {
    private final OnAlarmsLoadedListener mListener;

    public MyLoadAlarmsReceiver(OnAlarmsLoadedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getParcelableArrayListExtra returns null when the intent has no such extra, and the
        // listener then gets null.
        ArrayList<Alarm> alarms = intent.getParcelableArrayListExtra(MyLoadAlarmsService.ALARMS_EXTRA);
        mListener.onAlarmsLoaded(alarms);
    }

    public interface OnAlarmsLoadedListener {
        void onAlarmsLoaded(ArrayList<Alarm> alarms);
    }
}

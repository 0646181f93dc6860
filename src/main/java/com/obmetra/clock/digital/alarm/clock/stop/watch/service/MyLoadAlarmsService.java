/*
 * Loads every alarm from MyDatabaseHelper on the IntentService worker thread and hands the list
 * back as a local broadcast with ACTION_COMPLETE and ALARMS_EXTRA, which MyLoadAlarmsReceiver
 * unpacks. Callers start it with launchLoadAlarmsService and need a receiver registered for
 * ACTION_COMPLETE to get the result.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obmetra.clock.digital.alarm.clock.stop.watch.database.MyDatabaseHelper;

/**
 * Reads the listed alarms on its worker thread and broadcasts them locally under ACTION_COMPLETE.
 */
public class MyLoadAlarmsService extends IntentService {
    public static final String ACTION_COMPLETE = MyLoadAlarmsService.class.getName() + ".ACTION_COMPLETE";
    public static final String ALARMS_EXTRA = "alarms_extra";

    public MyLoadAlarmsService() {
        super(MyLoadAlarmsService.class.getSimpleName());
    }

    public static void launchLoadAlarmsService(Context context) {
        context.startService(new Intent(context, MyLoadAlarmsService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent complete = new Intent(ACTION_COMPLETE);
        complete.putParcelableArrayListExtra(ALARMS_EXTRA, MyDatabaseHelper.getInstance(this).getAlarms());
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(complete);
    }
}

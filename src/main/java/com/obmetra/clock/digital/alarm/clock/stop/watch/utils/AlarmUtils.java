/*
 * Requests, in one prompt, whichever of the listed permissions the activity does not yet hold, and
 * does nothing when all are held.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions the alarms need: reading a chosen sound stored on the device.
 */
public final class AlarmUtils {
    /**
     * Request code handed back with the result to the activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_ALARM_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private AlarmUtils() {
    }

    /**
     * Asks for those of the permissions that are not yet granted.
     */
    public static void checkAlarmPermissions(Activity activity) {
        // Only the missing ones are collected, so a granted permission is never asked for again.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_ALARM_PERMISSIONS);
        }
    }
}

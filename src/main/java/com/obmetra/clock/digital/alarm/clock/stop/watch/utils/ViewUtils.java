/*
 * Reads and writes a TimePicker's hour and minute, calling the getters and setters added in API 23
 * on M and later and the current-hour and current-minute ones before it.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.utils;

import android.os.Build;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * TimePicker access that works before and after API 23 renamed its getters and setters.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setTimePickerTime(TimePicker picker, long time) {
        // The time is read in the default time zone, and only its hour of day and minute reach the
        // picker; the date is dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    public static int getTimePickerHour(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour() : picker.getCurrentHour();
    }

    public static int getTimePickerMinute(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute() : picker.getCurrentMinute();
    }
}

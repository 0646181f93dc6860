/*
 * Tests MyAlarmReceiver.getNextTrigger against a fixed now, a Wednesday at 10:00, with alarms set
 * on chosen weekdays.
 */
package com.obmetra.clock.digital.alarm.clock.stop.watch.service;

import com.obmetra.clock.digital.alarm.clock.stop.watch.model.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NextTriggerTest {
    /** Wednesday 16 December 2026, 10:00:00. */
    private final Calendar now = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 10, 0, 0);

    /** An alarm stored with a past date and stray seconds, at the given hour and minute. */
    private static Alarm alarm(int hour, int minute, int... days) {
        Alarm alarm = new Alarm(1);
        // The old date and the 42 seconds are dropped: expected triggers fall on the coming days
        // with seconds at 0, so only the hour and minute count.
        alarm.setTime(new GregorianCalendar(2020, Calendar.MARCH, 2, hour, minute, 42).getTimeInMillis());
        for (int day : days) {
            // Days are numbered Wednesday 3, Friday 5 and Sunday 7.
            alarm.setDay(day, true);
        }
        return alarm;
    }

    private void assertTrigger(int dayOfMonth, int hour, int minute, Alarm alarm) {
        Calendar expected = new GregorianCalendar(2026, Calendar.DECEMBER, dayOfMonth, hour, minute, 0);
        // Compares Date values, so even the milliseconds must match.
        assertEquals(expected.getTime(), MyAlarmReceiver.getNextTrigger(alarm, now).getTime());
    }

    @Test
    public void picksTheNextMomentWithTheAlarmsTimeOnOneOfItsDays() {
        // Later today.
        assertTrigger(16, 11, 30, alarm(11, 30, 3));
        // Earlier today: the next of its days this week.
        assertTrigger(18, 9, 0, alarm(9, 0, 3, 5));
        // Only today's weekday, already past (or now exactly): the same day next week.
        assertTrigger(23, 9, 0, alarm(9, 0, 3));
        // An alarm set for the current minute on its only day goes a week ahead, so a trigger must
        // lie strictly after now.
        assertTrigger(23, 10, 0, alarm(10, 0, 3));
        // Sunday is day 7.
        assertTrigger(20, 6, 15, alarm(6, 15, 7));
        // No day: nothing to schedule.
        assertNull(MyAlarmReceiver.getNextTrigger(alarm(9, 0), now));
    }
}

/*
 * Checks that alarms repeating every second day or every second week keep their cycle when the
 * clocks go forward for daylight saving time. Before each test the default zone is set to
 * Europe/Berlin, and it is restored afterward, because the expected strings are wall-clock times
 * in that zone and the JVM default is shared with other tests.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Repeats across the spring daylight-saving change (Sunday 29 March 2026 in Berlin). */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds an instant on the hour in the default zone. clear() zeroes seconds and milliseconds
     * so values compare exactly; month is the 0-based Calendar constant.
     */
    static long time(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** The next three starts from now, each searched from the one before. */
    static String nextStarts(AlarmSettings alarm, long now) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String starts = "";
        for (int i = 0; i < 3; i++) {
            // Each result becomes the next search origin, so three calls give three starts in a
            // row. For a 07:00 wake-up each start reads 06:40.
            now = alarm.getNextStartTime(now);
            starts += format.format(now) + " ";
        }
        return starts.trim();
    }

    static AlarmSettings alarm(String frequency, long repeatStart) {
        AlarmSettings alarm = new AlarmSettings();
        alarm.wakeUpHour = 7;
        alarm.wakeUpMinute = 0;
        alarm.repeatFrequency = frequency;
        // An interval of 2 means every second day under "daily" and every second week under
        // "weekly", counted from the repeat start date.
        alarm.repeatInterval = 2;
        alarm.setRepeatStartDate(repeatStart);
        return alarm;
    }

    @Test
    public void everySecondDayKeepsItsCycleAcrossTheSpringChange() {
        // From Friday 27 March: 27, 29, 31 March, 2, 4 April; the light starts 20 minutes early.
        AlarmSettings alarm = alarm("daily", time(Calendar.MARCH, 27, 12));
        assertEquals("03-31 06:40 04-02 06:40 04-04 06:40",
                nextStarts(alarm, time(Calendar.MARCH, 30, 12)));
    }

    @Test
    public void everySecondWeekKeepsItsCycleAcrossTheSpringChange() {
        // Mondays every 2nd week from 23 March: 23 March, 6 and 20 April, 4 May.
        AlarmSettings alarm = alarm("weekly", time(Calendar.MARCH, 23, 12));
        // Only the Monday bit is set; the bit's position is the Calendar weekday constant.
        alarm.repeatWeekdaysBits = 1 << Calendar.MONDAY;
        assertEquals("04-06 06:40 04-20 06:40 05-04 06:40",
                nextStarts(alarm, time(Calendar.MARCH, 31, 12)));
    }
}

/*
 * Checks which alarm getNextActiveAlarmIndex picks when snooze is on and two active alarms lie an
 * hour apart.
 */
package com.gallatra.gentlewakeup.alarm;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagementTest {

    /**
     * Builds an active alarm on the full hour, with every other AlarmSettings field left at its
     * default.
     */
    static AlarmSettings activeAlarm(int wakeUpHour) {
        AlarmSettings alarm = new AlarmSettings();
        alarm.alarmActive = true;
        alarm.wakeUpHour = wakeUpHour;
        alarm.wakeUpMinute = 0;
        return alarm;
    }

    @Test
    public void withSnoozeTheAlarmInItsWakeUpWindowIsChosen() {
        AlarmManagement alarmManagement = new AlarmManagement();
        // Started at 06:40 (light 20 minutes early), and its 120-minute window is still open at
        // 07:30; the other one starts at 07:40.
        alarmManagement.alarmSettingsList.add(activeAlarm(8));
        alarmManagement.alarmSettingsList.add(activeAlarm(7));
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.MAY, 4, 7, 30, 0);
        // Index 1 is the 07:00 alarm, added second. It wins over the 08:00 alarm at index 0, even
        // though that alarm's 07:40 start is the next start after 07:30.
        assertEquals(1, alarmManagement.getNextActiveAlarmIndex(now.getTimeInMillis(), true));
    }
}

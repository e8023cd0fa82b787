/*
 * Sends boot and time-zone broadcasts to AutoStart and checks the outcome for a saved next alarm
 * whose times lie before, inside or after its span, and for no saved alarm. saveAlarmAndNext
 * writes the alarm list and the next-alarm record to the settings before each broadcast. The
 * helpers then read the shadowed AlarmManager, the started activities and the posted
 * notifications.
 */
package com.gallatra.gentlewakeup.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.Tools.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    static final long MINUTE = 60 * 1000L;
    final Context context = RuntimeEnvironment.getApplication();
    final TimeZone timeZone = TimeZone.getDefault();
    /**
     * now is taken once, when the test instance is created, so the saved times and the expected
     * trigger share one base. AutoStart itself runs a moment later against the real clock.
     */
    final long now = System.currentTimeMillis();
    AlarmSettings alarm;

    @After
    public void restoreTimeZone() {
        // TimeZone.setDefault changes the whole process, so the zone set in the time-zone test is
        // put back after every test.
        TimeZone.setDefault(timeZone);
    }

    /**
     * Saves a list with one active alarm at 13:00, and a saved next alarm with the given
     * index and times, as the app left them before the broadcast.
     */
    void saveAlarmAndNext(int index, long wakeUpStartTime, long wakeUpTime) {
        AlarmManagement alarmManagement = new AlarmManagement();
        alarm = new AlarmSettings();
        alarm.alarmActive = true;
        // The % 24 keeps the shifted hour within 0..23.
        alarm.wakeUpHour = (alarm.wakeUpHour + 6) % 24;
        alarmManagement.alarmSettingsList.add(alarm);
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        // putSettings only fills the editor, and commit writes it synchronously so that AutoStart
        // can read the list.
        alarmManagement.putSettings(editor);
        editor.commit();
        FullscreenSettings next = new FullscreenSettings();
        next.mAlarmSettingsIndex = index;
        next.wakeUpStartTime = wakeUpStartTime;
        next.wakeUpTime = wakeUpTime;
        // The next-alarm record is saved separately from the list, with the index pointing into
        // it.
        Tools.saveNextAlarmSettings(context, next);
    }

    void receive(String action) {
        new AutoStart().onReceive(context, new Intent(action));
    }

    ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    boolean missedReported() {
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Missed alarm"))
                return true;
        return false;
    }

    @Test
    public void bootBeforeTheStartSchedulesTheSavedAlarmAgain() {
        // Start and wake-up both lie ahead of now, so the expected trigger is the alarm's own next
        // start counted from now.
        saveAlarmAndNext(0, now + 60 * MINUTE, now + 80 * MINUTE);

        receive(Intent.ACTION_BOOT_COMPLETED);

        assertEquals(alarm.getNextStartTime(now), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void bootWithinTheAlarmsSpanStartsTheApp() {
        // The span lasts maxWakeUpMinutes (120) after the wake-up time.
        saveAlarmAndNext(0, now - 80 * MINUTE, now - 60 * MINUTE);

        receive(Intent.ACTION_BOOT_COMPLETED);

        assertEquals(FullscreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootAfterTheAlarmReportsItMissedAndSchedulesTheNext() {
        // The wake-up time, 130 minutes ago, lies past the 120-minute span, so the alarm counts as
        // missed.
        saveAlarmAndNext(0, now - 150 * MINUTE, now - 130 * MINUTE);

        receive(Intent.ACTION_BOOT_COMPLETED);

        assertTrue(missedReported());
        long start = alarm.getNextStartTime(now);
        assertEquals(start, alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
        FullscreenSettings saved = new FullscreenSettings();
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.getSettings(Tools.getSettings(context));
        // The saved record is read back together with the list loaded from the same settings.
        Tools.getSavedNextAlarmSettings(context, alarmManagement, saved, null);
        assertEquals(0, saved.mAlarmSettingsIndex);
        assertEquals(start, saved.wakeUpStartTime);
        // The test expects the saved wakeUpTime to lie getMinStartMinutes minutes before the saved
        // start.
        assertEquals(start - alarm.getMinStartMinutes() * MINUTE, saved.wakeUpTime);
    }

    @Test
    public void timezoneChangeReschedulesWithoutReportingMissed() {
        // The wake-up time, 100 minutes ago, is still inside the span, but the time-zone broadcast
        // only reschedules and reports nothing missed.
        saveAlarmAndNext(0, now - 120 * MINUTE, now - 100 * MINUTE);
        // GMT+05:30 is a half-hour offset from the machine's zone, which restoreTimeZone puts back
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));

        receive(Intent.ACTION_TIMEZONE_CHANGED);

        assertEquals(alarm.getNextStartTime(now), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(!missedReported());
    }

    @Test
    public void bootWithoutSavedAlarmSchedulesNothing() {
        // An index of −1 with zero times stands for no saved next alarm, so the boot must neither
        // schedule an alarm nor start an activity.
        saveAlarmAndNext(-1, 0, 0);

        receive(Intent.ACTION_BOOT_COMPLETED);

        assertNull(alarmManager().peekNextScheduledAlarm());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

/*
 * Restores alarm state when the device boots or the time zone changes. It loads app settings, the
 * alarm list and the saved next-alarm data into fullscreenSettings. After boot with a pending
 * alarm, it reschedules that alarm if its start was not missed. If only the start was missed, it
 * launches the app; otherwise it reports misses and schedules the next alarm. A time-zone change
 * always goes to reporting and scheduling, and other actions only load the settings.
 */
package com.gallatra.gentlewakeup.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.Tools;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = Tools.getSettings(context);
        AppSettings appSettings = new AppSettings(context);
        appSettings.getSettings(settings);
        FullscreenSettings fullscreenSettings = new FullscreenSettings();
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.getSettings(settings);
        // Runs after alarmManagement and appSettings are loaded, because it receives both and
        // fills fullscreenSettings.
        Tools.getSavedNextAlarmSettings(context, alarmManagement, fullscreenSettings, appSettings);

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("AutoStart","ACTION_BOOT_COMPLETED");
            // A saved index of -1 means no regular alarm, matching getNextActiveAlarmIndex, so
            // only an index of 0 or more or a power-nap alarm counts as pending.
            boolean activeAlarmFound = fullscreenSettings.mAlarmSettingsIndex >= 0 || fullscreenSettings.powerNapAlarm;
            if (activeAlarmFound) {
                long now = System.currentTimeMillis();
                if (!Tools.missedAlarmStart(now,fullscreenSettings)) {
                    alarmManagement.scheduleSingleAlarm(context, now, fullscreenSettings.mAlarmSettings, appSettings.osNotification, appSettings, fullscreenSettings);
                } else {
                    // Inside this branch, missedAlarmStart is already true, so Tools.missedAlarm
                    // alone decides between starting the app and reporting.
                    if (Tools.missedAlarmStart(now,fullscreenSettings) && !Tools.missedAlarm(now,fullscreenSettings))
                        Tools.startApp(context);
                    else
                        Tools.communicateAnyMissedAndScheduleAnyNext(context, true,true, alarmManagement, appSettings, fullscreenSettings);
                }
            }
        } else
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                Log.d("AutoStart","ACTION_TIMEZONE_CHANGED");
                // Runs whether or not an alarm is pending, with false as the second flag where the
                // boot path passes true.
                Tools.communicateAnyMissedAndScheduleAnyNext(context, true,false, alarmManagement, appSettings, fullscreenSettings);
            }

    }
}

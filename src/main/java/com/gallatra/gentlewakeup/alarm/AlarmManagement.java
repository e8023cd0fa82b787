/*
 * Holds the list of alarm configurations, stores it in SharedPreferences, finds the next active
 * alarm and registers a wake-up with AlarmManager. The registered broadcast targets this same
 * class, so when it fires, onReceive launches the app through Tools.startApp. scheduleSystemAlarm
 * picks setAlarmClock on API 21+, setExact on 19 and 20, and plain set below that. Single-alarm
 * scheduling and unscheduling both use request code 0, so they address the same pending broadcast.
 */
package com.gallatra.gentlewakeup.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmManagement extends BroadcastReceiver implements Serializable {

    public ArrayList<AlarmSettings> alarmSettingsList;

    public AlarmManagement() {
        alarmSettingsList = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.startApp(context);
    }

    /**
     * setAlarmClock registers a user-visible alarm clock; the info's intent opens
     * FullscreenActivity, while pendingIntent is the broadcast fired at the given time.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void scheduleSystemAlarmApi21(Context context, long timeInMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(context,FullscreenActivity.class);
        PendingIntent startingIntent = PendingIntent.getActivity(context,0,startIntent,0);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillis, startingIntent) ,pendingIntent);
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    public void scheduleSystemAlarmApi19(Context context, long timeInMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set may be delivered inexactly, so setExact keeps the exact wake-up time.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void scheduleSystemAlarmApi15(Context context, long timeInMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    public void scheduleSystemAlarm(Context context, int alarmId, long alarmTimeMillis) {
        Intent intent = new Intent(context, AlarmManagement.class);
        // With flags 0, an existing matching PendingIntent is returned, so scheduling the same id
        // again replaces its earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, 0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            scheduleSystemAlarmApi21(context, alarmTimeMillis, pendingIntent);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                scheduleSystemAlarmApi19(context, alarmTimeMillis, pendingIntent);
            } else {
                scheduleSystemAlarmApi15(context, alarmTimeMillis, pendingIntent);
            }
        }

        // Used for logging only; fields use the default time zone, and DAY_OF_WEEK follows
        // Calendar, where 1 is Sunday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTimeMillis);
        Tools.debugLogger.addLog("alarm", "addAlarm: Alarm id " + alarmId + " scheduled for android dayOfWeek: " + calendar.get(Calendar.DAY_OF_WEEK) + " " +
                calendar.get(Calendar.HOUR_OF_DAY) + ":" +calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "." + calendar.get(Calendar.MILLISECOND));
    }

    public void scheduleSingleAlarm(Context context, long utcNow, AlarmSettings alarmSettings, boolean alsoInformOS,
                                    AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        if (alarmSettings.alarmActive) {
            // The search starts from the later of utcNow and appSettings.skipTimeStamp, so a
            // future skip stamp moves it forward; inactive settings schedule nothing.
            long alarmTimeMillis = alarmSettings.getNextStartTime(Math.max(utcNow,appSettings.skipTimeStamp));
            scheduleSystemAlarm(context, 0, alarmTimeMillis);
            if (alsoInformOS)
                Tools.osNotifyAlarm(context, appSettings, fullscreenSettings);
        }
    }

    public void unscheduleSystemAlarm(Context context, int alarmId) {
        Intent alarmIntent = new Intent(context, AlarmManagement.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE yields null when no matching broadcast exists, so cancelling with nothing
        // scheduled does nothing and logs nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            Tools.debugLogger.addLog("alarm", "cancelAlarm: Alarm id " + alarmId + " removed for android");
        }
    }

    public void unscheduleSingleAlarm(Context context) {
        unscheduleSystemAlarm(context, 0);
    }

    /**
     * Stores the count, then each entry with suffix "_0", "_1" and so on in list order;
     * getSettings reads back exactly that many.
     */
    public void putSettings(SharedPreferences.Editor editor) {
        editor.putInt("numAlarmSettings",alarmSettingsList.size());
        int i = 0;
        for (AlarmSettings alarmSettings : alarmSettingsList) {
            alarmSettings.putSettings(editor, "_" + String.valueOf(i++));
        }
    }

    public void getSettings(SharedPreferences settings) {
        // Clearing first keeps repeated loads from duplicating entries; a missing count gives an
        // empty list.
        alarmSettingsList.clear();
        int numAlarmSettings = settings.getInt("numAlarmSettings",0);
        for (int i = 0; i < numAlarmSettings; i++) {
            AlarmSettings alarmSettings = new AlarmSettings();
            alarmSettings.getSettings(settings, "_" + String.valueOf(i));
            alarmSettingsList.add(alarmSettings);
        }
    }

    /**
     * With snooze, each alarm is searched from seektime minus its own maxWakeUpMinutes in
     * milliseconds; for example, 30 minutes subtracts 1,800,000 ms from seektime for that alarm
     * alone.
     */
    public boolean earlier(long seektime, AlarmSettings a, AlarmSettings b, boolean useSnooze) {
        if (!useSnooze)
            return a.getNextStartTime(seektime) < b.getNextStartTime(seektime);
        else
            return (a.getNextStartTime(seektime-a.maxWakeUpMinutes * 60 * 1000) < b.getNextStartTime(seektime-b.maxWakeUpMinutes * 60 * 1000));
    }

    /**
     * A single pass keeps the earliest active entry. The strict comparison in earlier lets ties
     * keep the lower index, and -1 means no alarm is active.
     */
    public int getNextActiveAlarmIndex(long utcNow, boolean useSnooze) {
        AlarmSettings earliest = null;
        int i = 0;
        int earliestIndex = -1;
        for (AlarmSettings alarmSettings : alarmSettingsList) {
            if (alarmSettings.alarmActive && (earliest == null || earlier(utcNow, alarmSettings, earliest, useSnooze))) {
                earliest = alarmSettings;
                earliestIndex = i;
            }
            i++;
        }
        return earliestIndex;
    }

}

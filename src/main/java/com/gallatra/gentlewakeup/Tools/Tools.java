package com.gallatra.gentlewakeup.Tools;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.gallatra.gentlewakeup.BuildConfig;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import java.util.Arrays;

/**
 * Helpers shared by the whole app: settings storage, build flags, unit conversions, logging and
 * the system integration of alarms.
 */
public class Tools {

    public static DebugLogger debugLogger = new DebugLogger(500);

    static final String SETTINGS_NAME = "settings";
    static final String NOTIFICATION_CHANNEL = "nextAlarm";
    static final int NOTIFICATION_ID_ALARM = 1;

    /**
     * The app's one settings file; every part of the app stores its values here.
     */
    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        appSettings.putSettings(editor);
        editor.commit();
    }

    /**
     * True for the single-purpose apps that are built from this code, false for the full app.
     */
    public static boolean isSeperateApp() {
        return Arrays.asList("powerNapFree", "sleepTimerFree", "quickSleepFree", "sleepMeditationFree",
                "powerMeditationFree", "nightClockFree", "weatherproofFree").contains(BuildConfig.FLAVOR);
    }

    /**
     * The version code of the first start. It is recorded then, so a new install reads its own
     * version and is never taken for an early adopter.
     */
    public static int getInitialVersion(SharedPreferences settings) {
        if (!settings.contains("initialVersion"))
            settings.edit().putInt("initialVersion", BuildConfig.VERSION_CODE).commit();
        return settings.getInt("initialVersion", BuildConfig.VERSION_CODE);
    }

    public static double celsiusToUnit(double celsius, String unit) {
        if (unit.equals("fahrenheit"))
            return celsius * 9.0 / 5.0 + 32.0;
        return celsius;
    }

    public static double unitToCelsius(double value, String unit) {
        if (unit.equals("fahrenheit"))
            return (value - 32.0) * 5.0 / 9.0;
        return value;
    }

    public static double mpsToUnit(double metersPerSecond, String unit) {
        if (unit.equals("kmh"))
            return metersPerSecond * 3.6;
        if (unit.equals("mph"))
            return metersPerSecond * 3600.0 / 1609.344;
        return metersPerSecond;
    }

    public static double unitToMps(double value, String unit) {
        if (unit.equals("kmh"))
            return value / 3.6;
        if (unit.equals("mph"))
            return value * 1609.344 / 3600.0;
        return value;
    }

    public static double volumeMMToUnit(double mm, String unit) {
        if (unit.equals("inch"))
            return mm / 25.4;
        return mm;
    }

    public static double unitToVolumeMM(double value, String unit) {
        if (unit.equals("inch"))
            return value * 25.4;
        return value;
    }

    /**
     * Id of the raw sound with this name, or 0 if there is none.
     */
    public static int getRawMp3Resource(Context context, String soundName) {
        return context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
    }

    /**
     * Caught exceptions are reported and the app goes on, rather than crashing during an alarm.
     */
    public static boolean notifyExceptionFixed() {
        return true;
    }

    /**
     * Reports a caught exception with the recent log. There is no crash service in this build, so
     * the report goes to the system log.
     */
    public static void sendExceptionDebugLogger(Context context, Exception e, String message, boolean withLogs) {
        debugLogger.addLog("exception", message + ": " + e);
        Log.e("exception", message + (withLogs ? "\n" + debugLogger.getAllLogs() : ""), e);
    }

    public static void startApp(Context context) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The wake-up time of the alarm's next start; the start lies getMinStartMinutes before it.
     */
    public static long getNextWakeUpTime(AlarmSettings alarmSettings, AppSettings appSettings) {
        return alarmSettings.getNextStartTime(Math.max(System.currentTimeMillis(), appSettings.skipTimeStamp))
                - alarmSettings.getMinStartMinutes() * 60 * 1000L;
    }

    /**
     * Shows the next alarm, the one in fullscreenSettings, as a notification that opens the app.
     */
    public static void osNotifyAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (fullscreenSettings == null || fullscreenSettings.mAlarmSettings == null) {
            notificationManager.cancel(NOTIFICATION_ID_ALARM);
            return;
        }
        String text = context.getString(R.string.next_alarm, DateFormat.format(appSettings.getNextTimeFormatString(),
                getNextWakeUpTime(fullscreenSettings.mAlarmSettings, appSettings)));

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.alarms), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else
            builder = new Notification.Builder(context);
        Intent intent = new Intent(context, FullscreenActivity.class);
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(appSettings.osNotificationSticky)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        notificationManager.notify(NOTIFICATION_ID_ALARM, builder.build());
    }

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void showMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    static final String NOTIFICATION_CHANNEL_MISSED = "missedAlarm";
    static final int NOTIFICATION_ID_MISSED = 2;

    /**
     * Saves the next alarm of fullscreenSettings: its index into the alarm list (-1 for none),
     * whether it is the power-nap alarm, and its start and wake-up times.
     */
    public static void saveNextAlarmSettings(Context context, FullscreenSettings fullscreenSettings) {
        getSettings(context).edit()
                .putInt("nextAlarmIndex", fullscreenSettings.mAlarmSettingsIndex)
                .putBoolean("nextAlarmPowerNap", fullscreenSettings.powerNapAlarm)
                .putLong("nextAlarmWakeUpStartTime", fullscreenSettings.wakeUpStartTime)
                .putLong("nextAlarmWakeUpTime", fullscreenSettings.wakeUpTime)
                .commit();
    }

    /**
     * Fills fullscreenSettings with the next alarm that saveNextAlarmSettings saved. Without a
     * saved one the index is -1 and there are no alarm settings.
     */
    public static void getSavedNextAlarmSettings(Context context, AlarmManagement alarmManagement,
                                                 FullscreenSettings fullscreenSettings, AppSettings appSettings) {
        SharedPreferences settings = getSettings(context);
        fullscreenSettings.mAlarmSettingsIndex = settings.getInt("nextAlarmIndex", -1);
        fullscreenSettings.powerNapAlarm = settings.getBoolean("nextAlarmPowerNap", false);
        fullscreenSettings.wakeUpStartTime = settings.getLong("nextAlarmWakeUpStartTime", 0);
        fullscreenSettings.wakeUpTime = settings.getLong("nextAlarmWakeUpTime", 0);
        if (fullscreenSettings.powerNapAlarm)
            fullscreenSettings.mAlarmSettings = appSettings.powerNapWakeupSettings;
        else if (fullscreenSettings.mAlarmSettingsIndex >= 0)
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
        else
            fullscreenSettings.mAlarmSettings = null;
    }

    public static boolean missedAlarmStart(long now, FullscreenSettings fullscreenSettings) {
        return now > fullscreenSettings.wakeUpStartTime;
    }

    /**
     * A wake-up lasts until its wake-up time; once that has passed, the alarm was missed.
     */
    public static boolean missedAlarm(long now, FullscreenSettings fullscreenSettings) {
        return now > fullscreenSettings.wakeUpTime;
    }

    /**
     * With communicateMissed, the saved next alarm in fullscreenSettings is reported in a
     * notification if it has passed. With scheduleNext, the next active alarm of the list is
     * scheduled (or the system alarm removed when none is active) and saved as the next alarm.
     */
    public static void communicateAnyMissedAndScheduleAnyNext(Context context, boolean scheduleNext, boolean communicateMissed,
                                                              AlarmManagement alarmManagement, AppSettings appSettings,
                                                              FullscreenSettings fullscreenSettings) {
        long now = System.currentTimeMillis();
        boolean savedAlarm = fullscreenSettings.mAlarmSettingsIndex >= 0 || fullscreenSettings.powerNapAlarm;
        if (communicateMissed && savedAlarm && missedAlarm(now, fullscreenSettings)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String text = context.getString(R.string.missed_alarm,
                    DateFormat.format("EEE " + appSettings.getNextTimeFormatString(), fullscreenSettings.wakeUpTime));
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_MISSED,
                        context.getString(R.string.missed_alarms), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_MISSED);
            } else
                builder = new Notification.Builder(context);
            Intent intent = new Intent(context, FullscreenActivity.class);
            builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
            notificationManager.notify(NOTIFICATION_ID_MISSED, builder.build());
        }
        if (!scheduleNext)
            return;

        fullscreenSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(now, false);
        fullscreenSettings.powerNapAlarm = false;
        if (fullscreenSettings.mAlarmSettingsIndex < 0) {
            fullscreenSettings.mAlarmSettings = null;
            fullscreenSettings.wakeUpStartTime = 0;
            fullscreenSettings.wakeUpTime = 0;
            alarmManagement.unscheduleSingleAlarm(context);
        } else {
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
            fullscreenSettings.wakeUpStartTime = fullscreenSettings.mAlarmSettings.getNextStartTime(Math.max(now, appSettings.skipTimeStamp));
            fullscreenSettings.wakeUpTime = fullscreenSettings.wakeUpStartTime
                    - fullscreenSettings.mAlarmSettings.getMinStartMinutes() * 60 * 1000L;
            alarmManagement.scheduleSingleAlarm(context, now, fullscreenSettings.mAlarmSettings, appSettings.osNotification,
                    appSettings, fullscreenSettings);
        }
        saveNextAlarmSettings(context, fullscreenSettings);
    }
}

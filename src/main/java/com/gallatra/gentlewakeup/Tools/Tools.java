package com.gallatra.gentlewakeup.Tools;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.gallatra.gentlewakeup.BuildConfig;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;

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

    public static double celsiusToFahrenheit(double celsius) {
        return celsius * 9.0 / 5.0 + 32.0;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double mpsToKmh(double metersPerSecond) {
        return metersPerSecond * 3.6;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

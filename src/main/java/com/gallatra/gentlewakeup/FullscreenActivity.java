package com.gallatra.gentlewakeup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.ClockInfoHandler;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.BreathCircle;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.AppCompatActivityWithPermissionProxy;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

/**
 * The main screen. It is started without extras, by the launcher, by the alarm and by
 * Tools.startApp, so it loads all its state from the settings.
 */
public class FullscreenActivity extends AppCompatActivityWithPermissionProxy {

    static final int SHOW_QUICK_SLEEP_SETUP = 10;
    static final int SHOW_SETTINGS = 11;
    /**
     * How often the sleep timer redraws the breath circle and follows its settings.
     */
    static final long SLEEP_FRAME_MILLIS = 50;
    /**
     * With autoHideButtons, how long after the last touch the Sleep and Settings buttons hide.
     */
    static final long HIDE_BUTTONS_MILLIS = 5000;

    SharedPreferences settings;
    AppSettings appSettings;
    AlarmManagement alarmManagement;
    FullscreenSettings fullscreenSettings;
    /**
     * The next alarm as it was saved when it was scheduled; it rings when it is due.
     */
    FullscreenSettings savedNextAlarm;

    View timeOfDayMainFrame;
    BreathCircle breathCircle;
    SoundManager soundManager;
    Handler sleepHandler = new Handler(Looper.getMainLooper());
    long sleepStartTime;
    long breathStartTime;
    long breathMillis;

    Runnable sleepFrame = new Runnable() {
        @Override
        public void run() {
            updateSleep();
        }
    };

    Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            updateUI();
        }
    };

    Runnable ringEnd = new Runnable() {
        @Override
        public void run() {
            endRing();
        }
    };

    Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Tools.setVisibility(findViewById(R.id.buttonsFrame), false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen);

        settings = Tools.getSettings(this);
        appSettings = new AppSettings(this);
        appSettings.getSettings(settings);
        alarmManagement = new AlarmManagement();
        alarmManagement.getSettings(settings);
        fullscreenSettings = new FullscreenSettings();

        timeOfDayMainFrame = findViewById(R.id.timeOfDayMainFrame);
        breathCircle = (BreathCircle) findViewById(R.id.breathCircle);
        soundManager = new SoundManager(this);

        updateUI();
        showButtons();

        // The saved next alarm is due from its start until the end of its span. Once that has
        // passed, it is reported as missed and the next one is scheduled.
        savedNextAlarm = new FullscreenSettings();
        Tools.getSavedNextAlarmSettings(this, alarmManagement, savedNextAlarm, appSettings);
        long now = System.currentTimeMillis();
        if (savedNextAlarm.mAlarmSettings != null && Tools.missedAlarm(now, savedNextAlarm))
            Tools.communicateAnyMissedAndScheduleAnyNext(this, true, true, alarmManagement, appSettings, savedNextAlarm);
        if (savedNextAlarm.mAlarmSettings != null && Tools.missedAlarmStart(now, savedNextAlarm))
            ring();
        else if (savedInstanceState == null && appSettings.sleepTimerFallSettingsHandler.fallQuickAutostart)
            onSleep(null);
    }

    /**
     * Plays the alarm's first sound, when its sound is on, at its final volume, repeating, until
     * Dismiss or the end of the alarm's span.
     */
    void ring() {
        AlarmSettings alarmSettings = savedNextAlarm.mAlarmSettings;
        findViewById(R.id.sleepButton).setVisibility(View.GONE);
        findViewById(R.id.dismissButton).setVisibility(View.VISIBLE);
        if (alarmSettings.soundActive)
            soundManager.startSound(this, alarmSettings.soundFinalVolume, true, appSettings.soundUseSystemVolume, appSettings.soundUseSystemVolume,
                    alarmSettings.soundProviderHandler[0].getSoundProvider(), alarmSettings.getAudioStream(), false);
        sleepHandler.postDelayed(ringEnd, Tools.getAlarmEndTime(savedNextAlarm) - System.currentTimeMillis());
    }

    /**
     * Stops the alarm. A one-time alarm is switched off and saved; the next alarm is scheduled.
     */
    void endRing() {
        AlarmSettings alarmSettings = savedNextAlarm.mAlarmSettings;
        sleepHandler.removeCallbacks(ringEnd);
        soundManager.stop();
        findViewById(R.id.dismissButton).setVisibility(View.GONE);
        findViewById(R.id.sleepButton).setVisibility(View.VISIBLE);
        if (alarmSettings.noRepeat()) {
            alarmSettings.alarmActive = false;
            SharedPreferences.Editor editor = settings.edit();
            alarmManagement.putSettings(editor);
            editor.commit();
        }
        // The alarm was not missed, so only the next one is scheduled.
        Tools.communicateAnyMissedAndScheduleAnyNext(this, true, false, alarmManagement, appSettings, fullscreenSettings);
        updateUI();
    }

    /**
     * The Dismiss button: stops the alarm and opens the weather show when the alarm has it.
     */
    public void onDismiss(View view) {
        AlarmSettings alarmSettings = savedNextAlarm.mAlarmSettings;
        endRing();
        if (alarmSettings.weatherAnimation) {
            Intent intent = new Intent(this, WakeupShow.class);
            intent.putExtra("appSettings", appSettings);
            intent.putExtra("showClothesSymbols", alarmSettings.showClothesSymbols);
            intent.putExtra("clothIndex", alarmSettings.clothIndex);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        stopSleep();
        sleepHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A touch shows the Sleep and Settings buttons again.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        showButtons();
    }

    /**
     * Shows the Sleep and Settings buttons; with autoHideButtons they hide again a few seconds
     * later.
     */
    void showButtons() {
        sleepHandler.removeCallbacks(hideButtons);
        Tools.setVisibility(findViewById(R.id.buttonsFrame), true);
        if (appSettings.autoHideButtons)
            sleepHandler.postDelayed(hideButtons, HIDE_BUTTONS_MILLIS);
    }

    /**
     * Shows what the clock info asks for: the time, the date and day of the week, the next active
     * alarm (or that there is none) and the time left until it. The clock ticks every second when
     * it shows seconds, else every minute.
     */
    void updateUI() {
        ClockInfoHandler clockInfo = appSettings.clockInfoHandler;
        long now = System.currentTimeMillis();
        String timeFormat = appSettings.getNextTimeFormatString();
        if (clockInfo.showSeconds)
            timeFormat = timeFormat.replace("mm", "mm:ss");
        TextView clockText = (TextView) findViewById(R.id.clockText);
        clockText.setText(DateFormat.format(timeFormat, now));
        Tools.setExistence(clockText, clockInfo.showTime);

        String date = clockInfo.showDayOfWeek ? DateFormat.format("EEEE", now).toString() : "";
        if (clockInfo.showDate)
            date += (date.isEmpty() ? "" : ", ") + DateFormat.getDateFormat(this).format(now);
        TextView dateText = (TextView) findViewById(R.id.dateText);
        dateText.setText(date);
        Tools.setExistence(dateText, !date.isEmpty());

        fullscreenSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(now, false);
        TextView nextAlarmText = (TextView) findViewById(R.id.nextAlarmText);
        TextView timeLeftText = (TextView) findViewById(R.id.timeLeftText);
        if (fullscreenSettings.mAlarmSettingsIndex < 0) {
            fullscreenSettings.mAlarmSettings = null;
            nextAlarmText.setText(R.string.no_alarm);
        } else {
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
            long wakeUpTime = Tools.getNextWakeUpTime(fullscreenSettings.mAlarmSettings, appSettings);
            String text = getString(R.string.next_alarm, DateFormat.format("EEE " + appSettings.getNextTimeFormatString(), wakeUpTime));
            int minutes = fullscreenSettings.mAlarmSettings.getMinStartMinutes();
            if (clockInfo.showNextAlarmStartMinutes && minutes != 0)
                text += "    (" + Tools.getOffsetTimeString(this, minutes) + ")";
            nextAlarmText.setText(text);
            long minutesLeft = (wakeUpTime - now) / 60000;
            timeLeftText.setText(getString(R.string.time_left, minutesLeft / 60, minutesLeft % 60));
        }
        Tools.setExistence(nextAlarmText, clockInfo.showNextAlarm);
        Tools.setExistence(timeLeftText, clockInfo.showTimeLeft && fullscreenSettings.mAlarmSettings != null);
        dateText.setAlpha(appSettings.infoAlpha);
        nextAlarmText.setAlpha(appSettings.infoAlpha);
        timeLeftText.setAlpha(appSettings.infoAlpha);
        if (breathCircle.getVisibility() != View.VISIBLE)
            timeOfDayMainFrame.setAlpha(appSettings.offAlpha);

        long tickMillis = clockInfo.showSeconds ? 1000 : 60000;
        sleepHandler.removeCallbacks(clockTick);
        sleepHandler.postDelayed(clockTick, tickMillis - now % tickMillis);
    }

    /**
     * The Sleep button: measures the breathing first when the sleep timer asks for it, else starts
     * the sleep timer at once.
     */
    public void onSleep(View view) {
        if (appSettings.sleepTimerFallSettingsHandler.fallQuickSetup) {
            Intent intent = new Intent(this, QuickSleepSetup.class);
            intent.putExtra("appSettings", appSettings);
            intent.putExtra("brightness", appSettings.offAlpha);
            intent.putExtra("isPowerNap", false);
            startActivityForResult(intent, SHOW_QUICK_SLEEP_SETUP);
        } else
            startSleep();
    }

    /**
     * The Stop button: ends the sleep timer.
     */
    public void onStopSleep(View view) {
        stopSleep();
    }

    /**
     * The Settings button: opens the settings hub. The hub reads the alarm list from the settings,
     * so the list is saved first, with the app settings.
     */
    public void onSettings(View view) {
        SharedPreferences.Editor editor = settings.edit();
        appSettings.putSettings(editor);
        alarmManagement.putSettings(editor);
        editor.commit();
        BaseSettingsData data = new BaseSettingsData();
        data.mAppSettings = appSettings;
        data.mFullscreenSettings = fullscreenSettings;
        BaseSettingsFragment.openSubSettings(this, data, SHOW_SETTINGS, AppSettingsActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHOW_QUICK_SLEEP_SETUP && resultCode == RESULT_OK) {
            // QuickSleepSetup wrote the measured breathing rates into the returned settings.
            appSettings = (AppSettings) data.getSerializableExtra("appSettings");
            Tools.saveAppSettings(this, appSettings);
            startSleep();
        } else if (requestCode == SHOW_SETTINGS && resultCode == RESULT_OK) {
            // The hub and its screens saved their alarm changes; the settings hold the list.
            appSettings = (AppSettings) data.getSerializableExtra("appSettings");
            fullscreenSettings = (FullscreenSettings) data.getSerializableExtra("fullscreenSettings");
            alarmManagement = new AlarmManagement();
            alarmManagement.getSettings(settings);
            Tools.saveAppSettings(this, appSettings);
            Tools.communicateAnyMissedAndScheduleAnyNext(this, true, false, alarmManagement, appSettings, fullscreenSettings);
            updateUI();
            showButtons();
        }
    }

    void startSleep() {
        sleepHandler.removeCallbacks(sleepFrame);
        findViewById(R.id.sleepButton).setVisibility(View.GONE);
        findViewById(R.id.stopSleepButton).setVisibility(View.VISIBLE);
        breathCircle.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sleepStartTime = SystemClock.elapsedRealtime();
        breathStartTime = sleepStartTime;
        // 0, so the first frame begins the first breath.
        breathMillis = 0;
        updateSleep();
    }

    /**
     * One frame of the sleep timer: ends it after fallDuration, sets the screen's alpha, begins a
     * new breath (with its sound) when the last one is over, and draws the circle.
     */
    void updateSleep() {
        FallSettingsHandler fallSettings = appSettings.sleepTimerFallSettingsHandler;
        long now = SystemClock.elapsedRealtime();
        if (now - sleepStartTime >= fallSettings.fallDuration * 60000L) {
            stopSleep();
            return;
        }
        if (fallSettings.fallLightActive)
            timeOfDayMainFrame.setAlpha(getSleepAlpha());

        if (now - breathStartTime >= breathMillis) {
            // Each breath takes the length the breathing rate gives at its start.
            breathStartTime = now;
            breathMillis = (long) (60000 / getBreathsPerMinute());
            if (fallSettings.fallQuickPlaySound)
                soundManager.start(getBreathVolume(), false, appSettings.soundUseSystemVolume, false, R.raw.breathin, null, R.raw.breathin, AudioManager.STREAM_MUSIC, false);
        }
        breathCircle.setPercentage(getBreathPercentage(now - breathStartTime));
        sleepHandler.postDelayed(sleepFrame, SLEEP_FRAME_MILLIS);
    }

    /**
     * Ends the sleep timer: the screen goes back to offAlpha and may turn off again.
     */
    void stopSleep() {
        sleepHandler.removeCallbacks(sleepFrame);
        soundManager.stop();
        breathCircle.setVisibility(View.GONE);
        findViewById(R.id.stopSleepButton).setVisibility(View.GONE);
        findViewById(R.id.sleepButton).setVisibility(View.VISIBLE);
        timeOfDayMainFrame.setAlpha(appSettings.offAlpha);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The circle's size in the breath: it grows from 0 to 100 while breathing in, and shrinks back
     * to 0 in the last fallBreathOutPhasePercent % of the breath.
     */
    int getBreathPercentage(long breathTime) {
        long outMillis = breathMillis * appSettings.sleepTimerFallSettingsHandler.fallBreathOutPhasePercent / 100;
        long inMillis = breathMillis - outMillis;
        if (breathTime < inMillis)
            return (int) (100 * breathTime / inMillis);
        return (int) (100 * (breathMillis - breathTime) / outMillis);
    }

    /**
     * How far (0..1) the sleep timer has come from startMinutes to fallDuration -
     * endMinutesFromDuration.
     */
    float getSleepProgress(int startMinutes, int endMinutesFromDuration) {
        long span = (appSettings.sleepTimerFallSettingsHandler.fallDuration - endMinutesFromDuration - startMinutes) * 60000L;
        long time = SystemClock.elapsedRealtime() - sleepStartTime - startMinutes * 60000L;
        if (span <= 0)
            return time < 0 ? 0 : 1;
        return Math.min(Math.max((float) time / span, 0), 1);
    }

    float getBreathsPerMinute() {
        FallSettingsHandler fallSettings = appSettings.sleepTimerFallSettingsHandler;
        return fallSettings.fallQuickStartBreathsPerMinute + (fallSettings.fallQuickEndBreathsPerMinute - fallSettings.fallQuickStartBreathsPerMinute)
                * getSleepProgress(fallSettings.fallQuickStartMinutes, fallSettings.fallQuickEndMinutesFromDuration);
    }

    float getBreathVolume() {
        FallSettingsHandler fallSettings = appSettings.sleepTimerFallSettingsHandler;
        return fallSettings.fallQuickStartVolume + (fallSettings.fallQuickFinalVolume - fallSettings.fallQuickStartVolume)
                * getSleepProgress(fallSettings.fallQuickStartMinutes, fallSettings.fallQuickEndMinutesFromDuration);
    }

    float getSleepAlpha() {
        FallSettingsHandler fallSettings = appSettings.sleepTimerFallSettingsHandler;
        return fallSettings.fallLightStartAlpha + (fallSettings.fallLightFinalAlpha - fallSettings.fallLightStartAlpha)
                * getSleepProgress(fallSettings.fallLightStartMinutes, fallSettings.fallLightEndMinutesFromDuration);
    }
}

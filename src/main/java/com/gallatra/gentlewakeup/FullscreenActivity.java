package com.gallatra.gentlewakeup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.AppCompatActivityWithPermissionProxy;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

/**
 * The main screen. It is started without extras, by the launcher, by the alarm and by
 * Tools.startApp, so it loads all its state from the settings.
 */
public class FullscreenActivity extends AppCompatActivityWithPermissionProxy {

    SharedPreferences settings;
    AppSettings appSettings;
    AlarmManagement alarmManagement;
    FullscreenSettings fullscreenSettings;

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

        updateUI();
    }

    /**
     * Shows the time and the next active alarm, or that there is none.
     */
    void updateUI() {
        ((TextView) findViewById(R.id.clockText)).setText(
                DateFormat.format(appSettings.getNextTimeFormatString(), System.currentTimeMillis()));

        fullscreenSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(System.currentTimeMillis(), false);
        TextView nextAlarmText = (TextView) findViewById(R.id.nextAlarmText);
        if (fullscreenSettings.mAlarmSettingsIndex < 0) {
            fullscreenSettings.mAlarmSettings = null;
            nextAlarmText.setText(R.string.no_alarm);
        } else {
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
            nextAlarmText.setText(getString(R.string.next_alarm, DateFormat.format("EEE " + appSettings.getNextTimeFormatString(),
                    Tools.getNextWakeUpTime(fullscreenSettings.mAlarmSettings, appSettings))));
        }
    }
}

package com.gallatra.gentlewakeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;


import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    static String nextAlarmText(FullscreenActivity activity) {
        return ((TextView) activity.findViewById(R.id.nextAlarmText)).getText().toString();
    }

    @Test
    public void showsTheSavedActiveAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManagement alarmManagement = new AlarmManagement();
        AlarmSettings off = new AlarmSettings();
        off.wakeUpHour = 5;
        AlarmSettings on = new AlarmSettings();
        on.alarmActive = true;
        on.wakeUpHour = 9;
        on.wakeUpMinute = 45;
        alarmManagement.alarmSettingsList.add(off);
        alarmManagement.alarmSettingsList.add(on);
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        alarmManagement.putSettings(editor);
        editor.putBoolean("show24hours", true).commit();

        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        assertEquals(1, activity.fullscreenSettings.mAlarmSettingsIndex);
        assertEquals(true, nextAlarmText(activity).endsWith(" 09:45"));
    }

    @Test
    public void showsThatThereIsNoAlarm() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        assertEquals(-1, activity.fullscreenSettings.mAlarmSettingsIndex);
        assertEquals("No alarm set", nextAlarmText(activity));
    }
}

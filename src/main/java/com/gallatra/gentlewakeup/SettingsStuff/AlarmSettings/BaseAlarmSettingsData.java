/*
 * Carries one alarm's editable settings, its place in the stored setup and a power-nap flag
 * between screens. The same three keys are written to an Intent's extras or a saved-instance
 * Bundle and read back, so each to/from pair must keep its keys matched.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Intent;
import android.os.Bundle;

public class BaseAlarmSettingsData
{
    public AlarmSettings mAlarmSettings;
    public int mAlarmSettingsIndex; // to find this alarm in setup, -1 means it is new
    public boolean powerNapAlarm;

    public void toIntent(Intent intent)
    {
        intent.putExtra("alarmSettings",mAlarmSettings);
        intent.putExtra("alarmSettingsIndex",mAlarmSettingsIndex);
        intent.putExtra("powerNapAlarm", powerNapAlarm);
    }

    public void fromIntent(Intent intent)
    {
        mAlarmSettings = (AlarmSettings) intent.getSerializableExtra("alarmSettings");
        // A missing index extra reads as -1, which marks the alarm as new.
        mAlarmSettingsIndex = intent.getIntExtra("alarmSettingsIndex", -1);
        powerNapAlarm = intent.getBooleanExtra("powerNapAlarm", false);
    }

    public void toSavedInstance(Bundle bundle)
    {
        bundle.putSerializable("alarmSettings",mAlarmSettings);
        bundle.putInt("alarmSettingsIndex",mAlarmSettingsIndex);
        bundle.putBoolean("powerNapAlarm", powerNapAlarm);
    }

    public void fromSavedInstance(Bundle bundle)
    {
        mAlarmSettings = (AlarmSettings) bundle.getSerializable("alarmSettings");
        // Unlike fromIntent there is no explicit default here, so an absent index reads as
        // Bundle's default of 0, not -1.
        mAlarmSettingsIndex = bundle.getInt("alarmSettingsIndex");
        powerNapAlarm = bundle.getBoolean("powerNapAlarm");
    }
}

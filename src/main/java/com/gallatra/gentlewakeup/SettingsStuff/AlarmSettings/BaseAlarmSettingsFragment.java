/*
 * Base for the screens that edit one alarm. It holds that alarm's data next to the app-wide data
 * from BaseSettingsFragment, opens sub-screens with both sets written into one Intent, and reloads
 * both from the returned Intent. Subclasses call onAlarmSettingChanged after changing a field: it
 * refreshes the UI through updateUI, saves the alarm only if it already has a setup index, then
 * runs the device warnings.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Intent;
import android.preference.PreferenceFragment;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.Tools.AlertResult;
import com.gallatra.gentlewakeup.Tools.Tools;

public abstract class BaseAlarmSettingsFragment extends BaseSettingsFragment
{
    /**
     * Until a fromIntent or fromSavedInstance call fills it, mAlarmSettings is null and the index
     * is 0.
     */
    BaseAlarmSettingsData baseAlarmSettingsData;

    public BaseAlarmSettingsFragment()
    {
        baseAlarmSettingsData = new BaseAlarmSettingsData();
    }

    /**
     * Static so any PreferenceFragment can open a sub-screen. The result comes back to that
     * fragment's onActivityResult under requestCode.
     */
    public static void openAlarmSubSettings(PreferenceFragment preferenceFragment, BaseSettingsData baseSettingsData, BaseAlarmSettingsData baseAlarmSettingsData, int requestCode, Class<?> activityClass)
    {
        Intent alarmSettings = new Intent(preferenceFragment.getActivity(),activityClass);
        baseSettingsData.toIntent(alarmSettings);
        baseAlarmSettingsData.toIntent(alarmSettings);
        preferenceFragment.startActivityForResult(alarmSettings, requestCode);
    }

    void openAlarmSubSettings(Class<?> activityClass)
    {
        // Request code 1 is neither premium nor activity-provider, so onActivityResult reads this
        // result back as settings data.
        openAlarmSubSettings(this,baseSettingsData,baseAlarmSettingsData,1,activityClass);
    }

    public void onAlarmSettingChanged()
    {
        updateUI();
        // only an alarm already stored in the setup is activated and updated
        if(baseAlarmSettingsData.mAlarmSettingsIndex >= 0)
        {
            // Any edit to a stored alarm also switches it on before it is saved.
            baseAlarmSettingsData.mAlarmSettings.alarmActive = true;
            Tools.updateAlarmSettings(context, baseSettingsData, baseAlarmSettingsData);
        }

        // Every dialog choice is handled with an empty callback, so the warning only informs and
        // needs no follow-up here.
        Tools.checkForAlarmKillersAndWarn(context, new AlertResult()
        {
            @Override
            public void onPositive() {}

            @Override
            public void onNeutral() {}

            @Override
            public void onNegative() {}
        });

        Tools.checkForNotificationKillers(context, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results of requests other than these two are read back into both data objects
        // before the base class handles them.
        if(requestCode != RESULT_PREMIUM && requestCode != RESULT_ACTIVITY_PROVIDER)
        {
            baseSettingsData.fromIntent(data, context);
            baseAlarmSettingsData.fromIntent(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}

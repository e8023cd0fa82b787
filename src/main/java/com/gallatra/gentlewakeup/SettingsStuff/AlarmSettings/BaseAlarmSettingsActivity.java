package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

/**
 * Settings activity for one alarm. It hands the alarm to its fragment and gives the edited alarm
 * back to the screen that opened it.
 */
public class BaseAlarmSettingsActivity extends BaseSettingsActivity {

    BaseAlarmSettingsFragment mAlarmFragment;

    /**
     * Saved state takes precedence over the launching intent, as in addSettingsFragment. The
     * fragment is only committed here, so the caller can still give it its hardware managers.
     */
    public void addAlarmSettingsFragment(BaseAlarmSettingsFragment fragment, Bundle savedInstanceState) {

        mAlarmFragment = fragment;

        if (savedInstanceState != null) {
            fragment.baseAlarmSettingsData.fromSavedInstance(savedInstanceState);
        } else {
            fragment.baseAlarmSettingsData.fromIntent(getIntent());
        }
        addSettingsFragment(fragment, savedInstanceState);
    }

    /**
     * The alarm goes into the launching intent, which BaseSettingsActivity returns as the result.
     */
    @Override
    public void onBackPressed() {

        mAlarmFragment.baseAlarmSettingsData.toIntent(getIntent());
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        mAlarmFragment.baseAlarmSettingsData.toSavedInstance(outState);
        super.onSaveInstanceState(outState);
    }
}

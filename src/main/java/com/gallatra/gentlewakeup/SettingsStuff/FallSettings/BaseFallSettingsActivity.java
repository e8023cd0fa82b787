package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

/**
 * Settings activity for one set of fall settings. It hands the set to its fragment and gives the
 * edited set back to the screen that opened it.
 */
public class BaseFallSettingsActivity extends BaseSettingsActivity {

    BaseFallSettingsFragment mFallFragment;

    /**
     * Saved state takes precedence over the launching intent, as in addSettingsFragment.
     */
    public void addFallSettingsFragment(BaseFallSettingsFragment fragment, Bundle savedInstanceState) {

        mFallFragment = fragment;

        if (savedInstanceState != null) {
            fragment.baseFallSettingsData.fromSavedInstance(savedInstanceState);
        } else {
            fragment.baseFallSettingsData.fromIntent(getIntent());
        }
        addSettingsFragment(fragment, savedInstanceState);
    }

    /**
     * The fall settings go into the launching intent, which BaseSettingsActivity returns as the
     * result.
     */
    @Override
    public void onBackPressed() {

        mFallFragment.baseFallSettingsData.toIntent(getIntent());
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        mFallFragment.baseFallSettingsData.toSavedInstance(outState);
        super.onSaveInstanceState(outState);
    }
}

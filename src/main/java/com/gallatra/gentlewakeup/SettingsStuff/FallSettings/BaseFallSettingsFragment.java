/*
 * Lets a preference fragment open a fall-settings activity, packing both the general and the fall
 * settings into the launch Intent. When the result comes back, it reads both back from the
 * returned Intent before passing the result on to the base fragment.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.Intent;
import android.preference.PreferenceFragment;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;

public abstract class BaseFallSettingsFragment extends BaseSettingsFragment {
    BaseFallSettingsData baseFallSettingsData = new BaseFallSettingsData();


    /* PUBLIC STATIC FUNCTIONS */

    public static void openFallSettings(PreferenceFragment preferenceFragment, BaseSettingsData baseSettingsData, BaseFallSettingsData baseFallSettingsData, int requestCode, Class<?> activityClass)
    {
        Intent intent = new Intent(preferenceFragment.getActivity(), activityClass);
        baseSettingsData.toIntent(intent);
        baseFallSettingsData.toIntent(intent);

        preferenceFragment.startActivityForResult(intent, requestCode);
    }

    void openFallSettings(Class<?> classActivity)
    {
        // Request code 1 is neither of the two excluded codes, so the result of this launch is
        // always read back into both data objects in onActivityResult.
        openFallSettings(this, baseSettingsData, baseFallSettingsData, 1, classActivity);
    }

    /**
     * Fall-specific edits go through the same change path as any other app setting.
     */
    public void onFallSettingChanged()
    {
        onAppSettingChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // request codes 900 and 901 carry no settings data back
        if(requestCode!=RESULT_PREMIUM && requestCode!=RESULT_ACTIVITY_PROVIDER)
        {
            // Both objects are refilled before super.onActivityResult runs, so the base handling
            // already sees the returned values.
            baseSettingsData.fromIntent(data,context);
            baseFallSettingsData.fromIntent(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }
}

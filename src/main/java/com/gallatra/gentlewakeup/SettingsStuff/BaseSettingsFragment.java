package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

// Works together with BaseSettingsActivity.


public abstract class BaseSettingsFragment extends PreferenceFragment implements StartActivityProvider {

    // This class caches the settings and shows them in the GUI, and also handles to perform actions based on user actions.
    // To create the fragment, first call baseSettingsData.fromIntent. This can, for example, happen in BaseSettingsActivity, which manages other stuff for settings activities.


    public static final int RESULT_PREMIUM = 901;
    public BaseSettingsData baseSettingsData = new BaseSettingsData();
    public Context context;
    public BaseSettingsActivity activity;
    public StartActivityResponse startActivityResponse;
    /**
     * Must differ from every request code passed to openSubSettings. Otherwise that screen's
     * result would go to startActivityResponse instead of reloading the data.
     */
    public final int RESULT_ACTIVITY_PROVIDER = 900;

    /**
     * Launched from the activity, so the result goes to the activity's onActivityResult, not to
     * this fragment's.
     */
    public static void openSubSettings(Activity context, BaseSettingsData baseSettingsData, int requestCode, Class<?> activityClass) {

        Intent intent = new Intent(context, activityClass);
        baseSettingsData.toIntent(intent);
        context.startActivityForResult(intent, requestCode);
    }

    public Intent createIntentForSubSettings(Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        baseSettingsData.toIntent(intent);
        return intent;
    }

    /**
     * Launched from the fragment, so the result returns to onActivityResult here and reloads the
     * data.
     */
    public void openSubSettings(int i, Class<?> activityClass) {

        Intent intent = createIntentForSubSettings(activityClass);
        startActivityForResult(intent, i);
    }

    /**
     * The settings are stored before the UI is refreshed.
     */
    public void onAppSettingChanged() {
        Tools.saveAppSettings(context, baseSettingsData.mAppSettings);
        updateUI();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

    }

    public void startActivity(Intent intent, StartActivityResponse response)
    {
        startActivityResponse = response;
        startActivityForResult(intent, RESULT_ACTIVITY_PROVIDER);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_ACTIVITY_PROVIDER) {
            // Only the response from the latest startActivity call is held.
            startActivityResponse.onActivityResult(resultCode, data);
        } else {
            // Any other code is treated as a return from sub-settings. The returned data replaces
            // every cached field, and the alarm data is reread from preferences. A return from
            // the premium screen keeps the cached data, as the alarm and fall fragments do.
            if (requestCode != RESULT_PREMIUM)
                baseSettingsData.fromIntent(data, context);
            updateUI();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void updateUI();
}

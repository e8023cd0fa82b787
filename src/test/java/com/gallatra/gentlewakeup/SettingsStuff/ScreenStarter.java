package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.InAppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts settings screens the way their parent does, with the extras of BaseSettingsData and,
 * for fall screens, BaseFallSettingsData; and clicks on them as a user would.
 */
public class ScreenStarter {

    public static <T extends BaseSettingsActivity> T start(Class<T> activityClass, AppSettings appSettings, InAppInfo inAppInfo, FallSettingsHandler fallSettingsHandler) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, activityClass);
        BaseSettingsData data = new BaseSettingsData();
        data.mAppSettings = appSettings;
        data.mInAppInfo = inAppInfo;
        data.toIntent(intent);
        if (fallSettingsHandler != null) {
            BaseFallSettingsData fallData = new BaseFallSettingsData();
            fallData.fallSettingsHandler = fallSettingsHandler;
            fallData.toIntent(intent);
        }
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static Preference click(BaseSettingsActivity activity, String key) {
        Preference preference = activity.mPrefFragment.findPreference(key);
        preference.performClick(activity.mPrefFragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

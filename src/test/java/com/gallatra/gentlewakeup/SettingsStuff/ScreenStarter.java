package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.InAppInfo;

import net.jayschwa.android.preference.SliderPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts settings screens the way their parent does, with the extras of BaseSettingsData and,
 * for fall screens, BaseFallSettingsData, for alarm screens BaseAlarmSettingsData; and clicks on
 * them as a user would.
 */
public class ScreenStarter {

    static Intent intent(Class<?> activityClass, AppSettings appSettings, InAppInfo inAppInfo) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, activityClass);
        BaseSettingsData data = new BaseSettingsData();
        data.mAppSettings = appSettings;
        data.mInAppInfo = inAppInfo;
        data.toIntent(intent);
        return intent;
    }

    public static <T extends BaseSettingsActivity> T start(Class<T> activityClass, AppSettings appSettings, InAppInfo inAppInfo, FallSettingsHandler fallSettingsHandler) {
        Intent intent = intent(activityClass, appSettings, inAppInfo);
        if (fallSettingsHandler != null) {
            BaseFallSettingsData fallData = new BaseFallSettingsData();
            fallData.fallSettingsHandler = fallSettingsHandler;
            fallData.toIntent(intent);
        }
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * An alarm screen's intent; index -1 is the power nap's wake-up, which has no place in the list.
     */
    public static Intent alarmIntent(Class<?> activityClass, AppSettings appSettings, InAppInfo inAppInfo, AlarmSettings alarmSettings, int index) {
        Intent intent = intent(activityClass, appSettings, inAppInfo);
        BaseAlarmSettingsData alarmData = new BaseAlarmSettingsData();
        alarmData.mAlarmSettings = alarmSettings;
        alarmData.mAlarmSettingsIndex = index;
        alarmData.powerNapAlarm = index < 0;
        alarmData.toIntent(intent);
        return intent;
    }

    public static <T extends BaseSettingsActivity> T startAlarm(Class<T> activityClass, AppSettings appSettings, InAppInfo inAppInfo, AlarmSettings alarmSettings, int index) {
        return Robolectric.buildActivity(activityClass, alarmIntent(activityClass, appSettings, inAppInfo, alarmSettings, index)).setup().get();
    }

    /**
     * Starts the screen that the parent has just opened for a result, with the parent's intent.
     */
    public static <T extends Activity> T startOpened(Activity parent, Class<T> activityClass) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Presses back on the child and hands its result to the parent that opened it.
     */
    public static void back(Activity parent, Activity child) {
        ShadowActivity.IntentForResult opened = shadowOf(parent).getNextStartedActivityForResult();
        child.onBackPressed();
        shadowOf(parent).receiveResult(opened.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Preference click(BaseSettingsActivity activity, String key) {
        Preference preference = activity.mPrefFragment.findPreference(key);
        preference.performClick(activity.mPrefFragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /**
     * Opens the list and taps the entry of the value.
     */
    public static void choose(BaseSettingsActivity activity, ListPreference list, String value) {
        list.performClick(activity.mPrefFragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) list.getDialog()).getListView().performItemClick(null, list.findIndexOfValue(value), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the slider, moves it to progress (of 1000) and presses OK.
     */
    public static void slide(BaseSettingsActivity activity, String key, int progress) {
        SliderPreference slider = (SliderPreference) click(activity, key);
        ((SeekBar) ((ViewGroup) slider.view.getParent()).getChildAt(1)).setProgress(progress);
        press((AlertDialog) slider.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;

/**
 * One item of the wakeup show. The host calls init, waits for onInitFinished, then calls
 * showSubAnimation from index 0. It calls it again for every non-negative index reported through
 * onSubShowEnd.
 */
public interface WakeupShowImplementer {
    /**
     * Prepares this show item before it is run.
     *
     * @param settings contains the app settings
     * @param activity the hosting activity
     * @param context of the activity
     * @param permissionRequester used to ask for permissions
     * @param appSettings
     * @param callback notified when the init is finished and when a sub show ends
     */
    void init(SharedPreferences settings, Activity activity, Context context, PermissionRequester permissionRequester, AppSettings appSettings,
              WakeupShowCallback callback, float brightness, boolean showClothesSymbols, int clothIndex);

    /**
     * Forwarded from the hosting activity when its window focus changes.
     * @param hasFocus
     */
    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Shows the sub animation with the given index.
     * @param animationIndex index of the sub animation of this show item
     * @param durationMS slide duration in milliseconds
     * @param shownTimeMS present duration in milliseconds
     */
    void showSubAnimation(int animationIndex, int durationMS, int shownTimeMS);
}

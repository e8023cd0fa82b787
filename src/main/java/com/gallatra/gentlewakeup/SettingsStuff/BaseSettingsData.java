/*
 * Carries the shared settings objects between settings screens. The intent route passes three of
 * them and rebuilds alarm data from stored preferences on each fromIntent call. The saved-state
 * route stores and restores all four, and each key must match between its put and get pair.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

public class BaseSettingsData {

    public AppSettings mAppSettings;
    public AlarmManagement mAlarmManagement;
    public FullscreenSettings mFullscreenSettings;
    public InAppInfo mInAppInfo;

    public void toIntent(Intent intent) {

        intent.putExtra("appSettings", mAppSettings);
        intent.putExtra("fullscreenSettings", mFullscreenSettings);
        intent.putExtra("inAppInfo", mInAppInfo);
    }

    /**
     * An extra missing from the intent leaves its field null; a new AlarmManagement is built on
     * every call instead of being read from the extras.
     */
    public void fromIntent(Intent intent, Context context ) {

        mAppSettings = (AppSettings) intent.getSerializableExtra("appSettings");
        mFullscreenSettings = (FullscreenSettings) intent.getSerializableExtra("fullscreenSettings");

        mAlarmManagement = new AlarmManagement();
        mAlarmManagement.getSettings(Tools.getSettings(context));

        mInAppInfo = (InAppInfo) intent.getSerializableExtra("inAppInfo");
    }

    public void toSavedInstance(Bundle bundle) {

        bundle.putSerializable("appSettings", mAppSettings);
        bundle.putSerializable("mAlarmManagement", mAlarmManagement);
        bundle.putSerializable("fullscreenSettings", mFullscreenSettings);
        bundle.putSerializable("inAppInfo", mInAppInfo);
    }

    public void fromSavedInstance(Bundle bundle) {

        mAppSettings = (AppSettings) bundle.getSerializable("appSettings");
        // Alarm data travels only through this bundle route; fromIntent reloads it from
        // preferences instead.
        mAlarmManagement = (AlarmManagement) bundle.getSerializable("mAlarmManagement");
        mFullscreenSettings = (FullscreenSettings) bundle.getSerializable("fullscreenSettings");
        mInAppInfo = (InAppInfo) bundle.getSerializable("inAppInfo");
    }

}

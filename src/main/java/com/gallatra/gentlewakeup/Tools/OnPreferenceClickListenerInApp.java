package com.gallatra.gentlewakeup.Tools;

import android.preference.Preference;

/**
 * A click listener that keeps the in-app product its preference stands for.
 */
public abstract class OnPreferenceClickListenerInApp implements Preference.OnPreferenceClickListener {
    public InAppInfo inAppInfo;

    public OnPreferenceClickListenerInApp(InAppInfo inAppInfo) {
        this.inAppInfo = inAppInfo;
    }
}

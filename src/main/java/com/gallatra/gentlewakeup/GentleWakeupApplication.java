package com.gallatra.gentlewakeup;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * Initialises the Facebook SDK once per process, before any AppEventsLogger is created. Its init
 * provider does this on a device, but not on every host.
 */
public class GentleWakeupApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(getApplicationContext());
    }
}

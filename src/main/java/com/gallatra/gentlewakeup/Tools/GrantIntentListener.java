package com.gallatra.gentlewakeup.Tools;

import android.content.Intent;

/**
 * Answer of Tools.grantIntentIfUsesAnyDeviceBrightnessNotAllowed: needed is true when the intent
 * to the system screen that grants writing the device brightness should be started.
 */
public interface GrantIntentListener {
    void intentIfNeeded(boolean needed, Intent intent);
}

/*
 * Callback with no arguments, called when a menu action has finished.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

public interface SoundProviderListener {
    void onMenuActionFinished();
}

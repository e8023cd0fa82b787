package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;

/**
 * Implementations are saved per alarm through getSettings and putSettings, which must use matching
 * keys.
 */
public interface SoundProvider
{
    /**
     * Sound provider may be:
     *
     * - SoundInternal: internal sound or voice, provided by this app
     * - SoundExternal: A selected external sound or voice
     * - SoundPlayList: A selected playlist
     */



    /**
     * getDisplayName: return the name that is shown in the
     * multi-select list
     *
     * @return name as string
     */
    String getDisplayName();

    /**
     * getEntryValue: to identify different sound providers
     */
    String getEntryValue();

    /**
     * getResId: get resource id for internal sounds. Context is needed
     * to look up internal resource ids.
     */
    int getResId(Context context);

    /**
     * SoundExternal returns the parsed soundName. SoundInternal and SoundPlaylist return null, so
     * callers must check before use.
     */
    Uri getUri ();

    /**
     * getSettings: Get values from shared preferences, to recreate the sound provider
     */
    void getSettings(SharedPreferences preferences, int alarmid);

    /**
     * putSettings: Put values into shared preferences, to store the sound provider
     */
    void putSettings(SharedPreferences.Editor editor, int alarmid);


    /**
     * cloneForNewAlarm: Duplicates the sound provider
     */
    SoundProvider cloneForNewAlarm();

    /**
     * onMenuAction: pass the callback from a menu item selected by
     * the user to the sound provider, in order that each sound provider
     * can show its own menu if necessary.
     */
    void onMenuAction(
            BaseSettingsActivity activity, Context context,
            StartActivityProvider startActivityProvider,
            SoundProviderListener soundProviderListener);

    /**
     * Implementations return a fragment that starts with ", " so it can follow other fields.
     */
    String toString();
}

/*
 * Represents a sound bundled with the app, identified by its resource name. It plays through a
 * resource id looked up from that name rather than through a Uri, and has no menu action of its
 * own.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SoundInternal implements SoundProvider
{
    public String soundName;

    public String soundDisplayName = "";

    public SoundInternal (String soundName, String soundDisplayName)
    {
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
    }

    @Override
    public String getDisplayName()
    {
        return soundDisplayName;
    }

    @Override
    public String getEntryValue()
    {
        // The entry value is the sound's own name, so each internal sound is a separate list
        // entry.
        return soundName;
    }

    @Override
    public int getResId(Context context)
    {
        // The name-to-id lookup is delegated to Tools.getRawMp3Resource, which is why a Context is
        // needed.
        return Tools.getRawMp3Resource(context, soundName);
    }

    @Override
    public Uri getUri ()
    {
        // Always null; internal sounds are reached through getResId.
        return null;
    }

    @Override
    public void getSettings(SharedPreferences preferences, int alarmid)
    {
        // Only the name is persisted, under soundName_ plus the alarm id. soundDisplayName keeps
        // whatever the constructor got.
        soundName = preferences.getString("soundName_" + String.valueOf(alarmid), soundName);
    }

    @Override
    public void putSettings(SharedPreferences.Editor editor, int alarmid)
    {
        editor.putString ("soundName_" + String.valueOf(alarmid), soundName);
    }

    @Override
    public SoundProvider cloneForNewAlarm()
    {
        return new SoundInternal(soundName, soundDisplayName);
    }

    /**
     * There is nothing to choose, so the listener is called at once and the caller continues as if
     * a selection had finished.
     */
    @Override
    public void onMenuAction(
            BaseSettingsActivity activity, Context context,
            StartActivityProvider startActivityProvider,
            SoundProviderListener soundProviderListener)
    {
        // No menu action here
        soundProviderListener.onMenuActionFinished ();
    }

    @Override
    public String toString()
    {
        return ", soundName='" + soundName + '\'';
    }
}

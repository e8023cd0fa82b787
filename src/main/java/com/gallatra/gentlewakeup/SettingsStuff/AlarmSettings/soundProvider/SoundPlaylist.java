/*
 * Stands for a playlist chosen as an alarm sound and carries only a name. It has no resource id
 * and no Uri, stores nothing in shared preferences, and reports its menu action as finished
 * immediately.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;

import java.util.ArrayList;

public class SoundPlaylist implements SoundProvider
{

    ArrayList<SoundProvider> playList = new ArrayList<>();

    public String playListName = "";

    @Override
    public String getDisplayName()
    {
        return playListName;
    }

    @Override
    public String getEntryValue()
    {
        // Fixed entry value shared by every playlist instance.
        return "playlist";
    }

    @Override
    public SoundProvider cloneForNewAlarm()
    {
        // The copy takes the name only; the new object starts with its own empty playList.
        SoundPlaylist newProvider = new SoundPlaylist ();
        newProvider.playListName = playListName;
        return newProvider;
    }

    @Override
    public int getResId(Context context)
    {
        return 0;
    }

    @Override
    public Uri getUri ()
    {
        return null;
    }

    /**
     * Empty, so the playlist name is not saved here. SoundProviderHandler stores it instead, in
     * its soundName field.
     */
    @Override
    public void getSettings(SharedPreferences preferences, int alarmid)
    {

    }

    @Override
    public void putSettings(SharedPreferences.Editor editor, int alarmid)
    {

    }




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
        return ", playListName='" + playListName + '\'';
    }
}

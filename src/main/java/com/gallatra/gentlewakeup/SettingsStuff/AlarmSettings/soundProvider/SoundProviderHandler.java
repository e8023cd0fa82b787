/*
 * Serializable record of which sound an alarm category uses: a type tag plus plain strings that
 * can be written to and read from shared preferences. setSoundProvider flattens a SoundProvider
 * into these fields, and getSoundProvider builds a new provider from them. getSettings and
 * putSettings persist the fields under keys suffixed with a category string.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.SharedPreferences;

import java.io.Serializable;

public class SoundProviderHandler implements Serializable
{
    /**
     * Saved by ordinal, so the order of these constants is part of the stored format. Inserting or
     * reordering one changes what existing saved numbers mean.
     */
    public enum SoundProviderType
    {
        INTERN,
        EXTERN,
        PLAYLIST;
    }

    public SoundProviderType soundProviderType;
    public String soundName;
    public String soundDisplayName;
    public String soundCategory;

    public SoundProviderHandler (SoundProviderType soundProviderType,
                                 String soundName, String soundDisplayName,
                                 String soundCategory)
    {
        this.soundProviderType = soundProviderType;
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
        this.soundCategory = soundCategory;
    }

    public SoundProvider getSoundProvider ()
    {
        // For PLAYLIST nothing is built and null is returned, even though setSoundProvider stores
        // the playlist name in soundName.
        SoundProvider soundProvider = null;
        switch (soundProviderType)
        {
            case INTERN:
                soundProvider = new SoundInternal(soundName, soundDisplayName);
                break;
            case EXTERN:
                soundProvider = new SoundExternal(soundName, soundDisplayName);
                break;
            case PLAYLIST:
                break;
        }
        return soundProvider;
    }

    public void setSoundProvider (SoundProvider soundProvider)
    {
        // A provider of any other type, or null, matches no branch and leaves all fields as they
        // were. For a playlist, soundDisplayName is left unchanged.
        if ( soundProvider instanceof SoundInternal)
        {
            soundProviderType = SoundProviderType.INTERN;
            soundName = ((SoundInternal) soundProvider).soundName;
            soundDisplayName = ((SoundInternal) soundProvider).soundDisplayName;
        }
        else if ( soundProvider instanceof SoundExternal)
        {
            soundProviderType = SoundProviderType.EXTERN;
            soundName = ((SoundExternal) soundProvider).soundName;
            soundDisplayName = ((SoundExternal) soundProvider).soundDisplayName;
        }
        else if ( soundProvider instanceof SoundPlaylist)
        {
            soundProviderType = SoundProviderType.PLAYLIST;
            soundName = ((SoundPlaylist) soundProvider).playListName;
        }
    }

    public void getSettings(SharedPreferences preferences, String soundcategory)
    {
        // Retrieve sound provider
        int spid = soundProviderType.ordinal();

        // The current type's ordinal is the default, so soundProviderType must be non-null before
        // this call. A stored 1 maps to EXTERN, while a number outside 0 to 2 makes the array
        // lookup throw.
        spid = preferences.getInt("soundProviderType" + soundcategory, spid);
        soundProviderType = SoundProviderType.values()[spid];

        // Keys are the field name with the category appended directly, with no separator: for
        // category "X" the name is read from "soundNameX". The existing field values are the
        // defaults.
        soundName = preferences.getString("soundName" + soundcategory, soundName);
        soundDisplayName = preferences.getString("soundDisplayName" + soundcategory, soundDisplayName);
        soundCategory = preferences.getString("soundCategory" + soundcategory, soundCategory);
    }

    public void putSettings(SharedPreferences.Editor editor, String soundcategory)
    {
        // Writes the same four keys that getSettings reads, with the type stored as its ordinal.
        editor.putInt("soundProviderType" + soundcategory, soundProviderType.ordinal());

        editor.putString("soundName" + soundcategory, soundName);

        editor.putString("soundDisplayName" + soundcategory, soundDisplayName);
        editor.putString("soundCategory" + soundcategory, soundCategory);
    }

    @Override
    public String toString()
    {
        return ", soundProviderType=" + soundProviderType +", soundName=" + soundName + ", soundDisplayName=" + soundDisplayName +", soundCategory=" + soundCategory;
    }
}

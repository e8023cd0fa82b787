/*
 * Represents an audio file the user picks from the device's shared media, stored as a content URI
 * string plus a readable title. onMenuAction checks the storage read permission first, asking for
 * it on API 23 and above when it is missing. startSelectActivity then launches the system picker,
 * and the picker's result overwrites soundName and soundDisplayName. Only after that is the
 * listener told the menu action is finished. Both strings are saved per alarm in shared
 * preferences and turned back into a Uri for playback.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SoundExternal implements SoundProvider
{
    /**
     * Request code handed to requestPermissions and checked again in the permission callback, so
     * the response can be matched to this request.
     */
    static final int PERMISSION_EXTERNAL_STORAGE = 2;

    public String soundName = "";
    public String soundDisplayName = "";

    public SoundExternal (String soundName, String soundDisplayName)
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
        // A fixed value rather than the sound's name: every external sound reports "select", which
        // sets it apart from internal sounds, whose entry value is their own name.
        return "select";
    }


    @Override
    public int getResId(Context context)
    {
        // External sounds have no app resource, so 0 is returned and the sound is reached through
        // getUri.
        return 0;
    }

    @Override
    public void getSettings(SharedPreferences preferences, int alarmid)
    {
        // Keys carry the alarm id, so alarm 3 reads "soundName_3"; the current fields serve as
        // defaults when nothing is stored. SoundInternal uses the same soundName_ key, so only one
        // of the two can be saved per alarm.
        soundName = preferences.getString("soundName_" + String.valueOf(alarmid), soundName);
        soundDisplayName = preferences.getString("soundDisplayName_" + String.valueOf(alarmid), soundDisplayName);
    }

    @Override
    public void putSettings(SharedPreferences.Editor editor, int alarmid)
    {
        editor.putString ("soundName_" + String.valueOf(alarmid), soundName);
        editor.putString ("soundDisplayName_" + String.valueOf(alarmid), soundDisplayName);
    }

    @Override
    public SoundProvider cloneForNewAlarm()
    {
        return new SoundExternal (soundName, soundDisplayName);
    }


    @Override
    public Uri getUri ()
    {
        // soundName holds the full content URI string written in startSelectActivity, so parsing
        // it gives back the picked file's Uri.
        return Uri.parse(soundName);
    }


    void startSelectActivity (
            final BaseSettingsActivity activity, final Context context,
                              final StartActivityProvider startActivityProvider,
                              final SoundProviderListener soundProviderListener )
    {
        try
        {
            // ACTION_PICK over external audio media lets the user choose a track. The result comes
            // back later through the StartActivityResponse, not from this call.
            startActivityProvider.startActivity(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                new StartActivityResponse()
                {
                    @Override
                    public void onActivityResult(int requestCode, Intent data)
                    {
                        // Only a result equal to Activity.RESULT_OK changes anything. Any other
                        // result leaves both fields untouched and never calls the listener.
                        if (requestCode == Activity.RESULT_OK)
                        {
                            Uri selectedInUri = data.getData();
                            soundName = selectedInUri.toString();

                            // Now get the display name
                            soundDisplayName = null;

                            // The title tag is tried first. Any failure while reading it is
                            // printed and leaves the name null, which triggers the fallback below.
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try
                            {
                                mediaMetadataRetriever.setDataSource(context, selectedInUri);
                                soundDisplayName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The retriever is released whether or not reading worked; release
                            // declares IOException, which is only printed.
                            try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

                            // Fall back to the file's display name if there is no title
                            if (soundDisplayName == null)
                            {
                                // Fallback: the content provider is asked for the file's
                                // display-name column. If the query fails or returns no row, the
                                // name stays null.
                                ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
                                String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};

                                Cursor cursor = null;
                                try {
                                    cursor = contentResolver.query(selectedInUri, proj, null, null, null);
                                    if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                            soundDisplayName = cursor.getString(0);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The cursor is closed outside the try, so it is released even
                                // when reading the row threw.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // The listener is called only after both fields hold their new values,
                            // so it sees the new sound.
                            soundProviderListener.onMenuActionFinished ();
                        }
                    }
                });
        }
        catch (Exception e)
        {
            Tools.debugLogger.addLog("", "Exception SoundExternal startSelectActivity " + e.getMessage());
            // Failures while launching the picker are logged. Depending on
            // Tools.notifyExceptionFixed, they are then either sent as a debug report and
            // swallowed, or rethrown to the caller.
            if (Tools.notifyExceptionFixed())
            {
                Tools.sendExceptionDebugLogger(context, e, "Crash SoundExternal startSelectActivity", false);
            }
            else
            {
                throw e;
            }
        }
    }

    @Override
    public void onMenuAction(
            final BaseSettingsActivity activity, final Context context,
            final StartActivityProvider startActivityProvider,
            final SoundProviderListener soundProviderListener)
    {
        // On API 23 and above the storage permission is granted at run time, so it is checked
        // before every pick; older versions go straight to the picker.
        if ((Build.VERSION.SDK_INT >= 23)
                &&
                (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))
        {
            // Request permission from the user
            activity.requestPermissions (
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_EXTERNAL_STORAGE,
                    new PermissionResponse()
                    {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
                        {
                            // A refusal, an empty result array or another request code ends the
                            // flow without calling the listener.
                            if (requestCode == PERMISSION_EXTERNAL_STORAGE &&
                                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            {
                                startSelectActivity(activity, context, startActivityProvider, soundProviderListener);
                            }
                        }
                    });
        }
        else
        {
            startSelectActivity(activity, context, startActivityProvider, soundProviderListener);
        }
    }



    @Override
    public String toString()
    {
        return ", soundName='" + soundName + '\'';
    }
}

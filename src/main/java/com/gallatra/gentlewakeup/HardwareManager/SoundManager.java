/*
 * Plays an alarm or preview sound through one PerfectLoopMediaPlayer held in a static field,
 * shared by all instances. start or startSound builds the player if none exists, optionally sets
 * the stream volume, and begins playback. setVolume is then called with values from 0 to 1 to ramp
 * loudness. stop restores the user's stream volume when it was overridden and releases the player.
 * As the player's error listener, onError tears playback down and retries once with the built-in
 * default sound.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SoundManager implements MediaPlayer.OnErrorListener {

    Context mContext;

    AudioManager audioManager;
    int maxVolume = 0;
    int mAudioStreamType;
    boolean beforeIsSpeakerPhoneOn;
    int beforeAudioMode;
    /**
     * Stream volume read at start when mSoundStartSystemVolume is set, written back by stop.
     */
    int storedUserVolume = 0;

    boolean mSoundStartSystemVolume;
    boolean mSoundUseSystemVolume;

    boolean startRepeat;
    float startVolume;
    int errorCounter = 0;

    int mDefaultResId;
    public String errorMsg = "";

    public static PerfectLoopMediaPlayer mediaPlayer;


    public boolean mPreview = false;

    public boolean playing = false;

    public SoundManager(Context context) {
        mAudioStreamType = AudioManager.STREAM_ALARM;
        mContext = context;
        Tools.debugLogger.addLog("SoundManager", "SoundManager");
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        playing = false;
    }

    /**
     * A preview reports false even while it is sounding.
     */
    public boolean isPlaying(){
        return playing && !mPreview;
    }

    public void startSound(Context context, float startVolume, boolean startRepeat, boolean soundStartSystemVolume,
                           boolean soundUseSystemVolume, SoundProvider soundProvider, int AudioStreamType, boolean preview){
        Tools.debugLogger.addLog("SoundManager", "startSound");
        // R.raw.birds becomes the fallback when the provider's sound cannot be played.
        start(startVolume, startRepeat, soundStartSystemVolume, soundUseSystemVolume,soundProvider.getResId(context),soundProvider.getUri(), R.raw.birds, AudioStreamType, preview);
    }

    public void start(float startVolume, boolean startRepeat, boolean soundStartSystemVolume, boolean soundUseSystemVolume,
                      int resId, Uri alarmSound, int defaultResId, int audioStreamType, boolean preview) {

        Tools.debugLogger.addLog("SoundManager","start: entry");


        mAudioStreamType = audioStreamType;
        maxVolume = audioManager.getStreamMaxVolume(mAudioStreamType);
        Tools.debugLogger.addLog("SoundManager","SoundManager: maxVolume "+maxVolume);


        this.startVolume = startVolume;
        this.startRepeat = startRepeat;
        mDefaultResId = defaultResId;
        mPreview = preview;
        // stop runs before the new flags are assigned, so it restores the volume according to the
        // previous start's mSoundStartSystemVolume.
        if (playing) {
            stop();
            Tools.debugLogger.addLog("SoundManager","start: need to stop");

        }

        mSoundStartSystemVolume = soundStartSystemVolume;
        mSoundUseSystemVolume = soundUseSystemVolume;
        // Reset on every start; the restart issued from onError() sets it back, so that restart
        // counts as the one retry.
        errorCounter = 0;

        // An existing player, even one made by another instance, is reused as is, keeping its
        // listener and looping setting.
        if(mediaPlayer == null)
        {
            Tools.debugLogger.addLog("SoundManager","start: creating new mediaPlayer");
            // A non-zero resId wins over the Uri; when neither yields a player, a preview shows an
            // error and returns without playing, while an alarm falls back to defaultResId.
            if(resId!=0) mediaPlayer = PerfectLoopMediaPlayer.create(mContext, resId, mAudioStreamType);
            else {
                if(alarmSound!=null) mediaPlayer = PerfectLoopMediaPlayer.create(mContext, alarmSound, mAudioStreamType);
                if (mediaPlayer == null) {
                    if(preview) {
                        Tools.showMessage(mContext.getString(R.string.error_playing),mContext);
                        return;
                    }
                    //no valid sound is available -> use attached sound
                    mediaPlayer = PerfectLoopMediaPlayer.create(mContext, defaultResId, mAudioStreamType);
                }
            }

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(startRepeat);
        }


        // The user's volume is read before setVolume below can overwrite it.
        if (mSoundStartSystemVolume) {
            storedUserVolume = audioManager.getStreamVolume(mAudioStreamType);
            Tools.debugLogger.addLog("SoundManager","getStreamVolume: storedUserVolume "+ storedUserVolume);
        }
        // The start flag, not the use flag, decides whether the stream volume is set here.
        // Example: startVolume 0.2 with maxVolume 7 sets the stream to (int) 1.4 = 1.
        setVolume(startVolume, mSoundStartSystemVolume);
        Tools.debugLogger.addLog("SoundManager","start: starting playback");
        playing = true;
        mediaPlayer.start();
        Tools.debugLogger.addLog("SoundManager","start: exit");

    }

    public void setVolume(float volume, boolean soundUseSystemVolume) {
        Tools.debugLogger.addLog("SoundManager","setVolume: "+volume);
        if(mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
            if (soundUseSystemVolume) {
                try {
                    // The stream level is truncated, so any volume below 1/maxVolume gives level
                    // 0. The call can throw SecurityException, for instance without Do Not Disturb
                    // access, and the player volume set above still applies.
                    audioManager.setStreamVolume(mAudioStreamType, (int) (volume * maxVolume), 0);
                }
                catch(SecurityException ex){
                    Tools.debugLogger.addLog("SoundManager", "SecurityException setVolume "+ex.getMessage());
                }
            }
        }
    }
    /**
     * Used for later ramp steps; follows the use-system-volume flag stored by start.
     */
    public void setVolume(float volume) {
        setVolume(volume, mSoundUseSystemVolume);
    }

    public void stopPlayingForDestroy() {
        // Only halts output: the player is not released, the stream volume is not restored and
        // playing stays true.
        if (playing) {
            if(mediaPlayer != null)mediaPlayer.stop();
        }
    }

    /**
     * Stops the sound and releases the media player
     *
     * @return 0, if the stopping was OK, -1 if there was no media player while playing
     */
    public int stop(){
        int result = 0;
        Tools.debugLogger.addLog("SoundManager","stop: playing "+playing);
        if (playing) {


            if (mSoundStartSystemVolume) {
                Tools.debugLogger.addLog("SoundManager","stop: setStreamVolume "+storedUserVolume);
                try {
                    audioManager.setStreamVolume(mAudioStreamType, storedUserVolume, 0);
                }
                catch(SecurityException ex){
                    Tools.debugLogger.addLog("SoundManager", "SecurityException setVolume "+ex.getMessage());
                }
            }

            Tools.debugLogger.addLog("SoundManager","stop: stopping and releasing mediaPlayer!=null" + (mediaPlayer!=null));
            if(mediaPlayer != null) {
                Tools.debugLogger.addLog("SoundManager","stop: mediaPlayer isPlaying "+ mediaPlayer.isPlaying());
                // stop() is called only on a running player, while reset() returns it to idle
                // before release in either case.
                if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
            }
            else result = -1;

            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playing = false;
        }

        Tools.debugLogger.addLog("SoundManager","stop: exit");
        return result;
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //here we need stop and restart

        stop();

        // Trace: start resets the counter to 0 and the assignment below puts it back to 1, so the
        // next error raises it to 2 and no further restart happens.
        errorCounter++;
        if(mPreview) {
            try {
                Tools.showMessage(mContext.getString(R.string.error_playing), mContext);
            }
            catch(Exception ex){

                // A failure to show the message is reported only when Tools.notifyExceptionFixed()
                // allows it.
                if(Tools.notifyExceptionFixed()){
                    Tools.sendExceptionDebugLogger(mContext, new Exception(""), "SoundManager onError",true);
                }
            }

        }
        else if (errorCounter == 1) {
            // With the player released by stop, start builds a new one from the default resource
            // instead of the failed sound.
            start(startVolume, startRepeat, mSoundStartSystemVolume, mSoundUseSystemVolume,mDefaultResId,null,mDefaultResId, mAudioStreamType , mPreview);
            errorCounter = 1;
        }

        // Returning false makes MediaPlayer call its OnCompletionListener, if one is set.
        return false;//true: error handled
    }
}

/*
 * Holds every fall-asleep setting as a public field with a default, and copies the fields to and
 * from SharedPreferences. Each key is a fixed name plus a caller-supplied suffix, so several
 * independent sets can live in one preferences file. getSettings falls back to each field's
 * current value, so keys missing from storage leave the defaults intact. putSettings writes the
 * same keys back. The nested sound provider is loaded and saved with the same suffix in the same
 * pass, between the sound timing fields and the sound volumes.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;

import java.io.Serializable;

public class FallSettingsHandler implements Serializable {
    public boolean fallLightActive = true;
    public int fallDuration = 30;
    public int fallLightStartMinutes = 0;
    public int fallLightEndMinutesFromDuration = 10;
    public float fallLightStartAlpha = .2f;
    public float fallLightFinalAlpha = .1f;
    /**
     * Compares a literal with itself, so this is always false and sound starts switched off by
     * default.
     */
    public boolean fallSoundActive = !"quickSleepFree".equals("quickSleepFree");
    public int fallSoundStartMinutes = 0;
    /**
     * Counted back from the end of fallDuration rather than from its start;
     * getSoundRampDurationMinutes relies on this.
     */
    public int fallSoundEndMinutesFromDuration = 10;
    public float fallSoundStartVolume = .4f;
    public float fallSoundFinalVolume = .2f;
    /**
     * Created in the constructor and then loaded and saved inside getSettings and putSettings, so
     * it is never null for those calls.
     */
    public SoundProviderHandler soundProviderHandler;
    public String fallText = "";
    public boolean fallShowInfo = true;
    public int fallQuickStartBreathsPerMinute = 11;
    public int fallQuickEndBreathsPerMinute = 6;
    public int fallBreathOutPhasePercent = 60;//%
    public int fallQuickStartMinutes = 0;
    public int fallQuickEndMinutesFromDuration = 3;
    public float fallQuickStartVolume = .4f;
    public float fallQuickFinalVolume = .2f;
    public boolean fallQuickPlaySound = true;
    public boolean fallQuickAutostart = false;
    public boolean fallQuickSetup = true;
    public int fallMeditationStartMinutes = 10;
    public int fallMeditationEndMinutesFromDuration = 5;
    public float fallMeditationStartVolume = .4f;
    public float fallMeditationFinalVolume = .35f;
    public boolean fallMeditationAutostart = false;

    /**
     * The suffix passed here goes only to the sound provider. getSettings and putSettings take
     * their own suffix argument, and nothing here ties the two together.
     */
    public FallSettingsHandler(String suffix){

        soundProviderHandler = new SoundProviderHandler(SoundProviderHandler.SoundProviderType.INTERN, suffix, "", "soundAll");

    }

    /**
     * Each read uses the field's current value as its default. On a fresh object, absent keys
     * therefore keep the declared defaults. Calling this twice with different suffixes layers the
     * second stored set over the first.
     */
    public void getSettings(SharedPreferences preferences, String suffix){
        fallLightActive = preferences.getBoolean("fallLightActive"+suffix, fallLightActive);
        fallDuration = preferences.getInt("fallDuration"+suffix, fallDuration);
        fallLightStartMinutes = preferences.getInt("fallLightStartMinutes"+suffix, fallLightStartMinutes);
        fallLightEndMinutesFromDuration = preferences.getInt("fallLightEndMinutesFromDuration"+suffix, fallLightEndMinutesFromDuration);
        fallLightStartAlpha = preferences.getFloat("fallLightStartAlpha"+suffix, fallLightStartAlpha);
        fallLightFinalAlpha = preferences.getFloat("fallLightFinalAlpha"+suffix, fallLightFinalAlpha);
        fallSoundActive = preferences.getBoolean("fallSoundActive"+suffix, fallSoundActive);
        fallSoundStartMinutes = preferences.getInt("fallSoundStartMinutes"+suffix, fallSoundStartMinutes);
        fallSoundEndMinutesFromDuration = preferences.getInt("fallSoundEndMinutesFromDuration"+suffix, fallSoundEndMinutesFromDuration);
        // The provider reads its own keys with the same suffix, so it stays in step with this
        // object's fields.
        soundProviderHandler.getSettings(preferences,suffix);
        fallSoundStartVolume = preferences.getFloat("fallSoundStartVolume"+suffix, fallSoundStartVolume);
        fallSoundFinalVolume = preferences.getFloat("fallSoundFinalVolume"+suffix, fallSoundFinalVolume);
        fallText = preferences.getString("fallText"+suffix, fallText);
        // The stored key is showInfo, not fallShowInfo. putSettings uses the same key, so renaming
        // only one side would lose the saved value.
        fallShowInfo = preferences.getBoolean("showInfo"+suffix, fallShowInfo);
        fallQuickStartBreathsPerMinute = preferences.getInt("fallQuickStartBreathsPerMinute"+suffix, fallQuickStartBreathsPerMinute);
        // Clamped after loading, so a stored 0 or negative value becomes 1. The default of 11
        // passes unchanged. The end rate below gets the same floor.
        fallQuickStartBreathsPerMinute = Math.max(1,fallQuickStartBreathsPerMinute);
        fallQuickEndBreathsPerMinute = preferences.getInt("fallQuickEndBreathsPerMinute"+suffix, fallQuickEndBreathsPerMinute);
        fallQuickEndBreathsPerMinute = Math.max(1,fallQuickEndBreathsPerMinute);
        // Unlike the breath rates, the stored percentage is taken as is, with no range check.
        fallBreathOutPhasePercent = preferences.getInt("fallBreathOutPhasePercent"+suffix, fallBreathOutPhasePercent);
        fallQuickStartMinutes = preferences.getInt("fallQuickStartMinutes"+suffix, fallQuickStartMinutes);
        fallQuickEndMinutesFromDuration = preferences.getInt("fallQuickEndMinutesFromDuration"+suffix, fallQuickEndMinutesFromDuration);
        fallQuickStartVolume = preferences.getFloat("fallQuickStartVolume"+suffix, fallQuickStartVolume);
        fallQuickFinalVolume = preferences.getFloat("fallQuickFinalVolume"+suffix, fallQuickFinalVolume);
        fallQuickPlaySound = preferences.getBoolean("fallQuickPlaySound"+suffix, fallQuickPlaySound);
        fallQuickAutostart = preferences.getBoolean("fallQuickAutostart"+suffix, fallQuickAutostart);
        fallQuickSetup = preferences.getBoolean("fallQuickSetup"+suffix, fallQuickSetup);
        fallMeditationStartMinutes = preferences.getInt("fallMeditationStartMinutes"+suffix, fallMeditationStartMinutes);
        fallMeditationEndMinutesFromDuration = preferences.getInt("fallMeditationEndMinutesFromDuration"+suffix, fallMeditationEndMinutesFromDuration);
        fallMeditationStartVolume = preferences.getFloat("fallMeditationStartVolume" + suffix, fallMeditationStartVolume);
        fallMeditationFinalVolume = preferences.getFloat("fallMeditationFinalVolume" + suffix, fallMeditationFinalVolume);
        fallMeditationAutostart = preferences.getBoolean("fallMeditationAutostart" + suffix, fallMeditationAutostart);
    }

    /**
     * Writes every field that getSettings reads, under identical keys. It fills only the editor,
     * so nothing is stored until the caller commits or applies it. Values are written unclamped,
     * and the floor of 1 on breath rates is applied only when they are read back.
     */
    public void putSettings(SharedPreferences.Editor editor, String suffix){
        editor.putBoolean("fallLightActive"+suffix, fallLightActive);
        editor.putInt("fallDuration"+suffix, fallDuration);
        editor.putInt("fallLightStartMinutes"+suffix, fallLightStartMinutes);
        editor.putInt("fallLightEndMinutesFromDuration"+suffix, fallLightEndMinutesFromDuration);
        editor.putFloat("fallLightStartAlpha"+suffix, fallLightStartAlpha);
        editor.putFloat("fallLightFinalAlpha"+suffix, fallLightFinalAlpha);
        editor.putBoolean("fallSoundActive"+suffix, fallSoundActive);
        editor.putInt("fallSoundStartMinutes"+suffix, fallSoundStartMinutes);
        editor.putInt("fallSoundEndMinutesFromDuration"+suffix, fallSoundEndMinutesFromDuration);
        soundProviderHandler.putSettings(editor, suffix);
        editor.putFloat("fallSoundStartVolume"+suffix, fallSoundStartVolume);
        editor.putFloat("fallSoundFinalVolume"+suffix, fallSoundFinalVolume);
        editor.putString("fallText"+suffix, fallText);
        editor.putBoolean("showInfo"+suffix, fallShowInfo);
        editor.putInt("fallQuickStartBreathsPerMinute"+suffix, fallQuickStartBreathsPerMinute);
        editor.putInt("fallQuickEndBreathsPerMinute"+suffix, fallQuickEndBreathsPerMinute);
        editor.putInt("fallBreathOutPhasePercent"+suffix, fallBreathOutPhasePercent);
        editor.putInt("fallQuickStartMinutes"+suffix, fallQuickStartMinutes);
        editor.putInt("fallQuickEndMinutesFromDuration"+suffix, fallQuickEndMinutesFromDuration);
        editor.putFloat("fallQuickStartVolume"+suffix, fallQuickStartVolume);
        editor.putFloat("fallQuickFinalVolume"+suffix, fallQuickFinalVolume);
        editor.putBoolean("fallQuickPlaySound"+suffix, fallQuickPlaySound);
        editor.putBoolean("fallQuickAutostart"+suffix, fallQuickAutostart);
        editor.putBoolean("fallQuickSetup"+suffix, fallQuickSetup);
        editor.putInt("fallMeditationStartMinutes"+suffix, fallMeditationStartMinutes);
        editor.putInt("fallMeditationEndMinutesFromDuration"+suffix, fallMeditationEndMinutesFromDuration);
        editor.putFloat("fallMeditationStartVolume" + suffix, fallMeditationStartVolume);
        editor.putFloat("fallMeditationFinalVolume" + suffix, fallMeditationFinalVolume);
        editor.putBoolean("fallMeditationAutostart" + suffix, fallMeditationAutostart);
    }

    @Override
    public String toString(){
        // The output begins with a separator, so it reads as a continuation of other text. The
        // sound provider's state is not included.
        return ", fallLightActive=" + fallLightActive + ", fallDuration=" + fallDuration + ", fallLightStartMinutes=" + fallLightStartMinutes + ", fallLightEndMinutesFromDuration=" + fallLightEndMinutesFromDuration + ", fallLightStartAlpha=" + fallLightStartAlpha + ", fallLightFinalAlpha=" + fallLightFinalAlpha +
                ", fallSoundActive=" + fallSoundActive + ", fallSoundStartMinutes=" + fallSoundStartMinutes + ", fallSoundEndMinutesFromDuration=" + fallSoundEndMinutesFromDuration + ", fallSoundStartVolume=" + fallSoundStartVolume + ", fallSoundFinalVolume=" + fallSoundFinalVolume +
                ", fallText=" + fallText + ", fallShowInfo=" + fallShowInfo + ", fallQuickStartBreathsPerMinute=" + fallQuickStartBreathsPerMinute + ", fallQuickEndBreathsPerMinute=" + fallQuickEndBreathsPerMinute + ", fallBreathOutPhasePercent=" + fallBreathOutPhasePercent + ", fallQuickStartMinutes=" + fallQuickStartMinutes + ", fallQuickEndMinutesFromDuration=" + fallQuickEndMinutesFromDuration + ", fallQuickStartVolume=" + fallQuickStartVolume + ", fallQuickFinalVolume=" + fallQuickFinalVolume + ", fallQuickPlaySound=" + fallQuickPlaySound + ", fallQuickAutostart=" + fallQuickAutostart + ", fallQuickSetup=" + fallQuickSetup + ", fallMeditationStartMinutes=" + fallMeditationStartMinutes + ", fallMeditationEndMinutesFromDuration=" + fallMeditationEndMinutesFromDuration + ", fallMeditationStartVolume=" + fallMeditationStartVolume + ", fallMeditationFinalVolume=" + fallMeditationFinalVolume + ", fallMeditationAutostart=" + fallMeditationAutostart;
    }

    /**
     * Minutes between the sound start offset and the point fallSoundEndMinutesFromDuration before
     * the end. The defaults give 30 - 10 - 0 = 20. Overlapping offsets, such as duration 15, end
     * 10 and start 10, give -5, which is clamped to 0.
     */
    public int getSoundRampDurationMinutes(){
        return Math.max(0,fallDuration - fallSoundEndMinutesFromDuration - fallSoundStartMinutes);
    }
}

/*
 * Opens the sleep-timer fall-settings screens directly, giving each the sleep-timer product and
 * the shared handler to edit, and checks locking, results and previews. A locked entry sends the
 * user to the premium screen and refuses the change, while a bought entry changes and returns its
 * data on back. The breath-rate number dialog and the meditation and light sliders are also
 * tested. handler() reaches into the screen's fragment for the handler being edited, so assertions
 * see the live values and not preferences.
 */
package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FallSettingsTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings appSettings = new AppSettings(context);

    <T extends BaseSettingsActivity> T startScreen(Class<T> activityClass) {
        // Passes the app settings, the product that gates the screen and the handler being edited.
        return start(activityClass, appSettings, appSettings.PRODUCT_SLEEP_TIMER, appSettings.sleepTimerFallSettingsHandler);
    }

    static FallSettingsHandler handler(BaseSettingsActivity activity) {
        return ((BaseFallSettingsFragment) activity.mPrefFragment).baseFallSettingsData.fallSettingsHandler;
    }

    @Test
    public void lockedSettingOpensPremiumAndKeepsItsValue() {
        FallSettingsQuickActivity activity = startScreen(FallSettingsQuickActivity.class);

        // With the product locked, the click must not open the list dialog. Instead,
        // PremiumPreferenceActivity is started for a result with request code 901.
        ListPreference startMinutes = (ListPreference) click(activity, "fallQuickStartMinutes");

        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumPreferenceActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(901, premium.requestCode);
        assertFalse(startMinutes.getDialog() != null && startMinutes.getDialog().isShowing());
        // The change listener itself must also refuse "5", so the value stays "0" in both the
        // preference and the handler.
        assertFalse(startMinutes.getOnPreferenceChangeListener().onPreferenceChange(startMinutes, "5"));
        assertEquals("0", startMinutes.getValue());
        assertEquals(0, handler(activity).fallQuickStartMinutes);
    }

    @Test
    public void boughtSettingChangesAndComesBackOnBack() {
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        // setUnlocked only fills the editor; the commit must come before the screen starts so that
        // the screen treats the product as bought.
        appSettings.setUnlocked(appSettings.PRODUCT_SLEEP_TIMER.productId, editor, true);
        editor.commit();
        FallSettingsQuickActivity activity = startScreen(FallSettingsQuickActivity.class);

        ListPreference startMinutes = (ListPreference) click(activity, "fallQuickStartMinutes");
        ((AlertDialog) startMinutes.getDialog()).getListView().performItemClick(null, startMinutes.findIndexOfValue("5"), 0);
        // Drains the main looper so work posted by the item click runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned data is rebuilt from the result intent to show that the chosen 5 made it
        // back.
        BaseFallSettingsData result = new BaseFallSettingsData();
        result.fromIntent(shadowOf(activity).getResultIntent());
        assertEquals(5, result.fallSettingsHandler.fallQuickStartMinutes);
    }

    AlertDialog enterBreathRate(FallSettingsQuickActivity activity, String text) {
        click(activity, "fallQuickStartBreathsPerMinute");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void breathRateFromTheNumberDialogIsStored() {
        FallSettingsQuickActivity activity = startScreen(FallSettingsQuickActivity.class);

        enterBreathRate(activity, "8");

        assertEquals(8, handler(activity).fallQuickStartBreathsPerMinute);
        assertEquals("8 breaths per minute", activity.mPrefFragment.findPreference("fallQuickStartBreathsPerMinute").getSummary());
    }

    @Test
    public void emptyBreathRateChangesNothing() {
        FallSettingsQuickActivity activity = startScreen(FallSettingsQuickActivity.class);

        enterBreathRate(activity, "");

        // Empty text leaves the handler at 11, its value when the screen opened.
        assertEquals(11, handler(activity).fallQuickStartBreathsPerMinute);
    }

    /**
     * The slider previews its value as the grey background colour of its view. The SeekBar is the
     * second child of that view's parent.
     */
    static int previewColour(SliderPreference slider) {
        return ((ColorDrawable) slider.view.getBackground()).getColor();
    }

    static SeekBar seekBar(SliderPreference slider) {
        return (SeekBar) ((ViewGroup) slider.view.getParent()).getChildAt(1);
    }

    @Test
    public void meditationPreviewsPlayTheirSounds() {
        // Every data source reports 1000 ms of media and no preparation delay, so the sound
        // previews can play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FallSettingsMeditationActivity activity = startScreen(FallSettingsMeditationActivity.class);

        for (String key : new String[]{"fallMeditationFinalVolume", "fallMeditationStartVolume"}) {
            SliderPreference volume = (SliderPreference) click(activity, key);
            // Opening each volume slider must create SoundManager's player; Cancel then closes the
            // dialog.
            assertNotNull(key, SoundManager.mediaPlayer);
            press((AlertDialog) volume.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void sliderPreviewsAndGivesItsValueOnlyOnOk() {
        FallSettingsLightActivity activity = startScreen(FallSettingsLightActivity.class);

        SliderPreference finalAlpha = (SliderPreference) click(activity, "fallLightFinalAlpha");
        // The preview starts at rgb(25, 25, 25), about 0.1 × 255. Progress 400 means 0.4, and 0.4
        // × 255 = 102.
        assertEquals(Color.rgb(25, 25, 25), previewColour(finalAlpha));
        seekBar(finalAlpha).setProgress(400);
        assertEquals(Color.rgb(102, 102, 102), previewColour(finalAlpha));
        press((AlertDialog) finalAlpha.getDialog(), DialogInterface.BUTTON_POSITIVE);

        SliderPreference startAlpha = (SliderPreference) click(activity, "fallLightStartAlpha");
        seekBar(startAlpha).setProgress(900);
        // Cancel throws away the 900, so the start alpha keeps 0.2, while the final alpha
        // confirmed with OK becomes 0.4 and shows as "40 %".
        press((AlertDialog) startAlpha.getDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0.4f, handler(activity).fallLightFinalAlpha, 1e-6);
        assertEquals("40 %", finalAlpha.getSummary());
        assertEquals(0.2f, handler(activity).fallLightStartAlpha, 1e-6);
    }
}

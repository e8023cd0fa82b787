/*
 * Drives the power nap, lamp and night mode settings screens through ScreenStarter and checks what
 * reaches the shared preferences. Each test starts a screen with the test's AppSettings and a
 * product, then clicks, slides or chooses as a user would. Afterwards it reads a fresh AppSettings
 * through saved(), so the assertions see stored values rather than the in-memory object. Some
 * tests first unlock the product, either with buy() or with a three-day trial.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.provider.Settings;

import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.Tools;

import net.jayschwa.android.preference.SliderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.back;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.choose;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.slide;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.start;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.startOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NapLampNightSettingsTest {

    /**
     * JUnit builds a new instance for each test, so these fields are fresh every time; settings is
     * the store that saved() reads and buy() writes.
     */
    Context context = RuntimeEnvironment.getApplication();
    AppSettings appSettings = new AppSettings(context);
    SharedPreferences settings = Tools.getSettings(context);

    /**
     * Loads a new AppSettings from the preferences, so a value only counts once it has been
     * written there, not merely set on appSettings.
     */
    AppSettings saved() {
        AppSettings saved = new AppSettings(context);
        saved.getSettings(settings);
        return saved;
    }

    /**
     * Commits synchronously, so the unlock flag is in the preferences before the screen is
     * started.
     */
    void buy(InAppInfo product) {
        SharedPreferences.Editor editor = settings.edit();
        appSettings.setUnlocked(product.productId, editor, true);
        editor.commit();
    }

    @Test
    public void powerNapGetsTheFallScreensHandlerBack() {
        // With a null handler, start() leaves the fall extras out of the intent.
        PowerNapSettingsActivity activity = start(PowerNapSettingsActivity.class, appSettings, appSettings.PRODUCT_POWER_NAP, null);

        click(activity, "powerNapLightSettings");
        // Built from the intent the power nap screen launched for a result, so the light screen
        // carries whatever that screen put in.
        FallSettingsLightActivity lightScreen = startOpened(activity, FallSettingsLightActivity.class);
        click(lightScreen, "fallLightActive");
        // back() hands the child's result to the parent; the toggled fallLightActive is then
        // expected in the power nap's stored handler.
        back(activity, lightScreen);

        assertFalse(saved().powerNapFallSettingsHandler.fallLightActive);
    }

    @Test
    public void lampSliderPreviewsAndIsStoredAfterATrialUnlock() {
        // A three-day trial rather than a purchase, to show the slider also stores under a trial.
        Tools.unlockForDays(appSettings.PRODUCT_SOFT_LIGHT.productId, 3, context, appSettings, false);
        LampSettingsActivity activity = start(LampSettingsActivity.class, appSettings, appSettings.PRODUCT_SOFT_LIGHT, null);

        // A click previews the saved level, full white.
        SliderPreference lightAlpha = (SliderPreference) click(activity, "lightAlpha");
        assertEquals(Color.WHITE, ((ColorDrawable) lightAlpha.view.getBackground()).getColor());
        // Cancels the preview dialog so that slide() opens a fresh one.
        press((AlertDialog) lightAlpha.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Progress 500 of 1000 gives the stored lightAlpha of 0.5; at that level the test also
        // expects lightBrightness 128.
        slide(activity, "lightAlpha", 500);

        assertEquals(0.5f, saved().lightAlpha, 1e-6);
        assertEquals(128, saved().lightBrightness);
    }

    @Test
    public void lampSliderHandsTheDeviceBrightnessBackWhenSaved() {
        // WRITE_SETTINGS is granted so the screen may change system brightness; the device starts
        // in automatic mode at level 200.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        // Set before the screen starts, so the lamp slider works on the device brightness.
        appSettings.lightUseBrightness = true;
        buy(appSettings.PRODUCT_SOFT_LIGHT);
        LampSettingsActivity activity = start(LampSettingsActivity.class, appSettings, appSettings.PRODUCT_SOFT_LIGHT, null);

        slide(activity, "lightAlpha", 500);

        // After saving, mode and level must read back as they were; the default of -1 would show a
        // missing key.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void nightModeSliderIsStored() {
        buy(appSettings.PRODUCT_NIGHT_MODE);
        NightModeSettingsActivity activity = start(NightModeSettingsActivity.class, appSettings, appSettings.PRODUCT_NIGHT_MODE, null);

        // Progress 300 of 1000 gives 0.3.
        slide(activity, "infoAlphaNightMode", 300);

        assertEquals(0.3f, saved().infoAlphaNightMode, 1e-6);
    }

    @Test
    public void soundChosenFromACategoryIsStored() {
        // Robolectric's media player needs info for each data source; every source here reports
        // 1000 ms, so sound previews can load.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        NightModeSettingsActivity activity = start(NightModeSettingsActivity.class, appSettings, appSettings.PRODUCT_NIGHT_MODE, null);

        // The category is chosen before the sound, and both are expected in
        // nightModeSoundProviderHandler.
        choose(activity, (ListPreference) activity.mPrefFragment.findPreference("nightModeSoundCategory"), "soundNaturalSleep");
        choose(activity, (ListPreference) activity.mPrefFragment.findPreference("nightModeSoundProvider"), "owl");

        AppSettings saved = saved();
        assertEquals("soundNaturalSleep", saved.nightModeSoundProviderHandler.soundCategory);
        assertEquals("owl", saved.nightModeSoundProviderHandler.getSoundProvider().getEntryValue());
    }
}

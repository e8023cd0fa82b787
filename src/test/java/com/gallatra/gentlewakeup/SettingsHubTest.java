package com.gallatra.gentlewakeup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.GeneralSettingsActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.back;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.startOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub as the main screen opens it, with each screen's result handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    SharedPreferences settings = Tools.getSettings(RuntimeEnvironment.getApplication());
    FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

    AppSettingsActivity openHub() {
        main.findViewById(R.id.settingsButton).performClick();
        return startOpened(main, AppSettingsActivity.class);
    }

    @Test
    public void hubShowsOnlyThisAppsEntries() {
        PreferenceFragment hub = openHub().mPrefFragment;

        assertNotNull(hub.findPreference("generalSettings"));
        assertNotNull(hub.findPreference("sleepTimerSettings"));
        assertNotNull(hub.findPreference("unlock"));
        assertNull(hub.findPreference("weatherSettings"));
        assertNull(hub.findPreference("alarms"));
        assertEquals("About Quick Sleep Timer 3.9.0.2", hub.findPreference("about").getTitle());
    }

    @Test
    public void generalChangeComesBackToTheMainScreenAndIsSaved() {
        AppSettingsActivity hub = openHub();
        click(hub, "generalSettings");
        GeneralSettingsActivity general = startOpened(hub, GeneralSettingsActivity.class);

        click(general, "autoHideButtons");
        back(hub, general);
        settings.edit().remove("autoHideButtons").commit();
        back(main, hub);

        assertFalse(main.appSettings.autoHideButtons);
        assertFalse(settings.getBoolean("autoHideButtons", true));
    }

    @Test
    public void breathRateComesBackIntoTheSleepTimer() {
        AppSettingsActivity hub = openHub();
        click(hub, "sleepTimerSettings");
        FallSettingsQuickActivity quick = startOpened(hub, FallSettingsQuickActivity.class);

        click(quick, "fallQuickStartBreathsPerMinute");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("8");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        back(hub, quick);

        assertEquals(8, hub.mPrefFragment.baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallQuickStartBreathsPerMinute);
        back(main, hub);
        assertEquals(8, main.appSettings.sleepTimerFallSettingsHandler.fallQuickStartBreathsPerMinute);
    }

    @Test
    public void unlockEntryRefusesACode() {
        AppSettingsActivity hub = openHub();

        click(hub, "unlock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234-5678");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("This unlock code is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.getBoolean("noShowTextExtension", false));
        assertNotNull(hub.mPrefFragment.findPreference("unlock"));
    }
}

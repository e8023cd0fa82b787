/*
 * Checks that the general and premium screens and the four fall screens build their preference
 * lists. It also drives the premium screen's purchase, trial, extension, unlock-code and restore
 * entries. Each test starts a screen through ScreenStarter with this class's AppSettings and a
 * product, clicks an entry, and then reads either the shared preferences or the latest dialog.
 * Most tests run under the sleep timer product, whose id is kept in sleepTimer for the unlock
 * checks.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceGroup;
import android.widget.EditText;

import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsLightActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsSoundActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings appSettings = new AppSettings(context);
    SharedPreferences settings = Tools.getSettings(context);
    /**
     * Id passed to isUnlocked, isTrial and getEndDate below.
     */
    String sleepTimer = appSettings.PRODUCT_SLEEP_TIMER.productId;

    /**
     * The premium screen opened for the sleep timer; the title and bundle checks below depend on
     * that product.
     */
    PremiumPreferenceActivity startPremium() {
        return start(PremiumPreferenceActivity.class, appSettings, appSettings.PRODUCT_SLEEP_TIMER, null);
    }

    @Test
    public void everyScreenFindsItsPreferences() {
        Class<?>[] fallScreens = {FallSettingsLightActivity.class, FallSettingsSoundActivity.class,
                FallSettingsQuickActivity.class, FallSettingsMeditationActivity.class};
        for (Class<?> screen : fallScreens) {
            // Fall screens get the sleep timer's fall handler, because start() only adds the fall
            // extras when a handler is given. A count of zero fails with the screen's class name.
            BaseSettingsActivity activity = start(screen.asSubclass(BaseSettingsActivity.class), appSettings, appSettings.PRODUCT_SLEEP_TIMER, appSettings.sleepTimerFallSettingsHandler);
            assertTrue(screen.getName(), activity.mPrefFragment.getPreferenceScreen().getPreferenceCount() > 0);
        }
        assertTrue(start(GeneralSettingsActivity.class, appSettings, appSettings.PRODUCT_NOADS, null).mPrefFragment.getPreferenceScreen().getPreferenceCount() > 0);
        assertTrue(startPremium().mPrefFragment.getPreferenceScreen().getPreferenceCount() > 0);
    }

    @Test
    public void generalSettingsStoresAChange() {
        GeneralSettingsActivity activity = start(GeneralSettingsActivity.class, appSettings, appSettings.PRODUCT_NOADS, null);

        // One click toggles the checkbox; the default true in getBoolean means only a stored false
        // passes.
        click(activity, "autoHideButtons");

        assertFalse(settings.getBoolean("autoHideButtons", true));
    }

    @Test
    public void premiumScreenListsTheProducts() {
        BaseSettingsActivity activity = startPremium();

        assertEquals("Sleep timer", activity.mPrefFragment.findPreference("unlockFunctionOnly").getTitle());
        PreferenceGroup bundles = (PreferenceGroup) activity.mPrefFragment.findPreference("purchaseBundleCategory");
        // Exactly two bundles for the sleep timer, in this order.
        assertEquals(2, bundles.getPreferenceCount());
        assertEquals("Sleep bundle", bundles.getPreference(0).getTitle());
        assertEquals("Night and day bundle", bundles.getPreference(1).getTitle());
    }

    @Test
    public void purchaseAttemptLeavesTheUserUnpaid() {
        PremiumPreferenceActivity activity = startPremium();

        click(activity, "unlockFunctionOnly");

        // Clicking buy must leave the product locked when no purchase completes.
        assertFalse(appSettings.isUnlocked(sleepTimer, settings));
    }

    @Test
    public void threeDayTrialUnlocksUntilItsEndDate() {
        PremiumPreferenceActivity activity = startPremium();
        long before = System.currentTimeMillis();

        click(activity, "unlockForThreeDays");
        // The trial asks for confirmation first; OK on the latest dialog grants it.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(appSettings.isTrial(sleepTimer, settings));
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms. The L makes the last multiplication a long one.
        long threeDays = 3 * 24 * 3600 * 1000L;
        long end = appSettings.getEndDate(sleepTimer, settings);
        // The end date must lie three days after some moment between before and now, and that
        // range brackets the click.
        assertTrue(end >= before + threeDays && end <= System.currentTimeMillis() + threeDays);
    }

    @Test
    public void noAdsProductOffersNoTrial() {
        PremiumPreferenceActivity activity = start(PremiumPreferenceActivity.class, appSettings, appSettings.PRODUCT_NOADS, null);

        // No trial entry is built for the no-ads product.
        assertNull(activity.mPrefFragment.findPreference("unlockForThreeDays"));
    }

    /**
     * The zh-rCN qualifier runs this test under a Chinese locale, where the extension dialog is
     * expected to list the store download entry.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseUsersAreOfferedTheMiStore() {
        PremiumPreferenceActivity activity = startPremium();

        click(activity, "testExtension");

        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Download from Xiaomi Mi store"));
    }

    @Test
    public void unlockCodeIsRefused() {
        PremiumPreferenceActivity activity = startPremium();

        click(activity, "unlock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234-5678");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The refusal shows as a new dialog, and neither the unlock nor noShowTextExtension is
        // stored.
        assertEquals("This unlock code is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(appSettings.isUnlocked(sleepTimer, settings));
        assertFalse(settings.getBoolean("noShowTextExtension", false));
    }

    @Test
    public void restoreWithoutAStoreUnlocksNothing() {
        PremiumPreferenceActivity activity = startPremium();

        // With no store to answer, restore is expected to report failure and unlock nothing.
        click(activity, "restoreInApp");

        assertEquals("Your purchases could not be retrieved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(appSettings.isUnlocked(sleepTimer, settings));
    }
}

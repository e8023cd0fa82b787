/*
 * Walks through the settings hub the way a user reaches it from the main screen. The settings
 * button starts the hub, each entry starts a sub-screen, and back() hands each screen's result
 * down to the screen below, so the tests can check what arrives on the main screen and in saved
 * preferences. ScreenStarter helpers turn a recorded activity start into a live instance and
 * simulate clicks, slider moves, dialog buttons and the back key. For the billing test, a local
 * stub is bound under the billing service's component name, so the purchase sync runs without a
 * store.
 */
package com.gallatra.gentlewakeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.SettingsStuff.GeneralSettingsActivity;
import com.gallatra.gentlewakeup.Tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.back;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.slide;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.startOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub as the main screen opens it, with each screen's result handed back.
 */
@RunWith(RobolectricTestRunner.class)
// The main screen's clock reads System.currentTimeMillis, which follows the Robolectric clock only
// in instrumented classes.
@Config(instrumentedPackages = "com.gallatra.gentlewakeup")
public class SettingsHubTest {

    /**
     * JUnit creates a new instance of the class for each test, so every test gets a freshly set-up
     * main screen and a fresh view of the same preferences.
     */
    SharedPreferences settings = Tools.getSettings(RuntimeEnvironment.getApplication());
    FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

    /**
     * The click only records an activity start on the main screen. startOpened then builds the hub
     * from that recorded start, so the hub is opened the way the main screen opens it.
     */
    AppSettingsActivity openHub() {
        main.findViewById(R.id.settingsButton).performClick();
        return startOpened(main, AppSettingsActivity.class);
    }

    @Test
    public void hubShowsOnlyThisAppsEntries() {
        PreferenceFragment hub = openHub().mPrefFragment;

        // Entries are looked up by key: the general, sleep-timer and unlock entries must exist,
        // while the weather and alarm entries must not.
        assertNotNull(hub.findPreference("generalSettings"));
        assertNotNull(hub.findPreference("sleepTimerSettings"));
        assertNotNull(hub.findPreference("unlock"));
        assertNull(hub.findPreference("weatherSettings"));
        assertNull(hub.findPreference("alarms"));
        assertEquals("About Quick Sleep Timer 3.9.0.2", hub.findPreference("about").getTitle());
    }

    static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void generalChangesShowOnTheMainScreenAndAreSaved() {
        AppSettingsActivity hub = openHub();
        click(hub, "generalSettings");
        GeneralSettingsActivity general = startOpened(hub, GeneralSettingsActivity.class);

        // Clock info: tick Seconds, untick Date.
        MultiSelectListPreference clockInfo = (MultiSelectListPreference) click(general, "clockInfo");
        // Items in the multi-select dialog are toggled by row. findIndexOfValue maps each stored
        // value to its row, so one tick adds seconds and the other removes the date before OK
        // commits the set.
        ListView items = ((AlertDialog) clockInfo.getDialog()).getListView();
        items.performItemClick(null, clockInfo.findIndexOfValue("showSeconds"), 0);
        items.performItemClick(null, clockInfo.findIndexOfValue("showDate"), 0);
        press((AlertDialog) clockInfo.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Slider values are in thousandths: 300 and 800 show up below as alphas 0.3 and 0.8.
        slide(general, "infoAlpha", 300);
        slide(general, "offAlpha", 800);
        // One tap turns auto-hide off, so the settings travel back with it set to false.
        click(general, "autoHideButtons");
        back(hub, general);
        // The saved flag is removed before the hub returns. Reading false afterward therefore
        // proves that the main screen saved the value it received.
        settings.edit().remove("autoHideButtons").commit();
        back(main, hub);

        assertFalse(main.appSettings.autoHideButtons);
        assertFalse(settings.getBoolean("autoHideButtons", true));
        // Uses the same Robolectric clock the screen reads; with the date unticked, the date label
        // is expected to hold only the weekday name.
        String weekday = DateFormat.format("EEEE", ShadowSystem.currentTimeMillis()).toString();
        assertEquals(weekday, text(main, R.id.dateText).getText().toString());
        // With seconds ticked the clock reads H:MM:SS or HH:MM:SS, and anything may follow it.
        assertTrue(text(main, R.id.clockText).getText().toString().matches("\\d?\\d:\\d\\d:\\d\\d.*"));
        assertEquals(0.3, text(main, R.id.nextAlarmText).getAlpha(), 0.001);
        assertEquals(0.8, main.findViewById(R.id.timeOfDayMainFrame).getAlpha(), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.timeLeftText).getVisibility());
        // The clock ticks every second, and the buttons stay.
        String time = text(main, R.id.clockText).getText().toString();
        // Ten seconds of looper time must change the clock text. Because auto-hide is now off, the
        // buttons must still be visible, although they normally hide within five seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotEquals(time, text(main, R.id.clockText).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonsFrame).getVisibility());
    }

    @Test
    public void breathRateComesBackIntoTheSleepTimer() {
        AppSettingsActivity hub = openHub();
        click(hub, "sleepTimerSettings");
        FallSettingsQuickActivity quick = startOpened(hub, FallSettingsQuickActivity.class);

        // The breath-rate entry opens a dialog whose view is an EditText; the typed "8" is applied
        // by the positive button.
        click(quick, "fallQuickStartBreathsPerMinute");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("8");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        back(hub, quick);

        // The value must be 8 in the hub's copy after the quick screen goes back, and again on the
        // main screen after the hub goes back. This shows it passes through both results.
        assertEquals(8, hub.mPrefFragment.baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler.fallQuickStartBreathsPerMinute);
        back(main, hub);
        assertEquals(8, main.appSettings.sleepTimerFallSettingsHandler.fallQuickStartBreathsPerMinute);
    }

    @Test
    public void fullAppEntryOpensTheStoreNotThisApp() {
        AppSettingsActivity hub = openHub();

        click(hub, "getGentleWakeup");

        // The entry must start an ACTION_VIEW intent with a store URI and no explicit component,
        // so the system resolves it to another app and not to a screen of this one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.gallatra.gentlewakeup&referrer=utm_source%3Dget_gentle_wakeup_quic", started.getDataString());
        assertNull(started.getComponent());
    }

    /**
     * A store that lists one bought product, whose record carries a signature that does not verify.
     */
    static class StoreWithUnverifiedRecord extends IInAppBillingService.Stub {
        final String productId;
        int purchaseCalls;

        StoreWithUnverifiedRecord(String productId) {
            this.productId = productId;
        }

        /**
         * For type "inapp" it returns one record for productId, with purchaseState 0, and one
         * signature that does not verify. For any other type both lists are empty. Response code 0
         * marks the query as successful.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            purchaseCalls++;
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            boolean product = type.equals("inapp");
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(product
                    ? Arrays.asList("{\"productId\":\"" + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"token\"}") : Arrays.<String>asList()));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(product
                    ? Arrays.asList("bm8gc2lnbmF0dXJl") : Arrays.<String>asList()));
            return bundle;
        }

        /**
         * Returns 0, the in-app billing OK code, for every type, so the client goes on to query
         * purchases.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return null; }
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) { return null; }
        public int consumePurchase(int apiVersion, String packageName, String token) { return 0; }
        public int stub(int apiVersion, String packageName, String type) { return 0; }
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) { return null; }
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) { return null; }
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) { return null; }
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) { return 0; }
    }

    @Test
    public void billingSyncUnlocksNothingForARecordThatFailsTheCheck() throws Exception {
        String sleepTimer = main.appSettings.PRODUCT_SLEEP_TIMER.productId;
        StoreWithUnverifiedRecord store = new StoreWithUnverifiedRecord(sleepTimer);
        // Any bind to this component name now gets the stub, so the billing client's connection
        // talks to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);

        openHub();
        // The billing client restores its history in the background, then the hub asks again.
        for (int i = 0; i < 500 && store.purchaseCalls < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // Exactly four queries are expected, no more.
        assertEquals(4, store.purchaseCalls);
        // The store lists the product, but its record fails the signature check, so the product
        // must stay locked.
        assertFalse(main.appSettings.isUnlocked(sleepTimer, settings));
    }

    @Test
    public void unlockEntryRefusesACode() {
        AppSettingsActivity hub = openHub();

        click(hub, "unlock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234-5678");
        // A code that is refused brings up a message dialog instead of unlocking anything.
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("This unlock code is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // noShowTextExtension stays false and the unlock entry stays on the hub, so nothing was
        // unlocked.
        assertFalse(settings.getBoolean("noShowTextExtension", false));
        assertNotNull(hub.mPrefFragment.findPreference("unlock"));
    }
}

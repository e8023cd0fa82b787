package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.appevents.AppEventsLogger;
import com.gallatra.gentlewakeup.BuildConfig;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the whole app: settings storage, build flags, unit conversions, logging and
 * the system integration of alarms.
 */
public class Tools {

    public static DebugLogger debugLogger = new DebugLogger(500);

    static final String SETTINGS_NAME = "settings";
    static final String NOTIFICATION_CHANNEL = "nextAlarm";
    static final int NOTIFICATION_ID_ALARM = 1;

    /**
     * The app's one settings file; every part of the app stores its values here.
     */
    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        appSettings.putSettings(editor);
        editor.commit();
    }

    /**
     * True for the single-purpose apps that are built from this code, false for the full app.
     */
    public static boolean isSeperateApp() {
        return Arrays.asList("powerNapFree", "sleepTimerFree", "quickSleepFree", "sleepMeditationFree",
                "powerMeditationFree", "nightClockFree", "weatherproofFree").contains(BuildConfig.FLAVOR);
    }

    /**
     * The version code of the first start. It is recorded then, so a new install reads its own
     * version and is never taken for an early adopter.
     */
    public static int getInitialVersion(SharedPreferences settings) {
        if (!settings.contains("initialVersion"))
            settings.edit().putInt("initialVersion", BuildConfig.VERSION_CODE).commit();
        return settings.getInt("initialVersion", BuildConfig.VERSION_CODE);
    }

    public static double celsiusToUnit(double celsius, String unit) {
        if (unit.equals("fahrenheit"))
            return celsiusToFahrenheit(celsius);
        return celsius;
    }

    public static double unitToCelsius(double value, String unit) {
        if (unit.equals("fahrenheit"))
            return fahrenheitToCelsius(value);
        return value;
    }

    public static double mpsToUnit(double metersPerSecond, String unit) {
        if (unit.equals("kmh"))
            return mpsToKmh(metersPerSecond);
        if (unit.equals("mph"))
            return metersPerSecond * 3600.0 / 1609.344;
        return metersPerSecond;
    }

    public static double unitToMps(double value, String unit) {
        if (unit.equals("kmh"))
            return value / 3.6;
        if (unit.equals("mph"))
            return value * 1609.344 / 3600.0;
        return value;
    }

    public static double volumeMMToUnit(double mm, String unit) {
        if (unit.equals("inch"))
            return mm / 25.4;
        return mm;
    }

    public static double unitToVolumeMM(double value, String unit) {
        if (unit.equals("inch"))
            return value * 25.4;
        return value;
    }

    /**
     * Id of the raw sound with this name, or 0 if there is none.
     */
    public static int getRawMp3Resource(Context context, String soundName) {
        return context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
    }

    /**
     * Caught exceptions are reported and the app goes on, rather than crashing during an alarm.
     */
    public static boolean notifyExceptionFixed() {
        return true;
    }

    /**
     * Reports a caught exception with the recent log. There is no crash service in this build, so
     * the report goes to the system log.
     */
    public static void sendExceptionDebugLogger(Context context, Exception e, String message, boolean withLogs) {
        debugLogger.addLog("exception", message + ": " + e);
        Log.e("exception", message + (withLogs ? "\n" + debugLogger.getAllLogs() : ""), e);
    }

    public static void startApp(Context context) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The wake-up time of the alarm's next start; the start lies getMinStartMinutes before it.
     */
    public static long getNextWakeUpTime(AlarmSettings alarmSettings, AppSettings appSettings) {
        return alarmSettings.getNextStartTime(Math.max(System.currentTimeMillis(), appSettings.skipTimeStamp))
                - alarmSettings.getMinStartMinutes() * 60 * 1000L;
    }

    /**
     * Shows the next alarm, the one in fullscreenSettings, as a notification that opens the app.
     */
    public static void osNotifyAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (fullscreenSettings == null || fullscreenSettings.mAlarmSettings == null) {
            notificationManager.cancel(NOTIFICATION_ID_ALARM);
            return;
        }
        String text = context.getString(R.string.next_alarm, DateFormat.format(appSettings.getNextTimeFormatString(),
                getNextWakeUpTime(fullscreenSettings.mAlarmSettings, appSettings)));
        Notification.Builder builder = buildNotification(context, notificationManager, NOTIFICATION_CHANNEL,
                R.string.alarms, NotificationManager.IMPORTANCE_LOW, text);
        builder.setOngoing(appSettings.osNotificationSticky);
        notificationManager.notify(NOTIFICATION_ID_ALARM, builder.build());
    }

    /**
     * A notification with the text that opens the app, in its channel on newer Android.
     */
    static Notification.Builder buildNotification(Context context, NotificationManager notificationManager, String channel,
                                                  int channelName, int importance, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channel, context.getString(channelName), importance));
            builder = new Notification.Builder(context, channel);
        } else
            builder = new Notification.Builder(context);
        Intent intent = new Intent(context, FullscreenActivity.class);
        return builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
    }

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void showMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * When the screen's product is unlocked (a purchase or a running trial), the caller's listeners
     * are installed; a null click listener keeps the one already set. Otherwise the preference
     * shows a lock, its value cannot change, and a click opens the premium screen for the product
     * through the fragment under requestCode.
     */
    public static void lockPreference(Preference preference, final BaseSettingsFragment fragment, Context context, BaseSettingsActivity activity, BaseSettingsData baseSettingsData, final int requestCode, Preference.OnPreferenceChangeListener changeListener, Preference.OnPreferenceClickListener clickListener) {
        if (baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context))) {
            preference.setOnPreferenceChangeListener(changeListener);
            if (clickListener != null)
                preference.setOnPreferenceClickListener(clickListener);
        } else {
            preference.setIcon(R.drawable.lock);
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return false;
                }
            });
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A list or slider has already opened its dialog when this runs; it is closed
                    // so the premium screen is all the user gets.
                    if (preference instanceof DialogPreference && ((DialogPreference) preference).getDialog() != null)
                        ((DialogPreference) preference).getDialog().dismiss();
                    debugLogger.addLog("InApp", "locked preference: " + preference.getKey());
                    fragment.openSubSettings(requestCode, PremiumPreferenceActivity.class);
                    return true;
                }
            });
        }
    }

    /**
     * The display text for the value, or the value itself when the list does not hold it.
     */
    public static String entryForValue(String value, CharSequence[] entries, CharSequence[] entryValues) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value))
                return entries[i].toString();
        }
        return value;
    }

    public static String entryForValue(String value, ListPreference listPreference) {
        return entryForValue(value, listPreference.getEntries(), listPreference.getEntryValues());
    }

    public static String entryForValue(int value, ListPreference listPreference) {
        return entryForValue(String.valueOf(value), listPreference);
    }

    /**
     * Removes the preference from whichever group of the fragment's screen holds it.
     */
    public static void removePreference(PreferenceFragment fragment, Preference preference) {
        removeFromGroup(fragment.getPreferenceScreen(), preference);
    }

    static boolean removeFromGroup(PreferenceGroup group, Preference preference) {
        if (group.removePreference(preference))
            return true;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            if (child instanceof PreferenceGroup && removeFromGroup((PreferenceGroup) child, preference))
                return true;
        }
        return false;
    }

    /**
     * True for builds that leave out the switch for the system volume. Every flavour built from
     * this code offers it, since all of them play sounds.
     */
    public static boolean flavorWithoutSystemVolume() {
        return false;
    }

    /**
     * When a fall-asleep change starts, counted from the start of the fall duration.
     */
    public static String formatRelStartTime(Context context, int minutesAfterStart) {
        if (minutesAfterStart == 0)
            return context.getString(R.string.rel_at_start);
        return context.getString(R.string.rel_after_start, minutesAfterStart);
    }

    /**
     * When a fall-asleep change reaches its final level, counted back from the end of the fall
     * duration.
     */
    public static String formatRelEndTime(Context context, int minutesBeforeEnd) {
        if (minutesBeforeEnd == 0)
            return context.getString(R.string.rel_at_end);
        return context.getString(R.string.rel_before_end, minutesBeforeEnd);
    }

    /**
     * Id of the raw resource with this name, or 0 if there is none; the code asks under both names.
     */
    public static int getRawResource(Context context, String name) {
        return getRawMp3Resource(context, name);
    }

    public static void logReadArticle(Context context, String articleId) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("article", articleId);
        AppEventsLogger.newLogger(context).logEvent("my_read_article", bundle);
        debugLogger.addLog("Article", articleId);
    }

    /**
     * Asks for a number. The listener gets it only after OK with a readable number; cancel, an
     * empty or an unreadable entry give no result. A decimal comma is read as a point.
     */
    public static void showGetNumberDialog(Context context, String message, String initialValue, boolean allowNegative, boolean allowDecimal, final ListenerNumberResult listener) {
        final EditText input = new EditText(context);
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (allowNegative)
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (allowDecimal)
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        input.setInputType(inputType);
        input.setText(initialValue);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float number;
                        try {
                            number = Float.parseFloat(input.getText().toString().trim().replace(',', '.'));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        listener.onNumberResult(number);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The sounds that come free are the default sounds and the user's own sound ("select"); the
     * night clock offers only its sleep sounds free.
     */
    public static boolean isPremiumMelody(String soundEntryValue, boolean nightMode) {
        if (nightMode)
            return !Arrays.asList("waves", "owl", "select").contains(soundEntryValue);
        return !Arrays.asList("birds", "melody", "waves", "owl", "select").contains(soundEntryValue);
    }

    /**
     * While the screen's product is locked, premium sounds get a note in their display text. Only
     * the entries change, so values still match.
     */
    public static void addPremiumNoteToSoundNames(ListPreference soundList, Context context, BaseSettingsData baseSettingsData, boolean nightMode) {
        if (baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context)))
            return;
        CharSequence[] entries = soundList.getEntries().clone();
        CharSequence[] entryValues = soundList.getEntryValues();
        for (int i = 0; i < entryValues.length; i++) {
            if (isPremiumMelody(entryValues[i].toString(), nightMode))
                entries[i] = entries[i] + " " + context.getString(R.string.premium_note);
        }
        soundList.setEntries(entries);
    }

    /**
     * Fills the list with the sounds of every category, firstCategory first, and the user's own
     * sound last. The night clock gets the same list.
     */
    public static void setAllSoundsForPreference(Context context, BaseSettingsActivity activity, ListPreference soundList, boolean nightMode, String firstCategory) {
        Resources resources = activity.getResources();
        ArrayList<String> categories = new ArrayList<>();
        categories.add(firstCategory);
        for (String category : resources.getStringArray(R.array.soundCategoryValues)) {
            if (!category.equals("soundAll") && !categories.contains(category))
                categories.add(category);
        }
        ArrayList<CharSequence> entries = new ArrayList<>();
        ArrayList<CharSequence> entryValues = new ArrayList<>();
        for (String category : categories) {
            entries.addAll(Arrays.asList(resources.getTextArray(resources.getIdentifier(category + "Entries", "array", activity.getPackageName()))));
            entryValues.addAll(Arrays.asList(resources.getTextArray(resources.getIdentifier(category + "Values", "array", activity.getPackageName()))));
        }
        entries.add(context.getString(R.string.own_sound));
        entryValues.add("select");
        soundList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        soundList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    /**
     * Placeholder for the app's Google Play licence key; the publisher's key is not part of this
     * code. The billing client cannot verify a purchase against it, so none is accepted.
     */
    public static final String billingProcessorLicenseKey = "PLAY_LICENSE_KEY_PLACEHOLDER";

    /**
     * The store listing of an in-app product or, failing that, of a subscription; null when the
     * store gives neither.
     */
    public static SkuDetails getListingDetails(BillingProcessor bp, String productId) {
        SkuDetails details = bp.getPurchaseListingDetails(productId);
        if (details == null)
            details = bp.getSubscriptionListingDetails(productId);
        return details;
    }

    /**
     * Unlocks what the billing client reports as owned, is not unlocked yet and passes the
     * client's check of its record, as a purchase does. Returns true and tells the user when
     * something was unlocked.
     */
    public static boolean checkForNewUnlocks(BillingProcessor bp, AppSettings appSettings, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        List<String> owned = new ArrayList<>(bp.listOwnedProducts());
        owned.addAll(bp.listOwnedSubscriptions());
        boolean newUnlocks = false;
        for (String productId : owned) {
            TransactionDetails details = bp.getPurchaseTransactionDetails(productId);
            if (details == null)
                details = bp.getSubscriptionTransactionDetails(productId);
            if (!appSettings.isUnlockedWithoutTrial(productId, settings) && bp.isValidTransactionDetails(details)) {
                appSettings.setUnlocked(productId, editor, true);
                newUnlocks = true;
            }
        }
        editor.commit();
        debugLogger.addLog("InApp", "checkForNewUnlocks owned: " + owned + " new: " + newUnlocks);
        if (newUnlocks)
            showUnlockMessage(context, appSettings);
        return newUnlocks;
    }

    /**
     * Starts a trial of the product that ends the given number of days from now. Both callers pass
     * false for flag; it changes nothing here.
     */
    public static void unlockForDays(String productId, int days, Context context, AppSettings appSettings, boolean flag) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        appSettings.setEndDate(productId, editor, System.currentTimeMillis() + days * 24 * 3600 * 1000L);
        editor.commit();
        debugLogger.addLog("InApp", "unlockForDays " + productId + " " + days);
    }

    /**
     * Shows the description and offers the store's rating page. Rating unlocks nothing by itself.
     */
    public static void unlockByRateApp(final Context context, AppSettings appSettings, String description) {
        new AlertDialog.Builder(context)
                .setMessage(description)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.RATE_LINK)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for an unlock code. This code has no way to verify a code, so every code is refused
     * with a message and onUnlocked is never called.
     */
    public static void enterUnlockCode(final String productId, final Context context, AppSettings appSettings, OnUnlockedListener onUnlocked) {
        final EditText code = new EditText(context);
        new AlertDialog.Builder(context)
                .setMessage(R.string.enter_unlock_code)
                .setView(code)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        debugLogger.addLog("InApp", "unlock code refused for " + productId);
                        showMessage(context.getString(R.string.unlock_code_refused), context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Lists what is unlocked now, trials left out.
     */
    public static void showUnlockMessage(Context context, AppSettings appSettings) {
        String names = appSettings.getUnlockedFeatureNames(context);
        if (names == null)
            showMessage(context.getString(R.string.no_features_unlocked), context);
        else
            showMessage(context.getString(R.string.unlocked_features) + "\n\n" + names, context);
    }

    /**
     * Offers the download link for sharing. Android does not tell to how many friends a shared text
     * went, so nothing confirms the given number: when the share screen returns, the response
     * reports failure with that reason.
     */
    public static void sendToFriends(final Context context, final int count, final SendToFriendsResponse response, BaseSettingsActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getDownloadLink(context) + addReferrer("send_to_friends"));
        activity.startActivity(Intent.createChooser(intent, context.getString(R.string.share)), new StartActivityResponse() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                response.onSendToFriendsResponse(false, context.getString(R.string.send_not_confirmed, count));
            }
        });
    }

    /**
     * The install-referrer part for a store link, encoded like
     * ReferrerReceiver.generateUTM_ParamsFromStoredValues.
     */
    public static String addReferrer(String utmSource) {
        return "&referrer=utm_source%3D" + utmSource + "_" + BuildConfig.FLAVOR.substring(0, 4);
    }

    public static String getDownloadLink(Context context) {
        return BuildConfig.DOWNLOAD_LINK;
    }

    public static void launchProPageFromFreeVersion(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.PRO_LINK)));
    }

    /**
     * Logs the event with the days since installation and the product.
     */
    public static void logInstallDaysAndProductId(Context context, String eventName, String productId, AppEventsLogger facebookLogger) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("product_id", productId);
        facebookLogger.logEvent(eventName, bundle);
        debugLogger.addLog("Event", eventName + " " + productId);
    }

    /**
     * "gentlewakeup.subscription.auto_discount" becomes "subscription_auto_discount".
     */
    public static String productIDForFirebaseEvent(String productId) {
        return removeFirstPart(productId).replace('.', '_');
    }

    /**
     * The id after its first dot: "gentlewakeup.alarm" becomes "alarm".
     */
    public static String removeFirstPart(String productId) {
        return productId.substring(productId.indexOf('.') + 1);
    }

    /**
     * A new bundle for analytics that holds the whole days since the app was installed.
     */
    public static Bundle getBundleDaysSinceInstallation(Context context) {
        Bundle bundle = new Bundle();
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            bundle.putLong("days_since_installation", TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installTime));
        } catch (PackageManager.NameNotFoundException e) {
            debugLogger.addLog("Error", "No package info: " + e);
        }
        return bundle;
    }

    /**
     * Opens a mail to offer help with translating the app.
     */
    public static void openTranslationSupport(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:translation@mail.example?subject=Translation " + context.getString(R.string.app_name)
                + "&body=I would like to help translating the app into " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH) + "."));
        context.startActivity(intent);
    }

    /**
     * The app's texts are in English only, so help is wanted for every other language.
     */
    public static boolean translationHelpNeeded() {
        return !Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /**
     * The app's name and its build variant, e.g. "Quick Sleep Timer quickSleepFree".
     */
    public static String getAppNameAndVariant(Context context, boolean flag, AppSettings appSettings) {
        return context.getString(R.string.app_name) + " " + BuildConfig.FLAVOR;
    }

    public static double celsiusToFahrenheit(double celsius) {
        return celsius * 9.0 / 5.0 + 32.0;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double mpsToKmh(double metersPerSecond) {
        return metersPerSecond * 3.6;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    static final String NOTIFICATION_CHANNEL_MISSED = "missedAlarm";
    static final int NOTIFICATION_ID_MISSED = 2;

    /**
     * Saves the next alarm of fullscreenSettings: its index into the alarm list (-1 for none),
     * whether it is the power-nap alarm, and its start and wake-up times.
     */
    public static void saveNextAlarmSettings(Context context, FullscreenSettings fullscreenSettings) {
        getSettings(context).edit()
                .putInt("nextAlarmIndex", fullscreenSettings.mAlarmSettingsIndex)
                .putBoolean("nextAlarmPowerNap", fullscreenSettings.powerNapAlarm)
                .putLong("nextAlarmWakeUpStartTime", fullscreenSettings.wakeUpStartTime)
                .putLong("nextAlarmWakeUpTime", fullscreenSettings.wakeUpTime)
                .commit();
    }

    /**
     * Fills fullscreenSettings with the next alarm that saveNextAlarmSettings saved. Without a
     * saved one the index is -1 and there are no alarm settings.
     */
    public static void getSavedNextAlarmSettings(Context context, AlarmManagement alarmManagement,
                                                 FullscreenSettings fullscreenSettings, AppSettings appSettings) {
        SharedPreferences settings = getSettings(context);
        fullscreenSettings.mAlarmSettingsIndex = settings.getInt("nextAlarmIndex", -1);
        fullscreenSettings.powerNapAlarm = settings.getBoolean("nextAlarmPowerNap", false);
        fullscreenSettings.wakeUpStartTime = settings.getLong("nextAlarmWakeUpStartTime", 0);
        fullscreenSettings.wakeUpTime = settings.getLong("nextAlarmWakeUpTime", 0);
        if (fullscreenSettings.powerNapAlarm)
            fullscreenSettings.mAlarmSettings = appSettings.powerNapWakeupSettings;
        else if (fullscreenSettings.mAlarmSettingsIndex >= 0)
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
        else
            fullscreenSettings.mAlarmSettings = null;
    }

    public static boolean missedAlarmStart(long now, FullscreenSettings fullscreenSettings) {
        return now > fullscreenSettings.wakeUpStartTime;
    }

    /**
     * An alarm lasts until maxWakeUpMinutes after its wake-up time; once that has passed, the
     * alarm was missed.
     */
    public static boolean missedAlarm(long now, FullscreenSettings fullscreenSettings) {
        return now > getAlarmEndTime(fullscreenSettings);
    }

    public static long getAlarmEndTime(FullscreenSettings fullscreenSettings) {
        return fullscreenSettings.wakeUpTime + fullscreenSettings.mAlarmSettings.maxWakeUpMinutes * 60 * 1000L;
    }

    /**
     * With communicateMissed, the saved next alarm in fullscreenSettings is reported in a
     * notification if it has passed. With scheduleNext, the next active alarm of the list is
     * scheduled (or the system alarm removed when none is active) and saved as the next alarm.
     */
    public static void communicateAnyMissedAndScheduleAnyNext(Context context, boolean scheduleNext, boolean communicateMissed,
                                                              AlarmManagement alarmManagement, AppSettings appSettings,
                                                              FullscreenSettings fullscreenSettings) {
        long now = System.currentTimeMillis();
        boolean savedAlarm = fullscreenSettings.mAlarmSettingsIndex >= 0 || fullscreenSettings.powerNapAlarm;
        if (communicateMissed && savedAlarm && missedAlarm(now, fullscreenSettings)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String text = context.getString(R.string.missed_alarm,
                    DateFormat.format("EEE " + appSettings.getNextTimeFormatString(), fullscreenSettings.wakeUpTime));
            Notification.Builder builder = buildNotification(context, notificationManager, NOTIFICATION_CHANNEL_MISSED,
                    R.string.missed_alarms, NotificationManager.IMPORTANCE_DEFAULT, text);
            notificationManager.notify(NOTIFICATION_ID_MISSED, builder.setAutoCancel(true).build());
        }
        if (!scheduleNext)
            return;

        fullscreenSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(now, false);
        fullscreenSettings.powerNapAlarm = false;
        if (fullscreenSettings.mAlarmSettingsIndex < 0) {
            fullscreenSettings.mAlarmSettings = null;
            fullscreenSettings.wakeUpStartTime = 0;
            fullscreenSettings.wakeUpTime = 0;
            alarmManagement.unscheduleSingleAlarm(context);
        } else {
            fullscreenSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(fullscreenSettings.mAlarmSettingsIndex);
            fullscreenSettings.wakeUpStartTime = fullscreenSettings.mAlarmSettings.getNextStartTime(Math.max(now, appSettings.skipTimeStamp));
            fullscreenSettings.wakeUpTime = fullscreenSettings.wakeUpStartTime
                    - fullscreenSettings.mAlarmSettings.getMinStartMinutes() * 60 * 1000L;
            alarmManagement.scheduleSingleAlarm(context, now, fullscreenSettings.mAlarmSettings, appSettings.osNotification,
                    appSettings, fullscreenSettings);
        }
        saveNextAlarmSettings(context, fullscreenSettings);
    }

    /**
     * The value rounded to whole units, for summaries.
     */
    public static long round(double value) {
        return Math.round(value);
    }

    public static String getTemperatureUnitText(String temperatureUnit) {
        if (temperatureUnit.equals("fahrenheit"))
            return "\u00b0F";
        return "\u00b0C";
    }

    public static String getWindUnitText(String windSpeedUnit) {
        if (windSpeedUnit.equals("kmh"))
            return "km/h";
        if (windSpeedUnit.equals("mph"))
            return "mph";
        return "m/s";
    }

    public static String getRainOrSnowIntensityUnitText(String rainVolumeUnit) {
        if (rainVolumeUnit.equals("inch"))
            return "in/h";
        return "mm/h";
    }

    /**
     * Set true only to make store screenshots: the weather show then stages fixed scenes.
     */
    public static final boolean SCREENSHOT = false;

    /**
     * The weather show is laid out for a screen whose shorter side is 360 dp; this is how much
     * larger or smaller the screen is.
     */
    public static float scaleFraction(DisplayMetrics metrics) {
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density / 360f;
    }

    /**
     * Scales the fixed sizes, margins and paddings of the view and of every view inside it, and
     * the size of their texts.
     */
    public static void scaleViewAndChildren(View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0)
                params.width = (int) (params.width * scale);
            if (params.height > 0)
                params.height = (int) (params.height * scale);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView)
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * scale);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                scaleViewAndChildren(((ViewGroup) view).getChildAt(i), scale);
        }
    }

    /**
     * A view that does not exist takes no room (GONE).
     */
    public static void setExistence(View view, boolean exists) {
        view.setVisibility(exists ? View.VISIBLE : View.GONE);
    }

    /**
     * An invisible view keeps its room (INVISIBLE).
     */
    public static void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the text as a toast at the view's place on the screen, moved by the offsets.
     */
    public static void showToastRelView(Context context, View view, String text, int xOffset, int yOffset) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0] + xOffset, location[1] + yOffset);
        toast.show();
    }

    /**
     * Muggy air: from tempStart on, the air holds at least as much water as air of minRH % at
     * tempOrientation. Warmer air holds more, so the humidity needed falls as it gets warmer. The
     * temperatures of the settings are in the user's unit, the forecast's in °C.
     */
    public static boolean checkHumid(int humidityPercent, int maxTempCelsius, int minRH, float tempOrientation, float tempStart, AppSettings appSettings) {
        if (celsiusToUnit(maxTempCelsius, appSettings.temperatureUnit) < tempStart)
            return false;
        double orientationCelsius = unitToCelsius(tempOrientation, appSettings.temperatureUnit);
        return humidityPercent >= minRH * saturationVapourPressure(orientationCelsius) / saturationVapourPressure(maxTempCelsius);
    }

    /**
     * The Magnus formula, in hPa.
     */
    static double saturationVapourPressure(double celsius) {
        return 6.112 * Math.exp(17.62 * celsius / (243.12 + celsius));
    }

    /**
     * Whole degrees in the user's unit, e.g. "-4°C"; without the unit letter only "°" follows.
     */
    public static String formatTemperature(double celsius, String temperatureUnit, boolean withUnit) {
        return Math.round(celsiusToUnit(celsius, temperatureUnit)) + (withUnit ? getTemperatureUnitText(temperatureUnit) : "°");
    }

    /**
     * Whole units of the user's wind speed unit, e.g. "29 km/h".
     */
    public static String formatWindSpeed(double metersPerSecond, String windSpeedUnit) {
        return Math.round(mpsToUnit(metersPerSecond, windSpeedUnit)) + " " + getWindUnitText(windSpeedUnit);
    }

    /**
     * Stores the alarm at its index in the saved alarm list, or removes the alarm at that index
     * when it is null, and saves the list. Then the next active alarm is scheduled (or the system
     * alarm removed when none is active) and saved as the next alarm; without one, the
     * notification of the next alarm goes away too.
     */
    public static void updateAlarmSettings(Context context, BaseSettingsData baseSettingsData, BaseAlarmSettingsData baseAlarmSettingsData) {
        ArrayList<AlarmSettings> alarmSettingsList = baseSettingsData.mAlarmManagement.alarmSettingsList;
        if (baseAlarmSettingsData.mAlarmSettings == null)
            alarmSettingsList.remove(baseAlarmSettingsData.mAlarmSettingsIndex);
        else
            alarmSettingsList.set(baseAlarmSettingsData.mAlarmSettingsIndex, baseAlarmSettingsData.mAlarmSettings);
        SharedPreferences.Editor editor = getSettings(context).edit();
        baseSettingsData.mAlarmManagement.putSettings(editor);
        editor.commit();

        FullscreenSettings fullscreenSettings = new FullscreenSettings();
        communicateAnyMissedAndScheduleAnyNext(context, true, false, baseSettingsData.mAlarmManagement,
                baseSettingsData.mAppSettings, fullscreenSettings);
        if (fullscreenSettings.mAlarmSettings == null)
            osNotifyAlarm(context, baseSettingsData.mAppSettings, fullscreenSettings);
    }

    /**
     * When an alarm change starts, counted from the wake-up time: negative minutes lie before it.
     */
    public static String formatRelWakeupTime(Context context, int minutesFromWakeup) {
        if (minutesFromWakeup < 0)
            return context.getString(R.string.rel_before_wakeup, -minutesFromWakeup);
        if (minutesFromWakeup == 0)
            return context.getString(R.string.rel_at_wakeup);
        return context.getString(R.string.rel_after_wakeup, minutesFromWakeup);
    }

    /**
     * The alarm's wake-up time in the app's 12 or 24 hour format.
     */
    public static String getTimeString(AlarmSettings alarmSettings, AppSettings appSettings) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmSettings.wakeUpHour);
        calendar.set(Calendar.MINUTE, alarmSettings.wakeUpMinute);
        return DateFormat.format(appSettings.getNextTimeFormatString(), calendar).toString();
    }

    /**
     * The short names of the alarm's weekdays from Monday on, e.g. "Mon, Wed".
     */
    public static String getWeekRepeatString(Context context, AlarmSettings alarmSettings) {
        if (alarmSettings.allRepeatWeek())
            return context.getString(R.string.every_day);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        ArrayList<String> active = new ArrayList<>();
        for (int day : days) {
            if (alarmSettings.dayOfWeekActive(day))
                active.add(names[day]);
        }
        return TextUtils.join(", ", active);
    }

    /**
     * The alarm's days of the month, e.g. "1, 15".
     */
    public static String getMonthRepeatString(Context context, AlarmSettings alarmSettings) {
        if (alarmSettings.allRepeatMonth())
            return context.getString(R.string.every_day_of_month);
        ArrayList<String> active = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            if (alarmSettings.dayOfMonthActive(i))
                active.add(String.valueOf(i));
        }
        return TextUtils.join(", ", active);
    }

    /**
     * Fills the list with the names of the weather activities; a value is the activity's index.
     */
    public static void updateClothesProfiles(ListPreference clothesProfile, AppSettings appSettings) {
        CharSequence[] entries = new CharSequence[appSettings.clothSettingsHandler.length];
        CharSequence[] entryValues = new CharSequence[appSettings.clothSettingsHandler.length];
        for (int i = 0; i < appSettings.clothSettingsHandler.length; i++) {
            entries[i] = appSettings.clothSettingsHandler[i].weatherActivity;
            entryValues[i] = String.valueOf(i);
        }
        clothesProfile.setEntries(entries);
        clothesProfile.setEntryValues(entryValues);
    }

    /**
     * How long a rise lasts, and when it reaches full strength counted from the wake-up time.
     */
    public static String updateRiseDurationSummary(Context context, int startMinutes, int rampDurationMinutes) {
        return context.getString(R.string.rise_duration_summary, rampDurationMinutes,
                formatRelWakeupTime(context, startMinutes + rampDurationMinutes));
    }

    /**
     * Battery optimisation may hold back the app's alarms. While the app is not exempt, the user
     * is told once and can open the system list of exemptions; "later" asks again at the next
     * change.
     */
    public static void checkForAlarmKillersAndWarn(final Context context, final AlertResult alertResult) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final SharedPreferences settings = getSettings(context);
        if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) || !settings.getBoolean("WarnAlarmKillers", true))
            return;
        settings.edit().putBoolean("WarnAlarmKillers", false).commit();
        new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.battery_optimisation_warning)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        alertResult.onPositive();
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.edit().putBoolean("WarnAlarmKillers", true).commit();
                        alertResult.onNeutral();
                    }
                })
                .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertResult.onNegative();
                    }
                })
                .show();
    }

    /**
     * With the app's notifications turned off, the next alarm cannot be shown; the user is told
     * once. The message only informs, so no result is given.
     */
    public static void checkForNotificationKillers(Context context, AlertResult alertResult) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences settings = getSettings(context);
        if (notificationManager.areNotificationsEnabled() || !settings.getBoolean("WarnNotificationKillers", true))
            return;
        settings.edit().putBoolean("WarnNotificationKillers", false).commit();
        showMessage(context.getString(R.string.notifications_off_warning), context);
    }

    /**
     * Opens a fall-asleep screen for the handler from the fragment; the edited handler comes back
     * to the fragment's onActivityResult under requestCode.
     */
    public static void showSettingsForFall(PreferenceFragment fragment, BaseSettingsData baseSettingsData, FallSettingsHandler fallSettingsHandler, int requestCode, Class<?> activityClass) {
        BaseFallSettingsData settingsData = new BaseFallSettingsData();
        settingsData.fallSettingsHandler = fallSettingsHandler;
        BaseFallSettingsFragment.openFallSettings(fragment, baseSettingsData, settingsData, requestCode, activityClass);
    }

    /**
     * The breathing rates the breathing aid leads from and to.
     */
    public static void updateBreathSummary(Context context, Preference preference, FallSettingsHandler fallSettingsHandler) {
        preference.setSummary(context.getString(R.string.breaths_from_to,
                fallSettingsHandler.fallQuickStartBreathsPerMinute, fallSettingsHandler.fallQuickEndBreathsPerMinute));
    }

    /**
     * "No" when the fall change is off, otherwise when it starts to decrease.
     */
    public static void updateFallSummary(Context context, Preference preference, boolean active, int startMinutes) {
        if (!active)
            preference.setSummary(R.string.no);
        else
            preference.setSummary(String.format(context.getString(R.string.decrement_gently_time), formatRelStartTime(context, startMinutes)));
    }

    /**
     * The night clock app keeps its sleep sounds only: the list keeps "all sounds" and the
     * categories for sleep.
     */
    public static void removeSoundCategoriesForNightClockApp(ListPreference soundCategoryList) {
        ArrayList<CharSequence> entries = new ArrayList<>();
        ArrayList<CharSequence> entryValues = new ArrayList<>();
        for (int i = 0; i < soundCategoryList.getEntryValues().length; i++) {
            String value = soundCategoryList.getEntryValues()[i].toString();
            if (value.equals("soundAll") || value.endsWith("Sleep")) {
                entries.add(soundCategoryList.getEntries()[i]);
                entryValues.add(value);
            }
        }
        soundCategoryList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        soundCategoryList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    /**
     * Whether the hub offers the survey; it does so in the full app only.
     */
    public static final boolean SURVEY = true;

    /**
     * The app's name and version, e.g. "Quick Sleep Timer 3.9.0.2". The flag changes nothing here.
     */
    public static String getAppNameAndVersion(Context context, boolean flag, AppSettings appSettings) {
        return context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME;
    }

    /**
     * The alarm's earliest start, counted from the wake-up time, e.g. "-20 min".
     */
    public static String getOffsetTimeString(Context context, int minutes) {
        return context.getString(R.string.offset_minutes, minutes);
    }

    /**
     * The alarm's repeat for the alarm list: the name of its repeat profile, followed by the days
     * where the user chose them, e.g. "Chosen weekdays: Mon, Wed".
     */
    public static String getRepeatString(Context context, AlarmSettings alarmSettings) {
        Resources resources = context.getResources();
        String text = entryForValue(alarmSettings.repeatProfile, resources.getTextArray(R.array.repeatProfileEntries),
                resources.getTextArray(R.array.repeatProfileValues));
        if (alarmSettings.repeatProfile.equals("individualWeekdays") || alarmSettings.repeatProfile.equals("individualDaysEverySecondWeek")
                || (alarmSettings.repeatProfile.equals("customRepeat") && alarmSettings.repeatFrequency.equals("weekly")))
            text += ": " + getWeekRepeatString(context, alarmSettings);
        else if (alarmSettings.repeatFrequency.equals("monthly"))
            text += ": " + getMonthRepeatString(context, alarmSettings);
        return text;
    }

    /**
     * When the device brightness is used for an alarm's light and writing it is not allowed, the
     * listener gets true and the intent to the system screen that grants it; otherwise false.
     */
    public static void grantIntentIfUsesAnyDeviceBrightnessNotAllowed(Activity activity, AlarmManagement alarmManagement, AppSettings appSettings, GrantIntentListener listener) {
        boolean usesBrightness = false;
        if (appSettings.lightUseBrightness) {
            for (AlarmSettings alarmSettings : alarmManagement.alarmSettingsList)
                usesBrightness |= alarmSettings.lightActive;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        listener.intentIfNeeded(usesBrightness && !BrightnessManager.checkAllowed(activity), intent);
    }

    /**
     * Opens the full free app, or its store page when it is not installed.
     */
    public static void launchFreeVersion(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.gallatra.gentlewakeup");
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gallatra.gentlewakeup" + addReferrer("get_gentle_wakeup")));
        context.startActivity(intent);
    }

    public static void moreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.MORE_APPS_LINK)));
    }

    public static void openSurvey(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLSfT2iCvfwfJ_G2eL1_-Ev2Hl1F8iqyyru0qtD7glHOOOOWiNw/viewform?usp=sf_link")));
    }

    public static void readArticles(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/articles/")));
    }

    /**
     * Offers the download link for sharing.
     */
    public static void recommendApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getDownloadLink(context) + addReferrer("share"));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void demoVideo(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/alarm/demo-video")));
    }

    /**
     * Logs that the user went for a premium feature from the preference.
     */
    public static void firebaseLogLockedPreference(Context context, Preference preference) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("preference_key", preference.getKey());
        AppEventsLogger.newLogger(context).logEvent("my_lock", bundle);
        debugLogger.addLog("Event", "my_lock " + preference.getKey());
    }

    /**
     * Opens a mail to the support with the device, the settings, the alarms and the recent log.
     */
    public static void sendFeedback(Activity activity, Context context, AlarmManagement alarmManagement, AppSettings appSettings) {
        String body = "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + "\n\n" + appSettings.toString() + "\n\n" + alarmManagement.alarmSettingsList.toString()
                + "\n\n" + debugLogger.getAllLogs();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppNameAndVersion(context, true, appSettings));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /**
     * Like sendExceptionDebugLogger, with the message and all settings added to the report.
     */
    public static void sendExceptionWithAllInfos(Context context, Exception e, String title, String message, AlarmManagement alarmManagement, AppSettings appSettings, boolean withLogs) {
        sendExceptionDebugLogger(context, e, title + ": " + message + "\n" + appSettings + "\n" + alarmManagement.alarmSettingsList, withLogs);
    }

    /**
     * The entry that asks for help with translating: removed from parent when no help is needed.
     */
    public static void setupTranlationPreference(PreferenceFragment fragment, final Context context, String key, PreferenceGroup parent) {
        Preference translation = fragment.findPreference(key);
        if (!translationHelpNeeded()) {
            parent.removePreference(translation);
        } else {
            translation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openTranslationSupport(context);
                    return true;
                }
            });
        }
    }
}

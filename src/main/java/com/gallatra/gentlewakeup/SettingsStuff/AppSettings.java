/*
 * Holds every user-adjustable setting of the app as public fields with defaults. It also holds the
 * catalogue of in-app products, bundles and the subscription that decide which features are
 * unlocked. The constructor builds the catalogue, fills the ten clothing profiles and picks units
 * from the device locale. getSettings then loads stored values over those defaults, and
 * putSettings writes them back through an editor under the same keys. Unlock checks read flags and
 * trial end dates from SharedPreferences, using keys built from product IDs with any discount
 * suffix stripped. The three changeUnit methods convert each threshold through a base unit before
 * switching the stored unit.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.BundleInfo;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements Serializable, so every non-transient field, including the handlers and product lists,
 * must itself be serializable for an instance to be written out.
 */
public class AppSettings implements Serializable {
    /**
     * Clock info settings for the main screen, persisted with an empty key suffix;
     * nightModeClockInfoHandler below is a second instance persisted with the suffix _nightMode.
     */
    public ClockInfoHandler clockInfoHandler = new ClockInfoHandler();

    /**
     * Only a default: the constructor replaces it with the system 12/24-hour choice, and
     * getSettings may replace that again with a stored value. It also selects the pattern built in
     * getNextTimeFormatString.
     */
    public boolean show24hours = true;

    public boolean osNotification = true;
    public boolean osNotificationSticky = false;
    public boolean chargingAdvices = true;
    public boolean autoHideButtons = true;
    /**
     * Half-transparent red: alpha 128 of 255, red 255, green and blue 0, packed into one ARGB int.
     */
    public int textColor = Color.argb(128, 255, 0, 0);
    public float infoAlpha = 0.5F;
    public float infoAlphaNightMode = 0.25F;
    public float infoAlphaNightModeMoon = 0.5F;
    public float infoAlphaWakeupShow = 1.0F;

    public boolean nightModeScreenSaver = true;
    public float nightModeZoom = 0.85F;
    public boolean nightModeWrapText = false;

    public int rampLampSpeed = 6;
    public int lightMaxChangeSpeed = 8;
    public float soundMaxChangeSpeed = 3.0F;
    public float lightAlpha = 1.0F;
    public float offAlpha = 0.5F;
    /**
     * Starts as the negation of Tools.isSeperateApp(), evaluated when the instance is created; a
     * stored value read in getSettings replaces it.
     */
    public boolean lightUseBrightness = !Tools.isSeperateApp();
    public int lightBrightness = 255;
    public int offBrightness = 10;
    public String flashLightCameraId = "";
    public boolean testExtensionTaken = false;

    /**
     * Unit in which all temperature thresholds here and in the clothing profiles are expressed.
     * Change it only through changeUnitTemperature, which converts those values; assigning it
     * directly would leave them read in the wrong unit.
     */
    public String temperatureUnit = "celsius"; //celsius, fahrenheit
    /**
     * A temperature difference rather than a point on the scale, so changeUnitTemperature converts
     * it without the scale offset.
     */
    public float feelsLikeMinDiff = 3.0F;
    public float humiditySymbolTempStart = 19.0F;
    public float humiditySymbol2TempStart = 28.0F;
    public float humiditySymbolTempOrientation = 30.0F;
    public float humiditySymbolTempOrientation2 = 30.0F;
    public int humiditySymbolMinRH = 45;
    public int humiditySymbolMinRH2 = 80;
    public float windySymbolMinSpeed = 7.0F;
    public float windySymbolMinSpeed2 = 12.0F;
    public float windySymbolMinGust = 9.0F;
    public float windySymbolMinGust2 = 14.0F;
    /**
     * Same rule as temperatureUnit: the wind thresholds here and the raincoat wind limits in each
     * clothing profile are in this unit, and changeUnitWindSpeed keeps them consistent.
     */
    public String windSpeedUnit = "meterPerS"; //meterPerS, mph, kmh
    /**
     * Unit of the rain and snow intensity thresholds here and of the precipitation limits in each
     * clothing profile; switch it through changeUnitRainVolume.
     */
    public String rainVolumeUnit = "mm"; //mm, inch
    public float lightRainMaxIntensity = 2.5F;
    public float heavyRainMinIntensity = 7.6F;
    public float lightSnowMaxIntensity = 2.5F;
    public float heavySnowMinIntensity = 7.6F;
    public int weatherSlideDuration = 3;
    public int weatherPresentDuration = 8;
    public boolean weatherShowCurrent = true;
    public boolean weatherNextDayOnEvening = true;
    public boolean weatherStartWeek = false;
    public long skipTimeStamp = 0L;

    public boolean nightModeSoundActive = true;
    public float nightModeSoundVolume = 0.3F;
    public ClockInfoHandler nightModeClockInfoHandler = new ClockInfoHandler();
    /**
     * Persisted under the key nightModeSoundUseSystemVolume rather than the field name;
     * getSettings and putSettings must keep using that same key.
     */
    public boolean soundUseSystemVolume = true;

    /**
     * Built-in night-mode sound source, persisted with the suffix _nightMode.
     */
    public SoundProviderHandler nightModeSoundProviderHandler = new SoundProviderHandler(SoundProviderHandler.SoundProviderType.INTERN, "waves", "", "soundAll");

    /**
     * Its fallText is replaced by a localized string in the constructor; persisted with the suffix
     * _sleepTimer.
     */
    public FallSettingsHandler sleepTimerFallSettingsHandler = new FallSettingsHandler("owl");
    public String sleepTimerWhenFinished = "displayOff";

    /**
     * Its fallText is also set in the constructor; persisted with the suffix _powerNap.
     */
    public FallSettingsHandler powerNapFallSettingsHandler = new FallSettingsHandler("waves");
    /**
     * Adjusted in the constructor after init(context); persisted with the suffix _powerNapWakeup.
     */
    public AlarmSettings powerNapWakeupSettings = new AlarmSettings();

    /**
     * One clothing profile per weather activity. Sizing with NUM_WEATHER_ACTIVITIES works even
     * though it is declared further down, because a static final int with a constant value is set
     * before any instance initializer runs. Elements stay null until the constructor fills them.
     */
    public WeatherClothesSettingsHandler[] clothSettingsHandler = new WeatherClothesSettingsHandler[NUM_WEATHER_ACTIVITIES];
    /**
     * Index into clothSettingsHandler of the selected profile; toString reads the profile at this
     * index, so it has to stay within 0 to NUM_WEATHER_ACTIVITIES - 1.
     */
    public int clothIndex = 0;
    public boolean showClothesSymbols = true;
    public boolean selectWeatherActivity = true;

    /**
     * The constructor initializes indexes 0 to 9 by position. A smaller value would throw
     * ArrayIndexOutOfBoundsException there, and a larger one would leave the extra profiles
     * constructed but without any init call.
     */
    public static final int NUM_WEATHER_ACTIVITIES = 10;

    /**
     * Yearly subscription ID ending with AUTO_DISCOUNT. removeAnyDiscountID therefore turns it
     * into the same ID as SUBSCIPTION_FREE_UPDATES_MONTHLY, so both read and write one unlocked_
     * key.
     */
    public final String SUBSCRIPTION_FREE_UPDATES_YEARLY        = "gentlewakeup.subscription.auto_discount";
    /**
     * Suffix marking a discounted variant of a product ID. Each preference key below is built from
     * the ID with this suffix removed, so a discounted purchase and the regular one share one
     * unlock flag, trial date and discount date.
     */
    final String       AUTO_DISCOUNT                            = ".auto_discount";
    /**
     * The product entries are created in the constructor because their titles come from string
     * resources.
     */
    public InAppInfo PRODUCT_ALARM;
    public InAppInfo PRODUCT_SLEEP_TIMER;
    public InAppInfo PRODUCT_NIGHT_MODE;
    public InAppInfo PRODUCT_POWER_NAP;
    public InAppInfo PRODUCT_WEATHER;
    public InAppInfo PRODUCT_NOADS;
    public InAppInfo PRODUCT_SOFT_LIGHT;
    /**
     * The order of this list is the order of the lines produced by getUnlockedFeatureNames.
     */
    public ArrayList<InAppInfo> ALL_PRODUCTS;
    public BundleInfo BUNDLE_ALARMS_NOADS;
    public BundleInfo BUNDLE_ALARMS_WEATHER_NOADS;
    public BundleInfo BUNDLE_SLEEP;
    public BundleInfo BUNDLE_NIGHT;
    public BundleInfo BUNDLE_NIGHT_AND_DAY;
    /**
     * isUnlockedByABundle checks only the bundles in this list; a bundle left out unlocks nothing
     * through that path.
     */
    public ArrayList<BundleInfo> ALL_BUNDLES;
    /**
     * Checked in isUnlockedWithoutTrial together with Tools.getInitialVersion(settings).
     */
    ArrayList<InAppInfo>         earlyAdaptorsFree;
    /**
     * Checked in isUnlockedWithoutTrial together with the plain unlocked preference flag; it holds
     * every product except PRODUCT_NOADS.
     */
    ArrayList<InAppInfo>         earlyAdaptorsFreeWithOldUnlock;
    public InAppInfo              SUBSCIPTION_FREE_UPDATES_MONTHLY;
    /**
     * Filled in the constructor with the monthly subscription only.
     */
    ArrayList<InAppInfo>          allSubscriptions;

    /**
     * Needs a Context for string resources and the system time format. The steps are ordered: the
     * catalogue first, then the clothing profiles, then the locale unit switch. The unit switch
     * converts those profiles and would reach null elements if it ran earlier.
     */
    public AppSettings(Context context) {
        PRODUCT_ALARM           = new InAppInfo("gentlewakeup.alarm",           context.getString(R.string.alarms));
        PRODUCT_SLEEP_TIMER     = new InAppInfo("gentlewakeup.sleeptimer",      context.getString(R.string.sleep_timer));
        PRODUCT_NIGHT_MODE      = new InAppInfo("gentlewakeup.nightmode",       context.getString(R.string.night_clock));
        PRODUCT_POWER_NAP       = new InAppInfo("gentlewakeup.powernap",        context.getString(R.string.power_nap));
        PRODUCT_WEATHER         = new InAppInfo("gentlewakeup.weather",         context.getString(R.string.weather_forecast));
        PRODUCT_NOADS           = new InAppInfo("gentlewakeup.noads",           context.getString(R.string.remove_ads));
        PRODUCT_SOFT_LIGHT      = new InAppInfo("gentlewakeup.softlight",       context.getString(R.string.soft_light));

        ALL_PRODUCTS = new ArrayList<>(0);
        ALL_PRODUCTS.add(PRODUCT_ALARM);
        ALL_PRODUCTS.add(PRODUCT_SLEEP_TIMER);
        ALL_PRODUCTS.add(PRODUCT_NIGHT_MODE);
        ALL_PRODUCTS.add(PRODUCT_POWER_NAP);
        ALL_PRODUCTS.add(PRODUCT_WEATHER);
        ALL_PRODUCTS.add(PRODUCT_NOADS);
        ALL_PRODUCTS.add(PRODUCT_SOFT_LIGHT);

        // Each bundle lists the products it unlocks; isUnlockedByABundle matches a requested
        // product against these lists by ID.
        BUNDLE_ALARMS_NOADS = new BundleInfo("gentlewakeup.bundle_alarms_noads", context.getString(R.string.wakeup_bundle));
        BUNDLE_ALARMS_NOADS.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_ALARMS_NOADS.bundleProducts.add(PRODUCT_NOADS);

        BUNDLE_ALARMS_WEATHER_NOADS = new BundleInfo("gentlewakeup.bundle_alarms_noads_weather", context.getString(R.string.good_morning_bundle));
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_WEATHER);
        BUNDLE_ALARMS_WEATHER_NOADS.bundleProducts.add(PRODUCT_NOADS);

        BUNDLE_SLEEP = new BundleInfo("gentlewakeup.bundle_sleep", context.getString(R.string.sleep_bundle));
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_SLEEP_TIMER);
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_POWER_NAP);
        BUNDLE_SLEEP.bundleProducts.add(PRODUCT_NOADS);

        BUNDLE_NIGHT = new BundleInfo("gentlewakeup.bundle_night", context.getString(R.string.night_bundle));
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_NIGHT_MODE);
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_SOFT_LIGHT);
        BUNDLE_NIGHT.bundleProducts.add(PRODUCT_NOADS);

        // Contains all seven single products, so owning this bundle unlocks everything in
        // ALL_PRODUCTS.
        BUNDLE_NIGHT_AND_DAY = new BundleInfo("gentlewakeup.features_bundle_1", context.getString(R.string.night_day_bundle));
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_ALARM);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_SLEEP_TIMER);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_NIGHT_MODE);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_POWER_NAP);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_WEATHER);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_SOFT_LIGHT);
        BUNDLE_NIGHT_AND_DAY.bundleProducts.add(PRODUCT_NOADS);

        ALL_BUNDLES = new ArrayList<>(0);
        ALL_BUNDLES.add(BUNDLE_ALARMS_NOADS);
        ALL_BUNDLES.add(BUNDLE_ALARMS_WEATHER_NOADS);
        ALL_BUNDLES.add(BUNDLE_SLEEP);
        ALL_BUNDLES.add(BUNDLE_NIGHT);
        ALL_BUNDLES.add(BUNDLE_NIGHT_AND_DAY);

        //Free when the app was first installed before version 270
        earlyAdaptorsFree = new ArrayList<>(0);
        earlyAdaptorsFree.add(PRODUCT_WEATHER);
        earlyAdaptorsFree.add(PRODUCT_SOFT_LIGHT);

        //Free when the old single "unlocked" flag is set
        earlyAdaptorsFreeWithOldUnlock = new ArrayList<>(0);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_ALARM);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_SLEEP_TIMER);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_NIGHT_MODE);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_POWER_NAP);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_WEATHER);
        earlyAdaptorsFreeWithOldUnlock.add(PRODUCT_SOFT_LIGHT);

        // Owning this subscription unlocks any product in isUnlockedWithoutTrial, whatever ID is
        // asked for.
        SUBSCIPTION_FREE_UPDATES_MONTHLY = new InAppInfo("gentlewakeup.subscription", context.getString(R.string.updates_included));
        allSubscriptions = new ArrayList<>(0);
        allSubscriptions.add(SUBSCIPTION_FREE_UPDATES_MONTHLY);

        // Takes the system 12/24-hour choice; a stored value read later in getSettings overrides
        // it.
        show24hours = DateFormat.is24HourFormat(context);
        // Every element is created before any init call, so the fixed indexes below are non-null.
        for (int i=0; i<clothSettingsHandler.length; i++)
            clothSettingsHandler[i] = new WeatherClothesSettingsHandler();
        // Each fixed index gets its own preset. getSettings and putSettings key profile i with v3_
        // plus i, so moving a preset to another index would pair it with another profile's stored
        // values.
        clothSettingsHandler[0].initWalking(context);
        clothSettingsHandler[1].initWalkingFastFreeze(context);
        clothSettingsHandler[2].initWalkingSlowFreeze(context);
        clothSettingsHandler[3].initBeachMediumSkin(context);
        clothSettingsHandler[4].initBeachLightSkin(context);
        clothSettingsHandler[5].initBeachDarkSkin(context);
        clothSettingsHandler[6].initStanding(context);
        clothSettingsHandler[7].initJogging(context);
        clothSettingsHandler[8].initBicycle(context);
        clothSettingsHandler[9].initChildrenSchool(context);

        // The defaults above are in Celsius, metres per second and millimetres. A US locale
        // converts all three, DE converts only wind speed to km/h, and any other country keeps
        // them. compareToIgnoreCase == 0 makes the country match case-insensitive.
        if (Locale.getDefault().getCountry().compareToIgnoreCase("US")==0) {
            changeUnitTemperature("fahrenheit");
            changeUnitWindSpeed("mph");
            changeUnitRainVolume("inch");
        } else if (Locale.getDefault().getCountry().compareToIgnoreCase("DE")==0) {
            changeUnitWindSpeed("kmh");
        }

        // Localized labels are assigned here because the field initializers have no Context.
        sleepTimerFallSettingsHandler.fallText = context.getString(R.string.sleep_timer);
        powerNapFallSettingsHandler.fallText = context.getString(R.string.power_nap);

        // init runs first and the power-nap values are set after it, so they take the place of
        // whatever init left in those fields.
        powerNapWakeupSettings.init(context);
        powerNapWakeupSettings.lightStartMinutes = -5;
        powerNapWakeupSettings.lightRampDurationMinutes = 5;
        powerNapWakeupSettings.soundForceSpeakers = false;
        powerNapWakeupSettings.weatherAnimation = false;
    }

    /**
     * Builds a time pattern from show24hours: true gives HH:mm, false gives h:mm a. In the common
     * date-format letters, H is the 0–23 hour, h the 1–12 hour and a the AM/PM marker.
     */
    public String getNextTimeFormatString() {
        String format = "";
        if (show24hours) {
            format += "H";
            format += "H";
        } else
            format += "h";
        format += ":mm";
        if (!show24hours) {
            format += " a";
        }
        return format;
    }

    /**
     * A product counts as unlocked when any path in isUnlockedWithoutTrial owns it, or when its
     * trial end date is still in the future.
     */
    public boolean isUnlocked(String strProduct, SharedPreferences settings) {
        return (isUnlockedWithoutTrial(strProduct, settings) || isTrial(strProduct, settings));
    }

    /**
     * Only strProduct has its discount suffix removed; list entries are compared as they are,
     * which matches because the catalogue IDs carry no suffix. An empty list gives false.
     */
    public boolean containedInArrayList(ArrayList<InAppInfo> arrayList, String strProduct) {
        strProduct = removeAnyDiscountID(strProduct);
        for (InAppInfo inAppInfo : arrayList) {
            if (inAppInfo.productId.equals(strProduct))
                return true;
        }
        return false;
    }

    public boolean containedInBundle(BundleInfo bundleInfo, String strProduct) {
        return containedInArrayList(bundleInfo.bundleProducts, strProduct);
    }

    /**
     * Returns true at the first owned bundle that contains the product, and false when no owned
     * bundle does.
     */
    public boolean isUnlockedByABundle(String strProduct, SharedPreferences settings) {
        //Iterate over all bundles and return true if an unlocked bundle contains the product
        for (BundleInfo bundleInfo : ALL_BUNDLES) {
            // Ownership is tested before membership, so an unowned bundle costs one preference
            // read and no list scan.
            if (getUnlocked(bundleInfo.productId, settings)) {
                if (containedInBundle(bundleInfo, strProduct))
                    return true;
            }
        }
        return false;
    }

    /**
     * Five ways to own a product, tried left to right with short-circuit ||: its own flag, the
     * monthly subscription flag (which ignores strProduct), an owned bundle, an initial version
     * below 270 for the early-adopter list, and the legacy unlocked flag for the older product
     * list. Trials are not considered here.
     */
    public boolean isUnlockedWithoutTrial(String strProduct, SharedPreferences settings) {
        return (getUnlocked(strProduct, settings)) ||
               (getUnlocked(SUBSCIPTION_FREE_UPDATES_MONTHLY.productId, settings)) ||
               (isUnlockedByABundle(strProduct, settings)) ||
               (Tools.getInitialVersion(settings)<270 && containedInArrayList(earlyAdaptorsFree, strProduct)) ||
               (containedInArrayList(earlyAdaptorsFreeWithOldUnlock, strProduct) && settings.getBoolean("unlocked", false));
    }

    /**
     * True only while the product is not owned and the current time is before getEndDate. With no
     * stored end date getEndDate yields 0, so no trial is active.
     */
    public boolean isTrial(String strProduct, SharedPreferences settings) {
        return (!isUnlockedWithoutTrial(strProduct, settings) && System.currentTimeMillis()<getEndDate(strProduct, settings));
    }

    /**
     * Whole days remaining, truncated: an end 2 days and 20 hours away gives 2, and anything under
     * a day gives 0. A past end date makes the difference negative, and Math.max lifts it to 0.
     * Ownership is not checked.
     */
    public long getTrialDaysLeft(String strProduct, SharedPreferences settings) {
        long lastDate = getEndDate(strProduct, settings);
        long daysLeft = TimeUnit.MILLISECONDS.toDays(lastDate-System.currentTimeMillis());
        return Math.max(0, daysLeft);
    }

    /**
     * The key is unlocked_ plus the ID without its discount suffix; a missing key reads as false.
     */
    private boolean getUnlocked(String strProduct, SharedPreferences settings) {
        return settings.getBoolean("unlocked_"+removeAnyDiscountID(strProduct), false);
    }

    /**
     * Only queues the value on the editor; the caller must commit or apply it for it to be stored.
     */
    public void setUnlocked(String strProduct, SharedPreferences.Editor editor, boolean unlocked) {
        editor.putBoolean("unlocked_"+removeAnyDiscountID(strProduct), unlocked);
    }

    /**
     * Reads testEndDate_ for the stripped ID, 0 when absent, and caps the result at 31 days from
     * now, so a stored date further ahead counts as 31 days. 31*24*3600 = 2,678,400 fits in an
     * int, but times 1000 gives 2,678,400,000, past the int maximum, which is why the last factor
     * is the long 1000L.
     */
    public long getEndDate(String productId, SharedPreferences settings) {
        productId = removeAnyDiscountID(productId);
        productId = removeAnyDiscountID(productId);
        long lastDate = settings.getLong("testEndDate_"+productId, 0);
        //Make sure to cut testdays to 31 maximum
        long max31days = System.currentTimeMillis() + 31*24*3600*1000L;
        return Math.min(max31days, lastDate);
    }

    /**
     * Stores an absolute end time in milliseconds, the scale isTrial compares against
     * System.currentTimeMillis; it is only queued on the editor.
     */
    public void setEndDate(String strProduct, SharedPreferences.Editor editor, long endDate) {
        editor.putLong("testEndDate_"+removeAnyDiscountID(strProduct), endDate);
    }

    /**
     * Accepts an ID with or without the discount suffix and stores the start time under
     * discountDate_ plus the stripped ID.
     */
    public void setDiscountDate(String productIdWithDiscount, SharedPreferences.Editor editor, long discountStart) {
        String productId = removeAnyDiscountID(productIdWithDiscount);
        editor.putLong("discountDate_"+productId, discountStart);
    }

    public long getDiscountDate(String productId, SharedPreferences settings) {
        return settings.getLong("discountDate_"+removeAnyDiscountID(productId), 0);
    }

    /**
     * True while less than one whole day has passed since the stored discount start, because
     * TimeUnit.toDays truncates: 10 hours after gives 0 and true, 30 hours gives 1 and false. A
     * missing date reads as 0 and fails the > 0 test. A start less than a day in the future also
     * truncates to 0 and counts.
     */
    public boolean hasDiscount(String productId, SharedPreferences settings) {
        long discountDate = getDiscountDate(productId, settings);
        return (discountDate>0 && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()-discountDate)==0) ;
    }

    /**
     * Returns one line per owned product in ALL_PRODUCTS order, each a plus sign, a space, the
     * title and a newline; trials are not counted. When nothing is owned the result is null, not
     * an empty string, so callers must check for null.
     */
    public String getUnlockedFeatureNames(Context context) {
        String buyableFeatures = null;
        for (InAppInfo inAppInfo : ALL_PRODUCTS) {
            // The preferences are fetched again through Tools.getSettings on each iteration.
            if (isUnlockedWithoutTrial(inAppInfo.productId, Tools.getSettings(context))) {
                if (buyableFeatures==null)
                    buyableFeatures = "";
                buyableFeatures += "+ " + inAppInfo.title + "\n";
            }
        }
        return buyableFeatures;
    }

    /**
     * Appends the suffix unconditionally, so an ID that already has it would get it twice, and
     * removeAnyDiscountID takes off only one.
     */
    public String addDiscountID(String productId) {
        return productId + AUTO_DISCOUNT;
    }

    public boolean hasDiscountID(String productId) {
        return productId.endsWith(AUTO_DISCOUNT);
    }

    /**
     * Removes the suffix once if present, otherwise returns the ID unchanged; an ID ending in
     * .auto_discount loses those 14 characters.
     */
    public String removeAnyDiscountID(String productId) {
        if (hasDiscountID(productId))
            productId = productId.substring(0, productId.length()-AUTO_DISCOUNT.length());
        return productId;
    }

    /**
     * Strips the suffix from each list item but not from strProduct, so strProduct must be passed
     * without it to match. An empty list gives false.
     */
    public boolean containsWithoutDiscount(List<String> stringList, String strProduct) {
        for (String strItem : stringList) {
            if (removeAnyDiscountID(strItem).equals(strProduct))
                return true;
        }
        return false;
    }

    /**
     * Loads stored values over the current ones, using each current value as the default for a
     * missing key. The unit changes run first and convert the in-memory values into the stored
     * units. Any threshold without a stored value then ends up in the same unit as the values read
     * afterwards.
     */
    public void getSettings(SharedPreferences settings) {
        // The default passed is the current unit, so when no unit key is stored the call converts
        // to the same unit.
        changeUnitTemperature(settings.getString("temperatureUnit", this.temperatureUnit));
        changeUnitWindSpeed(settings.getString("windSpeedUnit", this.windSpeedUnit));
        changeUnitRainVolume(settings.getString("rainVolumeUnit", this.rainVolumeUnit));

        show24hours = settings.getBoolean("show24hours", show24hours);
        // Sub-handlers read their own keys; the second argument is a key suffix that must match
        // the one used in putSettings.
        clockInfoHandler.getSettings(settings, "");
        chargingAdvices = settings.getBoolean("chargingAdvices", chargingAdvices);
        autoHideButtons = settings.getBoolean("autoHideButtons", autoHideButtons);
        osNotification = settings.getBoolean("osNotification", osNotification);
        osNotificationSticky = settings.getBoolean("osNotificationSticky", osNotificationSticky);
        textColor = settings.getInt("textColor", textColor);
        infoAlpha = settings.getFloat("infoAlpha", infoAlpha);
        infoAlphaNightMode = settings.getFloat("infoAlphaNightMode", infoAlphaNightMode);
        infoAlphaNightModeMoon = settings.getFloat("infoAlphaNightModeMoon", infoAlphaNightModeMoon);
        infoAlphaWakeupShow = settings.getFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);

        nightModeScreenSaver = settings.getBoolean("nightModeScreenSaver", nightModeScreenSaver);
        nightModeZoom = settings.getFloat("nightModeZoom", nightModeZoom);
        nightModeWrapText = settings.getBoolean("nightModeWrapText", nightModeWrapText);

        rampLampSpeed = settings.getInt("rampLampSpeed", rampLampSpeed);
        lightMaxChangeSpeed = settings.getInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
        soundMaxChangeSpeed = settings.getFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
        lightAlpha = settings.getFloat("lightAlpha", lightAlpha);
        offAlpha = settings.getFloat("offAlpha", offAlpha);
        lightUseBrightness = settings.getBoolean("lightUseBrightness", lightUseBrightness);
        lightBrightness = settings.getInt("lightBrightness", lightBrightness);
        offBrightness = settings.getInt("offBrightness", offBrightness);
        flashLightCameraId = settings.getString("flashLightCameraId", flashLightCameraId);
        testExtensionTaken = settings.getBoolean("testExtensionTaken", testExtensionTaken);
        feelsLikeMinDiff = settings.getFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        humiditySymbolTempStart = settings.getFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        humiditySymbol2TempStart = settings.getFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        humiditySymbolTempOrientation = settings.getFloat("humiditySymbolTempOrientation", humiditySymbolTempOrientation);
        humiditySymbolTempOrientation2 = settings.getFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        humiditySymbolMinRH = settings.getInt("humiditySymbolMinRH", humiditySymbolMinRH);
        humiditySymbolMinRH2 = settings.getInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        windySymbolMinSpeed = settings.getFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        windySymbolMinSpeed2 = settings.getFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        windySymbolMinGust = settings.getFloat("windySymbolMinGust", windySymbolMinGust);
        windySymbolMinGust2 = settings.getFloat("windySymbolMinGust2", windySymbolMinGust2);

        lightRainMaxIntensity = settings.getFloat("lightRainMaxIntensity", lightRainMaxIntensity);
        heavyRainMinIntensity = settings.getFloat("heavyRainMinIntensity", heavyRainMinIntensity);
        lightSnowMaxIntensity = settings.getFloat("lightSnowMaxIntensity", lightSnowMaxIntensity);
        heavySnowMinIntensity = settings.getFloat("heavySnowMinIntensity", heavySnowMinIntensity);
        weatherSlideDuration = settings.getInt("weatherSlideDuration", weatherSlideDuration);
        weatherPresentDuration = settings.getInt("weatherPresentDuration", weatherPresentDuration);
        weatherShowCurrent = settings.getBoolean("weatherShowCurrent", weatherShowCurrent);
        weatherNextDayOnEvening = settings.getBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        weatherStartWeek = settings.getBoolean("weatherStartWeek", weatherStartWeek);
        clothIndex = settings.getInt("clothIndex", clothIndex);
        for (int i=0; i<clothSettingsHandler.length; i++) {
            // Profile i reads keys built with v3_ plus i, from v3_0 to v3_9, the same parts
            // putSettings writes with.
            clothSettingsHandler[i].getSettings(settings, "v3_" + String.valueOf(i));
        }
        showClothesSymbols = settings.getBoolean("showClothesSymbols", showClothesSymbols);
        selectWeatherActivity = settings.getBoolean("selectWeatherActivity", selectWeatherActivity);
        skipTimeStamp = settings.getLong("skipTimeStamp", skipTimeStamp);

        nightModeSoundActive = settings.getBoolean("nightModeSoundActive", nightModeSoundActive);
        nightModeSoundProviderHandler.getSettings(settings, "_nightMode");
        nightModeSoundVolume = settings.getFloat("nightModeSoundVolume", nightModeSoundVolume);
        nightModeClockInfoHandler.getSettings(settings, "_nightMode");
        soundUseSystemVolume = settings.getBoolean("nightModeSoundUseSystemVolume", soundUseSystemVolume);

        sleepTimerFallSettingsHandler.getSettings(settings, "_sleepTimer");
        sleepTimerWhenFinished = settings.getString("sleepTimerWhenFinished", sleepTimerWhenFinished);

        powerNapFallSettingsHandler.getSettings(settings, "_powerNap");
        powerNapWakeupSettings.getSettings(settings, "_powerNapWakeup");
    }

    /**
     * Writes each setting under the key getSettings reads, including the three unit strings, so
     * values and their units are stored together. Nothing is saved until the caller commits or
     * applies the editor.
     */
    public void putSettings(SharedPreferences.Editor editor) {
        editor.putBoolean("show24hours", show24hours);
        clockInfoHandler.putSettings(editor, "");
        editor.putBoolean("osNotification", osNotification);
        editor.putBoolean("osNotificationSticky", osNotificationSticky);
        editor.putBoolean("chargingAdvices", chargingAdvices);
        editor.putBoolean("autoHideButtons", autoHideButtons);
        editor.putInt("textColor", textColor);
        editor.putFloat("infoAlpha", infoAlpha);
        editor.putFloat("infoAlphaNightMode", infoAlphaNightMode);
        editor.putFloat("infoAlphaNightModeMoon", infoAlphaNightModeMoon);
        editor.putFloat("infoAlphaWakeupShow", infoAlphaWakeupShow);

        editor.putBoolean("nightModeScreenSaver", nightModeScreenSaver);
        editor.putFloat("nightModeZoom", nightModeZoom);
        editor.putBoolean("nightModeWrapText", nightModeWrapText);

        editor.putInt("rampLampSpeed", rampLampSpeed);
        editor.putInt("lightMaxChangeSpeed", lightMaxChangeSpeed);
        editor.putFloat("soundMaxChangeSpeed", soundMaxChangeSpeed);
        editor.putFloat("lightAlpha", lightAlpha);
        editor.putFloat("offAlpha", offAlpha);
        editor.putBoolean("lightUseBrightness", lightUseBrightness);
        editor.putInt("lightBrightness", lightBrightness);
        editor.putInt("offBrightness", offBrightness);
        editor.putString("flashLightCameraId", flashLightCameraId);
        editor.putBoolean("testExtensionTaken", testExtensionTaken);

        editor.putString("temperatureUnit", temperatureUnit);
        editor.putFloat("feelsLikeMinDiff", feelsLikeMinDiff);
        editor.putFloat("humiditySymbolTempStart", humiditySymbolTempStart);
        editor.putFloat("humiditySymbol2TempStart", humiditySymbol2TempStart);
        editor.putFloat("humiditySymbolTempOrientation", humiditySymbolTempOrientation);
        editor.putFloat("humiditySymbolTempOrientation2", humiditySymbolTempOrientation2);
        editor.putInt("humiditySymbolMinRH", humiditySymbolMinRH);
        editor.putInt("humiditySymbolMinRH2", humiditySymbolMinRH2);
        editor.putFloat("windySymbolMinSpeed", windySymbolMinSpeed);
        editor.putFloat("windySymbolMinSpeed2", windySymbolMinSpeed2);
        editor.putFloat("windySymbolMinGust", windySymbolMinGust);
        editor.putFloat("windySymbolMinGust2", windySymbolMinGust2);
        editor.putString("windSpeedUnit", windSpeedUnit);
        editor.putString("rainVolumeUnit", rainVolumeUnit);

        editor.putFloat("lightRainMaxIntensity", lightRainMaxIntensity);
        editor.putFloat("heavyRainMinIntensity", heavyRainMinIntensity);
        editor.putFloat("lightSnowMaxIntensity", lightSnowMaxIntensity);
        editor.putFloat("heavySnowMinIntensity", heavySnowMinIntensity);
        editor.putInt("weatherSlideDuration", weatherSlideDuration);
        editor.putInt("weatherPresentDuration", weatherPresentDuration);
        editor.putBoolean("weatherShowCurrent", weatherShowCurrent);
        editor.putBoolean("weatherNextDayOnEvening", weatherNextDayOnEvening);
        editor.putBoolean("weatherStartWeek", weatherStartWeek);

        editor.putInt("clothIndex", clothIndex);
        // Must use the same v3_ plus index key parts as getSettings, or the profiles would load
        // each other's values.
        for (int i=0; i<clothSettingsHandler.length; i++) {
            clothSettingsHandler[i].putSettings(editor, "v3_" + String.valueOf(i));
        }
        editor.putBoolean("showClothesSymbols", showClothesSymbols);
        editor.putBoolean("selectWeatherActivity", selectWeatherActivity);

        editor.putLong("skipTimeStamp", skipTimeStamp);

        editor.putBoolean("nightModeSoundActive", nightModeSoundActive);
        nightModeSoundProviderHandler.putSettings(editor, "_nightMode");
        editor.putFloat("nightModeSoundVolume", nightModeSoundVolume);
        nightModeClockInfoHandler.putSettings(editor, "_nightMode");
        editor.putBoolean("nightModeSoundUseSystemVolume", soundUseSystemVolume);

        sleepTimerFallSettingsHandler.putSettings(editor, "_sleepTimer");
        editor.putString("sleepTimerWhenFinished", sleepTimerWhenFinished);

        powerNapFallSettingsHandler.putSettings(editor, "_powerNap");
        powerNapWakeupSettings.putSettings(editor, "_powerNapWakeup");
    }

    /**
     * Debug text of the fields. Of the clothing profiles only the one at clothIndex is shown, and
     * the current time in milliseconds is included as well.
     */
    @Override
    public String toString() {
        return "AppSettings{" +
                clockInfoHandler.toString() +
                ", show24hours=" + show24hours +
                ", osNotification=" + osNotification +
                ", osNotificationSticky=" + osNotificationSticky +
                ", chargingAdvices=" + chargingAdvices +
                ", autoHideButtons=" + autoHideButtons +
                ", textColor=" + textColor +
                ", infoAlpha=" + infoAlpha +
                ", infoAlphaNightMode=" + infoAlphaNightMode +
                ", infoAlphaNightModeMoon=" + infoAlphaNightModeMoon +
                ", infoAlphaWakeupShow=" + infoAlphaWakeupShow +
                ", nightModeScreenSaver=" + nightModeScreenSaver +
                ", nightModeZoom=" + nightModeZoom +
                ", nightModeWrapText=" + nightModeWrapText +
                ", rampLampSpeed=" + rampLampSpeed +
                ", lightMaxChangeSpeed=" + lightMaxChangeSpeed +
                ", soundMaxChangeSpeed=" + soundMaxChangeSpeed +
                ", lightAlpha=" + lightAlpha +
                ", offAlpha=" + offAlpha +
                ", lightUseBrightness=" + lightUseBrightness +
                ", lightBrightness=" + lightBrightness +
                ", offBrightness=" + offBrightness +
                ", flashLightCameraId='" + flashLightCameraId + '\'' +
                ", temperatureUnit='" + temperatureUnit + '\'' +
                ", feelsLikeMinDiff='" + feelsLikeMinDiff + '\'' +
                ", humiditySymbolTempStart='" + humiditySymbolTempStart + '\'' +
                ", humiditySymbol2TempStart='" + humiditySymbol2TempStart + '\'' +
                ", humiditySymbolTempOrientation='" + humiditySymbolTempOrientation + '\'' +
                ", humiditySymbolTempOrientation2='" + humiditySymbolTempOrientation2 + '\'' +
                ", humiditySymbolMinRH='" + humiditySymbolMinRH + '\'' +
                ", humiditySymbolMinRH2='" + humiditySymbolMinRH2 + '\'' +
                ", windySymbolMinSpeed='" + windySymbolMinSpeed + '\'' +
                ", windySymbolMinSpeed2='" + windySymbolMinSpeed2 + '\'' +
                ", windySymbolMinGust='" + windySymbolMinGust + '\'' +
                ", windySymbolMinGust2='" + windySymbolMinGust2 + '\'' +
                ", lightRainMaxIntensity='" + lightRainMaxIntensity + '\'' +
                ", heavyRainMinIntensity='" + heavyRainMinIntensity + '\'' +
                ", lightSnowMaxIntensity='" + lightSnowMaxIntensity + '\'' +
                ", heavySnowMinIntensity='" + heavySnowMinIntensity + '\'' +
                ", weatherSlideDuration='" + weatherSlideDuration + '\'' +
                ", weatherPresentDuration='" + weatherPresentDuration + '\'' +
                ", weatherShowCurrent='" + weatherShowCurrent + '\'' +
                ", weatherNextDayOnEvening='" + weatherNextDayOnEvening + '\'' +
                ", weatherStartWeek='" + weatherStartWeek + '\'' +
                ", clothIndex='" + clothIndex + '\'' +
                ", clothSettings='" + clothSettingsHandler[clothIndex].toString() + '\'' +
                ", showClothesSymbols='" + showClothesSymbols + '\'' +
                ", selectWeatherActivity='" + selectWeatherActivity + '\'' +
                ", skipTimeStamp='" + skipTimeStamp + '\'' +
                ", currentTime='" + System.currentTimeMillis() + '\'' +
                ", nightModeSoundVolume='" + nightModeSoundVolume + '\'' +
                ", nightModeSoundActive='" + nightModeSoundActive + '\'' +
                nightModeClockInfoHandler.toString() +
                ", nightModeSoundUseSystemVolume=" + soundUseSystemVolume +
                nightModeSoundProviderHandler.toString() +
                sleepTimerFallSettingsHandler.toString() +
                ", sleepTimerWhenFinished=" + sleepTimerWhenFinished +
                powerNapFallSettingsHandler.toString() +
                powerNapWakeupSettings.toString();
    }

    /**
     * Each threshold goes from the current unit to Celsius and then to newUnit. temperatureUnit is
     * assigned only at the end because every conversion reads the old unit from it. Called with
     * the current unit, each value converts to Celsius and back.
     */
    public void changeUnitTemperature(String newUnit) {
        // The difference is converted by subtracting the converted zero, which cancels a scale
        // offset: with Fahrenheit's 9/5 factor and 32 offset, 3 becomes 37.4 minus 32, so 5.4.
        feelsLikeMinDiff = (float) Tools.celsiusToUnit(Tools.unitToCelsius(feelsLikeMinDiff, temperatureUnit), newUnit) -
                           (float) Tools.celsiusToUnit(Tools.unitToCelsius(0.0, temperatureUnit), newUnit);
        // Point temperatures are converted directly, offset included.
        humiditySymbolTempOrientation = (float) Tools.celsiusToUnit(Tools.unitToCelsius(humiditySymbolTempOrientation, temperatureUnit), newUnit);
        humiditySymbolTempOrientation2 = (float) Tools.celsiusToUnit(Tools.unitToCelsius(humiditySymbolTempOrientation2, temperatureUnit), newUnit);

        humiditySymbolTempStart  = (float) Tools.celsiusToUnit(Tools.unitToCelsius(humiditySymbolTempStart, temperatureUnit), newUnit);
        humiditySymbol2TempStart = (float) Tools.celsiusToUnit(Tools.unitToCelsius(humiditySymbol2TempStart, temperatureUnit), newUnit);

        // Each profile has fourteen temperature limits converted the same way. A new temperature
        // field in WeatherClothesSettingsHandler needs a line here, or it keeps values in the old
        // unit.
        for (int i=0; i<clothSettingsHandler.length; i++) {
            WeatherClothesSettingsHandler settingsHandler = clothSettingsHandler[i];
            settingsHandler.winterJacketMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.winterJacketMaxTemp, temperatureUnit), newUnit);
            settingsHandler.jacketMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.jacketMaxTemp, temperatureUnit), newUnit);
            settingsHandler.sweaterMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.sweaterMaxTemp, temperatureUnit), newUnit);
            settingsHandler.winterPantsMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.winterPantsMaxTemp, temperatureUnit), newUnit);
            settingsHandler.pantsMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.pantsMaxTemp, temperatureUnit), newUnit);
            settingsHandler.rubberBootsMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.rubberBootsMaxTemp, temperatureUnit), newUnit);
            settingsHandler.bootsMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.bootsMaxTemp, temperatureUnit), newUnit);
            settingsHandler.shoesMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.shoesMaxTemp, temperatureUnit), newUnit);
            settingsHandler.wintercapMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.wintercapMaxTemp, temperatureUnit), newUnit);
            settingsHandler.capMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.capMaxTemp, temperatureUnit), newUnit);
            settingsHandler.scarfMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.scarfMaxTemp, temperatureUnit), newUnit);
            settingsHandler.winterglovesMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.winterglovesMaxTemp, temperatureUnit), newUnit);
            settingsHandler.glovesMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.glovesMaxTemp, temperatureUnit), newUnit);
            settingsHandler.glovesthinMaxTemp = (float) Tools.celsiusToUnit(Tools.unitToCelsius(settingsHandler.glovesthinMaxTemp, temperatureUnit), newUnit);
        }
        // Assigned last; moving it up would make the remaining conversions treat values as already
        // in newUnit.
        temperatureUnit = newUnit;
    }

    /**
     * Same pattern through metres per second: each value goes to m/s from windSpeedUnit, then to
     * newUnit, and the unit switches only after all conversions.
     */
    public void changeUnitWindSpeed(String newUnit) {
        windySymbolMinSpeed = (float) Tools.mpsToUnit(Tools.unitToMps(windySymbolMinSpeed, windSpeedUnit), newUnit);
        windySymbolMinSpeed2 = (float) Tools.mpsToUnit(Tools.unitToMps(windySymbolMinSpeed2, windSpeedUnit), newUnit);
        windySymbolMinGust = (float) Tools.mpsToUnit(Tools.unitToMps(windySymbolMinGust, windSpeedUnit), newUnit);
        windySymbolMinGust2 = (float) Tools.mpsToUnit(Tools.unitToMps(windySymbolMinGust2, windSpeedUnit), newUnit);
        // The raincoat wind speed and gust limits are the profile values in wind units.
        for (int i=0; i<clothSettingsHandler.length; i++) {
            WeatherClothesSettingsHandler settingsHandler = clothSettingsHandler[i];
            settingsHandler.raincoatWindMinSpeed = (float) Tools.mpsToUnit(Tools.unitToMps(settingsHandler.raincoatWindMinSpeed, windSpeedUnit), newUnit);
            settingsHandler.raincoatWindMinGust = (float) Tools.mpsToUnit(Tools.unitToMps(settingsHandler.raincoatWindMinGust, windSpeedUnit), newUnit);
        }
        windSpeedUnit = newUnit;
    }

    /**
     * Every clothes profile is converted, as in the temperature method. The global rain and snow
     * thresholds are converted too, and then the unit is switched last.
     */
    public void changeUnitRainVolume(String newUnit) {
        // Converted through millimetres, as the wind method goes through metres per second.
        lightRainMaxIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(lightRainMaxIntensity, rainVolumeUnit), newUnit);
        heavyRainMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(heavyRainMinIntensity, rainVolumeUnit), newUnit);
        lightSnowMaxIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(lightSnowMaxIntensity, rainVolumeUnit), newUnit);
        heavySnowMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(heavySnowMinIntensity, rainVolumeUnit), newUnit);
        // Four precipitation limits per profile are converted; they must stay in rainVolumeUnit
        // like the global thresholds.
        for (int i=0; i<clothSettingsHandler.length; i++) {
            WeatherClothesSettingsHandler settingsHandler = clothSettingsHandler[i];
            settingsHandler.raincoatRainMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(settingsHandler.raincoatRainMinIntensity, rainVolumeUnit), newUnit);
            settingsHandler.rubberbootsRainMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(settingsHandler.rubberbootsRainMinIntensity, rainVolumeUnit), newUnit);
            settingsHandler.snowbootsSnowMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(settingsHandler.snowbootsSnowMinIntensity, rainVolumeUnit), newUnit);
            settingsHandler.umbrellaRainMinIntensity = (float) Tools.volumeMMToUnit(Tools.unitToVolumeMM(settingsHandler.umbrellaRainMinIntensity, rainVolumeUnit), newUnit);
        }

        rainVolumeUnit = newUnit;
    }
}

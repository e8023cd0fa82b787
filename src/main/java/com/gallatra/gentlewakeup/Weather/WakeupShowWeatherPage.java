/*
 * Fragment page that renders one forecast period: a weather icon, max/min and feels-like
 * temperatures, wind and humidity symbols, and a set of clothing symbols chosen from per-profile
 * thresholds. The caller must call init before the view is created, because everything drawn comes
 * from the fields init sets. onCreateView binds the views and installs tap listeners that show
 * small toasts. It then calls setWeatherAnimation, which calls forecastToUI, which ends with
 * clothesToUI. All threshold comparisons are done in the user's display units, taken from
 * AppSettings.
 */
package com.gallatra.gentlewakeup.Weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.WeatherClothesSettingsHandler;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowCallback;

/**
 * One page per forecast period; each instance holds its own period and display options rather than
 * reading them from fragment arguments.
 */
public class WakeupShowWeatherPage extends Fragment {

    WakeupShowCallback mWakeupShowCallback;

    Activity mActivity;
    Context mContext;
    DisplayMetrics metrics;

    AppSettings mAppSettings;
    SharedPreferences mSettings;



    /**
     * Read both when drawing and later, inside the wind and humidity tap listeners, so it must
     * stay set for as long as the view is alive.
     */
    WeatherForecastPeriod period;
    float brightness;
    TextView timeOfDayText;
    TextView feelsLike;
    ImageView weatherIcon;
    View timeOfDayFrame;
    ImageView windyIcon;
    ImageView humidIcon;
    TextView maxTempText;
    TextView minTempText;
    TextView feelsLikeText;
    ImageView suncreaml;
    ImageView suncream;
    ImageView suncreamh;
    ImageView sunglasses;
    View clothesLayout;
    View feelsLikeLayout;
    ImageView umbrella;
    ImageView wintercap;
    ImageView cap;
    ImageView scarf;
    ImageView winterjacket;
    ImageView raincoat;
    ImageView jacket;
    ImageView wintergloves;
    ImageView gloves;
    ImageView glovesthin;
    ImageView wintersweater;
    ImageView sweater;
    ImageView shirt;
    ImageView winterpants;
    ImageView pants;
    ImageView shorts;
    ImageView snowboots;
    ImageView rubberboots;
    ImageView boots;
    ImageView shoes;
    ImageView sandals;

    /**
     * When false, clothesToUI hides every clothing icon and stops there.
     */
    boolean showClothesSymbols;
    /**
     * Index into mAppSettings.clothSettingsHandler; a value outside that array makes clothesToUI
     * throw ArrayIndexOutOfBoundsException.
     */
    int clothIndex;
    boolean minTempVisible;
    String timeOfDayContent;


    /**
     * Only stores references and values; nothing is drawn here. It must run before onCreateView,
     * otherwise the null check there returns an empty layout.
     */
    public void init(SharedPreferences settings, Activity activity, Context context, AppSettings appSettings, WakeupShowCallback callback,
                     float brightness, boolean showClothesSymbols, int clothIndex, WeatherForecastPeriod period, String timeOfDayContent, boolean minTempVisible) {
        mActivity = activity;
        mContext = context;
        mAppSettings = appSettings;
        mSettings = settings;
        mWakeupShowCallback = callback;
        this.brightness = brightness;
        this.showClothesSymbols = showClothesSymbols;
        this.clothIndex = clothIndex;
        this.period = period;
        this.timeOfDayContent = timeOfDayContent;
        this.minTempVisible = minTempVisible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.wakeupshow_weather_viewpager, container, false);

        // A fragment recreated by the framework without a new init call has null fields;
        // forecastToUI would dereference mActivity and mAppSettings, so the bare inflated layout
        // is returned instead.
        if (mActivity==null) {
            return rootView;
        }

        timeOfDayText = rootView.findViewById(R.id.timeOfDayText);
        maxTempText = (TextView)rootView.findViewById(R.id.maxTempText);
        minTempText = (TextView)rootView.findViewById(R.id.minTempText);
        feelsLike = (TextView)rootView.findViewById(R.id.feelsLike);
        feelsLikeLayout = rootView.findViewById(R.id.feelsLikeLayout);
        feelsLikeText = (TextView)rootView.findViewById(R.id.feelsLikeText);
        weatherIcon = rootView.findViewById(R.id.weatherIcon);
        timeOfDayFrame = rootView.findViewById(R.id.timeOfDayFrame);
        windyIcon = rootView.findViewById(R.id.windy);
        humidIcon = rootView.findViewById(R.id.humid);

        clothesLayout = rootView.findViewById(R.id.clothesLayout);
        umbrella = (ImageView)rootView.findViewById(R.id.umbrella);
        wintercap = (ImageView)rootView.findViewById(R.id.wintercap);
        cap = (ImageView)rootView.findViewById(R.id.cap);
        scarf = (ImageView)rootView.findViewById(R.id.scarf);
        winterjacket = (ImageView)rootView.findViewById(R.id.winterjacket);
        raincoat = (ImageView)rootView.findViewById(R.id.raincoat);
        jacket = (ImageView)rootView.findViewById(R.id.jacket);
        wintergloves = (ImageView)rootView.findViewById(R.id.wintergloves);
        gloves = (ImageView)rootView.findViewById(R.id.gloves);
        glovesthin = (ImageView)rootView.findViewById(R.id.glovesthin);
        wintersweater = (ImageView)rootView.findViewById(R.id.wintersweater);
        sweater = (ImageView)rootView.findViewById(R.id.sweater);
        shirt = (ImageView)rootView.findViewById(R.id.shirt);
        winterpants = (ImageView)rootView.findViewById(R.id.winterpants);
        pants = (ImageView)rootView.findViewById(R.id.pants);
        shorts = (ImageView)rootView.findViewById(R.id.shorts);
        snowboots = (ImageView)rootView.findViewById(R.id.snowboots);
        rubberboots = (ImageView)rootView.findViewById(R.id.rubberboots);
        boots = (ImageView)rootView.findViewById(R.id.boots);
        shoes = (ImageView)rootView.findViewById(R.id.shoes);
        sandals = (ImageView)rootView.findViewById(R.id.sandals);
        suncreaml = (ImageView)rootView.findViewById(R.id.suncreaml);
        suncream = (ImageView)rootView.findViewById(R.id.suncream);
        suncreamh = (ImageView)rootView.findViewById(R.id.suncreamh);
        sunglasses = (ImageView)rootView.findViewById(R.id.sunglasses);

        // Shows speed and gust in the user's wind unit as "speed (gust)", reading period at tap
        // time.
        windyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wx = String.format("%s (%s)", Tools.formatWindSpeed(period.windSpeed, mAppSettings.windSpeedUnit),
                        Tools.formatWindSpeed(period.windGust, mAppSettings.windSpeedUnit));
                Tools.showToastRelView(mContext, view, wx, 0, 0);
            }
        });

        humidIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "%%" prints a literal percent sign, so a humidity of 85 is shown as "85 %".
                Tools.showToastRelView(mContext, view, String.format("%d %%", period.humidity), 0, 0);
            }
        });


        // Views must be bound before these calls. clothesToUI clears the symbols again, so this
        // first call only matters if rendering stops early.
        clearClothesSymbols();
        setOnClothTap();

        setWeatherAnimation();

        return rootView;
    }

    /**
     * Fills the non-clothing views from the given period and then delegates to clothesToUI.
     * Because it sets every view explicitly, it can be called again with another period.
     */
    void forecastToUI(WeatherForecastPeriod period, String timeOfDay, boolean showMinTemp) {

        // Converted to the user's rain unit so it can be compared with the light/heavy thresholds,
        // which are stored in that unit.
        double precip = Tools.volumeMMToUnit(period.precipIntensity, mAppSettings.rainVolumeUnit);

        // Drawable names cannot contain hyphens, so "partly-cloudy-day" becomes
        // "w_partly_cloudy_day".
        String icon = "w_" + period.iconName.replace("-", "_");
        // Only these three exact names (ignoring case) get an intensity suffix; any other icon
        // name is used unchanged.
        if (period.iconName.compareToIgnoreCase("sleet")==0 || period.iconName.compareToIgnoreCase("snow")==0 ||period.iconName.compareToIgnoreCase("rain")==0) {
            float maxLight; //max intensity for light rain/snow
            float minHeavy; //min intensity for heavy rain/snow
            if (period.iconName.compareToIgnoreCase("rain") == 0) {
                maxLight = mAppSettings.lightRainMaxIntensity;
                minHeavy = mAppSettings.heavyRainMinIntensity;
            }
            else if (period.iconName.compareToIgnoreCase("snow")==0) {
                maxLight = mAppSettings.lightSnowMaxIntensity;
                minHeavy = mAppSettings.heavySnowMinIntensity;
            }
            else {
                // Sleet uses the narrower of both bands. For example, a light rain max of 2.5 and
                // a light snow max of 1.0 give 1.0; a heavy rain min of 7.6 and a heavy snow min
                // of 5 give 7.6.
                maxLight = Math.min(mAppSettings.lightRainMaxIntensity, mAppSettings.lightSnowMaxIntensity);
                minHeavy = Math.max(mAppSettings.heavyRainMinIntensity, mAppSettings.heavySnowMinIntensity);
            }

            // Both bounds are strict. With maxLight 1.0 and minHeavy 7.6, rain at 0.5 gives
            // "w_rainl", 10 gives "w_rainh", and 1.0 or 7.6 keep plain "w_rain".
            if (precip<maxLight) {
                icon += "l";
            }
            else if (precip>minHeavy) {
                icon += "h";
            }
        }

        // getIdentifier returns 0 when no drawable has that name, so an unknown icon name hides
        // the icon instead of failing.
        int ic = mActivity.getResources().getIdentifier(icon, "drawable", mActivity.getPackageName());
        if (ic>0) {
            weatherIcon.setImageResource(ic);
            Tools.setVisibility(weatherIcon, true);
        }
        else {
            Tools.setVisibility(weatherIcon, false);
        }

        timeOfDayText.setText(timeOfDay);
        maxTempText.setText(Tools.formatTemperature(period.maxTemp, mAppSettings.temperatureUnit, true));
        // The text is set even when hidden, so it is already correct if visibility changes later.
        minTempText.setText(Tools.formatTemperature(period.minTemp, mAppSettings.temperatureUnit, true));
        if (showMinTemp)
            Tools.setVisibility(minTempText, true);
        else
            Tools.setVisibility(minTempText, false);

        // Gives "max / min" when the minimum is shown, and the felt maximum alone otherwise.
        String strFeltTemp = Tools.formatTemperature(period.maxTempFelt, mAppSettings.temperatureUnit, true);
        if (showMinTemp) {
            strFeltTemp += " / " +  Tools.formatTemperature(period.minTempFelt, mAppSettings.temperatureUnit, true);
        }
        feelsLikeText.setText(strFeltTemp);

        // Compared in the display unit so feelsLikeMinDiff applies in the user's unit. For
        // example, with a min of 2 °C, a felt min of -3 °C and a threshold of 3, the difference is
        // 5 and the layout is shown.
        double mint = Tools.celsiusToUnit(period.minTemp, mAppSettings.temperatureUnit);
        double minft = Tools.celsiusToUnit(period.minTempFelt, mAppSettings.temperatureUnit);
        double maxt = Tools.celsiusToUnit(period.maxTemp, mAppSettings.temperatureUnit);
        double maxft = Tools.celsiusToUnit(period.maxTempFelt, mAppSettings.temperatureUnit);
        Tools.setVisibility(feelsLikeLayout, Math.abs(mint-minft)>=mAppSettings.feelsLikeMinDiff || Math.abs(maxt-maxft)>=mAppSettings.feelsLikeMinDiff);

        double ws = Tools.mpsToUnit(period.windSpeed, mAppSettings.windSpeedUnit);
        double wg = Tools.mpsToUnit(period.windGust, mAppSettings.windSpeedUnit);

        // The stronger level is checked first so it wins. At either level, speed or gust alone is
        // enough to reach it.
        if (ws>=mAppSettings.windySymbolMinSpeed2 || wg>=mAppSettings.windySymbolMinGust2) {
            windyIcon.setImageResource(R.drawable.w_windy2);
            Tools.setExistence(windyIcon, true);
        }
        else if ( ws>=mAppSettings.windySymbolMinSpeed || wg>=mAppSettings.windySymbolMinGust) {
            windyIcon.setImageResource(R.drawable.w_windy);
            Tools.setExistence(windyIcon, true);
        }
        else {
            Tools.setExistence(windyIcon, false);
        }

        // Unlike the other comparisons, maxTemp is passed unconverted and cast to int, which
        // truncates toward zero (29.8 becomes 29).
        boolean humid1 = Tools.checkHumid(period.humidity, (int)period.maxTemp, mAppSettings.humiditySymbolMinRH, mAppSettings.humiditySymbolTempOrientation, mAppSettings.humiditySymbolTempStart, mAppSettings);
        boolean humid2 = Tools.checkHumid(period.humidity, (int)period.maxTemp, mAppSettings.humiditySymbolMinRH2, mAppSettings.humiditySymbolTempOrientation2, mAppSettings.humiditySymbol2TempStart, mAppSettings);
        // Level 2 is tested first so it takes precedence over level 1.
        if (humid2) {
            humidIcon.setImageResource(R.drawable.w_humidity2);
            Tools.setExistence(humidIcon, true);
        }
        else if (humid1) {
            humidIcon.setImageResource(R.drawable.w_humidity);
            Tools.setExistence(humidIcon, true);
        }
        else {
            Tools.setExistence(humidIcon, false);
        }

        clothesToUI(period);
    }

    /**
     * Only logs and redraws from the fields set by init.
     */
    void setWeatherAnimation() {
        Tools.debugLogger.addLog("ShowWeather", "setWeatherAnimation");


        forecastToUI(period, timeOfDayContent, minTempVisible);

    }

    /**
     * Hides every clothing icon so that a re-render does not leave symbols from an earlier period.
     */
    private void clearClothesSymbols() {
        Tools.setExistence(umbrella, false);
        Tools.setExistence(wintercap, false);
        Tools.setExistence(cap, false);
        Tools.setExistence(scarf, false);
        Tools.setExistence(winterjacket, false);
        Tools.setExistence(raincoat, false);
        Tools.setExistence(jacket, false);
        Tools.setExistence(wintergloves, false);
        Tools.setExistence(gloves, false);
        Tools.setExistence(glovesthin, false);
        Tools.setExistence(wintersweater, false);
        Tools.setExistence(sweater, false);
        Tools.setExistence(shirt, false);
        Tools.setExistence(winterpants, false);
        Tools.setExistence(pants, false);
        Tools.setExistence(shorts, false);
        Tools.setExistence(snowboots, false);
        Tools.setExistence(boots, false);
        Tools.setExistence(rubberboots, false);
        Tools.setExistence(shoes, false);
        Tools.setExistence(sandals, false);
        Tools.setExistence(suncreaml, false);
        Tools.setExistence(suncream, false);
        Tools.setExistence(suncreamh, false);
        Tools.setExistence(sunglasses, false);
    }

    /**
     * Every clothing icon shares one listener, which tells them apart by view id.
     */
    private void setOnClothTap() {
        umbrella.setOnClickListener(onClothTap);
        wintercap.setOnClickListener(onClothTap);
        cap.setOnClickListener(onClothTap);
        scarf.setOnClickListener(onClothTap);
        winterjacket.setOnClickListener(onClothTap);
        raincoat.setOnClickListener(onClothTap);
        jacket.setOnClickListener(onClothTap);
        wintergloves.setOnClickListener(onClothTap);
        gloves.setOnClickListener(onClothTap);
        glovesthin.setOnClickListener(onClothTap);
        wintersweater.setOnClickListener(onClothTap);
        sweater.setOnClickListener(onClothTap);
        shirt.setOnClickListener(onClothTap);
        winterpants.setOnClickListener(onClothTap);
        pants.setOnClickListener(onClothTap);
        shorts.setOnClickListener(onClothTap);
        snowboots.setOnClickListener(onClothTap);
        boots.setOnClickListener(onClothTap);
        rubberboots.setOnClickListener(onClothTap);
        shoes.setOnClickListener(onClothTap);
        sandals.setOnClickListener(onClothTap);
        suncreaml.setOnClickListener(onClothTap);
        suncream.setOnClickListener(onClothTap);
        suncreamh.setOnClickListener(onClothTap);
        sunglasses.setOnClickListener(onClothTap);
    }

    /**
     * Maps the tapped view id to its localized name. An id not listed leaves the text empty. The
     * last toast argument is the negated width of the tapped view.
     */
    View.OnClickListener onClothTap = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String cloth = "";
            switch (view.getId()) {
                case R.id.umbrella: cloth = mContext.getString(R.string.umbrella); break;
                case R.id.wintercap: cloth = mContext.getString(R.string.winter_cap); break;
                case R.id.cap: cloth = mContext.getString(R.string.cap); break;
                case R.id.scarf: cloth = mContext.getString(R.string.scarf); break;
                case R.id.winterjacket: cloth = mContext.getString(R.string.winter_jacket); break;
                case R.id.raincoat: cloth = mContext.getString(R.string.raincoat); break;
                case R.id.jacket: cloth = mContext.getString(R.string.jacket); break;
                case R.id.wintergloves: cloth = mContext.getString(R.string.mittens); break;
                case R.id.gloves: cloth = mContext.getString(R.string.gloves); break;
                case R.id.glovesthin: cloth = mContext.getString(R.string.thin_gloves); break;
                case R.id.wintersweater: cloth = mContext.getString(R.string.winter_sweater); break;
                case R.id.sweater: cloth = mContext.getString(R.string.sweater); break;
                case R.id.shirt: cloth = mContext.getString(R.string.shirt); break;
                case R.id.winterpants: cloth = mContext.getString(R.string.winter_pants); break;
                case R.id.pants: cloth = mContext.getString(R.string.pants); break;
                case R.id.shorts: cloth = mContext.getString(R.string.shorts); break;
                case R.id.snowboots: cloth = mContext.getString(R.string.snow_boots); break;
                case R.id.rubberboots: cloth = mContext.getString(R.string.rubber_boots); break;
                case R.id.boots: cloth = mContext.getString(R.string.boots); break;
                case R.id.shoes: cloth = mContext.getString(R.string.shoes); break;
                case R.id.sandals: cloth = mContext.getString(R.string.sandals); break;
                case R.id.suncreaml: cloth = mContext.getString(R.string.sun_cream_low); break;
                case R.id.suncream: cloth = mContext.getString(R.string.sun_cream_medium); break;
                case R.id.suncreamh: cloth = mContext.getString(R.string.sun_cream_high); break;
                case R.id.sunglasses: cloth = mContext.getString(R.string.sunglasses); break;
            }

            Tools.showToastRelView(mContext, view, cloth, 0, -(view.getWidth()));
        }
    };

    /**
     * Picks at most one item per body-part group, driven mainly by the felt minimum temperature
     * converted to the display unit, plus rain, snow, wind and UV.
     */
    private void clothesToUI(WeatherForecastPeriod period) {
        double ws = Tools.mpsToUnit(period.windSpeed, mAppSettings.windSpeedUnit);
        double wg = Tools.mpsToUnit(period.windGust, mAppSettings.windSpeedUnit);
        double minFeltTemp = Tools.celsiusToUnit(period.minTempFelt, mAppSettings.temperatureUnit);
        double rain = Tools.volumeMMToUnit(period.precipIntensity, mAppSettings.rainVolumeUnit);
        // Prefix tests, unlike the exact name match in forecastToUI, so any icon name starting
        // with "rain" or "sleet" counts as rainy.
        boolean rainy = period.iconName.toLowerCase().startsWith("rain") || period.iconName.toLowerCase().startsWith("sleet");
        boolean snow = period.iconName.toLowerCase().startsWith("snow");

        // Cleared before the early return so that turning symbols off also removes any previously
        // shown ones.
        clearClothesSymbols();

        if (!showClothesSymbols) {
            return;
        }

        WeatherClothesSettingsHandler ch = mAppSettings.clothSettingsHandler[clothIndex];
        boolean raincoatOrRainJacket = false;

        // With strong wind or gusts a raincoat replaces the umbrella. Otherwise the umbrella is
        // always shown, plus a raincoat from raincoatRainMinIntensity upward.
        if (rainy && rain>=ch.umbrellaRainMinIntensity) {
            // For example, with an umbrella minimum of 1, a raincoat minimum of 5 and calm wind,
            // rain of 3 shows the umbrella only, and rain of 6 shows the umbrella plus a raincoat.
            if (ws>=ch.raincoatWindMinSpeed || wg>=ch.raincoatWindMinGust) {
                raincoatOrRainJacket = true; //rain jacket
            }
            else {
                raincoatOrRainJacket = rain>=ch.raincoatRainMinIntensity;
                Tools.setExistence(umbrella, true);
            }
        }

        // Exactly one upper-body item is shown; a raincoat overrides temperature. The first
        // matching threshold wins, so with a winter jacket max of 0 and a jacket max of 10, a felt
        // minimum of 8 gives a jacket.
        if (raincoatOrRainJacket) {
            Tools.setExistence(raincoat, true);
        } else if (minFeltTemp <= ch.winterJacketMaxTemp) {
            Tools.setExistence(winterjacket, true);
        } else if (minFeltTemp <= ch.jacketMaxTemp) {
            Tools.setExistence(jacket, true);
        } else if (minFeltTemp <= ch.sweaterMaxTemp) {
            Tools.setExistence(sweater, true);
        } else {
            Tools.setExistence(shirt, true);
        }

        // Exactly one leg item is shown, using the same first-match rule.
        if (minFeltTemp<=ch.winterPantsMaxTemp) {
            Tools.setExistence(winterpants, true);
        }
        else if (minFeltTemp<=ch.pantsMaxTemp) {
            Tools.setExistence(pants, true);
        }
        else {
            Tools.setExistence(shorts, true);
        }

        // Exactly one footwear item, in priority order. Rubber boots need rain, enough intensity
        // and a low enough felt minimum; otherwise temperature decides.
        if (snow && rain>=ch.snowbootsSnowMinIntensity) {
            Tools.setExistence(snowboots, true);
        }
        else if (rainy && rain>=ch.rubberbootsRainMinIntensity && minFeltTemp<=ch.rubberBootsMaxTemp) {
            Tools.setExistence(rubberboots, true);
        }
        else if (minFeltTemp<=ch.bootsMaxTemp) {
            Tools.setExistence(boots, true);
        }
        else if (minFeltTemp<=ch.shoesMaxTemp) {
            Tools.setExistence(shoes, true);
        }
        else {
            Tools.setExistence(sandals, true);
        }

        if (minFeltTemp<=ch.wintercapMaxTemp) {
            Tools.setExistence(wintercap, true);
        }
        else if (minFeltTemp<=ch.capMaxTemp || snow) {
            Tools.setExistence(cap, true);
        }

        // Independent of the other groups; it can appear alongside any jacket.
        if (minFeltTemp<=ch.scarfMaxTemp) {
            Tools.setExistence(scarf, true);
        }

        if (minFeltTemp<=ch.winterglovesMaxTemp) {
            Tools.setExistence(wintergloves, true);
        }
        else if (minFeltTemp<=ch.glovesMaxTemp) {
            Tools.setExistence(gloves, true);
        }
        else if (minFeltTemp<=ch.glovesthinMaxTemp) {
            Tools.setExistence(glovesthin, true);
        }

        // Only the highest UV level reached is shown. Sunglasses are checked separately below and
        // can appear together with any cream.
        if (period.maxUvIndex>=ch.sunCreamHighMinUVIndex ) {
            Tools.setExistence(suncreamh, true);
        }
        else if (period.maxUvIndex>=ch.sunCreamMediumMinUVIndex) {
            Tools.setExistence(suncream, true);
        }
        else if (period.maxUvIndex>=ch.sunCreamLowMinUVIndex) {
            Tools.setExistence(suncreaml, true);
        }

        if (period.maxUvIndex>=ch.sunglassesMinUVIndex) {
            Tools.setExistence(sunglasses, true);
        }
    }
}

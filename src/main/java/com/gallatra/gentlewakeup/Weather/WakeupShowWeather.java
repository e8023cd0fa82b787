/*
 * Runs the weather part of the wakeup show as a ViewPager adapter. init inflates the layout, wires
 * the alert and period buttons, then posts a location lookup. locationResponse requests a
 * forecast, and weatherResponse stores it, fills the title and alert banner, and reports
 * onInitFinished. showSubAnimation then either shows an error message and ends after the given
 * duration, or attaches this adapter and auto-advances pages through handler and runnable until
 * the last page, where endSubShow reports back. weatherForecast and weekForecast are shared by
 * getCount, getItem and the label and period lookups, and they decide which pages exist.
 */
package com.gallatra.gentlewakeup.Weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Tools.ViewPagerCustomDuration;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowCallback;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowImplementer;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationProvider;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationResponse;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;
import com.facebook.appevents.AppEventsLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the pager adapter and also as the callback target for both the location lookup and the
 * forecast request.
 */
public class WakeupShowWeather extends FragmentStatePagerAdapter implements WakeupShowImplementer, WeatherClientResponse, LocationResponse {

    WakeupShowCallback mWakeupShowCallback;
    Activity mActivity;
    AppSettings mAppSettings;
    Context mContext;
    SharedPreferences mSettings;
    ViewPagerCustomDuration viewPager;
    View timeOfDayMainFrame;
    DisplayMetrics metrics;
    boolean showClothesSymbols;
    int clothIndex;
    int mSubAnimatorCounter;
    /**
     * Delay in milliseconds before an error message ends the show; showSubAnimation clamps it to
     * at least 1.
     */
    int mDuration;
    int mStartDelay;

    WeatherInfo weatherInfo;
    /**
     * True when the weather product is not unlocked; the period button then opens the premium
     * settings instead of switching modes.
     */
    boolean isLocked;
    /**
     * Set by the forecast callback and read in showSubAnimation to choose the error path.
     */
    boolean mCouldNotRetrieveWeatherForecast;
    /**
     * Set by the location callback when no location was found; the forecast is then never
     * requested.
     */
    boolean mCouldNotDetectLocation;
    float brightness;

    TextView titleText;
    LinearLayout titleTextLayout;
    /**
     * Stays null until a forecast arrives; getCount and the page lookups dereference it, so the
     * adapter is only attached on the success path.
     */
    WeatherForecast weatherForecast;
    LocationProvider locationProvider = new LocationProvider();
    LocationWithName weatherLocation;
    View warningFrame;
    TextView warning;
    Button periodButton;
    /**
     * Selects seven day pages (true) or time-of-day pages (false).
     */
    boolean weekForecast = false;

    public WakeupShowWeather(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void init(SharedPreferences settings, final Activity activity, Context context, final PermissionRequester permissionRequester, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, float brightnessPercent, boolean _showClothesSymbols, int _clothIndex) {
        Tools.debugLogger.addLog("ShowWeather", "init begins");
        mActivity = activity;
        mContext = context;
        mAppSettings = appSettings;
        mSettings = settings;
        mWakeupShowCallback = wakeupShowCallback;
        brightness = brightnessPercent;
        showClothesSymbols = _showClothesSymbols;
        clothIndex = _clothIndex;
        metrics = new DisplayMetrics();
        // The display metrics feed the scale factor applied to the main frame below.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        activity.setContentView(R.layout.wakeupshow_weather);
        titleText = (TextView) activity.findViewById(R.id.titleText);
        titleTextLayout = (LinearLayout) activity.findViewById(R.id.titleTextLayout);
        timeOfDayMainFrame = activity.findViewById(R.id.timeOfDayMainFrame);
        warning = (TextView) activity.findViewById(R.id.warning);
        warningFrame = activity.findViewById(R.id.warningFrame);
        periodButton = (Button) activity.findViewById(R.id.periodButton);
        viewPager = (ViewPagerCustomDuration) mActivity.findViewById(R.id.viewPager);

        // Locked unless the stored settings show the weather product as unlocked.
        isLocked = !mAppSettings.isUnlocked(mAppSettings.PRODUCT_WEATHER.productId, settings);

        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the alert dialogs at the first alert; showWarning chains to the
                // rest.
                if (weatherForecast.weatherAlerts != null && weatherForecast.weatherAlerts.length > 0)
                    showWarning(0);
            }
        });
        Tools.scaleViewAndChildren(timeOfDayMainFrame, Tools.scaleFraction(metrics));

        weatherInfo=new WeatherInfo(settings);
        timeOfDayMainFrame.setAlpha(brightness);
        // Both failure flags are reset so a reused instance does not keep a failure from an
        // earlier run.
        mCouldNotRetrieveWeatherForecast = false;
        mCouldNotDetectLocation = false;
        // The starting mode comes from the app settings; the period button can toggle it
        // afterwards.
        weekForecast = mAppSettings.weatherStartWeek;
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocked) {
                    BaseSettingsData data = new BaseSettingsData();
                    data.mAppSettings = mAppSettings;
                    data.mInAppInfo = mAppSettings.PRODUCT_WEATHER;
                    BaseSettingsFragment.openSubSettings(mActivity, data, SHOW_SETTINGS, PremiumPreferenceActivity.class);
                    Bundle bundle = Tools.getBundleDaysSinceInstallation(mContext);
                    bundle.putString("preference_key","wakeupShowWeather");
                    AppEventsLogger.newLogger(mContext).logEvent("my_lock", bundle);
                } else {
                    // Flips the mode, relabels the button and ends this sub-show with
                    // RESULT_CANCELED rather than RESULT_OK.
                    weekForecast = !weekForecast;
                    updateWeekButton();
                    endSubShow(Activity.RESULT_CANCELED);
                }
            }
        });
        // A lock icon on the left of the button marks the locked state.
        if (isLocked)
            periodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
        updateWeekButton();
        // Inside the Runnable below, this would refer to the Runnable, so the adapter is captured
        // here as the LocationResponse.
        final WakeupShowWeather locationResponse = this;
        // The lookup is queued on the view's message queue, so it starts after init returns; the
        // log records the frame width at that moment.
        timeOfDayMainFrame.post(new Runnable() {
            public void run() {
                Tools.debugLogger.addLog("ShowWeather", "init getLocation " +timeOfDayMainFrame.getWidth());
                locationProvider.getLocation(locationResponse, activity, mContext, permissionRequester, mSettings, false);
            }
        });
    }

    /**
     * The label names the mode the button switches to: "week" while time-of-day pages show, "day"
     * while week pages show. The button is hidden in the separate app and in screenshot mode.
     */
    private void updateWeekButton()
    {
        Tools.setExistence(periodButton, !Tools.isSeperateApp() && !Tools.SCREENSHOT);
        if (!weekForecast)
            periodButton.setText(" " + mContext.getString(R.string.week) + " ");
        else
            periodButton.setText(" " + mContext.getString(R.string.day) + " ");
    }

    /**
     * Builds one dialog for the alert at index: title, start and expiry times, comma-separated
     * regions, then the description. A Next button appears only while another alert follows, so
     * with 3 alerts the dialogs go 0, 1, 2 and the last has no Next. A Website button appears only
     * for a non-empty uri.
     */
    public void showWarning(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String message = weatherForecast.weatherAlerts[index].title + "\n";
        // SimpleDateFormat with no pattern uses the default pattern and symbols of the default
        // locale.
        DateFormat formatter = new SimpleDateFormat();
        message += mContext.getString(R.string.timedd) + " " + formatter.format(weatherForecast.weatherAlerts[index].time) + "\n";
        message += mContext.getString(R.string.expiresdd) + " " + formatter.format(weatherForecast.weatherAlerts[index].expires) + "\n";
        if (weatherForecast.weatherAlerts[index].regions != null && weatherForecast.weatherAlerts[index].regions.length>0)
        {
            message+=mContext.getString(R.string.regionsdd)+" ";
            // Regions are joined with ", ", so "A", "B" becomes "A, B".
            for (int i=0; i<weatherForecast.weatherAlerts[index].regions.length; i++)
            {
                if (i>0)
                    message+=", ";
                message+=weatherForecast.weatherAlerts[index].regions[i];
            }
        }
        message+="\n\n";
        message += weatherForecast.weatherAlerts[index].description;
        builder.setMessage(message);
        if (index + 1 < weatherForecast.weatherAlerts.length)
            builder.setNeutralButton(R.string.next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showWarning(index + 1);
                }
            });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        if (weatherForecast.weatherAlerts[index].uri != null && weatherForecast.weatherAlerts[index].uri.length() > 0)
            builder.setPositiveButton(R.string.website, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weatherForecast.weatherAlerts[index].uri)));
                }
            });
        builder.create().show();
    }

    /**
     * With no location it flags the failure and finishes init at once. Otherwise it saves the
     * location under the key "Location", keeps it for the title and asks for the forecast with
     * this as receiver.
     */
    @Override
    public void locationResponse(LocationWithName locationName) {
        Tools.debugLogger.addLog("ShowWeather", "locationResponse location:" +locationName);
        if (locationName == null) {
            mCouldNotDetectLocation = true;
            mWakeupShowCallback.onInitFinished();
        } else {
            locationName.saveLocation(mSettings, "Location");
            weatherLocation = locationName;
            weatherInfo.getWeather(locationName, this);
        }
    }

    /**
     * onInitFinished is called at the end whether or not a forecast came back; a null forecast
     * only sets the failure flag for showSubAnimation.
     */
    @Override
    public void weatherResponse(WeatherForecast weatherForecast) {
        Tools.debugLogger.addLog("ShowWeather", "weatherResponse weatherForecast:" +weatherForecast);
        if (weatherForecast == null)
            mCouldNotRetrieveWeatherForecast = true;
        else {
            this.weatherForecast = weatherForecast;
            Log.d("Weather", "weatherResponse: " + weatherForecast.period[0].iconName);
            // In screenshot mode the location name, the units and the first period are replaced
            // with fixed sample data. The static counter picks one of four presets on each run.
            if (Tools.SCREENSHOT) {
                weatherLocation.locationDisplayName = mContext.getString(R.string.capital_city_of_language_country);
                // An English locale outside the US shows "Rome" instead of the localized capital
                // name.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")&& !Locale.getDefault().getCountry().equalsIgnoreCase("us"))
                    weatherLocation.locationDisplayName = "Rome";
                if (Locale.getDefault().getCountry().equalsIgnoreCase("us")) {
                    mAppSettings.changeUnitTemperature("fahrenheit");
                    mAppSettings.changeUnitWindSpeed("mph");
                    mAppSettings.changeUnitRainVolume("inch");
                } else
                if (Locale.getDefault().getCountry().compareToIgnoreCase("DE")==0)
                {
                    mAppSettings.changeUnitTemperature("celsius");
                    mAppSettings.changeUnitWindSpeed("kmh");
                }

                // Hides the current-period page and makes the present time very long, so pages do
                // not auto-advance during screenshots.
                mAppSettings.weatherShowCurrent=false;
                mAppSettings.weatherPresentDuration=100000;
                if (screenShotCount==0) {
                    this.weatherForecast.periodStart = WeatherForecast.TimeOfDay.AfterNoon;
                    this.weatherForecast.periodTimeOfDay[0].maxTemp=30;
                    this.weatherForecast.periodTimeOfDay[0].minTemp=28;
                    this.weatherForecast.periodTimeOfDay[0].iconName="rain";
                    this.weatherForecast.periodTimeOfDay[0].precipIntensity=3;
                    this.weatherForecast.periodTimeOfDay[0].maxTempFelt=27;
                    this.weatherForecast.periodTimeOfDay[0].minTempFelt=24;
                    this.weatherForecast.periodTimeOfDay[0].humidity=0;
                    this.weatherForecast.periodTimeOfDay[0].maxUvIndex=0;
                    this.weatherForecast.periodTimeOfDay[0].windSpeed=0;
                    this.weatherForecast.periodTimeOfDay[0].windGust=0;
                }else
                if (screenShotCount==1) {
                    weekForecast=true;
                    this.weatherForecast.periodStart = WeatherForecast.TimeOfDay.Morning;
                    this.weatherForecast.periodDays[0].maxTemp=-1;
                    this.weatherForecast.periodDays[0].minTemp=-5;
                    this.weatherForecast.periodDays[0].iconName="snow";
                    this.weatherForecast.periodDays[0].precipIntensity=8;
                    this.weatherForecast.periodDays[0].maxTempFelt=-4;
                    this.weatherForecast.periodDays[0].minTempFelt=-9;
                    this.weatherForecast.periodDays[0].humidity=0;
                    this.weatherForecast.periodDays[0].maxUvIndex=0;
                    this.weatherForecast.periodDays[0].windSpeed=0;
                    this.weatherForecast.periodDays[0].windGust=0;
                }else
                if (screenShotCount==2) {
                    this.weatherForecast.periodStart = WeatherForecast.TimeOfDay.Evening;
                    this.weatherForecast.weatherAlerts=new WeatherAlert[1];
                    this.weatherForecast.weatherAlerts[0]=new WeatherAlert();
                    this.weatherForecast.weatherAlerts[0].title=mContext.getString(R.string.hurricane_warning);
                    this.weatherForecast.periodTimeOfDay[0].maxTemp=14;
                    this.weatherForecast.periodTimeOfDay[0].minTemp=8;
                    this.weatherForecast.periodTimeOfDay[0].iconName="cloudy";
                    this.weatherForecast.periodTimeOfDay[0].precipIntensity=8;
                    this.weatherForecast.periodTimeOfDay[0].maxTempFelt=10;
                    this.weatherForecast.periodTimeOfDay[0].minTempFelt=4;
                    this.weatherForecast.periodTimeOfDay[0].humidity=0;
                    this.weatherForecast.periodTimeOfDay[0].maxUvIndex=0;
                    this.weatherForecast.periodTimeOfDay[0].windSpeed=20;
                    this.weatherForecast.periodTimeOfDay[0].windGust=20;
                }else
                if (screenShotCount==3) {
                    this.weatherForecast.periodTimeOfDay[0].maxTemp=28;
                    this.weatherForecast.periodTimeOfDay[0].minTemp=23;
                    this.weatherForecast.periodTimeOfDay[0].iconName="partly-cloudy-day";
                    this.weatherForecast.periodTimeOfDay[0].maxTempFelt=35;
                    this.weatherForecast.periodTimeOfDay[0].minTempFelt=26;
                    this.weatherForecast.periodTimeOfDay[0].humidity=0;
                    this.weatherForecast.periodTimeOfDay[0].maxUvIndex=6;
                    this.weatherForecast.periodTimeOfDay[0].windSpeed=0;
                    this.weatherForecast.periodTimeOfDay[0].windGust=0;
                }
                // Cycles 0, 1, 2, 3, 0, so the next forecast response takes the next preset.
                screenShotCount = (screenShotCount+1) % 4;
                // Hides the status and navigation bars in sticky immersive mode for a clean
                // capture.
                mActivity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                titleText.setText(weatherLocation.locationDisplayName);
            }
            // The banner shows the first alert title, cut to 28 characters plus an ellipsis, with
            // "+n" for the other alerts. For 3 alerts with a 40-character title the text is "☛ ",
            // the first 28 characters, "…", then " +2 ".
            if (weatherForecast.weatherAlerts != null && weatherForecast.weatherAlerts.length > 0) {
                Tools.setExistence(warningFrame, true);
                String message = weatherForecast.weatherAlerts[0].title;
                if (message.length() > 28)
                    message = message.substring(0, 28) + "…";
                message="☛ "+message;
                if (weatherForecast.weatherAlerts.length > 1)
                    message+=" +" + String.valueOf(weatherForecast.weatherAlerts.length - 1);
                message += " ";
                warning.setText(message);
            }
            titleText.setText(weatherLocation.locationDisplayName);
        }
        mWakeupShowCallback.onInitFinished();
    }

    /**
     * Maps a time-of-day pager position to an index into periodTimeOfDay; -1 means the
     * current-conditions page. With weatherShowCurrent, position 0 becomes -1. With
     * weatherNextDayOnEvening, one index is skipped depending on the start: index 0 for Night, 1
     * for Evening, 2 for AfterNoon, none for Morning. For example, an Evening start without the
     * current page maps positions 0, 1, 2, 3 to indexes 0, 2, 3, 4.
     */
    int getPeriodIndexForTimeOfDay(int position) {
        int index = position;
        if (mAppSettings.weatherShowCurrent)
            index--;
        // Each threshold requires index >= 0, so the -1 of the current page is never shifted.
        if (mAppSettings.weatherNextDayOnEvening && ((weatherForecast.periodStart == WeatherForecast.TimeOfDay.Night && index >= 0) ||
                (weatherForecast.periodStart == WeatherForecast.TimeOfDay.Evening && index >= 1) || (weatherForecast.periodStart == WeatherForecast.TimeOfDay.AfterNoon && index >= 2)))
            return index + 1;
        return index;
    }

    /**
     * Page label: "now" for index -1. Otherwise it names the time of day at (periodStart ordinal +
     * index) mod 4, wrapping through the four values. In week mode it is the weekday name of today
     * plus position days, so position 0 is today.
     */
    private String getTimeOfDayContent(int position) {
        String text = "";
        if (!weekForecast) {
            int index = getPeriodIndexForTimeOfDay(position);
            if (index == -1)
                text = mContext.getString(R.string.now);
            else
                text = WeatherForecast.getTimeOfDayString(mContext, WeatherForecast.TimeOfDay.values()[(weatherForecast.periodStart.ordinal() + index) % 4]);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR,position);
            text = DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        return text;
    }

    /**
     * Uses the same index mapping as the label, so a page's title and data always refer to the
     * same period. Week mode indexes periodDays directly with positions 0 to 6.
     */
    private WeatherForecastPeriod getPeriod(int position) {
        WeatherForecastPeriod data = null;
        if (!weekForecast) {
            int index = getPeriodIndexForTimeOfDay(position);
            if (index == -1)
                data = weatherForecast.now;
            else
                data = weatherForecast.periodTimeOfDay[index];
        } else
            data = weatherForecast.periodDays[position];
        return data;
    }

    /**
     * Lets the title wrap freely, and each call doubles the title layout's weight so it takes more
     * of the screen.
     */
    public void showMessageInTitle(String message) {
        titleText.setMaxLines(Integer.MAX_VALUE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextLayout.getLayoutParams();
        params.weight *= 2.0f;
        titleTextLayout.setLayoutParams(params);
        titleText.setText(message);
    }

    /**
     * The two error paths show a message and end with RESULT_OK after mDuration milliseconds
     * without attaching the adapter. Only with a forecast does it attach the pager and start
     * auto-advancing.
     */
    @Override
    public void showSubAnimation(int subAnimation, int durationMS, int startDelay) {
        Tools.debugLogger.addLog("ShowWeather", "showSubAnimation subAnimation:" +subAnimation);
        mSubAnimatorCounter = subAnimation;
        mDuration = Math.max(durationMS, 1);
        mStartDelay = startDelay;

        if (mCouldNotDetectLocation) {
            showMessageInTitle(String.format(mContext.getString(R.string.could_not_detect)));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endSubShow(Activity.RESULT_OK);
                }
            }, mDuration);
            return;
        }
        if (mCouldNotRetrieveWeatherForecast) {
            showMessageInTitle(String.format(mContext.getString(R.string.could_not_retrieve_forecast)));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endSubShow(Activity.RESULT_OK);
                }
            }, mDuration);
            return;
        }

        viewPager.setAdapter(this);
        // Slide and present durations are stored in seconds and converted to milliseconds here.
        viewPager.setScrollDuration(mAppSettings.weatherSlideDuration * 1000);
        // Any touch stops auto-advance for good and makes later page changes scroll in 100 ms.
        // Returning false lets the pager still handle the gesture.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handler.removeCallbacks(runnable);
                viewPager.setScrollDuration(100);
                return false;
            }
        });
        // In the separate app no auto-advance is scheduled; elsewhere the first page turn comes
        // after weatherPresentDuration seconds.
        if (!Tools.isSeperateApp())
            handler.postDelayed(runnable, mAppSettings.weatherPresentDuration * 1000);
    }

    /**
     * Request code passed to openSubSettings when the locked period button opens the premium
     * screen.
     */
    final int SHOW_SETTINGS = 0;
    /**
     * A Handler built with no arguments posts to the looper of the thread that creates this
     * adapter.
     */
    Handler handler = new Handler();
    /**
     * Advances one page and reschedules after present plus slide seconds, the slide itself taking
     * the slide duration. When the page is already the last one, it ends the show. With 4 pages,
     * present P and slide S, the show ends at P + 3(P + S) seconds.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
            if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(runnable, (mAppSettings.weatherPresentDuration+mAppSettings.weatherSlideDuration)*1000);
            } else {
                endSubShow(Activity.RESULT_OK);
            }
        }
    };

    /**
     * On regaining focus with a forecast loaded, the show ends with RESULT_OK when weatherInfo
     * reports the forecast's cache time is over.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus && weatherInfo!=null && weatherForecast!=null && mWakeupShowCallback!=null) {
            if (weatherInfo.cacheTimeOver(weatherForecast))
                endSubShow(Activity.RESULT_OK);
        }
    }

    /**
     * Each call builds a fresh page from the period and label for pos. The last argument is false
     * only for the current-conditions page in time-of-day mode.
     */
    @Override
    public Fragment getItem(int pos) {
        WakeupShowWeatherPage page=new WakeupShowWeatherPage();
        page.init(mSettings, mActivity, mContext, mAppSettings, mWakeupShowCallback, brightness, showClothesSymbols, clothIndex, getPeriod(pos), getTimeOfDayContent(pos), weekForecast || getPeriodIndexForTimeOfDay(pos) != -1);
        return page;
    }

    /**
     * Week mode always has 7 pages. Time-of-day counts depend on the first period: Morning 4,
     * Night 5, Evening 6, AfterNoon 7, or 3, 3, 4, 5 with weatherNextDayOnEvening. One page is
     * added for current conditions, so an AfterNoon start with both options off but current on
     * gives 8.
     */
    @Override
    public int getCount() {
        if (weekForecast)
            return 7;
        int count = 0;
        if (weatherForecast.periodStart == WeatherForecast.TimeOfDay.Morning)
            count = mAppSettings.weatherNextDayOnEvening ? 3 : 4;
        else if (weatherForecast.periodStart == WeatherForecast.TimeOfDay.Night)
            count = mAppSettings.weatherNextDayOnEvening ? 3 : 5;
        else if (weatherForecast.periodStart == WeatherForecast.TimeOfDay.Evening)
            count = mAppSettings.weatherNextDayOnEvening ? 4 : 6;
        else //AfterNoon
            count = mAppSettings.weatherNextDayOnEvening ? 5 : 7;
        if (mAppSettings.weatherShowCurrent)
            count++;
        return count;
    }

    /**
     * Pending auto-advance is removed first, so the runnable cannot turn a page or report a second
     * end after the callback.
     */
    void endSubShow(int answer) {
        handler.removeCallbacks(runnable);
        mWakeupShowCallback.onSubShowEnd(answer);
    }
    /**
     * Static, so the preset choice carries across instances and each screenshot run takes the next
     * one.
     */
    static int screenShotCount=0;
}

/*
 * Runs WakeupShow against a local ForecastServer and checks what it shows from the forecast:
 * location title, temperatures, icon, clothes symbols and their layout, wind text, and the message
 * when no forecast arrives. Before each test, chooseSettings stores the unit, week-first and
 * location settings. serve starts a server for a scenario and points the weatherServer setting at
 * its port. show builds the activity from the stored settings and waits for the title to change.
 * stopServer shuts the server down after each test.
 */
package com.gallatra.gentlewakeup.Weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import forecastserver.ForecastServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WakeupShowWeatherTest {

    /**
     * shownClothes reports names in this order, so every expected clothes list in the tests
     * follows this order rather than the layout's.
     */
    static final int[] CLOTHES = {R.id.umbrella, R.id.wintercap, R.id.cap, R.id.scarf, R.id.winterjacket, R.id.raincoat,
            R.id.jacket, R.id.wintergloves, R.id.gloves, R.id.glovesthin, R.id.wintersweater, R.id.sweater, R.id.shirt,
            R.id.winterpants, R.id.pants, R.id.shorts, R.id.snowboots, R.id.rubberboots, R.id.boots, R.id.shoes,
            R.id.sandals, R.id.suncreaml, R.id.suncream, R.id.suncreamh, R.id.sunglasses};

    Context context = RuntimeEnvironment.getApplication();
    /**
     * show() reads these settings back through AppSettings, so every change has to be written
     * before show() is called.
     */
    SharedPreferences settings = Tools.getSettings(context);
    HttpServer server;

    /** The settings the user chose: Fahrenheit, the week's forecast first, a city. */
    @Before
    public void chooseSettings() {
        // commit writes synchronously, so the values are in place before anything reads them.
        settings.edit().putString("temperatureUnit", "fahrenheit").putBoolean("weatherStartWeek", true).commit();
        LocationWithName york = new LocationWithName("SampleProvider");
        york.location.setLatitude(53.95763);
        york.location.setLongitude(-1.08271);
        york.locationDisplayName = "York, GB";
        york.saveLocation(settings, "Location");
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    void serve(String... scenario) throws Exception {
        server = ForecastServer.start(0, new ForecastServer.Scenario(scenario));
        settings.edit().putString("weatherServer", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    /** Opens the show the way Dismiss does, and waits for the forecast. */
    WakeupShow show() throws InterruptedException {
        AppSettings appSettings = new AppSettings(context);
        appSettings.getSettings(settings);
        Intent intent = new Intent(context, WakeupShow.class);
        intent.putExtra("appSettings", appSettings);
        intent.putExtra("showClothesSymbols", true);
        intent.putExtra("clothIndex", 0);
        ActivityController<WakeupShow> controller = Robolectric.buildActivity(WakeupShow.class, intent).setup().visible();
        // setup and visible do not report window focus, so it is reported here for any code in the
        // show that waits for it.
        controller.windowFocusChanged(true);
        WakeupShow show = controller.get();
        String before = text(show, R.id.titleText);
        // The loop sleeps in real time because the request to the server is answered outside the
        // main looper, and it drains the looper on each round. It stops at the first title change
        // or after 500 rounds of 20 ms, about 10 seconds, and then returns whatever is shown.
        for (int i = 0; i < 500 && text(show, R.id.titleText).equals(before); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs the tasks posted after the title changed before the tests read the
        // views.
        ShadowLooper.idleMainLooper();
        return show;
    }

    static String text(WakeupShow show, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) show.findViewById(id)).getText().toString();
    }

    static List<String> shownClothes(WakeupShow show) {
        List<String> shown = new ArrayList<>();
        for (int id : CLOTHES)
            if (show.findViewById(id).getVisibility() == View.VISIBLE)
                shown.add(show.getResources().getResourceEntryName(id));
        return shown;
    }

    @Test
    public void coldRainShowsTemperaturesRainAndWarmRainClothes() throws Exception {
        // The temperatures convert as 3°C = 37.4°F, shown as "37°F", and −4°C = 24.8°F, shown as
        // "25°F".
        serve("min=-4", "max=3", "precip=rain", "intensity=3", "wind=2", "gust=4", "humidity=85");

        WakeupShow show = show();

        assertEquals("York, GB", text(show, R.id.titleText));
        assertEquals("37°F", text(show, R.id.maxTempText));
        assertEquals("25°F", text(show, R.id.minTempText));
        ImageView icon = show.findViewById(R.id.weatherIcon);
        assertEquals(R.drawable.w_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("umbrella", "wintercap", "scarf", "winterjacket", "gloves", "winterpants", "boots"), shownClothes(show));
    }

    @Test
    public void warmDryDayShowsLightClothes() throws Exception {
        serve("min=24", "max=32", "precip=none", "wind=2", "gust=4", "humidity=40");

        WakeupShow show = show();
        assertEquals(Arrays.asList("shirt", "shorts", "sandals", "suncreaml"), shownClothes(show));
        // The shown symbols stand side by side, 1 px apart, in a row centred in the layout.
        ViewGroup row = show.findViewById(R.id.clothesLayout);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i).getVisibility() == View.VISIBLE)
                shown.add(row.getChildAt(i));
        // Each visible symbol's left edge must lie exactly one pixel past the previous symbol's
        // right edge.
        for (int i = 1; i < shown.size(); i++)
            assertEquals(shown.get(i - 1).getRight() + 1, shown.get(i).getLeft());
        // Index 3 is the last of the four expected symbols. The space left of the first symbol
        // must equal the space right of the last, within 1 px.
        assertEquals(row.getWidth() - shown.get(3).getRight(), shown.get(0).getLeft(), 1);
    }

    @Test
    public void rainWithStrongGustsShowsARaincoatNotAnUmbrella() throws Exception {
        // 3 m/s wind is below the profile's 7 m/s, 14 m/s gusts are above its 9 m/s.
        serve("min=10", "max=14", "precip=rain", "intensity=1", "wind=3", "gust=14");

        List<String> shown = shownClothes(show());
        assertEquals(true, shown.contains("raincoat"));
        assertEquals(false, shown.contains("umbrella"));
    }

    @Test
    public void blockPageGivesTheStrongestGustOfItsHours() throws Exception {
        settings.edit().putBoolean("weatherStartWeek", false).commit();
        // 13 m/s × 2.237 ≈ 29.1 mph and 16 m/s ≈ 35.8 mph, which round to the "29" and "36" in the
        // toast.
        serve("wind=13", "gust=16");

        // Page 0 is now, page 1 the first block of the day.
        View block = ((ViewGroup) show().findViewById(R.id.viewPager)).getChildAt(1);
        block.findViewById(R.id.windy).performClick();

        assertEquals("29 mph (36 mph)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownSaysNoForecast() throws Exception {
        // With no keys, the scenario keeps its defaults. Stopping the server at once leaves
        // nothing listening on the saved port, and setting server to null keeps stopServer from
        // stopping it a second time.
        serve();
        server.stop(0);
        server = null;

        WakeupShow show = show();

        assertEquals(context.getString(R.string.could_not_retrieve_forecast), text(show, R.id.titleText));
        // The message stays for the slide duration, then the show ends.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(true, show.isFinishing());
    }
}

/*
 * Runs the sleep timer on the main screen. It covers the sleep button opening the breath
 * measurement, and the measured rate being saved and starting a run. It also covers how rate,
 * volume and screen alpha change over a run and how the run ends. Tests advance the Robolectric
 * main looper with pass() instead of waiting, so the run's timed steps happen on demand. The
 * helpers read the breath circle's visibility, the left volume of the sound manager's current
 * player and the keep-screen-on flag. Preferences written before the activity is built select the
 * direct start, the autostart and the run's timing.
 */
package com.gallatra.gentlewakeup;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// QuickSleepSetup reads System.currentTimeMillis, which follows the Robolectric clock only in
// instrumented classes.
@Config(instrumentedPackages = "com.gallatra.gentlewakeup")
public class SleepTimerTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * Every media source reports 1000 ms, so the shadow player can prepare the breath sounds.
     */
    @Before
    public void playableSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static int circleVisibility(FullscreenActivity activity) {
        return activity.findViewById(R.id.breathCircle).getVisibility();
    }

    /**
     * Reaches the player inside SoundManager.mediaPlayer through reflection; its left volume
     * stands for the played level.
     */
    static float playedVolume() {
        MediaPlayer player = ReflectionHelpers.getField(SoundManager.mediaPlayer, "mCurrentPlayer");
        return shadowOf(player).getLeftVolume();
    }

    static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Without stored preferences, the sleep button opens QuickSleepSetup for a result; this
     * returns that request.
     */
    ShadowActivity.IntentForResult openSetup(FullscreenActivity activity) {
        activity.findViewById(R.id.sleepButton).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void sleepWithSetupOpensQuickSleepSetup() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        ShadowActivity.IntentForResult setup = openSetup(activity);

        assertEquals(QuickSleepSetup.class.getName(), setup.intent.getComponent().getClassName());
        // The default of true means only a stored false passes.
        assertEquals(false, setup.intent.getBooleanExtra("isPowerNap", true));
        assertEquals(true, setup.intent.getSerializableExtra("appSettings") instanceof AppSettings);
        // No run has started yet, so the circle stays hidden.
        assertEquals(View.GONE, circleVisibility(activity));
    }

    @Test
    public void measuredRateIsSavedAndStartsTheRun() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        ShadowActivity.IntentForResult request = openSetup(activity);
        QuickSleepSetup setup = Robolectric.buildActivity(QuickSleepSetup.class, request.intent).setup().get();

        // Taps 4.9 s apart: 60000 / 4900 = 12.2, whole breaths 12.
        for (int i = 0; i < 4; i++) {
            setup.findViewById(R.id.determineBreathButton).performClick();
            pass(4900);
        }
        // Four taps give three 4.9 s intervals.
        assertEquals("12 breaths per minute", ((TextView) setup.findViewById(R.id.measured_breaths)).getText().toString());
        setup.findViewById(R.id.startButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The setup's result goes back to the main screen, which is expected to save the rate and
        // start the run.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());

        AppSettings saved = new AppSettings(context);
        saved.getSettings(Tools.getSettings(context));
        assertEquals(12, saved.sleepTimerFallSettingsHandler.fallQuickStartBreathsPerMinute);
        // A measured 12 is stored with an end rate of 6.
        assertEquals(6, saved.sleepTimerFallSettingsHandler.fallQuickEndBreathsPerMinute);
        assertEquals(12, activity.getBreathsPerMinute(), 0.001);
        assertEquals(View.VISIBLE, circleVisibility(activity));

        // Stopping hides the circle and leaves the static player null.
        activity.findViewById(R.id.stopSleepButton).performClick();
        assertEquals(View.GONE, circleVisibility(activity));
        assertEquals(null, SoundManager.mediaPlayer);
    }

    @Test
    public void aFirstTapAloneShowsTheWaitingText() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        QuickSleepSetup setup = Robolectric.buildActivity(QuickSleepSetup.class, openSetup(activity).intent).setup().get();

        setup.findViewById(R.id.determineBreathButton).performClick();

        assertEquals(context.getString(R.string.waiting_second_breath),
                ((TextView) setup.findViewById(R.id.measured_breaths)).getText().toString());
    }

    @Test
    public void rateVolumeAndAlphaMoveOverTheRun() {
        // Defaults: 30 minutes; rate, volume and alpha move from minute 0 to minute 20.
        Tools.getSettings(context).edit().putBoolean("fallQuickSetup_sleepTimer", false)
                .putInt("fallQuickStartBreathsPerMinute_sleepTimer", 12)
                .putInt("fallQuickEndBreathsPerMinute_sleepTimer", 6)
                .putInt("fallQuickEndMinutesFromDuration_sleepTimer", 10).commit();
        // With quick setup off, the sleep button starts the run at once with the stored rates.
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        View screen = activity.findViewById(R.id.timeOfDayMainFrame);
        activity.findViewById(R.id.sleepButton).performClick();

        assertEquals(12, activity.getBreathsPerMinute(), 0.001);
        // Start values are 12 breaths, volume 0.4 and alpha 0.2. By minute 20 they reach 6, 0.2
        // and 0.1.
        assertEquals(0.4, playedVolume(), 0.001);
        assertEquals(0.2, screen.getAlpha(), 0.001);
        // A breath of 5 s: in for 2 s, out (60 %) for 3 s; the circle is drawn every 50 ms.
        pass(1000);
        // At 1 s the 2 s inhale is half done, so the circle is near 50; the margin of 3 allows for
        // the 50 ms drawing steps.
        assertEquals(50, (int) ReflectionHelpers.getField(activity.breathCircle, "percentage"), 3);
        pass(2500);
        // At 3.5 s the 3 s exhale is 1.5 s along, so the circle is again near 50.
        assertEquals(50, (int) ReflectionHelpers.getField(activity.breathCircle, "percentage"), 3);

        // 3500 ms have already passed, so this lands on minute 10, halfway through the 20-minute
        // change: rate 9, volume 0.3, alpha 0.15.
        pass(10 * 60000 - 3500);
        assertEquals(9, activity.getBreathsPerMinute(), 0.001);
        assertEquals(0.3, activity.getBreathVolume(), 0.001);
        assertEquals(activity.getBreathVolume(), playedVolume(), 0.002);
        assertEquals(0.15, screen.getAlpha(), 0.001);

        // At minute 20 the end values hold while the 30-minute run goes on, so the circle is still
        // shown.
        pass(10 * 60000);
        assertEquals(6, activity.getBreathsPerMinute(), 0.001);
        assertEquals(0.2, activity.getBreathVolume(), 0.001);
        assertEquals(0.1, screen.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, circleVisibility(activity));
        activity.findViewById(R.id.stopSleepButton).performClick();
    }

    @Test
    public void autostartedRunEndsAfterFallDuration() {
        // Autostart starts a run when the activity is built; the run lasts fallDuration, here 5
        // minutes.
        Tools.getSettings(context).edit().putBoolean("fallQuickSetup_sleepTimer", false)
                .putBoolean("fallQuickAutostart_sleepTimer", true)
                .putInt("fallDuration_sleepTimer", 5).commit();
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        // 100 ms before the end, the circle, the sound and the keep-screen-on flag are all still
        // active.
        pass(5 * 60000 - 100);
        assertEquals(View.VISIBLE, circleVisibility(activity));
        assertEquals(true, activity.soundManager.isPlaying());
        assertEquals(true, keepsScreenOn(activity));
        // At exactly 5 minutes the run ends: all three stop and the screen alpha is 0.5.
        pass(100);
        assertEquals(View.GONE, circleVisibility(activity));
        assertEquals(false, activity.soundManager.isPlaying());
        assertEquals(false, keepsScreenOn(activity));
        assertEquals(0.5, activity.findViewById(R.id.timeOfDayMainFrame).getAlpha(), 0.001);
    }
}

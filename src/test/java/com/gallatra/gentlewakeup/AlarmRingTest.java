/*
 * Drives the alarm path end to end: an AlarmSettings is saved to shared preferences and scheduled
 * through Tools.communicateAnyMissedAndScheduleAnyNext. The PendingIntent that the shadow
 * AlarmManager recorded is then sent with the clock moved past its trigger, and the
 * FullscreenActivity that the broadcast starts is built. Tests then read SoundManager's static
 * player and its inner MediaPlayer by reflection, press dismiss or advance the main looper, and
 * check the show launch, the saved alarm and the next scheduled trigger. Each test calls fire
 * first, because that is what sets the activity field.
 */
package com.gallatra.gentlewakeup;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.gallatra.gentlewakeup.HardwareManager.SoundManager;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The alarm's times come from System.currentTimeMillis, which follows the Robolectric clock only
// in instrumented classes.
@Config(instrumentedPackages = "com.gallatra.gentlewakeup")
public class AlarmRingTest {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * Fetched on each call, so every check sees the alarms scheduled so far.
     */
    ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    static final long MINUTE = 60 * 1000L;
    FullscreenActivity activity;

    @Before
    public void playableSounds() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the player can
        // open any sound; one test later swaps in a provider returning null so that opening a
        // source fails.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * An active alarm two hours ahead, repeating daily unless changed.
     */
    static AlarmSettings alarm() {
        AlarmSettings alarm = new AlarmSettings();
        alarm.alarmActive = true;
        // Two hours after the default hour, wrapped past midnight, for example 23 becomes 1.
        alarm.wakeUpHour = (alarm.wakeUpHour + 2) % 24;
        alarm.repeatFrequency = "daily";
        alarm.setRepeatStartDate(System.currentTimeMillis());
        return alarm;
    }

    /**
     * Saves the alarm and schedules it as the app does, then lets the system deliver it the given
     * time after its start, and starts the screen that the broadcast opens. Returns the start.
     */
    long fire(AlarmSettings alarm, long lateMillis) throws Exception {
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.alarmSettingsList.add(alarm);
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        // Writes the whole alarm list into the editor; commit is synchronous, so the scheduling
        // call and savedAlarm read it back at once.
        alarmManagement.putSettings(editor);
        editor.commit();
        Tools.communicateAnyMissedAndScheduleAnyNext(context, true, false, alarmManagement, new AppSettings(context), new FullscreenSettings());

        // Peeks at the earliest scheduled alarm without removing it from the shadow.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        // Delivery is lateMillis after the trigger, for example 1000 ms late, so the app sees a
        // clock one second past the start.
        SystemClock.setCurrentTimeMillis(scheduled.getTriggerAtMs() + lateMillis);
        scheduled.operation.send();
        // Sending only queues the broadcast; idling the main looper runs the receiver, which
        // records the activity start read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume with the very intent the receiver built, so the
        // activity sees what the alarm passed it.
        activity = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();
        // Returns the scheduled trigger, not the delivery time, so callers can compute next starts
        // without the lateness.
        return scheduled.getTriggerAtMs();
    }

    /**
     * Reads the alarm back from preferences, so checks see what the app persisted after dismiss or
     * missing, not the test's object.
     */
    AlarmSettings savedAlarm() {
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.getSettings(Tools.getSettings(context));
        return alarmManagement.alarmSettingsList.get(0);
    }

    @Test
    public void theScheduledAlarmRingsAndDismissOpensTheShow() throws Exception {
        AlarmSettings alarm = alarm();
        alarm.soundFinalVolume = 0.7f;
        alarm.clothIndex = 3;
        // The system delivers the alarm a moment after its time.
        long start = fire(alarm, 1000);

        assertEquals(true, activity.soundManager.isPlaying());
        // mRepeat true means the wrapper loops the sound rather than playing it once.
        assertEquals(true, (boolean) ReflectionHelpers.getField(SoundManager.mediaPlayer, "mRepeat"));
        assertEquals(AudioManager.STREAM_ALARM, (int) ReflectionHelpers.getField(SoundManager.mediaPlayer, "mAudioStreamType"));
        MediaPlayer player = ReflectionHelpers.getField(SoundManager.mediaPlayer, "mCurrentPlayer");
        // The left channel already sits at the alarm's final volume of 0.7 right after the ring
        // starts.
        assertEquals(0.7, shadowOf(player).getLeftVolume(), 0.001);

        activity.findViewById(R.id.dismissButton).performClick();

        assertEquals(false, activity.soundManager.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.dismissButton).getVisibility());
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(WakeupShow.class.getName(), show.getComponent().getClassName());
        assertEquals(true, show.getSerializableExtra("appSettings") instanceof AppSettings);
        assertEquals(true, show.getBooleanExtra("showClothesSymbols", false));
        assertEquals(3, show.getIntExtra("clothIndex", 0));
        // A daily alarm is rescheduled to the occurrence after the one that just rang.
        assertEquals(alarm.getNextStartTime(start), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(true, savedAlarm().alarmActive);
    }

    @Test
    public void aFailingSoundIsRetriedOnce() throws Exception {
        fire(alarm(), 1000);

        List<Object> players = new ArrayList<>();
        // Each error should make SoundManager either rebuild the player or clear it to null; the
        // bound of four keeps the loop finite if retries never stop.
        for (int errors = 0; errors < 4 && SoundManager.mediaPlayer != null; errors++) {
            players.add(SoundManager.mediaPlayer);
            MediaPlayer player = ReflectionHelpers.getField(SoundManager.mediaPlayer, "mCurrentPlayer");
            shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

        // Two entries mean the first player plus exactly one retry, after which the player is
        // cleared and nothing plays.
        assertEquals(2, players.size());
        assertEquals(false, activity.soundManager.isPlaying());
    }

    /** The timeout interrupts a call left waiting for the player, so the test ends either way. */
    @Test(timeout = 20000)
    public void aSoundThatCannotBeReopenedAtItsEndStillStopsOnDismiss() throws Exception {
        fire(alarm(), 1000);
        // The wrapper's semaphore guards calls into the player; a call that could not finish would
        // keep its permit.
        Semaphore calls = ReflectionHelpers.getField(SoundManager.mediaPlayer, "semaphore");
        MediaPlayer first = ReflectionHelpers.getField(SoundManager.mediaPlayer, "mCurrentPlayer");
        // Like a device, the released player refuses further calls.
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // The sound's source can no longer be read when the loop rebuilds the finished player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        shadowOf(first).invokeCompletionListener();
        // One permit still free after the failed rebuild means the loop did not leave a call
        // holding it.
        assertEquals(1, calls.availablePermits());
        activity.findViewById(R.id.dismissButton).performClick();

        // Dismiss also finishes without keeping the permit, and the sound stops even though the
        // player could not be reopened.
        assertEquals(1, calls.availablePermits());
        assertEquals(false, activity.soundManager.isPlaying());
    }

    @Test
    public void aOneTimeAlarmWithLightOffRingsAndIsOffAfterDismiss() throws Exception {
        AlarmSettings alarm = alarm();
        alarm.repeatFrequency = "no";
        // The alarm starts at its wake-up time.
        alarm.lightActive = false;
        fire(alarm, 1000);

        assertEquals(true, activity.soundManager.isPlaying());
        activity.findViewById(R.id.dismissButton).performClick();

        // A one-time alarm is switched off in preferences after dismiss, and nothing further is
        // scheduled.
        assertEquals(false, savedAlarm().alarmActive);
        assertNull(alarmManager().peekNextScheduledAlarm());
    }

    @Test
    public void theRingEndsWithItsSpanAndSchedulesTheNext() throws Exception {
        AlarmSettings alarm = alarm();
        alarm.maxWakeUpMinutes = 30;
        long start = fire(alarm, 1000);

        // The light starts 20 minutes before the wake-up time; the span ends 30 minutes after it.
        ShadowLooper.idleMainLooper(50 * MINUTE - 2000, TimeUnit.MILLISECONDS);
        assertEquals(true, activity.soundManager.isPlaying());
        // Two more seconds move one second past the end of the span.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        assertEquals(false, activity.soundManager.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.dismissButton).getVisibility());
        // A ring that ends with its span opens no wake-up show, unlike dismiss.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(alarm.getNextStartTime(start), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        AlarmSettings alarm = alarm();
        alarm.soundActive = false;
        fire(alarm, 1000);

        // The dismiss button is shown even when no sound plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dismissButton).getVisibility());
        assertEquals(false, activity.soundManager.isPlaying());
    }

    @Test
    public void aStartAfterTheSpanReportsItMissedAndSchedulesTheNext() throws Exception {
        AlarmSettings alarm = alarm();
        // Delivery comes 140 minutes and 1 second after the start, which this test treats as the
        // 20-minute lead plus a 120-minute span, so the ring is already over when it arrives.
        long start = fire(alarm, (20 + 120) * MINUTE + 1000);

        assertEquals(View.GONE, activity.findViewById(R.id.dismissButton).getVisibility());
        assertEquals(true, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Missed alarm")));
        // The next trigger is counted from 140 minutes after the missed start, so the missed
        // occurrence itself is not scheduled again.
        assertEquals(alarm.getNextStartTime(start + 140 * MINUTE), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
    }
}

package com.gallatra.gentlewakeup;

import android.app.AlarmManager;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The alarm's times come from System.currentTimeMillis, which follows the Robolectric clock only
// in instrumented classes.
@Config(instrumentedPackages = "com.gallatra.gentlewakeup")
public class AlarmRingTest {

    Context context = RuntimeEnvironment.getApplication();

    ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theScheduledAlarmRingsAndDismissOpensTheShow() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmSettings alarm = new AlarmSettings();
        alarm.alarmActive = true;
        alarm.wakeUpHour = (alarm.wakeUpHour + 2) % 24;
        alarm.soundFinalVolume = 0.7f;
        alarm.clothIndex = 3;
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.alarmSettingsList.add(alarm);
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        alarmManagement.putSettings(editor);
        editor.commit();
        Tools.communicateAnyMissedAndScheduleAnyNext(context, true, false, alarmManagement, new AppSettings(context), new FullscreenSettings());

        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        // The system delivers the alarm a moment after its time.
        SystemClock.setCurrentTimeMillis(scheduled.getTriggerAtMs() + 1000);
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());

        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();

        assertEquals(true, activity.soundManager.isPlaying());
        assertEquals(true, (boolean) ReflectionHelpers.getField(SoundManager.mediaPlayer, "mRepeat"));
        assertEquals(AudioManager.STREAM_ALARM, (int) ReflectionHelpers.getField(SoundManager.mediaPlayer, "mAudioStreamType"));
        MediaPlayer player = ReflectionHelpers.getField(SoundManager.mediaPlayer, "mCurrentPlayer");
        assertEquals(0.7, shadowOf(player).getLeftVolume(), 0.001);

        activity.findViewById(R.id.dismissButton).performClick();

        assertEquals(false, activity.soundManager.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.dismissButton).getVisibility());
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(WakeupShow.class.getName(), show.getComponent().getClassName());
        assertEquals(true, show.getSerializableExtra("appSettings") instanceof AppSettings);
        assertEquals(true, show.getBooleanExtra("showClothesSymbols", false));
        assertEquals(3, show.getIntExtra("clothIndex", 0));
        assertEquals(alarm.getNextStartTime(scheduled.getTriggerAtMs()), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
    }
}

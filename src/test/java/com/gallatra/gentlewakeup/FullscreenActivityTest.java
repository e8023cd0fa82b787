/*
 * Drives the main full-screen activity and checks what it shows: the next active alarm and the
 * time left, the "No alarm set" text when nothing is saved, the button frame that hides itself,
 * and a permission answer that arrives when no request is pending. Each test builds the activity
 * with setup(), so onCreate, onStart and onResume have all run before any assertion. A test that
 * needs saved alarms or display flags commits them to preferences first.
 */
package com.gallatra.gentlewakeup;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.AppCompatActivityWithPermissionProxy;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * Returns the next-alarm label as a plain string, so tests can compare it or match its ending.
     */
    static String nextAlarmText(FullscreenActivity activity) {
        return ((TextView) activity.findViewById(R.id.nextAlarmText)).getText().toString();
    }

    @Test
    public void showsTheSavedActiveAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManagement alarmManagement = new AlarmManagement();
        // The first saved alarm is inactive and the second is active, so an index of 1 below shows
        // that the screen picks the active entry and not just the first one.
        AlarmSettings off = new AlarmSettings();
        off.wakeUpHour = 5;
        AlarmSettings on = new AlarmSettings();
        on.alarmActive = true;
        on.wakeUpHour = 9;
        on.wakeUpMinute = 45;
        alarmManagement.alarmSettingsList.add(off);
        alarmManagement.alarmSettingsList.add(on);
        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
        // putSettings only fills the editor. The commit on the next line writes the alarms and the
        // 24-hour and time-left flags together, and it has to happen before the activity is built.
        alarmManagement.putSettings(editor);
        editor.putBoolean("show24hours", true).putBoolean("showTimeLeft", true).commit();

        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        assertEquals(1, activity.fullscreenSettings.mAlarmSettingsIndex);
        // The light starts 20 minutes before the wake-up time.
        assertEquals(true, nextAlarmText(activity).endsWith(" 09:45    (-20 min)"));
        // The time left depends on the current clock, so only its shape is checked, for example "3
        // h 07 min left".
        String timeLeft = ((TextView) activity.findViewById(R.id.timeLeftText)).getText().toString();
        assertEquals(true, timeLeft.matches("\\d+ h \\d\\d min left"));
    }

    @Test
    public void showsThatThereIsNoAlarm() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        // With no saved alarm the chosen index is -1.
        assertEquals(-1, activity.fullscreenSettings.mAlarmSettingsIndex);
        assertEquals("No alarm set", nextAlarmText(activity));
    }

    @Test
    public void buttonsHideAfterAWhileAndATouchShowsThem() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        View buttons = activity.findViewById(R.id.buttonsFrame);

        // The buttons still show at four seconds of looper time and are gone at five, so the hide
        // delay falls between the two.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        // One ACTION_DOWN event at (10, 10) is enough to show the frame again; no ACTION_UP
        // follows.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void aPermissionAnswerAfterTheProcessWasRecreatedChangesNothing() {
        // A recreated process holds no pending request.
        ReflectionHelpers.setStaticField(AppCompatActivityWithPermissionProxy.class, "mPermissionResponse", null);
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();

        // Request code 1 with a granted location permission: with the static response cleared, the
        // answer must neither finish the activity nor change the alarm text.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(false, activity.isFinishing());
        assertEquals("No alarm set", nextAlarmText(activity));
    }
}

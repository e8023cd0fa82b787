/*
 * Tests the screen that edits one alarm. A new alarm is saved to preferences and its screen is
 * opened with its list index; the tests then change the time, the repeat profile and the
 * sub-screen switches, or remove the alarm. Afterwards they read back the stored list, what
 * AlarmManager holds and which alarm the app computes as next. ShadowAlarmManager exposes the
 * scheduled alarms, so scheduling is checked without waiting for anything to fire. Sub-screens are
 * started from the alarm screen's recorded intent and closed with back(), so the alarm screen
 * receives their result as it would on a device.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceScreen;

import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsActivity.AlarmSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.back;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.choose;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.click;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.press;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.startAlarm;
import static com.gallatra.gentlewakeup.SettingsStuff.ScreenStarter.startOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings appSettings = new AppSettings(context);
    SharedPreferences settings = Tools.getSettings(context);
    /**
     * This is the shadow of the system alarm service, so tests can peek at the alarm the code
     * scheduled.
     */
    ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * As the alarm list's "+" does: a new alarm is appended to the saved list and its screen
     * opened with its index.
     */
    AlarmSettingsActivity startNewAlarm() {
        AlarmSettings alarmSettings = new AlarmSettings();
        alarmSettings.init(context);
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.alarmSettingsList.add(alarmSettings);
        SharedPreferences.Editor editor = settings.edit();
        // The alarm must be in preferences before its screen opens. Index 0 below is its place in
        // this one-entry list.
        alarmManagement.putSettings(editor);
        editor.commit();
        return startAlarm(AlarmSettingsActivity.class, appSettings, appSettings.PRODUCT_ALARM, alarmSettings, 0);
    }

    static AlarmSettingsFragment fragment(AlarmSettingsActivity activity) {
        return (AlarmSettingsFragment) activity.mPrefFragment;
    }

    /**
     * Loads the list fresh from preferences, so assertions see what the screen committed and not
     * its in-memory copy.
     */
    AlarmManagement savedAlarms() {
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.getSettings(settings);
        return alarmManagement;
    }

    /**
     * Computes the next alarm from the saved list and the app settings; mAlarmSettingsIndex is -1
     * when there is none.
     */
    FullscreenSettings savedNextAlarm(AlarmManagement alarmManagement) {
        FullscreenSettings next = new FullscreenSettings();
        Tools.getSavedNextAlarmSettings(context, alarmManagement, next, appSettings);
        return next;
    }

    @Test
    public void timeAndRepeatProfileAreStoredAndScheduled() {
        AlarmSettingsActivity activity = startNewAlarm();

        click(activity, "wakeupTime");
        // The time picker is the newest dialog. updateTime(6, 30) sets its fields, and the
        // positive button applies them.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        choose(activity, fragment(activity).repeatProfile, "workdays");

        AlarmManagement alarmManagement = savedAlarms();
        AlarmSettings saved = alarmManagement.alarmSettingsList.get(0);
        assertEquals(6, saved.wakeUpHour);
        assertEquals(30, saved.wakeUpMinute);
        assertEquals("workdays", saved.repeatProfile);
        // The new alarm is expected to be active without being switched on.
        assertTrue(saved.alarmActive);
        // The expected trigger is the alarm's next start from now, which comes before the wake-up
        // time. The scheduled alarm and the saved next alarm must both match it.
        long start = saved.getNextStartTime(System.currentTimeMillis());
        assertEquals(start, alarmManager.peekNextScheduledAlarm().triggerAtTime);
        FullscreenSettings next = savedNextAlarm(alarmManagement);
        assertEquals(0, next.mAlarmSettingsIndex);
        assertEquals(start, next.wakeUpStartTime);
    }

    @Test
    public void removeDeletesAndUnschedulesTheAlarm() {
        AlarmSettingsActivity activity = startNewAlarm();
        // After this change an alarm is expected to be scheduled, so the removal below has
        // something to cancel.
        click(activity, "showInfo");
        assertNotNull(alarmManager.peekNextScheduledAlarm());

        PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        // The remove entry is the last preference on the screen. getView builds its row and
        // performClick triggers it, and then the confirmation dialog's OK button confirms the
        // removal.
        screen.getPreference(screen.getPreferenceCount() - 1).getView(null, fragment(activity).getListView()).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        AlarmManagement alarmManagement = savedAlarms();
        assertTrue(alarmManagement.alarmSettingsList.isEmpty());
        assertNull(alarmManager.peekNextScheduledAlarm());
        // After removal there is no saved alarm, none scheduled and no next alarm (-1), and the
        // screen finishes itself.
        assertEquals(-1, savedNextAlarm(alarmManagement).mAlarmSettingsIndex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedAlarmOutlivesARecreatedScreen() {
        // The power nap's wake-up (index -1) is stored nowhere until the screen goes back.
        AlarmSettings alarmSettings = new AlarmSettings();
        ActivityController<AlarmSettingsActivity> controller = Robolectric.buildActivity(AlarmSettingsActivity.class,
                ScreenStarter.alarmIntent(AlarmSettingsActivity.class, appSettings, appSettings.PRODUCT_POWER_NAP, alarmSettings, -1)).setup();
        click(controller.get(), "showInfo");

        // recreate destroys the activity and rebuilds it from its intent and saved instance state.
        // The value the click set, false, must still be there afterward, even though the intent
        // still carries the unedited alarm.
        controller.recreate();

        assertFalse(fragment(controller.get()).baseAlarmSettingsData.mAlarmSettings.showInfo);
    }

    /**
     * Opens the sub-screen as the alarm screen does, taps its switch and goes back; gives the
     * alarm the alarm screen then holds.
     */
    AlarmSettings switchedIn(Class<? extends BaseAlarmSettingsActivity> screen, String entryKey, String switchKey) {
        // When entryKey is null, the fragment's openAlarmSubSettings is called directly, the way
        // it would be for a screen that has no entry here.
        AlarmSettingsActivity alarmScreen = startNewAlarm();
        if (entryKey != null)
            click(alarmScreen, entryKey);
        else
            fragment(alarmScreen).openAlarmSubSettings(screen);
        BaseAlarmSettingsActivity subScreen = startOpened(alarmScreen, screen);
        click(subScreen, switchKey);
        back(alarmScreen, subScreen);
        return fragment(alarmScreen).baseAlarmSettingsData.mAlarmSettings;
    }

    @Test
    public void subScreensHandTheEditedAlarmBack() {
        // The light, sound and vibration switches are expected to start on, so one tap gives
        // false. Snooze is expected to start off, so one tap gives true.
        assertFalse(switchedIn(LightSettingsActivity.class, "lightSettings", "lightActive").lightActive);
        assertFalse(switchedIn(SoundSettingsActivity.class, "soundSettings", "soundActive").soundActive);
        assertFalse(switchedIn(VibrationSettingsActivity.class, "vibrationSettings", "vibrationActive").vibrationActive);
        // This app has no snooze entry; the full app opens the screen the same way.
        assertTrue(switchedIn(SnoozeSettingsActivity.class, null, "snoozePossible").snoozePossible);
    }
}

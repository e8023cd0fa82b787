/*
 * Builds the screen for editing one alarm. The activity hosts a single preference fragment and
 * gives it the device vibrator. The fragment loads the pref_alarm XML and removes entries that do
 * not apply: power nap alarms, devices without a vibrator, and the isSeperateApp case. It fills
 * each remaining entry from baseAlarmSettingsData.mAlarmSettings and attaches listeners that write
 * edits back into that object and call onAlarmSettingChanged. The repeat category is rebuilt by
 * updateRepeatOptions whenever the repeat profile or frequency changes, and updateUI recomputes
 * every summary from the same settings object.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ButtonPreference;
import com.gallatra.gentlewakeup.Tools.ListenerNumberResult;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity shell that lets the base class attach an AlarmSettingsFragment and then passes that
 * fragment the system Vibrator.
 */
public class AlarmSettingsActivity extends BaseAlarmSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AlarmSettingsFragment f = new AlarmSettingsFragment();
        addAlarmSettingsFragment(f, savedInstanceState);
        // The fragment's onCreate and updateUI both call vibrator.hasVibrator(), so this field has
        // to be assigned before the fragment reaches its own onCreate, or those calls fail on a
        // null reference.
        f.vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
    }

    /**
     * Preference fragment that acts as its own time and date picker listener. onCreate wires every
     * static preference, updateRepeatOptions owns the contents of the repeat category, and
     * updateUI turns the current alarm settings into summaries. All edits go straight into
     * baseAlarmSettingsData.mAlarmSettings, followed by onAlarmSettingChanged.
     */
    public static class AlarmSettingsFragment extends BaseAlarmSettingsFragment
            implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

        /**
         * Kept as fields rather than locals because updateUI reads them again to refresh summaries
         * after onCreate has finished.
         */
        Preference wakeupTime;
        PreferenceGroup repeatCategory;
        ListPreference repeatProfile;
        ListPreference repeatFrequency;
        /**
         * The repeat child preferences are only created by updateRepeatOptions for profiles that
         * need them, so each stays null until such a profile has been shown; updateUI checks for
         * null before using them.
         */
        Preference repeatInterval;
        MultiSelectListPreference repeatWeekdays;
        MultiSelectListPreference repeatMonthDays;
        Preference repeatStartDate;
        Preference lightSettings;
        Preference soundSettings;
        Preference vibrationSettings;
        EditTextPreference alarmText;
        EditTextPreference overTimeText;
        Preference snoozeSettings;
        /**
         * Public so the hosting activity can inject it; it decides whether the vibration entry is
         * kept and whether its summary is refreshed.
         */
        public Vibrator vibrator;
        ListPreference maxWakeUpMinutes;
        SwitchPreference showClothesSymbols;
        ListPreference clothesProfile;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_alarm);

            // TIME
            wakeupTime = findPreference("wakeupTime");
            // A power nap alarm has no fixed wake-up time, so the whole time category is dropped
            // and no click listener is needed.
            if (baseAlarmSettingsData.powerNapAlarm) {
                getPreferenceScreen().removePreference(findPreference("timeCategory"));
            } else {
                // Inside the anonymous click listener, this would refer to that listener, so the
                // fragment is captured here to serve as the OnTimeSetListener.
                final AlarmSettingsFragment onTimeSetListener = this;
                wakeupTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The picker opens on the stored wake-up hour and minute, and it uses the
                        // app-wide 24-hour setting rather than the system one; the chosen time
                        // arrives in onTimeSet.
                        TimePickerDialog dia = new TimePickerDialog(context, onTimeSetListener,
                                baseAlarmSettingsData.mAlarmSettings.wakeUpHour, baseAlarmSettingsData.mAlarmSettings.wakeUpMinute, baseSettingsData.mAppSettings.show24hours);
                        // Not cancelable, so back or an outside tap cannot dismiss the picker; the
                        // user has to use its buttons.
                        dia.setCancelable(false);
                        dia.show();
                        return true;
                    }
                });
            }

            // REPEAT
            repeatCategory = (PreferenceGroup) findPreference("repeatCategory");
            // Power nap alarms also get no repeat options. In that case updateRepeatOptions is
            // never called and repeatProfile stays null, which is why updateUI skips it for power
            // naps.
            if (baseAlarmSettingsData.powerNapAlarm) {
                getPreferenceScreen().removePreference(repeatCategory);
            } else {
                updateRepeatOptions();
            }

            // LIGHT
            lightSettings = findPreference("lightSettings");
            lightSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAlarmSubSettings(LightSettingsActivity.class);
                    return true;
                }
            });

            // SOUND
            soundSettings = findPreference("soundSettings");
            soundSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAlarmSubSettings(SoundSettingsActivity.class);
                    return true;
                }
            });

            // VIBRATION
            vibrationSettings = findPreference("vibrationSettings");
            // Without a vibrator the entry is removed from the wakeUpMethods category, and
            // updateUI repeats the same hasVibrator check before setting its summary.
            if (!vibrator.hasVibrator()) {
                PreferenceCategory c = (PreferenceCategory) findPreference("wakeUpMethods");
                c.removePreference(vibrationSettings);
            } else {
                vibrationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openAlarmSubSettings(VibrationSettingsActivity.class);
                        return true;
                    }
                });
            }

            // SNOOZE
            snoozeSettings = findPreference("snoozeSettings");
            // When isSeperateApp is true the snooze entry is removed and gets no listener;
            // updateSnoozeSummary is still called from updateUI and sets a summary on the detached
            // preference.
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, snoozeSettings);
            } else {
                snoozeSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openAlarmSubSettings(SnoozeSettingsActivity.class);
                        return true;
                    }
                });
            }

            // SHOW INFO
            SwitchPreference showInfo = (SwitchPreference) findPreference("showInfo");
            // The switch is seeded from the alarm object, not from shared preferences, so the
            // screen shows the alarm's own value each time it opens.
            showInfo.setChecked(baseAlarmSettingsData.mAlarmSettings.showInfo);
            showInfo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A SwitchPreference delivers its new state as a Boolean, so the unboxing cast
                    // holds. Returning true lets the switch keep the new state.
                    baseAlarmSettingsData.mAlarmSettings.showInfo = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            // ALARM TEXT
            alarmText = ( EditTextPreference) findPreference("alarmText");
            // The text fields follow the same pattern: seed from the alarm, and on change copy the
            // String value back before notifying.
            alarmText.setText(baseAlarmSettingsData.mAlarmSettings.alarmText);
            alarmText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.alarmText = (String) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            // OVERTIME TEXT
            overTimeText = (EditTextPreference) findPreference("overTimeText");
            overTimeText.setText(baseAlarmSettingsData.mAlarmSettings.overTimeText);
            overTimeText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.overTimeText = (String) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            // NAME
            EditTextPreference alarmName = (EditTextPreference) findPreference("alarmName");
            // The name entry exists only for regular alarms; power naps drop it from the expert
            // category, and updateUI skips its summary for the same reason.
            if (baseAlarmSettingsData.powerNapAlarm) {
                PreferenceCategory expertSettingsCategory = (PreferenceCategory)findPreference("expertSettingsCategory");
                expertSettingsCategory.removePreference(alarmName);
            } else {
                alarmName.setText(baseAlarmSettingsData.mAlarmSettings.name);
                alarmName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        baseAlarmSettingsData.mAlarmSettings.name = (String) newValue;
                        onAlarmSettingChanged();
                        return true;
                    }
                });
            }

            // MAX WAKE UP MINUTES
            maxWakeUpMinutes = (ListPreference) findPreference("maxWakeUpMinutes");
            // ListPreference values are strings, so the stored integer is converted for display
            // here and parsed back in the listener; the entry values must be decimal minute counts
            // or Integer.valueOf throws.
            maxWakeUpMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.maxWakeUpMinutes));
            maxWakeUpMinutes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    final int newMaxWakeUpMinutes = Integer.valueOf((String) newValue);
                    boolean save = true;
                    int maxIntensityMinutes = baseAlarmSettingsData.mAlarmSettings.getMaxIntensityMinutes();
                    // A limit shorter than the time the alarm needs to reach full intensity is
                    // only saved without asking when the warning is turned off. For example, with
                    // getMaxIntensityMinutes returning 30, choosing "20" gives 20 < 30 and opens
                    // the warning, while choosing "45" is saved at once.
                    if (newMaxWakeUpMinutes < maxIntensityMinutes) {
                        save = false;
                        final SharedPreferences settings = Tools.getSettings(context);
                        // The flag defaults to true, so the warning shows until the user picks the
                        // disable-warning button once.
                        if (settings.getBoolean("WarnMaxWakeUpMinutes", true)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.warning);
                            builder.setMessage(R.string.alarm_off_before_max);
                            builder.setCancelable(false);
                            // The positive button both turns the warning off for the future and
                            // accepts the pending value. newMaxWakeUpMinutes is final so this
                            // later callback can still read it.
                            builder.setPositiveButton(R.string.disable_warning, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor e = settings.edit();
                                    e.putBoolean("WarnMaxWakeUpMinutes", false);
                                    // commit writes synchronously, so the disabled flag is stored
                                    // before the new limit is applied.
                                    e.commit();
                                    baseAlarmSettingsData.mAlarmSettings.maxWakeUpMinutes = newMaxWakeUpMinutes;
                                    onAlarmSettingChanged();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The listener already returned true, so the list shows the
                                    // rejected value; cancelling resets it to the value still
                                    // stored in the alarm.
                                    maxWakeUpMinutes.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.maxWakeUpMinutes));
                                }
                            });
                            builder.create().show();
                        } else {
                            // With the warning turned off, the short limit is accepted silently
                            // and falls through to the normal save below.
                            save = true;
                        }
                    }
                    if (save) {
                        baseAlarmSettingsData.mAlarmSettings.maxWakeUpMinutes = newMaxWakeUpMinutes;
                        onAlarmSettingChanged();
                    }
                    // Always true, even while the dialog is pending, so the visible value changes
                    // right away; the cancel button is what reverts it.
                    return true;
                }
            });

            // SHOW WEATHER ANIMATION
            SwitchPreference weatherAnimation = (SwitchPreference) findPreference("weatherAnimation");
            weatherAnimation.setChecked(baseAlarmSettingsData.mAlarmSettings.weatherAnimation);
            weatherAnimation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.weatherAnimation = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            // SHOW CLOTHES SYMBOLS
            showClothesSymbols = (SwitchPreference) findPreference("showClothesSymbols");
            showClothesSymbols.setChecked(baseAlarmSettingsData.mAlarmSettings.showClothesSymbols);
            showClothesSymbols.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.showClothesSymbols = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            });

            // CLOTHES PROFILE
            clothesProfile = (ListPreference) findPreference("clothesProfile");
            // clothIndex is kept as an int but shown through a string-valued list, and updateUI
            // later uses it as an array index into clothSettingsHandler.
            clothesProfile.setValue(String.valueOf(baseAlarmSettingsData.mAlarmSettings.clothIndex));
            clothesProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.clothIndex = Integer.valueOf((String) newValue);
                    onAlarmSettingChanged();
                    return true;
                }
            });

            SwitchPreference lightOnAfterWakeup = (SwitchPreference) findPreference("lightOnAfterWakeup");
            lightOnAfterWakeup.setChecked(baseAlarmSettingsData.mAlarmSettings.lightOnAfterWakeup);
            // The change listener is handed to Tools.lockPreference along with the fragment,
            // context, activity and settings, rather than being set on the switch directly, so
            // changes reach it only through that helper.
            Tools.lockPreference(lightOnAfterWakeup, this, context, activity, baseSettingsData, 901, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    baseAlarmSettingsData.mAlarmSettings.lightOnAfterWakeup = (boolean) newValue;
                    onAlarmSettingChanged();
                    return true;
                }
            }, null);

            // REMOVE BUTTON
            if (!baseAlarmSettingsData.powerNapAlarm) {
                // The remove button is built in code, not loaded from XML, and only for regular
                // alarms. It asks for confirmation before deleting.
                ButtonPreference removePref = new ButtonPreference(context, context.getString(R.string.remove), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.sureDelete);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Clearing mAlarmSettings before calling Tools.updateAlarmSettings
                                // is what marks the alarm as deleted for that call. Afterwards the
                                // activity is closed with onBackPressed, which requires the
                                // context to be an AlarmSettingsActivity for the cast to hold.
                                baseAlarmSettingsData.mAlarmSettings = null;
                                Tools.updateAlarmSettings(context, baseSettingsData, baseAlarmSettingsData);
                                ((AlarmSettingsActivity) context).onBackPressed();
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                });
                // Order 99 places the button after screen entries that have lower order values.
                removePref.setOrder(99);
                getPreferenceScreen().addPreference(removePref);
            }

            // ARTICLE
            Preference article = findPreference("article");
            article.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The read is logged under the "wakeup" key before the article opens in
                    // whatever app handles ACTION_VIEW for the URL.
                    Tools.logReadArticle(context, "wakeup");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/articles/waking-up-more-refreshed/")));
                    return true;
                }
            });

            // DISPLAY
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, findPreference("display"));
            }

            // All fields used by updateUI have been assigned by this point, so the first summary
            // pass must stay at the end of onCreate.
            updateUI();
        }

        /**
         * Rebuilds the repeat category from scratch for the current repeatProfile and
         * repeatFrequency. The profile list is always added. Frequency and interval are added only
         * for customRepeat. The weekday list, month-day list and start date are added only when
         * the profile, and for customRepeat the frequency, uses them. Listeners call this method
         * again so the visible children follow the new state.
         */
        void updateRepeatOptions() {
            // Emptying the group first prevents duplicate children, because each call creates new
            // Preference objects.
            repeatCategory.removeAll();

            // REPEAT PROFILE
            repeatProfile = new ListPreference(context);
            repeatProfile.setTitle(R.string.repeat);
            repeatProfile.setEntries(R.array.repeatProfileEntries);
            repeatProfile.setEntryValues(R.array.repeatProfileValues);
            // The stored profile string must match one of the repeatProfileValues entries for the
            // list to show a selection.
            repeatProfile.setValue(baseAlarmSettingsData.mAlarmSettings.repeatProfile);
            repeatProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Choosing a profile overwrites the lower-level repeat fields with that
                    // profile's preset, so earlier custom frequency, interval or day choices are
                    // lost. Every preset except "no" resets the start date to now.
                    baseAlarmSettingsData.mAlarmSettings.repeatProfile = (String) newValue;

                    // For "no", only the frequency is changed; interval, start date and the day
                    // masks keep their old values.
                    if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("no")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "no";
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("daily")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "daily";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("workdays")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "weekly";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        // The weekday mask is cleared before setting Monday to Friday, so days
                        // from an earlier profile do not remain.
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.MONDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.TUESDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.WEDNESDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.THURSDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.FRIDAY);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualWeekdays")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "weekly";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        // The individual-day profiles clear the mask and leave the choice to the
                        // weekday list, which updateRepeatOptions adds for them.
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("weekend")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "weekly";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.SATURDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.SUNDAY);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("moTillSa")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "weekly";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.MONDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.TUESDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.WEDNESDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.THURSDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.FRIDAY);
                        baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.SATURDAY);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualDaysEverySecondWeek")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "weekly";
                        // Same as individualWeekdays but with interval 2, which together with the
                        // start date defines the every-second-week cycle.
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 2;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("everySecondDay")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "daily";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 2;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualDaysOfMonth")) {
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "monthly";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        baseAlarmSettingsData.mAlarmSettings.repeatMonthDaysBits = 0;
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat")) {
                        // Custom repeat starts as daily, every 1, with both day masks empty; the
                        // user then adjusts frequency and interval in the children added below.
                        baseAlarmSettingsData.mAlarmSettings.repeatFrequency = "daily";
                        baseAlarmSettingsData.mAlarmSettings.repeatInterval = 1;
                        baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(System.currentTimeMillis());
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                        baseAlarmSettingsData.mAlarmSettings.repeatMonthDaysBits = 0;
                    }

                    // The category is rebuilt before notifying, so the children match the new
                    // profile. This happens from inside this listener, even though repeatProfile
                    // itself is replaced.
                    updateRepeatOptions();
                    onAlarmSettingChanged();
                    return true;
                }
            });
            repeatCategory.addPreference(repeatProfile);

            // REPEAT FREQUENCY
            if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat")) {
                repeatFrequency = new ListPreference(context);
                repeatFrequency.setTitle(R.string.frequency);
                repeatFrequency.setEntries(R.array.repeatFrequencyEntries);
                repeatFrequency.setEntryValues(R.array.repeatFrequencyValues);
                repeatFrequency.setValue(baseAlarmSettingsData.mAlarmSettings.repeatFrequency);
                repeatFrequency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
               @Override
               public boolean onPreferenceChange(Preference preference, Object newValue) {
                   // A frequency change rebuilds the category because it decides whether the
                   // weekday or month-day list appears.
                   baseAlarmSettingsData.mAlarmSettings.repeatFrequency = (String) newValue;
                   updateRepeatOptions();
                   onAlarmSettingChanged();
                   return true;
               }
           });
                repeatCategory.addPreference(repeatFrequency);
            }

            // REPEAT INTERVAL
            if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat")) {
                // A plain Preference that opens a number dialog, since the interval has no fixed
                // list of values.
                repeatInterval = new Preference(context);
                repeatInterval.setTitle(R.string.interval);
                repeatInterval.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.showGetNumberDialog(context, context.getString(R.string.enter_number), String.valueOf(baseAlarmSettingsData.mAlarmSettings.repeatInterval), false, false, new ListenerNumberResult() {
                            @Override
                            public void onNumberResult(float value) {
                                // The dialog returns a float, which is clamped to at least 1 and
                                // then rounded. For example, 0.3 becomes 1, 2.6 becomes 3, and a
                                // negative entry becomes 1.
                                baseAlarmSettingsData.mAlarmSettings.repeatInterval = Math.round(Math.max(value, 1));
                                onAlarmSettingChanged();
                            }
                        });
                        // Returning false reports the click as not handled; the dialog is shown
                        // either way.
                        return false;
                    }
                });
                repeatCategory.addPreference(repeatInterval);
            }

            // REPEAT WEEKDAYS
            if ((baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("weekly") && baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat")) ||
                    baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualWeekdays") ||
                    baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualDaysEverySecondWeek")) {
                // The weekday list appears for weekly custom repeats and for the two
                // individual-weekday profiles. Its keys, such as repeatMondays, must match the
                // strings in repeatWeekdaysValues.
                repeatWeekdays = new MultiSelectListPreference(context);
                repeatWeekdays.setTitle(R.string.days_of_week);
                repeatWeekdays.setEntries(R.array.repeatWeekdaysEntries);
                repeatWeekdays.setEntryValues(R.array.repeatWeekdaysValues);
                Set<String> selections = new HashSet<String>();
                // When allRepeatWeek reports true, the dialog opens with nothing ticked rather
                // than all seven days.
                if (!baseAlarmSettingsData.mAlarmSettings.allRepeatWeek()) {
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.MONDAY)) selections.add("repeatMondays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.TUESDAY)) selections.add("repeatTuesdays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.WEDNESDAY)) selections.add("repeatWednesdays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.THURSDAY)) selections.add("repeatThursdays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.FRIDAY)) selections.add("repeatFridays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.SATURDAY)) selections.add("repeatSaturdays");
                    if (baseAlarmSettingsData.mAlarmSettings.dayOfWeekActive(Calendar.SUNDAY)) selections.add("repeatSundays");
                }
                repeatWeekdays.setValues(selections);
                repeatWeekdays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        HashSet<String> selections = (HashSet<String>) newValue;
                        // The mask is rebuilt from the ticked set each time, so unticked days are
                        // cleared; an empty set leaves the mask at zero.
                        baseAlarmSettingsData.mAlarmSettings.repeatWeekdaysBits = 0;
                        if (selections.contains("repeatMondays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.MONDAY);
                        if (selections.contains("repeatTuesdays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.TUESDAY);
                        if (selections.contains("repeatWednesdays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.WEDNESDAY);
                        if (selections.contains("repeatThursdays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.THURSDAY);
                        if (selections.contains("repeatFridays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.FRIDAY);
                        if (selections.contains("repeatSaturdays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.SATURDAY);
                        if (selections.contains("repeatSundays")) baseAlarmSettingsData.mAlarmSettings.setDayOfWeekActive(Calendar.SUNDAY);
                        onAlarmSettingChanged();
                        return true;
                    }
                });
                repeatCategory.addPreference(repeatWeekdays);
            }

            // REPEAT MONTHDAYS
            if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("monthly") && baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat") ||
                    baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualDaysOfMonth")) {
                // Since && binds tighter than ||, this reads as (monthly and customRepeat) or
                // individualDaysOfMonth, so that profile shows the list whatever the frequency is.
                repeatMonthDays = new MultiSelectListPreference(context);
                repeatMonthDays.setTitle(R.string.days_of_month);
                repeatMonthDays.setEntries(R.array.repeatMonthDayEntries);
                repeatMonthDays.setEntryValues(R.array.repeatMonthDayValues);
                Set<String> selections = new HashSet<String>();
                if (!baseAlarmSettingsData.mAlarmSettings.allRepeatMonth()) {
                    // Days are keyed by their decimal number, "1" to "31", so repeatMonthDayValues
                    // must hold those same strings. As with weekdays, an all-month state opens
                    // with nothing ticked.
                    for (int i = 1; i <= 31; i++) {
                        if (baseAlarmSettingsData.mAlarmSettings.dayOfMonthActive(i)) {
                            selections.add(String.valueOf(i));
                        }
                    }
                }
                repeatMonthDays.setValues(selections);
                repeatMonthDays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        HashSet<String> selections = (HashSet<String>) newValue;
                        // The mask is cleared and rebuilt from the ticked day numbers; keys
                        // outside 1 to 31 are ignored.
                        baseAlarmSettingsData.mAlarmSettings.repeatMonthDaysBits = 0;
                        for (int i = 1; i <= 31; i++) {
                            if (selections.contains(String.valueOf(i))) baseAlarmSettingsData.mAlarmSettings.setDayOfMonthActive(i);
                        }
                        onAlarmSettingChanged();
                        return true;
                    }
                });
                repeatCategory.addPreference(repeatMonthDays);
            }

            // REPEAT START
            if (baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("customRepeat")
                    || baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("individualDaysEverySecondWeek")
                    || baseAlarmSettingsData.mAlarmSettings.repeatProfile.equals("everySecondDay")) {
                // A start date is offered only for profiles whose cycle spans more than one period
                // or is user-defined, because it anchors where the interval counting begins.
                repeatStartDate = new Preference(context);
                repeatStartDate.setTitle(R.string.start_date);
                final AlarmSettingsFragment onDateSetListener = this;
                repeatStartDate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // DatePickerDialog uses 0-based months, so repeatStartDateMonth must
                        // already be 0-based; the picked date comes back through onDateSet on this
                        // fragment.
                        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener,
                                baseAlarmSettingsData.mAlarmSettings.repeatStartDateYear,
                                baseAlarmSettingsData.mAlarmSettings.repeatStartDateMonth,
                                baseAlarmSettingsData.mAlarmSettings.repeatStartDateDay);
                        dialog.setCancelable(false);
                        dialog.show();
                        return true;
                    }
                });
                repeatCategory.addPreference(repeatStartDate);
            }
        }

        /**
         * Writes a three-way summary for a gradual wake-up method. Inactive gives "no". Active
         * with startMinutes 0 gives "yes". Otherwise the increment_gently_time format is filled
         * with Tools.formatRelWakeupTime of the minutes, so for example active with 15 reports the
         * time 15 minutes out.
         */
        public void updateRiseSummary(Preference pref, boolean active, int startMinutes) {
            String text = "";
            if (!active) {
                text = context.getString(R.string.no);
            } else if (startMinutes == 0) {
                text = context.getString(R.string.yes);
            } else {
                text = String.format(context.getString(R.string.increment_gently_time), Tools.formatRelWakeupTime(context, startMinutes));
            }
            pref.setSummary(text);
        }

        /**
         * Shows "no" when snoozing is off; otherwise it fills the slilentMinutes format with the
         * snooze length and the snooze window.
         */
        void updateSnoozeSummary() {
            String text = "";
            if (!baseAlarmSettingsData.mAlarmSettings.snoozePossible) {
                text = context.getString(R.string.no);
            } else {
                // The argument order, length first and window second, has to match the placeholder
                // order in the slilentMinutes string.
                text = String.format(context.getString(R.string.slilentMinutes), baseAlarmSettingsData.mAlarmSettings.snoozeLengthMinutes, baseAlarmSettingsData.mAlarmSettings.snoozePossibleMinutes);
            }
            snoozeSettings.setSummary(text);
        }

        /**
         * Recomputes every summary from the current settings. It is called at the end of onCreate
         * and after activity results, and it depends on all fields assigned in onCreate.
         */
        @Override
        public void updateUI() {
            Tools.updateClothesProfiles(clothesProfile, baseSettingsData.mAppSettings);
            // For power naps the time and repeat entries were removed and repeatProfile was never
            // created, so both summaries are skipped.
            if (!baseAlarmSettingsData.powerNapAlarm) {
                wakeupTime.setSummary(Tools.getTimeString(baseAlarmSettingsData.mAlarmSettings, baseSettingsData.mAppSettings));
                repeatProfile.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.repeatProfile, repeatProfile));
            }
            if (repeatFrequency != null) repeatFrequency.setSummary(Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.repeatFrequency, repeatFrequency));
            if (repeatInterval != null) {
                String text = "";
                // An interval of 1 uses a fixed phrase, and larger values fill a per-frequency
                // format. For example, interval 3 with weekly frequency formats every_x_weeks with
                // 3. A frequency outside daily, weekly or monthly leaves the text empty, and
                // String.format of an empty string gives an empty summary.
                if (baseAlarmSettingsData.mAlarmSettings.repeatInterval == 1) {
                    if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("daily")) {
                        text = context.getString(R.string.every_day);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("monthly")) {
                        text = context.getString(R.string.every_month);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("weekly")) {
                        text = context.getString(R.string.every_week);
                    }
                    repeatInterval.setSummary(text);
                } else {
                    if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("daily")) {
                        text = context.getString(R.string.every_x_days);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("monthly")) {
                        text = context.getString(R.string.every_x_months);
                    } else if (baseAlarmSettingsData.mAlarmSettings.repeatFrequency.equals("weekly")) {
                        text = context.getString(R.string.every_x_weeks);
                    }
                    repeatInterval.setSummary(String.format(text, baseAlarmSettingsData.mAlarmSettings.repeatInterval));
                }
            }
            if (repeatWeekdays != null) repeatWeekdays.setSummary(Tools.getWeekRepeatString(context, baseAlarmSettingsData.mAlarmSettings));
            if (repeatMonthDays != null) repeatMonthDays.setSummary(Tools.getMonthRepeatString(context, baseAlarmSettingsData.mAlarmSettings));
            // Flags 0 lets DateUtils choose its default date style for the stored start time.
            if (repeatStartDate != null) repeatStartDate.setSummary(DateUtils.formatDateTime(context, baseAlarmSettingsData.mAlarmSettings.getRepeatStartDate(), 0));

            // Light
            updateRiseSummary(lightSettings, baseAlarmSettingsData.mAlarmSettings.lightActive, baseAlarmSettingsData.mAlarmSettings.lightStartMinutes);

            // Sound
            updateRiseSummary(soundSettings, baseAlarmSettingsData.mAlarmSettings.soundActive, baseAlarmSettingsData.mAlarmSettings.soundStartMinutes);

            // Vibration
            if (vibrator.hasVibrator()) updateRiseSummary(vibrationSettings, baseAlarmSettingsData.mAlarmSettings.vibrationActive, baseAlarmSettingsData.mAlarmSettings.vibrationStartMinutes);

            // Snooze
            updateSnoozeSummary();


            // The text entries show their own content as the summary, so an empty text gives an
            // empty summary.
            alarmText.setSummary(baseAlarmSettingsData.mAlarmSettings.alarmText);
            overTimeText.setSummary(baseAlarmSettingsData.mAlarmSettings.overTimeText);
            if (!baseAlarmSettingsData.powerNapAlarm) {
                // alarmName is not a field, so it is looked up by key again; the power nap check
                // matches the removal done in onCreate.
                findPreference("alarmName").setSummary(baseAlarmSettingsData.mAlarmSettings.name);
            }

            // The maxWakeUpExplain format is filled with the list entry label for the stored
            // minutes, not the raw number.
            maxWakeUpMinutes.setSummary(String.format(context.getString(R.string.maxWakeUpExplain), Tools.entryForValue(baseAlarmSettingsData.mAlarmSettings.maxWakeUpMinutes, maxWakeUpMinutes)));

            // clothIndex must be a valid index into clothSettingsHandler, or this line throws
            // ArrayIndexOutOfBoundsException.
            clothesProfile.setSummary(context.getString(R.string.recommendations_activity) + " " + baseSettingsData.mAppSettings.clothSettingsHandler[baseAlarmSettingsData.mAlarmSettings.clothIndex].weatherActivity);
        }

        /**
         * Receives the wake-up time picker result; the hour is 0 to 23 regardless of the 24-hour
         * display setting.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            baseAlarmSettingsData.mAlarmSettings.wakeUpHour = hourOfDay;
            baseAlarmSettingsData.mAlarmSettings.wakeUpMinute = minute;
            onAlarmSettingChanged();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds local midnight of the picked day, with the month still 0-based as the picker
            // delivers it, and stores that time as the repeat start.
            Calendar cDefault = Calendar.getInstance();
            cDefault.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            baseAlarmSettingsData.mAlarmSettings.setRepeatStartDate(cDefault.getTimeInMillis());
            onAlarmSettingChanged();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any activity result delivered to this fragment refreshes all summaries, so values
            // changed elsewhere in the shared alarm data show up here.
            updateUI();
        }
    }
}

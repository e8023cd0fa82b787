/*
 * Builds the main settings screen. The activity hosts one preference fragment that links each
 * entry to a sub-settings activity, a web page or a helper action, and lists the user's alarms as
 * switch rows followed by a "+" row. Tools.isSeperateApp() decides which entries are kept or
 * removed, so the same screen serves two builds. Sub screens are opened with request codes, and
 * onActivityResult copies the returned settings back into the shared baseSettingsData before
 * calling onAppSettingChanged or updateAlarmList. The fragment is also the billing listener and
 * re-locks subscriptions that the store no longer reports as owned.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsMeditationActivity;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsQuickActivity;
import com.gallatra.gentlewakeup.Tools.ButtonPreference;
import com.gallatra.gentlewakeup.Tools.GrantIntentListener;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.OnUnlockedListener;
import com.gallatra.gentlewakeup.Tools.SendToFriendsResponse;
import com.gallatra.gentlewakeup.Tools.SwitchSettingsPreference;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts SettingsFragment. Outside the separate-app build it also asks for the system permission to
 * change settings when the stored alarm and app settings use device brightness control.
 */
public class AppSettingsActivity extends BaseSettingsActivity {
	/**
	 * Request codes passed to startActivityForResult. Each value selects one branch of
	 * SettingsFragment.onActivityResult, so the four values must stay distinct.
	 */
	static final int SHOW_APP_SETTINGS = 0;
	static final int ASK_WRITE_PERMISSION = 1;
	static final int SHOW_ALARM_SETTINGS = 2;
	static final int SHOW_FALL_SETTINGS = 3;

    /**
     * Kept as a field so onPostCreate can read the fragment's alarm and app settings, and so the
     * billing processor can be attached to it.
     */
    SettingsFragment prefFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The billing processor is created right after the fragment is added and is stored in its
        // bp field. The fragment is passed as the IBillingHandler, so onBillingInitialized runs on
        // the fragment and reads that same bp.
        prefFragment = new SettingsFragment();
        addSettingsFragment(prefFragment, savedInstanceState);

        //InApp initialization - the fragment is the billing listener
        prefFragment.bp = new BillingProcessor(this, Tools.billingProcessorLicenseKey, prefFragment);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after onCreate has created and added prefFragment, whose baseSettingsData supplies
		// the alarm management and app settings for the permission check below.
		super.onPostCreate(savedInstanceState);

        if (!Tools.isSeperateApp()) {
            final AppSettingsActivity context = this;
            // Tools decides from the alarms and app settings whether device brightness is used
            // without permission. The listener starts an activity only when needed is true.
            Tools.grantIntentIfUsesAnyDeviceBrightnessNotAllowed(this, prefFragment.baseSettingsData.mAlarmManagement, prefFragment.baseSettingsData.mAppSettings, new GrantIntentListener() {
                @Override
                public void intentIfNeeded(boolean needed, Intent intent) {
                    if (needed) {
                        try {
                            // ASK_WRITE_PERMISSION is the code that
                            // SettingsFragment.onActivityResult answers with
                            // BrightnessManager.checkAllowed.
                            startActivityForResult(intent, ASK_WRITE_PERMISSION);
                        }
                        catch (ActivityNotFoundException ex) {
                            // The exception means no activity on the device resolves the intent.
                            // It is caught so the screen keeps running, and it is reported only
                            // when Tools.notifyExceptionFixed() returns true.
                            if (Tools.notifyExceptionFixed()) {
                                Tools.sendExceptionWithAllInfos(context, new Exception(), //we need a new exeception in order to get our stack trace
                                        "startActivityForResult ACTION_MANAGE_WRITE_SETTINGS",
                                        ex.getMessage(), prefFragment.baseSettingsData.mAlarmManagement, prefFragment.baseSettingsData.mAppSettings, false);
                            }
                        }
                    }
                }
            });
        }
	}

	/**
	 * This fragment shows the main settings, the about section and the list of alarms.
	 */
	public static class SettingsFragment extends BaseSettingsFragment
            implements BillingProcessor.IBillingHandler {
        /**
         * Shadows the outer SHOW_ALARM_SETTINGS with the same value. Inside the fragment,
         * showSettingsForAlarm and onActivityResult both use this copy.
         */
        static final int SHOW_ALARM_SETTINGS = 2;

        /**
         * Category references are kept because later steps remove child entries directly from
         * them. The alarms category is also dropped from the screen in the separate-app build.
         */
        PreferenceCategory about;
        PreferenceCategory likeus;
        PreferenceCategory settings;
        PreferenceCategory alarms;
        Preference getGentleWakeup;
        Preference unlock;
        Preference survey;
        /**
         * Assigned by the hosting activity right after this fragment is created.
         * onBillingInitialized calls it, so it has to be set before billing finishes initializing.
         */
        BillingProcessor bp;

        @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            // Each findPreference key below is looked up in this XML. A key missing from it would
            // give null, and the following setOnPreferenceClickListener call would then fail.
            addPreferencesFromResource(R.xml.pref_settings);

            about = (PreferenceCategory) findPreference("about");
            likeus = (PreferenceCategory) findPreference("askLike");
            settings = (PreferenceCategory) findPreference("settings");
            alarms = (PreferenceCategory) findPreference("alarms");

			// set-up general settings
			Preference generalSettingsPreference = findPreference("generalSettings");
			// Each click handler below first stores the matching product in
			// baseSettingsData.mInAppInfo, so the opened sub screen gets that product along with
			// the settings. App sub screens reply under SHOW_APP_SETTINGS.
			generalSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the general settings activity
					baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_NOADS;
					openSubSettings(SHOW_APP_SETTINGS, GeneralSettingsActivity.class);
					return true;
				}
			});

			// set-up power nap settings
			Preference powerNapPreference = findPreference("powerNapSettings");
            // In the separate-app build, the power nap entry is removed from the settings category
            // when this condition holds. Otherwise a click opens either the meditation fall
            // settings with powerNapFallSettingsHandler or PowerNapSettingsActivity.
            if (Tools.isSeperateApp() && !"quickSleepFree".equals("powerNapFree") && !"quickSleepFree".equals("powerMeditationFree")) {
                settings.removePreference(powerNapPreference);
            }
            else {
                powerNapPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_POWER_NAP;
                        if ("quickSleepFree".equals("powerMeditationFree")) {
                            Tools.showSettingsForFall(SettingsFragment.this, baseSettingsData, baseSettingsData.mAppSettings.powerNapFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsMeditationActivity.class);
                        }
                        else {
                            openSubSettings(SHOW_APP_SETTINGS, PowerNapSettingsActivity.class);
                        }
                        return true;
                    }
                });
            }

			// set-up sleep timer settings
			Preference sleepTimerPreference = findPreference("sleepTimerSettings");
            // The sleep timer follows the same pattern. Depending on the branch, a click opens the
            // quick or the meditation fall settings with sleepTimerFallSettingsHandler under
            // SHOW_FALL_SETTINGS, or else opens SleepTimerSettingsActivity.
            if (Tools.isSeperateApp() &&
                    !"quickSleepFree".equals("sleepTimerFree") && !"quickSleepFree".equals("quickSleepFree") && !"quickSleepFree".equals("sleepMeditationFree"))
            {
                settings.removePreference(sleepTimerPreference);
            } else {
                sleepTimerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_SLEEP_TIMER;
                        if ("quickSleepFree".equals("quickSleepFree")) {
                            Tools.showSettingsForFall(SettingsFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsQuickActivity.class);
                        }
                        else if ("quickSleepFree".equals("sleepMeditationFree")) {
                            Tools.showSettingsForFall(SettingsFragment.this, baseSettingsData, baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler, SHOW_FALL_SETTINGS, FallSettingsMeditationActivity.class);
                        } else {
                            openSubSettings(SHOW_APP_SETTINGS, SleepTimerSettingsActivity.class);
                        }
                        return true;
                    }
                });
            }

			// set-up lamp settings
			Preference lampPreference = findPreference("lampSettings");
            // The lamp entry exists only in the full app; the separate-app build drops it without
            // any further check.
            if (Tools.isSeperateApp()) {
                settings.removePreference(lampPreference);
            }
            else {
                lampPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_SOFT_LIGHT;
                        openSubSettings(SHOW_APP_SETTINGS, LampSettingsActivity.class);
                        return true;
                    }
                });
            }

            //set-up night mode settings
            Preference nightModePreference = findPreference("nightModeSettings");
            // Night mode and weather below follow the same rule as power nap. They stay unless the
            // separate-app condition holds, and each stores its own product before opening its
            // screen.
            if (Tools.isSeperateApp() && !"quickSleepFree".equals("nightClockFree")) {
                settings.removePreference(nightModePreference);
            } else {
                nightModePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_NIGHT_MODE;
                        openSubSettings(SHOW_APP_SETTINGS, NightModeSettingsActivity.class);
                        return true;
                    }
                });
            }

            //set-up weather settings
            Preference weatherPreference = findPreference("weatherSettings");
            if (Tools.isSeperateApp() && !"quickSleepFree".equals("weatherproofFree"))
            {
                settings.removePreference(weatherPreference);
            } else {
                weatherPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_WEATHER;
                        openSubSettings(SHOW_APP_SETTINGS, WeatherSettingsActivity.class);
                        return true;
                    }
                });
            }

            //set-up launching the free version
            getGentleWakeup = findPreference("getGentleWakeup");
            // This is the reverse of most entries: the link that launches the free version is
            // shown only in the separate-app build and is removed otherwise.
            if (!Tools.isSeperateApp())
                Tools.removePreference(this, getGentleWakeup);
            else {
                getGentleWakeup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.launchFreeVersion(context);
                        return true;
                    }
                });
            }

            //set-up facebook preference
            Preference facebook = findPreference("facebook");
            facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/example.apps")));
                    return true;
                }
            });

            //video demo
            Preference videoDemo = findPreference("videoDemo");
            if (Tools.isSeperateApp())
                about.removePreference(videoDemo);
            else {
                videoDemo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.demoVideo(context);
                        return true;
                    }
                });
            }

            //buy Premium
            Preference buyPremium = findPreference("buyPremium");
            // Buying premium is offered only in the full app. The click is logged to Firebase with
            // the locked preference before the premium screen opens through the activity's
            // fragment.
            if (Tools.isSeperateApp())
                likeus.removePreference(buyPremium);
            else {
                buyPremium.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.firebaseLogLockedPreference(context, preference);

                        baseSettingsData.mInAppInfo = null; //general premium
                        activity.mPrefFragment.openSubSettings(901, PremiumPreferenceActivity.class);
                        return true;
                    }
                });
            }

            // Read once here and used by the unlock entry below. The unlock handler sets this flag
            // to true, so the entry is removed the next time this fragment is created.
            boolean noShowTextExtension = Tools.getSettings(context).getBoolean("noShowTextExtension", false);

            //more Apps
            Preference moreApps = findPreference("moreApps");
            moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Tools.moreApps(context);
                    return true;
                }
            });

            //set-up recommend
            Preference recommend = findPreference("recommend");
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, recommend);
            }
            else {
                recommend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The callback shows either the localized failure text with the returned
                        // reason on a new line, or a confirmation that the recommendations were
                        // sent.
                        SendToFriendsResponse response = new SendToFriendsResponse() {
                            @Override
                            public void onSendToFriendsResponse(boolean success, String text) {
                                if (!success) {
                                    Tools.showMessage(context.getString(R.string.failed_with_message) + "\n" + text, context);
                                } else {
                                    Tools.showMessage(context.getString(R.string.recommendations_send), context);
                                }
                            }
                        };
                        Tools.sendToFriends(context, 1, response, activity);
                        return true;
                    }
                });
            }

            //set-up share
            Preference share = findPreference("share");
            share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Tools.recommendApp(context);
                    return true;
                }
            });

            //watch articles
            Preference article = findPreference("article");
            article.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Tools.readArticles(context);
                    return true;
                }
            });

            //set-up feedback
            Preference feedback = findPreference("feedback");
            if (Tools.isSeperateApp()) {
                Tools.removePreference(this, feedback);
            }
            else {
                feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The dialog cannot be cancelled, so the user must press a button. Only
                        // the positive button sends feedback with the current alarm and app
                        // settings. The negative button has no listener and just closes the
                        // dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle(R.string.feedback);
                        alert.setMessage(context.getString(R.string.askSendFeedback) + "\n\n" + context.getString(R.string.send_gmail));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.sendFeedback, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Tools.sendFeedback(activity, context, baseSettingsData.mAlarmManagement, baseSettingsData.mAppSettings);
                            }
                        });
                        alert.setNegativeButton(R.string.cancel, null);
                        alert.create().show();
                        return true;
                    }
                });
            }

            //Check if this preference should be hidden
            survey = findPreference("vote");
            // The survey entry needs Tools.SURVEY switched on and the full app. If either is
            // missing, it is removed from the askLike category.
            if (!Tools.SURVEY || (Tools.isSeperateApp())) {
                likeus.removePreference(survey);
            }
            else {
                // set-up visiting the web site (voting)
                survey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Tools.openSurvey(context);
                        return true;
                    }
                });
            }

            //translation
            Tools.setupTranlationPreference(this, context, "translation", (PreferenceGroup) findPreference("askLike"));

            //troubleshooting
            Preference troubleshooting = findPreference("troubleshooting");
            troubleshooting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/alarm/app-support")));
                    return true;
                }
            });

            //set up unlock (e.g. text extension notifications)
            unlock = findPreference("unlock");
            // The unlock entry is shown only in the separate-app build, and only while
            // noShowTextExtension is still false.
            if (!Tools.isSeperateApp() || noShowTextExtension) {
                Tools.removePreference(this, unlock);
            }
            else {
                unlock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String productId = baseSettingsData.mAppSettings.PRODUCT_NOADS.productId;
                        // The unlock code is checked against the productId of PRODUCT_NOADS. On
                        // success the flag is saved with commit rather than apply, so it is
                        // written synchronously before onAppSettingChanged runs.
                        Tools.enterUnlockCode(productId, context, baseSettingsData.mAppSettings, new OnUnlockedListener() {
                            @Override
                            public void onUnlocked() {
                                Tools.debugLogger.addLog("", "onUnlocked: " + baseSettingsData.mAppSettings.toString());
                                SharedPreferences.Editor editor = Tools.getSettings(context).edit();
                                editor.putBoolean("noShowTextExtension", true);
                                editor.commit();
                                onAppSettingChanged();
                            }
                        });
                        return true;
                    }
                });
            }

            // Called once every entry is wired. The same hook runs again after sub-screen results
            // and after a successful unlock.
            onAppSettingChanged();

            // set-up these list of alarms
			if (!Tools.isSeperateApp())
				updateAlarmList();
			else
				getPreferenceScreen().removePreference(alarms);
		}

		/**
		 * Opens one alarm's settings. The alarm and its position in alarmSettingsList travel in a
		 * new BaseAlarmSettingsData. The reply comes back under SHOW_ALARM_SETTINGS, where
		 * onActivityResult reads the data back and rebuilds the list.
		 */
		public void showSettingsForAlarm(AlarmSettings alarmSettings, int index) {
			BaseAlarmSettingsData data = new BaseAlarmSettingsData();
			data.mAlarmSettings = alarmSettings;
			data.mAlarmSettingsIndex = index;
            baseSettingsData.mInAppInfo = baseSettingsData.mAppSettings.PRODUCT_ALARM;
			BaseAlarmSettingsFragment.openAlarmSubSettings(this, baseSettingsData, data, SHOW_ALARM_SETTINGS, AlarmSettingsActivity.class);
		}

        @Override
        public void updateUI() {
            // The About category title becomes the localized "About" text followed by the app name
            // and version that Tools builds from the app settings.
            about.setTitle(context.getString(R.string.About) + " " + Tools.getAppNameAndVersion(context, true, baseSettingsData.mAppSettings));
        }

        // Method in order to show all the entries in the list of alarms
		public void updateAlarmList() {
			// retrieving the preference category as reference in order to add ...
			// ... the alarm settings entries
			PreferenceGroup category = (PreferenceGroup) getPreferenceScreen().findPreference("alarms");
			// Clearing alarms list before adding updated entries
			category.removeAll(); // do not use getPreferenceScreen()!

			// added for displaying sorted items
			ArrayList<AlarmSettings> sortedList = new ArrayList<>();
			// The alarms are copied into a new list, so sorting for display leaves
			// alarmSettingsList in its stored order. Indices passed on later come from indexOf on
			// the original list, not from the row position.
			for (AlarmSettings alarmSettings : baseSettingsData.mAlarmManagement.alarmSettingsList) {
				sortedList.add(alarmSettings);
			}
			Collections.sort(sortedList, new Comparator<AlarmSettings>() {
						public int compare(AlarmSettings obj1, AlarmSettings obj2) {
							// Alarms are ordered by time of day, encoded as hour*100+minute. For
							// example, 6:45 gives 645 and 7:30 gives 730, so 645-730 is negative
							// and 6:45 sorts first. Equal times compare as 0, and Collections.sort
							// is stable, so such alarms keep their stored order.
							return obj1.wakeUpHour * 100 + obj1.wakeUpMinute
									- obj2.wakeUpHour * 100 - obj2.wakeUpMinute;
						}
					});

			// looping for updating the list entries
			for (AlarmSettings alarmSettings : sortedList) {
				// creating new preference
                SwitchSettingsPreference pref = new SwitchSettingsPreference(context);

                // The offset text stays empty when getMinStartMinutes returns 0. Otherwise the
                // formatted offset is added in parentheses after four spaces, and the alarm name
                // follows after four more.
                String offset = "";
                int minutes = alarmSettings.getMinStartMinutes();
                if (minutes != 0)
                    offset = "    (" + Tools.getOffsetTimeString(context, minutes) + ")";

                pref.setTitle(Tools.getTimeString(alarmSettings, baseSettingsData.mAppSettings) + offset + "    " + alarmSettings.name);
                pref.setSummary(Tools.getRepeatString(context, alarmSettings));
                pref.alarmSettings = alarmSettings;
                // The row holds the same AlarmSettings object as the list, so toggling the switch
                // changes the stored alarm itself.
                pref.setChecked(pref.alarmSettings.alarmActive);
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        SwitchSettingsPreference sp = (SwitchSettingsPreference) preference;
                        // A toggle writes the whole alarm management to preferences and commits
                        // it, then resets skipTimeStamp to 0. The unsorted-list index is then
                        // passed to Tools.updateAlarmSettings. Returning true accepts the new
                        // switch state.
                        sp.alarmSettings.alarmActive = (Boolean) newValue;
                        SharedPreferences.Editor editor = Tools.getSettings(context).edit();
                        baseSettingsData.mAlarmManagement.putSettings(editor);
                        editor.commit();
                        baseSettingsData.mAppSettings.skipTimeStamp = 0;

                        BaseAlarmSettingsData data = new BaseAlarmSettingsData();
                        data.mAlarmSettings = sp.alarmSettings;
                        data.mAlarmSettingsIndex = baseSettingsData.mAlarmManagement.alarmSettingsList.indexOf(sp.alarmSettings);

                        Tools.updateAlarmSettings(context, baseSettingsData, data);
                        return true;
                    }
                });
                pref.onSettingsListener = new SwitchSettingsPreference.OnSettingsListener() {
                    @Override
                    public void onSettingsClick(SwitchSettingsPreference sp) {
                        // The settings button opens this alarm with its index in the unsorted
                        // list, which matches what showSettingsForAlarm expects.
                        showSettingsForAlarm(sp.alarmSettings, baseSettingsData.mAlarmManagement.alarmSettingsList.indexOf(sp.alarmSettings));
                    }
                };

				// adds this preference to the list of alarms
				category.addPreference(pref);
			}

			// Create an entry for adding new alarms
            category.addPreference(new ButtonPreference(context, "+", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmSettings alarmSettings;
                    // A new alarm copies the first stored alarm through cloneForNewAlarm when the
                    // list is not empty; otherwise it starts from a fresh AlarmSettings set up by
                    // init. It is appended, so its index is size-1. It is saved through
                    // updateAlarmSettings before its settings screen opens.
                    if (baseSettingsData.mAlarmManagement.alarmSettingsList.size() > 0) {
                        alarmSettings = baseSettingsData.mAlarmManagement.alarmSettingsList.get(0).cloneForNewAlarm();
                    } else {
                        alarmSettings = new AlarmSettings();
                        alarmSettings.init(context);
                    }

                    baseSettingsData.mAlarmManagement.alarmSettingsList.add(alarmSettings);
                    BaseAlarmSettingsData data = new BaseAlarmSettingsData();
                    data.mAlarmSettings = alarmSettings;
                    data.mAlarmSettingsIndex = baseSettingsData.mAlarmManagement.alarmSettingsList.size()-1;
                    Tools.updateAlarmSettings(context, baseSettingsData, data);
                    showSettingsForAlarm(alarmSettings, baseSettingsData.mAlarmManagement.alarmSettingsList.size()-1);
                }
            }));
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Each branch handles one request code. The alarm, app and fall branches read their
			// result from data, so those sub screens are expected to return an intent.
			if (requestCode == SHOW_ALARM_SETTINGS) {
                // Reads the edited alarm settings back into the shared data. The list is then
                // rebuilt so changed times, names and switch states appear.
                baseSettingsData.fromIntent(data, context);

				updateAlarmList();
                onAppSettingChanged();
			}
			else if (requestCode == SHOW_APP_SETTINGS) {
				// The app settings object is replaced by the deserialized copy from the sub
				// screen, so later reads use the returned values.
				baseSettingsData.mAppSettings = (AppSettings) data.getSerializableExtra("appSettings");

                onAppSettingChanged();
			}
            else if (requestCode == ASK_WRITE_PERMISSION) {
                // Only re-checks the brightness permission after the system settings screen
                // returns; no settings data is exchanged here.
                BrightnessManager.checkAllowed(context);
            }
            else if (requestCode == SHOW_FALL_SETTINGS) {
                BaseFallSettingsData fallSettingsData = new BaseFallSettingsData();
                fallSettingsData.fromIntent(data);
                baseSettingsData.mAppSettings.sleepTimerFallSettingsHandler = fallSettingsData.fallSettingsHandler;
                onAppSettingChanged();
            }
		}

		@Override
		public void onStop() {
			super.onStop();
		}

        @Override
        public void onBillingInitialized() {
            // Loads owned purchases from the store before listing them, so the checks below
            // compare against the store's current ownership.
            bp.loadOwnedPurchasesFromGoogle();

            List<String> ownedSubscriptions = bp.listOwnedSubscriptions();

            List<String> ownedProducts = bp.listOwnedProducts();

            Tools.debugLogger.addLog("InApp", "ownedSubscriptions: " + ownedSubscriptions.toString());
            Tools.debugLogger.addLog("InApp", "ownedProducts: " + ownedProducts.toString());

            SharedPreferences settings = Tools.getSettings(context);
            boolean trialExpired = false;
            String expired = "";
            // Checks each subscription that local preferences mark as unlocked but that
            // containsWithoutDiscount does not find in the owned list. Such a subscription is
            // locked again and committed, and its store title is added to a newline-separated
            // list, so a single dialog names every expired item.
            for (InAppInfo info : baseSettingsData.mAppSettings.allSubscriptions) {
                if (baseSettingsData.mAppSettings.isUnlocked(info.productId, settings)) {
                    if (!baseSettingsData.mAppSettings.containsWithoutDiscount(ownedSubscriptions, info.productId)) {
                        //Handle expired subscription
                        SharedPreferences.Editor editor = settings.edit();
                        baseSettingsData.mAppSettings.setUnlocked(info.productId, editor, false);
                        editor.commit();
                        expired += Tools.getListingDetails(bp, info.productId).title + "\n";
                        trialExpired = true;
                    }
                }
            }
            if (trialExpired) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                String message = context.getString(R.string.feature_expired) + "\n" + expired + "\n" + context.getString(R.string.renew_subscription);
                Tools.debugLogger.addLog("InApp", message);
                alert.setMessage(message);
                // The OK button has an empty listener, so pressing it only closes the dialog.
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.create().show();
            }

            // Called after the expiry pass, whether or not a dialog was shown, using the same
            // billing processor and app settings.
            Tools.checkForNewUnlocks(bp, baseSettingsData.mAppSettings, context);
        }

        @Override
        public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {

        }

        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingError(int i, @Nullable Throwable throwable) {

        }
    }
}

/*
 * Holds seven flags choosing which clock elements are shown, and converts them between two stored
 * forms. One form is a set of the names of the true flags; the other is one boolean preference per
 * flag, keyed by the flag name plus a suffix. Being Serializable, it can be stored in a Bundle or
 * Intent as a Serializable value.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ClockInfoHandler implements Serializable {

    /**
     * Five flags default to true; showSeconds and showTimeLeft default to false.
     */
    public boolean showDayOfWeek = true;
    public boolean showNextAlarm = true;
    public boolean showNextAlarmStartMinutes = true;
    public boolean showTime = true;
    public boolean showSeconds = false;
    public boolean showDate = true;
    public boolean showTimeLeft = false;

    /**
     * Unchecked warnings come from the raw HashSet. With the defaults the set holds five names:
     * showDate, showDayOfWeek, showTime, showNextAlarm and showNextAlarmStartMinutes.
     */
    @SuppressWarnings("unchecked")
    Set<String> getHashSet() {
        Set<String> set = new HashSet();
        if (showDate) set.add("showDate");
        if (showDayOfWeek) set.add("showDayOfWeek");
        if (showTime) set.add("showTime");
        if (showSeconds) set.add("showSeconds");
        if (showNextAlarm) set.add("showNextAlarm");
        if (showNextAlarmStartMinutes) set.add("showNextAlarmStartMinutes");
        if (showTimeLeft) set.add("showTimeLeft");
        return set;
    }

    /**
     * Every flag is assigned, so a name absent from the set turns that flag off; an empty set
     * turns all seven off.
     */
    void setHashSet(Set<String> set) {
        showDate = set.contains("showDate");
        showDayOfWeek = set.contains("showDayOfWeek");
        showTime = set.contains("showTime");
        showSeconds = set.contains("showSeconds");
        showNextAlarm = set.contains("showNextAlarm");
        showNextAlarmStartMinutes = set.contains("showNextAlarmStartMinutes");
        showTimeLeft = set.contains("showTimeLeft");
    }

    /**
     * Current values serve as defaults, so a missing key leaves its flag unchanged; with suffix
     * "2", showTime is read from key showTime2.
     */
    public void getSettings(SharedPreferences prefs, String suffix ) {
        showDayOfWeek = prefs.getBoolean("showDayOfWeek" + suffix, showDayOfWeek);
        showNextAlarm = prefs.getBoolean("showNextAlarm" + suffix, showNextAlarm);
        showNextAlarmStartMinutes = prefs.getBoolean("showNextAlarmStartMinutes" + suffix, showNextAlarmStartMinutes);
        showTime = prefs.getBoolean("showTime" + suffix, showTime);
        showSeconds = prefs.getBoolean("showSeconds" + suffix, showSeconds);
        showDate = prefs.getBoolean("showDate" + suffix, showDate);
        showTimeLeft = prefs.getBoolean("showTimeLeft" + suffix, showTimeLeft);
    }

    /**
     * Keys match getSettings, so values must be read back with the same suffix.
     */
    public void putSettings(SharedPreferences.Editor ed, String suffix) {
        ed.putBoolean("showDayOfWeek" + suffix, showDayOfWeek);
        ed.putBoolean("showNextAlarm" + suffix, showNextAlarm);
        ed.putBoolean("showNextAlarmStartMinutes" + suffix, showNextAlarmStartMinutes);
        ed.putBoolean("showTime" + suffix, showTime);
        ed.putBoolean("showSeconds" + suffix, showSeconds);
        ed.putBoolean("showDate" + suffix, showDate);
        ed.putBoolean("showTimeLeft" + suffix, showTimeLeft);
    }

    @Override
    public String toString() {
        return ", showDayOfWeek=" + showDayOfWeek +
                ", showNextAlarm=" + showNextAlarm +
                ", showNextAlarmStartMinutes=" + showNextAlarmStartMinutes +
                ", showTime=" + showTime +
                ", showSeconds=" + showSeconds +
                ", showDate=" + showDate +
                ", showTimeLeft=" + showTimeLeft;
    }
}

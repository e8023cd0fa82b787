/*
 * Holds one alarm's configuration and computes when the alarm next begins: wake-up time, repeat
 * rule, snooze, and the light, sound and vibration ramps. getNextStartTime is the scheduling entry
 * point. It branches on repeatFrequency and, through the week and month helpers, ends in
 * getStartTime, which is the wake-up clock time on a given day shifted by the earliest active
 * channel offset from getMinStartMinutes. Weekday and month-day selections live in two bit masks
 * read by dayOfWeekActive and dayOfMonthActive, where an empty mask means every day. getSettings
 * and putSettings store every field under a key made of the field name plus a category suffix, so
 * both must be given the same suffix, and init fills defaults that depend on the device and
 * resources.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;

import com.gallatra.gentlewakeup.HardwareManager.Flashlight.FlashLight;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmSettings implements Serializable {
    public String name = "";
    public boolean alarmActive = false;
    public int wakeUpHour = 7;
    public int wakeUpMinute = 0;
    public int maxWakeUpMinutes = 120;
    public String repeatProfile = "no";
    /**
     * getNextStartTime recognises "daily", "weekly" and "monthly"; "no" and any other string fall
     * through to the one-off schedule.
     */
    public String repeatFrequency = "no";
    /**
     * Count of days, weeks or months between occurrences. getNextStartTime uses it as a modulo
     * divisor, so a repeating alarm needs at least 1, because zero throws ArithmeticException.
     */
    public int repeatInterval = 1;
    /**
     * Bit n stands for Calendar day-of-week n (Sunday = 1 ... Saturday = 7), so bit 0 is unused;
     * Monday to Friday is 4+8+16+32+64 = 124. Zero selects every day.
     */
    public int repeatWeekdaysBits = 0;
    /**
     * Bit n-1 stands for day n of the month, days 1 to 31. The default 1 selects only the first
     * day, while zero would select every day.
     */
    public int repeatMonthDaysBits = 1;
    /**
     * The start date is kept as calendar fields, with the month zero-based as Calendar.MONTH
     * returns it; setRepeatStartDate fills them and getRepeatStartDate turns them back into a
     * time.
     */
    public int repeatStartDateDay;
    public int repeatStartDateMonth;
    public int repeatStartDateYear;
    /**
     * Starts off when Tools.isSeperateApp() is true at construction.
     */
    public boolean snoozePossible = !Tools.isSeperateApp();
    public int snoozeLengthMinutes = 10;
    public String snoozeText = "Snooze";
    public float soundSnoozeVolume = 0.2f;
    public int rampDurationMinutesAfterSnooze = 5;
    public int snoozePossibleMinutes = 15;
    public float snoozeAlpha = 0.3f;
    /**
     * Derived once from the default snoozeAlpha: (int)(255.0 * 0.3) truncates 76.5 to 76. Later
     * changes to snoozeAlpha do not update it, and both are stored separately.
     */
    public int snoozeBrightness = (int) (255.0 * snoozeAlpha);
    public boolean lightActive = true;
    /**
     * An offset in minutes from the wake-up time. The default -20 starts the light twenty minutes
     * early, and with the 20-minute ramp it reaches its end at the wake-up time (-20 + 20 = 0).
     */
    public int lightStartMinutes = -20;
    public int lightRampDurationMinutes = 20;
    public float lightFinalAlpha = 1.0f;
    public float lightStartAlpha = 0.08f;
    public int lightFinalBrightness = 255;
    public int lightStartBrightness = 20;
    public boolean lightUseFlashlight = false;
    public String flashLightCameraId = "";
    public boolean lightFinalPulse = false;
    public int lightFinalPulseInterval = 5000;
    public float lightFinalPulseAlpha = 0.3f;
    public boolean soundActive = true;
    /**
     * Also an offset from the wake-up time; with the default 5-minute ramp the sound ramp ends 5
     * minutes after wake-up.
     */
    public int soundStartMinutes = 0;
    public int soundRampDurationMinutes = 5;
    public float soundFinalVolume = 1.0f;
    public boolean soundForceSpeakers = true;
    public boolean soundChangeFinal = false;
    public boolean vibrationActive = false;
    public int vibrationStartMinutes = 5;
    public int vibrationRampDurationMinutes = 5;
    public int vibrationStartIntervalSeconds = 30;
    public int vibrationFinalIntervalSeconds = 5;
    public int vibrationStartLengthMilliseconds = 50;
    public int vibrationFinalLengthMilliseconds = 2000;
    public String alarmText = "";
    public String overTimeText = "";
    public boolean showInfo = true;

    /**
     * Two sound slots, stored under the category suffix plus "_0" and "_1". init sets display
     * names for index 0 and 1, so the array must keep at least two entries.
     */
    public SoundProviderHandler[] soundProviderHandler = new SoundProviderHandler[] {
            new SoundProviderHandler (SoundProviderHandler.SoundProviderType.INTERN,"birds","", "soundAll"),
            new SoundProviderHandler (SoundProviderHandler.SoundProviderType.INTERN,"melody","", "soundAll")};

    public boolean weatherAnimation = true;
    public boolean showClothesSymbols = true;
    public int clothIndex = 0;
	/**
	 * Has no initializer, so it starts false.
	 */
	public boolean lightOnAfterWakeup;

    /**
     * Every new instance starts with today as the repeat start date and the current hour and
     * minute as the wake-up time, replacing the 7:00 field defaults.
     */
    public AlarmSettings() {
        // initialize repeatStartDate
        long now = System.currentTimeMillis();
        setRepeatStartDate(now);

		// Reuses the same now, so the start date and the wake-up time come from one moment.
		Calendar StartTime = Calendar.getInstance();
        StartTime.setTimeInMillis(now);
        wakeUpHour = StartTime.get(Calendar.HOUR_OF_DAY) ;
        wakeUpMinute = StartTime.get(Calendar.MINUTE);

    }


    public int getAudioStream() {
        if (soundForceSpeakers)
            return AudioManager.STREAM_ALARM;
        else
            return AudioManager.STREAM_MUSIC;
    }

    /**
     * Returns the earliest start offset among the active channels, or 0 when none is active. The
     * first pass seeds the value with the largest active offset (at least 0), so the minimum in
     * the second pass only sees active channels. Defaults are light -20, sound 0 and vibration
     * off: pass one gives 0, pass two gives -20.
     */
    public int getMinStartMinutes() {
        int minStartMinutes = 0;
        if (lightActive) minStartMinutes = Math.max(lightStartMinutes,0);
        if (soundActive) minStartMinutes = Math.max(soundStartMinutes, minStartMinutes);
        if (vibrationActive) minStartMinutes = Math.max(vibrationStartMinutes, minStartMinutes);

        if (lightActive) minStartMinutes = Math.min(lightStartMinutes, minStartMinutes);
        if (soundActive) minStartMinutes = Math.min(soundStartMinutes, minStartMinutes);
        if (vibrationActive) minStartMinutes = Math.min(vibrationStartMinutes, minStartMinutes);
        return minStartMinutes;
    }

    /**
     * Mirror of getMinStartMinutes. The first pass seeds the value with the smallest active end
     * (at most 0), then the second takes the latest end, start plus ramp, of the active channels;
     * it returns 0 if none is active. With defaults, light gives -20+20 = 0 and sound gives 0+5 =
     * 5, so the result is 5.
     */
    public int getMaxIntensityMinutes() {
        int maxTime = 0;

        if (lightActive) maxTime = Math.min(lightStartMinutes + lightRampDurationMinutes,0);
        if (soundActive) maxTime = Math.min(soundStartMinutes + soundRampDurationMinutes, maxTime);
        if (vibrationActive)  maxTime = Math.min(vibrationStartMinutes + vibrationRampDurationMinutes, maxTime);

        if (lightActive) maxTime = Math.max(lightStartMinutes + lightRampDurationMinutes, maxTime);
        if (soundActive) maxTime = Math.max(soundStartMinutes + soundRampDurationMinutes, maxTime);
        if (vibrationActive) maxTime = Math.max(vibrationStartMinutes + vibrationRampDurationMinutes, maxTime);

        return maxTime;
    }

    /**
     * Keeps the calendar day of time in the default time zone and replaces its clock time with
     * wakeUpHour:wakeUpMinute, with seconds and milliseconds zeroed. The result may be earlier
     * than time.
     */
    public long getWakeUpTime(long time) {
		Calendar WakeUpTime = Calendar.getInstance();
        WakeUpTime.setTimeInMillis(time);
        WakeUpTime.set(Calendar.HOUR_OF_DAY, wakeUpHour);
        WakeUpTime.set(Calendar.MINUTE, wakeUpMinute);
        WakeUpTime.set(Calendar.SECOND,0);
        WakeUpTime.set(Calendar.MILLISECOND,0);

        return WakeUpTime.getTimeInMillis();
    }

    /**
     * Hour and minute are set to zero, but seconds and milliseconds stay those of the current
     * moment, since the five-field Calendar.set leaves them alone. The callers here pass the value
     * on to getWakeUpTime through getStartTime, which resets them.
     */
    public long getRepeatStartDate() {
        Calendar RepeatStartDate = Calendar.getInstance();
        RepeatStartDate.set(repeatStartDateYear, repeatStartDateMonth, repeatStartDateDay,0,0);
        return RepeatStartDate.getTimeInMillis();
    }

    /**
     * Keeps only the calendar day of time; the month is stored zero-based.
     */
    public void setRepeatStartDate (long time) {
        Calendar RepeatStartDate = Calendar.getInstance();
        RepeatStartDate.setTimeInMillis(time);
        repeatStartDateDay = RepeatStartDate.get(Calendar.DAY_OF_MONTH);
        repeatStartDateMonth = RepeatStartDate.get(Calendar.MONTH);
        repeatStartDateYear = RepeatStartDate.get(Calendar.YEAR);
    }

    /**
     * Wake-up time on the day of time, moved by the earliest channel offset: wake-up 7:00 with
     * offset -20 gives 6:40 that day. The offset is minutes times 60000 in int arithmetic.
     */
    long getStartTime(long time) {
        return getWakeUpTime(time) + getMinStartMinutes() * 60 * 1000;
    }

    /**
     * Only "no" counts. Any other unrecognised frequency returns false here, though
     * getNextStartTime schedules it as a single alarm.
     */
    public boolean noRepeat() {
        return repeatFrequency.equals("no");
    }

    /**
     * An empty weekday mask also gives true, because dayOfWeekActive treats zero as every day.
     */
    public boolean allRepeatWeek() {
        return dayOfWeekActive(Calendar.MONDAY) && dayOfWeekActive(Calendar.TUESDAY) &&
               dayOfWeekActive(Calendar.WEDNESDAY) && dayOfWeekActive(Calendar.THURSDAY) &&
               dayOfWeekActive(Calendar.FRIDAY) && dayOfWeekActive(Calendar.SATURDAY) &&
               dayOfWeekActive(Calendar.SUNDAY);
    }

    /**
     * As with weekdays, an empty month mask gives true, since every day then tests active.
     */
    public boolean allRepeatMonth() {
        for (int i = 1; i <= 31; i++) {
            if (!dayOfMonthActive(i)) return false;
        }
        return true;
    }

    /**
     * True only for exactly Saturday and Sunday. An empty mask gives false, because Monday then
     * tests active.
     */
    public boolean repeatWeekend() {
        return dayOfWeekActive(Calendar.SUNDAY) && !dayOfWeekActive(Calendar.MONDAY) &&
               !dayOfWeekActive(Calendar.TUESDAY) && !dayOfWeekActive(Calendar.WEDNESDAY) &&
               !dayOfWeekActive(Calendar.THURSDAY) && !dayOfWeekActive(Calendar.FRIDAY) &&
               dayOfWeekActive(Calendar.SATURDAY);
    }

    /**
     * True only for exactly Monday to Friday, mask 124; an empty mask gives false because Sunday
     * tests active.
     */
    public boolean repeatWorkdays() {
        return !dayOfWeekActive(Calendar.SUNDAY) && dayOfWeekActive(Calendar.MONDAY) &&
               dayOfWeekActive(Calendar.TUESDAY) && dayOfWeekActive(Calendar.WEDNESDAY) &&
               dayOfWeekActive(Calendar.THURSDAY) && dayOfWeekActive(Calendar.FRIDAY) &&
               !dayOfWeekActive(Calendar.SATURDAY);
    }

    /**
     * Gives the day of week i days after dow, wrapped into 1..7. For dow 7 (Saturday) and i 2: (6
     * + 2) % 7 + 1 = 2, Monday. i must not be negative.
     */
    int nextDayOfWeek (int dow, int i) {
        return ((dow - Calendar.SUNDAY + i) % 7) + Calendar.SUNDAY;
    }

    /**
     * Returns the absolute time at which the next alarm ramp starts. A start equal to now counts
     * as passed, because every branch compares with a strict now <. In each repeating mode, the
     * first occurrence on or after the repeat start date is returned directly while now is still
     * before it.
     */
    public long getNextStartTime(long now) {
        if (repeatFrequency.equals("daily")) {
            // The first occurrence is the start time on the repeat start date itself.
            long repeatStartTime = getStartTime(getRepeatStartDate());
            if (now < repeatStartTime)
                return repeatStartTime;
            // Calendar days between today and the first start. With interval 3 and 4 days
            // elapsed, occurrence is 1, so the alarm moves 2 days ahead.
            int diff_days = getCalendarDaysBetween(repeatStartTime, getStartTime(now));
            int occurrence = diff_days % repeatInterval;
            // If today falls on the cycle and its start has not passed, today is used; otherwise
            // the alarm jumps to the next cycle day. With interval 2, occurrence 0 and today's
            // start already passed, the jump is 2 - 0 = 2 days.
            if ((occurrence == 0)&&(now< getStartTime(now)))
                return getStartTime(now);
            else
                return getStartTime(forwardDays(now, repeatInterval - occurrence));

        }
        if (repeatFrequency.equals("weekly")) {
            // The first occurrence is the first active weekday start at or after the repeat start
            // date, found through the week logic.
            long repeatStartFirstTime = getWeeklyNextStartTime(getRepeatStartDate());
            if (now < repeatStartFirstTime)
                return repeatStartFirstTime;
            // Counts whole weeks between the first active day of the starting week and that of the
            // current week. Both are the same weekday, so the day count divides by 7 exactly; week
            // boundaries follow the locale's first day of week.
            int diff_weeks = getCalendarDaysBetween(
                    getDayOfWeekFirstStartTime(repeatStartFirstTime), getDayOfWeekFirstStartTime(now)) / 7;
            int occurrence = diff_weeks % repeatInterval;
            // A week on the cycle still counts only while now is before its last active start.
            // Otherwise the first active day of the week (interval - occurrence) weeks ahead is
            // used: interval 2 with 3 weeks elapsed gives occurrence 1, so it moves 7 days ahead.
            if ((occurrence == 0)&&(now< getDayOfWeekLastStartTime(now)))
                return getWeeklyNextStartTime(now);
            else
                return getDayOfWeekFirstStartTime(forwardDays(now, (repeatInterval - occurrence) * 7));

        }
        if (repeatFrequency.equals("monthly")) {
            // The first occurrence is the first active month day at or after the repeat start
            // date.
            long monthlyNextStartTime = getMonthlyNextStartTime(getRepeatStartDate());
            if (now < monthlyNextStartTime)
                return monthlyNextStartTime;
            // Month indexes are compared, not elapsed time, so two dates in adjacent months are
            // one month apart whatever their days.
            int diff_months = getMonthsBetween(
                    getDayOfMonthFirstStartTime(monthlyNextStartTime),
                    getDayOfMonthFirstStartTime(now));
            int occurrence = diff_months % repeatInterval;
            // Uses the same cycle rule as weekly, counted in months; the fallback lands on the
            // first active day of the month reached by forwardMonthFirstDay.
            if ((occurrence == 0)&&(now< getDayOfMonthLastStartTime(now)))
                return getMonthlyNextStartTime(now);
            else
                return getDayOfMonthFirstStartTime(forwardMonthFirstDay(now, repeatInterval - occurrence));
        }

        // no repeat
        return getStartTime(forwardDays(now, (now < getStartTime(now)) ? 0 : 1));
    }

    /**
     * Calendar days from the day of start to the day of end in the default time zone, so a day
     * with a daylight-saving change counts as one day.
     */
    private int getCalendarDaysBetween(long start, long end) {
        // Adding the zone offset turns each instant into local wall-clock milliseconds before
        // truncating to whole days. So 23:00 on one day and 07:00 the next are 1 day apart,
        // although only 8 hours pass.
        TimeZone zone = TimeZone.getDefault();
        return (int) (TimeUnit.MILLISECONDS.toDays(end + zone.getOffset(end))
                - TimeUnit.MILLISECONDS.toDays(start + zone.getOffset(start)));
    }

    /**
     * Start time of the first active weekday in the week containing now, counted from the locale's
     * first day of week; the result can lie before now. It returns 0 when no day from Sunday to
     * Saturday tests active, which an empty mask never causes.
     */
    long getDayOfWeekFirstStartTime(long now) {
        Calendar calendarDow = Calendar.getInstance();
        int firstDayOfWeek = calendarDow.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            if (dayOfWeekActive(nextDayOfWeek(firstDayOfWeek, i)))
                return getDayOfWeekStartTime(now, nextDayOfWeek(firstDayOfWeek, i));
        }
        return 0;
    }

    /**
     * Earliest active start still after now within the current locale week, or 0 if none remains.
     */
    long getDayOfWeekNextStartTime(long now) {
        Calendar calendarDow = Calendar.getInstance();

        int todayDow = getDayOfWeek(now);
        // Position of today in the locale week, 0 for its first day, so the loop covers today
        // through the week's last day only. For a week starting Monday (2) with today Wednesday
        // (4), dowDiff is 2 and i runs 0 to 4, Wednesday to Sunday.
        int dowDiff = (todayDow - calendarDow.getFirstDayOfWeek() + 7) % 7;

        for (int i = 0; i < 7 - dowDiff; i++) {
            long dayOffWeekStartTime = getDayOfWeekStartTime(now, nextDayOfWeek(todayDow, i));
            if ((dayOfWeekActive(nextDayOfWeek(todayDow, i)) && (now < dayOffWeekStartTime))) {
                return dayOffWeekStartTime;
            }
        }
        return 0;
    }

    /**
     * Start of the last active weekday of the current locale week, scanning backward from its
     * final day; 0 when none is active.
     */
    long getDayOfWeekLastStartTime(long now) {
        Calendar calendarDow = Calendar.getInstance();

        int firstDayOfWeek = calendarDow.getFirstDayOfWeek();

        for (int i = 6; i >= 0; i--) {
            if (dayOfWeekActive(nextDayOfWeek(firstDayOfWeek, i)))
                return getDayOfWeekStartTime(now, nextDayOfWeek(firstDayOfWeek, i));
        }
        return 0;
    }

    /**
     * Next weekly occurrence, ignoring the interval. Before the first active start of this week it
     * returns that start; before the last one, the next active start this week; otherwise the
     * first active start of the following week, found by shifting now 7 days.
     */
    long getWeeklyNextStartTime(long now) {
        // are we before this week
        if (now < getDayOfWeekFirstStartTime(now))
            return getDayOfWeekFirstStartTime(now);
        if (now < getDayOfWeekLastStartTime(now))
            return getDayOfWeekNextStartTime(now);
        else
            return getDayOfWeekFirstStartTime(forwardDays(now,7));
    }

    /**
     * Same three cases for a month: the first active day of this month, the next one still ahead,
     * or the first active day of the following month.
     */
    long getMonthlyNextStartTime(long now) {
        // are we before this month
        if (now < getDayOfMonthFirstStartTime(now))
            return getDayOfMonthFirstStartTime(now);
        if (now < getDayOfMonthLastStartTime(now))
            return getDayOfMonthNextStartTime(now);
        else
            return getDayOfMonthFirstStartTime(forwardMonthFirstDay(now,1));
    }

    /**
     * The expression parses as bitTest ? true : (false || mask == 0), so any selected bit or an
     * empty mask gives true. day is a Calendar constant from 1 to 7.
     */
    public boolean dayOfWeekActive(int day) {
        // hint: calendar.SUNDAY = 1 ... Saturday = 7
        return ((1<<day) & repeatWeekdaysBits) > 0 ? true : false || repeatWeekdaysBits == 0;
    }

    /**
     * Only sets bits; nothing here clears a day, and the first call turns an all-days empty mask
     * into a single day.
     */
    void setDayOfWeekActive(int day) {
        // hint: Calendar.Sunday == 1
        // day starts with 1
        repeatWeekdaysBits |= (1<<day);
    }

    /**
     * Start time of weekDay inside the locale week that contains time. DowDiff is the difference
     * of the two positions in that week and can be negative: in a week from Monday, time on
     * Thursday (position 3) and weekDay Tuesday (position 1) give -2 days.
     */
    long getDayOfWeekStartTime(long time, int weekDay) {
        int StartDow = getDayOfWeek(time);

        Calendar calendarDow = Calendar.getInstance();

        int DowDiff = (weekDay - calendarDow.getFirstDayOfWeek() + 7) % 7 - (StartDow - calendarDow.getFirstDayOfWeek() + 7) % 7;

        return getStartTime(forwardDays(time, DowDiff));
    }

    int getDayOfWeek(long now) {
        Calendar CurrentCalendar = Calendar.getInstance();
        CurrentCalendar.setTimeInMillis(now);
        return CurrentCalendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Length of the month containing now, taken from getActualMaximum, so February gives 28 or 29.
     */
    int getNumDaysOfMonth(long now) {
        Calendar CurrentCalendar = Calendar.getInstance();
        CurrentCalendar.setTimeInMillis(now);
        return CurrentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks the day numbers above currentDay up to 31, whatever the real length of the month.
     */
    boolean anyDayAfterMonthActive(int currentDay) {
        for (int day= currentDay+1; day <= 31; day++){
            if (dayOfMonthActive(day))
                return true;
        }
        return false;
    }

    /**
     * Folds selections beyond a short month onto its last day: in a 30-day month with only day 31
     * selected, day 30 counts as active.
     */
    boolean dayOfMonthActiveIncludingDaysAfterMonth(int day, int numDays) {
        return dayOfMonthActive(day) || ((day == numDays) && anyDayAfterMonthActive(day));
    }

    /**
     * Start time of the first active day of the month containing now, possibly before now; 0 when
     * no day from 1 to 31 tests active.
     */
    long getDayOfMonthFirstStartTime(long now) {
        int numDays = getNumDaysOfMonth(now);
        for (int i = 1; i <= numDays; i++)
            if (dayOfMonthActiveIncludingDaysAfterMonth(i, numDays))
                return getDayOfMonthStartTime(now,i);

        return 0;

    }

    /**
     * Starts at today, so a start later on the current day is still found; returns 0 if no active
     * start remains this month.
     */
    long getDayOfMonthNextStartTime(long now) {
        // get Num Days of Month and check each day after today
        int numDays = getNumDaysOfMonth(now);
        int currentDay = getDayOfMonth(now);
        for (int i = currentDay; i <= numDays; i++) {
            long dayOffMonthStartTime = getDayOfMonthStartTime(now, i);
            if ((dayOfMonthActiveIncludingDaysAfterMonth(i, numDays)) && (now <dayOffMonthStartTime)) {
                return dayOffMonthStartTime;
            }
        }
        return 0;
    }

    /**
     * Because folded days count, the month's final day is found when any day past it is selected.
     */
    long getDayOfMonthLastStartTime(long now) {
        // get Num Days of Month and check each day backwards from the end of the month
        int numDays = getNumDaysOfMonth(now);
        for (int i = numDays; i > 0; i--) {
            if (dayOfMonthActiveIncludingDaysAfterMonth(i,numDays))
                return getDayOfMonthStartTime(now,i);
        }
        return 0;
    }

    /**
     * Tests bit day-1 with the same precedence as dayOfWeekActive, so an empty mask means every
     * day. Day 31 uses bit 30, which keeps the value positive for the > 0 test.
     */
    public boolean dayOfMonthActive(int day) {
        // day of month starts with 1
        return ((1<<(day-1)) & repeatMonthDaysBits) > 0 ? true : false || repeatMonthDaysBits == 0;
    }

    /**
     * Only sets bits, with day 1 as bit 0; it never clears a day.
     */
    void setDayOfMonthActive(int day) {
        // day of month starts with 1
        repeatMonthDaysBits |= (1<<(day-1));
    }

    /**
     * Moves from the day of now to day finalDay of the same month, backward if finalDay is
     * earlier. finalDay must not exceed the month's length, or the add rolls into the next month.
     */
    long getDayOfMonthStartTime(long now, int finalDay) {
        int startDay = getDayOfMonth(now);
        int dayDiff = finalDay - startDay;
        return getStartTime(forwardDays(now, dayDiff));
    }


    /**
     * Calendar.add keeps the local clock time across daylight-saving changes, unlike adding
     * multiples of 24 hours; negative days go backward.
     */
    long forwardDays(long now, int days) {
        Calendar RepeatStartDate = Calendar.getInstance();
        RepeatStartDate.setTimeInMillis(now);
        RepeatStartDate.add(Calendar.DAY_OF_MONTH, days);
        return RepeatStartDate.getTimeInMillis();
    }

    int getDayOfMonth(long now) {
        Calendar RepeatStartDate = Calendar.getInstance();
        RepeatStartDate.setTimeInMillis(now);
        return RepeatStartDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Difference in month indexes: from month 10 of one year to month 1 of the next is 12 + 1 - 10
     * = 3, whatever the days within those months.
     */
    int getMonthsBetween(long startDate, long endDate) {
        // months start with 0 to 11

        Calendar RepeatEndMonth = Calendar.getInstance();
        RepeatEndMonth.setTimeInMillis(endDate);
        int endYear = RepeatEndMonth.get(Calendar.YEAR);
        int endMonth = RepeatEndMonth.get(Calendar.MONTH);

        Calendar RepeatStartMonth = Calendar.getInstance();
        RepeatStartMonth.setTimeInMillis(startDate);
        int startYear = RepeatStartMonth.get(Calendar.YEAR);
        int startMonth = RepeatStartMonth.get(Calendar.MONTH);

        return 12 * endYear + endMonth - (12 * startYear + startMonth);
    }

    long forwardMonthFirstDay(long now, int months) {
        Calendar RepeatStartDate = Calendar.getInstance();
        RepeatStartDate.setTimeInMillis(now);
        int startYear = RepeatStartDate.get(Calendar.YEAR);
        int startMonth = RepeatStartDate.get(Calendar.MONTH);
        // Works on an absolute month count so the year carries over: month 11 plus 1 gives month 0
        // of the next year.
        int newYear = (startYear * 12 + startMonth + months) / 12;
        int newMonth = (startYear * 12 + startMonth + months) % 12;
        // Sets the first day at 00:00:00, while milliseconds keep the value from now; getStartTime
        // later clears them.
        RepeatStartDate.set(newYear, newMonth, 1, 0, 0, 0);
        return RepeatStartDate.getTimeInMillis();
    }



    /**
     * Reads every field from prefs under the key fieldName + category, keeping the current value
     * as the default when a key is absent, so a fresh instance supplies defaults for unsaved
     * settings. Sound slot i reads under category + "_" + i.
     */
    public void getSettings(SharedPreferences prefs, String category) {
        name = prefs.getString("name" + category, name);
        alarmActive = prefs.getBoolean("alarmActive" + category, alarmActive);
        wakeUpHour = prefs.getInt("wakeUpHour" + category, wakeUpHour);
        wakeUpMinute = prefs.getInt("wakeUpMinute" + category, wakeUpMinute);
        maxWakeUpMinutes = prefs.getInt("maxWakeUpMinutes" + category, maxWakeUpMinutes);
        repeatProfile = prefs.getString("repeatProfile" + category, repeatProfile);
        repeatFrequency = prefs.getString("repeatFrequency" + category, repeatFrequency);
        repeatInterval = prefs.getInt("repeatInterval" + category, repeatInterval);
        repeatWeekdaysBits = prefs.getInt("repeatWeekdaysBits" + category, repeatWeekdaysBits);
        repeatMonthDaysBits = prefs.getInt("repeatMonthDaysBits" + category, repeatMonthDaysBits);
        repeatStartDateDay = prefs.getInt("repeatStartDateDay" + category, repeatStartDateDay);
        repeatStartDateMonth = prefs.getInt("repeatStartDateMonth" + category, repeatStartDateMonth);
        repeatStartDateYear = prefs.getInt("repeatStartDateYear" + category, repeatStartDateYear);
        snoozePossible = prefs.getBoolean("snoozePossible" + category, snoozePossible);
        snoozeLengthMinutes = prefs.getInt("snoozeLengthMinutes" + category, snoozeLengthMinutes);
        snoozePossibleMinutes = prefs.getInt("snoozePossibleMinutes" + category, snoozePossibleMinutes);
        snoozeBrightness = prefs.getInt("snoozeBrightness" + category, snoozeBrightness);
        snoozeAlpha = prefs.getFloat("snoozeAlpha" + category, snoozeAlpha);
        rampDurationMinutesAfterSnooze = prefs.getInt("rampDurationMinutesAfterSnooze" + category, rampDurationMinutesAfterSnooze);
        lightActive = prefs.getBoolean("lightActive" + category, lightActive);
        lightStartMinutes = prefs.getInt("lightStartMinutes" + category, lightStartMinutes);
        lightRampDurationMinutes = prefs.getInt("lightRampDurationMinutes" + category, lightRampDurationMinutes);
        lightFinalAlpha = prefs.getFloat("lightFinalAlpha" + category, lightFinalAlpha);
        lightStartAlpha = prefs.getFloat("lightStartAlpha" + category, lightStartAlpha);
        lightFinalBrightness = prefs.getInt("lightFinalBrightness" + category, lightFinalBrightness);
        lightStartBrightness = prefs.getInt("lightStartBrightness" + category, lightStartBrightness);
        lightUseFlashlight = prefs.getBoolean("lightUseFlashlight" + category, lightUseFlashlight);
        flashLightCameraId = prefs.getString("flashLightCameraId" + category, flashLightCameraId);
        lightFinalPulse = prefs.getBoolean("lightFinalPulse" + category, lightFinalPulse);
        lightFinalPulseInterval = prefs.getInt("lightFinalPulseInterval" + category, lightFinalPulseInterval);
        lightFinalPulseAlpha = prefs.getFloat("lightFinalPulseAlpha" + category, lightFinalPulseAlpha);
        soundActive = prefs.getBoolean("soundActive" + category, soundActive);
        soundStartMinutes = prefs.getInt("soundStartMinutes" + category, soundStartMinutes);
        soundRampDurationMinutes = prefs.getInt("soundRampDurationMinutes" + category, soundRampDurationMinutes);
        soundFinalVolume = prefs.getFloat("soundFinalVolume" + category, soundFinalVolume);
        soundSnoozeVolume = prefs.getFloat("soundSnoozeVolume"+category, soundSnoozeVolume);
        soundForceSpeakers = prefs.getBoolean("soundForceSpeakers" + category, soundForceSpeakers);
        soundChangeFinal = prefs.getBoolean("soundChangeFinal" + category,soundChangeFinal);
        vibrationActive = prefs.getBoolean("vibrationActive" + category, vibrationActive);
        vibrationStartMinutes = prefs.getInt("vibrationStartMinutes" + category, vibrationStartMinutes);
        vibrationRampDurationMinutes = prefs.getInt("vibrationRampDurationMinutes" + category, vibrationRampDurationMinutes);
        vibrationStartIntervalSeconds = prefs.getInt("vibrationStartIntervalSeconds" + category, vibrationStartIntervalSeconds);
        vibrationFinalIntervalSeconds = prefs.getInt("vibrationFinalIntervalSeconds" + category, vibrationFinalIntervalSeconds);
        vibrationStartLengthMilliseconds = prefs.getInt("vibrationStartLengthMilliseconds" + category, vibrationStartLengthMilliseconds);
        vibrationFinalLengthMilliseconds = prefs.getInt("vibrationFinalLengthMilliseconds" + category, vibrationFinalLengthMilliseconds);
        alarmText = prefs.getString("alarmText" + category, alarmText);
        snoozeText = prefs.getString("snoozeText" + category, snoozeText);
        overTimeText = prefs.getString("overTimeText" + category, overTimeText);
        showInfo = prefs.getBoolean("showInfo" + category, showInfo);

        for (int i = 0; i < this.soundProviderHandler.length; i++) {
            this.soundProviderHandler[i].getSettings(prefs, category + "_" + i);
        }

        weatherAnimation = prefs.getBoolean("weatherAnimation" + category, weatherAnimation);
        showClothesSymbols = prefs.getBoolean("showClothesSymbols" + category, showClothesSymbols);
        clothIndex = prefs.getInt("clothIndex" + category, clothIndex);
		lightOnAfterWakeup = prefs.getBoolean("lightOnAfterWakeup" + category, lightOnAfterWakeup);
    }

    /**
     * Writes the same keys that getSettings reads, and only stages them on the editor, which the
     * caller must commit or apply. A new field needs matching lines in both methods.
     */
    public void putSettings(SharedPreferences.Editor editor, String category) {
        editor.putString("name" + category, name);
        editor.putBoolean("alarmActive" + category, alarmActive);
        editor.putInt("wakeUpHour" + category, wakeUpHour);
        editor.putInt("wakeUpMinute" + category, wakeUpMinute);
        editor.putInt("maxWakeUpMinutes" + category, maxWakeUpMinutes);
        editor.putString("repeatProfile" + category, repeatProfile);
        editor.putString("repeatFrequency" + category, repeatFrequency);
        editor.putInt("repeatInterval" + category, repeatInterval);
        editor.putInt("repeatWeekdaysBits" + category, repeatWeekdaysBits);
        editor.putInt("repeatMonthDaysBits" + category, repeatMonthDaysBits);
        editor.putInt("repeatStartDateDay" + category, repeatStartDateDay);
        editor.putInt("repeatStartDateMonth" + category, repeatStartDateMonth);
        editor.putInt("repeatStartDateYear" + category, repeatStartDateYear);
        editor.putBoolean("snoozePossible" + category, snoozePossible);
        editor.putInt("snoozeLengthMinutes" + category, snoozeLengthMinutes);
        editor.putInt("snoozePossibleMinutes" + category, snoozePossibleMinutes);
        editor.putFloat("snoozeAlpha" + category, snoozeAlpha);
        editor.putInt("snoozeBrightness" + category, snoozeBrightness);
        editor.putInt("rampDurationMinutesAfterSnooze" + category, rampDurationMinutesAfterSnooze);
        editor.putBoolean("lightActive" + category, lightActive);
        editor.putInt("lightStartMinutes" + category, lightStartMinutes);
        editor.putInt("lightRampDurationMinutes" + category, lightRampDurationMinutes);
        editor.putFloat("lightFinalAlpha" + category, lightFinalAlpha);
        editor.putFloat("lightStartAlpha" + category, lightStartAlpha);
        editor.putInt("lightFinalBrightness" + category, lightFinalBrightness);
        editor.putInt("lightStartBrightness" + category, lightStartBrightness);
        editor.putBoolean("lightUseFlashlight" + category, lightUseFlashlight);
        editor.putString("flashLightCameraId" + category, flashLightCameraId);
        editor.putBoolean("lightFinalPulse" + category, lightFinalPulse);
        editor.putInt("lightFinalPulseInterval" + category, lightFinalPulseInterval);
        editor.putFloat("lightFinalPulseAlpha" + category, lightFinalPulseAlpha);
        editor.putBoolean("soundActive" + category, soundActive);
        editor.putInt("soundStartMinutes" + category, soundStartMinutes);
        editor.putInt("soundRampDurationMinutes" + category, soundRampDurationMinutes);
        editor.putFloat("soundFinalVolume" + category, soundFinalVolume);
        editor.putFloat("soundSnoozeVolume"+category, soundSnoozeVolume);
        editor.putBoolean("soundForceSpeakers" + category, soundForceSpeakers);
        editor.putBoolean("soundChangeFinal" + category,soundChangeFinal);
        editor.putBoolean("vibrationActive" + category, vibrationActive);
        editor.putInt("vibrationStartMinutes" + category, vibrationStartMinutes);
        editor.putInt("vibrationRampDurationMinutes" + category, vibrationRampDurationMinutes);
        editor.putInt("vibrationStartIntervalSeconds" + category, vibrationStartIntervalSeconds);
        editor.putInt("vibrationFinalIntervalSeconds" + category, vibrationFinalIntervalSeconds);
        editor.putInt("vibrationStartLengthMilliseconds" + category, vibrationStartLengthMilliseconds);
        editor.putInt("vibrationFinalLengthMilliseconds" + category, vibrationFinalLengthMilliseconds);
        editor.putString("alarmText" + category, alarmText);
        editor.putString("snoozeText" + category, snoozeText);
        editor.putString("overTimeText" + category, overTimeText);
        editor.putBoolean("showInfo" + category, showInfo);

        for (int i = 0; i < this.soundProviderHandler.length; i++) {
            this.soundProviderHandler[i].putSettings(editor, category + "_" + i);
        }

        editor.putBoolean("weatherAnimation" + category, weatherAnimation);
        editor.putBoolean("showClothesSymbols" + category, showClothesSymbols);
        editor.putInt("clothIndex" + category, clothIndex);
		editor.putBoolean("lightOnAfterWakeup" + category, lightOnAfterWakeup);
    }

    /**
     * Makes a fresh instance copying the sound, light, vibration, snooze and display settings.
     * Name, alarmActive, wake-up time and every repeat field are not copied, so they keep the
     * constructor values: empty name, inactive, current time, today, no repeat.
     */
    public AlarmSettings cloneForNewAlarm() {
        AlarmSettings newAlarmSettings = new AlarmSettings();
        newAlarmSettings.maxWakeUpMinutes = maxWakeUpMinutes;
        newAlarmSettings.snoozePossible = snoozePossible;
        newAlarmSettings.snoozeLengthMinutes = snoozeLengthMinutes;
        newAlarmSettings.snoozePossibleMinutes = snoozePossibleMinutes;
        newAlarmSettings.snoozeAlpha = snoozeAlpha;
        newAlarmSettings.snoozeBrightness = snoozeBrightness;
        newAlarmSettings.rampDurationMinutesAfterSnooze = rampDurationMinutesAfterSnooze;
        newAlarmSettings.lightActive = lightActive;
        newAlarmSettings.lightStartMinutes = lightStartMinutes;
        newAlarmSettings.lightRampDurationMinutes = lightRampDurationMinutes;
        newAlarmSettings.lightFinalAlpha = lightFinalAlpha;
        newAlarmSettings.lightStartAlpha = lightStartAlpha;
        newAlarmSettings.lightFinalBrightness = lightFinalBrightness;
        newAlarmSettings.lightStartBrightness = lightStartBrightness;
        newAlarmSettings.lightUseFlashlight = lightUseFlashlight;
        newAlarmSettings.flashLightCameraId = flashLightCameraId;
        newAlarmSettings.lightFinalPulse = lightFinalPulse;
        newAlarmSettings.lightFinalPulseInterval = lightFinalPulseInterval;
        newAlarmSettings.lightFinalPulseAlpha = lightFinalPulseAlpha;
        newAlarmSettings.soundActive = soundActive;
        newAlarmSettings.soundStartMinutes = soundStartMinutes;
        newAlarmSettings.soundRampDurationMinutes = soundRampDurationMinutes;
        newAlarmSettings.soundFinalVolume = soundFinalVolume;
        newAlarmSettings.soundSnoozeVolume = soundSnoozeVolume;
        newAlarmSettings.soundForceSpeakers = soundForceSpeakers;
        newAlarmSettings.soundChangeFinal = soundChangeFinal;
        newAlarmSettings.vibrationActive = vibrationActive;
        newAlarmSettings.vibrationStartMinutes = vibrationStartMinutes;
        newAlarmSettings.vibrationRampDurationMinutes = vibrationRampDurationMinutes;
        newAlarmSettings.vibrationStartIntervalSeconds = vibrationStartIntervalSeconds;
        newAlarmSettings.vibrationFinalIntervalSeconds = vibrationFinalIntervalSeconds;
        newAlarmSettings.vibrationStartLengthMilliseconds = vibrationStartLengthMilliseconds;
        newAlarmSettings.vibrationFinalLengthMilliseconds = vibrationFinalLengthMilliseconds;
        newAlarmSettings.alarmText = alarmText;
        newAlarmSettings.snoozeText = snoozeText;
        newAlarmSettings.overTimeText = overTimeText;
        newAlarmSettings.showInfo = showInfo;

        // Copies the four fields into the new instance's own handlers, so the two alarms do not
        // share handler objects. This relies on both arrays having the same length, which the
        // field initializer gives.
        for (int i = 0; i < this.soundProviderHandler.length; i++) {
            newAlarmSettings.soundProviderHandler[i].soundProviderType = this.soundProviderHandler[i].soundProviderType;
            newAlarmSettings.soundProviderHandler[i].soundName = this.soundProviderHandler[i].soundName;
            newAlarmSettings.soundProviderHandler[i].soundDisplayName = this.soundProviderHandler[i].soundDisplayName;
            newAlarmSettings.soundProviderHandler[i].soundCategory = this.soundProviderHandler[i].soundCategory;
        }

        newAlarmSettings.weatherAnimation = weatherAnimation;
        newAlarmSettings.showClothesSymbols = showClothesSymbols;
        newAlarmSettings.clothIndex = clothIndex;
		newAlarmSettings.lightOnAfterWakeup = lightOnAfterWakeup;
        return newAlarmSettings;
    }

    /**
     * Joins the handlers' toString output with no separator.
     */
    public String soundProviderToString() {
        String output = "";
        for (int i = 0; i < this.soundProviderHandler.length; i++) {
            output += this.soundProviderHandler[i].toString();
        }
        return output;
    }

    @Override
    public String toString() {
        // Ends with two line breaks, so entries printed one after another are separated by a blank
        // line.
        return "AlarmSettings{" +
                "  name='" + name + '\'' +
                ", alarmActive=" + alarmActive +
                ", wakeUpHour=" + wakeUpHour +
                ", wakeUpMinute=" + wakeUpMinute +
                ", maxWakeUpMinutes=" + maxWakeUpMinutes +
                ", repeatProfile=" + repeatProfile +
                ", repeatFrequency=" + repeatFrequency +
                ", repeatInterval=" + repeatInterval +
                ", repeatWeekdaysBits=" + repeatWeekdaysBits +
                ", repeatMonthDaysBits=" + repeatMonthDaysBits +
                ", repeatStartDateDay=" + repeatStartDateDay +
                ", repeatStartDateMonth=" + repeatStartDateMonth +
                ", repeatStartDateYear=" + repeatStartDateYear +
                ", snoozePossible=" + snoozePossible +
                ", snoozeLengthMinutes=" + snoozeLengthMinutes +
                ", snoozePossibleMinutes=" + snoozePossibleMinutes +
                ", snoozeText='" + snoozeText + '\'' +
                ", snoozeAlpha=" + snoozeAlpha +
                ", snoozeBrightness=" + snoozeBrightness +
                ", rampDurationMinutesAfterSnooze=" + rampDurationMinutesAfterSnooze +
                ", lightActive=" + lightActive +
                ", lightStartMinutes=" + lightStartMinutes +
                ", lightRampDurationMinutes=" + lightRampDurationMinutes +
                ", lightFinalAlpha=" + lightFinalAlpha +
                ", lightStartAlpha=" + lightStartAlpha +
                ", lightFinalBrightness=" + lightFinalBrightness +
                ", lightStartBrightness=" + lightStartBrightness +
                ", lightUseFlashlight=" + lightUseFlashlight +
                ", flashLightCameraId='" + flashLightCameraId + '\'' +
                ", lightFinalPulse='" + lightFinalPulse + '\'' +
                ", lightFinalPulseInterval='" + lightFinalPulseInterval + '\'' +
                ", lightFinalPulseAlpha='" + lightFinalPulseAlpha + '\'' +
                ", soundActive=" + soundActive +
                ", soundStartMinutes=" + soundStartMinutes +
                ", soundRampDurationMinutes=" + soundRampDurationMinutes +
                ", soundFinalVolume=" + soundFinalVolume +
                ", soundSnoozeVolume=" + soundSnoozeVolume +
                ", soundForceSpeakers=" + soundForceSpeakers +
                ", soundChangeFinal=" + soundChangeFinal +
                ", vibrationActive=" + vibrationActive +
                ", vibrationStartMinutes=" + vibrationStartMinutes +
                ", vibrationRampDurationMinutes=" + vibrationRampDurationMinutes +
                ", vibrationStartIntervalSeconds=" + vibrationStartIntervalSeconds +
                ", vibrationFinalIntervalSeconds=" + vibrationFinalIntervalSeconds +
                ", vibrationStartLengthMilliseconds=" + vibrationStartLengthMilliseconds +
                ", vibrationFinalLengthMilliseconds=" + vibrationFinalLengthMilliseconds +
                ", alarmText='" + alarmText + '\'' +
                ", overTimeText='" + overTimeText + '\'' +
                ", weatherAnimation='" + weatherAnimation + '\'' +
                ", showClothesSymbols='" + showClothesSymbols + '\'' +
                ", clothIndex='" + clothIndex + '\'' +
                ", showInfo=" + showInfo +

                soundProviderToString() +

                ", lightOnAfterWakeup='" + lightOnAfterWakeup + '\'' +

                '}' + "\n\n";
    }

    /**
     * Snooze length minus the after-snooze ramp, floored at 0: with defaults 10 - 5 = 5, and 0
     * whenever the ramp is longer than the snooze.
     */
    public int snoozeLengthWithoutRise() {
        return Math.max(snoozeLengthMinutes - rampDurationMinutesAfterSnooze,0);
    }

    /**
     * Fills values that depend on the device and resources: localized texts, display names for
     * both sound slots from the first entry of each array, vibration, and the first flash-capable
     * camera. It overwrites alarmText and snoozeText, so calling it after getSettings replaces
     * those loaded values.
     */
    public void init(Context context) {
        alarmText = context.getString(R.string.tapsun);
        snoozeText = context.getString(R.string.snooze_text);
        soundProviderHandler[0].soundDisplayName = context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0];
        soundProviderHandler[1].soundDisplayName = context.getResources().getStringArray(R.array.soundInstrumentalWakeupEntries)[0];

        Vibrator v = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Only switches vibration on; on a device without a vibrator the current value stays.
        if (v.hasVibrator()) vibrationActive = true;

        FlashLight cflashLight = FlashLight.getFlashLightInstance(context);
        // The flashlight is chosen only when at least one camera supports flash and
        // Tools.isSeperateApp() is false; index 0 of that list gives the camera id.
        if (cflashLight.flashSupportingCameras.size() > 0 && !Tools.isSeperateApp()) {
            lightUseFlashlight = true;
            flashLightCameraId = cflashLight.flashSupportingCameras.get(0).cameraId;
        }

    }
}

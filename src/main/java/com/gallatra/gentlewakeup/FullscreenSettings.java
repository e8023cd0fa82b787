/*
 * Plain Serializable bundle of public fields, so it can travel as a Serializable extra: an
 * AlarmSettings object with its index, two pairs of long timestamps and a power-nap flag.
 */
package com.gallatra.gentlewakeup;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

import java.io.Serializable;

/*
   Class that holds the settings of the current fullscreen activity
 */
public class FullscreenSettings implements Serializable
{
    public AlarmSettings mAlarmSettings = null;
    public long wakeUpStartTime = 0;
    public long wakeUpTime = 0;
    public long sleepWakeUpStartTime;
    public long sleepWakeUpTime;
    public boolean powerNapAlarm;
    public int mAlarmSettingsIndex = 0;

    public FullscreenSettings(
    )
    {
    }

}

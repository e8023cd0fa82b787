/*
 * Takes over the system screen brightness and restores it afterwards. storeAndControlBrightness
 * saves the current mode and level, then switches to manual mode. uncontrolBrightness writes the
 * saved mode and level back. The mBrightnessIsControlled flag makes both calls idempotent, so
 * repeats do nothing until the opposite call runs. Every write is gated on the static allowed
 * flag, which checkAllowed refreshes from the write-settings permission on API 23 and later.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gallatra.gentlewakeup.Tools.Tools;

public class BrightnessManager
{
    /**
     * Shared by all instances; each constructor and each checkAllowed call overwrites it.
     */
    protected static boolean allowed;

    private int m_brightness;
    /**
     * Starts at 0, the value of SCREEN_BRIGHTNESS_MODE_MANUAL, so controlBrightness without a
     * prior store leaves the mode as it is.
     */
    private int m_brightnessMode = 0;

    private int brightnessStored = 0;

    private ContentResolver m_Conresolver;
    Context mContext;
    boolean mBrightnessIsControlled = false;


    public BrightnessManager(
            ContentResolver contentResolver,
            Context context
    )
    {
        m_Conresolver = contentResolver;
        mContext = context;
        checkAllowed( mContext );
    }

    /**
     * Below API 23 writing system settings needs no runtime grant, so writing is taken as allowed
     * there.
     */
    public static boolean checkAllowed(
            Context context
    )
    {
        if( Build.VERSION.SDK_INT >= 23 )
        {
            allowed = Settings.System.canWrite(context);
        }
        else
        {
            allowed = true;
        }
        return allowed;
    }

    public int getBrightness()
    {
        // Stays -1 when the setting cannot be read.
        int brightness = -1;
        try
        {
            brightness = Settings.System.getInt( m_Conresolver, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch( Settings.SettingNotFoundException e )
        {
            Tools.debugLogger.addLog("Error", "Cannot access system brightness" );
        }
        return brightness;
    }

    public void setBrightness( int brightness )
    {
        // set the system brightness
        if( allowed )
    {
        boolean success = false;
        // putInt signals failure by returning false, and an exception also leaves success false,
        // so both cases end in the same log entry.
        try
        {
            success = Settings.System.putInt(m_Conresolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        catch( Exception f ) {}

        if( ! success )
        {
            Tools.debugLogger.addLog("Error", "Cannot set system brightness");
        }
    }
    else
    {
        Tools.debugLogger.addLog( "Error", "Not allowed to write settings (system brightness)" );
    }
}

    public boolean brightnessIsControlled()
    {
        return mBrightnessIsControlled;
    }

    public void controlBrightness()
    {
        // Exit, if already controlled
        if( mBrightnessIsControlled == true )
        {
            return;
        }

        Tools.debugLogger.addLog( "Brightness", "controlBrightness" );

        // set brightness mode to manual
        if( allowed )
        {
            // Level 0 is written and the mode switched only when the stored mode was not already
            // manual.
            if( m_brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL )
            {
                setBrightness( 0 );
                Settings.System.putInt( m_Conresolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
            }
            // Set only when writing is allowed, so a refused call can be repeated later once
            // permission exists.
            mBrightnessIsControlled = true;
        }
        else
        {
            Tools.debugLogger.addLog( "Error", "Not allowed to write settings (system brightness mode)" );
        }
    }

    public void storeAndControlBrightness()
    {
        // Exit, if already controlled
        if( mBrightnessIsControlled == true )
        {
            return;
        }

        Tools.debugLogger.addLog( "Brightness", "storeAndControlBrightness" );
        try
        {

            // If the mode cannot be read, the exception skips the level read and
            // controlBrightness, so nothing is stored and control is not taken.
            m_brightnessMode = Settings.System.getInt(m_Conresolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            m_brightness = getBrightness();
            Tools.debugLogger.addLog( "Brightness", "m_brightnessMode:" + m_brightnessMode + " Brightness value stored: " + m_brightness );
            controlBrightness();
        }
        catch( Settings.SettingNotFoundException e )
        {
            Tools.debugLogger.addLog( "Error", "Cannot access system brightness mode" );
        }
    }

    public void uncontrolBrightness()
    {
        if( mBrightnessIsControlled  == false )
        {
            return;
        }
        Tools.debugLogger.addLog( "Brightness", "uncontrolBrightness" );

        // Restore brightness mode and value before the alarm started
        if( m_brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
        {
            if( allowed )
            {
                Settings.System.putInt( m_Conresolver, Settings.System.SCREEN_BRIGHTNESS_MODE, m_brightnessMode );
                Tools.debugLogger.addLog("Brightness", "BrightnessMode Automatic restored");
                Tools.debugLogger.addLog("Brightness", "Brightness value before restore:" + getBrightness());
                setBrightness(m_brightness);
                Tools.debugLogger.addLog("Brightness", "Brightness Value restored:" + m_brightness + " read back:" + getBrightness());
            }
            else
            {
                Tools.debugLogger.addLog("Error", "Not allowed to write settings (system brightness mode)");
            }
        }
        else
        {
            setBrightness( m_brightness );
            Tools.debugLogger.addLog("Brightness", "Brightness Value restored:" + m_brightness + " read back:" + getBrightness());
        }

        // Cleared even when writing was refused, so the next store call reads fresh values instead
        // of returning early.
        mBrightnessIsControlled = false;
    }


    public int getStoredBrightness( )
    {
        return m_brightness;
    }
}

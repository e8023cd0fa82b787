/*
 * Screen where the user taps once per breath to measure breathing rate, which then sets the start
 * and end breath rates of either the power-nap or the sleep-timer fall settings. The AppSettings
 * passed in the launching intent are changed in place and handed back in the result when onStart
 * is tapped. Up to ten recent breath intervals are averaged into breaths per minute, and a pause
 * of more than 20 seconds starts the measurement over.
 */
package com.gallatra.gentlewakeup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.InAppInfo;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

public class QuickSleepSetup extends AppCompatActivity
{
    AppSettings appSettings;
    ArrayList<Long> breathLengths = new ArrayList<>(0);
    long lastBreathTime = -1;
    TextView measuredBreaths;
    TextView start_explain;
    View timeOfDayMainFrame;
    float brightness;
    boolean isPowerNap;

    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quicksleep_setup);
        // The launching intent must carry appSettings; the next line reads offAlpha from it as the
        // default brightness.
        appSettings = (AppSettings) getIntent().getSerializableExtra("appSettings");
        brightness = getIntent().getFloatExtra("brightness", appSettings.offAlpha);
        isPowerNap = getIntent().getBooleanExtra("isPowerNap", false );

        timeOfDayMainFrame = findViewById(R.id.timeOfDayMainFrame);
        measuredBreaths = (TextView) findViewById(R.id.measured_breaths);
        start_explain = (TextView) findViewById(R.id.start_explain);
        // The brightness value is applied as the alpha of the main frame, not to the system
        // screen.
        timeOfDayMainFrame.setAlpha(brightness);

        Tools.getSettings(this);

        updateUI();
    }

    private void updateUI()
    {
        // After the first tap there is a time but no interval yet, so the rate cannot be shown.
        if( lastBreathTime > 0 &&
                breathLengths.size() == 0 )
        {
            measuredBreaths.setText(R.string.waiting_second_breath);
        }
        else
        {
            measuredBreaths.setText(String.format("%d %s", getCurrentFallHandler().fallQuickStartBreathsPerMinute, getString(R.string.breaths_per_minute)));
        }
        start_explain.setText(String.format(getString(R.string.start_explain), getCurrentFallHandler().fallQuickEndBreathsPerMinute, getCurrentFallHandler().fallDuration ));
    }

    public FallSettingsHandler getCurrentFallHandler()
    {
        // The isPowerNap extra picks which of the two handlers the taps change and the UI shows.
        return isPowerNap ?
            appSettings.powerNapFallSettingsHandler :
            appSettings.sleepTimerFallSettingsHandler;
    }

    public InAppInfo getCurrentFallProduct()
    {
        return isPowerNap ?
                appSettings.PRODUCT_POWER_NAP :
                appSettings.PRODUCT_SLEEP_TIMER;
    }

    public void onDetermineBreath(
            View view
    )
    {
        long newBreathTime = System.currentTimeMillis();
        // A gap of more than 20 s clears the history, and the tap below then counts as a new first
        // breath.
        if( lastBreathTime > 0 &&
                newBreathTime - lastBreathTime > 20000 ) // reset if 20 seconds pass since the last button click
        {
            lastBreathTime = -1;
            breathLengths.clear();
        }

        if( lastBreathTime < 0 )
        {
            lastBreathTime = System.currentTimeMillis();
        }
        else
        {
            // Remove old entry, if already 10 entries
            if( breathLengths.size() >= 10 )
            {
                breathLengths.remove(0);
            }

            // Add new entry:
            breathLengths.add( newBreathTime - lastBreathTime );

            // Compute current breathsPerMinute
            int breathsPerMinute = 0;

            long breathLengthSum = 0;
            for( Long breathLength : breathLengths )
                breathLengthSum += breathLength;

            // breaths per minute = number of breaths * 60000 / summed breath length in ms
            breathsPerMinute = (int)(breathLengths.size() * 60000 / breathLengthSum);
            // Clamped to 1 through 40; the end rate is half the start rate but at least 1, so 15
            // gives 7.
            breathsPerMinute = Math.min( Math.max( breathsPerMinute, 1 ), 40);

            getCurrentFallHandler().fallQuickStartBreathsPerMinute = breathsPerMinute;
            getCurrentFallHandler().fallQuickEndBreathsPerMinute = Math.max( breathsPerMinute / 2, 1 );

            lastBreathTime = newBreathTime;
        }
        updateUI();
    }

    /**
     * Takes a View, so it is separate from the lifecycle onStart(); it returns the changed
     * settings in the launching intent with RESULT_OK.
     */
    public void onStart(
            View view
    )
    {
        Intent intent = getIntent();
        intent.putExtra( "appSettings", appSettings );
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSurvey(
            View view
    )
    {
        // Opens the survey form in a browser or any other app that handles ACTION_VIEW.
        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLSfT2iCvfwfJ_G2eL1_-Ev2Hl1F8iqyyru0qtD7glHOOOOWiNw/viewform?usp=sf_link" ));
        startActivity(browserIntent );
    }

}

/*
 * Checks under Robolectric that AlarmMan, given a broadcast with an arbitrary action, starts
 * FullscreenActivity. The application's shadow records the start instead of launching anything, so
 * the test reads it back from there.
 */
package com.gallatra.gentlewakeup;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmManTest {

    @Test
    public void anyBroadcastStartsTheApp() {
        new AlarmMan().onReceive(RuntimeEnvironment.getApplication(), new Intent("any.broadcast"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
    }
}

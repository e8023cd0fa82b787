package com.gallatra.gentlewakeup.Tools.StartActivityProxy;

import android.content.Intent;

/**
 * Starts an activity for a result; the result goes to the given response.
 */
public interface StartActivityProvider {
    void startActivity(Intent intent, StartActivityResponse response);
}

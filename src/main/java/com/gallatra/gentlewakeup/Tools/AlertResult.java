package com.gallatra.gentlewakeup.Tools;

/**
 * Which button of a warning dialog the user pressed.
 */
public interface AlertResult {
    void onPositive();

    void onNeutral();

    void onNegative();
}

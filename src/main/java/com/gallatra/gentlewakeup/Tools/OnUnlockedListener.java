package com.gallatra.gentlewakeup.Tools;

/**
 * Called by Tools.enterUnlockCode once a code has unlocked something.
 */
public interface OnUnlockedListener {
    void onUnlocked();
}

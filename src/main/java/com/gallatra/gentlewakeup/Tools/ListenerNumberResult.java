package com.gallatra.gentlewakeup.Tools;

/**
 * Gets the number entered in Tools.showGetNumberDialog; it is called only when a number was
 * entered and confirmed.
 */
public interface ListenerNumberResult {
    void onNumberResult(float number);
}

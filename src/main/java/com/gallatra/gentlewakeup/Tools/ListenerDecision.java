/*
 * Callback that receives one yes-or-no decision as a boolean.
 */
package com.gallatra.gentlewakeup.Tools;

public interface ListenerDecision {
    void onDecided(boolean decision);
}

/*
 * Callback with no arguments and no result, for one event.
 */
package com.gallatra.gentlewakeup.Tools;

public interface ListenerEvent {
    void onEvent();
}

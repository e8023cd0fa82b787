/*
 * Lets a show item tell its host that init is done or that a sub animation has ended.
 */
package com.gallatra.gentlewakeup.WakeupShow;

public interface WakeupShowCallback {
    void onInitFinished();
    void onSubShowEnd(int nextIndex);
}

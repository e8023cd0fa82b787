/*
 * Broadcast receiver whose only work is to call Tools.startApp with the receiving context for each
 * broadcast, ignoring the intent's contents.
 */
package com.gallatra.gentlewakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallatra.gentlewakeup.Tools.Tools;

public class AlarmMan extends BroadcastReceiver {
    public AlarmMan() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.startApp(context);
    }
}

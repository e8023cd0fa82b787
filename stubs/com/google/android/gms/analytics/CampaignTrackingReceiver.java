package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the analytics library's campaign receiver, which no package registry serves. It
 * takes the install-referrer broadcast that ReferrerReceiver forwards and logs the campaign (the
 * referrer) it carries.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "campaign: " + intent.getStringExtra("referrer"));
    }
}

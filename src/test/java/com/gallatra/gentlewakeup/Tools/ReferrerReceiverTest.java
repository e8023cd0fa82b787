/*
 * Sends install-referrer broadcasts to ReferrerReceiver and checks what it keeps in the app
 * settings and what it passes on. One test checks that the UTM values from a URL-encoded referrer
 * come back as a query fragment. The other checks that an intent without a referrer stores none of
 * the source keys and leaves exactly one log entry under the campaign receiver's tag.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void referrerUtmParametersAreStoredAndGivenBack() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
                "utm_source%3Dtoday%26utm_medium%3Dlink%26utm_term%3Dsleep%26utm_content%3Dad%26utm_campaign%3Dchat%26gclid%3Dx");

        new ReferrerReceiver().onReceive(context, intent);

        // The expected fragment lists campaign first, then source, medium, term and content. The
        // source carries an added "_quic", and the gclid value is not given back.
        assertEquals("&referrer=utm_campaign%3Dchat%26utm_source%3Dtoday_quic%26utm_medium%3Dlink"
                        + "%26utm_term%3Dsleep%26utm_content%3Dad",
                ReferrerReceiver.generateUTM_ParamsFromStoredValues(context));
    }

    @Test
    public void broadcastWithoutReferrerStoresNothingAndIsForwarded() {
        new ReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));

        for (String key : ReferrerReceiver.sources)
            assertTrue(!Tools.getSettings(context).contains(key));
        assertEquals(1, ShadowLog.getLogsForTag("CampaignTrackingReceiver").size());
    }
}

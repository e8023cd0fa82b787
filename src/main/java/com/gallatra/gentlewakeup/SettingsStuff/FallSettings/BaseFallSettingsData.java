package com.gallatra.gentlewakeup.SettingsStuff.FallSettings;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carries one set of fall settings between activities as an Intent extra, and across recreation
 * as a Bundle entry. The keys must match in each to/from pair.
 */
public class BaseFallSettingsData
{
    public FallSettingsHandler fallSettingsHandler;

    public void toIntent(Intent intent)
    {
        intent.putExtra("fallSettingsHandler", fallSettingsHandler);
    }

    /**
     * A missing extra leaves fallSettingsHandler null.
     */
    public void fromIntent(Intent intent)
    {
        fallSettingsHandler = (FallSettingsHandler) intent.getSerializableExtra("fallSettingsHandler");
    }

    public void toSavedInstance(Bundle bundle)
    {
        bundle.putSerializable("fallSettingsHandler", fallSettingsHandler);
    }

    public void fromSavedInstance(Bundle bundle)
    {
        fallSettingsHandler = (FallSettingsHandler) bundle.getSerializable("fallSettingsHandler");
    }
}

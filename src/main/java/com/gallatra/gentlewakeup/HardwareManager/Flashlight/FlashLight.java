/*
 * Picks a flashlight implementation by platform level and exposes the cameras with a flash, which
 * each subclass constructor shown here fills in.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public abstract class FlashLight {
    public ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<>();

    abstract public void setFlashLight(Context context, String cameraId, boolean on);

    public static FlashLight getFlashLightInstance(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return new FlashLightApi23(context);
        else return new FlashLightApi15(context);
    }
}

package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

/**
 * One camera with a flash.
 */
public class FlashLightInfo {
    public String cameraId;
    public int lensFacing;
    public String cameraName;
}

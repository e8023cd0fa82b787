/*
 * Lists flash-capable cameras and switches their torch through CameraManager on API 23 and later.
 * The constructor fetches the camera service first, because getFlashSupportingCameras queries it
 * for every camera id. setFlashLight then takes one of the listed ids and hands it straight to
 * setTorchMode.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

public class FlashLightApi23 extends FlashLight{
   boolean torchModeOn = false;

    private CameraManager cameraManager;

    /**
     * Copies each reported torch state into torchModeOn whichever camera reported it, so the field
     * holds the latest change from any camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    class TorchModeCallback extends CameraManager.TorchCallback{
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            torchModeOn = enabled;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public FlashLightApi23(Context context){
        cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        flashSupportingCameras = getFlashSupportingCameras(context);

    }

    @TargetApi(Build.VERSION_CODES.M)
    private ArrayList<FlashLightInfo> getFlashSupportingCameras(Context context)
    {
        ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<FlashLightInfo>();
        // Any exception, such as a camera access failure, ends the scan; cameras added before it
        // are still returned.
        try {
            String[] cameraList = cameraManager.getCameraIdList();
            Tools.debugLogger.addLog("flash", "cameraIdList.length: " + String.valueOf(cameraList.length));

            CameraCharacteristics characteristics;

            FlashLightInfo flashLightInfo;
            Boolean flashAvailable;
            for (int i = 0; i < cameraList.length; i++) {
                characteristics = cameraManager.getCameraCharacteristics(cameraList[i]);

                flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // Cameras that report no flash flag, or false, are skipped, as are ones without a
                // lens-facing value.
                if (flashAvailable == null) continue;
                if (!flashAvailable) continue;
                flashLightInfo = new FlashLightInfo();
                flashLightInfo.cameraId = cameraList[i];
                Tools.debugLogger.addLog("flash i:" + i + " cameraId:", flashLightInfo.cameraId);


                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null) continue;

                flashLightInfo.lensFacing = lensFacing;

                // A lens-facing value outside these three cases leaves cameraName unassigned here.
                switch (flashLightInfo.lensFacing) {
                    case CameraCharacteristics.LENS_FACING_BACK:
                        flashLightInfo.cameraName = context.getString(R.string.Back);
                        break;
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        flashLightInfo.cameraName = context.getString(R.string.front);
                        break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:
                        flashLightInfo.cameraName = context.getString(R.string.external);
                        break;
                }

                Tools.debugLogger.addLog("flash cameraName:", flashLightInfo.cameraName);

                // front cameras are listed first
                if (flashLightInfo.lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    flashSupportingCameras.add(0, flashLightInfo);
                } else {
                    flashSupportingCameras.add(flashLightInfo);
                }


            }
        }
        catch (Exception ex){
            Tools.debugLogger.addLog("flash Exception:", ex.getMessage());
        }

        return flashSupportingCameras;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void setFlashLight(Context context, String cameraId, boolean on){
        // context is not used; an unknown id or a camera in use makes setTorchMode throw, and the
        // error is only logged, so the caller gets no failure signal.
        try {

            Tools.debugLogger.addLog("flash", " setFlashLight cameraId: "+ cameraId);
            cameraManager.setTorchMode(cameraId, on);
        }
        catch (Exception ex){
            Tools.debugLogger.addLog("flash Exception:", ex.getMessage());
        }
    }


}

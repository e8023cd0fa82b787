/*
 * Turns the torch on and off through the legacy Camera API on platforms below API 23. The
 * constructor reports at most one flash camera. setFlashLight keeps the opened camera in a static
 * field, so an on-call and the matching off-call may come from different instances. The camera
 * stays open, with its preview running, for as long as the torch is meant to be lit.
 */
package com.gallatra.gentlewakeup.HardwareManager.Flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class FlashLightApi15 extends FlashLight{
    boolean torchModeOn = false;
    @TargetApi(15)
    private ArrayList<FlashLightInfo> getFlashSupportingCameras(Context context)
    {
        ArrayList<FlashLightInfo> flashSupportingCameras = new ArrayList<FlashLightInfo>();


        PackageManager pm = context.getPackageManager();
        FlashLightInfo flashLightInfo;
        // Only the system-wide flash feature is checked, so the single entry always uses id "0"
        // and is labelled as back-facing.
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            flashLightInfo = new FlashLightInfo();

            flashLightInfo.cameraId ="0";
            flashLightInfo.lensFacing = CameraCharacteristics.LENS_FACING_BACK;
            flashLightInfo.cameraName = context.getString(R.string.camera);
            flashSupportingCameras.add(flashLightInfo);
        }

        return flashSupportingCameras;
    }
    public FlashLightApi15(Context context){
        flashSupportingCameras = getFlashSupportingCameras(context);
    }

    /**
     * Null whenever this class holds no camera; an on-call while it is set does nothing.
     */
    public static Camera cam;
    @Override
    @TargetApi(15)
    public void setFlashLight(Context context, String cameraId, boolean on){

        // context and cameraId are not used; the camera opened is the one Camera.open() returns,
        // the first back-facing camera, or null when there is none.
        if(on) {
            if (cam == null) {

                try {
                    cam = Camera.open();
                }catch (Exception ex){
                    Tools.debugLogger.addLog("flash CameraException:", ex.getMessage());
                    return;
                }
                if(cam == null) return;
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                if (p.getFlashMode() == null) return;

                try {
                    cam.setParameters(p);
                }catch (Exception ex){
                    Tools.debugLogger.addLog("flash CameraException:", ex.getMessage());
                    // The camera is given back, so other users and the next on-call can open it.
                    cam.release();
                    cam = null;
                    return;
                }


                // the preview runs on a dummy texture, nothing is displayed
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                // startPreview needs an output target; a failure to attach the texture is ignored
                // and the preview is started anyway.
                try {
                    cam.setPreviewTexture(surfaceTexture);
                } catch (IOException ignored) {

                }
                cam.startPreview();
            }

        } else {
            // Stopping the preview and releasing the camera turn the torch off and free the camera
            // for other users.
            if(cam != null){
                cam.stopPreview();
                cam.release();
                cam = null;
            }
        }
    }

}

/*
 * A base activity that keeps one pending permission callback and forwards the system's permission
 * result to it. requestPermissions stores the callback, logs the request and asks the system. The
 * system then calls onRequestPermissionsResult, which hands the result to that callback once.
 * checkPermission builds on this to give a yes or no answer for a single permission.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.gallatra.gentlewakeup.Tools.ListenerDecision;
import com.gallatra.gentlewakeup.Tools.Tools;

public class AppCompatActivityWithPermissionProxy extends AppCompatActivity implements PermissionRequester, PermissionChecker {
    /**
     * Static, so it is shared by every instance of this class and its subclasses. A request from
     * any activity replaces a callback still pending from another.
     */
    static PermissionResponse mPermissionResponse;

    @Override
    public void requestPermissions(final String[] permissions, final int requestCode, PermissionResponse permissionResponse){
        mPermissionResponse = permissionResponse;

        String texts = "";
        for (int i=0;i<permissions.length;i++) texts += permissions[i] + ",";
        Tools.debugLogger.addLog("PermPoxy", "AppCompatActivityWithPermissionProxy  permissions:" + texts +  " requestCode: " + requestCode
                + " permissionResponse!=null:" + (permissionResponse!=null));

        // The system answers later through onRequestPermissionsResult on this activity, not
        // through a return value.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String texts = "";
        for (int i=0;i<permissions.length;i++) texts += permissions[i] + ",";
        String grantTexts = "";
        for (int i=0;i<grantResults.length;i++) grantTexts += String.valueOf(grantResults[i]) + ",";
        Tools.debugLogger.addLog("PermPoxy", "onRequestPermissionsResult permissions:" + texts +  " requestCode: " + requestCode
                + " grantResults:" + grantTexts);

        // Goes to the response stored by the latest requestPermissions call, whatever the request
        // code. It is cleared first, so it keeps no finished activity alive and a response may
        // ask again. A result with no stored response, as after the process was recreated, goes
        // nowhere.
        PermissionResponse permissionResponse = mPermissionResponse;
        mPermissionResponse = null;
        if (permissionResponse != null)
            permissionResponse.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void checkPermission(final String permission, final ListenerDecision decision){
        // Below Android M, permissions are granted at install time, so the answer is yes at once
        // and nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(AppCompatActivityWithPermissionProxy.this, permission) == PackageManager.PERMISSION_GRANTED) {
            decision.onDecided(true);
        }
        else { //permission is not granted
            // Uses request code 1. The callback acts only on that code, so a result with any other
            // code never calls decision.
            requestPermissions(new String[]{permission}, 1, new PermissionResponse() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (requestCode == 1){
                        // An empty grantResults, as when the request is interrupted, counts as a
                        // denial.
                        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                            decision.onDecided(true);
                        }
                        else decision.onDecided(false);
                    }
                }
            });
        }
    }
}

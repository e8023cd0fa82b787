/*
 * Gets the permission results that a PermissionRequester sends here instead of to the activity.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

public interface PermissionResponse {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

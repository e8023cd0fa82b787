package com.gallatra.gentlewakeup.Tools.PermissionProxy;

/**
 * Asks for permissions; the answer goes to the given response instead of the activity.
 */
public interface PermissionRequester {
    void requestPermissions(String[] permissions, int requestCode, PermissionResponse response);
}

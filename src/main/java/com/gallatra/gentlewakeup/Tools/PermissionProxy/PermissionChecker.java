/*
 * Checks one permission, asking for it if needed, and reports yes or no.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

import com.gallatra.gentlewakeup.Tools.ListenerDecision;

public interface PermissionChecker {
    void checkPermission(String permission, ListenerDecision decision);
}

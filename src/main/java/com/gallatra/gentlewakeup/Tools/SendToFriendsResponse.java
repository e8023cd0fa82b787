package com.gallatra.gentlewakeup.Tools;

/**
 * Result of Tools.sendToFriends. On failure errorMessage tells the reason.
 */
public interface SendToFriendsResponse {
    void onSendToFriendsResponse(boolean reportedSuccess, String errorMessage);
}

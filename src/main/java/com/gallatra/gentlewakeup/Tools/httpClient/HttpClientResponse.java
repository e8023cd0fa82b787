package com.gallatra.gentlewakeup.Tools.httpClient;

public interface HttpClientResponse {
    /**
     * Called on the main thread with the response body, or null on any failure.
     */
    void onHttpResponse(String response);
}

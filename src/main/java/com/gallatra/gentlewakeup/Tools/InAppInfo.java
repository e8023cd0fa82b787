package com.gallatra.gentlewakeup.Tools;

import java.io.Serializable;

/**
 * One in-app product: its store id and the title shown to the user.
 */
public class InAppInfo implements Serializable {
    public String productId;
    public String title;

    public InAppInfo(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }
}

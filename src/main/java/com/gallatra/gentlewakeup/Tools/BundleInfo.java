package com.gallatra.gentlewakeup.Tools;

import java.util.ArrayList;

/**
 * A bundle product: buying it unlocks every product in bundleProducts.
 */
public class BundleInfo extends InAppInfo {
    public ArrayList<InAppInfo> bundleProducts = new ArrayList<>();

    public BundleInfo(String productId, String title) {
        super(productId, title);
    }
}

/*
 * Pairs a bundle type with the XTM flag; FileManager turns the two into the directory where that
 * bundle's files live.
 */
package com.garnebex.djappbase.service.bundle;

public class BundleInfo {
    public BundleType mBundleType;
    public boolean mFromXTM;
    private BundleInfo() {
        this.mFromXTM = false;
    }
    public BundleInfo(BundleType type, boolean xtm) {
        this.mBundleType = type;
        this.mFromXTM = xtm;
    }
}

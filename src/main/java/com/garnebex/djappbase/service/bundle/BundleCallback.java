/*
 * Callback contract for a bundle run: reports each file checked or updated with progress counts,
 * then a final success flag and message.
 */
package com.garnebex.djappbase.service.bundle;

public interface BundleCallback {
    void onFileUpdated(String fileID, String path, int totalCount, int updateCount, int updatePercent, int progress);
    void onResult(boolean success, String msg);
    void onFileChecked(String fileID, boolean fileChanged, int progress, int fileCount);
}

/*
 * Receives SpotFileService outcomes: directory refreshes and single-file downloads, each paired
 * with an error method that carries a code and a message.
 */
package com.garnebex.djappbase.service.spot.callback;

import com.garnebex.djappbase.service.spot.file.SpotFileService;

public interface FileStatusCallback {
	void onDirectoryUpdated(SpotFileService service);
	void onFileDownloaded(SpotFileService service, String fileID);
	void onDirectoryError(SpotFileService service, String code, String msg);
	void onFileDownloadError(SpotFileService service, String fileID, String code, String msg);
}

/*
 * Makes sure the target folder exists, creating missing parent folders, and then starts a
 * DownloadTask with the URL, the folder path and the file name. If the folder cannot be created,
 * the callback gets onFailure right away on the caller's thread, and no task starts.
 */
package com.garnebex.djcoreview.widget.download;

import java.io.File;

public class FileDownloader {

    static final String FAIL_MESSAGE_URL_EMPTY = "網址為空值";
    static final String FAIL_MESSAGE_FILE_NAME_EMPTY = "檔案名稱為空值";
    static final String FAIL_MESSAGE_FILE_PATH_EMPTY = "資料夾路徑為空值";
    private static final String FAIL_MESSAGE_CREATE_FOLDER_FAIL = "資料夾建立失敗";

    public static void startDownload(String url, File file, String fileName, DownloadCallback callback) {

        boolean isFolderExist;

        if (!file.exists()) {

            isFolderExist = file.mkdirs();

        } else {

            isFolderExist = true;
        }

        if (isFolderExist) {

            // AsyncTask.execute must be called from the main thread, which makes startDownload
            // main-thread only.
            new DownloadTask(callback).execute(url, file.getPath(), fileName);

        } else {

            callback.onFailure(FAIL_MESSAGE_CREATE_FOLDER_FAIL);
        }
    }

    public interface DownloadCallback {

        void onSuccess();

        void onFailure(String failMessage);
    }
}

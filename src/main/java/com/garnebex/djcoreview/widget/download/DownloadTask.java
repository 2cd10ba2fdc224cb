/*
 * Downloads a URL into a folder on an AsyncTask worker thread, then reports the result through a
 * DownloadCallback on the main thread. The body is streamed into "<name>.tmp" and renamed to its
 * final name only after the whole stream has been read. Each failure path stores its reason in
 * mMessage on the worker thread, and onDownloadFinished reads that field after the task ends.
 */
package com.garnebex.djcoreview.widget.download;

import android.os.AsyncTask;

import com.garnebex.djcore.util.HttpStreamUtil;

import dj.util.OutputStreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    public static final Logger logger = LoggerFactory.getLogger(DownloadTask.class);

    /**
     * Stays empty on success; on failure it holds the last reason set, which can be null when an
     * IOException has no message.
     */
    private String mMessage = "";
    private FileDownloader.DownloadCallback mDownloadCallback;

    DownloadTask(FileDownloader.DownloadCallback downloadCallback) {

        this.mDownloadCallback = downloadCallback;
    }

    @Override
    protected Boolean doInBackground(String... parameters) {

        // Starts false, so every early return reports a failure.
        Boolean isSuccess = false;

        // The arguments are read by position as URL, folder, file name, the order in which
        // FileDownloader.startDownload passes them; fewer than three throws
        // ArrayIndexOutOfBoundsException.
        String urlString = parameters[0];
        String folderPath = parameters[1];
        String fileName = parameters[2];

        // The checks run URL, then file name, then folder, so the first empty value decides the
        // message.
        if (urlString == null || urlString.isEmpty()) {

            mMessage = FileDownloader.FAIL_MESSAGE_URL_EMPTY;
            return isSuccess;
        }
        if (fileName == null || fileName.isEmpty()) {

            mMessage = FileDownloader.FAIL_MESSAGE_FILE_NAME_EMPTY;
            return isSuccess;
        }
        if (folderPath == null || folderPath.isEmpty()) {

            mMessage = FileDownloader.FAIL_MESSAGE_FILE_PATH_EMPTY;
            return isSuccess;
        }

        // For example, folder "/data/dl" and name "a.apk" give "/data/dl/a.apk.tmp", so a partial
        // body never sits under the final name.
        File dest = new File(folderPath + "/" + fileName + ".tmp");

        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {

            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // With 5000 ms limits, a stalled connect or read raises SocketTimeoutException, which
            // the IOException handler below catches.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            connection.connect();
            int httpStatusCode = connection.getResponseCode();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {

                mMessage = "HTTP Status-Code ： " + httpStatusCode;
                // Returns before any stream is opened, so the finally block skips the null
                // streams and only disconnects.
                return isSuccess;
            }

            input = HttpStreamUtil.getConnectionStream(connection);
            output = new FileOutputStream(dest);

            int readBytes;
            // Only readBytes are written each pass, because a read can fill less than the 8 KB
            // buffer.
            byte[] buffer = new byte[8 * 1024];
            while (-1 != (readBytes = input.read(buffer))) {

                OutputStreamUtil.write(output, buffer, 0, readBytes);
            }

            File src = new File(folderPath + "/" + fileName);
            // renameTo signals failure by returning false, not by throwing; in that case the .tmp
            // file is left in place.
            if (dest.renameTo(src)) {

                isSuccess = true;

            } else {

                mMessage = "檔案名稱修改失敗 檔案名稱 ： " + dest.getName();
            }

        } catch (IOException e) {

            // A failed delete is only logged, and the exception message still becomes the failure
            // reason.
            if (!dest.delete()) {

                logger.warn("doInBackground ： 刪除檔案失敗 檔案路徑 ： {}", dest.getPath());
            }

            mMessage = e.getMessage();

        } finally {

            // Runs on every path, including the non-200 return, and closeStream skips streams that
            // were never opened.
            closeStream(input);
            closeStream(output);
            if (connection != null) {

                connection.disconnect();
            }
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        onDownloadFinished(result);
    }

    /**
     * doInBackground never returns null, so unboxing result here cannot throw.
     */
    protected void onDownloadFinished(Boolean result) {

        super.onPostExecute(result);

        if (result) {

            mDownloadCallback.onSuccess();

        } else {

            mDownloadCallback.onFailure(mMessage);
        }
    }

    /**
     * Close errors are logged and not rethrown, so a failing input close does not stop the output
     * close that follows.
     */
    private void closeStream(Closeable inputOutputStream) {

        if (inputOutputStream == null) {

            return;
        }

        try {

            inputOutputStream.close();

        } catch (IOException e) {

            logger.error("closeStream ： Error Message ： {}", e.getMessage());
        }
    }
}

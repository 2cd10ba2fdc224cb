package com.garnebex.djcoreview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garnebex.djcore.util.UrlConnectionStreams;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用者需在AsyncTask的工作開始前，物件被AP中斷或生命週期結束，
 * 都要使用cancel強制終止所有工作，否則將耗費系統資源不預期可能會造成Memory leak，
 * 因為Task中帶有Widget物件(ImageView)。
 */
public class ImageLoadTask extends AsyncTask {
    private static final Logger logger =
            LoggerFactory.getLogger(ImageLoadTask.class);

    private TagBitmapListener listener2;
    private ImageBitmapListener listener;
    private ImageView imageView;

    private String mUserTag = "";

    /**
     * Only params[0] is used. An empty URL returns null without any network call.
     */
    protected Bitmap downloadBitmap(String... params) {
        String urlDisplay = params[0];
        Bitmap bitmap = null;

        if (urlDisplay == null || urlDisplay.isEmpty()) {
            return null;
        }

        // The pre-increment against 3 gives at most two attempts; a decode that returns null also
        // counts as a failed attempt.
        int retries = 0;
        while (bitmap == null && ++retries != 3) {
            try {
                URL url = new URL(urlDisplay);
                URLConnection conn = url.openConnection();
                // Only the read timeout is set; the connect timeout keeps its default.
                conn.setReadTimeout(10000);
                try (InputStream stream = UrlConnectionStreams.getInputStream(conn)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }
        return bitmap;
    }

    /**
     * Listeners also get a null bitmap when every attempt fails, so they must handle null.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (listener != null) {
            listener.onImageBitmapLoaded(imageView, bitmap);
        }
        if (listener2 != null) {
            listener2.onTagBitmapLoaded(mUserTag, bitmap);
        }
    }

    /**
     * Each constructor sets only one listener; the other stays null and is skipped in showBitmap.
     */
    public ImageLoadTask(ImageView image, ImageBitmapListener listener) {
        imageView = image;
        this.listener = listener;
    }

    public ImageLoadTask(String userTag, TagBitmapListener listener) {
        mUserTag = userTag;
        listener2 = listener;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Params must really be a String[]; an Object[] built some other way makes this cast
        // throw.
        return downloadBitmap((String[]) params);
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }

    public interface ImageBitmapListener {
        void onImageBitmapLoaded(ImageView image, Bitmap bm);
    }

    public interface TagBitmapListener {
        void onTagBitmapLoaded(String userTag, Bitmap bm);
    }
}

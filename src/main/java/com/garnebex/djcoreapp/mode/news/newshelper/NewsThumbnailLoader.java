/*
 * Turns a downloaded temporary image into a small JPEG thumbnail once the download reports
 * success. The constructor derives two files with the same name under the app's internal files
 * directory, one in NewsThumbnailTmp and one in NewsThumbnail, and creates only the second folder.
 * onSuccess does the work on a background task: it reads the image bounds, picks a sample size,
 * decodes, writes the thumbnail, deletes the temp file, then posts the update runnable to the main
 * thread. onFailure only logs.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.download.FileDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewsThumbnailLoader implements FileDownloader.DownloadCallback {
    public static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(NewsThumbnailLoader.class);

    private Context mContext;
    private File mTmpFile;
    private File mNewsThumbnailFile;
    private Runnable mUpdateThumbnailRunnable;

    public NewsThumbnailLoader(Context context, String fileName, Runnable updateThumbnailRunnable) {
        this.mContext = context;
        this.mUpdateThumbnailRunnable = updateThumbnailRunnable;

        File newsThumbnailTmpFolder = new File(mContext.getFilesDir().getPath() + "/NewsThumbnailTmp");
        mTmpFile = new File(newsThumbnailTmpFolder.getPath() + "/" + fileName);

        File newsThumbnailFolder = new File(mContext.getFilesDir().getPath() + "/NewsThumbnail");
        mNewsThumbnailFile = new File(newsThumbnailFolder.getPath() + "/" + fileName);

        // A mkdirs failure is only logged, and construction continues; a later open of the
        // thumbnail file would then fail and be handled in onSuccess.
        if(!newsThumbnailFolder.exists())
        {
            if(!newsThumbnailFolder.mkdirs())
            {
                logger.error("建構子 ： 資料夾建立失敗 資料夾名稱 ： {}", newsThumbnailFolder.getName());
            }
        }
    }

    @Override
    public void onSuccess() {
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {
                // image down sample
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
                // the returned bitmap is null.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(mTmpFile.getPath(), options);

                // Integer division by the thumbnail dimensions; for example an 800x600 image with
                // a 100x100 px target gives widthScale 8 and heightScale 6.
                int widthScale = options.outWidth / mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_news_list_row_view_thumbnail_width);
                int heightScale = options.outHeight / mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_news_list_row_view_thumbnail_height);
                // The larger ratio wins, so the 800x600 example decodes with inSampleSize 8.
                options.inSampleSize = widthScale > heightScale ? widthScale : heightScale;
                // An image smaller than the target gives 0, and a failed bounds read gives a
                // negative size; both are clamped to 1, which means no downsampling.
                if(options.inSampleSize <= 0)
                    options.inSampleSize = 1;
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(mTmpFile.getPath(), options);
                if(bitmap != null)
                {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(mNewsThumbnailFile);
                        // Quality 10 out of 100 trades image fidelity for a very small file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
                        // The temp file is removed only after compress has run on an opened
                        // stream; a delete failure is only logged.
                        if(!mTmpFile.delete())
                        {
                            logger.warn("onDownloadSuccess ： 檔案刪除失敗 檔案名稱：{}", mTmpFile.getName());
                        }
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        logger.error("onDownloadSuccess ： ErrorMessage：{}", e.getMessage());
                        // Returning here skips the update runnable and keeps the temp file, while
                        // finally still closes any opened stream.
                        return;
                    } finally {
                        if(outputStream != null)
                        {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                logger.error("onDownloadSuccess ： ErrorMessage ： {}", e.getMessage());
                            }
                        }
                    }
                    // The UI callback is posted to the main thread only after the thumbnail is
                    // written; a null runnable is skipped.
                    if(mUpdateThumbnailRunnable != null)
                        MainThread.post(mUpdateThumbnailRunnable);
                }
                else
                    logger.error("onDownloadSuccess ： ThumbnailBitmap為Null");
            }
        });
    }

    @Override
    public void onFailure(String errMsg) {
        logger.error("DownloadCallback ： Error Message ： {}", errMsg);
    }
}

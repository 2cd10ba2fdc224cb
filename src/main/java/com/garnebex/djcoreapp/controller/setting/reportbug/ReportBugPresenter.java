/*
 * Drives a bug-report screen: it loads selectable issue types from the app's report table, lets
 * the user attach a picked picture and optionally the app's log files, then builds a ReportData
 * and hands it to ReportService for upload. With logs requested, sendReport starts GetLogFileTask,
 * which reads the logback files and then calls uploadReport itself; without logs, uploadReport
 * runs at once. ErrorReportHandler receives upload callbacks and posts the result to
 * mResultLiveData, whose lifecycle-bound observer forwards it to the view. Cancel-button
 * visibility is delayed through mHandler, and destroy() tears down listeners, pending callbacks
 * and cancel flags.
 */
package com.garnebex.djcoreapp.controller.setting.reportbug;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.report.ReportData;
import com.garnebex.djappbase.service.report.ReportService;
import com.garnebex.djcore.base.callbacks.BitmapCallbacks;
import com.garnebex.djcore.base.callbacks.ResumeCallbacks;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJReportTable;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report.ElemReport;
import com.garnebex.djdatasvc.net.ServerRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportBugPresenter implements ReportBugContract.Presenter {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();

    private ReportBugContract.ReportBugViewContract mView;
    /**
     * Results reach the view only through this LiveData, so they are delivered while the lifecycle
     * owner is active and stop after destroy() removes the observer.
     */
    protected MutableLiveData<ReportService.ReportResult> mResultLiveData;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be built on a thread that has one, normally the main thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Milliseconds the cancel button stays hidden after an upload starts.
     */
    protected static final long DELAY_CANCEL_BTN_TIMMER = 5000;
    protected static final String ID_NEWS_CONTENT_TYPE = "3";

    protected ElemReport mContentType = null;
    protected String mCaptureFormat;
    /**
     * Bytes of the picked picture; null means no attachment, and buildErrorReportData then sends
     * an empty array.
     */
    protected byte[] mAttachPhotoByteArray;
    /**
     * Written by GetLogFileTask on its worker thread and read by ErrorReportHandler when it builds
     * the report.
     */
    protected byte[] mLogFileContent;

    protected PickPictureHandler mPickPictureHandler;
    protected CancelBtnHandlerTask mCancelBtnHandlerTask;
    protected GetLogFileTask mGetLogFileTask;
    protected ErrorReportHandler mErrorReportHandler;
    private ReportPermissionHelper mPermissionHelper;
    private Map<Integer, ElemReport> mIssueTypeMap;

    /**
     * Requires the report table to already be in AppObjectStore, since loadIssueTypes dereferences
     * it without a null check.
     */
    public ReportBugPresenter(ReportBugContract.ReportBugViewContract view, LifecycleOwner lifecycleOwner, ReportPermissionHelper reportPermissionHelper) {
        mView = view;
        mPermissionHelper = reportPermissionHelper;
        observeResult(lifecycleOwner);
        loadIssueTypes();
    }

    private void observeResult(LifecycleOwner lifecycleOwner) {
        mResultLiveData = new MutableLiveData<>();
        mResultLiveData.observe(lifecycleOwner, mErrorReportResultObserver);
    }

    /**
     * Keys are list positions 0..n-1 in table order; LinkedHashMap keeps that order for the view,
     * so a table with types A, B gives {0=A, 1=B}.
     */
    private void loadIssueTypes() {
        DJReportTable table = (DJReportTable) AppObjectStore.get(DataTableType.ReportTable);
        mIssueTypeMap = new LinkedHashMap<>(table.Report.Type.size());
        for (int typeIndex = 0; typeIndex < table.Report.Type.size(); typeIndex++) {
            ElemReport type = table.Report.Type.get(typeIndex);
            mIssueTypeMap.put(typeIndex, type);
        }
    }

    @Override
    public Map<Integer, ElemReport> getIssueTypes() {
        return mIssueTypeMap;
    }

    @Override
    public void selectIssueType(ElemReport issueType) {
        mContentType = issueType;
        mView.setIssueTypeText(issueType.name);
    }

    @Override
    public void pickPicture() {

        if (mPermissionHelper.hasPermission()) {
            startPickPicture();
        } else {
            mPermissionHelper.requestPermission(new HostActivity.HostActivityListener() {
                @Override
                public void onPermissionGranted() {
                    if (mPermissionHelper.hasPermission()) {
                        startPickPicture();
                    }
                }
            });
        }
    }

    @Override
    public void removePicture() {
        mAttachPhotoByteArray = null;
    }

    /**
     * One PickPictureHandler is created lazily and reused, so repeated picks register the bitmap
     * listener only once.
     */
    private void startPickPicture() {
        if(mPickPictureHandler == null) {
            mPickPictureHandler = new PickPictureHandler();
        }
        mPickPictureHandler.start();
    }

    @Override
    public void sendReport(ReportBugContract.ReportForm reportInfo, boolean attachLog) {
        if (mContentType == null) {
            mView.showEmptyContentError();
            return;
        }
        // Clearing mGetLogFileTask on the direct path lets cancelUpload fall through to the upload
        // handler instead of a stale log task.
        if (attachLog) {
            List<String> filePathList  = collectLogFilePaths();
            mGetLogFileTask = new GetLogFileTask(reportInfo);
            mGetLogFileTask.setFilePathList(filePathList);
            TaskRunner.runTask(mGetLogFileTask);
        } else {
            mGetLogFileTask = null;
            uploadReport(reportInfo, false);
        }

        mView.onUploadStart();
        showCancelButtonDelayed();
    }

    /**
     * For each logger, only the first RollingFileAppender found is used, because the break leaves
     * the appender loop but not the logger loop. Paths are not de-duplicated, so an appender
     * attached to two loggers yields its files twice.
     */
    private List<String> collectLogFilePaths() {
        List<String> filePathList = new ArrayList<>();

        LoggerContext context = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
        for (ch.qos.logback.classic.Logger logger : context.getLoggerList()) {
            Iterator<Appender<ILoggingEvent>> iterator = logger.iteratorForAppenders();
            while (iterator.hasNext()) {
                Appender<ILoggingEvent> appender = iterator.next();
                if (appender instanceof RollingFileAppender) {
                    RollingFileAppender rollingFileAppender = (RollingFileAppender) appender;
                    String path = rollingFileAppender.getFile();
                    filePathList.add(path);

                    // The cast assumes a TimeBasedRollingPolicy; another policy type throws
                    // ClassCastException here.
                    TimeBasedRollingPolicy timeBasedRollingPolicy = (TimeBasedRollingPolicy)rollingFileAppender.getRollingPolicy();

                    // Rolled files are named <name>.<yyyy-MM-dd>.<ext>, one per past day
                    String[] pathParts = path.split("/");
                    String fileName = pathParts[pathParts.length-1];
                    String[] fileNameParts = fileName.split("\\.");
                    // For path /logs/app.log and maxHistory 2, this adds /logs/app.<yesterday>.log
                    // and /logs/app.<two days ago>.log. Only the first two dot-separated name
                    // parts are used, so debug.app.log becomes debug.<date>.app.
                    for(int fileI = 0; fileI < timeBasedRollingPolicy.getMaxHistory(); fileI++) {
                        String originalFileName = pathParts[pathParts.length-1];
                        String replaceString = fileNameParts[0] + "." + formatDate(0-(fileI + 1)) + "." + fileNameParts[1];
                        filePathList.add(path.replace(originalFileName, replaceString));
                    }
                    break;
                }
            }
        }

        return filePathList;
    }

    /**
     * Shifts today by the given number of days, where negative means past, so formatDate(-1) gives
     * yesterday as yyyy-MM-dd.
     */
    private String formatDate(int days) {
        DateFormat dateFormat = DateUtils.getFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DAY_OF_MONTH, days);

        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void cancelUpload() {
        if (mGetLogFileTask != null && !mGetLogFileTask.isFinished()) {
            mGetLogFileTask.cancel();
            logger.info("cancel by user when get log");
        } else if (mErrorReportHandler != null) {
            mErrorReportHandler.cancelUpload();
            logger.info("cancel by user when get uploading");
        }
    }

    @Override
    public void destroy() {
        if (mErrorReportHandler != null) {
            mErrorReportHandler.markCancelled();
            mErrorReportHandler = null;
        }
        if (mPickPictureHandler != null) {
            mPickPictureHandler.stop();
            mPickPictureHandler = null;
        }
        if (mGetLogFileTask != null) {
            mGetLogFileTask.cancel();
        }
        if (mCancelBtnHandlerTask != null) {
            mHandler.removeCallbacks(mCancelBtnHandlerTask);
        }
        mResultLiveData.removeObserver(mErrorReportResultObserver);
    }

    /**
     * A new handler is created per upload, so each upload's cancel flag and UploadHandle are
     * separate from earlier ones.
     */
    private void uploadReport(ReportBugContract.ReportForm reportInfo, boolean attachLog) {
        mErrorReportHandler = new ErrorReportHandler(reportInfo, attachLog);
        mErrorReportHandler.clearCancel();
        mErrorReportHandler.startUpload();
    }

    /**
     * The button is hidden now and shown after DELAY_CANCEL_BTN_TIMMER. Removing the earlier post
     * first means a second send starting 3 s into the first still gets a full 5 s delay.
     */
    private void showCancelButtonDelayed() {
        if (mCancelBtnHandlerTask != null) {
            mHandler.removeCallbacks(mCancelBtnHandlerTask);
        }
        if (mCancelBtnHandlerTask == null) {
            mCancelBtnHandlerTask = new CancelBtnHandlerTask();
        }
        mCancelBtnHandlerTask.hideCancelButton();
        mHandler.postDelayed(mCancelBtnHandlerTask, DELAY_CANCEL_BTN_TIMMER);
    }

    protected void onReportFinish(ReportService.ReportResult result) {
        logger.debug("{}, onBugReportFinish, result.isSuccess={}, result.seqNo={}, result.errMsg={}",
                TAG, result.isSucceseful, result.seqNo, result.errorMsg);

        mView.onUploadFinished(result);
    }

    /**
     * A single instance serves as both the hide action and the delayed Runnable that shows the
     * button again.
     */
    private class CancelBtnHandlerTask implements Runnable {

        public void hideCancelButton() {
            mView.setCancelUploadButtonVisible(false);
        }

        @Override
        public void run() {
            mView.setCancelUploadButtonVisible(true);
        }
    }

    /**
     * Raw Observer type, so onChanged casts to ReportResult and passes it to onReportFinish on the
     * observer's delivery thread.
     */
    private Observer<ReportService.ReportResult> mErrorReportResultObserver = new Observer() {
        @Override
        public void onChanged(Object result) {
            onResult((ReportService.ReportResult) result);
        }

        public void onResult(ReportService.ReportResult result) {
            ReportBugPresenter.this.onReportFinish(result);
        }
    };

    /**
     * Receives picked bitmaps through the static BitmapCallbacks registry. It stays registered
     * from construction until stop(), which destroy() calls.
     */
    private class PickPictureHandler implements BitmapCallbacks.BitmapListener {

        public PickPictureHandler() {
            BitmapCallbacks.addListener(this);
        }

        private void start() {
            ResumeCallbacks.notifyResume();
        }

        /**
         * Clears the attached bytes and unregisters, so no later bitmap delivery updates this
         * presenter.
         */
        private void stop() {
            mAttachPhotoByteArray = null;

            BitmapCallbacks.removeListener(this);
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, File file) {

            // Clearing first ensures a failed read leaves no earlier picture attached, even though
            // the view has already been shown the new one.
            mAttachPhotoByteArray = null;
            BufferedInputStream bis = null;
            try {
                mView.showAttachedPhoto(bitmap, file);

                // The format is the lowercased text after the last dot: IMG_1.JPG gives jpg, and a
                // name without a dot gives the whole name.
                String[] nameParts = file.getName().toLowerCase().split("\\.");
                mCaptureFormat = nameParts[nameParts.length - 1];

                // The byte array is sized from the file length cast to int.
                int fileSize = (int) file.length();
                final byte[] array = new byte[fileSize];
                bis = new BufferedInputStream(new java.io.FileInputStream(file));
                bis.read(array, 0, fileSize);
                bis.close();
                mAttachPhotoByteArray = array;

            } catch (Exception error) {
                error.printStackTrace();
                logger.error("{}, onPickPictureResult, error.msg={}",
                        TAG, error.getMessage());
            } finally {
                DjHelper.closeQuietly(bis);
            }
        }
    }

    /**
     * Reads the collected log files into one byte array off the calling thread, then uploads from
     * that same thread unless cancelled meanwhile.
     */
    private class GetLogFileTask implements Runnable {

        private boolean mIsCancel = false;
        private boolean mIsFinish = false;
        private ReportBugContract.ReportForm mReportInfo;

        private List<String> mFilePathList;

        public GetLogFileTask(ReportBugContract.ReportForm reportInfo) {
            mReportInfo = reportInfo;
        }

        public void setFilePathList(List<String> filePathList) {
            mFilePathList = filePathList;
        }

        /**
         * Both flags are accessed under the task's lock, so cancel() and the finish check in run()
         * are ordered against each other.
         */
        public synchronized void cancel() {
            mIsCancel = true;
        }

        public synchronized boolean isFinished() {
            return mIsFinish;
        }

        @Override
        public void run() {
            boolean getTodayOnly = false;
            logger.debug("{}, read log file..");
            try {
                // The content is reset to empty first, so if both passes run out of memory the
                // report carries an empty log rather than an earlier one.
                mLogFileContent = new byte[0];
                StringBuilder logText = new StringBuilder();
                for (String filePath : mFilePathList) {
                    readFileContent(filePath, logText);
                }
                // getBytes uses the platform default charset.
                mLogFileContent = logText.toString().getBytes();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                getTodayOnly = true;
            }

            // Out of memory with all files: retry with the current log file only
            if (getTodayOnly) {
                try {
                    StringBuilder logText = new StringBuilder();
                    String currentLogFilePath = getCurrentLogFilePath();
                    readFileContent(currentLogFilePath, logText);

                    mLogFileContent = logText.toString().getBytes();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                }

            }
            logger.debug("{}, finish read log file", TAG);

            // Setting mIsFinish and deciding to upload happen under one lock, so a cancel() after
            // this point is seen by cancelUpload as finished and is routed to the upload handler.
            synchronized (this) {
                mIsFinish = true;
                if (mIsCancel) {
                    logger.debug("{}, cancel before send report data", TAG);
                } else {
                    logger.debug("{}, start send report data...", TAG);
                    uploadReport(mReportInfo, true);
                }
            }

            logger.debug("{}, finish send report data...", TAG);
        }

        /**
         * Returns the file of the first RollingFileAppender in logger-list order, or an empty
         * string if none exists, which readFileContent then skips.
         */
        private String getCurrentLogFilePath() {
            LoggerContext context = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
            for (ch.qos.logback.classic.Logger logger : context.getLoggerList()) {
                Iterator<Appender<ILoggingEvent>> iterator = logger.iteratorForAppenders();
                while (iterator.hasNext()) {
                    Appender<ILoggingEvent> appender = iterator.next();
                    if (appender instanceof RollingFileAppender) {
                        RollingFileAppender rollingFileAppender = (RollingFileAppender) appender;
                        return rollingFileAppender.getFile();
                    }
                }
            }
            return "";
        }

        /**
         * Appends each line followed by '\n', so CRLF line endings become LF. I/O errors are
         * logged and keep whatever was appended so far.
         */
        private void readFileContent(String filePath, StringBuilder fileContent) {
            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {

                // Null, empty and missing paths are skipped silently, which covers rolled dates
                // that have no file.
                if(filePath == null || filePath.length() <= 0) {
                    return;
                }

                File logFile = new File(filePath);
                logger.debug("readFileToString, file={}, isExist={}", filePath, logFile.exists());
                if (!logFile.exists()) {
                    return;
                }

                inputStream = new FileInputStream(logFile);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent.append(line);
                    fileContent.append('\n');
                }
            } catch (FileNotFoundException notFoundException) {
                notFoundException.printStackTrace();
                logger.error("{}, GetLogFileTask, FileNotFoundException, error msg={}", TAG, notFoundException.getMessage());
            } catch (IOException ioException) {
                ioException.printStackTrace();
                logger.error("{}, GetLogFileTask, IOException, error msg={}", TAG, ioException.getMessage());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                logger.error("{}, GetLogFileTask, exception = {}", TAG, e.getMessage());
                // The error is rethrown so run() can fall back to reading only the current log
                // file.
                throw e;
            } finally {
                DjHelper.closeQuietly(reader);
                DjHelper.closeQuietly(inputStreamReader);
                DjHelper.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Owns one upload: it builds the ReportData, keeps the UploadHandle for cancelling, and posts
     * the result unless cancelled.
     */
    private class ErrorReportHandler implements ReportService.UploadCallback{

        private ReportService.UploadHandle mEntry;
        private boolean mIsCancel = false;
        private ReportBugContract.ReportForm mReportInfo;
        private boolean misAttachLog;

        public ErrorReportHandler(ReportBugContract.ReportForm reportInfo, boolean isAttachLog) {
            mReportInfo = reportInfo;
            misAttachLog = isAttachLog;
        }

        /**
         * If called before startUpload has produced a handle, only the flag is set, and
         * startUpload or the result callbacks then honour it.
         */
        private void cancelUpload() {
            logger.debug("{}, ErrorReportHandler, cancel", TAG);
            mIsCancel = true;

            if (mEntry != null) {
                mEntry.cancel(null);
            }
        }

        private void clearCancel() {
            mIsCancel = false;
        }

        private void startUpload() {

            if (mIsCancel) {
                return;
            }

            ReportData data = buildErrorReportData();
            // The picture format is passed even when no picture is attached.
            mEntry = ReportService.getInstance().upload(data, mCaptureFormat, ReportBugPresenter.ErrorReportHandler.this);
        }

        private void markCancelled() {
            mIsCancel = true;
        }

        /**
         * Requires mContentType to be set, which sendReport checks before any upload starts.
         */
        private ReportData buildErrorReportData() {
            String reportTime = createTimestamp();
            String description = mReportInfo.mDesc;
            String mobile = mReportInfo.mPhone;
            String mail = mReportInfo.mEmail;
            String code = mContentType.name;
            String name = TradeAuthManager.getInstance2().getCurrentLogin().mUserID;

            // Reports sent while non-default servers are configured are prefixed with [Test] so
            // they can be told apart.
            String prefix = ServerRegistry.isDefaultServers() ? "" : "[Test]";
            String content = prefix + (description.length() > 0 ? description : "");

            byte[] attachFile;
            if (mAttachPhotoByteArray != null) {
                attachFile = mAttachPhotoByteArray;
            } else {
                attachFile = new byte[0];
            }

            // Log bytes are included only when this upload was started by the log task; otherwise
            // an empty array is sent.
            byte[] logText = new byte[0];
            try {
                if (misAttachLog) {
                    logText = mLogFileContent;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            logger.debug("{}, buildErrorReportData, time={}, tel={}, email={}, type={}, " +
                            "desc={}, log={}, attachBox={}",
                    TAG, reportTime, mobile, mail, code, content, logText.length, misAttachLog);

            return new ReportData(reportTime,
                    mobile,
                    mail,
                    code,
                    content,
                    name,
                    attachFile, logText);
        }

        private String createTimestamp() {
            // Produces a 15-character local-time stamp: eight date digits, a hyphen, then six time
            // digits.
            DateFormat df = DateUtils.getFormat("yyyyMMdd-HHmmss");
            return df.format(Calendar.getInstance().getTime());
        }

        @Override
        public void onSuccess(ReportService.UploadHandle task, ReportService.ReportResult result) {
            if (mCancelBtnHandlerTask != null) {
                mHandler.removeCallbacks(mCancelBtnHandlerTask);
            }
            // A cancelled or destroyed upload drops its result, so the view gets no finish
            // callback for it.
            if (!mIsCancel) {
                mResultLiveData.setValue(result);
            }
        }

        @Override
        public void onProgress(int percentage) {
            // Values above 100 are clamped to 100; lower values, including negatives, pass through
            // unchanged.
            int showPercentage = (percentage > 100) ? 100 : percentage;

            mView.setUploadProgress(showPercentage);
        }

        @Override
        public void onFailure(ReportService.UploadHandle handle, ReportService.ReportResult result) {
            if (mCancelBtnHandlerTask != null) {
                mHandler.removeCallbacks(mCancelBtnHandlerTask);
            }
            if (!mIsCancel) {
                mResultLiveData.setValue(result);
            }
        }
    }
}

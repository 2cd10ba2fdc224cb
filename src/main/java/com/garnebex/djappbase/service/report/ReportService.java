package com.garnebex.djappbase.service.report;

import android.util.Base64;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.WebServiceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends bug reports to the XQM web service. The report goes as one POST whose JSON body carries
 * the form fields and the screenshot and log as Base64; the reply names the sequence number the
 * report was filed under, or an error. Results reach the caller on the main thread, and not at all
 * once the upload was cancelled.
 */
public class ReportService {
    private static final Logger logger = LoggerFactory.getLogger(ReportService.class);

    static final String PATH = "/Usr/ReportBug.aspx";
    /** The error code of a report that never reached the service; the form offers a retry. */
    public static final String ERROR_NETWORK = "199";
    /** The error code of a reply that could not be read. */
    public static final String ERROR_REPLY = "198";

    private static ReportService sInstance;

    public static synchronized ReportService getInstance() {
        if (sInstance == null) {
            sInstance = new ReportService();
        }
        return sInstance;
    }

    public interface UploadCallback {
        void onSuccess(UploadHandle handle, ReportResult result);

        /** Percentage of the upload done, 0 when it starts and 100 when the reply is in. */
        void onProgress(int percentage);

        void onFailure(UploadHandle handle, ReportResult result);
    }

    public static class ReportResult {
        public boolean isSucceseful;
        public String seqNo = "";
        public String errorCode = "";
        public String errorMsg = "";
    }

    /** One running upload; cancelling it drops its result. */
    public static class UploadHandle {
        private volatile boolean mCancelled = false;
        private final UploadCallback mCallback;

        UploadHandle(UploadCallback callback) {
            mCallback = callback;
        }

        /**
         * Cancels the upload; the given callback, when not null, hears of it at once as a failure.
         */
        public void cancel(UploadCallback notifyCallback) {
            mCancelled = true;
            if (notifyCallback != null) {
                ReportResult result = new ReportResult();
                result.isSucceseful = false;
                result.errorMsg = "cancelled";
                notifyCallback.onFailure(this, result);
            }
        }

        public boolean isCancelled() {
            return mCancelled;
        }
    }

    public UploadHandle upload(ReportData data, String captureFormat, final UploadCallback callback) {
        final UploadHandle handle = new UploadHandle(callback);
        // Uploads may start from a worker thread (after the log is read); callbacks run on the
        // main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (!handle.isCancelled()) {
                    callback.onProgress(0);
                }
            }
        });

        RequestConfigurer configurer = new RequestConfigurer.Builder()
                .setBaseUrl(ServerManager.getCurrentWebServer().mWebServer)
                .setServiceOption(WebServiceHelper.serviceOption)
                .build();
        new BaseRequest<String>().configure(configurer)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath(PATH)
                .setBody(buildBody(data, captureFormat))
                .setRequestCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        deliver(handle, parseReply(response.getData()));
                    }

                    @Override
                    public void onError(ServiceException e) {
                        logger.error("report upload failed: {}", e.getMessage());
                        ReportResult result = new ReportResult();
                        result.isSucceseful = false;
                        result.errorCode = ERROR_NETWORK;
                        result.errorMsg = (e.getMessage() != null) ? e.getMessage() : "";
                        deliver(handle, result);
                    }
                })
                .execute();
        return handle;
    }

    static Map<String, String> buildBody(ReportData data, String captureFormat) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("time", data.mTime);
        body.put("tel", data.mPhone);
        body.put("email", data.mEmail);
        body.put("type", data.mType);
        body.put("desc", data.mDescription);
        body.put("id", data.mUserId);
        body.put("photoFormat", (captureFormat != null) ? captureFormat : "");
        body.put("photo", Base64.encodeToString(data.mPhoto, Base64.NO_WRAP));
        body.put("log", Base64.encodeToString(data.mLog, Base64.NO_WRAP));
        return body;
    }

    /** A reply without an error, or with error code "0", carries the sequence number. */
    static ReportResult parseReply(String text) {
        ReportResult result = new ReportResult();
        try {
            ReportReply reply = DjHelper.readXmlString(ReportReply.class, text);
            String code = (reply.Err != null && reply.Err.Code != null) ? reply.Err.Code.trim() : "";
            if (code.isEmpty() || "0".equals(code)) {
                result.isSucceseful = true;
                result.seqNo = (reply.SeqNo != null) ? reply.SeqNo.trim() : "";
            } else {
                result.isSucceseful = false;
                result.errorCode = code;
                result.errorMsg = (reply.Err.Msg != null) ? reply.Err.Msg : "";
            }
        } catch (Exception e) {
            logger.error("report reply unreadable: {}", e.getMessage());
            result.isSucceseful = false;
            result.errorCode = ERROR_REPLY;
            result.errorMsg = (e.getMessage() != null) ? e.getMessage() : "";
        }
        return result;
    }

    private void deliver(final UploadHandle handle, final ReportResult result) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (handle.isCancelled()) {
                    return;
                }
                handle.mCallback.onProgress(100);
                if (result.isSucceseful) {
                    handle.mCallback.onSuccess(handle, result);
                } else {
                    handle.mCallback.onFailure(handle, result);
                }
            }
        });
    }
}

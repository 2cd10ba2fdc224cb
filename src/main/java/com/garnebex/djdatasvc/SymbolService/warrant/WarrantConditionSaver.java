/*
 * Serializes a ConditionList as XML inside a SearchResult and uploads it to the server under an
 * index. The index is flagged as uploading in UserDataVersionManager while the request runs. On
 * success it stores the server's revision header, clears the flag, and reports to both the
 * caller's handler and the host handler. On error it clears the flag and reports only to the
 * caller's handler.
 */
package com.garnebex.djdatasvc.SymbolService.warrant;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.warrant.ResultHandler;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrant.model.SearchResult;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.UserDataVersionManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>儲存權證搜尋條件</p>
 */
public class WarrantConditionSaver {
	private final static Logger logger = LoggerFactory.getLogger(WarrantConditionSaver.class);

	protected DataProvider mIAppServiceHost = null;
	/**
	 * Set once at construction and notified only when a save succeeds.
	 */
	protected ResultHandler mHostCallback = null;
	protected ResultHandler mCallback = null;
	protected String mIndex = "";

	/**
	 * 主程式進入點，提供資料存取
	 */
	public WarrantConditionSaver(DataProvider aIAppServiceHost, ResultHandler hostCallback) {
		this.mIAppServiceHost = aIAppServiceHost;
		this.mHostCallback = hostCallback;
	}

	/**
	 * 將權證搜尋條件上傳至 server
	 */
	public void save(String index, ConditionList list, ResultHandler callback) {
		this.mIndex = index;
		this.mCallback = callback;
		// A null handler means nothing is uploaded and nothing is reported.
		if (this.mCallback == null) {
			logger.error("callback is null");
			return;
		}

		String postData = generatePostData(list);
		// A serialization failure is reported at once with a fixed message, before the uploading
		// flag is set.
		if (postData == null) {
			this.mCallback.onResult(this.mIndex, false, "generate post data error!", list);
			return;
		}

		// Set before the request starts. Both reply branches clear it again.
		UserDataVersionManager.getInstance().setUploading(index, true);
		AppConfig info = AppContextHolder.getAppBuildInfo();
        WebServiceHelper.getDataModel().setWarrantSearch(info.getAppID(), mIAppServiceHost.getDataSource().getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc, mIndex, postData, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> result) {
                        try {
                            // The body is read only for logging. Exceptions are caught here so the
                            // revision and the callbacks below still run.
                            if (result.getStream() != null) {
                                InputStream stream = result.getStream();
                                if (stream != null) {
                                    byte[] bytes = AppFileUtil.readBytes(stream);
                                    String body = (bytes != null && bytes.length > 0) ? new String(bytes, Charsets.UTF_8) : "{}";
                                    logger.debug("{}", body);
                                }
                            }
                        } catch (Exception e) {
                            logger.error("SetTWWarrantSearchCondition() success {}", e);
                        }

                        String lastVersion = WebServiceHelper.getValueIgnoreCase(result.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        logger.debug("{} last version {}", mIndex, lastVersion);
                        // The revision is stored even when the header lookup gives no value, since
                        // there is no check before setLastVersion.
                        UserDataVersionManager.getInstance().setLastVersion(mIndex, lastVersion);
                        UserDataVersionManager.getInstance().setUploading(mIndex, false);
                        if (mCallback != null) {
                            // The list handed back is the same object passed to save.
                            mCallback.onResult(mIndex, true, "", list);
                        }
                        if (mHostCallback != null) {
                            mHostCallback.onResult(mIndex, true, "", list);
                        }
                    }

                    @Override
                    public void onError(ServiceException error) {
                        ErrorInfo err = DjHelper.toErrorResult(error);
                        logger.info("{}", err);
                        UserDataVersionManager.getInstance().setUploading(mIndex, false);
                        if (mCallback != null) {
                            mCallback.onResult(mIndex, false, err.mErrMsg, list);
                        }
                    }

                });
	}

	/**
	 * 輸出網路要求所需的字串
	 */
	protected String generatePostData(ConditionList aConditionList) {
		String postData = null;
		// Any exception during XML serialization becomes a null return, which save reports as a
		// failure.
		try {
			final SearchResult request = new SearchResult();
			request.mConditionList = aConditionList;
			postData = DjHelper.toXml(request);
		} catch (Exception e) {
			logger.error("generatePostData error");
			return null;
		}
		return postData;
	}

}

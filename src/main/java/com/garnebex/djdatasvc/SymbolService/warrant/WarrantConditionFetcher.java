/*
 * Downloads the saved warrant search condition list for one index from the server and reports the
 * result to a listener. The request carries the app id, the encrypted user id, the session service
 * and the index. On a reply it records the server's user-data revision for that index in
 * UserDataVersionManager, parses the XML into a SearchResult, and hands over its ConditionList.
 * Failures hand over a message instead. The reply handler reads mIndex and mCallback when it runs,
 * so each fetch is meant to use its own instance.
 */
package com.garnebex.djdatasvc.SymbolService.warrant;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.warrant.WarrantCallbacks;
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
 * <p>取得權證搜尋條件</p>
 */
public class WarrantConditionFetcher implements WarrantCallbacks {
	private final static Logger logger = LoggerFactory.getLogger(WarrantConditionFetcher.class);

	protected DataProvider mIAppServiceHost = null;
	protected WarrantCallbacks.Listener mCallback = null;
	/**
	 * Holds the index of the latest fetch call. The reply handler reports using this value.
	 */
	protected String mIndex = "";

	/**
	 * 主程式進入點，提供資料存取
	 */
	public WarrantConditionFetcher(DataProvider aIAppServiceHost) {
		this.mIAppServiceHost = aIAppServiceHost;
	}

	/**
	 * 從 server 取得權證搜尋條件
	 */
	public void fetch(String index, WarrantCallbacks.Listener callback) {
		this.mIndex = index;
		this.mCallback = callback;
		// Without a listener the call is logged and no request is made.
		if (this.mCallback == null) {
			logger.error("callback is null");
			return;
		}

		AppConfig info = AppContextHolder.getAppBuildInfo();
		WebServiceHelper.getDataModel().getWarrantSearch(info.getAppID(), mIAppServiceHost.getDataSource().getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc, mIndex, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> result) {
                        try {
                            // The body is read here only to log it, with "{}" logged when it is
                            // empty.
                            if (result.getStream() != null) {
                                InputStream stream = result.getStream();
                                if (stream != null) {
                                    byte[] bytes = AppFileUtil.readBytes(stream);
                                    String body = (bytes != null && bytes.length > 0) ? new String(bytes, Charsets.UTF_8) : "{}";
                                    logger.debug("{}", body);
                                }
                            }

                            // The revision header is looked up case-insensitively and stored
                            // before parsing, so it is recorded even when parsing fails later.
                            String lastVersion = WebServiceHelper.getValueIgnoreCase(result.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                            logger.debug("{} last version {}", mIndex, lastVersion);
                            UserDataVersionManager.getInstance().setLastVersion(mIndex, lastVersion);

                            SearchResult res = DjHelper.readXml(SearchResult.class, result.getStream());
                            ConditionList conditionList = (res != null) ? res.mConditionList : null;
                            if (conditionList != null) {
                                if (conditionList.conditions != null) {
                                    // An empty conditions list becomes null, and a missing list
                                    // becomes a new ConditionList, so the listener is never handed
                                    // a null list on this path.
                                    if (conditionList.conditions.size() == 0) {
                                        conditionList.conditions = null;
                                    }
                                }
                            } else {
                                conditionList = new ConditionList();
                            }

                            if (mCallback != null) {
                                mCallback.onConditionLoaded(WarrantConditionFetcher.this, mIndex, conditionList);
                            }
                        } catch (Exception e) {
                            // Parse failures go to onValueSet with the exception message, the same
                            // channel used for service errors.
                            logger.error("{}", e);
                            if (mCallback != null) {
                                mCallback.onValueSet(WarrantConditionFetcher.this, mIndex, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceException error) {
                        // The service error is converted to ErrorInfo, and only its message
                        // reaches the listener.
                        ErrorInfo err = DjHelper.toErrorResult(error);
                        logger.info("{}", err);
                        if (mCallback != null) {
                            mCallback.onValueSet(WarrantConditionFetcher.this, mIndex, err.mErrMsg);
                        }
                    }


                });
	}

}

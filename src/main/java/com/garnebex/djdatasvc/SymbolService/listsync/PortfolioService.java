/*
 * Keeps a user's portfolio lists in sync across three places: the in-memory DJSymbolListData, an
 * XML file in app storage, and the remote symbol-list web service. Public requests are posted to
 * mWorkerThreadHandler and run in handleMessage. Web replies come back as PortfolioWebCallback
 * objects on the same handler. Those replies are merged through SymbolListMerger, saved, and
 * turned into SymbolTree lists, which go through mUIThreadHandler to the SymbolListCallback.
 * setAppServiceHost must be called before any query, because the file name and every request need
 * the host's user ID; mWhileSetPartialUpdate holds queries back while a diff upload is pending.
 */
package com.garnebex.djdatasvc.SymbolService.listsync;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.ServiceException;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataCallback;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;
import com.garnebex.djdatasvc.SymbolService.UserDataVersionManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djdatasvc.net.ServerManager;

import dj.util.Charsets;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自選清單資料服務(遠端同步服務+本地檔案儲存)
 */
public class PortfolioService implements Handler.Callback {

    private static final Logger logger = LoggerFactory.getLogger(PortfolioService.class);

    /**
     * 清單跟報價之間的關連字串
     */
    public static final String PORTFOLIO_SYMBOL_LIST_SPLIT_TEXT = ",";

    /**
     * 清單子描述的結尾字串
     */
    public static final String PORTFOLIO_SYMBOL_SUBTITLE_END_TEXT = ":";

    /**
     * 本地檔名開頭字串
     */
    private static final String PORTFOLIO_FILE_NAME_PREFIX = "Portfolio_";

    /**
     * Codes 100 to 105 are all sent through mWorkerThreadHandler. Code 100 carries a finished web
     * callback, and 101 to 105 queue queries, group uploads and broker imports so that each runs
     * inside handleMessage.
     */
    private static final int MSG_WEB_API_CALLBACK = 100;
    private static final int MSG_QUERY_PORTFOLIO = 101;
    private static final int MSG_QUERY_ALL_PORTFOLIO_VALUE = 102;
    private static final int MSG_SYMBOL_GROUP_UPDATE = 103;
    private static final int MSG_QUERY_PORTFOLIO_VALUE = 104;
    private static final int MSG_IMPORT_BROKER_PORTFOLIO = 105;

    /**
     * Codes 200 and 201 are posted only through mUIThreadHandler and carry SymbolTree lists that
     * handleMessage hands to the SymbolListCallback.
     */
    private static final int MSG_UI_PORTFOLIO_GROUP_UPDATE = 200;
    private static final int MSG_UI_PORTFOLIO_GROUP_ITEM_UPDATE = 201;

    /**
     * Empty until generatePortfolioLocalFileName builds it from the host's user ID. clear() and a
     * null host reset it, so the next load builds the name again.
     */
    private String mPortfolioLocalFileName = "";        // 本地檔名
    /**
     * File timestamp recorded after this service last read or wrote the file; isLocalFileChanged
     * compares it with the current one to spot edits made elsewhere.
     */
    private long mLocalFileLastModified = 0;            // 本地檔案的上次更新時間

    /**
     * Created in initHandlers; the query, import and group-update requests and all web replies
     * pass through this handler into handleMessage.
     */
    private WorkerMessageHandler mWorkerThreadHandler = null;    // 工作執行緒寄送 handler
    private MessageHandler mUIThreadHandler = null; // UI執行緒傳送handler

    /**
     * Receives loaded and updated groups, push events (errors, or a default ErrorInfo for an
     * update with no changes) and onComplete after a successful upload. It may be null, and every
     * use is null-checked.
     */
    private SymbolListCallback mPortfolioSvcCallback;

    /**
     * Cached portfolio data. Null means nothing is loaded, so the next query fetches with
     * needSymbolList true instead of false.
     */
    private DJSymbolListData mLocalSymbolListData;

    /**
     * Supplies the user ID for the file name and for every web request; the request and file-name
     * paths dereference it without a null check.
     */
    private DataProvider mAppServiceHost;

    /**
     * Diff XML built by onUpdateSymbolGroup. It is cleared after a successful upload and by
     * clear(), and kept after a failed one.
     */
    private String mPartialUpdateData;

    /**
     * Set when a diff upload is sent and reset in onSetPortfolioCallback; while it is true,
     * onQueryPortfolioData re-posts itself instead of loading.
     */
    private boolean mWhileSetPartialUpdate = false;

    /**
     * 是自訂清單管理器的建構子
     */
    public PortfolioService(final SymbolListCallback serviceCallback) {
        mPortfolioSvcCallback = serviceCallback;

        // Handlers are created here, so requests can be posted as soon as the constructor returns.
        initHandlers();
    }

    public void setAppServiceHost(final DataProvider host) {
        mAppServiceHost = host;

        // Dropping the host also drops the cached file name, so the next host's user ID decides
        // the file used afterwards.
        if (host == null) {
            mPortfolioLocalFileName = "";
        }
    }

    /**
     * 初始化 handler
     */
    public void initHandlers() {
        // The second argument is the code for messages posted without one: the callbacks call
        // sendMessage(this), and handleMessage expects those objects under MSG_WEB_API_CALLBACK.
        mWorkerThreadHandler = new WorkerMessageHandler(this, MSG_WEB_API_CALLBACK);
        // Both handlers are built on this, so UI-side codes 200 and 201 also end in handleMessage.
        mUIThreadHandler = new MessageHandler(this);
    }

    /**
     * 清除資料
     */
    public void clear() {
        logger.info("clear");

        // Only cached state is reset; the file on disk stays and is re-read by the next
        // loadFromLocalFile because the data is null.
        mPortfolioLocalFileName = "";
        mLocalSymbolListData = null;

        mPartialUpdateData = null;

        mLocalFileLastModified = 0;
    }

    /**
     * 取得本地檔案最後更新時間
     *
     * @return 最後更新時間，檔案不存在時為 0
     */
    private long getLocalFileLastModified() {
        String path = AppFileUtil.resolveAppPath(mPortfolioLocalFileName);
        File file = new File(path);
        // A missing file yields 0, so a file deleted after a read also counts as a change.
        if (!file.exists())
            return 0;
        return file.lastModified();
    }

    /**
     * 檢查本地檔案是否有被更新過
     *
     * @return 是否有被更新過
     */
    private boolean isLocalFileChanged() {
        long lastmodify = getLocalFileLastModified();
        // Any difference counts, including the file appearing or vanishing: a stored 0 with the
        // file now present gives true.
        return mLocalFileLastModified != lastmodify;
    }

    /**
     * 組出本地檔名
     */
    private void generatePortfolioLocalFileName() {
        // The name is built once and reused until clear() or setAppServiceHost(null) empties it.
        if (mPortfolioLocalFileName == null || mPortfolioLocalFileName.isEmpty()) {
            // The file-name form of the encrypted user ID gives each user a separate file.
            mPortfolioLocalFileName = PORTFOLIO_FILE_NAME_PREFIX + mAppServiceHost.getDataSource().getStatusInfo().getEncryptUserFullIDForFileName();
        }
        logger.debug("generatePortfolioLocalFileName {}", mPortfolioLocalFileName);
    }

    /**
     * 從本地檔案讀取自訂清單
     */
    private void loadFromLocalFile() {
        logger.info("loadFromLocalFile");

        try {
            generatePortfolioLocalFileName();

            // The change check runs before the null test, so a file rewritten elsewhere is re-read
            // even when data is already cached.
            boolean localFileChanged = isLocalFileChanged();

            // 檢查資料是否還在，或本地檔案已被更新
            if (mLocalSymbolListData == null || localFileChanged) {
                logger.info("loadFromLocalFile {} {}", mLocalSymbolListData, localFileChanged);

                // 檢查 local 檔案
                if (AppFileUtil.appFileExists(mPortfolioLocalFileName)) {
                    logger.info("loadFromLocalFile {}", mPortfolioLocalFileName);

                    // 讀取資料模型資料
                    InputStream stream = AppFileUtil.openAppStream(mPortfolioLocalFileName);
                    // openAppStream can return null even though the file exists; in that case the
                    // cached data is left as it was.
                    if (stream != null) {
                        try {
                            // The parse result replaces the cache. If it is null, the timestamp
                            // stays old, so the next load tries the file again.
                            mLocalSymbolListData = DjHelper.readXml(DJSymbolListData.class, stream);
                            if (mLocalSymbolListData != null) {
                                mLocalFileLastModified = getLocalFileLastModified();
                            }
                            // Groups are rebuilt from the freshly read data and pushed out through
                            // mUIThreadHandler.
                            notifyPortfolioGroupChanged();
                        } catch (Exception e) {
                            logger.error("{}", e);
                        } finally {
                            // The stream is closed on every path, including parse failures.
                            DjHelper.closeQuietly(stream);
                        }
                    } else {
                        logger.info("loadFromLocalFile local file {} not ready.", mPortfolioLocalFileName);
                    }
                }
            }
        } catch (Exception ex) {

            // Failures such as an unset host are only logged, and the cached data stays as it was.
            logger.error("{}", ex);
        }
    }

    /**
     * 將自訂清單資料儲存到本地檔案
     */
    private void saveToLocalFile() {
        logger.info("saveToLocalFile");

        generatePortfolioLocalFileName();

        // With nothing loaded, nothing is written, so an existing file is not replaced by empty
        // content.
        if (mLocalSymbolListData != null) {
            try {
                String logData = DjHelper.toXml(mLocalSymbolListData);
                AppFileUtil.saveFile(mPortfolioLocalFileName, logData.getBytes());
                // Recording the timestamp right after the write keeps this service's own save from
                // looking like an outside change on the next load.
                mLocalFileLastModified = getLocalFileLastModified();
            } catch (Exception ex) {
                logger.error("{}", ex);
            }
        }
    }

    /**
     * Sends a fetch whose parameters come from tag.buildTag(). The non-null tag travels in
     * PortfolioWebCallback, and handleMessage uses it to tell a fetch reply from an upload reply.
     */
    private void getPortfolioFromServer(SymbolQueryTag tag) {
        String args = tag.buildTag();

        logger.info("getPortfolioFromServer {}", args);

        final AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        final SystemStatus status = mAppServiceHost.getDataSource();

        // The reply arrives asynchronously in PortfolioWebCallback, which posts itself back to the
        // worker handler.
        WebServiceHelper.getDataModel().getSymbolList(
                appConfig.getAppID(),
                status.getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc,
                args, new PortfolioWebCallback(tag, mWorkerThreadHandler));
    }

    /**
     * Uploads a diff; actionKind is passed through unchanged to replaceSymbolList.
     */
    private void setPortfolioUpdateToServer(String actionKind, String value) {
        logger.info("setPortfolioUpdateToServer {}", value);

        // The portfolio type is marked as uploading until handleMessage has run
        // onSetPortfolioCallback for the reply.
        UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, true);

        final AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        final SystemStatus status = mAppServiceHost.getDataSource();

        // The callback gets a null tag, which routes its reply to onSetPortfolioCallback.
        WebServiceHelper.getDataModel().replaceSymbolList(
                actionKind,
                appConfig.getAppID(),
                status.getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc,
                value,
                new PortfolioWebCallback(null, mWorkerThreadHandler));
    }

    /**
     * Asks the server to merge a broker account's list into the user's list. ImportBrokerCallback
     * reports the outcome to the caller and forwards the result to the worker as a fetch reply.
     */
    private void importBrokerPortfolio(UserAccountData account, DataCallback callback, Object sender) {
        logger.info("importBrokerPortfolio");

        final AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        final SystemStatus status = mAppServiceHost.getDataSource();

        QuoteServiceApi dm = WebServiceHelper.getDataModel();
        SymbolQueryTag tag = new SymbolQueryTag();
        // The tag is non-null, so the forwarded reply goes through onGetPortfolioCallback like any
        // list-wide fetch.
        tag.setNeedSymbolList(false);
        dm.mergeSymbolList(appConfig.getAppID(), status.getStatusInfo().getEncryptUserFullID(), account.getEncryptedFullUserID(),
                account.getTSID(), new ImportBrokerCallback(tag, mWorkerThreadHandler, account, callback, sender));
    }

    /**
     * Fetch with needSymbolList false. It is used when data is already cached and after a version
     * change seen in a group reply.
     */
    private void getAllSymbolListEmptyOnly2() {
        logger.info("getAllSymbolListEmptyOnly()");

        SymbolQueryTag tag = new SymbolQueryTag();
        tag.setNeedSymbolList(false);
        getPortfolioFromServer(tag);
    }

    /**
     * Fetch with needSymbolList true, used when nothing is cached.
     */
    private void getAllSymbolList2() {
        logger.info("getAllSymbolList()");

        SymbolQueryTag tag = new SymbolQueryTag();
        tag.setNeedSymbolList(true);
        getPortfolioFromServer(tag);
    }

    private void onGetPortfolioCallback(PortfolioWebCallback cb) {
        logger.info("onGetPortfolioCallback {}", cb);

        // check error
        if (cb.mSymbolListData != null) {
            // First data: the server copy is adopted whole, saved and shown, and every list is
            // then queued for its content (emptyOnly false).
            if (mLocalSymbolListData == null) {
                mLocalSymbolListData = cb.mSymbolListData;
                saveToLocalFile();
                notifyPortfolioGroupChanged();
                queryAllPortfolioValue(false);
            } else {
                getPortfolioCallbackUpdateToLocal(cb);
            }
        } else {
            // A null result leaves the cache, the file and the callback untouched; only the error,
            // if any, is logged.
            logger.info("onGetPortfolioCallback callback.mSymbolListData is null");
            if (cb.mErrMsg != null) {
                logger.error("onGetPortfolioCallback {}", cb.mErrMsg);
            }
        }
    }

    /**
     * When versions differ, a list-wide reply (tag without group IDs) is merged, saved and shown,
     * and lists still empty are queried. A group reply with differing versions triggers a fresh
     * list-wide fetch instead. When versions match, changed lists are saved, pushed as item
     * updates and filled if they have no content.
     */
    private void getPortfolioCallbackUpdateToLocal(final PortfolioWebCallback cb) {
        logger.info("getPortfolioCallbackUpdateToLocal {}", cb);

        if (mLocalSymbolListData == null) {
            logger.error("mLocalSymbolListData == null");
            return;
        }

        com.garnebex.djdatasvc.SymbolService.listsync.SymbolListMerger merger = new com.garnebex.djdatasvc.SymbolService.listsync.SymbolListMerger(mLocalSymbolListData, cb.mSymbolListData);
        if (merger.hasVersionDiff()) {
            if (cb.isGroupIDListMissing()) {
                logger.info("getPortfolioCallbackUpdateToLocal updateSymbolListChangeToSource");

                merger.mergeValues();

                saveToLocalFile();
                notifyPortfolioGroupChanged();

                queryAllPortfolioValue(true);
            } else {
                // 資料改變，重取清單
                getAllSymbolListEmptyOnly2();
            }
        } else {
            logger.info("getPortfolioCallbackUpdateToLocal updateListContentChangeToSource");

            // The lists the merger reports as changed drive both the item notification and the
            // follow-up content queries.
            LinkedList<DJPortfolioList> changedPortfolios = merger.collectChangedPortfolios();

            saveToLocalFile();
            notifyPortfolioGroupItemChanged(changedPortfolios);

            if (changedPortfolios.size() > 0) {
                // 收集尚無內容的清單
                LinkedList<DJPortfolioList> fillUp = new LinkedList<DJPortfolioList>();
                for (DJPortfolioList pl : changedPortfolios) {
                    // A changed list that arrived without symbol content needs its own group query
                    // to be filled.
                    if (pl.Value == null || pl.Value.isEmpty()) {
                        fillUp.add(pl);
                    }
                }

                if (fillUp.size() > 0) {
                    // Posting as MSG_QUERY_ALL_PORTFOLIO_VALUE sends these through
                    // queryPortfolioValue, which batches them in tens.
                    mWorkerThreadHandler.sendMessage(fillUp, MSG_QUERY_ALL_PORTFOLIO_VALUE);
                }
            }

            // The sweep runs only after list-wide replies, so the group replies it triggers do not
            // start another sweep.
            if (cb.isGroupIDListMissing()) {
                // 更新清單資料
                queryAllPortfolioValue(true);
            }
        }
    }

    private void onSetPortfolioCallback(PortfolioWebCallback cb) {
        logger.info("onSetPortfolioCallback");

        // Cleared first, on success and error alike, so waiting queries can go ahead.
        mWhileSetPartialUpdate = false;

        if (mLocalSymbolListData == null) {
            if (mPortfolioSvcCallback != null) {
                mPortfolioSvcCallback.addPushEvent(cb.mErrMsg);
                return;
            }
        }

        // After an error, the cache stays unchanged and mPartialUpdateData is kept.
        if (cb.mErrMsg != null) {
            if (mPortfolioSvcCallback != null) {
                mPortfolioSvcCallback.addPushEvent(cb.mErrMsg);
            }
            return;
        }

        // 合併變更資料
        com.garnebex.djdatasvc.SymbolService.listsync.SymbolListMerger merger = new com.garnebex.djdatasvc.SymbolService.listsync.SymbolListMerger(mLocalSymbolListData, cb.mSymbolListData);
        // The version check decides whether the whole group list is sent again; the item update
        // for reordered lists is sent either way.
        boolean isversiondiff = merger.hasVersionDiff();
        LinkedList<DJPortfolioList> changedPortfolios = merger.syncPortfolioOrder();

        saveToLocalFile();
        if (isversiondiff)
            notifyPortfolioGroupChanged();
        notifyPortfolioGroupItemChanged(changedPortfolios);

        // 通知更新完成
        if (mPortfolioSvcCallback != null) {
            mPortfolioSvcCallback.onComplete();
        }

        mPartialUpdateData = null;
    }

    /**
     * 讀取自訂清單資料
     */
    private void onQueryPortfolioData() {
        logger.info("onQueryPortfolioData {}", mWhileSetPartialUpdate);

        // Re-posting retries on each pass through the queue until the upload reply clears the
        // flag.
        if (mWhileSetPartialUpdate) {
            // 更新中，稍後再查詢
            queryPortfolioData();
            return;
        }

        // The load may refresh the cache from disk before the choice between a full and a
        // header-only fetch.
        loadFromLocalFile();
        if (mLocalSymbolListData == null) {
            getAllSymbolList2();
        } else {
            getAllSymbolListEmptyOnly2();
        }
    }

    /**
     * 通知自訂清單修改
     */
    private void notifyPortfolioGroupChanged() {
        logger.info("notifyPortfolioGroupChanged");

        List<SymbolTree> groups = generateSymbolGroupFromListData(mLocalSymbolListData);
        // handleMessage casts this to LinkedList, which both generateSymbolGroupFromListData and
        // generateSymbolGroup return.
        mUIThreadHandler.sendMessage(groups, MSG_UI_PORTFOLIO_GROUP_UPDATE);
    }

    /**
     * 通知自訂清單內容修改
     */
    private void notifyPortfolioGroupItemChanged(LinkedList<DJPortfolioList> list) {
        logger.info("notifyPortfolioGroupItemChanged {}", list);

        // Only the changed lists are converted, so the callback gets a partial update.
        mUIThreadHandler.sendMessage(generateSymbolGroup(list), MSG_UI_PORTFOLIO_GROUP_ITEM_UPDATE);
    }

    /**
     * Shared by both handlers: codes 100 to 105 come from the worker handler, and 200 and 201 from
     * the UI handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int type = msg.what;

        switch (type) {
            case MSG_WEB_API_CALLBACK:
                if (msg.obj != null) {
                    PortfolioWebCallback cb = (PortfolioWebCallback) msg.obj;
                    // A tag means the reply answers a fetch; no tag means it answers an upload.
                    if (cb.mGetPortfolioTagCreator != null) {
                        // get_symbol_list
                        onGetPortfolioCallback(cb);
                    } else {
                        // replace_symbol_list
                        onSetPortfolioCallback(cb);
                        // The uploading mark is cleared only after the reply has been merged or
                        // rejected.
                        UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, false);
                    }
                }
                return true;
            case MSG_QUERY_PORTFOLIO:
                onQueryPortfolioData();
                break;
            case MSG_UI_PORTFOLIO_GROUP_UPDATE:
                if (mPortfolioSvcCallback != null) {
                    mPortfolioSvcCallback.onDataLoaded((LinkedList<SymbolTree>) msg.obj);
                }
                break;
            case MSG_UI_PORTFOLIO_GROUP_ITEM_UPDATE:
                if (mPortfolioSvcCallback != null) {
                    mPortfolioSvcCallback.onDataUpdated((LinkedList<SymbolTree>) msg.obj);
                }
                break;
            case MSG_QUERY_ALL_PORTFOLIO_VALUE:
                queryPortfolioValue((LinkedList<DJPortfolioList>) msg.obj);
                break;
            case MSG_QUERY_PORTFOLIO_VALUE:
                queryPortfolioValueBySymbol((String) msg.obj);
                break;
            case MSG_SYMBOL_GROUP_UPDATE:
                onUpdateSymbolGroup((SymbolTree) msg.obj);
                break;
            case MSG_IMPORT_BROKER_PORTFOLIO:
                // Unpacked in the order requestImportBrokerPortfolio added them: account,
                // callback, sender.
                List params = (List) msg.obj;
                importBrokerPortfolio((UserAccountData) params.get(0), (DataCallback) params.get(1), params.get(2));
        }
        return false;
    }

    /**
     * Carries one web reply; the object itself is posted as the message, holding either parsed
     * data or an error. The tag field also marks the request kind for handleMessage.
     */
    static class PortfolioWebCallback implements RequestCallback<String> {
        WorkerMessageHandler mHandler = null;
        SymbolQueryTag mGetPortfolioTagCreator = null;
        DJSymbolListData mSymbolListData = null;

        ErrorInfo mErrMsg = null;

        public PortfolioWebCallback(SymbolQueryTag tag, WorkerMessageHandler t) {
            mGetPortfolioTagCreator = tag;
            mHandler = t;
        }

        /**
         * The body is read as UTF-8 text and parsed as DJSymbolListData XML. An exception during
         * reading or parsing becomes an ErrorInfo in the Exception domain.
         */
        @Override
        public void onSuccess(Response<String> response) {
            try {
                String xml = "";
                if (response.getStream() != null) {
                    InputStream stream = response.getStream();
                    if (stream != null) {
                        byte[] bcontent = AppFileUtil.readBytes(stream);
                        if (bcontent != null && bcontent.length > 0)
                            xml = new String(bcontent, Charsets.UTF_8);
                        logger.info("WebApiCallback success : {}", xml);
                    }
                }

                mSymbolListData = DjHelper.readXmlString(DJSymbolListData.class, xml);
            } catch (Exception ex) {
                logger.error("{}", ex);
                mErrMsg = new ErrorInfo(ErrorInfo.ErrorDomain.Exception, "", ex.getMessage());
            }

            // Posted in every case, so the worker sees both parsed data and parse errors.
            mHandler.sendMessage(this);
        }

        @Override
        public void onError(ServiceException t) {
            // For a get request a 304 or 404 answer is only logged and never posted to the worker
            // handler; a replace request always posts so onSetPortfolioCallback runs.
            if (StringUtil2.isNotModified(t)) {
                logger.info("WebApiCallback failure 304");
            } else if (StringUtil2.isNotFound(t)) {
                logger.error("WebApiCallback failure 404 {}", t.getRequestString());
            } else {
                int errCode = t.getStatusCode();
                mErrMsg = DjHelper.toErrorResult(t);
                logger.error("WebApiCallback failure {} {} {}", errCode, mErrMsg);
            }
            // After a 304 or 404, mErrMsg is still null here, so only an upload gets an error
            // built from the exception.
            if (mErrMsg == null && mGetPortfolioTagCreator == null) {
                mErrMsg = DjHelper.toErrorResult(t);
            }
            if (mErrMsg != null) {
                mHandler.sendMessage(this) ;
            }
        }

        /**
         * True only for a fetch whose tag has no group ID list, meaning a list-wide request;
         * upload replies give false.
         */
        public boolean isGroupIDListMissing() {
            return (mGetPortfolioTagCreator == null)? false : mGetPortfolioTagCreator.mGroupIDList == null;
        }
    }

    /**
     * Reply for a broker import. It reports to the caller's DataCallback through MainThread.post,
     * then repackages the result as a PortfolioWebCallback carrying the import tag for the worker.
     */
    static class ImportBrokerCallback implements RequestCallback<String> {
        WorkerMessageHandler mHandler = null;
        SymbolQueryTag mGetPortfolioTagCreator = null;
        DJSymbolListData mSymbolListData = null;

        ErrorInfo mErrMsg = null;
        UserAccountData mUIDAccount = null;
        DataCallback mCallback = null;
        Object mSender = null;

        public ImportBrokerCallback(SymbolQueryTag tag, WorkerMessageHandler t, UserAccountData uid_account, DataCallback callback, Object sender) {
            mGetPortfolioTagCreator = tag;
            mHandler = t;

            mUIDAccount = uid_account;
            mCallback = callback;
            mSender = sender;
        }

        @Override
        public void onSuccess(Response<String> response) {
            // The caller's success is posted before the body is parsed; the parse outcome goes
            // only to the worker.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onSuccess(mSender, mUIDAccount);
                    }
                }
            });

            try {
                String xml = "";
                if (response.getStream() != null) {
                    InputStream stream = response.getStream();
                    if (stream != null) {
                        byte[] bcontent = AppFileUtil.readBytes(stream);
                        if (bcontent != null && bcontent.length > 0)
                            xml = new String(bcontent, Charsets.UTF_8);
                        logger.info("ImportBrokerPortfolioWebApiCallback success : {}", xml);
                    }
                }

                mSymbolListData = DjHelper.readXmlString(DJSymbolListData.class, xml);
            } catch (Exception ex) {
                logger.error("{}", ex);
                mErrMsg = new ErrorInfo(ErrorInfo.ErrorDomain.Exception, "", ex.getMessage());
            }

            // A PortfolioWebCallback is built because handleMessage casts every
            // MSG_WEB_API_CALLBACK object to that type.
            PortfolioWebCallback cb = new PortfolioWebCallback(mGetPortfolioTagCreator, mHandler);
            cb.mSymbolListData = mSymbolListData;
            cb.mErrMsg = mErrMsg;

            mHandler.sendMessage(cb);
        }

        @Override
        public void onError(ServiceException t) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailure(mSender, mUIDAccount);
                    }
                }
            });

            // For 304 and 404 the caller is told of failure, but nothing is posted to the worker.
            if (StringUtil2.isNotModified(t)) {
                logger.info("ImportBrokerPortfolioWebApiCallback failure 304");
            } else if (StringUtil2.isNotFound(t)) {
                logger.error("ImportBrokerPortfolioWebApiCallback failure 404 {}", t.getRequestString());
            } else {
                int errCode = t.getStatusCode();
                mErrMsg = DjHelper.toErrorResult(t);
                logger.error("ImportBrokerPortfolioWebApiCallback failure {} {} {}", errCode, mErrMsg);

                PortfolioWebCallback cb = new PortfolioWebCallback(mGetPortfolioTagCreator, mHandler);
                cb.mSymbolListData = mSymbolListData;
                cb.mErrMsg = mErrMsg;

                mHandler.sendMessage(cb);
            }
        }
    }

    /**
     * Collects lists from every symbolList; emptyOnly keeps only those whose Value is null or
     * empty. For lists A with Value "S1" and B empty, false queues both and true queues only B.
     */
    private void queryAllPortfolioValue(boolean emptyOnly) {
        logger.info("getAllPortfolioValue emptyOnly {}", emptyOnly);

        if (mLocalSymbolListData == null) {
            return;
        }

        LinkedList<DJPortfolioList> fillUp = new LinkedList<DJPortfolioList>();
        for (int lidx = 0; lidx < mLocalSymbolListData.symbolLists.size(); lidx++) {
            DJSymbolList l = mLocalSymbolListData.symbolLists.get(lidx);
            for (DJPortfolioList pl : l.portfolioLists) {
                if (!emptyOnly || pl.Value == null || pl.Value.isEmpty()) {
                    fillUp.add(pl);
                }
            }
        }

        // No message is sent when no list qualifies.
        if (fillUp.size() > 0) {
            mWorkerThreadHandler.sendMessage(fillUp, MSG_QUERY_ALL_PORTFOLIO_VALUE);
        }
    }

    /**
     * Groups the IDs into requests of up to ten: 23 lists give requests of 10 and 10 from the
     * loop, then 3 from the call after it. Each request asks for symbol content.
     */
    private void queryPortfolioValue(List<DJPortfolioList> fillUp) {
        logger.info("onQueryPortfolioValue {}", fillUp);

        SymbolQueryTag tag = new SymbolQueryTag();
        tag.setNeedSymbolList(true);
        int groupCount = 0;
        for (DJPortfolioList pl : fillUp) {
            tag.addGroup(pl.ID, "");
            groupCount++;
            if (groupCount == 10) {
                // 每 10 筆送出一次請求
                getPortfolioFromServer(tag);
                tag.clearLists();
                groupCount = 0;
            }
        }

        getPortfolioFromServer(tag);
    }

    /**
     * Fetches one group with content; its reply counts as a group reply, so no list-wide sweep
     * follows it.
     */
    private void queryPortfolioValueBySymbol(final String symbolID) {
        logger.info("onQueryPortfolioValue {}", symbolID);

        SymbolQueryTag tag = new SymbolQueryTag();
        tag.setNeedSymbolList(true);
        tag.addGroup(symbolID, "");
        getPortfolioFromServer(tag);
    }

    /**
     * Builds the upload XML as a diff between the edited tree and the first cached symbolList.
     * Deleted lists carry ID, version and a delete mark. Changed or positively sorted lists carry
     * name, flag, version, sort index and symbols. It returns "" when nothing is cached, nothing
     * differs or serialization fails.
     */
    private String parsePartialUpdateDataFromSymbolGroup(final SymbolTree symbolGroup) {
        logger.info("parsePartialUpdateDataFromSymbolGroup {}", symbolGroup);

        if (mLocalSymbolListData == null) {
            logger.info("mLocalSymbolListData is null");
            return "";
        }

        // Only symbolLists[0] is compared and sent; the copied attributes form the envelope that
        // receives the diff.
        DJSymbolListData data = mLocalSymbolListData.copyAttribute();
        if (data.symbolLists.size() == 0) {
            data.symbolLists.add(new DJSymbolList());
        }

        DJSymbolList dest = data.symbolLists.get(0);

        // A fresh list holds only the diff entries, not the cached lists.
        dest.portfolioLists = new ArrayList<DJPortfolioList>();

        // 刪除比較
        LinkedHashMap<String, DJPortfolioList> oldPortfolios = null;
        if (mLocalSymbolListData.symbolLists.size() > 0) {
            oldPortfolios = mLocalSymbolListData.symbolLists.get(0).getPortfolioListMap();

            if (mLocalSymbolListData.symbolLists.get(0).portfolioLists != null) {
                // IDs present in the edited tree; any cached list missing from it is sent as a
                // deletion.
                LinkedHashMap<String, SymbolTree> currentPortfolios = new LinkedHashMap<String, SymbolTree>();
                for (SymbolTree root : symbolGroup.getChildren()) {
                    currentPortfolios.put(root.getCode(), root);
                }

                for (DJPortfolioList pl : mLocalSymbolListData.symbolLists.get(0).portfolioLists) {
                    if (!currentPortfolios.containsKey(pl.ID)) {
                        logger.info("{} deleted", pl.ID);
                        DJPortfolioList dpl = new DJPortfolioList();
                        dpl.ID = pl.ID;
                        dpl.Version = pl.Version;
                        dpl.setDelete();
                        dest.portfolioLists.add(dpl);
                    }
                }
            }
        }

        final LinkedHashMap<String, DJPortfolioList> maps = (oldPortfolios == null) ? new LinkedHashMap<String, DJPortfolioList>() : oldPortfolios;
        for (SymbolTree root : symbolGroup.getChildren()) {
            // 新增與更新比較
            if (root.isModified() || root.getSortIndex() >= 1) {
                DJPortfolioList oldpl = maps.get(root.getCode());

                DJPortfolioList dpl = new DJPortfolioList();
                dpl.ID = root.getCode();
                dpl.Name = root.getTitle();
                dpl.Flag = root.getUrl();

                if (oldpl != null) {
                    // Existing lists reuse the cached version; new lists go without one.
                    dpl.Version = oldpl.Version;
                }

                if (root.getSortIndex() > 0) {
                    dpl.SortIdx = Integer.toString(root.getSortIndex());
                }

                List<String> syms = new ArrayList<String>();
                // Each pair becomes one token: a symbol in first goes as is, and a subtitle in
                // second gets a trailing ":". Pairs ("S1","") and ("","Grp") give "S1,Grp:", and
                // generateSymbolGroup reverses this.
                for (Pair2<String, String> p : root.getPairs()) {
                    if (!DjHelper.isNullOrEmpty(p.first)) {
                        syms.add(p.first);
                    } else if (!DjHelper.isNullOrEmpty(p.second)) {
                        syms.add(p.second + ":");
                    } else {
                        logger.error("error pair {}", p);
                    }
                }
                dpl.Value = TextUtils.join(PORTFOLIO_SYMBOL_LIST_SPLIT_TEXT, syms);

                // 內容與原本相同時不需要傳送內容
                if (oldpl != null && oldpl.Value != null && !oldpl.Value.isEmpty()) {
                    if (oldpl.Value.equals(dpl.Value)) {
                        dpl.Value = null;
                    }
                }

                dest.portfolioLists.add(dpl);
            } else {
                logger.info("symbolGroup.isModified:{}, group sortIndex:{}", root.getSortIndex());
            }
        }

        try {
            // Returns "" when there are neither deletions nor updates, which the caller treats as
            // nothing to send.
            if (dest.portfolioLists == null || dest.portfolioLists.size() <= 0)
                return "";

            // 產生更新自訂清單的資料
            String xml = DjHelper.toXml(data);
            logger.info("partial update: {}", xml);
            return xml;
        } catch (Exception e) {
            logger.error("parsePartialUpdateDataFromSymbolGroup {}", e);
        }
        return "";
    }

    /**
     * 提供自訂清單 API
     */
    public void queryPortfolioData() {
        logger.info("queryPortfolioData");
        // Posted with no payload; the worker then runs onQueryPortfolioData.
        mWorkerThreadHandler.sendMessage((Object) null, MSG_QUERY_PORTFOLIO);
    }

    public void queryPortfolioItemValue(String symbol) {
        logger.info("queryPortfolioItemValue {}", symbol);

        mWorkerThreadHandler.sendMessage(symbol, MSG_QUERY_PORTFOLIO_VALUE);
    }

    public void requestImportBrokerPortfolio(UserAccountData account, DataCallback callback, Object sender) {
        // A null account returns at once, and the DataCallback is never called.
        if (account == null) {
            return;
        }

        logger.info("importBrokerPortfolio: tsid:{}, uid:", account.getTSID(), account.getUID());

        // Packed into one list because a message carries a single object; handleMessage unpacks it
        // by index.
        List params = new ArrayList();
        params.add(account);
        params.add(callback);
        params.add(sender);
        mWorkerThreadHandler.sendMessage(params, MSG_IMPORT_BROKER_PORTFOLIO);
    }

    /**
     * 排程要求服務修改自訂清單
     */
    public void updateSymbolGroup(final SymbolTree group) {
        logger.info("updateSymbolGroup");

        // The diff is built later on the worker, against the cache as it is at that point.
        mWorkerThreadHandler.sendMessage(group, MSG_SYMBOL_GROUP_UPDATE);
    }

    public void onUpdateSymbolGroup(final SymbolTree group) {
        logger.info("onUpdateSymbolGroup");

        // A null group skips building, so any diff still kept from a failed upload is sent again.
        if (group != null) {
            // 產生差異更新字串
            mPartialUpdateData = parsePartialUpdateDataFromSymbolGroup(group);
        }

        // An empty diff ends the request at once with a default ErrorInfo push event, and the
        // server is not contacted.
        if (mPartialUpdateData == null || mPartialUpdateData.isEmpty()) {
            if (mPortfolioSvcCallback != null) {
                // 沒有資料時發出結束訊息
                mPortfolioSvcCallback.addPushEvent(new ErrorInfo());
            }
        } else {
            // 設定旗標, 取得自訂清單需要做等待(成功後消除旗標)
            mWhileSetPartialUpdate = true;

            // 更新資料到 server, 目前都是傳差異更新
            setPortfolioUpdateToServer("100", mPartialUpdateData);
        }
    }

    /**
     * Turns portfolio lists into SymbolList nodes with ID, name and flag (flag "0" when empty).
     * Each Value is split on ",": tokens ending in ":" become subtitle pairs, other non-empty
     * tokens become symbol pairs, and empty tokens are dropped. For example, "S1,,Grp:" gives
     * ("S1","") and ("","Grp").
     */
    private List<SymbolTree> generateSymbolGroup(List<DJPortfolioList> portfolios) {
        logger.info("generateSymbolGroup {}", portfolios);

        List<SymbolTree> portfolioParser = new LinkedList<SymbolTree>();

        // Empty input returns an empty LinkedList, which still matches the cast in handleMessage.
        if (portfolios.size() == 0) {
            return portfolioParser;
        }

        for (DJPortfolioList portfolio : portfolios) {
            GroupInfo group = new GroupInfo(portfolio.ID, portfolio.Name);
            if (!DjHelper.isNullOrEmpty(portfolio.Flag)) {
                group.setFlag(portfolio.Flag);
            } else {
                group.setFlag("0");
            }
            DefaultSymbolGroup pl = new DefaultSymbolGroup(group);

            pl.setKind(SymbolTree.NodeKind.SymbolList);

            portfolioParser.add(pl);

            // A list without content is still added, with no pairs, so the callback sees it before
            // its content arrives.
            if (portfolio.Value == null || portfolio.Value.isEmpty()) {
                continue;
            }

            // set symbols content
            String[] units = portfolio.Value.split(PORTFOLIO_SYMBOL_LIST_SPLIT_TEXT);

            List<Pair2<String, String>> contents = new ArrayList<Pair2<String, String>>();

            for (String u : units) {
                Pair2<String, String> root = null;
                if (u.endsWith(PORTFOLIO_SYMBOL_SUBTITLE_END_TEXT)) {
                    root = new Pair2<String, String>("", u.substring(0, u.length() - PORTFOLIO_SYMBOL_SUBTITLE_END_TEXT.length()));
                } else if (!DjHelper.isNullOrEmpty(u)) {
                    root = new Pair2<String, String>(u, "");
                }

                if (root != null)
                    contents.add(root);
            }

            pl.setPairs(contents);
        }

        return portfolioParser;
    }

    /**
     * Only the first symbolList is converted; data with no symbolLists gives an empty list.
     */
    private List<SymbolTree> generateSymbolGroupFromListData(DJSymbolListData data) {
        logger.info("generateSymbolGroup {}", data);

        LinkedList<SymbolTree> listPortfolio = new LinkedList<SymbolTree>();

        if (data.symbolLists.size() == 0) {
            return listPortfolio;
        }

        return generateSymbolGroup(data.symbolLists.get(0).portfolioLists);
    }
}

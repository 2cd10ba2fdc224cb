/*
 * Keeps local copies of server-side bundles up to date, one bundle at a time. The constructor
 * turns each requested BundleType into id entries in Init state. start() resets failed entries,
 * and fetchBundleList() picks an Init entry, sends its stored last-modified stamp and, on a fresh
 * list, queues every file whose stamp differs. Queued files download one after another into
 * bundletemp; finishWork() then copies them into the type's folder, saves the stamp dictionary and
 * clears bundletemp. onBundleDone() marks the entry Done or FAIL, then chains to the next Init
 * entry or reports the overall result through the callback, stopping at the first failure.
 */
package com.garnebex.djappbase.service.bundle;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJBundle;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemBundleFileItem;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleManager {

    private static final Logger logger = LoggerFactory.getLogger(BundleManager.class);

    /**
     * Bundle id to its entry; the set of ids is fixed at construction and only each entry's status
     * changes afterwards.
     */
    HashMap<String,BundleEntry> mCtxMap = new HashMap<>();
    BundleCallback mCallback;
    /**
     * File id to BundleInfo, filled from each fetched bundle and never cleared in this class; on a
     * not-modified reply every key of the stamp dictionary is added, the bundle's own id included.
     */
    HashMap<String, BundleInfo> mFileMap = new HashMap<>();
    /**
     * Set by any list or file failure; finishWork() uses it to decide whether downloads are kept,
     * and onBundleDone() turns it into Done or FAIL.
     */
    boolean mHasError = false;
    String mErrorString = "";
    String mBundleIDCurrent = "";
    String mFileIDCurrent = "";
    /**
     * Ids of files in the current bundle that need downloading; mDownloadIDs holds those already
     * attempted, success or failure, so the bundle is complete when the two sizes match.
     */
    ArrayList<String> mProcessIDs;
    ArrayList<String> mDownloadIDs;
    /**
     * Last-modified stamps for the current bundle type, keyed by bundle id and by file id, loaded
     * from and saved back to the type's plist file.
     */
    HashMap<String, String> mDictBundle;
    boolean mFromXTM = true;

    /**
     * Ids are built once here from the current session, so Group, GroupX, DataSet and DataSetX
     * give no entry without a logged-in user, and Base or WebIcon never give one; a repeated id
     * replaces the earlier entry.
     */
    public BundleManager(List<BundleType> types, boolean fromXTM)
    {
        for (BundleType type: types)
        {
            List<Pair2<String, String>> lst = buildContextList(type);
            if (lst != null)
            {
                for (Pair2<String, String> item: lst)
                {
                    BundleEntry entry = new BundleEntry(item.first, type, item.second);
                    mCtxMap.put(entry.id, entry);
                }
            }
        }
        mFromXTM = fromXTM;
    }

    /**
     * Only FAIL entries go back to Init, so Done entries are not fetched again by a later start().
     */
    public void start(BundleCallback callback)
    {
        logger.debug("start");
        mCallback = callback;
        resetBundleStates();
        fetchBundleList();
    }

    /**
     * Handles one bundle per call; the next call comes from onBundleDone() once this bundle is
     * finished.
     */
    public void fetchBundleList()
    {
        logger.debug("fetch");
        mHasError = false;
        mProcessIDs = new ArrayList<>();
        mDownloadIDs = new ArrayList<>();

        // HashMap order decides which Init bundle goes first. With none left, finishWork() gets an
        // empty id, skips copying and goes straight to the final result.
        mBundleIDCurrent = findInitBundleId();
        if (mBundleIDCurrent == null)
        {
            logger.debug("fetch mBundleIDCurrent == null");
            mHasError = false;
            finishWork( "", "");
            return;
        } else {
            logger.debug("fetch mBundleIDCurrent {}", mBundleIDCurrent);
        }

        AppConfig config = AppContextHolder.getAppBuildInfo();

        AppFileUtil.ensureAppDir("bundle");
        AppFileUtil.ensureAppDir("bundletemp");
        BundleType bundleType = mCtxMap.get(mBundleIDCurrent).type;
        AppFileUtil.ensureAppDir(bundleDirectory(bundleType, mFromXTM));

        // For example, Data from XTM reads bundle/XTM/DATA/Data_XTM.plist where the separator is
        // /; a missing or unreadable file gives an empty dictionary, so every file counts as new.
        String filePath = getBundleFilePath(bundleType);
        mDictBundle = null;
        mDictBundle = AppFileUtil.readObject(filePath);
        if (mDictBundle== null) {
            mDictBundle = new HashMap<>();
        }

        // An empty stamp is sent for a bundle never fetched; a stored stamp lets the server reply
        // not-modified when nothing changed.
        String lastModified = "";
        if (mDictBundle.containsKey(mBundleIDCurrent)) {
            lastModified = mDictBundle.get(mBundleIDCurrent);
        }

        RequestCallback<String> callback = new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                logger.debug("Bundle: 200: 處理 Bundle({}) List {}", mBundleIDCurrent, response.getText());
                try {
                    // The header is matched case-insensitively and stored before the list is
                    // parsed, but it reaches disk only if finishWork() saves the dictionary.
                    String str = findHeaderValue(response.getHeaders(), "X-XQMSVC-LASTMODIFIED");
                    if (!DjHelper.isNullOrEmpty(str)) { mDictBundle.put(mBundleIDCurrent, str); }
                    handleBundleFileList(DjHelper.readXml(DJBundle.class, response.getStream()));
                } catch (Exception e) {
                    logger.error("{}", e);
                    handleError(e.getMessage());
                }
            }

            @Override
            public void onError(ServiceException e) {
                // On a not-modified reply (logged as 304) the files already on disk stand, so they
                // are only registered in mFileMap and the bundle counts as done with nothing
                // downloaded.
                if (StringUtil2.isNotModified(e)) {
                    logger.debug("Bundle: 304: Bundle ({}) List 未更新", mBundleIDCurrent);
                    for(String fn: mDictBundle.keySet()) {
                        mFileMap.put(fn, new BundleInfo(bundleType, mFromXTM));
                    }
                    mHasError = false;
                    finishWork( mBundleIDCurrent, "");
                } else {
                    logger.error("{}", e);
                    handleError(mBundleIDCurrent + " " + e.getMessage());
                }
            }

            void handleError(String msg) {
                logger.error("{}", msg);
                mHasError = true;

                // For example, a failed XQM bundle SystemData gives "A_SystemData", a newline,
                // then the message.
                String errMsg = (mFromXTM ? "B_" : "A_") + mBundleIDCurrent + "\n" + msg;
                finishWork( mBundleIDCurrent, errMsg);
            }
        };

        WebServiceHelper.getGetFileModel(mFromXTM).getFileWithLastModified(lastModified, config.getAppId(), mBundleIDCurrent, callback);
    }

    public HashMap<String, BundleInfo> getFileMap() {
        return mFileMap;
    }

    /**
     * Returns (id, required) pairs, where required "1" means this bundle must reach Done for
     * allRequiredDone() to be true; session-based types return null before login, so the
     * constructor skips them.
     */
    List<Pair2<String, String>> buildContextList(BundleType type)
    {
        AppConfig config = AppContextHolder.getAppBuildInfo();
        UserSession session = TradeAuthManager.getInstance().getUserInfo();

        switch (type)
        {
            case Data:
                return Arrays.asList(new Pair2<>("SystemData", "1"));
            case Data2:
                return Arrays.asList(new Pair2<>("SystemData2", "1"));
            case DataX:
                return Arrays.asList(new Pair2<>("SystemDataX", "1"));
            case TempUpdate:
                return Arrays.asList(new Pair2<>("TempUpdate", "1"));
            case Resolution:
                // For example, a resolution type value of 2 gives id HELP.2, stored under
                // RESOLUTION_2.
                return Arrays.asList(new Pair2<>(String.format("HELP.%d", config.mResType.getValue()), "0"));
            case Trade:
                return Arrays.asList(new Pair2<>("BrokerData", "1"));
            case Page:
                return Arrays.asList(new Pair2<>("PageData", "0"));
            case Group:
                if (session == null) {
                    logger.error("BundleType Group is established after login");
                }

                return session != null ?
                        Arrays.asList(new Pair2<>(String.format("Group_%s", session.getDataSet()), "0"))
                        : null;
            case DataSet:
                if (session == null) {
                    logger.error("BundleType DataSet is established after login");
                }

                return session != null ?
                        Arrays.asList(new Pair2<>(String.format("DataSetData_%s", session.getDataSet()), "1"))
                        : null;
            case GroupX:
                if (session == null) {
                    logger.error("BundleType Group is established after login");
                }

                return session != null ?
                        Arrays.asList(new Pair2<>(String.format("GroupX_%s", session.getDataSet()), "0"))
                        : null;
            case DataSetX:
                if (session == null) {
                    logger.error("BundleType DataSet is established after login");
                }

                return session != null ?
                        Arrays.asList(new Pair2<>(String.format("DataSetDataX_%s", session.getDataSet()), "1"))
                        : null;
            default:
                return null;
        }
    }

    /**
     * Returns a relative path such as bundle/XTM/DATA; a type with no case still gets
     * bundle/<source>/ with an empty folder name. DataSet and DataSetX read the logged-in
     * session's data set.
     */
    public static String bundleDirectory(BundleType type, boolean fromXTM) {

        AppConfig config = AppContextHolder.getAppBuildInfo();
        UserSession session = TradeAuthManager.getInstance().getUserInfo();
        String folder = "";
        switch (type) {
            case Data:
                folder = "DATA";
                break;
            case Data2:
                folder = "DATA2";
                break;
            case DataX:
                folder = "DATAX";
                break;
            case TempUpdate:
                folder = "TEMPUPDATE";
                break;
            case Resolution:
                folder = String.format("RESOLUTION_%d", config.mResType.getValue());
                break;
            case Trade:
                folder = "TRADE";
                break;
            case Page:
                folder = "PAGE";
                break;
            case Group:
                folder = "GROUP";
                break;
            case GroupX:
                folder = "GROUPX";
                break;
            case DataSet:
                folder = String.format("DATA_%s", session.getDataSet());
                break;
            case DataSetX:
                folder = String.format("DATASETX_%s", session.getDataSet());
                break;
            case WebIcon:
                folder = "WEBICON";
                break;
            default:
                folder = "";
                break;
        }

        ServerManager.getCurrentWebServer();

        String source = fromXTM ? "XTM" : "XQM";
        return "bundle" + File.separator+ source + File.separator + folder;
    }

    String getSourceName() {
        return mFromXTM ? "XTM" : "XQM";
    }

    /**
     * The file name uses the enum constant name, so DataSetX from XQM gives DataSetX_XQM.plist
     * inside that type's folder.
     */
    String getBundleFilePath(BundleType type) {
        String path = bundleDirectory(type, mFromXTM);
        return path + File.separator + String.format("%s_%s.plist",
                type, getSourceName());
    }

    // 找到初始狀態的 bundle id
    String findInitBundleId()
    {
        for(String key: mCtxMap.keySet()) {
            BundleStatus status = mCtxMap.get(key).status;
            if (status == BundleStatus.Init) {
                return key;
            }
        }

        return null;
    }

    // 找到http header中的某key
    String findHeaderValue(Map<String, String> headers, String headerToFind) {
        if (headers != null && headers.size() > 0) {
            for (String key: headers.keySet()) {
                if (!DjHelper.isNullOrEmpty(key)) {
                    if (key.compareToIgnoreCase(headerToFind) == 0) {
                        return headers.get(key);
                    }
                }
            }
        }

        return "";
    }

    /**
     * Compares the server's file list with the stored stamps, queues changed files and forgets
     * files the server no longer lists, then starts the download chain.
     */
    void handleBundleFileList(DJBundle bundle)
    {
        logger.debug("handleBundleFileList");
        if (bundle == null) {
            mHasError = true;
            finishWork(mBundleIDCurrent, (mFromXTM ? "B_" : "A_") + mBundleIDCurrent + "\nEmpty bundle list");
            return;
        }

        // The type comes from the id the server reports in the list, which is expected to be a key
        // of mCtxMap.
        BundleType type = mCtxMap.get(bundle.mBundleID).type;
        HashMap<String, String> dictServerBundle = new HashMap<>();
        if(bundle.mFiles != null) {
            for (ElemBundleFileItem item: bundle.mFiles) {

                // 抓取server端包括bundle與檔案的dict
                dictServerBundle.put(item.ID, item.getLastModified());
                mFileMap.put(item.ID, new BundleInfo(type, mFromXTM));
                logger.debug("BundleFileMap item {}({})", item.ID, type);
                // 比較server端與本地端bundle與檔案的lastModified，看看哪些有更新要待下載
                String lastModifiedLocal = mDictBundle.get(item.ID);
                // A file is queued when it has no stored stamp or the stamps differ ignoring case;
                // its stamp is updated now, before the download, and reset to empty by handleError
                // if the download fails.
                if (lastModifiedLocal == null || lastModifiedLocal.compareToIgnoreCase(item.getLastModified()) != 0) {
                    mProcessIDs.add(item.ID); // 在DoDownloadBundleFile會切換該筆bundle
                    mDictBundle.put(item.ID, item.getLastModified()); // 在DoFinishWork會儲存bundle檔
                }
            }
        }

        // 清除不存在於bundle裡的檔案與資料夾
        ArrayList<String> lstKeys = new ArrayList<>();
        lstKeys.addAll(mDictBundle.keySet());
        for (String key: lstKeys) {
            // The bundle's own stamp shares this dictionary, so its key is exempt from removal.
            if (key.compareToIgnoreCase(bundle.mBundleID) != 0) {
                if (!dictServerBundle.containsKey(key)) {
                    // 移除不存在的內容
                    String dir = bundleDirectory(type, mFromXTM);
                    // A name that would resolve outside the bundle folder, such as ../x, is not
                    // deleted from disk, though its stamp is still dropped.
                    if (isInsideFolder(dir, key)) {
                        AppFileUtil.deleteAppFile(dir + File.separator + key);
                    }
                    // 移除該檔案的記錄
                    mDictBundle.remove(key);
                }
            }
        }
        dictServerBundle.clear();

        mHasError = false;
        mErrorString = "";

        // 開始逐個下載bundle裡面的檔案
        scheduleDownload();
    }

    /**
     * Posts the next download to MainThread instead of calling it inside the current response
     * callback.
     */
    protected void scheduleDownload() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                downloadNextBundleFile();
            }
        });
    }

    // 開始下載bundle裡面的所有檔案
    protected void downloadNextBundleFile() {
        // Downloads one queued file per call; when nothing was queued, the bundle finishes at
        // once.
        logger.debug("DoDownloadBundleFile");
        mFileIDCurrent = "";

        //沒有更新資料
        if (mProcessIDs.size() == 0) {
            // 下載bundle的檔案結束，進行收尾
            finishWork(mBundleIDCurrent, mErrorString);
            return;
        }

        AppConfig config = AppContextHolder.getAppBuildInfo();
        // mDownloadIDs grows by one after each attempt, so its size is the index of the next file:
        // with three queued files, attempts 0, 1 and 2 fetch them in order.
        mFileIDCurrent = mProcessIDs.get(mDownloadIDs.size());
        // An empty stamp asks for the whole file every time.
        WebServiceHelper.getGetFileModel(mFromXTM).getFileWithLastModified("", config.getAppId(), mFileIDCurrent, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                logger.debug("Bundle: 處理 Bundle File:[{}] {}", mFileIDCurrent, response.getText());
                AppFileUtil.ensureAppDir("bundletemp");
                String filePath = "bundletemp" + File.separator + mFileIDCurrent;
                // File ids become paths under bundletemp, so an empty id or one resolving outside
                // it is reported as a failed file instead of being written.
                if (!isInsideFolder("bundletemp", mFileIDCurrent)) {
                    logger.error("Bundle: 檔案名稱不正確 [{}]", mFileIDCurrent);
                    handleError("Invalid bundle file id: " + mFileIDCurrent);
                    return;
                }
                try {
                    logger.debug("Bundle: writeAppStreamFile {}", filePath);
                    if (AppFileUtil.writeAppStream(filePath, response.getStream()) == true) {
                        mDownloadIDs.add(mFileIDCurrent); // 成功計數 +1
                        DjHelper.isNullOrEmpty(findHeaderValue(response.getHeaders(), "X-XQMSVC-LASTMODIFIED"));

                        // 如果有下載進度顯示
                        int curr = mProcessIDs.size();
                        int downloaded = mDownloadIDs.size();
                        if(mCallback != null) {
                            // Reports progress within the bundle (downloaded of curr) and across
                            // all entries (completed of total).
                            mCallback.onFileUpdated(mFileIDCurrent, mBundleIDCurrent,
                                    downloaded, curr, getCompletedCount(), getTotalCount());
                        }

                        if (mDownloadIDs.size() == mProcessIDs.size()) {
                            // 下載bundle的檔案結束，進行收尾
                            finishWork(mBundleIDCurrent, mErrorString);
                        } else {
                            // 繼續下載下一個bundle裡面的檔案
                            scheduleDownload();
                        }
                    } else {
                        handleError("Failed to write bundle file: " + mFileIDCurrent);
                    }
                } catch (Exception e) {
                    // A partly written file is removed so finishWork() does not copy it.
                    AppFileUtil.deleteAppFile(filePath);
                    logger.error("Bundle: 寫入檔案失敗 [{}][{}]", mFileIDCurrent, e);
                    handleError(e.getMessage());
                }
            }

            @Override
            public void onError(ServiceException e) {
                handleError(e.getMessage());
            }

            // A failed file still counts as attempted so the chain moves on; its empty stamp will
            // differ from the server's, so it is queued again on a later run, provided the
            // dictionary gets saved.
            void handleError(String msg) {
                mErrorString = msg;
                mHasError = true;
                mDownloadIDs.add(mFileIDCurrent); // 不成功也算成功計數
                mDictBundle.put(mFileIDCurrent, "");

                String errMsg = (mFromXTM ? "B_" : "A_") + mFileIDCurrent + "\n" + msg;
                mErrorString = errMsg;
                if (mDownloadIDs.size() == mProcessIDs.size()) {
                    finishWork( mBundleIDCurrent, errMsg);
                } else {
                    scheduleDownload();
                }
            }
        });
    }

    /**
     * Writes the whole stamp dictionary to the plist of the bundle's type; skipped for an empty id
     * or before any dictionary was loaded.
     */
    public void saveBundleDict(String bundleID) {
        if (DjHelper.isNullOrEmpty(bundleID)) { return; }
        if (mDictBundle != null) {
            BundleType type = mCtxMap.get(bundleID).type;
            AppFileUtil.saveObject(getBundleFilePath(type), mDictBundle);
        }
    }

    /**
     * Downloads are kept only when every queued file was attempted and the id is not empty: always
     * without errors, and with errors only for a bundle that is not required. A required bundle
     * with errors keeps neither files nor stamps, so the stamps on disk stay old and the next
     * fetch asks the server again. bundletemp is cleared in every case.
     */
    public void finishWork(String bundleID, String pkErrStr)
    {
        logger.debug("doFinishedWork {} {}", bundleID, pkErrStr);
        if ((mProcessIDs.size() == mDownloadIDs.size()) && !DjHelper.isNullOrEmpty(bundleID))
        {
            if (!mHasError) {
                // 無例外，整个Bundle 正常完成
                BundleType type = mCtxMap.get(bundleID).type;
                copyTempFiles(type);
                saveBundleDict(bundleID);
            } else {
                // 部分失败但非必要Bundle，可继续正常操作
                if (!isRequired(bundleID)) {
                    copyTempFiles(mCtxMap.get(bundleID).type);
                    saveBundleDict(bundleID);
                } else {
                    //Required的出錯，Client端強制停止往後操作
                }
            }
        }

        // 清除暫存文件夾
        clearTempFile();

        // 回調BundleCallback，Bundle 下载结束
        onBundleDone( bundleID, !mHasError, pkErrStr);
    }

    /**
     * Returns false for an empty or unknown id, such as the empty id finishWork() passes when no
     * Init bundle is left.
     */
    boolean setBundleStatus(String bundleID, BundleStatus s) {
        logger.debug("setBundleDone {} {}", bundleID, s);
        if (!DjHelper.isNullOrEmpty(bundleID)) {
            BundleEntry ent = mCtxMap.get(bundleID);
            if (ent != null) {
                ent.status = s;
                return true;
            }
        }

        return false;
    }

    void resetBundleStates()
    {
        logger.debug("resetBundleState");

        for(String key : mCtxMap.keySet())
        {
            BundleEntry ent = mCtxMap.get(key);
            if (ent.status == BundleStatus.FAIL) {
                ent.status= BundleStatus.Init;
            }
        }
    }

    /**
     * Counts Done and FAIL entries alike, so it measures bundles tried, not bundles that
     * succeeded.
     */
    int getCompletedCount() {
        int dones = 0;
        for(String key: mCtxMap.keySet()) {
            BundleEntry entry = mCtxMap.get(key);
            if (entry.status != BundleStatus.Init) {
                dones += 1;
            }
        }

        return dones;
    }

    int getTotalCount() {
        return mCtxMap.size();
    }

    boolean hasUnfinished() {
        return getTotalCount() != getCompletedCount();
    }

    /**
     * True when every bundle with required "1" is Done; optional bundles never change the result.
     */
    boolean allRequiredDone() {
        for(String key: mCtxMap.keySet()) {
            BundleEntry entry = mCtxMap.get(key);
            if (entry.status != BundleStatus.Done) {
                if (entry.required.compareTo("1") == 0) { return false; /* Requred 没下载下来*/ }
            }
        }

        return true;
    }

    void clearTempFile()
    {
        logger.debug("clearTempFile");
        // 刪除暫存資料
        AppFileUtil.deleteAppFolder("bundletemp");
    }

    /**
     * Copies all of bundletemp, which holds only this bundle's downloads because it is cleared
     * after each bundle.
     */
    void copyTempFiles(BundleType type)
    {
        logger.debug("copyTempFile {}", type);
        String dest = bundleDirectory(type, mFromXTM);
        if (DjHelper.isNullOrEmpty(dest)) {
            //不應該發生
            return;
        }

        String src = "bundletemp";
        // 複製暫存文件夾的資料至對應地方
        AppFileUtil.copyAppFiles(src, dest);
    }

    /**
     * Any failure ends the run with onResult(false) and leaves the remaining Init bundles for the
     * next start(); a success moves on to the next Init bundle through MainThread, or reports
     * allRequiredDone() when none is left.
     */
    void onBundleDone(String bundleID, boolean isDone, String errMsg)
    {
        logger.debug("callBackProgressWithBundleID {} {} {}", bundleID, isDone, errMsg);
        BundleStatus status = isDone == true ? BundleStatus.Done : BundleStatus.FAIL;
        setBundleStatus(bundleID, status);

        if(mCallback!=null) {
            mCallback.onFileChecked(bundleID, isDone, getCompletedCount(), getTotalCount());
        }

        //結束
        if (isDone == false ) {
            notifyFinished(false, errMsg);
            return;
        }

        if (hasUnfinished())
        {
            // 再下一個
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    fetchBundleList();
                }
            });
            return;
        }

        // 結束
        notifyFinished(allRequiredDone(), errMsg);
    }

    void notifyFinished(boolean isDone, String errMsg) {
        logger.debug("callBackDidFinish {} {}", isDone, errMsg);
        if(this.mCallback != null) {
            mCallback.onResult(isDone, errMsg);
        }
    }

    /**
     * Canonical paths resolve "..", so with base bundletemp the name a passes while ../a fails;
     * the name "." resolves to the base itself and fails because a trailing separator is required.
     * Empty names and I/O errors also give false.
     */
    private static boolean isInsideFolder(String base, String name) {
        if (DjHelper.isNullOrEmpty(name)) {
            return false;
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            return path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects a known id; required is compared as the text "1".
     */
    boolean isRequired(String bundleID)
    {
        BundleEntry ent = mCtxMap.get(bundleID);
        return ent.required.compareTo("1") == 0;
    }

    /**
     * One bundle id with its type, required flag ("1" or "0") and progress status, which starts at
     * Init.
     */
    class BundleEntry
    {
        public String id;
        public BundleStatus status;
        public BundleType type;
        public String required;

        public BundleEntry(String id, BundleType type, String required)
        {
            this.id = id;
            this.status = BundleStatus.Init;
            this.type = type;
            this.required = required;
        }
    }
}

package com.garnebex.djdatasvc.SymbolService;

import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJCustomGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroupItems;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJItemList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJMainGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSubGroup;
import com.garnebex.djdatasvc.SymbolService.portfolio.PortfolioService;
import com.garnebex.djdatasvc.SymbolService.portfolio.SymbolListCallback;
import com.garnebex.djdatasvc.SymbolService.warrant.WarrantSearchConditionManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.api.quote.QuoteServiceApi;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.http.HttpError;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import dj.util.DateUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolDataManager
        implements
        DataManager,
        ConditionManager.Callback,
        SymbolListCallback {

    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
    private String mDataSet;
    private DataProvider mAppSvcHost = null;
    private LruCache<String, String> mGroupItemRetryCache = new LruCache<>(8);
    private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Runnable> mFetchRetryPool = new ConcurrentHashMap<>();
    private Handler mRetryScheduleHandler = new Handler();
    private WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler();
    private HashMap<DataCategory, String> mCustomGroupMapping = new HashMap<>();

    private PortfolioService mPortfolioSvc = new PortfolioService(this);
    private WarrantSearchConditionManager mWarrantSearchConditionHost = new WarrantSearchConditionManager();

    /* 群組檔案處理 */
    private LinkedList<DataCategory> mProcessGroupBundleFileList = new LinkedList<>();

    protected String buildSymbolKey(Exchange mx, String szSymbolKey, boolean payed) {
        return payed ? "-" + SymbolId.toSymbolId(szSymbolKey, mx, true) : SymbolId.toSymbolId(szSymbolKey, mx, true);
    }

    public void setCustomGroupMapping(HashMap<DataCategory, String> mapping) {
        mCustomGroupMapping = mapping;
    }

    /**
     * 載入指定類別的群組設定檔並更新群組
     */
    private void processGroupBundleFile(final DataCategory type) {
        logger.debug("processGroupBundleFile {}", type);

        // A category is marked as processed before the mapping lookup, so a category with no
        // mapped file is also never retried; the list only grows, so each category's bundle file
        // is loaded at most once per instance.
        if (mProcessGroupBundleFileList.contains(type)) {
            logger.debug("processGroupBundleFile {} skip", type);
            return;
        } else {
            mProcessGroupBundleFileList.add(type);
        }

        String szFile = mCustomGroupMapping.get(type);
        if (szFile == null || szFile.isEmpty()) {
            return;
        }

        final String groupCategoryKey = getGroupCategoryKey(type);
        EventCallback tmpHandler = new EventCallback() {
            @Override
            public void onResult(final Object isResultData) {
                // Parsing and storing run on the worker thread, not on the loader's callback
                // thread, so callers of loadBundleFile are not blocked by XML parsing.
                mWorkerThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removeRetryTask(groupCategoryKey);

                            // An already loaded table is replaced only when its ExpireTime has
                            // passed; a table with a null ExpireTime is logged and then
                            // overwritten as if expired.
                            SymbolTreeInfo gpTable = mGroupTableAll.get(type);
                            if (gpTable != null) {
                                if (gpTable.ExpireTime != null) {
                                    // ExpireTime must match "yyyyMMdd-HHmmss", for example
                                    // "20240131-235959"; a parse failure ends in the catch below
                                    // and posts a failed WebAPIResponse.
                                    Date expire = DateUtil.parseDate(gpTable.ExpireTime, "yyyyMMdd-HHmmss");
                                    boolean isExpireData = SessionDataService.getInstance().isExpired(expire);
                                    if (!isExpireData) {
                                        return;
                                    }
                                } else {
                                    logger.error("gpTable.ExpireTime is null");
                                }
                            }

                            DJCustomGroup cGroups = DjHelper.readXml(DJCustomGroup.class, (InputStream) isResultData);
                            setSymbolGroupFor(type, cGroups);

                            // Only the Sidebar category triggers onDone, because the sidebar tree
                            // is what the FREQACT operations and buildGroupUriMap look up.
                            if (type == DataCategory.Sidebar) {
                                onDone();
                            }
                            // 解析完成且寫入記憶體後才發布群組變更通知 !
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupCategoryKey));
                            // The Group event goes out first so listeners reading the tree on
                            // WebAPIResponse already see the new data.
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
                        } catch (Exception e) {
                            logger.error("{}", e);
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A load error still reports success (true) with the category key, so waiting
                // callers are released without a failure path.
                removeRetryTask(groupCategoryKey);
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
            }
        };

        mAppSvcHost.getDataStorage().loadBundleFile(szFile, tmpHandler);
    }

    /**
     * 根據 type + groupID + subgroupID 下載群組內容
     */
    public void queryGroupItems(final String type, final String groupID, final String subgroupID) {
        // The key has the form "type,groupID,subgroupID", for example "A,B,C"; the same format is
        // rebuilt per item list below, so a response's own items are stored under matching keys.
        final String queryKey = String.format("%s,%s,%s", type, groupID, subgroupID);
        // The key is recorded here so the delayed retry below can check it is still wanted; the
        // LRU holds 8 keys, and a key evicted by newer queries makes its pending retry do nothing.
        if (mGroupItemRetryCache.get(queryKey) == null) {
            mGroupItemRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().getTypedQuotes(type, groupID, subgroupID, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    /* 取消上一次的已超時Task, 解析並就緒之後就不需要了. */
                    removeRetryTask(queryKey);

                    DJGroupItems gpItems = DjHelper.readXml(DJGroupItems.class, response.getStream());

                    for (DJMainGroup mg : gpItems.mainGroups) {
                        String mgyType = mg.Type;
                        for (DJSubGroup sg : mg.subGroups) {
                            String sgyID = sg.ID;
                            for (DJItemList itemList : sg.itemLists) {
                                String key = String.format("%s,%s,%s", mgyType, sgyID, itemList.ID);
                                List<String> arr = new ArrayList<>();
                                // An empty or null List attribute yields an empty group, which
                                // still replaces the stored group and posts GroupItems.
                                if (itemList.List != null && !itemList.List.equals("")) {
                                    arr = Arrays.asList(itemList.List.split(","));
                                }
                                updateSymbolGroupItems(key, itemList.Name, arr);
                            }
                        }
                    }
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, queryKey)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, queryKey)));
                }
            }

            @Override
            public void onError(HttpError error) {
                ErrorInfo errorResult = DjHelper.toErrorResult(error);
                logger.info("{}", errorResult);
                // The failure event rebuilds the same "type,groupID,subgroupID" string as
                // queryKey.
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, String.format("%s,%s,%s", type, groupID, subgroupID))));
                /* 將套件相關資訊暫存, 待重試再次下載 */
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable fetchRetyTask = new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("Excuted Query Group Item Timeout Retry {}", queryKey);
                            // The task drops itself from the pool before requerying, so the next
                            // error can schedule a fresh retry.
                            removeRetryTask(queryKey);
                            if (mGroupItemRetryCache.get(queryKey) != null) {
                                // An empty groupID or subgroupID stops retries for this key.
                                if (DjHelper.isNullOrEmpty(groupID) || DjHelper.isNullOrEmpty(subgroupID)) {
                                    return;
                                }
                                queryGroupItems(type, groupID, subgroupID);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(fetchRetyTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, fetchRetyTask);
                }

            }
        });
    }

    public void putSymbolGroup(String szidx, String title, List<Pair2<String, String>> pvs) {
        SymbolTree group = new DefaultSymbolGroup(new GroupInfo(szidx, title));
        group.setPairs(pvs);
        mSymbolGroupAll.put(szidx, group);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.GroupItems, szidx));
    }

    /**
     * 以代碼清單建立群組內容, 沒有 title 時由已載入的群組表找出名稱
     *
     * @param groupID 群組代號
     * @param title   群組名稱
     * @param pairs   商品代碼清單
     */
    public SymbolTree updateSymbolGroupItems(String groupID, String title, List<String> pairs) {
        logger.debug("updateSymbolGroupItems {] {} {}", groupID, title, pairs);
        // With no title given, the first loaded table that contains groupID supplies it; iteration
        // order of the map decides which wins when several contain it.
        if (DjHelper.isNullOrEmpty(title)) {
            for (SymbolTreeInfo gt : mGroupTableAll.values()) {
                SymbolTree git = gt.findItem(groupID);
                if (git != null) {
                    title = git.getTitle();
                    break;
                }
            }
        }

        SymbolTree symbolGroup = new DefaultSymbolGroup(new GroupInfo(groupID, title));
        List<Pair2<String, String>> pvList = new ArrayList<>();
        for (String pvStr : pairs) {
            Pair2<String, String> pv = null;
            // An entry ending in ":" is stored as ("", name) and a plain entry as (code, ""); for
            // example "X:" becomes ("", "X") and "2330" becomes ("2330", ""). buildGroupXml writes
            // these back in the same form.
            if (pvStr.endsWith(":")) {
                pv = new Pair2<>("", pvStr.substring(0, pvStr.length() - 1));
            } else {
                // Empty strings from the split, such as between ",," are dropped; a lone ":" still
                // gives ("", "").
                if (DjHelper.isNullOrEmpty(pvStr)) {
                    continue;
                }
                pv = new Pair2<>(pvStr, "");
            }

            if (pv != null) {
                pvList.add(pv);
            }
        }
        symbolGroup.setPairs(pvList);
        symbolGroup.setKind(SymbolTree.Kind.SymbolList);

        mSymbolGroupAll.put(groupID, symbolGroup);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.GroupItems, groupID));

        return symbolGroup;
    }

    private List<SymbolTree> findGroupsByName(String groupCode) {
        List<SymbolTree> foundGroups = new ArrayList<>();
        // Only categories present in the custom group mapping are searched, and each may
        // contribute one matching child.
        for (DataCategory categoryKey : mCustomGroupMapping.keySet()) {
            SymbolTreeInfo gpTable = mGroupTableAll.get(categoryKey);
            if (gpTable == null || gpTable.rootGroup == null) {
                continue;
            }
            SymbolTree sgp = gpTable.rootGroup.findChild(groupCode);
            if (sgp != null) {
                foundGroups.add(sgp);
            }
        }

        return foundGroups;
    }

    @Override
    public SymbolTree getDefaultRequest() {
        SymbolTree pfGP = findRequest(DataCategory.SidebarPortfolio);
        SymbolTree spgPt = null;
        if (pfGP != null) {
            spgPt = pfGP.findChild("PORTFOLIO");
        }

        if (spgPt != null) {
            // The tree is copied so filling in pairs and collapsing does not alter the shared
            // sidebar portfolio tree.
            SymbolTree portfolioCopy = spgPt.copy();
            for (SymbolTree git : portfolioCopy.getChildren()) {
                String key = git.getCode();
                SymbolTree sgp = mSymbolGroupAll.get(key);
                if (sgp != null) {
                    git.setPairs(sgp.getPairs());
                } else {
                    logger.error("getEditablePortfolioGroup {} is null", key);
                }
            }
            portfolioCopy.collapse();
            return portfolioCopy;
        }

        return null;
    }

    /**
     * 以編輯後的結果更新投資組合群組並儲存
     */
    @Override
    public void removeRequestResult(SymbolTree result) {
        if (com.garnebex.djcore.data.AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate) {
            mPortfolioSvc.updateSymbolGroup(result);
        } else {
            /* 1. 建立子群, 並注入資料內容 */
            List<SymbolTree> gpList = findGroupsByName("PORTFOLIO");
            // All matching PORTFOLIO groups take the edited children, but the per-group symbol
            // lists are written into mSymbolGroupAll only once, on the first group.
            for (int loop = 0; loop < gpList.size(); loop++) {
                SymbolTree grp = gpList.get(loop);
                grp.clear();
                if (loop == 0) {
                    for (SymbolTree git : result.getChildren()) {
                        List<Pair2<String, String>> pairValues = git.getPairs();
                        putSymbolGroup(git.getCode(), git.getTitle(), pairValues);
                    }
                }
                grp.setChildren(result.getChildren());
            }

            // Children are refreshed only after every parent holds them, and the Group event and
            // save come after that.
            for (SymbolTree git : result.getChildren()) {
                git.refresh();
            } // children update

            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "PORTFOLIO"));
            savePortfolio();
        }
    }

    /**
     * 查詢下單商品選擇群組
     */
    @Override
    public void removeRequest(DataCategory reqType) {
        String operation;
        // Only the future and option selection categories have a server operation; any other
        // category returns without a request or event.
        if (reqType == DataCategory.SelectSymbolFuture) {
            operation = "tradeSymbolSelectFuture";
        } else if (reqType == DataCategory.SelectSymbolOption) {
            operation = "tradeSymbolSelectOption";
        } else {
            return;
        }

        final String groupCategoryKey = getGroupCategoryKey(reqType);
        WebServiceHelper.getDataModel().getTypeData(operation, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJCustomGroup definePortfolio =
                            DjHelper.readXml(DJCustomGroup.class, response.getStream());
                    setSymbolGroupFor(reqType, definePortfolio);
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupCategoryKey));
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    logger.debug("querySymbolSelect, success exception, e.message={}", e.getMessage());
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
                }
            }

            @Override
            public void onError(HttpError error) {
                ErrorInfo errorResult = DjHelper.toErrorResult(error);
                logger.info("{}", errorResult);
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
            }
        });
    }

    /**
     * 以目的群組展開 SymbolGroup 到 自選群組中
     *
     * @see #uploadFreqUseGroup(SymbolTree)
     */
    @Override
    public void addFreqUseGroups(String... groups) {
        SymbolTree side = findRequest(DataCategory.Sidebar);
        if (side == null) {
            return;
        }
        // FREQACT is assumed to exist under the sidebar; its absence would throw on the first use
        // of freq.
        SymbolTree freq = side.findChild("FREQACT");

        for (String idx : groups) {
            SymbolTree gui = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gui == null) {
                SymbolTree targetSg = side.findChild(idx); // SidebarTree 找目標啊
                if (targetSg != null) {
                    // A copy is added so later changes to the FREQACT list do not touch the
                    // sidebar tree.
                    freq.setTarget((DefaultSymbolGroup) targetSg.copy());
                } else {
                    logger.error("Cannot find target group for {}", idx);
                }
            } else {
                logger.error("FreqUseGroup contains {} group", idx);
            }
        }

        uploadFreqUseGroup(freq);
    }

    @Override
    public void removeFreqUseGroups(String... groups) {
        SymbolTree side = findRequest(DataCategory.Sidebar); //  FreqUseGroup 的父點是 Side 啊
        if (side == null) {
            return;
        }

        SymbolTree freq = side.findChild("FREQACT");

        for (String idx : groups) {
            SymbolTree gp = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gp != null) {
                freq.removeTarget((DefaultSymbolGroup) gp);
            } else {
                logger.error("FreqUseGroup do not contain target Group for {}", idx);
            }
        }
        uploadFreqUseGroup(freq);
    }

    @Override
    public void setNames(List<String> groups) {
        SymbolTree si = findRequest(DataCategory.Sidebar); //  FreqUseGroup 的父點是 Side 啊
        if (si == null) {
            return;
        }

        SymbolTree freq = si.findChild("FREQACT"); // 自身是 FreqUseGroupTree 本尊
        // The list is cleared first, so it ends up in exactly the order of groups; after the clear
        // the duplicate branch is reached only when groups repeats an entry.
        freq.clear();
        for (String idx : groups) {
            SymbolTree gp = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gp == null) {
                SymbolTree gp2 = si.findChild(idx); // Sidebar tree 找目標啊
                if (gp2 != null) {
                    freq.setTarget((DefaultSymbolGroup) gp2.copy());
                } else {
                    logger.error("Cannot find target group for {}", idx);
                }
            } else {
                logger.error("FreqUseGroup contains {} group", idx);
            }
        }

        uploadFreqUseGroup(freq);
    }

    private void uploadFreqUseGroup(SymbolTree freqTree) {
        if (freqTree == null) {
            logger.error("freqUse is null, should not happen");
            return;
        }

        HashMap<String, Object> gs = new HashMap<>();
        List<String> gl = new ArrayList<>();
        // getLevel is used here as the child count; each child becomes one JSON string, so "list"
        // is an array of JSON-encoded strings, not of objects.
        for (int i = 0; i < freqTree.getLevel(); i++) {
            SymbolTree gui = freqTree.getChildAt(i);
            HashMap<String, String> gitv = buildGroupUriMap(gui.getCode());
            gl.add(new Gson().toJson(gitv));
        }
        gs.put("list", gl);
        GsonBuilder gb = new GsonBuilder();
        String uData = gb.create().toJson(gs).toString();

        AppConfig bi = com.garnebex.djcore.data.AppContextHolder.getAppBuildInfo();

        SystemStatus ss = mAppSvcHost.getSystemStatus();
        QuoteServiceApi sv = WebServiceHelper.getDataModel();
        // The last known revision goes with the upload, and the uploading flag stays set until
        // either callback clears it.
        String userToken = UserDataVersionManager.getInstance().getLastVersion(NotifyType.FavoriteQuoteGroup);
        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, true);
        sv.setFreqUsedQuote(userToken, bi.getAppID(), ss.getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc, uData, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The new revision comes from the response header, read without regard to
                        // case.
                        String bodyToken = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, bodyToken);
                        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, false);
                        com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "FREQACT"));
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, "FREQACT")));
                    }

                    @Override
                    public void onError(HttpError error) {
                        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, false);
                        ErrorInfo errorResult = DjHelper.toErrorResult(error);
                        logger.info("{}", errorResult);
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, "FREQACT")));
                    }
                });
    }

    private void removeRetryTask(String fetchKey) {
        Runnable fetchRetyTask = mFetchRetryPool.get(fetchKey);
        if (fetchRetyTask != null) {
            logger.debug("Remove Schedule Runnable Task {}", fetchKey);
            mRetryScheduleHandler.removeCallbacks(fetchRetyTask);
            // The runnable is removed from the handler as well as from the pool, so a cancelled
            // retry never runs.
            mFetchRetryPool.remove(fetchKey);
        }
    }

    /**
     * 將各子群組的代碼清單組成 List XML 字串
     */
    public String buildGroupXml(SymbolTree tree) {
        String out = "";
        for (int loopLoop = 0; loopLoop < tree.getLevel(); loopLoop++) {
            SymbolTree item = tree.getChildAt(loopLoop);
            List<Pair2<String, String>> pvs = item.getPairs();
            List<String> joinPVs = new ArrayList<>();
            for (Pair2<String, String> p2 : pvs) {
                // A non-empty code wins; otherwise the name is written with a trailing ":", the
                // form updateSymbolGroupItems reads back. A pair with both parts empty is left
                // out.
                if (!p2.first.isEmpty()) {
                    joinPVs.add(p2.first);
                } else if (!p2.second.isEmpty()) {
                    String key = p2.second;
                    joinPVs.add(key + ":");
                }
            }
            String joinStr = TextUtils.join(",", joinPVs);
            // Only the joined value is escaped; ID, Name and Flag go into the attributes
            // unchanged.
            String itemXml = DjHelper.escapeXml(joinStr);
            out += String.format("<List ID=\"%s\" Name=\"%s\" Value=\"%s\" Flag=\"%s\"/>",
                                 item.getCode(), item.getTitle(), itemXml, item.getUrl());
        }
        return out;
    }

    private SymbolTree findSidebarGroup(String szTVerTarget) {
        SymbolTreeInfo gt = mGroupTableAll.get(DataCategory.Sidebar);
        // The Sidebar table must already be loaded; a null table here throws.
        SymbolTree git = gt.findItem(szTVerTarget);
        return git;
    }

    private HashMap<String, String> buildGroupUriMap(String szTVerTarget) {
        SymbolTree git = findSidebarGroup(szTVerTarget);
        SymbolType st = new SymbolType(szTVerTarget);
        String szType = String.format("%d", st.mType.getVersionCode());
        String szId;
        if (szTVerTarget.equals("RECENTSYMBOL")) {
            szType = "1";
            szId = "0";
        } else {
            // Commas in the code become dashes in the id, for example "A,B" becomes "A-B".
            szId = szTVerTarget.replace(",", "-");
            switch (st.mType) {
            case SL_TW:
            case SL_HK:
            case SL_CN:
                szType = "8";
                break;
            // A category group with remark "OptSelect" is type 5, any other non-null remark type
            // 4; with no remark the type keeps its version code.
            case CATEGORY: {
                String szRemark = git.getRemark();
                if (szRemark != null) {
                    szType = szRemark.equals("OptSelect") ? "5" : "4";
                }
                break;
            }
            default:
                break;
            }
        }

        HashMap<String, String> mapSymbol = new HashMap<>();
        // RECENTSYMBOL and every other code must have a sidebar entry, since git is read without a
        // null check.
        mapSymbol.put("name", git.getTitle());
        mapSymbol.put("uri", String.format("type=%s&id=%s", szType, szId));
        return mapSymbol;
    }

    private void clearPortfolioData() {
        // Every user data revision is reset to "0" before the group data is cleared and reloaded.
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.SymbolHistory, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, "0");
        mWarrantSearchConditionHost.resetWarrantConditions();

        List<SymbolTree> pgList = findGroupsByName("PORTFOLIO");
        if (pgList.size() == 0) {
            return;
        }

        for (SymbolTree pg : pgList) {
            if (pg.getChildren() == null) {
                continue;
            }
            // The per-group symbol lists are removed along with the tree children so the reload
            // below starts with no stale portfolio items.
            for (SymbolTree git : pg.getChildren()) {
                mSymbolGroupAll.remove(git.getCode());
            }
            pg.clear();
        }

        loadPortfolio();
        loadSymbolHistory();
        loadFavoriteQuotes();
    }
}

package com.garnebex.djdatasvc.SymbolService;

import android.os.Handler;
import android.util.LruCache;
import com.garnebex.djcore.data.DataFileIds;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.event.CalendarEvent;
import com.garnebex.djcore.data.event.EventGroup;
import com.garnebex.djcore.data.event.EventGroupList;
import com.garnebex.djcore.data.event.EventItem;
import com.garnebex.djcore.data.event.EventList;
import com.garnebex.djcore.data.dbdata.SymbolList;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djdatasvc.ResourceIds;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolDataHolder;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJCustomGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBEvent2;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBRelation;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBWarrant;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroupList;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EEvent2Item;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ERelationItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ERelationItemGroup;
import com.garnebex.djdatasvc.SymbolService.cache.CacheManager;
import com.garnebex.djdatasvc.SymbolService.listsync.SymbolListCallback;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import dj.util.DateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pkts.UserDataUpdatePacket;

public class SymbolDataManager
        implements DataManager, ConditionManager.Callback, SymbolListCallback {

    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
    private DataProvider mAppSvcHost = null;
    private CacheManager mSymbolLru = new CacheManager();
    private LruCache<String, String> mWarrantRetryCache = new LruCache<>(8);
    private LruCache<String, String> mRelationRetryCache = new LruCache<>(8);
    private LruCache<String, String> mEventRetryCache = new LruCache<>(8);
    private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Runnable> mFetchRetryPool = new ConcurrentHashMap<>();
    private Handler mRetryScheduleHandler = new Handler();
    private HashMap<String, Object> mDBData = null;
    private LinkedHashMap<String, SymbolTree> mPortfolioGroups = new LinkedHashMap<>();
    private String mDataSet;
    private ArrayList<String> mPortfolioSidebarExtensionGroupTypeID = new ArrayList<>();

    protected DataUpdateListener mWrapper = null;

    public interface DataUpdateListener {

        boolean accept(DefaultSymbolGroup group);
        boolean accept(UserDataUpdatePacket pkt);
        boolean isEnabled();

    }

    public Quotable fetchSymbolData(final String symbolID, final MarketType marketID, final int dbtype) {

        // Created lazily on the first fetch; attachDbData and the load methods assume it exists,
        // so they must not run before this.
        if (mDBData == null)
            mDBData = new HashMap<String, Object>();

        // Key is "<symbolID>_<dbtype>", e.g. "2330_48". The query callbacks store under the same
        // key, so both must keep this format.
        String cachekey = buildCacheKey(symbolID, dbtype);
        SymbolDataHolder quotable = new SymbolDataHolder(symbolID, marketID, dbtype, cachekey);
        // The holder is registered in the LRU under its cache key before any load starts.
        mSymbolLru.flashCache(SymbolDataHolder.class.getSimpleName(), cachekey);
        // Only dbtype 48, 49 and 51 start a load; any other type returns a holder with no data
        // attached and no request made.
        if (dbtype == 48) {
            loadWarrantData(quotable, cachekey, symbolID, marketID, dbtype);
        } else if (dbtype == 49) {
            loadRelationData(quotable, cachekey, symbolID, marketID, dbtype);
        } else if (dbtype == 51) {
            loadEventData(quotable, cachekey, symbolID, marketID, dbtype);
        }
        return quotable;
    }

    String buildCacheKey(String symbolID, int dbtype) {

        StringBuffer buffer = new StringBuffer()
                .append(String.format("%s_%d", symbolID, dbtype));
        return buffer.toString();

    }

    void loadWarrantData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        // Cached data is used only while the server time has passed neither... rather, a fresh
        // query is made when isServerTimeBefore reports true for the expiry, otherwise the cached
        // list is attached to the holder.
        SymbolList symbolList = (SymbolList) mDBData.get(cachekey);
        if (symbolList != null && symbolList.getExpires() != null) {
            String expires = symbolList.getExpires();
            // An empty expiry string, or one that fails to parse as yyyyMMdd-HHmmss, neither
            // attaches data nor queries, so the holder stays empty until the entry is replaced.
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryWarrant(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(symbolList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryWarrant(symbolID, marketID, dbtype);
        }

    }

    void queryWarrant(final String symbolID, final MarketType marketID, final int dbtype) {

        // The retry key concatenates symbol, market and dbtype with no separator, unlike
        // buildCacheKey; it is shared with mFetchRetryPool across warrant, relation and event
        // queries.
        final String queryKey = symbolID + marketID + dbtype;
        // Marks the query as wanted; a scheduled retry runs only while this entry is still in the
        // 8-entry LRU, so an entry evicted by newer queries silently cancels its retry.
        if (mWarrantRetryCache.get(queryKey) == null) {
            mWarrantRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().requestWarrant(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Clears any pending retry before parsing, so a parse failure below does not
                    // schedule another attempt.
                    removeRetryTask(queryKey);

                    DJDBWarrant retData = DjHelper.readXml(DJDBWarrant.class, response.getStream());
                    // A response missing Expires or Data leaves the old cached entry unchanged,
                    // but listeners are still notified.
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<String> items = null;
                        if (retData.Data.Item != null && retData.Data.Item.V2 != null) {
                            // V2 is a comma-separated list, e.g. "A,B,C" gives three items; with
                            // no V2 the list is stored as null.
                            String[] values = retData.Data.Item.V2.split(",");
                            items = new ArrayList<String>(Arrays.asList(values));
                        }
                        SymbolList newSymbolList = new SymbolList(retData.Expires, items);
                        mDBData.put(buildCacheKey(symbolID, dbtype), newSymbolList);
                    }

                    logger.debug("queryWarrant fire success notify");
                    // Listeners are notified on success, on parse failure and on network error
                    // alike, so they must re-read the cache rather than assume new data.
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                }
            }

            @Override
            public void onError(ServiceException e) {
                ErrorInfo errInfo = DjHelper.toErrorResult(e);
                logger.info("{}", errInfo);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                // At most one pending retry per query key; repeated errors before it fires do not
                // stack further tasks.
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the handler's thread after NetworkConfig.RetryInterval; it
                            // removes itself from the pool before re-querying so a new error can
                            // schedule the next retry.
                            if (mWarrantRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Warrant Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryWarrant(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    void loadRelationData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        EventGroupList groupList = (EventGroupList) mDBData.get(cachekey);
        if (groupList != null && groupList.getExpires() != null) {
            String expires = groupList.getExpires();
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryRelation(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(groupList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryRelation(symbolID, marketID, dbtype);
        }
    }

    void queryRelation(final String symbolID, final MarketType marketID, final int dbtype) {

        final String queryKey = symbolID + marketID + dbtype;
        if (mRelationRetryCache.get(queryKey) == null) {
            mRelationRetryCache.put(queryKey, queryKey);
        }


        WebServiceHelper.getDataModel().requestRelation(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    removeRetryTask(queryKey);

                    DJDBRelation retData = DjHelper.readXml(DJDBRelation.class, response.getStream());
                    // Each item group becomes one EventGroup; an ItemGroup list absent from the
                    // response yields an empty group list rather than null.
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<EventGroup> items = new ArrayList<EventGroup>();
                        if (retData.Data.ItemGroup != null) {
                            for (ERelationItemGroup group : retData.Data.ItemGroup) {
                                EventGroup eventGroup = new EventGroup(group.V1);
                                // Assumes every group has an Item list; a null one throws and is
                                // caught below, leaving the cache unchanged.
                                for (ERelationItem item : group.Item) {
                                    eventGroup.addItem(new EventItem(item.V1, item.V2));
                                }
                                items.add(eventGroup);
                            }
                        }
                        EventGroupList newDBData = new EventGroupList(retData.Expires, items);
                        mDBData.put(buildCacheKey(symbolID, dbtype), newDBData);
                    }

                    logger.debug("queryRelation fire success notify");
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                }

            }

            @Override
            public void onError(ServiceException e) {
                ErrorInfo errInfo = DjHelper.toErrorResult(e);
                logger.info("{}", errInfo);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            if (mRelationRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Relation Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryRelation(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    void loadEventData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        EventList eventList = (EventList) mDBData.get(cachekey);
        if (eventList != null && eventList.getExpires() != null) {
            String expires = eventList.getExpires();
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryEvent2(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(eventList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryEvent2(symbolID, marketID, dbtype);
        }

    }

    void queryEvent2(final String symbolID, final MarketType marketID, final int dbtype) {

        final String queryKey = symbolID + marketID + dbtype;
        if (mEventRetryCache.get(queryKey) == null) {
            mEventRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().requestEvent2(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    removeRetryTask(queryKey);

                    DJDBEvent2 retData = DjHelper.readXml(DJDBEvent2.class, response.getStream());
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<CalendarEvent> data = new ArrayList<CalendarEvent>();
                        if (retData.Data.Item != null) {
                            for (EEvent2Item item: retData.Data.Item) {
                                data.add(new CalendarEvent(item.D, item.V1, item.V2, item.Color));
                            }
                        }
                        EventList eventList = new EventList(retData.Expires, data);
                        mDBData.put(buildCacheKey(symbolID, dbtype), eventList);
                    }

                    logger.debug("queryEvent2 fire success notify");
                    // Unlike the warrant and relation queries, event notifications carry no symbol
                    // ID.
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                }
            }

            @Override
            public void onError(ServiceException e) {
                ErrorInfo errInfo = DjHelper.toErrorResult(e);
                logger.info("{}", errInfo);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            if (mEventRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Event2 Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryEvent2(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    /**
     * The quotable must be a SymbolDataHolder made by fetchSymbolData; any other type throws
     * ClassCastException. Close failures are logged, not rethrown.
     */
    public void closeSymbolData(Quotable quotable) {

        try {
            ((SymbolDataHolder)quotable).close();
        } catch (IOException e) {
            logger.error("{}", e);
        }

    }

    /**
     * Attaches whatever is cached under the key, or null if nothing is; the caller must use a key
     * from buildCacheKey.
     */
    public void attachDbData(Quotable quotable, String cachekey) {

        ((SymbolDataHolder)quotable).setData(mDBData.get(cachekey));
    }

    public void parseCustomList(DataCategory category, DJCustomGroup group) {
        logger.debug("parseCustomList {} {}", category, group);

        // Only the first list is used; an empty mGroupList throws here before any category state
        // is touched.
        DJGroupList groupList = group.mGroupList.get(0); // assume one list

        String groupCategoryName = getGroupCategoryName(category);
        DefaultSymbolGroup newSymbolGroup = new DefaultSymbolGroup();
        newSymbolGroup.setKind(SymbolTree.NodeKind.SymbolGroup);
        // Every group is handed to setTarget on the same parent, so the tree keeps whatever
        // setTarget accumulates per call, in document order.
        for (DJGroup djGroup: groupList.mGroups) {
            DefaultSymbolGroup symbolGroup = buildGroup(djGroup);
            symbolGroup.setKind(SymbolTree.NodeKind.SymbolGroup);
            newSymbolGroup.setTarget(symbolGroup);
        }

        SymbolTreeInfo treeInfo = new SymbolTreeInfo(groupCategoryName, newSymbolGroup);
        // Expiry time for the category's tree is taken from the first list only; any further lists
        // in the custom group are never read.
        treeInfo.ExpireTime = groupList.Expires;
        mGroupTableAll.put(category, treeInfo);

        if (category == DataCategory.SidebarPortfolio) {

            DataStorage storage = mAppSvcHost.getDataStorage();
            // The extension file is parsed only when storage reports it expired; otherwise group
            // type IDs gathered by earlier calls stay in place and new ones are appended, so the
            // same ID can be listed more than once across calls.
            if (storage.isExpired(DataFileIds.getPortfolioSidebarExtensionName())) {
                InputStream stream = storage.openStream(DataFileIds.getPortfolioSidebarExtensionName());
                if (stream != null) {
                    try {
                        DJCustomGroup customGroup = DjHelper.readXml(DJCustomGroup.class, stream);
                        DJGroupList listGroup = customGroup.mGroupList.get(0);
                        for (DJGroup dj : listGroup.mGroups) {
                            // AUTOSTRATEGY is built into the sidebar tree directly; every other ID
                            // is kept only as a group type to query later in
                            // refreshExtensionGroups.
                            if (!dj.ID.equals("AUTOSTRATEGY")) {
                                mPortfolioSidebarExtensionGroupTypeID.add(dj.ID);
                            } else {
                                DefaultSymbolGroup symbolGroup = buildGroup(dj);
                                newSymbolGroup.setTarget(symbolGroup);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("{}", e);
                    }
                }
            }

            // Read into a local first so a concurrent reset of mWrapper to null between the check
            // and the call cannot throw.
            DataUpdateListener wrapper = mWrapper;
            if (wrapper != null) {
                wrapper.accept(newSymbolGroup);
            }
        }
        // Runs for every category, after the tree has been stored in mGroupTableAll, so the
        // refresh steps see the new tree.
        refreshGroupsFor(category);
    }

    private void refreshGroupsFor(DataCategory groupType) {
        switch (groupType) {
            case Sidebar:
                this.loadFavoriteQuotes();
                updateRecentSymbols();
                break;
            // SidebarPortfolio first queues its extension group types, then takes the same
            // portfolio, inventory and auto-strategy updates as the trade and search categories.
            case SidebarPortfolio:
                this.refreshExtensionGroups();
                // falls through to the shared group updates
            case SymbolSearch:
            case SymbolTradeStockEmg:
            case SymbolTradeStock:
            case SymbolTradeEmg:
            case SymbolTradeHK:
            case SymbolTradeUS:
            case SymbolTradeCN:
            case SymbolTradeSH:
            case SymbolTradeSZ:
            case SymbolTradeSHSZ:
            case SymbolTradeJP:
            case SymbolTradeOversea:
                updatePortfolioGroups();
                reloadInventory();
                updateAutoStrategyGroups();
                break;
            default:
                break;
        }
    }

    private void updateRecentSymbols() {

        String groupName = "RECENTSYMBOL";
        List<SymbolTree> recntlyGroup = this.findGroupsByName(groupName);
        // When RECENTSYMBOL is already a known group, every matching node becomes a list;
        // otherwise only the first one is changed.
        if (recntlyGroup.size() > 0) {
            if (mSymbolGroupAll.containsKey(groupName)) {

                for (SymbolTree symbolTree : recntlyGroup) {
                    symbolTree.setKind(SymbolTree.NodeKind.SymbolList);
                }
            } else {

                recntlyGroup.get(0).setKind(SymbolTree.NodeKind.SymbolList);

                //Load default data for symbol history
                UserDataVersionManager versionManager = UserDataVersionManager.getInstance();
                String version = versionManager.getLastVersion(NotifyType.SymbolHistory);
                // Default recent symbols are loaded only when no history version exists yet, so
                // user history is never overwritten.
                if (version.equalsIgnoreCase("0")){
                    this.loadRecentSymbols();
                }
            }
        }
    }

    private void updatePortfolioGroups() {

        String groupName = "PORTFOLIO";
        List<SymbolTree> parentNodes = findGroupsByName(groupName);
        if (parentNodes.size() > 0) {

            SymbolTree portfolio = null;
            for (SymbolTree tree : parentNodes) {
                // A PORTFOLIO node with children is the source; empty ones share its child list
                // and each posts a Group event.
                if (tree.getChildren().size() > 0) {
                    portfolio = tree;
                    break;
                }
            }

            if (portfolio != null) {
                for (SymbolTree tree : parentNodes) {
                    if (tree.getChildren().size() == 0) {
                        tree.setChildren(portfolio.getChildren());
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupName));
                    }
                }
            } else {
                // With no populated node, cached portfolio groups are attached if any exist,
                // otherwise they are loaded.
                if (mPortfolioGroups.size() > 0) {
                    this.attachPortfolioGroups();
                } else {
                    this.loadPortfolio();
                }
            }
        }
    }

    private void updateAutoStrategyGroups() {

        String groupName = "AUTOSTRATEGY";
        List<SymbolTree> parentNodes = findGroupsByName(groupName);
        if (parentNodes.size() > 0) {

            SymbolTree autoStrategy = null;
            for (SymbolTree tree : parentNodes) {
                // An AUTOSTRATEGY node counts as filled only with more than one child; nodes with
                // exactly one child take the filled node's children.
                if (tree.getChildren().size() > 1) {
                    autoStrategy = tree;
                    break;
                }
            }

            if (autoStrategy != null) {
                for (SymbolTree tree : parentNodes) {
                    if (tree.getChildren().size() == 1) {
                        tree.setChildren(autoStrategy.getChildren());
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupName));
                    }
                }
            } else {

                // With no filled node, the ALL_STRATEGY group is first reset to empty under its
                // localized title, then strategies are loaded.
                this.updateSymbolGroupItems("ALL_STRATEGY", ThemeManager.getInstance().getUIText(ResourceIds.StringIds.string_TRA_AllAutoStrategy), new ArrayList<>());
                loadAutoStrategies();
            }
        }

    }

    private void refreshExtensionGroups(){
        if (mPortfolioSidebarExtensionGroupTypeID.size() == 0)
            return;

        for (String groupType: mPortfolioSidebarExtensionGroupTypeID) {
            this.queryGroupType(groupType);
        }
    }
}

package com.garnebex.djdatasvc.SymbolService;
import android.text.TextUtils;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.Component.BrokerInfoMap;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeFutureInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeOptionInfoData;
import com.garnebex.djdatasvc.SymbolService.alert.AlertConditionProvider;
import com.garnebex.djdatasvc.SymbolService.alert.AlertService;
import com.garnebex.djdatasvc.SymbolService.alert.AlertSubscribeProvider;
import com.garnebex.djdatasvc.SymbolService.cache.CacheManager;
import com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataHost;
import com.garnebex.djdatasvc.SymbolService.query.SymbolQueryBuilder;
import com.garnebex.djdatasvc.SymbolService.query.SymbolSearchFilter;
import com.garnebex.djdatasvc.SymbolService.warrant.WarrantSearchConditionManager;
import com.garnebex.djdatasvc.SymbolService.listsync.PortfolioService;
import com.garnebex.djdatasvc.SymbolService.listsync.SymbolListCallback;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pkts.MinTickUpdatePacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SunRisePacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickUpdatePacket;
import pkts.UserDataUpdatePacket;

/**
 * Serves as the data manager for symbol groups, portfolios, warrant conditions and alerts, and as
 * the callback target for both the condition manager (onDone) and the portfolio service
 * (onDataLoaded, onDataUpdated, onComplete, onError).
 */
public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback {
    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);

    @Override
    public FieldQuery getQuoteCache() {
        return new SymbolQueryBuilder();
    }

    @Override
    public ConditionManager getMarketData() {
        return mWarrantSearchConditionHost;
    }

    @Override
    public void onDone() {
        // Runs once warrant conditions are ready. It renames the Sidebar's WARRANT children from
        // their conditions, then posts a GroupItems event for each matching child and a single
        // Group event for WARRANT.
        SymbolTreeInfo tree = mGroupTableAll.get(DataCategory.Sidebar);
        if (tree != null) {
            SymbolTree warrant = tree.findItem("WARRANT");
            if (warrant != null) {
                for (SymbolTree child : warrant.getChildren()) {
                    if ("WarrantSelect".equalsIgnoreCase(child.getPair().getParent())
                        || "WARRANTBROKER".equalsIgnoreCase(child.getPair().getType())
                        || "WARRANTSYMBOL".equalsIgnoreCase(child.getPair().getType())) {
                        // The child's type doubles as the condition code. GroupItems is still
                        // posted when no condition is found.
                        String code = child.getPair().getType();
                        ConditionList condition = mWarrantSearchConditionHost.findCondition(code);
                        if (condition != null) {
                            if ("WarrantSelect".equalsIgnoreCase(child.getPair().getParent())) {
                                // Only WarrantSelect children take the condition's name, and only
                                // when that name is non-empty, so an existing name is not wiped.
                                if (condition.Name != null && !condition.Name.isEmpty()) {
                                    child.getPair().Name = condition.Name;
                                }
                            }
                        }
                        DataEvent e = new DataEvent(DataEventKind.GroupItems, code);
                        EventBus.post(e);
                    }
                }
                DataEvent e = new DataEvent(DataEventKind.Group, "WARRANT");
                EventBus.post(e);
            }
        }
    }

    private SymbolPacketHandler mCHHost = null;
    private CacheManager mSymbolLru = new CacheManager();
    private SymbolDataHost mSymbolDataHost = new SymbolDataHost();
    private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
    private HashMap<DataCategory, String> mCustomGroupMapping = new HashMap<>();
    private HashMap<String, Object> mDBData = null;
    private List<ScriptRef> mFavIndivatorDataList = null;
    private List<ScriptLink> mChartFavIndivatorDataList = null;
    private DJTradeFutureInfoData mInfoFutureTrade = null;
    private DJTradeOptionInfoData mInfoOptionIndex = null;
    private DJTradeOptionInfoData mInfoOptionStock = null;
    private Map<String, String> mOptionGroupIDCIDMap = null;
    private BrokerInfoMap mEmgBrokerTable = null;
    private LinkedHashMap<String, SymbolTree> mPortfolioGroups = new LinkedHashMap<>();
    private PortfolioService mPortfolioSvc = new PortfolioService(this);
    private WarrantSearchConditionManager mWarrantSearchConditionHost = new WarrantSearchConditionManager();
    private AlertService mAlertSvc = new AlertService();
    private AlertConditionProvider mAlertConditionSvc = new AlertConditionProvider();
    private AlertSubscribeProvider mAlertSubscribeSvc = new AlertSubscribeProvider();
    private LinkedList<DataCategory> mProcessGroupBundleFileList = new LinkedList<>();

    public RowLoader createSearchHost() {
        return new SymbolSearchFilter();
    }

    private void addPortfolioList(DJPortfolioList data) {
        if (data == null) {
            return;
        }
        // Value holds comma-separated symbols. An empty Value becomes a single empty string, not
        // an empty list.
        String[] symbols = data.Value.split(",");
        List<String> list = Arrays.asList(symbols);
        updateSymbolGroupItems(data.ID, data.Name, list);
    }

    /**
     * The old portfolio groups are cleared before the size check, so an empty load still leaves no
     * groups. Only the first symbol list is read.
     */
    private void loadPortfolioLists(DJSymbolListData xmlData) {
        mPortfolioGroups.clear();
        if (xmlData.symbolLists.size() == 0) {
            return;
        }
        for (DJPortfolioList list : xmlData.symbolLists.get(0).portfolioLists) {
            GroupInfo group = new GroupInfo(list.ID, list.Name);
            // Groups with no flag get "0", so a later flag lookup always has a value.
            if (!DjHelper.isNullOrEmpty(list.Flag)) {
                group.setFlag(list.Flag);
            } else {
                group.setFlag("0");
            }
            DefaultSymbolGroup tree = new DefaultSymbolGroup(group);
            tree.setKind(SymbolTree.NodeKind.SymbolList);
            mPortfolioGroups.put(tree.getCode(), tree);
            addPortfolioList(list);
        }
        attachPortfolioGroups();
        EventBus.post(new DataEvent(DataEventKind.Group, "PORTFOLIO"));
    }

    @Override
    public void onDataLoaded(LinkedList<SymbolTree> data) {
        // This is a full reload: the old groups are dropped before the new set is attached.
        // onDataUpdated then posts GroupItems for each item.
        mPortfolioGroups.clear();
        for (SymbolTree item : data) {
            mPortfolioGroups.put(item.getCode(), item);
        }
        attachPortfolioGroups();
        EventBus.post(new DataEvent(DataEventKind.Group, "PORTFOLIO"));
        onDataUpdated(data);
    }

    @Override
    public void onDataUpdated(LinkedList<SymbolTree> data) {
        logger.debug("onPortfolioItemChanged {}", data);
        // The map is keyed by code, so an updated item replaces the group with the same code and
        // keeps its place in insertion order.
        for (SymbolTree item : data) {
            mPortfolioGroups.put(item.getCode(), item);
        }
        attachPortfolioGroups();
        // Attach runs before any GroupItems event is posted, so listeners see groups already in
        // place.
        for (SymbolTree item : data) {
            mSymbolGroupAll.put(item.getCode(), item);
            logger.debug("onPortfolioItemChanged DJEvtMsgSymbol.Kind.GroupItems {} {}", item.getCode(), item.getPairs());
            EventBus.post(new DataEvent(DataEventKind.GroupItems, item.getCode()));
        }
    }

    @Override
    public void onComplete() {
        EventBus.post(new DataEvent(DataEventKind.WebAPIResponse, Pair2.of(true, "PORTFOLIO")));
    }

    @Override
    public void onError(ErrorInfo error) {
        logger.error("{}", error);
        EventBus.post(new DataEvent(DataEventKind.WebAPIResponse, Pair2.of(false, "PORTFOLIO")));
    }

    public void onUserDataUpdate(UserDataUpdatePacket packet) {
        // A registered, non-null listener may take the packet first; when its accept returns true,
        // none of the handling below runs.
        if (mWrapper != null && mWrapper.accept(packet)) {
            return;
        }
        String lastUpdate = packet.m_lastUpdate;
        // parseInt runs outside the try below, so a missing or non-numeric m_userdata_type throws
        // out of this method instead of being logged and dropped.
        int typeValue = Integer.parseInt(packet.m_userdata_type);
        NotifyType type = NotifyType.None;
        try {
            type = NotifyType.fromValue(typeValue);
        } catch (Exception e) {
            logger.error("{}", e);
            logger.error("Unknown UserDataChangeType {}", typeValue);
            return;
        }
        switch (type) {
            // Versioned types reload only when UserDataVersionManager reports a new lastUpdate for
            // that type; an unchanged version returns early and skips the postUserDataUpdate at
            // the end.
            case Portfolio:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                String kind = packet.m_fileType;

                SymbolDataManager.getInstance().loadPortfolio();
                break;
            case FavoriteQuoteGroup:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().loadFavoriteQuotes();
                break;
            case SymbolHistory:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().loadSymbolHistory();
                break;
            // Push message defines and subscriptions reload on every packet, with no version
            // check.
            case PushMsgDefine:
                SymbolDataManager.getInstance().getPushDataCenter().loadDefines(null, true);
                break;
            case PushMsgSubscribe:
                // With no file type given, the subscription kind falls back to SC_Sensor.
                PushMsgType pushType = PushMsgType.SC_Sensor;
                if (!DjHelper.isNullOrEmpty(packet.m_fileType)) {
                    pushType = PushMsgType.fromValue(packet.m_fileType);
                }
                SymbolDataManager.getInstance().getPushDataCenter().loadSubscriptions(pushType);
                break;
            case AutoStrategy:
                SymbolDataManager.getInstance().loadAutoStrategies();
                break;

            case FavIndicator:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                kind = packet.m_fileType;
                // Only the exact file type "FavIndicator.xml@TickIndicator" reloads the chart
                // favorites list; every other value, including empty, reloads the general
                // favorites list.
                if (!DjHelper.isNullOrEmpty(kind) && kind.compareTo("FavIndicator.xml@TickIndicator") == 0) {
                    SymbolDataManager.getInstance().loadChartFavIndicatorData();
                } else {
                    SymbolDataManager.getInstance().loadFavIndicatorData();
                }
                break;

            case OptionSearchCondition:
                // The file type is expected as two parts split on "@". Any other shape refreshes
                // all conditions, and only the second part is version-checked and selected.
                String[] arWarrant = TextUtils.split(packet.m_fileType, "@");
                if (arWarrant == null || arWarrant.length != 2) {
                    SymbolDataManager.getInstance().getMarketData().refresh();
                    break;
                }
                if (!UserDataVersionManager.getInstance().isVersionChanged(arWarrant[1], lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().getMarketData().setSelected(arWarrant[1]);
                break;
            // Alert packets go straight to the alert service and return here, so no user data
            // update is posted for them.
            case Alert:
                if (mAlertSvc != null) {
                    mAlertSvc.onUserDataUpdate(packet);
                }
                return;
            default:
                break;
        }

        // Reached only by types that did not return early; the posted array is the notify type
        // followed by its lastUpdate.
        SymbolDataManager.getInstance().postUserDataUpdate(new Object[]{type, lastUpdate});
        logger.debug("SvcChannel {}", type);
    }

    public interface DataUpdateListener {
        boolean isEnabled();
        boolean accept(UserDataUpdatePacket packet);
        boolean accept(DefaultSymbolGroup group);
    }

    protected DataUpdateListener mWrapper = null;


    @Override
    public AlertController getSession() {
        return mAlertSvc;
    }

    @Override
    public AlertDataSource getAccountManager() {
        return mAlertConditionSvc;
    }

    @Override
    public AlertRepository getOrderManager() {
        return mAlertSubscribeSvc;
    }

    @Override
    public void addRequest(SymbolTree request) {

    }

    @Override
    public void addResult(StockDetail result) {

    }

    @Override
    public ConcurrentHashMap<String, SymbolTree> getRequestMap() {
        return mSymbolGroupAll;
    }

    public void notifyCHHost(String symbol) {
        if (mCHHost != null) {
            mCHHost.sendGetQuote(symbol);
        }
    }

    public boolean handleSymbolUpdate(String symbol) {
        // A market server switch drops the connection and clears queued messages and quote data,
        // so quotes from the old server are not applied after the switch. mCHHost must be set by
        // then, since it is used here without a null check.
        if (ServerManager.switchWebServer(symbol)) {
            WebServiceHelper.resetModels();
        }
        boolean ret = ServerManager.switchMarketServer(symbol);
        if (ret) {
            NetManager.getInstance().disconnect(true);
            mCHHost.clearMessageQueue();
            DJQuoteService.getInstance().prepareRemoveAllQuoteData();
        }
        return ret;
    }

    public void onSymInfoUpdate(SymInfoUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postSymInfoUpdate(packet);
        }
    }

    public void onQuoteUpdate(QuoteUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postQuoteUpdate(packet);
        }
    }

    public void onTickUpdate(TickUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postTickUpdate(packet);
        }
    }

    public void onMinTickUpdate(MinTickUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postMinTickUpdate(packet);
        }
    }

    public void onTickHistUpdate(TickHistUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postTickHistUpdate(packet);
        }
    }

    public void onPVHUpdate(PVHUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postPVHUpdate(packet);
        }
    }

    protected void onSunRiseUpdate(SunRisePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postSunRise(packet);
        }
    }

    @Override
    public void setTimeRange(String symbolID, int tradeDate, int trange) {
        // This builds a local SunRise packet that carries only the trade date under key 3 and the
        // time range under key 6. It goes straight to the data host without any network call.
        SunRisePacket packet = new SunRisePacket();
        packet.m_id = symbolID;
        packet.m_tdate = tradeDate;
        packet.m_data = new SunRisePacket.Data();
        packet.m_data.put(3, tradeDate);
        packet.m_data.put(6, trange);
        mSymbolDataHost.postSunRise(packet);
    }

    @Override
    public void setOption(String symbolID, MarketType marketType) {
        // The market type is sent as its numeric value in string form. A null response or an empty
        // body is logged and no event is posted.
        WebServiceHelper.getDataModel().querySupportPressureTable(symbolID, Integer.toString(marketType.getValue()), new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> responseInfo) {
                if (responseInfo == null) {
                    logger.error("querySupportPressureTable responseInfo is null");
                    return;
                }
                String str = responseInfo.getData();
                if (str == null || str.isEmpty()) {
                    logger.error("querySupportPressureTable  responseInfo.getResult() {}", str);
                    return;
                }
                EventBus.post(new DataEvent(DataEventKind.SupportPressureTable, str));
            }

            @Override
            public void onError(ServiceException e) {
                logger.error("{}", e.getMessage());
            }
        });
    }

    /**
     * This method resets every cache, table and list. Fields that are re-created lazily are set to
     * null, while the final fields are only cleared.
     */
    public void release() {
        clearSymbolData();
        initSymbolLru();
        if (mEmgBrokerTable != null) {
            mEmgBrokerTable.release();
            mEmgBrokerTable = null;
        }
        if (mSymbolLru != null) {
            mSymbolLru.clearAll();
        }
        if (mDBData != null) {
            mDBData.clear();
            mDBData = null;
        }
        // Each tree is cleared before the map is emptied, so that nodes still held elsewhere lose
        // their children as well.
        if (mGroupTableAll != null) {
            for (SymbolTreeInfo table : mGroupTableAll.values()) {
                table.clearTree();
            }
            mGroupTableAll.clear();
        }
        if (mSymbolGroupAll != null) {
            mSymbolGroupAll.clear();
        }
        if (mCustomGroupMapping != null) {
            mCustomGroupMapping.clear();
        }
        if (mOptionGroupIDCIDMap != null) {
            mOptionGroupIDCIDMap.clear();
            mOptionGroupIDCIDMap = null;
        }
        if (mFavIndivatorDataList != null) {
            mFavIndivatorDataList.clear();
            mFavIndivatorDataList = null;
        }
        if (mChartFavIndivatorDataList != null) {
            mChartFavIndivatorDataList.clear();
            mChartFavIndivatorDataList = null;
        }
        if (mPortfolioSvc != null) {
            mPortfolioSvc.clear();
        }
        mInfoFutureTrade = null;
        mInfoOptionIndex = null;
        mInfoOptionStock = null;
        mPortfolioGroups.clear();
        mProcessGroupBundleFileList.clear();
    }
}

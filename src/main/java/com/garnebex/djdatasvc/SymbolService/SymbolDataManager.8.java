package com.garnebex.djdatasvc.SymbolService;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdateV2;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djdatasvc.DataSvcResources.StringIds;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.SymbolService.Component.EmgBrokerTable;
import com.garnebex.djdatasvc.SymbolService.Component.FutureSymbolRequest;
import com.garnebex.djdatasvc.SymbolService.Component.GroupTable;
import com.garnebex.djdatasvc.SymbolService.Component.OptionQueryManager;
import com.garnebex.djdatasvc.SymbolService.Component.TradeFutureInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeFutureInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeOptionInfoData;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolData;
import com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataHost;
import com.garnebex.djdatasvc.SymbolService.callback.SymbolListCallback;
import com.garnebex.djdatasvc.SymbolService.push.PushDataCenter;
import com.garnebex.djdatasvc.SymbolService.push.PushSensorList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorSymbolSummaryUpdatePacket;
import pkts.XsSensorSymbolSummaryUpdatePacketV2;

public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback {

    private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);

    private String mDataSet;
    private SymbolPacketHandler mCHHost = null;
    private SymbolDataHost mSymbolDataHost = new SymbolDataHost();
    private ExecutorService reloadInventoryExcutor = Executors.newSingleThreadExecutor();
    private boolean reloadInventoryLock = false;
    private Timer reloadInventoryNotifyTimer = new Timer();
    private ConcurrentHashMap<DataCategory, GroupTable> mGroupTableAll = new ConcurrentHashMap<>();
    private DJTradeFutureInfoData mInfoFutureTrade = null;
    private DJTradeOptionInfoData mInfoOptionIndex = null;
    private DJTradeOptionInfoData mInfoOptionStock = null;
    private PushDataCenter mPushDataCenter = new PushDataCenter();
    private EmgBrokerTable mEmgBrokerTable = null;
    private Object mUpdateGroupLocker = new Object();
    private LinkedList<DataCategory> mProcessGroupBundleFileList = new LinkedList<>();

    public interface DataUpdateListener {
        boolean isEnabled();

        boolean accept(DefaultSymbolGroup collection);

        boolean accept(UserDataUpdatePacket packet);
    }


    // release drops one PVH reference, otherwise one is added
    public void adjustPvhReference(Exchange exchange, String symbolId, boolean release) {
        logger.info("pvhRef {} {} {}", exchange, symbolId, release);
        SymbolData dp = mSymbolDataHost.getSymbolData(exchange, symbolId);
        // Symbols not held by mSymbolDataHost are logged and ignored, so the count is left
        // unchanged.
        if (dp == null) {
            logger.error("pvhRef({}, {}) SymbolData is null", exchange, symbolId);
            return;
        }
        String symKey = null;
        Integer refCount = dp.mRT.getRefCount();
        if (!release) {
            refCount++;
            // For example, counts 0→1 send the add key, 1→2 sends nothing, 2→1 sends nothing, and
            // 1→0 sends the release key.
            if (refCount == 1) {
                symKey = buildSymbolKey(exchange, symbolId, false);
            }
        } else {
            refCount--;
            // If release is called more often than add, the count would go below zero. It is
            // logged and clamped to 0, and the release message is still sent on that call.
            if (refCount < 0) {
                logger.error("PVH Reference count error![{} {}]", symbolId, exchange);
                refCount = 0;
            }
            if (refCount == 0) {
                symKey = buildSymbolKey(exchange, symbolId, true);
            }
        }
        dp.mRT.setRefCount(refCount);
        if (symKey != null) {
            mCHHost.sendPVHRef(symKey);
        }
    }

    public void getPvh(Exchange exchange, String symbolId, int pvType, int min, int max) {
        if (mSymbolDataHost == null) return;
        // An unsupported exchange is only logged. The request is still built and sent.
        if (!mSymbolDataHost.containsExchange(exchange)) {
            logger.error("getPvh {} not supported", exchange);
        }
        String symKey = com.garnebex.djcore.util.symbol.SymbolId.buildKey(symbolId, exchange, true);
        mCHHost.sendGetPVH(symKey, pvType, min, max);
    }

    public PvhData getSymbolData(Exchange exchange, String symbolId) {
        return mSymbolDataHost != null ? mSymbolDataHost.createPvh(exchange, symbolId) : null;
    }

    public void setSymbolData(PvhData pvh, Exchange exchange, String symbolId) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.updatePvh2(pvh, exchange, symbolId);
        }
    }

    // MARK: Δ some function for trade
    @Override
    public IContractProvider getTradeSession() {
        if (mInfoFutureTrade == null) return null;
        TradeFutureInfo ifi = new TradeFutureInfo();
        ifi.setContracts(mInfoFutureTrade.mContracts);
        return ifi;
    }

    @Override
    public ContractRepository getTradeRecord(OptionKey key, String staticCp) {
        // Option records need both index and stock option data. If either is still null, the
        // result is null.
        if (mInfoOptionIndex == null || mInfoOptionStock == null) return null;
        OptionQueryManager optionQueryManager = new OptionQueryManager();
        optionQueryManager.updateContracts(mInfoOptionIndex.mEOptionContracts, mInfoOptionStock.mEOptionContracts, key, staticCp);
        return optionQueryManager;
    }

    @Override
    public ContractRepository getTradeRecordWithFlag(OptionKey key, String month, boolean flag) {
        // The month argument is passed through as staticCp.
        ContractRepository contractRepository = getTradeRecord(key, month);
        if(contractRepository != null) {
            contractRepository.setRefreshEnabled(flag);
        }
        return contractRepository;
    }

    @Override
    public GroupFinder getUserInfo() {
        return mEmgBrokerTable;
    }

    @Override
    public void setTradeTarget(String brkId, String symbolId, ConversionListener listener) {
        FutureSymbolRequest futureRequest = new FutureSymbolRequest(mDataSet);
        futureRequest.requestMake(brkId, symbolId, listener);
    }

    @Override
    public void setTradeOption(String symbolId, ConversionListener listener) {
        FutureSymbolRequest futureRequest = new FutureSymbolRequest(mDataSet);
        futureRequest.requestSplit(symbolId, listener);
    }

    // MARK: some function must over write
    @Override
    public SensorSummaryStore parsePushResult(Map<Object, Object> data) {
        return new PushSensorList(data);
    }

    @Override
    public void releasePushMessage(SensorSummaryStore storage) {
        if (storage != null) storage.release();
    }

    // MARK: ΔΔΔ Post Packet for some data update

    public void onSensorSummaryPacket(BasePacket packet) {
        // The packet must be an XsSensorSymbolSummaryUpdatePacket, or the cast throws
        // ClassCastException.
        SymbolSummaryUpdate ssu = new SymbolSummaryUpdate((XsSensorSymbolSummaryUpdatePacket) packet);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SensorSummaryDataHistUpdate, ssu));
    }

    public void onSensorSummaryPacketV2(BasePacket packet) {
        // The packet must be an XsSensorSymbolSummaryUpdatePacketV2, or the cast throws
        // ClassCastException.
        SymbolSummaryUpdateV2 ssu = new SymbolSummaryUpdateV2((XsSensorSymbolSummaryUpdatePacketV2) packet);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SensorSummaryDataHistUpdateV2, ssu));
    }


    public void postUserDataUpdate(Object[] data) {
        EventBus.post(new DataEvent(DataEvent.DataEventKind.UserDataUpdate, data));
    }

    /**
     * Maps a category to the name that reloadInventory compares against parent codes. Categories
     * not listed here give "". The future and option categories map to "TradeFuture" and
     * "TradeOption" rather than their enum names.
     */
    public String getGroupCategoryName(DataCategory category) {
        String strCategory = "";
        switch (category) {
            case Sidebar:
                strCategory = "Sidebar";
                break;
            case SidebarPortfolio:
                strCategory = "SidebarPortfolio";
                break;
            case SymbolSearch:
                strCategory = "SymbolSearch";
                break;
            case SymbolTradeStockEmg:
                strCategory = "SymbolTradeStockEmg";
                break;
            case SymbolTradeStock:
                strCategory = "SymbolTradeStock";
                break;
            case SymbolTradeEmg:
                strCategory = "SymbolTradeEmg";
                break;
            case SymbolTradeHK:
                strCategory = "SymbolTradeHK";
                break;
            case SymbolTradeUS:
                strCategory = "SymbolTradeUS";
                break;
            case SymbolTradeCN:
                strCategory = "SymbolTradeCN";
                break;
            case SymbolTradeSH:
                strCategory = "SymbolTradeSH";
                break;
            case SymbolTradeSZ:
                strCategory = "SymbolTradeSZ";
                break;
            case SymbolTradeSHSZ:
                strCategory = "SymbolTradeSHSZ";
                break;
            case SymbolTradeJP:
                strCategory = "SymbolTradeJP";
                break;
            case SymbolTradeOversea:
                strCategory = "SymbolTradeOversea";
                break;
            case SelectSymbolFuture:
                strCategory = "TradeFuture";
                break;
            case SelectSymbolOption:
                strCategory = "TradeOption";
                break;
        }
        return strCategory;
    }

    /**
     * Maps a category to its request key, the inverse of getRequestKey. Categories not listed give
     * "".
     */
    public String getGroupCategoryKey(DataCategory category) {
        String value = "";
        switch (category) {
            case Sidebar:
                value = "GROUPCATEGORY_SIDEBAR";
                break;
            case SidebarPortfolio:
                value = "GROUPCATEGORY_SIDEBARPORTFOLIO";
                break;
            case SymbolSearch:
                value = "GROUPCATEGORY_SYMBOLSEARCH";
                break;
            case SymbolTradeStockEmg:
                value = "GROUPCATEGORY_TRADESTOCKEMG";
                break;
            case SymbolTradeStock:
                value = "GROUPCATEGORY_TRADESTOCK";
                break;
            case SymbolTradeEmg:
                value = "GROUPCATEGORY_TRADEEMG";
                break;
            case SymbolTradeHK:
                value = "GROUPCATEGORY_TRADEHK";
                break;
            case SymbolTradeUS:
                value = "GROUPCATEGORY_TRADEUS";
                break;
            case SymbolTradeCN:
                value = "GROUPCATEGORY_TRADECN";
                break;
            case SymbolTradeSH:
                value = "GROUPCATEGORY_TRADESH";
                break;
            case SymbolTradeSZ:
                value = "GROUPCATEGORY_TRADESZ";
                break;
            case SymbolTradeSHSZ:
                value = "GROUPCATEGORY_TRADESHSZ";
                break;
            case SymbolTradeJP:
                value = "GROUPCATEGORY_TRADEJP";
                break;
            case SymbolTradeOversea:
                value = "GROUPCATEGORY_TRADEOVERSEA";
                break;
            case SelectSymbolFuture:
                value = "GROUPCATEGORY_SELECTFUTURE";
                break;
            case SelectSymbolOption:
                value = "GROUPCATEGORY_SELECTOPTION";
                break;
        }
        return value;
    }

    @Override
    public DataCategory getRequestKey(String key) {
        if (key.equalsIgnoreCase("GROUPCATEGORY_SIDEBAR")) {
            return DataCategory.Sidebar;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SIDEBARPORTFOLIO")) {
            return DataCategory.SidebarPortfolio;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SYMBOLSEARCH")) {
            return DataCategory.SymbolSearch;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESTOCKEMG")) {
            return DataCategory.SymbolTradeStockEmg;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESTOCK")) {
            return DataCategory.SymbolTradeStock;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEEMG")) {
            return DataCategory.SymbolTradeEmg;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SELECTFUTURE")) {
            return DataCategory.SelectSymbolFuture;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SELECTOPTION")) {
            return DataCategory.SelectSymbolOption;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEHK")) {
            return DataCategory.SymbolTradeHK;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEUS")) {
            return DataCategory.SymbolTradeUS;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADECN")) {
            return DataCategory.SymbolTradeCN;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESH")) {
            return DataCategory.SymbolTradeSH;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESZ")) {
            return DataCategory.SymbolTradeSZ;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESHSZ")) {
            return DataCategory.SymbolTradeSHSZ;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEJP")) {
            return DataCategory.SymbolTradeJP;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEOVERSEA")) {
            return DataCategory.SymbolTradeOversea;
        } else {
            return DataCategory.Sidebar;
        }
    }

    public void startSymbolService() {
        NetManager.getInstance().suspend();
    }

    public void stopSymbolService() {
        NetManager.getInstance().resume();
    }

    public void startPushDataCenter() {
        mPushDataCenter.resetHandlers();
    }

    public void stopPushDataCenter() {
        mPushDataCenter.refreshHandlers();
    }

    /**
     * Drops only the Sidebar entry from both the pending bundle list and the group tables. Other
     * categories stay as they are.
     */
    public void removeSidebarGroup() {
        if (mProcessGroupBundleFileList != null) {
            mProcessGroupBundleFileList.remove(DataCategory.Sidebar);
        }
        if (mGroupTableAll != null) {
            mGroupTableAll.remove(DataCategory.Sidebar);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness requires a TREASURYSTOCK group. Only the first such group is checked, and it
        // must already hold a child for every account.
        List<TradeAccount> list = AccountService.getInstance().getAccountsByType(AccountType.None, null);
        List<SymbolTree> groups = findGroupsByName("TREASURYSTOCK");
        // When no TREASURYSTOCK group exists yet, this reports not ready rather than throwing.
        if(groups.size() == 0) return false;
        SymbolTree group = groups.get(0);
        for (TradeAccount acc : list) {
            if(group.findChild(acc.getRowKey()) == null) return false;
        }
        return true;
    }

    public void reloadInventory() {
        // The executor is single-threaded, so queued reloads run one after another in the order
        // submitted.
        if(reloadInventoryExcutor == null) {
            reloadInventoryExcutor = Executors.newSingleThreadExecutor();
        }
        reloadInventoryExcutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mUpdateGroupLocker) {
                    // This flag is raised while a rebuild holds mUpdateGroupLocker. The delayed
                    // notifier reads it so that no Group event is posted while a rebuild is still
                    // in progress.
                    reloadInventoryLock = true;
                    List<TradeAccount> list = AccountService.getInstance().getAccountsByType(AccountType.None, null);
                    // Rebuilds every group named "TREASURYSTOCK". Each group is cleared first, so
                    // a second run starts from an empty group rather than adding to one already
                    // built.
                    List<SymbolTree> groups = findGroupsByName("TREASURYSTOCK");
                    String allInventoryName = ThemeManager.getInstance().getUIText(StringIds.string_TRA_AllAccount);
                    boolean enableAllInventory = AppConfig.getBooleanParameter("ENABLE_ALL_INVENTORY_GROUP", true);
                    for (SymbolTree group : groups) {
                        // The parent node's code holds the category name, so every group must have
                        // a parent. It selects which account types belong under this group.
                        String category =group.getParent().getCode();
                        group.clear();
                        if(enableAllInventory) {
                            String key = "ALL_INVENTORY";
                            DefaultSymbolGroup node = new DefaultSymbolGroup(new GroupInfo(key, allInventoryName));
                            node.setKind(SymbolTree.NodeKind.SymbolList);
                            group.setTarget(node);
                        }
                        // LinkedHashSet drops duplicate pairs held by several accounts and keeps
                        // the order in which they were first added. That order then becomes the
                        // ALL_INVENTORY list.
                        Set symbols = new LinkedHashSet<>();
                        for (TradeAccount acc : list) {

                            if (category.equalsIgnoreCase("SymbolTradeStockEmg") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeStock") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeEmg") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeHK") && acc.getAccType() != AccountType.Sub) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeUS") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeCN") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSH") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSZ") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSHSZ") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeJP") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("GROUPCATEGORY_TRADEOVERSEA") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }

                            String key = acc.getRowKey();

                            // A child is created for an account only when none exists. The group
                            // was cleared above, so on each run every matching account gets a new
                            // child.
                            SymbolTree subGroup = group.findChild(key);
                            if (subGroup == null) {
                                GroupInfo groupInfo = new GroupInfo(key, TradeUtil.getBrokerDisplayName(acc));
                                DefaultSymbolGroup collection = new DefaultSymbolGroup(groupInfo);
                                collection.setKind(SymbolTree.NodeKind.SymbolList);
                                group.setTarget(collection);
                            }

                            // SymbolTradeStock and SymbolTradeEmg still get one child per account.
                            // Their holdings are never merged into ALL_INVENTORY, so in those
                            // categories that node is filled from an empty set.
                            if(enableAllInventory && !category.equalsIgnoreCase("SymbolTradeStock") && !category.equalsIgnoreCase("SymbolTradeEmg")) {
                                // The child found above is replaced by the account's inventory
                                // group, and only its pairs are merged. A null result adds
                                // nothing.
                                subGroup = createSymbolGroupItem(new SymbolType(key));
                                if (subGroup != null) {
                                    symbols.addAll(subGroup.getPairs());
                                }
                            }
                        }
                        // This runs once per group, after every account has been merged. It writes
                        // the deduplicated union under the fixed key "ALL_INVENTORY".
                        if(enableAllInventory) {
                            String key = "ALL_INVENTORY";
                            putSymbolGroup(key, allInventoryName, new ArrayList<>(symbols));
                        }
                    }
                    reloadInventoryLock = false;
                }
                // notify once, only after no rebuild is running
                reloadInventoryNotifyTimer.cancel();
                reloadInventoryNotifyTimer = new Timer();
                reloadInventoryNotifyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This check runs on the Timer thread, outside mUpdateGroupLocker. If
                        // another rebuild has started by the time it fires, the event is dropped;
                        // that rebuild schedules its own notifier when it ends.
                        if (!reloadInventoryLock) {
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "TREASURYSTOCK"));
                        }
                    }
                }, 1500);
            }
        });
    }

    public void onInventoryChanged(String group, int kind, String equityId, List<String> list) {
        // The group items are updated synchronously first, and then the full inventory rebuild is
        // queued on the executor.
        updateSymbolGroupItems(equityId, "", list);
        reloadInventory();
    }
}

/*
 * Declares the data-access contract that the modes call into: alerts, the quote cache, symbol
 * keys, group trees keyed by DataCategory, history, orders, push messages and trade contract
 * repositories. Many query methods return model types that come back in add*, remove* and release*
 * methods, so results flow back through this same interface. The default methods at the end add
 * alternative names that delegate straight to createSymbolKey, releaseSymbolKey, getGroup and the
 * alert and condition getters. They also add one composed check, isPortfolioGroup, built from
 * getGroup, releaseGroup and SymbolTree lookups.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.OddMode;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.news.SymbolList;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcore.data.pushmsg.PushMsgSubscription;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface DataManager {
    /**
     * Alerts are read and replaced as a whole list of ScriptRef; setAlerts takes the full list,
     * not a single entry.
     */
    List<ScriptRef> getAlerts();

    void setAlerts(List<ScriptRef> list);

    void dispatchArgs(Object... objArr);

    void addFreqUseGroups(String... strArr);

    void removeFreqUseGroups(String... strArr);

    void refresh();

    void clearAll();

    ArrayList<Pair2<String, String>> getKeyValuePairs();


    /**
     * Quote cache
     */
    FieldQuery getQuoteCache();

    /**
     * Returns a TableProvider, the same type that addSymbolInfo and removeSymbolInfo accept.
     */
    TableProvider loadSymbols(String[] symbols);

    DataCategory getRequestKey(String scriptname);


    /**
     * Returns a SymbolNews, the type that addHistory and removeHistory take. handlerId is passed
     * in alongside the symbols, tab, bar count and start date.
     */
    SymbolNews queryHistory(List<String> symbols, String tab, int barCount, Date startDate, int handlerId);

    /**
     * Returns a QuoteFilter, the type addOrder accepts. placeOrderForAccount below takes the same
     * arguments plus a key string.
     */
    QuoteFilter placeOrder(String name, int value, FieldValue field, OddMode option);

    QuoteFilter placeOrderForAccount(String name, String key, int value, FieldValue field, OddMode option);

    /**
     * setTimeout, setTimeRange, closeRange, setRange, setLimit and the option and trade setters
     * all address their target by a script-name string.
     */
    void setTimeout(String scriptName, int timeout);

    void setTimeRange(String scriptname, int start, int end);

    /**
     * Returns a StockDetail, the type addResult accepts.
     */
    StockDetail loadConfig(String csvText, boolean paid);


    /**
     * Returns a PushMsgSubscription, the type addPushEvent accepts. parsePushResult below returns
     * the SensorSummaryStore that addSensorSummary takes.
     */
    PushMsgSubscription handlePushPacket(PushMsgType packetName, Map<Object, Object> arg);

    SensorSummaryStore parsePushResult(Map<Object, Object> message);

    /**
     * getGroup, findRequestWithOptions and findGroup look up a group tree by category; the extra
     * arguments narrow or default the lookup.
     */
    SymbolTree getGroup(DataCategory category);

    SymbolTree findRequestWithOptions(DataCategory category, SymbolType detectType);

    SymbolTree findGroup(DataCategory category, String groupID);

    /**
     * removeRequest drops by category key, while removeRequestResult and releaseGroup take a
     * SymbolTree that was already obtained.
     */
    void removeRequest(DataCategory categoryKey);

    void removeRequestResult(SymbolTree r);

    void closeRange(String scriptname, int start, int end);

    void setRange(String scriptname, int limitDataCount, int asklastid);

    void setFutureOptionRange(String scriptname, int isonbook, int askcount, String aggUnitTypeSource, int quantity);

    /**
     * Same parameters as setFutureOptionRange, with an extra flag that says whether the last sequence
     * is cleared as well.
     */
    void setFotoptionRange(String scriptname, int isonbook, int askcount, String aggUnitTypeSource, int quantity, boolean flagClearLastseq);

    void setLimit(String scriptName, int limit);

    void setOption(String scriptname, MarketType onBook);

    void setTradeOption(String scriptname, ConversionListener type);

    void setTradeTarget(String scriptname, String targetScriptname, ConversionListener options);

    void setTradeFilter(String scriptName, ProductType type);

    /**
     * Varargs form of setTradeFilter for several product types at once.
     */
    void setTradeFilters(String scriptName, ProductType... types);

    void setSymbolList(List<ScriptLink> symbollist);

    void setNames(List<String> names);


    Object[] extractFields(PushMsgType packetType);

    /**
     * Returns a TableStore, the type addSymbolExtra accepts.
     */
    TableStore getSymbolState(String csvText, int position);

    GroupFinder getGroupFinder();

    /**
     * None of the symbol-key aliases below use createKnownSymbolKey; they all go through
     * createSymbolKey.
     */
    SymbolKey createKnownSymbolKey(String symbolID);

    SymbolKey createSymbolKey(String key);

    ConditionManager getConditionManager();


    List<ScriptLink> getSymbolList();

    SymbolTree getDefaultRequest();



    void addSymbolInfo(TableProvider symbolInfo);

    void addSymbolDetail(SymbolList chartTags);

    void addSymbolExtra(TableStore chartData);

    void releaseSymbolKey(SymbolKey key);

    void addHistory(SymbolNews history);

    void releaseSearch(SymbolSearchResponse searchResult);

    void addOrder(QuoteFilter order);

    void addPosition(OrderRecord position);

    void addSensorSummary(SensorSummaryStore summary);


    void releaseGroup(SymbolTree r);

    void removeHistory(SymbolNews result);

    void addResult(StockDetail r);

    void removeSymbolInfo(TableProvider data);


    void addPushEvent(PushMsgSubscription handleMessage);


    /**
     * interface for alerts
     */
    AlertController getAlertController();

    AlertDataSource getAlertConditionSvc();

    AlertRepository getSubscribeManager();

    boolean hasKey(String key);

    void deleteRecord(String scriptname);

    boolean isReady();

    IContractProvider getTradeSession();

    /**
     * getTradeRecordWithFlag takes the same option key and string, plus the disableRank flag.
     */
    ContractRepository getContractRepository(OptionKey optionKey, String key);

    /**
     * Same as getContractRepository, with a flag that turns ranking off.
     */
    ContractRepository getTradeRecordWithFlag(OptionKey optionKey, String key, boolean disableRank);

    /**
     * Typed as ConcurrentHashMap keyed by String rather than a plain Map.
     */
    ConcurrentHashMap<String, SymbolTree> getRequestMap();

    /*
     * The symbol-key calls under the names the modes use: a key is taken with createSymbolKey
     * (new symbols allowed) and handed back, closed, with releaseSymbolKey; a search result is
     * handed back with releaseSearch.
     */
    default SymbolKey getSymbolKey(String symbolID) { return createSymbolKey(symbolID); }
    /**
     * The four getters share createSymbolKey's behaviour exactly, and each release form shares
     * releaseSymbolKey's.
     */
    default SymbolKey acquireSymbolKey(String symbolID) { return createSymbolKey(symbolID); }
    default SymbolKey requestSymbolKey(String symbolID) { return createSymbolKey(symbolID); }
    default SymbolKey getSymbolKeyItem(String symbolID) { return createSymbolKey(symbolID); }
    default void release(SymbolKey key) { releaseSymbolKey(key); }
    default void releaseKey(SymbolKey key) { releaseSymbolKey(key); }
    default void destroySymbolKey(SymbolKey key) { releaseSymbolKey(key); }

    /*
     * The group, alert and option services under the names the modes use.
     */
    default SymbolTree getSymbolTree(DataCategory category) { return getGroup(category); }

    /**
     * Whether the group is one of the user's portfolios, that is lies under "PORTFOLIO" in the
     * portfolio sidebar tree. The trees looked up are handed back before returning.
     */
    default boolean isPortfolioGroup(String groupID) {
        // A missing sidebar tree yields false, and there is then nothing to release.
        SymbolTree root = getGroup(DataCategory.SidebarPortfolio);
        if (root == null) {
            return false;
        }
        SymbolTree portfolios = root.findChild("PORTFOLIO");
        // When there is no PORTFOLIO child, the && skips the descendant search. The result is true
        // only if groupID lies anywhere below PORTFOLIO, so a group sitting beside PORTFOLIO under
        // the root yields false.
        boolean found = portfolios != null && portfolios.findDescendant(groupID) != null;
        // The result is computed before either tree is handed back; the child is released first,
        // and only if it was found, then the root.
        if (portfolios != null) {
            releaseGroup(portfolios);
        }
        releaseGroup(root);
        return found;
    }
    default ConditionManager getWarrantDownloader() { return getConditionManager(); }
    /**
     * getAlertSource and getAlertConfig both return getAlertConditionSvc's result.
     */
    default AlertDataSource getAlertSource() { return getAlertConditionSvc(); }
    default AlertDataSource getAlertConfig() { return getAlertConditionSvc(); }
    default AlertRepository getSubscriptionManager() { return getSubscribeManager(); }
}

/*
 * Reads broker settings from TradeDataManager's trade cache and answers lookups for function
 * flags, filter models, filter key/id maps, URLs, Mima settings, the user id pattern and broker
 * names. The main path starts in findAccountFilter, which finds the broker by the account's TSID,
 * picks the FilterConfig for a FilterType and takes the account entry whose type matches the
 * account type's version code. findModel then picks a model by id, and the flag and map helpers
 * reach it through findModelFor. Apart from getFunctionFlags, which is handed a configuration,
 * lookups fetch the trade cache on every call, so they follow whatever it holds at that moment.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.broker.LoginPage;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerFilters
{
    public static final Logger logger = LoggerFactory.getLogger(BrokerFilters.class);

    /**
     * Chooses which of the broker's four FilterConfig fields a lookup reads: orderFilter,
     * matchFilter, holdingFilter or matchAvgFilter.
     */
    public enum FilterType
    {
        Order, Match, Holding, MatchAvg
    }

    /**
     * Returns the first entry whose name equals functionName as a pair of (enabled, on by
     * default), each true only when the stored int equals ENABLE_INT, so enable 1 and defaultValue
     * 0 give (true, false). When no entry matches, the result is null rather than a pair of
     * falses, so callers must check for null.
     */
    public static Pair2<Boolean, Boolean> getFunctionFlags(String functionName, BrokerConfiguration config)
    {
        for (LoginPage.LoginFunction functionEntry : config.loginPage.functionList)
        {
            // An entry with an empty name is skipped, so an empty functionName never matches.
            if (functionEntry.name.isEmpty() == false &&
                functionEntry.name.equals(functionName))
            {
                Pair2<Boolean, Boolean> pair = new Pair2<Boolean, Boolean>(functionEntry.enable == ENABLE_INT,
                        functionEntry.defaultValue == ENABLE_INT);
                return pair;
            }
        }

        return null;
    }

    /**
     * 報價參考
     */
    public static boolean isQuoteRefEnabled(FilterType filterType, TradeAccount account, String tsid)
    {
        // tsid is used as the model id, not to find the broker, which comes from the account's own
        // TSID; any missing step gives false, and only quoteRef equal to 1 counts as on.
        Broker.FilterConfig.FilterAccount.FilterModel filter = findModelFor(filterType, account, tsid);
        if (filter == null)
            return false;
        return filter.quoteRef == ENABLE_INT;
    }


    /**
     * 參考價顯示昨收價
     */
    public static boolean isPriceRefPreCloseOn(FilterType filterType, TradeAccount account, String tsid)
    {
        // Defaults the opposite way from isQuoteRefEnabled: no model, or an empty
        // priceRefPreClose, leaves it on, and only a set value other than "1" turns it off, so "0"
        // gives false.
        Broker.FilterConfig.FilterAccount.FilterModel filter = findModelFor(filterType, account, tsid);
        if (filter == null)
            return true;

        if (DjHelper.isNullOrEmpty(filter.priceRefPreClose))
            return true;

        return ENABLE_STR.equalsIgnoreCase(filter.priceRefPreClose);
    }

    public static final int ENABLE_INT = 1;
    public static final String ENABLE_STR = "1";

    /**
     * Returns null when filterType or account is null, when no broker matches the account's TSID,
     * when the chosen FilterConfig or its account list is missing, or when no entry has a matching
     * type.
     */
    public static Broker.FilterConfig.FilterAccount findAccountFilter(FilterType filterType, TradeAccount account)
    {
        if (filterType == null || account == null)
            return null;

        TradeDataManager mgr = TradeDataManager.getInstance();

        BrokerConfiguration config = mgr.getTradeCache();
        Broker broker = config.brokers.findBroker(account.getTSID());
        if (broker == null)
            return null;

        Broker.FilterConfig filter = null;
        // Each FilterType constant has a case; the null check above matters because a switch on a
        // null enum throws.
        switch (filterType)
        {
            case Order:
                filter = broker.orderFilter;
                break;
            case Match:
                filter = broker.matchFilter;
                break;
            case Holding:
                filter = broker.holdingFilter;
                break;
            case MatchAvg:
                filter = broker.matchAvgFilter;
                break;
        }

        if (filter == null)
            return null;

        if (filter.accountList == null)
            return null;

        // Entries are matched by the account type's numeric version code and the first non-null
        // match wins, so a later entry with the same type is never returned.
        int type = account.getAccType().getVersionCode();

        for (Broker.FilterConfig.FilterAccount accountEntry : filter.accountList)
        {
            if (accountEntry == null)
                continue;

            if (accountEntry.type == type)
                return accountEntry;
        }

        return null;
    }

    public static Broker.FilterConfig.FilterAccount findAccountFilterByBroker(FilterType filterType, AccountType accountType, String brokerId)
    {
        if (filterType == null || accountType == null)
            return null;

        TradeDataManager mgr = TradeDataManager.getInstance();

        BrokerConfiguration config = mgr.getTradeCache();
        Broker broker = config.brokers.findBroker(brokerId);
        if (broker == null)
            return null;

        Broker.FilterConfig filter = null;
        switch (filterType)
        {
            case Order:
                filter = broker.orderFilter;
                break;
            case Match:
                filter = broker.matchFilter;
                break;
            case Holding:
                filter = broker.holdingFilter;
                break;
            case MatchAvg:
                filter = broker.matchAvgFilter;
                break;
        }

        if (filter == null)
            return null;

        if (filter.accountList == null)
            return null;

        int type = accountType.getVersionCode();

        for (Broker.FilterConfig.FilterAccount accountEntry : filter.accountList)
        {
            if (accountEntry == null)
                continue;

            if (accountEntry.type == type)
                return accountEntry;
        }

        return null;
    }

    /**
     * Returns the first model whose modelID equals modelID ignoring case, so "abc" finds "ABC";
     * null for a null account filter, an empty id, a missing model list or no match.
     */
    public static Broker.FilterConfig.FilterAccount.FilterModel findModel(Broker.FilterConfig.FilterAccount accountFilter, String modelID)
    {
        if (accountFilter == null)
            return null;

        if (DjHelper.isNullOrEmpty(modelID))
            return null;

        if (accountFilter == null)
            return null;

        if (accountFilter.modelList == null)
            return null;

        for (Broker.FilterConfig.FilterAccount.FilterModel model : accountFilter.modelList)
        {
            if (model.modelID.equalsIgnoreCase(modelID))
                return model;
        }

        return null;
    }

    public static Broker.FilterConfig.FilterAccount.FilterModel findModelFor(FilterType filterType, TradeAccount account, String modelId)
    {
        if (DjHelper.isNullOrEmpty(modelId))
            return null;

        return findModel(BrokerFilters.findAccountFilter(filterType, account), modelId);
    }

    /**
     * Keeps, in the caller's order, only the entries of result that the model's FilterList
     * accepts, and falls back to the model's default items when none are kept. If the model or its
     * list is missing, the caller's map itself comes back; otherwise a new map is returned, so
     * callers must use the return value.
     */
    public static LinkedHashMap<String, String> filterMap(FilterType filterType,
                                                         TradeAccount account,
                                                         String modelId,
                                                         LinkedHashMap<String, String> result)
    {
        Broker.FilterConfig.FilterAccount.FilterModel model = findModelFor(filterType, account, modelId);

        if (model == null)
            return result;

        if (model.getFilterList() == null)
            return result;

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        FilterList list = model.getFilterList();

        java.util.Iterator it = result.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();

            String key = entry.getKey();
            String id = entry.getValue();

            if (list.containsFilter(key, id))
            {
                map.put(key, id);
            }
        }

        // All or nothing: one accepted entry suppresses every default. With result {a:1, b:9} and
        // only a:1 accepted, the map is {a:1}; with none accepted, it holds exactly the defaults.
        if (map.size() == 0)
        {
            List<FilterItem> items = model.getFilterItems();
            for (FilterItem item : items)
            {
                map.put(item.mFilterKey, item.mFilterID);
            }
        }

        return map;
    }

    /**
     * Like filterMap, but defaults are merged key by key: accepted {a:1} with defaults {a:2, b:3}
     * gives {a:1, b:3}.
     */
    public static LinkedHashMap<String, String> fillFilterMap(FilterType filterType,
                                                         TradeAccount account,
                                                         String modelId,
                                                         LinkedHashMap<String, String> result)
    {
        Broker.FilterConfig.FilterAccount.FilterModel model = findModelFor(filterType, account, modelId);

        if (model == null)
            return result;

        if (model.getFilterList() == null)
            return result;

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        FilterList list = model.getFilterList();

        java.util.Iterator it = result.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();

            String key = entry.getKey();
            String id = entry.getValue();

            if (list.containsFilter(key, id))
            {
                map.put(key, id);
            }
        }

        // 將沒有轉換到的 KEY：VALUE 全使用預設值
        List<FilterItem> items = model.getFilterItems();
        for (FilterItem item : items)
        {
            // An accepted value that is empty counts as missing and is replaced by the default.
            if (DjHelper.isNullOrEmpty(map.get(item.mFilterKey)))
            {
                map.put(item.mFilterKey, item.mFilterID);
            }
        }

        return map;
    }

    /**
     * Every entry is scanned and the last one whose non-empty key equals key wins, so a duplicate
     * key later in the list overrides an earlier one; "" when config, urls or a match is missing.
     */
    public static String getUrl(String key)
    {
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        String url = "";
        if (config != null && config.urls != null)
        {
            for (UrlConfig.UrlEntry entry : config.urls.urlList)
            {
                if (entry.key != null && !entry.key.isEmpty() && entry.key.equals(key))
                {
                    url = entry.value;
                }
            }
        }
        return url;
    }

    /**
     * Never returns null: a missing config, brokers, broker, changeMimaDefine, urlMap or key all
     * give "".
     */
    public static String getChangeMimaUrl(String tsid, String key)
    {
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (config != null && config.brokers != null)
        {
            Broker broker = config.brokers.findBroker(tsid);

            if (broker != null && broker.changeMimaDefine != null && broker.changeMimaDefine.urlMap != null)
            {
                if (broker.changeMimaDefine.urlMap.get(key) == null)
                {
                    return "";
                }
                else
                {
                    return broker.changeMimaDefine.urlMap.get(key);
                }
            }
        }

        return "";
    }

    public static boolean isChangeMimaWeb(String tsid)
    {
        // Unlike getChangeMimaUrl, there is no null check on the config; a null config throws.
        Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tsid);

        // isWeb must be exactly "1"; putting the literal first also makes a null isWeb give false.
        return broker != null && broker.changeMimaDefine != null && "1".equals(broker.changeMimaDefine.isWeb);
    }

    /**
     * Compiles the configured expression on every call with no caching, and returns null when none
     * is set; a malformed expression makes Pattern.compile throw PatternSyntaxException.
     */
    public static Pattern getVerifyUserIdPattern()
    {
        String verifyUserID = TradeDataManager.getInstance().getTradeCache().brokers.verifyUserID;

        if (DjHelper.isNullOrEmpty(verifyUserID))
            return null;

        else
            return Pattern.compile(verifyUserID);
    }

    /**
     * Returns "" when tsid is empty, the config is null or no broker matches; the first two cases
     * are logged as errors and the last at info level.
     */
    public static String getTsName(String tsid)
    {
        if(DjHelper.isNullOrEmpty(tsid))
        {
            logger.error("getTSName：TSID為空");
            return "";
        }

        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        if(config == null)
        {
            logger.error("getTSName：BrokerConfig為Null");
            return "";
        }

        Broker broker = config.brokers.findBroker(tsid);

        if(broker == null)
        {
            logger.info("getTSName：未找到對應的Broker");
            return "";
        }

        return broker.name;
    }

    /**
     * Same checks and log messages as getTsName, but returns the broker's shortName.
     */
    public static String getTsShortName(String tsid)
    {
        if (DjHelper.isNullOrEmpty(tsid))
        {
            logger.error("getTSName：TSID為空");
            return "";
        }

        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        if (config == null)
        {
            logger.error("getTSName：BrokerConfig為Null");
            return "";
        }

        Broker broker = config.brokers.findBroker(tsid);

        if (broker == null)
        {
            logger.info("getTSName：未找到對應的Broker");
            return "";
        }

        return broker.shortName;
    }

}

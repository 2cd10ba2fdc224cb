package com.garnebex.djdatasvc.SymbolService;

import android.os.Handler;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.news.SymbolList;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.RefCountTracker;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.SymbolSelectType;
import com.garnebex.djdatasvc.SymbolService.Component.SearchResult;
import com.garnebex.djdatasvc.SymbolService.Component.SearchResult2;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.Component.TokenSearchResult;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsKeywordSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsKeywordListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsKeywordSearchItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ESymbolSearchItem;
import com.garnebex.djdatasvc.SymbolService.database.NewsManager;
import com.garnebex.djdatasvc.SymbolService.listsync.PortfolioService;
import com.garnebex.djdatasvc.SymbolService.listsync.SymbolListCallback;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import dj.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.ConnectPacket;

public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback
{
    private final static Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);

    /**
     * Sends a trade symbol search. nStart is the selection type code, and a code mapping to None
     * sends nothing. The result always arrives as a SymbolTradeSearch event, with an empty list on
     * parse failure or service error.
     */
    @Override
    public void setRange(final String sArynID, int nStart, int nEnd)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        WebServiceHelper.getDataModel().searchSymbols(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult = null;
                    // A response with no items still produces a result with an empty list, so
                    // listeners always get a non-null list.
                    if (result.mItems != null)
                    {
                        searchResult = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult = buildTradeSearchResult(sArynID, null);
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult = buildTradeSearchResult(sArynID, null);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                ErrorInfo errorInfo = DjHelper.toErrorResult(error);
                logger.info("{}", errorInfo);
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult2));
            }
        });
        // Every request sent adds a reference. It is released when the SearchResult2 comes back
        // through addPosition, so each posted result must be handed back once.
        mTradeSearchCreateStatus.addRef();
    }

    @Override
    public void closeRange(final String sArynID, int nStart, int nEnd)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        // Closing merges the stock and emerging selections into the combined StockEmg type before
        // the request is sent.
        if (selectType == SymbolSelectType.tradeSymbolSelectStock || selectType == SymbolSelectType.tradeSymbolSelectEmg)
        {
            selectType = SymbolSelectType.tradeSymbolSelectStockEmg;
        }

        WebServiceHelper.getDataModel().searchSymbols(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult = null;
                    if (result.mItems != null)
                    {
                        searchResult = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult = buildTradeSearchResult(sArynID, null);
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult = buildTradeSearchResult(sArynID, null);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                ErrorInfo errorInfo = DjHelper.toErrorResult(error);
                logger.info("{}", errorInfo);
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();
    }

    /**
     * Same as setRange but with a group filter. nPosition is copied onto the result so the
     * listener can match the reply to the row that asked.
     */
    @Override
    public void setFutureOptionRange(final String sArynID, int nStart, int nEnd, String sGroupID, final int nPosition)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }

        // A null group ID is sent as an empty string.
        final String groupID = DjHelper.isNullOrEmpty(sGroupID) ? "" : sGroupID;
        WebServiceHelper.getDataModel().searchSymbols(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, groupID, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult2 = null;
                    if (result.mItems != null)
                    {
                        searchResult2 = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult2 = buildTradeSearchResult(sArynID, null);
                    }

                    searchResult2.setCurrentPosition(nPosition);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                    searchResult2.setCurrentPosition(nPosition);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                ErrorInfo errorInfo = DjHelper.toErrorResult(error);
                logger.info("{}", errorInfo);
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                searchResult2.setCurrentPosition(nPosition);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();

    }

    @Override
    public void setFotoptionRange(String sArynID, int nStart, int nEnd, String sGroupID, int nPosition, final boolean bIsCommon)
    {
        final String arynID = sArynID;
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        final int nPosition2 = nPosition;
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        // The StockEmg merge applies only when bIsCommon is true. Otherwise stock and emerging
        // selections are sent as they are.
        if (bIsCommon == true && (selectType == SymbolSelectType.tradeSymbolSelectStock || selectType == SymbolSelectType.tradeSymbolSelectEmg))
        {
            selectType = SymbolSelectType.tradeSymbolSelectStockEmg;
        }

        String groupID = sGroupID;
        if (DjHelper.isNullOrEmpty(groupID))
        {
            groupID = "";
        }
        WebServiceHelper.getDataModel().searchSymbols(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, groupID, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult2 = null;
                    if (result.mItems != null)
                    {
                        searchResult2 = buildTradeSearchResult(arynID, result.mItems);
                    }
                    else
                    {
                        searchResult2 = buildTradeSearchResult(arynID, null);
                    }
                    searchResult2.setCurrentPosition(nPosition2);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult2 = buildTradeSearchResult(arynID, null);
                    searchResult2.setCurrentPosition(nPosition2);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                ErrorInfo errorInfo = DjHelper.toErrorResult(error);
                logger.info("{}", errorInfo);
                SearchResult2 searchResult2 = buildTradeSearchResult(arynID, null);
                searchResult2.setCurrentPosition(nPosition2);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();
    }

    /**
     * Converts search items to GroupInfo entries, copying type and group type only when present.
     * Null or empty input gives an empty list, never null.
     */
    private SearchResult2 buildTradeSearchResult(String arrayID, List<ESymbolSearchItem> symbols)
    {
        SearchResult2 searchInfo = new SearchResult2(arrayID);

        List<GroupInfo> symbolInfoList = new ArrayList<GroupInfo>();
        if (symbols != null && symbols.size() > 0)
        {
            for (ESymbolSearchItem symbolItem : symbols)
            {
                GroupInfo groupInfo = new GroupInfo(symbolItem.ID, symbolItem.Name);
                if (symbolItem.Type != null) groupInfo.setType(symbolItem.Type);
                if (symbolItem.GType != null) groupInfo.setGroupType(symbolItem.GType);
                symbolInfoList.add(groupInfo);
            }
        }

        searchInfo.setList(symbolInfoList);
        return searchInfo;
    }

    /**
     * Releases a SearchResult handed back by the caller. The cast throws ClassCastException for
     * any other implementation. The reference is released only if close succeeds.
     */
    @Override
    public void addOrderRecord(SymbolSearchResponse symbolSearchResult)
    {
        if (symbolSearchResult == null) return;

        try
        {
            ((SearchResult)symbolSearchResult).close();
            mSymbolSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * Releases a SearchResult2 from the trade searches and drops its reference. If close throws,
     * the reference count stays raised.
     */
    @Override
    public void addPosition(OrderRecord position)
    {
        if (position == null) return;

        try
        {
            SearchResult2 searchResult = (SearchResult2) position;
            searchResult.close();
            mTradeSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * Returns null when no news manager is set. In that case no reference is added, matching
     * addSymbolExtra, which also skips the release.
     */
    @Override
    public TableStore getSymbolState(String sArynID, int nBrushOrSheet)
    {
        TableStore newsList = null;
        if (mNewsMgr != null)
        {
            mNewsSearchCreateStatus.addRef();
            newsList =  mNewsMgr.createNewsSearch(sArynID, nBrushOrSheet);
        }
        return newsList;
    }


    @Override
    public void addSymbolExtra(TableStore extra)
    {
        if (mNewsMgr != null)
        {
            // The reference is dropped before the search is released, and only when a news manager
            // exists.
            mNewsSearchCreateStatus.releaseRef();
            mNewsMgr.releaseNewsSearch(extra);
        }
    }

    /**
     * Requests news keywords in the connection language. The event payload is a two-element list
     * holding the TokenSearchResult and a Boolean that is true only when the response parsed.
     */
    @Override
    public void setTimeout(final String sArynID, int nStart)
    {
        WebServiceHelper.getDataModel().searchNewsKeywords(sArynID, String.valueOf(nStart), mDataSet,
                mConnPkt.m_lang, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response)
                    {

                        try
                        {
                            DJNewsKeywordSearch result = DjHelper.readXml(DJNewsKeywordSearch.class,
                                    response.getStream());
                            TokenSearchResult tokenResult = null;
                            if (result.mItems != null)
                            {
                                tokenResult = buildNewsKeywordResult(sArynID, result.mItems);
                            }
                            else
                            {
                                tokenResult = buildNewsKeywordResult(sArynID, null);
                            }

                            // Listeners read the result at index 0 and the success flag at index
                            // 1, so this order must stay fixed.
                            ArrayList<Object> list = new ArrayList<Object>();
                            list.add(tokenResult);
                            boolean resOK = true;
                            list.add(resOK);
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));

                        }
                        catch (Exception ex)
                        {
                            logger.error("{}", ex);
                            TokenSearchResult tokenResult = buildNewsKeywordResult(sArynID, null);

                            ArrayList<Object> list = new ArrayList<Object>();
                            list.add(tokenResult);
                            boolean resOK = false;

                            list.add(resOK);
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));
                        }

                    }

                    @Override
                    public void onError(ServiceException error)
                    {
                        ErrorInfo errorInfo = DjHelper.toErrorResult(error);
                        logger.info("{}", errorInfo);

                        TokenSearchResult tokenResult = buildNewsKeywordResult(sArynID, null);
                        ArrayList<Object> list = new ArrayList<Object>();
                        list.add(tokenResult);
                        boolean resOK = false;

                        list.add(resOK);
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));
                    }
                });
        mNewsKeywordSearchCreateStatus.addRef();
    }

    /**
     * Flattens the keywords of every language group into one list in response order. Duplicates
     * are kept as they are.
     */
    private TokenSearchResult buildNewsKeywordResult(String arrayID,
                                                     List<ENewsKeywordListData> hotKeywords)
    {
        TokenSearchResult tokenInfo = new TokenSearchResult(arrayID);
        List<String> tokens = new ArrayList<String>();

        if (hotKeywords != null && hotKeywords.size() > 0)
        {
            for (ENewsKeywordListData langItem : hotKeywords)
            {
                // Each group's Item list is iterated directly, so a group with a null Item list
                // throws here.
                for(ENewsKeywordSearchItem searchItem : langItem.Item)
                {
                    tokens.add(searchItem.keyword);
                }
            }
            
        }
        tokenInfo.setTokenList(tokens);
        return tokenInfo;
    }

    /**
     * Closes a TokenSearchResult and drops the keyword-search reference. Other SymbolList types
     * fail the cast.
     */
    @Override
    public void addSymbolDetail(SymbolList quotes)
    {
        if (quotes == null) return;

        try
        {
            TokenSearchResult tokenResult = (TokenSearchResult) quotes;
            tokenResult.close();
            mNewsKeywordSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * Returns the cached tree for a category, scheduling a delayed refetch when the server time
     * says the bundle has expired. Returns null on the first request for a category.
     */
    @Override
    public SymbolTree findRequest(DataCategory category)
    {
        logger.debug("createSymbolGroup {}", category);

        // Lookup, expiry check and scheduling run under one lock so two callers cannot both see
        // "no refetch pending" and queue duplicates.
        synchronized (mUpdateGroupLocker)
        {
            SymbolTreeInfo groupInfo = mGroupTableAll.get(category);
            if (groupInfo != null)
            {
                try
                {
                    if (DjHelper.isNullOrEmpty(groupInfo.ExpireTime) == false)
                    {
                        final String customGroupKey = getGroupCategoryKey(category);

                        // ExpireTime must match "yyyyMMdd-HHmmss". A parse failure lands in the
                        // catch below, which logs it and still returns the cached tree.
                        Date date = DateUtil.parseDate(groupInfo.ExpireTime, "yyyyMMdd-HHmmss");
                        // Bundle expired: schedule a delayed refetch unless one is already pending
                        if (SessionDataService.getInstance4().isServerTimeBefore(date) && mFetchRetryPool.containsKey(customGroupKey) == false)
                        {
                            logger.debug("Bundle Expire {} {}", customGroupKey, groupInfo.ExpireTime);
                            // postDelayed takes milliseconds, so this waits 300000 to 329999 ms,
                            // about 5 to 5.5 minutes. The random part spreads refetches of several
                            // expired bundles so they do not all fire at the same moment.
                            long delaySeconds = 300000 + new Random().nextInt(30000);
                            final DataCategory dataCategory = category;
                            Runnable goLambda = new Runnable() {
                                @Override
                                public void run()
                                {
                                    logger.debug("Excuted Expire BundleFetch {}", customGroupKey);
                                    processGroupBundleFile(dataCategory);
                                }
                            };

                            mRetryScheduleHandler.postDelayed(goLambda, delaySeconds);
                            // The pending runnable is recorded under the category key so later
                            // calls see containsKey as true and do not queue a second refetch for
                            // the same bundle.
                            mFetchRetryPool.put(customGroupKey, goLambda);
                        }

                        // The cached tree is returned even when a refetch has just been scheduled,
                        // so callers keep seeing the old data until the new bundle arrives.
                        return groupInfo.rootGroup;
                    }
                }
                catch (Exception exception)
                {
                    logger.error("{}", exception);
                }
                return groupInfo.rootGroup;
            }
            else
            {
                // On a cache miss the bundle is requested and null is returned right away. Callers
                // must cope with null and pick up the tree on a later call.
                processGroupBundleFile(category);
                return null;
            }
        }
    }

    /**
     * The sidebar portfolio bundle is checked first. If it holds a child under the type's sub ID,
     * that node is returned without consulting the group cache.
     */
    public SymbolTree createSymbolGroupItem(SymbolType type)
    {
        logger.debug("createSymbolGroupItem {}", type);

        SymbolTreeInfo sidebarBundleInfo = mGroupTableAll.get(DataCategory.SidebarPortfolio);
        if (sidebarBundleInfo != null)
        {
            SymbolTree portfolioGroup = sidebarBundleInfo.findItem("PORTFOLIO");
            if (portfolioGroup != null)
            {
                SymbolTree indexItem = portfolioGroup.findChild(type.mSubID);
                if (indexItem != null)
                {
                    // Only an empty symbol-list node triggers a portfolio value query. Non-list
                    // nodes and filled lists are returned as they are.
                    if (indexItem.getKind() == SymbolTree.NodeKind.SymbolList && indexItem.getSize() == 0)
                    {
                        Long currentTime = System.currentTimeMillis();
                        // mPortfolioQueryTimeMap is a plain HashMap, so this check and the put
                        // below are not atomic across threads.
                        Long lastTime = mPortfolioQueryTimeMap.get(indexItem.getCode());
                        // Throttles portfolio queries to at most one per code per second. The
                        // first query, with no stored time, always goes through.
                        if (lastTime == null || (currentTime - lastTime) > 1000)
                        {
                            mPortfolioSvc.queryPortfolioItemValue(indexItem.getCode());
                            mPortfolioQueryTimeMap.put(indexItem.getCode(), currentTime);
                        }
                    }
                    return indexItem;
                }
            }
        }

        String groupID = type.mGroupID;
        String subID = type.mSubID;

        String cacheKey = type.toString();
        // On a cache miss the group is requested only when both group ID and sub ID are non-empty,
        // and null is returned for now. A later call can find the item once the request fills the
        // cache.
        SymbolTree cacheItem = mSymbolGroupAll.get(cacheKey);
        if (cacheItem == null)
        {
            if (DjHelper.isNullOrEmpty(groupID) == false && DjHelper.isNullOrEmpty(subID) == false)
            {
                queryGroupItems(String.valueOf(type.mType.getVersionCode()), groupID, subID);
            }
        }

        return cacheItem;
    }

    /**
     * For trade categories, returns a new group holding only the pairs whose symbol exchange
     * matches the category, for example TW and TE for SymbolTradeStockEmg. Other categories get
     * the group unchanged.
     */
    @Override
    public SymbolTree findRequestWithOptions(DataCategory category, SymbolType type)
    {
        logger.debug("createSymbolGroupItem {} {}", category, type);
        SymbolTree group = createSymbolGroupItem(type);
        if (group != null)
        {
            if (category == DataCategory.SymbolTradeStockEmg ||
                    category == DataCategory.SymbolTradeStock ||
                    category == DataCategory.SymbolTradeEmg ||
                    category == DataCategory.SymbolTradeHK ||
                    category == DataCategory.SymbolTradeUS ||
                    category == DataCategory.SymbolTradeCN ||
                    category == DataCategory.SymbolTradeJP ||
                    category == DataCategory.SymbolTradeSH ||
                    category == DataCategory.SymbolTradeSZ ||
                    category == DataCategory.SymbolTradeSHSZ)
            {
                List<Pair2<String, String>> pairs = group.getPairs();
                List<Pair2<String, String>> pairs2 = new ArrayList<Pair2<String, String>>();

                for (Pair2<String, String> pair : pairs)
                {
                    // The exchange is parsed from the pair's first element. Pairs whose exchange
                    // matches none of the branches below are dropped.
                    Exchange exchangeID = SymbolId.parseExchange(pair.first, false);

                    if (category == DataCategory.SymbolTradeStockEmg &&
                            (exchangeID == Exchange.TW || exchangeID == Exchange.TE))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeStock && exchangeID == Exchange.TW)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeEmg && exchangeID == Exchange.TE)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeHK && exchangeID == Exchange.HK)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeUS && exchangeID == Exchange.US)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeCN &&
                            (exchangeID == Exchange.SH || exchangeID == Exchange.SZ))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSH && exchangeID == Exchange.SH)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSZ && exchangeID == Exchange.SZ)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSHSZ &&
                            (exchangeID == Exchange.SH || exchangeID == Exchange.SZ))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeJP && exchangeID == Exchange.JP)
                    {
                        pairs2.add(pair);
                    }
                }

                String groupID = group.getCode();
                // A fresh group is built so the filtered pairs do not overwrite the pairs of the
                // shared cached group.
                SymbolTree pairsGroup = new DefaultSymbolGroup(new GroupInfo(groupID, group.getTitle()));
                pairsGroup.setPairs(pairs2);
                // The expanded state is taken from the group code, not from the source group's own
                // state.
                boolean isExpand = isRecentOrSidebarSymbol(groupID);
                pairsGroup.setExpanded(isExpand);
                return pairsGroup;
            }
        }

        return group;
    }

    /**
     * Returns null when no bundle has been loaded yet or the category is absent. Unlike
     * findRequest, it never starts a fetch.
     */
    @Override
    public SymbolTree findRequestByKey(DataCategory category, String tag)
    {
        if (mGroupTableAll == null || mGroupTableAll.isEmpty())
        {
            logger.error("mGroupTableAll {} category {} sGroupID {}", mGroupTableAll, category, tag);
            return null;
        }
        SymbolTreeInfo groupInfo = mGroupTableAll.get(category);
        if (groupInfo != null) return groupInfo.findGroup(tag);

        return null;
    }

    @Override
    public StockDetail loadConfig(String symbolID, boolean bMilliSecond)
    {
        // The ID is upper-cased before parsing. An ID without a resolvable exchange is rejected
        // with null.
        SymbolId symbol = SymbolId.parseKey(symbolID.toUpperCase(), false);
        if (symbol == null || symbol.mExchID == null)
        {
            logger.error("Incorrect SymbolID format[{}]", symbolID);
            return null;
        }

        return getInstance().getSymbolByCode(symbol, bMilliSecond);
    }

    private ConnectPacket mConnPkt;
    private String mDataSet;
    private NewsManager mNewsMgr = null;
    private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Runnable> mFetchRetryPool = new ConcurrentHashMap<>();
    /**
     * Handler() binds to the looper of the constructing thread, so this manager must be created on
     * a thread with a looper, and the retries run there.
     */
    private Handler mRetryScheduleHandler = new Handler();

    /**
     * Each tracker counts the live results of one search kind. Every addRef must be paired with a
     * release when its result is handed back.
     */
    protected RefCountTracker mNewsSearchCreateStatus = new RefCountTracker(this);
    protected RefCountTracker mNewsKeywordSearchCreateStatus = new RefCountTracker(this);
    protected RefCountTracker mSymbolSearchCreateStatus = new RefCountTracker(this);
    protected RefCountTracker mTradeSearchCreateStatus = new RefCountTracker(this);

    private Object mUpdateGroupLocker = new Object();

    private PortfolioService mPortfolioSvc = new PortfolioService(this);

    private HashMap<String, Long> mPortfolioQueryTimeMap = new HashMap<>();

}

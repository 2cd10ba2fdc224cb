/*
 * Keeps the news headlines, paged lists, symbol news feeds, keyword searches and article details
 * in one store and tells the screens of changes through EventBus. Quote server packets arrive
 * through the add* methods, which write headlines and day counts into NewsDatabase2 and clear the
 * matching open requests in mPending. Update work is queued on a single thread that checks each
 * registered NewsKey and refills its token list. Symbol news, articles and searches are fetched
 * from the web data service as XML, stored or attached to their session, and answered with an
 * event whose payload is [subject, ok]. setNewsProviders must run before packets are handled,
 * since the day counts are kept on the provider objects it installs; pause stops all refreshing
 * until the next provider list.
 */
package com.garnebex.djdatasvc.SymbolService.database;

import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.Component.NewsSearchSession;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsDetail;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsHeadline;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsDetailRelation;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsDetailRelationItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsHeadItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsSearchItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsSearchListData;
import com.garnebex.djdatasvc.SymbolService.NewsKey;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.cache.NewsArticle;
import com.garnebex.djdatasvc.SymbolService.cache.NewsId;
import com.garnebex.djdatasvc.SymbolService.cache.NewsItem;
import com.garnebex.djdatasvc.SymbolService.cache.NewsProvider;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.NewsUpdatePacket;

/**
 * The news store behind SymbolDataManager: headlines of the providers from the quote server's news
 * packets (topic = provider id + "U8") kept in NewsDatabase2, the paged lists (NewsKey), the
 * symbol news (SymbolNewsFeed), the keyword searches (NewsSearchSession) and the article details.
 * Updates reach the screens as DataEvents: NewsHeadline [[provider id], ok] (the screens refill the lists
 * that show the provider), NewsDtail [(token, mode), ok],
 * NewsSymbol [symbol id, ok], NewsSearch [keyword, ok], NewsSunrise [provider id].
 * Web data (XML on the data service, by the shape of the calls): symbol news getdata op=12
 * (a=symbol, b=symbol type, c=providers, d=yyyyMMdd, e=days), article op=16 (a=token, b=mode),
 * keyword search op=11 (a=keyword, b=count, time=yyyyMMdd).
 */
public class NewsManager {
    static final Logger logger = LoggerFactory.getLogger(NewsManager.class);

    /** Expires of the provider list (DJNewsList), as the server wrote it. */
    public String mNewsListExpiredTime;

    /**
     * Replaced as a whole by each setNewsProviders call; the day counts (mHistInfos) that
     * setDayCount and addNewsById update live on these provider objects.
     */
    private LinkedHashMap<String, NewsProvider> mProviders;
    private NewsDatabase2 mDb;
    /**
     * Registered lists, feeds and searches. The copy-on-write lists let the update thread iterate
     * a snapshot while other threads add or remove entries.
     */
    private final CopyOnWriteArrayList<NewsKey> mKeys = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SymbolNewsFeed> mFeeds = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<NewsSearchSession> mSearches = new CopyOnWriteArrayList<>();
    /** Headline ranges asked of the quote server and not yet answered. */
    private final ConcurrentLinkedQueue<NewsRequestParams> mPending = new ConcurrentLinkedQueue<>();
    /**
     * One worker thread, so the update tasks run one at a time in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by pause and cleared by setNewsProviders; runNewsUpdate reads it on the worker thread,
     * hence volatile.
     */
    private volatile boolean mPaused = false;

    public NewsManager(LinkedHashMap<String, NewsProvider> providers) {
        // The constructor ends by calling setNewsProviders, which also queues a first update task.
        mDb = new NewsDatabase2("", "", "");
        setNewsProviders(providers);
    }

    /** Takes the new provider list and drops stored days the providers no longer list. */
    public void setNewsProviders(LinkedHashMap<String, NewsProvider> providers) {
        mProviders = providers;
        // Each provider clears its own stored days that its history list no longer holds.
        for (NewsProvider provider : providers.values()) {
            mDb.deleteOldProviderData(provider);
        }
        // Feeds stopped by pause get their timers back only when a provider list arrives after the
        // pause.
        if (mPaused) {
            for (SymbolNewsFeed feed : mFeeds) {
                feed.setAutoRefresh(true);
            }
        }
        mPaused = false;
        // Queued after mPaused is cleared, so the task is not skipped by runNewsUpdate's paused
        // check.
        mExecutor.execute(new NewsUpdateTask1(this));
    }

    /** The news database file, which the bug report attaches. */
    public String getNewsKey() {
        return mDb.getDatabaseFilePath();
    }

    /** Stops the symbol news timers and forgets the open requests until the next provider list. */
    public void pause() {
        mPaused = true;
        // Open requests are forgotten, so packets that still answer them remove nothing; the lists
        // ask again once updates resume.
        mPending.clear();
        for (SymbolNewsFeed feed : mFeeds) {
            feed.stopTimer();
        }
    }

    public void dispose() {
        // Pausing first makes any task still queued return at once, before shutdownNow interrupts
        // the worker; the database is closed only after every registration is dropped.
        pause();
        mExecutor.shutdownNow();
        mKeys.clear();
        mFeeds.clear();
        mSearches.clear();
        mDb.closeDatabase();
    }

    //region quote server packets
    /** NewsUpdate: headlines start..end of the provider's day (first..last known so far). */
    public void addNewsUpdate(String topic, String tdate, int first, int last, int start, int end,
                              NewsUpdatePacket.NewsData news, boolean more, ArrayList<String> noNeedPush) {
        // The packet's topic is the provider id with the "U8" suffix; tdate is a yyyyMMdd number,
        // and parseInt throws on anything else.
        String providerId = NewsKey.fromU8Name(topic);
        int date = Integer.parseInt(tdate);
        ArrayList<ColumnInfo> headlines = new ArrayList<>();
        if (news != null) {
            // Headline tokens are provider_date_sequence, with the sequence counted from start:
            // start 40 and three items give the tokens ending _40, _41 and _42.
            for (int i = 0; i < news.size(); i++) {
                NewsUpdatePacket.News item = news.get(i);
                NewsId headline = new NewsId(providerId + "_" + date + "_" + (start + i));
                headline.setLabel(item.m_title);
                headline.setSortOrder(item.m_time);
                headline.setColor(item.m_imgurl);
                headline.mRelations = item.m_related;
                headlines.add(headline);
            }
        }
        // isToday decides how the store files the headlines and whether the screens are told
        // below.
        boolean isToday = isToday(date);
        if (headlines.size() > 0 && !mDb.addHeadlines(isToday, providerId, date, headlines)) {
            logger.error("addNewsUpdate, store failed {} {} {}-{}", providerId, date, start, end);
        }
        // The day's known count is raised to last even when the packet held no headlines.
        setDayCount(providerId, date, last);
        // Clears the open request whose range holds start (see removePending).
        removePending(providerId, date, start);
        // When the server says no more packets follow, the lists are refilled from the store.
        if (!more) {
            mExecutor.execute(new NewsUpdateTask2(this));
        }
        // Only headlines of the current day reach the screens, and not for providers the caller
        // put in noNeedPush; a null noNeedPush blocks none.
        if (isToday && headlines.size() > 0 && (noNeedPush == null || !noNeedPush.contains(providerId))) {
            ArrayList<String> tokens = new ArrayList<>();
            tokens.add(providerId);
            postEvent(DataEvent.DataEventKind.NewsHeadline, tokens, true);
        }
    }

    /** NewsHistUpdate: the provider's day holds first..last; start..end follow as NewsUpdates. */
    public void addNewsRange(String topic, String tdate, int first, int last, int start, int end) {
        // Only the day count is kept here; the headlines themselves come later through
        // addNewsUpdate.
        setDayCount(NewsKey.fromU8Name(topic), Integer.parseInt(tdate), last);
    }

    /** NewsStatusUpdate: the provider has total headlines on the day. */
    public void addNewsItem(String topic, String tdate, int total) {
        setDayCount(NewsKey.fromU8Name(topic), Integer.parseInt(tdate), total);
        // A raised count may leave lists short, so an update task checks them.
        mExecutor.execute(new NewsUpdateTask1(this));
    }

    /** NewsSunRise: a new day for the provider; the lists start again from it. */
    public void addNewsById(String topic, String tdate) {
        String providerId = NewsKey.fromU8Name(topic);
        NewsProvider provider = mProviders.get(providerId);
        if (provider != null) {
            // The new day goes to the front of the history with a count of 0 and is marked as
            // today.
            provider.mHistInfos.add(0, new NewsCacheInfo(DjHelper.parseDateYmd(Long.parseLong(tdate)), 0, true, null));
            mDb.deleteInvalidProviderNews(provider);
        }
        // Every list showing the provider starts again from the new day.
        for (NewsKey key : mKeys) {
            if (key.containsSymbol(providerId)) {
                key.resetKey();
            }
        }
        // Posted even for a provider missing from mProviders, with the bare provider id as payload
        // rather than the [subject, ok] pair.
        EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsSunrise, providerId));
    }

    /** The server has no news in start..end of the day: the request is answered. */
    public void addNews(String topic, String tdate, int start, int end) {
        String providerId = NewsKey.fromU8Name(topic);
        removePending(providerId, Integer.parseInt(tdate), start);
        // Tells the screens with an empty provider list and ok false.
        postEvent(DataEvent.DataEventKind.NewsHeadline, new ArrayList<String>(), false);
    }

    public void refreshNews() {
        mExecutor.execute(new NewsUpdateTask1(this));
    }

    /** Run by the update tasks: asks for what is still missing, then refills the lists. */
    static void runNewsUpdate(NewsManager manager, String tag) {
        // Called on the worker thread; a paused manager leaves every list as it is.
        if (manager.mPaused) {
            return;
        }
        logger.debug("{} keys={} pending={}", tag, manager.mKeys.size(), manager.mPending.size());
        for (NewsKey key : manager.mKeys) {
            if (key.getProviders() == null) {
                continue;
            }
            // A key is refilled only when isNewsLoaded returns false, that is when
            // hasMissingHeadlines reports nothing missing for its providers, date, time and count.
            if (!manager.isNewsLoaded(key.getProviders(), key.getKeyCreateTimeInt(), key.getKeyCreateDateInt(), key.getNewsCount())) {
                manager.fillKey(key);
            }
        }
    }
    //endregion

    //region paged lists (NewsKey)
    public TableProvider createTable(String[] providers) {
        // The new key gets no updates until it is passed to removeSymbolInfo.
        return new NewsKey(providers, this);
    }

    /** The key's release (SymbolDataManager.addSymbolInfo, a list's "destroyNewsKey"): no more updates. */
    public void addSymbolInfo(TableProvider table) {
        mKeys.remove(table);
    }

    /** The key's update (SymbolDataManager.removeSymbolInfo, a list's "updateNewsKey"): filled from now on. */
    public void removeSymbolInfo(TableProvider table) {
        mKeys.addIfAbsent((NewsKey) table);
    }

    /** The headlines stored for the providers up to the key's date and time, at most count. */
    public int getAvailableNewsCount(List<String> providers, int date, int time, int count) {
        return mDb.countHeadlines(toProviders(providers), date, time, count);
    }

    /** Asks the quote server for the missing headlines after lastToken; fills the list when none are. */
    public void requestNews(List<String> providers, int date, int time, int count, String lastToken) {
        // The store works out which sequence ranges of which provider days are absent after
        // lastToken, up to count headlines.
        ArrayList<NewsRequestParams> slots = mDb.getMissingSlots(toProviders(providers), date, time, lastToken, count);
        for (NewsRequestParams slot : slots) {
            // A range already asked for, matched by provider, day and first sequence, is not asked
            // again.
            if (isPending(slot)) {
                continue;
            }
            mPending.add(slot);
            // Subscribes the inclusive range: start 40 with count 20 asks for 40..59, and any
            // answer starting in 40..59 then clears it.
            SymbolDataManager.getInstance().subscribeSymbol(NewsKey.toU8Name(slot.mProviderID), slot.mDate,
                    slot.mStartSeqNo, slot.mStartSeqNo + slot.mCount - 1);
        }
        // Nothing missing means the stored headlines suffice, so the lists are refilled straight
        // away.
        if (slots.isEmpty()) {
            mExecutor.execute(new NewsUpdateTask2(this));
        }
    }

    /** More headlines stored than count, or a day not complete: the lists' "more news" (NewsKey.isLoaded), which they load next. */
    public boolean isNewsLoaded(List<String> providers, int time, int date, int count) {
        return mDb.hasMissingHeadlines(toProviders(providers), date, time, count);
    }

    /** Drops the open requests of providers no list shows any more. */
    public void updateProviders(String[] providers) {
        // A provider counts as shown if the caller passes it or any registered key holds it.
        List<String> shown = new ArrayList<>(Arrays.asList(providers));
        for (NewsKey key : mKeys) {
            if (key.getProviders() != null) {
                shown.addAll(key.getProviders());
            }
        }
        // ConcurrentLinkedQueue iterators are weakly consistent, so removing entries inside this
        // loop does not throw.
        for (NewsRequestParams slot : mPending) {
            if (!shown.contains(slot.mProviderID)) {
                mPending.remove(slot);
            }
        }
    }

    public ColumnInfo getColumnInfo(String token) {
        return mDb.getHeadlineByToken(token);
    }

    void fillKey(NewsKey key) {
        // The key's token list is replaced, not appended, by the stored tokens for its providers,
        // date, time and count.
        ArrayList<String> tokens = mDb.getHeadlineTokens(toProviders(key.getProviders()),
                key.getKeyCreateDateInt(), key.getKeyCreateTimeInt(), key.getNewsCount());
        key.NewsTokenList.clear();
        key.NewsTokenList.addAll(tokens);
        // An empty result posts nothing; otherwise the event names only the key's first provider.
        if (!tokens.isEmpty()) {
            postEvent(DataEvent.DataEventKind.NewsHeadline, new ArrayList<>(key.getProviders().subList(0, 1)), true);
        }
    }
    //endregion

    //region articles
    /** The stored article of the headline in the mode; not ready until its text is here, which is fetched when not stored. */
    public TableSpec openTable(ColumnInfo headline, ContentMode mode) {
        // The article starts from what the store holds for the headline's token (its format) in
        // the asked mode.
        NewsArticle article = new NewsArticle(headline);
        article.setOption(mode);
        String token = headline.getFormat();
        boolean stored;
        // Content mode reads the body text, share id and detail expiry; Relations reads the
        // related symbol ids into name and params; any other mode reads the content symbol ids
        // into title and filters.
        if (mode == ContentMode.Content) {
            String detail = mDb.getDetail(token);
            stored = detail != null;
            article.setSymbol(detail);
            article.setCode(mDb.getShareId(token));
            article.setExpires(mDb.getDetailExpiredTime(token));
        } else if (mode == ContentMode.Relations) {
            String ids = mDb.getSymbolIds(token);
            stored = ids != null;
            article.setName(ids);
            article.setParams(article.parseRelationSymbols(ids));
            article.setExpires(mDb.getRelationExpiredTime(token));
        } else {
            String ids = mDb.getContentSymbolIds(token);
            stored = ids != null;
            article.setTitle(ids);
            article.setFilters(article.parseRelationSymbols(ids));
            article.setExpires(mDb.getContentRelationExpiredTime(token));
        }
        // Ready only when stored and not past its expiry; a stored but expired article is returned
        // disabled and not fetched here.
        article.setEnabled(stored && !isExpired(article.getType()));
        if (!stored) {
            // A missing article is fetched now; its DataEvent tells the screen when it arrives.
            fetchArticle(article);
        }
        return article;
    }

    /** Fetches the article unless its stored copy is still valid. */
    public void addTable(TableSpec table) {
        // Lets a caller holding a disabled article, for example an expired one from openTable, ask
        // for it again.
        if (!table.isReady()) {
            fetchArticle((NewsArticle) table);
        }
    }

    public void removeTable(TableSpec table) {
        // Disabling only marks the article as not ready; a request already sent still finishes and
        // posts its event.
        table.setEnabled(false);
    }

    public void updateTable(TableSpec table) {
        // Fetches again even when a valid copy is held.
        fetchArticle((NewsArticle) table);
    }

    private void fetchArticle(final NewsArticle article) {
        final String token = article.getColumnInfo().getFormat();
        final ContentMode mode = article.getMode();
        // Articles opened from search results (NewsItem) are answered with NewsGuidDetail, the
        // others with NewsDtail, so each screen listens for its own kind.
        final DataEvent.DataEventKind kind = article.getColumnInfo() instanceof NewsItem
                ? DataEvent.DataEventKind.NewsGuidDetail : DataEvent.DataEventKind.NewsDtail;
        // The mode's numeric value is sent as the second argument, along with the data set and the
        // connect packet's language.
        WebServiceHelper.getDataModel().getTypeLangQuotesAlt(token, String.valueOf(mode.getValue()),
                SymbolDataManager.getInstance().getDataSet(), getLang(), new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                boolean ok = false;
                try {
                    DJNewsDetail data = DjHelper.readXml(DJNewsDetail.class, result.getStream());
                    // A reply without a News element leaves ok false and changes nothing.
                    if (data.News != null) {
                        ArrayList<Pair2<String, String>> relations = new ArrayList<>();
                        if (data.News.Relations != null) {
                            for (ENewsDetailRelation relation : data.News.Relations) {
                                if (relation.Items == null) continue;
                                for (ENewsDetailRelationItem item : relation.Items) {
                                    relations.add(new Pair2<>(item.ID, item.Name));
                                }
                            }
                        }
                        // One reply fills the fields of all three modes, so the article is
                        // complete whichever mode it was opened in.
                        String relationText = article.formatRelationSymbols(relations);
                        article.setSymbol(data.News.Detail);
                        article.setCode(data.News.Guid);
                        article.setName(relationText);
                        article.setParams(relations);
                        article.setTitle(relationText);
                        article.setFilters(relations);
                        article.setExpires(data.Expires);
                        article.setEnabled(true);
                        // ok reports the store's write; the article in memory is already filled
                        // and enabled even when the write fails.
                        ok = mDb.addNewsDetail(token, article);
                    }
                } catch (Exception e) {
                    // A parse or store failure is logged and still answered with an event, so the
                    // screen does not keep waiting.
                    logger.error("article {}: {}", token, e.getMessage());
                }
                postEvent(kind, new Pair2<>(token, mode), ok);
            }

            @Override
            public void onError(ServiceException ex) {
                logger.info("article {}: {}", token, DjHelper.toErrorResult(ex));
                postEvent(kind, new Pair2<>(token, mode), false);
            }
        });
    }
    //endregion

    //region symbol news (SymbolNewsFeed)
    public SymbolNews queryHistory(List<String> providers, String symbol, int symbolType, Date startDate, int dayCount) {
        // The feed is only built here; it is registered and starts refreshing through addHistory.
        return new SymbolNewsFeed(providers, symbol, symbolType, startDate, dayCount, this);
    }

    /** The feed refreshes now and every five minutes while it is shown. */
    public void addHistory(SymbolNews news) {
        SymbolNewsFeed feed = (SymbolNewsFeed) news;
        mFeeds.addIfAbsent(feed);
        // setAutoRefresh is also turned back on for every registered feed by setNewsProviders
        // after a pause.
        feed.setAutoRefresh(true);
    }

    public void removeHistory(SymbolNews news) {
        SymbolNewsFeed feed = (SymbolNewsFeed) news;
        // Removed from mFeeds, so pause and setNewsProviders no longer touch its timer.
        mFeeds.remove(feed);
        feed.setAutoRefresh(false);
    }

    public ColumnInfo getNewsData(String token, SymbolNewsFeed feed) {
        return mDb.getSymbolNewsByToken(token);
    }

    public TableSpec queryNews(ColumnInfo columnInfo, ContentMode mode) {
        return openTable(columnInfo, mode);
    }

    public void addNews(TableSpec table) {
        addTable(table);
    }

    public void removeNews(TableSpec table) {
        removeTable(table);
    }

    public void updateNews(TableSpec table) {
        updateTable(table);
    }

    public void resetSymbolNews(SymbolNewsFeed feed) {
        // Drops the stored symbol news of the feed's symbol, so the next request reaches the data
        // service.
        mDb.clearSymbolNews(feed.mSymbolID);
    }

    /** Serves the feed from the store when its days are complete there, else from the data service. */
    public void requestSymbolNews(final SymbolNewsFeed feed, final String symbolId, String symbolType,
                                  String providers, final String date, final String days) {
        // date is yyyyMMdd and days a day count; both are parsed before the store check and throw
        // on non-numeric text.
        final int startDate = Integer.parseInt(date);
        final int dayCount = Integer.parseInt(days);
        // When every day asked for is marked as requested in the store, the feed is filled from it
        // and answered with ok true without a web call.
        if (mDb.hasCompleteRequestDays(symbolId, feed.mProviderIds, startDate, dayCount)) {
            feed.setTokenList(mDb.getSymbolNewsTokensBeforeDate(symbolId, feed.mProviderIds, startDate, dayCount));
            postEvent(DataEvent.DataEventKind.NewsSymbol, symbolId, true);
            return;
        }
        WebServiceHelper.getDataModel().getGroupedQuotes(symbolId, symbolType, providers, date, days,
                SymbolDataManager.getInstance().getDataSet(), getLang(), new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                boolean ok = false;
                try {
                    DJNewsHeadline data = DjHelper.readXml(DJNewsHeadline.class, result.getStream());
                    ArrayList<ColumnInfo> headlines = new ArrayList<>();
                    if (data.Data != null && data.Data.News != null) {
                        for (ENewsHeadItem item : data.Data.News) {
                            // Same provider_date_sequence tokens as the quote server headlines, so
                            // both paths share stored rows.
                            NewsId headline = new NewsId(item.Provider + "_" + item.Date + "_" + item.SeqNo);
                            headline.setLabel(item.Headline);
                            // An empty time sorts as 0.
                            headline.setSortOrder(DjHelper.isNullOrEmpty(item.Time) ? 0 : Integer.parseInt(item.Time));
                            headline.setColor(item.ImgUrl);
                            headline.mRelations = item.Related;
                            headlines.add(headline);
                        }
                    }
                    // The days are marked as requested only after the headlines were stored, so a
                    // failed store leaves them to be fetched again next time.
                    ok = mDb.addSymbolNews(symbolId, headlines)
                            && mDb.addSymbolNewsRequests(symbolId, feed.mProviderIds.toArray(new String[0]), startDate, dayCount, true);
                    // The token list is refilled from the store even when the writes failed, from
                    // whatever the store holds.
                    feed.setTokenList(mDb.getSymbolNewsTokensBeforeDate(symbolId, feed.mProviderIds, startDate, dayCount));
                } catch (Exception e) {
                    logger.error("symbol news {}: {}", symbolId, e.getMessage());
                }
                postEvent(DataEvent.DataEventKind.NewsSymbol, symbolId, ok);
            }

            @Override
            public void onError(ServiceException ex) {
                logger.info("symbol news {}: {}", symbolId, DjHelper.toErrorResult(ex));
                postEvent(DataEvent.DataEventKind.NewsSymbol, symbolId, false);
            }
        });
    }
    //endregion

    //region keyword search (NewsSearchSession)
    public TableStore createNewsSearch(final String keyword, int count) {
        // The session is registered and returned at once; its tokens and headlines arrive later
        // with the NewsSearch event.
        final NewsSearchSession session = new NewsSearchSession(keyword, count, this);
        mSearches.add(session);
        // The search is dated by the session's last update, as yyyyMMdd.
        String day = DjHelper.formatDate(SessionDataService.getInstance().getLastUpdate(), "yyyyMMdd");
        WebServiceHelper.getDataModel().getTypeLangTimeSpanData(keyword, String.valueOf(count),
                SymbolDataManager.getInstance().getDataSet(), getLang(), day, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                boolean ok = false;
                try {
                    DJNewsSearch data = DjHelper.readXml(DJNewsSearch.class, result.getStream());
                    ArrayList<String> tokens = new ArrayList<>();
                    HashMap<String, ColumnInfo> headlines = new HashMap<>();
                    if (data.mItems != null) {
                        for (ENewsSearchListData list : data.mItems) {
                            if (list.Item == null) continue;
                            for (ENewsSearchItem item : list.Item) {
                                NewsItem headline = new NewsItem();
                                headline.setGuid(item.Guid);
                                headline.setLabel(item.Title);
                                headline.setColor(item.ImgUrl);
                                // A result's Date holds yyyyMMdd then the time: a 14-character
                                // value gives its first 8 digits to align and its last 6 to the
                                // sort order; 8 or fewer characters give sort order 0, and an
                                // empty Date gives 0 to both.
                                headline.setAlign(DjHelper.isNullOrEmpty(item.Date) ? 0 : Integer.parseInt(item.Date.substring(0, Math.min(8, item.Date.length()))));
                                headline.setSortOrder(DjHelper.isNullOrEmpty(item.Date) || item.Date.length() <= 8 ? 0 : Integer.parseInt(item.Date.substring(8)));
                                // Tokens keep the server's order; a repeated Guid is listed twice
                                // but its headline map entry is overwritten by the later item.
                                tokens.add(item.Guid);
                                headlines.put(item.Guid, headline);
                            }
                        }
                    }
                    session.setTokenList(tokens);
                    session.setHeadlines(headlines);
                    // ok means the reply parsed, even when it held no items.
                    ok = true;
                } catch (Exception e) {
                    logger.error("news search {}: {}", keyword, e.getMessage());
                }
                postEvent(DataEvent.DataEventKind.NewsSearch, keyword, ok);
            }

            @Override
            public void onError(ServiceException ex) {
                logger.info("news search {}: {}", keyword, DjHelper.toErrorResult(ex));
                postEvent(DataEvent.DataEventKind.NewsSearch, keyword, false);
            }
        });
        return session;
    }

    public void releaseNewsSearch(TableStore search) {
        // Only unregisters the session; a search still in flight still fills it and posts its
        // event.
        mSearches.remove(search);
    }
    //endregion

    //region helpers
    private ArrayList<NewsProvider> toProviders(List<String> providerIds) {
        ArrayList<NewsProvider> providers = new ArrayList<>();
        // Ids not in the provider list are skipped; a null id list or a missing provider list
        // gives an empty result. The order follows the ids.
        if (providerIds != null && mProviders != null) {
            for (String id : providerIds) {
                NewsProvider provider = mProviders.get(id);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        return providers;
    }

    /** Keeps the provider's count of headlines on the day at least total. */
    private void setDayCount(String providerId, int date, int total) {
        NewsProvider provider = mProviders.get(providerId);
        if (provider == null) {
            logger.error("news of unknown provider {}", providerId);
            return;
        }
        // The count only grows: a day holding 30 stays 30 when 25 arrives, and rises to 35 when 35
        // arrives.
        for (NewsCacheInfo info : provider.mHistInfos) {
            if (toYmd(info.mDate) == date) {
                info.mCount = Math.max(info.mCount, total);
                return;
            }
        }
        // A day not yet known is appended at the end with the reported count.
        provider.mHistInfos.add(new NewsCacheInfo(DjHelper.parseDateYmd(date), total, isToday(date), null));
    }

    private boolean isPending(NewsRequestParams slot) {
        for (NewsRequestParams p : mPending) {
            // The count of the range is not compared, so a range with the same first sequence
            // counts as pending whatever its length.
            if (p.mProviderID.equals(slot.mProviderID) && p.mDate == slot.mDate && p.mStartSeqNo == slot.mStartSeqNo) {
                return true;
            }
        }
        return false;
    }

    private void removePending(String providerId, int date, int start) {
        for (NewsRequestParams p : mPending) {
            // start 45 clears a request for 40 with count 20 (40..59) but not one for 60 with
            // count 20.
            if (p.mProviderID.equals(providerId) && p.mDate == date
                    && start >= p.mStartSeqNo && start < p.mStartSeqNo + p.mCount) {
                mPending.remove(p);
            }
        }
    }

    private static int toYmd(Date date) {
        // The date as a yyyyMMdd number, the form the packets and store use.
        return Integer.parseInt(DjHelper.formatDate(date, "yyyyMMdd"));
    }

    private static boolean isToday(int date) {
        // Today is the day of the session's last update, not the device's clock.
        return toYmd(SessionDataService.getInstance().getLastUpdate()) == date;
    }

    /** An expiry in the past (yyyyMMdd-HHmmss by the server's clock); none means not expired. */
    private static boolean isExpired(String expires) {
        if (DjHelper.isNullOrEmpty(expires)) {
            return false;
        }
        // An expiry that fails to parse gives null and is treated as not expired.
        Date date = dj.util.DateUtil.parseDate(expires, "yyyyMMdd-HHmmss", null);
        // Expired once the server's time is no longer before the expiry, so an expiry equal to the
        // server time already counts as expired.
        return date != null && !SessionDataService.getInstance4().isServerTimeBefore(date);
    }

    private static String getLang() {
        return SymbolDataManager.getInstance().getConnectPacket().m_lang;
    }

    /**
     * Every event posted here carries the list [subject, ok]; the NewsSunrise event in addNewsById
     * posts the bare provider id instead.
     */
    private static void postEvent(DataEvent.DataEventKind kind, Object subject, boolean ok) {
        ArrayList<Object> result = new ArrayList<>();
        result.add(subject);
        result.add(ok);
        EventBus.post(new DataEvent(kind, result));
    }
    //endregion
}

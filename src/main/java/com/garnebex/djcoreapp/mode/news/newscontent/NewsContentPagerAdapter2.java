/*
 * Backs a swipeable pager of news-content pages, one page per news token, and fills each page from
 * a shared news data store. The token-to-position map is rebuilt from one of three store ID lists
 * or from a caller's list, and `getCount`, `instantiateItem` and `getItemPosition` all read it.
 * Article content reaches pages through `onNewsDetailUpdate`; content for a token whose page view
 * does not exist yet is parked in a queue until `instantiateItem` builds that page. Relation lists
 * are gathered per token through two `RequestKeyGroup` trackers, whose pending symbol IDs are
 * drained by the readiness callbacks. Once a tracker has no pending IDs, the finished list is
 * cached under the token plus "R" or "C". `onPageChanged` resets both trackers and the request
 * flags before selecting the new page's token.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.model.NewsList;
import com.garnebex.djcoreapp.mode.news.newshelper.IndexMap;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsDataStore;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;

import dj.util.LRUCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class NewsContentPagerAdapter2
        extends NewsContentPagerAdapter
{
    /**
     * Marker type with no methods; the adapter only stores the instance passed to
     * `setCountChangeListener`.
     */
    public interface CountChangeListener {
    }

    /**
     * Receives symbol changes from a page; `onSymbolChanged` below forwards its arguments here
     * unchanged.
     */
    public interface SymbolChangeHandler {
        void onSymbolChanged(String tk, String newSymbolID, int fontSize, int displaySize, int position);
    }

    /**
     * `ERROR` makes new and re-selected pages show the error view instead of loading.
     * `updateContentView` with a detail sets the state back to `NORMAL`.
     */
    public enum ContentState {
        NORMAL,
        ERROR
    }

    private final Logger logger;

    private final String TAG;
    /**
     * Capacity of both LRU caches, for content items and for relation lists, so at most 10 entries
     * each are kept.
     */
    private static final int CONTENT_CACHE_SIZE = 10;
    protected Context mContext;
    protected ContentState mContentState;
    protected final NewsDataStore mNewsWrapper;
    protected final NewsContentView mContentView;
    protected final NewsContentViewPool mContentViewPool;
    protected String mCurrentSelectedToken;
    /**
     * Token to page position; positions run 0..n-1 in list order, and `getCount` is its size.
     */
    protected IndexMap mTokenRec;
    /**
     * Built content items by token, reused when a page is instantiated again or a token is
     * reselected.
     */
    protected LRUCache<String, NewsItem> mContentCache;
    /**
     * Content that arrived while its token had no page view, held until `instantiateItem` applies
     * it and removes the entry.
     */
    protected Map<String, NewsItem> mUnHandledContentQueue;
    /**
     * Finished relation lists, keyed by token plus "R" for relations or "C" for content relations,
     * so one token can hold both kinds.
     */
    protected LRUCache<String, NewsList> mRelationCache;
    /**
     * Token passed to `selectToken` before it was in the position map; `loadSymbolNews` selects it
     * once the map contains it. An empty string means none is pending.
     */
    protected String mSelectedButNoReadyToken;
    protected CountChangeListener mCountChangeListener;
    protected SymbolChangeHandler mChangeSymbolHandler;
    protected final static String INIT_SELECTED_TOKEN = Omits.OmitString;

    /**
     * Tracks the token whose relation symbols are being fetched and which IDs are still pending.
     */
    protected NewsContentPagerAdapter2.RequestKeyGroup mRequestRelationSymbolKeyGroup;
    /**
     * Same tracking for content-relation symbols; it is kept separate so the two request kinds can
     * be in flight for one token together.
     */
    private NewsContentPagerAdapter2.RequestKeyGroup mRequestContentRelationSymbolKeyGroup;


    public NewsContentPagerAdapter2(Context context, NewsDataStore wrapper, NewsContentView contentView, NewsContentViewPool contentViewPool, SymbolChangeHandler symbolChangeHandler) {
        this.logger = LoggerFactory.getLogger(getClass());
        this.TAG = this.getClass().getSimpleName();
        this.mContentState = ContentState.NORMAL;
        this.mTokenRec = new IndexMap();
        this.mContentCache = new LRUCache<>(CONTENT_CACHE_SIZE);
        this.mUnHandledContentQueue = new HashMap<>();
        this.mRelationCache = new LRUCache<>(CONTENT_CACHE_SIZE);
        this.mSelectedButNoReadyToken = "";
        this.mRequestRelationSymbolKeyGroup = new NewsContentPagerAdapter2.RequestKeyGroup();
        this.mRequestContentRelationSymbolKeyGroup = new NewsContentPagerAdapter2.RequestKeyGroup();
        this.mContext = context;
        this.mNewsWrapper = wrapper;
        this.mContentView = contentView;
        this.mContentViewPool = contentViewPool;
        this.mChangeSymbolHandler = symbolChangeHandler;
        // Runs after all fields are set, so the selection starts at the initial token.
        this.i();
    }

    /**
     * Sets the current selection to `INIT_SELECTED_TOKEN`; `clearSelection` restores the same
     * value.
     */
    private void i() {
        this.mCurrentSelectedToken = INIT_SELECTED_TOKEN;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mTokenRec.size();
    }

    /**
     * `instantiateItem` returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Returns the view to the pool before detaching it, so the pool can hand it out again from
     * `instantiateItem`.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        NewsWebViewPager vp = (NewsWebViewPager)container;
        View view = (View)object;
        if (vp != null && view != null) {
            String tk = (String)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
            this.mContentViewPool.releaseView(view);
            vp.removeView(view);
        }
    }

    /**
     * Tells the pager whether an existing page can stay where it is. The page keeps its slot only
     * if its token is still mapped in range and has no queued content waiting.
     */
    @Override
    public int getItemPosition(Object object) {
        this.logger.debug("getItemPosition, object={}", object);
        View view = (View)object;
        if (view != null) {
            String tk = (String)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
            // A queued token must be rebuilt so `instantiateItem` can apply the waiting content.
            // Because of that, this path skips the lookup and falls through.
            if (tk != null && !this.mUnHandledContentQueue.containsKey(tk)) {
                int rowIndex = this.mTokenRec.get(tk);
                if (rowIndex >= 0 && rowIndex < this.getCount()) {
                    // This overwrites the default tag with the page's current position, matching
                    // what `instantiateItem` stores when the page is built.
                    view.setTag(rowIndex);
                    return rowIndex;
                }
            }
        }

        // -2 is the pager's "position none" value, which makes the pager destroy this page and
        // call `instantiateItem` again.
        return -2;
    }

    @Override
    public void onPageReset() {
    }

    /**
     * Builds a page from a pooled view. The view first shows error or loading, then gets the token
     * and title tags and any queued or cached content, and then the relation list for its token is
     * requested.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = this.mContentViewPool.obtainView();
        view.setTag(position);
        NewsContentViewWrapper wrapper = (NewsContentViewWrapper)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper);
        if (this.mContentState == ContentState.ERROR) {
            wrapper.showError();
        } else {
            wrapper.showLoading();
        }

        // Reverse lookup from position to token in the position map; a position with no token
        // yields a bare placeholder page.
        final String tk = NewsHelper2.findKeyByValue(NewsContentPagerAdapter2.this.mTokenRec, position);
        if (tk != null) {
            final String title = this.getListTitle(tk);
            final String date = this.getListDate(tk);
            view.setTag(AppResources.IdRes.id_news_newscontent_view_data_token, tk);
            view.setTag(AppResources.IdRes.id_news_newscontent_view_data_title, title);
            wrapper.setTitleAndDate(title, date);
            NewsItem item;
            // Queued content is pushed first and then dropped, so it is applied to this page only
            // once.
            if (this.mUnHandledContentQueue.containsKey(tk)) {
                item = this.mUnHandledContentQueue.get(tk);
                this.updateContentView(tk, item, true);
                this.mUnHandledContentQueue.remove(tk);
            }

            // A cached item marks the page as updated and valid and records its share-link data.
            // These are the same tags `updateContentView` sets when content arrives live.
            if (this.mContentCache.containsKey(tk)) {
                item = this.mContentCache.get(tk);
                if (item != null) {
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_isupdate, true);
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_is_share_link_support, item.isShareLinkSupport());
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_share_guid, item.getShareGuid());
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_isvalid, true);
                }
            }

            this.logger.debug("TRACE_SHARE_LINK, instantiateItem, token={}, title={}, isShareLinkSupport={} guid={}", tk, title, view.getTag(AppResources.IdRes.id_news_newscontent_view_data_is_share_link_support), view.getTag(AppResources.IdRes.id_news_newscontent_view_data_share_guid));
            // Pooled views can still be attached to an old parent, and Android throws if a view
            // that already has a parent is added again.
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            container.addView(view);
            NewsContentViewWrapper viewWrapper = this.getContentWrapper(view);
            if (viewWrapper != null) {
                // Symbol tags from the view's previous token are cleared before reuse.
                viewWrapper.clearSymbolTags();
                viewWrapper.expandAppBar();
            }

            this.loadRelations(tk, NewsList.ListType.RELATION);
        }

        return view;
    }

    /**
     * Shows a token's article either from the content cache or by asking the store for its detail.
     * Cached items go straight to the visible page, or to the queue plus a pager refresh when no
     * page exists for the token.
     */
    private void loadContentByToken(String tk) {
        if (this.mContentCache.containsKey(tk)) {
            NewsItem item = this.mContentCache.get(tk);
            View view = this.mContentView.findViewByToken(tk);
            if (view == null) {
                if (item != null) {
                    this.mUnHandledContentQueue.put(tk, item);
                }

                this.notifyDataSetChanged();
            } else {
                mContentView.updateContent(tk, item, true);
            }
        } else {
            // Not cached: the store's header and detail for the token are used. The detail is
            // dispatched only when it is ready and has a title; otherwise the page waits for a
            // later `onNewsDetailUpdate`.
            ColumnInfo header = this.mNewsWrapper.getNewsContent(tk);
            if (header != null) {
                TableSpec nd = this.mNewsWrapper.getNewsItem(header, ContentMode.Content, false);
                View view = this.mContentView.findViewByToken(tk);
                // A page tagged not valid gets a second request with the last argument set to
                // true, and the result of that call is not used here.
                if (view != null && !(Boolean)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_isvalid)) {
                    this.mNewsWrapper.getNewsItem(header, ContentMode.Content, true);
                }

                if (nd != null && nd.isReady() && nd.getTitle() != null) {
                    this.onNewsDetailUpdate(tk, nd.getMode(), nd, true);
                }
            }
        }

    }

    @Override
    public void loadRelations(String token, NewsList.ListType type) {
        if (token != null && token.length() != 0 && type != null) {
            // relation cache key: token + "R" for relations, token + "C" for content relations
            String preKey = "C";
            if (type == NewsList.ListType.RELATION) {
                preKey = "R";
            }

            String key = token + preKey;
            if (this.mRelationCache.containsKey(key)) {
                NewsList list = this.mRelationCache.get(key);
                if (type == NewsList.ListType.CONTENT_RELATION) {
                    this.logger.debug("TEST_CONTENT_RELATION, requestNewsRelationByToken, CONTENT_RELATION, key={}, relation={}", key, list);
                    // A cached null content-relation list puts the view in its relation-error
                    // state, while a cached null relation list is fetched again through
                    // `retryRelation`.
                    if (list == null) {
                        this.mContentView.setRelationError();
                    } else {
                        this.mContentView.setContentRelation(token, list);
                    }
                } else if (type == NewsList.ListType.RELATION) {
                    this.logger.debug("TEST_CONTENT_RELATION, requestNewsRelationByToken, RELATION, key={}, relation={}", key, list);
                    if (list == null) {
                        this.retryRelation(token, type);
                    } else {
                        this.mContentView.setRelationForAllViews(token, list);
                    }
                }
            } else {
                ColumnInfo header = this.mNewsWrapper.getNewsContent(token);
                TableSpec nd;
                if (type == NewsList.ListType.RELATION) {
                    // The flag lets `onRelationSymbolsReady` and `onContentRelationSymbolsReady`
                    // ignore callbacks when no matching request is running.
                    this.mIsRequestRelations = true;
                    nd = this.mNewsWrapper.getNewsItem(header, ContentMode.Relations, false);
                } else {
                    this.mIsRequestContentRelations = true;
                    nd = this.mNewsWrapper.getNewsItem(header, ContentMode.ContentRelations, false);
                }

                this.logger.debug("TEST_CONTENT_RELATION, requestNewsRelationByToken, getNewsDetail, mIsRequestContentRelations={}, type={},  newsDetail={}", this.mIsRequestContentRelations, type, nd);
                if (nd == null) {
                    return;
                }

                this.logger.debug("TEST_CONTENT_RELATION, requestNewsRelationByToken, getNewsDetail, type={}, newsDetail.getContentRelationSymbols()={}", type, nd.getOptions());
                // For `RELATION` the detail is dispatched only when it has items. For
                // `CONTENT_RELATION` it is dispatched only when it has options. Any other detail
                // is left for a later callback.
                if (type != NewsList.ListType.RELATION || nd.getItems() == null) {
                    if (type == NewsList.ListType.CONTENT_RELATION && nd.getOptions() != null) {
                        this.onNewsDetailUpdate(token, nd.getMode(), nd, true);
                    }
                } else {
                    this.onNewsDetailUpdate(token, nd.getMode(), nd, true);
                }
            }

        }
    }

    public void setCountChangeListener(CountChangeListener listener) {
        this.mCountChangeListener = listener;
    }

    /**
     * Clears the selection and the position map, but keeps every cache.
     */
    public void clearSelection() {
        this.mCurrentSelectedToken = INIT_SELECTED_TOKEN;
        this.mTokenRec.clear();
    }

    /**
     * Empties the position map and replaces all three content and relation stores with new
     * instances, then resets the content view. `mTokenRec` is cleared in place instead.
     */
    public void resetCaches() {
        this.mTokenRec.clear();
        this.mContentCache = new LRUCache<>(CONTENT_CACHE_SIZE);
        this.mUnHandledContentQueue = new HashMap<>();
        this.mRelationCache = new LRUCache<>(CONTENT_CACHE_SIZE);
        this.mContentView.resetContent();
    }

    public void refreshItems() {
        this.notifyDataSetChanged();
    }

    /**
     * Returns the header value for the token, or "" for an empty token, a missing header or any
     * exception.
     */
    protected String getListTitle(String token) {
        try {
            if (!DjHelper.isNullOrEmpty(token)) {
                ColumnInfo caption = this.mNewsWrapper.getNewsContent(token);
                if (caption != null) {
                    return caption.getValue();
                }
            }

            return "";
        } catch (Exception ex) {
            this.logger.error("{}, getListTitle, token={}, ex.msg={}", this.TAG, token, ex.getMessage());
            return "";
        }
    }

    /**
     * Formats the header's align and sort-order values as the page date. It returns "" for the
     * same cases as `getListTitle`.
     */
    protected String getListDate(String token) {
        try {
            if (!DjHelper.isNullOrEmpty(token)) {
                ColumnInfo caption = this.mNewsWrapper.getNewsContent(token);
                if (caption != null) {
                    return NewsHelper2.formatDateTime(caption.getAlign(), caption.getSortOrder());
                }
            }

            return "";
        } catch (Exception ex) {
            this.logger.error("{}, getListDate, token={}, ex.msg={}", this.TAG, token, ex.getMessage());
            return "";
        }
    }

    /**
     * Unlike search and symbol modes, a null pending-ID list also shows the no-data view here.
     */
    public void loadRealtimeNews() {
        List<String> tokenList = this.mNewsWrapper.getPendingIds();
        if (tokenList != null && tokenList.size() != 0) {
            this.mContentView.showContent();
            this.loadNewsList(NewsHelper.NewsMode.NEWS_MODE_RT);
        } else {
            this.mContentView.showNoData();
        }
    }

    /**
     * A null failed-ID list leaves the view as it is; only an empty list shows no data.
     */
    public void loadSearchNews() {
        List<String> tokenList = this.mNewsWrapper.getFailedIds();
        if (tokenList != null) {
            if (tokenList.size() == 0) {
                this.mContentView.showNoData();
            } else {
                this.mContentView.showContent();
                this.loadNewsList(NewsHelper.NewsMode.NEWS_MODE_SEARCH);
            }
        }

    }

    public void loadSymbolNews() {
        List<String> tokenList = this.mNewsWrapper.getReadIds();
        if (tokenList != null) {
            if (tokenList.size() == 0) {
                this.mContentView.showNoData();
            } else {
                this.mContentView.showContent();
                this.loadNewsList(NewsHelper.NewsMode.NEWS_MODE_SYMBOL);
                // The map was just rebuilt, so a token that `selectToken` could not place earlier
                // may now be present. It is selected once and then cleared.
                if (!DjHelper.isNullOrEmpty(this.mSelectedButNoReadyToken) && this.mTokenRec.get(this.mSelectedButNoReadyToken) != Omits.OmitInt) {
                    this.selectToken(this.mSelectedButNoReadyToken);
                    this.mSelectedButNoReadyToken = "";
                }
            }
        }

    }

    /**
     * Rebuilds the position map from the ID list chosen by mode, refreshes the pager, and
     * re-focuses the page that was showing. For IDs [a,b,c] the map becomes a→0, b→1, c→2.
     */
    private void loadNewsList(NewsHelper.NewsMode newsMode) {
        this.mTokenRec.clear();

        List<String> tokenList = null;
        if (newsMode == NewsHelper.NewsMode.NEWS_MODE_RT) {
            tokenList = this.mNewsWrapper.getPendingIds();
        } else if (newsMode == NewsHelper.NewsMode.NEWS_MODE_SEARCH) {
            tokenList = this.mNewsWrapper.getFailedIds();
        } else if (newsMode == NewsHelper.NewsMode.NEWS_MODE_SYMBOL) {
            tokenList = this.mNewsWrapper.getReadIds();
        }

        if (tokenList != null) {
            int index = 0;
            // Iterates a copy of the list instead of the store's own list.
            List<String> snapshot = new ArrayList<>(tokenList);

            for (String token : snapshot) {
                this.mTokenRec.put(token, index++);
            }
        }

        // The pager is refreshed before the focused view is looked up, so stale pages are
        // repositioned against the new map.
        this.notifyDataSetChanged();
        View currentView = this.mContentView.getCurrentFocusedView();
        if (currentView != null) {
            String currentToken = (String)currentView.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
            int rowIndex = this.mTokenRec.get(currentToken);

            this.logger.debug("TEST_CONTENT, handleNewsHeadLineUpdate, rowIndex={}, currentToken={}", rowIndex, currentToken);
            // The focused page's token keeps its place: for focused token b at index 1, rows 1, 0
            // and 2 are prepared and row 1 gets focus. Neighbours outside the range are skipped.
            if (rowIndex >= 0 && rowIndex < this.getCount()) {
                this.prepareRow(rowIndex);
                this.focusRow(rowIndex);
                if (rowIndex - 1 >= 0) {
                    this.prepareRow(rowIndex - 1);
                }

                if (rowIndex + 1 < this.getCount()) {
                    this.prepareRow(rowIndex + 1);
                }
            }
        }

    }

    /**
     * Null or empty tokens are skipped without using up an index, so ["a","","b"] maps a→0 and
     * b→1.
     */
    public void setTokenList(List<String> tokenList) {
        int index = 0;
        this.mTokenRec.clear();

        for (String token : tokenList) {
            if (!DjHelper.isNullOrEmpty(token)) {
                this.mTokenRec.put(token, index++);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Entry point for store results. Details for tokens that are not mapped in range are dropped,
     * and the others are routed by mode to content, content relations or relations.
     */
    public void onNewsDetailUpdate(String token, ContentMode mode, TableSpec nd, boolean isSuccess) {
        this.logger.debug("TEST_CONTENT_RELATION, onNewsDetailUpdate 1, token={}, option={}, data={}, isSuccess={}", token, mode, nd, isSuccess);
        if (token != null) {
            int rowIndex = this.mTokenRec.get(token);
            this.logger.debug("TEST_CONTENT_RELATION, onNewsDetailUpdate 1, token={}, option={}, data={}, isSuccess={}, rowIndex={}", token, mode, nd, isSuccess, rowIndex);
            if (rowIndex >= 0 && rowIndex < this.getCount()) {
                switch(mode) {
                    case Content:
                        this.updateContentView(token, nd, rowIndex, isSuccess);
                        break;
                    case ContentRelations:
                        this.handleContentRelations(token, nd, isSuccess);
                        break;
                    case Relations:
                        this.handleRelations(token,nd, isSuccess);
                }
            }
        }

    }

    /**
     * Marks the adapter normal again and builds an item from the detail. With no page view for the
     * token, the item is queued and the pager is refreshed so the page can be rebuilt and pick it
     * up.
     */
    private void updateContentView(String token, TableSpec nd, int pos, boolean isSuccess) {
        this.mContentState = ContentState.NORMAL;

        NewsItem item = NewsHelper2.buildNewsItem(nd, isSuccess);
        View view = this.mContentView.findViewByToken(token);
        if (view == null) {
            if (item != null) {
                this.mUnHandledContentQueue.put(token, item);
            }

            this.notifyDataSetChanged();
        } else {
            updateContentView(token, item, isSuccess);
        }

    }

    /**
     * Applies a built item to the token's page. Without a page the item is queued, but unlike the
     * private overload the pager is not refreshed, so the item waits for the next
     * `instantiateItem`.
     */
    public void updateContentView(String token, NewsItem item, boolean isSuccess) {
        this.logger.debug("onNewsDetailContentUpdate, token={}, data={}, isSuccess={}", token, item, isSuccess);
        if (DjHelper.isNullOrEmpty(token)) {
            return;
        }
        View view = this.mContentView.findViewByToken(token);
        if (view == null) {
            if (item != null) {
                this.mUnHandledContentQueue.put(token, item);
            }
        } else {
            // The valid tag follows `isSuccess` even when the item is null, and
            // `loadContentByToken` reads it to decide on a second request.
            view.setTag(AppResources.IdRes.id_news_newscontent_view_data_isvalid, isSuccess);
            if (isSuccess) {
                if (item != null) {
                    this.logger.debug("TRACE_SHARE_LINK, onNewsDetailContentUpdate, token={}, title={}, isShareLinkSupport={}, guid={}", token, item.getTitle(), item.isShareLinkSupport(), item.getShareGuid());
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_isupdate, true);
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_is_share_link_support, item.isShareLinkSupport());
                    view.setTag(AppResources.IdRes.id_news_newscontent_view_data_share_guid, item.getShareGuid());
                    // The item is cached only on success with a non-null item, so failed loads are
                    // requested again on the next selection.
                    this.mContentCache.flash(token, item);
                    this.mContentView.updateContent(token, item, true);
                }
            } else {
                NewsContentViewWrapper wrapper = (NewsContentViewWrapper)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper);
                wrapper.showNotReady();
            }
        }

    }

    /**
     * Builds the content-relation request from the detail's options. Only symbols whose exchange
     * passes `isSymbolSupported` are written to the store, and those the store has no data for
     * stay pending. If none are pending, `finishContentRelationRequest` completes at once.
     */
    private void handleContentRelations(String token, TableSpec nd, boolean isSuccess) {
        if (!DjHelper.isNullOrEmpty(token)) {
            this.logger.debug("TEST_CONTENT_RELATION, handleRelationUpdate, ContentRelations");
            if (isSuccess) {
                if (nd == null) {
                    return;
                }

                ArrayList<Pair2<String, String>> options = nd.getOptions();
                if (options == null) {
                    return;
                }

                // The tracker is retargeted and cleared here, so a newer detail replaces any
                // earlier pending content-relation request.
                this.mRequestContentRelationSymbolKeyGroup.token = token;
                this.mRequestContentRelationSymbolKeyGroup.requestRelations.clear();

                for (Pair2<String, String> option : options) {
                    String symbolID = option.first;
                    if (this.isSymbolSupported(symbolID)) {
                        this.mNewsWrapper.updateValue(token, symbolID);
                        if (!this.mNewsWrapper.hasData()) {
                            this.mRequestContentRelationSymbolKeyGroup.requestRelations.add(symbolID);
                        }
                    }
                }

                this.finishContentRelationRequest();
            } else {
                this.mContentView.setRelationError();
            }

        }
    }

    /**
     * Writes each relation item to the store and shows the list on all pages straight away. Items
     * the store reports as non-empty are recorded as pending symbol fetches. Every item is kept in
     * `relations`; a failed load retries through `retryRelation`.
     */
    protected void handleRelations(String token, TableSpec nd, boolean isSuccess) {
        if (!DjHelper.isNullOrEmpty(token)) {
            this.logger.debug("TEST_CONTENT_RELATION, handleRelationUpdate, Relations");
            if (isSuccess) {
                if (nd == null) {
                    return;
                }

                ArrayList<Pair2<String, String>> items = nd.getItems();
                if (items == null) {
                    return;
                }

                this.mRequestRelationSymbolKeyGroup.token = token;
                this.mRequestRelationSymbolKeyGroup.requestRelations.clear();
                this.mRequestRelationSymbolKeyGroup.relations.clear();

                for (Pair2<String, String> item : items) {
                    this.mNewsWrapper.saveValue(token, item.first);
                    if (!this.mNewsWrapper.isEmpty()) {
                        this.mRequestRelationSymbolKeyGroup.requestRelations.add(item.first);
                    }

                    this.mRequestRelationSymbolKeyGroup.relations.add(item.first);
                }

                // The list is shown before the pending symbols resolve. The cached copy is only
                // written by `finishRelationRequest`.
                NewsList newsList = NewsHelper2.buildNewsListWithContent(token, nd, NewsList.ListType.RELATION, this.mNewsWrapper.getItemMap(token));
                this.mContentView.setRelationForAllViews(token, newsList);
                this.finishRelationRequest();
            } else {
                this.retryRelation(token, NewsList.ListType.RELATION);
            }

        }
    }

    /**
     * Requests the relation list again through `loadRelations`; on a cache miss that goes back to
     * the store.
     */
    protected void retryRelation(String token, NewsList.ListType type) {
        this.loadRelations(token, type);
    }

    /**
     * Empty IDs are unsupported. Otherwise the exchange is parsed from the ID and checked against
     * the global system status.
     */
    private boolean isSymbolSupported(String symbolID) {
        if (!DjHelper.isNullOrEmpty(symbolID)) {
            Exchange exchange = SymbolId.parseExchange(symbolID, false);
            return SystemStatus.getInstance().isPacketValid(exchange);
        } else {
            return false;
        }
    }

    /**
     * Callback for fetched relation symbols. Each ID updates symbol tags on every pooled view in
     * use, refreshes the store's entry and leaves the pending set. A missing entry returns before
     * finishing, so the remaining IDs stay pending.
     */
    public void onRelationSymbolsReady(String[] symbolids) {
        if (!this.mIsRequestRelations) {
            return;
        }

        for (String symbolID : symbolids) {
            this.updateSymbolTag(symbolID);
            SymbolKey snapshot = this.mNewsWrapper.getDataItem(this.mRequestRelationSymbolKeyGroup.token, symbolID);
            if (snapshot == null) {
                return;
            }

            snapshot.refresh();
            this.mRequestRelationSymbolKeyGroup.requestRelations.remove(symbolID);
        }

        this.finishRelationRequest();
    }

    /**
     * Runs only when nothing is pending. It rebuilds the token's list from the store, caches it
     * under token plus "R", clears the tracker and the store's data for that token, and ends the
     * request.
     */
    private void finishRelationRequest() {
        if (this.isRelationRequestDone()) {
            String token = this.mRequestRelationSymbolKeyGroup.token;
            NewsList newsList = NewsHelper2.buildNewsList(token, NewsList.ListType.RELATION, this.mNewsWrapper.getItemMap(token));
            this.mRelationCache.flash(token + "R", newsList);
            this.mRequestRelationSymbolKeyGroup.reset();
            this.mNewsWrapper.removeNews(token);
            this.mIsRequestRelations = false;
        }
    }

    private boolean isRelationRequestDone() {
        return this.mRequestRelationSymbolKeyGroup.requestRelations.size() == 0;
    }

    /**
     * Drains pending content-relation IDs. Unlike the relation callback, a missing store entry is
     * skipped and the loop continues.
     */
    public void onContentRelationSymbolsReady(String[] symbolids) {
        this.logger.debug("TEST_CONTENT_RELATION, notifyContentRelationSymbolInfoReady, mIsRequestContentRelations={}==============", this.mIsRequestContentRelations);
        if (!this.mIsRequestContentRelations) {
            return;
        }

        for (String symbolID : symbolids) {
            this.logger.debug("TEST_CONTENT_RELATION, notifyContentRelationSymbolInfoReady, symbolID={}", symbolID);
            SymbolKey snapshot = this.mNewsWrapper.getDataItemByKey(this.mRequestContentRelationSymbolKeyGroup.token, symbolID);
            if (snapshot != null) {
                snapshot.refresh();
            }

            this.mRequestContentRelationSymbolKeyGroup.requestRelations.remove(symbolID);
        }

        this.finishContentRelationRequest();
    }

    /**
     * When nothing is pending, it builds the content-relation list, caches it under token plus "C"
     * and shows it. It then clears the tracker and the store's key data for the token.
     */
    private void finishContentRelationRequest() {
        this.logger.debug("TEST_CONTENT_RELATION, checkContentRelationSymbolFinished, isRequestContentRelationSymbolKeyFinish()={}, mRequestContentRelationSymbolKeyGroup.token={}, mRequestContentRelationSymbolKeyGroup.requestRelations.size()={}", this.isContentRelationRequestDone(), this.mRequestContentRelationSymbolKeyGroup.token, this.mRequestContentRelationSymbolKeyGroup.requestRelations.size());
        if (this.isContentRelationRequestDone()) {
            String token = this.mRequestContentRelationSymbolKeyGroup.token;
            NewsList newsList = NewsHelper2.buildNewsList(token, NewsList.ListType.CONTENT_RELATION, this.mNewsWrapper.getItemMapByKey(token));
            this.mRelationCache.flash(token + "C", newsList);
            this.mContentView.setContentRelation(token, newsList);
            this.mRequestContentRelationSymbolKeyGroup.reset();
            this.mNewsWrapper.removeKey(token);
        }
    }

    private boolean isContentRelationRequestDone() {
        return this.mRequestContentRelationSymbolKeyGroup.requestRelations.size() == 0;
    }

    /**
     * Cancels both relation requests and drops their store data for the token before selecting it.
     * This keeps callbacks for the previous page from completing against the new one. Tokens that
     * are not mapped in range are not selected, and no read-start event is posted for them.
     */
    @Override
    public void onPageChanged(int position, String token) {
        View view = this.mContentView.getViewAt(position);
        if (view == null) {
            return;
        }

        this.mRequestRelationSymbolKeyGroup.reset();
        this.mNewsWrapper.removeNews(token);
        this.mRequestContentRelationSymbolKeyGroup.reset();
        this.mNewsWrapper.removeKey(token);
        this.mIsRequestRelations = false;
        this.mIsRequestContentRelations = false;
        this.logger.debug("<============= TEST_CONTENT_RELATION, onPageScrollStateIdle, token={}, mIsRequestContentRelations={}", token, this.mIsRequestContentRelations);
        NewsContentViewWrapper wrapper = (NewsContentViewWrapper)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper);
        if (this.mContentState == ContentState.ERROR) {
            wrapper.showError();
        } else {
            int rowIndex = this.mTokenRec.get(token);
            if (rowIndex < 0 || rowIndex >= this.getCount()) {
                return;
            }

            this.selectToken(token);
            this.logger.info("TRACE_NEWSUSERLOG_CRASH, onPageScrollStateIdle, token={}, NewsLogType.View", token);
            // The event is posted only after `selectToken`, and only for a mapped token while the
            // adapter is not in the error state.
            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsReadStart, token));
        }

    }

    @Override
    public void onBackClicked(String token) {
        mNewsWrapper.removeFavorite(token);
    }

    @Override
    public void onContentClicked(String token) {
        ColumnInfo header = this.mNewsWrapper.getNewsContent(token);
        this.mNewsWrapper.deleteNews(this.mNewsWrapper.getNewsItem(header, ContentMode.Content, false));
    }

    @Override
    public void onSymbolChanged(String pageType, String newSymbolID, int fontSize, int displaySize, int position) {
        this.mChangeSymbolHandler.onSymbolChanged(pageType, newSymbolID, fontSize, displaySize, position);
    }

    public boolean isSelectionChanged(String token) {
        return !token.equals(this.mCurrentSelectedToken);
    }

    /**
     * Records the selection, then focuses the page and loads its content. A token missing from the
     * map is remembered in `mSelectedButNoReadyToken` so `loadSymbolNews` can select it later.
     */
    public void selectToken(String token) {
        this.mCurrentSelectedToken = token;
        int rowIndex = this.mTokenRec.get(token);
        if (rowIndex == Omits.OmitInt) {
            this.mSelectedButNoReadyToken = token;
            return;
        }

        // Selecting one of the last two rows while the store is syncing migrates the store and
        // refreshes the pager. With 10 pages, that means rows 8 or 9.
        if (rowIndex < this.getCount() && (rowIndex == this.getCount() - 1 || rowIndex + 1 == this.getCount() - 1) && this.mNewsWrapper.isSyncing()) {
            this.mNewsWrapper.migrateStore();
            this.notifyDataSetChanged();
        }

        this.focusRow(rowIndex);
        if (token != null && token.length() > 0) {
            this.loadContentByToken(token);
        }

        this.mContentView.syncHighlightState();
    }

    /**
     * Looks up the page view at the position and reads its token and title tags; the looked-up
     * values are not used further here.
     */
    public void prepareRow(int position) {
        View view = this.mContentView.getViewAt(position);
        if (view != null) {
            String tk = (String)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
            String title = (String)view.getTag(AppResources.IdRes.id_news_newscontent_view_data_title);
            String currentToken = NewsHelper2.findKeyByValue(NewsContentPagerAdapter2.this.mTokenRec, position);
        }
    }

    private void focusRow(int position) {
        this.mContentView.setCurrentPage(position);
    }

    @Override
    public String getContentId() {
        return this.mNewsWrapper.getUiConfig().getNewsContentText();
    }

    /**
     * Sets only the content-relation flag; the relation flag is changed in `loadRelations`,
     * `finishRelationRequest` and `onPageChanged`.
     */
    @Override
    public void setRelationsRequested(boolean requested) {
        this.mIsRequestContentRelations = requested;
        this.logger.debug("TEST_CONTENT_RELATION, setIsRequestContentRelations, mIsRequestContentRelations={}", this.mIsRequestContentRelations);
    }

    /**
     * Returns null when the wrapper tag is missing or of another type, so callers can skip the
     * view.
     */
    private NewsContentViewWrapper getContentWrapper(View view) {
        Object tag = view.getTag(AppResources.IdRes.id_news_newscontent_view_data_wrapper);
        return tag instanceof NewsContentViewWrapper ? (NewsContentViewWrapper)tag : null;
    }

    /**
     * Pushes one symbol ID into the wrapper of every pooled view in use, and logs an empty ID, a
     * null view list or a view without a wrapper.
     */
    private void updateSymbolTag(String symbolID) {
        if (DjHelper.isNullOrEmpty(symbolID)) {
            this.logger.error("updateSymbolTag \uff1a SymbolID\u70ba\u7a7a");
        } else {
            this.logger.debug("updateSymbolTag \uff1a \u66f4\u65b0\u7684SymbolID = {}", symbolID);
            Vector<View> usedViews = this.mContentViewPool.getUsedViews();
            if (usedViews == null) {
                this.logger.error("updateSymbolTag \uff1a UsedViews\u70baNull");
            } else {
                for (View view : usedViews) {
                    NewsContentViewWrapper viewWrapper = this.getContentWrapper(view);
                    if (viewWrapper == null) {
                        this.logger.error("updateSymbolTag \uff1a UsedView\u4e2d\u6c92\u6709\u5b58\u653eNewsContentViewWrapper");
                    } else {
                        viewWrapper.updateSymbolTag(symbolID);
                    }
                }

            }
        }
    }

    /**
     * Per-request state: `token` names the news item, `requestRelations` holds symbol IDs still
     * awaited, and `relations` holds every relation symbol seen. A request counts as finished when
     * `requestRelations` is empty.
     */
    public static class RequestKeyGroup {
        public String token;
        public List<String> requestRelations = new ArrayList<>();
        public List<String> relations = new ArrayList<>();

        public RequestKeyGroup() {
        }

        /**
         * Sets the token to "" rather than null, so later string concatenation of the token does
         * not yield "null".
         */
        public void reset() {
            this.token = "";
            this.requestRelations.clear();
            this.relations.clear();
        }
    }
}

/*
 * Shows a fixed number of real-time news headline rows on the home page and opens a paged news
 * content view when a row is tapped. initLayout must run first: it builds the rows, the content
 * view and its pager adapter, and stores the ModeHost that ensureNewsWrapper needs to create the
 * shared news store. While registered with NewsContentEventHandler, parsed news events either call
 * refreshNewsList, which rebinds rows from the store's pending ids, or go to the pager adapter.
 * onVisible also posts a retry runnable with growing delays, and a connection status callback
 * replays onInVisible then onVisible after a continued connection failure.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.homepage.HomePageManager;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentEventHandler;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentPagerAdapter2;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentView;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentViewPool;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsDataStore;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsSelectionListener;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsThumbnailLoader;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsWrapper;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.StatusChangeListener;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.widget.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 即時新聞
 */
public class HomeInstantNewsWidget extends LinearLayout implements //
        HomeWidget, NewsContentEventHandler.NewsEventListener
{
    private static final Logger logger = LoggerFactory.getLogger(HomeInstantNewsWidget.class);

    /**
     * Number of row views built by initLayout and the length of mViewHolder; read once in the
     * constructor from HomePageManager for the real-time news mode.
     */
    private int mNewsListCount;

    /**
     * Bottom margin of each row in pixels; initLayout also applies it negated as the widget's
     * bottom padding, offsetting the last row's margin.
     */
    private int mRowViewMarginBottom;

    /**
     * Fixed pixel height given to every row's layout params.
     */
    private int mRowViewHeight;

    /** 是否有即新數據 */
    private boolean mIsEmpty;

    private Context mContext;

    /**
     * One holder per row, at the same index as the row's position in this layout; filled by
     * initLayout and set to null by destroy.
     */
    private ViewHolder[] mViewHolder;

    /**
     * Content view passed to the ModeHost when a row is tapped; it is created in initLayout
     * together with its pool and adapter.
     */
    private NewsContentView mNewsContentView;

    /**
     * Set by the content view's animator listener: false when an animation starts, true when it
     * ends. While false, article content is buffered in mUnHandledNewsContentMap instead of going
     * to the adapter.
     */
    private boolean mIsNewsContentAnimationFinished;

    /**
     * Built in initLayout on the same mNewsWrapper, so the pages read from the store that also
     * feeds the list rows.
     */
    private NewsContentPagerAdapter2 mNewsContentPagerAdapter;

    /**
     * Created on first use by ensureNewsWrapper; onInVisible closes the store, the refresh
     * runnable reopens it, and destroy closes it and releases its locks.
     */
    private NewsDataStore mNewsWrapper;

    /**
     * Article content that arrived during the open animation, keyed by token; read in
     * onAnimationEnd and cleared by closeNewsContent.
     */
    private Map<String, NewsItem> mUnHandledNewsContentMap;

    /**
     * True from a row tap until closeNewsContent; while true, onInVisible keeps the news event
     * listener registered.
     */
    private boolean mIsNewsContentOpen;

    /**
     * Tracks onVisible and onInVisible; the refresh runnable reopens the store only while this is
     * true.
     */
    private boolean mIsVisible;

    private ModeHost mModeHost;

    /**
     * One listener instance for the widget's lifetime, so onVisible and onInVisible add and remove
     * the same object.
     */
    private StatusChangeListener mDSConnectionStatusCallback;

    /**
     * Notified through updateEmptyState at the end of each refresh that does not return early; may
     * be null, in which case nothing is notified.
     */
    private HomeWidgetMode mHomeWidgetMode;

    /**
     * Keeps the views of one row so bindNewsRows can update them without looking them up again.
     */
    private static class ViewHolder
    {
        private View mContainer;

        private TextView mTitleTextView;

        private TextView mDateTextView;

        private ViewGroup mThumbnailContainer;

        private ImageView mThumbnail;

        private ImageView mThumbnailLoading;

        private ViewHolder(View container, TextView title, TextView date, ViewGroup thumbnailContainer, ImageView thumbNail, ImageView thumbnailLoading)
        {
            mContainer = container;
            mTitleTextView = title;
            mDateTextView = date;
            mThumbnail = thumbNail;
            mThumbnailContainer = thumbnailContainer;
            mThumbnailLoading = thumbnailLoading;
        }

        /**
         * Clears only text and image; the caller sets the row's visibility and tags.
         */
        private void clear()
        {
            mTitleTextView.setText("");
            mDateTextView.setText("");
            mThumbnail.setImageDrawable(null);
        }
    }

    public HomeInstantNewsWidget(Context context)
    {
        this(context, null);
    }

    public HomeInstantNewsWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Reads the row count and dimensions and allocates an empty holder array; no views exist until
     * initLayout runs.
     */
    public HomeInstantNewsWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mNewsListCount = HomePageManager.getInstance().getMsgCount(HomeModeType.RealTimeNewsMode.getName());
        mRowViewMarginBottom = getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_news_default_margin);
        mRowViewHeight = getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_news_list_row_view_height);
        mIsEmpty = false;
        mIsNewsContentAnimationFinished = false;
        mUnHandledNewsContentMap = new HashMap<>();
        mIsNewsContentOpen = false;
        mViewHolder = new ViewHolder[mNewsListCount];
        mIsVisible = false;
        // Created here, before any onVisible call, so add and remove in the visibility handlers
        // always refer to this one instance.
        mDSConnectionStatusCallback = createConnectionStatusCallback();
    }

    @Override
    public HomeModeType getHomeModeID()
    {
        return HomeModeType.RealTimeNewsMode;
    }

    @Override
    public String getName()
    {
        return mContext.getString(AppResources.StringRes.home_instant_news_title);
    }

    @Override
    public boolean usesCustomTitleBar()
    {
        return false;
    }

    @Override
    public boolean hasData()
    {
        return !mIsEmpty;
    }

    @Override
    public void setMode(HomeWidgetMode mode)
    {
        mHomeWidgetMode = mode;
    }

    @Override
    public boolean supportsEmptyView()
    {
        // The widget reports an empty list through mIsEmpty and updateEmptyState.
        return true;
    }

    @Override
    public void setHideCustomTitleBar(boolean hide)
    {
    }

    @Override
    public String getMoreCmd()
    {
        // The "more" command comes from the instant-news section of the XTM UI config.
        return XtmUIConfig.getXtmUIConfig().mInstantNewsWidgetConfig.mMoreCmd;
    }

    @Override
    public String getMoreDisplayText()
    {
        return null;
    }

    @Override
    public boolean isQuoteWidget()
    {
        return false;
    }

    @Override
    public int[] getCalculateFieldID()
    {
        return null;
    }

    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable quoteTable)
    {
    }

    /**
     * Tears the widget down: stops events, recycles every row's images, removes the connection
     * callback, closes the store, then drops references. Nothing else should be called on the
     * widget afterwards.
     */
    @Override
    public void destroy()
    {
        NewsContentEventHandler.unregisterListener(this);

        mNewsContentView = null;

        mHomeWidgetMode = null;

        if (mViewHolder != null)
        {
            for (ViewHolder vh : mViewHolder)
            {
                ViewUtils.recycleImage(vh.mThumbnail);
                ViewUtils.recycleImage(vh.mThumbnailLoading);
            }

            mViewHolder = null;
        }

        if (mDSConnectionStatusCallback != null)
        {
            TradeServiceHost.removeStatusCallback(mDSConnectionStatusCallback);
            mDSConnectionStatusCallback = null;
        }

        mContext = null;
        mModeHost = null;
        mNewsContentPagerAdapter = null;
        mUnHandledNewsContentMap = null;

        if (mNewsWrapper != null)
        {
            mNewsWrapper.closeStore();
            mNewsWrapper.releaseLocks();
            mNewsWrapper = null;
        }
    }

    @Override
    public void onVisible()
    {
        // Set before the runnable is posted, so its visible branch can reopen the store.
        mIsVisible = true;

        ensureNewsWrapper();

        NewsContentEventHandler.registerListener(this);

        // Posted instead of run inline, so its first check comes after the refreshNewsList below;
        // each call posts a new runnable whose delay counters start at zero.
        post(createRefreshRunnable());

        refreshNewsList();

        TradeServiceHost.addStatusCallback(mDSConnectionStatusCallback);
    }

    @Override
    public void onInVisible()
    {
        mIsVisible = false;

        ensureNewsWrapper();

        // With the content view open, the listener stays registered so detail, symbol and
        // NewsSunrise events still reach it.
        if (!mIsNewsContentOpen)
        {
            NewsContentEventHandler.unregisterListener(this);
        }

        // The store is closed even when content is open; the refresh runnable reopens it on the
        // next onVisible once the store is no longer expired.
        mNewsWrapper.closeStore();

        TradeServiceHost.removeStatusCallback(mDSConnectionStatusCallback);
    }

    @Override
    public void onNewsEvent(DataEvent event)
    {
        // Event kinds not listed here are ignored.
        switch (event.mKind)
        {
            case NewsHeadline:
                handleNewsHeadlineEvent(event.mTypeObj);
                break;
            case NewsDtail:
                handleNewsDetailEvent(event.mTypeObj);
                break;
            case SymbolInfo:
                handleSymbolInfoEvent(event.mTypeObj);
                break;
            case NewsSunrise:
                // A NewsSunrise event closes the content view, but only if it is open.
                closeNewsContentIfOpen();
                break;
        }
    }

    @Override
    public void refresh()
    {
        refreshNewsList();
    }

    /**
     * Must be called before onVisible, refresh or any event, because ensureNewsWrapper throws
     * without mModeHost. It builds all rows hidden, then the content view, its page pool and the
     * pager adapter, and wires them together.
     */
    public void initLayout(ModeHost host)
    {
        mModeHost = host;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, 0, 0, -mRowViewMarginBottom);
        setOrientation(VERTICAL);

        ensureNewsWrapper();

        // Calling this again rebuilds every row and replaces the holders in mViewHolder.
        removeAllViews();

        for (int i = 0; i < mNewsListCount; i++)
        {
            View rowView = inflate(mContext, AppResources.LayoutRes.layout_news_row_view, null);
            rowView.setOnClickListener(createRowClickListener());

            LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, mRowViewHeight);
            itemParams.setMargins(0, 0, 0, mRowViewMarginBottom);
            rowView.setLayoutParams(itemParams);

            // Rows start hidden; bindNewsRows makes a row visible only once it has content.
            rowView.setVisibility(GONE);
            TextView title = (TextView) rowView.findViewById(AppResources.IdRes.id_news_list_row_title);
            TextView date = (TextView) rowView.findViewById(AppResources.IdRes.id_news_list_row_date);
            ViewGroup container = (ViewGroup) rowView.findViewById(AppResources.IdRes.id_news_list_row_thumbnail_container);
            ImageView thumbnail = (ImageView) rowView.findViewById(AppResources.IdRes.id_news_list_row_thumbnail);
            ImageView thumbnailLoading = (ImageView) rowView.findViewById(AppResources.IdRes.id_news_list_row_thumbnail_loading);

            mViewHolder[i] = new ViewHolder(rowView, title, date, container, thumbnail, thumbnailLoading);

            addView(rowView);
        }

        mNewsContentView = new NewsContentView(mContext);

        // The pool is sized to the row count, which also bounds how many tokens a row tap hands to
        // the adapter.
        NewsContentViewPool pool = new NewsContentViewPool(mContext, mNewsListCount, mNewsContentView);

        mNewsContentPagerAdapter = new NewsContentPagerAdapter2(mContext, mNewsWrapper, mNewsContentView, pool, createNewsContentCallback());

        mNewsContentView.setNewsContentViewPool(pool);
        mNewsContentView.setViewPagerAdapter(mNewsContentPagerAdapter);
        // The adapter serves as the page-change, button and symbol-change listener of the content
        // view.
        mNewsContentView.setOnPageChangeListener(mNewsContentPagerAdapter);
        mNewsContentView.setOnBtnClickListener(mNewsContentPagerAdapter);
        mNewsContentView.setOnChangeSymbolListener(mNewsContentPagerAdapter);
        // This listener drives mIsNewsContentAnimationFinished and flushes buffered article
        // content when the animation ends.
        mNewsContentView.setAnimatorListener(createAnimatorListener());
        mNewsContentView.clearViewPool();
        mNewsContentView.refreshFontSize();
    }

    /**
     * Creates the news store on first use from the host's symbol and user services and the UI
     * config. It throws a NullPointerException asking for init() to be called when initLayout has
     * not yet set mModeHost.
     */
    private void ensureNewsWrapper()
    {
        if (mNewsWrapper == null)
        {
            if (mModeHost == null)
            {
                throw new NullPointerException("請調用init()方法");
            }

            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

            // Provider ids come as one ";"-separated string; for example "a;b" yields two ids,
            // both registered as favorites.
            String[] providerIDs = NewsHelper2.getNewsProviderParams().split(";");

            mNewsWrapper = new NewsWrapper(createNewsListCallback(), mModeHost.SymbolSvc(), mModeHost.UserSvc(), uiConfig, NewsHelper.NewsMode.NEWS_MODE_RT);
            mNewsWrapper.addFavorites(providerIDs);
        }
    }

    /**
     * Flushes the store and copies its pending ids. With ids, the rows are bound and the widget is
     * not empty. With no ids while syncing, the store is migrated and the method returns without
     * changing state. With no ids otherwise, the widget is marked empty. The two non-returning
     * paths then notify the mode.
     */
    private void refreshNewsList()
    {
        ensureNewsWrapper();

        mNewsWrapper.flush();

        List<String> ids = mNewsWrapper.getPendingIds();
        List<String> displayIds = null;

        if (ids != null)
        {
            // Copied so that later changes to the store's own list do not affect the binding loop.
            displayIds = new ArrayList<>(ids);
        }

        if (displayIds == null || displayIds.size() == 0)
        {
            if (mNewsWrapper.isSyncing())
            {
                mNewsWrapper.migrateStore();

                // Returning here leaves mIsEmpty and the mode's empty state untouched while
                // syncing.
                return;
            }
            else
            {
                mIsEmpty = true;
            }
        }
        else
        {
            mIsEmpty = false;

            bindNewsRows(displayIds);
        }

        if (mHomeWidgetMode != null)
        {
            mHomeWidgetMode.updateEmptyState();
        }
    }

    /**
     * Binds row i to token i. Rows past the end of the list, or whose token has no content, are
     * cleared, hidden and untagged, and tokens beyond the row count are ignored. For example, with
     * 5 rows and 3 tokens, rows 0 to 2 are bound and rows 3 and 4 are hidden.
     */
    private void bindNewsRows(List<String> tokenList)
    {
        int tokenSize = tokenList.size();

        for (int index = 0; index < mNewsListCount; index++)
        {
            String currentToken = null;

            try
            {
                // (index + 1) <= tokenSize is the same test as index < tokenSize.
                currentToken = (index + 1) <= tokenSize ? tokenList.get(index) : null;
            }
            catch (IndexOutOfBoundsException e)
            {
                logger.error("handleViewHolderUpdate：Error Message = {}", e.getMessage());
                currentToken = null;
            }

            // An empty token skips the store lookup and leads to the hidden-row branch.
            ColumnInfo item = DjHelper.isNullOrEmpty(currentToken) ? null : mNewsWrapper.getNewsContent(currentToken);

            if (item == null)
            {
                mViewHolder[index].clear();
                mViewHolder[index].mContainer.setVisibility(GONE);
                mViewHolder[index].mContainer.setTag(null);
            }
            else
            {
                // ColumnInfo fields are read as news data: getValue is the title, getAlign and
                // getSortOrder are passed to formatDateTime, and getColor is the thumbnail
                // download path.
                String title = item.getValue();
                int format = item.getAlign();
                int sortOrder = item.getSortOrder();
                String date = NewsHelper2.formatDateTime(format, sortOrder);
                String downloadPath = item.getColor();

                mViewHolder[index].mTitleTextView.setText(title);
                mViewHolder[index].mDateTextView.setText(date);
                // The token is also kept under a keyed tag, which the thumbnail callback compares
                // with the downloaded file's name to tell whether the row still shows the same
                // news.
                mViewHolder[index].mContainer.setTag(AppResources.IdRes.id_news_newslist_view_data_token, currentToken);

                if (!DjHelper.isNullOrEmpty(downloadPath))
                {
                    // Cached thumbnails live in NewsThumbnail under the files directory, named
                    // after the token.
                    File dir = new File(mContext.getFilesDir().getPath() + "/NewsThumbnail");
                    File targetFile = new File(dir.getPath() + "/" + currentToken);

                    // A cached file is loaded at once; if loading fails, the thumbnail container
                    // is hidden.
                    if (targetFile.exists())
                    {
                        boolean isSuccessful = NewsHelper2.loadThumbnail(mContext, mViewHolder[index].mThumbnail, targetFile);

                        if (isSuccessful)
                        {
                            updateThumbnailState(mViewHolder[index], false);
                        }
                        else
                        {
                            showHideThumbnailContainer(mViewHolder[index], false);
                        }
                    }
                    else
                    {
                        // With no cached file, the row shows the loading indicator, the thumbnail
                        // folder is cleaned, and the image is downloaded into NewsThumbnailTmp
                        // under the token's name. The loader is given a callback that applies the
                        // file to this row.
                        File tmpDir = new File(mContext.getFilesDir().getPath() + "/NewsThumbnailTmp");

                        updateThumbnailState(mViewHolder[index], true);
                        NewsHelper2.cleanThumbnailFolder(mContext);
                        FileDownloader.startDownload(downloadPath, tmpDir, targetFile.getName(), //
                                new NewsThumbnailLoader(mContext, targetFile.getName(), createThumbnailCallback(mViewHolder[index], targetFile)));
                    }
                }
                else
                {
                    showHideThumbnailContainer(mViewHolder[index], false);
                }

                mViewHolder[index].mContainer.setVisibility(VISIBLE);
                // Rows bound to no item have their tag cleared above, so only visible rows carry a
                // token.
                mViewHolder[index].mContainer.setTag(currentToken);
            }
        }
    }

    /**
     * Expects a list whose first element is a list starting with the provider ID and whose second
     * element is a success Boolean. It refreshes the rows only if the store has news for that
     * provider and is ready; malformed or failed events are logged and dropped.
     */
    private void handleNewsHeadlineEvent(Object typeObject)
    {
        if (typeObject == null)
        {
            logger.warn("handleNewsHeadlineEvent ： typeObject為Null");

            return;
        }

        List<Object> dataList = NewsHelper2.asList(typeObject);

        if (dataList == null || dataList.size() < 2)
        {
            logger.warn("handleNewsHeadlineEvent ： dataList為Null or 資料量不足");

            return;
        }

        List<Object> dataPair = NewsHelper2.asList(dataList.get(0));
        Boolean isSuccess = NewsHelper2.asBoolean(dataList.get(1));

        if (dataPair == null || isSuccess == null || !isSuccess)
        {
            logger.warn("handleNewsHeadlineEvent ： dataPair為Null or isSuccess為Null");

            return;
        }

        String providerID = NewsHelper2.asString(dataPair.get(0));

        if (DjHelper.isNullOrEmpty(providerID))
        {
            logger.warn("handleNewsHeadlineEvent ： providerID為空");

            return;
        }

        ensureNewsWrapper();

        if (!mNewsWrapper.hasNews(providerID))
        {
            return;
        }

        if (!mNewsWrapper.isReady())
        {
            return;
        }

        refreshNewsList();
    }

    /**
     * Expects a list of a Pair2 (token, content mode) and a success Boolean. On success the item
     * is looked up, saved when present and then passed to the adapter, or buffered while the open
     * animation runs. On failure the adapter is told only after the animation, and the content
     * type is saved either way.
     */
    private void handleNewsDetailEvent(Object typeObject)
    {
        if (typeObject == null)
        {
            logger.warn("handleNewsDetailEvent ： typeObject為Null");

            return;
        }

        List<Object> dataList = NewsHelper2.asList(typeObject);

        if (dataList == null || dataList.size() < 2)
        {
            logger.warn("handleNewsDetailEvent ： dataList為Null or 資料量不足");

            return;
        }

        Pair2 dataPair = NewsHelper2.asPair(dataList.get(0));

        Boolean isSuccess = NewsHelper2.asBoolean(dataList.get(1));

        if (dataPair == null || isSuccess == null)
        {
            logger.warn("handleNewsDetailEvent ： dataPair為Null or isSuccess為Null");

            return;
        }

        String providerID = NewsHelper2.asString(dataPair.first);
        ContentMode requestType = NewsHelper2.asContentType(dataPair.second);

        if (DjHelper.isNullOrEmpty(providerID) || requestType == null)
        {
            logger.warn("handleNewsDetailEvent ： token為空 or NewsDetailOption為Null");

            return;
        }

        if (isSuccess)
        {
            ColumnInfo item = mNewsWrapper.getNewsContent(providerID);
            // tableSpec may be null; saving is skipped then, but the adapter still receives the
            // null.
            TableSpec tableSpec = mNewsWrapper.getNewsItem(item, requestType, false);

            if (tableSpec != null)
            {
                mNewsWrapper.saveNews(tableSpec);
            }

            // During the animation only Content results are buffered; Relations results are passed
            // to the adapter at once.
            if (!mIsNewsContentAnimationFinished)
            {
                if (requestType == ContentMode.Content)
                {
                    // If buildNewsItem returns null, nothing is buffered, and onAnimationEnd then
                    // updates the focused page with null and failure.
                    NewsItem newsItem = NewsHelper2.buildNewsItem(tableSpec, true);

                    if (newsItem != null)
                    {
                        mUnHandledNewsContentMap.put(providerID, newsItem);
                    }
                }
                else if (requestType == ContentMode.Relations)
                {
                    mNewsContentPagerAdapter.onNewsDetailUpdate(providerID, requestType, tableSpec, true);
                }
            }
            else
            {
                mNewsContentPagerAdapter.onNewsDetailUpdate(providerID, requestType, tableSpec, true);
            }
        }
        else
        {
            if (mIsNewsContentAnimationFinished)
            {
                mNewsContentPagerAdapter.onNewsDetailUpdate(providerID, requestType, null, false);
            }

            mNewsWrapper.saveNewsContentType(requestType, providerID);
        }
    }

    /**
     * Clears the open flag, sends a back-navigation command and drops any buffered article
     * content.
     */
    private void closeNewsContent()
    {
        mIsNewsContentOpen = false;

        CommandBus.dispatchCommandId(CommandId.NAV_BACK);

        mUnHandledNewsContentMap.clear();
    }

    /**
     * Expects a Pair2 whose first element is a comma-separated string of related symbol IDs, for
     * example "A,B" gives two IDs, passed to both relation callbacks of the adapter. It is ignored
     * until the store exists.
     */
    private void handleSymbolInfoEvent(Object typeObject)
    {
        if (typeObject == null)
        {
            logger.warn("handleSymbolInfoEvent ： TypeObj為Null");

            return;
        }

        if (mNewsWrapper == null)
        {
            logger.warn("handleSymbolInfoEvent ： mNewsWrapper為Null");

            return;
        }

        Pair2 objectPair = NewsHelper2.asPair(typeObject);

        if (objectPair == null)
        {
            logger.warn("handleSymbolInfoEvent ： objectPair為Null");

            return;
        }

        String symbolString = NewsHelper2.asString(objectPair.first);

        if (DjHelper.isNullOrEmpty(symbolString))
        {
            logger.warn("handleSymbolInfoEvent ： pairFirst為空");

            return;
        }

        String[] relationSymbolIDs = symbolString.split(",");

        mNewsContentPagerAdapter.onRelationSymbolsReady(relationSymbolIDs);
        mNewsContentPagerAdapter.onContentRelationSymbolsReady(relationSymbolIDs);
    }

    private View.OnClickListener createRowClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row's plain tag holds the token; rows that were not bound have a null tag
                // and are rejected here.
                String currentToken = NewsHelper2.asString(v.getTag());

                if (DjHelper.isNullOrEmpty(currentToken))
                {
                    logger.error("createOpenNewsContentListener : currentToken = null");
                    return;
                }

                ensureNewsWrapper();

                List<String> tokenList = new ArrayList<>();

                // Only holders carrying a non-empty tag are paged. Rows that were never bound, for
                // example when fewer tokens than rows arrived, are skipped.
                for (ViewHolder holder : mViewHolder)
                {
                    String token = NewsHelper2.asString(holder.mContainer.getTag());

                    if (DjHelper.isNullOrEmpty(token))
                    {
                        logger.error("createOpenNewsContentListener : Container中有Null Tag");
                        continue;
                    }

                    tokenList.add(token);
                }

                // The pager gets the tokens in row order, and selectToken then opens it on the
                // tapped one.
                mNewsContentPagerAdapter.setTokenList(tokenList);
                mNewsContentPagerAdapter.selectToken(currentToken);
                mNewsContentView.showContent();
                mNewsContentView.setDefaultTitleText(mContext.getString(AppResources.StringRes.string_rt_news_content_title));
                mIsNewsContentOpen = true;

                // Here "this" is the anonymous click listener, not the widget, so the host
                // receives the listener as the notifying object.
                mModeHost.onModeWindowNotify(this, ModeAction.StartNewsContentView, null, mNewsContentView);
                logNewsContentView(currentToken);
            }
        };
    }

    private void logNewsContentView(String newsId)
    {
        // Logs a content-page view with the detail code "3" and the tapped news id.
        UserLogDispatcher.logEventWithDetails(this, UserLogConstants.PageId.PAGE_NEWS_CONTENT.getValue(), "3", newsId);
    }

    private Animator.AnimatorListener createAnimatorListener()
    {
        return new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                mIsNewsContentAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mIsNewsContentAnimationFinished = true;

                // With nothing buffered, handleNewsDetailEvent has already sent any content
                // straight to the adapter.
                if (mUnHandledNewsContentMap == null || mUnHandledNewsContentMap.size() == 0)
                {
                    return;
                }

                // Only the focused page is filled from the buffer; its token is read from the
                // page's keyed tag.
                View currentView = mNewsContentView.getCurrentFocusedView();

                if (currentView == null)
                {
                    return;
                }

                String token = NewsHelper2.asString(currentView.getTag(AppResources.IdRes.id_news_newscontent_view_data_token));

                if (DjHelper.isNullOrEmpty(token))
                {
                    logger.warn("onAnimationEnd ： token為空");

                    return;
                }

                NewsItem unHandledItem = mUnHandledNewsContentMap.get(token);

                if (unHandledItem == null)
                {
                    mNewsContentPagerAdapter.updateContentView(token, null, false);
                }
                else
                {
                    mNewsContentPagerAdapter.updateContentView(token, unHandledItem, unHandledItem.isSuccess());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        };
    }

    /**
     * The store's callback: selecting the news list closes the content view, and selecting news
     * content does nothing here.
     */
    private NewsSelectionListener createNewsListCallback()
    {
        return new NewsSelectionListener()
        {
            @Override
            public void selectNewsList(String currentToken)
            {
                closeNewsContent();
            }

            @Override
            public void selectNewsContent(String currentToken)
            {
            }
        };
    }

    /**
     * A symbol picked in the content view opens that symbol's summary page, forcing a mode change;
     * the market type comes from MarketType.fromValue(st).
     */
    private NewsContentPagerAdapter2.SymbolChangeHandler createNewsContentCallback()
    {
        return new NewsContentPagerAdapter2.SymbolChangeHandler()
        {
            @Override
            public void onSymbolChanged(String symbolID, String symbolName, int st, int sst, int hill)
            {
                OpenSymbolRequest request = new OpenSymbolRequest();
                request.mSymbolID = symbolID;
                request.mST = MarketType.fromValue(st);
                request.mSST = sst;
                request.mModeID = SymbolModes.Mode.SymbolSummary.getName();
                request.mForceChangeMode = true;

                // "this" is the anonymous handler, not the widget.
                mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
            }
        };
    }

    /**
     * Applies a downloaded thumbnail to the row only if the row's keyed token still equals the
     * file name, so a row rebound to other news is left alone.
     */
    private Runnable createThumbnailCallback(final ViewHolder viewHolder, final File currentFile)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                String currentToken = NewsHelper2.asString(viewHolder.mContainer.getTag(AppResources.IdRes.id_news_newslist_view_data_token));

                // 列已被重用於其他新聞時不套用縮圖
                if (DjHelper.isNullOrEmpty(currentToken) || !currentToken.equals(currentFile.getName()))
                {
                    return;
                }

                boolean isSuccessful = NewsHelper2.loadThumbnail(mContext, viewHolder.mThumbnail, currentFile);

                if (isSuccessful)
                {
                    updateThumbnailState(viewHolder, false);
                }
                else
                {
                    showHideThumbnailContainer(viewHolder, false);
                }
            }
        };
    }

    /**
     * Shows the thumbnail container and switches between the loading indicator and the image;
     * INVISIBLE keeps the hidden one's layout space.
     */
    private void updateThumbnailState(ViewHolder viewHolder, boolean isLoading)
    {
        showHideThumbnailContainer(viewHolder, true);

        if (isLoading)
        {
            viewHolder.mThumbnailLoading.setVisibility(VISIBLE);
            viewHolder.mThumbnail.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.mThumbnailLoading.setVisibility(View.INVISIBLE);
            viewHolder.mThumbnail.setVisibility(VISIBLE);
        }
    }

    /**
     * Hiding also recycles the row's thumbnail image, so a hidden row holds no image.
     */
    private void showHideThumbnailContainer(ViewHolder viewHolder, boolean isShow)
    {
        if (viewHolder == null)
        {
            logger.error("showHideThumbnailContainer ： ViewHolder為Null");

            return;
        }

        if (isShow)
        {
            viewHolder.mThumbnailContainer.setVisibility(VISIBLE);
        }
        else
        {
            ViewUtils.recycleImage(viewHolder.mThumbnail);
            viewHolder.mThumbnailContainer.setVisibility(GONE);
        }
    }

    /**
     * While the store is expired, each run re-adds the provider favorites and reposts itself with
     * a growing delay: 500 ms until the posted delays reach 30 s (60 runs), then 1 s until 60 s, 2
     * s until 120 s, and 5 s until 300 s (36 runs), after which it stops. Once the store is no
     * longer expired and the widget is visible, it reopens the store.
     */
    private Runnable createRefreshRunnable()
    {
        return new Runnable()
        {
            // Per-instance counters; totalMillis sums the scheduled delays, not wall time, and
            // restarts with each runnable posted by onVisible.
            int delayMillis = 0;

            int totalMillis = 0;


            @Override
            public void run()
            {
                if (mNewsWrapper == null)
                {
                    return;
                }

                if (mNewsWrapper.isExpired())
                {
                    // This split uses ";" like ensureNewsWrapper and the visible branch below.
                    String[] split = NewsHelper2.getNewsProviderParams().split(";");

                    mNewsWrapper.addFavorites(split);

                    // 延遲: 0.5秒 -> 1秒 -> 2秒 -> 5秒, 最終停止延遲
                    if (totalMillis < (30 * 1000))
                    {
                        delayMillis = 500;
                    }
                    else if (totalMillis < (60 * 1000))
                    {
                        delayMillis = 1000;
                    }
                    else if (totalMillis < (2 * 60 * 1000))
                    {
                        delayMillis = 2000;
                    }
                    else if (totalMillis < (5 * 60 * 1000))
                    {
                        delayMillis = 5000;
                    }

                    // 累計達 5 分鐘後停止重試
                    if (totalMillis >= (5 * 60 * 1000))
                    {
                        return;
                    }

                    HomeInstantNewsWidget.this.postDelayed(this, delayMillis);

                    // Added after posting; the run that first sees 300000 returns before posting,
                    // which ends the retries.
                    totalMillis += delayMillis;
                }
                else if (mIsVisible)
                {
                    String[] split = NewsHelper2.getNewsProviderParams().split(";");

                    // The provider news ids are removed before openStore reopens the store that
                    // onInVisible closes.
                    mNewsWrapper.removeNewsIds(split);
                    mNewsWrapper.openStore();
                }
            }
        };
    }

    /**
     * Public so that callers outside the widget can close the content view; it does nothing when
     * the view is not open.
     */
    public void closeNewsContentIfOpen()
    {
        if (mIsNewsContentOpen)
        {
            closeNewsContent();
        }
    }

    /**
     * On a Connected_Continued_FAIL status the widget runs onInVisible and then onVisible. This
     * closes and reopens the store through a new refresh runnable, re-registers the event listener
     * and rebinds the rows.
     */
    private StatusChangeListener createConnectionStatusCallback()
    {
        return new StatusChangeListener()
        {
            @Override
            public void onStatusChange(Object tag, String serverID, SpotStatus status, ConnectionInfo ci)
            {
                if (status == SpotStatus.Connected_Continued_FAIL)
                {
                    onInVisible();
                    onVisible();
                }
            }
        };
    }
}

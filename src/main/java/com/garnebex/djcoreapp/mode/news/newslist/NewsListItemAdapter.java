/*
 * Fills a RecyclerView of news rows from a NewsDataStore. Each mode takes its token list from the
 * store: pending ids for real time, failed ids for search, read ids for symbol. loadTokens copies
 * that list into mTokenRec as token-to-row positions, while mDataSize, the item count the
 * RecyclerView sees, changes only when applyNewsMode sets it. The update*List methods pick the
 * empty or list display and call applyNewsMode, which either reloads the whole list or keeps the
 * user's first visible row in place. Binding turns a position back into a token, fills title and
 * date from store content, and shows a cached thumbnail or starts its download. A row click posts
 * a NewsReadStart event and marks the token read.
 */
package com.garnebex.djcoreapp.mode.news.newslist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.newshelper.IndexMap;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsDataStore;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsThumbnailLoader;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;
import com.garnebex.djcoreview.widget.download.FileDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class NewsListItemAdapter extends AbstractNewsListAdapter
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();
    protected int mResourceId = 0;
    /**
     * Item count reported to the RecyclerView; kept apart from the token map so tokens can be
     * reloaded before the list is told about new rows.
     */
    private int mDataSize;
    /**
     * Set by loadMore while more history is requested; it makes the next applyNewsMode reload
     * everything and return to mCurrentFirstVisibleViewIndex, then it is cleared.
     */
    private boolean mIsPTR = false;
    private int mCurrentFirstVisibleViewIndex = 0;
    private String mCurrentSelectedToken;
    private boolean mIsListEnable = true;
    private final NewsDataStore mNewsWrapper;
    private NewsListView mListView;
    private CountChangeListener mCountChangeListener;
    private int mItemConvertViewBackgroundColor = 0;
    private static final String INIT_SELECTED_TOKEN = "";
    private IndexMap mTokenRec = new IndexMap();
    /**
     * Token whose scroll could not be done because it was not yet in mTokenRec; applyNewsMode
     * retries it when no pull-to-refresh is pending.
     */
    private String mWaitingSelectedToken = INIT_SELECTED_TOKEN;
    protected Context mContext;

    public NewsListItemAdapter(Context context, int resourceId, NewsDataStore wrapper, NewsListView view)
    {
        mContext = context;
        mResourceId = resourceId;
        mNewsWrapper = wrapper;
        mListView = view;
        // A zero colour here would turn off the background reset in bindViewHolder.
        mItemConvertViewBackgroundColor = ContextCompat.getColor(context, AppResources.ColorRes.color_default_transparent);
        initState();
    }

    private void initState()
    {
        mDataSize = 0;
        mCurrentSelectedToken = INIT_SELECTED_TOKEN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount()
    {
        return mDataSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Casts to NewsListViewHolder, which holds because inflateViewHolder builds every holder.
        bindViewHolder((NewsListViewHolder) holder, position);
    }

    public NewsListViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
        // The click listener reads the data token tag, which bindViewHolder sets for each
        // position.
        view.setOnClickListener(createClickListener());
        NewsListViewHolder holder = new NewsListViewHolder(view);
        holder.itemView.setTag(AppResources.IdRes.id_news_newslist_view_holder, holder);
        return holder;
    }

    public void bindViewHolder(NewsListViewHolder holder, int position)
    {
        // The do/while(false) serves only as a block that break can leave early.
        do {
            Drawable d = holder.itemView.getBackground();
            // Resets only a plain ColorDrawable background of another colour; other drawables and
            // the same colour are left alone.
            if(mItemConvertViewBackgroundColor != 0 && (d instanceof ColorDrawable) && (((ColorDrawable) d).getColor() != mItemConvertViewBackgroundColor)) {
                holder.itemView.setBackgroundColor(mItemConvertViewBackgroundColor);
            }
            // Reverse lookup from row position to token; with no token the loop breaks and the
            // holder keeps whatever it showed before.
            String token = NewsHelper2.findKeyByValue(mTokenRec, position);
            String title;
            String date;
            String thumbnailUrl;
            if (token != null) {
                title = getTitle(token);
                date = getDate(token);
                thumbnailUrl = getThumbnailUrl(token);
            } else {
                break;
            }

            // The token tag must be set before any thumbnail work, because loadThumbnail compares
            // it with the thumbnail file name.
            holder.itemView.setTag(AppResources.IdRes.id_news_newslist_view_data_token, token);

            // Cleared first so a recycled holder shows no earlier row's text when this row has no
            // title or date.
            holder.newsTitle.setText("");
            holder.newsDate.setText("");

            if (!DjHelper.isNullOrEmpty(title) && !DjHelper.isNullOrEmpty(date)) {
                if (title.length() > 0 && date.length() > 0) {
                    holder.progressBarLayout.setVisibility(View.INVISIBLE);
                    holder.newsTitle.setText(title);
                    holder.newsDate.setText(date);
                } else if (title.length() <= 0 && date.length() <= 0) {
                    holder.progressBarLayout.setVisibility(View.VISIBLE);
                }
            }

            // Cached thumbnails live at filesDir/NewsThumbnail/<token>, so the file name is the
            // token itself.
            if (!DjHelper.isNullOrEmpty(thumbnailUrl)) {
                File root = mContext.getFilesDir();
                String thumbnailFolder = root.getPath() + "/" + "NewsThumbnail";
                File thumbnailFileFolder = new File(thumbnailFolder);
                String filePath = thumbnailFileFolder.getPath() + "/" + token;
                File thumbnailFile = new File(filePath);
                boolean thumbnailExists = thumbnailFile.exists();

                if (thumbnailExists) {
                    loadThumbnail(holder, thumbnailFile);
                }
                else {
                    // The download goes to filesDir/NewsThumbnailTmp under the token's name, and
                    // the callback later loads the file in the NewsThumbnail folder.
                    String tmpFolder = root.getPath() + "/" + "NewsThumbnailTmp";
                    File downloadDestination = new File(tmpFolder);
                    showThumbnailLoading(holder, true);

                    // NewsHelper2.cleanThumbnailFolder runs on every download started here, before
                    // the download begins.
                    NewsHelper2.cleanThumbnailFolder(mContext);

                    FileDownloader.startDownload(thumbnailUrl, downloadDestination,
                            thumbnailFile.getName(), new NewsThumbnailLoader(mContext, token, createThumbnailCallback(holder, thumbnailFile)));
                }
            }
            else {
                // An empty or null URL hides the thumbnail area and clears its image.
                showThumbnailContainer(holder, false);
            }
        } while (false);
    }

    public void setListEnable(boolean enable)
    {
        logger.debug("{}, setListEnable, enable={}", TAG, enable);

        mIsListEnable = enable;
    }

    public void setCountChangeListener(CountChangeListener countChangeListener)
    {
        mCountChangeListener = countChangeListener;
    }

    /**
     * Resets counters and selection without notifying the RecyclerView and without clearing the
     * token map.
     */
    public void clearState()
    {
        mCurrentSelectedToken = INIT_SELECTED_TOKEN;
        mDataSize = 0;
        mCurrentFirstVisibleViewIndex = 0;
    }

    public void clearTokens()
    {
        // resetView also sets the adapter on the RecyclerView again and hides the no-data and
        // no-network views.
        mTokenRec.clear();
        mListView.resetView();
    }

    public void notifyDataChanged()
    {
        notifyDataSetChanged();
    }

    public int getTokenCount()
    {
        if (mTokenRec != null) {
            return mTokenRec.size();
        } else {
            return 0;
        }
    }

    /**
     * True only in real-time mode while the store reports it is syncing; search and symbol lists
     * never load more.
     */
    public boolean hasMoreNews()
    {
        NewsHelper.NewsMode newsMode = mNewsWrapper.getSortState();

        return newsMode == NewsHelper.NewsMode.NEWS_MODE_RT && mNewsWrapper.isSyncing();
    }

    @Override
    public void onRefresh()
    {
    }

    /**
     * Called from NewsListView's pull-more listener, which exists only in real-time mode.
     */
    @Override
    public void loadMore()
    {
        // The index is saved before migrating so applyNewsMode can scroll back to it once the
        // longer list arrives.
        mCurrentFirstVisibleViewIndex = mListView.getFirstVisibleItem();

        if (hasMoreNews())
        {
            mNewsWrapper.migrateStore();
            mIsPTR = true;
        }
    }


    /**
     * Returns an empty string for an empty token, missing content, a null value or an unsupported
     * charset.
     */
    private String getTitle(String val)
    {
        String title = "";
        try
        {
            if (DjHelper.isNullOrEmpty(val) == false) {
                ColumnInfo newsContent = mNewsWrapper.getNewsContent(val);
                if (newsContent != null) {
                    String value = newsContent.getValue();
                    if (value != null) {
                        // The value is encoded to Big5 bytes and decoded again as Big5_HKSCS to
                        // get the displayed title.
                        byte[] big5 = value.getBytes("Big5");
                        title = new String(big5, "Big5_HKSCS");
                    }
                }
            }
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Any exception is logged and gives an empty date, which also leaves the row's text blank in
     * bindViewHolder.
     */
    private String getDate(String val)
    {
        String strDate = "";
        try
        {
            if(DjHelper.isNullOrEmpty(val) == false) {

                ColumnInfo newsContent = mNewsWrapper.getNewsContent(val);

                if (newsContent != null) {
                    // The date is built by NewsHelper2.formatDateTime from the content's align and
                    // sort-order fields.
                    strDate = NewsHelper2.formatDateTime(newsContent.getAlign(), newsContent.getSortOrder());
                }
            }
        }
        catch(Exception e)
        {
            logger.error("{}, getListDate, token={}, ex.msg={}", TAG, val, e.getMessage());
        }

        return strDate;
    }

    private String getThumbnailUrl(String val)
    {
        String url = "";
        try
        {
            if(DjHelper.isNullOrEmpty(val) == false) {

                ColumnInfo newsContent = mNewsWrapper.getNewsContent(val);

                if (newsContent != null) {
                    // The thumbnail URL is read from the content's color field.
                    url = newsContent.getColor();
                }
            }
        }
        catch(Exception e)
        {
            logger.error("{}, getThumbnailUrl, token={}, ex.msg={}", TAG, val, e.getMessage());
        }

        return url;
    }

    public interface CountChangeListener
    {
    }

    /**
     * Shows no-data only when no more news is coming and the pending list is null or empty. With a
     * null pending list while syncing, the list is shown but nothing is applied.
     */
    public void updateRealTimeList()
    {
        List<String> arrPending = mNewsWrapper.getPendingIds();
        boolean hasMoreNews = hasMoreNews();

        if (hasMoreNews == false && (arrPending == null || arrPending.size() == 0))
        {
            mListView.showNoData();
        }
        else
        {
            mListView.showList();

            if (arrPending != null)
            {
                applyNewsMode(NewsHelper.NewsMode.NEWS_MODE_RT);
            }
        }
    }

    /**
     * At the top, during pull-to-refresh, or with no first visible view, the whole token set is
     * reloaded. Otherwise the tokens are reloaded and the row that was first visible is found
     * again so the view can stay on it.
     */
    private void applyNewsMode(NewsHelper.NewsMode newsMode)
    {
        boolean updateWholeData = false;
        int index;
        boolean isAtTop = mListView.getListTop();
        // Jumps to row 0 only when the user has not scrolled away from the top, so new items at
        // the top come into view.
        if (mIsListEnable && isAtTop)
        {
            int firstVisiblePosition = 0;
            // 未滑動時允許更新至最新訊息
            mListView.scrollToPosition(firstVisiblePosition);
        }
        View firstView = mListView.getFirstVisibleView();
        String currentFirstVisibleViewToken;

        // if at top state, pulling to refresh or firstView is null
        if (isAtTop == true || mIsPTR == true || firstView == null)
        {
            updateWholeData = true;
        }
        else
        {
            // Reads the token of the row before the first visible position, using the tag set in
            // bindViewHolder.
            currentFirstVisibleViewToken = (String) firstView.getTag(AppResources.IdRes.id_news_newslist_view_data_token);
            loadTokens(newsMode);
            // Position of that same token in the freshly loaded map, used as the scroll anchor.
            index = mTokenRec.get(currentFirstVisibleViewToken);

            // Anchoring happens only when the count changed and the token is still present.
            // Otherwise the method falls through to the tail with mDataSize unchanged.
            if (getItemCount() != getTokenCount() && index >= 0 && index < getTokenCount())
            {
                mDataSize = getTokenCount();
                mCurrentFirstVisibleViewIndex = index;
                if (mCurrentFirstVisibleViewIndex >= getItemCount())
                {
                    if (hasMoreNews())
                    {
                        mNewsWrapper.migrateStore();
                    }
                    return;
                }

                if (mIsListEnable)
                {
                    // When the anchored rows reach the end of the list, more history is requested
                    // first and the method returns before notifying.
                    if ((index + mListView.getVisibleItemCount()) >= getItemCount())
                    {
                        if (hasMoreNews())
                        {
                            mNewsWrapper.migrateStore();
                            return;
                        }
                        else
                        {
                            logger.warn("handleNewsHeadLineUpdate : 已無更多歷史資料");
                        }
                    }

                    notifyDataSetChanged();

                    // reset pull to refresh
                    mIsPTR = false;
                    mListView.setPullingMore(false);

                    // Pixel top of the first attached child, so the anchored row keeps the same
                    // on-screen offset.
                    int top_offset = mListView.getChildTop(0);

                    logger.debug("{}, handleNewsHeadLineUpdate, top_offset={}, rowIndex={}, mIsListEnable={}", TAG, top_offset, index, mIsListEnable);
                    int lastVisiblePosition = mListView.getFirstVisibleItem() + mListView.getVisibleItemCount() - 1;
                    if (lastVisiblePosition >= getTokenCount())
                    {
                        // Example: the anchor token is now at index 7 and child 0's top is -20;
                        // the posted scroll calls scrollToPositionWithOffset(8, -20).
                        mListView.scrollToPositionPosted(index + 1, top_offset);
                    }
                    else
                    {
                        mListView.scrollToPositionPosted(index + 1, top_offset);
                    }
                    return;
                }
            }
        }
        // reload the tokens for the whole list
        if (updateWholeData)
        {
            loadTokens(newsMode);
            mDataSize = getTokenCount();
        }

        notifyDataSetChanged();

        // After a pull-more, this returns to the position saved in loadMore; otherwise it retries
        // any pending token selection.
        if (mIsPTR) {
            mListView.scrollToPositionWithTopOffset(mCurrentFirstVisibleViewIndex, 0);
        }
        else {
            scrollToToken(mWaitingSelectedToken);
        }

        mIsPTR = false;

        mListView.setPullingMore(false);
    }

    /**
     * The map is cleared first, so a null mode, another mode, or a null list leaves it empty. Rows
     * are numbered 0, 1, 2... in list order.
     */
    private void loadTokens(NewsHelper.NewsMode newsMode)
    {
        mTokenRec.clear();
        List<String> _tokens = null;

        if (newsMode != null)
        {
            if (newsMode == NewsHelper.NewsMode.NEWS_MODE_RT)
            {
                _tokens = mNewsWrapper.getPendingIds();
            }
            else if (newsMode == NewsHelper.NewsMode.NEWS_MODE_SEARCH)
            {
                _tokens = mNewsWrapper.getFailedIds();
            }
            else if (newsMode == NewsHelper.NewsMode.NEWS_MODE_SYMBOL)
            {
                _tokens = mNewsWrapper.getReadIds();
            }
        }

        if (_tokens != null)
        {
            int idx = 0;
            for (String key : _tokens)
            {
                mTokenRec.put(key, idx++);
            }
        }
    }

    public void updateSearchList()
    {
        // A null list changes nothing on screen; an empty one shows no-data.
        List<String> _tokens = mNewsWrapper.getFailedIds();
        if (_tokens != null)
        {
            if (_tokens.size() == 0)
            {
                mListView.showNoData();
            }
            else
            {
                mListView.showList();
                applyNewsMode(NewsHelper.NewsMode.NEWS_MODE_SEARCH);
            }
        }
    }

    public void updateSymbolList()
    {
        List<String> _tokens = mNewsWrapper.getReadIds();
        logger.debug("TEST_HEADLINE, onSymbolNewsUpdate, tokenList={}", _tokens);

        if (_tokens != null)
        {
            logger.debug("TEST_HEADLINE, onSymbolNewsUpdate, tokenList.size={}", _tokens.size());

            if (_tokens.size() == 0)
            {
                mListView.showNoData();
            } else
            {
                mListView.showList();
                applyNewsMode(NewsHelper.NewsMode.NEWS_MODE_SYMBOL);
            }
        }
    }

    /**
     * The selection is updated only for rows 1 to count-1. When the token is at or past the last
     * row, more history is requested in real-time syncing before scrolling.
     */
    public void selectNews(String token)
    {
        int rowIndex = mTokenRec.get(token);
        if (rowIndex > 0 && rowIndex < getTokenCount())
        {
            mCurrentSelectedToken = token;
        }
        logger.debug("{}, selectNewsList, token={}, mTokenRec.size={}, rowIndex={}, total={}, viewIndex={}", TAG, token, mTokenRec.size(), rowIndex, getTokenCount(), rowIndex);

        if ((rowIndex + 1) >= getItemCount() || rowIndex >= getItemCount())
        {
            if (hasMoreNews())
            {
                mNewsWrapper.migrateStore();
            }
        }
        scrollToToken(token);
    }

    private void scrollToToken(String token)
    {
        // An empty or null token is ignored and leaves any waiting token as it is.
        if (DjHelper.isNullOrEmpty(token))
        {
            return;
        }

        // Kept as the waiting token until a row index is found; a token not in the map stays
        // waiting for applyNewsMode.
        mWaitingSelectedToken = token;
        int index = mTokenRec.get(token);

        if (index != Omits.OmitInt)
        {
            int scrollPosition = mListView.getScrollPositionFor(index);
            // Omits.OmitInt from getScrollPositionFor means the row is already visible, so the
            // list only takes focus.
            if (scrollPosition == Omits.OmitInt)
            {
                mListView.requestFocus();
            }
            else
            {
                mListView.scrollToPosition(scrollPosition);
            }
            mWaitingSelectedToken = INIT_SELECTED_TOKEN;
        }
    }

    /**
     * Visibility changes only when it differs. Hiding also clears the image so a recycled row
     * shows no stale picture.
     */
    private void showThumbnailContainer(NewsListViewHolder holder, boolean show) {
        if(holder == null) {
            logger.error("showHideThumbnailContainer ： ViewHolder為Null");
            return;
        }

        if (show) {
            if (holder.thumbnailContainer.getVisibility() != View.VISIBLE) {
                holder.thumbnailContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.thumbnailContainer.getVisibility() != View.GONE) {
                ViewUtils.clearImage(holder.thumbnail);
                holder.thumbnailContainer.setVisibility(View.GONE);
            }
        }

    }

    private void loadThumbnail(NewsListViewHolder holder, File thumbnailFile) {
        String viewTag = NewsHelper2.asString(holder.itemView.getTag(AppResources.IdRes.id_news_newslist_view_data_token));
        // The download callback may run after the holder was rebound to another token; this check
        // stops loading a picture into the wrong row.
        if (!DjHelper.isNullOrEmpty(viewTag) && viewTag.equals(thumbnailFile.getName())) {

            boolean thumbnailLoaded = NewsHelper2.loadThumbnail(mContext, holder.thumbnail, thumbnailFile);

            if (thumbnailLoaded) {
                showThumbnailLoading(holder, false);
            } else {
                showThumbnailContainer(holder, false);
            }
        }
    }

    /**
     * Always shows the container first. The spinner and the image swap using INVISIBLE, so the
     * area keeps its size.
     */
    private void showThumbnailLoading(NewsListViewHolder holder, boolean showLoading) {
        showThumbnailContainer(holder, true);

        if (showLoading) {
            if (holder.thumbnailLoading.getVisibility() != View.VISIBLE) {
                holder.thumbnailLoading.setVisibility(View.VISIBLE);
            }

            if (holder.thumbnail.getVisibility() != View.INVISIBLE) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holder.thumbnailLoading.getVisibility() != View.INVISIBLE) {
                holder.thumbnailLoading.setVisibility(View.INVISIBLE);
            }

            if (holder.thumbnail.getVisibility() != View.VISIBLE) {
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Captures the holder and expected file; loadThumbnail checks the row's token again before
     * using them.
     */
    private Runnable createThumbnailCallback(final NewsListViewHolder holder, final File currentFile) {
        return new Runnable() {
            @Override
            public void run() {
                loadThumbnail(holder, currentFile);
            }
        };
    }

    private View.OnClickListener createClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String val = (String) view.getTag(AppResources.IdRes.id_news_newslist_view_data_token);

                // The event is posted for every click, even when the row has no token.
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsReadStart, val));

                int rowIndex = Omits.OmitInt;
                if (val != null && val.length() > 0)
                {
                    rowIndex = mTokenRec.get(val);
                    mCurrentSelectedToken = val;
                }
                // Read state is set only when the token is in the current map and within its
                // range.
                if (rowIndex != Omits.OmitInt && rowIndex >= 0 && rowIndex < getTokenCount())
                {
                    mNewsWrapper.setReadState(val);
                }
            }
        };
    }
}

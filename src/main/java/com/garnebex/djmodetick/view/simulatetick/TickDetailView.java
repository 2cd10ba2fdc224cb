/*
 * Shows a list of trade ticks under a header row of field cells, with a pull-to-refresh list, an
 * odd-lot panel, a progress bar and a no-data view, all inflated from one layout. Ticks are
 * requested from the SimulateTickHelper given to setHelper, and results come back through setData,
 * which fills the TickListAdapter. Pulling at the list's end calls onRefresh, which sets the pull
 * flag and asks for 150 more ticks; the next setData ends the refresh animation and clears the
 * flag. The scroll callbacks record the first visible row, which setData restores and which, when
 * scrolling stops, is reported to the top listener. setHelper must be called before setData,
 * requestMoreTicks or a pull, and setOnListViewTopListener before any scroll stops.
 */
package com.garnebex.djmodetick.view.simulatetick;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.ptrlistview.PullToRefreshBase;
import com.garnebex.djcoreview.widget.ptrlistview.PullToRefreshListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.garnebex.djmodetick.TickResourceIds.ColorKeys.*;
import static com.garnebex.djmodetick.TickResourceIds.IdKeys.*;
import static com.garnebex.djmodetick.TickResourceIds.LayoutKeys.*;

/**
 * The view registers itself as the list's scroll listener and refresh listener in initView.
 */
public class TickDetailView extends RequestLayoutBlockRelativeLayout implements AbsListView.OnScrollListener,PullToRefreshBase.OnRefreshListener<ListView> {
    private  final static Logger logger = LoggerFactory.getLogger(TickDetailView.class);
    /**
     * The title color below is read from this shared theme in a field initializer, which runs
     * before the constructor body and initView.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    private final String TAG = getClass().getSimpleName();
    //宣告由Layout轉換View的InFlaterS
    protected LayoutInflater mInflater = null;
    //宣告此CustomView的Layout
    protected ViewGroup mContentView = null;
    //宣告此View 的Context
    protected  Context mContext = null;
    //宣告此View 的Adapter
    protected TickListAdapter mAdapter = null;
    /**
     * Column ids passed to the adapter on every setData; null until setFieldIDs is called.
     */
    protected Integer[] mFieldIDs = null;

    protected UIFontTextView mTitle;
    protected ColorPair mTitleColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);
    protected LinearLayout mFieldLinearLayout = null;
    protected PullToRefreshListView mTickList = null;
    protected XProgressBar mListProgressBar = null;
    protected NoDataView mNoDataLinearLayout = null;
    protected LinearLayout mOddTradeLayout = null;
    protected LinearLayout mOddTradeTopLayout = null;
    protected LinearLayout mOddTradeDownLayout  = null;
    protected FieldTextView mOddLotBid = null;
    protected FieldTextView mOddLotAsk = null;
    protected FieldTextView mOddLotPrice = null;
    protected FieldTextView mOddLotTotalVolume = null;
    protected FieldTextView mPostMatchVolume = null;

    /**
     * The next three fields are written only by onScroll; setData compares the visible count with
     * the helper's display count and scrolls back to the first visible position.
     */
    protected int mListFirstVisiblePosition = 0;
    protected int mListItemTotal = 0;
    protected int mVisibleItemCount = 0;

    protected SimulateTickHelper mHelper;

    /**
     * Decides whether pulling at the list end is allowed; initView sets it to true and setCanPull
     * changes it.
     */
    protected boolean mCanPullHistData;

    /**
     * Running total of requested ticks: requestMoreTicks and an empty setData reset it to 150, and
     * each pull adds 150, so pulls from 0 give 300 and then 450.
     */
    protected int mRequestCount = 0;
    /**
     * True from onRefresh until the next setData; isPullToRefresh and isRefreshing both return it.
     */
    protected boolean mIsPTR = false;
    protected boolean mShowTitle = true;

    protected ListViewTopListener mIsTopListener = null;

    /**
     * Called from onScrollStateChanged each time scrolling stops, with true when the first visible
     * row is row 0.
     */
    public interface ListViewTopListener {
        public void onTopChanged(boolean isTop);
    }

    public void setOnListViewTopListener(ListViewTopListener listViewTopListener) {
        mIsTopListener = listViewTopListener;
    }

    /**
     * The adapter is created before initView because initView attaches it to the list, and
     * showTitle is stored first because initView reads it.
     */
    public TickDetailView(Context context, AttributeSet attrs, boolean showTitle) {
        super(context, attrs);
        mContext = context;
        mShowTitle  = showTitle;
        mAdapter = new TickListAdapter(mContext, layout_tick_detail_list_row_view, null);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        if(mInflater != null) {
            // With attachToRoot true the layout becomes this view's content and the root is
            // returned, so the lookups below search this view's own tree.
            mContentView = (ViewGroup)mInflater.inflate(layout_tick_detail_list_view, this, true);

            mFieldLinearLayout =
                    (LinearLayout) mContentView.findViewById(id_symbol_tick_field_linearlayout);
            ColorPair headerPair = ThemeManager.getInstance().getUiColor(color_GEN_ListDefaultHeader);
            // The gradient runs from the header pair's foreground at the top to its background at
            // the bottom; updateFieldViews builds the same gradient for its spacer.
            GradientDrawable headerBgd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{headerPair.foreground, headerPair.background});
            headerBgd.setCornerRadius(0);

            // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                mFieldLinearLayout.setBackgroundDrawable(headerBgd);
                mFieldLinearLayout.invalidate();
            } else {
                mFieldLinearLayout.setBackground(headerBgd);
            }

            mTitle = (UIFontTextView) mContentView.findViewById(id_symbol_list_title);

            if(mShowTitle) {
                mTitle.setTextColor(mTitleColorPair.foreground);
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }

            mTickList = (PullToRefreshListView) mContentView.findViewById(id_symobl_tick_list);
            mListProgressBar =
                    (XProgressBar) mContentView.findViewById(id_symbol_tick_list_progressbar);
            mNoDataLinearLayout =
                    (NoDataView) mContentView.findViewById(id_symbol_tick_list_nodata_linearlayout);
            mOddTradeLayout =
                    (LinearLayout) mContentView.findViewById(id_symbol_tick_odd_trade_Layout);

            mOddTradeTopLayout =
                    (LinearLayout) mContentView.findViewById(id_symbol_tick_oddtrade_top_layout);
            mOddTradeDownLayout =
                    (LinearLayout) mContentView.findViewById(id_symbol_tick_oddtrade_down_layout);

            // The top half of the odd-lot panel takes the row pair's foreground color and the
            // bottom half its background color.
            ColorPair rowColor = mUITheme.getUiColor(color_SYM_TickRow);
            mOddTradeTopLayout.setBackgroundColor(rowColor.foreground);
            mOddTradeDownLayout.setBackgroundColor(rowColor.background);

            mOddLotBid =
                    (FieldTextView) mContentView.findViewById(id_symbol_tick_oddlot_bid);
            mOddLotAsk =
                    (FieldTextView) mContentView.findViewById(id_symbol_tick_oddlot_ask);
            mOddLotPrice =
                    (FieldTextView) mContentView.findViewById(id_symbol_tick_oddlot_price);
            mOddLotTotalVolume =
                    (FieldTextView) mContentView.findViewById(id_symbol_tick_oddlot_total_volume);
            mPostMatchVolume =
                    (FieldTextView) mContentView.findViewById(id_symbol_tick_post_match_volume);
        }

        mTickList.getRefreshableView().setAdapter(mAdapter);
        // Only a pull at the bottom of the list triggers onRefresh.
        mTickList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mTickList.setPullToRefreshEnabled(true);
        mTickList.getRefreshableView().setOnScrollListener(this);
        mTickList.setOnRefreshListener(this);

        // The odd-lot panel stays hidden until setOddTradeVisible(true) is called.
        setOddTradeVisible(false);

        mCanPullHistData = true;
    }

    public void setHelper(SimulateTickHelper helper) {
        mHelper = helper;
    }

    /**
     * Fills the header cells by position, adding or hiding cells to match the number of values.
     */
    public void setFieldValues(List<String> values) {
        updateFieldViews(values);
    }

    public void setFieldIDs(Integer[] ids){
        mFieldIDs = ids;
        if(mAdapter != null) mAdapter.setVisibleColumns(mFieldIDs);
    }

    public void setOddTradeVisible(boolean visible){
        if(visible) mOddTradeLayout.setVisibility(VISIBLE);
        else mOddTradeLayout.setVisibility(GONE);
    }

    /**
     * Resets the total to 150 rather than adding to it, and asks the helper for 150 ticks.
     */
    public void requestMoreTicks() {
        mRequestCount = 150;
        mHelper.requestTicks(mRequestCount);
    }

    public boolean isPullToRefresh() {
        return mIsPTR;
    }

    /**
     * Two paths: after a pull, the new list is shown and the refresh animation ends; otherwise an
     * empty list triggers an initial request, and pull state and scroll position are reapplied.
     */
    public void setData(List<TickRecord> tickData) {
        if (mIsPTR) {
            // The last-pull label shows the current time to the minute after the localized prefix.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String label = getContext().getString(TickResourceIds.StringKeys.pull_to_refresh_from_bottom_last_pull_time) + format.format(new Date());
            mTickList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            mAdapter.setVisibleColumns(mFieldIDs);
            mAdapter.setDataList(tickData);
            mAdapter.notifyDataSetChanged();

            // The refresh is completed only while the list is still REFRESHING; mIsPTR is
            // cleared either way, so the next setData is handled as normal data.
            if (mTickList.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                logger.debug(TAG + " setData PTR State.REFRESHING");
                //終止下拉和刷新動畫
                mTickList.onRefreshComplete();
            }
            mIsPTR = false;

            updatePullEnabled();
        } else {
            // An empty list on the normal path asks the helper for the first 150 ticks; the empty
            // list is still given to the adapter below.
            if (tickData.size() == 0) {
                mRequestCount = 150;
                mHelper.requestInitialTicks(mRequestCount);
            }

            mAdapter.setVisibleColumns(mFieldIDs);
            mAdapter.setDataList(tickData);
            mAdapter.notifyDataSetChanged();

            updatePullEnabled();
            // When fewer rows are shown than fit on screen, pulling is turned off here, after
            // updatePullEnabled has set it from mCanPullHistData.
            if (mHelper.getDisplayCount() < mVisibleItemCount) {
                mTickList.setPullToRefreshEnabled(false);
            }

            // After the contents change, the list is moved back to the first row recorded by
            // onScroll, so the user stays at the same index.
            scrollToPosition(mListFirstVisiblePosition);
        }
    }

    public void scrollToPosition(int position) {
        mTickList.getRefreshableView().setSelection(position);
    }

    /**
     * Makes the number of visible cells match the number of values. With 5 cells and 3 values,
     * cells 3 and 4 are hidden and cells 0 to 2 are filled; with 3 cells and 5 values, 2 cells are
     * added and all 5 are filled.
     */
    private void updateFieldViews(List<String> fields) {
        FieldTextView fieldTextView = null;

        int sdk = android.os.Build.VERSION.SDK_INT;
        ColorPair headerPair = ThemeManager.getInstance().getUiColor(color_GEN_ListDefaultHeader);
        GradientDrawable headerBgd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {headerPair.foreground, headerPair.background});
        headerBgd.setCornerRadius(0.0f);

        int fieldCount = getFieldCellCount();
        // The only child that is not a FieldTextView is the spacer, so more children than cells
        // means the spacer was already added.
        boolean hasSpacer = fieldCount < mFieldLinearLayout.getChildCount();
        if(fieldCount >= fields.size()) {
            // Starting at fields.size() reaches the spacer as well, but the instanceof check
            // leaves it visible.
            for (int i = fields.size(); i < mFieldLinearLayout.getChildCount(); i++) {
                if(mFieldLinearLayout.getChildAt(i) instanceof FieldTextView) {
                    fieldTextView = (FieldTextView)mFieldLinearLayout.getChildAt(i);
                    fieldTextView.setVisibility(GONE);
                }
            }
        } else {
            // Only the missing cells are added, each with weight 1 and width 0 so they share the
            // row equally. For example, 3 existing cells and 5 values add 2 cells.
            int dataCount = fields.size() - fieldCount;
            for (int i = 0; i < dataCount; i++) {
                fieldTextView = new FieldTextView(mContext);
                // New cells use font 0, right and center alignment and an empty TextField whose
                // value is set in the fill loop below.
                fieldTextView.setUIFont(0);
                fieldTextView.setField(new TextField(""));
                fieldTextView.setHAlignment(Alignment.HorizontalAlignment.RIGHT);
                fieldTextView.setVAlignment(Alignment.VerticalAlignment.CENTER);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                fieldTextView.setLayoutParams(params);
                fieldTextView.invalidate();
                mFieldLinearLayout.addView(fieldTextView, fieldCount + i);
            }

            // A 5dp spacer with the header gradient ends the row; it is added with the first
            // cells only. Because it is not a FieldTextView, the loops that fill and hide cells
            // skip it.
            if (!hasSpacer) {
                TextView tv = new TextView(getContext());
                ViewUtils.setBackground(tv, headerBgd);
                // LinearLayout converts these margin-based params into its own, so the spacer
                // keeps its fixed 5dp width with no weight while the cells share the rest of the
                // row.
                RelativeLayout.LayoutParams tvParams =
                        new RelativeLayout.LayoutParams((int)dpToPx(5, getContext()),
                                LayoutParams.MATCH_PARENT);
                mFieldLinearLayout.addView(tv, tvParams);
            }
        }

        // Values go to children by index. New cells are inserted before the spacer, so every
        // index below fields.size() is a cell.
        for(int i = 0; i < fields.size(); i++) {
            if(mFieldLinearLayout.getChildAt(i) instanceof FieldTextView) {
                fieldTextView = (FieldTextView)mFieldLinearLayout.getChildAt(i);
                fieldTextView.setVisibility(VISIBLE);
                // The value is written into the cell's existing field and the cell is redrawn; no
                // new field is created.
                fieldTextView.getField().value = fields.get(i);
                fieldTextView.invalidate();
            }
        }
    }

    /**
     * Counts only FieldTextView children, so the spacer is never counted as a cell.
     */
    private int getFieldCellCount() {
        int count = 0;
        for (int i = 0; i < mFieldLinearLayout.getChildCount(); i++) {
            if (mFieldLinearLayout.getChildAt(i) instanceof FieldTextView) count++;
        }
        return count;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A first pull counts the initial 150 as well: 0 becomes 150, then 300. The helper is
        // still asked for only 150; the total is kept for getRequestCount.
        if (mRequestCount == 0) {
            mRequestCount = 150;
        }
        mRequestCount += 150;
        mIsPTR = true;
        mHelper.requestTicks(150);
    }

    public boolean isRefreshing() {
        return mIsPTR;
    }

    public int getRequestCount(){
        return mRequestCount;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These values are only stored here; setData and onScrollStateChanged act on them later.
        mListFirstVisiblePosition = firstVisibleItem;
        mListItemTotal = totalItemCount;
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * Applies the new flag at once, and it is applied again on every setData and each time
     * scrolling stops.
     */
    public void setCanPull(boolean canPull) {
        mCanPullHistData = canPull;
        updatePullEnabled();
    }

    private void updatePullEnabled() {
        if (mCanPullHistData) {
            mTickList.setPullToRefreshEnabled(true);
        } else {
            mTickList.setPullToRefreshEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // On idle, the top state is reported from the last onScroll position, and pulling is set
        // again from mCanPullHistData, which undoes a short-list disable from setData.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mListFirstVisiblePosition == 0) {
                mIsTopListener.onTopChanged(true);
            } else {
                mIsTopListener.onTopChanged(false);
            }

            updatePullEnabled();
        }
    }

    public void setOddTradeData(OddLotInfo oddLotInfo) {
        // When the info is not settled, nothing changes and the cells keep their earlier fields.
        // Only bid, ask and price get a filled background; the two volume cells do not.
        if (oddLotInfo.isSettled()) {
            mOddLotBid.setField(oddLotInfo.getOddBidField());
            mOddLotBid.setFillBackgroundEnable(true);
            mOddLotAsk.setField(oddLotInfo.getOddAskField());
            mOddLotAsk.setFillBackgroundEnable(true);
            mOddLotPrice.setField(oddLotInfo.getOddPriceField());
            mOddLotPrice.setFillBackgroundEnable(true);
            mOddLotTotalVolume.setField(oddLotInfo.getOddVolumeField());
            mPostMatchVolume.setField(oddLotInfo.getPostMatchVolumeField());
        }
    }

    /**
     * dp 轉 px
     * @param value dp
     */
    private float dpToPx(float value, Context context) {
        // Android scales by densityDpi / 160, so 5dp at 480 dpi gives 3 × 5 = 15 px; the caller
        // truncates the result to int.
        return (context.getResources().getDisplayMetrics().densityDpi/160f) * value;
    }

    /**
     * Shows or hides the no-data view only; the list and progress bar are not changed.
     */
    public void setNoDataVisible(boolean visible) {
        if(visible) mNoDataLinearLayout.setVisibility(VISIBLE);
        else mNoDataLinearLayout.setVisibility(GONE);
    }
}

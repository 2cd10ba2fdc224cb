/*
 * Shows two pull-to-refresh tick lists, pre-market and before-close, in one layout, and only the
 * list matching the current data type is visible. Field ids and header titles set the columns.
 * setData pushes records into the current adapter, while a pull from the list's end calls
 * onRefresh, which asks the helper for 150 more ticks and marks the next setData as a pull result.
 * Scroll listeners save each list's first visible row, visible row count and total; setData uses
 * them to restore the position and to switch pulling off for short lists. setHelper must be called
 * before any request or pull, and setFieldIDs before normal setData, which returns early without
 * them.
 */
package com.garnebex.djmodetick.view.simulatetick;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.StockDetail;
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
import com.garnebex.djmodetick.alert.TickPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulateTickView extends RequestLayoutBlockRelativeLayout implements PullToRefreshBase.OnRefreshListener<ListView>
{

    private final String TAG = this.getClass().getSimpleName();

    private final static Logger logger = LoggerFactory.getLogger(SimulateTickView.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Told, each time a list stops scrolling, whether that list's first visible row is row 0.
     */
    public interface TopStateListener {

        public void onTopStateChanged(boolean isTop);
    }

    /**
     * Batch size for every tick request, and the step by which mRequestCount grows on each pull.
     */
    protected static final int INCREASE_COUNT = 150;

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected ViewGroup mContentView = null;
    protected UIFontTextView mTitle;

    /**
     * Points at one of the two adapters below, chosen by setDataType; setData and scrolling act
     * only on it and on mCurrentTickList.
     */
    protected TickListAdapter mCurrentAdapter = null;
    protected TickListAdapter mPreMarketAdapter = null;
    protected TickListAdapter mBeforeCloseAdapter = null;

    /**
     * Column ids shared by both adapters; setData ignores normal data until this is set.
     */
    protected Integer[] mFieldIDs = null;
    protected LinearLayout mFieldLinearLayout = null;
    protected PullToRefreshListView mCurrentTickList = null;
    protected PullToRefreshListView mPreMarketTickList = null;
    protected PullToRefreshListView mBeforeCloseTickList = null;
    protected XProgressBar mListProgressBar = null;
    protected NoDataView mNoDataLinearLayout = null;

    protected UIFontTextView mPreMarketTrading = null;
    protected TextView mPreMarketBtn = null;
    protected TextView mBeforeCloseMarketBtn = null;
    protected QuoteDataType mCurrentDataType = QuoteDataType.Simulate;

    protected SimulateTickHelper mHelper;

    /**
     * Scroll state written by ListScrollListener for each list; the visible counts stay 0 until a
     * list reports a scroll, so the short-list check in setData cannot fire before then.
     */
    protected int mListFirstVisiblePositionPreMarket = 0;
    protected int mListItemTotalPreMarket = 0;
    protected int mVisibleItemCountPreMarket = 0;
    protected int mListFirstVisiblePositionBeforeClose = 0;
    protected int mListItemTotalBeforeClose = 0;
    protected int mVisibleItemCountBeforeClose = 0;

    /**
     * Rows asked for so far: requestData, resetData and an empty setData reset it to 150, and each
     * pull raises it by 150.
     */
    protected int mRequestCount = 0;

    /**
     * True from onRefresh until the next setData, or until a reset of a list that is still
     * refreshing, so that setData treats the incoming list as a pull result.
     */
    protected boolean mIsPTR = false;
    /**
     * Whether pulling is allowed on each list; updatePullEnabled applies only the flag of the list
     * that is current when it runs.
     */
    protected boolean mCanPullPreMarket;
    protected boolean mCanPullBeforeClose;

    protected TopStateListener mIsTopListener = null;
    protected boolean mShowTitle = false;


    /**
     * Records the scroll position into the pre-market fields when built with 19, and into the
     * before-close fields for any other id.
     */
    public class ListScrollListener implements AbsListView.OnScrollListener
    {
        private int mModelID;

        public ListScrollListener(int modelID)
        {
            mModelID = modelID;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (mModelID == 19)
            {
                mListFirstVisiblePositionPreMarket = firstVisibleItem;
                mListItemTotalPreMarket = totalItemCount;
                mVisibleItemCountPreMarket = visibleItemCount;
            } else {
                mListFirstVisiblePositionBeforeClose = firstVisibleItem;
                mListItemTotalBeforeClose = totalItemCount;
                mVisibleItemCountBeforeClose = visibleItemCount;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Only a stop ends a gesture: the top state is reported and the pull flag reapplied,
            // which turns pulling back on for a list that setData switched off for being short, if
            // its flag allows.
            if (scrollState == SCROLL_STATE_IDLE) {

                int firstVisibleItem;
                if (mModelID == 19) {
                    firstVisibleItem = mListFirstVisiblePositionPreMarket;
                } else {
                    firstVisibleItem = mListFirstVisiblePositionBeforeClose;
                }

                if (firstVisibleItem == 0) {
                    mIsTopListener.onTopStateChanged(true);
                } else {
                    mIsTopListener.onTopStateChanged(false);
                }

                updatePullEnabled();
            }
        }
    }

    public void setOnListViewTopListener(TopStateListener lis) {
        mIsTopListener = lis;
    }

    /**
     * Both adapters are made before initViews so it can attach them; they start with no data.
     */
    public SimulateTickView(Context context, AttributeSet attrs, boolean showTitle)
    {
        super(context, attrs);

        mContext = context;

        mPreMarketAdapter = new TickListAdapter(mContext, TickResourceIds.LayoutIds.layout_tick_detail_list_row_view, null);
        mBeforeCloseAdapter = new TickListAdapter(mContext, TickResourceIds.LayoutIds.layout_tick_detail_list_row_view, null);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mShowTitle = showTitle;

        initViews();
    }

    private void initViews()
    {
        if (mInflater != null)
        {
            mContentView = (ViewGroup) mInflater.inflate(TickResourceIds.LayoutIds.layout_tick_simulate_list_view, this, true);

            mTitle = (UIFontTextView) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_title);

            if(mShowTitle) {
                ColorPair title = ThemeManager.getInstance().getUiColor(
                        TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);
                mTitle.setTextColor(title.foreground);
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }

            mFieldLinearLayout = (LinearLayout) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_tick_field_linearlayout);

            //標題底色
            ColorPair pair = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_GEN_ListDefaultHeader);
            // Header row background is a top-to-bottom gradient from the theme pair's foreground
            // to its background; updateFieldLabels builds the same gradient again for its spacer.
            GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                               new int[]{pair.foreground, pair.background});
            bgDrawable.setCornerRadius(0f);
            ViewUtils.setBackground(mFieldLinearLayout, bgDrawable);

            mPreMarketTickList = (PullToRefreshListView) mContentView.findViewById(TickResourceIds.IdKeys.id_symobl_simulate_tick_list);
            mBeforeCloseTickList = (PullToRefreshListView) mContentView.findViewById(TickResourceIds.IdKeys.id_symobl_simulate_tick_list2);

            mListProgressBar = (XProgressBar) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_tick_list_progressbar);
            mNoDataLinearLayout = (NoDataView) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_tick_list_nodata_linearlayout);

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;

            mPreMarketTrading = (UIFontTextView) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_list_pre_market_trading);

            mPreMarketBtn = (TextView) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_tick_premarket_btn);
            // Each tab button takes half the screen width in pixels, e.g. 540 px each on a screen
            // 1080 px wide.
            mPreMarketBtn.setWidth(screenWidth / 2);
            mBeforeCloseMarketBtn = (TextView) mContentView.findViewById(TickResourceIds.IdKeys.id_symbol_simulate_tick_closemarket_btn);
            mBeforeCloseMarketBtn.setWidth(screenWidth / 2);

            mPreMarketBtn.setVisibility(VISIBLE);
            mBeforeCloseMarketBtn.setVisibility(VISIBLE);

            // Marks the pre-market button selected at start, matching the pre-market list shown
            // first.
            this.setBtnEffect(mPreMarketBtn);
            mPreMarketBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Clicks before setHelper do nothing and leave the selection unchanged; the
                    // helper decides what to load.
                    if (mHelper != null) {
                        mHelper.onPreMarketSelected();
                        setBtnEffect(v);
                    }
                }
            });

            mBeforeCloseMarketBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    if (mHelper != null) {
                        mHelper.onBeforeCloseSelected();
                        setBtnEffect(v);
                    }
                }
            });
        }

        // pre
        mPreMarketTickList.getRefreshableView().setAdapter(mPreMarketAdapter);
        // Pulling is offered only from the end of the list, which loads more ticks through
        // onRefresh.
        mPreMarketTickList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPreMarketTickList.setPullToRefreshEnabled(true);
        // 19 makes this listener write the pre-market scroll fields.
        mPreMarketTickList.getRefreshableView().setOnScrollListener(new ListScrollListener(19));

        mPreMarketTickList.setOnRefreshListener(this);
        mCanPullPreMarket = true;

        // beforeClose
        mBeforeCloseTickList.getRefreshableView().setAdapter(mBeforeCloseAdapter);
        mBeforeCloseTickList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mBeforeCloseTickList.setPullToRefreshEnabled(true);
        mBeforeCloseTickList.getRefreshableView().setOnScrollListener(new ListScrollListener(20));

        mBeforeCloseTickList.setOnRefreshListener(this);
        // Hidden at start, so the pre-market list is the one shown, matching the default Simulate
        // data type.
        mBeforeCloseTickList.setVisibility(INVISIBLE);
        mCanPullBeforeClose = true;

        mCurrentTickList = mPreMarketTickList;
        mCurrentAdapter = mPreMarketAdapter;
    }


    // Sets the data type (preMarket / beforeClose)
    public void setDataType(QuoteDataType type)
    {
        mCurrentDataType = type;
        // Simulate selects the pre-market list and every other type selects the before-close list.
        // The other list is made invisible, not gone, and it keeps its adapter data and saved
        // scroll fields.
        if (type == QuoteDataType.Simulate) {
            mCurrentAdapter = mPreMarketAdapter;
            mCurrentTickList = mPreMarketTickList;
            mCurrentTickList.setVisibility(View.VISIBLE);
            mBeforeCloseTickList.setVisibility(View.INVISIBLE);
        } else {
            mCurrentAdapter = mBeforeCloseAdapter;
            mCurrentTickList = mBeforeCloseTickList;
            mCurrentTickList.setVisibility(View.VISIBLE);
            mPreMarketTickList.setVisibility(View.INVISIBLE);
        }
    }

    public void setHelper(SimulateTickHelper helper)
    {
        mHelper = helper;
    }

    // Sets the header titles
    public void setFieldTitles(List<String> fTitles)
    {
        updateFieldLabels(fTitles);
    }

    // Sets the field ids
    public void setFieldIDs(Integer[] fields)
    {
        // Both adapters get the same columns, so switching lists needs no new ids.
        mFieldIDs = fields;
        if (mPreMarketAdapter != null) {
            mPreMarketAdapter.setVisibleColumns(mFieldIDs);
        }
        if (mBeforeCloseAdapter != null) {
            mBeforeCloseAdapter.setVisibleColumns(mFieldIDs);
        }
    }

    // Requests data through the helper
    public void requestData()
    {
        // Sets the running count to one batch and asks the helper for 150 ticks; mHelper must
        // already be set.
        mRequestCount = INCREASE_COUNT;
        mHelper.requestTicks(INCREASE_COUNT);
    }

    /**
     * Same flag as isLoadingMore: true while a pull's data has not yet arrived.
     */
    public boolean isPullRefreshing()
    {
        return mIsPTR;
    }

    // Shows the given tick data
    public void setData(List<TickRecord> dataList)
    {
        if (mIsPTR) {
            // The pull footer's last-update label becomes the string resource followed by the
            // local time as year-month-day hour:minute.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String lastUpdate = getContext().getString(TickResourceIds.StringKeys.pull_to_refresh_from_bottom_last_pull_time) + formatter.format(new Date());
            mCurrentTickList.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdate);

            // Columns are applied again before the new list replaces the adapter's data.
            mCurrentAdapter.setVisibleColumns(mFieldIDs);
            mCurrentAdapter.setDataList(dataList);
            mCurrentAdapter.notifyDataSetChanged();

            // The refresh is completed only if the list is still refreshing; mIsPTR is cleared
            // either way so the next setData is handled as normal data.
            if (mCurrentTickList.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                mCurrentTickList.onRefreshComplete();
            }
            mIsPTR = false;
            updatePullEnabled();
        } else {
            // Normal data is dropped until setFieldIDs has run.
            if (mFieldIDs == null) {
                return;
            }

            // An empty list also starts an initial request for 150 ticks, but it is still set
            // below, so the list shows empty meanwhile.
            if (dataList.size() == 0) {
                mRequestCount = INCREASE_COUNT;
                mHelper.requestInitialTicks(INCREASE_COUNT);    // empty list, request ticks
            }

            mCurrentAdapter.setVisibleColumns(mFieldIDs);
            mCurrentAdapter.setDataList(dataList);
            mCurrentAdapter.notifyDataSetChanged();

            // Pull is set from mCanPull for this list first, so the short-list disable below
            // lasts.
            updatePullEnabled();
            // Short-list check, e.g. a display count of 8 with 12 visible rows switches pulling
            // off for this list before the saved first row is restored; with 0 visible rows, as
            // before any scroll, a count of 8 leaves pulling on.
            if (mCurrentDataType == QuoteDataType.Simulate) {
                // scroll to first visible
                if (mHelper.getDisplayCount() < mVisibleItemCountPreMarket) {        // fewer items than visible rows
                    mCurrentTickList.setPullToRefreshEnabled(false);
                }
                scrollToPosition(mListFirstVisiblePositionPreMarket);
            }
            else {
                // scroll to first visible
                if (mHelper.getDisplayCount() < mVisibleItemCountBeforeClose) {        // fewer items than visible rows
                    mCurrentTickList.setPullToRefreshEnabled(false);
                }
                scrollToPosition(mListFirstVisiblePositionBeforeClose);
            }
        }
    }

    // Resets the data
    public void resetData()
    {
        // Returns the count to one batch, clears both lists and their saved first rows, and allows
        // pulling on both again.
        mRequestCount = INCREASE_COUNT;

        //reset scroll position
        mListFirstVisiblePositionPreMarket = 0;
        mListFirstVisiblePositionBeforeClose = 0;

        // scrollToPosition acts only on mCurrentTickList, so only the current list moves to row 0
        // here; the other list's saved position is also 0 when setData later restores it.
        scrollToPosition(0);
        scrollToPosition(mListFirstVisiblePositionBeforeClose);

        //reset adapter
        mPreMarketAdapter.clearDataList();
        mPreMarketAdapter.notifyDataSetChanged();
        // A pull still in progress is ended so its footer closes, and the data that arrives next
        // is then handled as normal data.
        if (mPreMarketTickList.getState().equals(PullToRefreshBase.State.REFRESHING)) {
            mPreMarketTickList.onRefreshComplete();
            mIsPTR = false;
        }
        mBeforeCloseAdapter.clearDataList();
        mBeforeCloseAdapter.notifyDataSetChanged();
        if (mBeforeCloseTickList.getState().equals(PullToRefreshBase.State.REFRESHING)) {
            mBeforeCloseTickList.onRefreshComplete();
            mIsPTR = false;
        }

        // Both flags return to true, but the lists' pull setting changes only when
        // updatePullEnabled next runs.
        mCanPullPreMarket = true;
        mCanPullBeforeClose = true;
    }

    /**
     * Selects pos on the current list's ListView; the other list is not touched.
     */
    public void scrollToPosition(int pos)
    {
        mCurrentTickList.getRefreshableView().setSelection(pos);
    }

    public void setNoDataVisible(boolean isVisible)
    {
        if (isVisible) {
            mNoDataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDataLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selects exactly one tab button according to the id of the given view; any other id leaves
     * both buttons unchanged.
     */
    private void setBtnEffect(View v)
    {
        int id = v.getId();
        if (id == TickResourceIds.IdKeys.id_symbol_simulate_tick_premarket_btn) {
            mPreMarketBtn.setSelected(true);
            mBeforeCloseMarketBtn.setSelected(false);
        } else if (id == TickResourceIds.IdKeys.id_symbol_simulate_tick_closemarket_btn) {
            mPreMarketBtn.setSelected(false);
            mBeforeCloseMarketBtn.setSelected(true);
        }
    }

    /**
     * Adds FieldTextView cells to the header row as the titles require, hides extra cells, then
     * writes each title into its cell. Example: with 3 cells, no spacer and 5 titles, cells are
     * added at 3 and 4 and a spacer at 5; a later call with 4 titles counts 5 cells, finds the
     * spacer and hides only cell 4.
     */
    private void updateFieldLabels(List<String> title)
    {
        int version = Build.VERSION.SDK_INT;

        ColorPair pair = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_GEN_ListDefaultHeader);
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                           new int[]{pair.foreground, pair.background});
        bgDrawable.setCornerRadius(0f);

        int fieldCount = mFieldLinearLayout.getChildCount();
        // A last child that is not a FieldTextView is taken as the spacer and left out of the cell
        // count.
        if (fieldCount > 0 && !(mFieldLinearLayout.getChildAt(fieldCount - 1) instanceof FieldTextView)) {
            fieldCount--;
        }
        boolean hasSpacer = fieldCount < mFieldLinearLayout.getChildCount();
        // With enough cells, those past the title count are hidden but not removed, so a later
        // call can show them again.
        if (fieldCount >= title.size())
        {
            int i = title.size();
            for (; i < mFieldLinearLayout.getChildCount(); i++)
            {
                if (mFieldLinearLayout.getChildAt(i) instanceof FieldTextView)
                {
                    FieldTextView tv = (FieldTextView) mFieldLinearLayout.getChildAt(i);
                    tv.setVisibility(View.GONE);
                }
            }
        } else {
            // The count leaves out the spacer added on an earlier pass, and new cells are placed
            // before it.
            int n = title.size() - fieldCount;
            for (int i = 0; i < n; i++)
            {
                // Each new cell is right-aligned and vertically centred, shares the row width
                // equally through width 0 and weight 1, and starts with an empty text field that
                // the loop below fills.
                FieldTextView tv = new FieldTextView(mContext);
                tv.setUIFont(0);
                tv.setField(new TextField(""));
                tv.setHAlignment(Alignment.HorizontalAlignment.RIGHT);
                tv.setVAlignment(Alignment.VerticalAlignment.CENTER);
                tv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

                tv.invalidate();
                mFieldLinearLayout.addView(tv, fieldCount + i);
            }

            // 5dp spacer with the header background at the end of the row
            if (!hasSpacer) {
                TextView decoTextView = new TextView(getContext());
                ViewUtils.setBackground(decoTextView, bgDrawable);
                // The spacer width is 5 dp converted by dpToPx, e.g. 10 px at 320 dpi.
                mFieldLinearLayout.addView(decoTextView, new RelativeLayout.LayoutParams((int) dpToPx(5, getContext()), LayoutParams.MATCH_PARENT));
            }
        }

        for (int i = 0; i < title.size(); i++)
        {
            // The instanceof check skips the spacer TextView, which sits after the title cells.
            if (mFieldLinearLayout.getChildAt(i) instanceof FieldTextView)
            {
                FieldTextView tv = (FieldTextView) mFieldLinearLayout.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
                // Writes straight into the cell's field and redraws it; cells shown again here may
                // have been hidden by an earlier call.
                tv.getField().value = title.get(i);
                tv.invalidate();
            }
        }
    }

    /**
     * The count starts at 150 if nothing was requested yet and then grows by 150, so the first
     * pull gives 300 whether it follows requestData or starts from zero; each pull asks the helper
     * for one batch only.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (mRequestCount == 0) {
            mRequestCount = INCREASE_COUNT;
        }
        mRequestCount += INCREASE_COUNT;
        mIsPTR = true;
        mHelper.requestTicks(INCREASE_COUNT);
    }

    public boolean isLoadingMore()
    {
        return mIsPTR;
    }

    public int getRequestCount()
    {
        return mRequestCount;
    }

    /**
     * Stores the pull flag for the list matching the current data type and applies it at once.
     */
    public void setCanPull(boolean canPull)
    {
        if (mCurrentDataType == QuoteDataType.Simulate) {
            mCanPullPreMarket = canPull;
        } else {
            mCanPullBeforeClose = canPull;
        }
        updatePullEnabled();
    }

    /**
     * Turns pulling on or off on the current list, using the flag that belongs to the current data
     * type.
     */
    private void updatePullEnabled()
    {
        if (mCurrentDataType == QuoteDataType.Simulate)
        {
            if (mCanPullPreMarket) {
                mCurrentTickList.setPullToRefreshEnabled(true);
            } else {
                mCurrentTickList.setPullToRefreshEnabled(false);
            }

        } else {

            if (mCanPullBeforeClose) {
                mCurrentTickList.setPullToRefreshEnabled(true);
            } else {
                mCurrentTickList.setPullToRefreshEnabled(false);
            }
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 5 dp at 480 dpi gives 15 px.
     */
    private float dpToPx(float dp, Context context)
    {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Acts only when detail is non-null and the helper is a TickPage. Version codes 6 and 9 hide
     * both tab buttons and show mPreMarketTrading with the simulated_tick_before_open string;
     * other codes show the buttons and hide that label.
     */
    public void setTitleMode(StockDetail detail) {

        if (detail != null){

            if (mHelper != null && mHelper instanceof TickPage){
                int quotePlatformType = detail.getMarketType().getVersionCode();
                if ((quotePlatformType == 6) ||(quotePlatformType == 9)){
                    mPreMarketBtn.setVisibility(View.GONE);
                    mBeforeCloseMarketBtn.setVisibility(View.GONE);

                    mPreMarketTrading.setVisibility(View.VISIBLE);
                    mPreMarketTrading.setText(getResources().getString(TickResourceIds.StringKeys.string_SYM_simulated_tick_before_open));
                }else {
                    mPreMarketBtn.setVisibility(View.VISIBLE);
                    mBeforeCloseMarketBtn.setVisibility(View.VISIBLE);

                    mPreMarketTrading.setVisibility(View.GONE);
                }
            }
        }
    }
}

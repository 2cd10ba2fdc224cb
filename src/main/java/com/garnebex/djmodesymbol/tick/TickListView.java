/*
 * Shows trade ticks in a RecyclerView under a row of header cells. Pairs arrive through setData,
 * which applies them at once, or holds the newest one while the list scrolls and applies it when
 * scrolling stops. applyDataUpdate compares the old pair with the new one to pick adapter
 * notifications: a first fill, a same-size refresh, rows added at the end when the first value is
 * unchanged, and rows added at the top otherwise. More rows are asked for through the TickListener
 * in steps of 150, and scrolling to the last row can start that on its own. createView must run
 * before any method that touches views.
 */
package com.garnebex.djmodesymbol.tick;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.ptrlistview.PullToRefreshBase;
import com.garnebex.djmodesymbol.SymbolResources.ColorRes;
import com.garnebex.djmodesymbol.SymbolResources.IdRes;
import com.garnebex.djmodesymbol.SymbolResources.LayoutRes;
import com.garnebex.djmodesymbol.quote2.SymbolTickDataWrapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickListView implements PullToRefreshBase.OnRefreshListener<ListView> {

    /** log体 */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /** 取得目前佈景  */
    private ThemeManager mUITheme = ThemeManager.getInstance();
    /** Host Context */
    protected Context mContext = null;
    /** Layout Inflater */
    protected LayoutInflater mInflater = null;
    /** 成交明細列表頁的主要View */
    protected ViewGroup mContentView = null;
    /** 成交明細列表頁的Header以及Tick Table的資料來源*/
    protected TickListAdapter mAdapter = null;
    /** 成交明細各欄位的ID值 */
    protected Integer[] mFieldIDs = null;
    protected ColorPair mTitleColorPair = mUITheme.getUiColor(ColorRes.color_SYM_TickPreMarketTrading);

    /** 成交明細各欄位的Layout */
    protected LinearLayout mFieldLinearLayout = null;
    /** 成交明細列表*/
    protected RecyclerView mTickList = null;

    /**
     * Created in initTickList. ScrollListener and applyDataUpdate cast the list's manager to
     * LinearLayoutManager, so any other manager type would fail there.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * 明細負責顯示查詢進度的Progress Bar.
     */
    protected XProgressBar mListProgressBar = null;
    /**
     * 明細負責顯示查詢不到資料的View.
     */
    protected NoDataView mNoDataLinearLayout = null;

    // 明細列表中的原件
    /** 是否可以往查詢較早的交易資料Flag */
    protected boolean mCanPullHistData;
    /** 明細瀏覽中當Device向上捲動到能看到的tick row cursor */
    protected int mListFirstVisiblePosition = 0;
    /** 目前所需求的資料筆數 */
    protected int mRequestCount = 0;

    /** 是否自動查詢較早的交易資料*/
    protected boolean mAutoQueryMore = false;

    protected OnTopListener mIsTopListener = null;

    /**
     * Must be set through setHelper before requestData, loadMore, or any update with a zero count,
     * because those call it without a null check.
     */
    protected TickListener mHelper;

    /**
     * The adapter exists before any view does. Field initializers run before this body, so
     * mMaxVisibleRowCount is still 0 when it is passed to the adapter.
     */
    public TickListView(Context context) {
        mContext = context;
        mAdapter = new TickListAdapter(mContext, LayoutRes.layout_mode_symbol_tick_detail_list_row_view, null);
        mAdapter.setMaxVisibleRowCount(mMaxVisibleRowCount);
        mInflater = LayoutInflater.from(context);
    }

    public void setTickDataWrapper(SymbolTickDataWrapper a_TickDataWrapper) {
        if(mAdapter != null) {
            mAdapter.setDJSymbolTickDataWrapper(a_TickDataWrapper);
        }
    }

    /**
     * Stored here as well as in the adapter, so the value survives until the adapter reads it.
     */
    public void setMaxVisibleRowCount(int a_MaxCount) {
        mMaxVisibleRowCount = a_MaxCount;
        if(mAdapter != null) {
            mAdapter.setMaxVisibleRowCount(a_MaxCount);
        }
    }

    /**
     * 列表是否正在捲動中，捲動中收到的資料暫存於mPendingDataList
     */
    protected Boolean mScrolling = false;

    /**
     * Holds only the latest pair that arrived during a scroll. A newer pair replaces an older one,
     * so only the newest is applied when the list goes idle.
     */
    protected TickPair mPendingDataList = null;

    /**
     * Left null here, and initTickList passes it to setItemAnimator. A null animator turns off
     * RecyclerView item animations unless a subclass assigns one before createView.
     */
    protected RecyclerView.ItemAnimator mItemAnimator = null;

    /**
     * Does nothing until createView has bound the header layout.
     */
    public void setFieldBackground(Drawable a_Drawable) {
        if(mFieldLinearLayout == null) return;

        ViewUtils.setBackground(mFieldLinearLayout, a_Drawable);
    }

    protected int mMaxVisibleRowCount = 0;

    /**
     * Layout for each header cell that setFieldTexts inflates. Its root is cast to TextView. A
     * change only affects cells added after it.
     */
    protected int mHeaderFiledResID = LayoutRes.layout_mode_symbol_tick_detail_header_text_view;
    public void setHeaderFieldResId(int a_HeaderFieldResID) {
        mHeaderFiledResID = a_HeaderFieldResID;
    }

    /**
     * 建立成交明細的所有Layout原件
     * @param a_Parent  Parent ViewGroup
     * @return 成交明細的主要View
     */
    public View createView(ViewGroup a_Parent) {
        // Inflated without attaching to a_Parent, so the caller must add the returned view itself.
        mContentView = (ViewGroup) mInflater.inflate(LayoutRes.layout_mode_symbol_tick_detail_list_view, a_Parent, false);

        this.bindFieldLayout(mContentView);
        this.initTickList(mContentView);

        mListProgressBar = mContentView.findViewById(IdRes.id_symbol_tick_list_progressbar);
        mNoDataLinearLayout = mContentView.findViewById(IdRes.id_symbol_tick_list_nodata_linearlayout);
        // Every createView switches automatic history loading back on.
        mCanPullHistData = true;

        mTitleBar = mContentView.findViewById(IdRes.id_symbol_mode_tick_title_bar);
        mMoreButton = mContentView.findViewById(IdRes.id_symbol_mode_tick_title_bar_more_button);
        return mContentView;
    }

    /**
     * Needs createView first, because mFieldLinearLayout is null before that.
     */
    public void setFieldVisible(boolean a_Visible) {
        if(a_Visible == false) {
            mFieldLinearLayout.setVisibility(View.GONE);
        } else {
            mFieldLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    protected View mTitleBar = null;
    protected View mMoreButton = null;

    public void setTitleBarVisible(boolean a_Visible) {
        if(a_Visible == false) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    public void setRowBackground(Drawable a_Drawable) {
        mAdapter.setRowBackground(a_Drawable);
    }

    public View getMoreButton() {
        return mMoreButton;
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    /**
     * 取得明細欄位的Layout
     * @param a_Parent
     */
    private void bindFieldLayout(ViewGroup a_Parent) {
        mFieldLinearLayout = a_Parent.findViewById(IdRes.id_symbol_tick_field_linearlayout);
    }

    /**
     * 初始化明細瀏覽列表，並且設定TickListAdapter
     * @param a_Parent
     */
    private void initTickList(ViewGroup a_Parent) {
        mTickList = a_Parent.findViewById(IdRes.id_symobl_tick_list);
        // Stable ids must be set before setAdapter. RecyclerView rejects the change once the
        // adapter has observers.
        mAdapter.setHasStableIds(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mTickList.setLayoutManager(mLayoutManager);
        mTickList.setAdapter(mAdapter);
        mTickList.addOnScrollListener(new ScrollListener());
        mTickList.setItemAnimator(mItemAnimator);
        mTickList.setHasFixedSize(true);
        mAdapter.notifyDataSetChanged();
    }

    public void setHelper(TickListener a_Helper) {
        mHelper = a_Helper;
    }

    public void setFieldNames(List<String> a_FieldNames) {
        this.setFieldTexts(a_FieldNames);
    }

    /**
     * Kept so that updateData can reapply the columns to the adapter on every update.
     */
    public void setFieldIds(final Integer[] a_FieldIds) {
        mFieldIDs = a_FieldIds;
        if(mAdapter != null) {
            mAdapter.setTickColumns(a_FieldIds);
        }
    }

    /**
     * The first request is a fixed 150 rows, sent to the helper's onItemAdded.
     */
    public void requestData() {
        if (AppDebug.isDebuggable())
            logger.debug("startRequestData");
        setLoading(true);
        mRequestCount = 150;
        mHelper.onItemAdded(mRequestCount);
    }

    public void setData(final TickPair a_PairData) {
        this.updateData(a_PairData, false);
    }

    /**
     * There are three cases. A zero count resets the request size and scroll position and applies
     * the pair at once, even during a scroll. Otherwise the pair is applied if the list is idle,
     * or stashed if it is scrolling. A call that is not an update also clears mAutoQueryMore, so
     * the scroll listener may trigger loadMore again.
     */
    protected void updateData(final TickPair a_PairData, boolean a_IsUpdate) {
        if(AppDebug.isDebuggable())
            logger.debug("setData {} {} {}",
                    this,
                    mListFirstVisiblePosition,
                    a_PairData);
        mAdapter.setTickColumns(mFieldIDs);
        // For example, with TickPair(t, 0) the helper's onItemRemoved gets 150, and the list
        // position goes back to 0.
        if(a_PairData.second == 0) {
            mRequestCount = 150;
            mHelper.onItemRemoved(mRequestCount);
            mListFirstVisiblePosition = 0;
            this.applyDataUpdate(a_PairData, a_IsUpdate);
            mAdapter.notifyDataSetChanged();
        } else if(mScrolling == false) {
            this.applyDataUpdate(a_PairData, a_IsUpdate);
        } else {
            mPendingDataList = a_PairData;
        }


        if(!a_IsUpdate) {
            if(mAutoQueryMore) {
                mAutoQueryMore = false;
            }
            setLoading(false);
        }
    }


    /**
     * Stops any running scroll first, so notifications are not mixed with a fling. A null previous
     * list counts as an empty TickPair (0, 0), which selects the first-fill case.
     */
    public void applyDataUpdate(final TickPair a_PairData, boolean a_IsUpdate) {
        if(AppDebug.isDebuggable()) logger.debug("doDataSetUpdate");
        mTickList.stopScroll();
        TickPair l_LastDataList = mAdapter.getDataList();
        if(l_LastDataList == null) {
            l_LastDataList = new TickPair();
        }

        mAdapter.setDataList(a_PairData);
        // Moving from empty to non-empty announces every row as inserted. The full refresh runs
        // even when both lists are empty.
        if(l_LastDataList.getSecondValue() == 0) {
            if(a_PairData.getSecondValue() > 0) {
                if(AppDebug.isDebuggable())
                    logger.debug("notifyItemRangeInserted 0 {}", mAdapter.getItemCount());
                mAdapter.notifyItemRangeInserted(0, mAdapter.getItemCount());
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            }
            mAdapter.notifyDataSetChanged();
        } else if(l_LastDataList.getSecondValue() == a_PairData.getSecondValue()) {
            if(AppDebug.isDebuggable())
                logger.debug("lastDataList.size() == dataList.size()");
            // An equal count is treated as changed contents, so every row is rebound and none are
            // inserted.
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        } else {
            // For example, going from 150 to 300 rows with the same first value gives an increase
            // of 150, inserted at position 150.
            int l_IncsreSize = a_PairData.getSecondValue() - l_LastDataList.getSecondValue();
            int l_LastSize = l_LastDataList.getSecondValue();
            int l_CurSize = a_PairData.getSecondValue();
            /**
             * 先判斷是否為歷史資料的Append
             * 歷史資料的Append使用Tick List的起始時間作為判斷標準
             */
            if (l_LastDataList.first.intValue() == a_PairData.first.intValue()) {
                /**
                 * 歷史資料
                 * last list : [S====E]
                 * new data  : [------S===] E
                 * ---> [------S===E]
                 */
                if(AppDebug.isDebuggable())
                    logger.debug("history append notifyItemRangeInserted");
                mAdapter.notifyItemRangeInserted(l_LastDataList.getSecondValue(), l_IncsreSize);
                mAdapter.notifyItemRangeChanged(
                        0,
                        mAdapter.getItemCount());
                /**
                 * 判斷當前List是否是看在最後一個row上，
                 * 如果是才自動捲動List
                 */
                if(mAutoQueryMore) {
                    // Auto-scrolls only while a loadMore is pending and the user was on the old
                    // last row. With 150 old rows, that means index 149 was visible, and the list
                    // then scrolls to 150, the first appended row.
                    int l_LastVisiblePos =
                            ((LinearLayoutManager) mTickList.getLayoutManager()).findLastVisibleItemPosition();
                    if(l_LastVisiblePos == l_LastDataList.getSecondValue() - 1)
                        mTickList.scrollToPosition(l_LastDataList.getSecondValue());
                }
            } else {
                /**
                 * 於List Header新增Increase Size Rows.
                 */
                if(a_PairData.second == 0) {
                    // Reached when the new count is zero while the old count was not, so the whole
                    // list is redrawn.
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (AppDebug.isDebuggable())
                        logger.debug("new tick");
                    // For example, going from 150 to 153 rows inserts 3 rows at the top and
                    // rebinds from position 3 onward.
                    mAdapter.notifyItemRangeInserted(0, l_CurSize - l_LastSize);
                    mAdapter.notifyItemRangeChanged(l_CurSize - l_LastSize, mAdapter.getItemCount());
                }
                // The list follows new ticks only if the user was already at the top. Otherwise
                // the view stays where it is.
                if(mListFirstVisiblePosition == 0) {
                    mTickList.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * 清除明細資料並重置列表狀態
     */
    public void clearData() {
        if(AppDebug.isDebuggable()) {
            logger.debug("cleanData");
        }
        // Resets the request size and scroll tracking, so the next requestData or loadMore starts
        // from 150 again.
        mRequestCount = 150;
        mListFirstVisiblePosition = 0;
        // Turns the adapter's odd setting off before clearing the data.
        setAdapterEnabled(false);
        this.mTickList.stopScroll();
        this.mAdapter.clear();
        // Old row views are discarded, so recycled holders from the cleared data are not reused.
        mTickList.getRecycledViewPool().clear();
        setLoading(false);
    }

    /**
     * Reuses existing header cells, hides any extra ones, and inflates only the missing ones. For
     * example, 5 cells with 3 names hides cells 3 and 4, while 2 cells with 4 names inflates 2
     * more. A null list hides the header but keeps its space.
     */
    private void setFieldTexts(final List<String> a_FieldNames) {
        if(a_FieldNames == null) {
            mFieldLinearLayout.setVisibility(View.INVISIBLE);
            return;
        }

        mFieldLinearLayout.setVisibility(View.VISIBLE);

        if(mFieldLinearLayout.getChildCount() >= a_FieldNames.size()) {
            for(int i = a_FieldNames.size(); i < mFieldLinearLayout.getChildCount(); i ++) {
                View l_FieldView = mFieldLinearLayout.getChildAt(i);
                l_FieldView.setVisibility(View.GONE);
            }
        } else {
            int l_AddFieldCount = a_FieldNames.size() - mFieldLinearLayout.getChildCount();
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            for(int i = 0; i < l_AddFieldCount; i ++) {
                TextView l_AddLayout = (TextView)
                        layoutInflater.inflate(mHeaderFiledResID, mFieldLinearLayout, false);
                mFieldLinearLayout.addView(l_AddLayout, l_AddLayout.getLayoutParams());
            }
        }
        for (int i = 0; i < a_FieldNames.size(); i++) {
            View l_FieldView = mFieldLinearLayout.getChildAt(i);
            if(l_FieldView instanceof TextView) {
                TextView l_FieldTextView = (TextView) l_FieldView;
                l_FieldTextView.setVisibility(View.VISIBLE);
                l_FieldTextView.setText(a_FieldNames.get(i));
            }
        }
        // The first column is aligned left. The second is aligned right only when the first header
        // text is longer than one character. Both cells are cast to TextView.
        if(mFieldLinearLayout.getChildCount() >= 2) {
            TextView l_FirstCol = (TextView) mFieldLinearLayout.getChildAt(0);
            TextView l_SecondCol = (TextView) mFieldLinearLayout.getChildAt(1);
            l_FirstCol.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if(l_FirstCol.getText().length() > 1) {
                l_SecondCol.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                l_SecondCol.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.loadMore();
    }

    /**
     * Sets mAutoQueryMore, so the scroll listener won't repeat the request before a non-update
     * setData arrives. mRequestCount jumps from 0 to 300, or otherwise grows by 150. The helper is
     * always asked for 150 more.
     */
    public void loadMore() {
        mAutoQueryMore = true;
        setLoading(true);
        if(mRequestCount == 0) {
            mRequestCount = 150;
        }
        mRequestCount += 150;
        mHelper.onItemAdded(150);
    }

    /**
     * Turns automatic loading of older ticks on or off when the user reaches the last row.
     */
    public void setCanPullHistData(boolean a_CanPullHistData) {
        mCanPullHistData = a_CanPullHistData;
        onCanPullHistDataChanged();
    }

    public void setAdapterEnabled(boolean a_Enabled) {
        mAdapter.setEnableOdd(a_Enabled);
    }

    public void setAdapterConfig(OddLotData a_Config) {
        mAdapter.setOddData(a_Config);
    }

    public void resetData() {
        this.clearData();
    }


    /**
     * Tracks the visible range and scroll state. From this it starts automatic history loading and
     * releases pending data when scrolling ends.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager l_LayoutManager = (LinearLayoutManager) mTickList.getLayoutManager();
            // The manager returns -1 when no item is visible, so the value is clamped to 0 below.
            mListFirstVisiblePosition = l_LayoutManager.findFirstVisibleItemPosition();
            int l_LastVisible = l_LayoutManager.findLastVisibleItemPosition();
            if (mListFirstVisiblePosition < 0) {
                mListFirstVisiblePosition = 0;
            }

            if (mAdapter.getItemCount() == 0) return;
            mAdapter.setListFirstVisiblePosition(mListFirstVisiblePosition);

            /**
             * 捲動到底且目前沒有在查詢中時，自動載入較早的交易資料
             */
            if (mCanPullHistData) {
                // Fires when the last row is visible. With 150 items, that is index 149 or beyond.
                if (l_LastVisible >= mAdapter.getItemCount() - 1 && !mAutoQueryMore) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // Dragging and settling both count as scrolling. Only a return to idle applies and
            // clears the stashed pair.
            mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if(!mScrolling) {
                if(mPendingDataList != null) {
                    logger.debug("update pending list ");
                    applyDataUpdate(mPendingDataList, false);
                    mPendingDataList = null;
                }
            }
        }
    }


    /**
     * Declares no methods, so implementing it adds nothing.
     */
    public interface OnTopListener {
    }


    private void setLoading(final boolean a_Loading) {
    }

    private void onCanPullHistDataChanged() {
    }

    public void onDestroy() {
    }
}

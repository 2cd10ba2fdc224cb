/*
 * Builds a quote table: a header split into a fixed title part and a horizontally scrollable info
 * part, a ListView of rows below it, a filler scroll area under the rows, and loading, no-data and
 * login status overlays. setColumnData turns a PageStyle's segments into two ColumnInfo lists
 * (fixed and scrollable), sizes them to the current width, finds one shared header text size,
 * rebuilds the header views and reports how many rows fit. ScrollSyncListener instances keep the
 * header, the filler and each row's scroll view at one horizontal offset, guarded by a shared
 * static flag. A header tap computes the next sort direction and hands it to
 * QuoteListViewEventListener; setSortState or toggleSort then rewrites the header labels with the
 * sort sign. The constructor must finish initViews before any view setter is used, and
 * setColumnData needs a laid-out width for the page-based sizing.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldGroup;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.TextDrawer;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.QuoteListAdapter;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.view.quote.row.MultiSymbolInfoRow;
import com.garnebex.djcoreview.widget.QuoteSwipeRefreshLayout;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.schema.SortOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter as its OnDataChangedListener, so each data change resizes the
 * filler area under the rows.
 */
public class QuoteListView extends RequestLayoutBlockRelativeLayout implements QuoteListAdapter.OnDataChangedListener {

    /**
     * Inflated straight into this view by inflateLayout; every id below must exist in it, or
     * initViews fails on the casts and calls.
     */
    protected static final int LAYOUT_QUOTE_LIST_VIEW = ResourceIds.LayoutIds.layout_widget_quote;

    /**
     * Resolved once in initViews; the header views they name are reused and refilled on every
     * header rebuild.
     */
    protected static final int ID_QUOTE_HEADER_BG = ResourceIds.IdRes.id_quote_header_bg;
    protected static final int ID_QUOTE_HEADER_TITLE = ResourceIds.IdRes.id_quote_header_title;
    protected static final int ID_QUOTE_HEADER_INFO = ResourceIds.IdRes.id_quote_header_info;
    protected static final int ID_QUOTE_HEADER_INFO_SCROLL_VIEW = ResourceIds.IdRes.id_quote_header_info_scroll_view;
    protected static final int ID_QUOTE_LIST_VIEW = ResourceIds.IdRes.id_quote_listview;
    protected static final int ID_QUOTE_LOADING_VIEW = ResourceIds.IdRes.id_quote_loading;
    protected static final int ID_QUOTE_NO_DATA_VIEW = ResourceIds.IdRes.id_quote_no_mode_view;

    //convertView 快取的系數
    protected static final int DATA_CACHE_FACTOR = 5;
    //顯示捲動箭頭的位移
    protected static final int ARROW_DISPLAY_OFFSET = 5;

    /**
     * Re-entrancy guard for scroll syncing: it is cleared while one scroll view pushes its offset
     * to the others, so their own callbacks do not push it again. Being static, every
     * QuoteListView in the process shares it.
     */
    protected static boolean interceptScroll = true;
    // 列表標題
    protected int mHeaderBgColor = -1;
    protected View mHeaderBackground;
    /**
     * Cleared on every setColumnData call; alignHeaderInfoToCustom can anchor the bottom edge of
     * the info header to it.
     */
    protected LinearLayout mCustomizeHeaderLayout;

    protected LinearLayout mHeaderTitleLayout;
    protected LinearLayout mHeaderInfoLayout;
    protected QuoteHorizontalScrollView mHeaderInfoScrollView;
    /**
     * When non-zero, copied into each header field's optionalColor by createTitleHeader and
     * createInfoHeader.
     */
    protected int mHeaderTextColorId;
    // 對應的列表
    protected QuoteListAdapter mQBaseAdapter;
    protected ListView mQuoteListView;
    /**
     * Filled from segments whose hasFixed() is true; the list object is created once in initViews
     * and only cleared and refilled afterwards.
     */
    protected List<ColumnInfo> mTitleColumnInfo;
    /**
     * Filled from the non-fixed segments; updateVisibleColumns refills this same list instance, so
     * references from getInfoColumnInfo stay current.
     */
    protected List<ColumnInfo> mInfoColumnInfo;
    /**
     * Fixed width for the column with fid 99999, a quarter of one measured glyph width in theme
     * font 0.
     */
    protected int mUpDownSignWidth;
    /**
     * Sum of the fixed columns' widths plus padding on both sides of each, worked out in
     * setColumnData.
     */
    protected int mHeaderWidth;

    /**
     * Result of QuoteUtils.parseMarketType; modes 1, 2 and 7 change row counting, header building
     * and label height, and any other value takes the default path.
     */
    protected int mViewMode;
    protected String mLangId;
    /**
     * Row count times DATA_CACHE_FACTOR, recomputed on each setColumnData.
     */
    protected int mCacheHitSize;
    /**
     * Number of rows that fit the view's height, as worked out in setColumnData.
     */
    protected int mInitialRows;
    /**
     * Given in dp; initViews converts it to pixels into mFieldPadding.
     */
    protected int DEFAULT_FIELD_PADDING = 2;
    /**
     * Pixel padding on each side of a column, used both for margins and for width sums.
     */
    protected int mFieldPadding = 0;

    //sorting
    protected int mCurrentSortFid = 0;
    /**
     * Together with mCurrentSortFid, decides which header label carries a sort sign; a fid of 0
     * means no column is sorted.
     */
    protected SortOptions.SortDirection mCurrentDirection = SortOptions.SortDirection.Normal;
    /**
     * The fid and direction that resetSortState goes back to.
     */
    protected int mDefaultSortFid = 0;
    protected SortOptions.SortDirection mDefaultDirection = SortOptions.SortDirection.Normal;
    /**
     * Theme texts loaded in initViews; getSortSign appends one of them to the sorted column's
     * label.
     */
    protected String SORT_UP;
    protected String SORT_DOWN;

    /**
     * Made with isHeaderScroll false and handed out through getColumnScrollListener;
     * resetScrollPositions clears its recorded offset.
     */
    protected ScrollSyncListener mContentScrollListener;


    protected Context mContext;
    /**
     * Maps a fid to its FieldDefinition; it is set in setColumnData, and every sort method looks
     * fields up through it.
     */
    protected FieldTableLoader mEntryFieldConfig;
    protected LayoutInflater mLayoutInflater;

    // 空的layout
    protected View mEmptyView;
    /**
     * Filler below the list rows; its height is set by the adjust runnable and it scrolls in step
     * with the header.
     */
    protected QuoteHorizontalScrollView mEmptyScrollView;
    // 尚未登入的頁面
    protected StatusViewHelper mStatusViewController;

    //HintScroll相關
    //是否顯示文字提示
    protected boolean mIsShowHintText;
    /**
     * Hint label shown or hidden by setIsShowHintText and again by initViews.
     */
    protected View mSettleHintTextView;
    /**
     * Pixel width taken off the page width when mIsShowHintText is true.
     */
    protected int mHeaderHintTextWidth;
    //是否顯示捲動箭頭
    protected boolean mEnableHintScrollArrow;
    /**
     * Shown only when mEnableHintScrollArrow is set and the info columns are wider than the space
     * available.
     */
    protected ImageView mHintScrollArrow;
    // loading 的layout
    protected View mQuoteLoadingView;

    protected NoDataView mNoDataView;
    protected int mDefaultHeaderTextViewRes = ResourceIds.LayoutIds.layout_quote_listview_header_text;
    /**
     * Read from attributes with -1 as the missing value, or set to -2 (WRAP_CONTENT) when there
     * are no attributes.
     */
    protected int mRowHeightSingleRow;
    protected int mRowHeightTwoRow;
    /**
     * Groups that let createInfoHeader place several single-row header cells under one shared
     * group name.
     */
    protected List<FieldGroup> mFieldGroups;
    /**
     * Shared header text size; 0 means not computed, and header views keep their own size until it
     * is set.
     */
    protected float mMinHeaderTextSize = 0;
    /**
     * Fids whose width in fit-to-page mode comes from their width reference text instead of their
     * title text.
     */
    protected List<Integer> mUseDefaultWidthFids = new ArrayList<Integer>();
    /**
     * Set when updateVisibleColumns hides the currently sorted column; the next toggleSort keeps
     * its direction and clears the flag.
     */
    protected boolean mbRestoreSort = false;
    /**
     * Built once by createAdjustEmptyRunnable at the end of initViews; adjustEmptyScrollView does
     * nothing while it is null.
     */
    protected Runnable mAdjustEmptyScrollViewRunnable;
    /**
     * Shared by every header text view; it turns a tap into a sort request.
     */
    protected InfoColumnClickListener mInfoColumnClickListener;

    //Set false to disable min text size.
    protected boolean mEnableMinTextSize = true;
    //set all column size to width in one page
    protected boolean mShowAllColumnInOnePage;

    //set field height on single row or two rows structure.
    protected int mFieldHeight;
    /**
     * Heights for header cells: the single-row value for single-field columns and the two-row
     * value for each cell of a stacked column.
     */
    protected int mFieldHeightSingleRow;
    protected int mFieldHeightTwoRow;
    // set header gravity center vertical
    protected boolean mEnableHeaderGravityCenterVertial;
    //set multi line row mode
    protected boolean mEnlargeMultiLineMode;
    /**
     * Wraps the list; it is enabled only while swipe refresh is on and no horizontal scroll is
     * running.
     */
    protected QuoteSwipeRefreshLayout mSwipeRefreshLayout;
    protected boolean mEnableSwipeRefresh;

    /**
     * Callbacks supplied by the host; both stay null until set and are null-checked before most
     * uses.
     */
    protected OnLayoutListener mOnLayoutListener;
    protected QuoteListViewEventListener mQuoteListViewEventListener;

    public QuoteListView(Context context) {
        this(context, null);
    }

    public QuoteListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes has to run before initViews, since initViews reads mHeaderBgColor and
     * mEnableSwipeRefresh, which come from the attributes.
     */
    public QuoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = getContext();
        initAttributes(attrs);
        initViews();
    }

    /**
     * With attributes, it reads the styleable values; a missing single-row field height falls back
     * to the theme dimension, and the two-row height falls back to the single-row one. Without
     * attributes, all three field heights take the theme value and both row heights become -2.
     */
    protected void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.QuoteListView);
            mHeaderBgColor = a.getColor(ResourceIds.Styleable.QuoteListView_header_bg_color, -1);
            mDefaultHeaderTextViewRes = a.getResourceId(ResourceIds.Styleable.QuoteListView_header_field_textview_res, mDefaultHeaderTextViewRes);
            int defaultFieldHeightSingleRow = -1;
            int fieldHeightSingleRow = a.getDimensionPixelOffset(ResourceIds.Styleable.QuoteListView_field_height_single_row, defaultFieldHeightSingleRow);
            // -1 is the missing-attribute marker; a dimension that really is -1 pixels would be
            // treated as missing too.
            if (fieldHeightSingleRow == defaultFieldHeightSingleRow) {
                mFieldHeightSingleRow = getFieldHeight();
            } else {
                mFieldHeightSingleRow = fieldHeightSingleRow;
            }
            mFieldHeight = mFieldHeightSingleRow;
            // The fallback is mFieldHeight, which at this point equals the single-row height, so a
            // layout that sets only the single-row height gets the same value for two-row cells.
            mFieldHeightTwoRow = a.getDimensionPixelOffset(ResourceIds.Styleable.QuoteListView_field_height_two_row, mFieldHeight);
            mRowHeightSingleRow = a.getDimensionPixelOffset(ResourceIds.Styleable.QuoteListView_row_height_single_row, -1);
            mRowHeightTwoRow = a.getDimensionPixelOffset(ResourceIds.Styleable.QuoteListView_row_height_two_row, -1);
            mEnableHeaderGravityCenterVertial = a.getBoolean(ResourceIds.Styleable.QuoteListView_enable_header_gravity_center_vertical, false);
            mEnableMinTextSize = a.getBoolean(ResourceIds.Styleable.QuoteListView_enable_min_text_size, true);
            mFieldPadding = a.getDimensionPixelOffset(ResourceIds.Styleable.QuoteListView_field_padding, 0);
            mEnableSwipeRefresh = a.getBoolean(ResourceIds.Styleable.QuoteListView_enable_swipe_refresh, false);
        } else {
            int defaultFieldHeight = getFieldHeight();
            mFieldHeight = defaultFieldHeight;
            mFieldHeightSingleRow = defaultFieldHeight;
            mFieldHeightTwoRow = defaultFieldHeight;
            mRowHeightSingleRow = -2;
            mRowHeightTwoRow = -2;
        }
    }

    /**
     * The listener fires after every layout pass of the children, changed or not.
     */
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayoutFinished();
        }
    }

	@Override
	public void onDataChanged() {
		//調整空白列高度
		adjustEmptyScrollView();
	}

    /**
     * Posting to the list's queue lets the measurement run after the ListView has laid out the
     * rows the adapter change produced.
     */
    protected void adjustEmptyScrollView() {
        if (mAdjustEmptyScrollViewRunnable != null) {
            mQuoteListView.post(mAdjustEmptyScrollViewRunnable);
        }
    }

	/**
	 * Builds the runnable that sets the filler's height to whatever part of the list's height the
	 * attached rows leave unused.
	 */
	protected void createAdjustEmptyRunnable(){
		mAdjustEmptyScrollViewRunnable = new Runnable() {
			// Retry counter shared across runs; reset whenever a run finishes without retrying.
			int mTimes = 0;
			@Override
			public void run() {
				int listViewContentHeight = 0;
				// Only the rows currently attached are summed, so a list longer than the view sums
				// to at least its height and the remainder clamps to 0.
				for(int i = 0; i < mQuoteListView.getChildCount(); i++){
					View child = mQuoteListView.getChildAt(i);
					if(child != null){
						listViewContentHeight += child.getHeight();
					}
				}

				// Example: a 900 px list holding 6 rows of 100 px leaves 300, which becomes the
				// filler's height.
				int listViewRemainHeight = mQuoteListView.getHeight() - listViewContentHeight;
				if(listViewRemainHeight < 0){
					listViewRemainHeight = 0;
				}

				// An adapter with rows but no measured children means layout has not happened yet;
				// it retries every 50 ms up to 10 times, then gives up and uses 0. An empty
				// adapter skips this, and the filler takes the whole list height.
				if(mQBaseAdapter != null && mQBaseAdapter.getCount() != 0){
					if(listViewContentHeight == 0){
						if(mTimes < 10){
							mTimes++;
							MainThread.postDelayed(this, 50);
							return;
						}else {
							listViewRemainHeight = 0;
						}
					}
				}

                mTimes = 0;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyScrollView.getLayoutParams();

                // The layout params are only reassigned when the height really changes, so an
                // unchanged height sends no new layout request.
                if (layoutParams.height != listViewRemainHeight) {
                    mTimes = 0;
                    layoutParams.height = listViewRemainHeight;
                    mEmptyScrollView.setLayoutParams(layoutParams);
                }
			}
		};
	}

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        mOnLayoutListener = onLayoutListener;
    }

    public void setQuoteListViewEventListener(QuoteListViewEventListener quoteListViewEventListener) {
        mQuoteListViewEventListener = quoteListViewEventListener;
    }

    /**
     * Converts dp to pixels with the display density, so 3 dp at density 2.0 gives 6 px; it only
     * affects columns built by a later setColumnData.
     */
    public void setFieldPadding(int dp) {
        mFieldPadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Toggles the hint label at once, but the width set aside for it only changes on the next
     * setColumnData.
     */
    public void setIsShowHintText(boolean isShowHintText) {
        mIsShowHintText = isShowHintText;
        if (mSettleHintTextView != null) {
            int hintTextVisible = isShowHintText ? View.VISIBLE : View.GONE;
            mSettleHintTextView.setVisibility(hintTextVisible);
        }
    }

    public void setDefaultDirection(SortOptions.SortDirection defaultDirection) {
        mDefaultDirection = defaultDirection;
    }

    public void setDefaultSortFid(int defaultSortFid) {
        mDefaultSortFid = defaultSortFid;
    }

    /**
     * Only the stored state changes; header labels pick it up the next time they are rebuilt.
     */
    public void setCurrentSortDirection(SortOptions.SortDirection currentSortDirection) {
        mCurrentDirection = currentSortDirection;
    }

    public void setCurrentSortFid(int currentSortFid) {
        mCurrentSortFid = currentSortFid;
    }

    /**
     * Checked by computeMinHeaderTextSize; when false, mMinHeaderTextSize is not recomputed.
     */
    public void setEnableMinTextSize(boolean enableMinTextSize) {
        mEnableMinTextSize = enableMinTextSize;
    }

    /**
     * Read by createInfoHeader through findFieldGroup, so it must be set before the header is
     * built.
     */
    public void setFieldGroup(List<FieldGroup> fieldGroups) {
        mFieldGroups = fieldGroups;
    }

    public List<FieldGroup> getFieldGroups() {
        return mFieldGroups;
    }

    public ScrollSyncListener getColumnScrollListener() {
        return mContentScrollListener;
    }

    /**
     * Clears the content listener's recorded offset and snaps the header and filler scroll views
     * back to 0; row scroll views are not touched here.
     */
    public void resetScrollPositions() {
        if (mContentScrollListener != null) {
            mContentScrollListener.reset();
        }
        mHeaderInfoScrollView.onOverScrolled(0, 0, true, true);
        if (mEmptyScrollView != null) {
            mEmptyScrollView.onOverScrolled(0, 0, true, true);
        }
    }

    /**
     * Registers this view for data-change callbacks and then sizes the filler at once; a null
     * adapter empties the list.
     */
    public void setAdapter(final QuoteListAdapter adapter) {
        mQBaseAdapter = adapter;
        if (mQBaseAdapter != null) {
            mQBaseAdapter.setNotifyDataSetChangedListener(this);
        }
        mQuoteListView.setAdapter(mQBaseAdapter);
        adjustEmptyScrollView();
    }

    public ListView getListView() {
        return mQuoteListView;
    }

    public int getInitialRow() {
        return mInitialRows;
    }

    public int getCacheHintSize() {
        return mCacheHitSize;
    }

    public List<ColumnInfo> getTitleColumnInfo() {
        return mTitleColumnInfo;
    }

    public List<ColumnInfo> getInfoColumnInfo() {
        return mInfoColumnInfo;
    }

    /**
     * Takes effect on the next setColumnData. A null array keeps the previous default-width fids,
     * while a non-null array replaces them.
     */
    public void setAllColumnsInOnePage(boolean allColumnsInOnePage, int[] useMinWidth) {
        mShowAllColumnInOnePage = allColumnsInOnePage;
        if (useMinWidth != null) {
            mUseDefaultWidthFids.clear();
            for (int i = 0; i < useMinWidth.length; i++) {
                mUseDefaultWidthFids.add(useMinWidth[i]);
            }
        }
    }

    /**
     * Fits every column into the view's width in character slots. The slot total is the sum of
     * each column's widest visible label length plus 1. Pixels per slot come from the width left
     * after the hint, the sign column and the padding, divided by the slot total. Example: 1080
     * px, 6 visible columns, 6 px padding, 40 slots gives (1080 - 72) / 40 = 25 px per slot, with
     * 8 px left over. A slot total of 0 makes the integer division throw ArithmeticException.
     */
    protected void fitColumnsToWidth() {
        int padding = mFieldPadding;
        int arrowSign_space = mIsShowHintText ? mHeaderHintTextWidth : 0;
        int mDisplayScreenWidth = getWidth();
        int maxNumberOfFields = measureColumnsWidth(mTitleColumnInfo) + measureColumnsWidth(mInfoColumnInfo);
        int arrowSignWidth = hasUpDownSignColumn() ? mUpDownSignWidth : 0;
        int textMaxLength = (int) Math.floor((mDisplayScreenWidth - arrowSign_space - arrowSignWidth - ((countVisibleColumns(mTitleColumnInfo) + countVisibleColumns(mInfoColumnInfo)) * padding * 2)) / maxNumberOfFields);
        // Remainder lost to the integer division, 8 px in the example, passed on to
        // distributeExtraWidth.
        int paddingExtraWidth = mDisplayScreenWidth - arrowSignWidth - arrowSign_space - ((countVisibleColumns(mTitleColumnInfo) + countVisibleColumns(mInfoColumnInfo)) * padding * 2) - (maxNumberOfFields * textMaxLength);

        computeColumnWidths(mTitleColumnInfo, textMaxLength);
        computeColumnWidths(mInfoColumnInfo, textMaxLength);

        // The leftover goes to the first title column that has a visible row; the info list is
        // only tried when no title column qualifies.
        if (!distributeExtraWidth(mTitleColumnInfo, paddingExtraWidth)) {
            distributeExtraWidth(mInfoColumnInfo, paddingExtraWidth);
        }
    }

    /**
     * Finds the smallest text size any visible header label needs to fit its cell, so every header
     * label can use one common size.
     */
    protected void computeMinHeaderTextSize() {
        if (!mEnableMinTextSize) {
            return;
        }

        TextStyle textStyle = getViewModeTextStyle(mViewMode);
        // A throwaway Canvas and TextDrawer serve only for measuring; the size is read back from
        // the drawer's paint after each label is drawn into its cell bounds.
        Canvas canvas = new Canvas();
        TextDrawer drawer = new TextDrawer();
        drawer.setTextSize(textStyle.size);

        float titleTextSize = textStyle.size;
        for (ColumnInfo titleColumn : mTitleColumnInfo) {
            float currentTextSize = measureTitleTextSize(canvas, textStyle, drawer, titleColumn);
            titleTextSize = Math.min(titleTextSize, currentTextSize);
        }

        for (ColumnInfo titleColumn : mInfoColumnInfo) {
            float currentTextSize = measureTitleTextSize(canvas, textStyle, drawer, titleColumn);
            titleTextSize = Math.min(titleTextSize, currentTextSize);
        }

        mMinHeaderTextSize = titleTextSize;
    }

    /**
     * The cell bounds are the column width by fontHeight times a line factor. The factor is 2,
     * except in mode 1 where a stacked column uses 1, or 1.5 with enlarged multi-line mode.
     * Example: fontHeight 30 in mode 1 with an enlarged stacked column gives 45 px of height.
     */
    protected float measureTitleTextSize(Canvas canvas, TextStyle textStyle, TextDrawer drawer, ColumnInfo titleColumn) {
        float titleTextSize = textStyle.size;
        for (int i = 0; i < titleColumn.m_arrFID.size(); i++) {
            if (!titleColumn.m_arrVisible.get(i)) {
                continue;
            }

            String headerTextString = titleColumn.m_arrTitleText.get(i);
            if (!headerTextString.isEmpty()) {
                float lineNum = 2; //FontHeightRatio
                if (mViewMode == 1) {
                    if (titleColumn.m_arrFID.size() >= 2) {
                        lineNum = mEnlargeMultiLineMode ? 1.5f : 1;
                    }
                }
                final Rect bounds = new Rect(0, 0, titleColumn.m_nWidth, Math.round(textStyle.fontHeight * lineNum));
                // The sort sign is added before measuring, so the shared size leaves room for the
                // sign on whichever column ends up sorted.
                headerTextString += getSortStringForMeasureFontSize();
                drawer.drawMultiLineText(canvas, headerTextString, bounds, null, Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.CENTER);
                Paint paint = drawer.getPaint();
                float currentFontSize = paint.getTextSize();
                titleTextSize = Math.min(titleTextSize, currentFontSize);
            }
        }
        return titleTextSize;
    }


    /**
     * Suffix added to each label during measuring; subclasses can override it to reserve a
     * different width.
     */
    protected String getSortStringForMeasureFontSize() {
        return SORT_UP;
    }


    /**
     * Only title columns are searched, so a fid 99999 column among the info columns does not
     * reserve the sign width in fitColumnsToWidth.
     */
    private boolean hasUpDownSignColumn() {
        for (ColumnInfo columnInfo : mTitleColumnInfo) {
            for (int fid : columnInfo.m_arrFID) {
                if (fid == 99999) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Modes 0 and 1 use theme font 2, and every other mode uses font 3.
     */
    protected TextStyle getViewModeTextStyle(int mViewMode) {
        if (mViewMode == 0) {
            return ThemeManager.getInstance().getFont(2);
        } else if (mViewMode == 1) {
            return ThemeManager.getInstance().getFont(2);
        }
        return ThemeManager.getInstance().getFont(3);
    }

    /**
     * Rebuilds everything from a page style: column lists, widths, the shared header text size,
     * header views and the row count reported to the listener. The widths depend on getWidth(), so
     * a call made before layout skips the page-based sizing.
     */
    public void setColumnData(FieldTableLoader config, String langid,
                              PageStyle tbstyle, boolean enlargeMultiLineMode) {
        // The lists are cleared in place rather than replaced, so references from
        // getTitleColumnInfo and getInfoColumnInfo see the new columns.
        if (mTitleColumnInfo.size() != 0) {
            mTitleColumnInfo.clear();
        }
        if (mInfoColumnInfo.size() != 0) {
            mInfoColumnInfo.clear();
        }

        mEntryFieldConfig = config;
        mLangId = langid.toString();
        mViewMode = QuoteUtils.parseMarketType(tbstyle.getStyleID());
        mEnlargeMultiLineMode = enlargeMultiLineMode;
        SegmentList segmentList = tbstyle.getSegments();

        // With no segments, it returns after clearing the lists; the old header views and row
        // counts stay as they were.
        if (segmentList == null) {
            return;
        }

        final int displayScreenWidth = getWidth();
        // Before the first layout the width is 0, the page column count becomes 0, and columns
        // keep their natural widths.
        boolean inLayout = displayScreenWidth > 0;
        //有Layout 先取得一頁所能顯示的欄位數
        int PageColumnCount = inLayout ? tbstyle.getPageFieldCount() : 0;

        mHeaderWidth = 0;
        int mInfoMaxWidth = 0;
        boolean hasSymbolColumn = false;

        int availableHorizontalWidth = 0;
        int totalRowViewCount = 0;
        final int displayScreenHeight = getHeight();
        TextStyle textStyle = getViewModeTextStyle(mViewMode);
        // Integer height divided by a float height gives float division. Mode 1 example: 1000 /
        // (40 × 1 × 2) = 12.5, rounded up to 13, minus 1 gives 12 rows. Mode 2 example: 1000 / (40
        // × 3.4 + 6) = 7.04, rounded up to 8, times 2 gives 16.
        if (mViewMode == 1) {
            float heightScale = mEnlargeMultiLineMode ? 1.5f : 1;
            double numberOfRows = Math.ceil(displayScreenHeight / (textStyle.fontHeight * heightScale * 2));
            totalRowViewCount = (int) numberOfRows - 1;
        } else if (mViewMode == 2) {
            double numberOfRows = Math.ceil(displayScreenHeight / (textStyle.fontHeight * 3.4f + mFieldPadding));
            totalRowViewCount = (int) numberOfRows * 2;
        } else if (mViewMode == 7) {
            double numberOfRows = Math.ceil(displayScreenHeight / MultiSymbolInfoRow.measureRowHeight(mContext));
            totalRowViewCount = (int) numberOfRows * QuoteUtils.toOrderSide(mViewMode);
        } else {
            double numberOfRows = Math.ceil(displayScreenHeight / (textStyle.fontHeight * 2));
            totalRowViewCount = (int) numberOfRows - 1;
        }

        // Holds one entry, the theme's pixel width per character, used to turn width reference
        // lengths into pixels.
        final float characterLengthTable[] = {
                ThemeManager.getInstance().getDimension4(ResourceIds.DimenIds.dimen_field_size),
        };

        for (FieldItemList fieldItemList : segmentList) {

            // Each FieldItemList becomes one column; when it has several fields, their cells stack
            // vertically in that column.
            ColumnInfo columnInfo = new ColumnInfo();
            int maxTextLength = 0;
            columnInfo.m_leftPading = mFieldPadding;
            for (FieldItem fieldItem : fieldItemList) {
                int fieldId = fieldItem.getFieldID();
                FieldDefinition definition = mEntryFieldConfig.getField(fieldId);
                // A fid with no definition is left out of the column entirely.
                if (definition == null) {
                    continue;
                }

                String textString = definition.getDisplay(mLangId);
                String textMaxLengthString = definition.getWidthRef(-1);
                // The width is the longest width reference length times the rounded character
                // width: 7 characters at 9.6 px (rounded to 10) give 70 px.
                maxTextLength = Math.max(textMaxLengthString.length() * Math.round(characterLengthTable[0]), maxTextLength);
                // Fid 99999 resets the running width to the fixed sign width; a later field in the
                // same column can still raise it through the max above.
                if (fieldId == 99999) {// 漲跌符號欄位使用固定寬度
                    maxTextLength = mUpDownSignWidth;
                }

                int definitionAlign = definition.getAlign();
                Alignment.HorizontalAlignment horizontalAlignment;
                // Definition alignment 2 maps to right, 0 to left, and any other value to center.
                if (definitionAlign == 2) {
                    horizontalAlignment = Alignment.HorizontalAlignment.RIGHT;
                } else if (definitionAlign == 0) {
                    horizontalAlignment = Alignment.HorizontalAlignment.LEFT;
                } else {
                    horizontalAlignment = Alignment.HorizontalAlignment.CENTER;
                }
                columnInfo.addColumn(fieldId, textString, horizontalAlignment,
                        definition.getClassName(), fieldItem.isVisible());
            }

            columnInfo.buildFieldArray();

            if (columnInfo.m_arrFID.isEmpty()) {//有些版面會出現沒task(欄位)的客製化組合版面，需進行ignore跳過
                continue;
            }

            // Only the first fid of a column decides whether the page has a fid 30002 column,
            // which changes the width handling in page mode.
            String compareFID = columnInfo.m_arrFID.get(0).toString();
            int compareFIDval = Integer.valueOf(compareFID);
            if (compareFIDval == 30002) {
                hasSymbolColumn = true;
            }
            columnInfo.m_nWidth = maxTextLength;

            // Fixed segments add their width to the header total; scrollable ones only raise the
            // widest-info-column value used in page mode.
            if (fieldItemList.hasFixed()) {
                mHeaderWidth += maxTextLength;
                mTitleColumnInfo.add(columnInfo);
            } else {
                mInfoMaxWidth = Math.max(mInfoMaxWidth, maxTextLength);
                mInfoColumnInfo.add(columnInfo);
            }
        }

        // 加上左右padding的寬度
        mHeaderWidth += (mTitleColumnInfo.size() * (mFieldPadding * 2));

        // Fit-to-page mode takes priority over page-count sizing; when neither applies, natural
        // widths stay.
        if (mShowAllColumnInOnePage) {
            fitColumnsToWidth();
        } else if (PageColumnCount > 0) {
            // 將剩餘寬度均分
            final int PageColumnWidth = displayScreenWidth
                    - mHeaderWidth - 0;

            final int width;
            if (mIsShowHintText) {
                width = PageColumnWidth - mHeaderHintTextWidth;
            } else {
                width = PageColumnWidth;
            }
            availableHorizontalWidth = width;

            // 每個字段的寬
            int perFieldWidth = width / PageColumnCount;

            // 每個字段寬度不足時，將最大寬度限制為每個字段寬度扣除左右padding
            if (mFieldPadding * 2 + mInfoMaxWidth > perFieldWidth) {
                // With 6 px padding and a widest info column of 200, 200 + 12 > 195, so the width
                // is capped at 183.
                mInfoMaxWidth = perFieldWidth - (mFieldPadding * 2);
            }

            // PageWidhEInfo(頁面InfoTableWidth)-(PerFieldWidth*col)=多出來的寬度，將symName多出來的寬度均勻分配給symName及計算過後的每個字段
            int h_s = Math.round(((width)
                    - ((mFieldPadding + mInfoMaxWidth) * PageColumnCount))
                    / PageColumnCount);
            int nextPading = 0;
            // 計算symName寬度及Left pading
            for (ColumnInfo columnInfo : mInfoColumnInfo) {
                int fid = columnInfo.m_arrFID.get(0);
                if (hasSymbolColumn && fid == 30002 && mInfoMaxWidth > columnInfo.m_nWidth) {
                    nextPading = mInfoMaxWidth - columnInfo.m_nWidth + h_s - mFieldPadding;
                } else {
                    columnInfo.m_nWidth = perFieldWidth - (mFieldPadding * 2);
                }
                columnInfo.m_leftPading = mFieldPadding;
            }

            for (ColumnInfo columnInfo : mTitleColumnInfo) {
                columnInfo.m_leftPading = mFieldPadding;
            }

            // The saved width goes to the first title column whose first fid is 2; without such a
            // column it is dropped.
            if (hasSymbolColumn) {
                // 將多出來的寬度補給左表對應的欄位
                for (ColumnInfo column : mTitleColumnInfo) {
                    int fid = column.m_arrFID.get(0);
                    if (fid == 2) {
                        column.m_nWidth = column.m_nWidth + nextPading;
                        break;
                    }
                }

            }
        }

        // Runs after all widths are final, since the measurement bounds use each column's
        // m_nWidth.
        computeMinHeaderTextSize();

        mCustomizeHeaderLayout.removeAllViews();
        // Modes 2 and 7 leave both header rows empty.
        if (mViewMode == 2 || mViewMode == 7) {
            mHeaderTitleLayout.removeAllViews();
            mHeaderInfoLayout.removeAllViews();
        } else if (mViewMode == 7) {
            alignHeaderInfoToCustom(true);

            MultiSymbolInfoRow multiSymbolInfoRow = new MultiSymbolInfoRow(mContext, QuoteUtils.toOrderSide(mViewMode));
            multiSymbolInfoRow.setShowFieldName(true);
            multiSymbolInfoRow.setInfoColumnInfo(mInfoColumnInfo);
            multiSymbolInfoRow.setTitleColumnInfo(mTitleColumnInfo);
            multiSymbolInfoRow.setupViews();
            mHeaderTitleLayout.removeAllViews();
            mHeaderInfoLayout.removeAllViews();
            multiSymbolInfoRow.addSymbolViews(mCustomizeHeaderLayout);
        } else {
            // Clears any bottom alignment to the custom header before building the normal title
            // and info headers.
            alignHeaderInfoToCustom(false);
            createTitleHeader(mTitleColumnInfo);
            createInfoHeader(mInfoColumnInfo);
        }

        // The row count and the cache size reported here come from the height-based estimate
        // above, not from the adapter.
        mInitialRows = totalRowViewCount;
        mCacheHitSize = totalRowViewCount * DATA_CACHE_FACTOR;
        if (mQuoteListViewEventListener != null) {
            mQuoteListViewEventListener.onRowCountChanged(totalRowViewCount);
        }

        // availableHorizontalWidth is set only in page-count mode; in the other modes it stays 0,
        // so any info column with width shows the arrow.
        if (mEnableHintScrollArrow) {
            boolean displayHintScrollArrow = false;

            int infoFieldTotalWidth = 0;
            for (ColumnInfo column : mInfoColumnInfo) {
                // Counts left padding twice, in line with setEmptyViewWidth, even though the right
                // margin elsewhere is mFieldPadding.
                int columnWidth = column.m_nWidth + column.m_leftPading * 2;
                infoFieldTotalWidth += columnWidth;
            }

            if (availableHorizontalWidth < infoFieldTotalWidth) {
                displayHintScrollArrow = true;
            }

            mHintScrollArrow.setVisibility(displayHintScrollArrow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An anchor id of 0 removes the ALIGN_BOTTOM rule, because RelativeLayout treats 0 as no
     * anchor.
     */
    protected void alignHeaderInfoToCustom(boolean alignToCustom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderInfoScrollView.getLayoutParams();
        int alignAnchor = alignToCustom ? mCustomizeHeaderLayout.getId() : 0;
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, alignAnchor);
        mHeaderInfoScrollView.setLayoutParams(layoutParams);
    }

    /**
     * Shares mNoDataView with setNoDataViewVisibility, so either method called with false hides
     * whatever the view is showing. Hiding uses INVISIBLE, so the view keeps its layout space.
     */
    public void setNetFailViewVisibility(boolean isNetFail) {
        if (isNetFail) {
            mNoDataView.setHintImg(ResourceIds.DrawableRes.icon_network_error);
            mNoDataView.setHintText(ResourceIds.StringResources.string_GEN_Net_Error);
            mNoDataView.setVisibility(VISIBLE);
        } else {
            if (mNoDataView.getVisibility() == VISIBLE) {
                mNoDataView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setNoDataViewVisibility(final boolean isNoData) {
        if (isNoData) {
            mNoDataView.setHintText(ResourceIds.StringResources.ids_no_data);
            mNoDataView.setHintImg(ResourceIds.DrawableRes.nodatatemp);
            mNoDataView.setVisibility(VISIBLE);
        } else {
            if (mNoDataView.getVisibility() == VISIBLE) {
                mNoDataView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Visibility is only changed when it differs, and hiding uses INVISIBLE rather than GONE.
     */
    public void setLoadingVisibility(final boolean isLoadingBar) {
        if (isLoadingBar) {
            if (mQuoteLoadingView.getVisibility() != VISIBLE) {
                mQuoteLoadingView.setVisibility(VISIBLE);
            }
        } else {
            if (mQuoteLoadingView.getVisibility() == VISIBLE) {
                mQuoteLoadingView.setVisibility(INVISIBLE);
            }
        }
    }

    public void hideStatusView() {
        if (mStatusViewController != null) {
            mStatusViewController.hideAll();
        }
    }

    /**
     * Shows the not-logged-in message with an account button that runs the given listener; false
     * hides every status view.
     */
    public void showNotLoginStatus(boolean show, final OnClickListener onClickListener) {
        if (mStatusViewController != null) {
            if (show) {
                String message = mContext.getString(ResourceIds.StringResources.string_login_state_not_login);
                String buttonText = mContext.getString(ResourceIds.StringResources.string_assist_account_management);
                mStatusViewController.show(message, buttonText, onClickListener);
            } else {
                mStatusViewController.hideAll();
            }
        }
    }

    public void setLoginIngViewVisibility(boolean isVisible) {
        if (mStatusViewController != null) {
            if (isVisible) {
                mStatusViewController.show(mContext.getString(ResourceIds.StringResources.string_login_state_login_ing));
            } else {
                mStatusViewController.hideAll();
            }
        }
    }

    public void setAllNotLoginViewVisibility(final boolean isVisible) {
        if (mStatusViewController != null) {
            if (isVisible) {
                mStatusViewController.show(mContext.getString(ResourceIds.StringResources.string_login_state_not_login));
            } else {
                mStatusViewController.hideAll();
            }
        }
    }

    /**
     * Reorders the info columns to follow the segment order, reusing the existing ColumnInfo
     * objects matched by first fid. Only the first visibility flag is updated, taken from the
     * segment's first item; segments with no matching column are dropped. If the current sort
     * column becomes hidden, it asks the listener to sort by fid 2 with Normal direction.
     */
    public void updateVisibleColumns(final SegmentList segmentList) {

    	List<ColumnInfo> infoColumnInfo = new ArrayList<ColumnInfo>();

    	for (FieldItemList fieldItemList : segmentList) {
    		if(!fieldItemList.hasFixed()){
                //FID Column
                SparseArray<ColumnInfo> columnSparseArray = new SparseArray<>();
                for (ColumnInfo column : mInfoColumnInfo) {
                    columnSparseArray.put(column.m_arrFID.get(0), column);
                }
                int fieldId = fieldItemList.get(0).getFieldID();
                ColumnInfo column = columnSparseArray.get(fieldId);
                if (column == null || column.m_arrVisible.isEmpty()) {
                    continue;
                }

                if (column.m_arrVisible.size() >= 1) {
                    boolean visible = fieldItemList.get(0).isVisible();
                    column.m_arrVisible.set(0, visible);

                    if (!visible && fieldId == mCurrentSortFid) {
                        mbRestoreSort = true;
                    }
                }
                infoColumnInfo.add(column);
    		}
    	}

        // The new order is collected before the clear, since it holds the very objects the clear
        // would otherwise lose.
        mInfoColumnInfo.clear();
        mInfoColumnInfo.addAll(infoColumnInfo);
        if (mbRestoreSort) {//還原排序
            mQuoteListViewEventListener.onSortChanged(2, SortOptions.SortDirection.Normal);
        }

        mHeaderInfoLayout.removeAllViews();
        createInfoHeader(mInfoColumnInfo);
    }

    /**
     * Does nothing while the direction is Normal, even if the sort fid differs from the default;
     * otherwise it restores both defaults and rebuilds both headers so the signs move.
     */
    public void resetSortState() {
        if (mCurrentDirection != SortOptions.SortDirection.Normal) {
            mCurrentSortFid = mDefaultSortFid;
            mCurrentDirection = mDefaultDirection;

            mHeaderInfoLayout.removeAllViews();
            createInfoHeader(mInfoColumnInfo);

            mHeaderTitleLayout.removeAllViews();
            createTitleHeader(mTitleColumnInfo);
        }
    }

    /**
     * Sets sort state from outside without cycling. It first strips the sign from the previously
     * sorted label, searching the info header and then the title header. Labels come from the
     * field definition's display text. findViewWithTag compares with equals, so the boxed fid
     * matches the Integer tags set when headers are built.
     */
    public void setSortState(int sortFid, SortOptions.SortDirection sortDirection) {

        if (mCurrentSortFid != 0 && mCurrentSortFid != sortFid) {
            mCurrentDirection = SortOptions.SortDirection.Normal;

            FieldDefinition definition = mEntryFieldConfig.getField(mCurrentSortFid);
            String value = definition.getDisplay(mLangId);

            FieldTextView fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewWithTag(mCurrentSortFid);
            if (fieldTextView == null) {
                fieldTextView = (FieldTextView) mHeaderTitleLayout.findViewWithTag(mCurrentSortFid);
            }
            if (fieldTextView != null) {
                fieldTextView.setFieldValue(value);
                if (mMinHeaderTextSize != 0) {
                    fieldTextView.setTextSize(mMinHeaderTextSize);
                }
            }
        }

        mCurrentDirection = sortDirection;
        mCurrentSortFid = sortFid;
        FieldDefinition definition = mEntryFieldConfig.getField(sortFid);
        String value = definition.getDisplay(mLangId);

        FieldTextView fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewWithTag(mCurrentSortFid);
        if (fieldTextView == null) {
            fieldTextView = (FieldTextView) mHeaderTitleLayout.findViewWithTag(mCurrentSortFid);
        }

        if (fieldTextView != null) {
            value = value + getSortSign();
            fieldTextView.setFieldValue(value);
            if (mMinHeaderTextSize != 0) {
                fieldTextView.setTextSize(mMinHeaderTextSize);
            }
        }
    }

    /**
     * click sort field cell
     *
     * @param sortFid Fid will sort
     */
    public void toggleSort(int sortFid) {
        // With no current sort, the tapped fid becomes current, so the cycle starts from the
        // stored direction on that column.
        if (mCurrentSortFid == 0) {
            mCurrentSortFid = sortFid;
        }

        // Moving to another column resets the direction to Normal before the cycle, so the first
        // tap on a new column always gives Desc.
        if (mCurrentSortFid != sortFid) {
            mCurrentDirection = SortOptions.SortDirection.Normal;

            FieldDefinition definition = mEntryFieldConfig.getField(mCurrentSortFid);
            String value = definition.getDisplay(mLangId);

            FieldTextView fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewWithTag(mCurrentSortFid);
            if (fieldTextView == null) {
                fieldTextView = (FieldTextView) mHeaderTitleLayout.findViewWithTag(mCurrentSortFid);
            }
            if (fieldTextView != null) {
                fieldTextView.setFieldValue(value);
                if (mMinHeaderTextSize != 0) {
                    fieldTextView.setTextSize(mMinHeaderTextSize);
                }
            }
        }

        if (mbRestoreSort == false) {
            // Cycle order is Normal to Desc to Asc and back to Normal: tapping the same column
            // three times from Normal ends at Normal.
            switch (mCurrentDirection) {
                case Normal:
    	    		/* 原始排序改為遞減排序 */
                    mCurrentDirection = SortOptions.SortDirection.Desc;
                    break;
                case Asc:
    	    		/* 遞增排序改回原始排序 */
                    mCurrentDirection = SortOptions.SortDirection.Normal;
                    break;
                case Desc:
    	    		/* 遞減排序改為遞增排序 */
                    mCurrentDirection = SortOptions.SortDirection.Asc;
                    break;
            }
        } else {
            mbRestoreSort = false;
        }

        mCurrentSortFid = sortFid;
        FieldDefinition definition = mEntryFieldConfig.getField(mCurrentSortFid);
        String value = definition.getDisplay(mLangId);

        FieldTextView fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewWithTag(mCurrentSortFid);
        if (fieldTextView == null) {
            fieldTextView = (FieldTextView) mHeaderTitleLayout.findViewWithTag(mCurrentSortFid);
        }

        if (fieldTextView != null) {
            value = value + getSortSign();
            fieldTextView.setFieldValue(value);
            if (mMinHeaderTextSize != 0) {
                fieldTextView.setTextSize(mMinHeaderTextSize);
            }
        }
    }

    public SortOptions.SortDirection getSortDirection() {
        return mCurrentDirection;
    }

    /**
     * Normal direction, or any other value, adds no sign.
     */
    protected String getSortSign() {
        String divider = "";
        switch (mCurrentDirection) {
            case Asc:
                divider = SORT_UP;
                break;
            case Desc:
                divider = SORT_DOWN;
                break;
        }
        return divider;
    }

    /**
     * Counts character slots for a list of columns: for each column, the widest visible row's text
     * length plus 1, or 0 for empty text. Example: rows "Price" (5 → 6) and "Chg%" (4 → 5) make a
     * 6-slot column.
     */
    private int measureColumnsWidth(List<ColumnInfo> columns) {
        int maxCharactersCount = 0;
        for (ColumnInfo titleColumn : columns) {
            int maxCharactersPerColumn = 0;
            for (int i = 0; i < titleColumn.m_arrTitleText.size(); i++) {
                if (!titleColumn.m_arrVisible.get(i)) {
                    continue;
                }
                int textCount;
                int fid = titleColumn.m_arrFID.get(i);
                if (mUseDefaultWidthFids.contains(fid)) {
                    FieldDefinition definition = mEntryFieldConfig.getField(titleColumn.m_arrFID.get(i));
                    String maxText = definition.getWidthRef(-1);
                    textCount = maxText.length();
                } else {
                    String sampleText = titleColumn.m_arrTitleText.get(i);
                    textCount = sampleText.length();
                }
                if (textCount != 0) {
                    textCount = textCount + 1;
                }
                maxCharactersPerColumn = Math.max(maxCharactersPerColumn, textCount);
            }
            maxCharactersCount += maxCharactersPerColumn;
        }
        return maxCharactersCount;
    }

    /**
     * A column counts once if at least one of its rows is visible, however many rows it stacks.
     */
    private int countVisibleColumns(List<ColumnInfo> columns) {
        int count = 0;
        for (ColumnInfo column : columns) {
            for (Boolean visible : column.m_arrVisible) {
                if (visible) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Turns slot counts into pixels using the same per-row measure as measureColumnsWidth. Each
     * column's left padding is reset to mFieldPadding, so the extra width must be distributed
     * after this. Example: 6 slots at 25 px gives 150 px; a column with every row hidden gets
     * width 0.
     */
    private void computeColumnWidths(List<ColumnInfo> columns, int maxCharactersPerColumn) {
        if (columns != null && columns.size() != 0) {
            for (ColumnInfo titleColumn : columns) {
                int fid = titleColumn.m_arrFID.get(0);
                int w = 0;
                titleColumn.m_leftPading = mFieldPadding;
                for (int i = 0; i < titleColumn.m_arrTitleText.size(); i++) {
                    if (!titleColumn.m_arrVisible.get(i)) {
                        continue;
                    }
                    int textCount;
                    // The default-width check uses each row's own fid, as measureColumnsWidth
                    // does.
                    if (mUseDefaultWidthFids.contains(titleColumn.m_arrFID.get(i))) {
                        FieldDefinition definition = mEntryFieldConfig.getField(titleColumn.m_arrFID.get(i));
                        String maxText = definition.getWidthRef(-1);
                        textCount = maxText.length();
                    } else {
                        String sampleText = titleColumn.m_arrTitleText.get(i);
                        textCount = sampleText.length();
                    }
                    if (textCount != 0) {
                        textCount = textCount + 1;
                    }
                    w = Math.max(w, textCount);
                }
                titleColumn.m_nWidth = w * maxCharactersPerColumn;
            }
        }
    }

    /**
     * Builds the fixed header part. A single-field column adds its text view straight to the title
     * layout, with margins. A stacked column puts its views in a vertical LinearLayout with
     * padding and adds that container once all its fields are in.
     */
    protected void createTitleHeader(final List<ColumnInfo> titleColumnInfo) {

        if (mHeaderTitleLayout.getChildCount() != 0) {
            mHeaderTitleLayout.removeAllViews();
        }

        LinearLayout.LayoutParams params = null;
        LinearLayout.LayoutParams sub_params = null;

        for (ColumnInfo column : titleColumnInfo) {
            LinearLayout pLinear = new LinearLayout(mContext);
            pLinear.setOrientation(LinearLayout.VERTICAL);
            if (mEnableHeaderGravityCenterVertial) {
                pLinear.setGravity(Gravity.CENTER_VERTICAL);
            }
            for (int i = 0; i < column.m_arrFID.size(); i++) {
                FieldTextView view = createHeaderTextView();
                int fid = column.m_arrFID.get(i);

                MultipleLineTextField textField = new MultipleLineTextField();
                // Apply the custom header text color if set.
                if (mHeaderTextColorId != 0) {
                    textField.optionalColor = mHeaderTextColorId;
                }

                // Only the cell whose fid equals the current sort fid gets the sign, so a stacked
                // column can show it on any of its rows.
                if (fid == mCurrentSortFid) {
                    textField.value = column.m_arrTitleText.get(i) + getSortSign();
                } else {
                    textField.value = column.m_arrTitleText.get(i);
                }

                view.setField(textField);

                if (mMinHeaderTextSize != 0) {
                    view.setTextSize(mMinHeaderTextSize);
                }
                view.setHAlignment(column.m_arrAlign.get(i));
                boolean isUpnDownColumn = fid == 99999;
                // Fid 99999 always uses the fixed sign width, whatever the column's computed
                // width.
                int unitWidth = isUpnDownColumn ? mUpDownSignWidth : column.m_nWidth;
                params = new LinearLayout.LayoutParams(unitWidth, mFieldHeightSingleRow);

                // Visibility comes from the column's first flag only, so one hidden first row
                // hides every row of that column.
                if (!column.m_arrVisible.get(0)) {
                    view.setVisibility(View.GONE);
                }

                // The fid tag is what the sort methods look up and what InfoColumnClickListener
                // reads as the sorted fid.
                view.setTag(column.m_arrFID.get(i));

                if (column.m_arrFID.size() >= 2) {
                    params.height = mFieldHeightTwoRow;
                    pLinear.setPadding(column.m_leftPading, 0, mFieldPadding, 0);
                    view.setOnClickListener(mInfoColumnClickListener);
                    float quoteMultiLineCount = mEnlargeMultiLineMode ? 1.5f : 1;
                    view.setLineNum(quoteMultiLineCount);
                    pLinear.addView(view, params);
                } else {
                    params.height = mFieldHeightSingleRow;
                    params.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                    view.setOnClickListener(mInfoColumnClickListener);
                    view.setLineNum(2);
                    mHeaderTitleLayout.addView(view, params);
                }
            }

            if (column.m_arrFID.size() >= 2) {
                // -1 (missing attribute) is turned into -2, WRAP_CONTENT, for the stacked
                // container's height.
                int rowHeight = mRowHeightTwoRow == -1 ? -2 : mRowHeightTwoRow;
                sub_params = new LinearLayout.LayoutParams(-2, rowHeight);
                mHeaderTitleLayout.addView(pLinear, sub_params);
            }
        }
    }

    // Creates info header. 建立右表Header
    protected void createInfoHeader(final List<ColumnInfo> infoColumnInfo) {

        if (mHeaderInfoLayout.getChildCount() != 0) {
            mHeaderInfoLayout.removeAllViews();
        }

        boolean allFieldInvisible = true;
        FieldGroup preFieldGroup = null, currentFieldGroup;
        FieldGroupView fieldGroupView = null;

        for (ColumnInfo column : infoColumnInfo) {
            LinearLayout.LayoutParams params = null;
            LinearLayout.LayoutParams sub_params = null;
            LinearLayout pLinear = new LinearLayout(mContext);
            if (mEnableHeaderGravityCenterVertial) {
                pLinear.setGravity(Gravity.CENTER_VERTICAL);
            }
            pLinear.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < column.m_arrFID.size(); i++) {
                if (mViewMode == 0 && i > 0) {
                    continue;
                }

                FieldTextView view = createHeaderTextView();
                MultipleLineTextField textField = new MultipleLineTextField();

                // Apply the custom header text color if set.
                if (mHeaderTextColorId != 0) {
                    textField.optionalColor = mHeaderTextColorId;
                }

                int fid = column.m_arrFID.get(i);
                if (fid == mCurrentSortFid) {
                    textField.value = column.m_arrTitleText.get(i) + getSortSign();
                } else {
                    textField.value = column.m_arrTitleText.get(i);
                }
                view.setField(textField);

                if (mMinHeaderTextSize != 0) {
                    view.setTextSize(mMinHeaderTextSize);
                }
                view.setHAlignment(column.m_arrAlign.get(i));
                params = new LinearLayout.LayoutParams(
                        column.m_nWidth, mFieldHeightSingleRow);

                params.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                // As in the title header, the first visibility flag governs every row, and one
                // visible column is enough to clear allFieldInvisible.
                if (!column.m_arrVisible.get(0)) {
                    view.setVisibility(View.GONE);
                } else {
                    allFieldInvisible = false;
                }

                view.setTag(column.m_arrFID.get(i));
                view.setOnClickListener(mInfoColumnClickListener);

                if (column.m_arrFID.size() >= 2) {
                    params.height = mFieldHeightTwoRow;
                    float lineFeed = mEnlargeMultiLineMode ? 1.5f : 1;
                    view.setLineNum(lineFeed);
                    pLinear.addView(view, params);
                } else {
                    view.setLineNum(2);
                    currentFieldGroup = findFieldGroup(column.m_arrFID.get(i));
                    if (currentFieldGroup == null) {
                        // A column outside every group breaks the run, so a later column of the
                        // same group starts a new group view.
                        preFieldGroup = null;
                        fieldGroupView = null;
                    } else if (currentFieldGroup != preFieldGroup) { // 與上一個欄位為不同的FieldGroup需新建FieldGroupView
                        fieldGroupView = createFieldGroupView(column.m_arrFID.get(i), mHeaderInfoLayout);
                        MultipleLineTextField groupTextField = new MultipleLineTextField();
                        groupTextField.value = currentFieldGroup.getName();
                        fieldGroupView.getGroupNameTextView().setField(groupTextField);
                        preFieldGroup = currentFieldGroup;
                    }

                    if (fieldGroupView != null) {
                        List<Integer> fields = preFieldGroup.getFields();
                        int lastField = fields.size() > 0 ? fields.get(fields.size() - 1) : 0;
                        addFieldToGroup(column, fieldGroupView, view, column.m_arrFID.get(i));
                        // If the group's last listed fid never appears among the columns, its view
                        // is filled but never added to the header.
                        if (lastField == column.m_arrFID.get(i)) {
                            addFieldGroupView(fieldGroupView);
                        }
                    } else {
                        mHeaderInfoLayout.addView(view, params);
                    }
                }
            }

            if (column.m_arrFID.size() >= 2) {
                int rowHeight = mRowHeightTwoRow == -1 ? -2 : mRowHeightTwoRow;
                sub_params = new LinearLayout.LayoutParams(-2, rowHeight);
                mHeaderInfoLayout.addView(pLinear, sub_params);
            }
        }
        // When no info column is visible, the first child is set to INVISIBLE, so it still takes
        // layout space and keeps the header row's height.
        if (allFieldInvisible && mHeaderInfoLayout.getChildCount() > 0) {
            mHeaderInfoLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        }
        mHeaderInfoLayout.requestLayout();

        // The filler's width follows the info columns, so it scrolls the same distance as the
        // header.
        setEmptyViewWidth(infoColumnInfo);
    }

    /**
     * Returns the first group listing the fid, so a fid in several groups belongs to the earliest
     * one; it returns null when no groups are set.
     */
    protected FieldGroup findFieldGroup(int fid) {
        if (mFieldGroups == null || mFieldGroups.size() <= 0) {
            return null;
        }
        for (FieldGroup fieldGroup : mFieldGroups) {
            if (fieldGroup != null) {
                List<Integer> mFields = fieldGroup.getFields();
                if (mFields.contains(fid)) {
                    return fieldGroup;
                }
            }
        }
        return null;
    }

    /**
     * Each cell gets its column's width and the single-row height, with no margins inside the
     * group's container.
     */
    protected void addFieldToGroup(ColumnInfo columnInfo, FieldGroupView keyFieldGroupView, FieldTextView textView, int fid) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnInfo.m_nWidth, mFieldHeightSingleRow);
        keyFieldGroupView.getFieldTextViewContainer().addView(textView, params);
    }

    protected void addFieldGroupView(FieldGroupView view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeaderInfoLayout.addView(view, params);
    }

    /**
     * Adds width plus twice the left padding for every column with any visible row: three 183 px
     * columns with 6 px padding give 585.
     */
    protected void setEmptyViewWidth(List<ColumnInfo> infoColumnInfo) {
        int mEmptyViewWidth = 0;
        for (ColumnInfo column : infoColumnInfo) {
            //檢查MultiItem中看是否有可顯示Item，有的話將該寬度加入EmptyView寬度的計算
            boolean hasVisibleItem = false;
            for (Boolean visible : column.m_arrVisible) {
                if (visible) {
                    hasVisibleItem = true;
                    break;
                }
            }

            if (hasVisibleItem) {
                int columnWidth = column.m_nWidth + column.m_leftPading * 2;
                mEmptyViewWidth += columnWidth;
            }
        }

        ViewGroup.LayoutParams emptyViewParam = mEmptyView.getLayoutParams();
        emptyViewParam.width = mEmptyViewWidth;
        mEmptyView.setLayoutParams(emptyViewParam);
    }

    /**
     * The distance left to scroll is content width minus scroll offset minus viewport width: 1200
     * - 418 - 780 = 2, which is within ARROW_DISPLAY_OFFSET, so the arrow is hidden.
     */
    protected void updateHintArrowVisibility() {
        int hintArrowVisibility;
        int scrollWidth = mHeaderInfoLayout.getWidth();
        int scrollX = mHeaderInfoScrollView.getScrollX();
        int scrollEdgeOffset = scrollWidth - scrollX - mHeaderInfoScrollView.getWidth();
        if (scrollEdgeOffset <= ARROW_DISPLAY_OFFSET) {
            hintArrowVisibility = View.INVISIBLE;
        } else {
            hintArrowVisibility = View.VISIBLE;
        }
        mHintScrollArrow.setVisibility(hintArrowVisibility);
    }

    protected FieldTextView createHeaderTextView() {
        // Inflated without a parent, so the layout params always come from the code that adds the
        // view.
        return (FieldTextView) mLayoutInflater.inflate(mDefaultHeaderTextViewRes, null, false);
    }

    /**
     * Get single row field height.
     */
    protected int getFieldHeight() {
        // Called from initAttributes before any view exists, so it relies only on the theme.
        ThemeManager themeManager = ThemeManager.getInstance();
        return themeManager.getDimensionPixels(ResourceIds.DimenIds.dimen_quote_field_height);
    }

    /**
     * Create FieldGroupView with fid.
     * Override this method to apply your own layout.
     */
    protected FieldGroupView createFieldGroupView(int fid, ViewGroup parent) {
        // Called once for each new group run, with the fid of the run's first column.
        return new FieldGroupView(mContext);
    }

    /**
     * 設置標題捲動區是否啟用padding
     *
     * @param enable true表示啟用，false表示不啟用
     */
    public void setFieldHeaderPadingEnable(boolean enable) {
        mHeaderInfoScrollView.setPadingEnabled(enable);
    }

    /**
     * Header rebuilds do not reset this visibility, so the headers stay hidden until their
     * visibility is set again.
     */
    public void hideHeaderLayouts() {
        if (mHeaderTitleLayout != null) {
            mHeaderTitleLayout.setVisibility(View.GONE);
        }
        if (mHeaderInfoLayout != null) {
            mHeaderInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setEmptyViewWidth, a column counts only when one of its visible rows has a fid in
     * removeList.
     */
    protected void setEmptyViewWidthAfterReinitHeader(List<Integer> removeList) {
        int mEmptyViewWidth = 0;
        for (ColumnInfo column : mInfoColumnInfo) {
            boolean hasVisibleItem = false;
            for (int i = 0; i < column.m_arrFID.size(); i++) {
                int fid = column.m_arrFID.get(i);
                boolean isVisible = column.m_arrVisible.get(i);
                if (removeList.contains(fid) && isVisible) {
                    hasVisibleItem = true;
                    break;
                }
            }
            if (hasVisibleItem) {
                int columnWidth = column.m_nWidth + column.m_leftPading * 2;
                mEmptyViewWidth += columnWidth;
            }
        }
        ViewGroup.LayoutParams emptyViewParam = mEmptyView.getLayoutParams();
        emptyViewParam.width = mEmptyViewWidth;
        mEmptyView.setLayoutParams(emptyViewParam);
    }

    public NoDataView getNoDataView() {
        return mNoDataView;
    }

    protected void inflateLayout() {
        Context wrapper = mContext;
        mLayoutInflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated children directly to it.
        mLayoutInflater.inflate(LAYOUT_QUOTE_LIST_VIEW, this);
    }

    protected void initViews() {
        // In the layout editor it returns before inflating, so every view field stays null there.
        if (isInEditMode()) {
            return;
        }

        inflateLayout();

        mHeaderBackground = findViewById(ID_QUOTE_HEADER_BG);
        mCustomizeHeaderLayout = (LinearLayout) findViewById(ResourceIds.IdRes.id_quote_customize_header);
        mHeaderTitleLayout = (LinearLayout) findViewById(ID_QUOTE_HEADER_TITLE);
        mHeaderInfoLayout = (LinearLayout) findViewById(ID_QUOTE_HEADER_INFO);
        mHeaderInfoScrollView = (QuoteHorizontalScrollView) findViewById(ID_QUOTE_HEADER_INFO_SCROLL_VIEW);
        mHeaderInfoScrollView.setPadingEnabled(true);

        mQuoteListView = (ListView) findViewById(ID_QUOTE_LIST_VIEW);

        mQuoteLoadingView = findViewById(ID_QUOTE_LOADING_VIEW);
        mNoDataView = (NoDataView) findViewById(ID_QUOTE_NO_DATA_VIEW);

        mEmptyScrollView = (QuoteHorizontalScrollView) findViewById(ResourceIds.IdRes.id_quote_listview_empty_scrollview);
        mSettleHintTextView = findViewById(ResourceIds.IdRes.id_quote_header_hint_text);
        mHintScrollArrow = (ImageView) findViewById(ResourceIds.IdRes.id_quote_header_right_arrow);
        mSwipeRefreshLayout = (QuoteSwipeRefreshLayout) findViewById(ResourceIds.IdRes.id_listview_swiperefresh_layout);
        mSwipeRefreshLayout.setEnabled(mEnableSwipeRefresh);
        // Tells the refresh layout whether the list can still scroll up. Returning true while
        // refresh is off means a pull never starts a refresh. Otherwise the list counts as
        // scrollable when it is past its first row or the first row's top is above the child's top
        // padding, so an empty list allows a pull.
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                if (!mEnableSwipeRefresh) {
                    return true;
                }

                if (mQuoteListView != null) {
                    final int rowCount = mQuoteListView.getChildCount();
                    final int firstVisiblePosition = mQuoteListView.getFirstVisiblePosition();
                    boolean canScroll;
                    canScroll = rowCount > 0 &&
                            ((firstVisiblePosition > 0) ||
                                    (mQuoteListView.getChildAt(0).getTop() < child.getPaddingTop())
                            );
                    return canScroll;
                } else {
                    return false;
                }
            }
        });
        mSettleHintTextView.setVisibility(mIsShowHintText ? VISIBLE : GONE);
        mEmptyScrollView.setPadingEnabled(true);
        mEmptyView = findViewById(ResourceIds.IdRes.id_quote_listview_empty_view);

        // A quarter of the bounds width of one sample glyph in theme font 0.
        mUpDownSignWidth = Math.round(ThemeManager.getInstance().getFont(0).getBounds("國").width() / 4.0f);

        /* Slow the scroll speed */
        mQuoteListView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // initViews runs after initAttributes, so this default replaces any field_padding read
        // from the attributes; setFieldPadding can change it later.
        mFieldPadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FIELD_PADDING,
                metrics));

        mHeaderHintTextWidth = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.quote_settle_hint_text_width);

        mContentScrollListener = new ScrollSyncListener(false);

        // The header and the filler each get their own listener for both scroll and touch events,
        // so a drag on either one moves all the others.
        mHeaderInfoScrollView.setOnScrollListener(new ScrollSyncListener(true));
        mHeaderInfoScrollView.setOnTouchListener(new ScrollSyncListener(true));

        mEmptyScrollView.setOnScrollListener(new ScrollSyncListener(true));
        mEmptyScrollView.setOnTouchListener(new ScrollSyncListener(true));

        mTitleColumnInfo = new ArrayList<ColumnInfo>();
        mInfoColumnInfo = new ArrayList<ColumnInfo>();

        mStatusViewController = new StatusViewHelper(this);

        mInfoColumnClickListener = new InfoColumnClickListener();

        // Without a configured colour, the header gets a top-to-bottom gradient from the theme
        // colour pair's foreground to its background.
        if (mHeaderBgColor == -1) {
            ColorPair color = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_GEN_ListDefaultHeader);
            int[] colors = {color.foreground, color.background};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(0f);
            ViewUtils.setBackground(mHeaderBackground, gradientDrawable);
        } else {
            mHeaderBackground.setBackgroundColor(mHeaderBgColor);
        }

        ViewUtils.setBackground(this, getResources().getDrawable(ResourceIds.DrawableRes.bg_black));

        SORT_UP = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.sort_up_sign);
        SORT_DOWN = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.sort_down_sign);

        // Created last; the runnable reads mQuoteListView and mEmptyScrollView only when it runs,
        // and both are set by now.
        createAdjustEmptyRunnable();
    }

    public void setEnableHintScrollArrow(boolean enableHintScrollArrow) {
        mEnableHintScrollArrow = enableHintScrollArrow;
    }

    /**
     * Also updates the flag that canChildScrollUp and the scroll listeners read, so the gesture
     * rules follow this setting.
     */
    public void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        mEnableSwipeRefresh = enableSwipeRefresh;
        mSwipeRefreshLayout.setEnabled(enableSwipeRefresh);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Adds half the leftover, as left padding, to the first column with any visible row and stops
     * there. The halving is integer division before the round, so 9 px gives 4. It returns false
     * when no column qualifies.
     */
    private boolean distributeExtraWidth(List<ColumnInfo> infoColumnInfo, int partialWidth) {
        if (infoColumnInfo != null) {
            for (int j = 0; j < infoColumnInfo.size(); j++) {
                ColumnInfo column = infoColumnInfo.get(j);
                for (Boolean visible : column.m_arrVisible) {
                    if (visible) {
                        column.m_leftPading += Math.round(partialWidth / 2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One instance per scroll source. It records the latest horizontal offset and pushes it to the
     * header, the filler and every attached row's scroll view except the one that moved.
     */
    public class ScrollSyncListener implements QuoteHorizontalScrollView.TouchListener, QuoteHorizontalScrollView.ScrollListener {
        private boolean isHeaderScroll;

        private int currentX;

        public ScrollSyncListener(boolean isHeaderScroll) {
            this.isHeaderScroll = isHeaderScroll;
        }

        @Override
        public void onScrolled(View scrollView, int currentX, int currentY,
                               int oldX, int oldY) {
            // The offset is recorded even on nested calls that the guard stops from syncing, so
            // each instance knows its own view's position.
            this.currentX = currentX;

            //防止遞迴呼叫
            if (interceptScroll) {
                interceptScroll = false;
                if (mEnableHintScrollArrow) {
                    updateHintArrowVisibility();
                }

                if (mHeaderInfoScrollView != null) {
                    if (scrollView != mHeaderInfoScrollView) {
                        mHeaderInfoScrollView.onOverScrolled(currentX, currentY, true, true);
                    }
                }
                if (mEmptyScrollView != null) {
                    if (scrollView != mEmptyScrollView) {
                        mEmptyScrollView.onOverScrolled(currentX, currentY, true, true);
                    }
                }

                // Rows are synced only when the first attached row carries a QuoteRowViews.Holder
                // tag; every other row is then cast the same way.
                if (mQuoteListView.getChildCount() > 0 && mQuoteListView.getChildAt(0).getTag() instanceof QuoteRowViews.Holder) {
                    for (int i = 0; i < mQuoteListView.getChildCount(); i++) {
                        if (((QuoteRowViews.Holder) mQuoteListView.getChildAt(i).getTag()).mHsv != scrollView) {
                            ((QuoteRowViews.Holder) mQuoteListView.getChildAt(i).getTag()).mHsv.onOverScrolled(currentX, currentY, true, true);
                        }
                    }
                }
                interceptScroll = true;
            }

            // Any horizontal scroll turns swipe refresh off; onTouchStateChanged turns it back on
            // when the list is at its top.
            if (mEnableSwipeRefresh && mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }

        @Override
        public int getScrollX() {
            return currentX;
        }

        @Override
        public void reset() {
            currentX = 0;
        }

        @Override
        public boolean hasScrolled() {
            return (currentX != 0);
        }

        /**
         * On touch changes, refresh is enabled only if the list cannot scroll further up.
         */
        @Override
        public void onTouchStateChanged(boolean isTouched) {
            if (mEnableSwipeRefresh && mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(!mSwipeRefreshLayout.canChildScrollUp());
            }
        }
    }

    /**
     * Works out the next direction for the tapped fid without changing any state; the sign moves
     * only when the host calls setSortState or toggleSort. Taps on fids 30002 and 40001 are
     * ignored. A new column starts from Normal, so its first tap asks for Desc.
     */
    public class InfoColumnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            // Reads the Integer fid tag set during header building; a header view without that tag
            // would fail here.
            int fid = (Integer) v.getTag();
            if (fid == 30002) {
                return;
            }

            if (fid == 40001) {
                return;
            }

            SortOptions.SortDirection sortDirection = mCurrentDirection;
            if (mCurrentSortFid != fid) {
                sortDirection = SortOptions.SortDirection.Normal;
            }

            switch (sortDirection) {
                case Normal:
                    sortDirection = SortOptions.SortDirection.Desc;
                    break;
                case Asc:
                    sortDirection = SortOptions.SortDirection.Normal;
                    break;
                case Desc:
                    sortDirection = SortOptions.SortDirection.Asc;
                    break;
            }

            if (mQuoteListViewEventListener != null) {
                mQuoteListViewEventListener.onSortChanged(fid, sortDirection);
            }
        }
    }

    /**
     * Called after each onLayout of this view.
     */
    public interface OnLayoutListener {
        public void onLayoutFinished();
    }

    /**
     * Receives sort requests from header taps and the row count worked out by setColumnData.
     */
    public interface QuoteListViewEventListener {
        public void onSortChanged(int fid, SortOptions.SortDirection sortDirection);
        public void onRowCountChanged(int rows);
    }
}

/*
 * Builds a billing list widget on top of QuoteListView: a swipe-refresh dock, a fixed title
 * header, a horizontally scrolled info header, the list itself and a scrollable empty-state area.
 * populateColumns turns a PageStyle's segments into title and info ColumnInfo lists, using field
 * definitions from the billing helper's price cache. It sizes those columns with one of three
 * width strategies and then builds the header views; in view mode 6 it uses this class's own
 * builders, distributeExtraWidth followed by computeColumnWidths. Header views are tagged with
 * their field IDs, and second lines of multi-line titles get an offset view ID, so toggleSort can
 * find the clicked header later and append a sort sign. mModelID selects the QueryConfig that
 * drives swipe-refresh and group styling, so setModelID and setFieldGroup should run before
 * populateColumns. setAdapter registers the layout and hierarchy listeners; unregisterListeners
 * removes them.
 */
package com.garnebex.djmodebilling2.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.data.titletable.FieldGroup;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.TextDrawer;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.quote.QuoteListAdapter;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.widget.listview.FieldGroupView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingListView extends QuoteListView{
    
    private static final Logger logger = LoggerFactory.getLogger(BillingListView.class);
    
    protected BillingModeBase mBillingHelper;
    
    /**
     * Maps a column's first FID to the lines of a title that contains "\n". It is cleared and
     * refilled by computeColumnWidths, and toggleSort reads element 1 of a list to get the text of
     * the second line.
     */
    protected Map<Integer, List<String>> mMultilineFIDTextMap = new HashMap<>();
    /**
     * Field padding in dp; initViews converts it to pixels in mFieldPadding, and every column
     * width and margin below is measured in that pixel value.
     */
    protected static int DEFAULT_BILLING_FIELD_PADDING = 5;
    /**
     * Groups that can wrap several info columns under one shared name header; null or empty turns
     * grouping off in computeColumnWidths.
     */
    protected List<FieldGroup> mFieldGroups;
    /**
     * Maps each info column's index to the number of groups started up to and including that
     * column. A fresh array is created by setFieldGroup, which must therefore run before
     * computeColumnWidths writes into it.
     */
    protected SparseIntArray mColGroupIndexMap;
    /**
     * Last touch state reported by BillingScrollListener.onTouchStateChanged.
     */
    protected boolean mTouchDown;
    /**
     * Added to a FID to form the view ID of the second and later lines of a multi-line header. For
     * example, FID 1200 gives ID 1300, which toggleSort looks up with findViewById.
     */
    protected final int MULTI_LINE_SORT_FID_OFFSET = 100;
    /**
     * Read from the style attribute; it defaults to layout_billing_fieldtextview when the
     * attribute is absent.
     */
    protected int mHeaderFieldTextLayoutID;
    
    // model id
    protected String mModelID;
    
    // for ui
    protected float mMaxFieldHeight = 0;
    
    // swipe to refresh
    protected boolean mEnableSwipeRefresh;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Each listener instance is created once, so setAdapter and unregisterListeners register and
     * remove the same objects.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    protected ViewGroup.OnHierarchyChangeListener mHierarchyChangeListener;
    
    public BillingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so adjustEmptyScrollView runs once per registration and
                // not on every later layout pass.
                ViewUtils.removeOnGlobalLayoutListener(mQuoteListView, this);
                adjustEmptyScrollView();
            }
        };
        // Recomputes the empty scroll view whenever list rows are attached or detached, keeping it
        // in step with the current content.
        mHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                adjustEmptyScrollView();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                adjustEmptyScrollView();
            }
        };
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block so it is returned even if an attribute
        // read throws.
        TypedArray array = context.obtainStyledAttributes(attrs, BillingResources.styleable.BillingListView);
        try {
            // billing list
            mHeaderTextColorId = array.getResourceId(BillingResources.styleable.BillingListView_header_field_text_color, 0);
            mHeaderFieldTextLayoutID = array.getResourceId(BillingResources.styleable.BillingListView_header_field_text_layout, BillingResources.layout.layout_billing_fieldtextview);
            mFieldHeight = array.getResourceId(BillingResources.styleable.BillingListView_header_field_height, getFieldHeight());
            mEnableSwipeRefresh = array.getBoolean(BillingResources.styleable.BillingListView_enable_swipe_refresh, false);
        } finally {
            array.recycle();
        }
    }
    
    public void setModelID(String modelID) {
        mModelID = modelID;
    }
    
    @Override
    public void setFieldGroup(List<FieldGroup> fieldGroup) {
        mFieldGroups = fieldGroup;
        mColGroupIndexMap = new SparseIntArray();
    }

    public List<FieldGroup> getFieldGroup() {
        return mFieldGroups;
    }
    
    public SparseIntArray getColGroupIndexMap() {
        return mColGroupIndexMap;
    }
    
    public void setTitleColumnInfo(List<ColumnInfo> titleColumnInfo) {
        mTitleColumnInfo = titleColumnInfo;
    }
    
    public void setInfoColumnInfo(List<ColumnInfo> infoColumnInfo) {
        mInfoColumnInfo = infoColumnInfo;
    }
    
    public LinearLayout getHeaderTitleLayout() {
        return mHeaderTitleLayout;
    }
    
    public LinearLayout getHeaderInfoLayout() {
        return mHeaderInfoLayout;
    }
    
    public void setInfoColumnClickListener(QuoteListView.InfoColumnClickListener listener) {
        mInfoColumnClickListener = listener;
    }

    @Override
    public void setAdapter(QuoteListAdapter adapter) {
        // Listeners are attached only for a non-null adapter, but a null adapter is still passed
        // on to the ListView, which clears it.
        mQBaseAdapter = adapter;
        if (mQBaseAdapter != null) {
            mQBaseAdapter.setNotifyDataSetChangedListener(this);
            mQuoteListView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            mQuoteListView.setOnHierarchyChangeListener(mHierarchyChangeListener);
        }
        mQuoteListView.setAdapter(mQBaseAdapter);
    }
    
    /**
     * Undoes the two registrations made in setAdapter.
     */
    public void unregisterListeners() {
        ViewUtils.removeOnGlobalLayoutListener(mQuoteListView, mGlobalLayoutListener);
        mQuoteListView.setOnHierarchyChangeListener(null);
    }

    @Override
    protected void initViews() {
        // Throws ClassCastException if the configured billing helper is not a BillingModeBase;
        // every price-cache and config lookup below depends on it.
        mBillingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(BillingResources.layout.layout_billing_widget_listview, this);

        mSwipeRefreshLayout = v.findViewById(BillingResources.id.id_billing_listview_swiperefresh_dock);
        // Pull-to-refresh starts out enabled or disabled according to the style attribute;
        // BillingScrollListener toggles it later.
        mSwipeRefreshLayout.setEnabled(mEnableSwipeRefresh);

        mHeaderTitleLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_header_title);
        mHeaderInfoLayout = (LinearLayout) v.findViewById(BillingResources.id.id_quote_header_info);
        mHeaderInfoScrollView = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_header_info_scroll_view);
        mHeaderInfoScrollView.setPadingEnabled(true);
        mQuoteListView = (ListView) v.findViewById(BillingResources.id.id_quote_listview);

        mQuoteLoadingView = v.findViewById(BillingResources.id.id_quote_loading);
        mNoDataView = (NoDataView) v.findViewById(BillingResources.id.id_quote_no_mode_view);
        mEmptyScrollView = (QuoteHorizontalScrollView) v.findViewById(BillingResources.id.id_quote_listview_empty_scrollview);
        mEmptyScrollView.setPadingEnabled(true);
        mEmptyView = v.findViewById(BillingResources.id.id_quote_listview_empty_view);
        
        // Width reserved for the up/down sign column (FID 99999): a quarter of the bounds width of
        // one CJK glyph in font 0, rounded. For example, a glyph 40 px wide gives 10.
        mUpDownSignWidth = Math.round(ThemeManager.getInstance().getFont(0).getBounds("國").width() / 4.0f);
        // Doubling the scroll friction makes flings on the list slow down sooner.
        mQuoteListView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        
        // Converts the dp padding to pixels. For example, 5 dp at density 2.0 gives 10 px.
        mFieldPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BILLING_FIELD_PADDING, mContext.getResources().getDisplayMetrics()));
        // Content scrolling gets a listener built with sync false. The header and empty scrollers
        // each get their own instance built with sync true, and those instances also act as touch
        // listeners so swipe-refresh reacts to touches.
        mContentScrollListener = new BillingScrollListener(false);

        mHeaderInfoScrollView.setOnScrollListener(new BillingScrollListener(true));
        mHeaderInfoScrollView.setOnTouchListener(new BillingScrollListener(true));
        mEmptyScrollView.setOnScrollListener(new BillingScrollListener(true));
        mEmptyScrollView.setOnTouchListener(new BillingScrollListener(true));
        
        mTitleColumnInfo = new ArrayList<>();
        mInfoColumnInfo = new ArrayList<>();
        mStatusViewController = new StatusViewHelper(this);
        mInfoColumnClickListener = new InfoColumnClickListener();
        
        SORT_UP = mContext.getString(BillingResources.string.sort_up_sign);
        SORT_DOWN = mContext.getString(BillingResources.string.sort_down_sign);
        // Replaces the value read in readStyleAttributes with the billing title-height dimension
        // in pixels.
        mFieldHeight = getFieldHeight();
        createAdjustEmptyRunnable();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }
    
    public BillingScrollListener getContentScrollListener() {
        return (BillingScrollListener) mContentScrollListener;
    }
    
    /**
     * Scroll listener that also turns the swipe-refresh dock on and off, but only when the model's
     * QueryConfig has mEnableSwipeRefresh set.
     */
    public class BillingScrollListener extends ScrollSyncListener implements QuoteHorizontalScrollView.TouchListener {

        public BillingScrollListener(boolean sync) {
            super(sync);
        }

        @Override
        public void onScrolled(View view, int x, int y, int oldx, int oldy) {
            // Any horizontal scroll disables pull-to-refresh, so a sideways drag is not read as a
            // refresh gesture; onTouchStateChanged re-evaluates it.
            super.onScrolled(view, x, y, oldx, oldy);
            if (mSwipeRefreshLayout != null) {
                QueryConfig config = mBillingHelper.getAccountConfig(mModelID);
                if (config != null && config.mEnableSwipeRefresh) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        }

        @Override
        public void onTouchStateChanged(boolean touchDown) {
            // Recorded for other code to read; the refresh decision below does not depend on
            // touchDown itself.
            mTouchDown = touchDown;
            if (mSwipeRefreshLayout != null) {
                QueryConfig config = mBillingHelper.getAccountConfig(mModelID);
                if (config != null && config.mEnableSwipeRefresh) {
                    // pull to refresh only while the list is at its top
                    mSwipeRefreshLayout.setEnabled(!mSwipeRefreshLayout.canChildScrollUp());
                }
            }
        }
    }
    
    /**
     * Rebuilds all column metadata and header views for a page style. Call it after the view has
     * been measured: with zero width, baseCount is 0 and the even-width distribution is skipped.
     */
    public void populateColumns(String langId, PageStyle payloadPageStyle, boolean needEnlarge) {
        TradeFieldSchema priceCache = mBillingHelper.getPriceCache();
        QueryConfig queryConfig = mBillingHelper.getAccountConfig(mModelID);

        // Both lists are cleared before the early returns, so a null page style or null segments
        // leaves the header with no columns.
        if (mTitleColumnInfo.size() != 0) {
            mTitleColumnInfo.clear();
        }
        
        if (mInfoColumnInfo.size() != 0){
            mInfoColumnInfo.clear();
        }
        
        // parsing column settings
        mLangId = langId;
        
        // Returns before mViewMode and mEnlargeMultiLineMode are updated, so those keep their
        // previous values.
        if (payloadPageStyle == null){
            return;
        }

        mViewMode = QuoteUtils.parseMarketType(payloadPageStyle.getStyleID());
        mEnlargeMultiLineMode = needEnlarge;
        
        SegmentList pageSegments = payloadPageStyle.getSegments();
        if (pageSegments == null) {
            return;
        }
        
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();
        // Number of slots the page style asks to fit across the screen; forced to 0 while the
        // width is unknown.
        final int baseCount = (screenWidth > 0) ? payloadPageStyle.getPageFieldCount() : 0;
        mHeaderWidth = 0;
        int maxNum = 0;
        int fieldWidth = 0;
        TextStyle textStyle = getViewModeTextStyle(mViewMode);
        // Visible row estimate per view mode. Mode 0: ceil(h / (fontHeight*2)) - 1, so h=1000 and
        // fontHeight=25 give 20-1=19. Mode 1 also scales by 1.5 when enlarged: 1000/75=13.3, ceil
        // 14, minus 1 gives 13. Other modes: ceil(1000/(25*3.4+10))=11, doubled to 22.
        if (mViewMode == 0) {
            maxNum = (int) Math.ceil(screenHeight / (textStyle.fontHeight * 2));
            maxNum--;
        } else if (mViewMode == 1) {
            maxNum = (int)Math.ceil(screenHeight / (textStyle.fontHeight * ( (needEnlarge) ? 1.5f : 1 ) * 2)) - 1;
        } else {
            maxNum  = (int) Math.ceil(screenHeight / (textStyle.fontHeight * 3.4f + mFieldPadding));
            maxNum *= 2;
        }
        // Header font size used only to measure each field's title width below.
        int fontSize = Math.round(ThemeManager.getInstance().getDimension4(BillingResources.dimen.dimen_billing_title_header_field_size));

        // An empty view ID is passed to getFieldWidthMode when no account config exists for
        // mModelID.
        String queryViewID = "";
        if (null != queryConfig) {
            queryViewID = queryConfig.mViewID;
        }
        final int billingFieldWidthType = mBillingHelper.getFieldWidthMode(queryViewID);
        int minimumTotalWidth = 0;
        int maxInfoColumnWidth = 0;
        // Each segment becomes one ColumnInfo whose items stack as lines in that column. The
        // column width is the widest measured item, and fields missing from the price cache are
        // skipped.
        for(FieldItemList itemList : pageSegments) {
            ColumnInfo columnInfo = new ColumnInfo();
            int fieldTitleTextViewWidth = 0;
            for(FieldItem fieldItem : itemList) {
                int fieldId = fieldItem.getFieldID();
                FieldDefinition field = priceCache.getField(fieldId);
                if (field != null) {
                    // field title
                    String title = field.getDisplay(mLangId);
                    fieldWidth = mBillingHelper.measureTextWidth(field, fontSize, billingFieldWidthType);
                    fieldTitleTextViewWidth = Math.max(fieldWidth, fieldTitleTextViewWidth);
                    // The sort-sign field replaces the width measured so far with the sign width;
                    // later items in the same segment can still widen it through the max.
                    if (fieldId == 99999) {
                        fieldTitleTextViewWidth = mUpDownSignWidth;
                    }
                    
                    int align = field.getAlign();
                    // Field alignment code 2 maps to RIGHT, 0 to LEFT, and any other value to
                    // CENTER.
                    Alignment.HorizontalAlignment ha = (align == 2)?  Alignment.HorizontalAlignment.RIGHT :
                                                 ( (align == 0)? Alignment.HorizontalAlignment.LEFT :
                                                                                          Alignment.HorizontalAlignment.CENTER );
                    columnInfo.addColumn(fieldId, title, ha, field.getStrClass(), fieldItem.isVisible());
                }
            }

            columnInfo.buildFieldArray();
            if( !columnInfo.m_arrFID.isEmpty() ) {
                int fieldID = columnInfo.m_arrFID.get(0);
            }
            
            // Padding is added on both sides. For example, a widest title of 80 with 10 px padding
            // gives a column width of 100.
            columnInfo.m_nWidth = fieldTitleTextViewWidth + (mFieldPadding * 2);
            
            // Fixed segments go to the title header and add to mHeaderWidth. Other segments go to
            // the scrolling info header and add the largest info width seen so far, so info widths
            // 100 then 60 add 100 + 100 to minimumTotalWidth.
            if (itemList.hasFixed()) {
                mHeaderWidth += columnInfo.m_nWidth;
                minimumTotalWidth += columnInfo.m_nWidth;
                mTitleColumnInfo.add(columnInfo);
            } else {
                maxInfoColumnWidth = Math.max(maxInfoColumnWidth, columnInfo.m_nWidth);
                minimumTotalWidth += maxInfoColumnWidth;
                mInfoColumnInfo.add(columnInfo);
            }
        }
        
        // Adds two more paddings per title column on top of m_nWidth. For example, two 100 px
        // title columns with 10 px padding give 200 + 40 = 240.
        mHeaderWidth += (mTitleColumnInfo.size() * (mFieldPadding * 2));
        
        // Width mode 2 stretches all columns to fill the screen. Otherwise mShowAllColumnInOnePage
        // picks fitColumnsToWidth, and failing that the info columns share the width left after
        // the title header.
        if (billingFieldWidthType == 2) {
            minimumTotalWidth += ((mTitleColumnInfo.size() + mInfoColumnInfo.size()) * (mFieldPadding * 2));
            stretchColumns(billingFieldWidthType, baseCount, screenWidth, minimumTotalWidth);
            
        } else if (mShowAllColumnInOnePage == true) {
            fitColumnsToWidth();
            
        } else {
            distributeColumnWidths(billingFieldWidthType, baseCount, screenWidth);
        }

        // Runs after the widths are final, because the shrink-to-fit measurement uses each
        // column's m_nWidth.
        computeMinHeaderTextSize();
        
        // Mode 2 shows no header views at all. Mode 6 builds the title header first and passes on
        // its final stripe index, so the alternating colours continue into the info header. Other
        // modes use the inherited builders.
        if (mViewMode == 2) {
            mHeaderTitleLayout.removeAllViews();
            mHeaderInfoLayout.removeAllViews();
        } 
        else if(mViewMode == 6){
            computeColumnWidths(mInfoColumnInfo, distributeExtraWidth(mTitleColumnInfo, 0));
        }
        else {
            createTitleHeader(mTitleColumnInfo);
            createInfoHeader(mInfoColumnInfo);
        }
        
        // Raises the title header to the tallest estimated info header, so the two header rows
        // line up.
        if (mMaxFieldHeight != 0) {
            ViewGroup.LayoutParams lp = mHeaderTitleLayout.getLayoutParams();
            lp.height = (int) mMaxFieldHeight;
            mHeaderTitleLayout.setLayoutParams(lp);
        }
        
        // The row estimate is reported as the initial row count, with a cache size five times as
        // large; for example, 19 rows give 95.
        mInitialRows = maxNum;
        mCacheHitSize = mInitialRows * 5;
        
        if (mQuoteListViewEventListener != null) {
            mQuoteListViewEventListener.onRowCountChanged(mInitialRows);
        }
    }

    /**
     * 用預設欄位寬，來利用分配欄位寬度顯示所有欄位。
     */
    public void distributeColumnWidths(int type, int baseCount, int screenWidth) {
        // Width left after the title header is split evenly into baseCount slots, and each info
        // column gets one slot minus both paddings. For example, screen 1080, header 240 and 4
        // slots give 840/4=210, so each column is 190 with 10 px padding. Nothing changes when
        // baseCount is 0.
        if (baseCount > 0) {
            int rightWidth = screenWidth - mHeaderWidth;
            int colsWidth = rightWidth / baseCount;
            for (ColumnInfo columnInfo : mInfoColumnInfo) {
                columnInfo.m_nWidth = (colsWidth - mFieldPadding * 2);
                columnInfo.m_leftPading = mFieldPadding;
            }
            for (ColumnInfo columnInfo : mTitleColumnInfo) {
                columnInfo.m_leftPading = mFieldPadding;
            }
        }
    }
    
    public void stretchColumns(int type, int baseCount, int screenWidth, int minimumTotalWith) {
        // Stretches only when the columns' minimum total is narrower than the screen; otherwise
        // the measured widths are kept and only the left padding is set.
        boolean needToStretch =  (minimumTotalWith < screenWidth) ? true : false;

        if (needToStretch){
            // The shortfall is split evenly with integer division across title and info columns.
            // For example, screen 1080, minimum 900 and 6 columns add 30 to each.
            int averageWidth = (screenWidth - minimumTotalWith) / (mInfoColumnInfo.size() + mTitleColumnInfo.size());
            for (ColumnInfo columnInfo : mInfoColumnInfo) {
                columnInfo.m_nWidth += averageWidth;
                columnInfo.m_leftPading = mFieldPadding;
            }
            for (ColumnInfo columnInfo : mTitleColumnInfo) {
                columnInfo.m_nWidth += averageWidth;
                columnInfo.m_leftPading = mFieldPadding;
            }
            
        } else {
            for (ColumnInfo columnInfo : mInfoColumnInfo) {
                columnInfo.m_leftPading = mFieldPadding;
            }
            for (ColumnInfo columnInfo : mTitleColumnInfo) {
                columnInfo.m_leftPading = mFieldPadding;
            }
        }
    }
    
    /**
     * 根據各欄位文字長度, 決定字體大小. (取最小字體)
     */
    @Override
    protected void computeMinHeaderTextSize() {
        // When disabled, mMinHeaderTextSize keeps whatever value it already had.
        if (!mEnableMinTextSize) {
            return;
        }
        // A Canvas with no bitmap is enough here: text is only laid out, and the size the
        // TextDrawer's paint ends up with is read back afterwards.
        Canvas canvas = new Canvas();
        TextDrawer textDrawer = new TextDrawer();
        // The header dimension is both the starting size and the upper bound, so the result never
        // exceeds it.
        float headerFontSize = ThemeManager.getInstance().getDimensionPixels(BillingResources.dimen.dimen_billing_title_header_field_size);
        textDrawer.setTextSize(headerFontSize);
        float minTextSize = headerFontSize;

        for (ColumnInfo columnInfo : mTitleColumnInfo) {
            minTextSize = Math.min(minTextSize, measureTextSize(canvas, headerFontSize, textDrawer, columnInfo));
        }
        
        for(ColumnInfo columnInfo : mInfoColumnInfo) {
            minTextSize = Math.min(minTextSize, measureTextSize(canvas, headerFontSize, textDrawer, columnInfo));
        }
        mMinHeaderTextSize = minTextSize;
    }

    /**
     * The third parameter is an upper bound, not a minimum. The first title line plus the
     * sort-sign text is laid out in a box of the column's width by mFieldHeight, and the smaller
     * of the bound and the paint's resulting size is returned. A column whose first title is empty
     * returns the bound unchanged.
     */
    protected float measureTextSize(Canvas canvas, float minTextSize, TextDrawer textDrawer, ColumnInfo columnInfo) {
        String firstHeaderText = (columnInfo.m_arrTitleText.size() > 0) ? columnInfo.m_arrTitleText.get(0) : "";
        if (!DjHelper.isNullOrEmpty(firstHeaderText)) {
            Rect bounds = new Rect(0, 0, columnInfo.m_nWidth, mFieldHeight);
            final String text = firstHeaderText + getSortStringForMeasureFontSize();
            textDrawer.drawMultiLineText(canvas, text, bounds, null, Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.CENTER);
            minTextSize = Math.min(minTextSize, textDrawer.getPaint().getTextSize());
        }
        return minTextSize;
    }

    @Override
    public void hideHeaderLayouts(){
        // Besides the inherited header layouts, the horizontal scroller that holds the info header
        // is hidden too.
        super.hideHeaderLayouts();
        if (mHeaderInfoScrollView != null) {
            mHeaderInfoScrollView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds the title header views. A column with two or more FIDs stacks its header views in a
     * vertical LinearLayout added as one unit; a single-FID column adds its view straight into
     * mHeaderTitleLayout. Each unit moves the stripe index forward by one: odd indexes use
     * group_1, even ones group_2. Starting from 0, three columns get 1, 2, 1 and the method
     * returns 3.
     */
    protected int distributeExtraWidth(List<ColumnInfo> titleColumnInfo, int title_color_change_index) {
        if(mHeaderTitleLayout.getChildCount() != 0){
            mHeaderTitleLayout.removeAllViews();
        }

        for (ColumnInfo columnInfo : titleColumnInfo) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);

            // Index i pairs the title-text, alignment and FID lists of the column, so all three
            // are read at the same position.
            for (int i = 0; i < columnInfo.m_arrFID.size(); i++) {
                FieldTextView headerText = createHeaderTextView();
                MultipleLineTextField displayText = new MultipleLineTextField();
                // 0 means the attribute was not set, so the field keeps its default colour.
                if (mHeaderTextColorId != 0) {
                    displayText.optionalColor = mHeaderTextColorId;
                }
                displayText.value = columnInfo.m_arrTitleText.get(i);
                headerText.setField(displayText);

                // 0 means no shrink-to-fit size was computed, so the layout's own text size stays.
                if (mMinHeaderTextSize != 0) {
                    headerText.setTextSize(mMinHeaderTextSize);
                }
                headerText.setHAlignment(columnInfo.m_arrAlign.get(i));
                headerText.setVAlignment(Alignment.VerticalAlignment.CENTER);
                // The FID tag is how toggleSort finds this header again with findViewWithTag.
                headerText.setTag(columnInfo.m_arrFID.get(i));

                if (columnInfo.m_arrFID.size() >= 2) { // multiple line in the column
                    // Stacked lines use the column width, or the sign width for FID 99999, with
                    // the paddings applied as margins.
                    LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(((columnInfo.m_arrFID.get(i) == 99999) ? mUpDownSignWidth :columnInfo.m_nWidth), LayoutParams.MATCH_PARENT);
                    fieldLayoutParams.setMargins(columnInfo.m_leftPading, 0, mFieldPadding, 0);
                    
                    headerText.setOnClickListener(mInfoColumnClickListener);
                    headerText.setLineNum(mEnlargeMultiLineMode ? 1.5f : 1);
                    ll.addView(headerText, fieldLayoutParams);

                } else {
                    // A single line folds both paddings into the view width. For example, 100 + 10
                    // + 10 gives 120, with no margins.
                    int fieldColumnWidth = columnInfo.m_arrFID.get(i) == 99999 ? mUpDownSignWidth : columnInfo.m_nWidth;
                    LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams((fieldColumnWidth + columnInfo.m_leftPading + mFieldPadding), LayoutParams.MATCH_PARENT);
                    headerText.setOnClickListener(mInfoColumnClickListener);
                    headerText.setLineNum(2);
                    mHeaderTitleLayout.addView(headerText, fieldLayoutParams);
                    title_color_change_index++;
                    headerText.setBackgroundColor((title_color_change_index % 2 != 0) ? ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_1) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_2));
                }
            }

            if (columnInfo.m_arrFID.size() >= 2) {
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mHeaderTitleLayout.addView(ll, columnLayoutParams);
                title_color_change_index++;
                ll.setBackgroundColor((title_color_change_index % 2 != 0) ? ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_1) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_2));
            }
        }
        return title_color_change_index;
    }
    
    /**
     * Builds the info header, one vertical LinearLayout per column. Each title line is split on
     * "\n" into stacked header views. When the UI style is 2 and the FID belongs to a FieldGroup,
     * the stack goes into a shared FieldGroupView under the group's name; otherwise it goes
     * straight into the column's layout. It also refills mMultilineFIDTextMap, mColGroupIndexMap
     * and mMaxFieldHeight.
     */
    protected void computeColumnWidths(List<ColumnInfo> infoColumnInfo, int title_color_change_index) {

        mMultilineFIDTextMap.clear();
        if(mHeaderInfoLayout.getChildCount() != 0){
            mHeaderInfoLayout.removeAllViews();
        }
        FieldGroup fieldGroup = null;
        FieldGroupView groupView = null;
        // groupCount counts groups started, columnCount indexes info columns, and groupItemCount
        // counts title lines placed into the open group.
        int groupCount = 0;
        int columnCount = 0;
        int groupItemCount = 0;

        for (ColumnInfo columnInfo : infoColumnInfo) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            // Estimated header height for this column: the group name's height when a new group
            // view starts, plus each header line's estimate.
            float estLayoutHeight = 0f;
            if ((mFieldGroups != null) && (mFieldGroups.size() > 0)) {
                // A new group view is made only while no group is open. Later columns of an open
                // group are placed into the same FieldGroupView's container, so their own ll stays
                // empty and is skipped at the end.
                if (fieldGroup == null) {
                    groupView = new FieldGroupView(mContext);
                    estLayoutHeight = groupView.getGroupNameTextView().getEstHeight();
                    groupItemCount = 0;
                }
            }

            for (int titleIndex = 0; titleIndex < columnInfo.m_arrTitleText.size(); titleIndex++) {
                String groupText = columnInfo.m_arrTitleText.get(titleIndex);
                if (!DjHelper.isNullOrEmpty(groupText)) {
                    String[] mutipleGroupText = groupText.split("\n");
                    // Only titles that actually split into several lines are recorded, keyed by
                    // the column's first FID.
                    if (mutipleGroupText.length > 1){
                        mMultilineFIDTextMap.put(columnInfo.m_arrFID.get(0), new ArrayList<>(Arrays.asList(mutipleGroupText)));
                    }

                    LinearLayout multilineColumn = new LinearLayout(mContext);
                    multilineColumn.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams fieldLp = null;
                    for (int groupIndex = 0; groupIndex < mutipleGroupText.length; groupIndex++) {
                        String childTypeText = mutipleGroupText[groupIndex];
                        FieldTextView header = createHeaderTextView();
                        TextField groupNameField = new TextField(childTypeText);
                        groupNameField.setOptionalColor(BillingResources.color.color_billing_listview_title_child_name);
                        header.setField(groupNameField);
                        if( mMinHeaderTextSize != 0 ) {
                            header.setTextSize( mMinHeaderTextSize );
                        }
                        header.setHAlignment(columnInfo.m_arrAlign.get(0));
                        header.setVAlignment(Alignment.VerticalAlignment.CENTER);

                        // Hidden title lines keep their views but take no space (GONE).
                        if (!columnInfo.m_arrVisible.get(titleIndex)) {
                            header.setVisibility(View.GONE);
                        }
                        // Only lines after the first get the offset ID, while all lines carry the
                        // FID tag. For title "Bid\nSize" on FID 1200, both views are tagged 1200
                        // and the second has ID 1300, which toggleSort uses to rewrite "Size".
                        if (groupIndex > 0)
                            header.setId(columnInfo.m_arrFID.get(titleIndex) + MULTI_LINE_SORT_FID_OFFSET);
                        header.setTag(columnInfo.m_arrFID.get(titleIndex));
                        header.setOnClickListener(mInfoColumnClickListener);
                        // When a column holds several lines, each line gets an equal weighted
                        // share of the height; a lone line fills the full height.
                        if (mutipleGroupText.length > 1 || columnInfo.m_arrTitleText.size() > 1) {
                            fieldLp = new LinearLayout.LayoutParams((columnInfo.m_nWidth + columnInfo.m_leftPading + mFieldPadding), 0, 1);
                            fieldLp.gravity = Gravity.CENTER;
                            header.setLineNum(2);
                        }
                        else {
                            fieldLp = new LinearLayout.LayoutParams((columnInfo.m_nWidth + columnInfo.m_leftPading + mFieldPadding), LayoutParams.MATCH_PARENT);
                            fieldLp.gravity = Gravity.CENTER;
                            header.setLineNum(2);
                        }
                        ViewUtils.addView(multilineColumn, header, fieldLp);

                        estLayoutHeight += header.getEstHeight();
                    }
                    int fid = columnInfo.m_arrFID.get(titleIndex);
                    // The group is looked up only when none is open, so an open group keeps
                    // absorbing lines until it is full.
                    if (fieldGroup == null){
                        fieldGroup = findFieldGroupContaining(fid);
                    }
                    // Group styling needs UI style 2 in the account config, a FieldGroup that
                    // lists this FID, and a live group view.
                    if (isGroupStyledFid(fieldGroup, fid) && (groupView != null) && (fieldGroup != null)) {
                        int childWidth = (columnInfo.m_nWidth + columnInfo.m_leftPading + mFieldPadding);
                        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        childLp.gravity = Gravity.CENTER_VERTICAL;
                        ViewUtils.addView(groupView.getFieldTextViewContainer(), multilineColumn, childLp);
                        // The first member of a group sets the container and name heights, fills
                        // in the group name, attaches the group view to this column's layout and
                        // opens a new stripe and group.
                        if (groupItemCount == 0) {
                            LinearLayout.LayoutParams dockLp = (LinearLayout.LayoutParams) groupView.getFieldTextViewContainer().getLayoutParams();
                            dockLp.height = mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_child_type_title_height);
                            groupView.getFieldTextViewContainer().setLayoutParams(dockLp);
                            groupView.getGroupNameTextView().setField(new TextField(fieldGroup.getName()));
                            groupView.getGroupNameTextView().setTextSize(mMinHeaderTextSize);
                            groupView.getGroupNameTextView().getField().setOptionalColor(BillingResources.color.color_default_text);
                            LinearLayout.LayoutParams groupNameTextViewLp = (LinearLayout.LayoutParams)  groupView.getGroupNameTextView().getLayoutParams();
                            groupNameTextViewLp.height = mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_group_type_title_height);
                            groupView.getGroupNameTextView().setLayoutParams(groupNameTextViewLp);
                            ll.addView(groupView);
                            final FieldGroupView finalFieldGroupView = groupView;
                            // The divider gradient is built after the first layout pass, because
                            // it needs the group view's measured width and height. It is a solid
                            // band between 20% and 80% of the width that fades to transparent at
                            // both ends.
                            groupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewUtils.removeOnGlobalLayoutListener(finalFieldGroupView, this);
                                    PaintDrawable paint = new PaintDrawable();
                                    paint.setShape(new RectShape());
                                    paint.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                                        @Override
                                        public Shader resize(int width, int height) {
                                            int[] colorArr = new int[]{0, 0xFF777777, 0xFF777777, 0};
                                            float position[] = new float[]{0, 0.2f, 0.8f, 1};
                                            return new LinearGradient(0, finalFieldGroupView.getHeight() / 2, finalFieldGroupView.getWidth(), finalFieldGroupView.getHeight() / 2, colorArr, position, Shader.TileMode.REPEAT);
                                        }
                                    });
                                    ViewUtils.setBackground(finalFieldGroupView.getGroupDivider(), paint);
                                }
                            });
                            title_color_change_index++;
                            groupCount++;
                        }
                        groupItemCount++;
                        // The group closes once it has as many lines as it lists fields, so the
                        // next grouped line starts a new FieldGroupView.
                        if (groupItemCount == fieldGroup.getFields().size()) {
                            fieldGroup = null;
                        }
                    } else {
                        // An ungrouped line takes its own stripe and resets any group state, so a
                        // following grouped column starts a fresh group view.
                        ll.addView(multilineColumn, fieldLp);
                        title_color_change_index++;
                        fieldGroup = null;
                        groupView = null;
                    }
                }
            }
            // A grouped column colours its name and child areas with the group and child colour
            // pairs; otherwise the whole column layout gets the group stripe colour.
            if (groupView != null) {
                groupView.getGroupNameTextView().setBackgroundColor((title_color_change_index % 2 != 0) ? ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_1) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_2));
                groupView.getFieldTextViewContainer().setBackgroundColor((title_color_change_index % 2 != 0) ? ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_child_1) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_child_2));
            } else {
                ll.setBackgroundColor((title_color_change_index % 2 != 0) ? ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_1) : ViewUtils.getColor(mContext, BillingResources.color.color_billing_listview_title_group_2));
            }
            // Columns whose lines all went into an earlier group's view leave ll empty and are not
            // added.
            if (ll.getChildCount() > 0) {
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                columnLayoutParams.gravity = Gravity.CENTER;
                mHeaderInfoLayout.addView(ll, columnLayoutParams);
            }
            if (estLayoutHeight > mMaxFieldHeight) {
                mMaxFieldHeight = estLayoutHeight;
            }
            // Records how many groups have started up to this column. Columns 0 and 1 in one
            // group, column 2 ungrouped and column 3 starting a new group map to 1, 1, 1, 2.
            mColGroupIndexMap.put(columnCount, groupCount);
            columnCount++;
        }
        mHeaderInfoLayout.requestLayout();

        // Keeps the empty-state area as wide as the info header it sits under.
        setEmptyViewWidth(infoColumnInfo);
    }

    @Override
    protected void setEmptyViewWidth(List<ColumnInfo> infoColumnInfo) {
        // Sums only columns with at least one visible line, each as width plus left padding plus
        // right padding. For example, 100 + 10 + 10 = 120 per column.
        int entTotalWidth = 0;
        for (ColumnInfo columnInfo : infoColumnInfo) {
            boolean hasVisibleColumn = false;
            for (boolean visible : columnInfo.m_arrVisible) {
                if (visible) {
                    hasVisibleColumn = true;
                    break;
                }
            }
            if (hasVisibleColumn) {
                entTotalWidth += columnInfo.m_nWidth + (columnInfo.m_leftPading + mFieldPadding);
            }
        }
        ViewGroup.LayoutParams viewLp = mEmptyView.getLayoutParams();
        viewLp.width = entTotalWidth;
        mEmptyView.setLayoutParams(viewLp);
    }

    @Override
    public void toggleSort(int fieldId) {
        TradeFieldSchema priceCache = mBillingHelper.getPriceCache();
        if (priceCache == null) {
            return;
        }

        // fieldId is adopted only while no sort field is stored; after that, the stored
        // mCurrentSortFid is the header that gets updated.
        if (mCurrentSortFid == 0) { // first time mCurrentSortFid is zero
            mCurrentSortFid = fieldId;
        }
         
        // Still 0 here means the caller passed 0, so there is no header to update.
        if (mCurrentSortFid == 0) {
            return;
        }
        
        // A pending restore skips one step, reapplying the current direction once, and clears the
        // flag.
        if (!mbRestoreSort) {
            switch (mCurrentDirection) {
                case Normal:
                    mCurrentDirection = SortOptions.SortDirection.Desc;
                    break;
                case Asc:
                    mCurrentDirection = SortOptions.SortDirection.Normal;
                    break;
                case Desc:
                    mCurrentDirection = SortOptions.SortDirection.Asc;
                    break;
                default:
                    break;
            }
        } else {
            mbRestoreSort = false;
        }

        String title;
        FieldTextView fieldTextView;
        // Multi-line titles update the second line, found by its offset ID. Others use the field's
        // display name and the info header view tagged with the FID.
        if (mMultilineFIDTextMap.keySet().contains(mCurrentSortFid)){
            title = mMultilineFIDTextMap.get(mCurrentSortFid).get(1);
            fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewById(mCurrentSortFid + MULTI_LINE_SORT_FID_OFFSET);
        }else {
            FieldDefinition field = priceCache.getField(mCurrentSortFid);
            title = field.getDisplay(mLangId);
            fieldTextView = (FieldTextView) mHeaderInfoLayout.findViewWithTag(mCurrentSortFid);
        }

        // Falls back to the fixed title header for fields that are not in the info header.
        if (fieldTextView == null)
            fieldTextView = (FieldTextView) mHeaderTitleLayout.findViewWithTag(mCurrentSortFid);

        if (fieldTextView != null) {
            fieldTextView.getField().value = title + getSortSign();
            fieldTextView.invalidate();

            // Rewriting the text can change its size, so the shared shrink-to-fit size is applied
            // again.
            if( mMinHeaderTextSize != 0 ) {
                fieldTextView.setTextSize(mMinHeaderTextSize);
            }
        }
    }
    
    /**
     * Returns the first group in list order that lists the FID, or null when there are no groups.
     */
    protected FieldGroup findFieldGroupContaining(int fid){
        if (mFieldGroups == null){
            return null;
        }

        for (FieldGroup group : mFieldGroups) {
            if (group.getFields().contains(fid)){
                return group;
            }
        }
        return null;
    }

    /**
     * Same search as findFieldGroupContaining but starting at groupIndex, so earlier groups are
     * ignored.
     */
    protected FieldGroup findFieldGroupFrom(int fid, int groupIndex) {
        if (mFieldGroups == null){
            return null;
        }

        for (int i = groupIndex; i < mFieldGroups.size(); i++) {
            FieldGroup group = mFieldGroups.get(i);
            if (group.getFields().contains(fid)) {
                return group;
            }
        }
        return null;
    }

    protected boolean isGroupStyledFid(FieldGroup group, int fid){
        // Returns false without an account config, so group styling is off whenever mModelID has
        // no QueryConfig.
        QueryConfig config = mBillingHelper.getAccountConfig(mModelID);
        if (config == null) {
            return false;
        }
        return (config.mUIStyle == 2) && (group != null) && group.getFields().contains(fid);
    }

    @Override
    protected FieldTextView createHeaderTextView() {
        return (FieldTextView) mLayoutInflater.inflate(BillingResources.layout.layout_billing_fieldtextview, null, false);
    }

    @Override
    protected int getFieldHeight() {
        return mContext.getResources().getDimensionPixelSize(BillingResources.dimen.dimen_billing_title_height);
    }
}

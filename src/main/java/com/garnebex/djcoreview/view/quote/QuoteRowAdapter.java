/*
 * Feeds a ListView with quote rows read from a PagedRowSource, where one list row can show one or
 * several source rows depending on the row mode. getView gets a type from getItemViewType, builds
 * the row once through createRowView, which stores FieldTextViews in a Holder in title-then-info
 * column order, and then calls bindView. bindRowData and fillColumnValues later walk that same
 * order with a running index, so row creation and binding must use the same column lists. Hint
 * text and backgrounds follow each symbol's settlement state and status fields. Clicks on fields,
 * cells and charts land in onClick, which reads the view tags set during creation and binding and
 * passes them to an OnRowClickListener.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.chart.TradeChartView;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.view.R;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.view.quote.row.MultiSymbolInfoRow;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic adapter for efficiently represent array's data based on the visible region within the view.
 */
public class QuoteRowAdapter extends QuoteListAdapter implements View.OnClickListener {
    /**
     * getViewTypeCount reports this value, and ListView keeps recycled rows per type, so each
     * value returned by getItemViewType has to lie between 0 and 7.
     */
    public static final int VIEW_TYPE_COUNT = 8;
    public final static String EST_UP_DOWN_FIELD_WIDTH_STRING = "國";
    public static boolean interceptScroll = true;// 是否可以左右滑動
    /**
     * Theme singleton shared by all instances, used for fonts and field colors while rows are
     * created and bound.
     */
    protected static final ThemeManager UITheme = ThemeManager.getInstance();

    /**
     * Theme font indices passed to setUIFont and getFont; grid cells use index 3, while single and
     * multi rows use index 2.
     */
    public static final int FONT_INDEX_SINGLE = 2;
    public static final int FONT_INDEX_MULTI = 2;
    public static final int FONT_INDEX_GRID = 3;
    /**
     * Values passed to FieldTextView.setLineNum: a column with one FID gets 2.0 in single mode and
     * a column with two or more gets 1.0, multi mode uses 1.5 or 1.0 (doubled for one-FID
     * columns), and grid cells use 3.4 for the first view.
     */
    public static final float LINE_NUM_SINGLE = 2.0f;
    public static final float LINE_NUM_MULTI_BIG = 1.5f;
    public static final float LINE_NUM_MULTI_SMALL = 1.0f;
    public static final float LINE_NUM_GRID = 3.4f;

    GradientDrawable mUpDrawable;
    GradientDrawable mDownDrawable;
    GradientDrawable mStopDrawable;

    protected OnRowClickListener mOnItemClickListener;
    /**
     * Source of every row. getCount, getItemViewType and the bind methods read it, and while it is
     * null the list reports zero rows.
     */
    protected PagedRowSource mDataEntry;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Pixel value, converted from dp; createRowView uses it as the right margin of each column
     * container, and a subtitle row adds it twice per column to its width.
     */
    protected int mFieldPadding = 0;
    /**
     * -1 means the column views get WRAP_CONTENT height; any other value is used directly as the
     * height in pixels.
     */
    protected int mFieldHeight;
    protected int DEFAULT_FIELD_PADDING = 2;
    /**
     * Number of source rows shown in one list row: list position p starts at source row p *
     * mSymbolCount. It is recomputed whenever the row mode changes.
     */
    protected int mSymbolCount = 1;
    /**
     * Also used as the view type for data rows, so it has to stay within the range allowed by
     * VIEW_TYPE_COUNT.
     */
    protected int mCurrentRowMode;
    /**
     * Read only when multi-mode rows are created; it decides whether a field 30000 column becomes
     * a TradeChartView.
     */
    protected boolean mIsSupportSymbolChartView;

    /** 列的顏色資訊  */
    protected ColorPair mRowColorPair;
    /** 點擊效果的顏色資訊 */
    protected ColorPair mRowHitColorPair;
    /** 子項目背景顏色 */
    protected ColorPair mRowSubtitlePair;
    /** Refresh sign column width  */
    protected int mUpDownSignWidth;

    /** 上方報價欄位資訊 */
    protected List<ColumnInfo> mTitleColumnInfo;
    /** 下方行情欄位資訊 */
    protected List<ColumnInfo> mInfoColumnInfo;
    /** 顯示該商品的狀態 */
    protected boolean mShowSymbolStatus;
    /** 多行模式是否放大行高  */
    protected boolean mEnlargeMultiLineMode;
    protected String mTitleKeyID;
    /** FieldScrollView 水平滾動偵測器  */
    protected QuoteHorizontalScrollView.ScrollListener mContentScrollListener;
    /** FieldScrollView 觸控偵測器  */
    protected QuoteHorizontalScrollView.TouchListener mHScrollViewTouchListener;
    /** 是否允許Field 水平滾動 */
    protected boolean mEnableFieldScroll;
    /** 是否選擇商品高亮顯示  */
    protected boolean mEnableSelectSymbolHighlight;
    /**
     * Taken from the parent of the first row getView creates. getRowView, and through it
     * refreshRow and getChartView, return nothing until then.
     */
    protected ListView mListView;
    protected List<Integer> mVisibleValueFIDs;
    /** 控制提示文字是否顯示  */
    protected boolean mEnableHintText;
    /**
     * Set by clearAllRows and cleared by the overridden notifyDataSetChanged; getCount reports
     * zero while it is set.
     */
    protected boolean isClearAllRow;

    /**
     * Hook read once at the end of the constructor into mFieldHeight. The base value -1 makes
     * columns use WRAP_CONTENT height.
     */
    protected int getDefaultFieldHeight() {
        return -1;
    }

    /**
     * Derives the row mode and the symbols per row from marketType through QuoteUtils, reads the
     * row, hit and subtitle colors from the theme, and converts the default 2 dp padding to
     * pixels. For example, at a display density of 2.0 the padding becomes round(4.0) = 4 px.
     */
    public QuoteRowAdapter(Context context, String marketType, boolean enableFieldScroll, 
    		boolean enlargeMultiRowMode, boolean enableSelectSymbolHighlight) {
        mContext = context;
        mEnlargeMultiLineMode = enlargeMultiRowMode;
        mCurrentRowMode = QuoteUtils.parseMarketType(marketType);
        mSymbolCount = QuoteUtils.toOrderSide(mCurrentRowMode);
        mEnableFieldScroll = enableFieldScroll;
        mEnableSelectSymbolHighlight = enableSelectSymbolHighlight;
        // Inflater used by createRowView for every row layout.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ThemeManager theme = ThemeManager.getInstance();
        mRowColorPair = theme.getUiColor(R.color.color_QUO_Row);
        mRowHitColorPair = theme.getUiColor(R.color.color_QUO_RowHitFG);
        mRowSubtitlePair = theme.getUiColor(R.color.color_QUO_SubTitle);

        mFieldPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            DEFAULT_FIELD_PADDING, mContext.getResources().getDisplayMetrics()));

        // Base width for field 99999 columns, for the refresh view in grid cells, and for the
        // price change images, which are 5 times this width in single and multi rows and 8 times
        // in grid cells.
        mUpDownSignWidth = QuoteUtils.getEstimatedColumnWidth(mContext);
        mUpDrawable =
            new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x60FF0000, 0x00000000});
        mUpDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mDownDrawable =
            new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x6000FF00, 0x00000000});
        mDownDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mStopDrawable =
            new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x60FFFFFF, 0x00000000});
        mStopDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Read after the other fields are set up, so an overriding getDefaultFieldHeight can see
        // the row mode and padding.
        mFieldHeight = getDefaultFieldHeight();
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has been clicked.
     * 
     * @param listener
     *            The callback that will be invoked.
     */
    public void setOnRowClickListener(OnRowClickListener listener) {
        // onClick reads this field inside its posted runnable. A listener set or cleared after a
        // click, but before the runnable runs, is therefore the one that gets or misses that
        // click.
        mOnItemClickListener = listener;
    }

    /**
     * Set the flag to control whether enable or disable hint text function in the bottom of quote.
     * 
     * @param enableHintText
     *            The enableHintText to set
     */
    public void setEnableHintText(boolean enableHintText) {
        // updateHintText reads this on each bind. Multi-symbol rows get it only when they are
        // created.
        mEnableHintText = enableHintText;
    }

    /**
     * Controls whether display each symbol's specific color or not.
     * 
     * @param showSymbolStatus
     *            the specify view color.
     */
    public void setShowSymbolStatus(boolean showSymbolStatus) {
        // Read by updateHintText and updateRowBackground. It is also pushed into multi-symbol rows
        // on each bind, so those rows follow changes without being rebuilt.
        this.mShowSymbolStatus = showSymbolStatus;
    }

    /**
     * Controls whether display each symbol's specific color or not.
     * 
     * @return the specify view color.
     */
    public boolean isShowSymbolStatus() {
        return mShowSymbolStatus;
    }

    /**
     * Set the value of row filed padding of Left/Right .
     * 
     * @param padding
     *            the padding of Left/Right to set
     */
    public void setFieldPadding(int padding) {
        // Converts dp to pixels, e.g. 3 dp at density 3.0 becomes 9 px. Margins are applied in
        // createRowView, so only rows built after this call use the new value.
        mFieldPadding =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, mContext
                .getResources().getDisplayMetrics()));
    }

    /**
     * Controls whether support display mini chart view.
     * 
     * @param supportIt
     * 1). ture : open function.
     * 2). false : close function.
     */
    public void setSupportSymbolChartView(boolean supportIt) {
        // Only createRowView's multi-row case reads this, so rows that already exist keep their
        // chart or the lack of one.
        mIsSupportSymbolChartView = supportIt;
    }

    /** Clears all rows from the list. */
    public void clearAllRows() {
        isClearAllRow = true;
        // Calls the superclass directly so the overridden notifyDataSetChanged does not clear
        // isClearAllRow, and observers then see a count of zero.
        super.notifyDataSetChanged();
    }

    /**
     * Nothing is redrawn here. The new mode and symbol count apply from the next getCount, getView
     * or refreshRow.
     */
    public void setRowMode(int rowMode) {
        mCurrentRowMode = rowMode;
        mSymbolCount = QuoteUtils.toOrderSide(mCurrentRowMode);
    }

    public void setContentScrollListener(QuoteHorizontalScrollView.ScrollListener listener) {
        mContentScrollListener = listener;
    }

    public void setHScrollViewTouchListener(QuoteHorizontalScrollView.TouchListener listener) {
        mHScrollViewTouchListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // 請確認UI配置檔所有的類型集合. 
        return VIEW_TYPE_COUNT;
    }

    /**
     * Returns the number of list rows, not source rows.
     */
    @Override
    public int getCount() {
        // While the isClearAllRow flag is set, getCount() reports zero rows. The next
        // notifyDataSetChanged() clears the flag, and the count returns to the real row count.
        if (mDataEntry == null || isClearAllRow) {
            return 0;
        }
        // Several source rows share one list row, so the count rounds up. For example, 5 source
        // rows with mSymbolCount 2 give ceil(2.5) = 3 list rows, and the last one holds a single
        // symbol.
        if (mSymbolCount > 1) {
            int refedRow = mDataEntry.getRefedRowCount();
            return (int) Math.ceil(refedRow / (float) mSymbolCount);
        } else {
            return mDataEntry.getRefedRowCount();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is cleared before observers are told, so the recount they trigger sees the real
        // row count.
        isClearAllRow = false;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // There is no item object; the boxed position is returned, and listeners map it back
        // through the data source.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data source, the type comes from the base adapter.
        if (mDataEntry == null) {
            return super.getItemViewType(position);
        }
        // The view type comes from the first source row of the list row, at position *
        // mSymbolCount. Disabled rows with a non-empty name become subtitle rows (type 3). Every
        // other row uses the current row mode as its view type, so the row mode must stay below
        // VIEW_TYPE_COUNT.
        TradeDataSource schema = mDataEntry.getRow(position * mSymbolCount);
        if (schema != null && !schema.isEnabled()) {
            if (schema.getName() != null && !schema.getName().equals("")) {
                // 子標題列
                return TYPE_SUBTITLE_ROW;
            }
            return mCurrentRowMode;
        } else {
            return mCurrentRowMode;
        }
    }

    /**
     * 根據行情顯示行情的Layout檔(XML).<br>
     * XML 定義都不同，所以由子類別負責實作<br>
     * 
     * @param holder
     * @return 由實作者回傳對應的行情樣式View
     */
    protected View createRowView(final Holder holder, int viewType) {
        // Builds the widget tree for one view type and records in holder the parts that binding
        // needs. Each known case sets the row's tag, so a recycled row later yields the same
        // holder or row object. An unknown type leaves row null.
        View row = null;
        switch (viewType) {
            case TYPE_SINGLE_ROW:
                // With a null parent the inflated root gets no LayoutParams from its XML
                // attributes; the ListView supplies its own when it adds the row.
                row = mLayoutInflater.inflate(R.layout.layout_quote_info_row, null);
                // Lists are created per row. bindRowData clears mSymbolIdxDefFields on each bind
                // and returns early when mColumnList is null.
                holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
                holder.mColumnList = new ArrayList<FieldTextView>();
                holder.mPriceChangeList = new ArrayList<ImageView>();
                holder.mSettleBGViewList = new ArrayList<View>();
                holder.mInfoSettleHintTextList = new ArrayList<AutoFitTextView>();
                holder.mHeaderLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_header_container);
                holder.mInfoLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_info_container);
                holder.mHsv =
                    (QuoteHorizontalScrollView) row.findViewById(R.id.id_quote_info_row_hsv);
                // In single mode the scroll listener is attached only when field scrolling is
                // enabled. The touch listener is attached in either case.
                holder.mHsv.setPadingEnabled(mEnableFieldScroll);
                holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
                if (mEnableFieldScroll) {
                    holder.mHsv.setOnScrollListener(this.mContentScrollListener);
                }
                // A click on the info container reports this row as the hit cell; bindView adds
                // the data index tag at bind time.
                holder.mInfoLayout.setOnClickListener(this);
                holder.mInfoLayout.setTag(R.id.id_quote_tag_hit_cell, row);
                holder.mHeaderHintText =
                    (SettleHintTextView) row.findViewById(R.id.id_quote_info_row_header_hint_text);
                holder.mInfoHintText =
                    (AutoFitTextView) row.findViewById(R.id.id_quote_info_row_info_hint_text);
                holder.mInfoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);

                // Sets the info hint text size from theme font index 2.
                TextStyle textStyle1 = UITheme.getFont(FONT_INDEX_SINGLE);
                holder.mInfoHintText.setTextSize(textStyle1.unit, textStyle1.size);

                holder.mRootView = (RelativeLayout) row.findViewById(R.id.id_quote_info_row_root);

                // Full-height image at the left of the root, five sign widths wide. bindRowData
                // sets these images INVISIBLE after a complete bind.
                ImageView priceChangeImageview = new ImageView(mContext);
                RelativeLayout.LayoutParams rowParams =
                    new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, LayoutParams.MATCH_PARENT);
                holder.mPriceChangeList.add(priceChangeImageview);
                holder.mRootView.addView(priceChangeImageview, rowParams);

                LinearLayout.LayoutParams linearLayoutParam2;
                // Each title column becomes a vertical LinearLayout with one FieldTextView per
                // FID, stacked top to bottom. Every view goes into mColumnList in this order,
                // which fillColumnValues later walks index by index.
                if (mTitleColumnInfo != null) {
                    for (ColumnInfo ci : mTitleColumnInfo) {
                        final LinearLayout ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        final int fidSize = ci.m_arrFID.size();
                        for (int j = 0; j < fidSize; j++) {
                            FieldTextView tv = createHeaderFieldView();
                            tv.setTag(R.id.id_quote_tag_fid, ci.m_arrFID.get(j));
                            tv.setTag(R.id.id_quote_tag_hit_cell, row);
                            // For title fields the anchor is the whole column container, so a
                            // listener can locate the column a field belongs to.
                            tv.setTag(R.id.id_quote_tag_anchor_view, ll);
                            tv.setOnClickListener(this);
                            tv.setHAlignment(ci.m_arrAlign.get(j));
                            tv.setUIFont(FONT_INDEX_MULTI);
                            // A mFieldHeight of -1 maps to WRAP_CONTENT.
                            int column_h = mFieldHeight;
                            if (column_h == -1) {
                                column_h = LayoutParams.WRAP_CONTENT;
                            }
                            // The width test looks at the column's first FID, not at FID j, so a
                            // column that starts with 99999 gives all of its views the sign width.
                            linearLayoutParam2 =
                                new LinearLayout.LayoutParams(
                                    ci.m_arrFID.get(0) == 99999
                                        ? mUpDownSignWidth
                                        : ci.m_nWidth, column_h);
                            holder.mColumnList.add(tv);
                            // One-FID columns get 2.0 lines, and columns with two or more FIDs get
                            // 1.0 line per view.
                            tv.setLineNum(ci.m_arrFID.size() >= 2 ? LINE_NUM_MULTI_SMALL : LINE_NUM_SINGLE);

                            ll.addView(tv, linearLayoutParam2);
                        }
                        linearLayoutParam2 =
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // The left margin comes from the column's own setting and the right margin
                        // from mFieldPadding, so neighbouring columns are separated by both.
                        linearLayoutParam2.setMargins(ci.m_leftPading, 0, mFieldPadding, 0);
                        holder.mHeaderLayout.addView(ll, linearLayoutParam2);
                    }
                }

                if (mInfoColumnInfo != null) {
                    for (ColumnInfo ci : mInfoColumnInfo) {
                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        int column_h = mFieldHeight;
                        if (column_h == -1) {
                            column_h = LayoutParams.WRAP_CONTENT;
                        }
                        // One LayoutParams object is shared by every view in this column, so the
                        // margins set inside the loop apply to all of them.
                        LinearLayout.LayoutParams linearLayoutParam1 =
                            new LinearLayout.LayoutParams(ci.m_nWidth, column_h);
                        for (int j = 0; j < ci.m_arrFID.size(); j++) {
                            FieldTextView tv = createInfoFieldView();
                            int fid = ci.m_arrFID.get(j);
                            // FIDs 8 and 9 get a filled background in info columns; grid cells
                            // apply the same rule.
                            if (fid == 8 || fid == 9) {
                                tv.setFillBackgroundEnable(true);
                            }
                            tv.setTag(R.id.id_quote_tag_fid, Integer.valueOf(fid));
                            tv.setTag(R.id.id_quote_tag_hit_cell, row);
                            // For info fields the anchor is the field view itself, unlike title
                            // fields, whose anchor is their column container.
                            tv.setTag(R.id.id_quote_tag_anchor_view, tv);
                            tv.setOnClickListener(this);
                            tv.setHAlignment(ci.m_arrAlign.get(j));
                            tv.setUIFont(FONT_INDEX_MULTI);
                            linearLayoutParam1.setMargins(ci.m_leftPading, 0, mFieldPadding, 0);
                            holder.mColumnList.add(tv);
                            tv.setLineNum(ci.m_arrFID.size() >= 2 ? LINE_NUM_MULTI_SMALL : LINE_NUM_SINGLE);

                            ll.addView(tv, linearLayoutParam1);
                        }
                        LinearLayout.LayoutParams containerParam =
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        holder.mInfoLayout.addView(ll, containerParam);
                    }
                }

                // This settle background is index 0 of mSettleBGViewList, which bindRowData passes
                // to updateRowBackground.
                LinearLayout headerSettleBG1 =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_header_settle_bg);
                holder.mSettleBGViewList.add(headerSettleBG1);
                row.setTag(holder);
                break;

            // Uses the same layout as single mode. The differences are that the scroll listener is
            // attached in either case, a chart container is used, and line counts depend on
            // mEnlargeMultiLineMode.
            case TYPE_MULTI_ROW:
                row = mLayoutInflater.inflate(R.layout.layout_quote_info_row, null);
                holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
                holder.mColumnList = new ArrayList<FieldTextView>();
                holder.mPriceChangeList = new ArrayList<ImageView>();
                holder.mSettleBGViewList = new ArrayList<View>();
                holder.mInfoSettleHintTextList = new ArrayList<AutoFitTextView>();
                holder.mHeaderLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_header_container);
                holder.mInfoLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_info_container);
                holder.mHsv =
                    (QuoteHorizontalScrollView) row.findViewById(R.id.id_quote_info_row_hsv);
                holder.mHsv.setPadingEnabled(mEnableFieldScroll);
                holder.mHsv.setOnScrollListener(this.mContentScrollListener);
                holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
                holder.mInfoLayout.setOnClickListener(this);
                holder.mInfoLayout.setTag(R.id.id_quote_tag_hit_cell, row);
                holder.mHeaderHintText =
                    (SettleHintTextView) row.findViewById(R.id.id_quote_info_row_header_hint_text);
                holder.mInfoHintText =
                    (AutoFitTextView) row.findViewById(R.id.id_quote_info_row_info_hint_text);
                holder.mInfoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);

                TextStyle textStyle = UITheme.getFont(FONT_INDEX_SINGLE);
                holder.mInfoHintText.setTextSize(textStyle.unit, textStyle.size);

                // 在漲跌顯示部分，背景更新
                holder.mRootView = (RelativeLayout) row.findViewById(R.id.id_quote_info_row_root);

                LinearLayout chartContainer =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_chartview_container);

                ImageView v1 = new ImageView(mContext);
                RelativeLayout.LayoutParams params1 =
                    new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, LayoutParams.MATCH_PARENT);
                holder.mPriceChangeList.add(v1);
                holder.mRootView.addView(v1, params1);
                // With enlargement on, multi-FID columns get 1.5 lines and one-FID columns get
                // 3.0; with it off they get 1.0 and 2.0.
                float lineNum;
                if (mEnlargeMultiLineMode) {
                    lineNum = LINE_NUM_MULTI_BIG;
                } else {
                    lineNum = LINE_NUM_MULTI_SMALL;
                }

                LinearLayout.LayoutParams linearLayoutParam =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if (mTitleColumnInfo != null) {
                    // 使用上半部的顯示 顯示報價欄位資訊
                    for (ColumnInfo ci : mTitleColumnInfo) {
                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        boolean isChartView = false;
                        for (int j = 0; j < ci.m_arrFID.size(); j++) {
                            // FID 30000 never produces a FieldTextView. This matters because
                            // fillColumnValues skips that FID without advancing its index, and the
                            // two must stay in step.
                            if (ci.m_arrFID.get(j) == 30000) {
                                // check this column is about chart or not.
                                if (mIsSupportSymbolChartView) {
                                    // field is chart field and support mini chart view.
                                    isChartView = true;
                                    // The chart takes the column's width and the full height of
                                    // the chart container; getChartView later returns it from the
                                    // holder.
                                    holder.mTradeChartView = new TradeChartView(mContext);
                                    holder.mTradeChartView.setOnClickListener(this);
                                    holder.mTradeChartView.setTag(R.id.id_quote_tag_hit_cell, row);
                                    linearLayoutParam =
                                        new LinearLayout.LayoutParams(ci.m_nWidth,
                                            LayoutParams.MATCH_PARENT);
                                    chartContainer.addView(holder.mTradeChartView,
                                        linearLayoutParam);
                                }
                            } else {
                                FieldTextView tv = createHeaderFieldView();
                                tv.setTag(R.id.id_quote_tag_fid, ci.m_arrFID.get(j));
                                tv.setTag(R.id.id_quote_tag_hit_cell, row);
                                tv.setTag(R.id.id_quote_tag_anchor_view, ll);
                                tv.setOnClickListener(this);
                                tv.setHAlignment(ci.m_arrAlign.get(j));
                                tv.setUIFont(FONT_INDEX_MULTI);
                                tv.setLineNum(ci.m_arrFID.size() >= 2 ? lineNum : (lineNum * 2));

                                int column_h = mFieldHeight;
                                if (column_h == -1) {
                                    column_h = LayoutParams.WRAP_CONTENT;
                                }

                                ll.addView(tv,
                                    new LinearLayout.LayoutParams(
                                        ci.m_arrFID.get(0) == 99999
                                            ? mUpDownSignWidth
                                            : ci.m_nWidth, column_h));
                                holder.mColumnList.add(tv);
                            }
                        }
                        // 如果是 chartview 就不需要加入 上方 或 下方
                        if (isChartView) {
                            // The column container of a chart column is not added to the header;
                            // the chart view in chartContainer takes its place.
                            continue;
                        }
                        linearLayoutParam =
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        linearLayoutParam.setMargins(ci.m_leftPading, 0, mFieldPadding, 0);
                        holder.mHeaderLayout.addView(ll, linearLayoutParam);
                    }
                }

                // 報價資訊 下半部的顯示
                if (mInfoColumnInfo != null) {
                    // Computed once, since the height is the same for every info column.
                    int column_h = mFieldHeight;
                    if (column_h == -1) {
                        column_h = LayoutParams.WRAP_CONTENT;
                    }
                    for (ColumnInfo ci : mInfoColumnInfo) {
                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        // Shared by all views of the column; unlike the single-row case, no
                        // margins go on the fields themselves, only on the container at the end of
                        // the column.
                        LinearLayout.LayoutParams linearLayoutParam1 =
                            new LinearLayout.LayoutParams(ci.m_nWidth, column_h);
                        // 顯示對應的欄位
                        for (int j = 0; j < ci.m_arrFID.size(); j++) {
                            FieldTextView tv = createInfoFieldView();
                            int fid = ci.m_arrFID.get(j);
                            if (fid == 8 || fid == 9) {
                                tv.setFillBackgroundEnable(true);
                            }
                            tv.setTag(R.id.id_quote_tag_fid, Integer.valueOf(fid));
                            tv.setTag(R.id.id_quote_tag_hit_cell, row);
                            // No anchor tag is set for multi-mode info fields, so clicks on them
                            // reach the listener with a null anchorView.
                            tv.setOnClickListener(this);
                            tv.setHAlignment(ci.m_arrAlign.get(j));
                            tv.setUIFont(FONT_INDEX_MULTI);
                            holder.mColumnList.add(tv);
                            // A one-FID column gets twice lineNum, so its single view takes up the
                            // height of two stacked views.
                            tv.setLineNum(ci.m_arrFID.size() >= 2 ? lineNum : (lineNum * 2));
                            ll.addView(tv, linearLayoutParam1);
                        }
                        linearLayoutParam1 =
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        linearLayoutParam1.setMargins(ci.m_leftPading, 0, mFieldPadding, 0);
                        holder.mInfoLayout.addView(ll, linearLayoutParam1);
                    }
                }

                // Single settle background at index 0, as in single mode.
                LinearLayout headerSettleBG =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_header_settle_bg);
                holder.mSettleBGViewList.add(headerSettleBG);
                row.setTag(holder);
                break;

            // Shows two symbols per list row as side-by-side cells in the header container. Each
            // cell adds up to four views to mColumnList, and the second cell's views come after
            // the first cell's, which is how bindRowData's running index reaches the second
            // symbol.
            case TYPE_GRID_ROW:
                row = mLayoutInflater.inflate(R.layout.layout_quote_info_row, null);
                holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
                holder.mColumnList = new ArrayList<FieldTextView>();
                holder.mPriceChangeList = new ArrayList<ImageView>();
                holder.mSettleBGViewList = new ArrayList<View>();
                holder.mHeaderSettleHintTextList = new ArrayList<AutoFitTextView>();
                holder.mInfoSettleHintTextList = new ArrayList<AutoFitTextView>();
                holder.mHeaderLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_header_container);
                holder.mInfoLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_info_row_info_container);
                holder.mHsv =
                    (QuoteHorizontalScrollView) row.findViewById(R.id.id_quote_info_row_hsv);
                holder.mHsv.setPadingEnabled(mEnableFieldScroll);
                holder.mHsv.setOnScrollListener(this.mContentScrollListener);
                holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);

                // The info container and horizontal scroll view are not used in grid mode.
                holder.mInfoLayout.setVisibility(View.GONE);
                holder.mHsv.setVisibility(View.GONE);

                // Equal weights of 1 give the two cells equal shares of the row width.
                LinearLayout.LayoutParams leftParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1f);
                LinearLayout.LayoutParams rightParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1f);
                float gridMargin =
                    ThemeManager.getInstance().getDimension(R.dimen.dimen_quotelistview_grid_mode_margin);
                // For example, a margin of 10.0 gives a half margin of 5. The left cell gets
                // (10,5,5,5) and the right cell (5,5,10,5), so the gap between cells is 5+5 = 10,
                // the same as the outer edges.
                int halfGridMargin = Math.round(gridMargin / 2f);
                leftParams.setMargins(Math.round(gridMargin), halfGridMargin, halfGridMargin, halfGridMargin);
                rightParams.setMargins(halfGridMargin, halfGridMargin, Math.round(gridMargin), halfGridMargin);

                // 每列顯示兩個商品格
                for (int i = 0; i < 2; i++) {
                    RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(
                        R.layout.layout_quote_info_row_grid, null);
                    layout.setBackgroundColor(mRowColorPair.background);
                    // The tag is the cell index, 0 or 1.
                    layout.setTag(Integer.valueOf(i));

                    FieldTextView refreshView =
                        (FieldTextView) layout.findViewById(R.id.id_quote_info_row_grid_refresh);
                    // The refresh view's width is set before the cell is attached, so the first
                    // layout pass already uses the sign width.
                    refreshView.getLayoutParams().width = mUpDownSignWidth;
                    FieldTextView dispName =
                        (FieldTextView) layout.findViewById(R.id.id_quote_info_row_grid_disp_name);
                    FieldTextView priceView =
                        (FieldTextView) layout.findViewById(R.id.id_quote_info_row_grid_price);
                    FieldTextView priceChangeView =
                        (FieldTextView) layout.findViewById(R.id.id_quote_info_row_grid_price_change);

                    AutoFitTextView headerHintText = (AutoFitTextView) layout
                        .findViewById(R.id.id_quote_info_row_grid_header_hint_text);
                    // Hint sizes come from theme font indices 7 and 3.
                    TextStyle headerHintStyle = UITheme.getFont(7);
                    headerHintText.setTextSize(headerHintStyle.unit, headerHintStyle.size);

                    AutoFitTextView infoHintText = (AutoFitTextView) layout
                        .findViewById(R.id.id_quote_info_row_grid_info_hint_text);
                    infoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);
                    TextStyle infoHintStyle = UITheme.getFont(3);
                    infoHintText.setTextSize(infoHintStyle.unit, infoHintStyle.size);

                    // Both lists are indexed by cell, which updateHintText addresses with
                    // eachSymbolIdx 0 or 1.
                    holder.mHeaderSettleHintTextList.add(headerHintText);
                    holder.mInfoSettleHintTextList.add(infoHintText);

                    // The price change image is eight sign widths wide, pinned to the cell's top
                    // left, and its bottom lines up with the refresh view.
                    ImageView gridPriceChangeImage = new ImageView(mContext);
                    RelativeLayout.LayoutParams gridImageParams =
                        new RelativeLayout.LayoutParams(mUpDownSignWidth * 8, LayoutParams.MATCH_PARENT);
                    gridImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    gridImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    gridImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_quote_info_row_grid_refresh);
                    holder.mPriceChangeList.add(gridPriceChangeImage);
                    layout.addView(gridPriceChangeImage, gridImageParams);

                    // Per-cell settle backgrounds: index 0 serves the first symbol and index 1 the
                    // second one in bindRowData.
                    holder.mSettleBGViewList.add(layout.findViewById(R.id.id_quote_info_row_grid_settle_bg));

                    if (this.mTitleColumnInfo != null) {
                        // Title columns map to these four views by position, and only each
                        // column's first FID and alignment are used. With three title columns the
                        // price change view gets no tag and is left out of mColumnList; more than
                        // four columns would index beyond the array.
                        FieldTextView[] gridViews = {refreshView, dispName, priceView, priceChangeView};
                        for (int j = 0; j < this.mTitleColumnInfo.size(); j++) {
                            ColumnInfo ci = this.mTitleColumnInfo.get(j);
                            int fid = ci.m_arrFID.get(0);
                            if (fid == 8 || fid == 9) {
                                gridViews[j].setFillBackgroundEnable(true);
                            }
                            gridViews[j].setTag(R.id.id_quote_tag_fid, Integer.valueOf(fid));
                            gridViews[j].setTag(R.id.id_quote_tag_hit_cell, layout);
                            gridViews[j].setTag(R.id.id_quote_tag_anchor_view, layout);
                            gridViews[j].setOnClickListener(this);
                            gridViews[j].setHAlignment(ci.m_arrAlign.get(0));
                            // The first view gets 3.4 lines and the others 1.7.
                            gridViews[j].setLineNum(j == 0 ? LINE_NUM_GRID : 1.7f);
                            gridViews[j].setUIFont(FONT_INDEX_GRID);
                            holder.mColumnList.add(gridViews[j]);
                        }
                    }
                    // Cell 0 takes the left margins and cell 1 the right margins.
                    holder.mHeaderLayout.addView(layout, i == 0 ? leftParams : rightParams);
                }
                row.setTag(holder);
                break;

            case TYPE_SUBTITLE_ROW:
                // Subtitle widths add up the data columns plus padding on both sides. For example,
                // columns of 100 and 80 px with a padding of 3 give 106 + 86 = 192 px.
                int headerWidth = 0;
                if (mTitleColumnInfo != null) {
                    for (ColumnInfo ci : mTitleColumnInfo) {
                        headerWidth += ci.m_nWidth + (mFieldPadding * 2);
                    }
                }

                int infoWidth = 0;
                if (mInfoColumnInfo != null) {
                    for (ColumnInfo ci : mInfoColumnInfo) {
                        infoWidth += ci.m_nWidth + (mFieldPadding * 2);
                    }
                }

                // Only mSymbolIdxDefFields is created here, so mColumnList stays null. bindRowData
                // handles a subtitle through its name check before it touches the columns.
                row = mLayoutInflater.inflate(R.layout.layout_quote_subtitle_row, null);

                holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
                holder.mRootView =
                    (RelativeLayout) row.findViewById(R.id.id_quote_subtitle_row_root);
                holder.mRootView.setBackgroundColor(mRowSubtitlePair.background);
                holder.mSubtitleImage = row.findViewById(R.id.id_quote_subtitle_row_icon);
                holder.mSubtitle =
                    (UIFontTextView) row.findViewById(R.id.id_quote_subtitle_row_name);
                holder.mSubtitleCenterText =
                    (UIFontTextView) row.findViewById(R.id.id_quote_subtitle_row_name_center_text);
                holder.mHeaderLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_subtitle_row_header_container);
                holder.mInfoLayout =
                    (LinearLayout) row.findViewById(R.id.id_quote_subtitle_row_info_container);
                holder.mHsv =
                    (QuoteHorizontalScrollView) row.findViewById(R.id.id_quote_subtitle_row_hsv);
                holder.mHsv.setOnScrollListener(this.mContentScrollListener);
                holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);

                // One text view per side, sized to the total width of the header columns and of
                // the info columns.
                FieldTextView lFv = new FieldTextView(mContext);
                lFv.setUIFont(FONT_INDEX_SINGLE);
                lFv.setLineNum(LINE_NUM_SINGLE);

                LinearLayout.LayoutParams tLp =
                    new LinearLayout.LayoutParams(headerWidth, LayoutParams.WRAP_CONTENT);
                holder.mHeaderLayout.addView(lFv, tLp);

                LinearLayout.LayoutParams iLp =
                    new LinearLayout.LayoutParams(infoWidth, LayoutParams.WRAP_CONTENT);
                FieldTextView rFv = new FieldTextView(mContext);
                rFv.setLineNum(LINE_NUM_SINGLE);
                rFv.setUIFont(FONT_INDEX_SINGLE);
                holder.mInfoLayout.addView(rFv, iLp);
                row.setTag(holder);
                break;

            // Delegates to MultiSymbolInfoRow, which builds its own views for mSymbolCount
            // symbols. The row's tag is that object rather than a Holder, so getView, bindView and
            // refreshRow read it instead, and the holder passed in goes unused.
            case TYPE_MULTI_SYMBOL_SINGLE_ROW:
                MultiSymbolInfoRow infoRow = new MultiSymbolInfoRow(mContext, mSymbolCount);
                infoRow.setContentScrollListener(mContentScrollListener);
                infoRow.setHScrollViewTouchListener(mHScrollViewTouchListener);
                infoRow.setUpDownSignWidth(mUpDownSignWidth);
                infoRow.setTitleColumnInfo(this.mTitleColumnInfo);
                infoRow.setInfoColumnInfo(this.mInfoColumnInfo);
                infoRow.setShowSymbolStatus(mShowSymbolStatus);
                infoRow.setEnableHintText(mEnableHintText);
                infoRow.setRowColorPair(mRowColorPair);
                infoRow.setOnFieldClickListener(this);
                // Configuration is passed in before setupViews, so the row builds its views with
                // these settings.
                infoRow.setupViews();
                row = infoRow.getView();
                row.setTag(infoRow);
                break;

            default:
                break;
        }
        return row;
    }

    /**
     * Binds one list position to a row built by createRowView for the same viewType.
     */
    protected void bindView(final Holder holder, final View row, final int viewType, 
    		final int position) {
        switch (viewType) {
            case TYPE_SINGLE_ROW:
            case TYPE_MULTI_ROW:
                // Even positions use the pair's foreground color and odd ones its background;
                // onClick's posted runnable restores the same rule after a highlight.
                holder.mRootView.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground
                    : mRowColorPair.background);
                // Runs before binding so a recycled row shows the same horizontal offset as the
                // others.
                updateHorizontalScroll(holder);
                // Single-symbol modes read the source row at the list position itself.
                bindRowData(holder, position, mDataEntry.getRow(position));
                // These tags let scroll and click handling map the view back to its position.
                holder.mHsv.setTag(position);
                holder.mInfoLayout.setTag(R.id.id_quote_tag_data_index, position);
                break;

            case TYPE_GRID_ROW:
                // Passes the source index of the first symbol, so fields in both cells are tagged
                // with source positions. The second cell reads position * mSymbolCount + 1 inside
                // bindRowData.
                TradeDataSource schema = mDataEntry.getRow(mSymbolCount * position);
                bindRowData(holder, position * mSymbolCount, schema);
                break;

            case TYPE_SUBTITLE_ROW:
                // Name from the list row's first source row; getItemViewType chose the subtitle
                // type from that same row.
                holder.mSubtitle.setText(mDataEntry.getRow(position * mSymbolCount).getName());
                break;

            case TYPE_MULTI_SYMBOL_SINGLE_ROW:
                MultiSymbolInfoRow infoRow = (MultiSymbolInfoRow) row.getTag();
                infoRow.setShowSymbolStatus(mShowSymbolStatus);
                // For example, list position 3 with two symbols per row starts binding at source
                // index 6.
                infoRow.bindSymbols(mDataEntry, mSymbolCount * position);
                infoRow.setSymbolBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground
                    : mRowColorPair.background);
                break;
        }
    }

    /**
     * Update the horizontal scroll
     * 
     * @param holder
     */
    protected void updateHorizontalScroll(Holder holder) {
        // Copies the shared scroll offset into a recycled row: a row at 0 while the listener
        // reports 120 is moved to 120. Rows already at that offset are left as they are.
        if (mContentScrollListener != null
            && holder.mHsv.getScrollX() != mContentScrollListener.getScrollX()) { // 只建立水平滑動
            holder.mHsv.onOverScrolled(mContentScrollListener.getScrollX(), 0, true, true);
        }
    }

    /**
     * Creates a row on first use and reuses convertView otherwise. Either way, bindView then fills
     * it for this position.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final int type = getItemViewType(position);
        final Holder holder;

        if (row == null) {
            // Keeps the first parent, so getRowView works only after at least one row has been
            // created.
            if (mListView == null) {
                mListView = (ListView) parent;
            }
            holder = new Holder();
            // Most createRowView cases replace this list with a new one of their own.
            holder.mSymbolIdxDefFields = new ArrayList<SymbolIdxDefField>();
            row = createRowView(holder, type);
        } else {
            // For view type 7 the tag is not cast and null is passed to bindView. Of bindView's
            // cases, only the multi-symbol one works without a holder, because it reads its row
            // object from the tag.
            if (type == 7) {
                holder = null;
            } else {
                holder = (Holder) row.getTag();
            }
        }

        bindView(holder, row, type, position);
        return row;
    }

    /**
     * Bind a dataview to this holder.
     */
    protected void bindRowData(final Holder holder, int position, TradeDataSource schema) {

        // Null schemas and rows that have no column views are left untouched.
        if (schema == null) {
            return;
        }

        // A named source row is drawn as a subtitle: only its name is set, and the method returns
        // before any field binding.
        if (schema.getName() != null && !schema.getName().equals("")) {
            holder.mSubtitle.setText(mDataEntry.getRow(position).getName());
            return;
        }

        if (holder.mColumnList == null) {
            return;
        }

        // Cleared so that index 0, and in grid mode index 1, match the symbols bound in this call;
        // each bound symbol adds its field 999.
        holder.mSymbolIdxDefFields.clear();

        // Grid rows bind up to two source rows, at position and at position + 1, into the two
        // cells.
        if (mCurrentRowMode == TYPE_GRID_ROW) {
            if (schema != null && !schema.isEnabled()) {
                // 存放出此row所對應symbolidx
                holder.mSymbolIdxDefFields.add((SymbolIdxDefField) schema.getField(999));
                int nStartIndex = 0;
                // The returned index points just past the first cell's views, where the second
                // cell's views start.
                nStartIndex =
                    fillColumnValues(mTitleColumnInfo, holder, schema, nStartIndex, position);
                // 依商品狀態更新背景
                if (holder.mSettleBGViewList != null && holder.mSettleBGViewList.size() > 0) {
                    updateRowBackground(holder.mSettleBGViewList.get(0), schema.getSchema(), schema);
                }

                updateHintText(mCurrentRowMode, holder, schema.getSchema(), schema, 0);

                // 判斷是否還有下一筆可以顯示
                schema = mDataEntry.getRow(position + 1);
                // The second symbol at position + 1 is bound only when it exists and is disabled,
                // the same test used for the first one.
                if (schema != null && !schema.isEnabled()) {
                    SymbolIdxDefField sif1 =
                        (SymbolIdxDefField) schema.getField(999);
                    holder.mSymbolIdxDefFields.add(sif1);

                    nStartIndex =
                        fillColumnValues(mTitleColumnInfo, holder, schema, nStartIndex, position
                            + 1);
                    // 依商品狀態更新背景
                    if (holder.mSettleBGViewList != null && holder.mSettleBGViewList.size() > 1) {
                        updateRowBackground(holder.mSettleBGViewList.get(1), schema.getSchema(),
                            schema);
                    }
                    updateHintText(mCurrentRowMode, holder, schema.getSchema(), schema, 1);
                } else {
                    // Hides the second cell starting at its first view, and returns before the
                    // price change images are hidden.
                    applyColumnVisibility(mTitleColumnInfo, holder, nStartIndex);
                    return;
                }
            } else {
                int nStartIndex = 0;
                // Without a first symbol, both cells are hidden; the second call starts where the
                // first one stopped.
                nStartIndex = applyColumnVisibility(mTitleColumnInfo, holder, nStartIndex);
                nStartIndex = applyColumnVisibility(mTitleColumnInfo, holder, nStartIndex);

                // Invalid state is passed in for both cells, since there is no source row to read
                // it from.
                updateHintText(mCurrentRowMode, holder, SettleState.Invalid, schema, 0);
                updateHintText(mCurrentRowMode, holder, SettleState.Invalid, schema, 1);
                return;
            }
        } else {
            // Single and multi modes bind the title columns, then the info columns, on one running
            // index.
            if (schema != null && !schema.isEnabled()) {
                // 存放出此row所對應symbolidx
                holder.mSymbolIdxDefFields.add((SymbolIdxDefField) schema.getField(999));
                int nStartIndex = 0;
                nStartIndex =
                    fillColumnValues(mTitleColumnInfo, holder, schema, nStartIndex, position);
                nStartIndex =
                    fillColumnValues(mInfoColumnInfo, holder, schema, nStartIndex, position);
                // 依商品狀態更新背景
                if (holder.mSettleBGViewList != null && holder.mSettleBGViewList.size() > 0) {
                    updateRowBackground(holder.mSettleBGViewList.get(0), schema.getSchema(), schema);
                }

                updateHintText(mCurrentRowMode, holder, schema.getSchema(), schema, 0);

                //顯示交易狀態
                if (mEnableHintText) {
                    // Runs after updateHintText, so the header hint ends up VISIBLE even when
                    // updateHintText hid it; its text stays as updateHintText left it, and its
                    // background follows the settle state.
                    holder.mHeaderHintText.setVisibility(View.VISIBLE);

                    updateRowBackground(holder.mHeaderHintText, schema.getSchema(), schema);
                }
            } else {
                // The empty row's views are hidden without new field values being set, so stale
                // text stays in views made INVISIBLE.
                int nStartIndex = 0;
                // Title columns are hidden before info columns, in the same order in which
                // createRowView added them, so the indices line up with mColumnList.
                nStartIndex = applyColumnVisibility(mTitleColumnInfo, holder, nStartIndex);
                nStartIndex = applyColumnVisibility(mInfoColumnInfo, holder, nStartIndex);

                updateHintText(mCurrentRowMode, holder, SettleState.Invalid, schema, 0);
                return;
            }
        }

        // Reached only after a full bind of enabled data, not after any of the early returns
        // above.
        if (holder.mPriceChangeList != null) {
            for (View v : holder.mPriceChangeList) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新提示文字
     * @param rowMode 列顯示模式
     * @param holder 列的 Holder
     * @param schemaFormat 商品的結算狀態
     * @param schema 商品資料
     * @param eachSymbolIdx 此配置項屬於第幾個商品
     */
    private void updateHintText(int rowMode, Holder holder, SettleState schemaFormat, 
    		TradeDataSource schema, int eachSymbolIdx) {
        // Chooses the hint text, then decides whether it goes in the header hint or in the info
        // hint. Grid rows address the per-cell lists by eachSymbolIdx; other rows use the holder's
        // single hint views.
        if (mEnableHintText) {
            String hintText = null;
            boolean fallbackToSymbolId = false;

            // Status lookups run only when symbol status display is on or the symbol has stopped
            // trading. Otherwise the text is blank and falls through to the symbol id.
            if (mShowSymbolStatus || schemaFormat == SettleState.StopTrading) {
                if (schema != null) {
                    // First choice: the trade state text from field 12, when that field holds a
                    // value that is not blank.
                    Field statusField = schema.getField(12);
                    if (statusField != null
                        && !QuoteFormatUtil.isBlankValue(statusField.value)) {
                        hintText = TradeStatusText.getTradeStateText(mContext, statusField.value,
                            true);
                    }
                }

                if (DjHelper.isNullOrEmpty(hintText)) {
                    // Second choice: the settlement text for the state passed in.
                    hintText = TradeStatusText.getSettlementText(mContext, schemaFormat, true);
                }

                if (DjHelper.isNullOrEmpty(hintText) && schema != null) {
                    // Third choice: the symbol status code picked from field 6015, turned into
                    // text when it is not blank.
                    Field symbolStatusField = schema.getField(6015);
                    if (symbolStatusField != null) {
                        String symbolStatusCode =
                            QuoteFormatUtil.pickSymbolStatus(symbolStatusField.value);
                        if (!QuoteFormatUtil.isBlankValue(symbolStatusCode)) {
                            hintText =
                                TradeStatusText.getSymbolStatusText(mContext,
                                    symbolStatusCode, true);
                        }
                    }
                }

                // A filtered row drops any status text found above, which leads to the symbol id
                // fallback below.
                if (schema != null && schema.isFiltered()) {
                    hintText = "";
                }
            } else {
                hintText = "";
            }

            // fallbackToSymbolId becomes true only when QuoteUtils returns a non-empty id.
            if (DjHelper.isNullOrEmpty(hintText) && schema != null) {
                hintText = QuoteUtils.getTradeSymbolId(schema);
                fallbackToSymbolId = !DjHelper.isNullOrEmpty(hintText);
            }

            // Stopped trading and symbol id text go in the info hint, with the header hint blanked
            // and made INVISIBLE. Other text goes in the header hint, with the info hint made
            // INVISIBLE. For example, status display off in a normal state gives a blank text,
            // then a non-empty symbol id, which is shown in the info hint.
            if (schemaFormat == SettleState.StopTrading || fallbackToSymbolId) {
                if (rowMode == TYPE_GRID_ROW) {
                    if (holder.mHeaderSettleHintTextList != null
                        && holder.mHeaderSettleHintTextList.size() > eachSymbolIdx) {
                        holder.mHeaderSettleHintTextList.get(eachSymbolIdx).setText("");
                        holder.mHeaderSettleHintTextList.get(eachSymbolIdx)
                            .setVisibility(View.INVISIBLE);
                    }

                    if (holder.mInfoSettleHintTextList != null
                        && holder.mInfoSettleHintTextList.size() > eachSymbolIdx) {
                        holder.mInfoSettleHintTextList.get(eachSymbolIdx).setVisibility(
                            View.VISIBLE);
                        holder.mInfoSettleHintTextList.get(eachSymbolIdx).setText(hintText);
                    }
                } else {
                    if (holder.mHeaderHintText != null) {
                        holder.mHeaderHintText.setText("");
                        holder.mHeaderHintText.setVisibility(View.INVISIBLE);
                    }

                    if (holder.mInfoHintText != null) {
                        holder.mInfoHintText.setVisibility(View.VISIBLE);
                        holder.mInfoHintText.setText(hintText);
                    }
                }
            } else {
                // The size checks cover holders whose hint lists are missing or shorter than the
                // cell index.
                if (rowMode == TYPE_GRID_ROW) {
                    if (holder.mHeaderSettleHintTextList != null
                        && holder.mHeaderSettleHintTextList.size() > eachSymbolIdx) {
                        holder.mHeaderSettleHintTextList.get(eachSymbolIdx).setVisibility(
                            View.VISIBLE);
                        holder.mHeaderSettleHintTextList.get(eachSymbolIdx).setText(hintText);
                    }

                    if (holder.mInfoSettleHintTextList != null
                        && holder.mInfoSettleHintTextList.size() > eachSymbolIdx) {
                        holder.mInfoSettleHintTextList.get(eachSymbolIdx).setVisibility(
                            View.INVISIBLE);
                        holder.mInfoSettleHintTextList.get(eachSymbolIdx).setText("");
                    }
                } else {
                    if (holder.mHeaderHintText != null) {
                        holder.mHeaderHintText.setVisibility(View.VISIBLE);
                        holder.mHeaderHintText.setText(hintText);
                    }

                    if (holder.mInfoHintText != null) {
                        holder.mInfoHintText.setVisibility(View.INVISIBLE);
                        holder.mInfoHintText.setText("");
                    }
                }
            }
        } else {
            // With hint text off, grid hints become INVISIBLE, which keeps the cell's layout,
            // while row hints become GONE and free their space.
            if (rowMode == TYPE_GRID_ROW) {
                if (holder.mHeaderSettleHintTextList != null
                    && holder.mHeaderSettleHintTextList.size() > eachSymbolIdx) {
                    holder.mHeaderSettleHintTextList.get(eachSymbolIdx).setVisibility(
                        View.INVISIBLE);
                }

                if (holder.mInfoSettleHintTextList != null
                    && holder.mInfoSettleHintTextList.size() > eachSymbolIdx) {
                    holder.mInfoSettleHintTextList.get(eachSymbolIdx).setVisibility(View.INVISIBLE);
                }
            } else {
                if (holder.mHeaderHintText != null) {
                    holder.mHeaderHintText.setVisibility(View.GONE);
                }

                if (holder.mInfoHintText != null) {
                    holder.mInfoHintText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新背景。可以控制是否按照商品狀態改變列的背景
     * @param view 要更新背景的 View
     * @param schemaFormat 商品的結算狀態
     * @param schema 商品資料
     */
    protected void updateRowBackground(View view, SettleState schemaFormat,
    		TradeDataSource schema) {
        // With status display off and a state other than StopTrading, the view loses any
        // background resource or color.
        if (!mShowSymbolStatus && schemaFormat != SettleState.StopTrading) {
            view.setBackgroundResource(0);
            return;
        }

        // A null state leaves the background unchanged.
        if (schemaFormat != null) {
            // -1 is the default that QuoteFormatUtil returns when the state has no trading status
            // code.
            int tradingStatusCode = QuoteFormatUtil.getTradingStatusCode(schemaFormat, -1);

            if (view != null) {
                if (tradingStatusCode != -1) {
                    // A known code takes its background from the theme's field color for that
                    // code.
                    ColorPair colorPair = getColorPair(tradingStatusCode);
                    if (colorPair != null) {
                        view.setBackgroundColor(colorPair.background);
                    }
                } else {
                    // With no trading code, the symbol status color from field 6015 is tried, and
                    // the background is cleared when there is none.
                    int color = getSymbolStatusColor(schema);
                    if (color != -1) {
                        view.setBackgroundColor(color);
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    /**
     * Looks up the theme field color whose index is the trading status code.
     */
    private ColorPair getColorPair(int tradingStatusCode) {
        return UITheme.getFieldColor(tradingStatusCode);
    }

    /**
     * Returns -1 when field 6015 is missing, blank, or holds a code other than "1" or "2"; those
     * two codes map to the alerting and attention color resources.
     */
    private int getSymbolStatusColor(TradeDataSource schema) {
        int symbolStatusColorId = -1;
        Field symbolStatusField = schema.getField(6015);
        if (symbolStatusField != null) {
            String statusCode = QuoteFormatUtil.pickSymbolStatus(symbolStatusField.value);
            if (!QuoteFormatUtil.isBlankValue(statusCode)) {
                if ("1".equals(statusCode)) {
                    symbolStatusColorId =
                        ViewUtils.getColor(mContext, R.color.symbol_status_alerting);
                } else if ("2".equals(statusCode)) {
                    symbolStatusColorId =
                        ViewUtils.getColor(mContext, R.color.symbol_status_attention);
                }
            }
        }
        return symbolStatusColorId;
    }

    /**
     * Hides the views for col_info starting at nStartIndex and returns the index just after them,
     * so calls can be chained the same way as fillColumnValues. In grid mode the parent of the
     * first view is hidden as well, which is how a cell without a symbol disappears.
     */
    protected int applyColumnVisibility(List<ColumnInfo> col_info, Holder holder, int nStartIndex) {
        if (mCurrentRowMode == TYPE_GRID_ROW) {
            if (nStartIndex < holder.mColumnList.size()) {
                View first = holder.mColumnList.get(nStartIndex);

                if (first != null) {
                    ViewParent prent = first.getParent();

                    if (prent != null) {
                        View v = (View) prent;
                        v.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }

        // A null column list hides nothing more and returns the start index, so a following
        // chained call starts at the same place.
        if (col_info == null) {
            return nStartIndex;
        }

        int index = nStartIndex;

        for (ColumnInfo ci : col_info) {
            // The loop stops at the end of mColumnList even if the column lists name more FIDs
            // than there are views.
            for (int j = 0; j < ci.m_arrFID.size() && index < holder.mColumnList.size(); j++) {
                if (holder.mColumnList != null && holder.mColumnList.size() != 0) {
                    FieldTextView FieldTextView = holder.mColumnList.get(index);
                    if (FieldTextView != null) {
                        // Fields configured as visible become INVISIBLE and keep their space,
                        // while hidden ones become GONE. For example, a column with visibility
                        // [true, false] ends as INVISIBLE, GONE.
                        FieldTextView.setVisibility(ci.m_arrVisible.get(j) ? View.INVISIBLE
                            : View.GONE);
                    }
                }
                index++;
            }
        }
        return index;
    }

    /**
     * 填充報價欄位
     *
     * @param col_info
     * @param holder
     * @param schema
     * @param startIndexInFieldArray
     * @param position
     * @return
     */
    protected int fillColumnValues(List<ColumnInfo> col_info, Holder holder, TradeDataSource schema,
        int startIndexInFieldArray, int position) {

        // Makes a grid cell visible again if an earlier bind of the same recycled row hid it.
        if (mCurrentRowMode == TYPE_GRID_ROW) {
            if (startIndexInFieldArray < holder.mColumnList.size()) {
                View first = holder.mColumnList.get(startIndexInFieldArray);

                if (first != null) {
                    ViewParent prent = first.getParent();
                    if (prent != null) {
                        View v = (View) prent;
                        if (v.getVisibility() != View.VISIBLE) {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        if (col_info == null) {
            return startIndexInFieldArray;
        }

        // Holds the color of the last FID 2 value seen in this call, so a later FID 1 view gets
        // the same background.
        int nLastFilterColor = -1;

        // Stops the fill at the end of the holder's views.
        final int cLen = holder.mColumnList.size();
        // Running index into mColumnList; it starts at the caller's offset and is returned so the
        // next column list continues from it.
        int nCIIndex = startIndexInFieldArray;
        // Stays true unless some bound field is configured as visible.
        boolean allColumnsHidden = true;

        for (int i = 0, size = col_info.size(); i < size; i++) {
            ColumnInfo ci = col_info.get(i);
            // The loop length comes from m_arrFID while the FID is read from mFieldArray, so
            // mFieldArray needs at least as many entries.
            for (int j = 0; j < ci.m_arrFID.size() && nCIIndex < cLen; ++j) {
                int fid = ci.mFieldArray[j];
                // ---------------- 圖表類別 略過不處理 ----------------
                if (fid == 30000) {
                    // Skipped without advancing nCIIndex, which matches multi mode, where FID
                    // 30000 adds no view to mColumnList.
                    continue;
                }
                Field fieldValue = schema.getField(fid);
                FieldTextView FieldTextView = holder.mColumnList.get(nCIIndex);
                // FID 2 takes the theme background for value colors 12, 13 and 19, and background
                // 0 for other colors. For example, a color of 13 paints both this view and a later
                // FID 1 view with field color 13.
                if (fid == 2) {
                    // ------------------ 過濾背景 ------------------  
                    if (fieldValue != null) {
                        if (fieldValue.color == 12 || fieldValue.color == 13
                            || fieldValue.color == 19) {
                            FieldTextView.setBackgroundColor(UITheme.getFieldColor(fieldValue.color).background);
                        } else {
                            FieldTextView.setBackgroundColor(0);
                        }
                        nLastFilterColor = fieldValue.color;
                    }
                } else if (fid == 1) {
                    if (nLastFilterColor == 12 || nLastFilterColor == 13
                        || nLastFilterColor == 19) {
                        FieldTextView.setBackgroundColor(UITheme.getFieldColor(nLastFilterColor).background);
                    } else {
                        FieldTextView.setBackgroundColor(0);
                    }
                }

                // A null field value is passed on as it is; FieldTextView decides how to show it.
                FieldTextView.setField(fieldValue);
                FieldTextView.setVisibility(ci.m_arrVisible.get(j) ? View.VISIBLE : View.GONE);
                // 存放資料位置與欄位代碼,供外部取得哪個欄位被點選使用
                FieldTextView.setTag(R.id.id_quote_tag_data_index, new Integer(position));
                // Records the source position and FID, which onClick reads back to tell the
                // listener which field was tapped.
                FieldTextView.setTag(R.id.id_quote_tag_fid, new Integer(fid));

                ++nCIIndex;
                
                // 停止交易時隱藏漲跌符號
                if (fid == 99999) {
                    // Overrides the visibility set just above, so FID 99999 follows the settle
                    // state rather than the column configuration.
                    FieldTextView.setVisibility(
                        schema.getSchema() == SettleState.StopTrading ? View.INVISIBLE
                            : View.VISIBLE);
                }
                if (ci.m_arrVisible.get(j)) {
                    allColumnsHidden = false;
                }
                // Called after the view holds its value, tags and visibility, so a subclass can
                // adjust the finished view.
                onBindField(FieldTextView, fieldValue, fid, position);
            }
        }

        // 所有欄位皆隱藏時, 隱藏第一個欄位
        if (col_info == mInfoColumnInfo && allColumnsHidden) {
            // When every info field is configured hidden, the first one is set INVISIBLE instead
            // of GONE, so the info area keeps that view's space.
            if (!(startIndexInFieldArray >= holder.mColumnList.size())) {
                View first = holder.mColumnList.get(startIndexInFieldArray);
                if (first != null) {
                    first.setVisibility(View.INVISIBLE);
                }
            }
        }

        return nCIIndex;
    }

    /**
     * Empty hook called for each bound field.
     */
    protected void onBindField(FieldTextView fieldTextView, Field field, int fid, int position) {
    }

    /**
     * Read when rows are created and bound. A recycled row's views were built from the list in use
     * at creation, so changing it means the rows must be rebuilt.
     */
    public void setTitleColumnInfo(List<ColumnInfo> infoList) {
        mTitleColumnInfo = infoList;
    }

    public void setTitleKeyId(String keyId) {
        mTitleKeyID = keyId;
    }

    public void setInfoColumnInfo(List<ColumnInfo> infoList) {
        mInfoColumnInfo = infoList;
    }

    /**
     * Does not notify observers; the caller has to call notifyDataSetChanged.
     */
    public void setDataEntry(PagedRowSource entry) {
        mDataEntry = entry;
    }

    /**
     * 單一表格檢視更新.
     * 
     * @param position		資料的位置 (從0開始).
     */
    public void refreshRow(int position) {
        // position is a source row index. When the row is not on screen nothing is done.
        View row = this.getRowView(position);
        if (row != null) {
            if (mSymbolCount > 1) {
                // Aligns down to the first symbol of the list row, e.g. source 5 with two symbols
                // becomes 4.
                int offset = position % mSymbolCount;
                if (offset != 0) {
                    position -= offset;
                }
            }
            TradeDataSource schema = mDataEntry.getRow(position);

            // A multi-symbol row rebinds all its symbols from the aligned start.
            if (mCurrentRowMode == TYPE_MULTI_SYMBOL_SINGLE_ROW) {
                MultiSymbolInfoRow infoRow = (MultiSymbolInfoRow) row.getTag();
                infoRow.bindSymbols(mDataEntry, position);
            } else {
                Holder holder = (Holder) row.getTag();
                // For grid rows the aligned source index matches what bindView passes, so both
                // cells are rebound.
                bindRowData(holder, position, schema);
            }
        }
    }

    /**
     * Maps a source row index to the visible child of the ListView that shows it.
     */
    protected View getRowView(int position) {
        if (mListView == null) {
            return null;
        }
        // With one symbol per row, source 7 and first visible 4 give child 3.
        final int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int firstVisiblePositionIdx = position - firstVisiblePosition;
        final int ORDER_SIZE = QuoteUtils.toOrderSide(mCurrentRowMode);
        if (ORDER_SIZE > 1) {
            // With two symbols per row, source 7 gives list row floor(3.5) = 3, and first visible
            // 1 gives child 2.
            firstVisiblePositionIdx = (int) Math.floor(position / (float) ORDER_SIZE);
            firstVisiblePositionIdx = firstVisiblePositionIdx - mListView.getFirstVisiblePosition();
        }
        // ListView returns null for an index outside its attached children, so rows that have
        // scrolled off yield null.
        View row = mListView.getChildAt(firstVisiblePositionIdx);

        return row;
    }

    /**
     * Returns null when the row is not visible or its holder has no chart.
     */
    public TradeChartView getChartView(int position) {
        View row = this.getRowView(position);
        if (row == null) {
            return null;
        }
        Holder holder = (Holder) row.getTag();
        if (holder != null) {
            return holder.mTradeChartView;
        }
        return null;
    }

    /**
     * Indicates that the specified child view represented by the specified
     * position in the registered adapter has been clicked.
     *
     * @param view The view that is being clicked
     */
    @Override
    public void onClick (View view) {

        // Tags set in createRowView, bindView and fillColumnValues; a view may carry only some of
        // them.
        Object objectHitCellTag = view.getTag(R.id.id_quote_tag_hit_cell);
        Object objectAnchorViewTag = view.getTag(R.id.id_quote_tag_anchor_view);
        Object objectDataIndexTag = view.getTag(R.id.id_quote_tag_data_index);
        Object objectFidTag = view.getTag(R.id.id_quote_tag_fid);

        // A missing data index gives -1, and a missing FID gives 0.
        final int position = objectDataIndexTag ==null?-1:((Integer) objectDataIndexTag).intValue();
        final int fieldId = objectFidTag != null ? ((Integer) objectFidTag).intValue() : 0;

        final View hitCell = objectHitCellTag != null ? ((View) objectHitCellTag) : null;

        final View anchorView;
        // The clicked view is stored on the anchor, so the listener can tell which child of a
        // shared anchor was hit.
        if (objectAnchorViewTag != null && objectAnchorViewTag instanceof View) {
            anchorView = (View) objectAnchorViewTag;
            // 解決同子節點上多重子節點點擊偵測 , 並在特定行情取得多重商品屬性欄位. 如: 多重商品買、賣價
            anchorView.setTag(R.id.id_quote_tag_hit_view, view);
        } else {
            anchorView = null;
        }
        // 以點擊顏色標示被點選的列
        if (mEnableSelectSymbolHighlight && !(fieldId == 2
            || fieldId == 99999 || fieldId == 999)) {
            // Clicks on FIDs 2, 99999 and 999 do not highlight; a click without a FID tag,
            // reported as 0, still does.
            if (hitCell != null) {
                hitCell.setBackgroundColor(mRowHitColorPair.foreground);
            }
        }
   
        // The restore and the callback run later from the UI thread's message queue, after this
        // click handler has returned.
        view.post(new Runnable() {

            @Override
            public void run() {
                if (mEnableSelectSymbolHighlight && hitCell != null) {
                    // The restore repeats bindView's color rule, using the tagged position; grid
                    // cells go back to the plain background color.
                    if (mCurrentRowMode == TYPE_GRID_ROW) {
                        hitCell.setBackgroundColor(mRowColorPair.background);
                    } else {
                        hitCell.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground
                            : mRowColorPair.background);
                    }
                }

                // Checked when the runnable runs, not when the click happened.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onRowClick(hitCell, anchorView, position, fieldId);
                }
            }
        });
    }

    /**
     * Receives the hit row or cell, the anchor (possibly null), the source position (-1 without a
     * data index tag) and the FID (0 without a FID tag).
     */
    public interface OnRowClickListener {

        public void onRowClick(View hitCell, View anchorView, final int position, final int fieldId);
    }

    /**
     * Release owns reference.
     */
    public void release() {
        // After this, getCount returns 0, getRowView returns null, and clicks are no longer
        // forwarded.
        mOnItemClickListener = null;
        mDataEntry = null;
        mListView = null;
    }

    /**
     * Hook for subclasses; createRowView sets tags, fonts, alignment and listeners on the returned
     * view.
     */
    protected FieldTextView createHeaderFieldView() {
        return new FieldTextView(mContext);
    }
    /**
     * Hook for info field views, configured by createRowView the same way as header views.
     */
    protected FieldTextView createInfoFieldView() {
        return new FieldTextView(mContext);
    }
}

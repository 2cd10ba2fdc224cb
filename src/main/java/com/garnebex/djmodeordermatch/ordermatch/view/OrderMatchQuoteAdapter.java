/*
 * Shows order-match rows in a quote-style list. Each row is colored by its buy or sell side, and
 * its price cell is filled from the trade price source. A row whose summary has a second side
 * (mBS2 other than None) becomes view type 1 and uses multi-line column lists. Those lists are
 * built from the title table and field schema and matched to the template columns given to
 * setTitleColumnInfo and setInfoColumnInfo. The base class reads the shared mTitleColumnInfo and
 * mInfoColumnInfo fields, so getView and refreshRow point them at the multi-line or default lists
 * before each row is drawn. Each row keeps its cells in one flat list, title columns first, one
 * cell per field id, and every binding step walks the columns in that order to locate cells.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoreview.trade.query.BaseQuoteListView;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.trade.view.EntryRow;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every row lookup depends on mDataEntry being an EntryAdapter whose rows wrap MatchSummaryView
 * objects, because getMatchEntry casts on that basis.
 */
public class OrderMatchQuoteAdapter extends BaseQuoteListView {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Used as the prefix of the debug log lines written by buildMultiLineColumnInfo.
     */
    private String TAG = getClass().getSimpleName();

    protected EntryAgent mTradeQueryEntryAgent;

    /**
     * The three pairs are created on first use by applyRowColor and then cached for the adapter's
     * lifetime. Foreground and background of each pair hold the same theme color.
     */
    private ColorPair buyRowColorPair;
    private ColorPair sellRowColorPair;
    private ColorPair failRowColorPair;
    /**
     * Captured by the column setters and put back into the shared fields for default rows and
     * after refreshRow.
     */
    protected  List<ColumnInfo> defaultTitleColumnList;
    protected List<ColumnInfo> defaultInfoColumnList;

    /**
     * Multi-line variants of the column lists, swapped into the shared fields only while a type 1
     * row is drawn or refreshed.
     */
    protected List<ColumnInfo> multiLineTitleColumnList;
    protected List<ColumnInfo> multiLineInfoColumnList;

    /**
     * Set true after sendSymbolToTradeOrder posts a symbol. Nothing in this class resets it, so
     * callers clear it through the setter.
     */
    private boolean mIsChangeToSymbolController;

    /**
     * When true, fillPriceFields zeroes the color of formatted prices. It is read once in the
     * constructor, so later config changes do not reach an existing adapter.
     */
    private boolean mDisablePriceColor = false;
    /**
     * Read only when buildMultiLineColumnInfo runs. Setting the key after the column setters does
     * not rebuild lists that were already built.
     */
    private String mMultiLineTitleKey;

    // source of trade entries title and fields
    private TitleTableManager mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
    private FieldTableLoader mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);

    public OrderMatchQuoteAdapter(Context context, String dataKey, boolean enableFieldScroll, boolean disableHideColumn, boolean disableRowHit) {
        super(context, dataKey, enableFieldScroll, disableHideColumn, disableRowHit);
        mDisablePriceColor = AppConfig.getBooleanParameter("TRADE_QUERY_DISABLE_PRICE_COLOR", false);
        setEnablePartialUpdateQuote(true);
    }

    public void setEntryAgent(EntryAgent entryAgent) {
        mTradeQueryEntryAgent = entryAgent;
    }

    public boolean isChangeToSymbolController() {
        return mIsChangeToSymbolController;
    }

    public void setChangeToSymbolController(boolean isChangeToSymbolController) {
        mIsChangeToSymbolController = isChangeToSymbolController;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Only the second side decides the type. A null mBS2 or OrderSide.None keeps the base
        // type, and any other side selects the multi-line layout, type 1.
        MatchEntry matchEntry = getMatchEntry(position);
        if (matchEntry!=null && matchEntry.mBS2!=null && matchEntry.mBS2 != OrderSide.None) {
            // multi-line row
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void setInfoColumnInfo(List<ColumnInfo> cols) {
        super.setInfoColumnInfo(cols);
        // Reads back the field filled by the base setter, so the default kept here is exactly what
        // the base class stores. The multi-line info list is rebuilt from it with the key held at
        // this moment.
        defaultInfoColumnList = mInfoColumnInfo;
        multiLineInfoColumnList = buildMultiLineColumnInfo(false, mInfoColumnInfo);
    }

    @Override
    public void setTitleColumnInfo(List<ColumnInfo> cols) {
        super.setTitleColumnInfo(cols);
        // Same pairing as for info columns, but with the header flag, so only segments that have a
        // fixed part are kept.
        defaultTitleColumnList = mTitleColumnInfo;
        multiLineTitleColumnList = buildMultiLineColumnInfo(true, mTitleColumnInfo);
    }

    public void setMultiLineTitleKey(String multiLineTitleKey) {
        mMultiLineTitleKey = multiLineTitleKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // apply different row color if need to
        applyRowColor(position);

        // applyRowColor runs before either branch, so both the background chosen below and the
        // base getView use this row's side colors.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // This lazy build only matters when the column setters never ran, because each setter
            // fills the list with a non-null result.
            if (multiLineTitleColumnList == null) {
                multiLineTitleColumnList = buildMultiLineColumnInfo(true, mTitleColumnInfo);
            }
            // The swap outlasts this call. The next default row or refreshRow restores the
            // defaults, and until then any base code reading these fields sees the multi-line
            // columns.
            mTitleColumnInfo = multiLineTitleColumnList;

            if (multiLineInfoColumnList == null) {
                multiLineInfoColumnList = buildMultiLineColumnInfo(false, mInfoColumnInfo);
            }
            mInfoColumnInfo = multiLineInfoColumnList;

            Holder holder;
            // A new row's cells are created from the multi-line lists just swapped in, so the cell
            // count matches the indexes the binding below walks.
            if (convertView == null) {
                holder = new Holder();
                v = createRowView(holder);
            } else {
                v = convertView;
                holder = (Holder) v.getTag();
                if (holder.mViewType != viewType) {
                    // layout changed
                }
            }
            holder.mViewType = viewType;
            // Even rows use foreground and odd rows use background. applyRowColor makes both
            // halves of each pair the same color, so every row of one side looks the same.
            if (position % 2 == 0) {
                holder.mRootView.setBackgroundColor(mRowColorPair.foreground);
            } else {
                holder.mRootView.setBackgroundColor(mRowColorPair.background);
            }

            updateHorizontalScroll(holder);

            // set tag to hstv
            holder.mHsv.setTag(position);

            // set tag to each cell so that it could use extra data defined in cell on click
            holder.mHeaderLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);
            holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);

            TradeDataSource trdDe = mDataEntry.getRow(position);
            int startColumn = 0;
            // The title pass returns the next free cell index, which seeds the info pass. For
            // example, title columns with 2 and 1 field ids fill cells 0 to 2, and info binding
            // starts at cell 3.
            startColumn = bindFieldsToColumns(mTitleColumnInfo, trdDe, holder, position, startColumn);
            bindFieldsToColumns(mInfoColumnInfo, trdDe, holder, position, startColumn);

            MatchEntry matchEntry = getMatchEntry(position);
            if (matchEntry != null) {
                // Registers the symbol for this position, then writes the latest quote over the
                // price cell, because bindFieldsToColumns only writes the trade row's own fields.
                addSymbolIdIndex(matchEntry.mSymbol, position);
                updatePriceColumns(holder.mColumnList, matchEntry.mSymbol);

            }
        } else {
            // Default rows restore the single-line lists and color the symbol-name fields of the
            // row's data before the base class binds them.
            mTitleColumnInfo = defaultTitleColumnList;
            applySymbolNameColor(mTitleColumnInfo, position);
            mInfoColumnInfo = defaultInfoColumnList;
            applySymbolNameColor(mInfoColumnInfo, position);
            v = super.getView(position, convertView, parent);
        }

        return v;
    }


    @Override
    protected int fillColumnValues(List<ColumnInfo> ciList, Holder holder, TradeDataSource trdDe, int colStartIdx, int position) {
        // The base fill runs first, so the price pass that follows replaces whatever it wrote in
        // the price cell.
        colStartIdx = super.fillColumnValues(ciList, holder, trdDe, colStartIdx, position);

        MatchEntry matchEntry = getMatchEntry(position);
        if (matchEntry != null) {
            addSymbolIdIndex(matchEntry.mSymbol, position);
            updatePriceColumns(holder.mColumnList, matchEntry.mSymbol);

        }

        return colStartIdx;
    }

    protected void updatePriceColumns(ArrayList<FieldTextView> col, String symbol) {
        // Price cells are found by replaying the cell order of createRowView: title columns, then
        // info columns, one index per field id.
        int colStartIndex = 0;
        colStartIndex = fillPriceFields(mTitleColumnInfo, col, symbol, colStartIndex);
        fillPriceFields(mInfoColumnInfo, col, symbol, colStartIndex);
    }

    private int fillPriceFields(List<ColumnInfo> ciList, ArrayList<FieldTextView> col, String symbol, int colStartIndex) {
        for (ColumnInfo colInfo : ciList) {
            for (int k = 0; k < colInfo.m_arrFID.size(); k++) {
                // The break only leaves the inner loop. Every later column also breaks at once, so
                // the returned index stops at col.size().
                if (colStartIndex >= col.size())
                    break;
                int fid = colInfo.m_arrFID.get(k);
                // price field
                if (fid == 40197 && mTradePriceEntry != null) {
                    // ===== update price here =====
                    QuoteFields fields = mTradePriceEntry.getTradePriceItem(symbol);
                    if (fields != null) {
                        // The "-" placeholder is shown as it is, with color 0 and normal settle
                        // state, and skips decimal formatting.
                        if ("-".equals(fields.mPriceValue)) {
                            col.get(colStartIndex).setField(new PriceField(fields.mPriceValue, 0, SettleState.Normal));
                        } else {
                            String formattedValue = TradeUtil.formatDecimal(fields.mPriceValue);
                            PriceField field = new PriceField(formattedValue, fields.mPriceColor, fields.mSettle);
                            if (mDisablePriceColor) {
                                field.color = 0;
                            }
                            col.get(colStartIndex).setField(field);
                        }
                    }
                }
                // The index advances for every field id, price or not, to stay aligned with the
                // cell list. With title ids [40106, 40107] and info ids [X, 40197], the price
                // lands in cell 3.
                colStartIndex++;
            }
        }

        return colStartIndex;
    }

    /**
     * Sets the symbol-name color on the row data's fields 40106 and 40155 by changing the Field
     * objects themselves. The row at position must exist, because getRow's result is used without
     * a check.
     */
    protected void applySymbolNameColor(List<ColumnInfo> ciList, int position) {
        for (ColumnInfo colInfo : ciList) {
            for (int k = 0; k < colInfo.m_arrFID.size(); k++) {
                Field f = mDataEntry.getRow(position).getField(colInfo.m_arrFID.get(k));
                if (f != null) {
                    // symbol name fields
                    if (colInfo.m_arrFID.get(k) == 40106 || colInfo.m_arrFID.get(k) == 40155)
                        f.setOptionalColor(AppResources.ColorRes.color_QUO_SymbolNameFG);
                }
            }
        }
    }

    /**
     * Writes one field into each cell and sets its visibility from m_arrVisible, plus the
     * data-index and fid tags that onClick reads. Returns the next cell index. Binding runs only
     * when trdDe is non-null and isEnabled() is false; otherwise the index passes through and the
     * cells keep their current contents.
     */
    protected int bindFieldsToColumns(List<ColumnInfo> ciList, TradeDataSource trdDe, Holder holder, int position, int startIndex) {
        if (trdDe == null || trdDe.isEnabled()) {
            //保留未初始化時的欄位設定
            return startIndex;
        } else {
            for (ColumnInfo colInfo : ciList) {
                for (int k = 0; k < colInfo.m_arrFID.size(); k++) {
                    if (startIndex >= holder.mColumnList.size())
                        break;
                    Field f = trdDe.getField(colInfo.m_arrFID.get(k));
                    // symbol related fields use the symbol name color
                    if (f != null && (colInfo.m_arrFID.get(k)==40106 || colInfo.m_arrFID.get(k)==40107 || colInfo.m_arrFID.get(k)==40155 || colInfo.m_arrFID.get(k)==40156 ))
                        f.setOptionalColor(AppResources.ColorRes.color_QUO_SymbolNameFG);
                    holder.mColumnList.get(startIndex).setField(f);
                    holder.mColumnList.get(startIndex).setVisibility(colInfo.m_arrVisible.get(k) ? View.VISIBLE : View.GONE);
                    holder.mColumnList.get(startIndex).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
                    holder.mColumnList.get(startIndex).setTag(AppResources.IdRes.id_quote_tag_fid, colInfo.m_arrFID.get(k));
                    startIndex++;
                }

            }
        }
        return startIndex;
    }


    @Override
    public void refreshRow(int position) {
        // The shared lists are matched to the row's type only while the base refresh runs. The
        // defaults are always restored afterwards, so later code sees the single-line lists.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            if (multiLineTitleColumnList == null) {
                multiLineTitleColumnList = buildMultiLineColumnInfo(true, mTitleColumnInfo);
            }
            mTitleColumnInfo = multiLineTitleColumnList;
            if (multiLineInfoColumnList == null) {
                multiLineInfoColumnList = buildMultiLineColumnInfo(false, mInfoColumnInfo);
            }
            mInfoColumnInfo = multiLineInfoColumnList;

        } else {
            mInfoColumnInfo = defaultInfoColumnList;
            mTitleColumnInfo = defaultTitleColumnList;
        }
        super.refreshRow(position);
            mInfoColumnInfo = defaultInfoColumnList;
            mTitleColumnInfo = defaultTitleColumnList;
    }

    /**
     * Builds a multi-line row from the lists currently in the shared fields. mColumnList receives
     * title cells before info cells, which is the order every index walk here assumes. The holder
     * is stored as the view's tag so getView can recover it from convertView.
     */
    protected View createRowView(Holder holder) {
        holder.mSymbolIdxDefFields = new ArrayList<>();
        View v = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row, null);
        holder.mColumnList = new ArrayList<>();
        holder.mPriceChangeList = new ArrayList<>();    //hold the    up_down_sign

        holder.mHeaderLayout = (LinearLayout) v.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
        holder.mInfoLayout = (LinearLayout) v.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
        holder.mRootView = (RelativeLayout) v.findViewById(AppResources.IdRes.id_quote_info_row_root);
        holder.mHsv = (QuoteHorizontalScrollView) v.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
        holder.mHsv.setPadingEnabled(mEnableFieldScroll);
        holder.mHsv.setOnScrollListener(mContentScrollListener);

        // set tag to any cell so that it could use extra data defined in cell on click
        holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, v);

        // ****** for up - down signal.
        ImageView imageView = new ImageView(mContext);
        // The up-down sign image is as wide as the sign plus padding on both sides. It is pinned
        // top-left and stretches down to the bottom of the header container.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgParams.addRule(RelativeLayout.ALIGN_BOTTOM, AppResources.IdRes.id_quote_info_row_header_container);
        holder.mPriceChangeList.add(imageView);
        holder.mRootView.addView(imageView, imgParams);
        // *************

        //*****   header section
        float defaultLineNum = 2;
        addColumns(holder.mRootView, holder, defaultLineNum, holder.mHeaderLayout, mTitleColumnInfo);
        addColumns(holder.mRootView, holder, defaultLineNum, holder.mInfoLayout, mInfoColumnInfo);

        // set tag to row so that we could get it in click lister
        v.setTag(holder);
        return v;
    }

    /**
     * Turns each column into a vertical LinearLayout inside container, holding one FieldTextView
     * per field id. hitCell goes into every cell's hit-cell tag; createRowView passes the row
     * root.
     */
    protected void addColumns(View hitCell, Holder holder, float defaultLineNum, LinearLayout container, List<ColumnInfo> InfoList) {
        for (ColumnInfo colInfo : InfoList) {
            // first add a container
            LinearLayout llContainer = new LinearLayout(mContext);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            // This single params object, carrying the column width, the column's left padding and
            // mFieldPadding on the right, is shared by every cell of the column. The column
            // container itself wraps its content.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(colInfo.m_nWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) lp;
            margins.setMargins(colInfo.m_leftPading, 0, mFieldPadding, 0);
            for (int k = 0; k < colInfo.m_arrFID.size(); k++) {
                FieldTextView colf = new FieldTextView(mContext);
                int fieldID = colInfo.m_arrFID.get(k);
                // Field ids 8 and 9 get background filling enabled.
                if(fieldID == 8 || fieldID == 9) {
                    colf.setFillBackgroundEnable(true);
                }
                colf.setTag(AppResources.IdRes.id_quote_tag_fid, fieldID);
                // set tag to each cell so that it could use extra data defined in cell on click
                colf.setTag(AppResources.IdRes.id_quote_tag_hit_cell, hitCell);
                colf.setTag(AppResources.IdRes.id_quote_tag_anchor_view, llContainer);
                // Every cell sends clicks to this adapter's onClick, which reads the data-index
                // tag set at bind time.
                colf.setOnClickListener(this);
                colf.setHAlignment(colInfo.m_arrAlign.get(k));
                colf.setUIFont(2);
                // Cells are appended in creation order, and that order defines the cell indexes
                // used by every binding pass.
                holder.mColumnList.add(colf);
                // should control visibility at last

                colf.setLineNum(colInfo.m_arrFID.size() >= 2 ? defaultLineNum : 2 * defaultLineNum);
                llContainer.addView(colf, lp);
            }
            container.addView(llContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds columns from style "1" of the title group named by mMultiLineTitleKey. Each segment
     * becomes one column of its field ids; ids with no schema entry are skipped. Header lists keep
     * only segments with a fixed part, and info lists only those without. The result follows the
     * order of columnInfo and keeps config columns whose first id matches a template column's
     * first id. A null columnInfo yields an empty list.
     */
    protected List<ColumnInfo> buildMultiLineColumnInfo(boolean isHeader, List<ColumnInfo> columnInfo) {
        logger.debug("{}, getMultiLineTextViewInfo, isHeader={}, mMultiLineTitleKey={}", TAG, isHeader, mMultiLineTitleKey);
        SegmentList allSegments = mEntryTitleConfig.findGroupOrNew(mMultiLineTitleKey).getStyle("1").getSegments();
        logger.debug("{}, getMultiLineTextViewInfo, isHeader={}, sumMultiSegment={}, columnInfo={}", TAG, isHeader, allSegments.toString(), describeColumns(columnInfo));

        ArrayList<ColumnInfo> customList = new ArrayList<>();
        for (FieldItemList segment : allSegments) {
            ColumnInfo colInfo = new ColumnInfo();
            for (FieldItem field : segment) {
                int FID = field.getFieldID();
                FieldDefinition fieldDe = mEntryFieldConfig.getField(FID);
                if (fieldDe == null)
                    continue;
                String fieldName = fieldDe.getDisplay(AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString());
                int align = fieldDe.getAlign();
                Alignment.HorizontalAlignment horizontalAlignment;
                // Schema align 2 maps to right, 0 to left, and any other value to center.
                if (align == 2)
                    horizontalAlignment = Alignment.HorizontalAlignment.RIGHT;
                else if (align == 0)
                    horizontalAlignment = Alignment.HorizontalAlignment.LEFT;
                else
                    horizontalAlignment = Alignment.HorizontalAlignment.CENTER;
                String xClassName = fieldDe.getClassName();

                colInfo.addColumn(FID, fieldName, horizontalAlignment, xClassName, field.isVisible());
            }
            colInfo.buildFieldArray();
            // Emptiness is checked on m_arrFID after buildFieldArray, so a segment whose fields
            // all lacked schema entries is dropped here.
            if (colInfo.m_arrFID.isEmpty()) {
                continue;
            }
            if (isHeader && segment.hasFixed()) {
                customList.add(colInfo);
            } else if (!isHeader && !segment.hasFixed()) {
                customList.add(colInfo);
            }
        }

        List<ColumnInfo> resultList = new ArrayList<>();
        // map columns by their first field id
        SparseArray<ColumnInfo> mapping = new SparseArray<>();
        for (ColumnInfo column : customList) {
            mapping.put(column.m_arrFID.get(0), column);
        }
        if (columnInfo != null) {
            for (ColumnInfo templateCol : columnInfo) {
                // Assumes each template column has at least one field id, since its first id is
                // read unconditionally.
                ColumnInfo targetCol = mapping.get(templateCol.m_arrFID.get(0));
                if (targetCol == null) {
                    continue;
                }
                // Each visible field takes the template's first visibility flag, and the width and
                // left padding are copied from the template. If every field is hidden, the config
                // values stay. A template starting with 40106 at width 120, matched to a config
                // column [40106, 40107] with both fields visible, gives both fields that flag and
                // width 120.
                for (int i = 0; i < targetCol.m_arrVisible.size(); i++) {
                    if (targetCol.m_arrVisible.get(i)) {
                        // apply column setting if it is visible
                        targetCol.m_arrVisible.set(i, templateCol.m_arrVisible.get(0));
                        targetCol.m_nWidth = templateCol.m_nWidth;
                        targetCol.m_leftPading = templateCol.m_leftPading;
                    }
                }
                resultList.add(targetCol);
            }
        }
        return resultList;
    }

    /**
     * Joins the entries with commas, writes a null entry as a single space and drops the trailing
     * comma. A null or empty list gives an empty string, and [A, null] gives "A, ".
     */
    private String describeColumns(List<ColumnInfo> list) {
        if (list == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (ColumnInfo info : list) {
            if (info == null) {
                builder.append(" ");
            } else {
                builder.append(info.toString());
            }
            builder.append(",");
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() -1);
        }
        return builder.toString();
    }

    protected MatchEntry getMatchEntry(int position) {
        // Unwraps the adapter row, then the EntryRow, then the MatchSummaryView, then its summary.
        // A missing row or view returns null, which callers treat as "no match data here".
        EntryRow rowEntry = (EntryRow) ((EntryAdapter)mDataEntry).getRow(position);
        if (rowEntry == null) {
            return null;
        }
        MatchSummaryView matchView = (MatchSummaryView) rowEntry.getRow();
        if (matchView == null) {
            return null;
        }

        return matchView.getSummary();
    }

    public void subscribePrices() {
        // The entry agent must be an OrderMatchTradeDataAdapter for this cast to hold.
        MatchView matchView = ((OrderMatchTradeDataAdapter)mTradeQueryEntryAgent).getTradeDataEntry();
        for (int i=0; i<matchView.getCount(); i++){
            MatchSummaryView view = (MatchSummaryView) matchView.getItemAt(i);
            if (view == null) {
                continue;
            }
            String symbol = view.getSummary().mSymbol;
            if (symbol == null || symbol.isEmpty()) {
                continue;
            }

            // Each distinct symbol is queried once: the symbol is stored as a key with a null
            // value as a marker. Rows A, A, B give two querySymbols calls, and a repeat call
            // queries nothing. Without a price source no marker is stored, so a later call can
            // still query these symbols.
            if (mTradePriceEntry != null && !mTradePriceQueryMap.containsKey(symbol)) {
                mTradePriceEntry.querySymbols(symbol);
                mTradePriceQueryMap.put(symbol, null);
            }
        }
    }

    public void showQuotePopup(int position, View hitCell) {
        MatchEntry matchEntry = getMatchEntry(position);
        if (matchEntry != null) {
            String symbol = matchEntry.mSymbol;
            if (!DjHelper.isNullOrEmpty(symbol)) {
                // Popup state is cleared before loading, so info for an earlier symbol is never
                // reused for this one.
                mPopupSymbolInfo = null;
                mPopupSymbol = null;
                mPopupSymbol = symbol;
                // When loading succeeds but leaves the info unset, a fetch is started before the
                // popup is initialised. 4 is View.INVISIBLE, applied to the loading view.
                boolean fetchResult = loadPopupSymbolInfo(symbol);
                if (fetchResult) {
                    if (mPopupSymbolInfo == null) {
                        fetchPopupSymbolInfo(symbol);
                    }
                    mQuotePopupMenuController.initPopup(mPopupSymbolInfo.getStockDetail());
                    mQuotePopupMenuController.setLoadingViewVisibility(4);
                }
                // show action sheet
                StockDetail stockDetail = (mPopupSymbolInfo!=null) ? mPopupSymbolInfo.getStockDetail() : null;
                // Only odd-lot product types pass their type to the sheet; every other type passes
                // null.
                boolean isOddLot = (matchEntry.mTT == ProductType.STK_ODD || matchEntry.mTT == ProductType.STK_QUOTE_ODD);
                mQuoteActionSheet.setOddQuote(isOddLot);
                mQuoteActionSheet.setTT(isOddLot ? matchEntry.mTT : null);
                mQuoteActionSheet.show(null, null, symbol, stockDetail,null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 marks a view without a data-index tag. Only tagged views trigger a recolor, and it
        // happens before the base click handling so that handling uses this row's side colors, not
        // those of the last row drawn.
        int position = -1;
        Object pos = v.getTag(AppResources.IdRes.id_quote_tag_data_index);
        if (pos != null) {
            position = (int)pos;
        }
        if (position != -1) {
            applyRowColor(position);
        }
        super.onClick(v);
    }

    /**
     * Chooses the cached pair for the row's side: B and MB use the buy color, S and MS the sell
     * color, and any other side, null included, the fail color. Row and hit pairs are both set to
     * it. With no match entry it returns early, so the previous row's pair stays in effect.
     */
    protected void applyRowColor(int position) {
        // apply different row color if need to
        MatchEntry matchEntry = getMatchEntry(position);
        if (matchEntry == null) {
            return;
        }

        ThemeManager tm = ThemeManager.getInstance();
        if (matchEntry.mBS == OrderSide.B || matchEntry.mBS == OrderSide.MB) {
            if (buyRowColorPair == null) {
                buyRowColorPair = new ColorPair();
                buyRowColorPair.foreground = tm.getColor(AppResources.ColorRes.query_table_row_buy);
                buyRowColorPair.background = buyRowColorPair.foreground;
            }
            mRowColorPair = buyRowColorPair;
            mRowHitColorPair = mRowColorPair;
        } else if (matchEntry.mBS == OrderSide.S || matchEntry.mBS == OrderSide.MS) {
            if (sellRowColorPair == null) {
                sellRowColorPair = new ColorPair();
                sellRowColorPair.foreground = tm.getColor(AppResources.ColorRes.query_table_row_sell);
                sellRowColorPair.background = sellRowColorPair.foreground;
            }
            mRowColorPair = sellRowColorPair;
            mRowHitColorPair = mRowColorPair;
        } else {
            if (failRowColorPair == null) {
                failRowColorPair = new ColorPair();
                failRowColorPair.foreground = tm.getColor(AppResources.ColorRes.query_table_row_fail);
                failRowColorPair.background = failRowColorPair.foreground;
            }
            mRowColorPair = failRowColorPair;
            mRowHitColorPair = mRowColorPair;
        }
    }

    @Override
    public void onQuoteItemClick(XQuoteMenuView.QuoteItem item) {
        // The popup is dismissed first whatever the id. Ids 1 and 2 fall through to case 3, so all
        // three go to the popup controller's menu action. Ids 4 and 5 send a buy or sell using
        // item.selectedIndex as the row position, and any other id is ignored.
        mQuotePopupMenuController.dismissPopup();
        switch (item.id) {
            case 1:
            case 2:

            case 3:
                mQuotePopupMenuController.handleMenuAction(item.id);
                break;
            case 4:
                sendSymbolToTradeOrder(OrderSide.B, item.selectedIndex);
                break;
            case 5:
                sendSymbolToTradeOrder(OrderSide.S, item.selectedIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Needs the popup symbol info loaded by showQuotePopup; without it, it returns and does
     * nothing. groupIndex is used as a row position to read the match entry's trade-side product
     * type, which is then mapped to the core ProductType used by the order.
     */
    private void sendSymbolToTradeOrder(OrderSide side, int groupIndex) {
        if (mPopupSymbolInfo == null) {
            // invalid symbol, no need to act
            return;
        }
        TradeParams taiexBean = new TradeParams();
        taiexBean.setBS(side);

        MatchEntry match = getMatchEntry(groupIndex);
        // check product type
        if(match.mTT == ProductType.F_FUTURE){
            //FUTURE
            taiexBean.setTradeType(com.garnebex.djcore.data.trade.ProductType.Future);
        }else if(match.mTT == ProductType.F_OPTION){
            //OPTION
            taiexBean.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);
        }else if(TradeUtil.isOverseaType(match.mTT)) {
            taiexBean.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
        }else {
            if(mPopupSymbolInfo.getMarketCode() == MarketType.TW_EMGSTOCK.getVersionCode()){   // Emg stock
                taiexBean.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
            }else{
                taiexBean.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
            }
        }

        taiexBean.setSymbolBaseInfos(mPopupSymbolInfo, null);

        // The flag is set after the event is posted. isChangeToSymbolController keeps reporting
        // true until a caller resets it through the setter.
        EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", taiexBean);
        mIsChangeToSymbolController = true;
    }
}

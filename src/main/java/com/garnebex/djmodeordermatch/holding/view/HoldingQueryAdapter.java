/*
 * Shows a trading account's holdings in a quote list that scrolls sideways, and turns taps on
 * quantity cells into order requests. getView builds a row's cells once: four text cells for each
 * field id of every title and info column. bindRowData and fillColumns then walk those cells in
 * the same order and fill them from the holding entry at that position, from live prices and from
 * computed profit. A quantity cell carries a HoldingOrderData tag, and tapping it posts the order
 * to the order screen through EventBus, after a confirm dialog when the quantities differ. Tapping
 * a symbol cell opens a quote popup, whose day-trade items act on the row index saved by that tap;
 * setTradeQueryEntryAgent must be called before rows are bound or prices requested.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.query.BaseQuoteListView;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingTextSource;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Registered as the click listener of every cell it creates, and as the SymbolInfoCallback and
 * popup item listener, so every user action on the list comes back to this one object.
 */
public class HoldingQueryAdapter extends BaseQuoteListView
        implements SymbolInfoCallback, XQuoteMenuView.OnQuoteItemClickListener
{
    private final Logger logger = LoggerFactory.getLogger(HoldingQueryAdapter.class);

    /**
     * Number of text cells created for each field id in a column; cell j shows element j of that
     * field's per-kind arrays, so only the first four entries of a holding are ever shown.
     */
    protected static final int FIELD_LENGTH = 4;

    /**
     * When true, createOrderData reads the arButton* arrays for every quantity field instead of
     * the per-field arQtyInfo* arrays.
     */
    private boolean mIsDayTrade = false;
    /**
     * Source of the holding rows; fillColumns, getPriceEntry, requestPrices and getEntryAt use it
     * with no null check, so it must be set before rows are bound, and release clears it.
     */
    protected TradeDataHandleAdapter mTradeQueryEntryAgent;

    /**
     * May be null; its account type decides whether field 40204 becomes tradable, and its TSID
     * helps sendToOrder pick the emerging-stock product type.
     */
    protected TradeAccount mSelectAccount = null;
    /**
     * Row index of the last symbol-cell tap, read by the popup's day-trade items; onClick resets
     * it to Omits.OmitInt at the start of every tap.
     */
    protected int mDataIndex = Omits.OmitInt;

    /**
     * Order waiting for symbol information; sendPendingOrder sends it when info or an error
     * arrives for the same symbol, and sendToOrder clears it.
     */
    private HoldingOrderData mPendingToOrderTradeData;

    private ProgressBar mProgressBar;

    /**
     * Works out per-kind and net profit from live prices; setPriceRefPreClose keeps it on the same
     * previous-close setting as the price cells.
     */
    protected HoldingProfitCalculator2 mHoldingStkProfitHelper;

    /**
     * Field schema table, used to look up the localized display name of a field id for the
     * quantity-different dialog.
     */
    protected FieldTableLoader mEntryFieldConfig;
    /**
     * Language key passed to FieldDefinition.getDisplay when building the field description of an
     * order.
     */
    protected String mLangID;

    public HoldingQueryAdapter(Context context, String priceSize, boolean enablePriceFlashing, boolean priceRefPreClose, boolean isPriceLockDown)
    {
        super(context, priceSize, enablePriceFlashing, priceRefPreClose, isPriceLockDown);
        mProgressBar = null;

        mHoldingStkProfitHelper = new HoldingProfitCalculator2();

        // Loaded once per adapter; createOrderData calls getField on it with no null check, so the
        // schema must be in the object store before the first quantity cell is bound.
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mLangID = AppContextHolder.getAppBuildInfo().getLanguage().toString();

        setEnablePartialUpdateQuote(true);
    }

    @Override
    public void release()
    {
        // Drops the row source and any pending order; a new agent must be set through
        // setTradeQueryEntryAgent before rows are bound again.
        super.release();
        mTradeQueryEntryAgent = null;
        mDataIndex = Omits.OmitInt;
        mPendingToOrderTradeData = null;
    }

    public void setDayTrade(boolean isDayTrade)
    {
        mIsDayTrade = isDayTrade;
    }


    public void setTradeQueryEntryAgent(TradeDataHandleAdapter tradeQueryEntryAgent)
    {
        mTradeQueryEntryAgent = tradeQueryEntryAgent;
    }

    public void setSelectAccount(TradeAccount account)
    {
        mSelectAccount = account;
    }

    @Override
    public void setPriceRefPreClose(boolean refPreClose)
    {
        super.setPriceRefPreClose(refPreClose);
        // Forwarded so the profit figures use the same previous-close flag as the displayed price
        // cells.
        mHoldingStkProfitHelper.setPriceRefPreClose(refPreClose);
    }

    /**
     * Builds a row's cells only when no recycled view is passed in, and keeps them in a Holder
     * stored as the view tag; data for the position is bound on every call. A recycled row keeps
     * the cells built from the column lists that were current when it was inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int height;
        Holder holder;
        View view = convertView;
        if (null == view)
        {
            if (mListView == null)
            {
                // The parent is taken as the ListView the first time a row is created.
                mListView = (ListView)parent;
            }

            height = (int)mContext.getResources().getDimension(AppResources.DimenRes.trade_holding_list_button_height);

            holder = new Holder();
            holder.mSymbolIdxDefFields = new ArrayList<>();

            // Inflated with no parent; the ListView attaches the returned view itself.
            view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_quote_info_row, null);

            holder.mColumnList = new ArrayList<FieldTextView>();
            holder.mPriceChangeList = new ArrayList<>();

            holder.mHeaderLayout = (LinearLayout)view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);

            holder.mInfoLayout = (LinearLayout)view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
            holder.mRootView = (RelativeLayout)view.findViewById(AppResources.IdRes.id_quote_info_row_root);
            RelativeLayout.LayoutParams pUpdownLayout;

            // add hsv
            holder.mHsv = (QuoteHorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            // register event listener
            holder.mHsv.setOnScrollListener(mContentScrollListener);

            // The row view itself is stored on the info layout, so bindRowData can later show or
            // hide the whole row through the holder alone.
            holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);


            // add up down sign view
            ImageView pUpDownImage = new ImageView(mContext);

            // The sign image spans the sign width plus one field padding on each side; every
            // getView hides it again at the end.
            pUpdownLayout = new RelativeLayout.LayoutParams(mUpDownSignWidth+2*mFieldPadding, ViewGroup.LayoutParams.MATCH_PARENT);

            holder.mPriceChangeList.add(pUpDownImage);
            holder.mRootView.addView(pUpDownImage, pUpdownLayout);

            // 初始化 Header
            if(mTitleColumnInfo != null)
            {
                for(ColumnInfo column : mTitleColumnInfo)
                {
                    // 1. generate Vertical Linear Layout
                    LinearLayout columnLayout = new LinearLayout(mContext);
                    columnLayout.setOrientation(LinearLayout.VERTICAL);

                    // 2. add Field TextView
                    for(int fidIdx = 0; fidIdx < column.m_arrFID.size(); fidIdx++)
                    {
                        int fid = column.m_arrFID.get(fidIdx);
                        // add fieldlength fieldtextview
                        for(int index =0; index< FIELD_LENGTH; index++)
                        {
                            FieldTextView fieldTextView = new FieldTextView(mContext);
                            float newSize = fieldTextView.getUIFont().sizeInPx;
                            // Each cell allows two lines of text.
                            fieldTextView.setLineNum(2);
                            fieldTextView.setUIFont(2);
                            // The field id is kept under its own tag key, apart from the plain
                            // tag, which fillColumns later sets to order data or to a symbol id.
                            fieldTextView.setTag(AppResources.IdRes.id_quote_tag_fid, fid);
                            //设置对齐方式
                            fieldTextView.setHAlignment(column.m_arrAlign.get(fidIdx));
                            fieldTextView.setTextSize(mContext.getResources().getDimension(AppResources.DimenRes.dimen_size_text_22sp));
                            // Every cell sends taps to onClick, which picks the action from the
                            // cell's plain tag.
                            fieldTextView.setOnClickListener(this);

                            // generate linear layout params
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column.m_nWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Horizontal padding on both sides of the cell; the width comes from
                            // the column definition.
                            params.setMargins(mFieldPadding, 0, mFieldPadding, 0);

                        /* 3.categorize field according to column index
                        /  (1). header 2. info
                        */
                            holder.mColumnList.add(fieldTextView);
                            // add field text view into linear layout
                            columnLayout.addView(fieldTextView, params);
                        }
                    }

                    // add segment layout to controller layout
                    LinearLayout.LayoutParams segmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Header columns are centered vertically in the header strip.
                    segmentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    holder.mHeaderLayout.addView(columnLayout, segmentLayoutParams);
                    holder.mHeaderLayout.setBackgroundResource(AppResources.DrawableRes.trade_holding_list_item_bg);
                }

            }

            // 初始化 Info
            if(mInfoColumnInfo != null)
            {
                // Built the same way as the header, with its cells added to mColumnList after all
                // header cells.
                for(ColumnInfo column : mInfoColumnInfo)
                {
                    // 1. generate Vertical Linear Layout
                    LinearLayout columnLayout = new LinearLayout(mContext);
                    columnLayout.setOrientation(LinearLayout.VERTICAL);

                    // 2. add Field TextView
                    for(int fidIdx = 0; fidIdx < column.m_arrFID.size(); fidIdx++)
                    {
                        int fid = column.m_arrFID.get(fidIdx);
                        // add fieldlength fieldtextview
                        for(int index =0; index< FIELD_LENGTH; index++)
                        {
                            FieldTextView fieldTextView = new FieldTextView(mContext);
                            float newSize = fieldTextView.getUIFont().sizeInPx;
                            fieldTextView.setLineNum(2);
                            fieldTextView.setUIFont(2);
                            fieldTextView.setTag(AppResources.IdRes.id_quote_tag_fid, fid);
                            //设置对齐方式
                            fieldTextView.setHAlignment(column.m_arrAlign.get(fidIdx));
                            fieldTextView.setTextSize(mContext.getResources().getDimension(AppResources.DimenRes.dimen_size_text_22sp));
                            fieldTextView.setOnClickListener(this);

                            // generate linear layout params
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column.m_nWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(mFieldPadding, 0, mFieldPadding, 0);

                            /* 3.categorize field according to column index
                            /  (1). header 2. info
                            */
                            holder.mColumnList.add(fieldTextView);
                            // add field text view into linear layout
                            columnLayout.addView(fieldTextView, params);
                        }
                    }

                    // add segment layout to controller layout
                    LinearLayout.LayoutParams segmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(columnLayout, segmentLayoutParams);
                    holder.mInfoLayout.setBackgroundResource(AppResources.DrawableRes.trade_holding_list_item_bg);
                }
            }

            view.setTag( holder );
        }
        else {
            // A recycled view already holds its cells; only the data binding below runs again.
            holder = (Holder) view.getTag();
        }

        // mDataEntry supplies the data source passed in here, while fillColumns reads the holding
        // detail for the same position from mTradeQueryEntryAgent.
        bindRowData(holder, position, mDataEntry.getRow(position));

        // Position tags are set again on every bind because a recycled view may now show a
        // different row.
        holder.mHsv.setTag(position);
        holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);

        updateHorizontalScroll(holder);

        if(holder.mPriceChangeList != null)
        {
            // The up/down sign images are always left hidden in this list.
            for (View pSignView : holder.mPriceChangeList)
                pSignView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Fills a row when its source is present and reports isEnabled() false; otherwise it sets the
     * whole row view to GONE and runs applyColumnVisibility over the cells. columnIdx carries over
     * from the title pass to the info pass, so the info columns start right after the title cells.
     */
    @Override
    protected void bindRowData(Holder holder, int index, TradeDataSource tds) {

        // Cleared first because the holder is reused across positions.
        holder.mSymbolIdxDefFields.clear();

        int columnIdx = 0;
        if (tds != null && !tds.isEnabled()) {
                // The field with id 999 is cast to SymbolIdxDefField, so the source must hold that
                // type under that id.
                holder.mSymbolIdxDefFields.add((SymbolIdxDefField) tds.getField(999));
            columnIdx = fillColumns(mTitleColumnInfo, holder, tds, columnIdx, index);
            columnIdx = fillColumns(mInfoColumnInfo, holder, tds, columnIdx, index);


            View hitCellView = ((View) holder.mInfoLayout.getTag(AppResources.IdRes.id_quote_tag_hit_cell));
            // Made visible again because a recycled view may have been hidden by the other branch.
            hitCellView.setVisibility(View.VISIBLE);

        }else
        {
            View hitCellView = ((View) holder.mInfoLayout.getTag(AppResources.IdRes.id_quote_tag_hit_cell));
            hitCellView.setVisibility(View.GONE);

            //隐藏不应该显示的column
            columnIdx = applyColumnVisibility(mTitleColumnInfo, holder, tds, 0);
            columnIdx = applyColumnVisibility(mInfoColumnInfo, holder, tds, columnIdx);
        }

    }

    /**
     * Moves through FIELD_LENGTH cells for each column. Slot j keeps its space (INVISIBLE) when
     * the column's m_arrVisible flag j is true and is GONE otherwise; slots past the end of the
     * flag list are also GONE. It returns the next cell index, and a null column list leaves the
     * index as it was.
     */
    private int applyColumnVisibility(List<ColumnInfo> columnList, Holder holder, TradeDataSource tds, int columnIdx) {
        if (columnList == null)
            return columnIdx;

        for (ColumnInfo column : columnList) {

            //fidArray size
            for (int j = 0; j < FIELD_LENGTH; j++) {
                if (holder.mColumnList != null && holder.mColumnList.size() != 0) {
                    // Once the index reaches the cell count, every later slot breaks at once, so
                    // the returned index stops at the cell count.
                    if (columnIdx >= holder.mColumnList.size()) {
                        break;
                    }

                    FieldTextView pFiledTextView = holder.mColumnList.get(columnIdx);
                    if (pFiledTextView != null) {
                        if (j < column.m_arrVisible.size()) {
                            // visible cells keep their space on an empty row
                            pFiledTextView.setVisibility(column.m_arrVisible.get(j) ? View.INVISIBLE : View.GONE);
                        } else {
                            pFiledTextView.setVisibility(View.GONE);
                        }
                    }
                }

                columnIdx++;
            }
        }
        return columnIdx;
    }

    /**
     * Fills the cells of one column list starting at columnIdx, and returns the index after the
     * last cell visited so bindRowData can chain the title and info passes. Each field id takes
     * FIELD_LENGTH cells. Quantity ids use element j of the matching description array; price,
     * profit and unlisted ids fill only cell 0; a cell whose value stays null is hidden.
     */
    protected int fillColumns(List<ColumnInfo> columns, Holder holder, TradeDataSource tds, int columnIdx, int index)
    {
        if (columns == null)
            return columnIdx;

        // The casts expect every row from the agent to be a HoldingItemSource holding a
        // HoldingDetailEntry; a null row fails here.
        HoldingItemSource entryData = (HoldingItemSource) mTradeQueryEntryAgent.getRow(index);
        HoldingDetailEntry detailEntry = (HoldingDetailEntry) entryData.getValue();

        addSymbolIdIndex(detailEntry.xqID, index);

        for(ColumnInfo column : columns)
        {
            for(int fidIdx = 0; fidIdx < column.m_arrFID.size(); fidIdx++)
            {
                int fid = column.m_arrFID.get(fidIdx);
                for(int j = 0 ; j<FIELD_LENGTH; j++)
                {
                    // desc holds the order quantity for a tradable cell; when it stays empty or is
                    // "0", the cell becomes a disabled button.
                    String desc = "";
                    String value = null;
                    Field field = null;
                    switch (fid) {
                        case 40202: {
                            if (j < detailEntry.aryKindDesc.length)
                            {
                                value = detailEntry.aryKindDesc[j];
                            }
                            break;
                        }
                        // Only cell 0 shows the price, and a missing quote shows "-". A "-" quote
                        // falls back to the previous close when mPriceRefPreClose is set; that
                        // value is formatted only if it is non-empty and not "-", and it is shown
                        // with no color and Normal settle state.
                        case 40207:
                        case 40218: {
                            if (j == 0) {
                                QuoteFields priceEntry = getPriceEntry(index);
                                if (priceEntry != null) {
                                    value = priceEntry.mPriceValue;
                                    if ("-".equals(value)) {
                                        if(mPriceRefPreClose) value = priceEntry.mPreClose;
                                        if (!DjHelper.isNullOrEmpty(value) && !"-".equals(value)) {
                                            value = TradeUtil.formatDecimal(value).toString();
                                        }
                                        field = new PriceField(value, Color.TRANSPARENT, SettleState.Normal);
                                    } else {
                                        // A live quote keeps its own color and settle state and is
                                        // only reformatted by TradeUtil.formatDecimal.
                                        value = TradeUtil.formatDecimal(value);
                                        field = new PriceField(value, priceEntry.mPriceColor, priceEntry.mSettle);
                                    }
                                } else {
                                    value = "-";
                                    field = new PriceField(value, Color.TRANSPARENT, SettleState.Normal);
                                }
                            }
                            break;
                        }
                        case 40210: {
                            if (j < detailEntry.aryQtyInfo2Desc.length) {
                                value = detailEntry.aryQtyInfo2Desc[j];
                            }
                            break;
                        }
                        case 40211: {
                            if (j < detailEntry.aryQtyInfo3Desc.length) {
                                value = detailEntry.aryQtyInfo3Desc[j];
                            }
                            break;
                        }
                        // Info0 is tradable only when AppConfig.mEnableHoldingInfo0ToTrade is on
                        // or the selected account is a sub account; otherwise desc stays empty and
                        // the cell becomes a disabled button.
                        case 40204: {
                            if (j < detailEntry.aryQtyInfo0Desc.length) {
                                value = detailEntry.aryQtyInfo0Desc[j];
                                boolean bSub = (mSelectAccount != null && mSelectAccount.getAccType() == AccountType.Sub);
                                if (AppConfig.mEnableHoldingInfo0ToTrade || bSub) {
                                    desc = getArrayItem(detailEntry.arQtyInfo12, j);
                                }
                            }
                            break;
                        }
                        case 40203:{
                            if (j < detailEntry.aryQtyInfo1Desc.length) {
                                value = detailEntry.aryQtyInfo1Desc[j];
                                desc = getArrayItem(detailEntry.arQtyInfo11, j);
                            }
                            break;
                        }
                        // Info4, and Info5 below, are the reverse: they are tradable only while
                        // mEnableHoldingInfo0ToTrade is off.
                        case 40212: {
                            if (j < detailEntry.aryQtyInfo4Desc.length) {
                                value = detailEntry.aryQtyInfo4Desc[j];
                                if (!AppConfig.mEnableHoldingInfo0ToTrade) {
                                    desc = getArrayItem(detailEntry.arQtyInfo13, j);
                                }
                            }
                            break;
                        }
                        case 40205: {
                            if (j < detailEntry.aryQtyInfoDesc.length) {
                                value = detailEntry.aryQtyInfoDesc[j];
                                desc = getArrayItem(detailEntry.arButtonQTY, j);
                            }
                            break;
                        }
                        case 40213: {
                            if (j < detailEntry.aryQtyInfo5Desc.length) {
                                value = detailEntry.aryQtyInfo5Desc[j];
                                if (!AppConfig.mEnableHoldingInfo0ToTrade) {
                                    desc = getArrayItem(detailEntry.arQtyInfo14, j);
                                }
                            }
                            break;
                        }
                        case 40219: {
                            if (j < detailEntry.aryQtyUnlimitDesc.length) {
                                value = detailEntry.aryQtyUnlimitDesc[j];
                            }
                            break;
                        }
                        case 40220: {
                            if (j < detailEntry.aryQtyRealOrderDesc.length) {
                                value = detailEntry.aryQtyRealOrderDesc[j];
                                if (j < detailEntry.arQtyInfo11.length)
                                    desc = getArrayItem(detailEntry.arQtyInfo11, j);
                            }
                            break;
                        }
                        // Total net profit of the kinds "0" and "3", shown in cell 0 only.
                        case 40209:
                        case 40217: {
                            if (j == 0) {
                                value = getTotalProfit(detailEntry);
                            }
                            break;
                        }
                        // Profit of the first entry of kind "1"; 40215 below does the same for
                        // kind "2".
                        case 40214: {
                            if (j == 0) {
                                value = getProfitByKind(detailEntry, "1");
                            }
                            break;
                        }
                        case 40215: {
                            if (j == 0) {
                                value = getProfitByKind(detailEntry, "2");
                            }
                            break;
                        }
                        // Any other id is read from the row source in cell 0; only the found
                        // field's value is used, because a new text field is built for it below.
                        default: {
                            if (j == 0) {
                                field = entryData.getFieldByFID(fid);
                                if (field != null)
                                    value = field.value;
                            }
                            break;
                        }
                    }

                    FieldTextView pFiledTextView = holder.mColumnList.get(columnIdx);

                    // Nothing is written when value is null, so the cell keeps its earlier field
                    // and is hidden by the visibility step below.
                    if (value != null) {
                        // These six ids always show as a TradeButtonField. The plain tag holds the
                        // HoldingOrderData that onClick sends, or null for a disabled button,
                        // which onClick ignores. For example, a desc of "1000" gives an enabled,
                        // centered, tagged button, while "0" gives a disabled one with the
                        // column's own alignment.
                        if ((fid == 40205) ||
                                (fid == 40203) ||
                                (fid == 40204) ||
                                (fid == 40212) ||
                                (fid == 40213) ||
                                (fid == 40220)) {

                            TradeButtonField field1 = new TradeButtonField();
                            field = field1;
                            if (DjHelper.isNullOrEmpty(desc) || desc.equals("0")) {
                                pFiledTextView.setTag(null);
                                field1.setEnable(false);
                                pFiledTextView.setHAlignment(column.m_arrAlign.get(fidIdx));
                            } else {
                                pFiledTextView.setTag(createOrderData(detailEntry, j, desc, fid, value));
                                field1.setEnable(true);
                                pFiledTextView.setHAlignment(Alignment.HorizontalAlignment.CENTER);
                            }

                        } else if ((fid != 40207) && (fid != 40218)) {

                            if (fid == 40200) {
                                field = new MultipleLineTextField();
                            } else {
                                field = new TextField();
                            }
                            field.color = Color.TRANSPARENT;
                            field.optionalColor = AppResources.ColorRes.trade_listview_first_column_text_color;
                            // Only cells of id 40200 get the symbol id as a String tag, which
                            // makes onClick open the quote popup for that row.
                            if (fid == 40200) {
                                pFiledTextView.setTag(detailEntry.xqID);
                            } else {
                                pFiledTextView.setTag(null);
                            }
                        }
                        //更新fieldtextview's field
                        field.value = value;
                        pFiledTextView.setField(field);
                    }

                    //若Column visible === false  || field value is null 不显示
                    pFiledTextView.setVisibility(column.m_arrVisible.get(fidIdx) && (value != null) ? View.VISIBLE : View.GONE);
                    // The row position goes under its own key, so onClick can read it whatever the
                    // plain tag holds.
                    pFiledTextView.setTag(AppResources.IdRes.id_quote_tag_data_index, index);

                    columnIdx++;
                }
            }
        }
        return columnIdx;
    }

    /**
     * Looks up the quote for the row's symbol in mTradePriceEntry; returns null when there is no
     * row at index or no price source is attached.
     */
    protected QuoteFields getPriceEntry(int index) {

        QuoteFields fields = null;
        HoldingItemSource entryData =  (HoldingItemSource) mTradeQueryEntryAgent.getTradeDataEntry().getItemAt(index);
        if (entryData == null) return null;
        HoldingDetailEntry detailEntry = (HoldingDetailEntry)entryData.getValue();

        String symbol = detailEntry.xqID;
        if (mTradePriceEntry != null) {
            fields = mTradePriceEntry.getTradePriceItem(symbol);
        }
        return fields;
    }

    /**
     * Uses only the first entry whose kind equals profitKind, ignoring case, and returns "-" when
     * there is no price source or no kind matches. For example, arKind {"0","1","1"} with "1"
     * works out profit at index 1 only.
     */
    protected String getProfitByKind(HoldingDetailEntry detailEntry, String profitKind) {

        if (mTradePriceEntry == null) {
            return "-";
        }

        for(int i = 0; i < detailEntry.arKind.length; i++) {

            String kind = detailEntry.arKind[i];

            if (!DjHelper.isNullOrEmpty(kind) && kind.equalsIgnoreCase(profitKind)) {
                double profit = mHoldingStkProfitHelper.calcProfitByQty(mTradePriceEntry, detailEntry, i);
                return mHoldingStkProfitHelper.formatProfit(profit);
            }
        }

        return "-";
    }

    /**
     * Adds up net profit over every entry of kind "0" or "3" and formats the sum. For example,
     * arKind {"0","3","1"} sums the profit at indices 0 and 1 and skips index 2.
     */
    protected String getTotalProfit(HoldingDetailEntry detailEntry) {

        if (mTradePriceEntry == null) {
            return "-";
        }

        double totalProfit = 0f;

        for(int i = 0; i < detailEntry.arKind.length; i++) {

            String kind = detailEntry.arKind[i];

            if (!DjHelper.isNullOrEmpty(kind)) {
                if (kind.equalsIgnoreCase("0") || kind.equalsIgnoreCase("3")) {
                    double profit = mHoldingStkProfitHelper.calcNetQtyProfit(mTradePriceEntry, detailEntry, i);
                    totalProfit = totalProfit + profit;
                }
            }
        }

        // 若為 0 表示無報價, '-'
        if (totalProfit == 0f) {
            return "-";
        }

        String profitStr = mHoldingStkProfitHelper.formatProfit(totalProfit);

        return profitStr;
    }

    /**
     * Requests a quote once for each distinct non-empty symbol. mTradePriceQueryMap records the
     * symbols already queried, with a null value, so a symbol held in several rows, or queried in
     * an earlier call, is not queried again. With no price source attached nothing is queried or
     * recorded, so a later call with a source still asks for every symbol.
     */
    public void requestPrices() {

        HoldingTextSource tds = mTradeQueryEntryAgent.getTradeDataEntry();
        for(int i = 0; i < tds.getCount(); i++)
        {
            HoldingItemSource queryEntry = (HoldingItemSource)tds.getItemAt(i);
            if (queryEntry != null) {
                HoldingDetailEntry entryData = (HoldingDetailEntry)queryEntry.getValue();
                String symbolId = entryData.xqID;
                if (symbolId != null && !symbolId.isEmpty()) {
                    if(mTradePriceEntry != null)
                    {
                        if(!mTradePriceQueryMap.containsKey(symbolId))
                        {
                            mTradePriceEntry.querySymbols(symbolId);
                            mTradePriceQueryMap.put(symbolId, null);
                        }
                    }
                }
            }
        }

    }

    /**
     * array must not be null. An index past the end gives an empty string, and the exception from
     * a negative index is swallowed, which also gives an empty string.
     */
    protected String getArrayItem(String[] array, int index)
    {
        String item = "";
        if (index < array.length) {
            try {
                item = array[index];
            } catch (Exception e) {
            }
        }

        return item;
    }

    /**
     * Builds the order request behind one quantity cell, or returns null when desc is empty. Side,
     * order type, time type, display quantity and hint come from per-field arrays at slot j, or
     * from the arButton* arrays in day-trade mode. The field's localized name is added for the
     * confirm dialog.
     */
    protected HoldingOrderData createOrderData(HoldingDetailEntry detailEntry, int j, String desc, int fid, String value){

        if (DjHelper.isNullOrEmpty(desc)) {

            return null;
        }

        // Every part starts as an empty string, so a missing or short array leaves that part empty
        // instead of throwing.
        String valueBuySell = "";
        String valueOrderType = "";
        String valueTimeType = "";
        String valueQtyInfo = "";
        String valueQtyDesc = "";

        if (mIsDayTrade) {
            valueBuySell = getArrayItemOrEmpty(detailEntry.arButtonBS, j);
            valueOrderType = getArrayItemOrEmpty(detailEntry.arButtonOT, j);
            valueTimeType = getArrayItemOrEmpty(detailEntry.arButtonTT, j);
            valueQtyInfo = getArrayItemOrEmpty(detailEntry.arQtyInfo, j);
            valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryButtonQtyDesc, j);
        } else {

            // Only these five ids pick arrays; any other id leaves all five strings empty.
            switch (fid) {
                case 40203: {
                    valueBuySell = getArrayItemOrEmpty(detailEntry.arQtyInfoBS11, j);
                    valueOrderType = getArrayItemOrEmpty(detailEntry.arQtyInfoOT11, j);
                    valueTimeType = getArrayItemOrEmpty(detailEntry.arQtyInfoTT11, j);
                    valueQtyInfo = getArrayItemOrEmpty(detailEntry.arQtyInfo1, j);
                    valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryQtyInfo11Desc, j);
                    break;
                }
                case 40204: {
                    valueBuySell = getArrayItemOrEmpty(detailEntry.arQtyInfoBS12, j);
                    valueOrderType = getArrayItemOrEmpty(detailEntry.arQtyInfoOT12, j);
                    valueTimeType = getArrayItemOrEmpty(detailEntry.arQtyInfoTT12, j);
                    valueQtyInfo = getArrayItemOrEmpty(detailEntry.arQtyInfo0, j);
                    valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryQtyInfo12Desc, j);
                    break;
                }
                case 40212: {
                    valueBuySell = getArrayItemOrEmpty(detailEntry.arQtyInfoBS13, j);
                    valueOrderType = getArrayItemOrEmpty(detailEntry.arQtyInfoOT13, j);
                    valueTimeType = getArrayItemOrEmpty(detailEntry.arQtyInfoTT13, j);
                    valueQtyInfo = getArrayItemOrEmpty(detailEntry.arQtyInfo13, j);
                    valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryQtyInfo13Desc, j);
                    break;
                }
                case 40213: {
                    valueBuySell = getArrayItemOrEmpty(detailEntry.arQtyInfoBS14, j);
                    valueOrderType = getArrayItemOrEmpty(detailEntry.arQtyInfoOT14, j);
                    valueTimeType = getArrayItemOrEmpty(detailEntry.arQtyInfoTT14, j);
                    valueQtyInfo = getArrayItemOrEmpty(detailEntry.arQtyInfo14, j);
                    valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryQtyInfo14Desc, j);
                    break;
                }
                // 40220 shares the side, type and hint arrays of 40203, but takes its display
                // quantity from the real-order descriptions.
                case 40220: {
                    valueBuySell = getArrayItemOrEmpty(detailEntry.arQtyInfoBS11, j);
                    valueOrderType = getArrayItemOrEmpty(detailEntry.arQtyInfoOT11, j);
                    valueTimeType = getArrayItemOrEmpty(detailEntry.arQtyInfoTT11, j);
                    valueQtyInfo = getArrayItemOrEmpty(detailEntry.aryQtyRealOrderDesc, j);
                    valueQtyDesc = getArrayItemOrEmpty(detailEntry.aryQtyInfo11Desc, j);
                    break;
                }
            }
        }

        OrderSide bs = OrderSide.None;
        com.garnebex.djcoretrade.data.order.AccountType ot = com.garnebex.djcoretrade.data.order.AccountType.None;
        ProductType tt = ProductType.None;

        // All three parses share one try, so an exception leaves the failing part and any later
        // ones at None, while earlier results stand.
        try {
            bs = OrderSide.fromString(valueBuySell);
            ot = com.garnebex.djcoretrade.data.order.AccountType.fromCodeString(com.garnebex.djcoretrade.data.order.AccountType.STOCK.getVersionCode(), valueOrderType);
            tt = ProductType.fromString(valueTimeType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HoldingOrderData orderData = new HoldingOrderData();
        orderData.setSymbol(detailEntry.xqID);
        orderData.setTradeID(detailEntry.tradeID);
        if (detailEntry.arKind != null && j < detailEntry.arKind.length)
            orderData.setKind(detailEntry.arKind[j]);
        // The order quantity is the desc found in fillColumns, and the cell text becomes the
        // quantity description; isQtyDifferent later compares mQty with valueQtyInfo.
        orderData.setQty(desc);
        orderData.setDisplayQtyDesc(value);
        orderData.setLotSize(detailEntry.lotSize);
        // EMG rounding is on only when qtyInfoEMGType equals "1", ignoring case; a null type turns
        // it off.
        orderData.setEmgRound(detailEntry.qtyInfoEMGType != null && detailEntry.qtyInfoEMGType.compareToIgnoreCase("1") == 0);
        orderData.setBuySell(bs);
        orderData.setOrderType(ot);
        orderData.setTimeType(tt);
        orderData.setDisplayQty(valueQtyInfo);
        orderData.setQtyHintDesc(valueQtyDesc);

        // The field name is looked up in the language captured at construction, and is left empty
        // when the schema has no entry for fid.
        FieldDefinition fieldDef = mEntryFieldConfig.getField(fid);
        if (fieldDef != null)
            orderData.setFidDesc( fieldDef.getDisplay(mLangID) );
        return orderData;
    }

    /**
     * Tolerates a null array as well as a short one, and returns an empty string in both cases.
     */
    private String getArrayItemOrEmpty(String[] detailDataArray, int j) {
        String itemValue = "";
        if (detailDataArray != null && j < detailDataArray.length) {
            itemValue = detailDataArray[j];
        }
        return itemValue;
    }

    /**
     * Builds TradeParams and posts them on the "CALLBACK_SYMBOL_TO_TRADE_ORDER" event. Overseas
     * time types go out at once, with raw quantity, side, types and trade id. All others are
     * classed as emerging or regular stock from the account's TSID and time type, and get their
     * quantity adjusted by SymbolTradeHelper from lot size and the EMG rounding flag. They carry
     * OT and TT only when setOrderParam is true.
     */
    protected void sendToOrder(HoldingOrderData holdingOrderData, boolean setOrderParam){

        logger.debug("TradeHolding, holdingToOrder, updateTTOT={}, data={}", setOrderParam, holdingOrderData.mSymbol);

        // Cleared first, so a pending order is sent at most once, even when this call came from
        // sendPendingOrder.
        mPendingToOrderTradeData = null;

        if(TradeUtil.isOverseaType(holdingOrderData.mTT))
        {
            TradeParams params = new TradeParams();
            params.setBS(holdingOrderData.mBS);
            params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
            params.mQty = holdingOrderData.mQty;
            params.mTT = holdingOrderData.mTT;
            params.mOT = holdingOrderData.mOT;
            params.setSymbolAndTradeId(holdingOrderData.mSymbol, holdingOrderData.mTradeID);
            // A lot size that is not positive is sent as an empty string; for example, 1000
            // becomes "1000".
            params.mLotSize = (!TradeUtil.isPositive(holdingOrderData.mLotSize)) ? "" : String.valueOf(holdingOrderData.mLotSize);

            EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
            return;
        }

        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);

        TradeParams params = new TradeParams();
        params.setBS(holdingOrderData.mBS);
        if(TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(),
                holdingOrderData.mTT)){ // 當日沖銷
            params.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        } else{
            params.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        }

        params.mLotSize = (!TradeUtil.isPositive(holdingOrderData.mLotSize)) ? "" : String.valueOf(holdingOrderData.mLotSize);
        if(setOrderParam) { // 設定T+X/OTC
            params.setOT(holdingOrderData.mOT);
            params.setTT(holdingOrderData.mTT);
        }

        // Unlike the mLotSize field above, the lot size is passed here as String.valueOf even when
        // it is zero, for example "0".
        params.mQty = SymbolTradeHelper.adjustQuantity(params.mTradeType, holdingOrderData.mIsEMGRound,
                String.valueOf(holdingOrderData.mLotSize), holdingOrderData.mQty);
        params.setSymbols(holdingOrderData.mSymbol, null);

        EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
    }

    /**
     * Sends the pending order only when the symbol it is waiting for matches symbolId, ignoring
     * case.
     */
    private void sendPendingOrder(String symbolId) {

        if ((mPendingToOrderTradeData != null) && (mPendingToOrderTradeData.mSymbol.equalsIgnoreCase(symbolId))) {

            sendToOrder(mPendingToOrderTradeData, true);
        }
    }

    /**
     * Returns null when the agent gives no row at index.
     */
    public HoldingDetailEntry getEntryAt(int index) {

        HoldingDetailEntry item = null;
        HoldingItemSource entryData =  (HoldingItemSource) mTradeQueryEntryAgent.getRow(index);

        if (entryData != null) {
            item = (HoldingDetailEntry)entryData.getValue();
        }
        return item;
    }

    protected void onRowPriceClick(int index, View view) {

        HoldingDetailEntry detailEntry = getEntryAt(index);
        if (detailEntry != null) {
            showQuotePopup(detailEntry.xqID, view);
        }
    }

    /**
     * mDataIndex is reset on every tap. A HoldingOrderData tag sends the order, through the
     * confirm dialog when the quantities differ and AppConfig.mShowHoldingToTradeQtyDifferent is
     * on. A String tag, set only on symbol cells, saves the row index for the popup and opens it.
     * A null tag, as on disabled buttons and text cells, does nothing.
     */
    @Override
    public void onClick(View v) {

        mDataIndex = Omits.OmitInt;
        Object tagObj = v.getTag();

        logger.debug("onClick, holdingToOrder, tag={}", tagObj);

        if (tagObj == null)
            return;

        if (tagObj instanceof HoldingOrderData) {

            HoldingOrderData holdingOrderData = (HoldingOrderData) v.getTag();

            if (AppConfig.mShowHoldingToTradeQtyDifferent && isQtyDifferent(holdingOrderData)) {
                showQtyDifferentDialog(holdingOrderData);
            } else {
                sendToOrder(holdingOrderData, true);
            }
        } else if (tagObj instanceof String) {

            // fillColumns sets the data-index key on every bound cell, so it is present on any
            // symbol cell.
            int index = (int) v.getTag(AppResources.IdRes.id_quote_tag_data_index);
            mDataIndex = index;
            onRowPriceClick(index, v);
        }
    }

    /**
     * True only when both quantities are non-empty and differ, ignoring case; for example, mQty
     * "2000" against mDisplayQty "1500" gives true and shows the dialog.
     */
    protected boolean isQtyDifferent(HoldingOrderData holdingOrderData) {

        boolean different = false;

        if (holdingOrderData != null) {
            if (!DjHelper.isNullOrEmpty(holdingOrderData.mQty)
                    && !DjHelper.isNullOrEmpty(holdingOrderData.mDisplayQty)) {
                different = !holdingOrderData.mQty.equalsIgnoreCase(holdingOrderData.mDisplayQty);
            }
        }
        return different;
    }

    /**
     * The message template gets four arguments: the field name, the cell text, and the hint twice.
     * OK reads the order back from the dialog's user data and sends it with OT and TT set; Cancel
     * sends nothing.
     */
    protected void showQtyDifferentDialog(HoldingOrderData holdingOrderData) {

        String msg = String.format(mContext.getResources()
                        .getString(AppResources.StringRes.trade_holdingquery_qty_different_hint), holdingOrderData.mFidDesc,
                holdingOrderData.mDisplayQtyDesc, holdingOrderData.mQtyHintDesc,
                holdingOrderData.mQtyHintDesc);

        MessageBox mb = MessageBox.MessageBoxFactory.create(mContext, true)
                .setType(MessageBox.MessageType.MB_OKCANCEL)
                .setMessage(msg)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.StringRes.messageBoxConfirm)
                .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringRes.messageBoxCancel)
                .setUserData(holdingOrderData)
                .buildAndShow();

        mb.setTitle(mContext.getString(AppResources.StringRes.messageWarning));

        mb.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object userData) {
                if (result == MessageBox.DialogResult.IDOK) {
                    HoldingOrderData holdingOrderData = (HoldingOrderData) userData;

                    if (holdingOrderData != null) {
                        sendToOrder(holdingOrderData, true);
                    }
                }
            }
        });
    }

    @Override
    public void onSymbolInfoReady(String symbolID,
                                  SymbolInfoCallback callback,
                                  TradeSymbolInfo symbolInfo) {

        // The base handling runs first, then any order waiting on this symbol is sent.
        super.onSymbolInfoReady(symbolID, callback, symbolInfo);
        sendPendingOrder(symbolID);
    }

    @Override
    public void onSymbolInfoError(String symbolID,
                                  String moduleID,
                                  String message) {

        // An error also releases the pending order, so it is sent whether or not symbol info
        // loaded.
        super.onSymbolInfoError(symbolID, moduleID, message);
        sendPendingOrder(symbolID);
    }

    /**
     * Closes the popup first. Ids 1–3 go to the popup controller; ids 4 and 5 build a buy or sell
     * day-trade order for the row saved in mDataIndex by the last symbol-cell tap.
     */
    @Override
    public void onQuoteItemClick(XQuoteMenuView.QuoteItem quoteItem) {

        mQuotePopupMenuController.dismissPopup();

        int cellID = quoteItem.id;

        switch (cellID) {
            case 1:
            case 2:
            case 3:
                mQuotePopupMenuController.handleMenuAction(quoteItem.id);
                break;
            case 4: // 現股當沖(買進)
            case 5: // 現股當沖(賣出)
                // mDataIndex is Omits.OmitInt unless the last tap was on a symbol cell; the null
                // check covers the case where no row is found.
                HoldingDetailEntry itemEntry = getEntryAt(mDataIndex);
                if (itemEntry != null) {

                    // Only element 0 of arQtyInfoTT11 is read, so that array must be non-empty.
                    ProductType pt = ProductType.fromString(itemEntry.arQtyInfoTT11[0]);

                    String labelString = getTimeTypeLabel(pt);

                    HoldingOrderData holdingOrderData = new HoldingOrderData();
                    holdingOrderData.setSymbol(itemEntry.xqID);
                    holdingOrderData.setTradeID(itemEntry.tradeID);
                    holdingOrderData.setKind("0");
                    holdingOrderData.setQty(labelString);   // 數量顯示為委託類別
                    holdingOrderData.setDisplayQty(labelString);
                    if (cellID == 4) {
                        holdingOrderData.setBuySell(OrderSide.B);
                    } else {
                        holdingOrderData.setBuySell(OrderSide.S);
                    }

                    holdingOrderData.setDayTrade(true);
                    // OT is None and sendToOrder gets setOrderParam false, so neither OT nor TT is
                    // copied into the posted params; TT still decides the overseas and
                    // emerging-stock handling.
                    holdingOrderData.setOrderType(com.garnebex.djcoretrade.data.order.AccountType.None);
                    holdingOrderData.setTimeType(pt);
                    holdingOrderData.setLotSize(itemEntry.lotSize);

                    sendToOrder(holdingOrderData, false);
                }
                break;
        }
    }

    private String getTimeTypeLabel(ProductType pt) {

        return "";
    }

    /**
     * Inner class holding one order request built from a cell; its fields are package-private and
     * read directly by sendToOrder, isQtyDifferent and the dialog.
     */
    public class HoldingOrderData {

        String mSymbol;
        String mTradeID;
        String mKind;
        OrderSide mBS;
        com.garnebex.djcoretrade.data.order.AccountType mOT;
        ProductType mTT;
        String mQty;
        boolean mIsDayTrade;
        int mLotSize;
        String mDisplayQty;
        String mQtyHintDesc;
        String mDisplayQtyDesc;
        String mFidDesc;
        boolean mIsEMGRound;

        /**
         * Every field starts as an empty string, None, zero or false, so readers see null only
         * when a setter is passed one.
         */
        public HoldingOrderData() {

            mSymbol = "";
            mTradeID = "";
            mKind = "";
            mBS = OrderSide.None;
            mOT = com.garnebex.djcoretrade.data.order.AccountType.None;
            mTT = ProductType.None;
            mQty = "";
            mIsDayTrade = false;
            mLotSize = 0;
            mDisplayQty = "";
            mQtyHintDesc = "";
            mDisplayQtyDesc = "";
            mFidDesc = "";
            mIsEMGRound = false;
        }

        public void setSymbol(String symbol) {
            mSymbol = symbol;
        }

        public void setTradeID(String tradeID) {
            mTradeID = tradeID;
        }

        public void setKind(String kind) {
            mKind = kind;
        }

        public void setBuySell(OrderSide BS) {
            mBS = BS;
        }

        public void setOrderType(com.garnebex.djcoretrade.data.order.AccountType OT) {
            mOT = OT;
        }

        public void setTimeType(ProductType TT) {
            mTT = TT;
        }

        public void setQty(String qty) {
            mQty = qty;
        }

        public void setDayTrade(boolean isDayTrade) {
            mIsDayTrade = isDayTrade;
        }

        public void setLotSize(int lotSize) {
            mLotSize = lotSize;
        }

        public void setDisplayQty(String qty) {
            mDisplayQty = qty;
        }

        public void setDisplayQtyDesc(String desc) {
            mDisplayQtyDesc = desc;
        }

        public void setQtyHintDesc(String desc) {
            mQtyHintDesc = desc;
        }

        public void setFidDesc(String desc) {
            mFidDesc = desc;
        }

        public void setEmgRound(boolean isValue) {
            mIsEMGRound = isValue;
        }
    }
}

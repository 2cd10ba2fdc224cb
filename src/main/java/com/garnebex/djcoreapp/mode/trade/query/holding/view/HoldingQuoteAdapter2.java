/*
 * Builds and fills the rows of a horizontally scrollable holdings list on top of
 * BaseQuoteListView, and turns taps on its cells into order requests or quote popups. getView
 * creates a row once, with FIELD_LENGTH stacked text views per FID in each title column and then
 * each info column. bindRowData then fills those cells in the same order through bindColumns,
 * moving a running index through holder.mColumnList. Holding values come from
 * mTradeQueryEntryAgent, which must be set before any row is bound, and price cells can take live
 * quotes from mTradePriceEntry. A tapped cell tagged with HoldingOrderData is posted as
 * TradeParams on the event bus, while a String tag opens the quote popup, whose menu items 4 and 5
 * build an order for the row saved in mDataIndex.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.model.HoldingDataSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingRecord;
import com.garnebex.djcoretrade.holding.list.model.HoldingValueSource;
import com.garnebex.djcoreview.trade.query.BaseQuoteListView;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.holding.view.HoldingProfitCalculator2;
import com.garnebex.djmodeordermatch.holding.view.TradeDataEntryAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * function : 庫存列表
 */
public class HoldingQuoteAdapter2 extends BaseQuoteListView
        implements SymbolInfoCallback, XQuoteMenuView.OnQuoteItemClickListener {

    private final Logger logger = LoggerFactory.getLogger(HoldingQuoteAdapter2.class);
    /**
     * Told to refresh through onRefresh3 when symbol info for the popup symbol arrives; while it
     * is null, notifyActionListener sends nothing.
     */
    private TradeQueryListener mTradeQueryListViewActionListener;

    private boolean mIsDayTrade = false;

    /**
     * Supplies holding rows to bindColumns, getColorPair, subscribeMissingPrices and
     * getHoldingItem, none of which checks it for null, so it must be set before rows are bound;
     * release clears it.
     */
    protected TradeDataEntryAdapter mTradeQueryEntryAgent;
    /**
     * Row position of the last tapped cell that opened a quote popup; onClick and release reset it
     * to Omits.OmitInt, and menu items 4 and 5 read it to find the holding to order.
     */
    protected int mDataIndex = Omits.OmitInt;
    private ProgressBar mProgressBar = null;

    /**
     * Cleared on release and again at the start of every sendHoldingToOrder call.
     */
    private HoldingOrderData mPendingToOrderTradeData;
    /**
     * Kept on the same price-reference setting as the base class by setPriceRefPreClose.
     */
    protected HoldingProfitCalculator2 mHoldingStkProfitHelper = new HoldingProfitCalculator2();

    protected FieldTableLoader mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);//各欄位設定檔
    /**
     * Language key passed to FieldDefinition.getDisplay in buildOrderData to pick the FID's
     * description text.
     */
    protected String mLangID = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();

    /**
     * Pixel height of every cell, read once in the constructor.
     */
    private int mFieldHeight;
    /**
     * Text shown in FID 60015 cells, both in title cells and in data rows whose holding has a
     * non-zero offset quantity.
     */
    private String mPlaceDisplayStr;

    /**
     * Number of text views stacked for each FID in a column; getView creates this many per FID and
     * bindColumns uses this many per FID, and normally only the first of each group (i == 0) holds
     * a value.
     */
    protected final static int FIELD_LENGTH = 4;
    /**
     * Its TSID decides, through TradeDefaults.isEmgTTType, which product type sendHoldingToOrder
     * uses for non-oversea trades; when it is null, null is passed instead.
     */
    protected TradeAccount mSelectAccount;

    /**
     * Passes the layout and behaviour flags to BaseQuoteListView, then caches the cell height and
     * the FID 60015 text so getView and bindColumns don't look them up for every row.
     */
    public HoldingQuoteAdapter2(Context context, String columnFile, boolean needHeader, boolean needToIntercept, boolean needQuoteRef) {
        super(context, columnFile, needHeader, needToIntercept, needQuoteRef);
        setEnablePartialUpdateQuote(true);
        mFieldHeight = getDefaultFieldHeight();
        mPlaceDisplayStr = ThemeManager.getInstance().getUIText(R.string.string_trade_query_to_place_stk);
    }

    /**
     * Runs the base release first, then drops the row source, the tapped index and any pending
     * order data; setTradeQueryEntryAgent must be called again before rows are bound, because
     * bindColumns dereferences the agent.
     */
    @Override
    public void release() {
        super.release();
        mTradeQueryEntryAgent = null;
        mDataIndex = Omits.OmitInt;
        mPendingToOrderTradeData = null;
    }

    public void setDayTrade(boolean value) {
        mIsDayTrade = value;
    }

    /**
     * Must be called before the list binds rows or subscribeMissingPrices runs.
     */
    public void setTradeQueryEntryAgent(TradeDataEntryAdapter agent) {
        mTradeQueryEntryAgent = agent;
    }

    public void setSelectAccount(TradeAccount selectedAccount) {
        mSelectAccount = selectedAccount;
    }

    /**
     * Forwards the flag to both the base class and the profit helper so they read the same
     * setting; bindColumns uses the base copy to choose the previous close when the live price is
     * "-".
     */
    @Override
    public void setPriceRefPreClose(boolean priceRefPreClose) {
        super.setPriceRefPreClose(priceRefPreClose);
        mHoldingStkProfitHelper.setPriceRefPreClose(priceRefPreClose);
    }

    /**
     * Builds a row only when convertView is null, and otherwise reuses the Holder stored in its
     * tag; in both cases it then binds data, stamps the position, sets the alternating row colour
     * and hides the up/down sign.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rtnView;

        if (convertView == null) {
            // Saves the parent as the ListView when the first row is created; the cast expects the
            // adapter to be attached to a ListView.
            if (mListView == null) mListView = (ListView) parent;
            //
            holder = new Holder();
            holder.mSymbolIdxDefFields = new ArrayList<>();

            rtnView = mLayoutInflater.inflate(R.layout.layout_daq_quote_info_row, null);
            holder.mColumnList = new ArrayList<>();
            holder.mPriceChangeList = new ArrayList<>();

            holder.mHeaderLayout = rtnView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_header_container);
            holder.mInfoLayout = rtnView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_info_container);
            holder.mRootView = rtnView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_root);

            holder.mHsv = rtnView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            holder.mHsv.setOnScrollListener(mContentScrollListener);
            holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
            // Stores the whole row view on the info layout under the hit-cell key, so it can be
            // fetched back from the info layout later.
            holder.mInfoLayout.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_hit_cell, rtnView);


            // create up down sign
            ImageView imgView = new ImageView(mContext);
            // The sign slot is the sign width plus padding on both sides; it goes first into
            // mPriceChangeList and is hidden again on every bind.
            final RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.mPriceChangeList.add(imgView);
            holder.mRootView.addView(imgView, imgParams);

            // Each title column gets one vertical LinearLayout holding FIELD_LENGTH views per FID,
            // so a column with 2 FIDs gets 8 views; title cells are added to mColumnList before
            // info cells, so their indices come first.
            if (mTitleColumnInfo != null) {
                LinearLayout linearLayout;
                for (ColumnInfo info : mTitleColumnInfo) {
                    linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < info.m_arrFID.size(); i++) {
                        int fid = info.m_arrFID.get(i);
                        for (int j = 0; j < FIELD_LENGTH; j++) {
                            FieldTextView fieldView = createHeaderFieldView();
                            //
                            if (fid == 60015) {//特別針對[作]欄位
                                // Only FID 60015 title cells get text when the row is created;
                                // other cells stay empty until they are bound.
                                fieldView.setField(new TextField(mPlaceDisplayStr));
                                fieldView.setOptionalColorKey(R.color.color_default_30);
                                fieldView.setUIColorEnabled(false);
                            }
                            //
                            fieldView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_fid, fid);
                            fieldView.setHAlignment(info.m_arrAlign.get(i));
                            fieldView.setOnClickListener(this);
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(info.m_nWidth, mFieldHeight);
                            p.setMargins(mFieldPadding, 0, mFieldPadding, 0);
                            holder.mColumnList.add(fieldView);
                            linearLayout.addView(fieldView, p);
                        }
                    }
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParam.gravity = Gravity.CENTER_VERTICAL;
                    holder.mHeaderLayout.addView(linearLayout, layoutParam);
                }
            }

            // Info cells are built the same way and added after the title cells; a cell that gets
            // a special background has zero margins, so its colour fills the gap next to it.
            if (mInfoColumnInfo != null) {
                LinearLayout linearLayout;
                for (ColumnInfo info : mInfoColumnInfo) {
                    linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < info.m_arrFID.size(); i++) {
                        int fid = info.m_arrFID.get(i);
                        for (int j = 0; j < FIELD_LENGTH; j++) {
                            FieldTextView fieldView = createHeaderFieldView();
                            boolean hasSet = setRowBackground(fieldView, fid);
                            //
                            fieldView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_fid, fid);
                            fieldView.setHAlignment(info.m_arrAlign.get(i));
                            fieldView.setOnClickListener(this);
                            LinearLayout.LayoutParams p;
                            p = new LinearLayout.LayoutParams(info.m_nWidth, mFieldHeight);
                            if (hasSet) p.setMargins(0, 0, 0, 0);
                            else p.setMargins(mFieldPadding, 0, mFieldPadding, 0);
                            holder.mColumnList.add(fieldView);
                            linearLayout.addView(fieldView, p);
                        }
                    }
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(linearLayout, layoutParam);
                }
            }

            rtnView.setTag(holder);
        } else {
            rtnView = convertView;
            holder = (Holder) convertView.getTag();
        }

        // The row from mDataEntry only decides whether cells are hidden or filled, while
        // bindColumns reads values from mTradeQueryEntryAgent at the same position, so both
        // sources must list rows in the same order.
        bindRowData(holder, position, mDataEntry.getRow(position));

        // Position tags are set on every bind, not only on creation, because a recycled view still
        // carries its previous position.
        holder.mHsv.setTag(position);

        holder.mInfoLayout.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_data_index, position);
        // Even positions use the foreground colour and odd positions the background colour, so
        // position 3 gets the background colour.
        holder.mRootView.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);

        updateHorizontalScroll(holder);

        // The up/down sign is hidden on every bind, including on recycled rows.
        if (holder.mPriceChangeList != null) {
            for (View v : holder.mPriceChangeList) {
                v.setVisibility(View.INVISIBLE);
            }
        }

        return rtnView;
    }

    /**
     * A null or enabled source only sets cell visibility from the column configuration and hides
     * the row view stored under the hit-cell tag; any other source records the FID 999 field and
     * fills both column groups. The title pass returns the next free index, and the info pass
     * starts from it, so both groups share one flat list of cells.
     */
    @Override
    protected void bindRowData(Holder holder, int position, TradeDataSource source) {
        int index = 0;
        final int offsetTitle = 0;
        final int offsetInfo = 0;
        // Holders are recycled, so the list is cleared here; otherwise fields from earlier
        // positions would pile up.
        holder.mSymbolIdxDefFields.clear();

        if (source == null || source.isEnabled()) {
            ((View) holder.mInfoLayout.getTag(R.id.id_quote_tag_hit_cell)).setVisibility(View.GONE);
            index = applyColumnVisibility(mTitleColumnInfo, holder, source, offsetTitle);
            applyColumnVisibility(mInfoColumnInfo, holder, source, index);
        } else {
            // The cast throws if the source's FID 999 field is not a SymbolIdxDefField.
            holder.mSymbolIdxDefFields.add((SymbolIdxDefField) source.getField(999));
            index = bindColumns(mTitleColumnInfo, holder, source, offsetTitle, position);
            bindColumns(mInfoColumnInfo, holder, source, index, position);

            ((View) holder.mInfoLayout.getTag(R.id.id_quote_tag_hit_cell)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves through FIELD_LENGTH cells per column starting at index, making a cell INVISIBLE when
     * its m_arrVisible entry is true and GONE when it is false or missing. Once index reaches the
     * end of mColumnList it stops without moving further, so the result never passes the list
     * size; for example, 3 columns starting at 0 with 20 cells return 12.
     */
    private int applyColumnVisibility(List<ColumnInfo> infoList, Holder holder, TradeDataSource source, int index) {
        if (infoList == null)
            return index;

        FieldTextView fieldView;
        for (ColumnInfo info : infoList) {
            for (int i = 0; i < FIELD_LENGTH; i++) {
                // With no cells in the holder, no view is touched, but index still advances.
                if (holder.mColumnList != null && holder.mColumnList.size() != 0) {
                    if (index >= holder.mColumnList.size())
                        break;
                    fieldView = holder.mColumnList.get(index);
                    if (fieldView != null) {
                        if (i < info.m_arrVisible.size()) {
                            fieldView.setVisibility(info.m_arrVisible.get(i) ? View.INVISIBLE : View.GONE);
                        } else fieldView.setVisibility(View.GONE);
                    }
                }
                index++;
            }
        }
        return index;
    }

    /**
     * For each FID of each column, fills FIELD_LENGTH consecutive cells starting at index, and
     * returns the index just past the last cell. Usually only the first cell gets a value and the
     * rest collapse, but FID 60015 cells all get their text. For example, a column with two FIDs
     * starting at index 8 uses cells 8 to 15 and returns 16.
     */
    protected int bindColumns(List<ColumnInfo> infoList, Holder holder, TradeDataSource source, int index, int position) {
        if (infoList == null)
            return index;

        HoldingRecord record;
        String strConvert = null;
        Field convertField = null;
        FieldTextView fieldView;

        //
        HoldingValueSource holdingValueSource = (HoldingValueSource) mTradeQueryEntryAgent.getRow(position);
        record = (HoldingRecord) holdingValueSource.getValue();
        //
        addSymbolIdIndex(record.xqID, position);

        for (ColumnInfo info : infoList) {

            for (int idx = 0; idx < info.m_arrFID.size(); idx++) {
                // All comparisons below use the FID returned by resolveQuoteField, not the
                // configured one.
                int uniqueID = resolveQuoteField(info.m_arrFID.get(idx));

                for (int i = 0; i < FIELD_LENGTH; i++) {
                    // Reset for every cell so a value can't carry over from the previous cell.
                    strConvert = null;
                    convertField = null;
                    int otFID = uniqueID;

                    // Only the first cell gets a value. With mNeedQuoteRef, the live quote
                    // supplies text and colour: a price like "123.5" is passed through
                    // formatDecimal and keeps the quote's colour and settle state. A "-" price may
                    // switch to the previous close, shown with colour 0 and Normal settle, and
                    // with no quote the cell shows "-". A null previous close leaves the cell
                    // unset and hidden.
                    if (otFID == 40207 || otFID == 40218) {
                        //現價 上一個收盤 (設為 優先 顯示即時報價數據)
                        if (i == 0) {
                            if (mNeedQuoteRef) {
                                QuoteFields pair = getColorPair(position);
                                if (pair != null) {
                                    strConvert = pair.mPriceValue;
                                    if ("-".equals(strConvert)) {
                                        if (mPriceRefPreClose) strConvert = pair.mPreClose;
                                        //
                                        if (!DjHelper.isNullOrEmpty(strConvert) && !"-".equals(strConvert)) {
                                            strConvert = TradeUtil.formatDecimal(strConvert);
                                        }
                                        convertField = new PriceField(strConvert, 0, SettleState.Normal);
                                    } else {
                                        strConvert = TradeUtil.formatDecimal(strConvert);
                                        convertField = new PriceField(strConvert, pair.mPriceColor, pair.mSettle);
                                    }
                                } else {
                                    strConvert = "-";
                                    convertField = new PriceField(strConvert, 0, SettleState.Normal);
                                }
                            } else {
                                Field valueField = holdingValueSource.getFieldByFID(otFID);
                                strConvert = valueField != null ? valueField.value : null;
                            }
                        }
                    } else {
                        // FID 60015 gets the placeholder text in every stacked cell, while every
                        // other FID reads its holding value only for the first cell.
                        if (otFID == 60015) {
                            //[作]已進入交易單欄位
                            strConvert = mPlaceDisplayStr;
                        } else {
                            if (i == 0) {
                                Field valueField = holdingValueSource.getFieldByFID(otFID);
                                strConvert = valueField != null ? valueField.value : null;
                            }
                        }
                    }

                    // The running index matches the order getView used to create cells only while
                    // the column lists keep the layout this row was built with.
                    fieldView = holder.mColumnList.get(index);
                    // When there is no value, the recycled cell keeps its old field, but the
                    // visibility step below hides it.
                    if (strConvert != null) {
                        Field field = null;
                        // Quote-backed price cells use the convertField built above; every other
                        // cell gets a new grey TextField, which the branches below may replace or
                        // recolour.
                        if (!mNeedQuoteRef || (otFID != 40207 && otFID != 40218)) {
                            field = new TextField();
                            field.optionalColor = R.color.color_default_FFB3B3B3;
                            if (otFID == 60000) {
                                field = new MultipleLineTextField();
                                field.optionalColor = R.color.color_default_white;
                            } else if (otFID == 60011 || otFID == 60012) {
                                // The default-locale DecimalFormat reads a leading number, so
                                // "-1,200" becomes -1200 and gets the down colour; zero, empty or
                                // unparsable text keeps the grey colour.
                                if (!DjHelper.isNullOrEmpty(strConvert)) {
                                    try {
                                        NumberFormat format = new DecimalFormat();
                                        Number number = format.parse(strConvert);
                                        double val = number.doubleValue();
                                        if (val > 0) field.optionalColor = R.color.color_default_17;//up
                                        else if (val < 0) field.optionalColor = R.color.color_default_22;//down
                                    } catch (ParseException e) {
                                        logger.info("error parse gainlost value: {}", strConvert);
                                        e.printStackTrace();
                                    }
                                }
                            } else if (otFID == 60015) {
                                //[作]已進入交易單 欄位
                                if (record.qtyOffset != 0) {
                                    fieldView.setTag(buildOrderData(record, record.qtyInfo0, otFID, holdingValueSource));
                                    fieldView.setVisibility(View.VISIBLE);
                                    fieldView.setEnabled(true);

                                    strConvert = mPlaceDisplayStr;
                                } else {
                                    fieldView.setTag(null);
                                    fieldView.setVisibility(View.INVISIBLE);
                                    fieldView.setEnabled(false);

                                    strConvert = null;
                                }
                            }
                            //
                            field.color = 0;
                            // onClick treats a String tag as a popup request, so only FID 40200
                            // cells open the quote popup; other cells, except FID 60015, lose any
                            // tag left from a recycled row.
                            if (otFID == 40200) {//代號
                                fieldView.setTag(record.xqID);
                            } else if (otFID != 60015) {//已進入交易單欄位的 tag 保留
                                fieldView.setTag(null);
                            }
                        }
                        if (field != null) {
                            field.value = strConvert;
                            fieldView.setField(field);
                        } else {
                            convertField.value = strConvert;
                            fieldView.setField(convertField);
                        }
                    }

                    // An empty first cell stays INVISIBLE so it keeps its space and the columns
                    // stay aligned, while empty extra cells are GONE and collapse.
                    if (i == 0) {
                        fieldView.setVisibility(info.m_arrVisible.get(idx) && strConvert != null ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        fieldView.setVisibility(info.m_arrVisible.get(idx) && strConvert != null ? View.VISIBLE : View.GONE);
                    }

                    // onClick reads this keyed tag to find which row a tapped cell belongs to.
                    fieldView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_data_index, position);
                    index++;
                }
            }
        }

        return index;
    }

    /**
     * Finds the holding at this position in the agent's data entry, reads its symbol and returns
     * that symbol's live quote; it returns null when the item is missing or there is no price
     * entry.
     */
    protected QuoteFields getColorPair(int position) {
        HoldingDataSource dataEntry = mTradeQueryEntryAgent.getTradeDataEntry();
        HoldingItemSource itemSource = (HoldingItemSource) dataEntry.getItemAt(position);
        if (itemSource == null) return null;
        //
        HoldingDetailEntry entry = (HoldingDetailEntry) itemSource.getValue();
        String symbol = entry.xqID;
        return mTradePriceEntry != null ? mTradePriceEntry.getTradePriceItem(symbol) : null;
    }

    //查詢尚未查詢報價的商品
    public void subscribeMissingPrices() {
        if (!mNeedQuoteRef) return;//不需要報價

        // Queries each non-empty symbol only once: the null entry put into mTradePriceQueryMap
        // marks the symbol as requested, so repeated calls or duplicate symbols in later rows send
        // no new query.
        HoldingDataSource source = mTradeQueryEntryAgent.getTradeDataEntry();
        for (int i = 0; i < source.getCount(); i++) {
            HoldingValueSource holdingEntry = (HoldingValueSource) source.getItemAt(i);
            if (holdingEntry != null) {
                HoldingRecord rocord = (HoldingRecord) holdingEntry.getValue();
                String symbol = rocord.xqID;
                if (symbol != null && !symbol.isEmpty()) {
                    if (mTradePriceEntry != null && !mTradePriceQueryMap.containsKey(symbol)) {
                        mTradePriceEntry.querySymbols(symbol);
                        mTradePriceQueryMap.put(symbol, null);
                    }
                }
            }
        }
    }

    /**
     * Returns null for empty availText, which leaves the cell untagged. Otherwise it copies the
     * record's symbol, trade id and offset fields, with qtyOffset 2000 becoming "2000". It uses
     * FID 60006's value as both the shown quantity and its description, and the FID's display name
     * from the schema. mKind stays "" and mLotSize stays 0.
     */
    protected HoldingOrderData buildOrderData(HoldingRecord record, String availText, int fid, HoldingValueSource holdingValueSource) {
        if (DjHelper.isNullOrEmpty(availText)) return null;

        HoldingOrderData orderData = new HoldingOrderData();
        //
        orderData.setSymbol(record.xqID);
        orderData.setTradeId(record.tradeID);
        orderData.setQty("" + record.qtyOffset);
        orderData.setBsType(record.bsOffset);
        orderData.setOtType(record.otOffset);
        orderData.setTtType(record.ttOffset);

        Field displayQtyField = holdingValueSource.getFieldByFID(60006);
        if (displayQtyField != null) {
            orderData.setDisplayQtyDesc(displayQtyField.value);
            orderData.setDisplayQty(displayQtyField.value);
        }
        FieldDefinition fieldData = mEntryFieldConfig.getField(fid);
        if (fieldData != null) orderData.setFidDesc(fieldData.getDisplay(mLangID));
        return orderData;
    }

    /**
     * Turns HoldingOrderData into TradeParams and posts it under CALLBACK_SYMBOL_TO_TRADE_ORDER.
     * Oversea trade types copy side, quantity, TT, OT, symbol and trade id directly. Other types
     * pick emerging-stock or stock as the product type, set OT and TT only when needCheckAvailable
     * is true, adjust the quantity, and set the symbol without a trade id.
     */
    protected void sendHoldingToOrder(HoldingOrderData data, boolean needCheckAvailable) {
        logger.debug("TradeHolding, holdingToOrder, updateTTOT={}, data={}", needCheckAvailable, data.mSymbol);
        //
        mPendingToOrderTradeData = null;
        if (TradeUtil.isOverseaType(data.mTT)) {
            final TradeParams params = new TradeParams();
            params.setBS(data.mBS);
            params.setTradeType(ProductType.Oversea);
            params.mQty = data.mQty;
            params.mTT = data.mTT;
            params.mOT = data.mOT;
            params.setSymbolAndTradeId(data.mSymbol, data.mTradeID);
            //
            params.mLotSize = TradeUtil.isPositive(data.mLotSize) ? String.valueOf(data.mLotSize) : "";
            //
            EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
            //
        } else {
            if (mProgressBar != null) mProgressBar.setVisibility(View.INVISIBLE);
            //
            final TradeParams params = new TradeParams();
            params.setBS(data.mBS);
            if (TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(), data.mTT)) {//興櫃股票
                params.setTradeType(ProductType.EmgStock);
            } else params.setTradeType(ProductType.Stock);

            params.mLotSize = TradeUtil.isPositive(data.mLotSize) ? String.valueOf(data.mLotSize) : "";
            //
            if (needCheckAvailable) {
                if (data.mKind.equals("3")) {
                    params.setOT(AccountType.STK_CASH);
                    params.setTT(com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
                } else {
                    params.setOT(data.mOT);
                    params.setTT(data.mTT);
                }
            }
            //
            params.mQty = SymbolTradeHelper.adjustQuantity(params.mTradeType, data.mIsEMGRound, String.valueOf(data.mLotSize), data.mQty);
            params.setSymbols(data.mSymbol, null);
            //
            EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);
        }
    }

    /**
     * Returns null when the agent has no row at this position.
     */
    public HoldingDetailEntry getHoldingItem(int position) {
        HoldingDetailEntry rtnDetail = null;
        HoldingItemSource source = (HoldingItemSource) mTradeQueryEntryAgent.getRow(position);
        if (source != null) rtnDetail = (HoldingDetailEntry) source.getValue();
        return rtnDetail;
    }

    protected void showItemPopup(int position, View view) {
        HoldingDetailEntry detailEntry = getHoldingItem(position);
        if (detailEntry != null) showQuotePopup(detailEntry.xqID, view);
    }

    /**
     * mDataIndex is reset first, so a tap that opens no popup leaves no old row for menu items 4
     * and 5. A HoldingOrderData tag is sent to ordering with the availability check on; a String
     * tag saves the row index and opens the popup.
     */
    @Override
    public void onClick(View view) {
        mDataIndex = Omits.OmitInt;
        Object tag = view.getTag();
        logger.debug("onClick, holdingToOrder, tag={}", tag);
        if (tag == null) return;
        //
        if (tag instanceof HoldingOrderData) sendHoldingToOrder((HoldingOrderData) tag, true);
        else if (tag instanceof String) {
            mDataIndex = (Integer) view.getTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_data_index);
            showItemPopup(mDataIndex, view);
        }
    }

    /**
     * Caches the result, replacing any earlier entry for the symbol. Only when it matches the
     * popup symbol does it reload the popup info, notify the listener and request a normal buy
     * trade.
     */
    @Override
    public void onSymbolInfoReady(String symbol, SymbolInfoCallback callback, TradeSymbolInfo result) {
        mSymbolInfoMap.remove(symbol);
        mSymbolInfoMap.put(symbol, result);
        //
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbol)) {
            loadPopupSymbolInfo(mPopupSymbol);
            notifyActionListener();
            mQuotePopupMenuController.requestTradeNormal(OrderSide.B, symbol, "", "");
        }
    }

    @Override
    public void onSymbolInfoError(String symbol, String resCode, String resMsg) {
        // A symbol is recorded only once; for the popup symbol the popup info is reloaded, but
        // there is no listener refresh or trade request.
        if (!mNoSymbolInfo.contains(symbol)) mNoSymbolInfo.add(symbol);
        //
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbol)) {
            loadPopupSymbolInfo(mPopupSymbol);
        }
    }

    private void notifyActionListener() {
        if (mTradeQueryListViewActionListener != null) mTradeQueryListViewActionListener.onRefresh3();
    }

    @Override
    public void onQuoteItemClick(XQuoteMenuView.QuoteItem item) {
        // The popup is dismissed before any item is handled; ids 1 to 3 go to the controller, 4
        // buys, 5 sells, and any other id does nothing.
        mQuotePopupMenuController.dismissPopup();
        switch (item.id) {
            case 1:
            case 2:
            case 3:
                mQuotePopupMenuController.onQuoteItemClick(item);
                break;
            case 4:
            case 5:
                HoldingDetailEntry detail = getHoldingItem(mDataIndex);
                if (detail != null) {
                    // Uses the first entry of arQtyInfoTT11, so that array must hold at least one
                    // element.
                    com.garnebex.djcoretrade.data.order.ProductType tradeType = com.garnebex.djcoretrade.data.order.ProductType.fromString(detail.arQtyInfoTT11[0]);
                    // formatQtyLabel returns an empty string for any trade type, so both quantity
                    // fields are "" and adjustQuantity receives an empty quantity.
                    String qty = formatQtyLabel(tradeType);
                    //
                    HoldingOrderData data = new HoldingOrderData();
                    data.setSymbol(detail.xqID);
                    data.setTradeId(detail.tradeID);

                    data.setKind("0");
                    data.setQty(qty);
                    data.setDisplayQty(qty);

                    if (item.id == 4) {
                        data.setBsType(OrderSide.B);
                    } else {
                        data.setBsType(OrderSide.S);
                    }

                    data.setDayTradeFlag(true);
                    data.setOtType(AccountType.None);
                    data.setTtType(tradeType);
                    data.setLotSize(detail.lotSize);
                    // Sent with the availability check off, so the None account type and the trade
                    // type here are not copied into the params.
                    sendHoldingToOrder(data, false);
                }
                break;
        }
    }

    private String formatQtyLabel(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        return "";
    }

    //For 特殊顏色
    private boolean setRowBackground(FieldTextView textView, int FID) {
        switch (FID) {
            case 40210:
            case 40212:
                textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_4C321423));
                return true;
            case 40211:
            case 40213:
                textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_4C002E20));
                return true;
            case 40223:
            case 40224:
                textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_4C1E2D3C));
                return true;
        }
        return false;
    }

    @Override
    protected FieldTextView createHeaderFieldView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return (FieldTextView) inflater.inflate(R.layout.layout_daq_quote_default_textview, null);
    }

    @Override
    protected int getDefaultFieldHeight() {
        return mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_size_56sp);
    }

    /**
     * Carries an order request in a cell's tag or from a menu item to sendHoldingToOrder, with
     * defaults of empty strings, None enums and a lot size of 0. As a non-static inner class, each
     * instance holds a reference to the adapter, which stays reachable while a cell tag holds the
     * instance.
     */
    public class HoldingOrderData {
        String mSymbol = "";
        String mTradeID = "";
        String mKind = "";
        OrderSide mBS = OrderSide.None;
        AccountType mOT = AccountType.None;
        com.garnebex.djcoretrade.data.order.ProductType mTT = com.garnebex.djcoretrade.data.order.ProductType.None;
        String mQty = "";
        boolean mIsDayTrade = false;
        int mLotSize = 0;
        String mDisplayQty = "";
        String mQtyHintDesc = "";
        String mDisplayQtyDesc = "";
        String mFidDesc = "";
        boolean mIsEMGRound = false;

        public void setSymbol(String symbol) {
            mSymbol = symbol;
        }

        public void setTradeId(String tradeId) {
            mTradeID = tradeId;
        }

        public void setKind(String kind) {
            mKind = kind;
        }

        public void setBsType(OrderSide bsType) {
            mBS = bsType;
        }

        public void setOtType(AccountType accountType) {
            mOT = accountType;
        }

        public void setTtType(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
            mTT = tradeType;
        }

        public void setQty(String qty) {
            mQty = qty;
        }

        public void setDayTradeFlag(boolean isDayTrade) {
            mIsDayTrade = isDayTrade;
        }

        public void setLotSize(int lotSize) {
            mLotSize = lotSize;
        }

        public void setDisplayQty(String displayQty) {
            mDisplayQty = displayQty;
        }

        public void setDisplayQtyDesc(String qtyDesc) {
            mDisplayQtyDesc = qtyDesc;
        }

        public void setFidDesc(String fidDesc) {
            mFidDesc = fidDesc;
        }
    }
}

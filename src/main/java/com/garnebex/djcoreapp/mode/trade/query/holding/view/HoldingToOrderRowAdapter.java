/*
 * Extends the holding query list adapter so each holding row shows its detail values in
 * horizontally scrollable columns, and taps on some cells can start an order. getView builds a row
 * once per convertView: a price-change image plus four stacked FieldTextViews for every FID of
 * every title and info column. It then binds data through bindRowData and the overridden
 * fillColumns. fillColumns walks a column list with four slots per FID, fills slot i from element
 * i of the matching HoldingDetailEntry array or from a quote, and advances a shared index into the
 * holder's view list. Cells are tagged with order data, a symbol id or null, and onClick routes on
 * those tags. Symbol-info callbacks update shared caches and the pending popup, and an optional
 * TradeQueryListener gets onRefresh3 before orders are sent.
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
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.widget.i.SymbolField;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.holding.view.HoldingQueryAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * 庫存查詢 新增委託
 */
public class HoldingToOrderRowAdapter extends HoldingQueryAdapter
{
    /**
     * Logger used for click tracing and for gain/loss values that fail to parse; it is created per
     * adapter instance.
     */
    private final Logger logger = LoggerFactory.getLogger(HoldingToOrderRowAdapter.class);
    /**
     * Optional listener; it stays null until setTradeQueryListener is called, and
     * notifyActionListener skips it while null.
     */
    private TradeQueryListener mTradeQueryListViewActionListener;

    /**
     * Passes every flag straight to the holding query base adapter; this subclass adds no
     * construction work of its own.
     */
    public HoldingToOrderRowAdapter(Context context, String columnId, boolean isBond, boolean showLabel, boolean showMarket)
    {
        super(context, columnId, isBond, showLabel, showMarket);
    }

    /**
     * May be called at any time, including with null, which silences the refresh notifications.
     */
    public void setTradeQueryListener(TradeQueryListener tradeQueryListViewActionListener)
    {
        mTradeQueryListViewActionListener = tradeQueryListViewActionListener;
    }

    /**
     * Field initializers run after the superclass constructor returns, so getDefaultFieldHeight
     * reads mContext as the base class left it. The height is shared by every cell this adapter
     * creates.
     */
    private int mFieldHeight = getDefaultFieldHeight();
    /**
     * Label resolved once from the current theme and reused for fid 40201 header cells and for
     * enabled fid 40201 data cells.
     */
    private String mPlaceDisplayStr = ThemeManager.getInstance().getString(AppResources.StringRes.string_trade_query_to_place_stk);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a new Holder and view tree are built only when convertView is null,
        // and otherwise the Holder stored in the view's tag is reused.
        Holder vh = null;
        if (convertView == null)
        {
            if (mListView == null)
            {
                // The parent is cast to ListView the first time a row is built, so this adapter
                // must be attached to a ListView.
                mListView = (ListView) parent;
            }
            vh = new Holder();
            vh.mSymbolIdxDefFields = new ArrayList<>();
            // Inflated with a null root, so the XML root's layout params are not applied; the view
            // is only returned to the list, never attached here.
            convertView = mLayoutInflater.inflate(AppResources.LayoutRes.layout_daq_quote_info_row, null);
            vh.mColumnList = new ArrayList<>();
            vh.mPriceChangeList = new ArrayList<>();
            vh.mHeaderLayout = (LinearLayout) convertView
                    .findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_info_row_header_container);
            vh.mInfoLayout = (LinearLayout) convertView
                    .findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_info_row_info_container);
            vh.mRootView = (RelativeLayout) convertView.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_info_row_root);
            vh.mHsv = (QuoteHorizontalScrollView) convertView.findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_info_row_hsv);
            // Each new row's scroll view gets the shared scroll and touch listeners, so all rows
            // can be handled together by the base adapter.
            vh.mHsv.setPadingEnabled(mEnableFieldScroll);
            vh.mHsv.setOnScrollListener(mContentScrollListener);
            vh.mHsv.setOnTouchListener(mHScrollViewTouchListener);
            // The info container carries its row view under the hit-cell key, so code holding only
            // the container can get back to the row.
            vh.mInfoLayout.setTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_hit_cell, convertView);
            ImageView wordArr = new ImageView(mContext);
            // The arrow image is as wide as the up/down sign plus padding on both sides; for
            // example, a 20 px sign with 4 px padding gives 28 px. It fills the row height.
            RelativeLayout.LayoutParams wordArrLayout = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
            vh.mPriceChangeList.add(wordArr);
            vh.mRootView.addView(wordArr, wordArrLayout);

            // Title columns are built first and info columns second, and all their cells go into
            // one flat mColumnList in that order. fillColumns indexes that same list by position,
            // so the order of creation matters.
            if (mTitleColumnInfo != null)
            {
                for (ColumnInfo columnInfo : mTitleColumnInfo)
                {
                    LinearLayout column = new LinearLayout(mContext);
                    column.setOrientation(LinearLayout.VERTICAL);

                    for (int idx = 0; idx < columnInfo.m_arrFID.size(); idx++)
                    {
                        int fid = columnInfo.m_arrFID.get(idx);
                        // The slot count here must equal the inner loop count in fillColumns.
                        // Otherwise columnIdx would drift and values would land in the wrong
                        // cells.
                        for (int i = 0; i < 4; i++) //Limit Column Count to 4 rows
                        {
                            FieldTextView item = createHeaderFieldView();
                            // Header cells for raw fid 40201 get the fixed label text and a fixed
                            // color key with UI coloring turned off. fillColumns may later hide or
                            // relabel these cells per row.
                            if (fid == 40201)
                            {
                                item.setField(new TextField(mPlaceDisplayStr));
                                item.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                                item.setUIColorEnabled(false);
                            }
                            // Every cell remembers its raw fid under the fid key and uses this
                            // adapter as its click handler, so clicks reach onClick below.
                            item.setTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_fid, fid);
                            item.setHAlignment(columnInfo.m_arrAlign.get(idx));
                            item.setOnClickListener(this);
                            // Each cell takes its column's configured width and the shared field
                            // height, with horizontal padding on both sides.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnInfo.m_nWidth, mFieldHeight);
                            lp.setMargins(mFieldPadding, 0, mFieldPadding, 0);
                            vh.mColumnList.add(item);
                            column.addView(item, lp);
                        }
                    }
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the header columns are centered vertically; the info columns below keep
                    // the default gravity.
                    parms.gravity = Gravity.CENTER_VERTICAL;
                    vh.mHeaderLayout.addView(column, parms);
                }
            }

            if (mInfoColumnInfo != null)
            {
                for (ColumnInfo columnInfo : mInfoColumnInfo)
                {
                    LinearLayout column = new LinearLayout(mContext);
                    column.setOrientation(LinearLayout.VERTICAL);

                    for (int idx = 0; idx < columnInfo.m_arrFID.size(); idx++)
                    {
                        int fid = columnInfo.m_arrFID.get(idx);
                        for (int i = 0; i < 4; i++) //Limit Column Count to 4 rows
                        {
                            FieldTextView item = createHeaderFieldView();
                            item.setTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_fid, fid);
                            item.setHAlignment(columnInfo.m_arrAlign.get(idx));
                            item.setOnClickListener(this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnInfo.m_nWidth, mFieldHeight);
                            lp.setMargins(mFieldPadding, 0, mFieldPadding, 0);
                            vh.mColumnList.add(item);
                            column.addView(item, lp);
                        }
                    }
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    vh.mInfoLayout.addView(column, parms);
                }
            }

            // Stores the holder so the recycled branch below can get it back without searching the
            // views again.
            convertView.setTag(vh);
        }
        else
        {
            vh = (Holder) convertView.getTag();
        }

        // Binding goes through bindRowData with the row from mDataEntry, while fillColumns reads
        // its own row from mTradeQueryEntryAgent by the same index.
        bindRowData(vh, position, mDataEntry.getRow(position));

        // The scroll view is tagged with the list position and the info container with the data
        // index, so listeners and clicks can find the row.
        vh.mHsv.setTag(position);
        vh.mInfoLayout.setTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_data_index, position);
        // Rows alternate colors: even positions such as 0 and 2 use the pair's foreground, and odd
        // positions such as 1 and 3 use its background.
        vh.mRootView.setBackgroundColor(
                position % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);
        updateHorizontalScroll(vh);
        //把所有的動圖暫時先 INVISIBLE
        if (vh.mPriceChangeList != null)
        {
            for (View imgView : vh.mPriceChangeList)
            {
                // Every recycled row starts with its change image hidden, so an arrow left over
                // from another row is never shown.
                imgView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    protected int fillColumns(List<ColumnInfo> columnList, Holder viewHolder, TradeDataSource dataSource, int columnIdx, int dataIdx)
    {
        // With no column list nothing is filled, and the index comes back unchanged so the
        // caller's position stays correct.
        if(columnList == null)
            return columnIdx;

        // The row must be a HoldingItemSource wrapping a HoldingDetailEntry; any other type would
        // make these casts throw.
        HoldingItemSource holdingItemSource =  (HoldingItemSource) mTradeQueryEntryAgent.getRow(dataIdx);
        HoldingDetailEntry holdingDetailEntry = (HoldingDetailEntry) holdingItemSource.getValue();

        // Records which data index holds this row's xqID symbol.
        addSymbolIdIndex(holdingDetailEntry.xqID, dataIdx);

        for (ColumnInfo column : columnList)
        {
            for (int idx = 0; idx < column.m_arrFID.size(); idx++)
            {
                // The configured FID goes through resolveQuoteField before the switch, while the
                // cells themselves were tagged with the unresolved value in getView.
                int fid = resolveQuoteField(column.m_arrFID.get(idx));
                // Slot i takes element i of the matching detail array. For example, if aryKindDesc
                // has length 2, slots 0 and 1 get text, while slots 2 and 3 keep a null value and
                // are hidden below.
                for (int i = 0; i < 4; i++)
                {
                    // These are reset for every slot, so a value from one slot never leaks into
                    // the next.
                    String orderQty = "";
                    String value = null;
                    Field field = null;
                    switch (fid)
                    {
                        case 40201:
                            if (holdingDetailEntry.aryQtyInfo11Desc != null && i < holdingDetailEntry.aryQtyInfo11Desc.length)
                            {
                                value = holdingDetailEntry.aryQtyInfo11Desc[i];
                                // Only fid 40201 reads an order quantity, taken from the same slot
                                // of arQtyInfo11 as the description text.
                                orderQty = getArrayItem(holdingDetailEntry.arQtyInfo11, i);
                            }
                            break;
                        case 40202:
                            if (i < holdingDetailEntry.aryKindDesc.length)
                                value = holdingDetailEntry.aryKindDesc[i];
                            break;
                        case 40203:
                            if (holdingDetailEntry.aryQtyInfo1Desc != null && i < holdingDetailEntry.aryQtyInfo1Desc.length)
                                value = holdingDetailEntry.aryQtyInfo1Desc[i];
                            break;
                        case 40204:
                            if (holdingDetailEntry.aryQtyInfo0Desc != null && i < holdingDetailEntry.aryQtyInfo0Desc.length)
                                value = holdingDetailEntry.aryQtyInfo0Desc[i];
                            break;
                        case 40205:
                            if (holdingDetailEntry.aryQtyInfoDesc != null && i < holdingDetailEntry.aryQtyInfoDesc.length)
                                value = holdingDetailEntry.aryQtyInfoDesc[i];
                            break;
                        case 40207:
                        case 40218:
                            // Price, profit and default-field cases fill only slot 0; slots 1 to 3
                            // stay null and collapse.
                            if (i == 0)
                            {
                                if (mNeedQuoteRef)
                                {
                                    PriceField priceField;
                                    QuoteFields quoteFields = getPriceEntry(dataIdx);
                                    // If there is no quote entry, the cell shows "-" with color 0
                                    // and a Normal settle state.
                                    String priceStr = "-";
                                    if (quoteFields != null)
                                    {
                                        priceStr = quoteFields.mPriceValue;
                                        // When the quote has no last price ("-"), the previous
                                        // close is used if mPriceRefPreClose is set; otherwise "-"
                                        // is kept. The value is formatted only if it is non-empty
                                        // and not "-", and it is drawn without quote color in the
                                        // Normal state.
                                        if ("-".equals(priceStr))
                                        {
                                            if (mPriceRefPreClose)
                                            {
                                                priceStr = quoteFields.mPreClose;
                                            }
                                            if (!DjHelper.isNullOrEmpty(priceStr) && !"-".equals(priceStr))
                                            {
                                                priceStr = TradeUtil.formatDecimal(priceStr);
                                            }
                                            priceField = new PriceField(priceStr, 0, SettleState.Normal);
                                        }
                                        else
                                        {
                                            // A real price is formatted and keeps the quote's own
                                            // color and settle state.
                                            priceStr = TradeUtil.formatDecimal(priceStr);
                                            priceField = new PriceField(priceStr, quoteFields.mPriceColor, quoteFields.mSettle);
                                        }
                                    }
                                    else
                                    {
                                        priceField = new PriceField("-", 0, SettleState.Normal);
                                    }
                                    value = priceStr;
                                    field = priceField;
                                }
                                else
                                {
                                    // Without quote reference, the price text comes from the
                                    // entry's own price description array.
                                    if (holdingDetailEntry.aryPriceDesc != null && i < holdingDetailEntry.aryPriceDesc.length)
                                        value = holdingDetailEntry.aryPriceDesc[i];
                                }
                            }
                            break;
                        case 40209:
                        case 40217:
                            if (i == 0)
                                value = getTotalProfit(holdingDetailEntry);
                            break;
                        case 40210:
                            if (i < holdingDetailEntry.aryQtyInfo2Desc.length)
                                value = holdingDetailEntry.aryQtyInfo2Desc[i];
                            break;
                        case 40211:
                            if (holdingDetailEntry.aryQtyInfo3Desc != null && i < holdingDetailEntry.aryQtyInfo3Desc.length)
                                value = holdingDetailEntry.aryQtyInfo3Desc[i];
                            break;
                        case 40212:
                            if (holdingDetailEntry.aryQtyInfo4Desc != null && i < holdingDetailEntry.aryQtyInfo4Desc.length){
                                value = holdingDetailEntry.aryQtyInfo4Desc[i];
                                boolean enableHoldingInfo0ToTrade = AppConfig.mEnableHoldingInfo0ToTrade;
                            }
                            break;
                        case 40213:
                            if (holdingDetailEntry.aryQtyInfo5Desc != null && i < holdingDetailEntry.aryQtyInfo5Desc.length){
                                value = holdingDetailEntry.aryQtyInfo5Desc[i];
                                boolean enableHoldingInfo0ToTrade = AppConfig.mEnableHoldingInfo0ToTrade;
                            }
                            break;
                        case 40214:
                            if (i == 0)
                                value = getProfitByKind(holdingDetailEntry, "1");
                            break;
                        case 40215:
                            if (i == 0)
                                value = getProfitByKind(holdingDetailEntry, "2");
                            break;
                        case 40219:
                            if (holdingDetailEntry.aryQtyUnlimitDesc != null && i < holdingDetailEntry.aryQtyUnlimitDesc.length)
                                value = holdingDetailEntry.aryQtyUnlimitDesc[i];
                            break;
                        case 40220:
                        case 40230:
                            if (holdingDetailEntry.aryQtyInfo12Desc != null && i < holdingDetailEntry.aryQtyInfo12Desc.length)
                                value = holdingDetailEntry.aryQtyInfo12Desc[i];
                            break;
                        case 40221:
                            if (holdingDetailEntry.aryICtlQty0Desc != null && i < holdingDetailEntry.aryICtlQty0Desc.length)
                                value = holdingDetailEntry.aryICtlQty0Desc[i];
                            break;
                        case 40222:
                            if (holdingDetailEntry.aryOCtlQty0Desc != null && i < holdingDetailEntry.aryOCtlQty0Desc.length)
                                value = holdingDetailEntry.aryOCtlQty0Desc[i];
                            break;
                        case 40223:
                            if (holdingDetailEntry.aryLSML04001Desc != null && i < holdingDetailEntry.aryLSML04001Desc.length)
                                value = holdingDetailEntry.aryLSML04001Desc[i];
                            break;
                        case 40224:
                            if (holdingDetailEntry.aryLSML04003Desc != null && i < holdingDetailEntry.aryLSML04003Desc.length)
                                value = holdingDetailEntry.aryLSML04003Desc[i];
                            break;
                        case 40225:
                            if (holdingDetailEntry.aryBRQty0Desc != null && i < holdingDetailEntry.aryBRQty0Desc.length)
                                value = holdingDetailEntry.aryBRQty0Desc[i];
                            break;
                        case 40226:
                            if (holdingDetailEntry.aryORQty0Desc != null && i < holdingDetailEntry.aryORQty0Desc.length)
                                value = holdingDetailEntry.aryORQty0Desc[i];
                            break;
                        case 40227:
                            if (holdingDetailEntry.arySRQty0Desc != null && i < holdingDetailEntry.arySRQty0Desc.length)
                                value = holdingDetailEntry.arySRQty0Desc[i];
                            break;
                        case 40229:
                            if (holdingDetailEntry.aryAmtDesc != null && i < holdingDetailEntry.aryAmtDesc.length)
                                value = holdingDetailEntry.aryAmtDesc[i];
                            break;
                        case 40237:
                            if (holdingDetailEntry.aryLAORDQTY0Desc != null && i < holdingDetailEntry.aryLAORDQTY0Desc.length)
                                value = holdingDetailEntry.aryLAORDQTY0Desc[i];
                            break;
                        case 40238:
                            if (holdingDetailEntry.aryLSSL0400Desc != null && i < holdingDetailEntry.aryLSSL0400Desc.length)
                                value = holdingDetailEntry.aryLSSL0400Desc[i];
                            break;
                        case 40239:
                            if (holdingDetailEntry.aryQtyInfo11Desc != null && i < holdingDetailEntry.aryQtyInfo11Desc.length)
                                value = holdingDetailEntry.aryQtyInfo11Desc[i];
                            break;
                        default:
                            if (i == 0)
                            {
                                // Any FID without its own case is looked up on the item source,
                                // and only its first slot is used.
                                Field fieldData = holdingItemSource.getFieldByFID(fid);
                                if (fieldData != null)
                                    value = fieldData.value;
                            }
                            break;
                    }
                    // columnIdx is the position in the holder's flat cell list, and it is advanced
                    // once per slot whether or not a value exists.
                    FieldTextView itemView = viewHolder.mColumnList.get(columnIdx);
                    if (value != null)
                    {
                        // An existing SymbolField is updated in place rather than replaced. The
                        // cell's tag becomes the xqID string, which onClick treats as a price-row
                        // click.
                        if (fid == 40200)
                        {
                            field = itemView.getField();
                            if(field != null && field instanceof SymbolField)
                                ((SymbolField) field).updateValue(value);
                            else
                                field = new SymbolField(mContext, value);

                            itemView.setTag(holdingDetailEntry.xqID);
                        }
                        else if (fid == 40205
                            || fid == 40203
                            || fid == 40204
                            || fid == 40212
                            || fid == 40213
                            || fid == 40220)
                        {
                            field = new TextField(value);
                            // These cells become clickable only when orderQty is non-empty and not
                            // "0". The tag then carries the order data that onClick sends.
                            if (!DjHelper.isNullOrEmpty(orderQty) && !orderQty.equals("0"))
                            {
                                itemView.setTag(createOrderData(holdingDetailEntry, i, orderQty, fid, value));
                                itemView.setEnabled(true);
                                itemView.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                                itemView.setHAlignment(Alignment.HorizontalAlignment.CENTER);
                            }
                            else
                            {
                                // Recycled views must be fully reset. Clearing the tag stops a
                                // stale order, and the grey color and column alignment undo the
                                // enabled styling.
                                itemView.setTag(null);
                                itemView.setEnabled(false);
                                viewHolder.mColumnList.get(columnIdx).setOptionalColorKey(
                                        AppResources.ColorRes.color_default_FFB3B3B3);
                                itemView.setHAlignment(column.m_arrAlign.get(idx));
                            }
                            itemView.setUIColorEnabled(false);
                        }
                        else if ((mNeedQuoteRef && (fid == 40207 || fid == 40218)))
                        {
                            // the price field built from the quote is used as is
                        }
                        else if (fid == 40201)
                        {
                            field = itemView.getField();
                            // Enabling depends on this slot's arQtyInfo11 quantity. For example,
                            // "0" or an empty string hides and disables the cell, and a quantity
                            // such as "5" shows the label.
                            String sellBuyQty = getArrayItem(holdingDetailEntry.arQtyInfo11, i);
                            if (!DjHelper.isNullOrEmpty(sellBuyQty) && !sellBuyQty.equals("0"))
                            {
                                // The order data is built with fid 40203 rather than 40201, and
                                // the cell text is then swapped for the place label.
                                itemView.setTag(createOrderData(holdingDetailEntry, i, orderQty, 40203, value));
                                itemView.setVisibility(View.VISIBLE);
                                itemView.setEnabled(true);
                                value = mPlaceDisplayStr;
                            }
                            else
                            {
                                itemView.setTag(null);
                                itemView.setVisibility(View.INVISIBLE);
                                itemView.setEnabled(false);
                                // A null value here reaches field.value, and the visibility step
                                // below also hides the cell.
                                value = null;
                            }
                        }
                        else
                        {
                            field = new TextField();
                            // Light grey is the default color; only gain/loss values can change
                            // it.
                            field.optionalColor = AppResources.ColorRes.color_default_FFB3B3B3;//預設淺灰色
                            if(fid == 40234 || fid == 40235){
                                if(!DjHelper.isNullOrEmpty(value)){
                                    try
                                    {
                                        ThemeManager theme = ThemeManager.getInstance();
                                        // DecimalFormat parses with the default locale. For
                                        // example, "1,234.5" gives 1234.5, which is above zero and
                                        // takes color pair 2; "-20" takes color pair 3; "0" stays
                                        // grey.
                                        Number number = new DecimalFormat().parse(value);
                                        double result = number.doubleValue();
                                        if(result > 0){
                                            field.optionalColor = theme.getColorPair(2).foreground;
                                        }else if(result < 0){
                                            field.optionalColor = theme.getColorPair(3).foreground;
                                        }
                                    }
                                    catch (ParseException e)
                                    {
                                        // If the value cannot be parsed it is logged, and the cell
                                        // keeps the grey default.
                                        logger.info("error parse gainlost value: {}", value);
                                        e.printStackTrace();
                                    }
                                }
                            }
                            field.color = 0; //使用預設文字顏色
                            // Plain text cells carry no tag, so clicking them in onClick does
                            // nothing.
                            itemView.setTag(null);
                        }
                        field.value = value;
                        itemView.setField(field);
                    }

                    // An empty first slot stays INVISIBLE and keeps its space, so the column lines
                    // up across rows. Empty extra slots are GONE and collapse the column's height.
                    if (i == 0)
                        itemView.setVisibility(column.m_arrVisible.get(idx) && value != null ? View.VISIBLE : View.INVISIBLE);
                    else
                        itemView.setVisibility(column.m_arrVisible.get(idx) && value != null ? View.VISIBLE : View.GONE);

                    // Every cell gets the data index, which onClick reads back for symbol-cell
                    // clicks.
                    itemView.setTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_data_index, dataIdx);
                    columnIdx++;
                }
            }
        }
        // Returns the next free cell index so a following fill can continue where this one
        // stopped.
        return columnIdx;
    }

    @Override
    public void onClick(View v)
    {
        // The stored index is cleared first, so a click that matches no branch leaves no stale row
        // selected.
        mDataIndex = Omits.OmitInt;
        Object itemTag = v.getTag();
        logger.debug("onClick, holdingToOrder, tag={}", itemTag);
        if (itemTag != null)
        {
            // Order-data tags come from enabled quantity cells and send an order with ref set to
            // true. String tags come from symbol cells and open the row's price action using the
            // stored data index.
            if (itemTag instanceof HoldingOrderData)
            {
                sendToOrder((HoldingOrderData) itemTag, true);
            }
            else if (itemTag instanceof String)
            {
                mDataIndex = (int) v.getTag(com.garnebex.djmodeordermatch.AppResources.IdRes.id_quote_tag_data_index);
                onRowPriceClick(mDataIndex, v);
            }
        }
    }

    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback source, TradeSymbolInfo symbolInfo)
    {
        // Caches the latest info for the symbol, replacing any earlier entry.
        mSymbolInfoMap.remove(symbolId);
        mSymbolInfoMap.put(symbolId, symbolInfo);
        // Only the symbol awaiting a popup reacts. Its info is loaded, the listener is notified,
        // and a normal OrderSide.B trade is requested with empty extra arguments.
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbolId))
        {
            loadPopupSymbolInfo(mPopupSymbol);
            notifyActionListener();
            mQuotePopupMenuController.requestTradeNormal(OrderSide.B, symbolId, "", "");
        }
    }

    @Override
    public void onSymbolInfoError(String symbolId, String errorCode, String errorMsg)
    {
        // Each failed symbol is recorded at most once in the list.
        if (!mNoSymbolInfo.contains(symbolId))
            mNoSymbolInfo.add(symbolId);
        // On failure the popup info is still loaded, but unlike the ready path no listener is
        // notified and no trade is requested.
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbolId))
        {
            loadPopupSymbolInfo(mPopupSymbol);
        }
    }

    /**
     * The listener is notified before the base adapter handles the order, so it runs first for
     * every order sent from this adapter.
     */
    @Override
    protected void sendToOrder(HoldingOrderData holdingOrderData, boolean ref){
        notifyActionListener();
        super.sendToOrder(holdingOrderData, ref);
    }

    private void notifyActionListener()
    {
        if(mTradeQueryListViewActionListener != null){
            mTradeQueryListViewActionListener.onRefresh3();
        }
    }

    /**
     * Inflated without a parent, so the callers in getView supply the LinearLayout params
     * themselves.
     */
    @Override
    protected FieldTextView createHeaderFieldView()
    {
        return (FieldTextView) LayoutInflater.from(mContext)
                .inflate(AppResources.LayoutRes.layout_daq_quote_default_textview, null);
    }

    /**
     * getDimensionPixelOffset turns the dimension into whole pixels by truncating any fraction.
     */
    @Override
    protected int getDefaultFieldHeight()
    {
        return mContext.getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_size_56sp);
    }
}

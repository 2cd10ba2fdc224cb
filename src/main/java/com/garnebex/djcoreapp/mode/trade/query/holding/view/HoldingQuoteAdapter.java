/*
 * Builds and fills rows of the holdings query list. Each row has a header part holding title
 * columns and an info part holding info columns, and every column is a vertical stack of two
 * cells. getView builds a QuoteRowViews.Holder once per row view, creating two FieldTextViews per
 * column, then fills the row through fillRow. bindColumns walks the columns in the same order,
 * advancing idxColumn by two per column so it stays aligned with mColumnList. A column whose
 * getColorPair is 2 uses fid and fid+1, the second cell mostly carrying second-leg data; other
 * columns hide their second cell. Symbol-info callbacks update shared caches and, for the popup's
 * symbol, reload the popup.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.OrderMatchResources;


import java.util.ArrayList;
import java.util.List;

public class HoldingQuoteAdapter extends com.garnebex.djmodeordermatch.holding.view.HoldingQuoteAdapter
{
    /**
     * Initialised after the superclass constructor returns, through this class's resource-based
     * getDefaultFieldHeight; every cell built in getView gets this height.
     */
    private int mFieldHeight = getDefaultFieldHeight();

    /**
     * Fixed labels shown in cells whose fid is 40300 or 40301, in place of field values.
     */
    private String mDetailDisplayStr;
    private String mPlaceDisplayStr;

    /**
     * Called only by notifyQueryListener; when it is null, symbol-info readiness does not refresh
     * the query screen.
     */
    private TradeQueryListener mTradeQueryListViewActionListener;

    public HoldingQuoteAdapter(Context context, String titleName, boolean showSymbolStatus, boolean needQuoteRef, boolean enablePadding)
    {
        super(context, titleName, showSymbolStatus, needQuoteRef, enablePadding);
        Resources res = context.getResources();
        mDetailDisplayStr = res.getString(AppResources.StringRes.string_trade_query_detail);
        mPlaceDisplayStr = res.getString(AppResources.StringRes.string_trade_query_to_place_fut);
    }

    public void setNotifyDataSetChangedListener(TradeQueryListener listener)
    {
        mTradeQueryListViewActionListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        QuoteRowViews.Holder holder;
        View view;
        if (convertView == null)
        {
            // The first parent seen is kept as the list, which assumes the adapter serves a
            // ListView.
            if (mListView == null)
                mListView = (ListView) parent;

            holder = new QuoteRowViews.Holder();
            holder.mSymbolIdxDefFields = new ArrayList<>();
            // The construction below runs once per row view; recycled views reuse the holder
            // tagged at the end.
            view = mLayoutInflater.inflate(AppResources.LayoutRes.layout_daq_quote_info_row, null);

            holder.mColumnList = new ArrayList<>();
            holder.mPriceChangeList = new ArrayList<>();
            holder.mHeaderLayout = view.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
            holder.mInfoLayout = view.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
            holder.mRootView = view.findViewById(AppResources.IdRes.id_quote_info_row_root);
            holder.mHsv = view.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            holder.mHsv.setOnScrollListener(mContentScrollListener);
            holder.mHsv.setOnTouchListener(this);
            holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);

            // One indicator image, sized to the up/down sign plus padding on both sides; every
            // bind hides it again.
            ImageView imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.mPriceChangeList.add(imageView);
            holder.mRootView.addView(imageView, lp);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each title column becomes a vertical stack of two cells, created in the same order
            // bindColumns visits them, so mColumnList indices line up with idxColumn.
            for(ColumnInfo column : mTitleColumnInfo)
            {
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);

                int resID;
                final int colorPair = getColorPair(column.m_arrFID.get(0));
                for (int k = 0; k < 2; k++)
                {
                    resID = column.m_arrFID.get(0);
                    // In a paired column the second cell is tagged fid+1, e.g. 40321 gives cells
                    // tagged 40321 and 40322; otherwise both cells carry the same fid.
                    if (colorPair == 2)
                        resID += k;
                    FieldTextView fieldView = createHeaderFieldView();
                    // The label check uses resID, so in a paired column the second cell is
                    // compared against fid+1.
                    if (resID == 40300)
                    {
                        fieldView.setField(new TextField(mDetailDisplayStr));
                        fieldView.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                        fieldView.setUIColorEnabled(false);
                    }
                    else if (resID == 40301)
                    {
                        fieldView.setField(new TextField(mPlaceDisplayStr));
                        fieldView.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                        fieldView.setUIColorEnabled(false);
                    }

                    // Each cell records its fid, its row view and its column container, so these
                    // can be read back when the cell is clicked.
                    fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, resID);
                    fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                    fieldView.setTag(AppResources.IdRes.id_quote_tag_anchor_view, ll);
                    fieldView.setOnClickListener(this);
                    fieldView.setHAlignment(column.m_arrAlign.get(0));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            column.m_nWidth,
                            mFieldHeight
                    );
                    holder.mColumnList.add(fieldView);
                    ll.addView(fieldView, params);
                }
                // Here the horizontal margins go on the column container; the info loop puts them
                // on each cell instead.
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(mFieldPadding, 0, mFieldPadding, 0);
                holder.mHeaderLayout.addView(ll, lp3);
            }

            for(ColumnInfo column : mInfoColumnInfo)
            {
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);

                // One params object is shared by both cells of the column and carries the width,
                // the height and the margins.
                LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(
                        column.m_nWidth,
                        mFieldHeight);
                ll5.setMargins(mFieldPadding, 0, mFieldPadding, 0);

                // Same two-cell layout as the title loop, but the label check uses the base fid
                // for both cells, while only the tag takes fid+k.
                final int colorPair = getColorPair(column.m_arrFID.get(0));
                for(int k = 0; k < 2; k++)
                {
                    FieldTextView fieldView = createHeaderFieldView();
                    final int fid = column.m_arrFID.get(0);
                    if (fid == 40300)
                    {
                        fieldView.setField(new TextField(mDetailDisplayStr));
                        fieldView.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                        fieldView.setUIColorEnabled(false);
                    }
                    else if (fid == 40301)
                    {
                        fieldView.setField(new TextField(mPlaceDisplayStr));
                        fieldView.setOptionalColorKey(AppResources.ColorRes.color_default_30);
                        fieldView.setUIColorEnabled(false);
                    }
                    int tag = fid;
                    if (colorPair == 2)
                        tag += k;
                    fieldView.setTag(AppResources.IdRes.id_quote_tag_fid, tag);
                    fieldView.setTag(AppResources.IdRes.id_quote_tag_hit_cell, view);
                    fieldView.setOnClickListener(this);
                    fieldView.setHAlignment(column.m_arrAlign.get(0));
                    holder.mColumnList.add(fieldView);
                    ll.addView(fieldView, ll5);
                }
                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.mInfoLayout.addView(ll, lp6);
            }
            // Storing the holder lets recycled views skip construction.
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (QuoteRowViews.Holder)view.getTag();
        }
        // fillRow comes from the superclass, and bindRowData routes here too. Tags are rewritten
        // on every bind because a recycled view may now show a different position.
        fillRow(holder, position);
        holder.mHsv.setTag(position);
        holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_data_index, position);
        // Even positions use the foreground colour and odd positions the background colour, giving
        // alternating stripes.
        holder.mRootView.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);

        updateHorizontalScroll(holder);
        if (holder.mPriceChangeList != null)
        {
            // Indicators are hidden on every bind, including freshly built rows.
            for (View v : holder.mPriceChangeList)
                v.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    protected void bindRowData(QuoteRowViews.Holder holder, int rowIndex, TradeDataSource source)
    {
        fillRow(holder, rowIndex);
    }

    @Override
    protected int bindColumns(List<ColumnInfo> columns, QuoteRowViews.Holder holder, TradeDataSource source, int idxColumn, int rowIndex)
    {
        // pnlOI is true when field 40304 has a non-empty value; it decides whether the second cell
        // of every paired column can be shown.
        boolean pnlOI;
        Field fieldSwitchOI = source.getField(40304);
        pnlOI = fieldSwitchOI.value != null && !fieldSwitchOI.value.isEmpty();

        // Start and end are both rowIndex, so only this row is subscribed before its prices are
        // read.
        subscribeRow(rowIndex, rowIndex);

        // The leg 0 quote is always fetched. The second-leg quote is fetched only when the entry
        // has a non-empty xqId2; otherwise it stays null, and a 40314 cell then shows "-" when
        // quote references are needed.
        QuoteFields priceItem1st = getTradePrice(rowIndex, 0);
        OffsetSummaryView item = (OffsetSummaryView) mTradeQueryEntryAgent.getRow(rowIndex);
        OffsetEntry entry = null;
        QuoteFields priceItem2nd = null;
        if (item != null)
        {
            entry = item.getOffsetEntry();
            if (!DjHelper.isNullOrEmpty(entry.xqId2))
                priceItem2nd = getTradePrice(rowIndex, 1);
        }

        // carried over between columns unless a column sets it
        boolean bContinue = true;
        for (ColumnInfo column : columns)
        {
            final int fid = column.m_arrFID.get(0);
            final int colorPair = getColorPair(fid);
            Field field1st = source.getField(fid);

            if (fid == 40313)
            {
                // First-leg price: a real quote is shown formatted, with its colour and settle
                // state. A "-" quote shows the previous close instead when mPriceRefPreClose is
                // set: mPriceValue "-" and mPreClose "123.5" show the formatted 123.5 in colour 0.
                // No quote at all shows "-".
                if (mNeedQuoteRef)
                {
                    PriceField priceField = (PriceField) field1st;
                    if (priceItem1st != null)
                    {
                        if ("-".equals(priceItem1st.mPriceValue) == false)
                            priceField.setValues(TradeUtil.formatDecimal(priceItem1st.mPriceValue), priceItem1st.mPriceColor, priceItem1st.mSettle);
                        else
                        {
                            String priceShown = priceItem1st.mPriceValue;
                            if (mPriceRefPreClose)
                                priceShown = priceItem1st.mPreClose;

                            if (DjHelper.isNullOrEmpty(priceShown) == false && "-".equals(priceShown) == false)
                                priceShown = TradeUtil.formatDecimal(priceShown);

                            priceField.setValues(priceShown, 0, SettleState.Normal);
                        }
                    }
                    else
                        priceField.setValues("-", 0, SettleState.Normal);
                }
            }
            else if (fid == 40315)
            {
                // The profit text comes from formatHoldingProfit, after the profit helper gets the
                // same quote-reference settings.
                if (mNeedQuoteRef)
                {
                    mHoldingOIProfitHelper.setNeedQuoteRef(true);
                    mHoldingOIProfitHelper.setPriceRefPreClose(mPriceRefPreClose);
                    field1st.setValueColor(formatHoldingProfit(rowIndex), 0);
                }
            }
            else if (fid == 40307)
            {
                // Needs a row entry. The button is enabled only when qtyOffset is above zero, then
                // swapped for a plain TextField with the same value. The cell takes the default
                // colour key when enabled and a different key when not.
                TradeButtonField button = (TradeButtonField) field1st;
                button.setEnable(entry.qtyOffset > 0);
                field1st = new TextField(field1st.value);
                bContinue = entry.qtyOffset > 0;
                if (bContinue)
                    holder.mColumnList.get(idxColumn).setOptionalColorKey(AppResources.ColorRes.color_default_30);
                else
                    holder.mColumnList.get(idxColumn).setOptionalColorKey(AppResources.ColorRes.color_default_FFB3B3B3);
                holder.mColumnList.get(idxColumn).setUIColorEnabled(false);
            }
            else if (fid == 40300)
            {
                // Detail and place cells are shown only when the entry allows it; their fields are
                // left untouched below, so the fixed labels stay.
                bContinue = entry.canDetail;
                holder.mColumnList.get(idxColumn).setVisibility(entry.canDetail ? View.VISIBLE : View.INVISIBLE);
            }
            else if (fid == 40301)
            {
                bContinue = entry.canOffset;
                holder.mColumnList.get(idxColumn).setVisibility(entry.canOffset ? View.VISIBLE : View.INVISIBLE);
            }
            else if (fid == 40305)
            {
                // The colour follows the first-leg side; subclasses can override getBuySellSide to
                // take the side from elsewhere.
                OrderSide orderSide = getBuySellSide(source, fid, rowIndex);
                field1st.optionalColor = TradeQueryUtils.getSideColor(orderSide);
            }
            // bContinue is changed only by 40307, 40300 and 40301. Any other column keeps the last
            // value, so cells after a disabled action cell are disabled too.
            holder.mColumnList.get(idxColumn).setEnabled(bContinue);
            if (fid != 40300 && fid != 40301)
            {
                holder.mColumnList.get(idxColumn).setField(field1st);
                holder.mColumnList.get(idxColumn)
                        .setVisibility(column.m_arrVisible.get(0) ? View.VISIBLE : View.GONE);
            }
            holder.mColumnList.get(idxColumn)
                    .setTag(OrderMatchResources.IdRes.id_quote_tag_data_index, rowIndex);

            // Each column uses exactly two cells, paired or not, matching the two created per
            // column in getView.
            idxColumn++;
            // Unpaired columns hide their second cell entirely.
            if (colorPair == 2)
            {
                // The paired cell reads the next fid, e.g. 40313 to 40314 for the second-leg
                // price, and 40305 to 40306 for the second-leg side.
                int fid2 = fid + 1;
                Field field2nd = source.getField(fid2);
                if (fid2 == 40314)
                {
                    if (mNeedQuoteRef)
                    {
                        PriceField priceField = (PriceField) field2nd;
                        if (priceItem2nd != null)
                        {
                            if ("-".equals(priceItem2nd.mPriceValue) == false)
                                priceField.setValues(TradeUtil.formatDecimal(priceItem2nd.mPriceValue), priceItem2nd.mPriceColor, priceItem2nd.mSettle);
                            else
                            {
                                String priceShown = priceItem2nd.mPriceValue;
                                if (mPriceRefPreClose)
                                    priceShown = priceItem2nd.mPreClose;

                                if (DjHelper.isNullOrEmpty(priceShown) == false && "-".equals(priceShown) == false)
                                    priceShown = TradeUtil.formatDecimal(priceShown);

                                priceField.setValues(priceShown, 0, SettleState.Normal);
                            }
                        }
                        else
                            priceField.setValues("-", 0, SettleState.Normal);
                    }
                }
                else if (fid2 == 40306)
                {
                    OrderSide orderSide = getBuySellSide(source, fid2, rowIndex);
                    field2nd.optionalColor = TradeQueryUtils.getSideColor(orderSide);
                }
                // The second cell is visible only when its column is visible and pnlOI holds.
                holder.mColumnList.get(idxColumn).setField(field2nd);
                holder.mColumnList.get(idxColumn)
                    .setVisibility(column.m_arrVisible.get(0) && pnlOI ? View.VISIBLE : View.GONE);
                holder.mColumnList.get(idxColumn)
                    .setTag(OrderMatchResources.IdRes.id_quote_tag_data_index, rowIndex);
            }
            else
                holder.mColumnList.get(idxColumn).setVisibility(View.GONE);
            idxColumn++;
        }
        // Returns the next free cell index, so a caller can continue with another column list.
        return idxColumn;
    }

    /**
     * Resolves the side from the row's offset entry: 40305 gives bs1 and 40306 gives bs2. Any
     * other fid, or a row without an entry, gives OrderSide.None.
     */
    protected OrderSide getBuySellSide(TradeDataSource source, int fid, int rowIndex)
    {
        OffsetSummaryView item = (OffsetSummaryView) mTradeQueryEntryAgent.getRow(rowIndex);
        OffsetEntry entry = null;
        if (item != null)
            entry = item.getOffsetEntry();
        if (entry != null)
        {
            if (fid == 40305)
                return entry.bs1;
            else if (fid == 40306)
                return entry.bs2;
        }
        return OrderSide.None;
    }

    @Override
    protected int getColorPair(int fid)
    {
        // These four fids are always treated as pairs; all others follow the superclass rule.
        switch (fid)
        {
            case 40321:
            case 40323:
            case 40325:
            case 40327:
                return  2;
        }
        return super.getColorPair(fid);
    }

    @Override
    public void onSymbolInfoReady(String symbol, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo)
    {
        // The new info replaces any cached entry. Only when the symbol is the one the popup waits
        // for does the popup reload, the listener refresh, and a normal buy-side request go out
        // with two empty string arguments.
        mSymbolInfoMap.remove(symbol);
        mSymbolInfoMap.put(symbol, symbolInfo);
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbol))
        {
            loadPopupSymbolInfo(mPopupSymbol);
            notifyQueryListener();
            mQuotePopupMenuController.requestTradeNormal(OrderSide.B, symbol, "", "");
        }
    }

    @Override
    public void onSymbolInfoError(String symbol, String errorCode, String errorMsg)
    {
        // Each failed symbol is recorded once; the popup reloads for its own symbol, but no trade
        // request follows.
        if (!mNoSymbolInfo.contains(symbol))
            mNoSymbolInfo.add(symbol);
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(symbol))
            loadPopupSymbolInfo(mPopupSymbol);
    }

    private void notifyQueryListener()
    {
        if (mTradeQueryListViewActionListener != null)
        {
            mTradeQueryListViewActionListener.onRefresh3();
        }
    }

    @Override
    protected FieldTextView createHeaderFieldView()
    {
        // Inflated without a parent, so the LayoutParams passed to addView in getView decide the
        // cell size.
        return (FieldTextView) LayoutInflater
                .from(mContext)
                .inflate(AppResources.LayoutRes.layout_daq_quote_default_textview, null);
    }

    @Override
    protected int getDefaultFieldHeight()
    {
        Resources res = mContext.getResources();
        // The pixel height comes from a dimension resource and is converted to whole pixels by
        // truncation.
        return res.getDimensionPixelOffset(AppResources.DimenRes.dimen_size_56sp);
    }
}

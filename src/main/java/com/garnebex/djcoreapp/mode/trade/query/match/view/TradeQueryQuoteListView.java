/*
 * Builds and fills the rows of a quote-style list of trade query match results, on top of the
 * order-match adapter. createRowView inflates a row, prepares the holder's lists and adds one
 * FieldTextView per field id of each title column and then each info column. fillColumnValues and
 * bindFieldsToColumns walk the same columns in the same order, using a running index into
 * holder.mColumnList to pair each field id with its view, and swap in detail-link text, multi-line
 * text, symbol fields or side colours for particular field ids. Symbol-info callbacks store
 * results in the shared symbol-info map and act on the symbol of the open popup.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews.Holder;
import com.garnebex.djcoreview.widget.i.SymbolField;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchQuoteAdapter;

import java.util.ArrayList;
import java.util.List;

public class TradeQueryQuoteListView extends OrderMatchQuoteAdapter {

    /**
     * Set by a field initializer that calls getDefaultFieldHeight, which reads mContext, so the
     * superclass constructor, which Java runs before these initializers, must already have set
     * mContext.
     */
    private int mFieldHeight = getDefaultFieldHeight();
    /**
     * Null until setNotifyDataSetChangedListener is called; notifyActionListener then does
     * nothing.
     */
    private TradeQueryListener mKgiTradeQueryListViewActionListener;
    /**
     * Text shown in the detail-link columns in place of the raw value.
     */
    private String mDetailDisplayStr = UITheme.getString(R.string.string_trade_query_detail);


    public TradeQueryQuoteListView(Context context, String symbol, boolean isShowColumnTitle, boolean isAllowModifyBuyDR, boolean isAllowModifySellDR) {
        super(context, symbol, isShowColumnTitle, isAllowModifyBuyDR, isAllowModifySellDR);
    }

    /**
     * The listener stored here is only called from notifyActionListener, through onRefresh3, after
     * symbol info for the popup's symbol arrives.
     */
    public void setNotifyDataSetChangedListener(TradeQueryListener notifyDataSetChangedListener) {
        mKgiTradeQueryListViewActionListener = notifyDataSetChangedListener;
    }



    @Override
    protected void addColumns(View convertView, Holder holder, float fontSizeAdjust, LinearLayout layout, List<ColumnInfo> list) {
        // Each column becomes one vertical LinearLayout stacking its field views; every view is
        // appended to holder.mColumnList, and that order is the order later fills walk by index.
        for (ColumnInfo column : list) {
            LinearLayout tempLayout = new LinearLayout(mContext);
            tempLayout.setOrientation(LinearLayout.VERTICAL);

            // One LayoutParams object is shared by all of the column's text views, so each gets
            // the column width, mFieldHeight, a left margin of m_leftPading and a right margin of
            // mFieldPadding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(column.m_nWidth, mFieldHeight);
            lp.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
            for (int idx = 0; idx < column.m_arrFID.size(); idx++) {
                FieldTextView tempTextView = createHeaderFieldView();
                final int fid = column.m_arrFID.get(idx);
                // The fid, the row and the column layout as anchor are stored as tags so the click
                // handler, this adapter, can tell which cell was hit.
                tempTextView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_fid, fid);
                tempTextView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_hit_cell, convertView);
                tempTextView.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_anchor_view, tempLayout);
                tempTextView.setOnClickListener(this);
                tempTextView.setHAlignment(column.m_arrAlign.get(idx));
                holder.mColumnList.add(tempTextView);
                // One-field columns get double the value: with the 2.0f passed from createRowView,
                // a column with two or more field ids passes 2.0, and a one-field column passes
                // 4.0.
                tempTextView.setLineNum(column.m_arrFID.size() >= 2 ? fontSizeAdjust : fontSizeAdjust * 2);
                tempLayout.addView(tempTextView, lp);
            }
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(tempLayout, llp);
        }
    }

    @Override
    protected View createRowView(Holder holder) {
        //初始化holder
        holder.mSymbolIdxDefFields = new ArrayList<>();
        // The row is inflated without a parent; the holder's lists are fresh for each new row.
        View convertView = mLayoutInflater.inflate(R.layout.layout_daq_quote_info_row, null);
        holder.mColumnList = new ArrayList<>();
        holder.mPriceChangeList = new ArrayList<>();
        holder.mHeaderLayout = convertView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_header_container);
        holder.mInfoLayout = convertView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_info_container);
        holder.mRootView = convertView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_root);
        holder.mHsv = convertView.findViewById(com.garnebex.djmodeordermatch.R.id.id_quote_info_row_hsv);
        holder.mHsv.setPadingEnabled(mEnableFieldScroll);
        holder.mHsv.setOnScrollListener(mContentScrollListener);
        holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
        // Tagging the info container with the row lets a hit on it be traced back to that row.
        holder.mInfoLayout.setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_hit_cell, convertView);

        ImageView imge = new ImageView(mContext);
        // The width is the up/down sign width plus padding on both sides, and the height is -1,
        // MATCH_PARENT; with a sign width of 10 and padding of 4 that is 18 px. The rules pin it
        // top-left and end it at the header container's bottom.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(this.mUpDownSignWidth + (this.mFieldPadding * 2), -1);
        llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp.addRule(RelativeLayout.ALIGN_BOTTOM, com.garnebex.djmodeordermatch.R.id.id_quote_info_row_header_container);
        // This image is the only entry in mPriceChangeList for the row.
        holder.mPriceChangeList.add(imge);
        holder.mRootView.addView(imge, llp);

        // Title columns are added before info columns, so the first indices of mColumnList hold
        // the title fields; the index fillColumnValues returns after the title columns is where
        // the info fields begin.
        addColumns(holder.mRootView, holder, 2.0f, holder.mHeaderLayout, mTitleColumnInfo);
        addColumns(holder.mRootView, holder, 2.0f, holder.mInfoLayout, mInfoColumnInfo);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected View createRowView(Holder holder, int initFid) {
        View convertView;
        // A nonzero initFid hands row creation to the superclass; only zero builds the row here,
        // with settle-background and hint-text lists in addition to those of the one-argument
        // version.
        if (initFid != 0) {
            convertView = super.createRowView(holder, initFid);
        } else {
            //初始化holder
            convertView = mLayoutInflater.inflate(R.layout.layout_daq_quote_info_row, null);
            holder.mSymbolIdxDefFields = new ArrayList<>();
            holder.mColumnList = new ArrayList<>();
            holder.mPriceChangeList = new ArrayList<>();
            holder.mSettleBGViewList = new ArrayList<>();
            holder.mInfoSettleHintTextList = new ArrayList<>();
            holder.mHeaderLayout = convertView.findViewById(R.id.id_quote_info_row_header_container);
            holder.mInfoLayout = convertView.findViewById(R.id.id_quote_info_row_info_container);
            holder.mHsv = convertView.findViewById(R.id.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
            // Unlike the one-argument version, the scroll listener is attached only when field
            // scrolling is enabled.
            if (mEnableFieldScroll) {
                holder.mHsv.setOnScrollListener(mContentScrollListener);
            }
            // A tap on the info container itself also goes to this adapter's click handling.
            holder.mInfoLayout.setOnClickListener(this);
            holder.mInfoLayout.setTag(R.id.id_quote_tag_hit_cell, convertView);

            holder.mHeaderHintText = convertView.findViewById(R.id.id_quote_info_row_header_hint_text);
            holder.mInfoHintText = convertView.findViewById(R.id.id_quote_info_row_info_hint_text);
            holder.mInfoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);
            TextStyle fontTextIfoStyle = UITheme.getTextStyle(2);
            holder.mInfoHintText.setTextSize(fontTextIfoStyle.unit, fontTextIfoStyle.size);

            holder.mRootView = convertView.findViewById(com.garnebex.djcoreview.view.R.id.id_quote_info_row_root);
            ImageView imge = new ImageView(mContext);
            // The image is five sign widths wide and full height; with no position rules,
            // RelativeLayout places it at the top-left.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(this.mUpDownSignWidth * 5, -1);
            holder.mPriceChangeList.add(imge);
            holder.mRootView.addView(imge, llp);

            // Either column list may be null, in which case that part of the row gets no field
            // views.
            if (mTitleColumnInfo != null) {
                for (ColumnInfo column : mTitleColumnInfo) {
                    LinearLayout tempLayout = new LinearLayout(mContext);
                    tempLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int idx = 0; idx < column.m_arrFID.size(); idx++) {
                        FieldTextView tempTextView = createHeaderFieldView();
                        tempTextView.setTag(R.id.id_quote_tag_fid, column.m_arrFID.get(idx));
                        tempTextView.setTag(R.id.id_quote_tag_hit_cell, convertView);
                        // Header fields use their column layout as the anchor, while info fields
                        // below anchor to the text view itself.
                        tempTextView.setTag(R.id.id_quote_tag_anchor_view, tempLayout);
                        tempTextView.setOnClickListener(this);
                        tempTextView.setHAlignment(column.m_arrAlign.get(idx));
                        // Each header field gets its own params with no margins; the column
                        // margins go on the column layout instead.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(column.m_nWidth, mFieldHeight);
                        holder.mColumnList.add(tempTextView);
                        tempLayout.addView(tempTextView, lp);
                    }
                    LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp2.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                    holder.mHeaderLayout.addView(tempLayout, llp2);
                }
            }

            if (mInfoColumnInfo != null) {
                for (ColumnInfo column : mInfoColumnInfo) {
                    LinearLayout tempLayout = new LinearLayout(mContext);
                    tempLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(column.m_nWidth, mFieldHeight);
                    for (int idx = 0; idx < column.m_arrFID.size(); idx++) {
                        FieldTextView tempTextView = createHeaderFieldView();
                        final int fid = column.m_arrFID.get(idx);
                        tempTextView.setTag(R.id.id_quote_tag_fid, fid);
                        tempTextView.setTag(R.id.id_quote_tag_hit_cell, convertView);
                        tempTextView.setTag(R.id.id_quote_tag_anchor_view, tempTextView);
                        tempTextView.setOnClickListener(this);
                        tempTextView.setHAlignment(column.m_arrAlign.get(idx));
                        // The same margins are set on the shared params on every pass, so all info
                        // fields in a column end up with m_leftPading on the left and
                        // mFieldPadding on the right.
                        lp.setMargins(column.m_leftPading, 0, mFieldPadding, 0);
                        holder.mColumnList.add(tempTextView);
                        tempLayout.addView(tempTextView, lp);
                    }
                    LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(tempLayout, llp3);
                }
            }

            // The settle background is the only entry in mSettleBGViewList for this row.
            LinearLayout settleView = convertView.findViewById(R.id.id_quote_info_row_header_settle_bg);
            holder.mSettleBGViewList.add(settleView);
            convertView.setTag(holder);
        }
        return convertView;
    }


    @Override
    protected int bindFieldsToColumns(List<ColumnInfo> dispColumn, TradeDataSource data, Holder holder, int idxOfColumnVH, int idxOfAllFields) {
        // Binding happens only for non-null data that is not enabled; otherwise no view changes
        // and the starting index comes back unchanged.
        if (data != null && !data.isEnabled()) {
            for (final ColumnInfo column : dispColumn) {
                // The loop also stops at the end of mColumnList, so any fields without a view are
                // left unbound; the returned index is the next view to fill.
                for (int idx = 0; idx < column.m_arrFID.size() && idxOfAllFields < holder.mColumnList.size(); idx++, idxOfAllFields++) {
                    boolean enabled = true;
                    // Visibility comes from the column configuration, except that a detail link
                    // with value "1" is forced visible below.
                    boolean visible = column.m_arrVisible.get(idx);

                    final int fid = column.m_arrFID.get(idx);
                    Field field = data.getField(column.m_arrFID.get(idx));
                    switch (fid) {
                        // detail link, shown only when the value is "1"
                        case 40122:
                        case 40148:
                            TextField pfield = new TextField();
                            // A null field or value counts as not matching. The detail
                            // text appears only when the value equals "1" ignoring case; otherwise
                            // an empty, disabled TextField is shown.
                            if (field != null && field.value != null && field.value.equalsIgnoreCase("1")) {
                                pfield.value = mDetailDisplayStr;
                                pfield.setOptionalColor(R.color.color_default_30);
                                visible = true;
                            } else {
                                enabled = false;
                            }
                            field = pfield;
                            break;

                        // These values are rewrapped as a MultipleLineTextField holding a copy of
                        // the text; a null field is left null.
                        case 40104:
                        case 40105:
                        case 40153:
                        case 40154:
                            if (field != null) {
                                MultipleLineTextField pfield2 = new MultipleLineTextField();
                                pfield2.copyFrom(new TextField(field.value));
                                field = pfield2;
                            }
                            break;

                        case 40106:
                        case 40107:
                        case 40155:
                        case 40156:
                            // Symbol-name colouring is applied to the field from the data source
                            // itself, not to a copy.
                            field.setOptionalColor(R.color.color_QUO_SymbolNameFG);
                            break;
                    }

                    // The view at the running index takes the field, and its tags record
                    // idxOfColumnVH as the data index together with the fid.
                    holder.mColumnList.get(idxOfAllFields).setField(field);
                    holder.mColumnList.get(idxOfAllFields).setEnabled(enabled);
                    holder.mColumnList.get(idxOfAllFields).setVisibility(visible ? View.VISIBLE : View.GONE);
                    holder.mColumnList.get(idxOfAllFields).setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_data_index, Integer.valueOf(idxOfColumnVH));
                    holder.mColumnList.get(idxOfAllFields).setTag(com.garnebex.djmodeordermatch.R.id.id_quote_tag_fid, column.m_arrFID.get(idx));
                }

            }
        }

        return idxOfAllFields;
    }

    @Override
    protected int fillColumnValues(List<ColumnInfo> column, Holder holder, TradeDataSource data, int posOfColumnView, int posOfFidIdx) {
        // A null column list uses no views and returns the starting index.
        if (column == null) {
            return posOfColumnView;
        }
        int count = holder.mColumnList.size();
        // posOfFidIdx serves both as the position of the match entry and as the data-index tag on
        // each view.
        MatchEntry matchEntry = getMatchEntry(posOfFidIdx); //取MatchEntry
        if (matchEntry != null) {
            // Records which position shows this entry's symbol, only when an entry exists.
            addSymbolIdIndex(matchEntry.mSymbol, posOfFidIdx);
        }
        int viewIdx = posOfColumnView;
        // Stays true until any field in these columns is configured visible.
        boolean hide = true;
        for (int idx = 0, total = column.size(); idx < total; idx++) {
            ColumnInfo columnInfo = column.get(idx);
            for (int i = 0; i < columnInfo.m_arrFID.size() && viewIdx < count; i++, viewIdx++) {
                boolean enabled = true;
                // The field id is read from mFieldArray at position i, while the loop runs over
                // the length of m_arrFID.
                int fid = columnInfo.mFieldArray[i];

                Field field = data.getField(fid);
                FieldTextView fieldTextView = holder.mColumnList.get(viewIdx);
                switch (fid) {
                    // detail link, shown only when the value is "1"
                    case 40122:
                    case 40148:
                        TextField pfield = new TextField();
                        // A null field or a null value leaves the link disabled.
                        if (field != null && field.value != null && field.value.equalsIgnoreCase("1")) {
                            // Unlike bindFieldsToColumns, visibility here stays as configured even
                            // when the link has a value.
                            pfield.value = mDetailDisplayStr;
                            pfield.optionalColor = R.color.color_default_30;
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                        field = pfield;
                        break;

                    // symbol columns reuse the view's existing SymbolField
                    case 40106:
                    case 40107:
                    case 40155:
                    case 40156:
                        SymbolField sfield;
                        // A recycled view that already holds a SymbolField keeps that object and
                        // only updates its value; any other view gets a new SymbolField.
                        if (fieldTextView.getField() instanceof SymbolField) {
                            sfield = (SymbolField) fieldTextView.getField();
                            sfield.updateValue(field.value);
                        } else {
                            sfield = new SymbolField(mContext, field.value);
                        }
                        field = sfield;
                        break;

                    // buy/sell side columns
                    case 40108:
                    case 40109:
                    case 40157:
                    case 40158:
                        // The colour follows the side from getBsTypeForFid; with no match entry
                        // the side is OrderSide.None.
                        field.optionalColor = TradeQueryUtils.getSideColor(this.getBsTypeForFid(matchEntry, data, fid));
                        break;

                    case 40104:
                    case 40105:
                    case 40153:
                    case 40154:
                        if (field != null) {
                            MultipleLineTextField pfield2 = new MultipleLineTextField();
                            pfield2.copyFrom(new TextField(field.value));
                            field = pfield2;
                        }
                        break;
                }
                fieldTextView.setField(field);
                fieldTextView.setEnabled(enabled);
                fieldTextView.setVisibility(columnInfo.m_arrVisible.get(i) ? View.VISIBLE : View.GONE);
                // The tags let click handling map the view back to its data position and field id.
                fieldTextView.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_data_index, new Integer(posOfFidIdx));
                fieldTextView.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_fid, new Integer(fid));
                if (hide && columnInfo.m_arrVisible.get(i)) {
                    //有欄位是要顯示的。
                    hide = false;
                }
            }
        }


        // Compared by identity, so this runs only for the adapter's own info column list. When
        // none of its fields is visible, the first info view goes from GONE to INVISIBLE, which
        // keeps the space of one field in the row.
        if (column == mInfoColumnInfo && hide && posOfColumnView < holder.mColumnList.size()) {
            FieldTextView tmpTextView = holder.mColumnList.get(posOfColumnView);
            if (tmpTextView != null) {
                tmpTextView.setVisibility(View.INVISIBLE);
            }
        }
        // The next unused view index, used as the start for the next column list.
        return viewIdx;
    }

    /**
     * Ids 40108 and 40157 map to the entry's mBS1, and 40109 and 40158 to mBS2; any other id, or a
     * null entry, gives OrderSide.None.
     */
    protected OrderSide getBsTypeForFid(MatchEntry entry, TradeDataSource datasource, int fid) {
        if (entry == null) {
            return OrderSide.None;
        }
        if (fid == 40108 || fid == 40157) {
            return entry.mBS1;

        } else if (fid == 40109 || fid == 40158) {
            return entry.mBS2;
        }
        return OrderSide.None;
    }

    @Override
    protected FieldTextView createHeaderFieldView() {
        // Each field view is inflated without a parent from the app's default quote text view
        // layout.
        return (FieldTextView) LayoutInflater.from(mContext).inflate(R.layout.layout_daq_quote_default_textview, null);
    }

    @Override
    protected void applyRowColor(int posInListView) {
    }

    @Override
    protected void applySymbolNameColor(List<ColumnInfo> columnInfo, int fid) {
    }

    @Override
    protected int getDefaultFieldHeight() {
        // getDimensionPixelOffset converts the dimension to pixels and truncates it to an int.
        return mContext.getResources().getDimensionPixelOffset(com.garnebex.djmodeordermatch.R.dimen.dimen_size_56sp);
    }

    @Override
    public void onSymbolInfoReady(String key, SymbolInfoCallback callback, TradeSymbolInfo info) {
        mSymbolInfoMap.remove(key);
        mSymbolInfoMap.put(key, info);
        // The info is stored under its key for every symbol. Only the symbol of the open popup
        // also reloads the popup, notifies the listener and requests a buy-side trade with empty
        // strings for the last two arguments.
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(key)) {
            loadPopupSymbolInfo(mPopupSymbol);
            notifyActionListener();
            mQuotePopupMenuController.requestTradeNormal(OrderSide.B, key, "", "");
        }
    }

    @Override
    public void onSymbolInfoError(String key, String returnCode, String returnMessage) {
        // Failed keys are recorded once; for the popup's symbol the popup is reloaded, with no
        // listener call or trade request.
        if (!mNoSymbolInfo.contains(key)) {
            mNoSymbolInfo.add(key);
        }
        if (!DjHelper.isNullOrEmpty(mPopupSymbol) && mPopupSymbol.equals(key)) {
            loadPopupSymbolInfo(mPopupSymbol);
        }
    }

    private void notifyActionListener() {
        TradeQueryListener listener = mKgiTradeQueryListViewActionListener;
        if (listener != null) {
            listener.onRefresh3();
        }
    }
}

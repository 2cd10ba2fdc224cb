/*
 * Renders order-query rows in two layouts. A row of view type 1 is built and filled by this class,
 * with its column lists rebuilt once into multi-line form. Any other type goes through the base
 * adapter and then has its symbol fields set from the order entry. Building a row appends one
 * FieldTextView per field id to holder.mColumnList, header columns first and info columns after,
 * and fillColumnValues walks that same list with a running index, so the two orders must match.
 * Each row's holder lives in the view's tag and is fetched again on reuse, and row backgrounds
 * alternate between the two colors of mRowColorPair.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.i.SymbolField;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuoteInfoRowAdapter extends OrderDetailAdapter {

    public QuoteInfoRowAdapter(Context context, String inquiryKey, String adapterKey, boolean singleLineColumn, boolean enableClick, boolean enableFieldSingleClick) {
        super(context, inquiryKey, adapterKey, singleLineColumn, enableClick, enableFieldSingleClick);

        // Every field view built later uses mFieldHeight as its height, so it must be set here
        // before any row is created; it comes from the overridable getDefaultFieldHeight.
        mFieldHeight = getDefaultFieldHeight();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        QuoteRowViews.Holder holder;
        View view;
        // Type 1 rows need the multi-line column lists. They are built on first use from whatever
        // lists are active at that moment, cached, and then made active; the other branch puts the
        // defaults back, so the active lists always follow the type of the row being drawn.
        if(viewType == 1){
            // Building must come before the swap below, because buildColumnList reads the current
            // mTitleColumnInfo and mInfoColumnInfo as its source.
            if(mMultiLineTitleColumnList == null)
                mMultiLineTitleColumnList = buildColumnList(true, mTitleColumnInfo);
            mTitleColumnInfo = mMultiLineTitleColumnList;
            if(mMultiLineInfoColumnList == null)
                mMultiLineInfoColumnList = buildColumnList(false, mInfoColumnInfo);
            mInfoColumnInfo = mMultiLineInfoColumnList;
            // A fresh row is inflated and wired by setNotifyDataSetChangedListener, which also
            // stores the holder in the view's tag; a recycled view gives that holder back.
            if(convertView == null){
                // The first parent seen is kept as the list view.
                if(mListView == null)
                    mListView = (ListView)parent;
                holder = new QuoteRowViews.Holder();
                view = setNotifyDataSetChangedListener(holder);
            }else{
                view = convertView;
                holder = (QuoteRowViews.Holder)view.getTag();
                int lastViewType = holder.mViewType;
            }
            holder.mViewType = viewType;
            // The row position is written onto the scroll view and both containers on every call,
            // because a recycled view still carries the position it had before.
            updateHorizontalScroll(holder);
            holder.mHsv.setTag(position);
            holder.mHeaderLayout.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_data_index, Integer.valueOf(position));
            holder.mInfoLayout.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_data_index, Integer.valueOf(position));

            // Values come from mDataEntry's row at the same position as the list row.
            bindColumns(mTitleColumnInfo,mInfoColumnInfo,mDataEntry.getRow(position),holder, position, view);
        }else{
            // The defaults are restored before delegating, since a type 1 row drawn earlier may
            // have left the multi-line lists active.
            mTitleColumnInfo = mDefaultTitleColumnList;
            mInfoColumnInfo = mDefaultInfoColumnList;
            view = super.getView(position, convertView, parent);
            holder = (QuoteRowViews.Holder)view.getTag();
            // After the base row is ready, its symbol columns are overwritten with the order's
            // symbol descriptions.
            onRowCreated(mTitleColumnInfo,mInfoColumnInfo,holder,position);
        }

        // 设置该行背景颜色
        holder.mRootView.setBackgroundColor(position % 2 == 0 ? mRowColorPair.foreground : mRowColorPair.background);
        return view;
    }

    /**
     * Walks only the title columns, with one running index ncolID across all their field ids; this
     * matches the header views that createRowView puts at the front of mColumnList. The inner loop
     * also stops once that index runs past the views the holder has. Only ids 40005 and 40006 are
     * changed, taking symbolDesc1 and symbolDesc2 from the order at nObjIdx; when no order is
     * found, the cell keeps its current field.
     */
    @Override
    protected void onRowCreated(List<ColumnInfo> arrTitleColumnInfo, List<ColumnInfo> arrInfoColumnInfo, QuoteRowViews.Holder holder, int nObjIdx) {

        if (arrTitleColumnInfo == null) {
            return ;
        }
        int ncolID = 0;
        for (ColumnInfo colInfo : arrTitleColumnInfo) {
            for (int nIdx = 0; nIdx < colInfo.m_arrFID.size() && ncolID < holder.mColumnList.size(); nIdx++, ncolID++) {
                int nFid = colInfo.m_arrFID.get(nIdx).intValue();
                FieldTextView tvInfo = holder.mColumnList.get(ncolID);
                switch (nFid) {
                    case 40005: {
                        OrderEntry order_name_item = getOrderItem(nObjIdx);
                        if (order_name_item != null) {
                            Field symbol1 = tvInfo.getField();
                            Field value;
                            // An existing SymbolField is updated in place, so a recycled cell
                            // reuses its object; a missing or different field is replaced by a new
                            // SymbolField.
                            if (symbol1 != null && symbol1 instanceof SymbolField) {
                                value = symbol1;
                                ((SymbolField) value).updateValue(order_name_item.symbolDesc1);
                            } else {
                                value = new SymbolField(mContext, order_name_item.symbolDesc1);
                            }
                            tvInfo.setField(value);
                        }
                        break;
                    }
                    case 40006: {
                        OrderEntry order_sub_name_item = getOrderItem(nObjIdx);
                        if (order_sub_name_item != null) {
                            Field symbol2 = tvInfo.getField();
                            Field value;
                            if (symbol2 != null && symbol2 instanceof SymbolField) {
                                value = symbol2;
                                ((SymbolField) value).updateValue(order_sub_name_item.symbolDesc2);
                            } else {
                                value = new SymbolField(mContext, order_sub_name_item.symbolDesc2);
                            }
                            tvInfo.setField(value);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empty override, so the base class's border step does nothing for rows of this adapter.
     */
    @Override
    protected void applyRowBorders(View view) {
    }

    /**
     * Empty override; the row color is set directly in getView from mRowColorPair by position
     * parity instead.
     */
    @Override
    protected void getColorPair(int position) {
    }

    /**
     * Builds a complete type 1 row. It inflates the row layout, gives the holder fresh empty
     * lists, wires the horizontal scroll view to the shared scroll and touch listeners and adds
     * the price-status icon. It then creates header and info field views from the currently active
     * column lists and stores the holder as the view's tag.
     */
    @Override
    protected View setNotifyDataSetChangedListener(QuoteRowViews.Holder holder) {
        holder.mSymbolIdxDefFields = new ArrayList<>();
        View view = mLayoutInflater.inflate(com.garnebex.djcoreapp.R.layout.layout_daq_quote_info_row, null);
        holder.mColumnList = new ArrayList<FieldTextView>();
        holder.mPriceChangeList = new ArrayList<>();
        holder.mSettleBGViewList = new ArrayList<>();

        holder.mHeaderLayout = (LinearLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_header_container);
        holder.mInfoLayout = (LinearLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_info_container);

        holder.mRootView = (RelativeLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_root);

        holder.mHsv = (QuoteHorizontalScrollView) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_hsv);
        holder.mHsv.setPadingEnabled(mEnableFieldScroll);
        holder.mHsv.setOnScrollListener(mContentScrollListener);
        holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);

        // The info container carries the whole row view under the hit-cell key.
        holder.mInfoLayout.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_hit_cell, view);

        ImageView ivPriceStatus = new ImageView(mContext);
        // The icon is the sign width plus the field padding on each side, e.g. 20 + 4 * 2 = 28 px.
        // Height -1 is MATCH_PARENT, and the rules pin the icon to the top left and end it at the
        // header container's bottom.
        RelativeLayout.LayoutParams signParam = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, -1);
        signParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        signParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        signParam.addRule(RelativeLayout.ALIGN_BOTTOM, com.garnebex.djcoreapp.R.id.id_quote_info_row_header_container);

        holder.mPriceChangeList.add(ivPriceStatus);

        holder.mRootView.addView(ivPriceStatus, signParam);

        // Title columns go in first and info columns second, which fixes the order of
        // holder.mColumnList: title views start at index 0, as bindColumns expects.
        addFieldColumns(holder.mRootView, holder, 2, holder.mHeaderLayout, mTitleColumnInfo);
        addFieldColumns(holder.mRootView, holder, 2, holder.mInfoLayout, mInfoColumnInfo);

        // getView reads this tag back when the view is recycled.
        view.setTag(holder);
        return view;
    }

    /**
     * Creates one field view per field id of the column and appends each to both the container and
     * holder.mColumnList. All the views share one LayoutParams: the column width by mFieldHeight,
     * a left margin from the column and a right margin of mFieldPadding. Each view is tagged with
     * its field id, the row view and the container as its anchor, and it sends clicks to this
     * adapter.
     */
    @Override
    protected void addFieldViews(View rowView, QuoteRowViews.Holder holder, float leftPadingPlus, LinearLayout containerLayout, ColumnInfo infoColumn) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(infoColumn.m_nWidth, mFieldHeight);
        lp.setMargins(infoColumn.m_leftPading, 0, mFieldPadding, 0);
        for (int nIdx = 0; nIdx < infoColumn.m_arrFID.size(); nIdx++) {
            FieldTextView tvInfo = createHeaderFieldView();
            tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_fid, infoColumn.m_arrFID.get(nIdx).intValue());
            tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_hit_cell, rowView);
            tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_anchor_view, containerLayout);
            tvInfo.setOnClickListener(this);
            tvInfo.setHAlignment(infoColumn.m_arrAlign.get(nIdx));
            holder.mColumnList.add(tvInfo);
            containerLayout.addView(tvInfo, lp);
        }
    }

    /**
     * Only symbol index 0 is built here; any other index goes to the base createRowView. Each
     * column's field ids are stacked in their own vertical LinearLayout, header columns inside
     * mHeaderLayout and info columns inside mInfoLayout, and views join mColumnList in that same
     * order.
     */
    @Override
    protected View createRowView(QuoteRowViews.Holder holder, int nSymbolIdx) {
        if (nSymbolIdx == 0) {
            View view = this.mLayoutInflater.inflate(com.garnebex.djcoreapp.R.layout.layout_daq_quote_info_row, null);
            holder.mSymbolIdxDefFields = new ArrayList<>();
            holder.mColumnList = new ArrayList<FieldTextView>();
            holder.mPriceChangeList = new ArrayList<>();
            holder.mSettleBGViewList = new ArrayList<>();
            holder.mInfoSettleHintTextList = new ArrayList<>();

            holder.mHeaderLayout = (LinearLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_header_container);
            holder.mInfoLayout = (LinearLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_info_container);
            holder.mHsv = (QuoteHorizontalScrollView) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            holder.mHsv.setOnTouchListener(mHScrollViewTouchListener);
            // The touch listener is always set, but the scroll listener is attached only when
            // field scrolling is enabled.
            if(mEnableFieldScroll)
                holder.mHsv.setOnScrollListener(mContentScrollListener);
            holder.mInfoLayout.setOnClickListener(this);
            holder.mInfoLayout.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_hit_cell, view);
            holder.mHeaderHintText = (SettleHintTextView) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_header_hint_text);
            holder.mInfoHintText = (AutoFitTextView)view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_info_hint_text);
            holder.mInfoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);
            TextStyle attrs = UITheme.getTextStyle(2);
            holder.mInfoHintText.setTextSize(attrs.unit, attrs.size);

            holder.mRootView = (RelativeLayout) view.findViewById(com.garnebex.djcoreview.view.R.id.id_quote_info_row_root);

            ImageView ivPriceStatus = new ImageView(mContext);
            // Here the status icon is five sign widths wide, fills the row height and has no
            // alignment rules.
            RelativeLayout.LayoutParams signParam = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, -1);
            holder.mPriceChangeList.add(ivPriceStatus);
            holder.mRootView.addView(ivPriceStatus, signParam);

            if (mTitleColumnInfo != null ) {
                for (ColumnInfo infoColumn : mTitleColumnInfo) {
                    LinearLayout containerLayout = new LinearLayout(mContext);
                    containerLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int nFidIdx = 0; nFidIdx < infoColumn.m_arrFID.size(); nFidIdx++) {
                        FieldTextView tvInfo = createHeaderFieldView();
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_fid, infoColumn.m_arrFID.get(nFidIdx));
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_hit_cell, view);
                        // In header columns the anchor is the column's container, so all ids in
                        // one column share an anchor.
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_anchor_view, containerLayout);

                        tvInfo.setOnClickListener(this);
                        tvInfo.setHAlignment(infoColumn.m_arrAlign.get(nFidIdx));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(infoColumn.m_nWidth, mFieldHeight);
                        holder.mColumnList.add(tvInfo);
                        containerLayout.addView(tvInfo, lp);
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(infoColumn.m_leftPading, 0, mFieldPadding, 0);
                    holder.mHeaderLayout.addView(containerLayout, lp);
                }
            }

            if (mInfoColumnInfo != null) {
                for (ColumnInfo infoColumn : mInfoColumnInfo) {
                    LinearLayout vContainer = new LinearLayout(mContext);
                    vContainer.setOrientation(LinearLayout.VERTICAL);
                    // One LayoutParams instance serves every view of the column; its margins are
                    // set again on each pass with the same values.
                    LinearLayout.LayoutParams verPaddingParam = new LinearLayout.LayoutParams(infoColumn.m_nWidth, mFieldHeight);
                    for (int nIdx = 0; nIdx < infoColumn.m_arrFID.size(); nIdx++) {
                        FieldTextView tvInfo = createHeaderFieldView();
                        int nFid = infoColumn.m_arrFID.get(nIdx).intValue();
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_fid, Integer.valueOf(nFid));
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_hit_cell, view);
                        // In info columns each view is its own anchor.
                        tvInfo.setTag(com.garnebex.djcoreapp.R.id.id_quote_tag_anchor_view, tvInfo);

                        tvInfo.setOnClickListener(this);
                        tvInfo.setHAlignment(infoColumn.m_arrAlign.get(nIdx));
                        verPaddingParam.setMargins(infoColumn.m_leftPading, 0, mFieldPadding, 0);
                        holder.mColumnList.add(tvInfo);
                        vContainer.addView(tvInfo, verPaddingParam);

                    }
                    LinearLayout.LayoutParams verPading;
                    verPading = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(vContainer, verPading);
                }
            }
            // The header's settle background view is the only entry placed in mSettleBGViewList.
            holder.mSettleBGViewList.add((LinearLayout) view.findViewById(com.garnebex.djcoreapp.R.id.id_quote_info_row_header_settle_bg));

            view.setTag(holder);
            return view;
        }
        return super.createRowView(holder, nSymbolIdx);
    }


    /**
     * Title fields are filled from view index 0, and info fields continue at the index the first
     * call returns, so values land on views in the order they were created. Nothing is written
     * when row is null or when row.isEnabled() returns true.
     */
    @Override
    protected void bindColumns(List<ColumnInfo> arrTitleColumnInfo, List<ColumnInfo> arrInfoColumnInfo, TradeDataSource row, QuoteRowViews.Holder holder, int nObjIdx, View rowView) {

        if (row != null && !row.isEnabled()) {
            int startIdx = fillColumnValues(mTitleColumnInfo, holder, row , 0, nObjIdx);
            fillColumnValues(mInfoColumnInfo, holder, row, startIdx, nObjIdx);
        }
    }

    /**
     * Pairs every field id of every column with the view at running index i, starting from
     * columnIndex and stopping early once the holder runs out of views, and returns the next
     * unused index. For example, with title columns holding 2 and 1 ids, filling from 0 sets views
     * 0 to 2 and returns 3, where the info fill starts. A null list returns columnIndex unchanged.
     * The order at dataIndex supplies the bs values for side colors and may be null.
     */
    @Override
    protected int fillColumnValues(List<ColumnInfo> columnInfoList, QuoteRowViews.Holder holder, TradeDataSource tradeDataEntry, int columnIndex, int dataIndex) {
        if (columnInfoList == null){
            return columnIndex;
        }
        int colSize = holder.mColumnList.size();
        OrderEntry order = this.getOrderItem(dataIndex);

        boolean finished;
        int len = columnInfoList.size();
        int i = columnIndex;
        // Stays true only while no field id seen so far is marked visible in its column; the
        // placeholder step after the loop depends on it.
        boolean readyToStockFlag = true;

        for (int j = 0; j < len; j++) {
            ColumnInfo container = columnInfoList.get(j);
            int len2 = container.m_arrFID.size();
            int index2 = 0;
            while (index2 < len2 && i < colSize) {
                int fieldId = container.mFieldArray[index2];
                Field field = tradeDataEntry.getField(fieldId);
                FieldTextView fieldTextView = holder.mColumnList.get(i);
                finished = true;
                switch (fieldId) {
                    // Side colors: 40002 uses the order's bs, 40007 uses bs1 and 40008 uses bs2,
                    // each set on the data source's own field object.
                    case 40002:
                        if (order != null) {
                            field.optionalColor = TradeQueryUtils.getSideColor(order.bs);
                        }
                        break;

                    // The value is copied into a new MultipleLineTextField, so the view gets a
                    // fresh multi-line field rather than the data source's object.
                    case 40003:
                    case 40004:
                        if (field != null) {
                            MultipleLineTextField multiLine = new MultipleLineTextField();
                            multiLine.copyFrom(new TextField(field.value));
                            field = multiLine;
                        }
                        break;

                    // The SymbolField already on the view is reused and updated when there is one;
                    // otherwise a new one is created.
                    case 40005:
                    case 40006:
                        SymbolField temp2;
                        Field current = fieldTextView.getField();
                        if (current != null && current instanceof SymbolField) {
                            temp2 = (SymbolField)current;
                            temp2.updateValue(field.value);
                        } else {
                            temp2 = new SymbolField(mContext, field.value);
                        }
                        field = temp2;
                        break;

                    case 40007:
                        if (order != null) {
                            field.optionalColor = TradeQueryUtils.getSideColor(order.bs1);
                        }
                        break;

                    case 40008:
                        if (order != null) {
                            field.optionalColor = TradeQueryUtils.getSideColor(order.bs2);
                        }
                        break;

                    // The view gets a copy with a fixed color. A null or empty value yields an
                    // empty TextField and, through finished, a disabled view.
                    case 40001:
                    case 40021:
                        TextField temp = new TextField();
                        if (field == null || DjHelper.isNullOrEmpty(field.value)) {
                            finished = false;
                        } else {
                            temp.value = field.value;
                            temp.optionalColor = com.garnebex.djcoreapp.R.color.color_default_30;
                        }
                        field = temp;
                        break;
                    default:
                        break;
                }
                // Field, enabled state, visibility and the data-index and field-id tags are all
                // rewritten every time, because views are reused across rows.
                fieldTextView.setField(field);
                fieldTextView.setEnabled(finished);
                // A 40001 field in a column's second slot is always hidden; every other field
                // follows its column's visibility flag.
                fieldTextView.setVisibility(fieldId == 40001 && index2 == 1 ? View.GONE : container.m_arrVisible.get(index2) ? View.VISIBLE : View.GONE);
                fieldTextView.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_data_index, new Integer(dataIndex));
                fieldTextView.setTag(com.garnebex.djcoreview.view.R.id.id_quote_tag_fid, new Integer(fieldId));
                i++;
                index2++;
                // This check reads only the column's flag, so a 40001 field hidden by the rule
                // above still counts as visible here.
                if (container.m_arrVisible.get(index2-1)) {
                    readyToStockFlag = false;
                }
            }
        }

        // 资讯栏位全部隐藏时，让第一个栏位保持占位
        if(columnInfoList == mInfoColumnInfo && readyToStockFlag ){
            // The step runs only for the list that is mInfoColumnInfo by reference, and only when
            // the starting index lies within the views held.
            if(columnIndex < holder.mColumnList.size()){
                View tvInfo = holder.mColumnList.get(columnIndex);
                if(tvInfo != null){
                    tvInfo.setVisibility(View.INVISIBLE);
                }
            }
        }
        return i;
    }

    @Override
    protected FieldTextView createHeaderFieldView() {
        return (FieldTextView)LayoutInflater.from(mContext)
                            .inflate(com.garnebex.djcoreapp.R.layout.layout_daq_quote_default_textview, null);
    }

    @Override
    protected int getDefaultFieldHeight(){
        return mContext.getResources().getDimensionPixelOffset(com.garnebex.djcoreapp.R.dimen.dimen_size_56sp);
    }

}

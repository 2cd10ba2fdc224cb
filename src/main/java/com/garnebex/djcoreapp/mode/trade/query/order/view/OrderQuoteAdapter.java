/*
 * Order query detail adapter that shows each order as a row of field columns. It reuses the parent
 * adapter's holders and column machinery but supplies its own layouts, header views and per-fid
 * field formatting. getView branches on item view type. Type 1 rows use lazily built multi-line
 * column sets and inflate or recycle their own row view. Other types switch to the default column
 * sets and let the parent build a fresh view on each call. In both branches the holder's flat
 * mColumnList is bound in title-column order and then info-column order, which must match the
 * order in which the field views were created; the column segments come from the title group
 * chosen through setTitleKey.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.data.order2.OrderDetail;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.i.SymbolField;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.SettleHintTextView;
import com.garnebex.djmodeordermatch.OrderMatchResources;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryDetailAdapter;

import java.util.ArrayList;

public class OrderQuoteAdapter extends OrderQueryDetailAdapter {

    /**
     * Key of the title config group whose style segments define the detail columns; it stays null
     * until setTitleKey is called.
     */
    private String mTitleKey;

    /**
     * All display flags are forwarded unchanged to the parent; this class adds no state of its own
     * beyond the title key.
     */
    public OrderQuoteAdapter(Context context, String moduleKey, boolean showChannceAndCOD, boolean showSelectBG, boolean isMultStart2002) {
        super(context, moduleKey, showChannceAndCOD, showSelectBG, isMultStart2002);
    }

    public void setTitleKey(String titleKey) {
        mTitleKey = titleKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reset to false at the start of every call, before either branch runs, so any value set
        // elsewhere is overridden while rows are being bound.
        mEnableSelectSymbolHighlight = false;
        if (getItemViewType(position) == 1) {
            View rtnView;
            QuoteRowViews.Holder holder;
            // The multi-line column sets are built on first use. If either one is missing, both
            // build calls run again.
            if (mMultiLineInfoColumnInfo == null || mMultiLineTitleColumnInfo == null) {
                buildInfoColumns();
                buildTitleColumns();
            }
            // The shared mInfoColumnInfo and mTitleColumnInfo fields are switched on every call,
            // so which column set is active depends on the branch that ran last.
            mInfoColumnInfo = mMultiLineInfoColumnInfo;
            mTitleColumnInfo = mMultiLineTitleColumnInfo;

            // A new row is inflated only when there is no recycled view. A recycled view's tag is
            // cast back to the holder and its field views are reused without being rebuilt.
            if (convertView == null) {
                holder = new QuoteRowViews.Holder();
                holder.mSymbolIdxDefFields = new ArrayList<>();
                rtnView = mLayoutInflater.inflate(AppResources.LayoutRes.layout_daq_quote_info_row, null);
                holder.mColumnList = new ArrayList<>();
                holder.mPriceChangeList = new ArrayList<>();
                holder.mHeaderLayout = (LinearLayout) rtnView.findViewById(OrderMatchResources.IdRes.id_quote_info_row_header_container);
                holder.mInfoLayout = (LinearLayout) rtnView.findViewById(OrderMatchResources.IdRes.id_quote_info_row_info_container);

                holder.mRootView = (RelativeLayout) rtnView.findViewById(OrderMatchResources.IdRes.id_quote_info_row_root);
                holder.mHsv = (QuoteHorizontalScrollView) rtnView.findViewById(OrderMatchResources.IdRes.id_quote_info_row_hsv);
                holder.mHsv.setPadingEnabled(mEnableFieldScroll);
                holder.mHsv.setOnScrollListener(mContentScrollListener);
                holder.mInfoLayout.setTag(OrderMatchResources.IdRes.id_quote_tag_hit_cell, holder.mRootView);

                // The image slot is the up/down sign width plus padding on both sides, pinned left
                // and top and stretched to the header container's bottom; for example, a 20px sign
                // with 4px padding gives a 28px wide slot.
                ImageView img = new ImageView(mContext);
                RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(mUpDownSignWidth + mFieldPadding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParam.addRule(RelativeLayout.ALIGN_BOTTOM, OrderMatchResources.IdRes.id_quote_info_row_header_container);

                holder.mPriceChangeList.add(img);
                holder.mRootView.addView(img, relativeParam);

                LinearLayout.LayoutParams fatherParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout fatherLayout;
                // Each title column becomes one vertical LinearLayout holding one FieldTextView
                // per fid, so a column with two fids stacks two views. Every view is tagged with
                // its fid, with the row root as hit cell and with its column layout as anchor, for
                // the click handler.
                for (ColumnInfo itemInfo : mTitleColumnInfo) {
                    fatherLayout = new LinearLayout(mContext);
                    fatherLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemInfo.m_nWidth, mFieldHeight);

                    for (int col = 0; col < itemInfo.m_arrFID.size(); col++) {
                        FieldTextView tvField = createHeaderFieldView();

                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_fid, itemInfo.m_arrFID.get(col));
                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_hit_cell, holder.mRootView);
                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_anchor_view, fatherLayout);

                        tvField.setOnClickListener(this);

                        tvField.setHAlignment(itemInfo.m_arrAlign.get(0));
                        holder.mColumnList.add(tvField);
                        lp.setMargins(itemInfo.m_leftPading, 0, mFieldPadding, 0);
                        fatherLayout.addView(tvField, lp);
                    }
                    fatherParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    holder.mHeaderLayout.addView(fatherLayout, fatherParam);
                }

                // Info columns are built the same way into the info layout, appending to the same
                // mColumnList after all the title fields.
                for (ColumnInfo itemInfo : mInfoColumnInfo) {
                    fatherLayout = new LinearLayout(mContext);
                    fatherLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemInfo.m_nWidth, mFieldHeight);

                    for (int col = 0; col < itemInfo.m_arrFID.size(); col++) {
                        FieldTextView tvField = createHeaderFieldView();

                        int fid = itemInfo.m_arrFID.get(col);
                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_fid, fid);
                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_hit_cell, holder.mRootView);
                        tvField.setTag(OrderMatchResources.IdRes.id_quote_tag_anchor_view, fatherLayout);
                        tvField.setOnClickListener(this);
                        tvField.setHAlignment(itemInfo.m_arrAlign.get(0));
                        holder.mColumnList.add(tvField);
                        lp.setMargins(itemInfo.m_leftPading, 0, mFieldPadding, 0);
                        fatherLayout.addView(tvField, lp);
                    }
                    fatherParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(fatherLayout, fatherParam);
                }
                // The holder is stored on the row view so that a later call receiving it as
                // convertView can bind it without building it again.
                rtnView.setTag(holder);

            } else {
                rtnView = convertView;
                holder = (QuoteRowViews.Holder) rtnView.getTag();
            }
            // Even positions get the colour pair's foreground and odd positions its background,
            // giving stripes: rows 0 and 2 share one colour, rows 1 and 3 the other.
            holder.mRootView.setBackgroundColor((position % 2 == 0) ? mRowColorPair.foreground : mRowColorPair.background);
            updateHorizontalScroll(holder);

            // Position tags let scroll and click handling map a view back to its data row. They
            // are rewritten on every bind because recycled views move between positions.
            holder.mHsv.setTag(Integer.valueOf(position));
            holder.mInfoLayout.setTag(OrderMatchResources.IdRes.id_quote_tag_data_index, Integer.valueOf(position));

            // Every row is read from the first item of the trade data entry, cast to PlainOptions,
            // and position indexes its order details.
            PlainOptions optionDetail = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
            final OrderDetail columnStk = optionDetail.getItem(position);
            int columnCount = 0;

            for (ColumnInfo itemInfo : mTitleColumnInfo) {
                // columnCount walks mColumnList across both loops. The size bound stops binding
                // when the holder has fewer fields than the current column set, leaving the
                // remaining fids unbound instead of indexing past the list.
                for (int col = 0; col < itemInfo.m_arrFID.size() && columnCount < holder.mColumnList.size(); col++, columnCount++) {
                    holder.mColumnList.get(columnCount).setField(getFieldValue(columnStk, itemInfo.m_arrFID.get(col)));
                    //商品欄位 白色字
                    if (itemInfo.m_arrFID.get(col) == 40071 || itemInfo.m_arrFID.get(col) == 40072) {
                        holder.mColumnList.get(columnCount).setOptionalColorKey(AppResources.ColorRes.color_default_white);
                        holder.mColumnList.get(columnCount).setUIColorEnabled(false);
                    }
                    // Visibility comes from the column config for each fid; a hidden fid becomes
                    // GONE and takes no space in its column.
                    holder.mColumnList.get(columnCount).setVisibility(itemInfo.m_arrVisible.get(col) ? View.VISIBLE : View.GONE);
                    // The data index and fid tags are refreshed here, unlike at creation, so a
                    // recycled field reports its current position and fid when clicked.
                    holder.mColumnList.get(columnCount).setTag(OrderMatchResources.IdRes.id_quote_tag_data_index, Integer.valueOf(position));
                    holder.mColumnList.get(columnCount).setTag(OrderMatchResources.IdRes.id_quote_tag_fid, itemInfo.m_arrFID.get(col));
                }
            }
            for (ColumnInfo itemInfo : mInfoColumnInfo) {
                for (int col = 0; col < itemInfo.m_arrFID.size() && columnCount < holder.mColumnList.size(); col++, columnCount++) {
                    holder.mColumnList.get(columnCount).setField(getFieldValue(columnStk, itemInfo.m_arrFID.get(col)));
                    holder.mColumnList.get(columnCount).setVisibility(itemInfo.m_arrVisible.get(col) ? View.VISIBLE : View.GONE);
                    holder.mColumnList.get(columnCount).setTag(OrderMatchResources.IdRes.id_quote_tag_data_index, Integer.valueOf(position));
                    holder.mColumnList.get(columnCount).setTag(OrderMatchResources.IdRes.id_quote_tag_fid, itemInfo.m_arrFID.get(col));
                }
            }
            return rtnView;
        }

        // Non-type-1 rows switch the shared column fields to the default sets, so the rest of this
        // call binds with those sets.
        mInfoColumnInfo = mDefaultInfoColumnList;
        mTitleColumnInfo = mDefaultTitleColumnList;

        // convertView is not passed on; null goes to the parent instead, so a new row is built for
        // every row of this kind, and its holder is then read back from the view's tag.
        View rtnView = super.getView(position, null, parent);
        int columnCount = 0;
        QuoteRowViews.Holder holder = (QuoteRowViews.Holder) rtnView.getTag();

        PlainOptions optionDetail = (PlainOptions) mTradeQueryQueryEntryAgent.getTradeDataEntry().getItemAt(0);
        final OrderDetail columnStk = optionDetail.getItem(position);

        for (ColumnInfo itemInfo : mTitleColumnInfo) {
            // There is no size bound in these loops. The holder the parent builds must therefore
            // contain one field per fid, in title order and then info order, or the index runs
            // past mColumnList.
            for (int col = 0; col < itemInfo.m_arrFID.size(); col++, columnCount++) {
                holder.mColumnList.get(columnCount).setField(getFieldValue(columnStk, itemInfo.m_arrFID.get(col)));
                //商品欄位 白色字
                if (itemInfo.m_arrFID.get(col) == 40071 || itemInfo.m_arrFID.get(col) == 40072) {
                    holder.mColumnList.get(columnCount).setOptionalColorKey(AppResources.ColorRes.color_default_white);
                    holder.mColumnList.get(columnCount).setUIColorEnabled(false);
                }
                holder.mColumnList.get(columnCount).setVisibility(itemInfo.m_arrVisible.get(col) ? View.VISIBLE : View.GONE);
            }
        }
        for (ColumnInfo itemInfo : mInfoColumnInfo) {
            for (int col = 0; col < itemInfo.m_arrFID.size(); col++, columnCount++) {
                holder.mColumnList.get(columnCount).setField(getFieldValue(columnStk, itemInfo.m_arrFID.get(col)));
                holder.mColumnList.get(columnCount).setVisibility(itemInfo.m_arrVisible.get(col) ? View.VISIBLE : View.GONE);
            }
        }
        return rtnView;
    }

    @Override
    protected View createRowView(QuoteRowViews.Holder holder, int row) {
        LinearLayout.LayoutParams lp;
        // Only row 0 is built here, from this app's single row layout with header and info
        // sections; any other row index uses the parent's construction.
        if (row == 0) {
            final View rowView = mLayoutInflater.inflate(AppResources.LayoutRes.layout_daq_quote_info_row, null);
            holder.mSymbolIdxDefFields = new ArrayList<>();
            holder.mColumnList = new ArrayList<>();
            holder.mPriceChangeList = new ArrayList<>();
            holder.mSettleBGViewList = new ArrayList<>();
            holder.mInfoSettleHintTextList = new ArrayList<>();

            holder.mHeaderLayout = (LinearLayout) rowView.findViewById(AppResources.IdRes.id_quote_info_row_header_container);
            holder.mInfoLayout = (LinearLayout) rowView.findViewById(AppResources.IdRes.id_quote_info_row_info_container);
            holder.mHsv = (QuoteHorizontalScrollView) rowView.findViewById(AppResources.IdRes.id_quote_info_row_hsv);
            holder.mHsv.setPadingEnabled(mEnableFieldScroll);
            // The content scroll listener is attached only when field scrolling is enabled, while
            // the type 1 branch of getView always attaches it.
            if (mEnableFieldScroll) {
                holder.mHsv.setOnScrollListener(this.mContentScrollListener);
            }
            // The whole info area is clickable and is tagged with the row view as its hit cell, in
            // addition to each field's own click listener.
            holder.mInfoLayout.setOnClickListener(this);
            holder.mInfoLayout.setTag(AppResources.IdRes.id_quote_tag_hit_cell, rowView);

            holder.mHeaderHintText = (SettleHintTextView) rowView.findViewById(AppResources.IdRes.id_quote_info_row_header_hint_text);
            holder.mInfoHintText = (AutoFitTextView) rowView.findViewById(AppResources.IdRes.id_quote_info_row_info_hint_text);
            holder.mInfoHintText.setBackgroundColor(UITheme.getFieldColor(12).background);
            TextStyle textStyle = UITheme.getTextStyle(2);
            holder.mInfoHintText.setTextSize(textStyle.unit, textStyle.size);

            holder.mRootView = (RelativeLayout) rowView.findViewById(ResourceIds.IdRes.id_quote_info_row_root);

            ImageView img = new ImageView(mContext);
            // This image slot is five sign widths wide and has no alignment rules, so it sits at
            // the RelativeLayout's top-left default; for example, a 20px sign gives a 100px slot.
            RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(mUpDownSignWidth * 5, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.mPriceChangeList.add(img);
            holder.mRootView.addView(img, relativeParam);

            LinearLayout.LayoutParams fatherParam;
            LinearLayout fatherLayout;

            // Each column set is optional here; a null set adds no fields for that section.
            if (mTitleColumnInfo != null) {
                for (ColumnInfo itemInfo : mTitleColumnInfo) {
                    fatherLayout = new LinearLayout(mContext);
                    fatherLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int col = 0; col < itemInfo.m_arrFID.size(); col++) {
                        FieldTextView tvField = createHeaderFieldView();

                        tvField.setTag(AppResources.IdRes.id_quote_tag_fid, itemInfo.m_arrFID.get(col));
                        tvField.setTag(AppResources.IdRes.id_quote_tag_hit_cell, rowView);
                        tvField.setTag(AppResources.IdRes.id_quote_tag_anchor_view, fatherLayout);

                        tvField.setOnClickListener(this);

                        tvField.setHAlignment(itemInfo.m_arrAlign.get(col));
                        // Each title field gets its own params with the column width. The column's
                        // left padding and the trailing mFieldPadding are applied as margins on
                        // the column layout rather than on the fields.
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(itemInfo.m_nWidth, mFieldHeight);
                        holder.mColumnList.add(tvField);
                        fatherLayout.addView(tvField, lp1);
                    }
                    fatherParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    fatherParam.setMargins(itemInfo.m_leftPading, 0, mFieldPadding, 0);
                    holder.mHeaderLayout.addView(fatherLayout, fatherParam);
                }
            }

            if (mInfoColumnInfo != null) {
                for (ColumnInfo itemInfo : mInfoColumnInfo) {
                    fatherLayout = new LinearLayout(mContext);
                    fatherLayout.setOrientation(LinearLayout.VERTICAL);
                    lp = new LinearLayout.LayoutParams(itemInfo.m_nWidth, mFieldHeight);
                    for (int col = 0; col < itemInfo.m_arrFID.size(); col++) {
                        FieldTextView tvField = createHeaderFieldView();

                        int fid = itemInfo.m_arrFID.get(col);
                        tvField.setTag(AppResources.IdRes.id_quote_tag_fid, fid);
                        tvField.setTag(AppResources.IdRes.id_quote_tag_hit_cell, rowView);
                        tvField.setTag(AppResources.IdRes.id_quote_tag_anchor_view, tvField);
                        tvField.setOnClickListener(this);

                        tvField.setHAlignment(itemInfo.m_arrAlign.get(col));
                        lp.setMargins(itemInfo.m_leftPading, 0, mFieldPadding, 0);
                        holder.mColumnList.add(tvField);
                        fatherLayout.addView(tvField, lp);
                    }

                    fatherParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.mInfoLayout.addView(fatherLayout, fatherParam);
                }
            }
            // The settle background view is found by id in the inflated row and recorded in the
            // holder; fatherLayout only serves as the variable that holds it.
            fatherLayout = (LinearLayout) rowView.findViewById(AppResources.IdRes.id_quote_info_row_header_settle_bg);
            holder.mSettleBGViewList.add(fatherLayout);
            // The holder is attached to the row view so that getView can read it back through
            // getTag.
            rowView.setTag(holder);
            return rowView;
        }
        return super.createRowView(holder, row);
    }

    @Override
    protected Field getFieldValue(OrderDetail detail, int fid) {
        // Each fid starts from the parent's value. Symbol and multi-line fids are replaced by
        // other field types, the two side fids get a colour, and every other fid passes through
        // unchanged.
        Field field = super.getFieldValue(detail, fid);

        switch (fid) {
            case 40071: //商品欄位
            case 40072:
                // Symbol fids become a SymbolField built only from the context and the parent
                // field's value string.
                field = new SymbolField(mContext, field.value);
                break;
            case 40075: //多行文字欄位
            case 40077:
                // Multi-line fids copy the parent field into a MultipleLineTextField, so the same
                // data is shown through the multi-line field type.
                MultipleLineTextField multipleLineTextField = new MultipleLineTextField();
                multipleLineTextField.copyFrom(field);
                field = multipleLineTextField;
                break;
            case 40079: //依買賣別設定顏色
                // Without a detail the parent's colour is left in place. bs1 colours fid 40079 and
                // bs2 colours fid 40080, each through TradeQueryUtils.getSideColor.
                if (detail != null) {
                    field.optionalColor = TradeQueryUtils.getSideColor(detail.bs1);
                }
                break;
            case 40080: //依買賣別設定顏色
                if (detail != null) {
                    field.optionalColor = TradeQueryUtils.getSideColor(detail.bs2);
                }
                break;
            default:
                break;
        }

        return field;
    }

    /**
     * The detail segments are read from the title config group keyed by mTitleKey, so the key
     * passed to setTitleKey decides which columns appear.
     */
    @Override
    protected SegmentList getTradeDetailSegment() {
        // Assumes the title group for mTitleKey has a style "1"; without it this chain fails.
        return mEntryTitleConfig
                .findGroupOrNew(mTitleKey)
                .getStyle("1")
                .getSegments();
    }

    /**
     * Every header and info field is inflated from the default text view layout with no parent, so
     * the layout params the caller passes when adding it decide its size.
     */
    @Override
    protected FieldTextView createHeaderFieldView() {
        return (FieldTextView) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_daq_quote_default_textview, null);
    }

    /**
     * Field height comes from the dimen_size_56sp resource, converted to a whole pixel count by
     * getDimensionPixelOffset.
     */
    @Override
    protected int getDefaultFieldHeight() {
        return mContext.getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_size_56sp);
    }
}

/*
 * Binds order rows into the quote-table widget inherited from QuoteTableAdapter. Each list
 * position is resolved to an OrderEntry through the entry adapter's row and its PlainOptions, and
 * that entry sets the row state and view type. bindColumns walks the title columns and then the
 * info columns with one shared column index. It gives each cell view a field from the data source
 * and tags it with the row position and field id. onClick reads that position tag back before
 * passing the click on, while the billing hooks return null or zero and per-field text binding
 * does nothing.
 */
package com.garnebex.djmodeordermatch.orderquery.detail;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.billing.SpotFieldRow;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoreview.trade.view.EntryRow;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.view.quote.QuoteTableAdapter;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.List;

public class OrderDetailAdapter extends QuoteTableAdapter
{
    public OrderDetailAdapter(Context context, final String primary_fieldIDs, final String fixed_fieldIDs,
                              boolean priceOnlyColumn, boolean billingOnlyColumn, boolean sortColumn) {
        // The superclass receives fixed_fieldIDs ahead of primary_fieldIDs, the reverse of this
        // constructor's parameter order; the title table and quote field schema come from the
        // shared AppObjectStore and are cast to their loader types.
        super(context, fixed_fieldIDs, primary_fieldIDs, priceOnlyColumn, billingOnlyColumn, sortColumn,
                (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable),
                (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema));
    }

    @Override
    protected Pair2<Boolean, OrderSide> getRowState(int position) {
        // Row state pairs a failure flag, true only when isFail equals exactly 1, with the order's
        // side; a position with no resolvable order yields null.
        OrderEntry order = getOrderItem(position);
        if (order != null) {
            return new Pair2<Boolean, OrderSide>((order.isFail == 1), order.bs);
        }
        return  null;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        OrderEntry order = getOrderItem(position);
        // A row whose secondary side bs2 is set to anything other than None gets view type 1
        // whatever the base type was; otherwise the superclass type stands.
        if (order != null && order.bs2 != null && order.bs2 != OrderSide.None) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    protected void bindColumns(List<ColumnInfo> primary_titleColumnInfo, List<ColumnInfo> fixed_titleColumnInfo,
                               TradeDataSource dds, QuoteRowViews.Holder holder, int position, View view) {
        if (dds == null || dds.isEnabled()) {
            return;
        }
        // multipleLines starts false on every call, so the 40001 rule below applies per row, not
        // across rows.
        boolean multipleLines = false;
        // column_index runs across both loops, so info columns fill the cell views that follow the
        // title columns; both loops stop once every cell view in the holder is used, leaving any
        // surplus field ids unbound.
        int column_index = 0;
        for (ColumnInfo columnInfo : mTitleColumnInfo)
        {
            for (int i=0; i<columnInfo.m_arrFID.size() && column_index<holder.mColumnList.size(); i++, column_index++)
            {
                int fid = columnInfo.m_arrFID.get(i).intValue();
                com.garnebex.djcore.field.Field field = dds.getField(fid);
                // Only the first cell in this row whose field id is 40001 gets the real field;
                // each later 40001 cell gets a new MultipleLineTextField instead.
                if (columnInfo.m_arrFID.get(i).intValue() == 40001) {
                    if (!multipleLines) {
                        holder.mColumnList.get(column_index).setField(field);
                        multipleLines = true;
                    }
                    else {
                        holder.mColumnList.get(column_index).setField(new MultipleLineTextField());
                    }
                }
                else {
                    holder.mColumnList.get(column_index).setField(field);
                }
                // Visibility comes from m_arrVisible at the same index as the field id, so both
                // lists must be at least as long as m_arrFID.
                holder.mColumnList.get(column_index).setVisibility(columnInfo.m_arrVisible.get(i) ? View.VISIBLE : View.GONE);
                // These two tags are what onClick reads back to find the row for a tapped cell.
                holder.mColumnList.get(column_index).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
                holder.mColumnList.get(column_index).setTag(AppResources.IdRes.id_quote_tag_fid, fid);
            }
        }

        for (ColumnInfo columnInfo : mInfoColumnInfo)
        {
            for (int i=0; i<columnInfo.m_arrFID.size() && column_index<holder.mColumnList.size(); i++, column_index++)
            {
                int fid = columnInfo.m_arrFID.get(i).intValue();
                com.garnebex.djcore.field.Field field = dds.getField(fid);
                // Within an info column, odd positions take the real field only for id 40004 and a
                // new MultipleLineTextField otherwise, while even positions always take the real
                // field; for ids [x, y, z, 40004], x and z bind real fields, y gets the
                // placeholder and 40004 binds its real field.
                if (i%2 != 0) {
                    if (fid == 40004) {
                        holder.mColumnList.get(column_index).setField(field);
                    }
                    else {
                        holder.mColumnList.get(column_index).setField(new MultipleLineTextField());
                    }
                }
                else {
                    holder.mColumnList.get(column_index).setField(field);
                }
                holder.mColumnList.get(column_index).setVisibility(columnInfo.m_arrVisible.get(i) ? View.VISIBLE : View.GONE);
                holder.mColumnList.get(column_index).setTag(AppResources.IdRes.id_quote_tag_data_index, position);
                holder.mColumnList.get(column_index).setTag(AppResources.IdRes.id_quote_tag_fid, fid);
            }
        }
    }

    @Override
    protected void bindFieldText(int position, FieldTextView fieldText,
                                 TradeDataSource tds, int column_index, int fid,
                                 SpotFieldRow billingInfo) {
    }

    /**
     * Order detail rows carry no billing data, so no billing row is supplied and the width below
     * is 0.
     */
    @Override
    protected SpotFieldRow getBillingInfo(int position)
    {
        return null;
    }

    @Override
    protected int getFieldWidth(int position, SpotFieldRow billingInfo)
    {
        return 0;
    }

    /**
     * Two casts are needed: mDataEntry must be an EntryAdapter whose row is an EntryRow wrapping a
     * PlainOptions, or a ClassCastException is thrown; a missing row or missing options yields
     * null, which the callers above treat as no order.
     */
    protected OrderEntry getOrderItem(int position) {
        EntryRow currentOrder = (EntryRow) ((EntryAdapter)mDataEntry).getRow(position);
        if (currentOrder == null) {
            return  null;
        }
        PlainOptions options = (PlainOptions)currentOrder.getRow();
        if (options == null) {
            return  null;
        }

        return options.getOrder();
    }

    @Override
    public void onClick(View v){
        // -1 marks a view without a position tag, in which case getColorPair is skipped; the
        // superclass click handling runs either way.
        int index = -1;
        Object obj_index = v.getTag(AppResources.IdRes.id_quote_tag_data_index);
        if (obj_index != null)
        {
         index = ((Integer) obj_index);
        }
        if (index != -1) {
            getColorPair(index);
        }

        super.onClick(v);
    }
}

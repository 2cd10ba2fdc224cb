/*
 * Extends the quote row adapter so each symbol row can also show a small intraday chart drawn by
 * the item's chart presenter. Rows the list model reports as selectable get the subtitle view
 * type; all others use the adapter's current row mode. During binding the chart view is hidden,
 * then reset when the view now shows a different symbol. It is then filled from the item's quote
 * table once that table is loaded, and finally the base class binds the rest of the row.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoreview.chart.TradeChartPresenter;
import com.garnebex.djcoreview.view.quote.column.QuoteRowViews;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;
import com.garnebex.djcoretrade.base.TradeDataSource;

public class TradeChartAdapter extends QuoteRowAdapter {
    public TradeChartAdapter(Context context, String id, boolean isShowConfigColumn, boolean isAdjustHorizontalPadding, boolean showQuoteContextMenu) {
        super(context, id, isShowConfigColumn, isAdjustHorizontalPadding, showQuoteContextMenu);
        setSupportSymbolChartView(true);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a data entry the base type is returned, so the cast below runs only once data
        // has been set.
        if (mDataEntry == null)
            return super.getItemViewType(position);

        SymbolListModel entry = (SymbolListModel) mDataEntry;
        if (entry.isSelectable(position))
            return TYPE_SUBTITLE_ROW;

        return mCurrentRowMode;
    }

    /**
     * visible item base set
     */
    @Override
    protected void bindRowData(QuoteRowViews.Holder holder, int position, TradeDataSource source) {
        SymbolListModel entry = (SymbolListModel) mDataEntry;
        QuoteSymbolItem item = entry.getFilteredItem(position);
        if (item != null) {
            TradeChartPresenter presenter = item.getSymbolChartWrapper();
            //hide chart => cell pool in normally case not hide since update later
            if (holder.mTradeChartView != null)
                holder.mTradeChartView.setVisibility(View.INVISIBLE);

            //show chart
            if (presenter != null && holder.mTradeChartView != null) {
                holder.mTradeChartView.setVisibility(View.VISIBLE);
                //acquire matching tag in chart view
                String matchTag = null;
                // The tag holds the symbol ID the view was last set up for. A null tag never
                // matches, so a fresh view is always initialised.
                Object tagObject = holder.mTradeChartView.getTag();
                if (tagObject != null)
                    matchTag = (String) tagObject;

                //if baseline different than current chart => initial drawer
                if (!item.getSymbolID().equalsIgnoreCase(matchTag)) {
                    holder.mTradeChartView.setTag(item.getSymbolID());
                    holder.mTradeChartView.handle(21, new Object[0]);

                    presenter.initIntradayDrawer(holder.mTradeChartView);
                    presenter.toVisibleForQuoteList(holder.mTradeChartView);
                }

                //update chart => if quote table not loaded => skip
                boolean loaded = loadChartData(presenter, source, item.getQuoteDataTable());
                if (loaded) {
                    //initIntradayDrawer
                    if (!presenter.mIsInitDrawer)
                        presenter.initIntradayDrawer(holder.mTradeChartView);
                    presenter.onQuoteTableUpdate(holder.mTradeChartView);
                }
            }
        }
        // The base binding runs for every row, with or without a chart.
        super.bindRowData(holder, position, source);
    }

    /**
     * @param item   maybe null or empty
     * @param table  maybe null or empty
     * @return data loaded success
     */
    protected boolean loadChartData(TradeChartPresenter item, TradeDataSource source, QuoteTable table) {
        // Reads the chart fields and row values that the presenter lists from the table. Both
        // arrays go to the presenter only if the table stays loaded throughout. A null presenter
        // or table returns false without touching the presenter.
        boolean result = false;
        if (item == null || table == null)
            return result;

        int fSize = TradeChartPresenter.CHART_FIELD_LIST.length;
        boolean isLoaded = true;

        //load field
        Field[] fields = new Field[fSize];
        for (int i = 0; i < fSize; i++) {
            // The loaded state is checked before each read. Once it is false the loop stops, and
            // the partly filled arrays are never passed on.
            if (!table.isLoaded()) {
                isLoaded = false;
                break;
            }
            fields[i] = table.getFieldById(TradeChartPresenter.CHART_FIELD_LIST[i]);
        }

        //load value
        int vSize = TradeChartPresenter.CHART_DATA_ITEM_LIST.length;
        QuoteValue[] values = new QuoteValue[vSize];
        for (int i = 0; i < vSize; i++) {
            if (!table.isLoaded()) {
                isLoaded = false;
                break;
            }
            values[i] = table.getRowValue(TradeChartPresenter.CHART_DATA_ITEM_LIST[i]);
        }
        //if loaded data => update to item
        if (isLoaded) {
            item.updateChartValues(fields, values);
            result = true;
        }
        return result;
    }
}

/*
 * Feeds the quote list from a list of option strike pairs. Each OptionPairRow becomes two
 * consecutive flat rows, call then put, so flat index 2k is the call and 2k+1 the put of pair k.
 * Rows are handed out as MonthOptionItem objects, and each fetch attaches the row's pair and the
 * current HV string.
 */
package com.garnebex.djmodequote;

import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djmodequote.adapter.SymbolQuoteAdapter;

import java.util.ArrayList;
import java.util.List;

public class MonthOptionAdapter extends SymbolQuoteAdapter {

    private List<OptionPairRow> mRowList;
    private String mHVValue;

    public MonthOptionAdapter(PageStyle pageStyle) {
        super(pageStyle);
    }

    /**
     * rowList must not be null. Symbol ids are refilled in call, put order before buildItems and
     * rebuildFilteredList run; that order is what lets getRow map a flat index back to its pair
     * with index / 2.
     */
    public void setRowList(List<OptionPairRow> rowList) {
        this.mRowList = rowList;
        if (mSymbolIDs == null) {
            mSymbolIDs = new ArrayList<String>();
        } else {
            mSymbolIDs.clear();
        }

        for (OptionPairRow item : mRowList) {
            mSymbolIDs.add(item.getCallSymbolID());
            mSymbolIDs.add(item.getPutSymbolID());
        }
        buildItems();
        rebuildFilteredList(false);
    }

    /**
     * Keeps the new value only when it is non-empty and differs ignoring case; items pick it up on
     * their next getRow.
     */
    public boolean updateHVValue(String hvValue) {
        if (!DjHelper.isNullOrEmpty(hvValue) && !hvValue.equalsIgnoreCase(mHVValue)) {
            this.mHVValue = hvValue;
        }

        return false;
    }

    /**
     * Returns the pair index of the first row whose strike equals strikePrice ignoring case. It
     * falls back to 0, the first row, when there is no list or no match.
     */
    public int indexOfSymbol2(String strikePrice) {

        if (mRowList == null) {
            return 0;
        }
        for (int i = 0; i < mRowList.size(); i++) {
            if (mRowList.get(i).getStrikePrice().equalsIgnoreCase(strikePrice)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public TradeDataSource getRow(int index) {
        TradeDataSource dataSource = super.getRow(index);
        // The HV value is applied even when the index has no pair in range.
        if (dataSource != null) {
            // Flat indices 6 and 7 both map to pair 3.
            int rowIndex = index / 2;
            if (mRowList != null && rowIndex < mRowList.size()) {
                MonthOptionItem item = (MonthOptionItem) dataSource;
                item.setMonthOptionRow(mRowList.get(rowIndex));
            }
            ((MonthOptionItem) dataSource).setHVValue(mHVValue);
        }

        return dataSource;
    }

    @Override
    public int indexOfSymbol(String symbolID) {
        return super.indexOfSymbol(symbolID);
    }

    @Override
    protected QuoteRowModel createRowData(PageStyle pageStyle) {
        return new MonthOptionItem(pageStyle);
    }

    @Override
    public void reset() {
        super.reset();
        this.mHVValue = null;
    }

    public String buildCodeList(int pos) {
        StringBuilder builder = new StringBuilder();
        if (mRowList != null) {
            for (int i = 0; i < mRowList.size(); i++) {
                OptionPairRow item = mRowList.get(i);
                // Even pos picks call ids and odd pos picks put ids. For example, two rows with
                // calls C1 and C2 and pos 0 give "C1,C2" once the trailing comma is removed.
                builder.append(pos % 2 == 0 ? item.getCallSymbolID() : item.getPutSymbolID());
                builder.append(",");
            }
        }
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}

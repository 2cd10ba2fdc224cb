/*
 * Keeps an ordered list of bid/ask summary rows for one quote. Row 0 holds summary values copied
 * from the quote table as coloured fields, and each later row pairs the n-th bid broker with the
 * n-th ask broker. updateFromQuote refreshes row 0 first and then rebuilds the broker rows from
 * the layout's Broker tick maps, while size and getItem expose the rows by index. The constructor
 * creates row 0, so getItem(0) is valid before any update.
 */
package com.garnebex.djmodetick.alert;

import com.garnebex.djcore.data.model.BrokerInfo;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djmodetick.view.basummary.emg.BASummaryRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmgBidAskList {
    private List<BASummaryRow> mSymbolEmgBidAskItemList;
    /**
     * Resolves broker IDs to BrokerInfo for display names; when no group is found, the row keeps
     * whatever name it already had.
     */
    private GroupFinder mEmgBrokerInfo;

    public EmgBidAskList(GroupFinder mEmgBrokerInfo) {
        this.mEmgBrokerInfo = mEmgBrokerInfo;
        initItems();
    }

    /**
     * Starts with one empty row because updateFirstItem and updateBrokerList both read index 0
     * without checking.
     */
    private void initItems() {
        mSymbolEmgBidAskItemList = new ArrayList<>();
        mSymbolEmgBidAskItemList.add(new BASummaryRow());
    }

    /**
     * A null quote leaves every row untouched; row 0 is filled before the broker rebuild, which
     * clears the list but re-adds that same row 0 object.
     */
    public void updateFromQuote(QuoteTable quote) {
        if (quote == null) return;
        updateFirstItem(quote);
        updateBrokerList(quote);
    }

    public int size() {
        return mSymbolEmgBidAskItemList.size();
    }

    public BASummaryRow getItem(int index) {
        return mSymbolEmgBidAskItemList.get(index);
    }

    /**
     * Clears row contents but keeps every row, so size() does not change.
     */
    public void refreshItems() {
        for (BASummaryRow item : mSymbolEmgBidAskItemList) {
            item.clear();
        }
    }

    private void updateFirstItem(QuoteTable quote) {
        if (quote != null) {
            BASummaryRow summaryItem = mSymbolEmgBidAskItemList.get(0);
            summaryItem.bidBrokerName = getColorField(quote, 6006);
            summaryItem.bidSize = getColorField(quote, 30105);
            summaryItem.askBrokerName = getColorField(quote, 6007);
            summaryItem.askSize = getColorField(quote, 30106);
        }
    }

    private void updateBrokerList(QuoteTable quote) {
        // The quote must actually be a SymbolQuoteTable, or this cast throws ClassCastException.
        MarketData quoteData = ((SymbolQuoteTable) quote).getLayout();
        if (quoteData == null) {
            return;
        }
        List<HashMap> brokerList = quoteData.getTickMaps(QuoteDataType.Broker);
        if (brokerList == null) {
            return;
        }

        // the first row keeps the summary totals, broker rows follow it
        BASummaryRow firstItem = mSymbolEmgBidAskItemList.get(0);
        // After this only row 0 remains, so the first bid creates row 1 and the first ask then
        // reuses it. Example: bid, bid, ask gives bid1 in new row 1, bid2 in new row 2, and ask1
        // filling the ask side of row 1.
        mSymbolEmgBidAskItemList.clear();
        mSymbolEmgBidAskItemList.add(firstItem);
        // Separate counters let the n-th bid and the n-th ask land in row n independently of their
        // order in the list.
        int askIndex = 0, bidIndex = 0;
        for (int i = 0; i < brokerList.size(); ++i) {
            HashMap dataGroup = brokerList.get(i);
            // A null group is skipped without advancing either counter.
            if (dataGroup == null) continue;
            String brokerID = (String) dataGroup.get(68);
            String brokerType = (String) dataGroup.get(71);
            String brokerBid = (String) dataGroup.get(69);
            String brokerPricePri = (String) dataGroup.get(229);

            BrokerInfo broker = mEmgBrokerInfo.findGroup(brokerID);

            // Type "0" is the bid side and any other value is the ask side; the value under key 69
            // fills the size on both sides.
            if (brokerType.equalsIgnoreCase("0")) {
                bidIndex++;
                BASummaryRow bidBA = null;
                if (bidIndex < mSymbolEmgBidAskItemList.size()) {
                    bidBA = mSymbolEmgBidAskItemList.get(bidIndex);
                } else {
                    bidBA = new BASummaryRow();
                    mSymbolEmgBidAskItemList.add(bidBA);
                }

                if (broker != null) {
                    bidBA.bidBrokerName = new TextField(broker.getName());
                }

                if (broker != null) {
                    bidBA.bidBrokerName = new TextField(broker.getName());
                }

                bidBA.bidSize = new TextField(brokerBid);
            } else {
                askIndex++;
                BASummaryRow askBA = null;
                if (askIndex < mSymbolEmgBidAskItemList.size()) {
                    askBA = mSymbolEmgBidAskItemList.get(askIndex);
                } else {
                    askBA = new BASummaryRow();
                    mSymbolEmgBidAskItemList.add(askBA);
                }

                if (broker != null) {
                    askBA.askBrokerName = new TextField(broker.getName());
                }
                askBA.askSize = new TextField(brokerBid);
            }
        }
    }

    /**
     * Reads the value and colour of one field ID from the quote and wraps them together; the
     * looked-up value is used without a null check.
     */
    private ColorTextField getColorField(QuoteTable quote, int fieldID) {
        QuoteValue valueItem = null;
        valueItem = quote.getRowValue(fieldID);
        return new ColorTextField(valueItem.getFieldValue(), valueItem.getFieldColor());
    }
}

/*
 * Declares a source of bid/ask rows that item views subscribe to for update callbacks, giving rows
 * by index or as a list, plus separate bid and ask fields.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.chart.data.model.BidAskItem;

import java.util.ArrayList;

public interface FivePriceList {
    interface FivePriceItem {
        void update();
    }
    void addCallback(FivePriceItem item);
    BidAskItem getItem(int index);
    void removeCallback(FivePriceItem item);
    boolean isEmptyRow(BidAskItem item);
    ArrayList<BidAskItem> getItems();
    TextField getBidField();
    TextField getAskField();
}

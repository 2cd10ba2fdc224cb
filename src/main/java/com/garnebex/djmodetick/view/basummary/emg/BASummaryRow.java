/*
 * Holds the four display fields of one summary row. clear() empties each field that is set and
 * leaves unset ones null.
 */
package com.garnebex.djmodetick.view.basummary.emg;

import com.garnebex.djcore.field.Field;

public class BASummaryRow {

    public Field bidBrokerName;
    public Field bidSize;
    public Field askBrokerName;
    public Field askSize;

    public void clear() {
        if(bidBrokerName != null) bidBrokerName.clear();
        if(bidSize != null) bidSize.clear();
        if(askBrokerName != null) askBrokerName.clear();
        if(askSize != null) askSize.clear();
    }

}

/*
 * Redeclares three OptionTableHolder fields, which hide the inherited ones: access through an
 * OptionTableHolder reference reads the parent's copies.
 */
package com.garnebex.djcoreview.trade.symbolselect.orderbox;

import android.widget.TableLayout;

import com.garnebex.djcoretrade.dataagent.model.MonthInfo;

import java.util.List;

public class OptionTableSnapshot extends OptionTableHolder {
    public TableLayout mCallTable;
    public TableLayout mPutTable;
    public List<MonthInfo> mMonthList;
}

/*
 * One quote row that also carries its option strike pair and an HV string. Setting the HV string
 * writes it into the row's field keyed 219.
 */
package com.garnebex.djmodequote;

import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;

public class MonthOptionItem extends QuoteRowModel {

    private String mHVValue;

    private OptionPairRow mMonthOptionRow;

    public MonthOptionItem(PageStyle style) {
        super(style);
    }

    public OptionPairRow getMonthOptionRow() {
        return mMonthOptionRow;
    }

    public void setMonthOptionRow(OptionPairRow row) {
        this.mMonthOptionRow = row;
    }

    public void setHVValue(String hvValue) {
        this.mHVValue = hvValue;
        applyHVField(mHVValue);
    }

    /**
     * Only overwrites a field that already exists, and only with a non-empty value, so a null or
     * empty HV leaves the last shown value in place.
     */
    protected void applyHVField(String newValue) {
        Field field = mFieldMap.get(219);
        if (field != null && !DjHelper.isNullOrEmpty(newValue)) {
            field.value = newValue;
            mFieldMap.put(219, field);
        }
    }
}

/*
 * Wraps one label/value cell inflated from a layout, tagging the view with this object so the
 * adapter can find and reuse the cell. setLabel and setValue push text and a field into the two
 * text views.
 */
package com.garnebex.djmodesymbol.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

public class QuoteSummaryRow {
    protected Context mContext;

    protected View mView = null;
    protected TextView mLabelTextView = null;
    protected FieldTextView mValueTextView = null;

    protected Field mValueField = null;

    protected int mDefaultValueColorResID = SymbolResources.ColorRes.color_mode_quote_summary_row_default_value_text;

    public QuoteSummaryRow(Context context) {
        this.mContext = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent; the adapter supplies layout params when it adds the view.
        mView = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_text_view_pair, null);
        mView.setTag(this);

        mLabelTextView = (TextView) mView.findViewById(SymbolResources.IdRes.id_text_view_pair_label);
        mValueTextView = (FieldTextView) mView.findViewById(SymbolResources.IdRes.id_text_view_pair_value);
    }

    public View getView() {
        return mView;
    }

    public void setLabel(String label) {
        mLabelTextView.setText(label);
    }

    /**
     * The field must be non-null. A TextField, or any field whose color is 0, gets color 0 and the
     * default value color resource as its optional color.
     */
    public void setValue(Field field) {
        mValueField = field;
        mValueTextView.setField(mValueField);

        if (mValueField instanceof TextField || mValueField.color == 0) {
            mValueField.color = 0;
            mValueField.optionalColor = mDefaultValueColorResID;
        }
    }
}

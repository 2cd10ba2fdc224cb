/*
 * A horizontal LinearLayout that inflates a label TextView and a FieldTextView for a value, and
 * forwards text, colors and the Field to them. setValueField gives the default color resource to a
 * TextField, or to any field whose color is 0, so setDefaultValueColorResID must be called first
 * to take effect.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoreview.view.ResourceIds;

public class XTextViewPair2 extends LinearLayout {
    protected Context mContext;
    protected TextView mLabelTextView=null;
    protected FieldTextView mValueTextView=null;
    protected Field mValueField=null;
    /**
     * Resource id, not ARGB, placed in optionalColor of value fields that get the default color.
     */
    protected int mDefaultValueColorResID=ResourceIds.ColorIds.color_GEN_BAQueueTextValueFG;

    public XTextViewPair2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // The inflated layout must contain both ids with the expected view types, or the casts
        // fail.
        LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_text_view_pair, this, true);
        mLabelTextView = (TextView) findViewById(ResourceIds.IdRes.id_text_view_pair_label);
        mValueTextView = (FieldTextView) findViewById(ResourceIds.IdRes.id_text_view_pair_value);
    }

    public void setLabelField(String labelText) {
        mLabelTextView.setText(labelText);
    }

    public void setLabelColor(int labelColor) {
        mLabelTextView.setTextColor(labelColor);
    }

    public void setValueColor(int valueColor) {
        mValueTextView.setTextColor(valueColor);
    }

    /**
     * field must not be null, since its color is read after it is passed to the FieldTextView. The
     * field object itself is changed.
     */
    public void setValueField(Field field) {
        mValueField = field;
        mValueTextView.setField(field);

        // A TextField always gets the default, even with a color set; any other field gets it only
        // when its color is 0.
        if ( mValueField instanceof TextField || mValueField.color==0) {
            //UI layout 沒有定義，就用預設色澤
            mValueField.color=0;
            mValueField.optionalColor=mDefaultValueColorResID;
        }
    }

    /**
     * Affects only later calls to setValueField.
     */
    public void setDefaultValueColorResID(int colorid) {
        mDefaultValueColorResID=colorid;
    }

}

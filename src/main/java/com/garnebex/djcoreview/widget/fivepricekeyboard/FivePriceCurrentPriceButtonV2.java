/*
 * A linear layout that inflates a current-price layout holding a plain text view and a
 * field-backed value view. setPriceText writes a string into the plain view, and getValue reads
 * from the PriceField object this class holds rather than from either view. onFinishInflate must
 * run before setPriceText, since that is where the child views are found.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FivePriceCurrentPriceButtonV2 extends LinearLayout {

    protected TextView        mPriceTextView;
    protected FieldTextView mPriceFieldTextView = null;
    protected PriceField mPriceField = new PriceField();
    /**
     * Set from the constructor argument.
     */
    protected Context mContext = null;

    public FivePriceCurrentPriceButtonV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FivePriceCurrentPriceButtonV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // if context is null, return
        // 這邊 context 是來自虛函數父類別 View 的封裝
        if (getContext() == null) {
            return;
        }

        // inflate 關鍵動作
        inflate(getContext(),ResourceIds.LayoutIds.layout_fiveprice_current_price_button_v2,this);

        //
        // 以下找到每個控制項的必要對應及初始化
        //
        // fivePriceButon UI ,組成
        mPriceTextView = (TextView)findViewById(ResourceIds.IdRes.id_button_price_view);
        // Found here, but no method in this class writes to it.
        mPriceFieldTextView = (FieldTextView)findViewById(ResourceIds.IdRes.id_ba_color_text_view); // value
    }

    public void setPriceText(String price){
        // mPriceTextView is null until onFinishInflate has run, so calling this earlier throws
        // NullPointerException.
        mPriceTextView.setText(price);
    }

    public String getValue() {
        return mPriceField.value;
    }
}

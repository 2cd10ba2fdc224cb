/*
 * A simpler price cell that inflates a layout with only a coloured value view and a fixed
 * background resource. update fills one reusable field object from the value, d and state and
 * enables the cell, and setEmpty swaps in the empty drawable and disables it. There is no sign
 * view, no limit background and no press highlight, and onFinishInflate must run before update or
 * getValue.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FivePriceButtonV2 extends RelativeLayout {

    protected FieldTextView   mBATextColorView = null;
    /**
     * Only stored and returned by the accessors; this class doesn't read it.
     */
    protected String mBidAskFieldID;
    protected BAColorTextField mBAColorTextField = new BAColorTextField();
    protected Drawable mEmptyDrawable = null;
    protected Context         mContext = null;

    public FivePriceButtonV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FivePriceButtonV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        inflate(getContext(),ResourceIds.LayoutIds.layout_fiveprice_button_v2,this);
        // Set only here; update doesn't touch the background, so after setEmpty the empty drawable
        // stays in place.
        setBackgroundResource(ResourceIds.DrawableRes.bg_five_price_table_type_button);
        mEmptyDrawable = new ColorDrawable(Color.TRANSPARENT);

        // Stays null until inflation, so update before this point fails.
        mBATextColorView = (FieldTextView)findViewById(ResourceIds.IdRes.id_ba_color_text_view); // value

        setClickable(true);
    }

    public void setBidAskFieldID(String fieldID) {
        mBidAskFieldID = fieldID;
    }

    public String getBidAskFieldID() {
        return mBidAskFieldID;
    }

    //
    // 將這個 button 設為空按鈕
    //
    public void setEmpty() {
        ViewUtils.setBackground(this, mEmptyDrawable);
        setEnabled(false);
    }

    public void setEmptyBackgroundDrawable( Drawable drawable){
        // Takes effect only on the next setEmpty call, since the drawable isn't applied here.
        mEmptyDrawable = drawable;
    }

    //
    // 依傳進來的值與 D 值更新顯示值
    //
    public void update(String value, int d, int state) {

        mBAColorTextField.color = d;
        mBAColorTextField.value = value;
        // A blank or "-" value stores state 0 whatever state is passed.
        if (value.isEmpty() || value.equals("-")) {
            mBAColorTextField.state = 0;
        } else {
            mBAColorTextField.state = state;
        }

        // Undoes the disabled state left by setEmpty.
        setEnabled(true);
        mBATextColorView.setField(mBAColorTextField);
    }

    public String getValue() {
        return mBATextColorView.getField().value;
    }
}

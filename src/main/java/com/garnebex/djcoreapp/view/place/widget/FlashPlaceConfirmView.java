package com.garnebex.djcoreapp.view.place.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnebex.djmodetrade2.view.model.OrderEntry;

/**
 * 閃電下單單筆確認的 UI: the order confirm view with the flash page's title, an order-number row
 * (shown when deleting an order) and a "do not ask again" checkbox under the order fields.
 */
public class FlashPlaceConfirmView extends TradeOrderConfirmViewV3 {

    protected TextView mInfoOrderNo;
    protected CheckBox mCheckBox;
    protected boolean mIsInfoOrderNoVisible;

    public FlashPlaceConfirmView(Context context) {
        this(context, null);
    }

    public FlashPlaceConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mInfoOrderNo = new TextView(getContext());
        mInfoOrderNo.setVisibility(GONE);
        addView(mInfoOrderNo);

        mCheckBox = new CheckBox(getContext());
        addView(mCheckBox);
    }

    /**
     * The title is the one the caller chose for the account, so it is used for system-trade
     * accounts as well.
     */
    public void setTitle(int titleResId) {
        mTitleResId = titleResId;
        mTitleForSysTradeResId = titleResId;
    }

    public void setCheckBoxDesc(int descResId) {
        mCheckBox.setText(descResId);
    }

    public boolean isCheckBoxChecked() {
        return mCheckBox.isChecked();
    }

    public void setInfoOrderNoVisible(boolean visible) {
        mIsInfoOrderNoVisible = visible;
    }

    public void setCancelEnabled(boolean enabled) {
        mCancelBtn.setEnabled(enabled);
    }

    public OrderEntry getConfirmData() {
        return mConfirmData;
    }

    @Override
    protected void refreshConfirmViews() {
        super.refreshConfirmViews();
        if (mConfirmData == null) {
            return;
        }

        if (mIsInfoOrderNoVisible) {
            mInfoOrderNo.setText(String.format("%s: %s", mOrderNumberName, mConfirmData.dispNo));
            mInfoOrderNo.setVisibility(View.VISIBLE);
        } else {
            mInfoOrderNo.setVisibility(View.GONE);
        }
    }
}

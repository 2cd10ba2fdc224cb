package com.garnebex.djcoreapp.view.place.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcoreapp.AppResources;

/**
 * 暫存夾單筆確認的 UI: the single-order confirm view with a "keep order after send" checkbox, a
 * trade-date row that can be hidden (deleting an order has no trade date) and an info message
 * that can be turned off.
 */
public class TempPlaceConfirmView extends FlashPlaceConfirmView {

    protected boolean mIsInfoTDateVisible = true;
    protected boolean mEnableInfoMessage = true;

    public TempPlaceConfirmView(Context context) {
        this(context, null);
    }

    public TempPlaceConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCheckBox.setText(AppResources.StringRes.string_keep_order_after_send_checkbox);
    }

    public void setInfoTDateVisible(boolean visible) {
        mIsInfoTDateVisible = visible;
        mInfoTDate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnableInfoMessage(boolean enable) {
        mEnableInfoMessage = enable;
        if (!enable) {
            super.setInfoMsgVisible(false);
        }
    }

    public void setKeepOrderCheckBoxChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    protected void setInfoMsgVisible(boolean isMsgVisible) {
        super.setInfoMsgVisible(mEnableInfoMessage && isMsgVisible);
    }

    @Override
    protected void refreshConfirmViews() {
        super.refreshConfirmViews();
        mInfoTDate.setVisibility(mIsInfoTDateVisible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows the bid and ask prices in a layout inflated into this LinearLayout. Callers pass both
 * strings at once through setPrices, which writes them to the two text views as given.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;

/**
 * Class Description: 下單頁面顯示買賣價的畫面
 */
public class FlashPlaceOrderInfoView extends LinearLayout {

    private TextView mBidTv;

    private TextView mAskTv;

    public FlashPlaceOrderInfoView(Context context) {
        this(context, null);
    }

    public FlashPlaceOrderInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so the layout is inflated once.
     */
    public FlashPlaceOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_flash_place_order_info, this);

        mBidTv = (TextView) this.findViewById(AppResources.IdRes.id_flash_place_order_info_bid);
        mAskTv = (TextView) this.findViewById(AppResources.IdRes.id_flash_place_order_info_ask);
    }

    /**
     * No formatting is applied here; callers pass display-ready strings.
     */
    public void setPrices(String bidPrice, String askPrice) {
        mBidTv.setText(bidPrice);
        mAskTv.setText(askPrice);
    }
}

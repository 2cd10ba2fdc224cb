/*
 * Shows the buy and sell quantity descriptions from a MatchQueryAttr in two auto-fitting text
 * views inflated into this layout. Both constructors call initView, so the text views are looked
 * up once and bindData can be called any number of times to overwrite them.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garnebex.djcoretrade.dataagent.query.MatchQueryAttr;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

/**
 * Description : 成交查詢畫面上小計模組的期貨封裝。
 */

public class TradeMatchQueryFutSubTotalView extends LinearLayout {

    /**
     * Looked up once in initView and written only by bindData.
     */
    private AutoFitTextView mBuyAmountTextView;
    private AutoFitTextView mSellAmountTextView;

    public TradeMatchQueryFutSubTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TradeMatchQueryFutSubTotalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(com.garnebex.djmodeordermatch.AppResources.LayoutRes.layout_match_query_fut_subtotal, this);
        mBuyAmountTextView = (AutoFitTextView) findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_fut_subtotal_buy_amount);
        mSellAmountTextView = (AutoFitTextView) findViewById(com.garnebex.djmodeordermatch.AppResources.IdRes.id_matchquery_fut_subtotal_sell_amount);
    }

    public void bindData(MatchQueryAttr matchQueryAttr) {
        // A null attr leaves whatever texts were shown before unchanged.
        if (matchQueryAttr == null) {
            return;
        }
        // Only the description strings are shown; no number is formatted here.
        mBuyAmountTextView.setText(matchQueryAttr.mBuyQtyDesc);
        mSellAmountTextView.setText(matchQueryAttr.mSellQtyDesc);
    }
}

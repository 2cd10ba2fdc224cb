/*
 * A label showing a symbol's day-trade state. setDT maps a DayTradeType version code to one of
 * three string resources and clears the text for any other value. The label starts with the
 * DAYTRADE_YES text.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcoreapp.AppResources;

/**
 * Used for Symbol DT
 */

public class DaqSymbolDTStateControl extends FrameLayout {
    private TextView mDTTextView;

    public DaqSymbolDTStateControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolDTStateControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_symbol_dt_state_control, this);

        mDTTextView = (TextView) findViewById(AppResources.IdRes.id_symbol_dt_text);

        setDT(DayTradeType.DAYTRADE_YES.getVersionCode());
    }

    public void setDT(int value) {
        updateDayTradeText(value);
    }

    /**
     * The value is compared with each type's getVersionCode(), not with the enum itself. A code
     * that matches none of the three blanks the label instead of keeping the previous text.
     */
    private void updateDayTradeText(int dayTradeValue) {
        if (dayTradeValue == DayTradeType.DAYTRADE_NO.getVersionCode()) {
            mDTTextView.setText(AppResources.StringRes.string_dt_daytrade_no);
        } else if (dayTradeValue == DayTradeType.DAYTRADE_YES.getVersionCode()) {
            mDTTextView.setText(AppResources.StringRes.string_dt_daytrade_yes);
        } else if (dayTradeValue == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) {
            mDTTextView.setText(AppResources.StringRes.string_dt_daytrade_yes_buy_first);
        } else {
            clearDayTradeText();
        }
    }

    public void clearDayTradeText() {
        mDTTextView.setText("");
    }
}

/*
 * Stock order-entry mode on the shared base screen. Through the base's isAcceptedOption it also
 * accepts EmgStock options. It overrides onAction so that a TradeParams user object is handled
 * here without reaching the superclass chain.
 */
package com.garnebex.djcoreapp.mode.trade.place.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.place.DaqTradePlaceModeBase;
import com.garnebex.djcoretrade.defaults.TradeParams;

import java.util.List;

public class DaqStockTradePlaceMode extends DaqTradePlaceModeBase {

    public DaqStockTradePlaceMode(Context context, AttributeSet attrs) {
        // This constructor delegates to the three-argument form with defStyleAttr 0.
        this(context, attrs, 0);
    }

    public DaqStockTradePlaceMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ProductType getTradeType() {
        return ProductType.Stock;
    }

    @Override
    public String getModeName() {
        return getContext().getString(AppResources.StringRes.string_stock);
    }

    @Override
    protected Object onAction(ModeEvent action, Object sender, List<?> data, Object userObject) {
        switch (action) {
            case ModeUserObject:
                // A TradeParams object is applied if accepted and then returns null, skipping the
                // base handling and super.onAction. Any other user object falls through to the
                // base class.
                if (userObject != null && userObject instanceof TradeParams) {
                    TradeParams option = (TradeParams) userObject;
                    if (isAcceptedOption(option)) {
                        applyOpenTradePageOption(option);
                    }
                    return null;
                }
                break;
        }

        return super.onAction(action, sender, data, userObject);
    }
}

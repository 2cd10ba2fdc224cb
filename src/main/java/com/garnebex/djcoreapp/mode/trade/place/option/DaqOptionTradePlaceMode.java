/*
 * Options order-entry mode: the shared base order screen fixed to ProductType.Option and titled
 * with the string_option resource.
 */
package com.garnebex.djcoreapp.mode.trade.place.option;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.place.DaqTradePlaceModeBase;

public class DaqOptionTradePlaceMode extends DaqTradePlaceModeBase {
    public DaqOptionTradePlaceMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqOptionTradePlaceMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ProductType getTradeType() {
        // This value sets the controller's trade type in onCreateView, and isAcceptedOption uses
        // it so only Option or None TradeParams are applied.
        return ProductType.Option;
    }

    @Override
    public String getModeName() {
        return getContext().getString(AppResources.StringRes.string_option);
    }
}

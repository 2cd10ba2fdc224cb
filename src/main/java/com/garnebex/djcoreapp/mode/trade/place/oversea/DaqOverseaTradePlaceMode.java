/*
 * Overseas order-entry mode: the shared base order screen fixed to ProductType.Oversea and titled
 * with the string_oversea resource.
 */
package com.garnebex.djcoreapp.mode.trade.place.oversea;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.place.DaqTradePlaceModeBase;

public class DaqOverseaTradePlaceMode extends DaqTradePlaceModeBase {
    public DaqOverseaTradePlaceMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqOverseaTradePlaceMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ProductType getTradeType() {
        // This value sets the controller's trade type in onCreateView, and isAcceptedOption uses
        // it so only Oversea or None TradeParams are applied.
        return ProductType.Oversea;
    }

    @Override
    public String getModeName() {
        return getContext().getString(AppResources.StringRes.string_oversea);
    }
}

/*
 * Futures order-entry mode: the shared base order screen fixed to ProductType.Future and titled
 * with the string_future resource.
 */
package com.garnebex.djcoreapp.mode.trade.place.future;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.place.DaqTradePlaceModeBase;

public class DaqFutureTradePlaceMode extends DaqTradePlaceModeBase {
    public DaqFutureTradePlaceMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqFutureTradePlaceMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ProductType getTradeType() {
        // This value sets the controller's trade type in onCreateView, and isAcceptedOption uses
        // it so only Future or None TradeParams are applied.
        return ProductType.Future;
    }

    @Override
    public String getModeName() {
        return getContext().getString(AppResources.StringRes.string_future);
    }
}

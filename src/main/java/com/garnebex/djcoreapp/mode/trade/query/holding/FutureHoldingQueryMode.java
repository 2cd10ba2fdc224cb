/*
 * Futures holding screen whose only change from HoldingQueryModeBase is that its constructor,
 * through clearSymbolFilter, sets the Future account type, which getTradeType maps to
 * ProductType.Future.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;

public class FutureHoldingQueryMode extends HoldingQueryModeBase {

    public FutureHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FutureHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Future;
    }
}

/*
 * Futures-options holding screen that uses the Future account type, so its trade type and symbol
 * filter are those of futures. It differs from the futures screen by logging a page-view event
 * under its own page ID each time it becomes visible.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class FutureOptionHoldingQueryMode extends HoldingQueryModeBase {

    public FutureOptionHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FutureOptionHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void clearSymbolFilter() {
        // Called from the HoldingQueryModeBase constructor, so the account type is fixed from
        // construction on.
        mAccountType = AccountType.Future;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_HOLDING_FUT_OPT.getValue(), "");
    }
}

/*
 * Stock match query mode. The constructor hook sets the Stock account type, and each time the page
 * becomes visible the base handling runs first and then the stock match page event is logged.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class StockMatchQueryMode extends MatchQueryModeBase {
    public StockMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Stock;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_MATCH_STOCK.getValue(),
                "");
    }

}

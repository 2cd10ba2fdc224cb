/*
 * Stock holding screen. Its constructor sets the Stock account type, so its trade type and symbol
 * filter are those of stocks. Each time it becomes visible, it runs the base handling and then
 * logs a page-view event under the stock holding page ID.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class StockHoldingQueryMode extends HoldingQueryModeBase {

    public StockHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Stock;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_HOLDING_STOCK.getValue(), "");
    }
}

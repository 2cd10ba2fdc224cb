/*
 * Overseas holding screen. Its constructor sets the Sub account type, which getTradeType maps to
 * ProductType.Oversea. Each time the screen becomes visible, it runs the base visibility handling
 * and then logs a page-view event under the overseas holding page ID.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class OverseaHoldingQueryMode extends HoldingQueryModeBase {

    public OverseaHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverseaHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Sub;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_HOLDING_OVERSEA.getValue(), "");
    }
}

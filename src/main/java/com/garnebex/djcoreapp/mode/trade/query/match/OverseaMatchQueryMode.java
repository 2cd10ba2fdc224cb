/*
 * Overseas match query mode. Its constructor hook sets the Sub account type, which getTradeType
 * maps to ProductType.Oversea, and turns on the multi-filter UI. It logs the overseas page id each
 * time it becomes visible.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class OverseaMatchQueryMode extends MatchQueryModeBase {
    public OverseaMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverseaMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Sub;
        // This must be set in the hook because onCreateView passes the flag to the controller
        // before create().
        mUseMultiFilterUI = true;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_MATCH_OVERSEA.getValue(),
                "");
    }
}

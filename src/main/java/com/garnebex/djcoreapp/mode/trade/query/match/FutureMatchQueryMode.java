/*
 * Futures match query mode. Its hook, run from the base constructor, sets the account type to
 * Future, so getTradeType maps it to ProductType.Future and the controller receives Future when
 * the view is created.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;

public class FutureMatchQueryMode extends MatchQueryModeBase {
    public FutureMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FutureMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void clearSymbolFilter() {
        mAccountType = AccountType.Future;
    }

}

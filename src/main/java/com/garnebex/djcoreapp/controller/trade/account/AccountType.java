/*
 * Two account kinds, real and simulated, each tying a constant to the string resource id used for
 * its display name.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import com.garnebex.djcoreapp.R;

public enum AccountType {
    RealAccount(R.string.string_trade_account_realAccount),
    SimAccount(R.string.string_trade_account_simAccount);

    private int mNameRes;

    AccountType(int nameRes) {
        mNameRes = nameRes;
    }

    public int getNameRes() {
        return mNameRes;
    }
}

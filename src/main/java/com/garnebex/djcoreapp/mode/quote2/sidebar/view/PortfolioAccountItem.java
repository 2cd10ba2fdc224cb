/*
 * Plain data holder pairing a title flag, an account and its display text.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import com.garnebex.djcore.data.account.UserAccountData;

public class PortfolioAccountItem {

    public boolean mIsTitle;
    public UserAccountData mUIDAccount;
    public String mDisplayText;
}

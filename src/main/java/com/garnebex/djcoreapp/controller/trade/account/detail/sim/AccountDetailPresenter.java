/*
 * Looks up the logged-in account's group and branch through the inherited trade account manager
 * and login parameters. It then pushes both to the status view in one call.
 */
package com.garnebex.djcoreapp.controller.trade.account.detail.sim;

import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;
import com.garnebex.djcoreapp.controller.trade.accountdetail.BaseAccountDetailPresenter;

public class AccountDetailPresenter extends BaseAccountDetailPresenter {
    /**
     * Kept with the narrower StatusView type so reloadAccounts can reach showAccountStatus without
     * a cast.
     */
    private AccountDetailSimContract.StatusView mView;

    public AccountDetailPresenter(AccountDetailSimContract.StatusView view) {
        super(view);
        mView = view;
    }

    @Override
    public void reloadAccounts() {
        // Either lookup may return null; the view then leaves the matching text unchanged.
        SubGroupResult.SubGroup group = mTradeAccountManager.getGroupInfo(mLoginParam.mGroupID);
        mView.showAccountStatus(group, mTradeAccountManager.getCampusBranchInfo(mLoginParam.mBranchID));
    }
}

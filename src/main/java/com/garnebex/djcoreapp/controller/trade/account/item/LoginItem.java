/*
 * Wraps a LoginInfo as a type-1 list item. It adds a derived account name, a sys-trade flag fixed
 * at construction, a logging-in flag and a stored certificate operation result. Account names are
 * looked up from TradeAccountManager on each call, so they follow the manager's current group,
 * branch and broker data.
 */
package com.garnebex.djcoreapp.controller.trade.account.item;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

public class LoginItem implements ItemType {

    private LoginInfo mLoginParam = null;
    private boolean mIsLogining = false;

    private boolean mIsSysTrade = false;

    private ICertOperationResult mCor = null;

    public LoginItem(LoginInfo loginParam) {
        mLoginParam = loginParam;
        // Computed once from mTSID; a later change to the LoginInfo's mTSID does not update it.
        mIsSysTrade = DjHelper.isSysTrade(mLoginParam.mTSID);
    }

    public boolean isSysTrade() {
        return mIsSysTrade;
    }

    /**
     * For SimID logins the name joins group and branch with a slash: group "A" and branch "B" give
     * "A/B", a missing group gives "B", and both missing give "". Other logins use the broker
     * name, or "" if no broker is found.
     */
    public String getAccountName() {
        String name = "";
        if (mLoginParam.mLoginType == LoginType.SimID) {
            SubGroupResult.SubGroup group = TradeAccountManager.getInstance().getGroupInfo(mLoginParam.mGroupID);
            if (group != null)
                name += group.groupName;

            SubCompanyResult.Branch branch = TradeAccountManager.getInstance().getCampusBranchInfo(mLoginParam.mBranchID);
            if (branch != null) {
                if (name.length() > 0)
                    name += "/";

                name += branch.branchDisp;
            }
        } else {
            BrokerList.Broker broker = TradeAccountManager.getInstance().getBroker(mLoginParam.mTSID);
            if (broker != null)
                name = broker.name;
        }
        return name;
    }

    public String getDisplayUserName() {
        return mLoginParam.mDisplayUserName;
    }

    public LoginInfo getLoginParam() {
        return mLoginParam;
    }

    public String getErrorMsg() {
        return mLoginParam.mErrorMsg;
    }

    /**
     * Only stores the flag; whoever starts or ends a login sets and clears it.
     */
    public void setLogining(boolean logining) {
        mIsLogining = logining;
    }

    public boolean isLogining() {
        return mIsLogining;
    }

    public ICertOperationResult getCertResult() {
        return mCor;
    }

    /**
     * Only stored here for later reading through getCertResult; null until set.
     */
    public void setCertResult(ICertOperationResult cor) {
        mCor = cor;
    }

    @Override
    public int getType() {
        // 1 marks login items, while SubtitleItem uses 0 and TradeAccountItem uses 3.
        return 1;
    }

}

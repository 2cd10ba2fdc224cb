/*
 * Drives the password-change screen. start looks up the broker for the login's TSID, works out how
 * many trailing ID digits must be confirmed and which login type the change uses, and hands both
 * to the view. submitPasswordChange validates the form: on failure it sends an error code from 1
 * to 6 to the view, and on success it locks the view and passes the form to the subclass's
 * doChangePassword. Every step reads mLoginParam, so setLoginParam must be called before start.
 */
package com.garnebex.djappbase.controller.changepassword;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;

public abstract class BasePasswordPresenter implements ChangePasswordContract.Presenter {

    protected ChangePasswordContract.FormView mView;

    //交易廠商資料
    protected BrokerList.Broker mBroker;

    /**
     * mChangeMimaLoginType
     * 修改密碼前的查詢公司的登入方式
     */
    protected LoginType mChangeMimaLoginType;
    protected LoginInfo mLoginParam;
    /**
     * Constant : DEFAULT_CHECK_IID_DIGIT
     * 定義未取到交易公司資料時修改密碼時的預設抽機碼數
     */
    protected final static int DEFAULT_CHECK_IID_DIGIT = 0;
    /**
     * mCheckIIDDigit
     * 證號的抽驗碼碼數
     */
    protected int mCheckIIDDigit = DEFAULT_CHECK_IID_DIGIT;

    public BasePasswordPresenter(ChangePasswordContract.FormView view) {
        mView = view;
    }

    @Override
    public void setLoginParam(LoginInfo loginInfo) {
        this.mLoginParam = loginInfo;
    }

    @Override
    public LoginInfo getLoginParam() {
        return mLoginParam;
    }

    @Override
    public void start() {
        // The broker lookup comes first because the digit count and the login type below are both
        // derived from it; a null broker makes both fall back to defaults.
        mBroker = findBroker(mLoginParam.mTSID);
        mCheckIIDDigit = parseIidDigit(mBroker, DEFAULT_CHECK_IID_DIGIT);
        mChangeMimaLoginType = resolveLoginType(mLoginParam, mBroker, getLoginType());
        mView.showPasswordForm(mChangeMimaLoginType, mLoginParam, mCheckIIDDigit);
    }

    private BrokerList.Broker findBroker(String mTSID) {
        return TradeDataManager.getInstance().getTradeCache().brokers.getBroker(mTSID);
    }

    /**
     * Example: for a TSID that is not XQ or MDJ, a broker define of "1" gives AID and "0" gives
     * PID. A missing broker or an empty define gives defaultLoginType, which start takes from
     * getLoginType.
     */
    protected LoginType resolveLoginType(LoginInfo loginInfo, BrokerList.Broker broker, LoginType defaultLoginType) {
        if (TradeSystem.isXqOrMdj(loginInfo.mTSID)) {
            //xq繞過define修改密碼、固定使用PID
            return LoginType.PID;
        } else {
            if (broker == null) {
                return defaultLoginType;
            }
            String define = broker.changeMimaDefine.isPwdForTradeAccount;
            if (DjHelper.isNullOrEmpty(define)) {
                return defaultLoginType;
            }
            return "1".equals(broker.changeMimaDefine.isPwdForTradeAccount) ? LoginType.AID : LoginType.PID;
        }
    }

    protected abstract LoginType getLoginType();

    /**
     * A null broker, or any exception while reading or parsing iidVerifyNumber, yields
     * defaultValue; for example "4" yields 4.
     */
    protected int parseIidDigit(BrokerList.Broker mBroker, int defaultValue) {
        int digit;
        if (mBroker == null) {
            digit = defaultValue;
        } else {
            if (mBroker != null) {
                try {
                    digit = Integer.valueOf(mBroker.changeMimaDefine.iidVerifyNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    digit = defaultValue;
                }
            } else {
                digit = defaultValue;
            }
        }
        return digit;
    }

    @Override
    public void submitPasswordChange(ChangePasswordContract.PasswordForm form) {
        int errCode = validateForm(form.oldPassword, form.newPassword, form.confirmPassword, form.iidVerify);
        // Only a result of 0 sends the request; any other code goes to the view so it can mark the
        // matching field.
        if (0 == errCode) {
            //動作開始，要將進度條顯示，確認按鈕暫停使用
            mView.onChangeSuccess();
            // Written onto the shared login parameter before doChangePassword so the subclass can
            // read the sync choice from it.
            mLoginParam.mSyncNetVoicePW = form.isSyncNetVoicePassword ? "Y" : "N";
            doChangePassword(form);
        } else {
            mView.showError(errCode);
        }
    }

    protected abstract void doChangePassword(ChangePasswordContract.PasswordForm form);

    /**
     * Checks run in order and the first failure wins: 1 empty old, 2 empty new, 3 empty confirm, 4
     * mismatch, 5 missing ID digits, 6 wrong ID digits. A null password field throws; a null
     * iidVerify throws only when ID digits are required.
     */
    private int validateForm(String oldPassword, String newPassword, String confirmPassword, String iidVerify) {
        int errCode;
        if (oldPassword.isEmpty()) {
            errCode = 1;
        } else if (newPassword.isEmpty()) {
            errCode = 2;
        } else if (confirmPassword.isEmpty()) {
            errCode = 3;
        } else if (!newPassword.equals(confirmPassword)) {
            errCode = 4;
        } else if (mCheckIIDDigit > 0 && iidVerify.isEmpty()) {
            //需要抽驗但未填
            errCode = 5;
        } else if (!checkIidSuffix(iidVerify, mCheckIIDDigit)) {
            //有抽驗碼但是抽驗碼與帳號後N碼不符
            errCode = 6;
        } else {
            errCode = 0;
        }
        return errCode;
    }

    /**
     * Example: user ID "X1234567" with digit 3 gives startIndex 5, so only "567" passes. Input
     * with non-digits, or a user ID shorter than digit, fails.
     */
    private boolean checkIidSuffix(String iidVerify, int digit) {
        if (digit <= 0) {
            return true;
        }

        String userId = mLoginParam.mUserID.trim();
        //不驗證帳號部分，只驗證確認值是否為pid/aid的後N碼
        if (!iidVerify.matches("^[0-9]*$")) {
            return false;
        }

        if (userId.length() < digit) {
            return false;
        }
        int startIndex = userId.length() - digit;
        return iidVerify.equalsIgnoreCase(userId.substring(startIndex));
    }

    /**
     * Returns loginInfo unchanged unless the change uses AID and a trade account is found. A PID
     * login looks the account up by TSID and user ID; other logins match the UID account list on
     * branch and user ID. The result's user ID becomes the account's AID, with type AID for stock
     * accounts and AID_F for any other type.
     */
    protected LoginInfo resolveAccountLogin(LoginInfo loginInfo) {
        if (mChangeMimaLoginType != LoginType.AID) {
            return loginInfo;
        }

        TradeAccount tradeAccount;
        if (LoginType.PID == loginInfo.mLoginType) {
            tradeAccount = TradeAuthManager.getInstance().findTradeAccount(mLoginParam.mTSID, mLoginParam.mUserID);
        } else {
            tradeAccount = findAccount(TradeAuthManager.getInstance().findUIDAccountByParam(loginInfo), mLoginParam.mBranchID, mLoginParam.mUserID);
        }

        if (tradeAccount == null) {
            return loginInfo;
        }

        LoginInfo newInfo = LoginInfo.copy(loginInfo);
        newInfo.mUserID = tradeAccount.getAID();
        if (tradeAccount.getAccType() == AccountType.Stock) {
            newInfo.mLoginType = LoginType.AID;
        } else {
            newInfo.mLoginType = LoginType.AID_F;
        }
        return newInfo;
    }


    /**
     * When both branchId and account are given, only an entry matching both is returned, else
     * null. If either is null or empty, the first account is returned. Null or empty account data
     * gives null.
     */
    protected TradeAccount findAccount(UserAccountData accountData, String branchId, String account) {
        if (accountData == null || accountData.getAccounts() == null || accountData.getAccounts().isEmpty()) {
            return null;
        }

        if (!DjHelper.isNullOrEmpty(branchId) && !DjHelper.isNullOrEmpty(account)) {
            for (TradeAccount acc : accountData.getAccounts()) {
                if (acc.getBranchID().equals(branchId) && acc.getAccount().equals(account)) {
                    return acc;
                }
            }
            return null;
        } else {
            return accountData.getAccounts().get(0);
        }
    }

    /**
     * True only when both TSID and user ID equal those of the user info held by TradeAuthManager.
     */
    protected boolean isCurrentUser(String tsid, String userId) {
        return TradeAuthManager.getInstance().getUserInfo().getTSID().equals(tsid)
                && TradeAuthManager.getInstance().getUserInfo().getUserID().equals(userId);
    }

}

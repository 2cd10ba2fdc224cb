/*
 * Drives the certificate section of a trade account detail screen. setLoginParam resolves the
 * broker and a bitmask of supported certificate functions, which the view tests through
 * supportsFunction. reloadAccounts fetches the status of the login's first account from
 * CertCenter, keeps its result code in mCaStatus and passes the result to the view; the registered
 * CertResultCallback forwards later results for accounts of the same login. removeAccount uses
 * mCaStatus to choose between deleting the certificate before removal and plain removal.
 */
package com.garnebex.djcoreapp.controller.trade.account.certificate;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.controller.trade.account.CertResultCallback;
import com.garnebex.djcoreapp.controller.trade.account.CertDeleteController;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.accountdetail.BaseAccountDetailPresenter;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;

import java.util.List;

public class CertPresenterImpl extends BaseAccountDetailPresenter implements CertContract.CertPresenter {

    /**
     * Bits from CaFunction: 1 apply, 2 expand, 4 delete.
     */
    private long mCASupportFun; // 預設所有電子憑證功能都無支援

    protected Broker mBroker;
    private CertDeleteController mDeleteTradeAccountHelper;
    private CertContract.CertView mView;
    /**
     * Last result code from reloadAccounts; null before any fetch or after a null result, which
     * makes removeAccount skip the certificate delete.
     */
    private ICertOperationResult.CertResultCode mCaStatus;
    /**
     * Read by the view to block the back key; true only between the start of deleteCertificate and
     * its final callback.
     */
    private boolean isDeletingCA = false;

    public CertPresenterImpl(final CertContract.CertView view) {
        super(view);
        this.mView = view;
        this.mDeleteTradeAccountHelper = new CertDeleteController(TradeAccountManager.getInstance());
    }

    @Override
    public void registerCaListener() {
        mTradeAccountManager.addCAStatusListener(mCAStatusListener);
    }

    @Override
    public void unregisterCaListener() {
        mTradeAccountManager.removeCAStatusListener(mCAStatusListener);
    }

    @Override
    public void setLoginParam(LoginInfo loginParam) {
        super.setLoginParam(loginParam);
        mBroker = findBroker(loginParam.mTSID);
        updateCaSupport(loginParam);
    }

    private Broker findBroker(String tsid) {
        return TradeDataManager.getInstance().getTradeCache().brokers.getBroker(tsid);
    }

    @Override
    public Broker getBroker() {
        return mBroker;
    }

    /**
     * Clears mCASupportFun when the account, the broker CA setting or the matching CA
     * type cannot be found.
     */
    private void updateCaSupport(LoginInfo loginInfo) {
        // 此交易系統單獨處理: 只支援申請及刪除
        if (TradeSystem.TISC.getSID().equals(loginInfo.mTSID)) {
            // 1 | 4 = 5: Apply (5 & 1 = 1) and Delete (5 & 4 = 4) pass supportsFunction, Expand (5
            // & 2 = 0) fails.
            mCASupportFun = 1 | 4;
            return;
        }

        //Other
        mCASupportFun = 0;
        TradeAccount tradeAccount = TradeAuthManager.getInstance().findTradeAccount(loginInfo.mTSID, loginInfo.mUserID);
        if (tradeAccount == null) {
            return;
        }
        // 查詢該分公司有支援的功能
        Broker.CaServerSetting brokerCASetting = ServerConfigManager.getCaServer(mTradeAccountManager.getBroker(loginInfo.mTSID));
        // The account's CA type ID is looked up among the CA types of its broker's CA server
        // setting, and that type's mask is taken as is.
        Broker.CaServerSetting.CaType caTypeInfo = null;
        if (brokerCASetting != null && tradeAccount.getCAData() != null) {
            caTypeInfo = brokerCASetting.findCaType(tradeAccount.getCAData().mCATypeID);
        }
        if (caTypeInfo == null) {
            return;
        }
        mCASupportFun = caTypeInfo.supportCAFun;
    }

    @Override
    public Boolean supportsFunction(CertStatusView.CaFunction caFunctionSupport) {
        // Every bit of the flag must be set. Example: mask 6 with Delete (4) gives 6 & 4 = 4,
        // true; with Apply (1) gives 0, false.
        long flag = caFunctionSupport.getValue();
        return (mCASupportFun & flag) == flag;
    }

    @Override
    public void reloadAccounts() {
        // Buttons are hidden before anything else, so they stay hidden when there is no account or
        // it has no CA, and no status is shown then.
        mView.hideCertButtons();
        final TradeAccount tradeAccount = getCurrentTradeAccount();
        if (tradeAccount == null) {
            return;
        }
        if (!tradeAccount.hasCA()) {
            return;
        }
        // 立即顯示憑證資訊
        CertCenter.getInstance().getCertStatus(tradeAccount, true, new ICertOperationResultCallback() {
            @Override
            public void onComplete(final TradeAccount aTradeAccount, final ICertOperationResult result) {
                // A null result clears mCaStatus, so removeAccount then takes the plain removal
                // path.
                if (result == null) {
                    mCaStatus = null;
                } else {
                    mCaStatus = result.resultCode();
                }
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.showCertStatus(aTradeAccount, result);
                    }
                });
            }
        });
    }

    @Override
    public boolean isDeletingCa() {
        return isDeletingCA;
    }

    /**
     * Active between registerCaListener and unregisterCaListener. Results are ignored until a
     * login is set; a result is shown only if its account's row key matches, ignoring case, an
     * account of the current login, once per match.
     */
    private CertResultCallback mCAStatusListener = new CertResultCallback() {
        @Override
        public void onResult(TradeAccount tradeAccount, ICertOperationResult result) {
            if (mLoginParam == null) {
                return;
            }
            if (tradeAccount == null) {
                return;
            }
            if (result == null) {
                return;
            }
            UserAccountData userAccountData = mTradeAccountManager.getAccountService().getAccountData(mLoginParam);
            if (userAccountData == null || userAccountData.getAccounts() == null) {
                return;
            }
            for (TradeAccount tradeAcc : userAccountData.getAccounts()) {
                if (tradeAcc.getRowKey().equalsIgnoreCase(tradeAccount.getRowKey())) {
                    mView.showCertStatus(tradeAccount, result);
                }
            }
        }
    };

    @Override
    public void performCertFlow(Object flowCodeEn) {
        final TradeAccount tradeAccount = getCurrentTradeAccount();
        if (tradeAccount == null) {
            return;
        }
        // The flow code must be a CertFlowContext.FlowCode or the cast throws ClassCastException.
        // Only a SUCCESS notify or a NOERROR automation result reloads the status; cancel and
        // error do nothing.
        CertCenter.getInstance().performCertFlow((CertFlowContext.FlowCode) flowCodeEn, tradeAccount, new ICertFlowCallback() {
            @Override
            public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowContext) {
                if (certFlowContext.status == CertFlowContext.FlowStatus.SUCCESS) {
                    reloadAccounts();
                }
            }

            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult certResult) {
                if (certResult != null) {
                    if (certResult.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                reloadAccounts();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCertFlowCancel() {

            }

            @Override
            public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult certOperationResult) {

            }
        });
    }

    @Override
    public void performCertFlowSilently(Object flowCodeEn) {
        // A null code, such as the apply button's tag before any status set it, does nothing.
        if (flowCodeEn == null) {
            return;
        }
        final TradeAccount tradeAccount = getCurrentTradeAccount();
        if (tradeAccount == null) {
            return;
        }
        CertFlowContext.FlowCode flowCode = (CertFlowContext.FlowCode) flowCodeEn;
        // Notice messages are turned off on CertCenter before the flow starts, and every callback
        // is empty, so this method never reloads or updates the view itself.
        CertCenter.getInstance().setShowNoticeMsg(false);
        CertCenter.getInstance().performCertFlow(flowCode, tradeAccount, new ICertFlowCallback() {
            @Override
            public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowContext) {

            }

            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult certResult) {

            }

            @Override
            public void onCertFlowCancel() {

            }

            @Override
            public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult certOperationResult) {

            }
        });
    }

    @Override
    public void removeAccount() {
        TradeAccount tradeAccount = getCurrentTradeAccount();
        if (tradeAccount == null) {
            // Without a current account the view is told the delete failed.
            mView.onDeleteFailed();
            return;
        }
        // Any known status other than ERR_NOCA goes through deleteCertificate first; null or
        // ERR_NOCA uses the base removal directly.
        if (mCaStatus != null && ICertOperationResult.CertResultCode.ERR_NOCA != mCaStatus) {
            deleteCertificate(tradeAccount);
        } else {
            super.removeAccount();
        }
    }

    private TradeAccount getCurrentTradeAccount() {
        UserAccountData userAccountData = mTradeAccountManager.getAccountService().getAccountData(mLoginParam);
        if (userAccountData == null) {
            return null;
        }
        // Returns null when the data or list is missing or empty; otherwise the first entry.
        List<TradeAccount> tradeAccounts = userAccountData.getAccounts();
        if (tradeAccounts == null || tradeAccounts.isEmpty()) {
            return null;
        }
        // 只會有一個帳號
        return tradeAccounts.get(0);
    }

    private void deleteCertificate(TradeAccount tradeAccount) {
        // Set before the request starts so the back key is blocked for its whole run.
        isDeletingCA = true;
        mView.showLoading();
        mDeleteTradeAccountHelper.performDummyDelete(tradeAccount, new ICertFlowCallback() {
            @Override
            public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowContext) {
                // SUCCESS and FAILURE, like onCertFlowError below, clear the flag and call
                // logoutAndRemove and onAccountDeleted, so a failed certificate delete still
                // removes the account; other statuses keep waiting.
                if (certFlowContext.status == CertFlowContext.FlowStatus.SUCCESS ||
                        certFlowContext.status == CertFlowContext.FlowStatus.FAILURE) {
                    // 繼續走原本的刪除流程
                    isDeletingCA = false;
                    logoutAndRemove();
                    mView.onAccountDeleted();
                }
            }

            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult certResult) {

            }

            @Override
            public void onCertFlowCancel() {

            }

            @Override
            public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult certOperationResult) {
                // 繼續走原本的刪除流程
                isDeletingCA = false;
                logoutAndRemove();
                mView.onAccountDeleted();
            }
        });
    }

}

/*
 * Presenter for broker logins that can use either of two ID kinds and need the broker's
 * sub-company branch list. Showing login info first fills and resets the broker view, then starts
 * a SubCompanyAgent and requests branches; when the callback arrives the branch list, or null on
 * failure, is stored, copied into the view parameter, and the view is told to show the login info
 * and branches. Login parameters are saved through the base class and also, per login type, in a
 * LoginSettingStore that holds both kinds.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.login.LoginContracts;
import com.garnebex.djcoreapp.controller.login.LoginHelper;
import com.garnebex.djcoreapp.controller.login.LoginPresenterBase;
import com.garnebex.djcoreapp.controller.login.LoginSettingStore;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewContract;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;
import com.garnebex.djcoreapp.controller.login.pa.LoginParamType;
import com.garnebex.djcoretrade.dataagent.subcompany.SubCompanyAgent;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubCompanyResult.Branch;

import java.util.List;

public class SubCompanyPresenter extends LoginPresenterBase
        implements LoginContracts.SubCompanyLoginPresenter {

    private Broker mBroker;
    protected LoginSettingStore mPALoginParamSetting;
    protected SubCompanyAgent mSubCompanyInfoController;

    /**
     * Last branch list received, or null before any reply or after a failed request;
     * getSubCompanyList returns it as is.
     */
    private List<Branch> mSubCompanyList;

    public SubCompanyPresenter(String tsid, LoginViewContract view, LoginHelper helper) {
        super(tsid, view, helper);

        mBroker = findBroker(tsid);
        mPALoginParamSetting = new LoginSettingStore(AppContextHolder.getAppSetting());
    }

    /**
     * Casts the base view; a view that is not a BrokerLoginViewContract fails here with
     * ClassCastException.
     */
    private LoginContracts.BrokerLoginViewContract getBrokerView() {
        return (LoginContracts.BrokerLoginViewContract) mView;
    }

    @Override
    public List<Branch> getSubCompanyList() {
        return mSubCompanyList;
    }

    @Override
    protected LoginViewParam buildLoginInfo(LoginInfo loginParam) {
        LoginViewParam info = new LoginViewParam();
        info.loginParam = loginParam;
        info.broker = mBroker;

        // No saved login, or a PID login, selects the IID parameter type; any other type selects
        // AID.
        if (loginParam == null || LoginType.PID == loginParam.mLoginType) {
            info.loginParamType = LoginParamType.TYPE_IID;
        } else {
            info.loginParamType = LoginParamType.TYPE_AID;
        }

        // Both saved sets are loaded every time, whichever type was selected above.
        info.pidLoginParam = mPALoginParamSetting.loadLoginParam(LoginParamType.TYPE_IID, mTSID);
        info.aidLoginParam = mPALoginParamSetting.loadLoginParam(LoginParamType.TYPE_AID, mTSID);
        return info;
    }

    @Override
    protected void showLoginInfo(LoginViewParam info) {

        getBrokerView().prepareLoginParam(info);
        getBrokerView().resetView();

        // The agent must be created and started before requestSubCompanies, which uses it; each
        // call replaces the previous agent.
        loadSubCompanies(mTSID);
        requestSubCompanies(info);
    }

    private void loadSubCompanies(String tsid) {
        mSubCompanyInfoController = new SubCompanyAgent(tsid);
        mSubCompanyInfoController.start();
    }

    private void requestSubCompanies(final LoginViewParam viewParam) {
        // A fresh token is passed with each request; no reference to it is kept here.
        Object token = new Object();
        SubCompanyCallback callback = new SubCompanyCallback() {
            @Override
            public void onResult(SubCompanyResult response) {

                List<Branch> companyList;
                // A null response or one carrying an error both yield a null list, which is still
                // passed to the view.
                if (response == null || response.error != null) {
                    companyList = null;
                } else {
                    companyList = response.mSubCompanyList;
                }

                mSubCompanyList = companyList;
                viewParam.subCompanyList = companyList;
                getBrokerView().showLoginInfo(viewParam);
                getBrokerView().showSubCompanies();
            }
        };

        mSubCompanyInfoController.requestSubCompanyInfo(callback, token, null);
    }


    @Override
    protected void saveLoginParam(LoginInfo loginParam) {
        super.saveLoginParam(loginParam);

        // The login type picks the store slot: PID saves under IID, any other type under AID,
        // matching the choice in buildLoginInfo.
        if (LoginType.PID == loginParam.mLoginType) {
            mPALoginParamSetting.saveLoginSetting(LoginParamType.TYPE_IID, loginParam);

        } else {
            mPALoginParamSetting.saveLoginSetting(LoginParamType.TYPE_AID, loginParam);
        }
    }


    @Override
    public void handlePushMessage(XpnsMessage message) {
    }


}

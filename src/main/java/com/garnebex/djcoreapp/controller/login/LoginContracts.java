/*
 * Groups two login contracts built on the LoginTypes ones: a broker login view that can reset and
 * show sub-companies, and a presenter exposing sub-company branches.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djcoretrade.response.SubCompanyResult;

import java.util.List;

public class LoginContracts {
    public interface BrokerLoginViewContract extends LoginTypes.LoginViewContract {
        void showLoginInfo(LoginTypes.LoginViewParam loginInfo);
        void resetView();

        void showSubCompanies();
    }

    public interface SubCompanyLoginPresenter extends LoginTypes.LoginPresenter {
        List<SubCompanyResult.Branch> getSubCompanyList();
    }
}

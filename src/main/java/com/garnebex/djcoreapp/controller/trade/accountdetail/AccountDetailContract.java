/*
 * Defines both sides of the trade account detail screen. The Presenter holds one LoginInfo and
 * answers questions about it, such as whether it is the current login, whether it has a TSID, and
 * whether its password can be changed. The View2 side takes display and result callbacks: showing
 * the account, opening a password change by web link or in-app page, and reporting how a logout or
 * delete ended.
 */
package com.garnebex.djcoreapp.controller.trade.accountdetail;

import com.garnebex.djcore.data.login.LoginInfo;

public class AccountDetailContract {
    public interface View2 {

        void showAccount(LoginInfo loginInfo);

        void showChangePasswordWeb(LoginInfo loginInfo, String url);

        /**
         * Receives the account keys plus the error code and message of a failed logout, so the
         * view can end its loading state and show the message.
         */
        void showLogoutError(String tsid, String userID, String code, String message);

        void showChangePasswordPage(LoginInfo loginInfo);

        void showLoading();

        void onLogoutSuccess();

        void onAccountDeleted();

        void onDeleteFailed();
    }
    public interface Presenter {
        /**
         * 設置帳號資訊
         *
         * @param loginParam
         */
        void setLoginParam(LoginInfo loginParam);
        /**
         * 取得帳號資訊
         */
        LoginInfo getLoginParam();
        /**
         * 重新顯示帳號資料
         */
        void refreshView();
        /**
         * 帳號存在有TSID(複委託或交易系統子帳號)
         *
         * @return boolean
         */
        boolean hasTsid();
        /**
         * 變更交易密碼
         */
        void changePassword();
        /**
         * 登出帳號(不同於目前登入的帳號)
         */
        void logout();
        /**
         * 刪除帳號資訊
         */
        void removeAccount();
        /**
         * 判斷是不是當前登入的帳號
         *
         * @return true:是
         */
        boolean isCurrentAccount();
        /**
         * 判斷此帳號是否支援變更密碼
         *
         * @return true:支援變更密碼
         */
        boolean isPasswordChangeSupported();
        /**
         * 提供不同券商判斷是否支援子帳號變更密碼
         *
         * @return true:支援變更密碼
         */
        boolean canChangeSubAccountPassword();

        /**
         * Called by the shown view after it displays an account and again whenever the account
         * manager fires its dismiss listener.
         */
        void reloadAccounts();
    }
}

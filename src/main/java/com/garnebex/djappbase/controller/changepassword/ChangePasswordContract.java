/*
 * Holds the types shared by the password-change screen: PasswordForm carries one submission's
 * input, FormView is what the presenter drives, and Presenter is what the view calls.
 */
package com.garnebex.djappbase.controller.changepassword;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;

public class ChangePasswordContract {

    public static class PasswordForm {
        public String oldPassword;
        public String newPassword;
        public String confirmPassword;

        //身分證末碼
        public String iidVerify;
        //同步修改語音密碼
        public boolean isSyncNetVoicePassword = false;
    }


    public interface FormView {

        void showMessageDialog(String title, String message);
        /**
         * 準備開始修改交易密碼
         */
        void showPasswordForm(LoginType changeMimaLoginType, LoginInfo loginInfo, int iidVerifyNumber);
        /**
         * 顯示表單驗證的錯誤
         */
        void showError(int errorCode);

        /**
         * Called once validation passes, just before the change request is sent.
         */
        void onChangeSuccess();

        /**
         * 修改交易密碼成功後詢問是否要登出
         */
        void showLogoutDialog(boolean isMainAccount);
    }


    public interface Presenter {
        void setLoginParam(LoginInfo loginInfo);
        LoginInfo getLoginParam();

        /**
         * Call only after setLoginParam; BasePasswordPresenter reads the login parameter here.
         */
        void start();

        void submitPasswordChange(PasswordForm form);

    }
}

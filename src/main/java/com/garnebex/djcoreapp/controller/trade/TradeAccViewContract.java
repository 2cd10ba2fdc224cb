/*
 * UI contract for the trade account module. It defines integer codes for pages, button styles and
 * animations, plus the string keys used in command arguments. It also lists the operations the
 * controller drives on the view, such as showing pages, dialogs, messages and loading state, and
 * the queries it reads back for accounts, security groups and mode flags.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.view.View;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.AccountService;

import java.util.List;

/**
 * Trade Acc. module Ui interface
 */
public interface TradeAccViewContract {
    /**
     * Page codes run from 0 to 11; the animation codes form a separate set, which also starts at
     * 0.
     */
    int NONE = 0;

    // Specific page
    int TRADE_ACC_ADD_ACC_HINT = 1; // No accounted
    int TRADE_ACC_SELECT_SECURITY = 2; // Select security page
    int TRADE_ACC_DISPLAY_EDIT = 3; // account logged in, can be edited
    int TRADE_ACC_LOGIN_PID = 4;
    int TRADE_ACC_LOGIN_AID = 5;
    int TRADE_ACC_LOGIN_BRANCH = 6;
    int TRADE_ACC_LOGIN_GAME = 7;
    int TRADE_ACC_LOGINSTATE = 8;
    int TRADE_ACC_MODIFY_PASSWORD = 9;
    int TRADE_ACC_SELECT_SUBGROUP_SECURITY = 10;
    int TRADE_ACC_MANAGE_ACCOUNT_SETTING = 11;

    // Button style
    int BUTTON_STYLE_BLACK = 1;
    int BUTTON_STYLE_ORANGE = 2;
    int BUTTON_STYLE_RED = 3;
    int BUTTON_STYLE_BLACK_REVERSE = 4;

    // Animation
    int ANIMATION_NONE = 0;
    int ANIMATION_IN_FROM_BOTTOM = 1;
    int ANIMATION_IN_FROM_RIGHT = 2;
    int ANIMATION_IN_FROM_LEFT = 3;
    int ANIMATION_OUT_TO_BOTTOM = 4;
    int ANIMATION_OUT_TO_LEFE = 5;
    int ANIMATION_OUT_TO_RIGHT = 6;

    //command key
    String KEY_ACC_INDEX = "INDEX";
    /**
     * These keys, together with KEY_ACC_INDEX above, name the command argument entries for the
     * account index and for the incoming and outgoing pages and animations.
     */
    String KEY_IN_ANIM = "INANIM";
    String KEY_IN_VIEW = "INACCPAGE";
    String KEY_OUT_ANIM = "OUTANIM";
    String KEY_OUT_VIEW = "OUTACCPAGE";

    String KEY_AID = "aid";
    String KEY_CHANGE_PWD_TYPE = "changePwdType";
    String PREF_KEY_ACCSUBGROUP_ID = "AccSubGroup";

    /**
     * Maps a login type to the code of its login page: AID gives 5, PID2 gives the branch page 6,
     * SimID gives the game page 7, and any other type, including null, gives the PID page 4.
     */
    class LoginTypeCodes {
        public static int toCode(LoginType type)
        {
            if(type == LoginType.AID) return TradeAccViewContract.TRADE_ACC_LOGIN_AID;
            else if(type == LoginType.PID2) return TradeAccViewContract.TRADE_ACC_LOGIN_BRANCH;
            else if(type == LoginType.SimID) return TradeAccViewContract.TRADE_ACC_LOGIN_GAME;
            else return TradeAccViewContract.TRADE_ACC_LOGIN_PID;
        }
    }

    void finishAccountPage();
    /**
     * Shows the entry page: the account list when there are accounts, else the add-account page.
     */
    void showDefaultPage();
    /**
     * Takes one of the page codes above.
     */
    void showPage(int page);
    void setPageMode(int page, int mode);
    void setInputBounds(int width, int height, int margin, int translucent);
    void addAccountView(View view, int index);
    void setCurrentAccount(LoginInfo account);
    void showMessage(String title, String message);
    void showConfirmDialog(String title, String message, boolean isConfirmOnly);
    void setLoadingVisible(boolean visible);
    void refreshAccounts();
    void selectAccountIndex(int index);
    void updateAccountItem(int index, int mode);
    void setInteractive(boolean interactive);
    boolean isAccountValid(LoginInfo account);
    void resetForm();
    void showSubGroupAt(int index);
    /**
     * Returns the key-event handler of the page with the given page code.
     */
    TradeKeyEventHandler getPageHandler(int page);

    List<LoginInfo> getAccounts();
    LoginInfo getCurrentAccount();
    AccountService getLoginData();

    List<SecurityLoginInfo> getAccountGroups();
    List<SecurityGroupItem> getSecurities();

    SecurityLoginInfo getCurrentGroup();
    SecurityGroupItem getCurrentSecurity();

    boolean isLoggedIn();
    boolean isEditing();
    boolean isSubGroupMode();
    boolean isSecurityMode();
}

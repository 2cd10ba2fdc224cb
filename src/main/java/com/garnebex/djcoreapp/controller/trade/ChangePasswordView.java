/*
 * Shows a form for changing a trade login's password and sends the change through
 * TradeAuthManager. Each show goes through onDismiss2, which clears the fields, picks the
 * LoginInfo (the login that owns mCurAID, otherwise the current account), fills the title, account
 * and rule texts, and registers for key events and match reports. The modify button validates the
 * three fields, builds the request login with resolveLoginParam and, on success, sets
 * mChangePSWDone and shows a dialog whose OK calls finishPage. The back key, close and cancel
 * buttons and that dialog all end in finishPage, which may stop first login, switches page mode,
 * may log out after a change, and undoes the registrations. Call setChangePwdType and setCurAID
 * before onDismiss2, because it reads both.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.checkbox.XCheckBox;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 委託修改密碼
 *
 */
@Deprecated
public class ChangePasswordView extends RelativeLayout implements
        KeyEventListener,
        TradeKeyEventHandler,
        MatchReportListener
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The original-password field; validateInputs requires it and the two below to be non-empty,
     * and onDismiss2 clears all three on every show.
     */
    private ClearableEditText mOrgPswText;
    private ClearableEditText mNewPswText;
    private ClearableEditText mConfirmPswText;
    private TextView mTitle;
    private TextView mCurAIDText;
    private TextView mPasswordRuleText;
    /**
     * These three buttons are always enabled or disabled together through setButtonStatus.
     */
    private XButton mCloseBtn, mModifyPasswordBtn, mCancelBtn;
    /**
     * Supplies the login list, the current account, the page handler and page-mode switching, and
     * is used for the whole life of the view.
     */
    private TradeAccViewContract mTradeAccManager;//委託login管理物件

    /**
     * Account id whose password is changed; empty means the current account is used. For WITHDRAW
     * it also picks the target account in resolveLoginParam.
     */
    private String mCurAID="";
    /**
     * When non-null, onDismiss2 writes it into the chosen LoginInfo's mMimaType, so it changes
     * that object rather than a copy.
     */
    private PasswordType mChangePwdType;
    /**
     * Set only by a successful change; finishPage reads it to choose between stopping first login
     * and the post-change login or logout path.
     */
    private boolean mChangePSWDone=false;
    /**
     * False while a change request is pending; the back key is then consumed without closing the
     * page.
     */
    private boolean mCanClose = true;
    private boolean mCloseImmediately = false;
    /**
     * The LoginInfo chosen on each show; when it stays null, onDismiss2 skips the account text,
     * the rule text and the password-type views.
     */
    private LoginInfo mLoginParam;
    /**
     * Looked up only in updatePwTypeViews when LOGIN_SHOW_PW_TYPE is on; while it is null,
     * resolveLoginParam leaves mSyncNetVoicePW on the login unchanged.
     */
    private XCheckBox mSyncNetVoicePW;//委託密碼與網路密碼是否同步

    /**
     * Inflates and wires the views at once, so tradeAccManager must already be non-null; initViews
     * hands the close button to it.
     */
    public ChangePasswordView(Context c,
                              AttributeSet attrs,
                              TradeAccViewContract tradeAccManager){

        super(c, attrs);
        mTradeAccManager = tradeAccManager;
        initViews();
    }

    public ChangePasswordView(Context c,TradeAccViewContract tradeAccManager){
        this(c, null, tradeAccManager);
    }

    /**
     * Consumes every back key-up even when closing is blocked, so a back press during a pending
     * request does nothing; other keys pass through.
     */
    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent msg) {
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mCanClose) {
                finishPage();
            }
            
            return true;
        }
        return false;
    }

    /**
     * Never consumes key-down, so back is handled only on key-up.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent msg) {
        return false;
    }
    
    @Override
    public void onDismiss2() {
        /* 根據是否有mCurAID來判斷使用哪一組LoginInfo */
        mOrgPswText.setText("");
        mNewPswText.setText("");
        mConfirmPswText.setText("");
        // Buttons are re-enabled because an earlier show may have ended with them disabled; the
        // close button disables itself when tapped.
        setButtonStatus(true);
        mChangePSWDone=false;
        
        // The loop keeps scanning after a match, so when several login params own an account with
        // mCurAID, the last one wins; mLoginParam is cleared first, so a value from an
        // earlier show does not survive when nothing matches.
        if (!DjHelper.isNullOrEmpty(mCurAID)){
            mLoginParam = null;
            // Example: with mCurAID "A2", login L1 owning A1 and login L2 owning A2, the scan ends
            // with mLoginParam = L2; the break leaves only the inner account loop.
            for(LoginInfo loginItem : mTradeAccManager.getAccounts()){
                UserAccountData uid = TradeAuthManager.getInstance2().findUIDAccountByParam(loginItem);
                if(uid!=null){
                    if(uid.getAccounts().size()>0){
                        for(TradeAccount ta : uid.getAccounts()){
                            if(ta.getAccountId().equals(mCurAID)){
                                mLoginParam = loginItem;
                                break;
                            }
                        }
                    }
                }
            }
            // Falls back to the current account when no login owns mCurAID; that account may
            // itself be null.
            if (mLoginParam == null) {
                mLoginParam = mTradeAccManager.getCurrentAccount();
            }
        } else {
            mLoginParam = mTradeAccManager.getCurrentAccount();
        }

        if (mLoginParam != null) {
            if (mChangePwdType != null) {
                // This mutates the chosen LoginInfo itself, so the type stays on that object after
                // this view closes.
                mLoginParam.mMimaType = mChangePwdType;
            }
            // The resolved login can be a copy aimed at a single account id, so the shown name is
            // the account that a change request would target.
            LoginInfo changePwdLogin = resolveLoginParam();

            mCurAIDText.setText(changePwdLogin.mDisplayUserName);
            // The rule depends on mMimaType, so this must come after the type is assigned above.
            showPasswordRule(mPasswordRuleText, mLoginParam.mTSID);
        }
        
        // Clearing mChangePSWDone on each show makes finishPage stop the first-login flow
        // when the user leaves without changing the password.
        if (mLoginParam != null && (isFirstLogin())){
            mChangePSWDone=false;
            mTitle.setText(getResources().getString(R.string.trade_acc_first_login_psw));
        } else {
            mTitle.setText(getResources().getString(R.string.trade_acc_modify_password));
        }

        /* 註冊接收所有KeyEvent */
        EventBus.register("CALLBACK_KEYEVENT", this);
        // Key events now come through EventBus to this view, so the page handler stops
        // registering its own to avoid handling back twice; finishPage unregisters this view.
        mTradeAccManager.getPageHandler(3).setRegisterKeyEvent(false);
        /* 註冊回報Listener */
        MatchReportCallbacks.addListener(this);
        // Must run after mCurAIDText is filled above, because it puts a label in front of that
        // text.
        updatePwTypeViews();
    }

    /**
     * WITHDRAW makes finishPage also navigate back; any other type, including null, clears that
     * flag.
     */
    public void setChangePwdType(PasswordType type){
        mChangePwdType = type;
        if (mChangePwdType == PasswordType.WITHDRAW){
            mCloseImmediately = true;
        } else {
            mCloseImmediately = false;
        }
    }
    
    /**
     * Call before onDismiss2; a null or empty id makes it use the current account.
     */
    public void setCurAID(String curAID) {
        mCurAID = curAID;
    }

    /**
     * @Description 是否為首次登入
     *
     */
    private boolean isFirstLogin(){
        UserAccountData uid = TradeAuthManager.getInstance2().findUIDAccountByParam(mLoginParam);
        boolean result = false;
        if (uid != null) {
            result = uid.isFirstLogin();
        }
        return result;
    }

    /**
     * Inflates the layout into this view and attaches the listeners; the three password fields use
     * text-password input with suggestions turned off.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_trade_acc_modify_password, this, true);

        mCloseBtn = (XButton) findViewById(R.id.close_btn);
        mTradeAccManager.addAccountView(mCloseBtn, 1);
        mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, false);
        mTitle = (TextView) findViewById(R.id.title);
        mModifyPasswordBtn = (XButton) findViewById(R.id.modify_password_btn);
        mModifyPasswordBtn.setPressedDrawable(mModifyPasswordBtn.getBackground(), true, false);
        mCancelBtn = (XButton) findViewById(R.id.cancel_modify_password_btn);
        mCancelBtn.setPressedDrawable(mCancelBtn.getBackground(), true, false);
        mCurAIDText = (TextView) findViewById(R.id.cur_aid);
        mOrgPswText = (ClearableEditText) findViewById(R.id.org_password_edit);
        mNewPswText = (ClearableEditText) findViewById(R.id.new_password_edit);
        mConfirmPswText = (ClearableEditText) findViewById(R.id.new_password_confirm_edit);
        mOrgPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordRuleText = (TextView) findViewById(R.id.password_rule);
        mPasswordRuleText.setMovementMethod(new ScrollingMovementMethod());
        
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the close button first blocks a second tap while the page is closing;
                // onDismiss2 enables it again.
                mCloseBtn.setEnabled(false);
                finishPage();
            }
        });
        
        mModifyPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPasswordChange();
            }
        });
        
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPage();
            }
        });
    }
    
    /**
     * @Description 更新密碼類型相關Views
     *
     */
    private void updatePwTypeViews(){
        // Does nothing unless LOGIN_SHOW_PW_TYPE is true, and in that case leaves the type views
        // and the account text untouched.
        if(mLoginParam != null && AppConfig.getBooleanParameter("LOGIN_SHOW_PW_TYPE", false)){
            TextView pwDescText = (TextView) findViewById(R.id.change_pw_type_desc);
            TextView syncDescText = (TextView) findViewById(R.id.change_pw_sync_warm_desc);
            mSyncNetVoicePW = (XCheckBox) findViewById(R.id.net_voice_sync);
            pwDescText.setVisibility(VISIBLE);
            // mLoginParam is checked above, since onDismiss2 calls this even when mLoginParam
            // stayed null.
            if (mLoginParam.mMimaType == PasswordType.NET) {
                // Only the NET type shows the sync checkbox and its warning; WITHDRAW and all
                // other types hide them and differ only in their description text.
                syncDescText.setVisibility(VISIBLE);
                mSyncNetVoicePW.setVisibility(VISIBLE);
                pwDescText.setText(getResources().getString(R.string.trade_acc_modify_net_pw_desc));
            } else if (mLoginParam.mMimaType == PasswordType.WITHDRAW) {
            	syncDescText.setVisibility(GONE);
                mSyncNetVoicePW.setVisibility(GONE);
                pwDescText.setText(getResources().getString(R.string.trade_acc_modify_withdraw_pw_desc));
            } else {
            	syncDescText.setVisibility(GONE);
                mSyncNetVoicePW.setVisibility(GONE);
                pwDescText.setText(getResources().getString(R.string.trade_acc_modify_voice_pw_desc));
            }
            // Puts the label and the current text together with one space, e.g. label L and text
            // A123 give "L A123".
            String resultTxt = String.format("%s %s", getResources().getString(R.string.modify_PW_account_desc), mCurAIDText.getText());
            mCurAIDText.setText(resultTxt);
        }
    }
    
    /**
     * @Description 顯示密碼規則
     */
    private void showPasswordRule(TextView targetPasswordRule, String brokerId){
        // NET asks TradeUtil for the broker text with "" as the second argument and VOICE with
        // "1"; other types, such as WITHDRAW, get an empty rule.
        String passwordRuleStr = "";
        if (mLoginParam.mMimaType == PasswordType.NET){
            passwordRuleStr = TradeUtil.getBrokerText(brokerId, "", "");
        } else if (mLoginParam.mMimaType == PasswordType.VOICE){
            passwordRuleStr = TradeUtil.getBrokerText(brokerId, "1", "");
        }
        targetPasswordRule.setText(passwordRuleStr);
        targetPasswordRule.getViewTreeObserver().addOnGlobalLayoutListener(new TextWrapLayoutListener(targetPasswordRule));
    }
    
    /**
     * 結束此頁
     */
    private void finishPage() {
        // Computed once before any account state changes, so the post-change branch below uses the
        // same first-login value.
        boolean isFirstLogin = isFirstLogin();
        if(isFirstLogin && !mChangePSWDone){
            /*
             * 首次登入且未改密碼,則停止首登
             */
            try {
                // Stopping first login is asynchronous; on success the manager reloads accounts
                // and shows its default page, while the rest of finishPage runs at once without
                // waiting.
                TradeAuthManager.getInstance2().stopFirstLogin(mLoginParam, new TaskCallback() {
                    @Override
                    public void onTaskSuccessful(String taskID, String taskCmd, Object result) {
                        //首登返回
                        mTradeAccManager.refreshAccounts();
                        mTradeAccManager.showDefaultPage();
                    }
                    
                    @Override
                    public void onTaskError(String taskID, String taskCmd, String error, String err_msg) {
                        
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        
        InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        
        // Page mode is switched here on every exit, and the branch below may switch it again.
        mTradeAccManager.setPageMode(9, 4);
        
        //密碼更改成功.--> 登出-->login
        if (mChangePSWDone) {
            // A finished first-login change goes to the login page chosen by getLoginViewType.
            if (isFirstLogin) {
                mTradeAccManager.setPageMode(getLoginViewType(), 4);
                mTradeAccManager.updateAccountItem(3, 1);
            } else {
                /**
                 * 委託修改成功後是否要登出，依據mAutoLogoutAfterChangePwd決定
                 */
                if (AppContextHolder.getAppBuildInfo().mAutoLogoutAfterChangePwd) {
                    try {
                        //委託登入登出
                        if (TradeAuthManager.getInstance2().getCurrentLogin().equals(mLoginParam)) {
                            UrlCommand ucmd = new UrlCommand(CommandId.LOGOUT);
                            ucmd.mUserObj = AccountListener.LogoutReason.FromUser;
                            CommandBus.dispatchCommand(ucmd);
                        } else {
                            TradeAuthManager.getInstance2().logoutAccount(mLoginParam, new TaskCallback() {
                                
                                @Override
                                public void onTaskSuccessful(String taskID, String taskCmd, Object result) {
                                    mTradeAccManager.setCurrentAccount(mLoginParam);
                                }
                                
                                @Override
                                public void onTaskError(String taskID, String taskCmd, String error, String err_msg) {
                                    
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // Undoes the key-event and match-report registrations made in onDismiss2.
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.removeListener(this);

        if (mCloseImmediately) {
            // Only WITHDRAW mode also pops the page after the cleanup above.
            CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
        }
    }
    
    /**
     * 委託login來源頁
     */
    private int getLoginViewType() {
        int mode;

        switch (mLoginParam.mLoginType) {
            case PID2:
                mode = 6;
                break;

            case SimID:
                mode = 7;
                break;

            case AID_F:
            case AID:
            case PID:
                mode = 4;
                break;

            default:
                mode = 4;
                break;
        }

        return mode;
    }
    
    /**
     * Returns mLoginParam itself unless CHANGE_PW_AID_ONLY is set and the user has accounts. In
     * that case it returns a copy whose user id and display name are one account id, with login
     * type AID for Stock accounts and AID_F for all others. The sync flag, however, is written
     * into mLoginParam directly.
     */
    private LoginInfo resolveLoginParam(){
        LoginInfo resultParam = mLoginParam;
        
        /**
         * 取得委託密碼/網路密碼是否連動
         */
        if (AppConfig.getBooleanParameter("LOGIN_SHOW_PW_TYPE", false)) {
        	if (mSyncNetVoicePW != null) {
                mLoginParam.mSyncNetVoicePW = mSyncNetVoicePW.isChecked() ? "Y" : "N";
            }
        }
        
        if (AppConfig.getBooleanParameter("CHANGE_PW_AID_ONLY", false)) {
            UserAccountData uidAccount = TradeAuthManager.getInstance2().findUIDAccountByParam(mLoginParam);
            // When mLoginParam matches no user account, the shared mLoginParam is used as is.
            if(uidAccount != null && uidAccount.getAccounts().size() > 0){
                TradeAccount targetAccount = null;
                /* 修改取款密碼時，使用與mCurAID相符的帳號 */
                if (mChangePwdType == PasswordType.WITHDRAW){
                    for(TradeAccount acc : uidAccount.getAccounts()){
                        if(acc.getAccountId().equals(mCurAID)){
                            targetAccount = acc;
                        }
                    }
                }
                if (targetAccount == null) {
                    targetAccount = uidAccount.getAccounts().get(0);
                }
                
                // The copy keeps mLoginParam's own user id and login type unchanged.
                resultParam = LoginInfo.copy(mLoginParam);
                resultParam.mUserID = targetAccount.getAccountId();
                resultParam.mDisplayUserName = resultParam.mUserID;
                AccountType accountType = targetAccount.getAccountType();
                if (accountType == AccountType.Stock) {
                    resultParam.mLoginType = LoginType.AID;
                } else {
                    resultParam.mLoginType = LoginType.AID_F;
                }
            }
        }
        
        return resultParam;
    }
    
    /**修改密碼*/
    private void submitPasswordChange(){
        // Nothing is sent unless every check passes; the buttons stay disabled until one of the
        // callbacks enables them again.
        if (validateInputs()) {
            LoginInfo changePswParam = resolveLoginParam();
            setButtonStatus(false);
            
            // Sends the old and new field texts; the confirm field is used only during validation.
            TradeAuthManager.getInstance2().changePassword(changePswParam, mOrgPswText.getT_ext(), mNewPswText.getT_ext(), new TaskCallback() {
                
                @Override
                public void onTaskSuccessful(String taskID, String taskCmd, Object result) {
                    setButtonStatus(true);
                    // Set before the dialog is shown, so finishPage on OK takes the
                    // successful-change branch.
                    mChangePSWDone=true;
                    MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                                    .setType(MessageBox.MessageType.MB_OK)
                                                    .setMessage(ChangePasswordView.this.getResources().getString(R.string.string_password_iid_success))
                                                    .buildAndShow();
                    messageBox.setTitleVisible(false);
                    messageBox.setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult DR, Object UserObj) {
                            if (DR == MessageBox.DialogResult.IDOK) {
                                finishPage();
                            }
                        }
                    });


                    
                    // Accounts are refreshed right away, without waiting for the user to close the
                    // dialog.
                    mTradeAccManager.refreshAccounts();
                }
                
                @Override
                public void onTaskError(String taskID, String taskCmd, String error, String err_msg) {
                    // On error the fields are kept, so the user can correct them and try again;
                    // the message puts err_msg with error through DjHelper.appendInParens.
                    setButtonStatus(true);

                    MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                            .setType(MessageBox.MessageType.MB_OK)
                            .setMessage(DjHelper.appendInParens(error, err_msg))
                            .buildAndShow();
                    messageBox.setTitleVisible(false);
                    messageBox.setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult DR, Object UserObj) {
                            if (DR == MessageBox.DialogResult.IDOK) {

                            }
                        }
                    });
                }
                
            });
        }
    }
    
    /**
     * Checks run in this order: original, new and confirm must be non-empty, then new must equal
     * confirm. Only the first failing check shows a message. The comparison is exact and
     * case-sensitive, so new "ab1" with confirm "Ab1" fails the last check.
     */
    private boolean validateInputs(){
        boolean valid = false;
        
        if (mOrgPswText.getT_ext().isEmpty()) {
            MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                        .setType(MessageBox.MessageType.MB_OK)
                                        .setMessage(this.getResources().getString(R.string.trade_acc_org_psw_empty))
                                        .buildAndShow();
            messageBox.setTitleVisible(false);
            messageBox.show();

        } else if (mNewPswText.getT_ext().isEmpty()) {
            MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                        .setType(MessageBox.MessageType.MB_OK)
                                        .setMessage(this.getResources().getString(R.string.trade_acc_new_psw_empty))
                                        .buildAndShow();
            messageBox.setTitleVisible(false);
            messageBox.show();
        } else if (mConfirmPswText.getT_ext().isEmpty()) {
            MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                            .setType(MessageBox.MessageType.MB_OK)
                                            .setMessage(this.getResources().getString(R.string.trade_acc_confirm_psw_empty))
                                            .buildAndShow();
            messageBox.setTitleVisible(false);
            messageBox.show();
        } else if (mNewPswText.getT_ext().compareTo(mConfirmPswText.getT_ext()) != 0) {
            MessageBox messageBox = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                                        .setType(MessageBox.MessageType.MB_OK)
                                        .setMessage(this.getResources().getString(R.string.trade_acc_new_psw_diff))
                                        .buildAndShow();
            messageBox.setTitleVisible(false);
            messageBox.show();

        } else {
            valid = true;
        }
                
        return valid;
    }
    
    /**
     * mCanClose ties the back key to the same state as the buttons.
     */
    private void setButtonStatus(boolean can) {
        //更新按鈕顯示狀態
        mModifyPasswordBtn.setEnabled(can);
        mCloseBtn.setEnabled(can);
        mCancelBtn.setEnabled(can);
        
        //更新按鈕動作狀態
        mCanClose = can;
    }
    
    /**
     * Closes through the close button's click handler, so the cleanup is the same as a manual
     * close.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        //點擊回報推播時關閉此頁
        mCloseBtn.performClick();
        
        /* 點擊推播時不被一般通知訊息影響，要取消收KeyEventListener */
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    /**
     * Left empty because this view receives key events from EventBus, registered in onDismiss2.
     */
    @Override
    public void setRegisterKeyEvent(boolean register) {

    }

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}
}

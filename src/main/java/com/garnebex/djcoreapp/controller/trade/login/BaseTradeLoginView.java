/*
 * Abstract login panel for one trade broker. A subclass inflates its layout in initContentView,
 * which the constructor calls, and then calls initViews to wire the shared widgets. onDismiss2
 * resets the form each time the panel is shown, refilling mMimaEditText and the remember switch
 * from the current LoginInfo and the broker's settings, and registers for key events and
 * match-report callbacks. Subclasses submit through loginWithUserId or loginByBranch, and the
 * account service answers through onTaskSuccessful or onTaskError. While an updateLoginInfo
 * request is pending, mIsLoginFinish is false, which blocks navigateToLogin and back-key closing;
 * navigateToLogin also removes the listeners that onDismiss2 registered.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.trade.SecurityGroupItem;
import com.garnebex.djcoreapp.controller.trade.TradeAccViewContract;
import com.garnebex.djcoreapp.controller.trade.TradeKeyEventHandler;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class BaseTradeLoginView extends RelativeLayout implements TextWatcher, TaskCallback, KeyEventListener, TradeKeyEventHandler, MatchReportCallbacks.MatchReportListener {

	protected static final Logger logger = LoggerFactory.getLogger(BaseTradeLoginView.class);

	protected static final BrokerConfiguration mBrokerConfig = TradeDataManager.getInstance().getTradeCache();

	protected TradeAccViewContract mTradeAccManager;

	protected ClearableEditText mMimaEditText;
	protected XProgressBar mLoginProgress;
	protected XButton mLoginBtn;
	protected XButton mCloseBtn;
	protected Switch mSaveMimaSwitch;
	protected TextView mSaveMimaText;
	protected TextView mErrorMsg;
	protected BitmapFitImageView mAccLogoImg;
	protected FieldTextView mAccLogoField;

	/**
	 * TSID whose logo is currently drawn in mAccLogoImg. It is null until the first
	 * setAccLogoBackground call, which compares against it to skip needless reloads.
	 */
	protected String mLogoTSID;

	protected AccountService mAuthAccountSvc;
	protected LoginInfo mLoginParam;//目前登入的帳號資訊

	/**
	 * False only between the updateLoginInfo call in loginWithUserId and its callback. mIsExeLogin
	 * becomes true once a login is submitted, and navigateToLogin clears it.
	 */
	protected boolean mIsLoginFinish = true;
	protected boolean mIsExeLogin = false;

	/**
	 * Broker id of this panel. onDismiss2 refreshes it from getTSID, and navigateToLogin checks it
	 * for sys-campus mode.
	 */
	protected String mTSID;

	/**
	 * initContentView runs inside the super constructor chain, so field initialisers declared in a
	 * subclass have not run yet when it is called.
	 */
	public BaseTradeLoginView(Context context, AttributeSet attrs, TradeAccViewContract mgr, String tsid) {
		super(context, attrs);
		mLogoTSID = null;
		mTradeAccManager = mgr;
		mAuthAccountSvc = mgr.getLoginData();
		mLoginParam = mTradeAccManager.getCurrentAccount();

		mTSID = tsid;
		initContentView();
	}

	protected abstract void initContentView();

	/**
	 * Call only after the layout has been inflated into this view, since every lookup here expects
	 * those ids to exist.
	 */
	protected void initViews() {
		mCloseBtn = findViewById(R.id.close_btn);
		mTradeAccManager.addAccountView(mCloseBtn, 1);
		mCloseBtn.setPressedDrawable(mCloseBtn.getBackground(), true, false);
		mLoginBtn = findViewById(R.id.login_btn);
		mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);
		mErrorMsg = findViewById(R.id.login_error);
		mMimaEditText = findViewById(R.id.password_edit);
		mMimaEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mMimaEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mMimaEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The Done action hides the keyboard and fires mLoginBtn's click listener, so
				// whatever a subclass set there runs just as a tap would. Any other action returns
				// false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mMimaEditText.getWindowToken(), 0);
					mLoginBtn.performClick();
					handled = true;
				}
				return handled;
			}
		});
		mLoginProgress = findViewById(R.id.login_progress);
		mSaveMimaSwitch = findViewById(R.id.keep_password_switch);
		mSaveMimaText = findViewById(R.id.remember_psw_label);
		// Any edit reaches afterTextChanged, which re-enables the login button and hides the error
		// text.
		mMimaEditText.addTextWatcher(this);

		mAccLogoImg = findViewById(R.id.acc_logo);
		mAccLogoField = findViewById(R.id.simulated_acc_name);
		setAccLogoBackground(mAccLogoImg);

		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first stops repeated taps from re-entering onCloseRequested.
				// onDismiss2, onTaskSuccessful and onTaskError enable the button again.
				mCloseBtn.setEnabled(false);
				onCloseRequested();
			}
		});
	}

	/**
	 * When logged in, the TSID comes from the current group; otherwise it comes from the current
	 * account.
	 */
	protected String getTSID() {
		return mTradeAccManager.isLoggedIn() ? mTradeAccManager.getCurrentGroup().getTSID() : mTradeAccManager
				.getCurrentAccount().mTSID;
	}
	/**
	 * Reloads the logo only when no TSID is recorded, the recorded one is a sys campus, the TSID
	 * has changed, or the view has no drawable. For example, a non-campus TSID that is unchanged
	 * and already drawn leaves the image as it is.
	 */
	protected void setAccLogoBackground(BitmapFitImageView view) {
		BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

		String tsid = getTSID();

		if (DjHelper.isNullOrEmpty(mLogoTSID) || DjHelper.isSysCampus(mLogoTSID) || !tsid.equalsIgnoreCase(mLogoTSID) || view.getDrawable() == null) {
			view.setImageBitmap(null);
			view.destroyDrawingCache();
			mLogoTSID = tsid;

			BrokerList.Broker broker = config.brokers.getBroker(tsid);
			if (broker != null) {
				String logoPic = "";
				String subGroupName = "";
				// In sys-campus editing mode the banner key gets a sub-group suffix. Logged out,
				// the sub-group id is read from the "AccSubGroup" preferences under
				// branchID_userID and its name is found in getSecurities. Logged in, both come
				// from the current security. Example: banner "b" with id "7" reads "b_7", while an
				// empty id reads "b".
				if (DjHelper.isSysCampus(mLogoTSID) && mTradeAccManager.isEditing()) {
					SharedPreferences sp = getContext().getSharedPreferences("AccSubGroup", Context.MODE_PRIVATE);
					String subGroupId = "";
					if (!mTradeAccManager.isLoggedIn()) {
						subGroupId = sp.getString(mTradeAccManager.getCurrentAccount().mBranchID + "_" + mTradeAccManager.getCurrentAccount().mUserID, "");
						for (SecurityGroupItem group : mTradeAccManager.getSecurities()) {
							if (group.getGroupID().equals(subGroupId)) {
								subGroupName = group.getGroupName();
								break;
							}
						}
					} else {
						subGroupId = mTradeAccManager.getCurrentSecurity().getGroupID();
						subGroupName = mTradeAccManager.getCurrentSecurity().getGroupName();
					}

					if (subGroupId.isEmpty()) {
						logoPic = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner);
					} else {
						logoPic = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner + "_" + subGroupId);
					}
				} else {
					logoPic = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner);
				}

				// An empty bundle text means there is no banner. The sub-group name is shown as
				// centred text, and the image switches to the icon + "_NONE" entry, one logo
				// height wide, placed left of the name. Outside campus mode subGroupName stays
				// empty.
				if (logoPic.isEmpty()) {
					ColorTextField field = new ColorTextField(subGroupName, 0);
					field.setOptionalColor(R.color.color_AccMgr_SubGroup_Name);

					//沒有橫幅圖時，改以文字顯示子群組名稱
					if (mAccLogoField != null) {
						mAccLogoField.setVisibility(VISIBLE);
						mAccLogoField.setField(field);

						RelativeLayout.LayoutParams params = (LayoutParams) mAccLogoField.getLayoutParams();
						// -1 equals RelativeLayout.TRUE, which turns the centring rule on.
						params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						mAccLogoField.setLayoutParams(params);
					}
					logoPic = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon + "_NONE");
					view.setBitmap(logoPic);

					LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
					layoutParams.width = (int) getResources().getDimension(R.dimen.security_logo_height);
					layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.simulated_acc_name);
					view.setLayoutParams(layoutParams);
				} else {
					if (mAccLogoField != null) {
						mAccLogoField.setVisibility(GONE);
					}
					view.setBitmap(logoPic);
					
					// New params replace the old ones entirely, so the LEFT_OF rule set in the
					// no-banner branch is dropped.
					LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.security_logo_height));
					view.setLayoutParams(layoutParams);
				}
			} else {
				// A TSID with no broker entry falls back to the bundled large bank logo.
				view.setBitmap(R.drawable.sysjust_bank_logo_large);
			}

		}
	}

	/**
	 * Each validator below rejects only null or empty text. isDuplicateAccount returns false for
	 * any input unless a subclass overrides it.
	 */
	protected boolean isBranchIdValid(String branchId) {
		return !DjHelper.isNullOrEmpty(branchId);
	}

	protected boolean isAidValid(String inputData) {
		return !DjHelper.isNullOrEmpty(inputData);
	}

	protected boolean isIidValid(String inputData) {
		return !DjHelper.isNullOrEmpty(inputData);
	}

	protected boolean isDuplicateAccount(String inputData) {
		return false;
	}

	protected boolean isPasswordValid(String inputData) {
		return !DjHelper.isNullOrEmpty(inputData);
	}

	/**
	 * Scans accounts whose mTSID matches exactly. With a branch id, it compares aid
	 * case-insensitively against each TradeAccount PID in that login's account data; without one,
	 * it compares mUserID. Either match also needs mIsLogined.
	 */
	protected boolean hasLoggedInAccount(String tsid, String aid) {
		UserAccountData data;
		for (LoginInfo loginInfo : mTradeAccManager.getAccounts()) {
			if (loginInfo.mTSID.equals(tsid)) {
				// 有分公司代號時，逐一比對該登入下的帳號
				if (!DjHelper.isNullOrEmpty(loginInfo.mBranchID)) {
					data = mTradeAccManager.getLoginData().getAccountData(loginInfo);
					if (data != null) {
						for (TradeAccount accountInfo : data.getAccounts()) {
							if (accountInfo.getPID().equalsIgnoreCase(aid) && loginInfo.mIsLogined) {
								return true;
							}
						}
					}
				} else {
					if (loginInfo.mUserID.equalsIgnoreCase(aid) && loginInfo.mIsLogined) {
						return true;
					}
				}
			}
		}

		return false;
	}

	protected void showInvalidBranchIdError() {
		MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getResources().getString(R.string.string_login_invalid_branchID), true);
	}

	/**
	 * Message boxes open on FullScreenHelper's activity. The field-specific variants then focus
	 * the field and select its text so it can be retyped.
	 */
	protected void showInvalidAidError(ClearableEditText editText) {
		MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getResources().getString(R.string.string_aid_login_invalid_account), true);
		focusEditText(editText);
	}

	protected void showInvalidIidError(ClearableEditText editText) {
		MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getResources().getString(R.string.string_iid_login_invalid_account), true);
		focusEditText(editText);
	}

	protected void showInvalidPasswordError(ClearableEditText editText) {
		MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getResources().getString(R.string.string_aid_login_invalid_password), true);
		focusEditText(editText);
	}

	protected void showDuplicateAccountError(ClearableEditText editText) {
		MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getResources().getString(R.string.string_aid_login_acc_dup), true);
		focusEditText(editText);
	}

	private void focusEditText(ClearableEditText editText) {
		editText.requestFocus();
		editText.selectAllText();
	}

	@Override
	public void onDismiss2() {
		mErrorMsg.setVisibility(View.INVISIBLE);
		mLoginBtn.setEnabled(true);
		mCloseBtn.setEnabled(true);
		setAccLogoBackground(mAccLogoImg);

		if (mTradeAccManager.isLoggedIn()) {
			mLoginParam = null;
		} else {
			mLoginParam = mTradeAccManager.getCurrentAccount();
		}
		mTSID = getTSID();

		// Both flags default to "0" when the broker, its addSubUserLoginDefine or the field is
		// missing. Only the exact string "1" turns a flag on.
		String defaultRememberPwd = "0";
		String rememberPwd = "0";
		mMimaEditText.setText("");
		BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(getTSID());
		if (broker != null && broker.addSubUserLoginDefine != null) {
			if (broker.addSubUserLoginDefine.rememberPwd != null) {
				rememberPwd = broker.addSubUserLoginDefine.rememberPwd;
			}
			if (broker.addSubUserLoginDefine.defaultRememberPwdCheck != null) {
				defaultRememberPwd = broker.addSubUserLoginDefine.defaultRememberPwdCheck;
			}
		}

		//主帳戶登入時，依記住密碼設定帶入上次的密碼
		if (mLoginParam != null && !mTradeAccManager.isSubGroupMode()) {
			// The saved value is typed back only when it was saved, and the switch mirrors that
			// flag. Otherwise the broker default decides the switch.
			if (mLoginParam.mIsSaveMima) {
				mMimaEditText.setText(mLoginParam.mMima);
			}
			mSaveMimaSwitch.setChecked(mLoginParam.mIsSaveMima);
		} else if (defaultRememberPwd.equals("1")) {
			mSaveMimaSwitch.setChecked(true);
		}
		else {
			mSaveMimaSwitch.setChecked(false);
		}

		// INVISIBLE rather than GONE keeps the switch's layout space when remembering is disabled.
		if (rememberPwd.equals("1")) {
			mSaveMimaSwitch.setVisibility(VISIBLE);
			mSaveMimaText.setVisibility(VISIBLE);
		}
		else {
			mSaveMimaSwitch.setVisibility(INVISIBLE);
			mSaveMimaText.setVisibility(INVISIBLE);
		}

		// Paired with the removals in navigateToLogin, so each showing registers once and each
		// leave unregisters.
		EventBus.register("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.addListener(this);
	}

	@Override
	public void setRegisterKeyEvent(boolean isReg) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onMatchReportNotificationClick(PushMsgType type) {
		onCloseRequested();
		EventBus.unregister("CALLBACK_KEYEVENT", this);
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}

	/**
	 * 依登入狀態、證券群組與帳號數量決定要切換的頁面；登入進行中時不動作並回傳 false
	 */
	protected boolean navigateToLogin(int outputBounds, boolean mode) {
		if(mIsLoginFinish == false) {
			return false;
		}

		Activity rootActivity = FullScreenHelper.getActivity();
		if (rootActivity != null) {
			InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		int goPage = -1;
		// Example: sub-group security enabled, mode false, logged in, not campus editing, one
		// account group and two accounts gives page 3. With the flag off and no accounts, the page
		// is 1.
		if (BaseApp.getInstance().getAppBuildInfo().mEnableSubGroupSecurity && !mode && mTradeAccManager.isLoggedIn()) {
			if (DjHelper.isSysCampus(mTSID) && mTradeAccManager.isEditing()) {
				goPage = 10;
			} else if (mTradeAccManager.getAccountGroups().size() > 1) {
				goPage = 2;
			} else {
				if (mTradeAccManager.getAccounts().size() <= 0) {
					goPage = 1;
				} else {
					goPage = 3;
				}	
			}
		} else {
			if (mTradeAccManager.getAccounts().size() <= 0) {
				goPage = 1;
			} else {
				goPage = 3;
			}	
		}

		mTradeAccManager.setInputBounds(goPage, outputBounds, 3, 6);
		// Listeners are removed here so that the next onDismiss2 can register them again without
		// duplicates.
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.removeListener(this);
		
		mIsExeLogin = false;

		return true;
	}

	/**
	 * Mutates the shared mLoginParam in place with the entered text, the switch state and
	 * branchId. It needs mLoginParam non-null, which onDismiss2 sets only when logged out. Empty
	 * text returns without any change.
	 */
	protected void loginByBranch(String branchId) {
		// 登入前的檢查
		if (mMimaEditText.getT_ext().isEmpty()) {
			return;
		}

		mIsExeLogin = true;

		mLoginProgress.setVisibility(View.VISIBLE);

		mLoginParam.mMima = mMimaEditText.getT_ext();
		mLoginParam.mIsSaveMima = mSaveMimaSwitch.isChecked();
		mLoginParam.mBranchID = branchId;
		mAuthAccountSvc.login(mLoginParam, this, true, true);
		
	}

	/**
	 * Builds a fresh LoginInfo for the current TSID, marked logged in and with blank display
	 * names. An empty userId or empty text field returns silently.
	 */
	protected void loginWithUserId(LoginType type, String userId, String branchId) {
		if (userId.isEmpty() || mMimaEditText.getT_ext().isEmpty()) {
			return;
		}

		mIsExeLogin = true;

		String tsid = getTSID();

		mLoginProgress.setVisibility(View.VISIBLE);

		LoginInfo info = new LoginInfo();
		info.mLoginType = type;
		info.mUserID = userId;
		info.mMima = mMimaEditText.getT_ext();
		info.mTSID = tsid;
		info.mFacebookName = "";
		info.mFacebookID = "";
		info.mDisplayUserName = "";
		info.mIsSaveMima = mSaveMimaSwitch.isChecked();
		info.mIsLogined = true;
		info.mBranchID = branchId;
		try {
			// Cleared before the call so the back key and close wait for a callback. If
			// updateLoginInfo throws synchronously, the flag is restored.
			mIsLoginFinish = false;
			mAuthAccountSvc.updateLoginInfo(info, this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "ex ", e);
			mIsLoginFinish = true;
		}
	}

	// callback of mAuthAccountSvc.updateLoginInfo(info, this)
	@Override
	public void onTaskSuccessful(String tsid, String taskName, Object result) {
		// Results for another TSID (compared case-insensitively) are ignored, and mIsLoginFinish
		// stays false for them. result is cast to Boolean and must be one.
		if (!tsid.equalsIgnoreCase(getTSID())) {
			return;
		}
		mIsLoginFinish = true;
		mLoginBtn.setEnabled(true);
		mCloseBtn.setEnabled(true);
        mTradeAccManager.showConfirmDialog(tsid, taskName, (Boolean) result);
		mLoginProgress.setVisibility(View.INVISIBLE);

		// The form is reset before switching pages. On true, the last account page (count - 1) is
		// shown; on false, the panel closes.
		mTradeAccManager.resetForm();

		if ((Boolean) result) {
			mTradeAccManager.showPage(mTradeAccManager.getAccounts().size() - 1);
			mTradeAccManager.updateAccountItem(9, 1);
		} else {
			onCloseRequested();
		}
	}

	@Override
	public void onTaskError(String tsid, String taskName, String code, String message) {
		mIsLoginFinish = true;
		mCloseBtn.setEnabled(true);
		mLoginBtn.setEnabled(true);
		mLoginProgress.setVisibility(View.INVISIBLE);
		mErrorMsg.setVisibility(View.VISIBLE);
		mErrorMsg.setText(DjHelper.appendInParens(code, message));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed. It closes the panel only when no login is pending;
		// otherwise it is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsLoginFinish) {
				onCloseRequested();
			}

			return true;
		}

		return false;
	}

	// TextWatcher Callback
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	// TextWatcher Callback
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// TextWatcher Callback
	@Override
	public void afterTextChanged(Editable editable) {
		if (mLoginBtn.isEnabled() == false) {
			mLoginBtn.setEnabled(true);
		}

		if (mErrorMsg.getVisibility() == View.VISIBLE) {
			mErrorMsg.setText("");
			mErrorMsg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reached from the close button, the back key, a false login result and a match-report click.
	 * Subclasses decide where to go, usually through navigateToLogin.
	 */
	protected abstract void onCloseRequested();
}

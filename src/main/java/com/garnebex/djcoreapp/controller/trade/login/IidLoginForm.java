/*
 * Presents a trade login form with an ID field and a password, and logs in through the stored
 * login parameters or as a PID user with an empty branch. The real ID is held in LoginIdMasker
 * under mTSID: onDismiss2 fills it, onEditTextChanged keeps it in step with typing, validateInput
 * and the login click read it, and onCloseRequested removes it.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.TradeAccViewContract;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IidLoginForm extends BaseTradeLoginView implements ClearableEditText.OnEditTextChangedListener {
  private static final Logger logger = LoggerFactory.getLogger(IidLoginForm.class);

  protected ClearableEditText mIIDEditText;

  public IidLoginForm(Context context, TradeAccViewContract contract, String tsid) {
    this(context, null, contract, tsid);
  }

  public IidLoginForm(Context context, AttributeSet attrs, TradeAccViewContract contract, String tsid) {
    super(context, attrs, contract, tsid);
  }

  @Override
  protected void initContentView() {
    // inflate the main layout...
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(AppResources.LayoutRes.layout_trade_acc_iid_login, this, true);

    initViews();

    // Looked up after initViews; the form acts as both a text watcher and the change listener of
    // this field.
    mIIDEditText = (ClearableEditText)findViewById(AppResources.IdRes.person_id_edit);
    mIIDEditText.addTextWatcher(this);
    mIIDEditText.setOnEditTextChangedListener(this);

    // setup action buttons...
    mLoginBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // validate id and password first...
        if (!validateInput()) {
          return;
        }

        // disable btn and display progress indicator on login btn...
        mLoginBtn.setEnabled(false);
        mLoginProgress.setVisibility(View.VISIBLE);

        // process login request...
        String realIid = LoginIdMasker.getRealId(mTSID);
        // A typed ID that equals the stored parameters' user ID, ignoring case, reuses those
        // parameters; any other ID logs in as PID with an empty branch ID.
        if (mLoginParam != null && (realIid == null || (mLoginParam != null && mLoginParam.mUserID.toUpperCase().compareTo(realIid.toUpperCase()) == 0))) {
          loginByBranch("");
        } else {
          logger.debug("mLoginBtn.onClick, ");
          loginWithUserId(LoginType.PID, realIid, "");
        }
      }
    });
  }

  @Override
  protected void onCloseRequested() {
    // If navigateToLogin returns false, the stored real ID is kept.
    if (!navigateToLogin(4, mIsExeLogin)) {
      return;
    }
    LoginIdMasker.removeRealId(mTSID);
  }

  @Override
  public void onDismiss2() {
    super.onDismiss2();
    // In sub-group mode or without parameters, the stored real ID and the field text are both
    // reset to empty.
    if (mLoginParam != null && !mTradeAccManager.isSubGroupMode()) {
      LoginIdMasker.putRealId(mTSID, mLoginParam.mUserID);
      mIIDEditText.setText(LoginIdMasker.getDisplayId(mTSID, mLoginParam.mUserID));
    } else {
      LoginIdMasker.putRealId(mTSID, "");
      mIIDEditText.setText("");
    }
  }

  /**
   * Stops at the first failing check, in the order ID, password, then an ID already logged in
   * under mTSID, and shows its error.
   */
  private boolean validateInput() {
    String realIid = LoginIdMasker.getRealId(mTSID);
    if (realIid == null || !isIidValid(realIid.trim())) {
      showInvalidIidError(mIIDEditText);
      return false;
    }

    // validate password...
    if (!isPasswordValid(mMimaEditText.getT_ext().trim())) {
      showInvalidPasswordError(mMimaEditText);
      return false;
    }

    if (hasLoggedInAccount(mTSID, realIid.trim())) {
      showDuplicateAccountError(mIIDEditText);
      return false;
    }

    return true;
  }

  @Override
  public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
    logger.debug("TRACE_DISPLAY_ID, onTextChanged, s={}, start={}, before={}, count={}",
        s.toString(), start, before, count);

    // Only changes in the ID field update LoginIdMasker with the replaced span.
    if (view == mIIDEditText) {
      LoginIdMasker.updateMaskedId(mTSID, s.toString(), start, before, count);
    }
  }

}

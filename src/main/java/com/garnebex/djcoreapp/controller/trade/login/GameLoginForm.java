/*
 * Presents a trade login form in which the user picks a branch through a game-number control,
 * types an ID and a password, and logs in either with the stored login parameters or as a SimID
 * user. The real typed ID is kept in LoginIdMasker under mTSID: onEditTextChanged keeps it in step
 * with typing, and validateInput and the login click read it. onDismiss2 registers the form and
 * the control layout on EventBus and fills the fields, while onCloseRequested undoes those
 * registrations and drops the stored ID, so the two calls go as a pair. The chosen group ID is
 * kept across sessions in the "AccSubGroup" preferences, keyed by branch ID and user ID.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.util.PrefsEditorWriter;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.TradeAccViewContract;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;

public class GameLoginForm extends BaseTradeLoginView implements EventBus.EventListener, ClearableEditText.OnEditTextChangedListener {

    protected TradeGameNumberEditControl mGameNumberEditText;
    protected ClearableEditText mAIDEditText;

    /**
     * Set and registered on EventBus under "AutoSuggestionControllerFrameLayout" in onDismiss2,
     * then unregistered and nulled in onCloseRequested.
     */
    protected FrameLayout mAutoSuggestionEdittextControlLayout = null;
    /**
     * True from the end of onDismiss2 until a close request gets past navigateToLogin.
     */
    protected boolean mIsPrepareToShow = false;

    public GameLoginForm(Context context, AttributeSet attrs, TradeAccViewContract contract, String tsid) {
        super(context, attrs, contract, tsid);
    }

    public GameLoginForm(Context context, TradeAccViewContract contract, String tsid) {
        this(context, null, contract, tsid);
    }

    @Override
    protected void initContentView() {
        // inflate the main layout...
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.layout_trade_acc_game_login, this, true);

        // Resets the real ID stored for mTSID to empty before any text has been typed.
        LoginIdMasker.putRealId(mTSID, "");

        mGameNumberEditText = (TradeGameNumberEditControl) findViewById(AppResources.IdRes.game_number_edit_spinner);
        mAIDEditText = (ClearableEditText) findViewById(AppResources.IdRes.person_aid_edit);
        // The form hears every change of the ID field, so the real ID in LoginIdMasker stays in
        // step with what is typed.
        mAIDEditText.setOnEditTextChangedListener(this);

        initViews();

        // Called after inflation because it looks up the remember-password views by ID.
        setupRememberPswLayout();

        // setup action buttons...
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // disable close btn...
                mCloseBtn.setEnabled(false);

                // process clear saved id..
                onCloseRequested();
            }
        });

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate branch, id and password first...
                if (!validateInput()) {
                    return;
                }

                // disable btn and display progress indicator on login btn...
                mLoginBtn.setEnabled(false);
                mLoginProgress.setVisibility(View.VISIBLE);

                // process login request...
                SubCompanyResult.Branch selectedSubCompanyItem = mGameNumberEditText.getSelectedSubCompanyItem();
                if (selectedSubCompanyItem != null) {
                    // login with a SimID account of the selected sub company...
                    String realAid = LoginIdMasker.getRealId(mTSID);
                    // Uses the stored login parameters when they exist and the typed real ID
                    // matches their user ID ignoring case, e.g. "ab12" against "AB12"; any other
                    // ID logs in as a SimID user of the selected branch.
                    if (mLoginParam != null && (realAid == null || (mLoginParam != null && mLoginParam.mUserID.toUpperCase().compareTo(realAid.toUpperCase()) == 0))) {
                        loginByBranch(selectedSubCompanyItem.branchID);
                    } else {
                        logger.debug("mGameNumberEditText.getSelectedSpinnerItem().branchID={}, mode={}",
                                selectedSubCompanyItem.branchID,
                                selectedSubCompanyItem.mode);

                        loginWithUserId(LoginType.SimID, realAid, selectedSubCompanyItem.branchID);

                        // update selected sub account to shared preference...
                        SharedPreferences prefs = getContext().getSharedPreferences("AccSubGroup", Context.MODE_PRIVATE);
                        PrefsEditorWriter.putString(prefs.edit(), selectedSubCompanyItem.branchID + "_" + realAid,
                                mTradeAccManager.getCurrentSecurity().getGroupID()).apply();
                    }
                }
            }
        });
    }

    /**
     * Centres the label-and-switch pair by giving the group a left margin of half the leftover
     * screen width; it runs on every global layout pass because the widths are only known after
     * layout.
     */
    private void setupRememberPswLayout() {
        final RelativeLayout remberPswGroup = (RelativeLayout) findViewById(AppResources.IdRes.remember_psw_group);
        remberPswGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                int screenW = metrics.widthPixels;

                TextView remberPswLabel = (TextView) findViewById(AppResources.IdRes.remember_psw_label);
                Switch rememberPswSwitch = (Switch) findViewById(AppResources.IdRes.keep_password_switch);

                int centerRemberPswGroupW = remberPswLabel.getWidth() + rememberPswSwitch.getWidth();
                // E.g. a 1080-pixel screen with a 300-pixel label and a 180-pixel switch gives
                // (1080 - 480) / 2 = 300; if the pair is wider than the screen, the margin is
                // negative.
                int marginSize = (screenW - centerRemberPswGroupW) / 2;

                LinearLayout.LayoutParams remberPswGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The new LinearLayout params replace the old ones, so the top, right and bottom
                // margins become zero.
                remberPswGroupParams.setMargins(marginSize, 0, 0, 0);
                remberPswGroup.setLayoutParams(remberPswGroupParams);
                remberPswGroup.requestLayout();

            }
        });
    }

    @Override
    protected void onCloseRequested() {
        // When navigateToLogin returns false, the form keeps its EventBus registrations, control
        // state and stored ID.
        if (!navigateToLogin(7, mIsExeLogin)) {
            return;
        }
        // Reverses the two registrations made in onDismiss2, so events stop reaching this form
        // after it closes.
        EventBus.unregister("AutoSuggestionControllerFrameLayout", mAutoSuggestionEdittextControlLayout);
        EventBus.unregister("GameNumberEditControlReceiver", this);
        mAutoSuggestionEdittextControlLayout = null;

        mGameNumberEditText.destroy();
        mIsPrepareToShow = false;

        LoginIdMasker.removeRealId(mTSID);
    }

    @Override
    public void onDismiss2() {
        super.onDismiss2();
        // Looked up again on each call; this same view object is unregistered in onCloseRequested.
        mAutoSuggestionEdittextControlLayout = (FrameLayout) findViewById(AppResources.IdRes.id_game_number_edit_control_layout);
        EventBus.register("AutoSuggestionControllerFrameLayout", mAutoSuggestionEdittextControlLayout);
        EventBus.register("GameNumberEditControlReceiver", this);
        mGameNumberEditText.init(mTSID);
        // Picks the group ID. While the account manager is editing, it is the current security's
        // group ID. Otherwise it is read from "AccSubGroup" under the branchID_userID key written
        // by the login click, or is empty if none was saved.
        if (mTradeAccManager.isLoggedIn()) {
            String groupID;
            SharedPreferences prefs = getContext().getSharedPreferences("AccSubGroup", Context.MODE_PRIVATE);
            if (mTradeAccManager.isEditing()) {
                groupID = mTradeAccManager.getCurrentSecurity().getGroupID();
            } else {
                groupID = prefs.getString(mTradeAccManager.getCurrentAccount().mBranchID + "_" + mTradeAccManager.getCurrentAccount().mUserID, "");
            }
            mGameNumberEditText.setGroupID(groupID);
        }
        // Gives the control the ID field's font index and centred text.
        mGameNumberEditText.setFontIndex(mAIDEditText.getFontIndex());
        mGameNumberEditText.setTextGravity(Gravity.CENTER);
        // In sub-group mode or without parameters, the form starts blank with no branch selected;
        // otherwise the real user ID is stored and the field shows the display form that
        // LoginIdMasker returns.
        if (mLoginParam != null && !mTradeAccManager.isSubGroupMode()) {
            LoginIdMasker.putRealId(mTSID, mLoginParam.mUserID);
            mAIDEditText.setText(LoginIdMasker.getDisplayId(mTSID, mLoginParam.mUserID));
            mGameNumberEditText.prepareToShow(mLoginParam);
        } else {
            mAIDEditText.setText("");
            mGameNumberEditText.clearSelection();
        }
        mIsPrepareToShow = true;
    }


    /**
     * Checks the branch, ID, password and duplicate account in that order, shows the first error
     * found and stops; values are trimmed first, so " AB12 " is checked as "AB12".
     */
    private boolean validateInput() {
        if (mGameNumberEditText.getSelectedSubCompanyItem() == null
                || !(mGameNumberEditText.getSelectedSubCompanyItem() == null || isBranchIdValid(mGameNumberEditText.getSelectedSubCompanyItem().branchID.trim()))) {
            showInvalidBranchIdError();
            return false;
        }

        String realAid = LoginIdMasker.getRealId(mTSID);
        if (realAid == null || !isAidValid(realAid.trim())) {
            showInvalidAidError(mAIDEditText);
            return false;
        }

        // validate password...
        if (!isPasswordValid(mMimaEditText.getT_ext().trim())) {
            showInvalidPasswordError(mMimaEditText);
            return false;
        }

        // Rejects an ID already logged in under mTSID, compared after trimming.
        if (hasLoggedInAccount(mTSID, realAid.trim())) {
            showDuplicateAccountError(mAIDEditText);
            return false;
        }

        return true;
    }

    // implementation of EventBus.EventListener interface...
    @Override
    public void onEvent(String receiver, String event, Object data) {
        // Events for other receiver names are ignored; for this one the data must be a
        // DropDownSettings, or the cast throws.
        if (receiver.equals("GameNumberEditControlReceiver")) {

            final DropDownSettings ddSettings = (DropDownSettings) data;
            if (event.equals("AutoSuggestionControllerShowSuggestionList")) {
                // Passes this form as the view to move up while the suggestion list is shown.
                ddSettings.setMoveUpView(GameLoginForm.this);
                AutoSuggestionEditTextController.showSuggestionList(getContext(), ddSettings);
            } else if (event.equals("AutoSuggestionControllerHideSuggestionList")) {
                AutoSuggestionEditTextController.hideSuggestionList();
            }
        }
    }

    @Override
    public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
        logger.debug("TRACE_DISPLAY_ID, onTextChanged, s={}, start={}, before={}, count={}",
                s.toString(), start, before, count);

        // Only the ID field updates LoginIdMasker; start, before and count give the replaced span
        // and how many characters replaced it.
        if (view == mAIDEditText) {
            LoginIdMasker.updateMaskedId(mTSID, s.toString(), start, before, count);
        }
    }
}

/*
 * Branch-login panel that adds id and aid text fields and a query button to the shared login
 * layout. Login taps validate the id, aid, mMimaEditText and duplicate check in that order, then
 * submit the aid as a PID user id with an empty branch through loginWithUserId. onDismiss2
 * replaces the base version without calling it, so it neither refills mMimaEditText nor registers
 * key or match-report listeners; it sets the switch only from the broker's rememberPwd. Closing
 * goes through navigateToLogin with output bounds 6.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.trade.TradeAccViewContract;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BranchLoginView extends BaseTradeLoginView {

    private static final Logger logger = LoggerFactory.getLogger(BranchLoginView.class);

    protected ClearableEditText mIIDEditText;
    protected ClearableEditText mAIDEditText;
    private XButton mQueryAccBtn;

    public BranchLoginView(Context context, TradeAccViewContract mgr, String tsid) {
        this(context, null, mgr, tsid);
    }

    public BranchLoginView(Context context, AttributeSet attrs, TradeAccViewContract mgr, String tsid) {
        super(context, attrs, mgr, tsid);
    }

    @Override
    protected void initContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflation must come before initViews and the lookups below, because they all resolve ids
        // in this layout.
        inflater.inflate(R.layout.layout_trade_acc_branch_login, this, true);

        initViews();

        mIIDEditText = findViewById(R.id.person_id_edit);
        // Watchers let edits in these fields re-enable login and hide errors, as in the shared
        // field.
        mIIDEditText.addTextWatcher(this);

        mAIDEditText = findViewById(R.id.person_aid_edit);
        mAIDEditText.addTextWatcher(this);

        mQueryAccBtn = findViewById(R.id.query_acc_btn);
        // Registered with the manager under 1, as the close button is in initViews.
        mTradeAccManager.addAccountView(mQueryAccBtn, 1);
        mQueryAccBtn.setPressedDrawable(mQueryAccBtn.getBackground(), true, false);
        mQueryAccBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryAccount();
            }
        });

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs() == false) {
                    return;
                }

                // Disabled to block double submits. onTaskSuccessful and onTaskError enable it
                // again.
                mLoginBtn.setEnabled(false);
                loginWithUserId(LoginType.PID, mAIDEditText.getT_ext(), "");
            }
        });
    }

    @Override
    public void onDismiss2() {
        setAccLogoBackground(mAccLogoImg);
        mErrorMsg.setVisibility(View.INVISIBLE);

        mLoginBtn.setEnabled(true);
        mCloseBtn.setEnabled(true);
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        String tsid = getTSID();
        BrokerList.Broker broker = config.brokers.getBroker(tsid);
        // Reads rememberPwd, not defaultRememberPwdCheck, and accepts "1" case-insensitively.
        if (broker != null && broker.addSubUserLoginDefine != null
                && "1".equalsIgnoreCase(broker.addSubUserLoginDefine.rememberPwd)) {
            mSaveMimaSwitch.setChecked(true);
        } else {
            mSaveMimaSwitch.setChecked(false);
        }
    }

    /**
     * Text is trimmed first, so whitespace alone fails. The first failure shows its message,
     * focuses that field and stops; for example, a valid id with a blank aid reports the aid.
     */
    private boolean validateInputs() {
        if (isIidValid(mIIDEditText.getT_ext().trim()) == false) {
            showInvalidIidError(mIIDEditText);
            return false;
        } else if (isAidValid(mAIDEditText.getT_ext().trim()) == false) {
            showInvalidAidError(mAIDEditText);
            return false;
        } else if (isPasswordValid(mMimaEditText.getT_ext().trim()) == false) {
            showInvalidPasswordError(mMimaEditText);
            return false;
        } else if (isDuplicateAccount(mIIDEditText.getT_ext().trim()) == true) {
            showDuplicateAccountError(mIIDEditText);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCloseRequested() {
        // mIsExeLogin is passed as the mode, so after a submitted login the sub-group page choice
        // is skipped. The call returns false while a login is still pending.
        if (!super.navigateToLogin(6, mIsExeLogin)) {
            return;
        }

    }

    private void queryAccount() {
    }
    
    @Override
    public void setRegisterKeyEvent(boolean isReg) {
		
	}
    
}

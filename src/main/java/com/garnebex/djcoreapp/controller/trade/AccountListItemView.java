/*
 * Shows one saved trade account as a list row with its name, broker logo, login state, certificate
 * status and a delete control, and lets the user log in, log out or delete it. Row data comes from
 * an AccountItemData, and the TradeAccViewContract supplies button styling, page navigation,
 * dialogs and login data. The constructor inflates the views and wires the click handlers, then
 * fills them in. Login and logout run through callbacks that reach onTaskSuccess or onTaskFailure,
 * and both end in setLoginStatus. Edit mode and the expanded delete button are two flags that
 * decide the visibility rules in updateEditVisibility, updateDisplay and the delete animation
 * listener.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.AnimRes;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @deprecated 這是舊版的 item view
 */
@Deprecated
public class AccountListItemView extends RelativeLayout implements Animation.AnimationListener{
    private static Logger      logger = LoggerFactory.getLogger(AccountListItemView.class);
    /**
     * mShowDeleteBtn is true while the delete button is expanded, and onAnimationEnd reads it
     * again, so the most recent toggle decides the final state of the mask. mIsEditMode is set
     * only through setEditMode.
     */
    private              boolean          mShowDeleteBtn    = false, mIsEditMode = false;
    /**
     * The mask is the view that carries the slide animation, and its visibility at the end of an
     * animation shows or hides the delete button under it.
     */
    private XButton           mDeleteBtn, mDeleteBtnMask, mLoginBtn;
    private TextView mLoginStatus;
    private ImageView          mAccStatusImg;
    private FrameLayout        mDelAccContainer;
    private ImageView          mDelAccImg;
    private BitmapFitImageView mAccLogoImg;
    private AccountItemData    mItemData;
    private TradeAccViewContract mTradeAccManager;
    private OnAccountItemListener mAccListItemHandler;
    private TextView           mCAStatus;
    /**
     * Set from outside and read only by the login click handler, which converts it with
     * LoginTypeCodes.toCode to pick the input page's bounds.
     */
    private LoginType          mUILoginType;
    private XProgressBar mLogoutProgress;


    public AccountListItemView(Context context, TradeAccViewContract mgr, AccountItemData data) {
        this(context, null, mgr, data);
    }

    /**
     * The item data and manager are assigned before initViews because setAccLogoBackground and
     * addAccountView use them there. bindItem runs last, when every view field has been found.
     */
    public AccountListItemView(Context context, AttributeSet attrs, TradeAccViewContract manager, AccountItemData data) {
        super(context, attrs);
        mItemData = data;
        mTradeAccManager = manager;

        initViews();

        bindItem();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with attachToRoot false and then added by hand, so its layout params
        // are built for this RelativeLayout but attaching stays explicit.
        View itemView = inflater.inflate(LayoutRes.layout_trade_acc_list_item, this, false);

        addView(itemView);

        mLoginStatus = itemView.findViewById(IdRes.login_status);
        mLogoutProgress = itemView.findViewById(IdRes.logout_progress);

        mLoginBtn = itemView.findViewById(IdRes.login_btn);
        // The manager styles each button by a numeric code: the login button starts with code 1,
        // and setLoginStatus and updateDisplay switch it between 1 and 2 as the login state
        // changes. The pressed drawable is then built from the background that call set.
        mTradeAccManager.addAccountView(mLoginBtn, 1);
        mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);

        mDeleteBtn = itemView.findViewById(IdRes.del_acc_btn);
        mTradeAccManager.addAccountView(mDeleteBtn, 3);
        mDeleteBtn.setPressedDrawable(mDeleteBtn.getBackground(), true, false);
        mDeleteBtnMask = itemView.findViewById(IdRes.del_acc_btn_mask);

        mAccLogoImg = itemView.findViewById(IdRes.acc_logo);
        setAccLogoBackground(mAccLogoImg);

        mAccStatusImg = itemView.findViewById(IdRes.acc_status);

        mDelAccContainer = itemView.findViewById(IdRes.del_acc_container);
        mDelAccImg = itemView.findViewById(IdRes.del_acc_img);

        mCAStatus = itemView.findViewById(IdRes.ca_status);

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps cannot start a second request.
                // It is enabled again only by setLoginStatus or updateDisplay.
                mLoginBtn.setEnabled(false);

                if (!mItemData.getLoginParam().mIsLogined) {
                    // Without a saved credential, only an Embedded login can go ahead without
                    // input. Every other case opens this row's input page instead of calling
                    // login.
                    if (mItemData.getLoginParam().mIsSaveMima || mItemData.getLoginParam().mLoginType == LoginType.Embedded) {
                        mAccStatusImg.setVisibility(View.INVISIBLE);
                        mLogoutProgress.setVisibility(View.VISIBLE);
                        login();
                    } else {
                        mTradeAccManager.setLoadingVisible(false);
                        mTradeAccManager.getPageHandler(3).setRegisterKeyEvent(false);
                        mTradeAccManager.showPage(mItemData.getIndex());
                        mTradeAccManager.setInputBounds(TradeAccViewContract.LoginTypeCodes.toCode(mUILoginType),
                                3, 2, 5);
                    }
                } else {
                    mAccStatusImg.setVisibility(View.INVISIBLE);
                    mLogoutProgress.setVisibility(View.VISIBLE);
                    logout();
                }
            }
        });

        // The status image opens the same page as a login that needs input, but always with code 8
        // instead of the UI login type's code. setEditMode and updateDisplay keep this image
        // enabled only while the account is logged in and not in edit mode.
        mAccStatusImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTradeAccManager.getPageHandler(3).setRegisterKeyEvent(false);
                mTradeAccManager.showPage(mItemData.getIndex());
                mTradeAccManager.setInputBounds(8,
                        3, 2, 5);
            }
        });

        // Each tap on the arrow image flips the expanded state and runs the matching in or out
        // animation.
        mDelAccImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowDeleteBtn = !mShowDeleteBtn;

                setDeleteButtonShown(mShowDeleteBtn);
            }
        });

        mDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyDeleteAccount();
            }

        });
    }

    /**
     * If no broker matches the account's TSID, the image keeps the background from the layout. A
     * campus broker shown during editing reads the icon name with "_NONE" appended. This runs only
     * from initViews, so a later change of edit mode does not reload the logo.
     */
    private void setAccLogoBackground(BitmapFitImageView imageView){
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(mItemData.getLoginParam().mTSID);
        if (broker != null){

            String bg;
            if (DjHelper.isSysCampus(broker.tsid) && mTradeAccManager.isEditing()){
                bg = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon + "_NONE");
            }else{
                bg = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon);
            }
            imageView.setBitmap(bg);
        }
    }

    public void setUILoginType(LoginType loginType){
        mUILoginType = loginType;
    }

    public LoginType getUILoginType(){
        return mUILoginType;
    }

    /**
     * Lets the owning list collapse this row's delete button when a different position is
     * selected. Selecting the row's own index leaves it as it is.
     */
    public void onOtherItemSelected(int position) {
        if (position != mItemData.getIndex()) {
            if (mShowDeleteBtn) {
                hideDeleteButton();
            }
        }
    }

    /**
     * 刪除帳號檢查的接口
     */
    public void setAccListItemHandler(OnAccountItemListener l) {
        mAccListItemHandler = l;
    }

    /**刷新*/
    public void refresh(){
        updateDisplay();
        updateEditVisibility();
    }

    /**
     * In edit mode the button collapses with the out animation. Otherwise it is hidden at once and
     * the mask's animation is cleared with no transition.
     */
    public void hideDeleteButton() {
        if (mShowDeleteBtn) {
            mShowDeleteBtn = false;

            if (mIsEditMode) {
                setDeleteButtonShown(false);
            } else {
                mDeleteBtn.setEnabled(false);
                mDeleteBtn.setVisibility(View.INVISIBLE);
                mDeleteBtnMask.clearAnimation();
            }
        }
    }

    private void bindItem() {
        updateDisplay();

        updateEditVisibility();
    }

    /**
     * The status image rule here matches the end of updateDisplay: it is enabled and visible only
     * when the account is logged in and edit mode is off. The delete button is also disabled
     * whenever that does not hold.
     */
    public void setEditMode(boolean b) {
        mIsEditMode = b;
        updateEditVisibility();

        if (!mItemData.getLoginParam().mIsLogined || mIsEditMode) {
            mDeleteBtn.setEnabled(false);
            mAccStatusImg.setEnabled(false);
            mAccStatusImg.setVisibility(View.INVISIBLE);
        } else {
            mAccStatusImg.setEnabled(true);
            mAccStatusImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * clearAnimation drops the fill-after transform, so the mask's visibility alone decides the
     * end state. It is invisible when the button should stay shown. When collapsing, it becomes
     * visible again and the delete button is disabled.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mDeleteBtnMask.clearAnimation();
        if (mShowDeleteBtn) {
            mDeleteBtnMask.setVisibility(View.INVISIBLE);
        } else {
            mDeleteBtn.setEnabled(false);
            mDeleteBtnMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void notifyDeleteAccount() {
        if (mAccListItemHandler != null) {
            mAccListItemHandler.onDeleteClicked(mItemData.getIndex());
        }
    }

    /**
     * The form is reset and the progress bar hidden on every result. On failure (isSuccess false)
     * only the status text changes, whichever login state is passed. On success the main account
     * hides both buttons, and any other account gets the logout or login label that matches the
     * new state.
     */
    public void setLoginStatus(boolean isLogined, boolean isSuccess, String msg) {
        mTradeAccManager.resetForm();

        mLogoutProgress.setVisibility(View.INVISIBLE);
        mLoginBtn.setEnabled(true);

        if (isLogined) {
            if (isSuccess) {
                mTradeAccManager.addAccountView(mLoginBtn, 1);
                mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);
                mLoginStatus.setText(getResources().getString(StringRes.trade_acc_logined));

                if (mItemData.isMainAccount()) {
                    mDeleteBtn.setVisibility(View.GONE);
                    mLoginBtn.setVisibility(View.GONE);
                } else {
                    mLoginBtn.setText(getResources().getString(StringRes.trade_acc_logout_btn));
                }
            } else {
                mLoginStatus.setText(msg);
            }
        } else {
            if (isSuccess) {
                mTradeAccManager.addAccountView(mLoginBtn, 2);
                mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);
                mLoginStatus.setText(getResources().getString(StringRes.trade_acc_no_logined));

                if (mItemData.isMainAccount()) {
                    mDeleteBtn.setVisibility(View.GONE);
                    mLoginBtn.setVisibility(View.GONE);
                } else {
                    mLoginBtn.setText(getResources().getString(StringRes.trade_acc_login_btn));
                }
            } else {
                mLoginStatus.setText(msg);
            }
        }
    }

    /**
     * The sim game name row appears only for accounts the manager reports as valid. If the account
     * has no sim game name, the broker's name with the embedded suffix is used, formatted as
     * "%s(%s)". If there is no broker either, the empty name stays.
     */
    private void updateDisplay() {
        FieldTextView simGameName = findViewById(IdRes.sim_game_name);
        LoginInfo data = mItemData.getLoginParam();
        if (!mTradeAccManager.isAccountValid(data)) {
            simGameName.setVisibility(GONE);
        } else {
            String name = data.mSimGameName;
            if (DjHelper.isNullOrEmpty(name)) {
                BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(data.mTSID);
                if (broker != null) {
                    name = String.format("%s(%s)", broker.name, getResources().getString(StringRes.embedded));
                }
            }

            // 顯示的名稱
            ColorTextField innerField = new ColorTextField(name, 0);
            if (data.mLoginType == LoginType.SimID) {
                innerField.setOptionalColor(ColorRes.color_AccMgr_SimGame_Name);
            } else if (data.mLoginType == LoginType.Embedded) {
                innerField.setOptionalColor(ColorRes.color_AccMgr_Systrade_Name);
            }

            simGameName.setField(innerField);

            // 調整 imageView 的寬度
            int width = (int) getResources().getDimension(DimenRes.dimen_sim_game_logo_size);
            android.view.ViewGroup.LayoutParams param = mAccLogoImg.getLayoutParams();
            param.width = width;
            mAccLogoImg.setLayoutParams(param);
        }

        FieldTextView accName = findViewById(IdRes.acc_name);
        ColorTextField colorTextField = new ColorTextField(mItemData.getLoginParam().mDisplayUserName, 0);
        colorTextField.setOptionalColor(ColorRes.color_AccMgr_Account_Name);
        accName.setField(colorTextField);

        mLoginBtn.setEnabled(true);

        // In the logged-in branch the text color is not set, so the status keeps whatever color an
        // earlier call left on it.
        if (mItemData.getLoginParam().mIsLogined) {
            mLogoutProgress.setVisibility(View.INVISIBLE);
            mTradeAccManager.addAccountView(mLoginBtn, 1);
            mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);
            mLoginStatus.setText(getResources().getString(StringRes.trade_acc_logined));

            if (mItemData.isMainAccount()) {
                mDeleteBtn.setVisibility(View.GONE);
                mLoginBtn.setVisibility(View.GONE);
            } else {
                mLoginBtn.setText(getResources().getString(StringRes.trade_acc_logout_btn));
            }
        } else {
            mTradeAccManager.addAccountView(mLoginBtn, 2);
            mLoginBtn.setPressedDrawable(mLoginBtn.getBackground(), true, false);
            // A failed last login shows its error message in the error color. A plain logged-out
            // state uses the normal status color.
            if (mItemData.getLoginParam().mIsLoginFail) {
                mLoginStatus.setText(getLoginFailMessage(mItemData.getLoginParam().mErrorMsg));
                mLoginStatus.setTextColor(ViewUtils.getColor(getContext(), ColorRes.trade_acc_error_text));
            } else {
                mLoginStatus.setText(getResources().getString(StringRes.trade_acc_no_logined));
                mLoginStatus.setTextColor(ViewUtils.getColor(getContext(), ColorRes.trade_acc_login_status));
            }

            mLoginBtn.setText(getResources().getString(StringRes.trade_acc_login_btn));
        }

        if (!mItemData.getLoginParam().mIsLogined || mIsEditMode) {
            mDeleteBtn.setEnabled(false);
            mAccStatusImg.setEnabled(false);
            mAccStatusImg.setVisibility(View.INVISIBLE);
        } else {
            mAccStatusImg.setEnabled(true);
            mAccStatusImg.setVisibility(View.VISIBLE);
        }

        String tsid = mItemData.getLoginParam().mTSID;
        String account = mItemData.getLoginParam().mUserID;
        // Certificate status is shown only for an account found in the login data that has a CA.
        // Notice messages are turned off on the shared CertCenter before the query and stay off
        // afterwards. If the result is null, the status label keeps its previous text.
        TradeAccount acc = mTradeAccManager.getLoginData().findTradeAccount(tsid, account);
        if (acc != null && acc.hasCA()) {
            CertCenter.getInstance().setShowNoticeMsg(false);

            ICertOperationResult result = CertCenter.getInstance().getCertStatus(acc, false);

            if (result != null) {
                ICertOperationResult.CertStatusData data2 = (ICertOperationResult.CertStatusData) result.resultData();

                // The label shows the result message in square brackets, for example "[msg]".
                mCAStatus.setText(String.format("[%s]", result.resultMsg()));
            }
        } else {
            mCAStatus.setText("");
        }
    }

    private String getLoginFailMessage(String errorMessage) {
        return getResources().getString(StringRes.string_trade_account_login_fail_xxx, errorMessage);
    }

    /**
     * In edit mode the login button is always hidden. A non-main Embedded account has no delete
     * container, and any other non-main account shows it with the arrow's held rotation cleared.
     * Outside edit mode the container is hidden, and a non-main account shows its login button
     * unless it is Embedded and logged in. A main account never has its login button made visible
     * here.
     */
    private void updateEditVisibility() {
        if (mIsEditMode) {
            if (!mItemData.isMainAccount()) {
                if (mItemData.getLoginParam().mLoginType == LoginType.Embedded) {
                    mDelAccContainer.setVisibility(GONE);
                    mDeleteBtn.setVisibility(INVISIBLE);
                } else {
                    mDelAccImg.clearAnimation();
                    mDelAccContainer.setVisibility(View.VISIBLE);
                }
            }

            mLoginBtn.setVisibility(GONE);
        } else {
            mDelAccContainer.setVisibility(GONE);
            if (!mItemData.isMainAccount()) {
                if (mItemData.getLoginParam().mLoginType == LoginType.Embedded && mItemData.getLoginParam().mIsLogined) {
                    mDeleteBtn.setVisibility(INVISIBLE);
                } else {
                    mLoginBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The listener hears of expansion only, never of collapse, so it can collapse the other rows
     * through onOtherItemSelected.
     */
    private void setDeleteButtonShown(boolean isShown) {
        rotateDelAccImage(isShown);
        animateDeleteButton(isShown);

        if (isShown) {
            if (mAccListItemHandler != null) {
                mAccListItemHandler.onDeleteModeEntered(mItemData.getIndex());
            }
        }
    }

    /**
     * The button is enabled at the start of both directions. On the way out, onAnimationEnd
     * disables it once the animation has finished. Showing the button also hides and disables the
     * status image, because the two share the row's trailing area.
     */
    private void animateDeleteButton(boolean showDelBtn) {
        mDeleteBtn.setEnabled(showDelBtn);
        Animation btnAnim;
        if (showDelBtn) {
            mAccStatusImg.setEnabled(false);
            mAccStatusImg.setVisibility(INVISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            btnAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.acc_del_btn_in);
        } else {
            btnAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.acc_del_btn_out);
        }

        btnAnim.setAnimationListener(this);
        mDeleteBtnMask.startAnimation(btnAnim);

        // Fill-after holds the mask at its end position until onAnimationEnd clears the animation
        // and uses visibility instead.
        btnAnim.setFillAfter(true);
    }

    private void rotateDelAccImage(boolean isShown) {
        Animation arrowAnim;
        if (isShown) {
            arrowAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.rotate_90);
        } else {
            arrowAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.revert_rotate_90);
        }
        mDelAccImg.startAnimation(arrowAnim);

        // The arrow keeps its rotated pose after the animation, because nothing here clears it.
        // updateEditVisibility clears it the next time the container is shown.
        arrowAnim.setFillAfter(true);
    }

    private void login() {
        try {
            // Both callbacks go to this row's handlers. A failure passes true as the login state,
            // and setLoginStatus treats both states the same way on failure. If an exception is
            // thrown, it is only printed and no status update follows.
            mTradeAccManager.getLoginData().login(mItemData.getLoginParam(),new TaskCallback() {
                @Override
                public void onTaskSuccessful(String tsid, String account, Object result) {
                    onTaskSuccess(tsid, account,result);
                }

                @Override
                public void onTaskError(String tsid, String account, String errorCode, String errorMessage) {
                    onTaskFailure(tsid, account, errorCode, errorMessage, true);
                }
            },true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        try {
            // Logout goes through TradeAuthManager rather than the manager's login data. Its
            // failure path passes false as the login state.
            TradeAuthManager.getInstance2().logout(mItemData.getLoginParam(),new TaskCallback() {
                @Override
                public void onTaskSuccessful(String tsid, String account, Object result) {
                    onTaskSuccess(tsid, account,result);
                }

                @Override
                public void onTaskError(String tsid, String account, String errorCode, String errorMessage) {
                    onTaskFailure(tsid, account, errorCode, errorMessage, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a callback whose tsid matches this row's TSID, ignoring case, is handled, and the
     * account is not compared here. A non-null result means the call was a login and must be a
     * Boolean for the confirm dialog. A null result means a logout and shows a plain message
     * instead.
     */
    public void onTaskSuccess(String tsid, String account, Object result) {
        if (!tsid.equalsIgnoreCase(mItemData.getLoginParam().mTSID)) {
            return;
        }

        boolean isLogined = result != null;
        if (isLogined){
            mTradeAccManager.showConfirmDialog(tsid, account, (Boolean) result);
        }else {
            mTradeAccManager.showMessage(tsid, account);
        }

        setLoginStatus(isLogined, true, "");
    }

    /**
     * Both the TSID and the user ID must match, ignoring case, so several rows can share one
     * broker. A non-empty error message also appears in an OK dialog titled with the display name.
     * The status line gets the code and message joined by appendInParens.
     */
    public void onTaskFailure(String tsid, String account, String errorCode, String errorMessage, boolean isLogined) {
        if (!tsid.equalsIgnoreCase(mItemData.getLoginParam().mTSID) || account.compareToIgnoreCase(mItemData.getLoginParam().mUserID) != 0) {
            return;
        }

        if (!DjHelper.isNullOrEmpty(errorMessage)){
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setType(MessageBox.MessageType.MB_OK)
                    .setTitle(mItemData.getLoginParam().mDisplayUserName)
                    .setMessage(errorMessage)
                    .buildAndShow().show();
        }

        setLoginStatus(isLogined, false, DjHelper.appendInParens(errorCode, errorMessage));
    }


    /**
     * Callbacks take the row's index from AccountItemData, the same value compared in
     * onOtherItemSelected.
     */
    public interface OnAccountItemListener {
        public void onDeleteClicked(int position);
        public void onDeleteModeEntered(int position);
    }

}

/*
 * Shows the current trade account's certificate state on the account detail screen with apply and
 * delete buttons. It creates a CertPresenterImpl, registers the presenter's CA listener in setData
 * and unregisters it in recycle. showCertStatus sets button visibility from the result code and
 * the presenter's supported-function bits, labels the apply button from the status data's flow
 * code and keeps that code in the button's tag, then fetches certificate dates and serial through
 * a callback. Apply runs the tagged flow silently, delete runs the DELETE flow, and the back key
 * is swallowed while a certificate deletion runs.
 */
package com.garnebex.djcoreapp.controller.trade.account.certificate;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccControllerImpl;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailContract;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;

public class CertStatusView extends AccountDetailView implements CertContract.CertView {
    private Button mApplyCertButton;
    private Button mDeleteCertButton;

    private CertContract.CertPresenter mPresenter;

    /**
     * Each constant is one bit of the mask the presenter stores, so supportsFunction can test it
     * with a bitwise AND: Apply 1, Expand 2, Delete 4.
     */
    public enum CaFunction {
        EnumCAFun_Apply (0x00000001),
        EnumCAFun_Expand(0x00000002),
        EnumCAFun_Delete(0x00000004);

        private long value;

        CaFunction(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public CertStatusView(Context context, TradeAccControllerImpl tradeAccController) {
        super(context, tradeAccController);
    }

    @Override
    protected AccountDetailContract.Presenter createPresenter() {
        // Kept in a field typed as CertPresenter so the view can call the certificate methods that
        // the base Presenter type returned here does not declare.
        this.mPresenter = new CertPresenterImpl(this);
        return mPresenter;
    }

    @Override
    protected void bindStatusContainer(ViewGroup statusViewContainer) {
        // initAccountList looks up views in the layout just inflated into the container, so it
        // must follow the inflate call.
        inflate(getContext(), AppResources.LayoutRes.layout_trade_account_detail_castatus, statusViewContainer);
        initAccountList();
    }

    @Override
    public void setData(Object data) {
        // The listener is registered before the base setData runs; recycle unregisters it before
        // the base recycle, so the two calls stay paired.
        mPresenter.registerCaListener();
        super.setData(data);
    }

    @Override
    public void showAccount(LoginInfo loginInfo) {
        super.showAccount(loginInfo);
        initTitleBar();
    }

    @Override
    public void recycle() {
        mPresenter.unregisterCaListener();
        super.recycle();
    }

    @Override
    public String getViewID() {
        return "TRADE_ACC_DETAIL_REAL";
    }

    // region initialization view
    private TextView mBrokerNameTextView;
    private TextView mCertStatusTextView;
    private ViewGroup mCertInfoLayout;
    private TextView mCertStartDateTextView;
    private TextView mCertEndDateTextView;
    private TextView mCertSerialTextView;

    private void initAccountList() {
        mBrokerNameTextView = findViewById(AppResources.IdRes.id_trade_account_detail_brokerNameTextView);
        mCertStatusTextView = findViewById(AppResources.IdRes.id_trade_account_detail_certStatusTextView);
        mCertInfoLayout = findViewById(AppResources.IdRes.id_trade_acc_certInfoLayout);
        mCertStartDateTextView = findViewById(AppResources.IdRes.id_trade_acc_certStartDateTextView);
        mCertEndDateTextView = findViewById(AppResources.IdRes.id_trade_acc_certEndDateTextView);
        mCertSerialTextView = findViewById(AppResources.IdRes.id_trade_acc_certSerialTextView);

        mDeleteCertButton = findViewById(AppResources.IdRes.id_trade_acc_deleteCertButton);
        mDeleteCertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete always uses the fixed DELETE flow code; performCertFlow reloads the
                // status when it succeeds.
                mPresenter.performCertFlow(CertFlowContext.FlowCode.DELETE);
            }
        });

        mApplyCertButton = findViewById(AppResources.IdRes.id_trade_acc_applyCertButton);
        mApplyCertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the flow code last stored by setApplyButtonText and is null until
                // then; performCertFlowSilently ignores null.
                mPresenter.performCertFlowSilently(mApplyCertButton.getTag());
            }
        });
    }

    private void initTitleBar() {
        // The TSID comes from the signed-in user info, not from the presenter's login parameters.
        String tsid = TradeAuthManager.getInstance().getUserInfo().getTSID();
        if (TradeSystem.isSystemTrade(tsid)) {
            // 券商名稱
            mBrokerNameTextView.setVisibility(VISIBLE);
            // getBroker returns the broker found for the login's TSID in setLoginParam; it must
            // not be null here.
            mBrokerNameTextView.setText(mPresenter.getBroker().name);
        } else {
            mBrokerNameTextView.setVisibility(GONE);
            mBrokerNameTextView.setText("");
        }
    }
    // endregion

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 若在刪除憑證中, 不允許退出
        if (keyCode == KeyEvent.KEYCODE_BACK && mPresenter.isDeletingCa()) {
            // Returning true consumes the back key, so the screen cannot be left while
            // isDeletingCa is true; other keys and the idle case go to the base handler.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void hideCertButtons() {
        // Called by reloadAccounts before each status fetch, so old buttons do not show while the
        // new status loads or when the account has no CA.
        mApplyCertButton.setVisibility(GONE);
        mDeleteCertButton.setVisibility(GONE);
    }

    @Override
    public void showCertStatus(TradeAccount tradeAccount, ICertOperationResult result) {
        // A null result hides the whole status container and its divider.
        if (result == null) {
            // hide all CA related
            mStatusViewContainer.setVisibility(GONE);
            mStatusViewDivider.setVisibility(GONE);
        }
        else {
            mStatusViewContainer.setVisibility(VISIBLE);
            mStatusViewDivider.setVisibility(VISIBLE);

            setupCertActionButtons(result);
            // resultData is cast to CertStatusData; a null data object leaves the default apply
            // label.
            setApplyButtonText((ICertOperationResult.CertStatusData) result.resultData());
            // For ERR_NOCA the info block is hidden without a fetch; every other code asks
            // CertCenter for the certificate data and fills the block through MainThread.post.
            if (result.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA) {
                hideCertInfoLayout();
            }
            else {
                CertCenter.getInstance().getCertData(tradeAccount, new ICertOperationResultCallback() {
                    @Override
                    public void onComplete(TradeAccount aTradeAccount, final ICertOperationResult result2) {
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // The data of result2 is cast to CAInfo; a null CAInfo hides the
                                // info block in setCertInfoText.
                                setCertInfoText((CAInfo) result2.resultData());
                            }
                        });
                    }
                });
            }
        }
    }

    private void setApplyButtonText(ICertOperationResult.CertStatusData currentStatus) {
        // The apply label is reset first, so a null status keeps this default label and leaves the
        // tag from an earlier call untouched.
        String btnText = getResources().getString(AppResources.StringRes.caMsg_title_apply_btn);
        mApplyCertButton.setText(btnText);
        if (currentStatus == null) {
            return;
        }
        switch (currentStatus.mFlowCode) {
            case ACTIVATE:
                btnText = getResources().getString(AppResources.StringRes.caMsg_title_activate_btn);
                break;
            case APPLY:
                btnText = getResources().getString(AppResources.StringRes.caMsg_title_apply_btn);
                break;
            case EXTEND:
                btnText = getResources().getString(AppResources.StringRes.caMsg_title_extend_btn);
                break;
            // Any other flow code gets an empty label but is still stored as the tag, so a click
            // would run it.
            default:
                btnText = "";
                break;
        }
        mApplyCertButton.setText(btnText);
        mApplyCertButton.setTag(currentStatus.mFlowCode);
    }

    private void setupCertActionButtons(ICertOperationResult result) {
        // Status text is the result's own message except for ERR_NOCA, ERR_CANCELED and unlisted
        // codes, which use fixed strings; only NOERROR uses the light color, every other code the
        // error color. Apply is visible when Apply or Expand is supported in every state except
        // NOERROR, where it is hidden; Delete needs the Delete bit and a code of NOERROR,
        // ERR_CAWILLEXPIRED, ERR_CAEXPIRED or ERR_CAEXPIRED_EXTEND.
        String statusText = result.resultMsg();
        ICertOperationResult.CertResultCode errorCode = result.resultCode();
        // Holds a color resource ID, turned into a color in setStatusText.
        int statusCol;
        switch (errorCode) {
            case NOERROR:
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(GONE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(VISIBLE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                // 電子憑證狀態區
                statusCol = AppResources.ColorRes.color_trade_acc_text_light;
                setStatusText(statusText, statusCol);
                break;
            case ERR_NOCA:
                // 顯示申請
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                // 不顯示刪除
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(GONE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                // 顯示無憑證
                statusText = getResources().getString(AppResources.StringRes.no_ca);
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            case ERR_CAWILLEXPIRED:
                // 顯示申請
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(VISIBLE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                // 顯示異常
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            case ERR_CANCELED:
                // 顯示申請
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(GONE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                // 顯示異常
                statusText = getResources().getString(AppResources.StringRes.ca_cancel);
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            // Example: with the fixed TISC mask 5, ERR_CAEXPIRED shows Apply (5 & 1 = 1) and
            // Delete (5 & 4 = 4); a mask of 2 would show Apply through the Expand bit and hide
            // Delete.
            case ERR_CAEXPIRED:
                // 顯示展期
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(VISIBLE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            case ERR_CAEXPIRED_EXTEND:
                // 顯示展期
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(VISIBLE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            case ERR_CAACTIVATE:
                // 顯示啟用
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(GONE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
            // Any code not listed above is treated like ERR_NOCA: Apply shown if supported, Delete
            // hidden, no-CA text in the error color.
            default:
                // 顯示申請
                if (isFunctionSupported(CaFunction.EnumCAFun_Apply) ||
                        isFunctionSupported(CaFunction.EnumCAFun_Expand)) {
                    mApplyCertButton.setVisibility(VISIBLE);
                } else {
                    mApplyCertButton.setVisibility(GONE);
                }
                if (isFunctionSupported(CaFunction.EnumCAFun_Delete)) {
                    mDeleteCertButton.setVisibility(GONE);
                } else {
                    mDeleteCertButton.setVisibility(GONE);
                }
                statusText = getResources().getString(AppResources.StringRes.no_ca);
                statusCol = AppResources.ColorRes.color_trade_acc_CAtext_error;
                setStatusText(statusText, statusCol);
                break;
        }
    }

    /**
     * Delegates to the presenter's bitmask test against its supported-function mask.
     */
    private Boolean isFunctionSupported(CaFunction caFunctionSupport) {
        return mPresenter.supportsFunction(caFunctionSupport);
    }

    private void setStatusText(String statusText, int statusTextColor) {
        mCertStatusTextView.setText(statusText);
        // ContextCompat.getColor turns the color resource ID into a color value using the view's
        // context.
        mCertStatusTextView.setTextColor(ContextCompat.getColor(getContext(), statusTextColor));
    }

    private void setCertInfoText(CAInfo caInfo) {
        // A missing CAInfo hides the block; otherwise each field is filled or cleared on its own,
        // and the block is hidden only when all three end up empty. Example: only SeqNO set leaves
        // both dates empty and a serial, so the block shows with blank dates.
        if (caInfo == null) {
            hideCertInfoLayout();
        }
        else {
            // The locals start empty so a missing field counts as empty in the check below.
            String startDate = "";
            String endDate = "";
            String certSerial = "";
            if (caInfo.NotBefore() != null) {
                startDate = DateUtils.formatSlashDate(caInfo.NotBefore());
                mCertStartDateTextView.setText(startDate);
            }
            else {
                mCertStartDateTextView.setText(null);
            }
            if (caInfo.NotAfter() != null) {
                endDate = DateUtils.formatSlashDate(caInfo.NotAfter());
                mCertEndDateTextView.setText(endDate);
            }
            else {
                mCertEndDateTextView.setText(null);
            }
            if (caInfo.SeqNO() != null) {
                certSerial = caInfo.SeqNO();
                mCertSerialTextView.setText(certSerial);
            }
            else {
                mCertSerialTextView.setText(null);
            }

            // hide if no data
            if (DjHelper.isNullOrEmpty(startDate) &&
                    DjHelper.isNullOrEmpty(endDate) &&
                    DjHelper.isNullOrEmpty(certSerial)) {
                hideCertInfoLayout();
            }
            else {
                showCertInfoLayout();
            }
        }
    }

    private void showCertInfoLayout() {
        mCertInfoLayout.setVisibility(VISIBLE);
    }

    private void hideCertInfoLayout() {
        mCertInfoLayout.setVisibility(GONE);
    }
}

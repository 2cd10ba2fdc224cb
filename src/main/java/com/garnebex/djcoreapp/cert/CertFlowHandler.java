/*
 * Base for per-authority certificate flow handlers: subclasses name their provider and flow
 * titles, while shared code runs the identity dialog, reports new-order and modify-order outcomes,
 * and finds, tests or deletes the certificate file. showApplyDialog builds a non-cancelable dialog
 * and hands it to the ICertOperationCallback for display. Its apply button checks the typed ID and
 * password against the SIGNERID and PWD entries of the CertFlowContext before the provider runs
 * the flow, and its cancel button ends the flow. The file methods share getCaFile for one path per
 * account.
 */
package com.garnebex.djcoreapp.cert;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;

import dj.util.Charsets;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CA憑證操作協定Handler<br>
 * <p>
 * 由Handler提供CA憑證操作所需的訊息。
 */
public abstract class CertFlowHandler {
    /**
     * Shared by subclasses and by the click listeners for the CA flow logs.
     */
    public static final Logger logger = LoggerFactory.getLogger(CertFlowHandler.class);

    /** 取得該Handler支援的憑證所對應的Provider Class */
    public abstract Class getProviderClass();

    public abstract String getCaName(CertAuthority ca);

    /**
     * 此Handler是否支援該憑證類別
     *
     * @param authority 憑證類別
     * @return true:支援、false:不支援
     */
    public abstract boolean supportsProvider(CertAuthority authority);

    /** 預設為false */
    public boolean needsVerification() {
        return false;
    }

    /**
     * @param code 流程類型
     * @return Flow的title
     */
    public abstract String getFlowTitle(CertFlowContext.FlowCode code);

    /**
     * No-op hook; subclasses override it to react to flow data.
     */
    public void onFlowData(Object data) {
    }

    public void onAccountSelected(TradeAccount account) {
    }

    /** 此Flow是否可用 */
    public boolean isAvailable() {
        return true;
    }

    /** 以{@link #describeJResult}產生的訊息回呼新單結果 */
    public void dispatchJResult(TradeAccount account, NewOrder jOrder, CertSignature cSign, Object jObj, ICertOperationResultCallback jResultCb) {
        // Subclasses change the message by overriding describeJResult; this method reports it
        // through onComplete with the same account, so jResultCb must be non-null.
        String msg = this.describeJResult(account, jOrder, cSign, jObj);
        jResultCb.onComplete(account, new CertOperationResult(msg));
    }

    /** 產生新單結果訊息，預設為空字串 */
    public String describeJResult(TradeAccount account, NewOrder jOrder, CertSignature cSign, Object jObj) {
        return "";
    }

    /** 以{@link #describeHResult}產生的訊息回呼改單結果 */
    public void dispatchHResult(TradeAccount account, ModifyOrder hOrder, CertSignature cSign, Object hObj, ICertOperationResultCallback hResultCb) {
        // Same pattern as dispatchJResult, with describeHResult supplying the message for a
        // modified order.
        String msg = this.describeHResult(account, hOrder, cSign, hObj);
        hResultCb.onComplete(account, new CertOperationResult(msg));
    }

    /** 產生改單結果訊息，預設為空字串 */
    public String describeHResult(TradeAccount account, ModifyOrder hOrder, CertSignature cSign, Object hObj) {
        return "";
    }

    /** 取Provider Class Name字串 */
    public String getProviderClassName(CertAuthority authority) {
        // Maps an authority to a fully qualified provider class name; for example, TWCA gives the
        // CATwcaProvider name. Null and any constant not listed fall back to an empty string.
        if (authority == null)
            return "";
        switch (authority) {
            case CHCA:
                return "com.garnebex.djcoretrade.data.cert.CAChcaProvider";
            case TWCA:
                return "com.garnebex.djcoretrade.data.cert.CATwcaProvider";
            case FSCA:
                return "com.garnebex.djcoretrade.data.cert.CAFscaProvider";
        }
        return "";
    }

    /**
     * 顯示CA憑證申請驗證身分之對話框
     *
     * @param context      {@link Context}
     * @param fcallback    CallFlow的呼叫端，{@link ICertOperationCallback}
     * @param certProvider {@link ICertProvider}
     * @param certContext  {@link CertFlowContext}
     * @return 一律為true
     */
    public boolean showApplyDialog(final Context context, final ICertOperationCallback fcallback, final ICertProvider certProvider, final CertFlowContext certContext) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View lo = inflater.inflate(AppResources.LayoutRes.layout_widget_apply_ca_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the back key and outside taps do nothing; only the apply and cancel
        // buttons close the dialog.
        builder.setCancelable(false);
        builder.setMessage("");
        builder.setView(lo);
        final AlertDialog dialog = builder.create();

        // getWindow can return null, hence the check. Keeping the soft keyboard visible lets the
        // user type the ID at once.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(AppResources.DrawableRes.bg_transparent);
        }

        TextView t_titleTextView = (TextView) lo.findViewById(AppResources.IdRes.id_widget_apply_ca_dialog_titleTextView);
        t_titleTextView.setText(fcallback.getCertFlowTitleString(certContext.code));

        EditText t_idEditText = (EditText) lo.findViewById(AppResources.IdRes.id_widget_apply_ca_dialog_idEditText);
        t_idEditText.setHint(AppResources.StringRes.string_widget_ca_hint_pid);
        t_idEditText.setSingleLine();
        t_idEditText.setFocusableInTouchMode(true);
        t_idEditText.setFocusable(true);
        t_idEditText.requestFocus();

        EditText t_pwdEditText = (EditText) lo.findViewById(AppResources.IdRes.id_widget_apply_ca_dialog_passwordEditText);
        t_pwdEditText.setHint(AppResources.StringRes.string_widget_ca_hint_pwd);
        t_pwdEditText.setSingleLine(true);
        t_pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        TextView t_applyTextView = (TextView) lo.findViewById(AppResources.IdRes.id_widget_apply_ca_dialog_applyTextView);

        t_applyTextView.setOnClickListener(createApplyClickListener(context, certProvider, certContext, dialog, t_idEditText, t_pwdEditText));
        // For the EXTEND flow the apply button is relabelled; other flow codes keep the layout's
        // text.
        if (certContext.code == CertFlowContext.FlowCode.EXTEND)
            t_applyTextView.setText(AppResources.StringRes.string_widget_ca_extend);


        TextView t_cancelTextView = (TextView) lo.findViewById(AppResources.IdRes.id_widget_apply_ca_dialog_cancelTextView);
        // The FLOWCALLBACK entry is passed as a plain Object. The cancel listener notifies it only
        // when it is an ICertFlowCallback, so a missing entry or another type is skipped.
        t_cancelTextView.setOnClickListener(createCancelClickListener(fcallback, certProvider, dialog, certContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK)));

        logger.info("<CA>Apply: show apply Dialog");
        // Display is left to the callback; this method never calls show on the dialog itself.
        fcallback.showAlertDialog(dialog);
        return true;
    }

    /**
     * Returns the apply handler. It checks, in order, that the ID is present, that it matches
     * SIGNERID ignoring case, that the password is present, and that it matches PWD exactly. Each
     * failure shows a toast, logs, refocuses the field and leaves the dialog open.
     */
    protected View.OnClickListener createApplyClickListener(final Context context, final ICertProvider certProvider, final CertFlowContext certFlowContext, final AlertDialog verifyUserDataConfirm, final EditText applyIDEditText, final EditText applyPwdEditText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expected values are read from the context at click time. If either is absent,
                // its comparison below fails, because equals and equalsIgnoreCase return false for
                // null.
                String idSigner = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID);
                String pwd = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.PWD);

                // Both inputs are trimmed; for example, a SIGNERID of A123 accepts a typed " a123
                // " as a123. The password is trimmed too but then compared case-sensitively.
                String idIn = applyIDEditText.getText().toString().trim();
                String pwdIn = applyPwdEditText.getText().toString().trim();

                if (DjHelper.isNullOrEmpty(idIn)) {
                    ToastHelper.showMessage(context, ThemeManager.getInstance().getUIText(AppResources.StringRes.string_widget_ca_enter_pid));
                    logger.info("<CA>Apply: no id.");
                    applyIDEditText.requestFocus();
                    return;
                }
                if (!idIn.equalsIgnoreCase(idSigner)) {
                    ToastHelper.showMessage(context, ThemeManager.getInstance().getUIText(AppResources.StringRes.string_widget_ca_error_pid));
                    logger.info("<CA>Apply: id empty.");
                    applyIDEditText.requestFocus();
                    return;
                }
                if (DjHelper.isNullOrEmpty(pwdIn)) {
                    ToastHelper.showMessage(context, ThemeManager.getInstance().getUIText(AppResources.StringRes.string_widget_ca_enter_pwd));
                    logger.info("<CA>Apply: pwd empty.");
                    applyPwdEditText.requestFocus();
                    return;
                }
                if (!pwdIn.equals(pwd)) {
                    ToastHelper.showMessage(context, ThemeManager.getInstance().getUIText(AppResources.StringRes.string_widget_ca_error_pwd));
                    logger.info("<CA>Apply: wrong password.");
                    applyPwdEditText.requestFocus();
                    return;
                }
                logger.info("<CA>Apply: press apply");
                // The dialog is closed and cleanCertCenterCAProcessAcc is called before
                // performFlowContext runs the flow with the same context.
                verifyUserDataConfirm.dismiss();

                certProvider.cleanCertCenterCAProcessAcc();
                certProvider.performFlowContext(certFlowContext, null);
            }
        };
    }

    /**
     * Returns the cancel handler. It closes the dialog and calls cleanCertCenterCAProcessAcc as
     * apply does, then notifies the flow callback of the cancel. When the provider asks for it, it
     * also shows the notice through onShowCustomCertMessage.
     */
    protected View.OnClickListener createCancelClickListener(final ICertOperationCallback fcallback, final ICertProvider certProvider, final AlertDialog verifyUserDataConfirm, final Object certFlowCallbackObject) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("<CA>Apply: press cancel");
                verifyUserDataConfirm.dismiss();

                certProvider.cleanCertCenterCAProcessAcc();

                if (certFlowCallbackObject instanceof ICertFlowCallback) {
                    ICertFlowCallback cFlowCallback = (ICertFlowCallback) certFlowCallbackObject;
                    cFlowCallback.onCertFlowCancel();
                }
                if (certProvider.isShowNoticeMsg()) {
                    String title = ThemeManager.getInstance().getUIText(AppResources.StringRes.messageBoxTitle);
                    String msg = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_widget_ca_notice);
                    fcallback.onShowCustomCertMessage(title, msg, null);
                }
            }
        };
    }

    /**
     * 刪除憑證檔案
     *
     * @param account {@link TradeAccount}
     */
    public void deleteCaFile(TradeAccount account, ICertOperationResultCallback resultCb) {
        // Without a callback there is nowhere to report, so the method only logs and returns, and
        // nothing is deleted.
        if (resultCb == null) {
            logger.error("deleteCaFile：ICertOperationResultCallback為Null");
            return;
        }
        CertOperationResult result = new CertOperationResult();
        // A missing account or missing CA data reports ERR_INTERNAL with the message text and a
        // null account to the callback.
        if (account == null) {
            logger.error("deleteCaFile：{}", "TradeAccount為Null");
            result.mCode = ICertOperationResult.CertResultCode.ERR_INTERNAL;
            result.mMsg = "TradeAccount為Null";
            resultCb.onComplete(null, result);
            return;
        }
        if (account.getCAAccData() == null) {
            logger.error("deleteCaFile：{}", "CAAccData為Null");
            result.mCode = ICertOperationResult.CertResultCode.ERR_INTERNAL;
            result.mMsg = "CAAccData為Null";
            resultCb.onComplete(null, result);
            return;
        }
        File certFileTarget = getCaFile(account);
        boolean isOK = true;
        // A file that does not exist counts as deleted, so isOK stays true; only a failed
        // File.delete reports false. mObj carries this Boolean back with the account.
        if (certFileTarget != null && certFileTarget.exists()) {
            isOK = certFileTarget.delete();
        }
        result.mObj = isOK;
        resultCb.onComplete(account, result);
    }

    /**
     * 判斷憑證存在
     *
     * @param account {@link TradeAccount}
     * @return true:存在、false:不存在
     */
    public boolean isCaExist(TradeAccount account) {
        // False whenever getCaFile returns null, that is, for a null account or missing CA data.
        File certFileTarget = getCaFile(account);
        if (certFileTarget != null && certFileTarget.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the certificate file path for an account: the CA folder for its TSID, then a name
     * made from mCAID, then .info. It returns null only for a null account or missing CA data and
     * does not check that the file exists. deleteCaFile and isCaExist both rely on this path.
     */
    protected File getCaFile(TradeAccount account) {
        File certFileTarget = null;
        if (account == null) {
            logger.warn("getCaFile：TradeAccount為Null");
            return certFileTarget;
        }
        TradeAccount.CAAccountData caAccData = account.getCAAccData();
        if (caAccData == null) {
            logger.warn("getCaFile：CAAccData為Null");
            return certFileTarget;
        }
        // Used as the name only when the encryption below throws; the exception is logged and a
        // path is still returned.
        String pfxFilename = "tempfilename";
        try {
            AesCrypto aes = new AesCrypto();
            String tail = new String(android.util.Base64.decode("TUlNQQ==", 0), Charsets.UTF_8);
            // AesCrypto.encrypt takes mCAID and the string decoded above.
            byte[] fn = aes.encrypt(caAccData.mCAID, tail);
            // Flags 10 combine URL_SAFE (8) and NO_WRAP (2). The text uses - and _ in place of +
            // and / and has no line breaks, so it can serve as a file name.
            pfxFilename = android.util.Base64.encodeToString(fn, 10);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("isCaExist：getUserPFXFilename failed! Exception {}", e.getLocalizedMessage());
        }
        String tsid = account.getTSID();
        String pFullFile = CertCenter.getInstance().getCAFolder(tsid) + File.separator + pfxFilename + ".info";
        certFileTarget = new File(pFullFile);

        return certFileTarget;
    }
}

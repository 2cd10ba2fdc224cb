/*
 * Drives identity confirmation before a certificate operation continues. showApplyDialog reads the
 * ISCONFIRMCAPWD flow flag and opens either a password dialog or a birthday dialog; both build an
 * AlertDialog from a layout, attach the same factory-made apply, cancel, show and dismiss
 * listeners, and show it through DialogTracker. On apply, the trimmed input must be non-empty; the
 * signer's first account then supplies the fields of a CommandRequest passed to checkPWD. The
 * resulting TaskCallback either dismisses the dialog and resumes the flow through the provider, or
 * shows the error with a listener that re-arms the button. A Boolean tag on the apply view blocks
 * double submission, and screenshots are disabled while a dialog is showing.
 */
package com.garnebex.daq.cert;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ca.crypto.lib.CertCryptoLib;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.support.ActivityHelper;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

import djapp.app.xqm.R;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 此類別專門用來處裡證書相關商業邏輯 */
public class UserDataConfirmCertFlow extends CertFlowHandler {
    public final static String TSID = "PSCAP";

    public static final Logger logger = LoggerFactory.getLogger(UserDataConfirmCertFlow.class);

    @Override
    public boolean supportsProvider(CertAuthority ca) {
        return true;
    }


    @Override
    public String getProviderClassName(CertAuthority ca) {
        return "com.garnebex.djcoretrade.data.cert.CAFscaPSCAPProvider";
    }

    @Override
    public String getCaName(CertAuthority ca) {
        return "MDJ01";
    }


    /**
     * Lookup for getFlowTitle; codes not put here, such as INSTALLCOMPLETE, make getFlowTitle
     * return null.
     */
    protected HashMap<FlowCode, String> caAPIsName = new HashMap<FlowCode, String>() {{
        put(FlowCode.APPLY, "applyCert.jsp");
        put(FlowCode.DELETE, "revokeCert.jsp");
        put(FlowCode.EXTEND,"renewCert.jsp");
        put(FlowCode.CHKCASTATUS, "queryCert.jsp");
        put(FlowCode.REGCA,"regcert.jsp");
        put(FlowCode.ACTIVATE,"");
        put(FlowCode.ISFIRSTAPPLY,"queryPassType.jsp");
    }};

    @Override
    public String getFlowTitle(FlowCode code) {
        return caAPIsName.get(code);
    }


    @Override
    public boolean isAvailable() {
        return false;
    }


    @Override
    public Class getProviderClass() {
        return CertCryptoLib.class;
    }

    /**
     * Returns true on both paths after showing a dialog; a missing ISCONFIRMCAPWD entry selects
     * the birthday dialog.
     */
    @Override
    public boolean showApplyDialog(Context context,
                                   ICertOperationCallback callback,
                                   ICertProvider certProvider,
                                   CertFlowContext context1) {
        final Object isConfirmCaPwd = context1.data.get(CertFlowContext.FlowDataKey.ISCONFIRMCAPWD);
        // A present flag value must be a Boolean, or the cast throws; null or false falls through
        // to the birthday dialog.
        boolean confirmCaPwd = isConfirmCaPwd != null && (boolean) isConfirmCaPwd;
        if (confirmCaPwd) {
            showPwdConfirmDialog(context, callback, certProvider, context1);
        } else {
            showBirthdayConfirmDialog(context, callback, certProvider, context1);
        }
        return true;
    }

    private void showPwdConfirmDialog(Context context, final ICertOperationCallback callback,
                                      final ICertProvider certProvider, final CertFlowContext context1) {
        final FrameLayout frame = new FrameLayout(context);
        final ViewGroup.LayoutParams lpwc = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frame.setLayoutParams(lpwc);
        // Inflating with attachToRoot true returns the frame itself, so findViewById below
        // searches the inflated layout through the frame.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_ca_only_pwd_confirm_dlg, frame, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(frame);
        builder.setCancelable(false);
        final AlertDialog verifyUserDataConfirm = builder.create();
        verifyUserDataConfirm.setOnShowListener(createShowListener());
        verifyUserDataConfirm.setCanceledOnTouchOutside(false);
        // This dialog-level call overrides the builder's setCancelable(false), so Back cancels the
        // dialog while outside touches do not.
        verifyUserDataConfirm.setCancelable(true);
        Window window = verifyUserDataConfirm.getWindow();
        if (window != null) {
            // Requests a visible soft keyboard when the window opens, matching the requestFocus on
            // the input below.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        final TextView title = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_title);
        title.setText(callback.getCertFlowTitleString(context1.code));
        final EditText editText = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_ca_pwd_edit);
        editText.addTextChangedListener(new ShadowTextWatcher(editText));
        editText.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener(editText));
        editText.requestFocus();

        final View showPasswordContainer = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_show_password_container);
        final ImageView showPasswordIcon = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_show_password);
        // The icon's tag holds the current show-password state; the toggle listener unboxes it, so
        // it must be set before the first click.
        showPasswordIcon.setTag(false);
        showPasswordContainer.setOnClickListener(createTogglePasswordListener(showPasswordIcon, editText));

        final TextView applyView = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_apply);
        // The apply tag is the in-flight guard read by createApplyClickListener; it must start as
        // a Boolean false or the unboxing cast fails.
        applyView.setTag(false);
        // "C" selects the password-empty message and is sent as the verify type, so the server
        // reads the typed text as a password.
        applyView.setOnClickListener(createApplyClickListener(callback, certProvider, context1, "C", verifyUserDataConfirm, editText));
        final TextView cancelView = dialogView.findViewById(R.id.id_ca_only_pwd_confirm_cancel);
        cancelView.setOnClickListener(createCancelClickListener(callback, certProvider, verifyUserDataConfirm, context1.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK)));
        // Routes a Back-key cancel through the cancel button so both exits run the same cancel
        // handling.
        verifyUserDataConfirm.setOnCancelListener(createCancelListener(cancelView));

        // The dismiss listener re-enables screenshots that the show listener disabled.
        DialogTracker.show(verifyUserDataConfirm, createDismissListener());
    }

    private void showBirthdayConfirmDialog(Context context, final ICertOperationCallback callback, final ICertProvider certProvider, final CertFlowContext context1) {
        FrameLayout frame = new FrameLayout(context);
        ViewGroup.LayoutParams lpwc = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frame.setLayoutParams(lpwc);
        // inflate returns the frame, so the ViewGroup cast holds; the frame becomes the dialog
        // view as in the password dialog.
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_ca_only_birthday_confirm_dlg, frame, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Unlike the password dialog, nothing later overrides this, so Back does not cancel the
        // birthday dialog; the cancel listener fires only on an explicit cancel().
        builder.setCancelable(false);
        final AlertDialog verifyUserDataConfirm = builder.create();
        verifyUserDataConfirm.setOnShowListener(createShowListener());
        Window window = verifyUserDataConfirm.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(R.drawable.bg_transparent);
        }
        TextView title = dialogView.findViewById(R.id.id_ca_only_birthday_confirm_title);
        title.setText(callback.getCertFlowTitleString(context1.code));
        final EditText editText = dialogView.findViewById(R.id.id_ca_only_birthday_confirm_user_birthday_edit);
        editText.addTextChangedListener(new ShadowTextWatcher(editText));
        editText.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener(editText));
        editText.requestFocus();
        View datePickHolder = dialogView.findViewById(R.id.id_ca_only_birthday_confirm_date_pick_holder);
        // The input accepts typing, and the holder offers a date picker that writes the same
        // yyyyMMdd text.
        datePickHolder.setOnClickListener(createBirthdayPickerListener(editText));
        TextView applyView = dialogView.findViewById(R.id.id_ca_only_birthday_confirm_apply);
        applyView.setTag(false);
        // "B" selects the date-empty message and tells the server the text is a birthday in
        // yyyyMMdd form.
        applyView.setOnClickListener(createApplyClickListener(callback, certProvider, context1, "B", verifyUserDataConfirm, editText));
        final TextView cancelView = dialogView.findViewById(R.id.id_ca_only_birthday_confirm_cancel);
        cancelView.setOnClickListener(createCancelClickListener(callback, certProvider, verifyUserDataConfirm, context1.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK)));
        verifyUserDataConfirm.setOnCancelListener(createCancelListener(cancelView));
        DialogTracker.show(verifyUserDataConfirm, createDismissListener());
    }

    /**
     * Opens a themed DatePickerDialog bounded by the system's last-update time and writes the
     * chosen date back into the given field.
     */
    private View.OnClickListener createBirthdayPickerListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Date lastUpdate = SystemStatus.getInstance().getLastUpdate();
                // API 21 and above get the Material dialog theme; older devices fall back to Holo.
                boolean enableMaterialDesign = Build.VERSION.SDK_INT >= 21;
                int theme = enableMaterialDesign ? android.R.style.Theme_Material_Dialog : android.R.style.Theme_Holo_Dialog;
                // 第一個排版是月曆的styles, 第二個排版是格子的styles
                DatePickerDialog datePickerCtrl = new DatePickerDialog(context, theme, getDateSetListener(), DateUtils.getYear(lastUpdate) - 30, 0, 1);

                if (!enableMaterialDesign) {
                    Window window = datePickerCtrl.getWindow();
                    if (window != null) {
                        // Only the Holo path clears the window background, by setting a
                        // transparent ColorDrawable.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                    }
                }
                DatePicker datePicker = datePickerCtrl.getDatePicker();
                // Caps the selectable date at the last-update time, so no date after it can be
                // picked.
                datePicker.setMaxDate(lastUpdate.getTime());
                DialogTracker.show(datePickerCtrl, null);
            }

            private DatePickerDialog.OnDateSetListener getDateSetListener() {
                return new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so adding one turns 0 (January) into 1
                        // before createDate.
                        Date time = DateUtils.createDate(year, monthOfYear + 1, dayOfMonth);
                        // Writes an eight-digit yyyyMMdd string; for example, month 3 and day 5
                        // end in 0305.
                        editText.setText(DateUtils.format2(time, "yyyyMMdd"));
                        editText.requestFocus();
                    }
                };
            }
        };
    }

    /**
     * 按下憑證申請dialog確認申請按鈕事件<br/>
     * 1.確認輸入欄位不為空<br/>
     * 2.呼叫 checkPWD()<br>
     * 3.create CheckPwdMemberTaskCallback<br>
     */
    protected View.OnClickListener createApplyClickListener(final ICertOperationCallback certOperationCallback,
                                                            final ICertProvider certProvider,
                                                            final CertFlowContext certFlowContext,
                                                            final String verifyType,
                                                            final AlertDialog verifyUserDataConfirm,
                                                            final EditText mimaEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("<CA>VerifyUserDataConfirm, click ok.");
                // A true tag means a check is already pending, so repeated taps return here
                // without sending a second request.
                boolean isCheckMima = (boolean) v.getTag();
                if (isCheckMima) return;
                // Set before any work; the empty-input, missing-account and server-error paths
                // each reset it, while success dismisses the dialog instead.
                v.setTag(true);
                // Trimmed first, so whitespace-only input counts as empty.
                String tempPwd = mimaEdit.getText().toString().trim();
                if (tempPwd.isEmpty()) {
                    String emptyMessage = getEmptyMessage();

                    // The title prefers the broker name for PSCAP and falls back to the flow title
                    // when that name is null or empty.
                    final String title = BrokerFilters.getTsName("PSCAP");
                    certOperationCallback.onShowCustomCertMessage(
                            DjHelper.isNullOrEmpty(title) ?
                                    certOperationCallback.getCertFlowTitleString(certFlowContext.code) :
                                    title, emptyMessage, createShowKeyboardListener(mimaEdit, v));
                    return;
                }
                // The signer ID comes from the flow data; it must be a String or the cast throws.
                String signID = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID);

                //透過使用者選取的帳號，取得對應的IDtype
                final String tsid = certProvider.getTSID();
                UserAccountData userAccountData = TradeAuthManager.getInstance2().findAccountInfo(tsid, signID);
                // With no account data the tag is reset and the click ends silently, showing no
                // message.
                if (userAccountData == null || userAccountData.getAccounts().size() == 0) {
                    logger.error("VerifyUserDataConfirmApplyOnClickListener：UIDAccount為Null或AccountList為空");
                    v.setTag(false);
                    return;
                }

                // Only the first account of the signer is used to build the request.
                TradeAccount tradeAccount = userAccountData.getAccounts().get(0);
                AccountType accType = tradeAccount.getAccType();
                // Defaults to "0"; only Stock, Future and Sub replace it with their version code,
                // so other types and a null type send "0".
                String idtype = "0";
                if (accType != null) {
                    switch (accType) {
                        case Stock:
                        case Future:
                        case Sub:
                            idtype = String.valueOf(accType.getVersionCode());
                            break;
                    }
                }
                String branch_id = tradeAccount.getBranchID();
                String user_id = tradeAccount.getAccount();
                String pid = tradeAccount.getPID();

                // The LoginInfo carries only the user ID and TSID for checkPWD.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.mUserID = user_id;
                loginInfo.mTSID = tsid;

                // tempPwd carries either the password or the yyyyMMdd birthday, and verifyType
                // ("C" or "B") distinguishes them.
                CommandRequest commandRequest = new CommandRequest("Trade", idtype, branch_id, user_id, tempPwd, verifyType, pid);
                View.OnClickListener errorMessageButtonOnClickListener = createRefocusListener(mimaEdit, v);
                TaskCallback taskCallback = createCheckPwdCallback(certOperationCallback, certProvider, certFlowContext, verifyUserDataConfirm, errorMessageButtonOnClickListener);
                // The outcome arrives through taskCallback; the apply tag stays true until that
                // callback or the dialog's dismissal resolves it.
                certOperationCallback.checkPWD(loginInfo, commandRequest, taskCallback);
            }

            private String getEmptyMessage() {
                // Compared case-insensitively: "C" gets the password-empty text, and any other
                // type gets the date-empty text.
                return "C".equalsIgnoreCase(verifyType) ?
                        ThemeManager.getInstance().getUIText(R.string.string_widget_ca_apply_ca_capwd_empty) :
                        ThemeManager.getInstance().getUIText(R.string.string_widget_ca_apply_ca_date_empty);
            }
        };
    }

    private DialogInterface.OnShowListener createShowListener() {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                logger.info("VerifyUserDataConfirmOnShowListener:setScreenShotEnable - false");
                // Disables screenshots on the current activity once the dialog is shown, so the
                // typed password or birthday is not captured.
                ActivityHelper.setScreenShotDisabled(FullScreenHelper.getActivity(), true);
            }
        };
    }

    private DialogInterface.OnDismissListener createDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                logger.info("VerifyUserDataConfirmOnDismissListener:setScreenShotEnable - true");
                ActivityHelper.setScreenShotDisabled(FullScreenHelper.getActivity(), false);
            }
        };
    }

    private DialogInterface.OnCancelListener createCancelListener(final TextView cancelView) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // performClick runs the cancel button's listener, which already holds the
                // callback, provider, dialog and flow callback.
                cancelView.performClick();
            }
        };
    }

    /**
     * Attached to the empty-input message: it re-arms the apply button, refocuses the field and
     * toggles the soft keyboard back up.
     */
    private View.OnClickListener createShowKeyboardListener(final EditText mimaEdit, final View v) {
        return new View.OnClickListener() {
            public void onClick(View w) {
                v.setTag(false);
                mimaEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) w.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
    }

    /**
     * @param errorMessageButtonOnClickListener 定義出現錯誤訊息後點擊確認的動作<br/>
     *                                          重設按鈕狀態並出現鍵盤
     */
    private TaskCallback createCheckPwdCallback(final ICertOperationCallback certOperationCallback,
                                                final ICertProvider certProvider,
                                                final CertFlowContext certFlowContext,
                                                final AlertDialog verifyUserDataConfirm,
                                                final View.OnClickListener errorMessageButtonOnClickListener) {
        return new TaskCallback() {
            @Override
            public void onTaskSuccessful(String taskID, String apiName, Object obj) {
                logger.info("<CA>CheckPwdMemberTaskCallback, onTaskSuccessful.");

                // Dismissing first fires the dismiss listener that re-enables screenshots; only
                // then is the CertCenter process account cleared and the same flow context
                // resumed.
                verifyUserDataConfirm.dismiss();
                certProvider.cleanCertCenterCAProcessAcc();
                certProvider.performFlowContext(certFlowContext, null);
            }

            @Override
            public void onTaskError(String taskID, String apiName, String errorCode, String errorMessage) {
                // The message body is the flow title plus "失敗 ", the server message and the code
                // in brackets; code E1 with message x gives "<title>失敗 x [E1]".
                logger.info("<CA>CheckPwdMemberTaskCallback, onTaskError：ErrorCode = {} ErrorMessage = {}", errorCode, errorMessage);
                final String title = BrokerFilters.getTsName("PSCAP");
                certOperationCallback.onShowCustomCertMessage(
                        DjHelper.isNullOrEmpty(title) ?
                                certOperationCallback.getCertFlowTitleString(certFlowContext.code) :
                                title,
                        certOperationCallback.getCertFlowTitleString(certFlowContext.code) + "失敗 " + errorMessage + " [" + errorCode + "]",
                        errorMessageButtonOnClickListener);
            }
        };
    }

    /**
     * Same steps as createShowKeyboardListener, attached instead to the server-error message, so
     * the user can retry after a failed check.
     */
    private View.OnClickListener createRefocusListener(final EditText mimaEdit, final View v) {
        return new View.OnClickListener() {
            public void onClick(View w) {
                v.setTag(false);
                mimaEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) w.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
    }

    /**
     * Registered before the first layout so the watcher can use the field's real width and text
     * size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(final EditText editText) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            /**
             * 版面完成後固定輸入框高度，並在欄位為空時縮小字級讓提示文字放得下
             */
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so pinning the height and changing text sizes do not rerun
                // this setup on later layout passes.
                editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                editText.addTextChangedListener(createTextWatcher());
                // Pinning the measured height keeps the field from growing or shrinking when the
                // watcher switches text sizes.
                editText.getLayoutParams().height = editText.getHeight();
            }

            private TextWatcher createTextWatcher() {
                // Caches the original size before measureFittedTextSize shrinks it, because that
                // method leaves the field at the reduced size.
                final float pxHintTextSizeCache = editText.getTextSize();
                final float pxHintAutoSize = measureFittedTextSize();
                return new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field shows the hint at the fitted size; any text restores the
                        // original size.
                        if (s.length() == 0) {
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxHintAutoSize);
                        } else {
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxHintTextSizeCache);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
            }

            private float measureFittedTextSize() {
                // Usable width is the view width minus its left and right padding.
                int edittextSize = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
                String hintText = editText.getHint().toString();
                float textWidth = editText.getPaint().measureText(hintText);
                // Shrinks one pixel per step until the hint fits; a hint measuring 330 px in a 300
                // px field stops at the first size measuring 300 px or less.
                while (textWidth > edittextSize) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() - 1);
                    textWidth = editText.getPaint().measureText(hintText);
                }
                return editText.getTextSize();
            }
        };
    }

    private View.OnClickListener createTogglePasswordListener(final ImageView showMimaButton, final EditText mimaEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current state; negating it gives the state after this click,
                // which is stored back at the end.
                boolean isShowMima = !(boolean) showMimaButton.getTag();
                int resId;
                TransformationMethod tm;
                // Showing uses HideReturnsTransformationMethod so the characters appear as typed;
                // hiding restores PasswordTransformationMethod.
                if (isShowMima) {
                    resId = com.garnebex.dalnoro.R.drawable.icon_28_f_16;
                    tm = HideReturnsTransformationMethod.getInstance();
                } else {
                    resId = com.garnebex.dalnoro.R.drawable.icon_28_f_15;
                    tm = PasswordTransformationMethod.getInstance();
                }
                showMimaButton.setImageResource(resId);
                showMimaButton.setTag(isShowMima);

                mimaEdit.setTransformationMethod(tm);
                // Puts the cursor back at the end of the text after the transformation changes.
                mimaEdit.setSelection(mimaEdit.getText().toString().length());
                mimaEdit.requestFocus();
            }
        };
    }
}

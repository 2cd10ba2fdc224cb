/*
 * Shows a dialog that asks for a login password and a birthday, checks the password through the
 * cert operation callback's checkPWD, and then passes the outcome on to the certificate flow.
 * showApplyDialog inflates the layout, connects each field and button to a listener factory, and
 * shows the dialog through DialogTracker. The apply listener uses the view tag as a busy flag and
 * builds the request from the first trade account. On success and on error alike, it writes
 * SSOVERIFY, SSOVERIFYDATE and BIRTH into the flow context before asking onCertFlowPrepareData
 * whether to call performFlowContext. While the dialog is showing, screenshots are disabled on the
 * current activity.
 */
package com.garnebex.daq.cert;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.ca.sdk.core.CaLibrary;
import com.garnebex.djappbase.support.ActivityHelper;
import com.garnebex.djappbase.service.TradeAuthManager;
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
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICAInfo;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;

import djapp.app.xqm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirthdayVerifyCertPlugin extends CertFlowHandler {
	/**
	 * This TSID is used for the account lookup and for LoginInfo.mTSID, and CertPluginFactory uses
	 * the same string to select this plugin.
	 */
	public static final String TSID ="KGIAP";

	public static final Logger logger = LoggerFactory.getLogger(BirthdayVerifyCertPlugin.class);

	/**
	 * Holds the API name for each flow code, and getFlowTitle reads it. HashMap.get returns null
	 * for any flow code that was not put here.
	 */
	protected HashMap<CertFlowContext.FlowCode, String> caAPIsName = new HashMap<CertFlowContext.FlowCode, String>() {{
        put(CertFlowContext.FlowCode.APPLY, "CGMS_applyCert");
        put(CertFlowContext.FlowCode.DELETE, "CGMS_revokeCert");
        put(CertFlowContext.FlowCode.EXTEND, "CGMS_renewCert");
        put(CertFlowContext.FlowCode.CHKCASTATUS, "CGMS_queryCert");
        put(CertFlowContext.FlowCode.REGCA, "CGMS_regcert");
        put(CertFlowContext.FlowCode.ACTIVATE, "");
        put(CertFlowContext.FlowCode.ISFIRSTAPPLY, "");
    }};

	@Override
	public Class getProviderClass() {
		return CaLibrary.class;
	}

	@Override
	public String getProviderClassName(CertAuthority authority) {
		return "com.garnebex.djcoretrade.data.cert.CAFscaKGIProvider";
	}

	@Override
	public String getFlowTitle(CertFlowContext.FlowCode flowcode) {
		return caAPIsName.get(flowcode);
	}

	@Override
	public String getCaName(CertAuthority authority) {
		return "APP01";
	}

	@Override
	public boolean supportsProvider(CertAuthority authority) {
		// Returns false whatever authority is passed.
		return false;
	}

	@Override
	public String describeJResult(TradeAccount uidAccount, NewOrder finterResultData, CertSignature info, Object certInfo) {
		// The order and signature arguments are ignored; both describe methods return
		// describeCaInfo's "SeqNO,CommonName" text for the account, or an empty string.
		return describeCaInfo(uidAccount);
	}

	@Override
	public String describeHResult(TradeAccount uidAccount, ModifyOrder modifyPwdResultData, CertSignature info, Object certInfo) {
		return describeCaInfo(uidAccount);
	}

	@Override
	public boolean showApplyDialog(Context context, ICertOperationCallback tradeAuthCallback, ICertProvider certProvider, CertFlowContext certFlowContext) {
		logger.info("showVerifyUserDataConfirm");

		// Because the inflate call attaches to the root, rootView is this wrapper, and every
		// findViewById below searches the inflated layout inside it.
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater= LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.layout_ca_birthday_confirm_dlg, wrapper, true);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(wrapper);
		alertDialogBuilder.setCancelable(false);
		AlertDialog verifyUserDataConfirmDialog = alertDialogBuilder.create();
		verifyUserDataConfirmDialog.setOnShowListener(createShowListener());
		verifyUserDataConfirmDialog.setCanceledOnTouchOutside(false);
		// This dialog-level call comes after create, so it overrides the builder's
		// setCancelable(false). Back press therefore cancels the dialog and reaches the cancel
		// listener, while touches outside the dialog are still ignored.
		verifyUserDataConfirmDialog.setCancelable(true);

		Window window = verifyUserDataConfirmDialog.getWindow();
		if (window != null) {
			// Together with requestFocus on the password field, this opens the keyboard as soon as
			// the dialog appears.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			window.setBackgroundDrawableResource(R.drawable.bg_transparent);
		}

		TextView applyButton;
		TextView cancelButton;

		//初始化AlertDialog
		TextView caBirthdayConfirmTitle = rootView.findViewById(R.id.id_ca_birthday_confirm_title);
		caBirthdayConfirmTitle.setText(tradeAuthCallback.getCertFlowTitleString(certFlowContext.code));

		//初始化輸入欄位與按鈕
		EditText caBirthdayUserMimaEdit = rootView.findViewById(R.id.id_ca_birthday_user_mima_edit);
		caBirthdayUserMimaEdit.addTextChangedListener(new ShadowTextWatcher(caBirthdayUserMimaEdit));
		// The auto-size listener runs once after the first layout, when the field width is known,
		// and shrinks the hint to fit that width.
		caBirthdayUserMimaEdit.getViewTreeObserver().addOnGlobalLayoutListener(createAutoSizeListener(caBirthdayUserMimaEdit));
		caBirthdayUserMimaEdit.requestFocus();

		//顯示輸入密碼的按鈕
		View caBirthdayShowPassWordButtonContainer = rootView.findViewById(R.id.id_ca_birthday_show_password_container);
		ImageView caBirthdayShowPassWordButton = rootView.findViewById(R.id.id_ca_birthday_show_password);
		// The tag holds whether the password is currently visible. The toggle listener unboxes it,
		// so it has to start as false (masked) before any click.
		caBirthdayShowPassWordButton.setTag(false);
		caBirthdayShowPassWordButtonContainer.setOnClickListener(createPasswordToggleListener(caBirthdayShowPassWordButton, caBirthdayUserMimaEdit));

		//輸入使用者生日
		EditText caBirthdayEdit = rootView.findViewById(R.id.id_edit_user_birthday);
		caBirthdayEdit.addTextChangedListener(new ShadowTextWatcher(caBirthdayEdit));
		caBirthdayEdit.getViewTreeObserver().addOnGlobalLayoutListener(createAutoSizeListener(caBirthdayEdit));

		View caBirthdayDatePickerContainer = rootView.findViewById(R.id.id_ca_birthday_date_pick_button_container);
		caBirthdayDatePickerContainer.setOnClickListener(createDatePickerListener(context, caBirthdayEdit));

		//送出按鈕
		applyButton = rootView.findViewById(R.id.id_ca_birthday_confirm_apply_button);
		// False means idle. The apply listener unboxes this tag on every click, so it must be set
		// before the listener can fire.
		applyButton.setTag(false);
		applyButton.setOnClickListener(createApplyClickListener(context, certProvider, certFlowContext, verifyUserDataConfirmDialog, caBirthdayUserMimaEdit, caBirthdayEdit));

		cancelButton = rootView.findViewById(R.id.id_ca_birthday_cancel_button);
		cancelButton.setOnClickListener(createCancelClickListener(tradeAuthCallback, certProvider, verifyUserDataConfirmDialog, certFlowContext.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK)));

		// Back press and other cancels call cancelButton.performClick, so they run the same
		// handling as tapping the cancel button.
		verifyUserDataConfirmDialog.setOnCancelListener(createCancelListener(cancelButton));

		// The dismiss listener turns screenshots back on, undoing what the show listener did.
		DialogTracker.show(verifyUserDataConfirmDialog, createDismissListener());

		return true;
	}

    /**
     * The returned listener rejects an empty password or birthday, picks the signer's first trade
     * account, and sends a password comparison through checkPWD. The result comes back through the
     * TaskCallback built below.
     */
    @Override
    protected View.OnClickListener createApplyClickListener(Context context, ICertProvider certProvider, CertFlowContext certFlowContext, AlertDialog verifyUserDataConfirmDialog, EditText caBirthdayUserMimaEdit, EditText caBirthdayEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先檢查送出狀況，如果前一次送出還沒完成，點了沒作用
                if ((Boolean)view.getTag()) {
                    return;
                }

                logger.info("VerifyUserDataConfirmApplyOnClickListener_onClick");

                // The flag is set before validation. When a field is empty, it is cleared only
                // when the user taps the message via createResetTagListener. Once checkPWD has
                // been sent, it stays true, and both callbacks dismiss the dialog.
                view.setTag(true);

                String userMima = caBirthdayUserMimaEdit.getText().toString().trim();
                // The text is trimmed first, so a password made only of spaces counts as empty.
                if (DjHelper.isNullOrEmpty(userMima)) {
                    //使用者沒輸入密碼
                    String message = ThemeManager.getInstance().getUIText(R.string.string_widget_ca_apply_ca_loginpwd_empty);
                    String title = BrokerFilters.getTsName(certProvider.getTSID());
                    CertCenter.getInstance().getOperationCallback().onShowCustomCertMessage(title, message, createResetTagListener(view));
                    caBirthdayUserMimaEdit.requestFocus();
                    return;
                }

                String userBirthday = caBirthdayEdit.getText().toString().trim();
                if (DjHelper.isNullOrEmpty(userBirthday)) {
                    //使用者沒輸入生日
                    String message = ThemeManager.getInstance().getUIText(R.string.string_widget_ca_apply_ca_date_empty);
                    String title = BrokerFilters.getTsName(certProvider.getTSID());
                    CertCenter.getInstance().getOperationCallback().onShowCustomCertMessage(title, message, createResetTagListener(view));
                    caBirthdayEdit.requestFocus();
                    return;
                }

                // The signer ID comes from the flow context and, together with this plugin's TSID,
                // selects the account record.
                String signerID = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID);
                UserAccountData uidAccount = TradeAuthManager.getInstance().findAccountInfo(BirthdayVerifyCertPlugin.TSID, signerID);
                // With no account info the click ends with no message shown, and the busy tag
                // is cleared so a later click can try again.
                if (uidAccount == null || uidAccount.getAccounts().size() == 0) {
                    logger.error("VerifyUserDataConfirmApplyOnClickListener：UIDAccount為Null或AccountList為空");
                    view.setTag(false);
                    return;
                }
                // Only the first account in the list supplies the branch, account, PID and account
                // type.
                TradeAccount tradeAccount = uidAccount.getAccounts().get(0);
                AccountType accountType = tradeAccount.getAccType();

                // Stock, Future and Sub accounts send their own version code as a string. Any
                // other type, or a null type, sends "0".
                String certAccountType;
                if (accountType != null) {
                    switch (accountType) {
                        case Stock:
                        case Future:
                        case Sub:
                            certAccountType = String.valueOf(accountType.getVersionCode());
                            break;
                        default:
                            certAccountType = "0";
                            break;
                    }
                } else {
                    certAccountType = "0";
                }
                String branchID = tradeAccount.getBranchID();
                String account = tradeAccount.getAccount();
                String pid = tradeAccount.getPID();

                LoginInfo info = new LoginInfo();
                info.mUserID = account;
                info.mTSID = BirthdayVerifyCertPlugin.TSID;
                CommandRequest request = new CommandRequest(
                        "Trade",	//MarketID:字串
                        certAccountType,	//帳號的版號
                        branchID,//BranchID:分行別
                        account,//User帳號
                        userMima,	//User密碼
                        "C",// C(比較密碼)
                        pid); //身分證字號

                TaskCallback taskCallback = createTaskCallback(certProvider, certFlowContext, verifyUserDataConfirmDialog, userBirthday);
                // The dialog stays open with the busy flag set until one of the callback methods
                // runs.
                CertCenter.getInstance().getOperationCallback().checkPWD(info, request, taskCallback);
            }

            private TaskCallback createTaskCallback(ICertProvider certProvider, CertFlowContext certFlowContext, AlertDialog verifyUserDataConfirmDialog, String userBirthday) {
                return new TaskCallback() {
                    @Override
                    public void onTaskSuccessful(String MID, String UID, Object unmarshalledData) {
                        logger.info("MemberTaskCallback_onTaskSuccessful");
                        // Dismissing the dialog also fires the dismiss listener, which turns
                        // screenshots back on.
                        verifyUserDataConfirmDialog.dismiss();
                        certProvider.cleanCertCenterCAProcessAcc();
                        String sDateWithTime = currentTimestamp();
                        String sSSOVerify = "Y|";
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.SSOVERIFY, sSSOVerify);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.SSOVERIFYDATE, sDateWithTime);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.BIRTH, userBirthday);

                        // The flow continues with performFlowContext only when preparation reports
                        // SUCCESS. For any other status this callback does nothing more with the
                        // flow.
                        ICertOperationCallback.CertFlowStatus certFlowStatus = CertCenter.getInstance().getOperationCallback().onCertFlowPrepareData(certProvider, certFlowContext, true);
                        if (certFlowStatus == ICertOperationCallback.CertFlowStatus.SUCCESS) {
                            certProvider.performFlowContext(certFlowContext, null);
                        }
                        // toggleSoftInput flips the soft keyboard that the dialog opened with
                        // SOFT_INPUT_STATE_VISIBLE.
                        InputMethodManager imm = (InputMethodManager) caBirthdayUserMimaEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    }

                    @Override
                    public void onTaskError(String MID, String UID, String errorCode, String errorMessage) {
                        logger.info("MemberTaskCallback_onTaskError：ErrorCode = {} ErrorMessage = {}", errorCode, errorMessage);
                        verifyUserDataConfirmDialog.dismiss();
                        certProvider.cleanCertCenterCAProcessAcc();
                        // The failure is recorded rather than stopping the flow. For example,
                        // errorCode "E1" with errorMessage "bad" gives "N|E1|bad", and the same
                        // prepare-and-perform path follows as on success.
                        String sSSOVerify = String.format("N|%s|%s", errorCode, errorMessage);

                        String sDateWithTime = currentTimestamp();
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.SSOVERIFY, sSSOVerify);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.SSOVERIFYDATE, sDateWithTime);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.BIRTH, userBirthday);

                        ICertOperationCallback.CertFlowStatus certFlowStatus = CertCenter.getInstance().getOperationCallback().onCertFlowPrepareData(certProvider, certFlowContext, true);
                        if (certFlowStatus == ICertOperationCallback.CertFlowStatus.SUCCESS) {
                            certProvider.performFlowContext(certFlowContext, null);
                        }
                        InputMethodManager imm = (InputMethodManager) caBirthdayUserMimaEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    }

                    // Uses the last update time from SystemStatus, not the device clock, formatted
                    // as yyyy/MM/dd HH:mm:ss, so both outcomes stamp SSOVERIFYDATE the same way.
                    private String currentTimestamp() {
                        SimpleDateFormat format = DateUtils.getFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = SystemStatus.getInstance().getLastUpdate();
                        return format.format(date);
                    }
                };
            }
        };
    }

	/**
	 * Used as the action of the empty-field message, so the apply button accepts clicks again only
	 * after the user acknowledges the message.
	 */
	private View.OnClickListener createResetTagListener(View view) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setTag(false);
			}
		};
	}

	/**
	 * Returns an empty string for a null account, for a result other than NOERROR, and for result
	 * data that is not an ICAInfo. Otherwise it returns the sequence number and common name joined
	 * by a comma.
	 */
	private String describeCaInfo(TradeAccount uidAccount) {
		if (uidAccount == null) {
			return "";
		}
		ICertOperationResult result = CertCenter.getInstance().getCertDataForTrade(uidAccount);
		if (result != null && result.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
			Object resultData = result.resultData();
			if (resultData instanceof ICAInfo) {
				ICAInfo caInfo = (ICAInfo) resultData;
				return caInfo.SeqNO() + "," + caInfo.CommonName();
			}
		}
		return "";
	}

    private View.OnClickListener createDatePickerListener(final Context context, final EditText caBirthdayEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date lastSyncTime = SystemStatus.getInstance().getLastUpdate();
                //設定日期起始時間為當年時間減三十歲
                final boolean hasMaterialDesign = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                int themeID = hasMaterialDesign ? android.R.style.Theme_Material_Dialog : android.R.style.Theme_Holo_Dialog;
                // The picker opens at month 0, day 1. DatePicker months start at zero, so this is
                // 1 January of the last update year minus 30.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context,
                        themeID,
                        createDateSetListener(caBirthdayEdit),
                        DateUtils.getYear(lastSyncTime) - 30,
                        0,
                        1
                );
                if (!hasMaterialDesign) {
                    Window window = datePickerDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                DatePicker datePicker = datePickerDialog.getDatePicker();
                // The latest selectable date is the last update time, so no birthday after that
                // moment can be chosen.
                datePicker.setMaxDate(lastSyncTime.getTime());
                DialogTracker.show(datePickerDialog, null);
            }

            private DatePickerDialog.OnDateSetListener createDateSetListener(final EditText caBirthdayEdit) {
                return new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month starts at zero, so 1 is added. For example, month 4,
                        // day 9 becomes createDate(year, 5, 9), written as year followed by
                        // "0509".
                        Date date = DateUtils.createDate(year, monthOfYear + 1, dayOfMonth);
                        String birthday = DateUtils.formatDate(date, "yyyyMMdd");
                        caBirthdayEdit.setText(birthday);
                        // Moves the cursor to the end of the new text.
                        caBirthdayEdit.setSelection(birthday.length());
                        caBirthdayEdit.requestFocus();
                    }
                };
            }
        };
    }

    private View.OnClickListener createPasswordToggleListener(final ImageView caBirthdayShowPassWordButton, final EditText caBirthdayUserMimaEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag holds the current visibility, and flipping it gives the new state. Each
                // state has its own icon and transformation method.
                boolean showPassword = !(Boolean) caBirthdayShowPassWordButton.getTag();
                int res;
                TransformationMethod transformationMethod;
                if (showPassword) {
                    res = com.garnebex.dalnoro.R.drawable.icon_28_f_16;
                    transformationMethod = HideReturnsTransformationMethod.getInstance();
                } else {
                    res = com.garnebex.dalnoro.R.drawable.icon_28_f_15;
                    transformationMethod = PasswordTransformationMethod.getInstance();
                }

                caBirthdayShowPassWordButton.setImageResource(res);
                caBirthdayShowPassWordButton.setTag(showPassword);
                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text.
                caBirthdayUserMimaEdit.setTransformationMethod(transformationMethod);
                int textLen = caBirthdayUserMimaEdit.getText().toString().length();
                caBirthdayUserMimaEdit.setSelection(textLen);
                caBirthdayUserMimaEdit.requestFocus();
            }
        };
    }

    /**
     * Blocks screenshots on the activity returned by FullScreenHelper while the dialog is shown.
     * The dismiss listener below lifts the block.
     */
    private DialogInterface.OnShowListener createShowListener() {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                logger.info("VerifyUserDataConfirmOnShowListener:setScreenShotEnable - false");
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

    private DialogInterface.OnCancelListener createCancelListener(final TextView cancelButton) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.performClick();
            }
        };
    }

    //縮小提示文字以符合欄位寬度，輸入文字後恢復原本字體大小
    private ViewTreeObserver.OnGlobalLayoutListener createAutoSizeListener(final EditText editText) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so this body runs only at the first layout, when
                // the field has a real width for measuring the hint.
                ViewTreeObserver observer = editText.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
                editText.addTextChangedListener(createTextWatcher());
                //自動設定TextEdit大小
                editText.getLayoutParams().height = editText.getHeight();
            }

            private TextWatcher createTextWatcher() {
                // The original size is read before measureHintSize shrinks the text. Swapping
                // these two lines would make the cached value equal to the shrunk hint size.
                final float pxHintTextSizeCache = editText.getTextSize();
                final float pxHintAutoSize = measureHintSize();

                return new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field shows the hint at the shrunk size, and any typed text
                        // goes back to the original size. Until the first change, the field keeps
                        // the size that measureHintSize left.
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

            // Shrinks the text 1px at a time until the hint fits the width inside the padding. For
            // example, a 220px hint in 200px of space at 30px text keeps shrinking until the hint
            // measures 200px or less.
            private float measureHintSize() {
                int spaceWidth = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
                String hint = editText.getHint().toString();
                float hintWidth = editText.getPaint().measureText(hint);
                while (hintWidth > spaceWidth) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() - 1f);
                    hintWidth = editText.getPaint().measureText(hint);
                }
                return editText.getTextSize();
            }
        };
    }
}

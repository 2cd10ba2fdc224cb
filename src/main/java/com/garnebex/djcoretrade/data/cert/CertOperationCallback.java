/*
 * Supplies the default, overridable behaviour that the certificate flow calls back into: it builds
 * the text an order is signed with, resolves the CA server URL and provider class name for a
 * broker and CA type, and turns certificate status results into user prompts. onCertNotify maps a
 * result code to a flow code and dialog text, and a confirmed prompt hands that flow to
 * CertCenter.performCertFlow. The flow then reports back through onCertFlowPrepareData,
 * onCertFlowNotify and onCertFlowError, which build request URLs and drive CertCenter's progress
 * bar and messages. Several UI and cookie hooks are empty or return empty values here, so a
 * subclass decides what they do.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.CustomOrder;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CA自定義動作
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public abstract class CertOperationCallback implements ICertOperationCallback {
    private final Logger logger = LoggerFactory.getLogger(CertOperationCallback.class);


    //region 訊息
    protected String mCertProcessTitle =  "憑證作業" ;          // 憑證標題
    //申請
    protected String mMsgApply = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_apply_hint);
    // These texts are read from ThemeManager by field initializers, so they are resolved once when
    // the instance is constructed; ThemeManager must already be able to answer by then, and later
    // theme changes do not reach an existing instance.
    protected String mTextApply = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_apply_hint_yes);
    protected String mTextApplyNotNow = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_apply_hint_no);
    //展期
    protected String mMsgExtend = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_extend_hint);
    protected String mTextExtend = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_extend_hint_yes);
    protected String mTextExtendNotNow = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_extend_hint_no);

    // Used as the prompt text for the ERR_CAEXPIRED and ERR_CAEXPIRED_EXTEND cases in
    // onCertNotify, and only when the result carries CertStatusData.
    protected String mMsgExpired = "客戶您好，您的行動裝置憑證已過期，請按下方 \"憑證申請\" 或 \"稍後申請\" 鈕進行申請或忽略。";     // 客戶您好，您的行動裝置憑證已過期，請按下方 \"憑證申請\" 或 \"稍後申請\" 鈕進行申請或忽略。
    protected String mMsgExpiredExtend = "客戶您好，您的行動裝置憑證已過期，請按下方 \"憑證展期\" 或 \"稍後展期\" 鈕進行申請或忽略。";      // 客戶您好，您的行動裝置憑證已過期，請按下方 \"憑證展期\" 或 \"稍後展期\" 鈕進行申請或忽略。
    //刪除
    protected String mMsgDelete = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_msg_ca_delete_hint);
    protected String mTextDelete = "憑證刪除";
    protected String mTextReg = "憑證註冊";
    protected String mTextCheck = "憑證檢查";

    // Replaces mMsgApply in the apply prompt when the build info has mEnableCaActivate set.
    protected String mMsgApplyNeedAtivate = "客戶您好，您的裝置需完成憑證申請及開通，才能進行下單，您現在是申請憑證嗎?"; // 申請後啟動訊息
    protected String mTextActivate = "開通憑證";
    protected String mTextActivateNotNow = "稍後開通";
    protected String mMsgActivate = "客戶您好，您的憑證已申請完成，請進行憑證開通程序!";

    //endregion

    protected HashMap<FlowCode, String> caAPIsCHCA = null;
    // Per-CA tables from flow code to API name; they are null in this class and are passed
    // unchanged to the matching URL builder in onCertFlowPrepareData.
    protected HashMap<FlowCode, String> caAPIsTWCA = null;
    protected HashMap<FlowCode, String> caAPIsFSCA = null;
    protected HashMap<FlowCode, String> caAPIsName = null;


    // Resolves the CA server address by finding the broker for tsid in the trade cache, then its
    // CA server setting, then the entry for the CA type. Any missing step yields an empty string
    // rather than null, so callers always get a non-null URL.
    protected String getCAServer(String tsid, CertAuthority types){
        String server = "";
        Broker.CaServerSetting caServerSetting = ServerConfigManager.getCaServer(
                TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tsid));
        if (caServerSetting != null) {
            Broker.CaServerSetting.CaType serverInfo = caServerSetting.findCaType(types);
            if (serverInfo != null) {
                // A null server is replaced by "" on the config entry itself, so the shared broker
                // setting is changed for every later lookup too.
                if (serverInfo.server == null) {
                    serverInfo.server ="";
                }
                server = serverInfo.server;
            }
        }
        return server;
    }

    // Builds the plain text to be signed for an order, chosen by formType. The cast in each branch
    // assumes formType matches the concrete class; a null order or any other form type yields an
    // empty string.
    @Override
    public String onGetProviderSignString(String tsid, CertAuthority types, OrderRequest orderInfo) {
        // Created on each call, so no formatter instance is shared between calls; dates become 14
        // digits from year down to second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String signString = "";
        if (orderInfo == null) {
            logger.error("<CA> orderForm is null.");
        } else if (orderInfo.formType == OrderRequest.FormType.NEW) {
            NewOrder orderForm = (NewOrder) orderInfo;
            // Enum fields that are null become empty values, while price, qty and token are
            // formatted as given, so a null one appears as the text null. s1 takes tradeID and
            // falls back to symbol; s2 takes tradeID2, then symbol2, then "". For example, with
            // tradeID null and symbol "X", the text contains s1=X.
            signString = String.format("acc=%s,s1=%s,s2=%s,bs=%s,bs1=%s,bs2=%s,tt=%s,ot=%s,price=%s,pt=%s," +
                    "cond=%s,qty=%s,tdate=%s,token=%s",
                    orderForm.aid,
                    orderForm.tradeID == null ? orderForm.symbol : orderForm.tradeID,
                    orderForm.tradeID2 == null ? orderForm.symbol2 == null ? "" : orderForm.symbol2 : orderForm.tradeID2,
                    orderForm.bs == null ? "" : orderForm.bs.getName(),
                    orderForm.bs1 == null ? "" : orderForm.bs1.getName(),
                    orderForm.bs2 == null ? "" : orderForm.bs2.getName(),
                    orderForm.tt == null ? "" : orderForm.tt.getVersionCode(),
                    orderForm.ot == null ? "" : orderForm.ot.getVersionCode(),
                    orderForm.price,
                    orderForm.pt == null ? "" : orderForm.pt.getVersionCode(),
                    orderForm.cond == null ? "" : orderForm.cond.getVersionCode(),
                    orderForm.qty,
                    orderForm.tdate != null ? sdf.format(orderForm.tdate) : "",
                    orderForm.token
            );
        } else if (orderInfo.formType == OrderRequest.FormType.MOD) {
            ModifyOrder orderForm = (ModifyOrder) orderInfo;
            // Uses a different key set from new orders: the order key, both trade ids and the
            // order number replace the symbol and buy/sell fields, and missing ids or order number
            // become empty values.
            signString = String.format("acc=%s,key=%s,tt=%s,price=%s,pt=%s,cond=%s,qty=%s,tdate=%s,tradeId1=%s,tradeId2=%s,orderNo=%s,token=%s",
                    orderForm.aid,
                    orderForm.orderKey,
                    orderForm.tt == null ? "" : orderForm.tt.getVersionCode(),
                    orderForm.price,
                    orderForm.pt == null ? "" : orderForm.pt.getVersionCode(),
                    orderForm.cond == null ? "" : orderForm.cond.getVersionCode(),
                    orderForm.qty,
                    orderForm.tdate == null ? "" : sdf.format(orderForm.tdate),
                    orderForm.tradeId1 == null ? "" : orderForm.tradeId1,
                    orderForm.tradeId2 == null ? "" : orderForm.tradeId2,
                    orderForm.orderNo != null ? orderForm.orderNo : "",
                    orderForm.token
            );
        } else if (orderInfo.formType == OrderRequest.FormType.CUS) {
            CustomOrder customOrder = (CustomOrder) orderInfo;
            // Custom orders carry their own pre-built text, which is signed as-is and may be null.
            signString = customOrder.content;
        }
        return signString;
    }

    @Override
    public String onGetPlatFormName() {
        // Fixed platform code reported to the certificate provider.
        return "GP";
    }

    @Override
    public String onGetAppName() {
        return AppContextHolder.getAppBuildInfo().mAppName ;
    }

    @Override
    public String onGetCAAppID(String tsid, CertAuthority types) {
        return AppContextHolder.getAppBuildInfo().getAppIDNoDevice();
    }


    // Picks a title resource per flow code. A null flow code, APPPIN, CHANGEPIN or any other code
    // keeps the generic caMsg_title.
    @Override
    public String getCertFlowTitleString(final FlowCode flowcode) {
        int resKey = ResourceIds.StringRes.caMsg_title;
        if (flowcode != null) {
            switch (flowcode) {
                case APPLY:
                    resKey = ResourceIds.StringRes.caMsg_title_apply;
                    break;
                case EXTEND:
                    resKey = ResourceIds.StringRes.caMsg_title_extend;
                    break;
                case DELETE:
                    resKey = ResourceIds.StringRes.caMsg_title_delete;
                    break;
                case REGCA:
                    resKey = ResourceIds.StringRes.caMsg_title_reg;
                    break;
                case CHKCASTATUS:
                    resKey = ResourceIds.StringRes.caMsg_title_check;
                    break;
                case ACTIVATE:
                    resKey = ResourceIds.StringRes.caMsg_title_activate;
                    break;
                case APPPIN:
                    break;
                case CHANGEPIN:
                    break;
            }
        }

        return ThemeManager.getInstance().getUIText(resKey);
    }


    // Maps a result code to a status text. retcode must not be null, since switching on a null
    // enum throws NullPointerException. ERR_CAEXPIRED and ERR_CAEXPIRED_EXTEND share the expired
    // text, and every unlisted code reads as "no certificate".
    @Override
    public String getCertStatusString(final ICertOperationResult.CertResultCode retcode) {
        int key = ResourceIds.StringRes.ca_no_ca;
        switch (retcode) {
            case NOERROR:
                key = ResourceIds.StringRes.ca_valid;
                break;
            case ERR_CAEXPIRED:
                key = ResourceIds.StringRes.ca_expire;
                break;
            case ERR_CAWILLEXPIRED:
                key = ResourceIds.StringRes.ca_going_expire;
                break;
            case ERR_CAEXPIRED_EXTEND:
                key = ResourceIds.StringRes.ca_expire;
                break;
            case ERR_CANCELED:
                key = ResourceIds.StringRes.ca_cancel;
                break;
            case ERR_CAACTIVATE:
                key = ResourceIds.StringRes.ca_no_activate;
                break;
            default:
                key = ResourceIds.StringRes.ca_no_ca;
                break;
        }
        return ThemeManager.getInstance().getUIText(key);
    }


    // Reacts to a certificate check result. It first works out a flow code, title, message and two
    // button labels; if a flow code was set, it asks the user whether to run that flow. Codes not
    // listed in the switch, such as NOERROR, show nothing.
    @Override
    public void onCertNotify(ICertProvider provider,
                             ICertOperationResult finCOR,
                             TradeAccount tradeAcc,
                             LoginInfo loginInfo,
                             ICertFlowCallback finalcbCertFlow) {

        // The progress bar from the preceding check is closed before any prompt is shown.
        CertCenter.getInstance().dismissProgressBar();
        final CertResultCode retcode = finCOR.resultCode();
        String alertTitle = onGetAppName();
        String alertMsg = "";
        String sLeft = "";
        String sRight = "";
        // tradeAcc is dereferenced here, so it must not be null even for codes that end up showing
        // nothing.
        String sTSName = BrokerFilters.getTsShortName(tradeAcc.getTSID());
        FlowCode flowcode = null;
        final TradeAccount finalTradeAcc = tradeAcc;
        final ICertFlowCallback finalcbCertFlow1 = finalcbCertFlow;
        //申請流程或憑證展期流程
        switch (retcode) {
            case ERR_NOCA: //尚未申請憑證
            case ERR_CANCELED: //憑證已撤銷
            case ERR_CAEXPIRED: //憑證已過期
                alertTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.caMsg_title_apply);
                flowcode = FlowCode.APPLY;
                alertMsg = mMsgApply;

                if (AppContextHolder.getAppBuildInfo().mEnableCaActivate) {
                    alertMsg = mMsgApplyNeedAtivate;
                }

                // The broker short name and display name are put on a line above the message only
                // when a display name is present.
                if ((loginInfo != null) && (!DjHelper.isNullOrEmpty(loginInfo.mDisplayUserName))) {
                    alertMsg = sTSName + loginInfo.mDisplayUserName + "\n" + alertMsg;
                }
                sLeft = mTextApply;
                sRight = mTextApplyNotNow;
                // For an expired certificate with status data, the expired text replaces the apply
                // text and the name line is added again, because alertMsg has just been
                // overwritten.
                if (retcode == CertResultCode.ERR_CAEXPIRED) {
                    final ICertOperationResult.CertStatusData certStatus = (ICertOperationResult.CertStatusData) finCOR.resultData();
                    if (certStatus != null) {
                        SimpleDateFormat DateYMD = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                        String s = DateYMD.format(certStatus.mDateExpire);
                        alertMsg = String.format(mMsgExpired, s);
                        if ((loginInfo != null) && (!DjHelper.isNullOrEmpty(loginInfo.mDisplayUserName))) {
                            alertMsg = sTSName + loginInfo.mDisplayUserName + "\n" + alertMsg;
                        }
                    }
                }
                break;
            case ERR_CAWILLEXPIRED: //憑證將要屆滿
            {
                alertTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_CA_Title_Extend);
                flowcode = FlowCode.EXTEND;
                // mMsgExtend stays the message when the result carries no CertStatusData.
                alertMsg = mMsgExtend;

                sLeft = mTextExtend;
                sRight = mTextExtendNotNow;

                //判斷至少要有憑證
                final ICertOperationResult.CertStatusData certStatus = (ICertOperationResult.CertStatusData) finCOR.resultData();
                if (certStatus != null) {
                    SimpleDateFormat DateYMD = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String s = DateYMD.format(certStatus.mDateExpire);
                    alertMsg = String.format(mMsgExtend, s);
                    if ((loginInfo != null) && (!DjHelper.isNullOrEmpty(loginInfo.mDisplayUserName))) {
                        alertMsg = sTSName + loginInfo.mDisplayUserName + "\n" + alertMsg;
                    }
                }
            }
            break;
            // Unlike the other cases, alertMsg starts as only the name line, so without
            // CertStatusData the prompt shows the name line or an empty message.
            case ERR_CAEXPIRED_EXTEND: // 憑證已過期 可展期
            {
                alertTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.caMsg_title_extend);
                flowcode = FlowCode.EXTEND;
                if ((loginInfo != null) && (!DjHelper.isNullOrEmpty(loginInfo.mDisplayUserName))) {
                    alertMsg = sTSName + loginInfo.mDisplayUserName + "\n";
                }
                sLeft = mTextExtend;
                sRight = mTextExtendNotNow;

                //判斷至少要有憑證
                final ICertOperationResult.CertStatusData certStatus = (ICertOperationResult.CertStatusData) finCOR.resultData();
                if (certStatus != null) {
                    SimpleDateFormat DateYMD = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String s = DateYMD.format(certStatus.mDateExpire);
                    alertMsg = String.format(mMsgExpiredExtend, s);
                    if ((loginInfo != null) && (!DjHelper.isNullOrEmpty(loginInfo.mDisplayUserName))) {
                        alertMsg = sTSName + loginInfo.mDisplayUserName + "\n" + alertMsg;
                    }
                }
            }
            break;
            case ERR_CAACTIVATE: //需要進行憑證開通
                alertTitle = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.caMsg_title_activate);
                flowcode = FlowCode.ACTIVATE;
                sLeft = mTextActivate;
                sRight = mTextActivateNotNow;
                alertMsg = mMsgActivate;
                break;
            // Password and internal errors show an immediate dialog with the result message and
            // code. flowcode stays null, so no flow prompt follows.
            case ERR_CAPWDERROR:
            case ERR_INTERNAL:
                new AlertDialog.Builder(onGetAppActivity())
                        .setTitle(String.format("%s [%s]", finCOR.resultMsg(), finCOR.resultCode()))
                        .setNegativeButton("離開", null)
                        .show();
                break;
        }


        // 只有在 app pwd 都正常時才需要詢問是否要進行 CA 動作, 密碼錯誤與錯誤也要顯示
        if (flowcode != null) {
            final Activity activity = onGetAppActivity();
            final CertFlowContext.FlowCode finalCaFlow = flowcode;
            // Chooses between the overridable custom prompt and a plain AlertDialog. In this class
            // onShowCustomCertNotify is empty, so with the flag off nothing appears unless a
            // subclass overrides it.
            if (!AppConfig.mIsOldXQMStyleCA) {
                onShowCustomCertNotify(alertTitle, alertMsg, sLeft, sRight, new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               CertCenter.getInstance().performCertFlow(finalCaFlow, finalTradeAcc, finalcbCertFlow1);
                                           }
                                       }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flow callback may be null, so cancel checks it before
                                // notifying; onShowCancelMessage runs either way.
                                if (finalcbCertFlow1 != null)
                                    finalcbCertFlow1.onCertFlowCancel();
                                onShowCancelMessage(finCOR);
                            }
                        });
            } else {
                AlertDialog.Builder msgBox = new AlertDialog.Builder(activity);
                msgBox.setTitle(alertTitle);
                msgBox.setMessage(alertMsg);
                // The positive button restarts CertCenter with the chosen flow, account and
                // callback captured in final locals, which is why those copies exist above.
                msgBox.setPositiveButton(sLeft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CertCenter.getInstance().performCertFlow(finalCaFlow, finalTradeAcc, finalcbCertFlow1);
                    }
                });
                msgBox.setNegativeButton(sRight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalcbCertFlow1 != null) finalcbCertFlow1.onCertFlowCancel();
                        onShowCancelMessage(finCOR);
                    }
                });
                AlertDialog dialog = msgBox.create();
                showAlertDialog(dialog);
            }
        }
    }



    // Prepares request data for a flow by looking up the CA server URL and giving it, with that
    // CA's API table, to a builder that fills the context.
    @Override
    public ICertOperationCallback.CertFlowStatus onCertFlowPrepareData(ICertProvider provider,
                                                                       CertFlowContext context,
                                                                       boolean allowInBackgroundNever) {
        String tsid = provider.getTSID();
        CertAuthority types = provider.getCAType();

        String sURL = getCAServer(tsid, types);
        ICertOperationCallback.CertFlowStatus flowStatus = ICertOperationCallback.CertFlowStatus.SUCCESS;

        // Only CHCA, FSCA and TWCA have builders; any other CA type skips preparation and reports
        // SUCCESS. A null CA type throws NullPointerException in the switch.
        switch (types) {
            case CHCA:
                flowStatus = new CAUrlChcaBuilder(sURL, caAPIsCHCA).buildData(tsid, context);
                break;
            case FSCA:
                flowStatus = new CAUrlFscaBuilder(sURL, caAPIsFSCA).buildData(tsid, context);
                break;
            case TWCA:
                flowStatus = new CAUrlTwcaBuilder(sURL, caAPIsTWCA).buildData(tsid, context);
                break;
        }
        return flowStatus;
    }

    // Drives the UI from flow status: BRGIN opens a progress dialog titled by the flow code, END
    // and FAILURE close it, and SUCCESS shows a result message.
    @Override
    public void onCertFlowNotify(final ICertProvider provider, final CertFlowContext context) {
        switch (context.status) {
            case BRGIN:
                String sNotifyMsg = getCertFlowTitleString(context.code);
                CertCenter.getInstance().showProgressbarDialog(sNotifyMsg);
                break;
            case END:
                //hide progress dialog
                CertCenter.getInstance().dismissProgressBar();
                break;
            case SUCCESS:
                ICertCenter ce = CertCenter.getInstance();
                // A flow callback stored in the context selects the overload that receives it; the
                // casts assume the signer id and TSID entries are strings.
                if (context.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK) == null) {
                    ce.showCertMessage(context, new CertOperationResult(),
                            (String) context.data.get(CertFlowContext.FlowDataKey.SIGNERID),
                            (String) context.data.get(CertFlowContext.FlowDataKey.TSID));
                } else {
                    ce.showCertMessage(context, new CertOperationResult(),
                            (String) context.data.get(CertFlowContext.FlowDataKey.SIGNERID),
                            (String) context.data.get(CertFlowContext.FlowDataKey.TSID),
                            (ICertFlowCallback) context.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK));
                }
                break;
            case FAILURE:
                //hide progress dialog
                CertCenter.getInstance().dismissProgressBar();
                break;
        }
    }

    // Closes progress and shows the failure with an empty signer id. A null context is allowed and
    // gives an empty TSID.
    @Override
    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
        ICertCenter ce = CertCenter.getInstance();
        ce.dismissProgressBar();
        ce.showCertMessage(context, result, "", context != null ? (String) context.data.get(CertFlowContext.FlowDataKey.TSID) : "");
    }

    // Asynchronous form of the new-order cookie: it calls the synchronous overload and passes the
    // cookie to the callback in a NOERROR result.
    @Override
    public void getOrderNewCookie(final TradeAccount tradeAcc,
                                  final NewOrder newOrder,
                                  final CertSignature certSignature,
                                  final Object callObj,
                                  final ICertOperationResultCallback callback) {
        // Without a callback the error is only logged and the cookie is never built.
        if (callback == null) {
            logger.error("getOrderNewCookie：CertOperationResultCallback為Null");
        } else {
            final String cookie = getOrderNewCookie(tradeAcc, newOrder, certSignature, callObj);
            callback.onComplete(
                    tradeAcc,
                    new CertOperationResult(cookie)
            );
        }
    }

    @Override
    public void getOrderModCookie(final TradeAccount tradeAcc,
                                  final ModifyOrder modOrder,
                                  final CertSignature certSignature,
                                  final Object callObj,
                                  final ICertOperationResultCallback callback) {
        // Same null-callback handling as the new-order variant.
        if (callback == null) {
            logger.error("getOrderModCookie：CertOperationResultCallback為Null");
        } else {
            final String cookie = getOrderModCookie(tradeAcc, modOrder, certSignature, callObj);
            callback.onComplete(
                    tradeAcc,
                    new CertOperationResult(cookie)
            );
        }
    }


    // Null dialogs are ignored.
    @Override
    public void showAlertDialog(final AlertDialog dlg) {
        if (dlg != null) {
            dlg.show();
        }
    }

    /** 取得下單 Cookie **/
    @Override
    public String getOrderNewCookie(final TradeAccount tradeAcc, final NewOrder orderForm, final CertSignature certSignature, final Object callObj) {
        // Default cookie is empty, so the asynchronous variant delivers "" unless this method is
        // overridden.
        return "";
    }

    /** 取得改單 Cookie **/
    @Override
    public String getOrderModCookie(final TradeAccount tradeAcc, final ModifyOrder orderForm, final CertSignature certSignature, final Object callObj) {
        return "";
    }

    /** 背景 自動動作的憑證流程通知 **/
    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult pair) {

    }
    /** 顯示錯誤 **/
    @Override
    public void onShowCustomCertErrorMessage(String title, String msg, final View.OnClickListener cancelListener ){

    }
    /** 提示訊息 **/
    @Override
    public void onShowCustomCertMessage(String title, String msg, final View.OnClickListener cancelListener ){

    }

    /** 帳號輸入提示訊息1 **/
    @Override
    public void showInputPopup9Dialog(String title, String msg, String tipMsg, final View.OnClickListener yesListener,final String cancel, final View.OnClickListener cancelListener ){

    }
    /** 帳號輸入提示訊息2 **/
    @Override
    public void showInputPopup10Dialog(String title, String msg, final View.OnClickListener yesListener,final String cancel, final View.OnClickListener cancelListener){

    }

    /** 詢問是否申請憑證 **/
    @Override
    public void onShowCustomCertNotify(String title, String msg, String sLeft, String sRight, final View.OnClickListener yesListener, final View.OnClickListener cancelListener ){

    }
    /** 取消憑證流程 **/
    @Override
    public void onShowCancelMessage(ICertOperationResult finCOR){

    }
    /** %customized action 取消申請憑證 **/
    @Override
    public void onCertFlowCancel() {

    }
    /** 客製化檢查使用者密碼 **/
    @Override
    public void checkPWD(LoginInfo loginInfo, CommandRequest request, TaskCallback callback){

    }
    /** 客製化檢查使用者憑證簽章 **/
    @Override
    public void checkCASign(LoginInfo loginInfo, SignatureVerifyRequest request, TaskCallback callback){

    }
    /** 取得ProviderClassName **/
    @Override
    public String onGetProviderClassName(String tsid, CertAuthority types) {
        // Gives the fully qualified provider class name for a CA type. UNDEFINED is logged and,
        // like any unlisted type, yields an empty string; a null type throws in the switch.
        String provider_name = "";
        switch (types) {
            case FSCA:
                provider_name = "com.garnebex.djcoretrade.data.cert.CAFscaProvider";
                break;
            case CHCA:
                provider_name = "com.garnebex.djcoretrade.data.cert.CAChcaProvider";
                break;
            case TWCA:
                provider_name = "com.garnebex.djcoretrade.data.cert.CATwcaProvider";
                break;
            case UNDEFINED:
                logger.error("Undefined CATypeID onGetProviderClassName");
                break;
        }
        return provider_name;
    }

    /** 自定義TSID ImplementClass再加在這 **/
    @Override
    public Class onGetProviderLibClassImpl(String tsid, CertAuthority types) {
        // No library implementation class is supplied by default.
        return null;
    }

}

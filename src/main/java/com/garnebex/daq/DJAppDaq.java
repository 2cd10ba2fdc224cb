/*
 * Sets up the DAQ trading app. initApp sets product build flags and global AppConfig switches,
 * points the certificate gateway at the configured server, and only then runs the base factory's
 * initialization. getServiceOption names the trade systems the app offers. onPostInit installs a
 * CaCertCallback before the base post-init step, so the base step sees it. CaCertCallback answers
 * the certificate (CA) framework: it routes per-trade-system work to the CertFlowHandler that
 * CertPluginFactory returns for a tsId, with a fixed default when no plugin is registered. It
 * resolves accounts through TradeAuthManager and builds its dialogs inside Runnables passed to
 * MainThread.post.
 */
package com.garnebex.daq;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.garnebex.daq.cert.CertPluginFactory;
import com.garnebex.djcore.util.ServerConfigManager;
import com.velrilio.capitalcertlib.CapitalCertManager;
import com.garnebex.djappbase.controller.login.LoginContract;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoreapp.controller.login.LoginViewManager;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.tradeview.TradeViewFactory;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CertOperationCallback;
import com.garnebex.djcoretrade.data.cert.CertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertActivateCallback;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageShadowDialog;

import dj.util.Charsets;

import djapp.app.xqm.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App factory that supplies the DAQ product settings, the login controller and the certificate
 * callback on top of TradeViewFactory.
 */
public class DJAppDaq extends TradeViewFactory {
    private static final Logger logger = LoggerFactory.getLogger(DJAppDaq.class);

    @Override
    public void initApp(Activity activity) throws Exception {
        // The product code is fixed here and is read together with the other mAppBuildInfo fields
        // below once the base initialization runs.
        mAppBuildInfo.mProdID = "DAQ"; // 產品編號(Android)

        mAppBuildInfo.mBrokerID = "";    // 券商

        mAppBuildInfo.mBugSenseApiKey = "YOUR_BUGSENSE_API_KEY";

        // 開啟新側邊欄
        mAppBuildInfo.mEnableNewSidebar = true;

        // 開啟權證報價
        mAppBuildInfo.mEnableWarrantQuote = true;

        // 開啟相關標的
        mAppBuildInfo.mOpenRelateSymbol = true;

        // 顯示相關標的按鈕
        mAppBuildInfo.mShowRelateButton = true;

        // 取消連線環境選擇
        mAppBuildInfo.mCanChooseTradeServer = false;

        // 不強制關閉交易模式
        mAppBuildInfo.mForceDisableTradeMode = false;

        // ###################################################### //
        //
        // 開啟個股頁 HTML 選單
        //
        // ###################################################### //
        AppConfig.mEnableNewSymbolPageHTMLMenu = true;

        // ###################################################### //
        //
        // 啟用下單確認 session
        //
        // ###################################################### //
        AppConfig.mEnableTradeOrderConfirmSession = true;

        // ###################################################### //
        //
        // 開啟交易設定
        //
        // ###################################################### //
        AppConfig.mEnableTradeSetting = true;

        // ###################################################### //
        //
        // 首頁是否強制轉為股票下單頁
        //
        // ###################################################### //
        AppConfig.mIsForceResetToStockOrder = true;

        // ###################################################### //
        //
        // CA 狀態檢查是否顯示錯誤代碼
        //
        // ###################################################### //
        mAppBuildInfo.mIsCACheckStatusShowErrorCode = true;

        // ###################################################### //
        //
        // 是否檢查伺服器回傳之訂單結果
        //
        // ###################################################### //
        mAppBuildInfo.mIsCheckServerResult = true;

        // ###################################################### //
        //
        // 強制關閉海外市場
        //
        // ###################################################### //
        AppConfig.mForceDisableOversea = true;

        // the broker certificate gateway of the app's server settings (config/server_config.json)
        CapitalCertManager.gatewayBaseUrl = ServerConfigManager.getCertGatewayServer();

        // Runs after every flag and the gateway URL are set, so anything the base initialization
        // reads from mAppBuildInfo or AppConfig already holds these values.
        super.initApp(activity);
    }

    @Override
    protected Set<String> getServiceOption() {
        // Builds the set of trade-system SIDs for this app; because it is a HashSet, two systems
        // reporting the same SID would collapse into one entry.
        Set<String> caVendor2 = new HashSet<>();
        caVendor2.add(TradeSystem.SYSTRADE.getSID());
        caVendor2.add(TradeSystem.SYSCAMPUS.getSID());
        caVendor2.add(TradeSystem.PSCAP.getSID());
        caVendor2.add(TradeSystem.TISC.getSID());
        return caVendor2;
    }

    @Override
    protected void onPostInit() {
        // The callback is assigned before super.onPostInit, so the base post-init step works with
        // this CA handler rather than whatever mCertCallback held before.
        mCertCallback = new CaCertCallback();
        super.onPostInit();
    }

    @Override
    public LoginContract createLoginController() {
        // Login UI controller used by this app.
        return new LoginViewManager();
    }

    /**
     * CA核憑裝置 handler,註冊為 CertOperationCallback
     */
    private class CaCertCallback extends CertOperationCallback {

        /**
         * The constructor fills the three vendor maps from flow code to server page: CHCA covers
         * five flows, FSCA adds ACTIVATE and ISFIRSTAPPLY for seven, and TWCA adds ACTIVATE and
         * INSTALLCOMPLETE for seven. A flow missing from a map, for example ISFIRSTAPPLY under
         * TWCA, yields null from a HashMap get.
         */
        CaCertCallback() {
            super();
            caAPIsCHCA = new HashMap<CertFlowContext.FlowCode, String>() {
                {
                    // api flow
                    put(CertFlowContext.FlowCode.APPLY, "CAMgm.aspx");            //申請CA
                    put(CertFlowContext.FlowCode.DELETE, "CAMgm.aspx");            //註銷CA
                    put(CertFlowContext.FlowCode.EXTEND, "CAMgm.aspx");            //展延CA

                    // other
                    put(CertFlowContext.FlowCode.CHKCASTATUS, "CAMgm.aspx");            //查詢CA狀態

                    put(CertFlowContext.FlowCode.REGCA, "CAMgm.aspx");            //CA註冊
                }
            };

            caAPIsFSCA = new HashMap<CertFlowContext.FlowCode, String>() {
                {
                    // api flow
                    put(CertFlowContext.FlowCode.APPLY, "CAMgm.aspx");            //申請CA
                    put(CertFlowContext.FlowCode.DELETE, "CAMgm.aspx");            //註銷CA
                    put(CertFlowContext.FlowCode.EXTEND, "CAMgm.aspx");            //展延CA

                    // other
                    put(CertFlowContext.FlowCode.CHKCASTATUS, "CAMgm.aspx");            //查詢CA狀態

                    put(CertFlowContext.FlowCode.REGCA, "CAMgm.aspx");            //CA註冊

                    put(CertFlowContext.FlowCode.ACTIVATE, "CAMgm.aspx");            //啟用
                    put(CertFlowContext.FlowCode.ISFIRSTAPPLY, "CAMgm.aspx");            //是否新申請
                }
            };

            caAPIsTWCA = new HashMap<CertFlowContext.FlowCode, String>() {
                {
                    // api flow
                    put(CertFlowContext.FlowCode.APPLY, "CAMgm.aspx");            //申請CA
                    put(CertFlowContext.FlowCode.DELETE, "CAMgm.aspx");            //註銷CA
                    put(CertFlowContext.FlowCode.EXTEND, "CAMgm.aspx");            //展延CA

                    // other
                    put(CertFlowContext.FlowCode.CHKCASTATUS, "CAMgm.aspx");            //查詢CA狀態

                    put(CertFlowContext.FlowCode.REGCA, "CAMgm.aspx");            //CA註冊

                    put(CertFlowContext.FlowCode.ACTIVATE, "CAMgm.aspx");            //啟用
                    put(CertFlowContext.FlowCode.INSTALLCOMPLETE, "CAMgm.aspx");              //CA安裝完成通知
                }
            };

            // ###################################################### //
            //
            // CA 流程對應的 Server API 名稱
            //
            // ###################################################### //
            caAPIsName = new HashMap<CertFlowContext.FlowCode, String>() {
                {
                    put(CertFlowContext.FlowCode.APPLY, "CGMS_applyCert");        // 申請
                    put(CertFlowContext.FlowCode.DELETE, "CGMS_revokeCert");      // 註銷
                    put(CertFlowContext.FlowCode.EXTEND, "CGMS_renewCert");       // 更新 CA
                    put(CertFlowContext.FlowCode.CHKCASTATUS, "CGMS_queryCert");  // 查詢CA狀態
                    put(CertFlowContext.FlowCode.REGCA, "CGMS_regcert");          // 憑證註冊

                    put(CertFlowContext.FlowCode.ACTIVATE, "");
                    put(CertFlowContext.FlowCode.ISFIRSTAPPLY, "");
                }

            };

            // Registered once per CaCertCallback instance, so from construction on every switch of
            // the active trade account reaches the matching plugin via the listener below.
            ActiveAccountManager.registerActiveAccountChange(createActiveAccountListener());
        }

        @Override
        protected String getCAServer(String tsId, CertAuthority provider) {
            // Uses the base class's server for this trade system and CA provider; only a null or
            // empty result falls back to the fixed portal URL below.
            String server = super.getCAServer(tsId, provider);
            if (server == null || server.isEmpty()) {
                return "https://203.0.113.10/ctsportal";
            }

            return server;
        }

        /**
         * 取得Activity
         *
         * @return Activity
         */
        @Override
        public Activity onGetAppActivity() {
            // Returns the main activity of the enclosing DJAppDaq, which every dialog in this
            // callback uses as its host.
            return DJAppDaq.this.getMainActivity();
        }

        /**
         * 取得CA的AppID
         *
         * @param tsId    證券商ID
         * @param caPType CA種類
         * @return CA的AppID
         */
        @Override
        public String onGetCAAppID(String tsId, CertAuthority caPType) {
            // Returns the plugin's CA name for this CA type, or an empty string when the trade
            // system has no plugin.
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsId);
            return plugin == null ? "" : plugin.getCaName(caPType);
        }

        /**
         * 取得CA的Provider Class Name
         *
         * @param tsId 證券商ID
         * @return CA的Provider ClassName
         */
        @Override
        public String onGetProviderClassName(String tsId, CertAuthority caPType) {
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsId);
            // Returns null rather than an empty string when no plugin is registered for tsId.
            return plugin == null ? null : plugin.getProviderClassName(caPType);
        }

        /**
         * 取得CA的Provider ClassImpl
         *
         * @return CA的Provider ClassImpl
         */
        @Override
        public Class onGetProviderLibClassImpl(String tsId, CertAuthority caPType) {
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsId);
            // caPType is not passed on: the plugin gives a single provider class for its trade
            // system whatever the CA type.
            return plugin == null ? null : plugin.getProviderClass();
        }


        /**
         * 產生刪除 CA Confirm Dialog
         *
         * @param provider provider
         */
        protected void showDeleteCaConfirm(final ICertProvider provider, final CertFlowContext context){
            // Shows the revoke warning; only the confirm button runs the DELETE flow. Cancel, or
            // dismissing with back (the dialog is cancelable), leaves the flow unstarted, while a
            // touch outside does not dismiss it.
            logger.info("<CA>DeleteCA: show delete confirm dialog.");
            final Activity activity = onGetAppActivity();

            TitleMessageShadowDialog dialog = DialogFactory.getInstance().createTitleMessageShadowDialog(activity);
            // 設定標題與顯示內容
            dialog.setTitle(mTextDelete)
                    .setMessage(mMsgDelete)
                            // 確認鈕: 執行註銷
                            .setMainActionText(R.string.messageBoxConfirm)
                            .setMainActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Starts the pending DELETE flow with a null second argument,
                                    // the same call the apply path makes.
                                    provider.performFlowContext(context, null);
                                    logger.info("<CA>DeleteCA: click delete button");
                                }
                            })
                    .setSubActionText(R.string.messageBoxCancel)
                    .setSubActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logger.info("<CA>DeleteCA: click cancel button");
                            // nothing to do
                        }
                    });

            dialog.getDialog().setCancelable(true);
            dialog.getDialog().setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * 開始流程
         *
         * @param provider provider
         * @param context  context
         * @return CertFlowStatus success, fail, pending for override
         */
        @Override
        public ICertOperationCallback.CertFlowStatus onCertFlowPrepareData(ICertProvider provider, CertFlowContext context, boolean isReenter) {
            // The base check runs first, and a base FAILURE ends the flow here before any dialog
            // or plugin is involved.
            if(super.onCertFlowPrepareData(provider, context, isReenter) == ICertOperationCallback.CertFlowStatus.FAILURE){
                return ICertOperationCallback.CertFlowStatus.FAILURE;
            }

            // Only a first entry (isReenter false) is intercepted. On reentry, or for any other
            // flow code, the method returns SUCCESS. For example, APPLY on first entry with no
            // plugin clears the cached account, starts the flow and returns PENDING, while the
            // same APPLY reentered returns SUCCESS.
            if (!isReenter) {
                if (context.code == CertFlowContext.FlowCode.APPLY || context.code == CertFlowContext.FlowCode.EXTEND) {

                    CertFlowHandler plugin = CertPluginFactory.getPlugin(provider.getTSID());
                    boolean applyDialogShow = false;
                    if (plugin != null) {
                        // The plugin may show its own apply or extend dialog using this callback;
                        // when it reports true, starting the flow is left to that dialog.
                        applyDialogShow = plugin.showApplyDialog(FullScreenHelper.getActivity(), this, provider, context);
                    }

                    // No plugin dialog was shown, so the cached account and password of the flow
                    // are cleared and the flow starts directly.
                    if (!applyDialogShow) {
                        // 移除流程暫存的帳號與密碼
                        provider.cleanCertCenterCAProcessAcc();

                        // 呼叫流程
                        provider.performFlowContext(context, null);
                    }
                    // PENDING is returned whether a plugin dialog was shown or the flow was
                    // started here.
                    return ICertOperationCallback.CertFlowStatus.PENDING;
                }else if(context.code == CertFlowContext.FlowCode.DELETE){
                    // 註銷CA,顯示註銷警告
                    showDeleteCaConfirm(provider, context);
                    return ICertOperationCallback.CertFlowStatus.PENDING;
                }
            }

            return ICertOperationCallback.CertFlowStatus.SUCCESS;
        }

        @Override
        public void onRefreshTradeAccList() {
            // Reloads the trade account list through TradeAccountManager.
            TradeAccountManager.getInstance().refreshAccounts();
        }

        @Override
        public LoginInfo getTradeUserLoginParam(String fullId, String tsId) {
            // Looks up the sub-account for this full id and trade system first, and uses the
            // current login only when none is found.
            LoginInfo info = TradeAuthManager.getInstance().findSubAccount(fullId, tsId);
            if (info == null) {
                info = TradeAuthManager.getInstance().getCurrentLogin();
            }

            return info;
        }

        @Override
        public void setTradeCertPWDVerify(String fullId, String tsId, boolean caCheck) {
            // findTradeAccount takes tsId before fullId, the reverse of this method's parameter
            // order. An unknown account is ignored. Otherwise the password-verify flag is stored
            // and isCheckCAStatus is set to true.
            TradeAccount tradeUser = TradeAuthManager.getInstance().findTradeAccount(tsId, fullId);
            if (tradeUser != null) {
                tradeUser.getCAAccData().mCAPWDVerify = caCheck;
                tradeUser.getCAAccData().isCheckCAStatus = true;
            }
        }

        @Override
        public void checkLocalCA(final TradeAccount tradeAcc, String caPID) {
            // Local certificate check is delegated unchanged to TradeAuthManager.
            TradeAuthManager.getInstance().checkLocalCA(tradeAcc, caPID);
        }

        @Override
        public void checkServerCA(TradeAccount tradeAcc, String userId, String idNo,
                                  String tsId, boolean isGetLocalKey, ICertFlowCallback callback) {
            // Server-side CA status check is delegated to TradeAuthManager, which receives the
            // callback for the result.
            TradeAuthManager.getInstance().checkServerCA(tradeAcc, userId,
                    idNo, tsId, isGetLocalKey, callback);
        }

        @Override
        public String getCertApiName(CertFlowContext.FlowCode flow, String tsId, CertAuthority caType) {
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsId);
            // Returns the plugin's title for the flow rather than an entry from caAPIsName; caType
            // is not used, and the result is an empty string without a plugin.
            return plugin == null ? "" : plugin.getFlowTitle(flow);
        }

        @Override
        public boolean isNeedGetServerStatus(String tsId, CertAuthority caType){
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsId);

            // Server status is fetched only when a plugin exists and that plugin supports this CA
            // type.
            return plugin != null && plugin.supportsProvider(caType);
        }

        @Override
        public void refreshUICAStatus(TradeAccount tradeAccount, ICertOperationResult response) {
            // Passes the CA operation result to TradeAccountManager so the account's CA status
            // display is updated.
            TradeAccountManager.getInstance().onCertOperationResult(tradeAccount, response);
        }

        @Override
        public TradeAccount getTradeAccount(String fullAcc, String tsId) {
            // Same swapped argument order as in setTradeCertPWDVerify: tsId first, then the full
            // account.
            return TradeAuthManager.getInstance().findTradeAccount(tsId, fullAcc);
        }

        @Override
        public void onShowCancelMessage(ICertOperationResult response) {
            // Only two result codes produce a message: ERR_NOCA (the user cancelled a CA apply)
            // and ERR_CAWILLEXPIRED (the user cancelled an extend). Both replace the app-name
            // title with messageBoxTitle, and every other code returns without a dialog.
            String message;
            String title = onGetAppName();
            boolean isShow = true;

            switch (response.resultCode()) {
                case ERR_NOCA:
                    // CA申請, 使用者取消動作
                    title = onGetAppActivity().getResources().getString(R.string.messageBoxTitle);
                    message = onGetAppActivity().getResources().getString(R.string.string_widget_ca_apply_cancel_content);
                    break;
                case ERR_CAWILLEXPIRED:
                    // CA展期, 使用者取消動作
                    title = onGetAppActivity().getResources().getString(R.string.messageBoxTitle);
                    message = onGetAppActivity().getResources().getString(R.string.string_widget_ca_extend_cancel_content);
                    break;
                default:
                    // 其他動作不顯示
                    message = "";
                    isShow = false;
                    break;
            }

            // A hidden case returns here; shown cases go to onShowCustomCertMessage with a null
            // listener.
            if (!isShow) {
                return;
            }

            // call message dialog to show
            onShowCustomCertMessage(title, message, null);
        }

        @Override
        public void checkCASign(LoginInfo user, SignatureVerifyRequest request, TaskCallback callback) {
            // The base implementation runs first, then TradeAuthManager verifies the CA signature
            // with the same request and callback.
            super.checkCASign(user, request, callback);
            TradeAuthManager.getInstance().verifyCASign(user, request, callback);
        }

        @Override
        public void checkPWD(LoginInfo user, CommandRequest request, TaskCallback callback) {
            // Password verification is handed entirely to TradeAuthManager; no base implementation
            // is called here.
            TradeAuthManager.getInstance().verifyPassword(user, request, callback);
        }

        @Override
        public String getOrderNewCookie(TradeAccount tradeAccount, NewOrder order, CertSignature data, Object object) {
            // Synchronous new-order cookie: an empty string for a null account or a trade system
            // without a plugin, otherwise the plugin's describeJResult text.
            if (tradeAccount == null) {
                return "";
            }
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeAccount.getTSID());
            return plugin == null ? "" : plugin.describeJResult(tradeAccount, order, data, object);
        }

        @Override
        public void getOrderNewCookie(TradeAccount tradeAccount, NewOrder order, CertSignature data,
                                      Object object, ICertOperationResultCallback callback) {
            // Asynchronous variant. A null callback is only logged. A null account is reported
            // through the callback as ERR_INTERNAL with a null first argument. When the trade
            // system has no plugin, the method returns without calling the callback.
            if (callback == null) {
                logger.error("getOrderNewCookie：CertOperationResultCallback為Null");
                return;
            }

            if(tradeAccount == null){
                logger.error("getOrderNewCookie：{}", "TradeAccount為Null");
                callback.onComplete(null, new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "TradeAccount為Null", ""));
                return;
            }

            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeAccount.getTSID());
            if(plugin != null) {
                // The plugin receives the callback and reports the cookie result through it.
                plugin.dispatchJResult(tradeAccount, order, data, object, callback);
            }
        }

        @Override
        public String getOrderModCookie(TradeAccount tradeAccount, ModifyOrder order, CertSignature data, Object object) {
            // Modify-order counterpart of getOrderNewCookie, using the plugin's describeHResult.
            if (tradeAccount == null) {
                return "";
            }

            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeAccount.getTSID());
            return plugin == null ? "" : plugin.describeHResult(tradeAccount, order, data, object);
        }

        @Override
        public void getOrderModCookie(TradeAccount tradeAccount, ModifyOrder order, CertSignature data,
                                      Object object, ICertOperationResultCallback callback) {
            // Same null handling as the asynchronous new-order variant, but the work goes to
            // dispatchHResult; without a plugin the callback is not called.
            if (callback == null) {
                logger.error("getOrderModCookie：CertOperationResultCallback為Null");
                return;
            }

            if(tradeAccount == null){
                logger.error("getOrderModCookie：{}", "TradeAccount為Null");
                callback.onComplete(null, new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "TradeAccount為Null", ""));
                return;
            }

            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeAccount.getTSID());
            if(plugin != null) {
                plugin.dispatchHResult(tradeAccount, order, data, object, callback);
            }
        }

        @Override
        public void showAlertDialog(AlertDialog dialog) {
            // A null dialog is ignored; otherwise DialogTracker shows it with a null second
            // argument.
            if (dialog != null) {
                DialogTracker.show(dialog, null);
            }
        }

        @Override
        public String getEncryptUserFullIDForFileName(String fullid){
            // AES-encrypts the full id with a key decoded from a Base64 constant, then
            // Base64-encodes the bytes with URL_SAFE and NO_WRAP, so the text has no '/' or '+'
            // and no line breaks and can serve as a file name.
            AesCrypto aesCrypto = new AesCrypto();
            String key = new String(Base64.decode("TUlNQQ==", Base64.DEFAULT), Charsets.UTF_8);
            byte[] tempID = aesCrypto.encrypt(fullid, key);
            return Base64.encodeToString(tempID, Base64.URL_SAFE | Base64.NO_WRAP);
        }

        // ###################################################### //
        //
        // CA顯示自訂訊息對話框
        //
        // ###################################################### //
        @Override
        public void onShowCustomCertMessage(final String strTitle, final String strMsg,
                                            final View.OnClickListener listener) {
            // The dialog is built and shown inside a Runnable passed to MainThread.post; the final
            // parameters are captured by it. The listener may be null, as when onShowCancelMessage
            // calls this.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    TitleMessageDialog dialog = DialogFactory.getInstance().createTitleMessageDialog(onGetAppActivity());
                    // 設定標題與顯示內容
                    dialog.setTitle(strTitle).setMessage(strMsg)
                            .setConfirmClickListener(listener);
                    dialog.getDialog().setCancelable(true);
                    dialog.getDialog().setCanceledOnTouchOutside(false);
                    dialog.apply();
                }
            });
        }

        // ###################################################### //
        //
        // CA顯示自訂錯誤訊息對話框
        //
        // ###################################################### //
        @Override
        public void onShowCustomCertErrorMessage(String s, final String strMsg,
                                                 final View.OnClickListener listener) {
            // The first parameter is not used: the icon dialog shows only the message and the
            // confirm listener.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    IconMessageDialog dialog = DialogFactory.getInstance().createIconMessageDialog(onGetAppActivity());
                    // 設定顯示內容
                    dialog.setMessage(strMsg)
                            .setConfirmClickListener(listener);

                    dialog.getDialog().setCancelable(true);
                    dialog.getDialog().setCanceledOnTouchOutside(false);
                    dialog.apply();
                }
            });
        }

        @Override
        public void showInputPopup9Dialog(final String title,
                                          final String message,
                                          final String customMainActionText,
                                          final View.OnClickListener mainActionListener,
                                          final String customSubActionText,
                                          final View.OnClickListener subActionListener) {
            // The six arguments are captured by the Runnable passed to MainThread.post, and the
            // dialog is built there.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = onGetAppActivity();
                    TitleMessageShadowDialog dialog = DialogFactory.getInstance().createTitleMessageShadowDialog(activity);

                    // 設定標題與顯示內容
                    dialog.setTitle(title);
                    dialog.setMessage(message);

                    // A non-empty custom label (checked with DjHelper.isNullOrEmpty) sets text and
                    // listener together; a null or empty label sets only the listener and keeps
                    // the dialog's default button text. For example, customMainActionText "Retry"
                    // shows Retry, while null keeps the default label.
                    if (!DjHelper.isNullOrEmpty(customMainActionText)) {
                        dialog.setMainAction(customMainActionText, mainActionListener);
                    } else {
                        dialog.setMainActionClickListener(mainActionListener);
                    }

                    // The secondary button follows the same rule as the main button.
                    if (!DjHelper.isNullOrEmpty(customSubActionText)) {
                        dialog.setSubAction(customSubActionText, subActionListener);
                    } else {
                        dialog.setSubActionClickListener(subActionListener);
                    }

                    dialog.getDialog().setCancelable(true);
                    dialog.getDialog().setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }

        @Override
        public void showInputPopup10Dialog(final String message,
                                           final String customMainActionText,
                                           final View.OnClickListener mainActionListener,
                                           final String customSubActionText,
                                           final View.OnClickListener subActionListener) {

            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // Same button rules as showInputPopup9Dialog, but on an icon dialog that has
                    // no title.
                    IconMessageDialog2 dialog2 = DialogFactory.getInstance().createIconMessageDialog2(onGetAppActivity());
                    // 設定顯示內容
                    dialog2.setMessage(message);

                    if (!DjHelper.isNullOrEmpty(customMainActionText)) {
                        dialog2.setMainAction(customMainActionText, mainActionListener);
                    } else {
                        dialog2.setMainActionClickListener(mainActionListener);
                    }

                    if (!DjHelper.isNullOrEmpty(customSubActionText)) {
                        dialog2.setSubAction(customSubActionText, subActionListener);
                    } else {
                        dialog2.setSubActionClickListener(subActionListener);
                    }

                    dialog2.getDialog().setCancelable(true);
                    dialog2.getDialog().setCanceledOnTouchOutside(false);
                    dialog2.show();
                }
            });
        }

        @Override
        public void onShowCustomCertNotify(final String title,
                                           final String message,
                                           final String customMainActionText,
                                           final String customSubActionText,
                                           final View.OnClickListener mainActionListener,
                                           final View.OnClickListener subActionListener) {
            // Forwards to showInputPopup9Dialog. Note the order: this method takes both labels
            // before both listeners, while the target pairs each label with its listener.
            showInputPopup9Dialog(title, message, customMainActionText, mainActionListener, customSubActionText, subActionListener);
        }

        @Override
        public boolean isUseCAIDasPassword(String tsID) {
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsID);
            // Returns true when the trade system has no plugin, and otherwise whatever the
            // plugin's isAvailable reports.
            return plugin == null || plugin.isAvailable();
        }

        @Override
        public void signData(String tradeId, Object data) {
            // tradeId is used as the plugin key; the data reaches the plugin's onFlowData, and
            // without a plugin nothing happens.
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeId);
            if(plugin != null){
                plugin.onFlowData(data);
            }
        }

        @Override
        public void deleteCaFile(final TradeAccount tradeUser, final ICertOperationResultCallback callback){
            // tradeUser must be non-null because getTSID is called on it. Without a plugin the
            // callback is not invoked.
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeUser.getTSID());
            if(plugin != null) {
                plugin.deleteCaFile(tradeUser, callback);
            }
        }

        @Override
        public boolean isNeedAutoSendOrder(String tsid) {
            // Orders are sent automatically only when a plugin exists and it reports
            // needsVerification.
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tsid);
            return plugin != null && plugin.needsVerification();
        }

        @Override
        public boolean isCaExists(final TradeAccount tradeUser){
            // A null account counts as having no CA; otherwise the plugin decides, and no plugin
            // also gives false.
            if(tradeUser == null){
                return false;
            }
            CertFlowHandler plugin = CertPluginFactory.getPlugin(tradeUser.getTSID());
            return plugin != null && plugin.isCaExist(tradeUser);
        }

        @Override
        public void confirmCaActivate(TradeAccount tradeUser, ICertActivateCallback callback){

        }

        @Override
        public String getCertApiName(CertFlowContext.FlowCode flow) {
            return "";
        }

        @Override
        public void showRealTradeAccountDetail(String fullId, String tsId) {
            // Unlike getTradeUserLoginParam there is no fallback to the current login, so the
            // command may carry a null user object when no sub-account matches.
            LoginInfo loginInfo = TradeAuthManager.getInstance().findSubAccount(fullId, tsId);

            // The account detail screen is requested through CommandBus, with the login info
            // attached as mUserObj.
            UrlCommand command = new UrlCommand(CommandId.SHOW_REAL_TRADE_ACCOUNT_DETAIL);
            command.mUserObj = loginInfo;
            CommandBus.dispatchCommand(command);
        }

        /**
         * 回傳ActiveAccount的ChangeListener, 當使用的TradeAccount切換時通知CA
         */
        private ActiveAccountManager.ActiveAccountChangeListener createActiveAccountListener() {
            // A null target is only logged. Otherwise the newly active account goes to the plugin
            // of its own trade system, and trade systems without a plugin are skipped.
            return new ActiveAccountManager.ActiveAccountChangeListener() {
                @Override
                public void onActiveAccountChanged(TradeAccount target) {
                    if (target == null) {
                        logger.info("CA_ActiveAccountChangeListener：TradeAccount為Null");
                        return;
                    }

                    CertFlowHandler plugin = CertPluginFactory.getPlugin(target.getTSID());
                    if (plugin != null) {
                        plugin.onAccountSelected(target);
                    }
                }
            };
        }
    }
}

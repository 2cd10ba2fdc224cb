/*
 * Connects an Android WebView page to the app's certificate store so the page's JavaScript can
 * read certificate details and request signatures for the logged-in trading account. init stores
 * the host, WebView, config and account in static fields, registers one of two JavaScript
 * interface objects chosen by the model name, and caches the certificate fields in a map.
 * MobileWebApi answers calls that each carry a callback name and replies with
 * callback(code,msg,token,data). CaWebApi takes one JSON message whose "api" key selects a handler
 * and replies with callback(jsonObject). Both reply by posting a javascript: URL to the main
 * thread, and both read the shared static account, WebView and certificate map.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.CustomOrder;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodebilling2.BillingResources.StringRes;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static, so only one bridged WebView and one account are served at a time; init must
 * run before any page call reaches the interfaces.
 */
public class CertWebBridge {
    private static final Logger logger = LoggerFactory.getLogger(CertWebBridge.class);

    private static ModeHost mModeHost;
    private static QueryConfig mModelConfig;
    private static TradeBillingWebController mHostController;
    private static TradeAccount mAcc;

    private static WebView mWebView = null;
    /**
     * Set to true only when init registered an interface (model "1506" or "1901"); loadCertData
     * builds the certificate map only while this is true.
     */
    private static boolean mShouldInject = false;
    /**
     * Certificate fields keyed by the MobileWebApi key names; it is null when there is no account,
     * no CA, no interface, or the store returned nothing, and SignPkcs7 also caches the last
     * signature in it.
     */
    private static HashMap<String, String> mCertDataMap;

    /**
     * The WebView must be stored before the interface objects are built, because the MobileWebApi
     * constructor rewrites that WebView's user agent.
     */
    public static void init(ModeHost host, WebView webView, QueryConfig modelConfig,
                            TradeAccount acc, TradeBillingWebController controller) {
        CertWebBridge.mWebView = webView;
        CertWebBridge.mModeHost = host;
        CertWebBridge.mHostController = controller;
        CertWebBridge.mAcc = acc;
        CertWebBridge.mModelConfig = modelConfig;

        // "1506" exposes MobileWebApi to page script as window.mobile and "1901" exposes CaWebApi
        // as window.CAWebAPIs; any other model name registers nothing and leaves the certificate
        // map null.
        switch (mModelConfig.mModelName) {
            case "1506":
                WebViewReflector.addJsInterface(CertWebBridge.mWebView, new MobileWebApi(), "mobile");
                CertWebBridge.mShouldInject = true;
                break;
            case "1901":
                WebViewReflector.addJsInterface(CertWebBridge.mWebView, new CaWebApi(), "CAWebAPIs");
                CertWebBridge.mShouldInject = true;
                break;
            default:
                break;
        }
        // This call builds the map for both models; the MobileWebApi constructor's own
        // loadCertData runs while mShouldInject is still false, so it only resets the map to null.
        loadCertData();
    }

    /**
     * Destroys the WebView and drops the account and certificate map; the host, config and
     * controller references stay set until the next init.
     */
    public static void release() {
        if (CertWebBridge.mWebView != null) {
            CertWebBridge.mWebView.destroy();
            CertWebBridge.mWebView = null;
        }
        CertWebBridge.mAcc = null;
        if (CertWebBridge.mCertDataMap != null) {
            CertWebBridge.mCertDataMap.clear();
            CertWebBridge.mCertDataMap = null;
        }
    }

    /**
     * Changing the account rebuilds the certificate cache so later page calls see the new
     * account's certificate.
     */
    public static void setAccount(TradeAccount acc) {
        CertWebBridge.mAcc = acc;
        loadCertData();
    }

    /**
     * The map is reset first, so an account without a CA, or a failed lookup, leaves no earlier
     * account's certificate behind.
     */
    private static void loadCertData() {
        CertWebBridge.mCertDataMap = null;
        if (CertWebBridge.mAcc != null &&
                CertWebBridge.mAcc.hasCA() &&
                mShouldInject) {
            ICertOperationResult result = CertCenter.getInstance().getCertData(mAcc);
            if (result == null)
                return;

            CAInfo caInfo = (CAInfo) result.resultData();
            if (caInfo == null)
                return;

            CertWebBridge.mCertDataMap = new HashMap<>();
            // The serial number is stored upper-cased, e.g. "a1b2" becomes "A1B2"; other fields
            // are stored as returned by CAInfo.
            CertWebBridge.mCertDataMap.put(MobileWebApi.SN, caInfo.SeqNO().toUpperCase());
            CertWebBridge.mCertDataMap.put(MobileWebApi.NTB, caInfo.StartTime());
            CertWebBridge.mCertDataMap.put(MobileWebApi.NTA, caInfo.EndTime());
            CertWebBridge.mCertDataMap.put(MobileWebApi.CN, caInfo.CommonName());
            CertWebBridge.mCertDataMap.put(MobileWebApi.ISSDN, caInfo.Issuer());
            CertWebBridge.mCertDataMap.put(MobileWebApi.SUBDN, caInfo.Subject());
            CertWebBridge.mCertDataMap.put(MobileWebApi.CERTFINGER, caInfo.Finger());
            CertWebBridge.mCertDataMap.put(MobileWebApi.CERTB64, caInfo.Cert());
        }
    }

    /**
     * Callback-style API for model "1506"; every method replies through sendToPage even when
     * validation fails, and the codes are strings such as "0" for success and "5001"–"5067" for
     * errors.
     */
    private static class MobileWebApi {
        private static final String VERSION = "version";
        private static final String SIGNATURE = "signature";
        private static final String SN = "sn";
        private static final String NTB = "ntb";
        private static final String NTA = "nta";
        private static final String CN = "cn";
        private static final String ISSDN = "issdn";
        private static final String SUBDN = "subdn";
        private static final String CERTFINGER = "certfinger";
        private static final String CERTB64 = "certb64";

        MobileWebApi() {
            setUserAgent();
            loadCertData();
        }

        /**
         * Appends the OS version and an " inAPP" marker to the existing user agent, e.g.
         * "...Mobile Safari/537.36; Android 13 inAPP", so the page can detect it runs inside the
         * app.
         */
        private void setUserAgent() {
            String standardUserAgent = CertWebBridge.mWebView.getSettings().getUserAgentString();
            String newUserAgent = standardUserAgent + "; Android " + DeviceInfo.getOsVersion() + " inAPP";
            CertWebBridge.mWebView.getSettings().setUserAgentString(newUserAgent);
        }

        /**
         * Reply envelope: starts as success with an empty token and empty data; setError changes
         * only code and message, so any data already put is still sent with the error.
         */
        class ApiResult {
            String code;
            String msg;
            String token;
            JSONObject data;

            ApiResult(String reCode, String reMsg) {
                this.code = reCode;
                this.msg = reMsg;
                this.token = "";
                this.data = new JSONObject();
            }

            void setError(String eCode, String eMsg) {
                this.code = eCode;
                this.msg = eMsg;
            }
        }

        @JavascriptInterface
        public void GetVersion(String callback) {
            // An empty callback sets 5001 but the version is still added, and a JSON failure
            // afterwards replaces the code with 5005.
            ApiResult result = new ApiResult("0", "成功");
            if (DjHelper.isNullOrEmpty(callback)) {
                result.setError("5001", "參數錯誤");
            }
            try {
                result.data.put(VERSION, AppContextHolder.getAppBuildInfo().getVersion());
            } catch (JSONException e) {
                CertWebBridge.logger.error(e.getMessage());
                result.setError("5005", "一般錯誤");
            }
            sendToPage(callback, result.code, result.msg, result.token, result.data);
        }

        /**
         * 取出第一個參數中的 S_CN，與登入帳號比對後回傳快取的憑證資訊
         */
        @JavascriptInterface
        public void SelectSignerEx(String sn, String ntb, String nta,
                                   String cn, String issdn, String subdn,
                                   String certfinger, String certb64, String callback) {
            //檢查憑證 CN 是否與登入帳號相同
            ApiResult result = new ApiResult("0", "成功且具備有效憑證");
            // checkError makes each later stage run only if every earlier stage passed, so the
            // first error code set is the one sent.
            boolean checkError = false;
            String certCN = "";
            try {
                // Percent signs are removed before splitting; for "S_CN=A123,O=X" the split gives
                // ["", "A123,O=X"] and the CN becomes "A123". A null sn throws here and yields
                // 5001.
                String[] parts = sn.replaceAll("%", "").split("S_CN=");
                certCN = parts.length > 1 ? parts[1].split(",")[0] : "";
            } catch (Exception e) {
                CertWebBridge.logger.error(e.getMessage());
                result.setError("5001", "一般錯誤");
                checkError = true;
            }
            // The CN must match the account's PID ignoring case, the account must exist and a
            // callback must be given, otherwise 5005 is returned with empty data.
            if (!checkError && (CertWebBridge.mAcc == null || !certCN.equalsIgnoreCase(CertWebBridge.mAcc.getPID()) ||
                    DjHelper.isNullOrEmpty(callback))) {
                result.setError("5005", "參數錯誤");
                checkError = true;
            }

            //驗證成功後填入憑證資訊
            if (!checkError) {
                try {
                    // A null certificate map makes these reads throw, which lands in the catch
                    // below and reports 5010; fields put before the failure remain in data.
                    result.data.put(SN, CertWebBridge.mCertDataMap.get(SN));
                    result.data.put(NTB, CertWebBridge.mCertDataMap.get(NTB));
                    result.data.put(NTA, CertWebBridge.mCertDataMap.get(NTA));
                    result.data.put(CN, CertWebBridge.mCertDataMap.get(CN));
                    result.data.put(ISSDN, CertWebBridge.mCertDataMap.get(ISSDN));
                    result.data.put(SUBDN, CertWebBridge.mCertDataMap.get(SUBDN));
                    result.data.put(CERTFINGER, CertWebBridge.mCertDataMap.get(CERTFINGER));
                    // All carriage returns and line feeds are stripped so the Base64 certificate
                    // is one line inside the JavaScript string literal.
                    String certb64T = CertWebBridge.mCertDataMap.get(CERTB64).replaceAll("\\r|\\n|\\r\\n", "");
                    result.data.put(CERTB64, certb64T);
                } catch (Exception e) {
                    CertWebBridge.logger.error(e.getMessage());
                    result.setError("5010", "無憑證(未存在有效憑證，請確認憑證狀態正常方可進行競拍作業，謝謝。)");
                }
            }
            sendToPage(callback, result.code, result.msg, result.token, result.data);
        }

        /**
         * 以 PKCS7 簽章第一個參數，回傳簽章與憑證資訊
         */
        @JavascriptInterface
        public void SignPkcs7(String sn, String digest, String callback) {
            ApiResult result = new ApiResult("0", "成功簽章");
            CertSignature cs = null;
            boolean checkError = false;
            if (DjHelper.isNullOrEmpty(callback)) {
                result.setError("5005", "參數錯誤");
                checkError = true;
            }

            if (!checkError) {
                try {
                    // The first argument, not digest, is wrapped in a CustomOrder and signed with
                    // PKCS7 for the current account.
                    CustomOrder order = new CustomOrder(sn);
                    ICertOperationResult r = CertCenter.getInstance().signData(CertWebBridge.mAcc, order, null, CASignType.PKCS7);
                    // A null result object throws a NullPointerException here, which the catch
                    // turns into 5061 like a null signature.
                    cs = (CertSignature) r.resultData();
                    if (cs == null) {
                        result.setError("5061", "簽章失敗");
                        checkError = true;
                    }
                } catch (Exception e) {
                    result.setError("5061", "簽章失敗");
                    checkError = true;
                }
            }

            if (!checkError) {
                try {
                    if (cs != null) {
                        // The signature bytes are decoded with the platform charset, line breaks
                        // removed, and cached in the certificate map so the reply reads it back
                        // with the other fields.
                        String signatureT = new String(cs.signData).replaceAll("\\r|\\n|\\r\\n", "");
                        CertWebBridge.mCertDataMap.put(SIGNATURE, signatureT);
                    }
                    // Writing to or reading from a null certificate map throws, giving 5067 after
                    // a signature was already produced.
                    result.data.put(SIGNATURE, CertWebBridge.mCertDataMap.get(SIGNATURE));
                    result.data.put(SN, CertWebBridge.mCertDataMap.get(SN));
                    result.data.put(NTB, CertWebBridge.mCertDataMap.get(NTB));
                    result.data.put(NTA, CertWebBridge.mCertDataMap.get(NTA));
                    result.data.put(CN, CertWebBridge.mCertDataMap.get(CN));
                    result.data.put(ISSDN, CertWebBridge.mCertDataMap.get(ISSDN));
                    result.data.put(SUBDN, CertWebBridge.mCertDataMap.get(SUBDN));
                    result.data.put(CERTFINGER, CertWebBridge.mCertDataMap.get(CERTFINGER));
                    String certb64T = CertWebBridge.mCertDataMap.get(CERTB64).replaceAll("\\r|\\n|\\r\\n", "");
                    result.data.put(CERTB64, certb64T);
                } catch (Exception e) {
                    CertWebBridge.logger.error(e.getMessage());
                    result.setError("5067", "執行簽章時，尚未指訂憑證");
                }
            }
            sendToPage(callback, result.code, result.msg, result.token, result.data);
        }

        @JavascriptInterface
        public void ResetKey(String callback) {
            // Only checks that a callback was given; no key is touched and success is returned
            // otherwise.
            ApiResult result = new ApiResult("0", "成功");
            if (DjHelper.isNullOrEmpty(callback)) {
                result.setError("5005", "參數錯誤");
            }
            sendToPage(callback, result.code, result.msg, result.token, result.data);
        }

        /**
         * 統一回傳 apiResponse
         * callback(code,msg,token,data)
         */
        private void sendToPage(String callback, String code, String msg, String token, JSONObject data) {
            // code is written unquoted, msg and token in double quotes, and data as a
            // single-quoted string whose backslashes are doubled, so a JSON escape such as \"
            // reaches the page's string unchanged after the JavaScript literal is parsed.
            final String url = "javascript:" + callback + "("
                    + code + ",\"" + msg + "\",\"" + token + "\",'" + data.toString().replaceAll("\\\\", "\\\\\\\\") + "')";
            // JavascriptInterface methods run off the UI thread and WebView calls must happen on
            // the main thread, so the load is posted there.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    WebViewReflector.loadUrl(CertWebBridge.mWebView, url);
                }
            });
        }
    }

    /**
     * Message-style API for model "1901": every request arrives through postMessage as JSON, and
     * replies carry integer codes 0 success, 1 parameter or account error, 2 no certificate, 3
     * invalid certificate, 4 signing failure.
     */
    private static class CaWebApi {
        private int RET_CODE_SUCCESS = 0;
        private int RET_CODE_PARAM_ERROR = 1;
        private int ET_CODE_ACCINFO_ERROR = 1;
        private int RET_CODE_NO_CA = 2;
        private int RET_CODE_INVALID_CA = 3;
        private int RET_CODE_SIGN_FAIL = 4;

        private String RET_DESC_SUCCESS = "成功";
        private String RET_DESC_PARAM_ERROR = "參數錯誤或參數不足";
        private String RET_DESC_NO_CA = "執行簽章時，尚未指定憑證";
        private String RET_DESC_INVALID_CA = "未存在有效憑證，或不可展延，請確認憑證狀態";
        private String RET_DESC_SIGN_FAIL = "簽章失敗";
        private String RET_DESC_ACCINFO_FAIL = "帳號資料錯誤";

        private static final String API_KEY = "api";
        private static final String SIGN = "sign";
        private static final String GET_ID = "getId";
        private static final String GO_LOGIN = "goLogin";
        private static final String GO_BACK = "goBack";
        private static final String GET_VIEWINFO = "getViewInfo";
        private static final String GET_LIBINFO = "getLibInfo";
        private static final String GET_CAINFO = "getCAInfo";

        // Missing keys read as null / "" / 0 instead of throwing
        private class SafeJsonObject extends JSONObject {
            public SafeJsonObject() {
            }

            public SafeJsonObject(String jsonData) throws JSONException {
                super(jsonData);
            }

            @Override
            public Object get(String key) {
                try {
                    return super.get(key);
                } catch (JSONException ex) {
                    return null;
                }
            }

            @Override
            public String getString(String key) throws JSONException {
                // get is called first so a missing key returns "" instead of letting
                // JSONObject.getString throw.
                return get(key) == null ? "" : super.getString(key);
            }

            @Override
            public int getInt(String key) throws JSONException {
                // A missing key gives 0; a present value that cannot be read as an int still
                // throws JSONException.
                return get(key) == null ? 0 : super.getInt(key);
            }
        }

        @JavascriptInterface
        public void postMessage(String jsonStr) {
            try {
                SafeJsonObject postObj = new SafeJsonObject(jsonStr);
                // A missing "api" reads as "" and, like any unknown value, matches no case, so the
                // message is ignored; unparsable JSON is only logged.
                switch (postObj.getString(API_KEY)) {
                    case SIGN:
                        handleSign(jsonStr);
                        break;
                    case GET_ID:
                        handleGetId(jsonStr);
                        break;
                    case GO_LOGIN:
                        showLogoutDialog();
                        break;
                    case GO_BACK:
                        goBack();
                        break;
                    case GET_VIEWINFO:
                        handleGetViewInfo(jsonStr);
                        break;
                    case GET_LIBINFO:
                        handleGetLibInfo(jsonStr);
                        break;
                    case GET_CAINFO:
                        handleGetCAInfo(jsonStr);
                        break;
                }
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        /**
         * Reads idno, tosign, cb, method and getcert, with missing fields defaulting to "" or 0,
         * and passes them on.
         */
        private void handleSign(String jsonStr) {
            try {
                SafeJsonObject obj = new SafeJsonObject(jsonStr);
                String idno = obj.getString("idno");
                String toSign = obj.getString("tosign");
                String cb = obj.getString("cb");
                String method = obj.getString("method");
                int getCert = obj.getInt("getcert");
                signAndReply(idno, toSign, cb, method, getCert);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void signAndReply(String idno, String toSign, String cb, String method, int getCert) {
            // Without a callback name there is no function to reply to, so nothing is sent.
            if (cb.isEmpty())
                return;

            int retCode = RET_CODE_SUCCESS;
            String retDesc = RET_DESC_SUCCESS;
            SafeJsonObject sendObj = new SafeJsonObject();
            try {
                // Each failure below sends only code and desc and returns, so the page gets
                // exactly one reply per request.
                if (idno.isEmpty() || toSign.isEmpty()) {
                    retCode = RET_CODE_PARAM_ERROR;
                    retDesc = RET_DESC_PARAM_ERROR;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                // The certificate is looked up fresh from CertCenter on each call rather than
                // taken from the cached map.
                ICertOperationResult certResult = CertCenter.getInstance().getCertData(CertWebBridge.mAcc);
                if (certResult == null) {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                ICertOperationResult.CertResultCode resultCode = certResult.resultCode();
                if (resultCode == ICertOperationResult.CertResultCode.ERR_NOCA) {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                } else if (resultCode != ICertOperationResult.CertResultCode.NOERROR) {
                    retCode = RET_CODE_INVALID_CA;
                    retDesc = RET_DESC_INVALID_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                CAInfo caInfo = (CAInfo) certResult.resultData();
                if (caInfo != null) {
                    CertSignature cs = null;
                    try {
                        // "P7" in any case selects PKCS7; any other value, including the "" of a
                        // missing method, signs with PKCS1.
                        CASignType signType = CASignType.PKCS1;
                        if (method != null && method.compareToIgnoreCase("P7") == 0) {
                            signType = CASignType.PKCS7;
                        }
                        CustomOrder order = new CustomOrder(toSign);
                        ICertOperationResult r = CertCenter.getInstance().signData(CertWebBridge.mAcc, order, null, signType);
                        cs = (CertSignature) r.resultData();
                    } catch (Exception e) {
                        retCode = RET_CODE_SIGN_FAIL;
                        retDesc = RET_DESC_SIGN_FAIL;
                        sendObj.put("code", retCode);
                        sendObj.put("desc", retDesc);
                        evaluateJs(cb, sendObj);
                        return;
                    }

                    if (cs == null) {
                        retCode = RET_CODE_SIGN_FAIL;
                        retDesc = RET_DESC_SIGN_FAIL;
                        sendObj.put("code", retCode);
                        sendObj.put("desc", retDesc);
                        evaluateJs(cb, sendObj);
                        return;
                    }

                    // The success reply echoes idno and tosign and adds the signature and
                    // certificate with line breaks removed, the upper-cased serial, the common
                    // name and the device IP.
                    sendObj.put("code", RET_CODE_SUCCESS);
                    sendObj.put("desc", RET_DESC_SUCCESS);
                    sendObj.put("idno", idno);
                    sendObj.put("tosign", toSign);
                    sendObj.put("signed", new String(cs.signData).replaceAll("\\r|\\n|\\r\\n", ""));
                    sendObj.put("casno", caInfo.SeqNO().toUpperCase());
                    sendObj.put("cacn", caInfo.CommonName());
                    sendObj.put("clientip", DeviceInfo.getIpAddress2(FullScreenHelper.getActivity()));
                    sendObj.put("cert", caInfo.Cert().replaceAll("\\r|\\n|\\r\\n", ""));
                    evaluateJs(cb, sendObj);
                } else {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                }
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        /**
         * Reads only "cb"; a missing callback becomes "" and is still passed to replyId.
         */
        private void handleGetId(String jsonStr) {
            try {
                SafeJsonObject obj = new SafeJsonObject(jsonStr);
                String cb = obj.getString("cb");
                replyId(cb);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void replyId(String cb) {
            try {
                SafeJsonObject sendObj = new SafeJsonObject();
                int retCode = RET_CODE_SUCCESS;
                String retDesc = RET_DESC_SUCCESS;
                // With no account the reply carries code 1 and the account-error description and
                // no identity fields.
                if (CertWebBridge.mAcc == null) {
                    retCode = ET_CODE_ACCINFO_ERROR;
                    retDesc = RET_DESC_ACCINFO_FAIL;
                } else {
                    sendObj.put("idno", CertWebBridge.mAcc.getPID());
                    sendObj.put("bid", CertWebBridge.mAcc.getBranchID());
                    sendObj.put("acc", CertWebBridge.mAcc.getAID());
                    sendObj.put("extra", "");
                }

                sendObj.put("code", retCode);
                sendObj.put("desc", retDesc);
                evaluateJs(cb, sendObj);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        /**
         * Asks the user to confirm logging out; only OK sends the LOGOUT command to the mode host,
         * Cancel does nothing.
         */
        private void showLogoutDialog() {
            Context context = FullScreenHelper.getActivity();
            MessageBox messageBox = MessageBox.MessageBoxFactory.create(context, true)
                    .setType(MessageBox.MessageType.MB_OKCANCEL)
                    .setMessageResource(StringRes.string_billing_logout_program)
                    .setButtonText(MessageBox.ButtonType.OK, StringRes.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, StringRes.messageBoxCancel)
                    .buildAndShow();
            messageBox.setTitle(context.getString(StringRes.messageWarning));
            messageBox.setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object data) {
                    if (result == MessageBox.DialogResult.IDOK) {
                        try {
                            // Failures from the host while logging out are logged so they do not
                            // escape the dialog callback.
                            CertWebBridge.mModeHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.LOGOUT);
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                }
            });
        }

        private void goBack() {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The WebView is read when the task runs, so a bridge released in the meantime
                    // is skipped, and going back happens only if history exists.
                    WebView webView = CertWebBridge.mWebView;
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        private void handleGetViewInfo(String jsonStr) {
            try {
                SafeJsonObject obj = new SafeJsonObject(jsonStr);
                String cb = obj.getString("cb");
                replyViewInfo(cb);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void replyViewInfo(String cb) {
            try {
                SafeJsonObject sendObj = new SafeJsonObject();
                // -1 for both sizes tells the page no WebView is attached; otherwise the current
                // pixel size is sent.
                int width = -1;
                int height = -1;
                if (CertWebBridge.mWebView != null) {
                    width = CertWebBridge.mWebView.getWidth();
                    height = CertWebBridge.mWebView.getHeight();
                }
                sendObj.put("width", width);
                sendObj.put("height", height);
                evaluateJs(cb, sendObj);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void handleGetLibInfo(String jsonStr) {
            try {
                SafeJsonObject obj = new SafeJsonObject(jsonStr);
                String cb = obj.getString("cb");
                replyLibInfo(cb);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void replyLibInfo(String cb) {
            try {
                SafeJsonObject sendObj = new SafeJsonObject();
                // Always replies with version "1.0"; there are no error fields in this reply.
                sendObj.put("ver", "1.0");
                evaluateJs(cb, sendObj);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        private void handleGetCAInfo(String jsonStr) {
            try {
                SafeJsonObject obj = new SafeJsonObject(jsonStr);
                // idno is read but replyCAInfo receives only the callback, so the certificate
                // returned is always the current account's.
                String idno = obj.getString("idno");
                String cb = obj.getString("cb");
                replyCAInfo(cb);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        /**
         * Runs the same lookup checks as signAndReply and on success returns only the upper-cased
         * serial and the common name.
         */
        private void replyCAInfo(String cb) {
            if (cb.isEmpty())
                return;

            int retCode = RET_CODE_SUCCESS;
            String retDesc = RET_DESC_SUCCESS;
            SafeJsonObject sendObj = new SafeJsonObject();
            try {
                ICertOperationResult certResult = CertCenter.getInstance().getCertData(CertWebBridge.mAcc);
                if (certResult == null) {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                ICertOperationResult.CertResultCode resultCode = certResult.resultCode();
                if (resultCode == ICertOperationResult.CertResultCode.ERR_NOCA) {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                } else if (resultCode != ICertOperationResult.CertResultCode.NOERROR) {
                    retCode = RET_CODE_INVALID_CA;
                    retDesc = RET_DESC_INVALID_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                CAInfo caInfo = (CAInfo) certResult.resultData();
                // A NOERROR result without CAInfo data is reported as no certificate, code 2.
                if (caInfo == null) {
                    retCode = RET_CODE_NO_CA;
                    retDesc = RET_DESC_NO_CA;
                    sendObj.put("code", retCode);
                    sendObj.put("desc", retDesc);
                    evaluateJs(cb, sendObj);
                    return;
                }

                sendObj.put("casno", caInfo.SeqNO().toUpperCase());
                sendObj.put("cacn", caInfo.CommonName());
                sendObj.put("code", retCode);
                sendObj.put("desc", retDesc);
                evaluateJs(cb, sendObj);
            } catch (JSONException ex) {
                logger.error(ex.getMessage());
            }
        }

        /**
         * The JSON object is placed directly as a JavaScript object argument, e.g. cb "onSign"
         * gives javascript:onSign({"code":0,"desc":...}), and posted to the main thread like
         * sendToPage.
         */
        private void evaluateJs(String cb, SafeJsonObject resultObj) {
            final String url = "javascript:" + cb + "(" + resultObj + ")";
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    WebViewReflector.loadUrl(CertWebBridge.mWebView, url);
                }
            });
        }
    }
}

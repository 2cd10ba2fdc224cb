/*
 * Acts as the certificate provider for the "TISC" service, handing signing, certificate reading
 * and deletion to the cert center's operation callback and getting results back asynchronously.
 * Each request carries a CertDataHolder that binds the account to a wrapper callback built by the
 * private factory methods. Those wrappers check the returned holder, cache it per CA ID in
 * mCertDataMap, and turn it into a CertSignature or ICAInfo for the caller's callback. getCAData
 * reuses a cached holder that is ready, and otherwise issues a new sign request whose result fills
 * the cache. A successful delete removes the cache entry, and many interface methods do no work
 * and return null, true or "".
 */
package com.garnebex.djcoretrade.data.cert;

import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode;
import com.garnebex.djcoretrade.data.order2.CertSignature;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode.ERR_INTERNAL;
import static com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode.ERR_NOCA;
import static com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode.NOERROR;

/**
 * FSCA + TISC
 */
public class CAFscaTISCProvider implements ICertProvider {
    public static final Logger logger = LoggerFactory.getLogger(CAFscaTISCProvider.class);
    /**
     * Service ID passed with every sign request, put into every flow context, and returned by
     * getTSID.
     */
    private final static String TSID = "TISC";
    /**
     * Date pattern given to every request holder; CAInfo parses start and end dates with the same
     * 14-digit pattern.
     */
    private final static String CERT_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Cache of certificate holders keyed by the account's CA ID (getCAAccData().mCAID); the sign
     * and get-data wrappers fill it, getCAData reads it, and a successful delete removes the
     * entry.
     */
    private Map<String, CertDataHolder> mCertDataMap = new HashMap<>();


    public CAFscaTISCProvider() {}

    @Override
    public void setTradeAccount(TradeAccount tradeAccount) {
    }

    @Override
    public boolean init(ICertCenter certCenter, String tradeAccount, Class tradeServicesClass) {
        return true;
    }

    @Override
    public void term() {
        // Delegates to resetCAData, which does no work here.
        resetCAData();
    }

    @Override
    public String getTSID() {
        return TSID;
    }

    //------------------------------------------------------------------------------------------
    @Override
    public ICertOperationResult resetCAData() {
        return null;
    }

    @Override
    public ICertOperationResult getCAData(String certID, String certID1, String certPW1) {
        // The string-keyed lookup is unsupported and always fails with ERR_INTERNAL; the
        // TradeAccount overload further down does the real work.
        return new CertOperationResult(ERR_INTERNAL, "不支援");
    }

    @Override
    public ICertOperationResult caActivate(String caID, String caID1, String caID2, String resetPassword, ICertFlowCallback callback) {
        return null;
    }

    @Override
    public ICertOperationResult caApply(TradeAccount tradeAccount, ICertFlowCallback certFlowCallback) {
        // Starts an asynchronous sign request with a fixed plain text and returns null at once.
        // The outcome flows through createSignDataCallback, which builds a CertSignature, and then
        // into the callback below.
        logger.info("caApply");
        ICertOperationResultCallback signDataResultCallback =
                new ICertOperationResultCallback() {
                    @Override
                    public void onComplete(TradeAccount tradeAccount, ICertOperationResult operationResult) {
                        logger.info("caApply_onComplete");
                        // Clears the cert center's cached CA-process account before any result is
                        // reported.
                        cleanCertCenterCAProcessAcc();
                        // Success depends only on the result code, and the converted result data
                        // is not inspected.
                        boolean success = (operationResult.resultCode() == CertResultCode.NOERROR);
                        String pid = tradeAccount.getPID();
                        String caSignerID = tradeAccount.getCAAccData().mCAID;
                        CertFlowContext certFlowContext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.TSID, TSID);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.PID, pid);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.SIGNERID, caSignerID);

                        // The copy lets the displayed code differ from certFlowContext, which
                        // keeps APPLY and is the context handed to onCertFlowError.
                        CertFlowContext displayContext = new CertFlowContext(certFlowContext);
                        if (success) {
                            displayContext.code = CertFlowContext.FlowCode.APPLY;
                        } else {
                            // A failed apply is shown as a certificate-status message rather than
                            // an apply message.
                            displayContext.code = CertFlowContext.FlowCode.CHKCASTATUS;
                        }
                        // The message is shown even when certFlowCallback is null, because the
                        // null check comes after it.
                        CertCenter.getInstance().showCertMessage(displayContext, operationResult, caSignerID, TSID, certFlowCallback);

                        if (certFlowCallback == null) {
                            return;
                        }
                        if (success) {
                            certFlowCallback.onAutomationCertFlowNotify(operationResult);
                        } else {
                            certFlowCallback.onCertFlowError(certFlowContext, operationResult);
                        }
                    }
                };

        // The holder carries the account and the wrapped callback to the operation callback; the
        // wrappers expect the same holder back as the result data.
        CertDataHolder certDataHolder = new CertDataHolder(tradeAccount, createSignDataCallback(signDataResultCallback));
        // Same fixed plain text that getCAData uses, so apply and certificate reading send
        // identical sign requests.
        certDataHolder.setPlainText("getCaDataPlainText");
        certDataHolder.setDateFormatString(CERT_DATE_FORMAT);
        // Result is delivered later through the holder's callback, not through the return value.
        CertCenter.getInstance().getOperationCallback().signData(TSID, certDataHolder);
        return null;
    }

    @Override
    public ICertOperationResult caDelete(TradeAccount tradeAccount, ICertFlowCallback certFlowCallback, boolean isSilence) {
        ICertCenter certCenter = CertCenter.getInstance();

        // Silent mode deletes without confirmation, and its result callback suppresses the
        // on-screen message.
        if (isSilence) {
            certCenter.getOperationCallback().deleteCaFile(tradeAccount, createCaDeleteResultCallback(certFlowCallback, true));
        } else {
            ThemeManager themeManager = ThemeManager.getInstance();
            String title = themeManager.getUIText(ResourceIds.Strings.caMsg_title_delete);
            String content = themeManager.getUIText(ResourceIds.Strings.string_msg_ca_delete_hint);

            // Deletion runs only when the user presses the left button, and that non-silent result
            // does show a message.
            View.OnClickListener leftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    certCenter.getOperationCallback().deleteCaFile(tradeAccount, createCaDeleteResultCallback(certFlowCallback, false));
                }
            };
            View.OnClickListener rightClickListener = null;
            View.OnClickListener middleClickListener = null;
            // Only the left listener is supplied, so the other buttons trigger nothing here.
            certCenter.getOperationCallback().showInputPopup9Dialog(title, content, null, leftClickListener, null, rightClickListener);
        }
        // Returns a default result at once; the deletion outcome arrives later through
        // createCaDeleteResultCallback.
        return new CertOperationResult();
    }

    @Override
    public ICertOperationResult caCheck(TradeAccount tradeAccount, String certID, ICertFlowCallback certFlowCallback, boolean isSilence) {
        logger.info("caCheck");
        ICertCenter certCenter = CertCenter.getInstance();
        ICertOperationCallback operationCallback = certCenter.getOperationCallback();
        String message = operationCallback.getCertFlowTitleString(CertFlowContext.FlowCode.CHKCASTATUS);
        // With no certificate on the device, it notifies ERR_NOCA along with the account's login
        // parameters and shows no progress dialog.
        if (!operationCallback.isCaExists(tradeAccount)) {
            operationCallback.onCertNotify(null, new CertOperationResult(CertResultCode.ERR_NOCA, ""), tradeAccount, operationCallback.getTradeUserLoginParam(tradeAccount.getTSID(), tradeAccount.getPID()), null);
        } else {
            certCenter.showProgressbarDialog(message);
            // Fetching the data refreshes the holder cache as a side effect, and the callback only
            // closes the progress bar.
            getCAData(tradeAccount, new ICertOperationResultCallback() {
                @Override
                public void onComplete(TradeAccount account, ICertOperationResult operationResult) {
                    certCenter.dismissProgressBar();
                }
            });
        }
        return null;
    }

    @Override
    public boolean isShowNoticeMsg() {
        // Always false.
        return false;
    }

    @Override
    public ICertOperationResult signData(String signData, String caPwd1, String caPwd2, String reserved1, CASignType signType) {
        // The synchronous signing variants do no work and return null; callers must use the
        // callback-based signData.
        return null;
    }

    @Override
    public CertSignature signData2(String plainText, String dateFormatString, CASignType caReserved3) {
        return null;
    }

    @Override
    public void signData(TradeAccount tradeAccount, String plainText, CASignType reserved2, ICertOperationResultCallback signDataResultCallback) {
        // Asynchronous signing of the caller's text; the caller receives a CertSignature through
        // createSignDataCallback.
        logger.info("signData");
        CertDataHolder certDataHolder = new CertDataHolder(tradeAccount, createSignDataCallback(signDataResultCallback));
        certDataHolder.setPlainText(plainText);
        certDataHolder.setDateFormatString(CERT_DATE_FORMAT);
        CertCenter.getInstance().getOperationCallback().signData(TSID, certDataHolder);
    }

    @Override
    public void cleanCertCenterCAProcessAcc() {
        // Shared by caApply's completion path to drop the cert center's cached CA-process account.
        CertCenter.getInstance().cleanCatchCAProcessAcc();
    }

    @Override
    public CertAuthority getCAType() {
        // Reports the FSCA authority even though requests go out under the TISC service ID.
        return CertAuthority.FSCA;
    }

    //------------------------------------------------------------------------------------------
    public static class CertDataHolder {
        /**
         * Gate for reuse: createCAInfo and getCAData's reuse path both require true, and only
         * setDataReady changes it.
         */
        private boolean mIsDataReady = false;
        /**
         * Every string field starts as "" and every setter maps null to "", so the getters never
         * return null.
         */
        private String mPlainText = "";
        private String mDateFormatString = "";
        /**
         * Signature text; the sign wrapper encodes it as US-ASCII bytes into
         * CertSignature.signData.
         */
        private String mSignText = "";
        private String mCertCN = "";
        private String mSerialNo = "";
        /**
         * Certificate text; it feeds both CertSignature.cert and the CAInfo CERT entry.
         */
        private String mCertString = "";
        /**
         * Start and end date strings go into the STARTTIME and ENDTIME entries, which CAInfo
         * parses with the 14-digit pattern.
         */
        private String mStartDate = "";
        private String mEndDate = "";
        private String mIssdn = "";
        /**
         * createCAInfo does not copy this into the CAInfo map.
         */
        private String mSubdn = "";
        private String mFinger = "";

        private TradeAccount mTradeAccount;
        /**
         * Set to a wrapper from createSignDataCallback or createGetCaDataCallback, and exposed
         * through getCertOperationResultCallback.
         */
        private ICertOperationResultCallback mCertOperationResultCallback;

        public CertDataHolder(TradeAccount tradeAccount, ICertOperationResultCallback certOperationResultCallback) {
            mTradeAccount = tradeAccount;
            mCertOperationResultCallback = certOperationResultCallback;
        }


        public void setDataReady(boolean dataReady) {
            mIsDataReady = dataReady;
        }

        public boolean isDataReady() {
            return mIsDataReady;
        }

        public TradeAccount getTradeAccount() {
            return mTradeAccount;
        }

        public ICertOperationResultCallback getCertOperationResultCallback() {
            return mCertOperationResultCallback;
        }


        public void setPlainText(String plainText) {
            mPlainText = null == plainText ? "" : plainText;
        }

        public String getPlainText() {
            return mPlainText;
        }

        public void setDateFormatString(String dateFormatString) {
            mDateFormatString = null == dateFormatString ? "" : dateFormatString;
        }

        public String getDateFormatString() {
            return mDateFormatString;
        }

        public void setSignText(String signText) {
            mSignText = signText == null ? "" : signText;
        }

        public String getSignText() {
            return mSignText;
        }

        public void setCertCN(String certCN) {
            mCertCN = certCN == null ? "" : certCN;
        }

        public String getCertCN() {
            return mCertCN;
        }

        public void setSerialNo(String serialNo) {
            mSerialNo = serialNo == null ? "" : serialNo;
        }

        public String getSerialNo() {
            return mSerialNo;
        }

        public void setCertString(String certString) {
            mCertString = certString == null ? "" : certString;
        }

        public String getCertString() {
            return mCertString;
        }

        public void setStartDate(String startDate) {
            mStartDate = startDate == null ? "" : startDate;
        }

        public String getStartDate() {
            return mStartDate;
        }

        public void setEndDate(String endDate) {
            mEndDate = endDate == null ? "" : endDate;
        }

        public String getEndDate() {
            return mEndDate;
        }

        public void setIssdn(String issdn) {
            mIssdn = issdn == null ? "" : issdn;
        }

        public String getIssdn() {
            return mIssdn;
        }

        public void setSubdn(String subdn) {
            mSubdn = subdn == null ? "" : subdn;
        }

        public String getSubdn() {
            return mSubdn;
        }

        public void setFinger(String finger) {
            mFinger = finger == null ? "" : finger;
        }

        public String getFinger() {
            return mFinger;
        }
    }


    //==========================================================================================
    // Return Value And Data
    //==========================================================================================
    private ICertOperationResultCallback createGetCaDataCallback(ICertOperationResultCallback originalCallback) {
        // Error results pass through unchanged. A success must carry a ready CertDataHolder,
        // otherwise the caller gets ERR_INTERNAL. A good result is cached and the caller receives
        // NOERROR with a CAInfo.
        ICertOperationResultCallback getCADataResultCallback =
                new ICertOperationResultCallback() {
                    @Override
                    public void onComplete(TradeAccount tradeAccount, ICertOperationResult operationResult) {
                        logger.info("GetCaDataCallback_onComplete");
                        if (operationResult.resultCode() != NOERROR) {
                            originalCallback.onComplete(tradeAccount, operationResult);
                            return;
                        }
                        Object resultData = operationResult.resultData();
                        // instanceof is also false for null, so a missing result counts as a
                        // parameter error.
                        if (!(resultData instanceof CertDataHolder)) {
                            logger.error("GetCaDataCallback_onComplete：{}", "resultData參數錯誤");
                            originalCallback.onComplete(tradeAccount, new CertOperationResult(ERR_INTERNAL, "resultData參數錯誤"));
                            return;
                        }
                        CertDataHolder certDataHolder = (CertDataHolder) resultData;
                        ICAInfo caInfo = createCAInfo(certDataHolder);
                        // createCAInfo returns null for a holder that is not ready.
                        if (null == caInfo) {
                            logger.error("GetCaDataCallback_onComplete：{}", "無法正常建立CAInfo");
                            originalCallback.onComplete(tradeAccount, new CertOperationResult(ERR_INTERNAL, "無法正常建立CAInfo"));
                            return;
                        }
                        TradeAccount.CAAccountData caAccountData = tradeAccount.getCAAccData();
                        // Caching happens only after the CAInfo is built, so a holder that is not
                        // ready never enters the cache through this path.
                        mCertDataMap.put(caAccountData.mCAID, certDataHolder);
                        ICertOperationResult tempCertOperationResult = new CertOperationResult(CertResultCode.NOERROR, "", caInfo);
                        originalCallback.onComplete(tradeAccount, tempCertOperationResult);
                    }
                };
        return getCADataResultCallback;
    }

    private ICertOperationResultCallback createSignDataCallback(ICertOperationResultCallback originalCallback) {
        // Like the get-data wrapper, it passes errors through and rejects non-holder data, but it
        // caches without checking readiness.
        ICertOperationResultCallback signDataResultCallback =
                new ICertOperationResultCallback() {
                    @Override
                    public void onComplete(TradeAccount tradeAccount, ICertOperationResult operationResult) {
                        logger.info("SignDataCallback_onComplete");
                        if (operationResult.resultCode() != NOERROR) {
                            originalCallback.onComplete(tradeAccount, operationResult);
                            return;
                        }
                        Object resultData = operationResult.resultData();
                        if (!(resultData instanceof CertDataHolder)) {
                            logger.error("SignDataCallback_onComplete：{}", "resultData參數錯誤");
                            originalCallback.onComplete(tradeAccount, new CertOperationResult(ERR_INTERNAL, "resultData參數錯誤"));
                            return;
                        }
                        CertDataHolder certDataHolder = (CertDataHolder) resultData;
                        TradeAccount.CAAccountData caAccountData = tradeAccount.getCAAccData();
                        // Caching here lets a later getCAData reuse this holder without another
                        // request, provided the holder is ready.
                        mCertDataMap.put(caAccountData.mCAID, certDataHolder);

                        CertSignature certSignature = new CertSignature();
                        // For caApply this is the fixed "getCaDataPlainText"; for signData it is
                        // the caller's text.
                        certSignature.signString = certDataHolder.getPlainText();
                        // US-ASCII encoding maps each character to one byte, so sign text "AB"
                        // becomes the bytes {65, 66}.
                        certSignature.signData = certDataHolder.getSignText().getBytes(StandardCharsets.US_ASCII);
                        certSignature.cert = certDataHolder.getCertString();

                        ICertOperationResult tempCertOperationResult = new CertOperationResult(CertResultCode.NOERROR, "", certSignature);
                        originalCallback.onComplete(tradeAccount, tempCertOperationResult);
                    }
                };
        return signDataResultCallback;
    }


    private ICertOperationResultCallback createCaDeleteResultCallback(ICertFlowCallback certFlowCallback, boolean isSilence) {
        // The deletion result carries a Boolean success flag as its result data, not a holder.
        ICertOperationResultCallback signDataResultCallback =
                new ICertOperationResultCallback() {
                    @Override
                    public void onComplete(TradeAccount tradeAccount, ICertOperationResult operationResult) {
                        boolean success = (Boolean) operationResult.resultData();

                        String caSignerID = tradeAccount.getCAAccData().mCAID;
                        CertFlowContext certFlowContext = new CertFlowContext(CertFlowContext.FlowCode.DELETE);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.TSID, TSID);
                        certFlowContext.data.put(CertFlowContext.FlowDataKey.PID, tradeAccount.getPID());

                        // As in caApply, the displayed code can change while certFlowContext keeps
                        // DELETE for the flow callback.
                        CertFlowContext displayContext = new CertFlowContext(certFlowContext);
                        if (success) {
                            displayContext.code = CertFlowContext.FlowCode.DELETE;
                        } else {
                            displayContext.code = CertFlowContext.FlowCode.CHKCASTATUS; //先設定為憑證狀態
                        }
                        // Silent deletes skip the message but still notify certFlowCallback.
                        if (!isSilence) {
                            CertCenter.getInstance().showCertMessage(displayContext, operationResult, caSignerID, TSID, certFlowCallback);
                        }

                        if (success) {
                            certFlowContext.status = CertFlowContext.FlowStatus.SUCCESS;
                            // Evicting the entry makes the next getCAData issue a fresh request
                            // instead of reusing stale data.
                            mCertDataMap.remove(tradeAccount.getCAAccData().mCAID);
                            certFlowCallback.onAutomationCertFlowNotify(operationResult);
                        } else {
                            certFlowContext.status = CertFlowContext.FlowStatus.FAILURE;
                            certFlowCallback.onCertFlowError(certFlowContext, operationResult);
                        }
                    }
                };
        return signDataResultCallback;
    }

    private ICAInfo createCAInfo(CertDataHolder certDataHolder) {
        // A null holder and a holder that is not ready both yield null, and the get-data wrapper
        // turns that into ERR_INTERNAL.
        if (null == certDataHolder) {
            logger.error("createCAInfo：CertDataHolder為Null");
            return null;
        }
        if (!certDataHolder.isDataReady()) {
            logger.error("createCAInfo：CertDataHolder尚未準備完成");
            return null;
        }

        // Maps holder fields onto CAKey entries; SUBJECT, CSR and HEXSN are left out, so those
        // CAInfo getters return null.
        HashMap<CAInfo.CAKey, Object> map = new HashMap<>();
        map.put(CAInfo.CAKey.CERT, certDataHolder.getCertString());
        map.put(CAInfo.CAKey.CN, certDataHolder.getCertCN());
        map.put(CAInfo.CAKey.SN, certDataHolder.getSerialNo());
        map.put(CAInfo.CAKey.STARTTIME, certDataHolder.getStartDate());
        map.put(CAInfo.CAKey.ENDTIME, certDataHolder.getEndDate());
        map.put(CAInfo.CAKey.ISSUER, certDataHolder.getIssdn());
        map.put(CAInfo.CAKey.FINGER, certDataHolder.getFinger());
        return new CAInfo(map);
    }

    /**
     * Answers either synchronously from the cache or asynchronously through a new sign request.
     * With no certificate on the device, the callback receives ERR_NOCA at once.
     */
    @Override
    public void getCAData(TradeAccount tradeAccount, ICertOperationResultCallback certOperationResultCallback) {
        logger.info("getCAData");
        //判斷是否有憑證
        if (!CertCenter.getInstance().getOperationCallback().isCaExists(tradeAccount)) {
            //不存在憑證時，要return
            certOperationResultCallback.onComplete(tradeAccount, new CertOperationResult(ERR_NOCA, ""));
            return;
        }
        //憑證應該存在時，才操作憑證機制

        CertDataHolder certDataHolder = getCertDataHolder(tradeAccount.getCAAccData().mCAID);
        // On the reuse path the callback runs before this method returns; on the new path it runs
        // whenever the operation callback completes.
        if (null != certDataHolder && certDataHolder.isDataReady()) {
            //reuse
            ICAInfo caInfo = createCAInfo(certDataHolder);
            ICertOperationResult tempCertOperationResult = new CertOperationResult(CertResultCode.NOERROR, "", caInfo);
            certOperationResultCallback.onComplete(tradeAccount, tempCertOperationResult);
        } else {
            //new
            certDataHolder = new CertDataHolder(tradeAccount, createGetCaDataCallback(certOperationResultCallback));
            // Same request shape as caApply, but the wrapper converts the result to a CAInfo
            // rather than a signature.
            certDataHolder.setPlainText("getCaDataPlainText");
            certDataHolder.setDateFormatString(CERT_DATE_FORMAT);
            // When the request completes, createGetCaDataCallback stores the returned holder, so
            // the next call can take the reuse path.
            CertCenter.getInstance().getOperationCallback().signData(TSID, certDataHolder);
        }
    }

    private CertDataHolder getCertDataHolder(String caId) {
        // Recreates the map if it is null, so lookups always have a map to use.
        if (null == mCertDataMap) {
            mCertDataMap = new HashMap<>();
        }
        // Null when no request for this CA ID has completed yet, or after a successful delete.
        CertDataHolder certDataHolder = mCertDataMap.get(caId);
        return certDataHolder;
    }


    @Override
    public ICertOperationResult getServerStatus(TradeAccount tradeAccount, String certPwd, ICertOperationCallback certOperationCallback, ICertServerStatusCallback certServerStatusCallback) {
        // Server status is not queried, and the call returns null.
        return null;
    }

    @Override
    public String getCADigest(TradeAccount tradeAccount) {
        // No digest is produced, and an empty string is returned.
        return "";
    }

    @Override
    public ICertOperationResult caRegister(String certID, String certPWD, String applyCode, ICertFlowCallback certOperationCallback) {
        // Registering, extending, running flow contexts and mapping status codes all do no work
        // and return null.
        return null;
    }

    @Override
    public ICertOperationResult caExtend(String certID, String certPWD, String certPWD1, String certPWD2, String applyCode1, ICertFlowCallback cbCertFlow) {
        return null;
    }

    @Override
    public ICertOperationResult performFlowContext(CertFlowContext context, AsyncHttpResponseHandler applyCallback) {
        return null;
    }

    @Override
    public ICertOperationResult.CertResultCode certStatusResultCode(String certStatusCode, String certStatus) {
        return null;
    }

}

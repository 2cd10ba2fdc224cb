/*
 * Runs certificate work for trade accounts through the CapitalCertManager library: loading a
 * certificate, signing order data, deleting certificate files, and switching which account's
 * certificate is loaded. Each request that needs the library is wrapped in a CertQueueRunnable and
 * posted to the main thread. The static mCertQueue holds one InitCertRunnable per pending request,
 * and only the entry at its head calls initCert. Every library callback ends in onCertFinished,
 * which dismisses the progress dialog and posts nextCertProcess to mark the head finished, remove
 * it and start the next entry. The static mActiveAccount remembers the account whose certificate
 * was last loaded, so initCert can skip the library call for it, and a scheduled timeout advances
 * the queue if no callback arrives.
 */
package com.garnebex.daq.cert;

import android.app.Activity;
import android.content.Context;

import com.velrilio.capitalcertlib.CapitalCertManager;
import com.velrilio.capitalcertlib.callback.Listener;
import com.velrilio.capitalcertlib.callback.SignCallback;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.cert.CAFscaTISCProvider;
import com.garnebex.djcoretrade.data.cert.CaExecutor;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICAInfo;
import com.garnebex.djcoretrade.data.cert.ICaSingleThreadRunnable;
import com.garnebex.djcoretrade.data.cert.ICertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djdatasvc.net.ServerRegistry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaCertManager extends CertFlowHandler {
    public static final Logger logger = LoggerFactory.getLogger(CaCertManager.class);
    /**
     * Static, so all instances share it. Successful init, sign and delete callbacks set it,
     * failures clear it, and isActiveCertAccount compares it by CAID. While it matches, initCert
     * calls the listener directly instead of calling the library.
     */
    private static TradeAccount mActiveAccount;
    /**
     * Static queue of pending init runnables, with index 0 as the one currently running.
     * CertQueueRunnable.run adds entries and nextCertProcess removes them, one per advance.
     */
    private static ArrayList<ICaSingleThreadRunnable> mCertQueue = new ArrayList();

    public static final String TSID = "TISC";
    /**
     * Folder under the app files directory used when the server type is RTM; TestCert is used for
     * any other server type.
     */
    public static final String CA_MRT_FOLDER_NAME = "Cert";
    public static final String CA_TEST_FOLDER_NAME = "TestCert";
    /**
     * Extension of the certificate file that isCaExist checks and deleteLibraryCaFile removes.
     */
    public static final String CA_FILE_EXT = "cert";
    public static final String CA_FILE_EXT_KEY = "key";

    /**
     * Returns the same provider name whatever authority is passed.
     */
    @Override
    public String getProviderClassName(CertAuthority certAuthority) {
        return "com.garnebex.djcoretrade.data.cert.CAFscaTISCProvider";
    }

    /**
     * The entry actually stored in mCertQueue. Its finished flag is what the guarded callback and
     * the timeout check. When nextCertProcess starts it as the new head, run calls initCert with
     * itself as the process.
     */
    private class InitCertRunnable implements ICaSingleThreadRunnable {
        /**
         * Set through setFinished by nextCertProcess when this entry leaves the head of the queue,
         * and never reset.
         */
        private boolean mIsFinished = false;
        private TradeAccount mTradeAccount;
        private Listener mCertCallBack;

        public InitCertRunnable(TradeAccount tradeAccount, Listener certCallBack) {
            this.mTradeAccount = tradeAccount;
            this.mCertCallBack = certCallBack;
        }

        @Override
        public void setFinished() {
            this.mIsFinished = true;
        }

        @Override
        public boolean isFinished() {
            return this.mIsFinished;
        }

        @Override
        public void run() {
            CaCertManager.this.initCert(this.mTradeAccount, this, this.mCertCallBack);
        }
    }

    /**
     * One instance is posted per request. Its run method queues the inner InitCertRunnable and
     * starts it at once only when the queue was empty; otherwise nextCertProcess starts it later.
     */
    public class CertQueueRunnable implements ICaSingleThreadRunnable {
        private boolean mIsFinished = false;
        private TradeAccount mTradeAccount;
        private Listener mCertCallBack;
        private ICaSingleThreadRunnable mDoInitCertRunnable;

        public CertQueueRunnable(TradeAccount tradeAccount, Listener certCallBack) {
            this.mTradeAccount = tradeAccount;
            this.mCertCallBack = certCallBack;
            this.mDoInitCertRunnable = new InitCertRunnable(tradeAccount, certCallBack);
        }

        @Override
        public void setFinished() {
            this.mIsFinished = true;
        }

        @Override
        public boolean isFinished() {
            return this.mIsFinished;
        }

        @Override
        public void run() {
            // The queue size is read before the add. With an empty queue, the entry becomes index
            // 0 and must start now. With two entries already queued, it becomes index 2 and waits
            // until both ahead of it have finished.
            boolean nextCertMode = CaCertManager.mCertQueue.size() == 0;
            CaCertManager.mCertQueue.add(this.mDoInitCertRunnable);
            if (!nextCertMode) {
                CaCertManager.logger.info("CertQueueRunnable：加入佇列等待執行");
            } else {
                // Passes the inner runnable, not this one, so the timeout and the guarded
                // callbacks watch the same object that nextCertProcess later marks finished.
                CaCertManager.this.initCert(this.mTradeAccount, this.mDoInitCertRunnable, this.mCertCallBack);
            }
        }
    }

    /**
     * Listener for the init step of signing. On success it records the active account and issues
     * the sign request. On failure it reports ERR_RASERVER to the holder's callback and advances
     * the queue. Signing is a second library call in the same queue slot, so onCertFinished waits
     * for the signature result.
     */
    private Listener createSignCallback(final TradeAccount tradeAccount, final CAFscaTISCProvider.CertDataHolder certDataHolder) {
        return new Listener() {
            @Override
            public void onMessage(String message) {
                CaCertManager.logger.info("CertCallBackForSignData_certSuccess");
                // Set before signing so a later request with the same CAID skips
                // re-initialization.
                CaCertManager.mActiveAccount = tradeAccount;
                CaCertManager.this.doSignData(certDataHolder, buildSignCallback());
            }

            @Override
            public void onResult(String message, int errorCode, String errorMessage) {
                CaCertManager.logger.error("CertCallBackForSignData_certError：{}",
                    String.format("errorCode：%s errorMessage：%s", errorCode, errorMessage));
                CaCertManager.mActiveAccount = null;
                ICertOperationResultCallback callback = certDataHolder.getCertOperationResultCallback();

                // 填入後端Response訊息
                callback.onComplete(certDataHolder.getTradeAccount(), new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER,
                    errorMessage, certDataHolder));
                CaCertManager.this.onCertFinished();
            }

            // Builds the handler for reportCertInfo. Both of its branches report to the holder's
            // callback before advancing the queue.
            private SignCallback buildSignCallback() {
                return new SignCallback() {
                    @Override
                    public void onMessage(String reqId, String content, String signature, String subject, String serialNumber,
                             String cerBin64, String value, String notAfter, String signAlg, String signer, String fingerPrint) {
                        CaCertManager.logger.info("SignCallBack_certSignString");
                        // Writes the check file first, if it is missing, so isCaExist can return
                        // true for later requests.
                        generatePfx();

                        // 填入最後Return資料
                        TradeAccount account = certDataHolder.getTradeAccount();
                        ICertOperationResultCallback callback = certDataHolder.getCertOperationResultCallback();
                        // Builds a fresh holder for the result instead of changing the request
                        // holder. It keeps the request's account, callback and date format, and
                        // fills the rest from the library's reply.
                        CAFscaTISCProvider.CertDataHolder holder = new CAFscaTISCProvider.CertDataHolder(account, callback);
                        holder.setDataReady(true);
                        holder.setPlainText(content);
                        holder.setDateFormatString(certDataHolder.getDateFormatString());
                        holder.setSignText(signature);
                        holder.setCertCN(subject);
                        holder.setSerialNo(serialNumber);
                        holder.setCertString(cerBin64);
                        holder.setStartDate(value);
                        holder.setEndDate(notAfter);
                        holder.setIssdn(signAlg);
                        holder.setSubdn(signer);
                        holder.setFinger(fingerPrint);

                        // The caller is notified before onCertFinished, so the next queued request
                        // starts only after this result has been delivered.
                        callback.onComplete(account, new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "", holder));
                        CaCertManager.this.onCertFinished();
                    }

                    @Override
                    public void onResult(String reqId, int errorCode, String errorMessage) {
                        CaCertManager.logger.error("SignCallBack_certError：{}",
                                String.format("errorCode：%s errorMessage：%s", errorCode, errorMessage));

                        ICertOperationResultCallback callback = certDataHolder.getCertOperationResultCallback();
                        callback.onComplete(certDataHolder.getTradeAccount(),
                            new CertOperationResult(ICertOperationResult.CertResultCode.ERR_RASERVER, errorMessage, certDataHolder));
                        CaCertManager.this.onCertFinished();
                    }

                    // Writes the TSID constant into the file from getCaFile, but only when
                    // isCaExist is false and getCaFile returns a file. An IOException is only
                    // logged, so the signature is still reported as a success.
                    private void generatePfx() {
                        boolean isCaExists = isCaExist(tradeAccount);
                        logger.info("generatePFX：isCaExists = {}", isCaExists);
                        if (isCaExists) return;

                        File caFile = getCaFile(tradeAccount);
                        if (caFile == null) return;

                        try {
                            // FileWriter creates or truncates the file. If the parent folder is
                            // absent it throws IOException, which the catch below only logs.
                            BufferedWriter writer = new BufferedWriter(new FileWriter(caFile));
                            writer.write(TSID);
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            logger.info("generatePFX: write file error. ErrorMessage：{}", e.getMessage());
                        }
                    }
                };
            }
        };
    }

    @Override
    public Class getProviderClass() {
        return CapitalCertManager.class;
    }

    /**
     * Returns false for every call. supportsProvider also always returns false, and getCaName and
     * getFlowTitle always return an empty string.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean supportsProvider(CertAuthority id) {
        return false;
    }

    @Override
    public String getCaName(CertAuthority id) {
        return "";
    }

    @Override
    public String getFlowTitle(CertFlowContext.FlowCode code) {
        return "";
    }

    /**
     * Entry point for signing. The data must be a CertDataHolder carrying the account, plain text,
     * date format and result callback. Anything else is logged and dropped without any callback.
     */
    @Override
    public void onFlowData(Object data) {
        logger.info("signData");
        if (!(data instanceof CAFscaTISCProvider.CertDataHolder)) {
            logger.error("signData：參數型態錯誤");
            return;
        }

        CAFscaTISCProvider.CertDataHolder certDataHolder = (CAFscaTISCProvider.CertDataHolder)data;
        TradeAccount tradeAccount = certDataHolder.getTradeAccount();
        Listener certCallBack = createSignCallback(tradeAccount, certDataHolder);
        // The result is delivered later, through the holder's callback, once the queued init and
        // sign steps complete.
        runCertTask(new CertQueueRunnable(tradeAccount, certCallBack));
    }

    /**
     * A null callback returns silently. A null account or null CAAccData gets an immediate
     * ERR_INTERNAL result with false as its data.
     */
    @Override
    public void deleteCaFile(final TradeAccount tradeAccount, final ICertOperationResultCallback resultCallback) {
        logger.info("deleteCaFile");
        if (resultCallback == null) {
            logger.error("deleteCaFile：CertOperationResultCallback為Null");
            return;
        }

        if (tradeAccount == null) {
            logger.error("deleteCaFile：{}", "TradeAccount為Null");
            resultCallback.onComplete(null, new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "TradeAccount為Null", false));
            return;
        }

        if (tradeAccount.getCAAccData() == null) {
            logger.error("deleteCaFile：{}", "CAAccData為Null");
            resultCallback.onComplete(tradeAccount, new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "CAAccData為Null", false));
            return;
        }

        // When isCaExist is false, the files are removed directly without the library, and the
        // callback fires synchronously without touching the queue. Example: if the key file delete
        // fails, isLibraryFileDeleted is false, the check file is left alone, and the caller gets
        // ERR_INTERNAL.
        boolean isCaExist = this.isCaExist(tradeAccount);
        if (!isCaExist) {
            // 憑證Cert/Key檔刪除失敗時，不再刪除檢查檔
            boolean isLibraryFileDeleted = this.deleteLibraryCaFile(tradeAccount);
            boolean isCheckFileDeleted = isLibraryFileDeleted && this.deleteCheckExistsCaFile(tradeAccount);

            CertOperationResult result;
            if (isLibraryFileDeleted && isCheckFileDeleted) {
                result = new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "", true);
            } else {
                result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "憑證檔案刪除失敗", false);
            }

            resultCallback.onComplete(tradeAccount, result);
            return;
        }

        // Otherwise the library must load this account's certificate first. The delete callback
        // then resets the library and removes the check file.
        Listener callback = this.createDeleteCallback(tradeAccount, resultCallback);
        this.runCertTask(new CertQueueRunnable(tradeAccount, callback));
    }

    /**
     * The order, signature and data arguments are not used. It fetches certificate data through
     * CertCenter and returns a cookie of serial number and common name joined by a comma, so
     * serial 0012 with name AB gives "0012,AB".
     */
    @Override
    public void dispatchJResult(TradeAccount tradeAccount, NewOrder newOrder, CertSignature certSignature, Object data,
            final ICertOperationResultCallback resultCallback) {
        CertCenter.getInstance().getCertData(tradeAccount, new ICertOperationResultCallback() {
            @Override
            public void onComplete(TradeAccount account, ICertOperationResult certDataResult) {
                // Prebuilt error result whose message is filled in by whichever check below fails.
                CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "");
                if (certDataResult == null) {
                    CaCertManager.logger.error("getOrderNewCookie：{}", "getCertDataResult為Null");
                    result.mMsg = "getCertDataResult為Null";
                    resultCallback.onComplete(account, result);
                    return;
                }

                if (!(certDataResult.resultData() instanceof ICAInfo)) {
                    CaCertManager.logger.error("getOrderNewCookie：{}", "Result類型錯誤");
                    result.mMsg = "Result類型錯誤";
                    resultCallback.onComplete(account, result);
                    return;
                }

                // Cookie格式：憑證序號,CommonName
                ICAInfo info = (ICAInfo) certDataResult.resultData();
                String cookie = info.SeqNO() + "," + info.CommonName();
                resultCallback.onComplete(account, new CertOperationResult(cookie));
            }
        });
    }

    /**
     * Same lookup and cookie format as dispatchJResult, for modify orders; only the log tags
     * differ.
     */
    @Override
    public void dispatchHResult(TradeAccount tradeAccount, ModifyOrder modifyOrder, CertSignature certSignature, Object data,
            final ICertOperationResultCallback resultCallback) {
        CertCenter.getInstance().getCertData(tradeAccount, new ICertOperationResultCallback() {
            @Override
            public void onComplete(TradeAccount account, ICertOperationResult certDataResult) {
                CertOperationResult result = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, "");
                if (certDataResult == null) {
                    CaCertManager.logger.error("getOrderModCookie：{}", "getCertDataResult為Null");
                    result.mMsg = "getCertDataResult為Null";
                    resultCallback.onComplete(account, result);
                    return;
                }

                if (!(certDataResult.resultData() instanceof ICAInfo)) {
                    CaCertManager.logger.error("getOrderModCookie：{}", "Result類型錯誤");
                    result.mMsg = "Result類型錯誤";
                    resultCallback.onComplete(account, result);
                    return;
                }

                // Cookie格式：憑證序號,CommonName
                ICAInfo info = (ICAInfo) certDataResult.resultData();
                String cookie = info.SeqNO() + "," + info.CommonName();
                resultCallback.onComplete(account, new CertOperationResult(cookie));
            }
        });
    }

    /**
     * Does nothing when the account is already active or has no stored certificate; otherwise it
     * queues an init. Success makes the account active, failure clears the active account, and
     * either outcome advances the queue without notifying anyone.
     */
    @Override
    public void onAccountSelected(TradeAccount tradeAccount) {
        logger.info("onActiveAccountChange");

        // 只有verify OK 後才可能是 ActiveAccount
        if (this.isActiveCertAccount(tradeAccount)) return;

        // This path continues only when isCaExist is true, so showCertProgress inside initCert
        // shows no dialog here.
        boolean isCaExist = this.isCaExist(tradeAccount);
        if (!isCaExist) {
            // 不存 CaFile 不由此 Flow 引入憑證
            return;
        }

        Listener certCallBack = this.createActiveChangeCallback(tradeAccount);
        this.runCertTask(new CertQueueRunnable(tradeAccount, certCallBack));
    }

    /**
     * 初始化憑證。帶入使用者。
     *
     * 1. 如果使用者是ActiveAccount就直接執行callback，不再Init
     *
     * 2. 使用者之間的Account從{@link #mActiveAccount}分別。
     * 3. 使用佇列{@link #mCertQueue}，後一個處理會等待前一個Finish後才執行。
     */
    private void initCert(final TradeAccount tradeAccount, ICaSingleThreadRunnable certProcess, Listener certCallBack) {
        // Either answers at once for the active account or starts the library init with a timeout
        // and, when the certificate is not yet stored, a progress dialog.
        logger.info("initCert");
        // Active-account shortcut: the listener is called synchronously with the CAID, or an empty
        // string. No timeout is scheduled, and the listener's own handler advances the queue.
        if (this.isActiveCertAccount(tradeAccount)) {
            TradeAccount.CAAccountData caData = tradeAccount.getCAAccData();
            String caid = (caData == null) ? "" : caData.mCAID;
            certCallBack.onMessage(caid);
        } else {
            // The timeout is scheduled before the library call, so a request that never gets a
            // reply still releases the queue.
            this.scheduleCertTimeout(certProcess);
            this.showCertProgress(tradeAccount);

            // This branch requires non-null CAAccData, since its CAID and password are read
            // without a check.
            TradeAccount.CAAccountData caData = tradeAccount.getCAAccData();
            String ca_id = caData.mCAID;
            String mima = caData.mMima;
            Activity activity = FullScreenHelper.getActivity();

            // Init 憑證並帶入憑證資料
            // A callback that arrives after this request has left the queue while another request
            // is queued is dropped, so it cannot advance the queue a second time.
            Listener guardedCallBack = new Listener() {
                @Override
                public void onMessage(String message) {
                    // Both conditions are needed. If a timeout already advanced the queue and
                    // another request is now at its head, a late reply for this one is dropped. If
                    // the queue is empty, the late reply is still delivered.
                    if (certProcess.isFinished() && !CaCertManager.mCertQueue.isEmpty()) {
                        logger.info("initCert：處理已結束，略過回呼");
                        return;
                    }
                    certCallBack.onMessage(message);
                }

                @Override
                public void onResult(String reqId, int errorCode, String errorMessage) {
                    if (certProcess.isFinished() && !CaCertManager.mCertQueue.isEmpty()) {
                        logger.info("initCert：處理已結束，略過回呼");
                        return;
                    }
                    certCallBack.onResult(reqId, errorCode, errorMessage);
                }
            };
            // getInstance receives true whenever the server type is not RTM. Every library call in
            // this file uses the same expression, so they all get the same instance choice.
            CapitalCertManager.getInstance(ServerRegistry.getServerType() != ServerType.RTM)
                    .initialize(ca_id, mima, activity, guardedCallBack);
        }
    }

    /**
     * Asks the library to sign the holder's plain text for the account's CAID, using the holder's
     * date format. The reply arrives in the given SignCallback.
     */
    private void doSignData(CAFscaTISCProvider.CertDataHolder holder, SignCallback certCallBack) {
        logger.info("doSignData");
        TradeAccount tradeAccount = holder.getTradeAccount();
        String ca_id = tradeAccount.getCAAccData().mCAID;
        String data = holder.getPlainText();
        String dataFormat = holder.getDateFormatString();

        CapitalCertManager.getInstance(ServerRegistry.getServerType() != ServerType.RTM)
                .reportCertInfo(ca_id, data, dataFormat, certCallBack);
    }

    /**
     * The dialog appears only when no certificate is stored, titled with the CHKCASTATUS flow
     * title. onCertFinished dismisses it.
     */
    private void showCertProgress(TradeAccount tradeAccount) {
        boolean isCaExist = this.isCaExist(tradeAccount);
        if (!isCaExist) {
            ICertCenter certCenter = CertCenter.getInstance();
            String message = certCenter.getOperationCallback().getCertFlowTitleString(CertFlowContext.FlowCode.CHKCASTATUS);
            certCenter.showProgressbarDialog(message);
        }
    }

    /**
     * Dismisses the progress bar even if none was shown. The advance is posted as a separate
     * main-thread task, so it runs after the current callback returns.
     */
    private void onCertFinished() {
        ICertCenter certCenter = CertCenter.getInstance();
        certCenter.dismissProgressBar();
        Runnable nextCert = this.nextCertProcess();
        this.runCertTask(nextCert);
    }

    /**
     * True only when the superclass check passes and the .cert file for the CAID exists. Example:
     * CAID A1 on an RTM server checks files/Cert/A1.cert. Requires non-null CAAccData.
     */
    @Override
    public boolean isCaExist(TradeAccount tradeAccount) {
        boolean isLibraryEnabled = super.isCaExist(tradeAccount);
        String caId = tradeAccount.getCAAccData().mCAID;
        Context context = CertCenter.getInstance().getOperationCallback().onGetAppActivity();
        boolean isRtm = (ServerRegistry.getServerType() != ServerType.RTM);
        // folderName is TestCert whenever the server type is anything other than RTM.
        String folderName = (isRtm) ? CA_TEST_FOLDER_NAME : CA_MRT_FOLDER_NAME;

        String filePath = context.getFilesDir() + File.separator + folderName + File.separator + caId + "." + CA_FILE_EXT;
        File file = new File(filePath);
        boolean isCheckFileExist = file.exists();
        return isLibraryEnabled && isCheckFileExist;
    }

    /**
     * On success the account is made active, the library's reset result is stored as the result
     * object, and the check file is deleted. If that file existed, deleteCheckExistsCaFile clears
     * the active account that was just set. The return value of that delete is not checked.
     */
    private Listener createDeleteCallback(TradeAccount tradeAccount, ICertOperationResultCallback resultCallback) {
        return new Listener() {
            @Override
            public void onMessage(String msg) {
                logger.info("CertCallBackForDelete_certSuccess");
                CaCertManager.mActiveAccount = tradeAccount;
                CertOperationResult result = new CertOperationResult();
                result.mObj = CapitalCertManager.getInstance(ServerRegistry.getServerType() != ServerType.RTM).reset();
                CaCertManager.this.deleteCheckExistsCaFile(tradeAccount);
                resultCallback.onComplete(tradeAccount, result);
                CaCertManager.this.onCertFinished();
            }

            @Override
            public void onResult(String reqId, int errorCode, String errorMessage) {
                logger.error("CertCallBackForDelete_certError：{}",
                    String.format("errorCode：%s errorMessage：%s", errorCode, errorMessage));
                CaCertManager.mActiveAccount = null;
                CertOperationResult result = new CertOperationResult();
                result.mCode = ICertOperationResult.CertResultCode.ERR_RASERVER;
                result.mMsg = errorMessage;
                result.mObj = false;

                resultCallback.onComplete(tradeAccount, result);
                CaCertManager.this.onCertFinished();
            }
        };
    }

    /**
     * A null or already-absent file counts as success and leaves the active account alone. Once a
     * delete is attempted, a matching active account is cleared whether or not the delete worked.
     */
    private boolean deleteCheckExistsCaFile(TradeAccount tradeAccount) {
        File caFile = this.getCaFile(tradeAccount);
        if (caFile == null || !caFile.exists()) return true;

        boolean isAccessSuccess = caFile.delete();
        boolean result = true;
        if (isAccessSuccess) {
            logger.info("deleteCheckExistsCaFile：憑證info檢查檔刪除成功");
        } else {
            logger.info("deleteCheckExistsCaFile：憑證info檢查檔刪除失敗");
            result = false;
        }

        if (this.isActiveCertAccount(tradeAccount)) {
            CaCertManager.mActiveAccount = null;
        }

        return result;
    }

    /**
     * Tries to delete both the .cert and the .key file even if the first delete fails. Absent
     * files count as success, and the result is false if any existing file could not be deleted.
     */
    private boolean deleteLibraryCaFile(TradeAccount tradeAccount) {
        String caId = tradeAccount.getCAAccData().mCAID;
        Context context = CertCenter.getInstance().getOperationCallback().onGetAppActivity();
        boolean isRtm = (ServerRegistry.getServerType() != ServerType.RTM);
        String folderName = (isRtm) ? CA_TEST_FOLDER_NAME : CA_MRT_FOLDER_NAME;
        boolean result = true;

        // Cert 憑證
        String fileCertPath = context.getFilesDir() + File.separator + folderName + File.separator + caId + "." + CA_FILE_EXT;
        File fileCert = new File(fileCertPath);
        if (fileCert.exists()) {
            boolean isCertSuccess = fileCert.delete();
            if (isCertSuccess) logger.info("deleteLibraryCaFile：憑證Cert檔刪除成功");
            else {
                logger.info("deleteLibraryCaFile：憑證Cert檔刪除失敗");
                result = false;
            }
        }

        // Key 私鑰
        String fileKeyPath = context.getFilesDir() + File.separator + folderName + File.separator + caId + "." + CA_FILE_EXT_KEY;
        File fileKey = new File(fileKeyPath);
        if (fileKey.exists()) {
            boolean isKeySuccess = fileKey.delete();
            if (isKeySuccess) logger.info("deleteLibraryCaFile：憑證Key檔刪除成功");
            else {
                logger.info("deleteLibraryCaFile：憑證Key檔刪除失敗");
                result = false;
            }
        }

        return result;
    }

    /**
     * Reports to no caller; it only updates the active account and advances the queue.
     */
    private Listener createActiveChangeCallback(final TradeAccount tradeAccount) {
        return new Listener() {
            @Override
            public void onMessage(String reqId) {
                CaCertManager.logger.info("CertCallBackForActiveAccountChange_certSuccess");
                CaCertManager.mActiveAccount = tradeAccount;
                CaCertManager.this.onCertFinished();
            }

            @Override
            public void onResult(String reqId, int errorCode, String errorMessage) {
                CaCertManager.logger.error("CertCallBackForSignData_certError：{}",
                    String.format("errorCode：%s errorMessage：%s", errorCode, errorMessage));

                CaCertManager.mActiveAccount = null;
                CaCertManager.this.onCertFinished();
            }
        };
    }

    /**
     * 結束目前佇列中的處理，並執行下一個等待中的處理。
     * @return 回傳Runnable作Task接續處理。
     */
    private Runnable nextCertProcess() {
        return new Runnable() {
            @Override
            public void run() {
                // The queue can already be empty, for example when a late reply arrives after the
                // timeout has emptied it; nothing is done then.
                if (CaCertManager.mCertQueue.size() == 0) {
                    logger.info("nextCertProcess：佇列數量為0");
                    return;
                }

                //主Runnable的執行緒結束，等待下一個執行
                ICaSingleThreadRunnable certProcess = CaCertManager.mCertQueue.get(0);
                // Marked finished before removal, so this entry's guarded callback and pending
                // timeout treat it as done.
                certProcess.setFinished();

                // With queue [A, B], finishing A marks and removes A, then runs B. With [A] alone,
                // A is just removed.
                if (CaCertManager.mCertQueue.size() == 1) {
                    logger.info("nextCertProcess：沒有下一個等待執行的處理");
                    CaCertManager.mCertQueue.remove(0);
                } else {
                    logger.info("nextCertProcess：執行下一個處理");
                    CaCertManager.mCertQueue.remove(0);
                    // The new head is an InitCertRunnable, whose run calls initCert with itself as
                    // the process.
                    CaCertManager.this.runCertTask(CaCertManager.mCertQueue.get(0));
                }
            }
        };
    }

    /**
     * Schedules a delay of 90000 on CaExecutor. If the process is still unfinished when it fires,
     * onCertFinished dismisses the dialog and advances the queue without sending any result to the
     * caller.
     */
    private void scheduleCertTimeout(final ICaSingleThreadRunnable certProcess) {
        CaExecutor.instance.scheduledThreadExecute(new Runnable() {
            @Override
            public void run() {
                if(certProcess.isFinished()) return;
                CaCertManager.this.onCertFinished();
            }
        }, 90000);
    }

    /**
     * 判斷帳號的憑證ID是否與目前ActiveAccount相同。
     */
    private boolean isActiveCertAccount(TradeAccount tradeAccount) {
        // Matches by CAID, not by account object. An empty or null active CAID never matches, and
        // tradeAccount must be non-null.
        if (CaCertManager.mActiveAccount == null) {
            logger.info("isActiveCertAccount：false ActiveAccount為Null");
            return false;
        }

        TradeAccount.CAAccountData activeAccount = CaCertManager.mActiveAccount.getCAAccData();
        if (activeAccount == null) {
            logger.info("isActiveCertAccount：false activeAccount為Null");
            return false;
        }

        TradeAccount.CAAccountData compareAccount = tradeAccount.getCAAccData();
        if (compareAccount == null) {
            logger.info("isActiveCertAccount：false CompareAccount CaAccData為Null");
            return false;
        }

        String activeCertId = activeAccount.mCAID;
        String compareCertId = compareAccount.mCAID;
        boolean result = (!DjHelper.isNullOrEmpty(activeCertId) && activeCertId.equals(compareCertId));
        logger.info("isActiveCertAccount：{}", result);
        return result;
    }

    /**
     * All queue work goes through MainThread.post, so queue changes made by posted tasks run in
     * post order.
     */
    private void runCertTask(Runnable runnable) {
        MainThread.post(runnable);
    }
}

/*
 * Manages one user certificate per signer ID through a native library that is loaded by reflection
 * from `mLibClass`, and exchanges encrypted form posts with a server through the trade service.
 * Apply and extend both start with a status query whose RA reply `parseRAData` turns into a list
 * of fields. A capability string in that reply decides whether to apply or extend and whether
 * `makeCSR` must create a new key pair or can reuse the stored CSR and keyset. A successful apply
 * or extend reply leads `generatePFX` to import the certificate, write a per-signer JSON file and
 * post an install-complete notice. Signing reloads the key from that file with the account PIN and
 * signs through PKCS1 or PKCS7. `init` must run first, and `mCurrentAccount` must be set (by
 * `caCheck`, `getServerStatus` or `setTradeAccount`) before any step that needs the PIN.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.LruCache;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.GsonBuilder;
import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback.CertFlowStatus;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.TextResponse;
import com.garnebex.djcoretrade.response.TradeService;

import dj.xml.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TWCA CA憑證Provider
 */
public class CATwcaProvider implements ICertProvider {
	private static final Logger logger = LoggerFactory.getLogger(CATwcaProvider.class);

	/**
	 * Passed to `GsonBuilder.setVersion` when the stored signer file is read back, so Gson's
	 * version annotations on the data class are judged against this value.
	 */
	private static final double _VERSION = 1.0;
	/**
	 * Only `RA_ROOT` is read in this class: `parseRAData` collects text only from children of the
	 * document root whose element name equals it, ignoring case.
	 */
	private static final String RA_ROOT = "ra";
	private static final String RA_CODE = "code";
	private static final String RA_MSG = "msg";
	private static final String RA_CERT = "cert";
	/**
	 * Key length in bits passed to the library's `MakeCSR` whenever a new key pair and CSR are
	 * generated.
	 */
	protected static final int CA_KEY_SIZE = 2048;

	/**
	 * Extension of the per-signer file, which `getUserPFXFilename` builds as `<CA
	 * folder>/<signerID>.info`, for example `.../A123.info`.
	 */
	private static final String caFileExt = "info";
	/**
	 * Capacity of both LRU caches below. A sixth distinct signer evicts the least recently used
	 * entry, which is then re-read from its file or re-derived on the next lookup.
	 */
	private static final int caCacheMax = 5;

	//CA憑證API
	private static final String RA_ERROR = "Error";
	private static final String RA_ERR_CODE = "Code";
	private static final String RA_ERR_MSG = "Msg";
	private static final String RA_ERR_EXTRA = "ExtraMsg";


	//CA憑證狀態
	private final String STATUS_CA_VALID = "0";  //有效
	private final String STATUS_CA_APPLIED_SUCCESS_WAIT_CERT   = "10"; //註冊成功，等憑證下載
	private final String STATUS_CA_ERROR                 = "11"; //註冊失敗
	private final String STATUS_CA_APPLIED_SUCCESS_NO_DOWNLOAD_CERT = "12"; //註冊成功，無回應等憑證下載
	private final String STATUS_CA_WAIT_APPROVE = "13"; //註冊成功，等待審核
	private final String STATUS_CA_CANCEL                = "20"; //註銷
	/**
	 * Of these status codes, `composeServerStatusResult` and `handleServerFunctionFlowStatus`
	 * compare only the expired, will-expire and cancelled values, using case-insensitive equality.
	 * `certStatusResultCode` matches the same literals directly.
	 */
	private final String STATUS_CA_EXPIRED               = "30"; //到期
	private final String STATUS_CA_WILLEXPIRED           = "31"; //快到期
	private final String STATUS_CA_NOCA                  = "40"; //無CA
	private final String STATUS_CA_FORBID                = "50"; //禁止
	private final String STATUS_CA_REGISTERED_ONLINE     = "60"; //線上註冊
	private final String STATUS_CA_REGISTERED_COUNTER    = "61"; //臨櫃註冊
	private final String STATUS_CA_REGISTERED_CANCEL     = "62"; //註冊註銷
	private final String STATUS_CA_REGISTERED_EXPIRED    = "63"; //註冊到期

	// arrayResult索引
	// 取得憑證狀態
	private int ID_GETFNSTATUS_RETURN_CODE            = 0;
	/**
	 * Together with the return-code index 0, these are positions in the flat list that
	 * `parseRAData` returns for a status query. Callers check `size() > index` before `get`, so a
	 * two-field reply yields an empty string for the status at index 5 instead of throwing.
	 */
	private int ID_GETFNSTATUS_RETURN_MSG             = 1;
	private int ID_GETFNSTATUS_VALID_CERT_COUNT       = 2;
	private int ID_GETFNSTATUS_APPLIED_CERT_COUNT     = 3;
	private int ID_GETFNSTATUS_LATEST_CERT_SN          = 4;
	private int ID_GETFNSTATUS_LATEST_CERT_STATUS      = 5;
	private int ID_GETFNSTATUS_LATEST_UNFINISHED_CERT  = 6;
	private int ID_GETFNSTATUS_CERT_PUBLIC_KEY         = 7;
	// 申請憑證
	protected int ID_APPLYCERT_RETURN_CODE             = 0;
	/**
	 * Positions in an apply or renew reply. The default handler in `performFlowContext` reads the
	 * result code at 0 and the certificate (or the error text) at 1, and only after it has
	 * confirmed at least two fields.
	 */
	protected int ID_APPLYCERT_RETURN_CERT             = 1;
	// 展期憑證
	protected int ID_RENEWCERT_RETURN_CODE             = 0;
	protected int ID_RENEWCERT_RETURN_CERT             = 1;

	/**
	 * Each query type is also a character position in the capability message that
	 * `getFnStatusSupport` reads. With the message "12", position 0 (apply) holds '1' and position
	 * 1 (extend) holds '2'.
	 */
	protected final int GETFNSTATUS_QUERYTYPE_APPLY_CERT = 0;
	protected final int GETFNSTATUS_QUERYTYPE_EXTEND_CERT = 1;
	protected final int GETFNSTATUS_QUERYTYPE_TRANSFER_CERT_PWD = 2; //轉換憑證密碼
	protected final int GETFNSTATUS_QUERYTYPE_IMPORT_CERT = 3;

	/**
	 * Bit flags that `getFnStatusSupport` ORs together. Digit '1' gives 16|256 = 272, so it is
	 * enabled and needs a key. Digit '2' gives 16|4096 = 4112, so it is enabled and can reuse the
	 * key. `DISABLE` (1) carries neither the 16 bit nor the 256 bit, so both the enable test and
	 * the CSR test fail.
	 */
	protected int GETFNSTATUS_QUERY_RESULT_DISABLE           = 1;
	protected int GETFNSTATUS_QUERY_RESULT_ENABLE            = 16;
	protected int GETFNSTATUS_QUERY_RESULT_REQUIRE_KEY       = 256;
	protected int GETFNSTATUS_QUERY_RESULT_NOT_REQUIRE_KEY   = 4096;

	// 初始化設定值
	protected String mTSID;
	/**
	 * Set by `init`. Most flow methods call through it without a null check, so `init` must come
	 * before them.
	 */
	protected ICertCenter mCC;
	/**
	 * Key length passed as the last argument to the library's `ImportCert` in `generatePFX`.
	 */
	protected int IMPORTCERT_KEYSET_SIZE  = 2048;

	/**
	 * Copied into each apply or extend context under `ISCONFIRMBIRTHDAY`, so the prepare-data
	 * callback can read them.
	 */
	private boolean mbApplyConfirmBirthday = true;
	private boolean mbExtendConfirmBirthday = true;
	/**
	 * Parsed contents of each signer's file, keyed by signer ID. `setUserPFX` and `getUserPFX`
	 * fill it and `delUserPFX` removes entries, so it must change together with the file.
	 */
	private LruCache<String, TwcaPFXData> mCachePFX = new LruCache<String, TwcaPFXData>(caCacheMax);
	/**
	 * Device code per signer, filled lazily by `getDeviceID`. It is never cleared when the file is
	 * deleted, so a signer keeps the same code for the life of this provider unless the LRU evicts
	 * it.
	 */
	private LruCache<String, String> mCurrentDeviceID = new LruCache<String, String>(caCacheMax);

	/**
	 * Memo for `setupUserCert`: the signer whose key was last loaded and that signer's stored CSR.
	 * `term`, `resetCAData` and `delUserPFX` for the same signer clear it so the key is reloaded.
	 */
	protected String mLastSignerID = "";
	protected String mLastCSR = "";

	/**
	 * Library instance created lazily by `libConstructor`. Null means not yet loaded or the last
	 * load attempt failed. Reflective calls made on a null instance fail and are logged by
	 * `InvokeLibAPI`.
	 */
	protected volatile Object mLib = null;
	protected Class mLibClass = null;

	/**
	 * Source of the PIN through `getUserPin()`. `loadRSAKey`, `caApplyImpl` and `caExtendImpl`
	 * return `ERR_INTERNAL` when it is null.
	 */
	protected TradeAccount mCurrentAccount = null;

	//XT header 標籤
	protected final String HEADER_TAG_METHOD = "X-XT-EncMethod";
	protected final String HEADER_TAG_ENCODING = "X-XT-Encoding";
	protected final String HEADER_TAG_METHOD_VALUE = "XTM";
	protected final String HEADER_TAG_ENCODING_VALUE = "utf-8";
	protected final String HEADER_TAG_KEY = "X-XT-EncKey";
	protected final String HEADER_TAG_APPID = "X-XT-EncAppid";
	protected final String HEADER_TAG_MODE = "X-XT-Mode";
	protected final String HEADER_TAG_MODE_VALUE = "1";
	protected final String HEADER_TAG_EQUAL = "=";
	protected final String HEADER_TAG_SPLIT = "&";

	/**
	 * 取得使用者的CA憑證
	 */
	protected CertOperationResult setupUserCert(String signerID, String signerKey) {
		CertOperationResult certResult = new CertOperationResult();

		// Same signer as last time and the library is still loaded: the key is assumed to be in
		// the library already, so the method skips the reload and returns the remembered CSR in a
		// fresh result.
		if(signerID.equals(mLastSignerID) && mLib != null) {
			certResult.mObj = mLastCSR;
			return certResult;
		}

		// The memo is updated only on success, so a failed load (no file, wrong PIN, library
		// missing) is retried on the next call.
		certResult = loadRSAKey(signerID);
		if(certResult.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
			mLastSignerID = signerID;
			mLastCSR = (String)certResult.mObj;
		}
		return certResult;
	}

	/**
	 * Stores the signer's CSR, encoded key material, keyset and device code as one JSON object in
	 * the signer's file, then mirrors it in `mCachePFX`. The field names match the data class, so
	 * `getUserPFX` can read them back with Gson. It returns false on any exception, and in that
	 * case the cache is not updated.
	 */
	protected boolean setUserPFX(String signerID, String csr, String pfx, String keyset, String deviceid) {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("catype", "TWCA");
			jobj.put("csr", csr);
			jobj.put("pfx", pfx);
			jobj.put("keyset", keyset);
			jobj.put("deviceid", deviceid);

			logger.info("<CA>setUserPFX");

			// When `mCC` is null the name is empty, so opening the writer fails and the method
			// returns false.
			String filename = getUserPFXFilename(signerID);
			File pfxFile = new File(filename);
			BufferedWriter bout = new BufferedWriter(new FileWriter(pfxFile));
			// The `finally` closes the writer even when the write throws, and the exception still
			// reaches the outer catch.
			try {
				bout.write(jobj.toString());
			} finally {
				bout.close();
			}

			TwcaPFXData tpd = new TwcaPFXData();
			tpd.catype = "TWCA";
			tpd.csr = csr;
			tpd.pfx = pfx;
			tpd.keyset = keyset;
			tpd.deviceid = deviceid;
			mCachePFX.put(signerID, tpd);
		} catch(Exception error) {
			logger.info("<CA>setUserPFX: write file error.");
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/******************************************************************************************************
	 *  Begin of ICAProvider
	 ******************************************************************************************************/

	/**
	 * 初始化
	 */
	@Override
	public boolean init(ICertCenter CC, String tsid, Class libClass) {
		// The arguments are only stored here. The library class is instantiated later by
		// `libConstructor`, and the TSID chooses the CA folder and the trade service used for
		// posts.
		mCC = CC;
		mTSID = tsid;
		mLibClass = libClass;
		return true;
	}

	/**
	 * 結束. (釋放資源)
	 */
	@Override
	public void term() {
		// Dropping `mLib` makes the next library call construct a new instance and call `Load`
		// again.
		mLastSignerID = "";
		mLastCSR = "";
		mLib = null;
	}

	/**
	 * 取得TSID
	 */
	@Override
	public String getTSID() {
		return mTSID;
	}

	@Override
	public ICertOperationResult signData(String signerID, String signerKey, String pin, String plainText, CASignType signType) {
		// Loads the signer's key (or reuses the memo) first. A failure code from that step is
		// returned further down without signing.
		CertOperationResult certResult = setupUserCert(signerID, pin);

		// The library's not-after value is read as a 14-digit year-to-second string in this
		// pattern. Expiry is measured against `SystemStatus`'s last update time, not the device
		// clock.
		SimpleDateFormat writeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date sytemDate = SystemStatus.getInstance().getLastUpdate();

		//判斷憑證是否已過有效期限
		String cert = "";
		// The expiry check runs only when the library is loaded. An exception in reading or
		// parsing the date is logged and leaves the result code as it was, so signing goes on.
		if(mLib != null) {
			try {
				cert = (String)InvokeLibAPI("getCert","");
				String notAfter = (String)InvokeLibAPI("getNotafterLocalTime", 8);
				Date certEndDate = writeFormat.parse(notAfter);
				if(sytemDate.after(certEndDate)){
					certResult.mCode = ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
				}
			} catch (Exception error) {
				error.printStackTrace();
				logger.error(error.getLocalizedMessage());
			}
		}
		// Any non-`NOERROR` code, whether from loading the key or from expiry, is returned here
		// before a signature is attempted.
		if(certResult.mCode != ICertOperationResult.CertResultCode.NOERROR) return certResult;
		//判斷簽章方法
		if(signType == null || CASignType.UNDEFINED == signType){
			//預設用PKCS1簽章
			certResult = getSignature(signerID, plainText);
		} else if(CASignType.PKCS1 == signType){
			//用PKCS1簽章
			certResult = getSignature(signerID, plainText);
		} else if(CASignType.PKCS7 == signType){
			//用PKCS7簽章
			certResult = getP7Signature(signerID, plainText);
		}
		// `mObj` now holds the signature string produced by `PKCS1Sign` or `PKCS7Sign`.
		String signString = (String)certResult.mObj;

		CertSignature certSign = new CertSignature();

		try{
			// The plain text's bytes are Base64-encoded without line breaks, so "ab" becomes
			// "YWI=". The signature string is stored as raw bytes, and the certificate read above
			// is attached.
			certSign.signString = new String(Base64.encode(plainText.getBytes(), Base64.NO_WRAP),"UTF-8");
			certSign.signData = signString.getBytes();
			certSign.cert = cert;
		}

		catch(Exception e){
			e.printStackTrace();
		}

		// The caller receives a `CertSignature` in `mObj`, which replaces the signature string.
		certResult.mObj = certSign;
		return certResult;
	}

	@Override
	public void signData(final TradeAccount curAccount, final String plainText, final CASignType signType,final ICertOperationResultCallback signDataCallback) {		
    TradeAccount.CAAccountData caAccData = curAccount.getCAAccData();
    String strTSID = curAccount.getTSID();
    // Uses the CA ID as the password when `CertCenter` says so for this TSID, otherwise `mMima`.
    // The callback runs synchronously on the calling thread.
    signDataCallback.onComplete(curAccount, signData(caAccData.mCAID,
        caAccData.mCAKey, mCC.isUseCAIDasPassword(strTSID) ? caAccData.mCAID : caAccData.mMima, plainText, signType));
  }
	
	@Override
  public CertSignature signData2(final String plainText,final String certSignature, final CASignType signType) {		
    // Only wraps the signature string the caller already has. No library call is made here.
    CertSignature certSign = new CertSignature();
    certSign.signString = certSignature;
    return certSign;
  }
	@Override
	public CertAuthority getCAType() {
		return CertAuthority.TWCA;
	}
	/**
	 * 取得使用者憑證的詳細資訊
	 */
	@Override
	public ICertOperationResult getCAData(String signerID, String signerKey, String pwd) {
		// Key load failures, such as a missing file or a wrong PIN, are returned as they are.
		CertOperationResult certResult = setupUserCert(signerID, pwd);
		if(certResult.mCode != ICertOperationResult.CertResultCode.NOERROR) {
			return certResult;
		}
		try {
			// The key is loaded again even when `setupUserCert` took the memo path, so the getters
			// below read this signer's certificate. `resultData()` at this point is the stored
			// CSR, saved under `CSR` before `mObj` is replaced with the `CAInfo`.
			certResult = loadRSAKey(signerID);
			if(certResult.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
				HashMap<CAInfo.CAKey, Object> valueMap = new HashMap<CAInfo.CAKey, Object>();
				String cert = (String)InvokeLibAPI("getCert","");
				valueMap.put(CAInfo.CAKey.CERT, cert);
				valueMap.put(CAInfo.CAKey.CN, InvokeLibAPI("getCN",""));
				valueMap.put(CAInfo.CAKey.SN, InvokeLibAPI("getSN",""));
				valueMap.put(CAInfo.CAKey.STARTTIME, InvokeLibAPI("getNotbeforeLocalTime", 8));
				valueMap.put(CAInfo.CAKey.ENDTIME, InvokeLibAPI("getNotafterLocalTime", 8));
				valueMap.put(CAInfo.CAKey.CSR, certResult.resultData());
				valueMap.put(CAInfo.CAKey.ISSUER, InvokeLibAPI("getIssuer",""));
				valueMap.put(CAInfo.CAKey.HEXSN, InvokeLibAPI("getHexSN",""));

				ICAInfo caInfo = new CAInfo(valueMap);
				certResult.mObj = caInfo;
			}
		} catch (Exception error) {
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
		}
		return certResult;
	}

	@Override
	public void getCAData(final TradeAccount curAccount,final ICertOperationResultCallback getCADataResultCallback) {
	  // While the library is not yet loaded, the whole lookup, including the native load, runs on
	  // `CaExecutor`, and the callback fires on that thread. Once it is loaded, the lookup runs
	  // synchronously.
	  if(mLib==null){
			CaExecutor.instance.execute(createGetCADataRunnable(curAccount, getCADataResultCallback));
		}else{
      TradeAccount.CAAccountData caAccData = curAccount.getCAAccData();
			getCADataResultCallback.onComplete(curAccount, getCAData(caAccData.mCAID, caAccData.mCAKey, mCC.isUseCAIDasPassword(curAccount.getTSID()) ? caAccData.mCAID:caAccData.mMima));
		}
	}

	@Override
  public ICertOperationResult resetCAData() {
    mLastSignerID = "";
    mLastCSR = "";
    return null;
  }

	@Override
  public void setTradeAccount(TradeAccount oAcc){
	  mCurrentAccount = oAcc;
	}
	/**
	 * 申請使用者的CA
	 */

	@Override
	public ICertOperationResult caApply(TradeAccount curAccount, final ICertFlowCallback cbFinCertFlow) {
		// Two steps: a status query whose reply handler calls `caApplyImpl`. The returned value
		// covers only dispatching the query. Problems in the reply reach the caller through
		// `notifyCertFlowError` with an `APPLY` context.
		logger.info("<CA>caApply");

		final TradeAccount.CAAccountData caAccData = curAccount.getCAAccData();
		final String strFinTSID      = curAccount.getTSID();
		final String strFinSignerID  = caAccData.mCAID;
		// Chooses the password the same way as `signData`, but asks the `CertCenter` singleton
		// instead of `mCC`.
		final String strFinPWD       = CertCenter.getInstance().isUseCAIDasPassword(strFinTSID) ? caAccData.mCAID : caAccData.mMima;
		final String strFinPID       = curAccount.getPID();
		final CATwcaProvider thisProvider = this;
		final CertFlowContext ctxChkCAStatus = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
		ctxChkCAStatus.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
		ctxChkCAStatus.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);
		// The API name supplied by the operation callback is encrypted by `performFlowContext` and
		// sent as `CertType`.
		ctxChkCAStatus.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS,strFinTSID, CertAuthority.TWCA ));
		ctxChkCAStatus.data.put(CertFlowContext.FlowDataKey.DEVCODE, (String)getDeviceID(strFinSignerID));
		//先查詢憑證狀態
		ICertOperationCallback.CertFlowStatus statusCertFlow = mCC.getOperationCallback().onCertFlowPrepareData(thisProvider, ctxChkCAStatus, true);
		if (statusCertFlow == ICertOperationCallback.CertFlowStatus.SUCCESS ) {

			return performFlowContext(ctxChkCAStatus, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mCC.dismissProgressBar();
					String response = new String(responseBody);
					//解析RA資料
					List<String> raData = thisProvider.parseRAData(response);
					if (raData == null) {
						logger.error("TWCA CA Apply raData null.");
					} else {


						// A missing return code becomes "", which is not "0", so it counts as a
						// failure. The message at index 1 is the capability string that
						// `caApplyImpl` checks.
						String retCode = (raData.size() > ID_GETFNSTATUS_RETURN_CODE) ? raData.get(ID_GETFNSTATUS_RETURN_CODE) : "";
						String returnMsg = (raData.size() > ID_GETFNSTATUS_RETURN_MSG) ? raData.get(ID_GETFNSTATUS_RETURN_MSG) : "";
						// A null parse result above is only logged. Here any return code other
						// than "0" is reported as `ERR_RASERVER` without starting the apply.
						if (!retCode.contentEquals("0")) // CA失敗
						{
							if(mCC != null) {
								CertOperationResult returnCode = new CertOperationResult(CertResultCode.ERR_RASERVER, "return Code = "+retCode);
								CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
								notifyCertFlowError(certFlowcontext, returnCode);
							}
						} else {
							// The PID serves as both the PID and the certificate CN. The
							// capability string goes along so `caApplyImpl` can decide whether to
							// make a new CSR.
							ICertOperationResult certResult = caApplyImpl(strFinSignerID, strFinPWD, strFinPID, strFinTSID, cbFinCertFlow, strFinPID, returnMsg);
							if(certResult!=null && certResult.resultCode()!=CertResultCode.NOERROR && mCC!=null) {
								CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
								notifyCertFlowError(certFlowcontext, certResult);
							}
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(mCC != null) {
						mCC.dismissProgressBar();
						String errorMsg = responseBody != null ? String.format("caApply:CA process fail!\r\n%s", new String(responseBody)) : "caApply:CA process fail!\r\nServer return fail.";
						CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, errorMsg);
						CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
						notifyCertFlowError(certFlowcontext, certResult);
					}
				}
			});
		}
		// Reached only when the status-query preparation did not return `SUCCESS`.
		return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("Prepare data to Apply CA failed when checking old data! (%s)", strFinSignerID));
	}

	//申請CA - Impl
	protected ICertOperationResult caApplyImpl(final String signerID, final String pwd, final String pid,  String tsid, ICertFlowCallback cbCertFlow, final String strCN, String custMsg) {
		logger.info("<CA>caApplyImpl");
		// The PIN comes from the current account, so the apply cannot continue without one.
		if ( mCurrentAccount == null ) {
			return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("caApplyImpl:Prepare Birthday failed! (%s)", signerID));
		}
		final String finSignerID = signerID;
		final String   finPID = pid;
		final String   finTSID = tsid;
		final CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.APPLY);
		// Storing the callback lets the default handler in `performFlowContext` and
		// `notifyCertFlowError` report back to it later.
		if ( cbCertFlow != null )
			ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbCertFlow);

		ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, finSignerID);
		ctx.data.put(CertFlowContext.FlowDataKey.PWD, pwd);

		ctx.data.put(CertFlowContext.FlowDataKey.PID, finPID);
		ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE,
				mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.APPLY,finTSID, CertAuthority.TWCA));

		 ctx.data.put(CertFlowContext.FlowDataKey.CN, strCN);
		 ctx.data.put(CertFlowContext.FlowDataKey.TSID, finTSID);		 
		 ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, (String)getDeviceID(finSignerID));

		// The account PIN is stored under `BIRTH`, where `generatePFX` later reads it through
		// `getUserPin(ctx)` to import the certificate.
		String strBirthday = getUserPin();
		ctx.data.put(CertFlowContext.FlowDataKey.BIRTH, strBirthday);
		ctx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMBIRTHDAY, mbApplyConfirmBirthday);

		try {
			int queryType = GETFNSTATUS_QUERYTYPE_APPLY_CERT;
			ctx.data.put(CertFlowContext.FlowDataKey.BIRTH, strBirthday);
			// Query type 0 reads the apply digit. '1' creates a new key and CSR, while '2' (or a
			// digit that sets no key bit) reuses the CSR and keyset saved in the signer's file.
			boolean bNeedCSR = isNeedCSR(custMsg,queryType); //查詢回來的message
			// On a library error `makeCSR` reports the error itself and then throws, so that path
			// yields both a notification and the `ERR_INTERNAL` result below.
			makeCSR(strCN, strBirthday, ctx, bNeedCSR);
		} catch (Exception error) {
			return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("caApplyImpl:Prepare CSR failed! (%s) (%s)", signerID, error.getLocalizedMessage()));
		}
		//確認prepareResult 是 success
		CertFlowStatus prepareResult = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, false);
		if (prepareResult == CertFlowStatus.SUCCESS) {
			return performFlowContext(ctx, null);
		} else if ( prepareResult == CertFlowStatus.FAILURE ) {
			return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("caApplyImpl:Prepare data to apply CA failed! (%s)", signerID));
		}
		return new CertOperationResult();
	}

	private ICertOperationResult caDeleteImpl(String strUserID, String strCAKey, String strPwd, ICertFlowCallback cbCertFlow, String strTSID) {
		return null;
	}

	@Override
	public ICertOperationResult caDelete(TradeAccount curAccount, ICertFlowCallback cbFinCertFlow, boolean bIsPerformDeleteCert) {
		final TradeAccount.CAAccountData caAccData = curAccount.getCAAccData();
		// Removes only the local file, cache entries and key memo. No server request is made here.
		delUserPFX(caAccData.mCAID);
		return new CertOperationResult();
	}

	@Override
	public ICertOperationResult caExtend(final String strFinSignerID, final String strFinSignerKey, final String strFinPWD, final String strFinPID, final String strFinTSID , final ICertFlowCallback cbFinCertFlow) {
		logger.info("<CA>caExtend");
		final CATwcaProvider thisProvider = this;
		// The context uses the status-check flow code, because this first request only asks the
		// server what is allowed. The extend itself is posted later by `caExtendImpl`.
		final CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
		ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
		ctx.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);
		ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, strFinTSID, CertAuthority.TWCA ));
		ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, (String)getDeviceID(strFinSignerID));

		// Reads the CN from whatever certificate the library currently holds, constructing the
		// library if needed. It is null if the reflective call fails.
		String cn = (String)InvokeLibAPI("getCN","");
		ctx.data.put(CertFlowContext.FlowDataKey.CN, cn);

		ICertOperationCallback.CertFlowStatus prepareResult = mCC.getOperationCallback().onCertFlowPrepareData(thisProvider, ctx, true);
		if (prepareResult == ICertOperationCallback.CertFlowStatus.SUCCESS) {
			return performFlowContext(ctx, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mCC.dismissProgressBar();
					String response = new String(responseBody);
					//解析RA資料
					List<String> raData = thisProvider.parseRAData(response);
					if (raData == null) {
						logger.error("TWCA CA Extend raData null.");
					} else {
						String retCode = (raData.size() > ID_GETFNSTATUS_RETURN_CODE) ? raData.get(ID_GETFNSTATUS_RETURN_CODE) : "";
						String returnMsg = (raData.size() > ID_GETFNSTATUS_RETURN_MSG) ? raData.get(ID_GETFNSTATUS_RETURN_MSG) : "";
						// The latest serial number is passed on to `caExtendImpl` when the extend
						// goes ahead.
						String latestSN  = (raData.size() > ID_GETFNSTATUS_LATEST_CERT_SN) ? raData.get(ID_GETFNSTATUS_LATEST_CERT_SN) : "";
						if (!retCode.contentEquals("0")) {// CA失敗
							if(mCC != null) {
								CertOperationResult returnCode = new CertOperationResult(CertResultCode.ERR_RASERVER, "return Code = "+retCode);
								CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
								notifyCertFlowError(certFlowcontext, returnCode);
							}
						} else { // ret = 0 成功
							// A reply that holds only a return code cannot be checked for
							// capability, so it is reported as a server failure.
							if ( raData.size() > ID_GETFNSTATUS_RETURN_MSG) {// 是否要展期
								boolean bNeedExtend = isNeedExtend(returnMsg);
								logger.info("retCode({}), returnMsg({}), bNeedExtend({})", retCode, returnMsg, bNeedExtend);
								// Position 1 of the capability string decides: if it is enabled,
								// the extend runs. Otherwise the `CertCenter`'s record of the
								// account being processed is cleared and nothing else happens.
								if (bNeedExtend) {
									ICertOperationResult certResult = caExtendImpl(strFinSignerID, strFinSignerKey, strFinPWD, strFinPID, strFinTSID, cbFinCertFlow, latestSN, returnMsg);
									if(certResult!=null && certResult.resultCode()!=CertResultCode.NOERROR && mCC!=null) {
										CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
										notifyCertFlowError(certFlowcontext, certResult);
									}
								} else {
									cleanCertCenterCAProcessAcc();
								}
							} else {
								CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, "CA Extend GetFnStatus process fail!\r\nServer return fail.");
								CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
								notifyCertFlowError(certFlowcontext, certResult);
							}
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(mCC != null) {
						mCC.dismissProgressBar();
						CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, "CA Extend process fail!\r\nServer return fail.");
						CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
						notifyCertFlowError(certFlowcontext, certResult);
					}
				}
			});
		}
		return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("caExtend:Prepare data to extend CA failed when checking old data! (%s)", strFinSignerID));
	}

	/**
	 * Runs the extend in stages: make or reuse the CSR, sign it with the current key, read the
	 * certificate details, and ask the server through `checkCASign` to verify that signature. Only
	 * after verification succeeds is the `EXTEND` request prepared and posted. `NOERROR` is
	 * returned once verification has been requested, and later failures arrive through
	 * `notifyCertFlowError`.
	 */
	protected ICertOperationResult caExtendImpl(final String strFinSignerID, final String strFinSignerKey, final String strFinPWD, final String strFinPID, final String strFinTSID, final ICertFlowCallback cbFinCertFlow, final String latestSN, String custMsg) {
		logger.info("<CA>caExtendImpl");
		final CATwcaProvider thisProvider = this;
		final CertFlowContext finCtx = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);

		if ( mCurrentAccount == null ) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("caExtendImpl:Prepare Birthday failed! (%s)", strFinSignerID));
		}
		finCtx.data.put(CertFlowContext.FlowDataKey.SIGNERID, strFinSignerID);
		finCtx.data.put(CertFlowContext.FlowDataKey.PID, strFinPID);
		finCtx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.EXTEND, strFinTSID, CertAuthority.TWCA ));
		// The PID is used as the CN, the same as in the apply flow.
		finCtx.data.put(CertFlowContext.FlowDataKey.CN, strFinPID);
		finCtx.data.put(CertFlowContext.FlowDataKey.PWD, strFinPWD);
		finCtx.data.put(CertFlowContext.FlowDataKey.TSID, strFinTSID);
		finCtx.data.put(CertFlowContext.FlowDataKey.DEVCODE, (String)getDeviceID(strFinSignerID));

		String strBirth = getUserPin();

		finCtx.data.put(CertFlowContext.FlowDataKey.BIRTH, strBirth);
		finCtx.data.put(CertFlowContext.FlowDataKey.ISCONFIRMBIRTHDAY, mbExtendConfirmBirthday);

		if ( cbFinCertFlow != null ) {
			finCtx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);
		}

		try {
			// 1 is the extend position (`GETFNSTATUS_QUERYTYPE_EXTEND_CERT`) in the capability
			// string.
			boolean bNeedCSR = isNeedCSR(custMsg,1);
			makeCSR(strFinPID, strBirth, finCtx, bNeedCSR);
			String CSR = (String)finCtx.data.get(CertFlowContext.FlowDataKey.CSR);
			//對CSR簽章
			CertOperationResult signature = getSignature(strFinSignerID, CSR);
			if(signature.mCode != CertResultCode.NOERROR) {
				return signature;
			}
			String strSign = (String)signature.mObj;

			if ( mCC == null ) {
				return new CertOperationResult(CertResultCode.ERR_INTERNAL, "caExtendImpl:CAProvider can not access CertCenter!");
			}
			//檢測SignData
			LoginInfo info = new LoginInfo();
			info.mUserID = strFinSignerID;
			// The verification request carries the signer ID and the app build's first TSID, not
			// the TSID passed in.
			info.mTSID =  AppContextHolder.getAppBuildInfo().getFirstTSID();

			ICertOperationResult caData = getCAData(strFinSignerID, strFinSignerKey, strFinPWD);
			if(caData.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
				return caData;
			}
			ICAInfo caInfo = (ICAInfo)caData.resultData();
			// The CSR is Base64-encoded without wrapping, the same way `signData` encodes plain
			// text, so the server checks the same bytes that were signed.
			String signedData = new String(Base64.encode(CSR.getBytes(), Base64.NO_WRAP), "UTF-8");
			String signSN = caInfo.SeqNO();
			String certBase64 = caInfo.Cert();
			SignatureVerifyRequest request = new SignatureVerifyRequest(signedData, strSign, signSN, certBase64);

			mCC.getOperationCallback().checkCASign(info, request, new TaskCallback() {
				@Override
				public void onTaskSuccessful(final String taskName, String message, Object data) {
					// Preparation runs inside the verification callback, so the post data exists
					// only after the server has accepted the signature.
					ICertOperationCallback.CertFlowStatus prepareResult2 = mCC.getOperationCallback().onCertFlowPrepareData(thisProvider, finCtx, false);
					if (prepareResult2 == ICertOperationCallback.CertFlowStatus.SUCCESS) {
						// 執行網路流程
						ICertOperationResult certResult = performFlowContext(finCtx, null);
						if(certResult!=null && certResult.resultCode()!=CertResultCode.NOERROR) {
							CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
							notifyCertFlowError(certFlowcontext, certResult);
						}
					} else if (prepareResult2 == ICertOperationCallback.CertFlowStatus.FAILURE) {
						// prepareResult 是 failure
						String errorMsg = String.format("caExtendImpl:Prepare data to extend CA failed! (%s %s)", strFinSignerID, strFinSignerKey);
						CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_INTERNAL, errorMsg);
						CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
						notifyCertFlowError(certFlowcontext, certResult);
					}
				}

				@Override
				public void onTaskError(final String taskName, final String message, final String errCode, final String errMsg) {
					logger.info("MemberTaskCallback_onTaskError：ErrorCode = {} ErrorMessage = {}", errCode, errMsg);
					String strMsg = String.format("caExtendImpl:call checkCASign fail, [errCode=(%s)],[errMsg=%s]", errCode, errMsg);
					CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_INTERNAL, strMsg);
					CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.EXTEND);
					notifyCertFlowError(certFlowcontext, certResult);
				}
			});
		} catch (Exception error) {
			// Catches errors from `makeCSR`, from Base64 string construction, or from the cast of
			// the certificate info.
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("caExtendImpl:Prepare CSR failed! (%s) (%s)", strFinSignerID, error.getLocalizedMessage()));
		}
		return new CertOperationResult(ICertOperationResult.CertResultCode.NOERROR, "");
	}



	@Override
	public ICertOperationResult caCheck(final TradeAccount curAccount, final String strUserID, final ICertFlowCallback cbFinCertFlow, final boolean bNoAlter) {
		logger.info("<CA>caCheck");
		// Stores the account first so that PIN lookups in later flows started from this reply use
		// it.
		mCurrentAccount = curAccount;
		final CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
		final String signerID = curAccount.getCAAccData().mCAID;
		final String pid = curAccount.getPID();
		// The callback is stored even when it is null; readers of this key check for null.
		ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbFinCertFlow);
		ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, signerID);
		ctx.data.put(CertFlowContext.FlowDataKey.PID, pid);
		ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, mTSID, CertAuthority.TWCA ));
		ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, getDeviceID(signerID));

		CertFlowStatus prepareResult = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);
		if (prepareResult == CertFlowStatus.SUCCESS) {
			ICertOperationResult certResult = performFlowContext(ctx, new AsyncHttpResponseHandler() {

				// `performFlowContext` calls `onStart` synchronously before sending and `onFinish`
				// after either result, so the progress dialog spans exactly one request.
				@Override
				public void onStart() {
					String strTitle = mCC.getOperationCallback().getCertFlowTitleString(CertFlowContext.FlowCode.CHKCASTATUS);
					mCC.showProgressbarDialog(strTitle);
				}

				@Override
				public void onFinish() {
					mCC.dismissProgressBar();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					//解析RA資料
					String response = new String(responseBody);
					List<String> raData = parseRAData(response);
					if (raData == null) {
						// An unparsable reply is treated as a network failure and goes through the
						// same error path, with a null throwable.
						onFailure(statusCode, headers, responseBody, null);
						return;
					}
					String retCode = (raData.size() > ID_GETFNSTATUS_RETURN_CODE) ? raData.get(ID_GETFNSTATUS_RETURN_CODE) : "";
					String returnMsg = (raData.size() > ID_GETFNSTATUS_RETURN_MSG) ? raData.get(ID_GETFNSTATUS_RETURN_MSG) : "";
					String strCertStatus = (raData.size() > ID_GETFNSTATUS_LATEST_CERT_STATUS) ? raData.get(ID_GETFNSTATUS_LATEST_CERT_STATUS) : "";
					logger.info("<CA>caCheck, raData({}), code({}), returnMsg({}), status({})", raData.toString(), retCode, returnMsg, strCertStatus);
					//根據RA結果進行相對應動作
					ICertOperationResult certResult = handleServerFunctionFlowStatus(strCertStatus, returnMsg);
					if (certResult != null) {
						// No certificate or a cancelled one: the local file is kept only when
						// apply is enabled without a new key. Message "2…" keeps it so its CSR can
						// be reused, while "1…" or "0…" deletes it.
						if(certResult.resultCode() == ICertOperationResult.CertResultCode.ERR_NOCA || certResult.resultCode() == ICertOperationResult.CertResultCode.ERR_CANCELED) {
							//無CA或已註銷, 需要申請CA
							boolean bNeedApply = isNeedApply(returnMsg);
							boolean bNeedcsr = isNeedCSR(returnMsg,GETFNSTATUS_QUERYTYPE_APPLY_CERT);
							boolean bKeepPFX = (bNeedApply && !bNeedcsr);
							logger.info("<CA>caCheck, onSuccess, resultCode({}), isNeedApply({}), bNeedCSR({}), bKeepPFX({})", certResult.resultCode(), bNeedApply, bNeedcsr, bKeepPFX);
							if (!bKeepPFX) { //不需保留pfx時刪除
								logger.info("<CA>caCheck, onSuccess, deletePFX");
								delUserPFX(curAccount.getCAAccData().mCAID);
							}
							// The build flag chooses between a status check driven by the server
							// reply and a purely local check. `bNoAlter` is inverted when it is
							// passed on.
							if(AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
								mCC.checkCAStatusForServer(curAccount, strUserID, strCertStatus, retCode, !bNoAlter, cbFinCertFlow);
							else
								mCC.checkLocalCAStatus(curAccount, strUserID);
						} else if ( certResult.resultCode() == ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED) {
							//快到期, 需要展期
							boolean bNeedExtend = isNeedExtend(returnMsg);
							boolean bNeedcsr = isNeedCSR(returnMsg,GETFNSTATUS_QUERYTYPE_EXTEND_CERT);
							boolean bKeepPFX = bNeedExtend && !bNeedcsr;
							logger.info("<CA>caCheck, onSuccess, resultCode({}), isNeedExtend({}), bNeedCSR({}), bKeepPFX({})", certResult.resultCode(), bNeedExtend, bNeedcsr, bKeepPFX);
							if (AppContextHolder.getAppBuildInfo().mIsCheckServerResult) {
								mCC.checkCAStatusForServer(curAccount, strUserID, strCertStatus, retCode, !bNoAlter, cbFinCertFlow);
							} else {
								mCC.checkLocalCAStatus(curAccount, strUserID);
							}
						}
					} else {
						// A null result means extend is enabled but the status is neither expired
						// nor will-expire. It still triggers the follow-up status check.
						logger.info("<CA>caCheck, onSuccess, resultCode({})", certResult);
						if(AppContextHolder.getAppBuildInfo().mIsCheckServerResult)
							mCC.checkCAStatusForServer(curAccount, strUserID, strCertStatus, retCode, !bNoAlter, cbFinCertFlow);
						else
							mCC.checkLocalCAStatus(curAccount, strUserID);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					logger.info("<CA>caCheck, onFailure");
					// `caCheck` is re-run with `bNoAlter` true from the `ACTIVATE` branch in
					// `performFlowContext`, and in that case RA errors are not reported.
					if(!bNoAlter) { //bNoAlter=true 時不顯示RA錯誤
						String errorMsg = responseBody != null ? String.format("caCheck:CA process fail!\r\n%s", new String(responseBody)) : "caCheck:CA process fail!\r\nServer return fail.";
						CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, errorMsg);
						CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
						notifyCertFlowError(certFlowcontext, certResult);
					}
				}
			});

			// A non-`NOERROR` result from dispatching the request means the request may not have
			// gone out, so any progress dialog is closed here.
			if(certResult != null && certResult.resultCode()!=CertResultCode.NOERROR) {
				mCC.dismissProgressBar();
			}

			return certResult;
		} else if ( prepareResult == CertFlowStatus.FAILURE ) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
		}
		return new CertOperationResult();
	}

	@Override
	public ICertOperationResult getServerStatus(TradeAccount curAccount, String signerID, ICertOperationCallback certOperationCallback,  ICertServerStatusCallback cb) {
		logger.info("<CA>getServerStatus");
		// Same status query as `caCheck`, but without a flow callback in the context and without
		// progress UI. The outcome goes only to `statusCallback`, built by
		// `composeServerStatusResult`.
		mCurrentAccount = curAccount;
		final CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.CHKCASTATUS);
		final ICertOperationCallback certOptCallback = certOperationCallback;
		final ICertServerStatusCallback statusCallback = cb;
		final String singerID = curAccount.getCAAccData().mCAID;
		final String pid = curAccount.getPID();
		ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, singerID);
		ctx.data.put(CertFlowContext.FlowDataKey.PID, pid);
		ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.CHKCASTATUS, mTSID, CertAuthority.TWCA ));
		ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, getDeviceID(singerID));
		CertFlowStatus prepareResult = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);
		if (prepareResult == CertFlowStatus.SUCCESS) {
			final CATwcaProvider thisProvider = this;
			ICertOperationResult certResult = performFlowContext(ctx, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					//解析RA資料
					String response = new String(responseBody);
					List<String> raData = parseRAData(response);
					if (raData == null) {
						onFailure(statusCode, headers, responseBody, null);
						return;
					}
					String retCode = (raData.size() > ID_GETFNSTATUS_RETURN_CODE) ? raData.get(ID_GETFNSTATUS_RETURN_CODE) : "";
					String returnMsg = (raData.size() > ID_GETFNSTATUS_RETURN_MSG) ? raData.get(ID_GETFNSTATUS_RETURN_MSG) : "";
					String strCertStatus = (raData.size() > ID_GETFNSTATUS_LATEST_CERT_STATUS) ? raData.get(ID_GETFNSTATUS_LATEST_CERT_STATUS) : "";
					logger.info("<CA>getServerStatus, raData({}), code({}), returnMsg({}), status({})", raData.toString(), retCode, returnMsg, strCertStatus);
					// The result may be null when extend is enabled and the status is neither
					// expired nor will-expire. That null is passed to the callback as it is.
					ICertOperationResult certResult = composeServerStatusResult(certOptCallback, strCertStatus, returnMsg);
					if (statusCallback != null) {
						statusCallback.onStatusCheckSuccess(thisProvider, certResult);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (statusCallback != null) {
						statusCallback.onStatusCheckError();
					}
				}
			});
			return certResult;
		} else if ( prepareResult == CertFlowStatus.FAILURE ) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("check CA failed!"));
		}
		return new CertOperationResult();
	}

	/**
	 * Checks in this order: apply enabled gives `ERR_NOCA` with the `APPLY` flow. Otherwise, if
	 * extend is enabled, status "30" gives `ERR_CAEXPIRED` with `APPLY`, "31" gives
	 * `ERR_CAWILLEXPIRED` with `EXTEND`, and any other status gives null. Otherwise status "20"
	 * gives `ERR_CANCELED`, and anything else gives `NOERROR`. Example: message "01" with status
	 * "31" gives will-expire.
	 */
	protected ICertOperationResult composeServerStatusResult(ICertOperationCallback callback, String strCertStatus, String strReturnMsg) {
		boolean bNeedApply = isNeedApply(strReturnMsg);
		if (bNeedApply) {
			ICertOperationResult.CertStatusData data = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
			return new CertOperationResult(CertResultCode.ERR_NOCA, callback.getCertStatusString(CertResultCode.ERR_NOCA), data);
		}

		boolean bNeedExtend = isNeedExtend(strReturnMsg);
		if (bNeedExtend) {
			//檢測status 是否到期或快到期
			if(strCertStatus.compareToIgnoreCase(STATUS_CA_EXPIRED) == 0) {
				//到期
				ICertOperationResult.CertStatusData data = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
				return new CertOperationResult(CertResultCode.ERR_CAEXPIRED, callback.getCertStatusString(CertResultCode.ERR_CAEXPIRED), data);
			} else if(strCertStatus.compareToIgnoreCase(STATUS_CA_WILLEXPIRED) == 0) {
				//快到期
				ICertOperationResult.CertStatusData data = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.EXTEND);
				return new CertOperationResult(CertResultCode.ERR_CAWILLEXPIRED, callback.getCertStatusString(CertResultCode.ERR_CAWILLEXPIRED), data);
			}
			return null;
		} else {
			if(strCertStatus.compareToIgnoreCase(STATUS_CA_CANCEL) == 0) {
				//註銷
				ICertOperationResult.CertStatusData data = new ICertOperationResult.CertStatusData("", null, CertFlowContext.FlowCode.APPLY);
				return new CertOperationResult(CertResultCode.ERR_CANCELED, callback.getCertStatusString(CertResultCode.ERR_CANCELED), data);
			}
		}
		return new CertOperationResult(CertResultCode.NOERROR, callback.getCertStatusString(CertResultCode.NOERROR), null);
	}

	/******************************************************************************************************
	 *  End of ICAProvider
	 ******************************************************************************************************/

	/******************************************************************************************************
	 *  Begin of TWCA吐CSR
	 ******************************************************************************************************/
	protected String makeCSR(final String CSCN, final String birth, CertFlowContext certContext, boolean bNeedCSR) throws Exception
	{
		// The library must be loaded before its `MakeCSR(int, String, String)` method can be
		// called. This also guarantees the loaded instance for the reuse branch.
		libConstructor();
		Method method = mLibClass.getMethod("MakeCSR", int.class, String.class, String.class);
		method.setAccessible(true);

		int keysize = CA_KEY_SIZE;
		// For CN "A123" the subject becomes "CN=A123".
		String subject = "CN=" + CSCN;
		String birthday = birth;

		logger.info("<CA>makeCSR, bNeedCSR({})", bNeedCSR);
		String csr = "";
		String keyset= "";
		if (bNeedCSR) {
			//要執行CSR才要產生
			int ret = (Integer)method.invoke(mLib, keysize, subject, birthday);
			if(ret != 0) {
				String errormsg = String.format("產生CSR失敗:%s",getErrorMsg(ret));

				if(mCC != null) {
					CertOperationResult error = new CertOperationResult(CertResultCode.ERR_INTERNAL, errormsg);
					notifyCertFlowError(certContext, error);
				}
				throw new Exception(errormsg);
			}
			// After a successful `MakeCSR` the library holds the new CSR and keyset, and both are
			// read back here.
			csr = (String)InvokeLibAPI("getCSR", "");
			keyset = (String)InvokeLibAPI("getKeySet", "");
		}
		else {
			//不用執行CSR, 從本地pfx取出csr與keyset
			logger.info("<CA>makeCSR, bNeedCSR({}), get from pfx", bNeedCSR);
			// Reuse path: the CSR and keyset come from the signer's stored file. If there is no
			// file, both stay "" and the flow still goes on with empty values.
			TwcaPFXData pfxdata = getUserPFX((String)certContext.data.get(CertFlowContext.FlowDataKey.SIGNERID));
			if(pfxdata != null) {
				csr = pfxdata.csr;
				keyset = pfxdata.keyset;
			}
			else {
				logger.info("<CA>makeCSR, bNeedCSR({}), local can not find PFX.", bNeedCSR);
			}
		}
		certContext.data.put(CertFlowContext.FlowDataKey.CSR, csr);

		// `generatePFX` later reads the keyset from `USERDATA` under "keySet", so a context that
		// reaches import must have passed through here.
		CAFlowUserData userData = new CAFlowUserData();
		userData.mParams.put("isNeedCSR", bNeedCSR);
		userData.mParams.put("keySet", keyset);
		certContext.data.put(CertFlowContext.FlowDataKey.USERDATA, userData);

		return csr;
	}

	/******************************************************************************************************
	 *  End of TWCA吐CSR
	 ******************************************************************************************************/

	/******************************************************************************************************
	 *  Begin of CA XML Post
	 ******************************************************************************************************/

	@Override
	public ICertOperationResult performFlowContext(final CertFlowContext ctx, AsyncHttpResponseHandler handler) {
		// The post body is expected in the context under `FLOWPOSTDATA`. The operation callback's
		// prepare step is what runs before each call, so the body must be there by then.
		String postString = (String)ctx.data.get(CertFlowContext.FlowDataKey.FLOWPOSTDATA);
		String khubAppID = AppContextHolder.getAppBuildInfo().getAppID() ;
		String khubCertType = (String)ctx.data.get(CertFlowContext.FlowDataKey.CERTTYPE);

		if(AppDebug.isDebuggable())
			logger.debug("TWCA CA post params Post:{} ,CertType :{}", postString , khubCertType);

		//加密 postString 與 CertType
		String sXQPasswordEnc = "";
		String sendKHubKey = "";
		String sXQSendPasswordEnc = "";
		try {
			final String appID = khubAppID;
			// Both the body and the cert type are encrypted with the app ID and `SystemStatus`'s
			// last update time. The second element of the body's pair becomes the `EncKey` header
			// value, and the cert type pair's second element is not used.
			Date systemDateTime = SystemStatus.getInstance().getLastUpdate();
			Pair2<String, String> encByKeySolar = XQPasswordEncSvc(appID, postString, systemDateTime);
			sXQPasswordEnc = encByKeySolar.first;
			sendKHubKey = encByKeySolar.second;
			Pair2<String, String> sXQSendPasswordEncByKeySolar = XQPasswordEncSvc(appID, khubCertType, systemDateTime);
			sXQSendPasswordEnc = sXQSendPasswordEncByKeySolar.first;

		}
		catch (Exception e) {
			// If encryption fails, the method returns before any handler callback or network call.
			logger.error("performFlowContext encryption error={%s}", e.getLocalizedMessage());
			CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("performFlowContext encryption error! \n %s", e.getLocalizedMessage()));
			return certResult;
		}

		final String _sXQSendPasswordEnc = sXQSendPasswordEnc;
		final String _sXQPasswordEnc     = sXQPasswordEnc;

		RequestParams params = new RequestParams();
		params.put("CertType", _sXQSendPasswordEnc);
		params.put("p0", _sXQPasswordEnc);


		//組header
		String song = sendKHubKey;//XQ加密的亂數種子
		// `s` becomes the header filter string; see the `HEADER_TAG_` constants for its layout.
		StringBuffer s = new StringBuffer();
		StringBuffer qs = new StringBuffer();
		s.append(HEADER_TAG_METHOD).append(HEADER_TAG_EQUAL).append(HEADER_TAG_METHOD_VALUE)
				.append(HEADER_TAG_SPLIT).append(HEADER_TAG_ENCODING).append(HEADER_TAG_EQUAL).append(HEADER_TAG_ENCODING_VALUE)
				.append(HEADER_TAG_SPLIT).append(HEADER_TAG_KEY).append(HEADER_TAG_EQUAL).append(song)
				.append(HEADER_TAG_SPLIT).append(HEADER_TAG_APPID).append(HEADER_TAG_EQUAL).append(khubAppID)
				.append(HEADER_TAG_SPLIT).append(HEADER_TAG_MODE).append(HEADER_TAG_EQUAL).append(HEADER_TAG_MODE_VALUE)
		;

		try {
			// Produces `CertType=<enc>&p0=<enc>` with both values URL-encoded as UTF-8. An
			// encoding error is only logged, leaving `qs` partly built.
			qs.append("CertType").append(HEADER_TAG_EQUAL).append(URLEncoder.encode(_sXQSendPasswordEnc,"UTF-8"))
					.append(HEADER_TAG_SPLIT).append("p0").append(HEADER_TAG_EQUAL).append(URLEncoder.encode((_sXQPasswordEnc),"UTF-8"));
		} catch(Exception error) {
			logger.error("performFlowContext url encode error={%s}", error.getLocalizedMessage());
		}

		// Callers that pass no handler get this default one, which reports begin and end, handles
		// apply, extend, activate and delete replies, and notifies the flow callback.
		if(handler == null){
			final CATwcaProvider thisProvider = this;
			handler = new AsyncHttpResponseHandler() {
				@Override
				public void onStart(){
					// 回報給caller開始執行這個過程
					if(mCC != null) {
						ctx.status = CertFlowContext.FlowStatus.BRGIN;
						mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
					}
				}
				@Override
				public void onFinish() {
					// 回報給caller這個過程結束
					if(mCC != null) {
						ctx.status = CertFlowContext.FlowStatus.END;
						mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					//解析RA資料
					logger.info("<CA>performFlowContext, onSuccess");

					// The status is set to failure first so every early return below leaves
					// `FAILURE`. Only the full success path sets `SUCCESS`.
					ctx.status = CertFlowContext.FlowStatus.FAILURE; // 先設定失敗, 成功時再改為SUCCESS
					String response = new String(responseBody);
					List<String> raData = thisProvider.parseRAData(response);
					if(AppDebug.isDebuggable())
						logger.debug("TWCA CA Post Result {}", response);
					boolean notify = true;
					// When `SHOWNOTIFY` is present and false, all processing stops after parsing,
					// including certificate import and callbacks.
					if(ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
						notify  = (Boolean)ctx.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY);
					}
					if(!notify)
						return;
					// Returns an error for a null list, and for a list of fewer than two fields
					// unless the flow is `DELETE`. Otherwise it returns null, meaning the reply
					// can be processed.
					ICertOperationResult certResult = handleRADataError(raData, ctx.code);
					if(certResult == null) {
						switch (ctx.code) {
							//if operation is EXTEND or APPLY，get certification then generate CA file.
							case EXTEND:
							case APPLY: {
								if ( raData.size() < 2 ) {
									logRAData(raData, ctx.code, "RADATA_SIZE_ERROR");
									return;
								}

								String strRetCode = null;
								String cert = null;
								if ( ctx.code == CertFlowContext.FlowCode.APPLY ) {
									strRetCode = raData.get(ID_APPLYCERT_RETURN_CODE);
									cert       = raData.get(ID_APPLYCERT_RETURN_CERT);
								} else {
									strRetCode = raData.get(ID_RENEWCERT_RETURN_CODE);
									cert = raData.get(ID_RENEWCERT_RETURN_CERT);
								}
								logger.info("<CA>performFlowContext, ctx.code({}), retCode({})", ctx.code, strRetCode);

								// A return code of "0" means the second field is the certificate.
								// It is stored in the context, imported into a new file, and then
								// an install-complete notice is posted. If import fails, the
								// method returns before success is reported.
								if ( strRetCode.compareToIgnoreCase("0") == 0 ) {
									ctx.data.put(CertFlowContext.FlowDataKey.CERT, cert);
									//Generate CA File
									boolean bGeneratePFX = thisProvider.generatePFX(ctx);
									if ( bGeneratePFX == false ) {
										return;
									}
									//發起安裝完成
									caInstallComplete(ctx);
								}
								else // CA失敗
								{
									String description;
									if ( ctx.code == CertFlowContext.FlowCode.APPLY ) {
										description = "Apply";
									} else {
										description = "Extend";	
									}

									// On failure the second field holds the server's message, for
									// example "Apply fail.errorCode=[5], message=[...]".
									description += " fail.errorCode=["+strRetCode+"], message=["+cert+"]";
									if(mCC != null) {
										CertOperationResult returnCode = new CertOperationResult(CertResultCode.ERR_INTERNAL, description);
										notifyCertFlowError(ctx, returnCode);
									}
									return;
								}
								break;
							} //case APPLY
							case ACTIVATE: {
								// An activation reply is followed by a fresh status check with
								// `bNoAlter` set to true, so RA errors from that check are not
								// shown.
								caCheck(mCurrentAccount,
										(String)ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID),
										(ICertFlowCallback)ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK),
										true);

								break;
							} //case ACTIVATE
							case DELETE: {
								// A successful delete reply removes the signer's local file and
								// cache entries.
								thisProvider.destroyPFX(ctx);
								break;
							} //case DELETE
						} //switch

						// 回報給caller 這個過程成功
						if(mCC != null) {
							ctx.status = CertFlowContext.FlowStatus.SUCCESS;
							mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
						}

						ICertFlowCallback cb = (ICertFlowCallback)ctx.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
						if(cb!=null) {
							// With CA activation enabled, the flow callback is not told about
							// `APPLY` or `ACTIVATE` success. Other flows, or every flow when the
							// flag is off, receive a copy of the context.
							if(AppContextHolder.getAppBuildInfo().mEnableCaActivate){
								// 開啟CA啟用功能時, APPLY 與 ACTIVATE 流程不執行cb
								if(ctx.code!=FlowCode.APPLY && ctx.code!=FlowCode.ACTIVATE )
									cb.onCertFlowNotify(thisProvider, new CertFlowContext(ctx)); //傳入複本
							}else
								cb.onCertFlowNotify(thisProvider, new CertFlowContext(ctx)); //傳入複本
						}
					} // if certResult == null

					// Error path: the status is still `FAILURE`. The operation callback is
					// notified of that status before the error itself is reported.
					if(certResult!=null) {						
						if (mCC != null) {
							mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
						}
						notifyCertFlowError(ctx, certResult);

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					logger.info("<CA>performFlowContext, onFailure");
					if(mCC != null) {
						// Network failure: the failure status is reported first, then a generic
						// `ERR_RASERVER` error on the same context.
						ctx.status = CertFlowContext.FlowStatus.FAILURE;
						mCC.getOperationCallback().onCertFlowNotify(thisProvider, ctx);
					}

					String errorMsg = String.format("performFlowContext:CA process fail!\r\nServer return fail.");
					CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, errorMsg);
					notifyCertFlowError(ctx, certResult);
				}
			} ; // new AsyncHttpResponseHandler()
		}

		// The request goes out only when a TSID is set and both the trade provider and its
		// info-query service exist. Otherwise no handler method runs and the caller still receives
		// `NOERROR`.
		if(!DjHelper.isNullOrEmpty(this.mTSID)) {
			//送出XML
			DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mTSID);
			if ( provider != null ) {
				TradeService service = (TradeService) provider.getService(SubSvcType.InfoQuery);
				if(service != null) {
					// `onStart` runs on the calling thread before the request. `onSuccess` or
					// `onFailure`, and then `onFinish`, run from the service callback.
					handler.onStart();
					final AsyncHttpResponseHandler finHandler = handler;
					service.requestFilter(s.toString(), qs.toString(), new TradeService.CAMGMCallback() {
						@Override
						public void onCAMGMResult(TradeService sender, TextResponse response, Object userData) {

						// An error object with a non-empty name counts as failure, passed with
						// null arguments. Otherwise the response text is handed over as bytes with
						// status 0.
						if ( response.error != null && !DjHelper.isNullOrEmpty(response.error.getName()) ) {
								logger.info("<CA>camgm command return fail.");

								finHandler.onFailure(0, null, null, null);
							} else {
								logger.info("<CA>camgm command return success.");
								byte[] smsg = response.getResponse().getBytes();
								finHandler.onSuccess(0, null, smsg);
							}
							finHandler.onFinish();
						}
					}, null);

				}
			}
		}


		// `NOERROR` here means only that the request was dispatched or skipped; server outcomes
		// arrive through the handler.
		CertOperationResult certResult = new CertOperationResult(CertResultCode.NOERROR, "");
		return certResult;
	}

	/**
	 * Delegates to `TimestampedCipher.encryptWithTimestamp`. `performFlowContext` uses the first
	 * element as the field value and the second as the `EncKey` header value. Exceptions are
	 * rethrown unchanged.
	 */
	private Pair2<String,String> XQPasswordEncSvc(String appID, String message, Date systemDate) throws Exception {
		TimestampedCipher c = new TimestampedCipher();
		try{
			return c.encryptWithTimestamp(appID, message, systemDate);
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * @param responseData
	 * @return RA 回傳欄位 list, 解析失敗時回傳 null
	 */
	protected List<String> parseRAData(String responseData) {
		// Returns null only when XML parsing throws. A root with no "ra" child gives an empty
		// list, which callers treat as too short.
		Document xmlDoc = null;
		try {
			xmlDoc = XmlUtil.parseXml(responseData);
		}
		catch(Exception error) {
			error.printStackTrace();
			logger.error("TWCA CAProvider parse ra data error! (%s)", error.getLocalizedMessage());
			return null;
		}
		List<String> resultArray = new ArrayList<String>();
		// Only direct children of the document root are examined, so the "ra" element must sit one
		// level below the root.
		NodeList nodeList = xmlDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node element = nodeList.item(i);
			String eleName = element.getNodeName();
			if(eleName.equalsIgnoreCase(RA_ROOT)) {
				//ra 元素
				NodeList childNodeList = element.getChildNodes();
				for(int j=0; j<childNodeList.getLength(); j++) {
					Node node = childNodeList.item(j);
					//移除空白後以 "|" 分隔欄位
					String content = node.getTextContent();
					// Spaces are removed before '|' becomes the separator, so "0 | 12" becomes
					// "0|12" and then ["0","12"]. "a||b" keeps an empty middle field ["a","","b"],
					// and each child node, including text nodes, adds at least one entry.
					content = content.replace(" ", "");
					content = content.replace("|", " ");
					String[] childContentSplit = content.split(" ");
					for(String contentTemp : childContentSplit) {
						resultArray.add(contentTemp);
					}
				}
			}
		}
		return resultArray;
	}

	/**
	 * A `DELETE` reply needs only to parse. Every other flow needs at least a code and one more
	 * field.
	 */
	protected ICertOperationResult handleRADataError(List<String> raData, CertFlowContext.FlowCode code) {
		CertOperationResult certResult = null;
		if(raData == null) {
			certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, "Server Data Error, raData is null.");
			return certResult;
		}
		else if(code != CertFlowContext.FlowCode.DELETE) {
			if (raData.size() < 2 ) {
				certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, "Server Data Error, raData size < 2.");
				return certResult;
			}
		}

		return null;
	}

	/**
	 * 刪除目前CC對CA申請流程的帳號
	 */
	@Override
	public void cleanCertCenterCAProcessAcc() {
		mCC.cleanCatchCAProcessAcc();
	}

	/**
	 * 是否需要顯示Notice Msg
	 */
	@Override
	public boolean isShowNoticeMsg(){
		return mCC.getIsShowNoticeMsg();
	}

	/**
	 * 判斷憑證狀態
	 * @param statusString  憑證狀態
	 * @param statusMsg  message
	 * @return  CertResultCode
	 */

	@Override
	public ICertOperationResult.CertResultCode certStatusResultCode(String statusString, String statusMsg) {
		// `statusMsg` does not affect the result. Statuses other than the four listed give null,
		// and a null `statusString` throws `NullPointerException` from the string switch.
		switch (statusString) {
			case "0":
				return ICertOperationResult.CertResultCode.NOERROR;
			case "20":
				return ICertOperationResult.CertResultCode.ERR_CANCELED;
			case "30":
				return ICertOperationResult.CertResultCode.ERR_CAEXPIRED;
			case "31":
				return ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED;
			default:
				return null;
		}
	}


	/******************************************************************************************************
	 *  Begin of CAProvider Main Functions
	 ******************************************************************************************************/

	protected String getUserPFXFilename(String userID) {
		// Returns "" when `CertCenter` is unavailable. Callers such as `delUserPFX` treat that as
		// "no file", and `setUserPFX` then fails to open it.
		if ( mCC == null ) {
			logger.error("CAProvider can not access CertCenter!");
			return "";
		}
		String folderName = mCC.getCAFolder(mTSID);
		String filename = folderName + File.separator + userID + "." + caFileExt;
		return filename;
	}

	protected TwcaPFXData getUserPFX(String signerID) {
		// Read-through cache: returns the cached entry if there is one, otherwise reads and parses
		// the JSON file. A missing file or any read or parse error gives null, and only a
		// successful read is cached.
		TwcaPFXData pfx = mCachePFX.get(signerID);
		if(pfx != null)
			return pfx;

		try {
			logger.info("<CA>getUserPFX");

			String filename = getUserPFXFilename(signerID);
			File pfxFile = new File(filename);
			if(pfxFile.exists())
			{
				FileInputStream input = new FileInputStream(pfxFile);
				Charset utf8 = Charset.forName("UTF-8");
				String data = AppFileUtil.readText(input, utf8);

				//Json解碼
				pfx = new GsonBuilder().setVersion(_VERSION).create().fromJson(data, TwcaPFXData.class);
			}
			else
				pfx = null;
		} catch(Exception error) {
			error.printStackTrace();
			logger.error("<CA>getUserPFX failed! Exception %s", error.getLocalizedMessage());
			pfx = null;
		}
		if(pfx != null)
			mCachePFX.put(signerID, pfx);
		return pfx;
	}

	protected boolean generatePFX(CertFlowContext ctx) {
		// Needs `CSR`, `CERT`, `BIRTH`, `DEVCODE` and the `USERDATA` placed by `makeCSR` in the
		// context. The `USERDATA` cast sits outside the try block, so its absence throws to the
		// caller.
		String csr = (String)ctx.data.get(CertFlowContext.FlowDataKey.CSR);
		String cert = (String)ctx.data.get(CertFlowContext.FlowDataKey.CERT);
		String birth = getUserPin(ctx);
		String deviceid = (String)ctx.data.get(CertFlowContext.FlowDataKey.DEVCODE);
		int keyLength = IMPORTCERT_KEYSET_SIZE;

		String keyset = (String)((CAFlowUserData)ctx.data.get(CertFlowContext.FlowDataKey.USERDATA)).mParams.get("keySet");

		String pfx;
		try {
			libConstructor();

			Method method = mLibClass.getMethod("ImportCert", String.class, String.class, String.class, int.class);
			method.setAccessible(true);
			String strCert = cert;
			// Imports the issued certificate into the keyset, using the PIN and the configured key
			// length. A return of 0 means the library now holds the combined key material.
			int ret = (Integer)method.invoke(mLib, keyset, birth, strCert, keyLength);
			// If import fails, the file is rewritten with only the CSR and keyset and an empty key
			// field. A later apply can then reuse them, while `loadRSAKey` reports `ERR_NOCA` for
			// this signer.
			if(ret != 0) {
				//匯入失敗時清除pfx, 只保留csr與keyset
				destroyPFX(ctx);
				String csk =  (String) ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
				setUserPFX(csk, csr, "", keyset, deviceid);

				String strMsg = String.format("ImportCert 失敗:%s",getErrorMsg(ret));
				if(mCC != null) {
					CertOperationResult error = new CertOperationResult(CertResultCode.ERR_INTERNAL, strMsg);
					notifyCertFlowError(ctx, error);
				}
				throw new Exception(strMsg);
			}

			// The library's keyset after import is Base64-encoded with `DEFAULT` flags
			// (line-wrapped). `loadRSAKey` decodes it with the same flags and turns it back into a
			// string before loading.
			String strKeySet = (String)InvokeLibAPI("getKeySet", "");
			byte[] encode = strKeySet.getBytes();
			String strbase64 = Base64.encodeToString(encode, Base64.DEFAULT);
			pfx = strbase64 ;
		} catch(Exception error) {
			if(AppDebug.isDebuggable())
				logger.debug(error.getLocalizedMessage());
			return false;
		}

		//先清除舊的pfx, 再寫入新的pfx
		destroyPFX(ctx);

		String userID = (String)ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
		boolean result = setUserPFX(userID, csr, pfx, keyset, deviceid);
		if ( result == false ) {
			return false;
		}

		return true;
	}

	protected void destroyPFX(CertFlowContext ctx) {
		String userID = (String)ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
		delUserPFX(userID);
	}

	protected void delUserPFX(String userID) {
		// Resetting the memo when it belongs to this signer stops `setupUserCert` from reporting a
		// key whose file is gone.
		if(mLastSignerID.equals(userID))
			resetCAData();
		mCachePFX.remove(userID);
		logger.info("<CA>delUserPFX");

		String filename = getUserPFXFilename(userID);
		// No CA folder is available, so there is no file to delete; only the caches were cleared.
		if ( filename.isEmpty() ) {
			return;
		}

		try {
			File pfxFile = new File(filename);
			if(pfxFile.exists())
			{
				pfxFile.delete();
				logger.info("<CA>delUserPFX, delete pfx");
			}
		} catch(Exception error) {
			logger.error("<CA>delUserPFX fail, exception: {}", error.getLocalizedMessage());
		}
	}
	/******************************************************************************************************
	 *  End of CAProvider Main Functions
	 ******************************************************************************************************/
	/******************************************************************************************************
	 *  Begin of TWCA CA Libary
	 ******************************************************************************************************/

	protected synchronized void libConstructor() {
		// Synchronized so that concurrent callers, such as the `CaExecutor` task and the UI
		// thread, construct and load at most one instance at a time. A failed `Load` (nonzero or
		// exception) leaves `mLib` null, so the next call tries again.
		final Class[] params = new Class[0];
		final Object[] args = new Object[0];
		if(mLib == null) {
			Object lib = null;
			try {
				lib = mLibClass.getConstructor(params).newInstance(args);
				Method method = mLibClass.getMethod("Load", Context.class);
				method.setAccessible(true);
				// `Load` receives the current foreground activity from `FullScreenHelper` as its
				// Context.
				Activity context = FullScreenHelper.getActivity();
				int ret = (Integer)method.invoke(lib, context);
				if(ret != 0) {
					lib = null;
					logger.error("TWCA Load .so file fail.");
				}
			} catch(Exception error) {
				lib = null;
				logger.error("TWCA Load .so file fail.");
			}
			mLib = lib;
		}
	}



	/**
	 * A null or empty `param` selects a no-argument library method, and anything else selects a
	 * method that takes one String. Reflection errors are logged and give null, so callers get
	 * null instead of an exception.
	 */
	protected Object InvokeLibAPI(String functionName, String param) {
		libConstructor();

		Object ret = null;
		if(DjHelper.isNullOrEmpty(param)) {
			try {
				final Class[] params= new Class[0];
				Method method = mLibClass.getMethod(functionName, params);
				method.setAccessible(true);
				ret = method.invoke(mLib);
			} catch(Exception error) {
				error.printStackTrace();
				logger.error(error.getLocalizedMessage());
			}
		} else {
			try {
				Method method = mLibClass.getMethod(functionName, String.class);
				method.setAccessible(true);
				ret = method.invoke(mLib, param);
			} catch(Exception error) {
				error.printStackTrace();
				logger.error(error.getLocalizedMessage());
			}
		}
		return ret;
	}

	protected Object InvokeLibVariable(String name) throws Exception {
		Object object = null;
		try {
			object = mLibClass.getField(name).get(this);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Same decision order as `composeServerStatusResult`, without status text or flow data.
	 * Example: message "0" with status "20" gives `ERR_CANCELED`. Message "01" with status "0"
	 * gives null, because extend is enabled but the status is neither 30 nor 31.
	 */
	protected ICertOperationResult handleServerFunctionFlowStatus(String strStatus, String msg) {
		ICertOperationResult certResult;

		boolean bNeedApply = isNeedApply(msg);
		if (bNeedApply) {
			certResult = new CertOperationResult(CertResultCode.ERR_NOCA, "");
			return certResult;
		}

		boolean bNeedExtend = isNeedExtend(msg);
		if (bNeedExtend) {
			//檢測status 是否到期或快到期
			if(strStatus.compareToIgnoreCase(STATUS_CA_EXPIRED) == 0) {
				//到期
				certResult = new CertOperationResult(CertResultCode.ERR_CAEXPIRED, "");
				return certResult;
			} else if(strStatus.compareToIgnoreCase(STATUS_CA_WILLEXPIRED) == 0) {
				//快到期
				certResult = new CertOperationResult(CertResultCode.ERR_CAWILLEXPIRED, "");
				return certResult;
			}
			return null;
		} else {
			if(strStatus.compareToIgnoreCase(STATUS_CA_CANCEL) == 0) {
				//註銷
				certResult = new CertOperationResult(CertResultCode.ERR_CANCELED, "");
				return certResult;
			}
		}

		certResult = new CertOperationResult(CertResultCode.NOERROR, "");
		return certResult;
	}
	/******************************************************************************************************
	 *  End of TWCA CA Libary
	 ******************************************************************************************************/

	/********************************************************
	 *  根據後台message判斷是否需要申請或展期 begin
	 ********************************************************/

	// 是否要申請CA
	private boolean isNeedApply(String returnMsg) {
		// Apply is needed when digit 0 of the message is '1' or '2'. "0…", a digit outside 0–2, or
		// an empty or null message gives false.
		int nRet = getFnStatusSupport(returnMsg, GETFNSTATUS_QUERYTYPE_APPLY_CERT);
		boolean bNeedApply = ((nRet&GETFNSTATUS_QUERY_RESULT_ENABLE) == GETFNSTATUS_QUERY_RESULT_ENABLE);

		logger.info("<CA>isNeedApply, returnMsg({}), Fun({}), bNeedApply({})", returnMsg, GETFNSTATUS_QUERYTYPE_APPLY_CERT, bNeedApply);
		return bNeedApply;
	}

	// 是否要展期CA
	private boolean isNeedExtend(String returnMsg) {
		// Extend depends on digit 1: message "01" gives true, while "0" is too short and gives
		// false.
		int nRet = getFnStatusSupport(returnMsg, GETFNSTATUS_QUERYTYPE_EXTEND_CERT);
		boolean bNeedExtend = ((nRet&GETFNSTATUS_QUERY_RESULT_ENABLE) == GETFNSTATUS_QUERY_RESULT_ENABLE);

		logger.info("<CA>isNeedExtend, returnMsg({}), Fun({}), bNeedExtend({})", returnMsg, GETFNSTATUS_QUERYTYPE_EXTEND_CERT, bNeedExtend);
		return bNeedExtend;
	}

	//判斷是否需要生成CSR
	protected boolean isNeedCSR(String returnMsg, int index) {
		// Only digit '1' at an apply, extend or import position sets the 256 key bit. '2' and
		// position 2 (password transfer) never require a new CSR.
		int nRet = getFnStatusSupport(returnMsg, index);
		boolean bNeedCSR = ((nRet&GETFNSTATUS_QUERY_RESULT_REQUIRE_KEY) == GETFNSTATUS_QUERY_RESULT_REQUIRE_KEY);

		logger.info("<CA>isNeedCSR, returnMsg({}), queryType({}), isNeedCSR({})", returnMsg, index, bNeedCSR);
		return bNeedCSR;
	}

	private int getFnStatusSupport(String returnMsg, int index){
		// A null message, or a position past its end, gives `DISABLE`. For example, message "1"
		// with index 1 is disabled.
		boolean isInvalid = ( returnMsg==null || index>=returnMsg.length()) ? true : false;

		if (isInvalid) {
			logger.info("<CA>getFnStatusSupport, invalid param");
			return GETFNSTATUS_QUERY_RESULT_DISABLE;
		}
		String need = returnMsg.substring(index, index+1);
		logger.info("<CA>getFnStatusSupport, queryBit({})", need);

		int nRet = GETFNSTATUS_QUERY_RESULT_DISABLE;

		switch(index){
			case GETFNSTATUS_QUERYTYPE_APPLY_CERT:
			case GETFNSTATUS_QUERYTYPE_EXTEND_CERT:
			case GETFNSTATUS_QUERYTYPE_IMPORT_CERT:{
				// 申請/展期/匯入
				logger.info("<CA>getFnStatusSupport, apply/extend/import");
				// Digits other than '0', '1' and '2' keep the initial `DISABLE`, as do positions
				// without a case in this switch.
				if (need.equalsIgnoreCase("0")) {
					//不支援且不可執行
					nRet = GETFNSTATUS_QUERY_RESULT_DISABLE;
				} else if (need.equalsIgnoreCase("1")) {
					nRet = GETFNSTATUS_QUERY_RESULT_ENABLE|GETFNSTATUS_QUERY_RESULT_REQUIRE_KEY;
				} else if (need.equalsIgnoreCase("2")) {
					nRet = GETFNSTATUS_QUERY_RESULT_ENABLE|GETFNSTATUS_QUERY_RESULT_NOT_REQUIRE_KEY;
				}
				break;
			}
			case GETFNSTATUS_QUERYTYPE_TRANSFER_CERT_PWD:{
				// 轉換憑證密碼
				logger.info("<CA>getFnStatusSupport, transfer");
				if (need.equalsIgnoreCase("0")) {
					nRet = GETFNSTATUS_QUERY_RESULT_DISABLE;
					logger.info("<CA>getFnStatusSupport, nRet({})", nRet);
					return nRet;
				} else if (need.equalsIgnoreCase("1")) {
					nRet = GETFNSTATUS_QUERY_RESULT_ENABLE;
				}
				break;
			}
		}

		logger.info("<CA>getFnStatusSupport, nRet({})", nRet);
		return nRet;
	}

	/********************************************************
	 *  根據後台message判斷是否需要申請或展期 end
	 ********************************************************/

	/********************************************************
	 *  安裝完畢 begin
	 ********************************************************/

	protected ICertOperationResult caInstallComplete(CertFlowContext ctx) {
		logger.info("<CA>caInstallComplete");
		// The PID is passed where `caInstallCompleteImpl` expects it, and no flow callback is
		// attached.
		final String signerID = (String)ctx.data.get(CertFlowContext.FlowDataKey.SIGNERID);
		final String strCN = (String)ctx.data.get(CertFlowContext.FlowDataKey.PID);
		return caInstallCompleteImpl(signerID, strCN, null);
	}

	protected ICertOperationResult caInstallCompleteImpl(final String signerID, final String pid, final ICertFlowCallback cbInstallComplete) {		logger.info("<CA>caInstallCompleteImpl");
		// Posts the install-complete notice. A successful reply is parsed and logged only; nothing
		// checks its content or reports it. A network failure is reported on a new
		// `INSTALLCOMPLETE` context that carries no flow callback.
		final CertFlowContext ctx = new CertFlowContext(CertFlowContext.FlowCode.INSTALLCOMPLETE);

		if ( cbInstallComplete != null )
			ctx.data.put(CertFlowContext.FlowDataKey.FLOWCALLBACK, cbInstallComplete);

		ctx.data.put(CertFlowContext.FlowDataKey.SIGNERID, signerID);
		ctx.data.put(CertFlowContext.FlowDataKey.PID, pid);

		ctx.data.put(CertFlowContext.FlowDataKey.CERTTYPE, mCC.getOperationCallback().getCertApiName(CertFlowContext.FlowCode.INSTALLCOMPLETE, mTSID, CertAuthority.TWCA ));
		ctx.data.put(CertFlowContext.FlowDataKey.DEVCODE, getDeviceID(signerID));

		CertFlowStatus prepareResult = mCC.getOperationCallback().onCertFlowPrepareData(this, ctx, true);
		if (prepareResult == CertFlowStatus.SUCCESS) {
			final CATwcaProvider thisProvider = this;
			return performFlowContext(ctx, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					logger.info("<CA>caInstallCompleteImpl, onSuccess");
					ctx.status = CertFlowContext.FlowStatus.FAILURE;
					String response = new String(responseBody);
					thisProvider.parseRAData(response);
					if(AppDebug.isDebuggable())
						logger.debug("TWCA CA installComplete Post Result {}", response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					logger.info("<CA>caInstallCompleteImpl, onFailure");
					String errorMsg = String.format("CA installComplete fail!\r\nServer return fail.");
					CertOperationResult certResult = new CertOperationResult(CertResultCode.ERR_RASERVER, errorMsg);
					CertFlowContext certFlowcontext = new CertFlowContext(CertFlowContext.FlowCode.INSTALLCOMPLETE);
					notifyCertFlowError(certFlowcontext, certResult);
				}
			});
		} else if ( prepareResult == CertFlowStatus.FAILURE ) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("caInstallCompleteImpl: Prepare data to installComplete failed! (%s)", signerID));
		}

		return new CertOperationResult();
	}

	/********************************************************
	 *  安裝完畢 end
	 ********************************************************/

	/******************************************************************************************************
	 *  Begin of Sign Data Function
	 ******************************************************************************************************/

	protected CertOperationResult getSignature(String userID, String strPlainText) {
		// `resetKey` needs a library that is already loaded. Callers such as `signData` and
		// `caExtendImpl` load it beforehand, through `setupUserCert` or `makeCSR`.
		int ret = resetKey();
		if(ret != 0) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("getSignature: resetKey fail"));
		}
		CertOperationResult certResult = loadRSAKey(userID);
		if(certResult.resultCode() != CertResultCode.NOERROR) {
			return certResult;
		}
		return PKCS1Sign(strPlainText);
	}

	protected int resetKey() {
		// Returns -1 without constructing the library, which makes `getSignature` and
		// `getP7Signature` fail early.
		if(mLib == null)
			return (-1);

		int ret = (Integer)InvokeLibAPI("ResetKey", "");
		return ret;
	}

	protected CertOperationResult loadRSAKey(String userID) {
		CertOperationResult certResult = new CertOperationResult();

		// The PIN that unlocks the stored key comes from the current account, so loading fails
		// without one.
		if ( mCurrentAccount == null ) {
			return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("loadRSAKey:get Birthday for UserPIN failed! (%s)", userID));
		}
		String pin = getUserPin();

		TwcaPFXData pfxData = getUserPFX(userID);
		String pfx = (pfxData==null) ? "" : pfxData.pfx;
		String csr = (pfxData==null) ? "" : pfxData.csr;
		// No file, or a file whose key field is empty (as after a failed import), means there is
		// no usable certificate.
		if (pfx == null || pfx.isEmpty()) {
			certResult.mCode = ICertOperationResult.CertResultCode.ERR_NOCA;
			certResult.mMsg = "[loadRSAKey fail] Can not find user's PFX file!";
			return certResult;
		}

		byte[] decodedPFX = Base64.decode(pfx, Base64.DEFAULT);
		// `libConstructor` catches its own errors, so a failed load shows up in the `mLib` null
		// check below and not in this catch block.
		try {
			libConstructor();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getLocalizedMessage());
			certResult.mCode = CertResultCode.ERR_MODULE_FAILED;
			certResult.mMsg = e.getLocalizedMessage();
			return certResult;
		}

		if(mLib == null) {
			certResult.mCode = CertResultCode.ERR_MODULE_FAILED;
			certResult.mMsg = "libConstructor fail, mLib = null";
			return certResult;
		}

		try {
			Method method = mLibClass.getMethod("LoadRSAKey", String.class, String.class);
			method.setAccessible(true);
			String strPFX = new String(decodedPFX);
			// A nonzero return is reported as a password error carrying the library's message
			// text. Success leaves the key loaded in the library and returns the stored CSR in
			// `mObj`.
			int ret = (Integer)method.invoke(mLib, strPFX, pin);
			if(ret != 0) {
				certResult.mCode = CertResultCode.ERR_CAPWDERROR;
				certResult.mMsg = getErrorMsg(ret);
				return certResult;
			}
		} catch(Exception error) {
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
			certResult.mCode = CertResultCode.ERR_INTERNAL;
			certResult.mMsg = error.getLocalizedMessage();
			return certResult;
		}

		certResult.mObj = csr;
		return certResult;
	}

	protected CertOperationResult PKCS1Sign(String plainText) {
		CertOperationResult certResult = new CertOperationResult();
		libConstructor();

		String signature;

		// Uses the platform default charset for the bytes, so the signed bytes match `signData`'s
		// Base64 copy only if both use the same charset.
		byte[] dataBuffer = plainText.getBytes();

		try {
			Method method = mLibClass.getMethod("PKCS1Sign", byte[].class);
			method.setAccessible(true);
			int result = (Integer)method.invoke(mLib, dataBuffer);
			if(result != 0) {
				certResult.mCode = CertResultCode.ERR_INTERNAL;
				certResult.mMsg = "PKCS1Sign API fail.";
				return certResult;
			}
			// After a zero return, the signature is read from the library as a string.
			signature = (String)InvokeLibAPI("getSignature", "");
		} catch (Exception error) {
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
			certResult.mCode = CertResultCode.ERR_INTERNAL;
			certResult.mMsg = "PKCS1Sign():"+error.getLocalizedMessage();
			return certResult;
		}

		certResult.mObj = signature;
		return certResult;
	}

	protected CertOperationResult getP7Signature(String userID, String strPlainText) {
		int ret = resetKey();
		if(ret != 0) {
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("getP7Signature: resetKey fail"));
		}
		CertOperationResult certResult = loadRSAKey(userID);
		if(certResult.resultCode() != CertResultCode.NOERROR) {
			return certResult;
		}
		return PKCS7Sign(strPlainText);
	}

	protected CertOperationResult PKCS7Sign(String plainText) {
		CertOperationResult certResult = new CertOperationResult();
		libConstructor();

		String signature;

		byte[] dataBuffer = plainText.getBytes();
		try {
			Method method = mLibClass.getMethod("PKCS7Sign", byte[].class, int.class);
			method.setAccessible(true);
			// Calls the library's `PKCS7Sign` with the fixed second argument 1 and reads the
			// result through `getP7Signature`.
			int result = (Integer)method.invoke(mLib, dataBuffer,  1);
			if(result != 0) {
				certResult.mCode = CertResultCode.ERR_INTERNAL;
				certResult.mMsg = "PKCS7Sign API fail.";
				return certResult;
			}
			signature = (String)InvokeLibAPI("getP7Signature", "");
		} catch (Exception error) {
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
			certResult.mCode = CertResultCode.ERR_INTERNAL;
			certResult.mMsg = "PKCS1Sign():"+error.getLocalizedMessage();
			return certResult;
		}

		certResult.mObj = signature;
		return certResult;
	}
	/******************************************************************************************************
	 *  End of Sign Data Function
	 ******************************************************************************************************/

	protected String getDeviceID(String signerID) {
		// Lookup order: per-signer cache, then the device code saved in the signer's file, then a
		// newly generated code. The result is cached, so every flow for a signer sends the same
		// code.
		if(DjHelper.isNullOrEmpty(signerID))
			return "";
		String deviceid = mCurrentDeviceID.get(signerID);
		if(!DjHelper.isNullOrEmpty(deviceid))
			return deviceid;

		TwcaPFXData twcapfx = getUserPFX(signerID);
		if(twcapfx != null)
			deviceid = twcapfx.deviceid;
		else
			deviceid = getDeviceIDByInstallTime();

		mCurrentDeviceID.put(signerID, deviceid);
		return deviceid;
	}

	protected String getDeviceIDByInstallTime() {
		// The generated code is the platform device ID, then '_', then `SystemStatus`'s last
		// update time as 14 digits.
		Activity activity = FullScreenHelper.getActivity();
		Date lastUpdate = SystemStatus.getInstance().getLastUpdate();
		String updatetime = DateUtils.format2(lastUpdate, "yyyyMMddHHmmss");
		return DeviceInfo.getDeviceId(activity) + "_" + updatetime;
	}

	protected Object InvokeLibAPI(String functionName, int param) {
		// Same as the String overload, but looks up a method with a single int parameter.
		libConstructor();

		Object ret = null;
		try {
			final Class[] params= new Class[1];
			params[0] = int.class;
			Method method = mLibClass.getMethod(functionName, params);
			method.setAccessible(true);
			ret = method.invoke(mLib, param);
		} catch(Exception error) {
			error.printStackTrace();
			logger.error(error.getLocalizedMessage());
		}

		return ret;
	}

	void notifyCertFlowError(CertFlowContext certFlow, ICertOperationResult errResult) {

		//補帶TSID
		certFlow.data.put(CertFlowContext.FlowDataKey.TSID, this.getTSID());
		if(mCC != null) {
			// For `DELETE`, the error goes to the operation callback only if `SHOWNOTIFY` is
			// absent or true. Other flows always report when `mCC` is set.
			if (certFlow.code == CertFlowContext.FlowCode.DELETE) {
				if (certFlow.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY) != null) {
					boolean notify = false;
					notify = ((Boolean) certFlow.data.get(CertFlowContext.FlowDataKey.SHOWNOTIFY)).booleanValue();
					if (notify)
						mCC.getOperationCallback().onCertFlowError(certFlow, errResult);
				} else
					mCC.getOperationCallback().onCertFlowError(certFlow, errResult);
			} else {
				mCC.getOperationCallback().onCertFlowError(certFlow, errResult);
			}
		}

		// The flow callback is told regardless of `mCC` or `SHOWNOTIFY`.
		ICertFlowCallback cb = (ICertFlowCallback)certFlow.data.get(CertFlowContext.FlowDataKey.FLOWCALLBACK);
		if(cb != null) {
			cb.onCertFlowError(certFlow, errResult);
		}
	}

	//從流程資料取得使用者PIN(生日)
	protected String getUserPin(CertFlowContext ctx) {
		// Reads the PIN stored under `BIRTH` by the apply or extend flow. A null context gives "".
		if(ctx == null) return  "";
		String pin = "";
		if ( ctx != null ) {
			pin = (String)ctx.data.get(CertFlowContext.FlowDataKey.BIRTH);
		}
		return pin;
	}

	//從目前帳號取得使用者PIN(生日)
	protected String getUserPin() {
		// Returns "" when no account is set. `loadRSAKey` and the apply and extend flows check the
		// account first.
		String pin = "";
		if ( mCurrentAccount != null ) {
			pin = mCurrentAccount.getCAAccData().mBirthday;
		}
		return pin;
	}

	protected void logRAData(List<String> raData, CertFlowContext.FlowCode code, String tag) {
		if (raData == null) {
			logger.info("logRAData, tag=({}), flowCode=({}), raData is null", tag, code);
			return;
		}
		int size = raData.size();
		logger.info("logRAData, tag=({}), flowCode=({}), raData.size=({})", tag, code, size);
		if (size == 0) {
			logger.info("logRAData, raData is empty.");
			return;
		}
		// Builds one line such as "logRAData, [0]=0,[1]=12", with no comma after the last field.
		String log = "logRAData, ";
		for (int i = 0; i < raData.size(); i++) {
			log = log + String.format("[%s]=%s", i, raData.get(i));
			if (i != raData.size() - 1) {
				log = log + ",";
			}
		}
		logger.info(log);
	}

	/**
	 * Turns a library return code into fixed text for error messages. Any code not listed,
	 * including 0, gets the final default text.
	 */
	public static String getErrorMsg(int error) {
		String msg = "";
		if ( error == 0x7001 )
			msg = "(7001)TWCA_ERROR_KEYLENGTH,指定金鑰長度錯誤";
		else if ( error == 0x7002 )
			msg = "(7002)TWCA_ERROR_CN,指定CN錯誤";
		else if ( error == 0x7003 )
			msg = "(7003)TWCA_ERROR_PIN,指定PIN碼錯誤";
		else if ( error == 0x7004 )
			msg = "(7004)TWCA_ERROR_KEYDATA,金鑰資料錯誤";
		else if ( error == 0x7005 )
			msg = "(7005)TWCA_ERROR_CERTDATA,憑證資料錯誤";
		else if ( error == 0x7006 )
			msg = "(7006)TWCA_ERROR_PLAINTEXT,簽章本文錯誤";
		else if ( error == 0x7007 )
			msg = "(7007)TWCA_ERROR_KEY,加解密金鑰錯誤";
		else if ( error == 0x7008 )
			msg = "(7008)TWCA_ERROR_KEYSIZE,加解密金鑰長度錯誤";
		else if ( error == 0x7009 )
			msg = "(7009)TWCA_ERROR_PLAIN,加解密本文錯誤";
		else if ( error == 0x700A )
			msg = "(700A)TWCA_ERROR_PLAINSIZE,加解密本文長度錯誤";
		else if ( error == 0x700B )
			msg = "(700B)TWCA_ERROR_CIPHER,加解密密文錯誤";
		else if ( error == 0x700C )
			msg = "(700C)TWCA_ERROR_CIPHERSIZE,加解密密文長度錯誤";
		else if ( error == 0x700D )
			msg = "(700D)TWCA_ERROR_RETURNSIZE,加解密BUFFER SIZE不足";
		else if ( error == 0x700E )
			msg = "(700E)TWCA_ERROR_NEWPIN,指定新PIN碼錯誤";
		else if ( error == 0x700F )
			msg = "(700F)TWCA_ERROR_PINSAME,指定新PIN碼與舊PIN碼相同";
		else if ( error == 0x7010 )
			msg = "(7010)TWCA_ERROR_RETURNBUF,簽章BUFFER錯誤";
		else if ( error == 0x7011 )
			msg = "(7011)TWCA_ERROR_SIGNATURE,簽章值錯誤";
		else if ( error == 0x8001 )
			msg = "(8001)TWCA_ERROR_GENKEY,產生金鑰失敗";
		else if ( error == 0x8002 )
			msg = "(8002)TWCA_ERROR_CREATECSR,產生CSR失敗";
		else if ( error == 0x8003 )
			msg = "(8003)TWCA_ERROR_LOADRSAKEY,戴入金鑰檔失敗";
		else if ( error == 0x8004 )
			msg = "(8004)TWCA_ERROR_P1SIGN,簽章失敗";
		else if ( error == 0x8005 )
			msg = "(8005)TWCA_ERROR_NOSIGNDATA,沒有簽章資料";
		else if ( error == 0x8006 )
			msg = "(8006)TWCA_ERROR_IMPORTCERT,匯入憑證失敗";
		else if ( error == 0x8007 )
			msg = "(8007)TWCA_ERROR_NOCERTINFO,沒有憑證資訊";
		else if ( error == 0x8008 )
			msg = "(8008)TWCA_ERROR_NOBUFDISK,沒有宣告記憶体";
		else if ( error == 0x800B )
			msg = "(800B)TWCA_ERROR_CHANGEPIN,修改密碼錯誤";
		else if ( error == 0x800C )
			msg = "(800C)TWCA_ERROR_P1VERIFY,P1驗章失敗";
		else if ( error == 0x9001 )
			msg = "(9001)TWCA_ERROR_NOASSETSFILE,沒把twcajni.so放至assets";
		else if ( error == 0x9002 )
			msg = "(9002)TWCA_ERROR_OTHER,其他錯誤";
		else if ( error == 0x9003 )
			msg = "(9003)TWCA_ERROR_WRITEFILE,寫入jni檔失敗";
		else if ( error == 0x9004 )
			msg = "(9004)TWCA_ERROR_LOADJNI,戴入jni檔失敗";
		else
			msg = "(9005)TWCA_ERROR_JNINOTFIND,Jni檔沒找到";

		return msg;
	}

	@Override
	public ICertOperationResult caActivate(String signerId, String caKey, String password, String tsid, ICertFlowCallback callback) {
		return null;
	}

	@Override
	public ICertOperationResult caRegister(String signerId, String caKey, String password, ICertFlowCallback callback) {
		return null;
	}

	@Override
	public String getCADigest(TradeAccount curAccount) {
		return "";
	}

	private Runnable createGetCADataRunnable(final TradeAccount curAccount,final ICertOperationResultCallback getCADataResultCallback){			
		// The account data and password choice are read when the task runs, not when it is
		// created, using the same CA-ID-as-password rule as the other flows.
		return new Runnable() {			
			@Override
			public void run() {				
				final TradeAccount.CAAccountData caAccData = curAccount.getCAAccData();
				final String strTSID = curAccount.getTSID();
				final String signerID = caAccData.mCAID;
				final String signerKey = caAccData.mCAKey;
				final String pwd = mCC.isUseCAIDasPassword(strTSID) ? caAccData.mCAID : caAccData.mMima;
				ICertOperationResult rd = getCAData(signerID, signerKey, pwd);				
				getCADataResultCallback.onComplete(curAccount, rd);
			}
		};
	}
}

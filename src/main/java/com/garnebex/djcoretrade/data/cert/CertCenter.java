/*
 * Manages certificate operations for trade accounts. It maps each account's trade-system id and
 * certificate authority to a provider object that it creates by reflection and caches. Reading
 * certificate data, signing, status checks and the apply, register, delete, extend and activate
 * flows all go through that provider. An operation callback, set through setOperationCallback,
 * supplies the provider class names, app context, status strings and UI hooks; without it no new
 * provider can be made, and several methods return early. Status results are cached per trade
 * system, authority and CA id, and are consulted again when signing and when comparing server
 * results. A shared progress dialog and an "account in progress" marker guard the apply and extend
 * flows; a timed runnable or a dialog click clears the marker.
 */
package com.garnebex.djcoretrade.data.cert;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertResultCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult.CertStatusData;
import com.garnebex.djcoretrade.data.order2.OrderRequest;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  CA Center. \n
 *  ca驗證操作中心
 */
public class CertCenter implements ICertCenter {
	private static final Logger logger = LoggerFactory.getLogger(CertCenter.class);
	public final static String caFileExt = "info";
	/**
	 * Subfolder under the app's files directory that holds one folder per trade system;
	 * deleteCAFolder removes it.
	 */
	final private static String caDataFolder = "CA";

	/**
	 * Created eagerly and returned by getInstance. The constructor is public, so any other
	 * instance would keep its own caches and callback.
	 */
	private static CertCenter gInstance = new CertCenter();

	/**
	 * 90 × 1000 = 90 000 ms: how long DismissProgressBarRunnable sleeps before closing the
	 * progress dialog.
	 */
	public static final int DISMISS_PROGRESS_BAR_DELAY_TIME = 90 * 1000;

	public static ICertCenter getInstance()
	{
		return gInstance;
	}

	/**
	 * Provider cache keyed by makeCertProviderKey, for example tsid "A1" and issuer "TWCA" give
	 * "A1_TWCA". Entries stay until clear() empties the map.
	 */
	HashMap<String, ICertProvider> mHashCP = new HashMap<String, ICertProvider>();
	/**
	 * Last status result per makeCertResultKey. getCertStatusByServer and handleCheckServerResult
	 * write it; handleCheckServerResult and the protected signData read it.
	 */
	HashMap<String, ICertOperationResult> mHashCertResult = new HashMap<String, ICertOperationResult>();
	/**
	 * Stays null until setOperationCallback; provider creation, folder paths and every UI
	 * notification depend on it.
	 */
	ICertOperationCallback opCallback = null;
	//正在進行CA驗證作業的交易帳號
	TradeAccount.CAAccountData mCatchCAProcessAcc = null;
	/**
	 * Latest dismiss timer. showProgressbarDialog flags the previous one finished before replacing
	 * it, so an older timer cannot close a newly shown dialog.
	 */
	protected DismissProgressBarRunnable mDismissProgressBarRunnable;
//---
	public CertCenter()
	{

	}

	/**
	 * Joins the parts with an underscore; an authority passed as an enum is keyed by its constant
	 * name.
	 */
	protected String makeCertProviderKey(String tsid, String strCertIssuer)
	{
		return String.format("%s_%s", tsid, strCertIssuer);
	}

	/**
	 * Three-part key, for example "A1_FSCA_123" for tsid A1, authority FSCA and CA id 123, so each
	 * CA id of an account keeps its own status entry.
	 */
	protected String makeCertResultKey(String tsid, String strCertIssuer, String signerId)
	{
		return String.format("%s_%s_%s", tsid, strCertIssuer, signerId);
	}


	@Override
	public ICertProvider getCertProvider(String tsid, CertAuthority strCAName)
	{
		// A null authority gives null at once, without touching the cache or creating a provider.
		if (strCAName == null)
			return null;

		return getCertProvider(tsid,strCAName.name());
	}

	/**
	 * 取得憑證操作介面
	 */
	@Override
	public ICertProvider getCertProvider(String tsid, String strCAName)
	{
		// The cache is checked first; on a miss a provider is built only when a callback is set,
		// otherwise null comes back.
		String strKey = makeCertProviderKey(tsid, strCAName);
		ICertProvider cp = null;

		if (mHashCP.containsKey(strKey))
			cp = mHashCP.get(strKey);

		if ((cp == null) && (opCallback != null))
		{
			// valueOf throws IllegalArgumentException for a name that is not a CertAuthority. This call
			// sits outside the try, so that exception reaches the caller.
			CertAuthority caTypeId = CertAuthority.valueOf(strCAName.toUpperCase(Locale.ENGLISH));

			try
			{
				// 依回呼提供的類別名稱以反射建立憑證操作介面
				Class<?> claz = Class.forName(opCallback.onGetProviderClassName(tsid, caTypeId));
				// An empty parameter list selects the public no-argument constructor; a class
				// without one throws here and leaves cp null.
				Class[] cArg = new Class[0];
				Object[] objects = new Object[0];
				cp = (ICertProvider) claz.getConstructor(cArg).newInstance(objects);
				// The provider is stored before init runs, so if init or folder creation throws,
				// the catch below leaves this instance cached and it is still returned.
				mHashCP.put(strKey, cp);
				cp.init(this, tsid, opCallback.onGetProviderLibClassImpl(tsid, caTypeId));
				// Ensures the per-tsid folder exists the first time a provider for that trade
				// system is built.
				makeCAFolder(false, tsid);
				logger.info("Make Cert Provider: {}[{}] OK!", tsid, strCAName);
			}
			catch (Exception e)
			{
				// Class lookup, construction, cast and init failures all end here; the method then
				// returns whatever cp holds, which is null if the instance was never built.
				e.printStackTrace();
				logger.error(e.getLocalizedMessage());
			}
		}

		return cp;
	}

	/**
	 * bDir true makes only the root CA folder, and false appends the tsid. Without a callback
	 * there is no Context to resolve the files directory, so nothing is created.
	 */
	protected void makeCAFolder(boolean bDir, String tsid) {
		ICertOperationCallback cb = this.opCallback;

		if (cb == null)
			return;

		String path = cb.onGetAppActivity().getFilesDir() + File.separator + CertCenter.caDataFolder;

		if (!bDir)
		{
			path += File.separator + tsid;
		}

		File folder = new File(path);

		// A missing path fails both tests, so mkdirs runs and also creates the root CA folder when
		// a tsid folder is requested.
		if (!folder.exists() && !folder.isDirectory())
		{
			folder.mkdirs();
			logger.info("CertCenter make ca folder [{}]!", folder.getAbsolutePath());
		}
	}


	@Override
	public void setOperationCallback(ICertOperationCallback cb) {
		opCallback = cb;
		// The root folder is made as soon as a callback exists; the empty tsid is ignored because
		// bDir is true.
		this.makeCAFolder(true, "");
	}

	/**
	 * 是否以CAID作為憑證密碼
	 */
	@Override
	public boolean isUseCAIDasPassword(String tsid) {
		// The field fallback mbUseCAIDasPassword defaults to true, so without a callback the CA id
		// doubles as the password.
		if (opCallback == null) {
			return mbUseCAIDasPassword;
		} else {
			return opCallback.isUseCAIDasPassword(tsid);
		}
	}

	@Override
	public ICertOperationCallback getOperationCallback() {
		return opCallback;
	}


	@Override
	public String getCAFolder(String tsid) {
		ICertOperationCallback cb = this.opCallback;

		if (cb == null)
			return "";

		// Same path that makeCAFolder builds with bDir false, but this only computes it and never
		// creates the folder; it is empty when no callback is set.
		return cb.onGetAppActivity().getFilesDir() + File.separator + CertCenter.caDataFolder + File.separator + tsid;
	}

	/**
	 * 取得憑證資料
	 * @param tradeAccount
	 */
	@Override
	public ICertOperationResult getCertData(TradeAccount tradeAccount) {
		// A lookup failure is returned unchanged, so callers see its error code and message.
		ICertOperationResult ret = getTradeAccountCertProvider(tradeAccount);

		if (ret.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
			ICertProvider cp = (ICertProvider)ret.resultData();
			TradeAccount.CAAccountData caAcc = tradeAccount.getCAAccData();

			// The provider gets either the CA id itself or the stored mima as the password, chosen
			// per trade system by isUseCAIDasPassword.
			String pwd = isUseCAIDasPassword(tradeAccount.getTSID()) ? caAcc.mCAID : caAcc.mMima;
			ret = cp.getCAData(caAcc.mCAID, caAcc.mCAKey,pwd);
		}

		return ret;
	}


	/**
	 * 取得憑證資料(async)
	 * @param tradeAccount
	 */
	@Override
	public void getCertData(TradeAccount tradeAccount, ICertOperationResultCallback getCertDataResultCallback) {

		// Without a result callback nothing is reported back, only logged.
		if (getCertDataResultCallback == null) {
			logger.error("getCertData：CertOperationResultCallback為Null");
			return;
		}

		ICertOperationResult ret = getTradeAccountCertProvider(tradeAccount);

		// Lookup failures are handed to the callback directly on the calling thread, before the
		// provider is involved.
		if (ret.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
			getCertDataResultCallback.onComplete(tradeAccount, ret);
			return;
		}

		ICertProvider cp = (ICertProvider)ret.resultData();
		cp.getCAData(tradeAccount, getCertDataResultCallback);
	}

	/**
	 *
	 * 取得憑證資料
	 * @param tsid
	 * @param caId
	 */
	@Override
	public ICertOperationResult getCertData2(String tsid, String caId)
	{
		ICertOperationResult ret = null;
		// Always uses the FSCA authority, whatever the tsid. The CA id is passed as both id and
		// password, with an empty key, and the method returns null when no provider can be made.
		ICertProvider cp = getCertProvider(tsid, CertAuthority.FSCA);
		if (cp == null) {
			return null;
		}

		ret = cp.getCAData(caId,"", caId);
		return ret;
	}


	/**
	 * 取得憑證摘要
	 *
	 * @param tradeAccount
	 */
	@Override
	@Deprecated
	public String getCertDigest(TradeAccount tradeAccount) {
		// Returns null on lookup failure; otherwise the provider computes the digest from the
		// account.
		ICertOperationResult ret = getTradeAccountCertProvider(tradeAccount);

		if (ret.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
			return null;
		}

		ICertProvider cp = (ICertProvider)ret.resultData();
		return cp.getCADigest(tradeAccount);
	}


	/**
	 *  取得憑證中需要交易時使用的個資 sn, cn
	 *
	 * @param tradeAccount
	 */
	@Override
	public ICertOperationResult getCertDataForTrade(TradeAccount tradeAccount) {

		// The result starts empty and gains data only when a non-empty CN is found; an error code
		// from getCertData is not copied into it.
		ICertOperationResult ret = getCertData(tradeAccount);
		CertOperationResult finalCertResult = new CertOperationResult();

		if (ret != null) {
			CAInfo oriData = (CAInfo) ret.resultData();

			if (oriData != null) {
				// Only the serial number and the trimmed CN are kept for trading; the other
				// certificate fields are dropped.
				String strName = findCN((String) oriData.getData(CAInfo.CAKey.CN));

				if(!DjHelper.isNullOrEmpty(strName)) {
					HashMap<CAInfo.CAKey, Object> newHashMap = new HashMap<CAInfo.CAKey, Object>();
					newHashMap.put(CAInfo.CAKey.SN, oriData.getData(CAInfo.CAKey.SN));
					newHashMap.put(CAInfo.CAKey.CN, strName);
					CAInfo newData = new CAInfo(newHashMap);
					finalCertResult.mObj = newData;
				}
			}
		}

		return finalCertResult;
	}

	/**
	 * 取得憑證中需要交易時使用的個資 sn, cn(async)
	 *
	 * @param tradeAccount
	 */
	@Override
	public void getCertDataForTrade(TradeAccount tradeAccount, final ICertOperationResultCallback getCertDataForTradeResultCallback) {

		if (getCertDataForTradeResultCallback == null) {
			logger.error("getCertDataForTrade：CertOperationResultCallback為Null");
			return;
		}

		getCertData(tradeAccount, new ICertOperationResultCallback() {
			@Override
			public void onComplete(TradeAccount _tradeAcc, ICertOperationResult resp) {

				// Errors and null pass through unchanged. A success whose data is not ICAInfo, or
				// whose CN comes out empty, becomes ERR_INTERNAL with a message.
				if (resp == null || resp.resultCode() != CertResultCode.NOERROR) {
					getCertDataForTradeResultCallback.onComplete(_tradeAcc, resp);
				} else {
					Object obj = resp.resultData();

					if (obj instanceof ICAInfo) {
						ICAInfo oriData = (ICAInfo) obj;
						String strName = CertCenter.findCN(oriData.CommonName());
						if (DjHelper.isNullOrEmpty(strName)) {
							logger.error("getCertDataForTrade_onComplete：{}", "findCN結果為空");
							getCertDataForTradeResultCallback.onComplete(_tradeAcc, new CertOperationResult(CertResultCode.ERR_INTERNAL, "findCN結果為空"));
							return;
						}
						HashMap<CAInfo.CAKey, Object> newHashMap = new HashMap<CAInfo.CAKey, Object>();
						newHashMap.put(CAInfo.CAKey.SN, oriData.SeqNO());
						newHashMap.put(CAInfo.CAKey.CN, strName);
						CAInfo newData = new CAInfo(newHashMap);
						getCertDataForTradeResultCallback.onComplete(_tradeAcc, new CertOperationResult(newData));
					} else {
						logger.error("getCertDataForTrade_onComplete：{}", "getCertDataResult類型錯誤");
						getCertDataForTradeResultCallback.onComplete(_tradeAcc, new CertOperationResult(CertResultCode.ERR_INTERNAL, "getCertDataResult類型錯誤"));
					}
				}
			}
		});
	}

	/**
	 * 取得憑證資料後，切解出憑證SubjectName，回傳CN內容
	 * @param strSubject
	 */
	static public String findCN(String strSubject) {
		// Splits on runs of commas, semicolons and whitespace, keeps the last token containing
		// "CN=", and strips "CN=" from it. "O=Bank, CN=Alpha Beta" gives "Alpha", because the
		// space also splits. With no such token the result is "".
		String[] records = strSubject.split("[,;\\s]+");
		String key = "CN=";
		String CN = "";

		for (int i = 0; i < records.length; i++) {
			if (records[i].indexOf(key) != -1)
				CN = records[i].replace(key, "");
		}

		return CN;
	}

	/**
	 * 取得憑證狀態
	 * @param tradeAccount
	 * @param bUseServerStatus
	 */
	@Override
	public ICertOperationResult getCertStatus(TradeAccount tradeAccount, boolean bUseServerStatus) {
		// Default answer: ERR_NOCA with the APPLY flow and the themed no-certificate text. It
		// stands when the local read fails or the broker has no settings for this authority.
		CertStatusData data = new CertStatusData("", null, FlowCode.APPLY);
		String strNoneCertMsg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.ca_no_ca);
		ICertOperationResult lastRet = new CertOperationResult(CertResultCode.ERR_NOCA, strNoneCertMsg, data);
		ICertOperationResult ret = getCertData(tradeAccount);
		// A null result means no local classification could be made, so the default stays.
		ICertOperationResult localRet = handleLocalCertOperationResult(tradeAccount, ret);

		if (localRet != null) {
			lastRet = localRet;
		}

		// Any server query started here reports only through refreshUICAStatus and does not change
		// the value this method returns.
		handleGetServerStatus(tradeAccount, bUseServerStatus);
		// A cached server result for the same serial number takes precedence over the local
		// date-based classification.
		ICertOperationResult serverRet = handleCheckServerResult(tradeAccount, lastRet);

		if (serverRet != null) {
			lastRet = serverRet;
		}

		return lastRet;
	}

	/**
	 * 取得憑證狀態(async)
	 * @param tradeAccount
	 * @param getCertStatusResultCallback
	 */
	@Override
	public void getCertStatus(final TradeAccount tradeAccount, final boolean bUseServerStatus, final ICertOperationResultCallback getCertStatusResultCallback) {
		logger.info("getCertStatus");
		getCertData(tradeAccount, new ICertOperationResultCallback() {
			@Override
			public void onComplete(TradeAccount _tradeAcc, ICertOperationResult getCertDataResult) {
				CertStatusData data = new CertStatusData("", null, FlowCode.APPLY);
				String strNoneCertMsg = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.ca_no_ca);
				ICertOperationResult lastRet = new CertOperationResult(CertResultCode.ERR_NOCA, strNoneCertMsg, data);

				// Both a null read result and an account without CA data produce the ERR_NOCA
				// default before any classification runs.
				if (getCertDataResult == null) {
					getCertStatusResultCallback.onComplete(_tradeAcc, lastRet);
					return;
				}

				if (_tradeAcc.getCAAccData() == null) {
					getCertStatusResultCallback.onComplete(_tradeAcc, lastRet);
					return;
				}

				ICertOperationResult localRet = handleLocalCertOperationResult(_tradeAcc, getCertDataResult);
				if (localRet != null) {
					lastRet = localRet;
				}

				handleGetServerStatus(_tradeAcc, bUseServerStatus);
				ICertOperationResult serverRet = handleCheckServerResult(_tradeAcc, lastRet);
				if (serverRet != null) {
					lastRet = serverRet;
				}
				// The callback fires exactly once per path through this handler.
				getCertStatusResultCallback.onComplete(_tradeAcc, lastRet);
			}
		});

	}



	/**
	 *
	 * @param cp
	 * @param tradeAccount
	 * @param tsid
	 * @param strCAId
	 */
	@Override
	public ICertOperationResult getCertStatusByServer(ICertProvider cp, TradeAccount tradeAccount, String tsid, String strCAId)
	{
		TradeAccount.CAAccountData caAcc = tradeAccount == null ? null : tradeAccount.getCAAccData();
		// The cache key comes from the account's own tsid, authority and CA id; the tsid and
		// strCAId parameters only go to the provider's certStatusResultCode.
		String key = makeCertResultKey(tradeAccount.getTSID(), caAcc.mCATypeID.name(), caAcc.mCAID);

		CertOperationResult ret = null;

		// With a callback set, the fallback block below always assigns ret, so the loop finishes
		// after one pass.
		while (ret == null)
		{
			ICertOperationResult cauret = getCertData(tradeAccount);
			CertResultCode localCaResultCode = cauret.resultCode();
			// The server code decides the next flow: expired or canceled lead to APPLY, valid to
			// DELETE, will-expire and expired-but-extendable to EXTEND, and activation-needed to
			// ACTIVATE.
			CertResultCode serverCaResultCode = cp.certStatusResultCode(tsid, strCAId);

			// The server code is used only when the local certificate could be read and yields a
			// CAInfo.
			if (localCaResultCode == CertResultCode.NOERROR) {

				CAInfo caInfo = (CAInfo) cauret.resultData();

				//成功讀取憑證資料後取得憑證狀態
				if (caInfo != null) {
					String strSN = caInfo.SeqNO();
					java.util.Date dtNotAfter = caInfo.NotAfter();
					CertStatusData data = null;


					if (serverCaResultCode == ICertOperationResult.CertResultCode.ERR_CAEXPIRED) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.APPLY);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);

					} else if (serverCaResultCode == ICertOperationResult.CertResultCode.NOERROR) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.DELETE);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);
					} else if(serverCaResultCode == ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.EXTEND);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);
					} else if (serverCaResultCode == ICertOperationResult.CertResultCode.ERR_CAEXPIRED_EXTEND) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.EXTEND);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);
					} else if (serverCaResultCode == CertResultCode.ERR_CAACTIVATE) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.ACTIVATE);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);
					} else if (serverCaResultCode == CertResultCode.ERR_CANCELED) {
						data = new CertStatusData(strSN, dtNotAfter, FlowCode.APPLY);
						ret = new CertOperationResult(serverCaResultCode, opCallback.getCertStatusString(serverCaResultCode), data);
					}
				}
			}

			//未取得憑證狀態時視為無憑證
			if (opCallback != null && ret == null)
			{
				// Any other server code, or a failed local read, is treated as no certificate,
				// offering APPLY.
				CertStatusData data = new CertStatusData("", null, FlowCode.APPLY);
				ret = new CertOperationResult(CertResultCode.ERR_NOCA, opCallback.getCertStatusString(CertResultCode.ERR_NOCA), data);
			}
		}

		//記錄憑證狀態
		mHashCertResult.put(key, ret);
		return ret;
	}


	/**
	 * 檢查憑證狀態
	 */
	@Override
	public void checkCertStatus(final TradeAccount tradeAccount, final LoginInfo loginInfo)
	{
		// Without a callback there is nobody to notify, so the check is skipped.
		if (opCallback == null)
			return;

		// false means no server query. The host is notified even when the status is NOERROR.
		getCertStatus(tradeAccount, false, new ICertOperationResultCallback() {

			@Override
			public void onComplete(TradeAccount _tradeAcc, ICertOperationResult getCertStatusResult) {
				if (getCertStatusResult == null) {
					logger.error("checkCertStatus_getCertStatus_onComplete：getCertStatusResult為Null");
					return;
				}

				ICertOperationResult.CertResultCode encCode = getCertStatusResult.resultCode();
				if (encCode != ICertOperationResult.CertResultCode.NOERROR)
				{
					logger.info("Check CA Status: code[{}] [{}]", encCode, getCertStatusResult.resultMsg());
				}

				ICertOperationResult serverCORs = getTradeAccountCertProvider(_tradeAcc);
				ICertProvider cp = serverCORs == null ? null : (ICertProvider)serverCORs.resultData();

				// The provider may be null here; onCertNotify receives it as is, together with the
				// status and the login info given by the caller.
				opCallback.onCertNotify(cp, getCertStatusResult, _tradeAcc, loginInfo, null);
			}
		});
	}


	/**
	 * 依伺服器的CA狀態檢查CA狀態, 通知UI顯示需處理的CA狀態
	 * @param tradeAcc
	 * @param loginInfo
	 * @param strCAId
	 * @param signerId
	 * @param isDisplay
	 * @param callback
	 */
	@Override
	public void checkCertStatusByStatus(final TradeAccount tradeAcc, final LoginInfo loginInfo,final String strCAId,final String signerId,final boolean isDisplay, final ICertFlowCallback callback)
	{
		if (opCallback == null) {
			return;
		}
		ICertProvider cp = null;
		ICertOperationResult serverCORs = getTradeAccountCertProvider(tradeAcc);
		// resultData is null when provider lookup fails, and the check then ends here.
		cp = (ICertProvider)serverCORs.resultData();
		if (cp == null)
			return;

		// This server-driven result is also written to mHashCertResult, which signData later reads
		// to detect a pending activation.
		ICertOperationResult rs = getCertStatusByServer(cp, tradeAcc, strCAId, signerId);
		ICertOperationResult.CertResultCode encCode = rs.resultCode();

		if (encCode != ICertOperationResult.CertResultCode.NOERROR)
		{
			logger.info("Check CA Status: code[{}] [{}]", encCode, rs.resultMsg());
		}

		// The UI notice depends on isDisplay, but the trade-account list is refreshed either way.
		if (isDisplay)
		{
			opCallback.onCertNotify(cp, rs, tradeAcc, loginInfo, callback);
		}
		opCallback.onRefreshTradeAccList();
	}

	/**
	 * 遠端 更新CA狀態
	 */
	@Override
	public void remoteCAStatus(TradeAccount tradeAccount, String strSignerId, boolean bShowError) {

		// A missing callback or account ends the call silently.
		if (opCallback == null || tradeAccount == null)
			return;

		ICertProvider cp = null;
		ICertOperationResult cor = getTradeAccountCertProvider(tradeAccount);
		cp = (ICertProvider)cor.resultData();
		if (cp == null)
			return;


		logSpotInfo(tradeAccount);
		// No flow callback is passed. The last argument is the inverse of bShowError.
		cp.caCheck(tradeAccount, strSignerId, null, !bShowError);
	}

	/**
	 * 顯示進度條, 準備進行CA流程
	 * 進度條於DISMISS_PROGRESS_BAR_DELAY_TIME後自動關閉
	 *
	 * @param message
	 */
	@Override
	public void showProgressbarDialog(String message)
	{
		logger.info("showProgressbarDialog：message = {}", message);
		// Built once on first use and reused; construction needs the callback's activity.
		if(mProgressbarDialog == null) {
			mProgressbarDialog = this.createCertProgressDialog();
		}

		mProgressbarDialog.setMessage(message);
		mProgressbarDialog.show();

		// Flagging the old timer keeps it from dismissing this dialog, so each show restarts the
		// full 90-second window.
		if (mDismissProgressBarRunnable != null) {
			mDismissProgressBarRunnable.setFinished();
		}

		mDismissProgressBarRunnable = new DismissProgressBarRunnable(DISMISS_PROGRESS_BAR_DELAY_TIME);
		// The timer runs on CaExecutor.instance, so its sleep does not block the caller.
		CaExecutor.instance.execute(mDismissProgressBarRunnable);
	}

	@Override
	public void showCertMessage(CertFlowContext cfctx, ICertOperationResult ret, String tsid, String signerID) {
		// Same as the five-argument form, without a flow callback.
		showCertMessage(cfctx, ret, tsid, signerID, null);
	}


	@Override
	public void showCertFlowAlert() {
		
	}

	/**
	 * 顯示CA流程相應訊息
	 *
	 * @param ctx
	 * @param ret
	 * @param tsid
	 * @param signerID
	 * @param callback
	 */
	@Override
	public void showCertMessage(CertFlowContext ctx, ICertOperationResult ret, String tsid, String signerID, ICertFlowCallback callback) {

		String strMsg = "";
		CertFlowContext.FlowCode flowCode = ctx.code;
		// The title is the broker name found for signerID. It falls back to the app name when the
		// trade cache is missing, the broker is unknown or its name is empty.
		BrokerList.Broker signer = TradeDataManager.getInstance().getTradeCache() == null ? null
				: TradeDataManager.getInstance().getTradeCache().brokers.findBroker(signerID);
		String signerName = signer == null ? "" : signer.name;
		String title = DjHelper.isNullOrEmpty(signerName) ? opCallback.onGetAppName() : signerName;

		// NOERROR shows the flow title plus " 完成!", ERR_PROVIDER_CODE shows the provider message
		// as is, and other codes add the code in brackets, such as "text [ERR_NOCA]".
		switch(ret.resultCode()) {
		case NOERROR:
			strMsg = opCallback.getCertFlowTitleString(flowCode).concat(" 完成!");
			break;
		case ERR_PROVIDER_CODE:
			strMsg = String.format("%s", ret.resultMsg());
			break;
		case ERR_RASERVER:
			strMsg = String.format("%s", ret.resultMsg());
			CertResultCode caErrorCode = ret.resultCode();

			// Status-check and extend flows get a popup whose main action opens the account
			// detail; other flows get the custom error dialog.
			if (flowCode == FlowCode.CHKCASTATUS || flowCode == FlowCode.EXTEND)
			{
				String strMainActionText = ThemeManager.getInstance().getUIText(ResourceIds.StringRes.caMsg_error_main_action_text);

				opCallback.showInputPopup10Dialog(strMsg, strMainActionText, createCheckStatusErrorDialogMainActionListener(ctx), null, null);
			}
			else
			{
				opCallback.onShowCustomCertErrorMessage("", strMsg, createCustomCertMessageOnClickListener(flowCode, tsid, signerID, caErrorCode));
			}

			// Returning here skips the generic message below, so only one dialog appears for a
			// server error.
			return;
		default:
			strMsg = String.format("%s [%s]", ret.resultMsg(), ret.resultCode());
			break;
		}

		CertResultCode caErrorCode = ret.resultCode();
		opCallback.onShowCustomCertMessage(title, strMsg, createCustomCertMessageOnClickListener(flowCode, tsid, signerID, caErrorCode));
	}


	@Override
	public ICertOperationResult signData(final TradeAccount tradeAcc, final OrderRequest form, ICertFlowCallback signDataFlowCallback, CASignType signMsgType) {
		if (tradeAcc == null) {
			logger.error("signData：{}", "TradeAccount為Null");
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, "TradeAccount為Null");
		}

		String tsid = tradeAcc.getTSID();
		if (DjHelper.isNullOrEmpty(tsid)) {
			logger.error("signData：{}", "TSID為空");
			return new CertOperationResult(CertResultCode.ERR_INTERNAL, "TSID為空");
		}

		// TISC accounts sign through the callback-driven automatic flow; the returned ERR_NOCA
		// does not describe the certificate, because the real result arrives through
		// signDataFlowCallback.
		if (TradeSystem.TISC.getSID().equals(tsid)) {
			logger.info("signData：透過CallBack處理的自動簽章流程");
			automationSignData(tradeAcc, form, signDataFlowCallback, signMsgType);
			return new CertOperationResult(CertResultCode.ERR_NOCA, "自動簽章流程，稍後於Callback通知結果");
		} else {

			// The notice flag is set back to true before every non-TISC signature.
			mIsShowNoticeMsg = true;
			// The text to sign is built only after the certificate status allows signing, through
			// the callback's onGetProviderSignString.
			return signData(tradeAcc, new ISignSource() {

				@Override
				public String makeData2SignString() {
					TradeAccount.CAAccountData caAcc = tradeAcc.getCAAccData();
					return opCallback.onGetProviderSignString(tradeAcc.getTSID(), caAcc.mCATypeID, form);
				}
			}, signDataFlowCallback, signMsgType);
		}
	}


	@Override
	public CertSignature signData2(String tsid, String strCAId, String strSignContent, CASignType signMsgType) {
		// Like getCertData2, this always uses the FSCA provider and returns null when none can be
		// made.
		ICertProvider cp = getCertProvider(tsid, CertAuthority.FSCA);
		if (cp == null)
			return null;
		return cp.signData2(strCAId, strSignContent, signMsgType);
	}


	/**
	 * CA流程，申請,註冊,刪除,展期,啟用,檢查CA
	 *
	 * @param flowCode
	 * @param tradeAcc
	 * @param cbCertFlow
	 */
	@Override
	public void performCertFlow(FlowCode flowCode, final TradeAccount tradeAcc, final ICertFlowCallback cbCertFlow) {
		// A lookup failure goes to onCertFlowError with a bare context that carries no TSID.
		ICertOperationResult cor = getTradeAccountCertProvider(tradeAcc);
		ICertProvider cp;

		if (cor.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
			if(opCallback != null) {
				CertFlowContext ctx = new CertFlowContext(flowCode);
				opCallback.onCertFlowError(ctx, cor);
			}
			return;
		}

		cp = (ICertProvider)cor.resultData();
		// The provider receives the account before any flow step runs.
		cp.setTradeAccount(tradeAcc);
		final TradeAccount.CAAccountData caAcc = tradeAcc.getCAAccData();

		// Despite its name, this holds the account's tsid; it selects the password rule and is put
		// into the error context.
		String strSignerId = tradeAcc.getTSID();
		String pwd;

		logSpotInfo(tradeAcc);

		switch(flowCode) {
		case APPLY:
			// APPLY starts only when no apply or extend is in progress and the account has a CA;
			// it then marks this account in progress. Otherwise it logs and returns without
			// reporting an error.
			if (mCatchCAProcessAcc == null && tradeAcc.hasCA())
			{
				showProgressbarDialog(opCallback.getCertFlowTitleString(FlowCode.CHKCASTATUS));
				mCatchCAProcessAcc = caAcc;
				cor = cp.caApply(tradeAcc, cbCertFlow);
				break;
			}
			logger.info("<CA>performCertFlow, APPLY, mCatchCAProcessAcc(isNull={}), needVerifyCA({})",
					mCatchCAProcessAcc == null, tradeAcc.hasCA());
			return;
		case REGCA:
			pwd = isUseCAIDasPassword(strSignerId) ? caAcc.mCAID : caAcc.mMima;
			cor = cp.caRegister(caAcc.mCAID, caAcc.mCAKey, pwd, cbCertFlow);
			break;
		case DELETE:
			cor = cp.caDelete(tradeAcc, cbCertFlow, false);
			break;
		case EXTEND:
			// If another flow is in progress, nothing runs and cor keeps the successful lookup
			// result, so no error is reported.
			if(mCatchCAProcessAcc == null)
			{
				showProgressbarDialog(opCallback.getCertFlowTitleString(FlowCode.CHKCASTATUS));
				pwd = isUseCAIDasPassword(strSignerId) ? caAcc.mCAID : caAcc.mMima;
				cor = cp.caExtend(caAcc.mCAID, caAcc.mCAKey, pwd, tradeAcc.getAID(), strSignerId, cbCertFlow);
				// The in-progress marker is set after caExtend is called, whereas APPLY sets it
				// before calling caApply.
				mCatchCAProcessAcc = caAcc;
			}
			break;
		case ACTIVATE:
			final ICertProvider activateCp = cp;
			// Activation waits for the host's confirm dialog; the provider runs only on confirm,
			// with the code the user entered, and cancel does nothing.
			opCallback.confirmCaActivate(tradeAcc, new ICertActivateCallback() {
				@Override
				public void onConfirmActivate(String code) {
					activateCp.caActivate(caAcc.mCAID, tradeAcc.getAID(), caAcc.mMima, code, cbCertFlow);
				}

				@Override
				public void onCancelActivate() {

				}
			});
			break;
		case CHKCASTATUS:
			// true asks the provider to show the result for this status check.
			cor = cp.caCheck(tradeAcc, null, cbCertFlow, true);
			break;
		}

		// Only failures that a provider reports synchronously are sent here, with the TSID
		// attached; a null result sends nothing, and any later outcome is left to cbCertFlow.
		if(cor != null && cor.resultCode() != CertResultCode.NOERROR && opCallback != null) {
			CertFlowContext ctx = new CertFlowContext(flowCode);
			ctx.data.put(CertFlowContext.FlowDataKey.TSID, strSignerId);
			opCallback.onCertFlowError(ctx, cor);
		}
	}

	/**
	 * 執行假刪除憑證流程
	 * @param tradeAcc 交易帳號資訊
	 * @param cbCertFlow
	 */
	@Override
	public void performDummyDeleteCertFlow(TradeAccount tradeAcc, ICertFlowCallback cbCertFlow) {
		// Uses the provider's delete with the last flag set to true; lookup failures are only
		// logged, and the delete result is not used.
		ICertOperationResult cor = getTradeAccountCertProvider(tradeAcc);

		if (cor.resultCode() != CertResultCode.NOERROR) {
			logger.error("performDummyDeleteCertFlow：{}", cor.resultMsg());
			return;
		}

		ICertProvider cp = (ICertProvider)cor.resultData();
		cor = cp.caDelete(tradeAcc, cbCertFlow, true);
	}

	/**
	 * 建立進度條dialog
	 *
	 * @return ProgressDialog object
	 */
	private ProgressDialog createCertProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(opCallback.onGetAppActivity(),
            ResourceIds.StyleRes.dialog_corner_transparent_bg_style){
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // 攔截返回鍵，避免關閉對話框
                return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
            }
        };

        // Outside touches do not close it, so it closes through dismissProgressBar or the dismiss
        // timer.
        dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void dismissProgressBar(){
	    // The pending timer is not flagged here, so after its delay it still calls dismiss and
	    // clears mCatchCAProcessAcc.
	    if(mProgressbarDialog != null)
	        mProgressbarDialog.dismiss();
    }

    /**
     * Used only when no callback is set; see isUseCAIDasPassword.
     */
    protected boolean mbUseCAIDasPassword = true;
	/**
	 * Set back to true by the non-TISC signing path and by clear(); setShowNoticeMsg can change it
	 * in between.
	 */
	protected boolean mIsShowNoticeMsg = true;

	@Override
	public void setShowNoticeMsg(boolean isShowNoticeMsg)
	{
		mIsShowNoticeMsg = isShowNoticeMsg;
	}

	@Override
	public boolean getIsShowNoticeMsg()
	{
		return mIsShowNoticeMsg;
	}

	/**
	 * Supplies the text to sign; it is called only once the status check passes, and an empty
	 * string turns into ERR_INTERNAL.
	 */
	public interface ISignSource {
		public String makeData2SignString();
	}

	protected ICertOperationResult signData(TradeAccount tradeAccount, ISignSource signSource, ICertFlowCallback signDataFlowCallback, CASignType signMsgType) {
		ICertProvider cp;
		ICertOperationResult cor = getTradeAccountCertProvider(tradeAccount);

		if (cor.resultCode() != ICertOperationResult.CertResultCode.NOERROR) {
			cp = null;
		} else {
			cp = (ICertProvider)cor.resultData();

			TradeAccount.CAAccountData caAcc = tradeAccount.getCAAccData();
			// Synchronous status without a server query gates signing; any status other than the
			// two below is returned as the result.
			cor = getCertStatus(tradeAccount, false);
			CertResultCode certRc = cor.resultCode();

			//憑證正常或即將到期時皆可簽章
			if( certRc == CertResultCode.NOERROR ||
			    certRc == CertResultCode.ERR_CAWILLEXPIRED) {
			    String sceString = signSource.makeData2SignString();

			    if (sceString.isEmpty()) {
			        cor = new CertOperationResult(CertResultCode.ERR_INTERNAL, String.format("Prepare data to sign failed! (%s %s)", tradeAccount.getTSID(), caAcc.mCATypeID));
                } else {
                    String pwd = isUseCAIDasPassword(tradeAccount.getTSID()) ? caAcc.mCAID : caAcc.mMima;
                    cor = cp.signData(caAcc.mCAID, caAcc.mCAKey, pwd, sceString, signMsgType);

					// When activation is enabled, a cached status whose flow is ACTIVATE replaces
					// the signature result with ERR_CAACTIVATE, even after a successful signature.
					if (AppContextHolder.getAppBuildInfo().mEnableCaActivate) {
						String strCacheKey = makeCertResultKey(tradeAccount.getTSID(), caAcc.mCATypeID.name(), caAcc.mCAID);
						if (mHashCertResult.containsKey(strCacheKey)) {
							//獲得之前的進行過取得憑證狀態的值
							ICertOperationResult lastCOR = mHashCertResult.get(strCacheKey);
							CertStatusData lastCertStatus = (CertStatusData) lastCOR.resultData();
							FlowCode flowCode = lastCertStatus.mFlowCode;
							if (flowCode == FlowCode.ACTIVATE)
								cor = new CertOperationResult(CertResultCode.ERR_CAACTIVATE, "");
						} else {
							logger.info("mHashCertResult not contain key [{}], do not check activate.", strCacheKey);
						}
					}
				}
			}
		}

		// Any failure, including a failed provider lookup, reads the status again and notifies the
		// host, so the UI can guide the user; cp is null in the lookup case.
		if (cor.resultCode() != CertResultCode.NOERROR) {
			logger.info("<CA> signData fail info: cor resultCode({}), resultMsg({})", cor.resultCode(),cor.resultMsg());

			if (opCallback != null) {
				ICertOperationResult certStatus = getCertStatus(tradeAccount, false);
				// Login info is looked up by CA id here, whereas automationSignData uses the
				// account id.
				LoginInfo loginInfo = opCallback.getTradeUserLoginParam(tradeAccount.getTSID(), tradeAccount.getCAAccData().mCAID);
				opCallback.onCertNotify(cp, certStatus, tradeAccount, loginInfo, signDataFlowCallback);
				logger.info("<CA> signData fail info: corCertStatus resultCode({}), resultMsg({})", certStatus.resultCode(), certStatus.resultMsg());

			}
		}

		return cor;
	}

    /**
     * Logs the trade system, endpoint address and spot status; the address is empty when the data
     * service or endpoint is missing.
     */
    private void logSpotInfo(TradeAccount tradeAccount)
    {
        if (tradeAccount == null) {
            logger.info("logSpotInfo：TradeAccount為Null");
            return;
        }

        String tsid = tradeAccount.getTSID();
        ConnectionInfo info = TradeServiceHost.getDataService() == null ? null : TradeServiceHost.getEndPoint(tsid);
        String spotServer = info == null ? "" : info.getAddress();
        String spotStatus = TradeServiceHost.getSpotStatusText(tsid);
        logger.info("performCertFlow：TSID = {} , 登入伺服器 = {} ,連線機台 = {}", tsid, spotServer, spotStatus);
    }

	/**
	 * 透過Callback通知結果的自動簽章流程
	 */
	private void automationSignData(TradeAccount tradeAcc, OrderRequest form, final ICertFlowCallback signDataFlowCallback, CASignType signMsgType) {
		logger.info("automationSignData");
		// Without a flow callback no result can be delivered, so nothing runs.
		if (signDataFlowCallback == null) {
			logger.error("automationSignData：CertFlowCallback為Null");
			return;
		}

		ICertOperationResult cor = getTradeAccountCertProvider(tradeAcc);
		// Failures reach the flow callback with a null context instead of a CertFlowContext.
		if (cor.resultCode() != CertResultCode.NOERROR) {
			signDataFlowCallback.onCertFlowError(null, cor);
			return;
		}

		if (opCallback == null) {
			logger.error("automationSignData：{}", "CertFlowCallback為Null");
			signDataFlowCallback.onCertFlowError(null, new CertOperationResult(CertResultCode.ERR_INTERNAL, "CertFlowCallback為Null"));
			return;
		}

		ICertProvider cp = (ICertProvider) cor.resultData();
		TradeAccount.CAAccountData caAcc = tradeAcc.getCAAccData();
		String tsid = tradeAcc.getTSID();
		CertAuthority caType = caAcc.mCATypeID;
		// The sign string is built before the CA existence check, so it is computed even when no
		// CA is found.
		String signString = opCallback.onGetProviderSignString(tsid, caType, form);

		// With no CA the host is notified with ERR_NOCA and a null provider, and signing does not
		// start.
		if (!opCallback.isCaExists(tradeAcc)) {
			CertOperationResult noCaRet = new CertOperationResult(CertResultCode.ERR_NOCA, "");
			String accountId = tradeAcc.getAID();
			LoginInfo loginInfo = opCallback.getTradeUserLoginParam(tsid, accountId);
			opCallback.onCertNotify(null, noCaRet, tradeAcc, loginInfo, signDataFlowCallback);
		} else {
			// This method does not dismiss the dialog; the 90-second timer, or dismissProgressBar
			// called elsewhere, closes it.
			showProgressbarDialog(opCallback.getCertFlowTitleString(FlowCode.CHKCASTATUS));
			cp.signData(tradeAcc, signString, signMsgType, new ICertOperationResultCallback() {
				@Override
				public void onComplete(TradeAccount _tradeAcc, ICertOperationResult signDataResult) {
					logger.info("automationSignData_signData_onComplete");
					if (signDataResult == null) {
						logger.error("automationSignData_signData_onComplete：{}", "signDataResult為Null");
						CertOperationResult errRet = new CertOperationResult(CertResultCode.ERR_INTERNAL, "signDataResult為Null");
						signDataFlowCallback.onCertFlowError(null, errRet);
						return;
					}

					if (signDataResult.resultCode() != CertResultCode.NOERROR) {
						signDataFlowCallback.onCertFlowError(null, signDataResult);
						return;
					}

					// Only a successful signature reaches onAutomationCertFlowNotify; null and
					// error results go to onCertFlowError.
					signDataFlowCallback.onAutomationCertFlowNotify(signDataResult);
				}
			});
		}
	}

	/**
	 * 依本機憑證的到期日與券商設定的展期天數判斷憑證狀態
	 */
	private ICertOperationResult handleLocalCertOperationResult(TradeAccount tradeAccount, ICertOperationResult ret) {
		// A failed read gives null, so the caller keeps its ERR_NOCA default.
		if (ret.resultCode() != CertResultCode.NOERROR) {
			return null;
		}

		TradeAccount.CAAccountData caAcc = tradeAccount.getCAAccData();
		// Broker settings decide the extension windows; a missing configuration for the trade
		// system or authority yields null.
		BrokerList.Broker.CaServerSetting caSettings = ServerConfigManager.getCaServer(TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tradeAccount.getTSID()));
		BrokerList.Broker.CaServerSetting.CaType caTypeSettings = caSettings == null ? null : caSettings.findCaType(caAcc.mCATypeID);

		if (caTypeSettings == null) {
			return null;
		}

		CAInfo caInfo = (CAInfo) ret.resultData();
		if (caInfo == null) {
			return null;
		}

		String strSN = caInfo.SeqNO();
		Date dtNotAfter = caInfo.NotAfter();
		Date dtNow = new Date();
		int expandCADaysBefore = caTypeSettings.expandCADaysBefore;
		int expandCADaysAfter = caTypeSettings.expandCADaysAfter;

		// Example with expandCADaysBefore 30 and expandCADaysAfter 10: 5 days past expiry gives
		// ERR_CAEXPIRED_EXTEND, if the build allows it, and 15 days past gives ERR_CAEXPIRED.
		if (dtNow.after(dtNotAfter)) {
			//已過期，仍在可展期天數內則可展期
			if (dtNow.before(DateUtils.addDays(dtNotAfter, expandCADaysAfter)) && AppContextHolder.getAppBuildInfo().mIsExpireExtend) {
				CertStatusData data = new CertStatusData(strSN, dtNotAfter, FlowCode.EXTEND);
				String strStatus = opCallback.getCertStatusString(CertResultCode.ERR_CAEXPIRED_EXTEND);
				return new CertOperationResult(CertResultCode.ERR_CAEXPIRED_EXTEND, strStatus, data);
			}

			CertStatusData data = new CertStatusData(strSN, dtNotAfter, FlowCode.APPLY);
			String strStatus = opCallback.getCertStatusString(CertResultCode.ERR_CAEXPIRED);
			return new CertOperationResult(CertResultCode.ERR_CAEXPIRED, strStatus, data);
		}

		// Continuing the example, 60 days before expiry is NOERROR with DELETE, deletion being the
		// action offered for a valid certificate.
		if (dtNow.before(DateUtils.addDays(dtNotAfter, -expandCADaysBefore))) {
			CertStatusData data = new CertStatusData(strSN, dtNotAfter, FlowCode.DELETE);
			String strStatus = opCallback.getCertStatusString(CertResultCode.NOERROR);
			return new CertOperationResult(CertResultCode.NOERROR, strStatus, data);
		}

		// Within the last expandCADaysBefore days before expiry, for example 15 days out, the
		// certificate can be extended.
		CertStatusData data = new CertStatusData(strSN, dtNotAfter, FlowCode.EXTEND);
		String strStatus = opCallback.getCertStatusString(CertResultCode.ERR_CAWILLEXPIRED);
		return new CertOperationResult(CertResultCode.ERR_CAWILLEXPIRED, strStatus, data);
	}

	/**
	 * 需要時向伺服器取得憑證狀態並更新畫面
	 */
	private void handleGetServerStatus(final TradeAccount finTradeAcc, boolean bUseServerStatus) {
		if (finTradeAcc == null) {
			logger.error("handleGetServerStatus：TradeAccount為Null");
			return;
		}

		TradeAccount.CAAccountData caAcc = finTradeAcc.getCAAccData();
		if (caAcc == null) {
			logger.error("handleGetServerStatus：CAAccData為Null");
			return;
		}

		String tsid = finTradeAcc.getTSID();
		String strCAId = caAcc.mCAID;
		CertAuthority caType = caAcc.mCATypeID;
		ICertOperationCallback cb = this.opCallback;
		// The server is queried only when the caller asks, the authority is known and the host
		// says it is needed; only TWCA, CHCA and FSCA are handled.
		boolean isNeedGetServerStatus = cb != null && cb.isNeedGetServerStatus(tsid, caType);

		if (bUseServerStatus && caType != null && isNeedGetServerStatus) {
			switch (caType) {
			case TWCA:
			case CHCA:
			case FSCA:
				ICertProvider cp = (ICertProvider) getTradeAccountCertProvider(finTradeAcc).resultData();
				if (cp == null) {
					return;
				}

				cp.getServerStatus(finTradeAcc, strCAId, opCallback, new ICertServerStatusCallback() {
					@Override
					public void onStatusCheckSuccess(ICertProvider provider, ICertOperationResult result) {
						// A successful server answer only refreshes the UI; errors are ignored.
						opCallback.refreshUICAStatus(finTradeAcc, result);
					}

					@Override
					public void onStatusCheckError() {

					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 比對快取的伺服器憑證狀態，序號相同時回傳快取結果
	 */
	private ICertOperationResult handleCheckServerResult(TradeAccount tradeAccount, ICertOperationResult ret) {
		if (tradeAccount == null) {
			logger.error("handleCheckServerResult：TradeAccount為Null");
			return null;
		}

		TradeAccount.CAAccountData caAcc = tradeAccount.getCAAccData();
		if (caAcc == null) {
			logger.error("handleCheckServerResult：CAAccData為Null");
			return null;
		}

		// A build flag turns off this cache comparison.
		if (!AppContextHolder.getAppBuildInfo().mIsCheckServerResult) {
			return null;
		}

		String tsid = tradeAccount.getTSID();
		String strCAId = caAcc.mCAID;
		CertAuthority caType = caAcc.mCATypeID;
		String strCacheKey = makeCertResultKey(tsid, caType == null ? "" : caType.name(), strCAId);
		ICertOperationResult lastCOR = mHashCertResult.get(strCacheKey);

		if (lastCOR == null) {
			return null;
		}

		// Both results hold CertStatusData. With equal serial numbers the cached server result
		// wins. A different serial means a new certificate: the cache is overwritten with the
		// current result and null keeps the local answer. If either data is null, nothing changes.
		CertStatusData data = (CertStatusData) ret.resultData();
		CertStatusData lastData = (CertStatusData) lastCOR.resultData();

		if (data != null && lastData != null) {
			if (data.mSN.equals(lastData.mSN)) {
				return mHashCertResult.get(strCacheKey);
			}
			mHashCertResult.put(strCacheKey, ret);
		}

		return null;
	}

	/**
	 * Sleeps the delay, then dismisses the dialog and clears the in-progress marker unless it was
	 * flagged finished; an interrupt ends the sleep early but the finally block still runs.
	 */
	private class DismissProgressBarRunnable implements Runnable {
		private int mDelayTime;
		/**
		 * Volatile because showProgressbarDialog sets it on the calling thread while the executor
		 * thread reads it.
		 */
		private volatile boolean mIsFinished = false;
		DismissProgressBarRunnable(int delayTime) {
			mDelayTime = delayTime;
		}

		public void setFinished() {
			mIsFinished = true;
		}

		@Override
		public void run() {
			try {
				logger.info("DismissProgressBarRunnable_run：倒數 {} Millisecond收掉進度條", mDelayTime);
				Thread.sleep(mDelayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (!mIsFinished) {
					logger.info("DismissProgressBarRunnable_run：finally 執行Dismiss");
					mProgressbarDialog.dismiss();
					// Clearing the marker lets a later apply or extend start after a timeout.
					cleanCatchCAProcessAcc();
				}
			}
		}
	}

	/**
	 * The shared progress dialog, created lazily by showProgressbarDialog and reused afterwards.
	 */
	protected ProgressDialog mProgressbarDialog = null;

	/**
	 * 取得交易帳號對應的憑證操作介面
	 */
	protected ICertOperationResult getTradeAccountCertProvider(TradeAccount acc)
	{
		// A null account or missing CA data gives ERR_INTERNAL. On success the provider is wrapped
		// as resultData, which callers cast back to ICertProvider.
		TradeAccount.CAAccountData caAcc = acc == null ? null : acc.getCAAccData();

		if (caAcc == null)
		{
			return new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL, String.format("Account CA Data null! "));
		}

		ICertProvider cp;
		ICertOperationResult cor;

		// May create and cache a provider on first use.
		cp = getCertProvider(acc.getTSID(), caAcc.mCATypeID);
		if (cp == null)
		{
			cor = new CertOperationResult(ICertOperationResult.CertResultCode.ERR_INTERNAL,
					String.format("CertProvider null! (%s %s)", acc.getTSID(), caAcc.mCATypeID));
		}
		else
		{
			cor = new CertOperationResult(cp);
		}

		return cor;
	}

	/**
	 * 清除正在處理的CA交易帳號
	 */
	@Override
	public void cleanCatchCAProcessAcc(){
		if(mCatchCAProcessAcc != null){
			mCatchCAProcessAcc = null;
		}
	}

	@Override
	public void deleteCaFile(TradeAccount tradeAcc) {
		// The result is passed to an empty handler, so the outcome of the file deletion is not
		// acted on here.
		opCallback.deleteCaFile(tradeAcc, createDeleteCaFileResultCallback());
	}

	private ICertOperationResultCallback createDeleteCaFileResultCallback() {
		return new ICertOperationResultCallback() {

			@Override
			public void onComplete(TradeAccount _tradeAcc, ICertOperationResult deleteCaFileResult) {
			}
		};
	}

	private View.OnClickListener createCustomCertMessageOnClickListener(final FlowCode flowCode, final String tsID, final String signerID, final CertResultCode certResultCode) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every click clears the in-progress marker. With activation enabled, a successful
				// APPLY runs a status check with no flow callback; other successes refresh the
				// account list, and failures do nothing more.
				cleanCatchCAProcessAcc();
				//開啟啟用憑證設定且tradeAccessAcc為申請憑證，則執行OTP啟用流程
				if (AppContextHolder.getAppBuildInfo().mEnableCaActivate && flowCode == FlowCode.APPLY && certResultCode == CertResultCode.NOERROR) {
					TradeAccount tradeAccessAcc = opCallback.getTradeAccount(tsID, signerID);
					performCertFlow(FlowCode.CHKCASTATUS, tradeAccessAcc, null);
				} else if (opCallback != null && certResultCode == CertResultCode.NOERROR) {
					//執行正常流程，更新交易帳號列表
					opCallback.onRefreshTradeAccList();
				}
			}
		};
	}

	@Override
	public void clear()
	{
		// Providers and cached statuses are dropped, so the next lookup rebuilds them; the
		// callback and the dialog are kept.
		cleanCatchCAProcessAcc();

		if (mHashCP != null)
			mHashCP.clear();

		if (mHashCertResult != null)
			mHashCertResult.clear();

		mIsShowNoticeMsg = true;
	}

	private View.OnClickListener createCheckStatusErrorDialogMainActionListener(final CertFlowContext certFlowContext) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			logger.info("CheckStatusErrorDialogMainActionListener");
			if (opCallback == null) {
				logger.warn("CheckStatusErrorDialogMainActionListener：CertOperationCallback為Null");
				return;
			}

			// These values come from the flow context's data; performCertFlow's error path stores
			// TSID there, and PID is present only if the context's creator set it.
			String seqNo = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.TSID);
			String pid = (String) certFlowContext.data.get(CertFlowContext.FlowDataKey.PID);
			opCallback.showRealTradeAccountDetail(seqNo, pid);
			}
		};
	}

	/**
	 * 檢查本地端憑證狀態
	 */
	@Override
	public void checkLocalCAStatus(final TradeAccount tradeAcc, final String tsid) {
		// Delegates directly to the callback without checking it for null.
		opCallback.checkLocalCA(tradeAcc, tsid);
	}

	/**
	 * 檢查伺服端憑證狀態
	 */
	@Override
	public void checkCAStatusForServer(TradeAccount tradeAcc, String tsid, String strCA, String signerId,
	                                   boolean bDisplay, ICertFlowCallback callback) {
		// Delegates the server-side check to the callback without checking it for null.
		opCallback.checkServerCA(tradeAcc, tsid, strCA, signerId, bDisplay, callback);
	}

    /**
     * 刪除憑證資料夾
     */
    @Override
    public void deleteCAFolder() {

        if (opCallback == null) {
            logger.error("deleteCAFolder：CertOperationCallback為Null 無法取得Context");
            return;
        }

        // Removes the CA root folder along with the "TestCert" and "Cert" folders. Cached
        // providers survive, and tsid folders come back only when a new provider is built.
        Context context = opCallback.onGetAppActivity();
        String strFolder = context.getFilesDir() + File.separator + caDataFolder;
        AppFileUtil.deleteRecursive(new File(strFolder));

        strFolder = context.getFilesDir() + File.separator + "TestCert";
        AppFileUtil.deleteRecursive(new File(strFolder));

        strFolder = context.getFilesDir() + File.separator + "Cert";
        AppFileUtil.deleteRecursive(new File(strFolder));

    }
}

/*
 * Manages the sub-services of one trade server and routes service-reference events to them.
 * Construction loads the server's accounts, attempts one sub-service per SubSvcType, then loads
 * billing model sub-services on a background task. Each sub-service names the URI it needs through
 * onStart. References are shared per URI in mMapSvcRef, and ServiceRefCallback forwards open,
 * close, reset, error and data events to every sub-service whose onStart returns that URI. Account
 * additions and removals reload the account list and are passed to every sub-service, and dispose
 * tears down sub-services before releasing the references.
 */
package com.garnebex.djcoretrade.dataagent.trade;

import android.content.res.AssetManager;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountGroup;
import com.garnebex.djcore.data.account.AccountQuery;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.error.BusinessException;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.attr.callback.SigningManager;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.dataagent.billing.BillingDataAgent;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.webquery.BillingWebQueryDataAgent;
import com.garnebex.djcoretrade.dataagent.command.UriRequestFactory;
import com.garnebex.djcoretrade.dataagent.count.MsnQueryAgent;
import com.garnebex.djcoretrade.dataagent.holdinginfo.HoldingInfoDataAgent;
import com.garnebex.djcoretrade.dataagent.info.InfoQueryAgent;
import com.garnebex.djcoretrade.dataagent.push.PushNotificationAgent;
import com.garnebex.djcoretrade.dataagent.match.HoldingOverseaQueryAgent;
import com.garnebex.djcoretrade.dataagent.match.HoldingQueryAgent;
import com.garnebex.djcoretrade.dataagent.oiquery.OiQueryService;
import com.garnebex.djcoretrade.dataagent.order.OrderPlacementAgent;
import com.garnebex.djcoretrade.dataagent.query.MatchQueryService;
import com.garnebex.djcoretrade.dataagent.query2.OrderQueryService;
import com.garnebex.djcoretrade.dataagent.tdate.TDateAgent;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefDataAgent;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.ServiceCallback;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子服務管理器
 *
 * 功能：
 *  * 管理子服務
 */
public class TradeSvc implements AccountQuery, TradeServiceHost, DataProvider {

  private static final Logger logger = LoggerFactory.getLogger(TradeSvc.class); 


	private boolean mDisposed;
	private String mTSID;
	private String mName;
	private TradeServiceManager mHostTSSvc;
	private ServiceProvider mHostDA;
	/**
	 * Replaced as a whole by reloadAccounts rather than edited here, and the readers below iterate
	 * whichever list is current.
	 */
	private ArrayList<UserAccountData> mListUIDAccount = new ArrayList<UserAccountData>();
	private ServiceCallback mBillingParamAccessor = null;

	/**
	 * One shared reference per URI, so several sub-services whose onStart returns the same URI use
	 * the same entry.
	 */
	private HashMap<String,ServiceRef> mMapSvcRef = new HashMap<String,ServiceRef> ();
	private HashMap<SubSvcType, BaseSubSvc> mMapSubSvc = new HashMap<SubSvcType, BaseSubSvc> ();
	/**
	 * Billing sub-services are keyed by model name, and both maps are searched together when
	 * events are routed.
	 */
	private HashMap<String, BaseSubSvc> mMapBillingSubSvc = new HashMap<String, BaseSubSvc> ();

	public TradeSvc(String tsid, String displayName, TradeServiceManager host) {
		mHostTSSvc = host;
		mTSID = tsid;
		mName = displayName;
		mHostDA = mHostTSSvc.getDataAgent();
		mListUIDAccount = mHostTSSvc.getAccounts(mTSID);
		// mHostDA and mTSID must already be set, since creating references goes through the data
		// agent with this TSID.
		initSubSvcs();
	}

	public void dispose() {
		if (mDisposed) {
			return;
		}
		// Set before teardown so a second call returns at once.
		mDisposed = true;
		disposeSubSvcs();
	}

	//*************************** for sub svc *******************************/
	@Override
	public <B> B getService(SubSvcType svcType) {
		// Unchecked cast: B must match the class newSubSvc builds, or a ClassCastException arises
		// where the result is assigned. The result is null when the sub-service or its reference
		// could not be created.
		return (B) getOrCreateSubSvc(svcType);
	}

	@Override
	public <B> B getService(String modelName) {
		return (B) getOrCreateBillingSubSvc(modelName);
	}

	//************************* for AccountQuery  ****************************/

	@Override
	public ArrayList<AccountGroup> getAccountGroups() {
		ArrayList<AccountGroup> grpList = new ArrayList<AccountGroup>();
		for (UserAccountData info : mListUIDAccount) {
			grpList.add(info);
		}
		return grpList;
	}

	@Override
	public ArrayList<TradeAccount> getGroupsByType(AccountType type) {
		ArrayList<TradeAccount> accList = new ArrayList<TradeAccount>();
		for (UserAccountData uaInfo : mListUIDAccount) {
			for (TradeAccount tInfo : uaInfo.getAccounts()) {
				// AccountType.None acts as a wildcard and returns every account of every user; any
				// other type keeps only accounts whose type equals it.
				if (type == AccountType.None ||
					type == tInfo.getAccType()) {
					accList.add(tInfo);
				}
			}
		}
		return accList;
	}

	//*********************** for TradeServiceHost **********************/
	@Override
	public TradeAccount findAccount(int accKey) {
		// Linear search over all users' accounts: the first account with a matching key wins, and
		// null means none matched.
		for (UserAccountData uaInfo : mListUIDAccount) {
			for (TradeAccount tInfo : uaInfo.getAccounts()) {
				if (tInfo.getAccKey() == accKey) {
					return tInfo;
				}
			}
		}
		return null;
	}

	@Override
	public String getTSID() {
		return mTSID;
	}

	public void addAccount(String uid) {
		// Reload first so the newly added user is in the list searched below.
		reloadAccounts();

		UserAccountData accountData = null;
		for (UserAccountData fInfo : mListUIDAccount) {
			if (fInfo.getUserID().equals(uid)) {
				accountData = fInfo;
				break;
			}
		}
		if (accountData == null) {
			logger.error("Internal error. addTradeAccount on uid:{} has no account", uid);
			return;
		}
		// Fixed and billing sub-services all receive the same UserAccountData.
		for (BaseSubSvc svc : mMapSubSvc.values()) {
			svc.onAccountChanged(accountData);
		}
		for (BaseSubSvc svc : mMapBillingSubSvc.values()) {
			svc.onAccountChanged(accountData);
		}
	}

	public void removeAccount(String uid) {
		// Only the user ID is passed on through onUriEvent; no account data is looked up.
		reloadAccounts();

		for (BaseSubSvc svc : mMapSubSvc.values()) {
			svc.onUriEvent(uid);
		}
		for (BaseSubSvc svc : mMapBillingSubSvc.values()) {
			svc.onUriEvent(uid);
		}
	}

	@Override
	public AccountQuery getAccountQuery() {
		return this;
	}

	private void reloadAccounts() {
		mListUIDAccount = mHostTSSvc.getAccounts(mTSID);
	}

	private void initSubSvcs() {
		SubSvcType[] SubSvcTypes = SubSvcType.values();
		// Every enum value has a branch in newSubSvc, so each type is attempted. A type whose
		// reference cannot be created is left out of the map and tried again on the next
		// getService.
		for (SubSvcType SubSvcType : SubSvcTypes) {
			getOrCreateSubSvc(SubSvcType);
		}
		// Billing models depend on a server parameter request, so they are loaded on a TaskRunner
		// task instead of the constructing thread.
		TaskRunner.runTask(new Runnable() {
											@Override
											public void run() {
												loadBillingPage(mTSID);
											}
									});
	}

	/**
	 * Sub-services are disposed before the shared references are unreferenced and released.
	 * Nulling the host fields afterwards makes createServiceRef return null for any later request.
	 */
	private void disposeSubSvcs() {
		for (BaseSubSvc svc : mMapSubSvc.values()) {
			svc.dispose();
		}
		mMapSubSvc.clear();
		for (BaseSubSvc svc : mMapBillingSubSvc.values()) {
			svc.dispose();
		}
		mMapBillingSubSvc.clear();
		for(ServiceRef svcRef: mMapSvcRef.values()){
			svcRef.unref2();
			svcRef.release();
		}
		mMapSvcRef.clear();
		mHostTSSvc = null;
		mHostDA = null;
	}

	private BaseSubSvc getOrCreateSubSvc(SubSvcType svcType) {
		BaseSubSvc svc = mMapSubSvc.get(svcType);
		if (svc != null) {
			return svc;
		}
		svc = newSubSvc(svcType);
		if (svc == null) {
			return null;
		}
		// A sub-service is cached only once it is fully wired. If its reference fails, the new
		// instance is dropped, and the next call builds a fresh one and calls onStart again.
		String uri = svc.onStart();
		ServiceRef svcRef = getOrCreateSvcRef(uri);
		if (svcRef == null) {
			logger.error("Internal error. SubSvcType={} required uri={} does not exist", svcType, uri);
			return null;
		}
		// Stored before setSvcRef so the map already holds it when the onSvcRefSet hook runs.
		mMapSubSvc.put(svcType, svc);
		svc.setSvcRef(svcRef);
		return svc;
	}

	/**
	 * Same flow as getOrCreateSubSvc, keyed by model name instead of type.
	 */
	private BaseSubSvc getOrCreateBillingSubSvc(String mid) {
		BaseSubSvc svc = mMapBillingSubSvc.get(mid);
		if (svc != null) {
			return svc;
		}
		svc = newBillingSubSvc(mid);
		if (svc == null) {
			return null;
		}
		String uri = svc.onStart();
		ServiceRef svcRef = getOrCreateSvcRef(uri);
		if (svcRef == null) {
			logger.error("Internal error. modelName={} required uri={} does not exist", mid, uri);
			return null;
		}
		mMapBillingSubSvc.put(mid, svc);
		svc.setSvcRef(svcRef);
		return svc;
	}

	private ServiceRef getOrCreateSvcRef(String uri) {
		ServiceRef svcRef = mMapSvcRef.get(uri);
		if (svcRef != null) {
			return svcRef;
		}
		// ref2 is issued only when a reference is first created for a URI; later callers reuse the
		// cached one without another request.
		svcRef = createServiceRef(uri, new ServiceRefCallback(uri));
		if (svcRef != null) {
			svcRef.ref2(UriRequestFactory.createRequest(uri),null);
			mMapSvcRef.put(uri,  svcRef);
		}
		return svcRef;
	}

	private ArrayList<BaseSubSvc> findSubSvcsByUri(String uri) {
		ArrayList<BaseSubSvc> list = new ArrayList<BaseSubSvc>();
		for (BaseSubSvc svc : mMapSubSvc.values()) {
			// Matching calls onStart again, so routing relies on each sub-service returning the
			// same URI every time.
			if (uri.equals(svc.onStart())) {
				list.add(svc);
			}
		}
		for (BaseSubSvc svc : mMapBillingSubSvc.values()) {
			if (uri.equals(svc.onStart())) {
				list.add(svc);
			}
		}
		return list;
	}

	private BaseSubSvc newSubSvc(SubSvcType svcType) {
		if (svcType == SubSvcType.TDate) {
			return new TDateAgent(this);
		} else if (svcType == SubSvcType.TDateRef) {
			return new TDateRefDataAgent(this);
		} else if (svcType == SubSvcType.OrderPlacement) {
			return new OrderPlacementAgent(this);
		} else if (svcType == SubSvcType.OrderQuery) {
			return new OrderQueryService(this);
		} else if (svcType == SubSvcType.MatchQuery) {
			return new MatchQueryService(this);
		} else if (svcType == SubSvcType.MSNQuery) {
			return new MsnQueryAgent(this);
		} else if (svcType == SubSvcType.InfoQuery) {
			return new InfoQueryAgent(this);
		} else if (svcType == SubSvcType.PushNotification) {
			return new PushNotificationAgent(this);
		} else if (svcType == SubSvcType.HoldingInfo) {
			return new HoldingInfoDataAgent(this);
		} else if (svcType == SubSvcType.HoldingQuery) {
			return new HoldingQueryAgent(this);
		} else if (svcType == SubSvcType.OIQuery) {
			return new OiQueryService(this);
		} else if (svcType == SubSvcType.HoldingOverseaQuery) {
			return new HoldingOverseaQueryAgent(this);
		}
		logger.error("Internal error, incorrect SubSvcType:{}", svcType);
		return null;
	}

	private BaseSubSvc newBillingSubSvc(String modelName) {
		Map<String, ?> _configMap = BillingConfigManager.getInstance().getConfigMap(mTSID);
		QueryConfig config = (QueryConfig) _configMap.get(modelName);
		if (modelName == null || modelName.isEmpty() || config == null) {
			logger.error("Internal error, incorrect modelName:{}", modelName);
			return null;
		}

		// Layout type is checked before the model name, so model "0092" set up for a web view
		// still gets BillingWebQueryDataAgent. Other models get SigningManager for "0092" and
		// SpotOrderAgentFactory otherwise.
		if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_WEBVIEW_DATA ||
				config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_WEBVIEW_URL) {
			return new BillingWebQueryDataAgent(this, modelName);
		}

		if (modelName.equals("0092")) {
			return new SigningManager(this ,modelName);
		}
		else {
			return new SpotOrderAgentFactory(this, modelName);
		}
	}

	private ServiceRef createServiceRef(String uri, SpotTickListener listener) {
		// After dispose mHostDA is null, so no reference is created.
		ServiceProvider hostDA = mHostDA;
		ServiceRef svcRef;
		if (hostDA == null) {
			svcRef = null;
		} else {
			svcRef = hostDA.getSpotDataService(mTSID).getSpotService();
		}
		if (svcRef != null) {
			// The callback carries the URI, so every event from this reference is routed by that
			// URI.
			svcRef.setSpotTickListener(listener);
		}
		return svcRef;
	}

	//*************************** ServiceRef listener **********************************
	private class ServiceRefCallback implements SpotTickListener {
		/**
		 * URI whose sub-services receive every event this listener gets.
		 */
		protected String m_uri;

		public ServiceRefCallback(String uri) {
			m_uri = uri;
		}

		@Override
		public void onOpen(ServiceRef ref) {
			onServiceEvent(m_uri, ref.getSchema());
		}
		@Override
		public void onClose(ServiceRef ref) {
			// A close suspends the matching sub-services, and a reset resumes them.
			notifySvcState(m_uri, false);
		}

		@Override
		public void onReset(ServiceRef ref) {
			notifySvcState(m_uri, true);
		}

		@Override
		public void onQuote(ServiceRef ref, ServiceEndStatus errInfo) {
			// Every onQuote call is treated as an error, while onDepth reports one only when
			// success is false, and onTrade is ignored.
			onServiceRefError(m_uri,new ErrorInfo(errInfo.errCode,
								errInfo.errMessage));
		}
		@Override
		public void onTrade(ServiceRef ref, ServiceUnrefStatus errInfo) {

		}
		@Override
		public void onDepth(ServiceRef ref, ServiceRefStatus errInfo) {
			if(!errInfo.success) {
				onServiceRefError(m_uri, new ErrorInfo(errInfo.errCode,
						errInfo.errMessage));
			}
		}
		@Override
		public void onUpdate(final int ct, SpotDataUpdateStatus updStatus) {
			onServiceData(m_uri,ct,updStatus);
		}
	}

  private void onServiceRefError(String uri, NamedItem error) {
		logger.error("onServiceRefError. Uri={} Error={}", uri, error);
		// Dropping the cached reference lets the next getOrCreateSvcRef for this URI build a new
		// one.
		mMapSvcRef.remove(uri);
		// The list is built before the loop, so removing entries from the maps inside it does not
		// disturb iteration.
		ArrayList<BaseSubSvc> list = findSubSvcsByUri(uri);
		for (BaseSubSvc svc : list) {
			// The error is delivered before dispose, since dispose empties the listener list and
			// listeners would otherwise miss it.
			svc.notifyError(error);
			svc.dispose();
			// Removing from both maps means a later getService creates a fresh sub-service with a
			// new reference.
			mMapSubSvc.remove(svc.mSubSvcType);
			if (svc instanceof BillingDataAgent) {
				mMapBillingSubSvc.remove(((BillingDataAgent)svc).mSpotParamMIDName);
			}
		}
	}

	private void notifySvcState(String uri, boolean svcActive) {
		ArrayList<BaseSubSvc> list = findSubSvcsByUri(uri);
		for (BaseSubSvc svc : list) {
			if (!svcActive) {
				svc.onSuspend();
			}
			else {
				svc.onResume();
			}
		}
	}

	private void onServiceEvent(String uri, SchemaSet schemaSet) {
		ArrayList<BaseSubSvc> list = findSubSvcsByUri(uri);
		for (BaseSubSvc svc : list) {
			svc.onEvent(schemaSet);
		}
	}

	private void onServiceData(String uri, int ct, SpotDataUpdateStatus upd) {
		ArrayList<BaseSubSvc> list = findSubSvcsByUri(uri);
		for (BaseSubSvc svc : list) {
			svc.notifyData(ct, upd);
		}
	}
	//*************************** misc **********************************

	private void loadBillingPage(final String tsid) {
		mBillingParamAccessor = DataAgentFactory.getBillingParamAccessor();

		if (mBillingParamAccessor == null) {
			logger.debug("can't get mBillingParamAccessor, no model subsvc support.");
			return;
		}

		if(!tsid.contentEquals(mTSID)){
			throw new BusinessException("tsid(" + tsid + ") not equals to mTSID(" + mTSID + ")");
		}

		// With multiBroker equal to 1 the parameter name carries the TSID, so TSID "A1" gives
		// "BILLING_PAGE_A1". Otherwise the shared name "BILLING_PAGE" is used.
		final boolean isXQM = 1== TradeDataManager.getInstance().getTradeCache().brokers.multiBroker;
		String paramName = isXQM ? String.format("BILLING_PAGE_%s", tsid)
		: "BILLING_PAGE";



		mBillingParamAccessor.send(paramName,new EventCallback(){
			@Override
			public void onResult(Object result) {
				// A failure to open the billing asset is logged only at debug level and does not
				// stop the model loading below.
				try {
					AssetManager assetManager = FullScreenHelper.getActivity().getAssets();
					// Multi-broker mode reads "Billing_Default.xml", otherwise "Billing_" plus the
					// TSID plus ".xml".
					if (isXQM) {
						assetManager.open("Billing_Default.xml");
					}
					else{
						assetManager.open("Billing_" + mTSID + ".xml");
					}
				}
				catch (Exception e) {
					logger.debug(e.getMessage());
				}

				try {
					// The result must be a ModeConfig, and each supported model ID then gets a
					// billing sub-service. Any exception, including a failed cast, is logged and
					// ends the loop early.
					ModeConfig config = (ModeConfig)result;
					Vector<String> modelIdList = BillingConfigManager.getInstance().getSupportModelIds(config, mTSID);
					int count = modelIdList.size();
					for (int i = 0; i < count; ++i) {
						getOrCreateBillingSubSvc(modelIdList.get(i));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					logger.error("{}", e);
				}
			}

			@Override
			public void onError(com.garnebex.djcore.event.ErrorInfo error) {
				// On failure no billing sub-services are created.
				logger.debug("onFailure, no model subsvc support.");
			}
		});
	}
}

package com.garnebex.djdatasvc.SymbolService;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DataUpdate;
import com.garnebex.djcore.data.model.ProductCategory;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.SymbolGroup;
import com.garnebex.djcore.data.request.RequestManager;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.EvictionLruCache;
import com.garnebex.djcore.util.RefCountTracker;
import com.garnebex.djdatasvc.SymbolService.Component.BrokerInfoMap;
import com.garnebex.djdatasvc.SymbolService.Component.GroupTable;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolDataHolder;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDirectory;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeFutureInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeOptionInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirNewsType;
import com.garnebex.djdatasvc.SymbolService.alert.AlertConditionProvider;
import com.garnebex.djdatasvc.SymbolService.alert.AlertService;
import com.garnebex.djdatasvc.SymbolService.alert.AlertSubscribeProvider;
import com.garnebex.djdatasvc.SymbolService.cache.CacheManager;
import com.garnebex.djdatasvc.SymbolService.cache.NewsProvider;
import com.garnebex.djdatasvc.SymbolService.database.NewsManager;
import com.garnebex.djdatasvc.SymbolService.listsync.PortfolioService;
import com.garnebex.djdatasvc.SymbolService.listsync.SymbolListCallback;
import com.garnebex.djdatasvc.SymbolService.push.PushHandlerMap;
import com.garnebex.djdatasvc.SymbolService.warrant.WarrantSearchConditionManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import dj.util.DateUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.ConnectPacket;
import pkts.UserDataUpdatePacket;


public class SymbolDataManager implements DataManager, RequestManager.Callback, SymbolListCallback {

	public interface DataUpdateListener {
		boolean isEnabled();

		boolean onDataUpdate(DataUpdate update);

		boolean onUserDataUpdate(UserDataUpdatePacket packet);
	}

	private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
	private static SymbolDataManager gSingleton = new SymbolDataManager();

	private ConnectPacket mConnPkt;
	private String mDataSet;
	private DataProvider mAppSvcHost = null;
	private SymbolPacketHandler mCHHost = null;
	protected AppPreferences mPrefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
	protected DataUpdateListener mWrapper = null;

	private WarrantSearchConditionManager mWarrantSearchConditionHost = new WarrantSearchConditionManager();
	private AlertService mAlertSvc = new AlertService();
	private AlertConditionProvider mAlertConditionSvc = new AlertConditionProvider();
	private AlertSubscribeProvider mAlertSubscribeSvc = new AlertSubscribeProvider();

	protected RefCountTracker mSymbolKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mPushKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsKeywordSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mTradeSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolNewsCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolSortCreateStatus = new RefCountTracker(this);

	private CacheManager mSymbolLru = new CacheManager();
	private com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager mSymbolDataHost = new com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager();
	private LinkedHashMap<String, NewsProvider> mNewsAll = new LinkedHashMap<>(7);
	private NewsManager mNewsMgr = null;
	private LruCache<String, String> mGroupItemRetryCache = new LruCache<>(8);
	private LruCache<String, String> mWarrantRetryCache = new LruCache<>(8);
	private LruCache<String, String> mRelationRetryCache = new LruCache<>(8);
	private LruCache<String, String> mEventRetryCache = new LruCache<>(8);
	private ExecutorService reloadInventoryExcutor = Executors.newSingleThreadExecutor();
	private boolean reloadInventoryLock = false;
	private Timer reloadInventoryNotifyTimer = new Timer();
	private ConcurrentHashMap<DataCategory, GroupTable> mGroupTableAll = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, SymbolGroup> mSymbolGroupAll = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, Runnable> mFetchRetryPool = new ConcurrentHashMap<>();
	private Handler mRetryScheduleHandler = new Handler();
	private WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler();
	private HashMap<DataCategory, String> mCustomGroupMapping = new HashMap<>();
	private HashMap<String, Object> mDBData = null;
	private List<ScriptRef> mFavIndivatorDataList = null;
	private List<ScriptLink> mChartFavIndivatorDataList = null;
	private PushHandlerMap mPushDataCenter = new PushHandlerMap();
	private BrokerInfoMap mEmgBrokerTable = null;
	private Object mUpdateGroupLocker = new Object();
	private Object mFavListLocker = new Object();
	private Object mChartFavListLocker = new Object();
	private LinkedHashMap<String, SymbolGroup> mPortfolioGroups = new LinkedHashMap<>();
	private PortfolioService mPortfolioSvc = new PortfolioService(this);
	private HashMap<String, Long> mPortfolioQueryTimeMap = new HashMap<>();

	private ArrayList<String> mPortfolioSidebarExtensionGroupTypeID = new ArrayList<String>();
	
	private Map<String, String> mOptionGroupIDCIDMap = null;
	private LinkedList<DataCategory> mProcessGroupBundleFileList = new LinkedList<DataCategory>();
	
	public String getNewsKey() {
		return mNewsMgr.getNewsKey();
	}

	public void pauseNews() {
		if (mNewsMgr != null) {
			mNewsMgr.pause();
		}
	}

	public Context getContext() {
		return mAppSvcHost.getContext();
	}

	public static SymbolDataManager getInstance() {
		return gSingleton;
	}

	/**
	 * The field initializer calls this once at class load; assigning gSingleton here makes the
	 * instance visible before the initializer's own assignment completes.
	 */
	private SymbolDataManager() {
		super();
		gSingleton = this;
		// Needs this instance; getConnectPacket relies on mCHHost for packet numbers.
		mCHHost = new SymbolPacketHandler(this);
	}

	/**
	 * Refreshes the shared packet in place before returning it: the current session key and a new
	 * packet number under key code 2. Returns null if no packet has been set.
	 */
	public ConnectPacket getConnectPacket() {
		if (mConnPkt != null) {
			UserSession fxInfo = SystemStatus.getInstance().getStatusInfo();
			if (fxInfo != null) {
				mConnPkt.m_jdkey = fxInfo.getJDKey();
			} else {
				logger.error("getConnectPacket memberInfo is null");
			}
			// Every call consumes a packet number, even when the session is missing.
			mConnPkt.SetValueByKeyCode(2, mCHHost.nextPacketNo());
		} else {
			logger.error("mConnPkt is null");
		}
		return mConnPkt;
	}

	/**
	 * Besides emptying the symbol cache, this restarts the alert service and re-registers both
	 * alert providers, undoing those steps of shutdown.
	 */
	public void clearCaches() {
		mSymbolLru.reset();
	
		if (mAlertSvc != null) {
			mAlertSvc.start();
		}
		if (mAlertConditionSvc != null) {
			mAlertConditionSvc.register();
		}
		if (mAlertSubscribeSvc != null) {
			mAlertSubscribeSvc.register();
		}
	}

	/**
	 * Teardown order: stop alerts, drop push handlers, dispose news, stop symbol data, then cancel
	 * pending retries before release and stopQuoteService.
	 */
	public void shutdown() {
		if (mAlertSvc != null) {
			mAlertSvc.stop();
		}
		if (mAlertConditionSvc != null) {
			mAlertConditionSvc.unregister();
		}
		if (mAlertSubscribeSvc != null) {
			mAlertSubscribeSvc.unregister();
		}
		// remove all push handlers
		if (mPushDataCenter != null) {
			mPushDataCenter.clearHandlers();
		}
		// dispose news manager
		if (mNewsMgr != null) {
			mNewsMgr.dispose();
			mNewsMgr = null;
		}
		mWarrantSearchConditionHost.reset();

		// stop symbol data manager
		if (mSymbolDataHost != null) {
			mSymbolDataHost.stop();
		}
		if (mRetryScheduleHandler != null) {
			// A null token removes every pending callback and message on the handler.
			mRetryScheduleHandler.removeCallbacksAndMessages(null);
		}
		if (mWorkerThreadHandler != null) {
			mWorkerThreadHandler.removeCallbacksAndMessages(null);
		}
		if (mFetchRetryPool != null) {
			mFetchRetryPool.clear();
		}
		if(mGroupItemRetryCache!=null){
			mGroupItemRetryCache.evictAll();
		}
		if(mWarrantRetryCache!=null){
			mWarrantRetryCache.evictAll();
		}
		if(mRelationRetryCache!=null){
			mRelationRetryCache.evictAll();
		}
		if(mEventRetryCache!=null){
			mEventRetryCache.evictAll();
		}
		if(reloadInventoryExcutor!=null){
			try {
				reloadInventoryExcutor.shutdown();
			} catch (Exception e) {
				logger.error("{}", e);
			}
			// The executor is dropped after shutdown and never recreated here, so reloading
			// inventory after shutdown needs a new manager.
			reloadInventoryExcutor=null;
		}
		if(reloadInventoryNotifyTimer!=null){
			// A cancelled Timer cannot schedule new tasks.
			reloadInventoryNotifyTimer.cancel();
		}
		
		release();
		stopQuoteService();
	}

	public void clearSymbolData() {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.clear();
		}
	}

	
	protected void initSymbolLru() {
		// Rebuilt on every directory load, so holders from a previous data set do not survive a
		// switch.
		mSymbolLru.clear();
		EvictionLruCache.EvictionListener listener = new EvictionLruCache.EvictionListener() {
			@Override
			public void onEntryEvicted(Map.Entry eldest) {
				// Each cached value is an Object[] whose first element is the key into mDBData, so
				// evicting a holder also drops its row there; mDBData must be non-null before the
				// first eviction.
				Object[] value = (Object[]) eldest.getValue();
				mDBData.remove(value[0]);
			}
		};
		// At most 64 symbol holders stay cached; adding the 65th evicts the least recently used
		// one and its mDBData entry.
		final int symbolHolderCount = 64;
		EvictionLruCache<String, Object> symbolHolderLru = new EvictionLruCache<String, Object>(symbolHolderCount, listener);
		mSymbolLru.put(SymbolDataHolder.class.getSimpleName(), symbolHolderLru);
	}

	/**
	 * For each key type, logs and dumps keys created without a matching destroy, then disposes the
	 * tracker, so each tracker's counts are reported only once.
	 */
	public void checkKeyCreateStatus() {
		// ISymbolKey
		if (mSymbolKeyCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc ISymbolKey create/destroy not match");
			mSymbolKeyCreateStatus.dumpLeaks();
		}
		mSymbolKeyCreateStatus.dispose();

		// INewsKey
		if (mNewsKeyCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc INewsKey create/destroy not match");
			mNewsKeyCreateStatus.dumpLeaks();
		}
		mNewsKeyCreateStatus.dispose();

		// IPushKey
		if (mPushKeyCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc IPushMsgKey create/destroy not match");
			mPushKeyCreateStatus.dumpLeaks();
		}
		mPushKeyCreateStatus.dispose();

		// INewsSearch
		if (mNewsSearchCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc INewsSearch create/destroy not match");
			mNewsSearchCreateStatus.dumpLeaks();
		}
		mNewsSearchCreateStatus.dispose();

		// INewsKeywordSearch
		if (mNewsKeywordSearchCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc INewsKeywordSearch create/destroy not match");
			mNewsKeywordSearchCreateStatus.dumpLeaks();
		}
		mNewsKeywordSearchCreateStatus.dispose();

		// ISymbolSearch
		if (mSymbolSearchCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc ISymbolSearch create/destroy not match");
			mSymbolSearchCreateStatus.dumpLeaks();
		}
		mSymbolSearchCreateStatus.dispose();

		// ITraseSearch
		if (mTradeSearchCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc ITraseSearch create/destroy not match");
			mTradeSearchCreateStatus.dumpLeaks();
		}
		mTradeSearchCreateStatus.dispose();

		// ISymbolNews
		if (mSymbolNewsCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc ISymbolNews create/destroy not match");
			mSymbolNewsCreateStatus.dumpLeaks();
		}
		mSymbolNewsCreateStatus.dispose();

		// ISymbolSort
		if (mSymbolSortCreateStatus.hasLeaks()) {
			logger.error("DJSymbolSvc ISymbolSort create/destroy not match");
			mSymbolSortCreateStatus.dumpLeaks();
		}
		mSymbolSortCreateStatus.dispose();
	}

	/**
	 * dataSet must be non-null; it is stored upper-cased, so "tw" and "TW" select the same
	 * directory key.
	 */
	public void setDataSet(String dataSet) {
		mDataSet = dataSet.toUpperCase();
	}

	public String getDataSet() {
		return mDataSet;
	}

	/**
	 * Passes the host to the portfolio, warrant-condition and alert services; call before reload
	 * so they can reach the context.
	 */
	public void setAppSvcHost(DataProvider appSvcHost) {
		mAppSvcHost = appSvcHost;
		if(mPortfolioSvc !=null){
			mPortfolioSvc.setAppServiceHost(appSvcHost);
		}
		mWarrantSearchConditionHost.setHost(appSvcHost);
		mAlertSvc.setAppSvcHost(mAppSvcHost);
	}

	public DataProvider getAppSvcHost() {
		return mAppSvcHost;
	}
	
	public SymbolPacketHandler getCHHost() {
		return mCHHost;
	}
	
	public PushHandlerMap getPushDataCenter() {
		return mPushDataCenter;
	}
	
	/**
	 * For data set "TW" this gives "DIRECTORY_TW".
	 */
	public String getDirectoryKey() {
		return String.format("DIRECTORY_%s", mDataSet);
	}

	/**
	 * Requires setDataSet and a connect packet first: mConnPkt.m_lang is read unguarded. favNews
	 * is not used.
	 */
	public void loadDirectory(DJDirectory dir, String[] favNews, String[] favPublisher, String fileLocPath) {
		initSymbolLru();

		if (mSymbolDataHost != null) {
			// Starts symbol data for the directory's exchanges in the current data set and
			// language.
			mSymbolDataHost.start(mDataSet,mConnPkt.m_lang, dir.mExchs);
		}

		mNewsAll.clear();
		// keep only the news types whose provider is listed in favPublisher
		if (favPublisher != null) {
			for (EDirNewsType nt : dir.mNews) {
				for (String item : favPublisher) {
					if (nt.mProvider.equals(item)) {
						NewsProvider tnp = new NewsProvider();
						tnp.loadProvider(nt);
						// Keyed by provider ID, so a later news type with the same ID replaces the
						// earlier one.
						mNewsAll.put(tnp.mProviderID, tnp);
						break;
					}
				}
			}
		}
		if(mPortfolioSvc !=null){
			mPortfolioSvc.clear();
		}
		clearPortfolioData();
	}


	/**
	 * The bundle file list is cleared even when the wrapper is enabled; in that case nothing else
	 * is loaded.
	 */
	public void reload() {
		mProcessGroupBundleFileList.clear();

		if (mWrapper != null && mWrapper.isEnabled()) {
			return;
		}

		// Set before loading so warrant-condition callbacks reach this manager.
		mWarrantSearchConditionHost.setListener(this);

		loadSidebarCategories();

		fetchNewsList();

		loadTradeOptionInfo();
		loadTradeFutureInfo();

		loadEmgBrokerInfo();

		startPush();

		loadGroups();
		loadFavorites();
	}

	public void loadGroups(){
		loadGroupData();
	}
	
	public void loadFavorites(){
		loadFavIndicatorData();
	}
	
	public void startPush(){
		// Push subscriptions are only reset here; handlers subscribe again later.
		mPushDataCenter.unsubscribePushMsg();
	}
	private DJTradeFutureInfoData mInfoFutureTrade=null;
	private DJTradeOptionInfoData mInfoOptionIndex=null;
	private DJTradeOptionInfoData mInfoOptionStock=null;
	/**
	 * Without cached info it always queries. With cached info it queries again only when the
	 * server time is before the stored expiry; a malformed expiry string is logged and no query is
	 * made.
	 */
	protected void loadTradeFutureInfo() {
		if (mInfoFutureTrade != null) {
			String expire = mInfoFutureTrade.mExpires;
			try {
				// Expiry strings use the form yyyyMMdd-HHmmss, e.g. 20240131-083000.
				Date expireDate = DateUtil.parseDate(expire, "yyyyMMdd-HHmmss");
				if(SessionDataService.getInstance4().isServerTimeBefore(expireDate)){
					queryTradeFutureInfo();
				}
			} catch (Exception ex) {
				logger.error("{}", ex);
			}
		} else {
			queryTradeFutureInfo();
		}
	}
	
	private void queryTradeFutureInfo() {
		WebServiceHelper.getDataModel().queryTradeFutureInfo(mDataSet, new RequestCallback<String>() {

			@Override
			public void onSuccess(Response<String> response) {
				try {
					DJTradeFutureInfoData data = DjHelper.readXml(DJTradeFutureInfoData.class, response.getStream());
					// A response missing the expiry or the contracts is ignored, keeping the
					// previous data and posting no event.
					if (data.mExpires != null && data.mContracts != null) {
						mInfoFutureTrade = data;
						EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeFtrLibReady, null));
					}
				} catch (Exception ex) {
					logger.error("{}", ex);
				}
			}

			@Override
			public void onError(ServiceException error) {
				ErrorInfo info = DjHelper.toErrorResult(error);
				logger.info("{}", info);
			}

		});
	}
	
	/**
	 * Both index and stock option data must be cached to skip the unconditional query; if either
	 * is missing, both are fetched again.
	 */
	protected void loadTradeOptionInfo() {
		if (mInfoOptionIndex!=null && mInfoOptionStock!=null) {
			String expireIndex = mInfoOptionIndex.mExpires;
			String expireStock = mInfoOptionStock.mExpires;
			try {
				Date expireIndexDate = DateUtil.parseDate(expireIndex, "yyyyMMdd-HHmmss");
				Date expireStockDate = DateUtil.parseDate(expireStock, "yyyyMMdd-HHmmss");
				// One expiry meeting the check is enough to refetch both categories.
				if(SessionDataService.getInstance4().isServerTimeBefore(expireIndexDate) ||
					SessionDataService.getInstance4().isServerTimeBefore(expireStockDate)){
					queryTradeOptionInfos();
				}
			} catch (Exception ex) {
				logger.error("{}", ex);
			}
		} else {
			queryTradeOptionInfos();
		}
	}
	
	private void queryTradeOptionInfos() {
			queryTradeOption(ProductCategory.Index);
			queryTradeOption(ProductCategory.Stock);
	}
	
	/**
	 * The ready event waits until both categories have arrived, so the first of the two responses
	 * posts nothing.
	 */
	private void notifyOptionLibReady() {
		if (mInfoOptionIndex!=null && mInfoOptionStock!=null) {
			EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeOptLibReady, null));
		}
	}
	
	private void queryTradeOption(final ProductCategory category) {
		WebServiceHelper.getDataModel().queryTradeOptionInfo(category.getCode(), mDataSet, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					DJTradeOptionInfoData data = DjHelper.readXml(DJTradeOptionInfoData.class, response.getStream());
					if (data.mExpires != null && data.mEOptionContracts != null) {
						// Any category other than Index is stored as stock option data.
						if (category == ProductCategory.Index) {
							mInfoOptionIndex = data;
						} else {
							mInfoOptionStock = data;
						}
						// The group/CID map is updated from each category's data as it arrives,
						// before the readiness check.
						loadOptionGroupIdCidMap(data);
						notifyOptionLibReady();
					}
				} catch (Exception ex) {
					logger.error("queryTradeOptionInfo, {}", ex);
				}
			}

			@Override
			public void onError(ServiceException error) {
				ErrorInfo info = DjHelper.toErrorResult(error);
				logger.error("queryTradeOptionInfo, {}", info);
			}
		});
	}
}

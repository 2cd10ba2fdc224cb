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
import com.garnebex.djcore.data.model.ProductCategory;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.EvictionLruCache;
import com.garnebex.djcore.util.RefCountTracker;
import com.garnebex.djdatasvc.SymbolService.Component.BrokerInfoMap;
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
import android.text.TextUtils;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.PushMessage;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJEmgBrokerInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsList;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionContract;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolData;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyType;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.thread.TaskRunner;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djdatasvc.SymbolService.cache.ResponseCode;
import com.garnebex.djdatasvc.net.NetManager;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;
import pkt.java.ErrorPacket;
import pkts.ConnectStatusPacket;
import pkts.DisconnectStatusPacket;
import pkts.ErrorStatusPacket;
import pkts.NewsUpdatePacket;
import pkts.RTMessagePacket;
import android.util.SparseArray;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.OddMode;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgListenerAdapter;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djdatasvc.SymbolService.Component.FieldSortResult;
import com.garnebex.djdatasvc.SymbolService.Component.SearchResult;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSort;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ESymbolSearchItem;
import com.garnebex.djdatasvc.SymbolService.pushsub.SensorSubscription;
import java.io.IOException;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.news.SymbolList;
import com.garnebex.djcore.data.news.TableStore;
import com.garnebex.djcoretrade.data.order.SymbolSelectType;
import com.garnebex.djdatasvc.SymbolService.Component.SearchResult2;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.Component.TokenSearchResult;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsKeywordSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsKeywordListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsKeywordSearchItem;
import java.util.Random;
import com.garnebex.djcore.data.DataFileIds;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.event.CalendarEvent;
import com.garnebex.djcore.data.event.EventGroup;
import com.garnebex.djcore.data.event.EventGroupList;
import com.garnebex.djcore.data.event.EventItem;
import com.garnebex.djcore.data.event.EventList;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djdatasvc.ResourceIds;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJCustomGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBEvent2;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBRelation;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBWarrant;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroupList;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EEvent2Item;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ERelationItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ERelationItemGroup;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataCallback;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.SymbolService.history.HistorySymbolManager;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultInData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFreqQuoteList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroupItems;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJItemList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJMainGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJRecentSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSubGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;
import dj.util.Charsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdateV2;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djdatasvc.ResourceIds.StringIds;
import com.garnebex.djdatasvc.SymbolService.Component.FutureSymbolRequest;
import com.garnebex.djdatasvc.SymbolService.Component.OptionQueryManager;
import com.garnebex.djdatasvc.SymbolService.Component.TradeFutureInfo;
import com.garnebex.djdatasvc.SymbolService.push.PushSensorList;
import java.util.TimerTask;
import pkt.java.BasePacket;
import pkts.XsSensorSymbolSummaryUpdatePacket;
import pkts.XsSensorSymbolSummaryUpdatePacketV2;
import com.garnebex.djcore.data.model.result.QuoteResult;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJChartFavIndicatorChartType;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJChartFavIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJFavIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJFavIndicatorTAtype;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJSymbolCheckData;
import dj.util.Triple;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.field.result.RowLoader;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.search.SymbolQueryBuilder;
import com.garnebex.djdatasvc.SymbolService.search.SymbolSearchFilter;
import pkts.MinTickUpdatePacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.SunRisePacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickUpdatePacket;


// Symbol data service: news requests, reference counting of quote, tick and minute-tick
// subscriptions, and handlers for incoming push packets.
/**
 * Holds the symbol group trees per data category and per group code, and loads or saves recent
 * symbols, favourite quotes, auto strategies and portfolios, announcing each change on the
 * EventBus.
 *
 * Serves as the data manager for symbol groups, portfolios, warrant conditions and alerts, and as
 * the callback target for both the condition manager (onDone) and the portfolio service
 * (onDataLoaded, onDataUpdated, onComplete, addPushEvent).
 */
public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback {

	/**
	 * Optional hook held in mWrapper that can take over user data: reload stops after clearing the
	 * processed-bundle list while isEnabled is true, onUserDataUpdate drops any packet for which
	 * accept(packet) returns true, and parseCustomList hands each new SidebarPortfolio root to
	 * accept(group) and ignores what it returns.
	 */
	public interface DataUpdateListener {
		boolean isEnabled();

		boolean accept(UserDataUpdatePacket packet);

		boolean accept(DefaultSymbolGroup group);
	}

	private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
	/**
	 * Created eagerly when the class loads; the private constructor also stores itself here, and
	 * getInstance hands out this one object, so every SymbolDataManager.getInstance() call inside
	 * the class refers back to the same instance.
	 */
	private static SymbolDataManager gSingleton = new SymbolDataManager();

	/**
	 * Connection packet stored by onConnectPacket. Its m_lang is read by loadDirectory,
	 * fetchNewsList, the sort requests and the keyword search, so those need it set first, and
	 * getConnectPacket refreshes its key and packet number before handing it out.
	 */
	private ConnectPacket mConnPkt;
	/**
	 * Data set code sent with nearly every web request; setDataSet stores it upper-cased.
	 */
	private String mDataSet;
	/**
	 * Host that supplies the context, the data storage and the status source; setAppSvcHost also
	 * passes it to the portfolio, warrant condition and alert services.
	 */
	private DataProvider mAppSvcHost = null;
	/**
	 * Packet channel built in the constructor with this manager as its owner; every outbound
	 * reference, quote, tick, news and PVH packet goes through it.
	 */
	private SymbolPacketHandler mCHHost = null;
	protected AppPreferences mPrefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
	protected DataUpdateListener mWrapper = null;

	/**
	 * Warrant search conditions; reload registers this manager as its changed callback, so onDone
	 * runs when conditions arrive, and clearPortfolioData resets them.
	 */
	private WarrantSearchConditionManager mWarrantSearchConditionHost = new WarrantSearchConditionManager();
	/**
	 * The three alert services are started or registered by clearCaches, stopped or unregistered
	 * by shutdown, and handed out by getAlertController, getAlertConditionSvc and
	 * getSubscribeManager.
	 */
	private AlertService mAlertSvc = new AlertService();
	private AlertConditionProvider mAlertConditionSvc = new AlertConditionProvider();
	private AlertSubscribeProvider mAlertSubscribeSvc = new AlertSubscribeProvider();

	/**
	 * One tracker per handle kind: each create method calls addRef and its matching release method
	 * calls releaseRef, and checkKeyCreateStatus logs and dumps any tracker whose counts do not
	 * balance before disposing it.
	 */
	protected RefCountTracker mSymbolKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mPushKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsKeywordSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mTradeSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolNewsCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolSortCreateStatus = new RefCountTracker(this);

	/**
	 * Named LRU caches; initSymbolLru installs the SymbolDataHolder cache, whose evictions also
	 * remove the matching entry from mDBData.
	 */
	private CacheManager mSymbolLru = new CacheManager();
	/**
	 * Holds the per-symbol quote, tick, minute-tick, history, technical indicator and PVH data;
	 * this class mostly forwards to it and to mCHHost. It shares the simple name SymbolDataManager
	 * but is the class in the cache2 package.
	 */
	private com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager mSymbolDataHost = new com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager();
	/**
	 * News providers kept by loadDirectory, keyed by provider ID in insertion order; fetchNewsList
	 * joins these keys for its request and NewsManager receives the whole map.
	 */
	private LinkedHashMap<String, NewsProvider> mNewsAll = new LinkedHashMap<>(7);
	/**
	 * Created by the first successful fetchNewsList; getNewsKey, addNews, addNewsUpdate,
	 * addNewsRange, addNewsItem, addNewsById and addSymbolInfo use it without a null check, so
	 * they need that fetch to have succeeded first.
	 */
	private NewsManager mNewsMgr = null;
	/**
	 * Retry markers for queryGroupItems, queryWarrant, queryRelation and queryEvent2: a query
	 * writes its key into its own cache, and a scheduled retry runs only while the key is still
	 * present. With room for 8 keys per cache, a pending retry is abandoned once 8 newer keys push
	 * it out, and shutdown empties all four.
	 */
	private LruCache<String, String> mGroupItemRetryCache = new LruCache<>(8);
	private LruCache<String, String> mWarrantRetryCache = new LruCache<>(8);
	private LruCache<String, String> mRelationRetryCache = new LruCache<>(8);
	private LruCache<String, String> mEventRetryCache = new LruCache<>(8);
	/**
	 * Single-thread executor, so inventory rebuilds run one after another in submission order;
	 * shutdown stops it and sets it to null, and reloadInventory creates a new one when it finds
	 * null.
	 */
	private ExecutorService reloadInventoryExcutor = Executors.newSingleThreadExecutor();
	/**
	 * True while an inventory rebuild holds mUpdateGroupLocker; the delayed notifier skips its
	 * TREASURYSTOCK event while it is set.
	 */
	private boolean reloadInventoryLock = false;
	/**
	 * Debounce timer for the TREASURYSTOCK Group event; each finished rebuild cancels it and
	 * schedules a fresh one.
	 */
	private Timer reloadInventoryNotifyTimer = new Timer();
	/**
	 * Loaded group tree per category, each with its expiry; parseCustomList fills it, and
	 * getGroup, findGroup, findGroupsByName and updateSymbolGroupItems read it.
	 */
	private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
	/**
	 * Symbol list per group code (portfolio lists, recent symbols, strategies, inventories,
	 * queried group items); getRequestMap hands out this same map.
	 */
	private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
	/**
	 * Pending delayed runnables keyed by query or category key, so at most one retry or expiry
	 * refetch is queued per key; removeRetryTask cancels one and forgets it.
	 */
	private ConcurrentHashMap<String, Runnable> mFetchRetryPool = new ConcurrentHashMap<>();
	/**
	 * A Handler built with no looper binds to the looper of the thread creating the singleton;
	 * retries and expiry refetches run there.
	 */
	private Handler mRetryScheduleHandler = new Handler();
	/**
	 * Worker thread on which processGroupBundleFile parses bundle files, off the thread that
	 * delivered the file.
	 */
	private WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler();
	/**
	 * Bundle file name per category from setCustomGroupMapping; a category missing here is never
	 * loaded by processGroupBundleFile and is not searched by findGroupsByName.
	 */
	private HashMap<DataCategory, String> mCustomGroupMapping = new HashMap<>();
	/**
	 * Warrant, relation and event data keyed "symbolID_dbtype"; created by the first
	 * fetchSymbolData, trimmed when the SymbolDataHolder LRU evicts, and set to null by release.
	 */
	private HashMap<String, Object> mDBData = null;
	/**
	 * Favourite indicator lists; null means not loaded yet, which makes getAlerts and
	 * getSymbolList start a load and return null. mFavListLocker and mChartFavListLocker guard
	 * them.
	 */
	private List<ScriptRef> mFavIndivatorDataList = null;
	private List<ScriptLink> mChartFavIndivatorDataList = null;
	/**
	 * Push message handlers keyed by message type enum; extractFields and the updatePushData
	 * methods look handlers up here.
	 */
	private PushHandlerMap mPushDataCenter = new PushHandlerMap();
	/**
	 * Broker lookup built by loadEmgBrokerInfo from the first entry of the stored broker file;
	 * getGroupFinder returns it, and it is null until loaded and after release.
	 */
	private BrokerInfoMap mEmgBrokerTable = null;
	/**
	 * Taken by getGroup and by every inventory rebuild, so a rebuild and a group read never
	 * overlap.
	 */
	private Object mUpdateGroupLocker = new Object();
	private Object mFavListLocker = new Object();
	private Object mChartFavListLocker = new Object();
	/**
	 * Portfolio list nodes by code in server order; attachPortfolioGroups puts these same objects
	 * under every PORTFOLIO node.
	 */
	private LinkedHashMap<String, SymbolTree> mPortfolioGroups = new LinkedHashMap<>();
	/**
	 * Used when the build enables partial portfolio updates; it reports back through onDataLoaded,
	 * onDataUpdated, onComplete and addPushEvent(ErrorInfo).
	 */
	private PortfolioService mPortfolioSvc = new PortfolioService(this);
	/**
	 * Last query time per portfolio code, so createSymbolGroupItem sends at most one item query
	 * per code per second.
	 */
	private HashMap<String, Long> mPortfolioQueryTimeMap = new HashMap<>();

	/**
	 * Group IDs from the sidebar extension file other than AUTOSTRATEGY; refreshExtensionGroups
	 * queries each through queryGroupType.
	 */
	private ArrayList<String> mPortfolioSidebarExtensionGroupTypeID = new ArrayList<String>();
	
	/**
	 * Maps each option contract's list ID to its contract ID, filled from every accepted option
	 * library reply and cleared by release.
	 */
	private Map<String, String> mOptionGroupIDCIDMap = null;
	/* 群組檔案處理 */
	private LinkedList<DataCategory> mProcessGroupBundleFileList = new LinkedList<DataCategory>();
	
	/**
	 * Needs mNewsMgr, which exists only after fetchNewsList has succeeded.
	 */
	public String getNewsKey() {
		return mNewsMgr.getNewsKey();
	}

	/**
	 * Does nothing before the first news list load.
	 */
	public void pauseNews() {
		if (mNewsMgr != null) {
			mNewsMgr.pause();
		}
	}

	/**
	 * Needs setAppSvcHost first.
	 */
	public Context getContext() {
		return mAppSvcHost.getContext();
	}

	public static SymbolDataManager getInstance() {
		return gSingleton;
	}

	/**
	 * Runs once, from the static field initializer; the packet handler receives this instance and
	 * is ready before any other method can run.
	 */
	private SymbolDataManager() {
		super();
		gSingleton = this;
		mCHHost = new SymbolPacketHandler(this);
	}

	/**
	 * Refreshes the stored packet before returning it: the JD key is taken from the current user
	 * session, and the value under key code 2 becomes mCHHost's next packet number, so each call
	 * carries a new number. Without a session the old key stays and an error is logged; before
	 * onConnectPacket it returns null.
	 */
	public ConnectPacket getConnectPacket() {
		if (mConnPkt != null) {
			UserSession fxInfo = SystemStatus.getInstance().getStatusInfo();
			if (fxInfo != null) {
				mConnPkt.m_jdkey = fxInfo.getJDKey();
			} else {
				logger.error("getConnectPacket memberInfo is null");
			}
			mConnPkt.SetValueByKeyCode(2, mCHHost.nextPacketNo());
		} else {
			logger.error("mConnPkt is null");
		}
		return mConnPkt;
	}

	/**
	 * Empties the symbol caches, then starts the alert service and registers both alert providers;
	 * shutdown undoes the second half.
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
	 * Tears down in order: alert services, push handlers, news manager, warrant conditions, symbol
	 * data, every queued retry and worker runnable, the retry markers, the inventory executor and
	 * timer, then release and the quote connection. Afterwards mNewsMgr and reloadInventoryExcutor
	 * are null; reloadInventory creates a new executor when called again.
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
			// Passing null removes every pending retry and expiry refetch posted to this handler,
			// not only those in mFetchRetryPool.
			mRetryScheduleHandler.removeCallbacksAndMessages(null);
		}
		if (mWorkerThreadHandler != null) {
			// Same for queued bundle parsing on the worker thread.
			mWorkerThreadHandler.getHandler().removeCallbacksAndMessages(null);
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
			reloadInventoryExcutor=null;
		}
		if(reloadInventoryNotifyTimer!=null){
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

	
	/**
	 * Replaces the named caches with one 64-entry SymbolDataHolder cache. When a 65th key is
	 * flashed in, the eldest entry's value is read as an Object array and its first element is
	 * removed from mDBData, so the fetched data of the least recently requested holder goes with
	 * it.
	 */
	protected void initSymbolLru() {
		mSymbolLru.clear();
		EvictionLruCache.EvictionListener listener = new EvictionLruCache.EvictionListener() {
			@Override
			public void onEntryEvicted(Map.Entry eldest) {
				Object[] value = (Object[]) eldest.getValue();
				mDBData.remove(value[0]);
			}
		};
		final int symbolHolderCount = 64;
		EvictionLruCache<String, Object> symbolHolderLru = new EvictionLruCache<String, Object>(symbolHolderCount, listener);
		mSymbolLru.put(SymbolDataHolder.class.getSimpleName(), symbolHolderLru);
	}

	/**
	 * Checks each tracker in turn; a mismatch logs an error and dumps the leaked references, and
	 * every tracker is disposed whether or not it balanced.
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
	 * Upper-cases the value, so getDirectoryKey and the web requests see one spelling; a null
	 * argument throws NullPointerException.
	 */
	public void setDataSet(String dataSet) {
		mDataSet = dataSet.toUpperCase();
	}

	public String getDataSet() {
		return mDataSet;
	}

	/**
	 * Passes the host on to the portfolio service, warrant conditions and alert service; call
	 * before reload, since the loaders read storage and user status through it.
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
	 * Example: data set "TW" gives "DIRECTORY_TW".
	 */
	public String getDirectoryKey() {
		return String.format("DIRECTORY_%s", mDataSet);
	}

	/**
	 * Resets the holder LRU, starts the symbol data store with the data set, mConnPkt's language
	 * and the directory's exchanges, and rebuilds mNewsAll from the directory. A null favPublisher
	 * leaves no news providers at all. It then clears portfolio state, which resets the user data
	 * versions to "0" and reloads portfolio, recent symbols and favourite quotes.
	 */
	public void loadDirectory(DJDirectory dir, String[] favNews, String[] favPublisher, String fileLocPath) {
		initSymbolLru();

		if (mSymbolDataHost != null) {
			mSymbolDataHost.start(mDataSet,mConnPkt.m_lang, dir.mExchs);
		}

		mNewsAll.clear();
		// keep only the news types whose provider is listed in favPublisher
		if (favPublisher != null) {
			// Each news type is kept when its provider matches any favPublisher entry; the break
			// stops after the first match so a type is added once. Entries are keyed by the
			// mProviderID that loadProvider sets, so a later type with the same ID replaces an
			// earlier one.
			for (EDirNewsType nt : dir.mNews) {
				for (String item : favPublisher) {
					if (nt.mProvider.equals(item)) {
						NewsProvider tnp = new NewsProvider();
						tnp.loadProvider(nt);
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
	 * Starts a fresh load of everything the session needs. The processed-bundle list is cleared
	 * even when an enabled wrapper then skips the rest, so a later getGroup can still request
	 * bundles. Bundle requests go first, then news, trade libraries, broker info, push, user
	 * groups and favourite indicators; loadGroups reaches only trees already stored, and trees
	 * that arrive later refresh themselves in parseCustomList.
	 */
	public void reload() {
		mProcessGroupBundleFileList.clear();

		if (mWrapper != null && mWrapper.isEnabled()) {
			return;
		}

		mWarrantSearchConditionHost.setChangedCallback(this);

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

	/**
	 * Reloads the user groups (favourites, recent symbols, portfolios, inventory, strategies) of
	 * every group tree already loaded; trees that arrive later refresh theirs when they are built.
	 */
	private void loadGroupData() {
		for (DataCategory category : mGroupTableAll.keySet()) {
			refreshGroupsFor(category);
		}
	}
	
	public void loadFavorites(){
		loadFavIndicatorData();
	}
	
	public void startPush(){
		mPushDataCenter.unsubscribePushMsg();
	}
	/**
	 * Trade libraries from the web service; null until the first accepted reply, and each keeps
	 * the expiry it came with.
	 */
	private DJTradeFutureInfoData mInfoFutureTrade=null;
	private DJTradeOptionInfoData mInfoOptionIndex=null;
	private DJTradeOptionInfoData mInfoOptionStock=null;
	/**
	 * Queries when nothing is loaded, or when SessionDataService.isServerTimeBefore reports the
	 * stored "yyyyMMdd-HHmmss" expiry, the same test that marks a bundle expired in getGroup;
	 * otherwise the stored copy is kept. A parse failure is logged and nothing is sent.
	 */
	protected void loadTradeFutureInfo() {
		if (mInfoFutureTrade != null) {
			String expire = mInfoFutureTrade.mExpires;
			try {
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
	
	/**
	 * Keeps the reply only when both expiry and contracts are present, then posts
	 * TradeFtrLibReady; any failure is logged and the previous copy stays.
	 */
	private void queryTradeFutureInfo() {
		WebServiceHelper.getDataModel().getCategoryData(mDataSet, new RequestCallback<String>() {

			@Override
			public void onSuccess(Response<String> response) {
				try {
					DJTradeFutureInfoData data = DjHelper.readXml(DJTradeFutureInfoData.class, response.getStream());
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
	 * Both option libraries are queried again when either is missing or either expiry is reported
	 * as reached.
	 */
	protected void loadTradeOptionInfo() {
		if (mInfoOptionIndex!=null && mInfoOptionStock!=null) {
			String expireIndex = mInfoOptionIndex.mExpires;
			String expireStock = mInfoOptionStock.mExpires;
			try {
				Date expireIndexDate = DateUtil.parseDate(expireIndex, "yyyyMMdd-HHmmss");
				Date expireStockDate = DateUtil.parseDate(expireStock, "yyyyMMdd-HHmmss");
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
	
	/**
	 * Index and Stock are requested separately, and each reply fills its own field.
	 */
	private void queryTradeOptionInfos() {
			queryTradeOption(ProductCategory.Index);
			queryTradeOption(ProductCategory.Stock);
	}
	
	/**
	 * TradeOptLibReady needs both libraries, so the first of the two replies posts nothing and the
	 * second posts it; a later refresh of either library posts it again.
	 */
	private void notifyOptionLibReady() {
		if (mInfoOptionIndex!=null && mInfoOptionStock!=null) {
			EventBus.post(new DataEvent(DataEvent.DataEventKind.TradeOptLibReady, null));
		}
	}
	
	/**
	 * The category decides which field is replaced: Index fills mInfoOptionIndex and any other
	 * category fills mInfoOptionStock. Each accepted reply also adds its contracts to the list-ID
	 * map before the ready check.
	 */
	private void queryTradeOption(final ProductCategory category) {
		WebServiceHelper.getDataModel().getIndexedData(category.getCode(), mDataSet, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					DJTradeOptionInfoData data = DjHelper.readXml(DJTradeOptionInfoData.class, response.getStream());
					if (data.mExpires != null && data.mEOptionContracts != null) {
						if (category == ProductCategory.Index) {
							mInfoOptionIndex = data;
						} else {
							mInfoOptionStock = data;
						}
						loadOptionGroupIdCidMap(data);
						notifyOptionLibReady();
					}
				} catch (Exception ex) {
					logger.error("queryTradeOptionInfo, {}", ex);
				}
			}

			@Override
			public void onError(ServiceException error) {
				logger.error("queryTradeOptionInfo, {}", DjHelper.toErrorResult(error));
			}
		});
	}

    public interface UserDataListener {
        boolean isActive();

        boolean onSymbolGroup(DefaultSymbolGroup group);

        boolean onUserDataUpdate(UserDataUpdatePacket packet);
    }

    /**
     * Adds each contract's list ID to contract ID pair; the map is created on first use and kept
     * across loads until release, so index and stock contracts share it and a repeated list ID
     * keeps the later contract ID.
     */
    private void loadOptionGroupIdCidMap(DJTradeOptionInfoData data) {
        if (data == null) {
            return;
        }

        if (mOptionGroupIDCIDMap == null) {
            mOptionGroupIDCIDMap = new HashMap<String,String>();
        }

        for (EOptionContract contract : data.mEOptionContracts.mContracts) {
            mOptionGroupIDCIDMap.put(contract.mListID, contract.mID);
        }
    }

    /**
     * Expects at least five arguments: first symbol, its OrderSide, second symbol, its OrderSide,
     * then an EventReceiver; fewer returns with no request and no callback. The receiver gets the
     * parsed DJOptionStrategyType through onEvent, or onEventWithData with "-1" on a parse or cast
     * failure and with the HTTP status code as text on a service error.
     */
    @Override
    public void dispatchArgs(Object... args) {
        if (args == null || args.length < 5) {
            return;
        }

        final EventReceiver callback;
        if (args.length >= 5) {
            callback = (EventReceiver) args[4];
        } else {
            callback = null;
        }

        try {
            String firstSymbol = (String) args[0];
            OrderSide firstSide = (OrderSide) args[1];
            String secondSymbol = (String) args[2];
            OrderSide secondSide = (OrderSide) args[3];

            WebServiceHelper.getSvcModel(false).getOptionStrategyType(firstSymbol, firstSide, secondSymbol, secondSide, new RequestCallback<String>() {
                @Override
                public void onSuccess(Response<String> result) {
                    logger.debug("requestOptionStrategyType：onRequestSuccess：{}", result.getData());
                    try {
                        DJOptionStrategyType data = DjHelper.readByFormat(ContentType.XML.getName(), DJOptionStrategyType.class, result.getStream());
                        if (callback != null) {
                            callback.onEvent(this, data);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onEventWithData(this, "-1", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(ServiceException ex) {
                    logger.error("requestOptionStrategyType：ErrorMessage：{} ErrorStatusCode：{}", ex.getMessage(), ex.getStatusCode());
                    if (callback != null) {
                        callback.onEventWithData(this, String.valueOf(ex.getStatusCode()), ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            logger.error("requestOptionStrategyType, Exception, msg={}", e.getMessage());
            if (callback != null) {
                callback.onEventWithData(this, "-1", e.getMessage());
            }
        }
    }

    /**
     * Requests history for all kept providers as one comma-joined ID list, for example "P1,P2".
     * Each returned entry is loaded into the provider named by its Provider field, then the
     * NewsManager is created or given the map again, and it takes the list's expiry. Failures are
     * logged only.
     */
    public void fetchNewsList() {
        String allNews = TextUtils.join(",", mNewsAll.keySet());
        WebServiceHelper.getDataModel().getTypeLangData(allNews, mDataSet, mConnPkt.m_lang, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> result) {
                try {
                    ENewsListData tmpData;
                    DJNewsList data = DjHelper.readXml(DJNewsList.class, result.getStream());

                    for(int i = 0; i < data.mDatas.size(); ++i)
                    {
                        tmpData = data.mDatas.get(i);
                        mNewsAll.get(tmpData.Provider).loadHistory(tmpData);
                    }

                    if (mNewsMgr == null) {
                        mNewsMgr = new NewsManager(mNewsAll);
                    } else {
                        mNewsMgr.setNewsProviders(mNewsAll);
                    }

                    mNewsMgr.mNewsListExpiredTime = data.Expires;
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException ex) {
                logger.info("{}", DjHelper.toErrorResult(ex));
            }
        });
    }

    /**
     * Runs on a background task: reads the stored broker info stream and, when it parses into at
     * least one entry, builds the broker map from the first one; a missing stream or empty data
     * leaves the previous map. The finally block closes the stream on every path once it opened,
     * including the early return.
     */
    protected void loadEmgBrokerInfo() {
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {
                InputStream stream = mAppSvcHost.getDataStorage().openStream("INFO.1");
                if(stream != null){
                    try {
                        DJEmgBrokerInfo data = DjHelper.readXml(DJEmgBrokerInfo.class, stream);
                        if(data == null || data.mData.size() == 0){
                            return;
                        }

                        mEmgBrokerTable = new BrokerInfoMap(data.mData.get(0));
                    }catch (Exception e){
                        logger.error("{}", e);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            logger.error("{}", e);
                        }
                    }
                }
            }
        });
    }


    /**
     * Stores the packet, then connects with mCHHost; getConnectPacket and the request builders
     * read this stored packet afterwards.
     */
    public void onConnectPacket(ConnectPacket connPkt) {
        mConnPkt = connPkt;
        NetManager.getInstance().connect(mCHHost);
    }

    /**
     * Disconnects with false, whereas handleSymbolUpdate passes true, and resets the cached web
     * service models.
     */
    public void stopQuoteService() {
        NetManager.getInstance().disconnect(false);
        WebServiceHelper.resetModels();
    }

    /**
     * Logs every disconnect. With an error code present, DupUser posts a DupUser system event and
     * a packet flagged for switching posts SwitchQuoteServer; both checks run independently, and a
     * packet without m_err posts nothing.
     */
    public void onDisconnectStatus(DisconnectStatusPacket pkt) {
        logger.info("Received DisconnectStatus: {} [{}]", pkt.m_msg, pkt.m_err);
        if (pkt.m_err != null)
        {
            ResponseCode code = ResponseCode.fromValue(pkt.m_err);
            if (code != null)
            {
                if (code == ResponseCode.DupUser)
                {
                    logger.info("onDisconnectStatus DupUser");
                    EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.DupUser, null));
                }
            }

            if(pkt.isSwitchQuoteServer()){
                logger.info("onDisconnectStatus switch quote server");
                EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.SwitchQuoteServer, null));
            }
        }
    }

    /**
     * A non-empty m_err ends here; otherwise the symbol store resends its references through
     * mCHHost.
     */
    public void onConnectStatus(ConnectStatusPacket csPkt) {
        logger.info("<< Received ConnectStatus and Resend RefPackets");
        if (!DjHelper.isNullOrEmpty(csPkt.m_err)) {
            return;
        }
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postResendRefs(mCHHost);
        }
    }

    public void onRTMessage(RTMessagePacket rt) {
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.RTMsg, new PushMessage(rt)));
    }

    /**
     * Error packets carry no code, so they are shown with code "-1" in the symbol domain.
     */
    public void onErrorPacket(pkt.java.ErrorPacket pkt){
        logger.error("MrtPkt <= Error {}", pkt.toJsonString());
        ErrorInfo error = new ErrorInfo();
        error.mErrDomain = ErrorInfo.ErrorDomain.SymbolDomain;
        error.mErrCode = "-1";
        error.mErrMsg = pkt.getMsg();
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ShowError, error));
    }

    /**
     * Unlike onErrorPacket, the server's own code and message are passed on.
     */
    public void onErrorStatus(pkts.ErrorStatusPacket errPkt) {
        logger.error("MrtPkt <= Error Status {}", errPkt.toJsonString());
        ErrorInfo error = new ErrorInfo();
        error.mErrDomain = ErrorInfo.ErrorDomain.SymbolDomain;
        error.mErrCode = errPkt.m_err;
        error.mErrMsg = errPkt.m_msg;
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ShowError, error));
    }

    public SymbolInfo getSymbolByCode(SymbolId symbolId, boolean needSubscribe) {
        return getSymbol(symbolId.mExchID, symbolId.mBaseID, needSubscribe);
    }

    /**
     * Returns whatever the store has, which may be null or lack a market type; in either case,
     * with needSubscribe set, a symbol info request is sent and the data arrives later by push.
     */
    public SymbolInfo getSymbol(Exchange e, String baseID, boolean needSubscribe) {
        SymbolInfo si = mSymbolDataHost.createSymbolInfo(e, baseID);
        if ((si == null || !si.hasMarketType()) && needSubscribe) {
            subscribeQuote(SymbolId.formatKey(baseID, e, true));
        }

        return si;
    }

    public void subscribeQuote(String id) {
        mCHHost.sendGetSymInfo(id);
    }

    public void updateSymbolInfo(SymbolInfo si) {
        mSymbolDataHost.updateSymbolInfo(si);
    }

    /**
     * Wraps one symbol in a list so it shares refSymbols' counting.
     */
    public void refSymbolQuote(Exchange exch, String baseID, boolean del) {
        refSymbols(Arrays.asList(new Pair2(baseID, exch)), del);
    }

    /**
     * Counts quote subscribers per symbol in its SymbolData and sends only transitions: the first
     * add sends the key, and the release that reaches zero sends it with a leading "-". Symbols
     * the store does not know are skipped. All transitions go in one packet, keys and checksums
     * each joined with ";" at matching positions.
     */
    public void refSymbols(List<Pair2<String,Exchange>> symbolIds, boolean del) {

        Vector<String> refs = new Vector<>();
        Vector<String> checkSums = new Vector<>();
        for(Pair2<String,Exchange> ids : symbolIds) {
            SymbolData sd = mSymbolDataHost.getSymbolData(ids.second, ids.first);
            if (sd == null) continue;

            // Example: counter 0 with add gives 1 and sends "key"; counter 2 with add gives 3 and
            // sends nothing; counter 1 with del gives 0 and sends "-key"; counter 0 with del gives
            // -1, which is logged, stored as 0 and sends nothing.
            Integer refCount = sd.mRT.getQuoteCounter();
            Integer newCount;
            boolean send=false;
            if (del) {
                newCount = refCount - 1;
                if(newCount==0)
                    send=true;
                if(newCount<0) {
                    logger.error("Quote Reference count error![{}]", ids.first);
                    newCount = 0;
                }
            } else {
                if(refCount==0)
                    send=true;
                newCount = refCount + 1;
            }

            sd.mRT.setQuoteCounter(newCount);
            String ref = null;
            String checkSum="";
            if(send){
                ref = String.format("%s%s",del ? "-" : "", SymbolId.formatKey(ids.first, ids.second, true));
            }
            if(ref!=null) {
                refs.add(ref);
                // A checksum is sent only once the symbol info has a market type; otherwise an
                // empty string holds the slot so both lists keep the same length and order.
                if(sd.mSI.hasMarketType()) {
                    checkSum=sd.mSI.getChecksum();
                }
                checkSums.add(checkSum);
            }
        }

        if (refs.size() > 0) {
            String jsRef = TextUtils.join(";", refs);
            mCHHost.sendQuoteRef(jsRef,TextUtils.join(";", checkSums));
        }
    }

    /**
     * Counts tick subscribers per quote data type in the symbol's tick map and sends the reference
     * only on the first add or the last release, as decided by updateRefCount; mode goes into the
     * packet unchanged. An unknown symbol is logged and ignored.
     */
    public void refTick(Exchange exchID, String baseID, QuoteDataType qdt, boolean del, int mode) {
        SymbolData sd = mSymbolDataHost.getSymbolData(exchID, baseID);
        if (sd == null) {
            logger.error("getSymbolData null {} {}", exchID, baseID);
            return;
        }

        ConcurrentHashMap<QuoteDataType, Integer> tickMap = sd.mRT.getTickCounters();
        String ref = null;
        boolean send = updateRefCount(tickMap, qdt, del);
        if (send) ref = String.format("%s%s", del ? "-" : "", SymbolId.formatKey(baseID, exchID, true));

        if (ref != null) {
            mCHHost.sendTickRef(ref, qdt, mode);
        }
        logger.info("TickRef: {}{} {} {} ref {}", del ? "-" : "+", baseID, qdt, mode, send);
    }

    /**
     * Same counting as refTick, but per frequency in the minute-tick map of the given MinTickType;
     * an unknown symbol is logged and nothing else happens.
     */
    public void refMinTick(Exchange exchID, String baseID, FreqType convertPrimaryFreq, boolean del, MinTickType type) {
        SymbolData sd = mSymbolDataHost.getSymbolData(exchID, baseID);
        if (sd == null) {
            logger.error("getSymbolData null {} {}", exchID, baseID);
        }

        if (sd != null) {
            ConcurrentHashMap<FreqType, Integer> minTickMap = sd.mRT.getMinTickCounters(type);
            String ref = null;
            boolean send = updateRefCount(minTickMap, convertPrimaryFreq, del);
            if (send) ref = String.format("%s%s", del ? "-" : "", SymbolId.formatKey(baseID, exchID, true));

            if (ref != null) {
                mCHHost.sendMinTickRef(ref, convertPrimaryFreq, type);
            }
            logger.info("MinTickRef: {}{} {} {} ref {}", del ? "-" : "+", baseID, convertPrimaryFreq, type, send);
        }
    }

    /**
     * Shared counter for tick and minute-tick maps; returns true only when the server must be
     * told. Example: add, add, del, del runs 0 to 1 (true), 1 to 2, 2 to 1, then removes the entry
     * (true). A release on a missing or zero entry logs, leaves the entry at 0 and returns false.
     */
    protected <T> boolean updateRefCount(ConcurrentHashMap<T, Integer> ref, T qdt, boolean del) {
        Integer refCount = 0;
        boolean send = false;
        //check if T is refed
        if (!ref.containsKey(qdt)) {
            ref.put(qdt, 0);
        } else {
            refCount = ref.get(qdt);
        }

        if (del) {
            if (refCount < 1) {
                logger.error("Del Reference count({}) error![{}] ", qdt);
                ref.put(qdt, 0);
            } else if (refCount == 1) {
                //del T from the map
                ref.remove(qdt);
                send = true;
            } else {
                ref.put(qdt, refCount - 1);
            }
        } else {
            if (refCount == 0) {
                send = true;
            }
            ref.put(qdt, refCount + 1);
        }

        return send;
    }

    public Exchange[] getSymbolIds() {
        return mSymbolDataHost != null ? mSymbolDataHost.exchangeKeys() : null;
    }

    /**
     * Unlike quote references, news references are not counted: every ID is sent as given, or with
     * a leading "-" when del, joined with ";". Example: ["A","B"] with del sends "-A;-B"; an empty
     * list sends nothing.
     */
    public void refNews(List<String> newsRefs, boolean del) {
        if (newsRefs == null) {
            logger.error("newsRefs arrID is null {}", del);
            return;
        }

        List<String> keys = new ArrayList<>();
        for(String id : newsRefs)
        {
            if (del) {
                keys.add("-"+id);
            }else {
                keys.add(id);
            }
        }

        if (keys.size() > 0) {
            String data = TextUtils.join(";", keys);
            mCHHost.sendNewsRef(data);
            logger.info("newsRefs {}", data);
        }
    }

    public void unsubscribeTopic(String msgId) {
        mCHHost.sendGetNewsStatus(msgId);
    }

    public void subscribeSymbol(String msgId, int itemCount, int pageIndex, int dataCount) {
        mCHHost.sendGetNewsHist(msgId, itemCount, pageIndex, dataCount);
    }

    /**
     * These news forwarders need mNewsMgr, which fetchNewsList creates.
     */
    public void addNews(String topic, String symbol, int itemCount, int pageIndex) {
        mNewsMgr.addNews(topic,symbol,itemCount,pageIndex);
    }

    public void addNewsUpdate(String msgID, String URL, int msgTime, int receiveTime,
                              int tPackOrder, int tSOrder, NewsUpdatePacket.NewsData newsUpdateData, boolean isAllIdx, ArrayList<String> noNeedPush) {
        mNewsMgr.addNewsUpdate(msgID,URL,msgTime,receiveTime,tPackOrder,tSOrder,newsUpdateData,isAllIdx,noNeedPush);
    }

    public void addNewsRange(String topic, String symbol, int fIdx, int lIdx, int tPackOrder, int tSOrder) {
        mNewsMgr.addNewsRange(topic,symbol,fIdx,lIdx,tPackOrder,tSOrder);
    }

    public void addNewsItem(String msgID, String msgURL, int itemIdx) {
        mNewsMgr.addNewsItem(msgID,msgURL,itemIdx);
    }

    public void addNewsById(String topic, String symbol) {
        mNewsMgr.addNewsById(topic,symbol);
    }

    public void refreshNews() {
        if (mNewsMgr != null) mNewsMgr.refreshNews();
    }

    /**
     * component interface
     **/
    public boolean isAlertSupported(Exchange exchange) {
        return mSymbolDataHost != null && mSymbolDataHost.isAlertSupported(exchange);
    }

    /**
     * Each create method here has a matching release (releaseQuote, releaseTick, releaseMinTick,
     * releaseHist, releaseTechIndicator) the caller makes when done; they return null when the
     * store is absent.
     */
    public QuoteSnapshot getSymbolComponent(Exchange exchange, String baseCode) {
        return mSymbolDataHost != null ? mSymbolDataHost.createQuote(exchange, baseCode) : null;
    }

    public void releaseQuote(QuoteSnapshot abs) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyQuote(abs);
    }

    public void updateQuote(QuoteSnapshot abs) {
        if (mSymbolDataHost != null) mSymbolDataHost.updateQuote(abs);
    }

    public QuoteSeries getSymbolTick(Exchange exchange, String baseCode, QuoteDataType qType) {
        return mSymbolDataHost != null ? mSymbolDataHost.createTick(exchange, baseCode, qType) : null;
    }

    public void releaseTick(QuoteSeries ats) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyTick(ats);
    }

    public void updateTick(QuoteSeries ats, int fIdx, int lIdx) {
        if (mSymbolDataHost != null) mSymbolDataHost.updateTick(ats, fIdx, lIdx);
    }

    /**
     * Asks the store which index range is still missing and sends a history request only when it
     * returns one, with the series' tick ID and trading-date count.
     */
    public void requestTickHistory(QuoteSeries ats, int fIdx, int lIdx) {
        if (mSymbolDataHost == null) return;
        Pair2<Integer, Integer> idx = mSymbolDataHost.tickHistory(ats, fIdx, lIdx);
        if (idx != null) {
            mCHHost.sendGetTickHist(SymbolId.formatKey(ats.getBaseID(), ats.getExchID(), true), ats.mTickID, idx.first, idx.second, ats.getTDateCount());
        }
    }

    /**
     * Sends the request for exactly the given range, but only when the store's hasTickCache
     * reports true for that series and range.
     */
    public void forceTickHistory(QuoteSeries series, int idxFirst, int idxLast) {
        if (mSymbolDataHost == null || !mSymbolDataHost.hasTickCache(series, idxFirst, idxLast)) return;
        mCHHost.sendGetTickHist(SymbolId.formatKey(series.getBaseID(), series.getExchID(), true), series.mTickID, idxFirst, idxLast, series.getTDateCount());
    }

    public QuoteSeries getMinTick(Exchange exchange, String baseCode, FreqType convertPrimaryFreq, MinTickType type) {
        return mSymbolDataHost != null ? mSymbolDataHost.createMinTick(exchange, baseCode, convertPrimaryFreq, type) : null;
    }

    public void releaseMinTick(QuoteSeries ats) {
        if (mSymbolDataHost != null) mSymbolDataHost.destroyMinTick(ats);

    }
	
	public void updateMinTick(QuoteSeries resultObj, int startIndex, int itemCount) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateMinTick(resultObj, startIndex, itemCount);
		}
	}

	public SymbolHistory createSymbolHandle(Exchange exch, String localCode, MarketType marketType, FreqType freqType) {
		SymbolHistory quoteHist = null;
		if (mSymbolDataHost != null) {
			quoteHist = mSymbolDataHost.createHist(exch, localCode, marketType, freqType);
		}
	
		return quoteHist;
	}

	public void updateHist(Exchange exch, String localCode, SymbolHistory resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateHist(exch, localCode, resultObj);
		}
	}
	
	public void requestHist(Exchange exch, String localCode, MarketType marketType, FreqType freqType, int closeOnly) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.requestHist(exch, localCode, marketType, freqType, closeOnly);
		}
	}

	public void releaseHist(SymbolHistory resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.destroyHist(resultObj);
		}
	}

	public TechIndicatorData createSymbolQuery(Exchange exch, String localCode, MarketType marketType, FreqType freqType, int taStartSec, int taEndSec, String taIndicatorText) {
		TechIndicatorData techIndicator = null;
		if (mSymbolDataHost != null) {
			techIndicator = mSymbolDataHost.createTA(exch, localCode, marketType, freqType, taStartSec, taEndSec, taIndicatorText);
		}
	
		return techIndicator;
	}
	
	public void updateTechIndicator(Exchange exch, String localCode, TechIndicatorData resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateTA(exch, localCode, resultObj);
		}
	}
	
	public void releaseTechIndicator(TechIndicatorData techIndicator) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.destroyTA(techIndicator);
		}
	}

	/**
	 * A failed construction is logged and returns null without counting a reference.
	 */
	@Override
	public com.garnebex.djcore.data.model.SymbolKey createSymbolKey(String symbol1) {
		SymbolKey symbolKey = null;
		try {
			// The boolean is the only difference from createKnownSymbolKey. Each key created here adds
			// one reference, which releaseSymbolKey releases after a successful close.
			symbolKey = new SymbolKey(symbol1, true);
			mSymbolKeyCreateStatus.addRef();
		}
		catch (Exception ex) {
			logger.error("{}", ex);
		}
		
		return symbolKey;
	}

	/**
	 * Null is ignored. The reference is released only after close succeeds; an IOException is
	 * logged and the count stays raised, which checkKeyCreateStatus later reports.
	 */
	@Override
	public void releaseSymbolKey(com.garnebex.djcore.data.model.SymbolKey symbolInfo) {
		if (symbolInfo == null) {
			return;
		}
		
		try {
			((SymbolKey)symbolInfo).close();
			mSymbolKeyCreateStatus.releaseRef();
		}
		catch(IOException ex) {
			logger.error("{}", ex);
		}
	}
	
	@Override
	public com.garnebex.djcore.data.model.SymbolKey createKnownSymbolKey(String symbol) {
		SymbolKey symbolKey = null;
		try {
			symbolKey = new SymbolKey(symbol, false);
			mSymbolKeyCreateStatus.addRef();
		}
		catch (Exception ex) {
			logger.error("{}", ex);
		}
		
		return symbolKey;
	}
	
	/**
	 * Builds a subscription for an allowed message type, covering all symbols when the map is
	 * null; a type that is not allowed yields null. The push tracker is raised in both cases.
	 */
	@Override
	public com.garnebex.djcore.data.pushmsg.PushMsgSubscription handlePushPacket(PushMsgType pushMsgType, Map<Object, Object> symbolKeyList) {
		SymbolPushSubscription pushMsgParam = null;
		
		if (PushMsgType.isAllowed(pushMsgType)) {
			if (symbolKeyList == null) {
				pushMsgParam = new SymbolPushSubscription(pushMsgType);
			}
			else {
				pushMsgParam = new SymbolPushSubscription(pushMsgType, symbolKeyList);
			}
		}
		
		mPushKeyCreateStatus.addRef();
		return pushMsgParam;
	}
	
	/**
	 * Closes a subscription from handlePushPacket and releases its push reference; the ErrorInfo
	 * overload further down belongs to the portfolio service callbacks.
	 */
	@Override
	public void addPushEvent(com.garnebex.djcore.data.pushmsg.PushMsgSubscription pushMsgParam) {
		try {
			((SymbolPushSubscription)pushMsgParam).close();
			mPushKeyCreateStatus.releaseRef();
		}
		catch(IOException ex) {
			logger.error("{}", ex);
		}
	}
	
	/**
	 * Returns the items of the handler registered for the type's enum, or null when none is
	 * registered.
	 */
	@Override
	public Object[] extractFields(PushMsgType pushMsgType) {
		Object[] pushMsgList = null;
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			pushMsgList = listener.getItems();
		}
		
		return pushMsgList;
	}
	
	/**
	 * Passes an error to the registered handler: a sensor handler is first told the exact message
	 * type, and errorCode true is sent as 1, false as -1.
	 */
	public void updatePushData(PushMsgType pushMsgType, long th1Power28, long subId, boolean errorCode, String statusText) {
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			if (listener instanceof SensorSubscription) {
				((SensorSubscription)listener).setPushMsgType(pushMsgType);
			}
			listener.onError(th1Power28, subId, errorCode ? 1 : -1, statusText);
		}
	}
	
	/**
	 * Like updatePushData but reports a count signed by errorCode: true with 5 gives 5, false with
	 * 5 gives -5.
	 */
	public void updatePushDataWithCount(PushMsgType pushMsgType, long th1Power28, long subId, boolean errorCode, String statusText, int statusCount) {
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			if (listener instanceof SensorSubscription) {
				((SensorSubscription)listener).setPushMsgType(pushMsgType);
			}
			listener.onStatus(th1Power28, subId, errorCode ? statusCount : -statusCount, statusText);
		}
	}
	
	/**
	 * Provider ID and display name of each kept news provider, in the order loadDirectory added
	 * them.
	 */
	@Override
	public ArrayList<Pair2<String, String>> getKeyValuePairs() {
		ArrayList<Pair2<String, String>> newsProviderList = new ArrayList<Pair2<String, String>>();
		if (mNewsAll != null) {
			for (String key: mNewsAll.keySet()) {
				NewsProvider newsProvider = mNewsAll.get(key);
				if (newsProvider != null) {
					newsProviderList.add(new Pair2<String, String>(newsProvider.mProviderID, newsProvider.mName));
				}
			}
		}
		
		return newsProviderList;
	}
	
	/**
	 * The news tracker is raised even when there is no NewsManager and null is returned;
	 * addSymbolInfo hands the table back and lowers the count, and it needs mNewsMgr.
	 */
	@Override
	public TableProvider loadSymbols(String[] symbolList) {
		mNewsKeyCreateStatus.addRef();
		
		TableProvider newsTable = null;
		if (mNewsMgr != null) {
			newsTable = mNewsMgr.createTable(symbolList);
		}
		
		return newsTable;
	}
	
	@Override
	public void addSymbolInfo(TableProvider symbolTable) {
		mNewsMgr.addSymbolInfo(symbolTable);
		mNewsKeyCreateStatus.releaseRef();
	}
	
	@Override
	public void removeSymbolInfo(TableProvider symbolTable) {
		if (mNewsMgr != null) {
			mNewsMgr.removeSymbolInfo(symbolTable);
		}
	}
	
	/**
	 * Unlike loadSymbols, the reference is counted only when a manager exists, and removeHistory
	 * releases it under the same condition.
	 */
	@Override
	public SymbolNews queryHistory(List<String> symbolList, String symbol, int symbolOdd, Date startTime, int endTime) {
		SymbolNews newsArticles = null;
		
		if (mNewsMgr != null) {
			mSymbolNewsCreateStatus.addRef();
			newsArticles = mNewsMgr.queryHistory(symbolList, symbol, symbolOdd, startTime, endTime);
		}
		
		return newsArticles;
	}
	
	@Override
	public void addHistory(SymbolNews symbolHQ) {
		if (mNewsMgr != null) {
			mNewsMgr.addHistory(symbolHQ);
		}
	}
	
	@Override
	public void removeHistory(SymbolNews symbolNewsImpl) {
		if (mNewsMgr != null) {
			mSymbolNewsCreateStatus.releaseRef();
			mNewsMgr.removeHistory(symbolNewsImpl);
		}
	}
	
	/**
	 * Starts a server-side sort of a named group's symbols and returns the result holder at once.
	 * The sorted list fills it later and a Sort event carries it; the same event is posted on
	 * parse failure and on service error too. Release the holder with addOrder.
	 */
	@Override
	public QuoteFilter placeOrderForAccount(String groupName, String subgroupName, int sortSpec, FieldValue sortOrder, OddMode notifyCount) {
		logger.info("symbol sort => order:{}, fieldID:{}, groupID:{}-{}", sortOrder, sortSpec, groupName, subgroupName);
		
		final FieldSortResult symbolList = new FieldSortResult(sortSpec, sortOrder);
		logger.debug("createSymbolSort {}-{}", groupName, subgroupName);
		
		// The simulate flag comes from app status. When notifyCount is ODD, a status equal to
		// SIMULATE becomes ODD_SIMULATE's value and any other status becomes ODD's own value;
		// other modes keep the status.
		int simulate = mAppSvcHost.getDataSource().getStatusCode(PreferenceKey.APP_SIMULATEUPDATE);
		if (notifyCount == OddMode.ODD) {
			if (simulate == OddMode.SIMULATE.getValue()) {
				simulate = OddMode.ODD_SIMULATE.getValue();
			}
			else {
				simulate = notifyCount.getValue();
			}
		}
		// The symbol part is empty because the group names select the symbols; for example field
		// 5, order value 1 and simulate 0 give ";5;1;0".
		String sortFilter = String.format(";%d;%d;%d", sortSpec, sortOrder.getValue(), simulate);
		
		WebServiceHelper.getDataModel().getTypeLangTimeData(groupName, subgroupName, serializeExchMap(), sortFilter, mDataSet, mConnPkt.m_lang, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSort resultList = DjHelper.readXml(DJSymbolSort.class, result.getStream());
					
					applySymbolSort(resultList.ID, symbolList);
					logger.info("symbol sort <= order:{}, fieldID:{}, symbol:{}", symbolList.getSortOrder(), symbolList.getFieldID(), truncateText(resultList.ID));
					EventBus.post(new DataEvent(DataEventKind.Sort, symbolList));
				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEventKind.Sort, symbolList));
				}
			}
			
			@Override
			public void onError(ServiceException error) {
				logger.info("{}", DjHelper.toErrorResult(error));
				EventBus.post(new DataEvent(DataEventKind.Sort, symbolList));
			}
		});
		
		mSymbolSortCreateStatus.addRef();
		return symbolList;
	}

	/**
	 * Same as placeOrderForAccount, but for an explicit list of exchange blocks separated by "|"
	 * with symbols separated by ","; an empty list returns null and takes no reference.
	 */
	@Override
	public QuoteFilter placeOrder(String symbolList, int sortSpec, FieldValue sortOrder, OddMode notifyCount) {
		if (symbolList.isEmpty()) {
			return null;
		}
		
		logger.info("symbol sort => order:{}, fieldID:{}, symbol:{}", sortOrder, sortSpec, truncateText(symbolList));
		
		final FieldSortResult symbolList2 = new FieldSortResult(sortSpec, sortOrder);
		// Each symbol is rewritten by DjHelper.formatVersionCode while the "|" and "," layout is
		// kept, so "A,B|C" becomes "f(A),f(B)|f(C)".
		String exchangeZipCode[] = symbolList.split("\\|");
		
		StringBuffer resultStr = new StringBuffer();
		for (String exchangeZip : exchangeZipCode) {
			String zipCode[] = exchangeZip.split(",");
			boolean found = false;
			for (String zip : zipCode) {
				resultStr.append(String.format("%s,", DjHelper.formatVersionCode(zip, true)));
				found = true;
			}
			if (found) {
				resultStr.deleteCharAt(resultStr.length() - 1);
			}
			resultStr.append("|");
		}

		if (resultStr.length() > 0) {
			resultStr.deleteCharAt(resultStr.length() - 1);
		}
		
		logger.debug("createSymbolSortSymbols {}", resultStr);

		int simulate = mAppSvcHost.getDataSource().getStatusCode(PreferenceKey.APP_SIMULATEUPDATE);
		if (notifyCount == OddMode.ODD) {
			if (simulate == OddMode.SIMULATE.getValue()) {
				simulate = OddMode.ODD_SIMULATE.getValue();
			}
			else {
				simulate = notifyCount.getValue();
			}
		}
		// Example: "f(A)|f(C)" with field 5, order value 1 and simulate 0 gives "f(A)|f(C);5;1;0".
		String sortFilter = String.format("%s;%d;%d;%d", resultStr, sortSpec, sortOrder.getValue(), simulate);
		
		WebServiceHelper.getDataModel().getTypeLangTimeData("", "", serializeExchMap(), sortFilter, this.mDataSet, mConnPkt.m_lang, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSort resultList = DjHelper.readXml(DJSymbolSort.class, result.getStream());
					
					logger.info("symbol sort <= order:{}, fieldID:{}, symbol:{}", symbolList2.getSortOrder(), symbolList2.getFieldID(), truncateText(resultList.ID));
					applySymbolSort(resultList.ID, symbolList2);
					EventBus.post(new DataEvent(DataEventKind.Sort, symbolList2));
				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEventKind.Sort, symbolList2));
				}
			}
			
			@Override
			public void onError(ServiceException error) {
				logger.info("{}", DjHelper.toErrorResult(error));
				EventBus.post(new DataEvent(DataEventKind.Sort, symbolList2));
			}
		});
		
		mSymbolSortCreateStatus.addRef();
		return symbolList2;
	}
	
	/**
	 * Caps log text at 1000 characters; null logs as an empty string.
	 */
	private String truncateText(String text) {
		if (text == null) {
			return "";
		}
		
		if (text.length() > 1000) {
			return text.substring(0, 1000);
		} else {
			return text;
		}
	}

	/**
	 * Writes SymbolId.gExch2Substitute as "exchange:substitute" pairs joined with ";", in the
	 * SparseArray's ascending key order; for example {7:70, 8:80} gives "7:70;8:80". A null or
	 * empty map gives an empty string.
	 */
	String serializeExchMap() {
		SparseArray<Integer> twoDigitExchMap = SymbolId.gExch2Substitute;
		StringBuffer exchMapKey = new StringBuffer();

		if (twoDigitExchMap != null) {
			for (int i = 0; i < twoDigitExchMap.size(); i++) {
				Integer exch = twoDigitExchMap.keyAt(i);
				Integer substitute = twoDigitExchMap.valueAt(i);
				if (exch != null && substitute != null) {
					exchMapKey.append(String.format("%d:%d;", exch, substitute));
				}
			}

			if (exchMapKey.length() > 0) {
				exchMapKey.deleteCharAt(exchMapKey.length() - 1);
			}
		}

		return exchMapKey.toString();
	}
	
	// Maps substitute exchange codes in the sorted result back to symbol keys.
	void applySymbolSort(String result, FieldSortResult symbolList) {
		// An empty result leaves the holder untouched.
		if (result.isEmpty()) {
			return;
		}
		
		SparseArray<Integer> twoDigitExchMap = SymbolId.gSubstitute2Exch;

		ArrayList<String> resultList = new ArrayList<String>();
		StringBuffer resultStr = new StringBuffer();
		String exchangeZipCode[] = result.split("\\|");
		
		for (String exchangeZip : exchangeZipCode) {
			String zipCode[] = exchangeZip.split(",");
			int resultStrLength = 0;
			if (zipCode != null) {
				resultStrLength = zipCode.length;
			}

			boolean found = false;
			// Each item "code.N" is split at its last dot: N is swapped through gSubstitute2Exch
			// when it is a key there, then turned into an Exchange and formatted without the
			// request flag. Example: "AB.C.70" with 70 mapped to 7 becomes formatKey("AB.C",
			// exchange 7, false). Items without a dot pass through, and a non-numeric suffix
			// throws into the caller's catch.
			for (String zip : zipCode) {
				String exchKey = zip;
				int i = zip.lastIndexOf('.');
				if (i != -1) {
					String localCode = zip.substring(0, i);
					Integer exch = Integer.valueOf(zip.substring(i + 1));

					if (twoDigitExchMap.indexOfKey(exch) >= 0) {
						exch = twoDigitExchMap.get(exch);
					}
					
					Exchange exchange = Exchange.fromValue(exch);
					exchKey = SymbolId.formatKey(localCode, exchange, false);
				}
				
				resultList.add(exchKey);
				resultStr.append(String.format("%s,", exchKey));
				found = true;
			}
			
			if (found) {
				resultStr.deleteCharAt(resultStr.length() - 1);	// drop the trailing comma
			}
			resultStr.append("|");
		}
		
		if (resultStr.length() > 0) {
			resultStr.deleteCharAt(resultStr.length() - 1);		// drop the trailing pipe
		}

		// The holder receives both the flat list and the "|"-grouped string.
		symbolList.setResults(resultList, resultStr);

	}

	@Override
	public void addOrder(QuoteFilter symbolList) {
		try {
			((FieldSortResult)symbolList).close();
			mSymbolSortCreateStatus.releaseRef();
		}
		catch(IOException ex) {
			logger.error("{}", ex);
		}
	}

	/**
	 * Searches by token across every exchange in the user's status together with the user's
	 * features, excluding excludedExchs. The SymbolSearch event carries a SearchResult for the
	 * token, empty when nothing matched, parsing failed or the service failed. Each call raises
	 * the search tracker once; releaseSearch lowers it. Needs status info and user info to be
	 * present.
	 */
	public void requestSymbolSearch(final String searchToken, int filterExch, String excludedExchs) {
		String allExch = TextUtils.join(",", SystemStatus.getInstance().getStatusInfo().getExchs());
		String[] userFeature = AccountService.getInstance().getUserInfo().getFeatures();
		
		WebServiceHelper.getDataModel().getFeatureQuotes(searchToken, String.valueOf(filterExch), mDataSet, mConnPkt.m_lang, excludedExchs, allExch, userFeature, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSearch itemList = DjHelper.readXml(DJSymbolSearch.class, result.getStream());
					logger.debug("TEST_SYMBOLSEARCH, createSearchSymbol, success, searchToken={}, itemList={}", searchToken, itemList);
					
					SearchResult result2;
					if (itemList.mItems != null) {
						logger.debug("TEST_SYMBOLSEARCH, createSearchSymbol, success, searchToken={}, itemList.mItems != null, itemList.mItems.size={}", searchToken, itemList.mItems.size());
						result2 = buildSearchResult(searchToken, itemList.mItems);
					} else {
						result2 = buildSearchResult(searchToken, (List<ESymbolSearchItem>) null);
					}
					
					EventBus.post(new DataEvent(DataEventKind.SymbolSearch, result2));
				}
				catch (Exception ex) {
					logger.error("{}", ex);
					
					SearchResult errorResult = buildSearchResult(searchToken, (List<ESymbolSearchItem>) null);
					logger.debug("TEST_SYMBOLSEARCH, createSearchSymbol, Exception, ex.msg={}", ex.getMessage());
					EventBus.post(new DataEvent(DataEventKind.SymbolSearch, errorResult));
				}
			}
			
			@Override
			public void onError(ServiceException error) {				
				ErrorInfo errMsg = DjHelper.toErrorResult(error);
				logger.info("{}", errMsg.mErrMsg);
				logger.debug("TEST_SYMBOLSEARCH, createSearchSymbol, failure, errMsg.mErrCode={}, errMsg.mErrMsg={}", errMsg.mErrCode, errMsg.mErrMsg);
				SearchResult errorResult = buildSearchResult(searchToken, (List<ESymbolSearchItem>) null);
				EventBus.post(new DataEvent(DataEventKind.SymbolSearch, errorResult));
			}
		});

		mSymbolSearchCreateStatus.addRef();
	}
	
	@Override
	public void setLimit(final String searchToken, int filterExch) {
		requestSymbolSearch(searchToken, filterExch, "0");
	}
	
	/**
	 * Each item becomes a GroupInfo of ID and name; null or empty input gives an empty list, not a
	 * null one.
	 */
	private SearchResult buildSearchResult(final String searchToken, List<ESymbolSearchItem> itemList) {
		SearchResult searchResult = new SearchResult(searchToken);
		
		List<GroupInfo> groupList = new ArrayList<GroupInfo>();
		if (itemList != null && itemList.size() > 0) {
			for (ESymbolSearchItem item : itemList) {
				groupList.add(new GroupInfo(item.ID, item.Name));
			}
		}
		
		searchResult.setList(groupList);
		return searchResult;
	}

    /**
     * Trade symbol search: nStart is a SymbolSelectType code, where None returns with no request
     * and no reference, and nEnd is sent as text. The SymbolTradeSearch event carries a
     * SearchResult2, empty on any failure; release it with addPosition.
     */
    @Override
    public void setRange(final String sArynID, int nStart, int nEnd)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        WebServiceHelper.getDataModel().getGroupData(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult = null;
                    if (result.mItems != null)
                    {
                        searchResult = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult = buildTradeSearchResult(sArynID, null);
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult = buildTradeSearchResult(sArynID, null);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                logger.info("{}", DjHelper.toErrorResult(error));
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();
    }

    /**
     * Like setRange, but stock and emerging selections are both widened to
     * tradeSymbolSelectStockEmg before the request.
     */
    @Override
    public void closeRange(final String sArynID, int nStart, int nEnd)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        if (selectType == SymbolSelectType.tradeSymbolSelectStock || selectType == SymbolSelectType.tradeSymbolSelectEmg)
        {
            selectType = SymbolSelectType.tradeSymbolSelectStockEmg;
        }

        WebServiceHelper.getDataModel().getGroupData(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult = null;
                    if (result.mItems != null)
                    {
                        searchResult = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult = buildTradeSearchResult(sArynID, null);
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult = buildTradeSearchResult(sArynID, null);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                logger.info("{}", DjHelper.toErrorResult(error));
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.SymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();
    }

    /**
     * Like setRange with a group ID (null or empty sent as an empty string); every result,
     * including the empty ones after failures, is stamped with nPosition and posted as
     * FOSymbolTradeSearch.
     */
    @Override
    public void setFutureOptionRange(final String sArynID, int nStart, int nEnd, String sGroupID, final int nPosition)
    {
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        if (selectType == SymbolSelectType.None)
        {
            return;
        }

        final String groupID = DjHelper.isNullOrEmpty(sGroupID) ? "" : sGroupID;
        WebServiceHelper.getDataModel().getGroupData(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, groupID, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult2 = null;
                    if (result.mItems != null)
                    {
                        searchResult2 = buildTradeSearchResult(sArynID, result.mItems);
                    }
                    else
                    {
                        searchResult2 = buildTradeSearchResult(sArynID, null);
                    }

                    searchResult2.setCurrentPosition(nPosition);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                    searchResult2.setCurrentPosition(nPosition);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                logger.info("{}", DjHelper.toErrorResult(error));
                SearchResult2 searchResult2 = buildTradeSearchResult(sArynID, null);
                searchResult2.setCurrentPosition(nPosition);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();

    }

    /**
     * Same as setFutureOptionRange, except that the stock and emerging widening of closeRange
     * applies only when bIsCommon is true.
     */
    @Override
    public void setFotoptionRange(String sArynID, int nStart, int nEnd, String sGroupID, int nPosition, final boolean bIsCommon)
    {
        final String arynID = sArynID;
        final int modSelect = nStart;
        SymbolSelectType selectType = SymbolSelectType.fromCode(modSelect);
        final int nPosition2 = nPosition;
        if (selectType == SymbolSelectType.None)
        {
            return;
        }
        if (bIsCommon == true && (selectType == SymbolSelectType.tradeSymbolSelectStock || selectType == SymbolSelectType.tradeSymbolSelectEmg))
        {
            selectType = SymbolSelectType.tradeSymbolSelectStockEmg;
        }

        String groupID = sGroupID;
        if (DjHelper.isNullOrEmpty(groupID))
        {
            groupID = "";
        }
        WebServiceHelper.getDataModel().getGroupData(sArynID, selectType.toString(), String.valueOf(nEnd), mDataSet, groupID, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response)
            {
                try
                {
                    DJSymbolSearch result = DjHelper.readXml(DJSymbolSearch.class, response.getStream());
                    SearchResult2 searchResult2 = null;
                    if (result.mItems != null)
                    {
                        searchResult2 = buildTradeSearchResult(arynID, result.mItems);
                    }
                    else
                    {
                        searchResult2 = buildTradeSearchResult(arynID, null);
                    }
                    searchResult2.setCurrentPosition(nPosition2);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
                catch (Exception ex)
                {
                    logger.error("{}", ex);
                    SearchResult2 searchResult2 = buildTradeSearchResult(arynID, null);
                    searchResult2.setCurrentPosition(nPosition2);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
                }
            }

            @Override
            public void onError(ServiceException error)
            {
                logger.info("{}", DjHelper.toErrorResult(error));
                SearchResult2 searchResult2 = buildTradeSearchResult(arynID, null);
                searchResult2.setCurrentPosition(nPosition2);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FOSymbolTradeSearch, searchResult2));
            }
        });
        mTradeSearchCreateStatus.addRef();
    }

    /**
     * Like buildSearchResult, but each GroupInfo also takes the item's Type and GType when
     * present.
     */
    private SearchResult2 buildTradeSearchResult(String arrayID, List<ESymbolSearchItem> symbols)
    {
        SearchResult2 searchInfo = new SearchResult2(arrayID);

        List<GroupInfo> symbolInfoList = new ArrayList<GroupInfo>();
        if (symbols != null && symbols.size() > 0)
        {
            for (ESymbolSearchItem symbolItem : symbols)
            {
                GroupInfo groupInfo = new GroupInfo(symbolItem.ID, symbolItem.Name);
                if (symbolItem.Type != null) groupInfo.setType(symbolItem.Type);
                if (symbolItem.GType != null) groupInfo.setGroupType(symbolItem.GType);
                symbolInfoList.add(groupInfo);
            }
        }

        searchInfo.setList(symbolInfoList);
        return searchInfo;
    }

    @Override
    public void releaseSearch(SymbolSearchResponse symbolSearchResult)
    {
        if (symbolSearchResult == null) return;

        try
        {
            ((SearchResult)symbolSearchResult).close();
            mSymbolSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * Release for trade search results; a record that is not a SearchResult2 fails the cast, and a
     * close error is logged with the count left raised.
     */
    @Override
    public void addPosition(OrderRecord position)
    {
        if (position == null) return;

        try
        {
            SearchResult2 searchResult = (SearchResult2) position;
            searchResult.close();
            mTradeSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * News search by array ID; counted only when a NewsManager exists, and addSymbolExtra releases
     * under the same condition.
     */
    @Override
    public TableStore getSymbolState(String sArynID, int nBrushOrSheet)
    {
        TableStore newsList = null;
        if (mNewsMgr != null)
        {
            mNewsSearchCreateStatus.addRef();
            newsList =  mNewsMgr.createNewsSearch(sArynID, nBrushOrSheet);
        }
        return newsList;
    }


    @Override
    public void addSymbolExtra(TableStore extra)
    {
        if (mNewsMgr != null)
        {
            mNewsSearchCreateStatus.releaseRef();
            mNewsMgr.releaseNewsSearch(extra);
        }
    }

    /**
     * Fetches news keywords. The NewsKeywordSearch event carries a two-element list: the
     * TokenSearchResult, then true on success, or false with an empty token list after a parse or
     * service failure. The keyword tracker is raised once per call; addSymbolDetail lowers it.
     */
    @Override
    public void setTimeout(final String sArynID, int nStart)
    {
        WebServiceHelper.getDataModel().getTypeLangQuotes(sArynID, String.valueOf(nStart), mDataSet,
                mConnPkt.m_lang, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response)
                    {

                        try
                        {
                            DJNewsKeywordSearch result = DjHelper.readXml(DJNewsKeywordSearch.class,
                                    response.getStream());
                            TokenSearchResult tokenResult = null;
                            if (result.mItems != null)
                            {
                                tokenResult = buildNewsKeywordResult(sArynID, result.mItems);
                            }
                            else
                            {
                                tokenResult = buildNewsKeywordResult(sArynID, null);
                            }

                            ArrayList<Object> list = new ArrayList<Object>();
                            list.add(tokenResult);
                            boolean resOK = true;
                            list.add(resOK);
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));

                        }
                        catch (Exception ex)
                        {
                            logger.error("{}", ex);
                            TokenSearchResult tokenResult = buildNewsKeywordResult(sArynID, null);

                            ArrayList<Object> list = new ArrayList<Object>();
                            list.add(tokenResult);
                            boolean resOK = false;

                            list.add(resOK);
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));
                        }

                    }

                    @Override
                    public void onError(ServiceException error)
                    {
                        logger.info("{}", DjHelper.toErrorResult(error));

                        TokenSearchResult tokenResult = buildNewsKeywordResult(sArynID, null);
                        ArrayList<Object> list = new ArrayList<Object>();
                        list.add(tokenResult);
                        boolean resOK = false;

                        list.add(resOK);
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.NewsKeywordSearch, list));
                    }
                });
        mNewsKeywordSearchCreateStatus.addRef();
    }

    /**
     * Flattens the keywords of every language block into one list, keeping their order.
     */
    private TokenSearchResult buildNewsKeywordResult(String arrayID,
                                                     List<ENewsKeywordListData> hotKeywords)
    {
        TokenSearchResult tokenInfo = new TokenSearchResult(arrayID);
        List<String> tokens = new ArrayList<String>();

        if (hotKeywords != null && hotKeywords.size() > 0)
        {
            for (ENewsKeywordListData langItem : hotKeywords)
            {
                for(ENewsKeywordSearchItem searchItem : langItem.Item)
                {
                    tokens.add(searchItem.keyword);
                }
            }
            
        }
        tokenInfo.setTokenList(tokens);
        return tokenInfo;
    }

    @Override
    public void addSymbolDetail(SymbolList quotes)
    {
        if (quotes == null) return;

        try
        {
            TokenSearchResult tokenResult = (TokenSearchResult) quotes;
            tokenResult.close();
            mNewsKeywordSearchCreateStatus.releaseRef();
        }
        catch (IOException exp)
        {
            logger.error("{}", exp);
        }
    }

    /**
     * Returns the category's tree root, or null when none is stored yet, in which case the bundle
     * load starts and the caller waits for the Group event. An expired tree is still returned
     * while the refetch is scheduled in the background.
     */
    @Override
    public SymbolTree getGroup(DataCategory category)
    {
        logger.debug("createSymbolGroup {}", category);

        synchronized (mUpdateGroupLocker)
        {
            SymbolTreeInfo groupInfo = mGroupTableAll.get(category);
            if (groupInfo != null)
            {
                try
                {
                    // A null or empty expiry skips the expiry check entirely.
                    if (DjHelper.isNullOrEmpty(groupInfo.ExpireTime) == false)
                    {
                        final String customGroupKey = getGroupCategoryKey(category);

                        Date date = DateUtil.parseDate(groupInfo.ExpireTime, "yyyyMMdd-HHmmss");
                        // Bundle expired: schedule a delayed refetch unless one is already pending
                        if (SessionDataService.getInstance4().isServerTimeBefore(date) && mFetchRetryPool.containsKey(customGroupKey) == false)
                        {
                            logger.debug("Bundle Expire {} {}", customGroupKey, groupInfo.ExpireTime);
                            // Handler delays are in milliseconds, so the refetch runs 300000 to
                            // 329999 ms later: five minutes plus up to about half a minute.
                            long delaySeconds = 300000 + new Random().nextInt(30000);
                            final DataCategory dataCategory = category;
                            Runnable goLambda = new Runnable() {
                                @Override
                                public void run()
                                {
                                    logger.debug("Excuted Expire BundleFetch {}", customGroupKey);
                                    // The runnable clears its pool entry and the processed mark
                                    // before loading; without removing the mark,
                                    // processGroupBundleFile would skip the category as already
                                    // handled.
                                    mFetchRetryPool.remove(customGroupKey);
                                    mProcessGroupBundleFileList.remove(dataCategory);
                                    processGroupBundleFile(dataCategory);
                                }
                            };

                            mRetryScheduleHandler.postDelayed(goLambda, delaySeconds);
                            mFetchRetryPool.put(customGroupKey, goLambda);
                        }

                        return groupInfo.rootGroup;
                    }
                }
                catch (Exception exception)
                {
                    logger.error("{}", exception);
                }
                return groupInfo.rootGroup;
            }
            else
            {
                processGroupBundleFile(category);
                return null;
            }
        }
    }

    /**
     * Resolves the symbol list for a group type in two places. A matching child under
     * SidebarPortfolio's PORTFOLIO node is returned directly, and when it is an empty list its
     * items are queried from the portfolio service. Otherwise the cached list under
     * type.toString() is returned; on a miss, queryGroupItems is sent when group and sub IDs are
     * both set, null is returned, and GroupItems marks the arrival.
     */
    public SymbolTree createSymbolGroupItem(SymbolType type)
    {
        logger.debug("createSymbolGroupItem {}", type);

        SymbolTreeInfo sidebarBundleInfo = mGroupTableAll.get(DataCategory.SidebarPortfolio);
        if (sidebarBundleInfo != null)
        {
            SymbolTree portfolioGroup = sidebarBundleInfo.findItem("PORTFOLIO");
            if (portfolioGroup != null)
            {
                SymbolTree indexItem = portfolioGroup.findChild(type.mSubID);
                if (indexItem != null)
                {
                    if (indexItem.getKind() == SymbolTree.NodeKind.SymbolList && indexItem.getSize() == 0)
                    {
                        Long currentTime = System.currentTimeMillis();
                        // mPortfolioQueryTimeMap is a plain HashMap, so this check and the put
                        // below run under its own lock.
                        synchronized (mPortfolioQueryTimeMap)
                        {
                            Long lastTime = mPortfolioQueryTimeMap.get(indexItem.getCode());
                            // Example: a second call 400 ms after the first skips the query; a
                            // call 1200 ms after it queries again.
                            if (lastTime == null || (currentTime - lastTime) > 1000)
                            {
                                mPortfolioSvc.queryPortfolioItemValue(indexItem.getCode());
                                mPortfolioQueryTimeMap.put(indexItem.getCode(), currentTime);
                            }
                        }
                    }
                    return indexItem;
                }
            }
        }

        String groupID = type.mGroupID;
        String subID = type.mSubID;

        String cacheKey = type.toString();
        SymbolTree cacheItem = mSymbolGroupAll.get(cacheKey);
        if (cacheItem == null)
        {
            if (DjHelper.isNullOrEmpty(groupID) == false && DjHelper.isNullOrEmpty(subID) == false)
            {
                queryGroupItems(String.valueOf(type.mType.getVersionCode()), groupID, subID);
            }
        }

        return cacheItem;
    }

    /**
     * For trade categories, returns a new group holding only the pairs whose exchange fits:
     * StockEmg keeps TW and TE, Stock TW, Emg TE, HK HK, US US, CN and SHSZ both SH and SZ, SH SH,
     * SZ SZ, JP JP. Other categories, SymbolTradeOversea included, get the group unchanged, and a
     * null group comes back as null.
     */
    @Override
    public SymbolTree findRequestWithOptions(DataCategory category, SymbolType type)
    {
        logger.debug("createSymbolGroupItem {} {}", category, type);
        SymbolTree group = createSymbolGroupItem(type);
        if (group != null)
        {
            if (category == DataCategory.SymbolTradeStockEmg ||
                    category == DataCategory.SymbolTradeStock ||
                    category == DataCategory.SymbolTradeEmg ||
                    category == DataCategory.SymbolTradeHK ||
                    category == DataCategory.SymbolTradeUS ||
                    category == DataCategory.SymbolTradeCN ||
                    category == DataCategory.SymbolTradeJP ||
                    category == DataCategory.SymbolTradeSH ||
                    category == DataCategory.SymbolTradeSZ ||
                    category == DataCategory.SymbolTradeSHSZ)
            {
                List<Pair2<String, String>> pairs = group.getPairs();
                List<Pair2<String, String>> pairs2 = new ArrayList<Pair2<String, String>>();

                for (Pair2<String, String> pair : pairs)
                {
                    // Each pair's first element is parsed as a symbol key without the request
                    // flag; a pair matching no rule is dropped.
                    Exchange exchangeID = SymbolId.parseExchange(pair.first, false);

                    if (category == DataCategory.SymbolTradeStockEmg &&
                            (exchangeID == Exchange.TW || exchangeID == Exchange.TE))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeStock && exchangeID == Exchange.TW)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeEmg && exchangeID == Exchange.TE)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeHK && exchangeID == Exchange.HK)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeUS && exchangeID == Exchange.US)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeCN &&
                            (exchangeID == Exchange.SH || exchangeID == Exchange.SZ))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSH && exchangeID == Exchange.SH)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSZ && exchangeID == Exchange.SZ)
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeSHSZ &&
                            (exchangeID == Exchange.SH || exchangeID == Exchange.SZ))
                    {
                        pairs2.add(pair);
                    }
                    else if (category == DataCategory.SymbolTradeJP && exchangeID == Exchange.JP)
                    {
                        pairs2.add(pair);
                    }
                }

                String groupID = group.getCode();
                SymbolTree pairsGroup = new DefaultSymbolGroup(new GroupInfo(groupID, group.getTitle()));
                pairsGroup.setPairs(pairs2);
                // The verify-trade flag is taken from the group code, not from the source group's own
                // flag.
                pairsGroup.setNeedVerifyTrade(isRecentOrSidebarSymbol(groupID));
                return pairsGroup;
            }
        }

        return group;
    }

    /**
     * Returns null when no bundle has been loaded yet or the category is absent. Unlike
     * getGroup, it never starts a fetch.
     */
    @Override
    public SymbolTree findGroup(DataCategory category, String tag)
    {
        if (mGroupTableAll == null || mGroupTableAll.isEmpty())
        {
            logger.error("mGroupTableAll {} category {} sGroupID {}", mGroupTableAll, category, tag);
            return null;
        }
        SymbolTreeInfo groupInfo = mGroupTableAll.get(category);
        if (groupInfo != null) return groupInfo.findGroup(tag);

        return null;
    }

    /**
     * The ID is upper-cased before parsing; an unparsable ID or a missing exchange logs and
     * returns null, and bMilliSecond is passed on as the needSubscribe flag.
     */
    @Override
    public StockDetail loadConfig(String symbolID, boolean bMilliSecond)
    {
        SymbolId symbol = SymbolId.parseKey(symbolID.toUpperCase(), false);
        if (symbol == null || symbol.mExchID == null)
        {
            logger.error("Incorrect SymbolID format[{}]", symbolID);
            return null;
        }

        return getInstance().getSymbolByCode(symbol, bMilliSecond);
    }

    /**
     * Returns a holder at once and touches its key in the 64-entry LRU. dbtype 48 loads warrant
     * data, 49 relation data and 51 event data; any other value returns an empty holder. A holder
     * only gets data here from an unexpired cached copy; otherwise a query runs, a DBData event
     * follows, and attachDbData with the same cache key fills it.
     */
    public Quotable fetchSymbolData(final String symbolID, final MarketType marketID, final int dbtype) {

        if (mDBData == null)
            mDBData = new HashMap<String, Object>();

        String cachekey = buildCacheKey(symbolID, dbtype);
        SymbolDataHolder quotable = new SymbolDataHolder(symbolID, marketID, dbtype, cachekey);
        mSymbolLru.flashCache(SymbolDataHolder.class.getSimpleName(), cachekey);
        if (dbtype == 48) {
            loadWarrantData(quotable, cachekey, symbolID, marketID, dbtype);
        } else if (dbtype == 49) {
            loadRelationData(quotable, cachekey, symbolID, marketID, dbtype);
        } else if (dbtype == 51) {
            loadEventData(quotable, cachekey, symbolID, marketID, dbtype);
        }
        return quotable;
    }

    /**
     * Example: symbol "X" with dbtype 49 gives "X_49", the key for both mDBData and the LRU.
     */
    String buildCacheKey(String symbolID, int dbtype) {

        StringBuffer buffer = new StringBuffer()
                .append(String.format("%s_%d", symbolID, dbtype));
        return buffer.toString();

    }

    /**
     * Uses the cached list when the isServerTimeBefore test does not mark its expiry as reached,
     * and queries again when it does or when nothing is cached. An empty expiry string, or one
     * that fails to parse, neither attaches nor queries.
     */
    void loadWarrantData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        com.garnebex.djcore.data.event.SymbolList symbolList = (com.garnebex.djcore.data.event.SymbolList) mDBData.get(cachekey);
        if (symbolList != null && symbolList.getExpires() != null) {
            String expires = symbolList.getExpires();
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryWarrant(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(symbolList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryWarrant(symbolID, marketID, dbtype);
        }

    }

    /**
     * The retry key is symbol, market and dbtype concatenated as text. Success cancels any pending
     * retry, caches the V2 values split on "," and posts DBData with the symbol ID, also after a
     * parse failure; a reply lacking expiry or data is not cached. An error posts DBData and
     * queues one retry after NetworkConfig.RetryInterval unless one is already pending.
     */
    void queryWarrant(final String symbolID, final MarketType marketID, final int dbtype) {

        final String queryKey = symbolID + marketID + dbtype;
        if (mWarrantRetryCache.get(queryKey) == null) {
            mWarrantRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().getTypedQuotesByKey(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    removeRetryTask(queryKey);

                    DJDBWarrant retData = DjHelper.readXml(DJDBWarrant.class, response.getStream());
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<String> items = null;
                        // Without an item or V2 value the list is stored as null, not empty.
                        if (retData.Data.Item != null && retData.Data.Item.V2 != null) {
                            String[] values = retData.Data.Item.V2.split(",");
                            items = new ArrayList<String>(Arrays.asList(values));
                        }
                        com.garnebex.djcore.data.event.SymbolList newSymbolList = new com.garnebex.djcore.data.event.SymbolList(retData.Expires, items);
                        mDBData.put(buildCacheKey(symbolID, dbtype), newSymbolList);
                    }

                    logger.debug("queryWarrant fire success notify");
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.info("{}", DjHelper.toErrorResult(e));
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            if (mWarrantRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Warrant Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryWarrant(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    /**
     * Same flow as the warrant path, using the relation retry cache.
     */
    void loadRelationData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        EventGroupList groupList = (EventGroupList) mDBData.get(cachekey);
        if (groupList != null && groupList.getExpires() != null) {
            String expires = groupList.getExpires();
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryRelation(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(groupList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryRelation(symbolID, marketID, dbtype);
        }
    }

    /**
     * The reply becomes an EventGroupList: one EventGroup per item group named by its V1, each
     * holding EventItems built from V1 and V2.
     */
    void queryRelation(final String symbolID, final MarketType marketID, final int dbtype) {

        final String queryKey = symbolID + marketID + dbtype;
        if (mRelationRetryCache.get(queryKey) == null) {
            mRelationRetryCache.put(queryKey, queryKey);
        }


        WebServiceHelper.getDataModel().getKeyedQuotes(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    removeRetryTask(queryKey);

                    DJDBRelation retData = DjHelper.readXml(DJDBRelation.class, response.getStream());
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<EventGroup> items = new ArrayList<EventGroup>();
                        if (retData.Data.ItemGroup != null) {
                            for (ERelationItemGroup group : retData.Data.ItemGroup) {
                                EventGroup eventGroup = new EventGroup(group.V1);
                                for (ERelationItem item : group.Item) {
                                    eventGroup.addItem(new EventItem(item.V1, item.V2));
                                }
                                items.add(eventGroup);
                            }
                        }
                        EventGroupList newDBData = new EventGroupList(retData.Expires, items);
                        mDBData.put(buildCacheKey(symbolID, dbtype), newDBData);
                    }

                    logger.debug("queryRelation fire success notify");
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                }

            }

            @Override
            public void onError(ServiceException e) {
                logger.info("{}", DjHelper.toErrorResult(e));
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, symbolID));
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            if (mRelationRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Relation Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryRelation(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    /**
     * Same flow again for event data, using the event retry cache.
     */
    void loadEventData(final SymbolDataHolder quotable, String cachekey, final String symbolID, final MarketType marketID, final int dbtype) {

        EventList eventList = (EventList) mDBData.get(cachekey);
        if (eventList != null && eventList.getExpires() != null) {
            String expires = eventList.getExpires();
            if (!expires.isEmpty()) {
                try {
                    Date connMaintenancetime = DateUtil.parseDate(expires, "yyyyMMdd-HHmmss");
                    if (SessionDataService.getInstance4().isServerTimeBefore(connMaintenancetime)) {
                        queryEvent2(symbolID, marketID, dbtype);
                    } else {
                        quotable.setData(eventList);
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        } else {
            queryEvent2(symbolID, marketID, dbtype);
        }

    }

    /**
     * The reply becomes an EventList of CalendarEvents (date, V1, V2, colour). Unlike the warrant
     * and relation paths, every DBData event here carries null instead of the symbol ID.
     */
    void queryEvent2(final String symbolID, final MarketType marketID, final int dbtype) {

        final String queryKey = symbolID + marketID + dbtype;
        if (mEventRetryCache.get(queryKey) == null) {
            mEventRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().getKeyedQuotesByType(symbolID, String.valueOf(marketID.getVersionCode()), mDataSet, new RequestCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    removeRetryTask(queryKey);

                    DJDBEvent2 retData = DjHelper.readXml(DJDBEvent2.class, response.getStream());
                    if (retData.Expires != null && retData.Data != null) {

                        ArrayList<CalendarEvent> data = new ArrayList<CalendarEvent>();
                        if (retData.Data.Item != null) {
                            for (EEvent2Item item: retData.Data.Item) {
                                data.add(new CalendarEvent(item.D, item.V1, item.V2, item.Color));
                            }
                        }
                        EventList eventList = new EventList(retData.Expires, data);
                        mDBData.put(buildCacheKey(symbolID, dbtype), eventList);
                    }

                    logger.debug("queryEvent2 fire success notify");
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.info("{}", DjHelper.toErrorResult(e));
                EventBus.post(new DataEvent(DataEvent.DataEventKind.DBData, null));
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable retryTask = new Runnable() {

                        @Override
                        public void run() {
                            if (mEventRetryCache.get(queryKey) != null) {
                                logger.debug("Excuted Query Event2 Retry {}", queryKey);
                                removeRetryTask(queryKey);
                                queryEvent2(symbolID, marketID, dbtype);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(retryTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, retryTask);
                }
            }
        });
    }

    /**
     * The quotable must be a SymbolDataHolder; a close error is only logged.
     */
    public void closeSymbolData(Quotable quotable) {

        try {
            ((SymbolDataHolder)quotable).close();
        } catch (IOException e) {
            logger.error("{}", e);
        }

    }

    /**
     * Copies whatever mDBData holds for the key, null when nothing is cached; mDBData must exist,
     * which fetchSymbolData ensures.
     */
    public void attachDbData(Quotable quotable, String cachekey) {

        ((SymbolDataHolder)quotable).setData(mDBData.get(cachekey));
    }

    /**
     * Builds a tree from the first group list of the bundle, stores it with its expiry under the
     * category, merges the sidebar extension groups for SidebarPortfolio, and finally refreshes
     * the user groups that live in that tree.
     */
    public void parseCustomList(DataCategory category, DJCustomGroup group) {
        logger.debug("parseCustomList {} {}", category, group);

        DJGroupList groupList = group.mGroupList.get(0); // assume one list

        String groupCategoryName = getGroupCategoryName(category);
        DefaultSymbolGroup newSymbolGroup = new DefaultSymbolGroup();
        newSymbolGroup.setKind(SymbolTree.NodeKind.SymbolGroup);
        // Every group is added as a child of the same parent, in document order.
        for (DJGroup djGroup: groupList.mGroups) {
            DefaultSymbolGroup symbolGroup = buildGroup(djGroup);
            symbolGroup.setKind(SymbolTree.NodeKind.SymbolGroup);
            newSymbolGroup.addChild(symbolGroup);
        }

        SymbolTreeInfo treeInfo = new SymbolTreeInfo(groupCategoryName, newSymbolGroup);
        treeInfo.ExpireTime = groupList.Expires;
        mGroupTableAll.put(category, treeInfo);

        if (category == DataCategory.SidebarPortfolio) {

            DataStorage storage = mAppSvcHost.getDataStorage();
            // The extension file is read only when storage reports it as expired. Its AUTOSTRATEGY
            // group is built straight into the tree, and every other ID is remembered for
            // queryGroupType; the ID list is appended to on each parse, not replaced.
            if (storage.isExpired(DataFileIds.getPortfolioSidebarExtensionName())) {
                InputStream stream = storage.openStream(DataFileIds.getPortfolioSidebarExtensionName());
                if (stream != null) {
                    try {
                        DJCustomGroup customGroup = DjHelper.readXml(DJCustomGroup.class, stream);
                        DJGroupList listGroup = customGroup.mGroupList.get(0);
                        for (DJGroup dj : listGroup.mGroups) {
                            if (!dj.ID.equals("AUTOSTRATEGY")) {
                                mPortfolioSidebarExtensionGroupTypeID.add(dj.ID);
                            } else {
                                newSymbolGroup.addChild(buildGroup(dj));
                            }
                        }
                    } catch (Exception e) {
                        logger.error("{}", e);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            logger.error("{}", e);
                        }
                    }
                }
            }

            // The field is read once into a local, so the null check and the call see the same
            // listener.
            DataUpdateListener wrapper = mWrapper;
            if (wrapper != null) {
                wrapper.accept(newSymbolGroup);
            }
        }
        // Runs last so the user group loaders see the tree just stored.
        refreshGroupsFor(category);
    }

    private void refreshGroupsFor(DataCategory groupType) {
        switch (groupType) {
            case Sidebar:
                this.loadFavoriteQuotes();
                updateRecentSymbols();
                break;
            case SidebarPortfolio:
                this.refreshExtensionGroups();
                // falls through to the shared group updates
            case SymbolSearch:
            case SymbolTradeStockEmg:
            case SymbolTradeStock:
            case SymbolTradeEmg:
            case SymbolTradeHK:
            case SymbolTradeUS:
            case SymbolTradeCN:
            case SymbolTradeSH:
            case SymbolTradeSZ:
            case SymbolTradeSHSZ:
            case SymbolTradeJP:
            case SymbolTradeOversea:
                updatePortfolioGroups();
                reloadInventory();
                updateAutoStrategyGroups();
                break;
            default:
                break;
        }
    }

    /**
     * Marks RECENTSYMBOL nodes as symbol lists. Once the list is cached every node is marked;
     * before that only the first, and a server load starts when the recent-symbol version is "0".
     * loadRecentSymbols stores the list before calling back here, so that call takes the first
     * branch and does not load again.
     */
    private void updateRecentSymbols() {

        String groupName = "RECENTSYMBOL";
        List<SymbolTree> recntlyGroup = this.findGroupsByName(groupName);
        if (recntlyGroup.size() > 0) {
            if (mSymbolGroupAll.containsKey(groupName)) {

                for (SymbolTree symbolTree : recntlyGroup) {
                    symbolTree.setKind(SymbolTree.NodeKind.SymbolList);
                }
            } else {

                recntlyGroup.get(0).setKind(SymbolTree.NodeKind.SymbolList);

                //Load default data for symbol history
                UserDataVersionManager versionManager = UserDataVersionManager.getInstance();
                String version = versionManager.getLastVersion(NotifyType.SymbolHistory);
                if (version.equalsIgnoreCase("0")){
                    this.loadRecentSymbols();
                }
            }
        }
    }

    /**
     * Shares children from the first PORTFOLIO node that has any with every empty one, posting a
     * Group event for each node filled. When none has children, the cached portfolio nodes are
     * attached, or the portfolio is loaded when that cache is empty.
     */
    private void updatePortfolioGroups() {

        String groupName = "PORTFOLIO";
        List<SymbolTree> parentNodes = findGroupsByName(groupName);
        if (parentNodes.size() > 0) {

            SymbolTree portfolio = null;
            for (SymbolTree tree : parentNodes) {
                if (tree.getChildren().size() > 0) {
                    portfolio = tree;
                    break;
                }
            }

            if (portfolio != null) {
                for (SymbolTree tree : parentNodes) {
                    if (tree.getChildren().size() == 0) {
                        tree.setChildren(portfolio.getChildren());
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupName));
                    }
                }
            } else {
                if (mPortfolioGroups.size() > 0) {
                    this.attachPortfolioGroups();
                } else {
                    this.loadPortfolio();
                }
            }
        }
    }

    /**
     * loadAutoStrategies always puts ALL_STRATEGY first, so a node with more than one child holds
     * real strategies and a node with exactly one has only that placeholder. Filled nodes are
     * shared with the one-child nodes; when none is filled, an empty ALL_STRATEGY list is stored
     * and the strategies are loaded.
     */
    private void updateAutoStrategyGroups() {

        String groupName = "AUTOSTRATEGY";
        List<SymbolTree> parentNodes = findGroupsByName(groupName);
        if (parentNodes.size() > 0) {

            SymbolTree autoStrategy = null;
            for (SymbolTree tree : parentNodes) {
                if (tree.getChildren().size() > 1) {
                    autoStrategy = tree;
                    break;
                }
            }

            if (autoStrategy != null) {
                for (SymbolTree tree : parentNodes) {
                    if (tree.getChildren().size() == 1) {
                        tree.setChildren(autoStrategy.getChildren());
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupName));
                    }
                }
            } else {

                this.updateSymbolGroupItems("ALL_STRATEGY", ThemeManager.getInstance().getUIText(ResourceIds.StringIds.string_TRA_AllAutoStrategy), new ArrayList<>());
                loadAutoStrategies();
            }
        }

    }

    private void refreshExtensionGroups(){
        if (mPortfolioSidebarExtensionGroupTypeID.size() == 0)
            return;

        for (String groupType: mPortfolioSidebarExtensionGroupTypeID) {
            this.queryGroupType(groupType);
        }
    }


	/**
	 * Reads the whole reply into a UTF-8 string before parsing so it can be logged. The tree
	 * change runs on the main thread, and a subgroup is added only when the SidebarPortfolio root
	 * has no child with its code, so repeated calls do not duplicate it; each added subgroup posts
	 * a Group event with its code. The SidebarPortfolio tree must be stored by then.
	 */
	private void queryGroupType(String groupID) {
		final QuoteServiceApi svc = WebServiceHelper.getDataModel();
		svc.getXqmData(groupID, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					if (rsp.getStream() == null) {
						return;
					}
					final DJGroupItems groupItems;

					InputStream stream = rsp.getStream();
					if (stream == null) return;

					byte[] data = AppFileUtil.readBytes(stream);
					String xml = "";
					if (data != null && data.length > 0) {
						xml = new String(data, Charsets.UTF_8);
					}
					logger.debug("queryGroupType groupID : {}", xml);
					groupItems = DjHelper.readXmlString(DJGroupItems.class, xml);

					//^ UI thread (post it)
					MainThread.post(new Runnable() {
						@Override
						public void run() {
							SymbolTreeInfo sb = mGroupTableAll.get(DataCategory.SidebarPortfolio);
							DefaultSymbolGroup rootGroup = sb.rootGroup;
							//^ Populate group items
							for (DJMainGroup mg : groupItems.mainGroups) {
								for (DJSubGroup sg : mg.subGroups) {
									DefaultSymbolGroup sag = buildSubGroup(mg.Type, sg);
									SymbolTree found = rootGroup.findChild(sag.getCode());
									if (found == null) {
										rootGroup.addChild(sag);
										//^ Fire event
										EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, sag.getCode()));
									}
								}
							}
						}
					});
				}
				catch (Exception ex) {
					logger.error("{}", ex);
				}
			}

			@Override
			public void onError(ServiceException ex) {
				logger.error("{}", DjHelper.toErrorResult(ex));
			}
		});
	}

	/**
	 * Copies a group's attributes and builds its children recursively: DJItem entries become
	 * SymbolList leaves that take only the optional attributes that are present and non-empty, and
	 * nested DJGroup entries become SymbolGroup nodes. Entries of other types are skipped, and the
	 * caller sets the kind of the returned node.
	 */
	private DefaultSymbolGroup buildGroup(DJGroup djg) {
		GroupInfo gi;
		DefaultSymbolGroup dsg;

		gi = new GroupInfo(djg.ID, djg.Name);
		dsg = new DefaultSymbolGroup(gi);
		dsg.expiredTime = djg.Expires;
		dsg.groupSearch = djg.GroupSearch;
		dsg.footerActon = djg.FooterAction;
		dsg.GID = djg.GID;
		dsg.exch = djg.Exch;

		//^ Load all items
		if (djg.mGroupItems != null) {
			for (Object item : djg.mGroupItems) {
				if (item instanceof DJItem) {
					DJItem grp = (DJItem)item;
					gi = new GroupInfo(grp.ID, grp.Name);
					if (grp.CID != null && !grp.CID.isEmpty()) {
						gi.setCID(grp.CID);
					}
					if (grp.Type != null && !grp.Type.isEmpty()) {
						gi.setType(grp.Type);
					}
					if (grp.GType != null && !grp.GType.isEmpty()) {
						gi.setGroupType(grp.GType);
					}
					if (grp.Month != null && !grp.Month.isEmpty()) {
						gi.setMonth(grp.Month);
					}
					if (!DjHelper.isNullOrEmpty(grp.SymbolEx)) {
						gi.setSymbolEx(grp.SymbolEx);
					}

					if (!DjHelper.isNullOrEmpty(grp.WarrantType))
						gi.setWarrantType(grp.WarrantType);

					if (!DjHelper.isNullOrEmpty(grp.RelCIDList))
						gi.setRelCIDList(grp.RelCIDList);

					DefaultSymbolGroup sg = new DefaultSymbolGroup(gi);
					sg.setKind(SymbolTree.NodeKind.SymbolList);
					dsg.addChild(sg);
				}
				else if (item instanceof DJGroup) {
					DefaultSymbolGroup grp = buildGroup((DJGroup)item);
					grp.setKind(SymbolTree.NodeKind.SymbolGroup);
					dsg.addChild(grp);
				}
			}
		}
		return dsg;
	}



	/**
	 * Each item list becomes a SymbolList child whose code joins type, subgroup ID and list ID
	 * with ",", for example "3,S1,L2"; queryGroupItems stores its lists under keys built the same
	 * way.
	 */
	private DefaultSymbolGroup buildSubGroup(String gtype, DJSubGroup djsg) {
		GroupInfo info = new GroupInfo(djsg.ID, djsg.Name);
		DefaultSymbolGroup dsg = new DefaultSymbolGroup(info);
		dsg.expiredTime = djsg.Expires;

		if (djsg.itemLists != null) {
			for (DJItemList item : djsg.itemLists) {
				String key = TextUtils.join(",", new String[]{gtype, djsg.ID, item.ID});
				info = new GroupInfo(key, item.Name);
				DefaultSymbolGroup grp = new DefaultSymbolGroup(info);
				grp.setKind(SymbolTree.NodeKind.SymbolList);
				dsg.addChild(grp);
			}
		}
		return dsg;
	}



	/**
	 * Needs mAppSvcHost; without it, logs and returns. A null result posts a failed WebAPIResponse
	 * and leaves the cached list untouched.
	 */
	public void loadRecentSymbols() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		if(mAppSvcHost == null) {
			logger.error("mAppSvcHost is null");
			return;
		}
		final SystemStatus status = mAppSvcHost.getDataSource();

		//^ Query it
		HistorySymbolManager.queryHistory(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), new HistorySymbolManager.QueryHistoryCallback() {
			@Override
			public void onQueried(DJRecentSymbolList result) {
				if (result != null) {
					// The empty title makes updateSymbolGroupItems take the name from the stored
					// trees.
					updateSymbolGroupItems("RECENTSYMBOL", "", result.getSymbolIDs());

					updateRecentSymbols();

					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "RECENTSYMBOL"));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, "RECENTSYMBOL")));
				}
				else {
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, "RECENTSYMBOL")));
				}
			}
		});
	}



	/**
	 * Uploads the cached RECENTSYMBOL list; nothing is sent before it exists, and only a
	 * successful upload posts the Group event.
	 */
	public void saveRecentSymbols() {
		SymbolTree group = mSymbolGroupAll.get("RECENTSYMBOL");
		if (group == null) return;

		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		HistorySymbolManager.uploadHistory(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), group, new HistorySymbolManager.UpdateHistoryCallback() {
			@Override
			public void onUpdated(boolean flag) {
				if (flag) {
					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "RECENTSYMBOL"));
				}
			}
		});
	}



	/**
	 * Hands symbolID to HistorySymbolManager.addHistory together with the cached list under the
	 * first RECENTSYMBOL node's code, creating an empty cached list when there is none; without a
	 * RECENTSYMBOL node it returns.
	 */
	@Override
	public void deleteRecord(String symbolID) {
		List<SymbolTree> groups =  findGroupsByName("RECENTSYMBOL");
		if (groups.size() == 0) {
			return;
		}
		SymbolTree idst = groups.get(0);
		SymbolTree group = mSymbolGroupAll.get(idst.getCode());
		//^ Not initialized ?
		if (group == null) {
			group = new DefaultSymbolGroup(new GroupInfo(idst.getCode(), idst.getTitle()));
			mSymbolGroupAll.put(idst.getCode(), group);
		}
		HistorySymbolManager.addHistory(group, symbolID);
	}



	/**
	 * Sends the last known revision. The reply's revision header is stored before parsing, and
	 * every FREQACT node is refilled with fresh SymbolList children from the same list. Without a
	 * FREQACT node the reply is dropped with no event; a not-modified error returns quietly, and
	 * any other failure posts a failed WebAPIResponse.
	 */
	public void loadFavoriteQuotes() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.FavoriteQuoteGroup);

		final QuoteServiceApi svc = WebServiceHelper.getDataModel();
		svc.getFreqUsedQuote(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					//^ Update last user data revision
					String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
					UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, rev);

					//^ Parse
					DJFreqQuoteList list = DJFreqQuoteList.loadFromStream(rsp.getStream());
					ArrayList<GroupInfo> arr = list.getFreqPairArray();

					List<SymbolTree> groups =  findGroupsByName("FREQACT");
					if (groups.size() == 0) {
						return;
					}
					for (SymbolTree group : groups) {
						group.clearChildren();
						for (GroupInfo info : arr) {
							DefaultSymbolGroup dsg = new DefaultSymbolGroup(info);
							dsg.setKind(SymbolTree.NodeKind.SymbolList);
							group.addChild(dsg);
						}
					}

					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "FREQACT"));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "FREQACT")));
				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "FREQACT")));
				}
			}

			@Override
			public void onError(ServiceException ex) {
				if(StringUtil2.isNotModified(ex)){
					return;
				}

				logger.info("{}", DjHelper.toErrorResult(ex));
				EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "FREQACT")));
			}
		});

	}



	/**
	 * The reply is XML whose contentText is itself XML, read a second time with Simple XML's
	 * Persister. Each strategy list rebuilds every AUTOSTRATEGY node as ALL_STRATEGY followed by
	 * one child per strategy, Flag defaulting to "0". Symbol tables are written only while filling
	 * the first node, so each strategy is stored once, and ALL_STRATEGY gets their union in
	 * first-seen order: "A,B" and "B,C" give "A,B,C".
	 */
	public void loadAutoStrategies() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		final QuoteServiceApi svc = WebServiceHelper.getDataModel();
		svc.getAutoStrategyByUser(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					logger.info("queryXSAutoStrategy result=> {}",rsp.getData());
					DJAutoStrategyResultData mainData = DjHelper.readXml(DJAutoStrategyResultData.class, rsp.getStream());
					Persister ps=new Persister(new AnnotationStrategy());
					DJAutoStrategyResultInData resultInData=ps.read(DJAutoStrategyResultInData.class,mainData.contentText);
					// Only the first non-empty strategy list gets sorted
					boolean flag = false;
					for(DJAutoStrategyListData autoListData: resultInData.symbolList){
						List<SymbolTree> groups =  findGroupsByName("AUTOSTRATEGY");
						String uiText = ThemeManager.getInstance().getUIText(ResourceIds.StringIds.string_TRA_AllAutoStrategy);
						Set<String> allSymbols = new LinkedHashSet<String>();
						//^ Add to group list
						for (int i=0; i<groups.size(); i++) {
							SymbolTree group = groups.get(i);
							group.clearChildren();
							DefaultSymbolGroup all = new DefaultSymbolGroup(new GroupInfo("ALL_STRATEGY", uiText));
							all.setKind(SymbolTree.NodeKind.SymbolList);
							group.addChild(all);

							if(autoListData.strategyList != null) {
								if(!flag){
									//^ Sort by name
									Collections.sort(autoListData.strategyList, new Comparator() {
										public int compare(Object o1, Object o2) {
											DJPortfolioList p1 = (DJPortfolioList)o1;
											DJPortfolioList p2 = (DJPortfolioList)o2;
											return p1.Name.compareToIgnoreCase(p2.Name);
										}
									});
									flag = true;
								}
								for (DJPortfolioList p : autoListData.strategyList) {
									GroupInfo pg = new GroupInfo(p.ID, p.Name);
									if (!DjHelper.isNullOrEmpty(p.Flag)) {
										pg.setFlag(p.Flag);
									}
									else {
										pg.setFlag("0");
									}
									DefaultSymbolGroup dsg = new DefaultSymbolGroup(pg);
									dsg.setKind(SymbolTree.NodeKind.SymbolList);
									group.addChild(dsg);

									if (i == 0) {  // For ALL result
										List<String> list =Arrays.asList(p.Value.split(","));
										allSymbols.addAll(list);
										updateSymbolGroupItems(p.ID, p.Name, list);
									}
								}
							}
						}

						//^ Update symbol table
						updateSymbolGroupItems("ALL_STRATEGY", uiText, new ArrayList<>(allSymbols));

					}
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "AUTOSTRATEGY"));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "AUTOSTRATEGY")));

				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "AUTOSTRATEGY")));
				}
			}

			@Override
			public void onError(ServiceException ex) {
				if(StringUtil2.isNotModified(ex)){
					return;
				}

				logger.info("{}", DjHelper.toErrorResult(ex));
				EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "AUTOSTRATEGY")));
			}
		});


	}



	/**
	 * With partial updates enabled, the portfolio service loads and reports through onDataLoaded;
	 * otherwise the whole list is fetched with the last revision and parsed by loadPortfolioLists,
	 * and a not-modified reply is silent.
	 */
	public void loadPortfolio() {
		boolean fPartialLoad = AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate;
		if (fPartialLoad) {
			mPortfolioSvc.queryPortfolioData();
		}
		else {
			AppConfig app = AppContextHolder.getAppBuildInfo();
			SystemStatus status = mAppSvcHost.getDataSource();

			String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.Portfolio);

			final QuoteServiceApi svc = WebServiceHelper.getDataModel();
			svc.getSymbolListRevision(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
				@Override
				public void onSuccess(Response<String> rsp) {
					try {
						//^ Update last user data revision
						String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
						UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, rev);

						//^ Load list
						loadPortfolioLists(DjHelper.readXml(DJSymbolListData.class, rsp.getStream()));
					}
					catch (Exception ex) {
						logger.error("{}", ex);
						EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
					}
				}

				@Override
				public void onError(ServiceException ex) {
					if(StringUtil2.isNotModified(ex)){
						return;
					}

					logger.info("{}", DjHelper.toErrorResult(ex));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
				}
			});
		}
	}

	/**
	 * Every PORTFOLIO node gets the same child objects in mPortfolioGroups order; nothing is
	 * copied, so a change to one child shows under all parents.
	 */
	public void attachPortfolioGroups() {
		List<SymbolTree> groups =  findGroupsByName("PORTFOLIO");
		for (int i=0; i<groups.size(); i++) {
			SymbolTree group = groups.get(i);
			group.clearChildren();
			for (SymbolTree dsg : mPortfolioGroups.values()) {
				group.addChild((DefaultSymbolGroup)dsg);
			}
		}
	}



	/**
	 * With partial updates the portfolio service saves it; otherwise the editable copy is wrapped
	 * and uploaded. Example for revision "12": <Result><SymbolList Version="12"
	 * DefaultIdx="0">…List elements…</SymbolList></Result>. The uploading flag is raised before
	 * the request and lowered on both outcomes, and success stores the revision from the reply
	 * header.
	 */
	public void savePortfolio() {
		boolean fPartialUpdate = AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate;
		if (fPartialUpdate) {
			mPortfolioSvc.updateSymbolGroup(null);
		}
		else {
			// getDefaultRequest takes the symbols from the cached tables; without a PORTFOLIO node
			// nothing is uploaded.
			SymbolTree group = getDefaultRequest();
			if (group == null)
				return;

			AppConfig app = AppContextHolder.getAppBuildInfo();
			SystemStatus status = mAppSvcHost.getDataSource();

			final QuoteServiceApi svc = WebServiceHelper.getDataModel();
			String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.Portfolio);
			String xml = buildGroupXml(group);
			String body = String.format("%s%s%s%s%s", "<Result>", String.format("<SymbolList Version=\"%s\" DefaultIdx=\"%s\">", rev, "0"), xml, "</SymbolList>", "</Result>");

			UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, true);

			svc.setSymbolList(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, body, new RequestCallback<String>() {
				@Override
				public void onSuccess(Response<String> rsp) {
					//^ Update last user data revision
					String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
					UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, rev);
					UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, false);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "PORTFOLIO")));
				}
				@Override
				public void onError(ServiceException ex) {
					logger.info("{}", DjHelper.toErrorResult(ex));
					UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, false);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
				}
			});
		}
	}

	public void onDataUpdate(UserAccountData args, DataCallback cb, Object data) {
		if(mPortfolioSvc!=null) {
			mPortfolioSvc.requestImportBrokerPortfolio(args, cb, data);
		}
	}

    /**
     * Formats with the request flag; payed adds a leading "-", the same removal marker refSymbols
     * uses.
     */
    protected String buildSymbolKey(Exchange mx, String szSymbolKey, boolean payed) {
        return payed ? "-" + SymbolId.formatKey(szSymbolKey, mx, true) : SymbolId.formatKey(szSymbolKey, mx, true);
    }

    /**
     * The map is kept as given, not copied, and release clears it, so the caller's map empties too
     * and must be set again before groups load.
     */
    public void setCustomGroupMapping(HashMap<DataCategory, String> mapping) {
        mCustomGroupMapping = mapping;
    }

    /**
     * 載入指定類別的群組設定檔並更新群組
     */
    private void processGroupBundleFile(final DataCategory type) {
        logger.debug("processGroupBundleFile {}", type);

        // A category is marked as processed before the mapping lookup, so a category with no
        // mapped file is also not retried; a category is loaded again only after it is removed
        // from the list.
        if (mProcessGroupBundleFileList.contains(type)) {
            logger.debug("processGroupBundleFile {} skip", type);
            return;
        } else {
            mProcessGroupBundleFileList.add(type);
        }

        String szFile = mCustomGroupMapping.get(type);
        if (szFile == null || szFile.isEmpty()) {
            return;
        }

        final String groupCategoryKey = getGroupCategoryKey(type);
        // saveCache delivers the file stream to onResult; the parse moves to the worker thread,
        // and any pending expiry refetch for the category is cancelled first.
        EventCallback tmpHandler = new EventCallback() {
            @Override
            public void onResult(final Object isResultData) {
                mWorkerThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removeRetryTask(groupCategoryKey);

                            SymbolTreeInfo gpTable = mGroupTableAll.get(type);
                            // A tree that is already stored and not yet expired is kept and no
                            // events are posted; a stored tree without expiry is logged and
                            // replaced.
                            if (gpTable != null) {
                                if (gpTable.ExpireTime != null) {
                                    Date expire = DateUtil.parseDate(gpTable.ExpireTime, "yyyyMMdd-HHmmss");
                                    boolean isExpireData = SessionDataService.getInstance4().isServerTimeBefore(expire);
                                    if (!isExpireData) {
                                        return;
                                    }
                                } else {
                                    logger.error("gpTable.ExpireTime is null");
                                }
                            }

                            parseCustomList(type, DjHelper.readXml(DJCustomGroup.class, (InputStream) isResultData));

                            // Once the Sidebar tree exists, onDone can rename the warrant groups
                            // from the loaded conditions.
                            if (type == DataCategory.Sidebar) {
                                onDone();
                            }
                            // 解析完成且寫入記憶體後才發布群組變更通知 !
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupCategoryKey));
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
                        } catch (Exception e) {
                            logger.error("{}", e);
                            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                removeRetryTask(groupCategoryKey);
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
            }
        };

        // Goes through the host's data storage, so setAppSvcHost must have been called.
        mAppSvcHost.getDataStorage().saveCache(szFile, tmpHandler);
    }

    /**
     * 根據 type + groupID + subgroupID 下載群組內容
     */
    public void queryGroupItems(final String type, final String groupID, final String subgroupID) {
        final String queryKey = String.format("%s,%s,%s", type, groupID, subgroupID);
        if (mGroupItemRetryCache.get(queryKey) == null) {
            mGroupItemRetryCache.put(queryKey, queryKey);
        }

        WebServiceHelper.getDataModel().getTypedQuotes(type, groupID, subgroupID, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    /* 取消上一次的已超時Task, 解析並就緒之後就不需要了. */
                    removeRetryTask(queryKey);

                    DJGroupItems gpItems = DjHelper.readXml(DJGroupItems.class, response.getStream());

                    for (DJMainGroup mg : gpItems.mainGroups) {
                        String mgyType = mg.Type;
                        for (DJSubGroup sg : mg.subGroups) {
                            String sgyID = sg.ID;
                            for (DJItemList itemList : sg.itemLists) {
                                String key = String.format("%s,%s,%s", mgyType, sgyID, itemList.ID);
                                List<String> arr = new ArrayList<>();
                                if (itemList.List != null && !itemList.List.equals("")) {
                                    arr = Arrays.asList(itemList.List.split(","));
                                }
                                updateSymbolGroupItems(key, itemList.Name, arr);
                            }
                        }
                    }
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, queryKey)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, queryKey)));
                }
            }

            @Override
            public void onError(ServiceException error) {
                logger.info("{}", DjHelper.toErrorResult(error));
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, String.format("%s,%s,%s", type, groupID, subgroupID))));
                /* 將套件相關資訊暫存, 待重試再次下載 */
                if (!mFetchRetryPool.containsKey(queryKey)) {
                    Runnable fetchRetyTask = new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("Excuted Query Group Item Timeout Retry {}", queryKey);
                            removeRetryTask(queryKey);
                            if (mGroupItemRetryCache.get(queryKey) != null) {
                                if (DjHelper.isNullOrEmpty(groupID) || DjHelper.isNullOrEmpty(subgroupID)) {
                                    return;
                                }
                                queryGroupItems(type, groupID, subgroupID);
                            }
                        }
                    };
                    mRetryScheduleHandler.postDelayed(fetchRetyTask, NetworkConfig.RetryInterval);
                    mFetchRetryPool.put(queryKey, fetchRetyTask);
                }

            }
        });
    }

    /**
     * Stores the pairs as given under szidx and posts GroupItems; unlike updateSymbolGroupItems,
     * no kind is set and no title is looked up.
     */
    public void putSymbolGroup(String szidx, String title, List<Pair2<String, String>> pvs) {
        SymbolTree group = new DefaultSymbolGroup(new GroupInfo(szidx, title));
        group.setPairs(pvs);
        mSymbolGroupAll.put(szidx, group);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.GroupItems, szidx));
    }

    /**
     * 以代碼清單建立群組內容, 沒有 title 時由已載入的群組表找出名稱
     *
     * @param groupID 群組代號
     * @param title   群組名稱
     * @param pairs   商品代碼清單
     */
    public SymbolTree updateSymbolGroupItems(String groupID, String title, List<String> pairs) {
        logger.debug("updateSymbolGroupItems {] {} {}", groupID, title, pairs);
        if (DjHelper.isNullOrEmpty(title)) {
            // The first tree with a matching item supplies the title; the concurrent map has no
            // fixed order, so two trees holding the same code may give either title.
            for (SymbolTreeInfo gt : mGroupTableAll.values()) {
                SymbolTree git = gt.findItem(groupID);
                if (git != null) {
                    title = git.getTitle();
                    break;
                }
            }
        }

        SymbolTree symbolGroup = new DefaultSymbolGroup(new GroupInfo(groupID, title));
        List<Pair2<String, String>> pvList = new ArrayList<>();
        // Example: ["X", "SEC:", ""] gives [("X",""), ("","SEC")]: a trailing ":" marks a
        // name-only entry kept in the second slot, and empty strings are skipped; buildGroupXml
        // writes the same shapes back.
        for (String pvStr : pairs) {
            Pair2<String, String> pv = null;
            if (pvStr.endsWith(":")) {
                pv = new Pair2<>("", pvStr.substring(0, pvStr.length() - 1));
            } else {
                if (DjHelper.isNullOrEmpty(pvStr)) {
                    continue;
                }
                pv = new Pair2<>(pvStr, "");
            }

            if (pv != null) {
                pvList.add(pv);
            }
        }
        symbolGroup.setPairs(pvList);
        symbolGroup.setKind(SymbolTree.NodeKind.SymbolList);

        mSymbolGroupAll.put(groupID, symbolGroup);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.GroupItems, groupID));

        return symbolGroup;
    }

    /**
     * Matches only direct children of each root, and only for categories in mCustomGroupMapping
     * with a stored tree; the order follows the HashMap's key order, and an empty list means no
     * match.
     */
    private List<SymbolTree> findGroupsByName(String groupCode) {
        List<SymbolTree> foundGroups = new ArrayList<>();
        for (DataCategory categoryKey : mCustomGroupMapping.keySet()) {
            SymbolTreeInfo gpTable = mGroupTableAll.get(categoryKey);
            if (gpTable == null || gpTable.rootGroup == null) {
                continue;
            }
            SymbolTree sgp = gpTable.rootGroup.findChild(groupCode);
            if (sgp != null) {
                foundGroups.add(sgp);
            }
        }

        return foundGroups;
    }

    /**
     * Returns an editable copy of PORTFOLIO whose children carry the symbols cached in
     * mSymbolGroupAll, then numbered. Null when the SidebarPortfolio tree or its PORTFOLIO node is
     * missing, and the getGroup call may start the bundle load. A child with no cached list keeps
     * what the copy had and logs an error.
     */
    @Override
    public SymbolTree getDefaultRequest() {
        SymbolTree pfGP = getGroup(DataCategory.SidebarPortfolio);
        SymbolTree spgPt = null;
        if (pfGP != null) {
            spgPt = pfGP.findChild("PORTFOLIO");
        }

        if (spgPt != null) {
            SymbolTree portfolioCopy = spgPt.copy();
            for (SymbolTree git : portfolioCopy.getChildren()) {
                String key = git.getCode();
                SymbolTree sgp = mSymbolGroupAll.get(key);
                if (sgp != null) {
                    git.setPairs(sgp.getPairs());
                } else {
                    logger.error("getEditablePortfolioGroup {} is null", key);
                }
            }
            portfolioCopy.numberChildren();
            return portfolioCopy;
        }

        return null;
    }

    /**
     * 以編輯後的結果更新投資組合群組並儲存
     */
    @Override
    public void removeRequestResult(SymbolTree result) {
        if (com.garnebex.djcore.data.AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate) {
            mPortfolioSvc.updateSymbolGroup(result);
        } else {
            /* 1. 建立子群, 並注入資料內容 */
            List<SymbolTree> gpList = findGroupsByName("PORTFOLIO");
            for (int loop = 0; loop < gpList.size(); loop++) {
                SymbolTree grp = gpList.get(loop);
                grp.clearChildren();
                // Lists are written to mSymbolGroupAll only once, from the first parent, because
                // every parent receives the same child objects.
                if (loop == 0) {
                    for (SymbolTree git : result.getChildren()) {
                        List<Pair2<String, String>> pairValues = git.getPairs();
                        putSymbolGroup(git.getCode(), git.getTitle(), pairValues);
                    }
                }
                grp.setChildren(result.getChildren());
            }

            // Children have their symbols cleared only after every parent holds them, and the Group
            // event and save come after that.
            for (SymbolTree git : result.getChildren()) {
                git.clearSymbols();
            } // children update

            com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "PORTFOLIO"));
            // savePortfolio rebuilds the upload from mSymbolGroupAll, which is why the lists were
            // stored there before the children's symbols were cleared.
            savePortfolio();
        }
    }

    /**
     * 查詢下單商品選擇群組
     */
    @Override
    public void removeRequest(DataCategory reqType) {
        String operation;
        if (reqType == DataCategory.SelectSymbolFuture) {
            operation = "tradeSymbolSelectFuture";
        } else if (reqType == DataCategory.SelectSymbolOption) {
            operation = "tradeSymbolSelectOption";
        } else {
            return;
        }

        final String groupCategoryKey = getGroupCategoryKey(reqType);
        WebServiceHelper.getDataModel().getTypeData(operation, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJCustomGroup definePortfolio =
                            DjHelper.readXml(DJCustomGroup.class, response.getStream());
                    parseCustomList(reqType, definePortfolio);
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, groupCategoryKey));
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, groupCategoryKey)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    logger.debug("querySymbolSelect, success exception, e.message={}", e.getMessage());
                    com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
                }
            }

            @Override
            public void onError(ServiceException error) {
                logger.info("{}", DjHelper.toErrorResult(error));
                com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, groupCategoryKey)));
            }
        });
    }

    /**
     * 以目的群組展開 SymbolGroup 到 自選群組中
     *
     * @see #uploadFreqUseGroup(SymbolTree)
     */
    @Override
    public void addFreqUseGroups(String... groups) {
        // Needs a stored Sidebar tree with a FREQACT child. Each ID not yet in FREQACT is copied
        // from the sidebar's direct children, and missing or duplicate IDs are logged and skipped;
        // the whole list is uploaded even when nothing changed.
        SymbolTree side = getGroup(DataCategory.Sidebar);
        if (side == null) {
            return;
        }
        SymbolTree freq = side.findChild("FREQACT");

        for (String idx : groups) {
            SymbolTree gui = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gui == null) {
                SymbolTree targetSg = side.findChild(idx); // SidebarTree 找目標啊
                if (targetSg != null) {
                    freq.addChild((DefaultSymbolGroup) targetSg.copy());
                } else {
                    logger.error("Cannot find target group for {}", idx);
                }
            } else {
                logger.error("FreqUseGroup contains {} group", idx);
            }
        }

        uploadFreqUseGroup(freq);
    }

    /**
     * Removes the listed IDs from FREQACT and uploads the rest; unknown IDs are logged only.
     */
    @Override
    public void removeFreqUseGroups(String... groups) {
        SymbolTree side = getGroup(DataCategory.Sidebar); //  FreqUseGroup 的父點是 Side 啊
        if (side == null) {
            return;
        }

        SymbolTree freq = side.findChild("FREQACT");

        for (String idx : groups) {
            SymbolTree gp = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gp != null) {
                freq.removeChild((DefaultSymbolGroup) gp);
            } else {
                logger.error("FreqUseGroup do not contain target Group for {}", idx);
            }
        }
        uploadFreqUseGroup(freq);
    }

    /**
     * Replaces FREQACT with copies of the listed sidebar groups in the given order. Since the list
     * is cleared first, the duplicate check only catches an ID repeated within groups, whose
     * second copy is skipped.
     */
    @Override
    public void setNames(List<String> groups) {
        SymbolTree si = getGroup(DataCategory.Sidebar); //  FreqUseGroup 的父點是 Side 啊
        if (si == null) {
            return;
        }

        SymbolTree freq = si.findChild("FREQACT"); // 自身是 FreqUseGroupTree 本尊
        freq.clearChildren();
        for (String idx : groups) {
            SymbolTree gp = freq.findChild(idx); //  FreqUseGroup tree 找目標啊
            if (gp == null) {
                SymbolTree gp2 = si.findChild(idx); // Sidebar tree 找目標啊
                if (gp2 != null) {
                    freq.addChild((DefaultSymbolGroup) gp2.copy());
                } else {
                    logger.error("Cannot find target group for {}", idx);
                }
            } else {
                logger.error("FreqUseGroup contains {} group", idx);
            }
        }

        uploadFreqUseGroup(freq);
    }

    /**
     * Example: one child titled "Top" with code "3,A,B" gives
     * {"list":["{\"name\":\"Top\",\"uri\":\"type=T&id=3-A-B\"}"]}, T coming from buildGroupUriMap.
     * The uploading flag is raised before the call and lowered on both outcomes, and success
     * stores the revision from the reply header.
     */
    private void uploadFreqUseGroup(SymbolTree freqTree) {
        if (freqTree == null) {
            logger.error("freqUse is null, should not happen");
            return;
        }

        HashMap<String, Object> gs = new HashMap<>();
        List<String> gl = new ArrayList<>();
        // Each child becomes one JSON string, so "list" is an array of JSON-encoded strings, not of
        // objects.
        for (int i = 0; i < freqTree.getChildCount(); i++) {
            SymbolTree gui = freqTree.getChildAt(i);
            HashMap<String, String> gitv = buildGroupUriMap(gui.getCode());
            gl.add(new Gson().toJson(gitv));
        }
        gs.put("list", gl);
        GsonBuilder gb = new GsonBuilder();
        String uData = gb.create().toJson(gs).toString();

        AppConfig bi = com.garnebex.djcore.data.AppContextHolder.getAppBuildInfo();

        SystemStatus ss = mAppSvcHost.getDataSource();
        QuoteServiceApi sv = WebServiceHelper.getDataModel();
        String userToken = UserDataVersionManager.getInstance().getLastVersion(NotifyType.FavoriteQuoteGroup);
        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, true);
        sv.setFreqUsedQuote(userToken, bi.getAppID(), ss.getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc, uData, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String bodyToken = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, bodyToken);
                        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, false);
                        com.garnebex.djcore.event.EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "FREQACT"));
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, "FREQACT")));
                    }

                    @Override
                    public void onError(ServiceException error) {
                        UserDataVersionManager.getInstance().setUploading(NotifyType.FavoriteQuoteGroup, false);
                        logger.info("{}", DjHelper.toErrorResult(error));
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, "FREQACT")));
                    }
                });
    }

    /**
     * Cancels the runnable still queued for the key and forgets it; a key without an entry is
     * ignored, and a runnable already running is not stopped.
     */
    private void removeRetryTask(String fetchKey) {
        Runnable fetchRetyTask = mFetchRetryPool.get(fetchKey);
        if (fetchRetyTask != null) {
            logger.debug("Remove Schedule Runnable Task {}", fetchKey);
            mRetryScheduleHandler.removeCallbacks(fetchRetyTask);
            mFetchRetryPool.remove(fetchKey);
        }
    }

    /**
     * 將各子群組的代碼清單組成 List XML 字串
     */
    public String buildGroupXml(SymbolTree tree) {
        String out = "";
        for (int loopLoop = 0; loopLoop < tree.getChildCount(); loopLoop++) {
            SymbolTree item = tree.getChildAt(loopLoop);
            List<Pair2<String, String>> pvs = item.getPairs();
            List<String> joinPVs = new ArrayList<>();
            for (Pair2<String, String> p2 : pvs) {
                if (!p2.first.isEmpty()) {
                    joinPVs.add(p2.first);
                } else if (!p2.second.isEmpty()) {
                    String key = p2.second;
                    joinPVs.add(key + ":");
                }
            }
            String joinStr = TextUtils.join(",", joinPVs);
            // The joined value and the name are escaped; ID and Flag go into the attributes
            // unchanged.
            String itemXml = DjHelper.escapeXml(joinStr);
            String itemName = item.getTitle() == null ? null : DjHelper.escapeXml(item.getTitle());
            out += String.format("<List ID=\"%s\" Name=\"%s\" Value=\"%s\" Flag=\"%s\"/>",
                                 item.getCode(), itemName, itemXml, item.getUrl());
        }
        return out;
    }

    /**
     * Needs the Sidebar tree to be stored.
     */
    private SymbolTree findSidebarGroup(String szTVerTarget) {
        SymbolTreeInfo gt = mGroupTableAll.get(DataCategory.Sidebar);
        return gt.findItem(szTVerTarget);
    }

    /**
     * RECENTSYMBOL always maps to type "1" and id "0". Other codes have "," replaced by "-", so
     * "3,A,B" becomes "3-A-B"; the type is the code's version code, "8" for SL_TW, SL_HK and
     * SL_CN, and for CATEGORY "5" when the sidebar item's remark is "OptSelect", "4" for another
     * remark, or the version code when it has none. The group must exist in the Sidebar tree,
     * since its title is read.
     */
    private HashMap<String, String> buildGroupUriMap(String szTVerTarget) {
        SymbolTree git = findSidebarGroup(szTVerTarget);
        SymbolType st = new SymbolType(szTVerTarget);
        String szType = String.format("%d", st.mType.getVersionCode());
        String szId;
        if (szTVerTarget.equals("RECENTSYMBOL")) {
            szType = "1";
            szId = "0";
        } else {
            szId = szTVerTarget.replace(",", "-");
            switch (st.mType) {
            case SL_TW:
            case SL_HK:
            case SL_CN:
                szType = "8";
                break;
            case CATEGORY: {
                String szRemark = git.getRemark();
                if (szRemark != null) {
                    szType = szRemark.equals("OptSelect") ? "5" : "4";
                }
                break;
            }
            default:
                break;
            }
        }

        HashMap<String, String> mapSymbol = new HashMap<>();
        mapSymbol.put("name", git.getTitle());
        mapSymbol.put("uri", String.format("type=%s&id=%s", szType, szId));
        return mapSymbol;
    }

    /**
     * Resets all four user data versions to "0" so the next loads take full lists, and clears
     * warrant conditions. Each portfolio child's list is then removed from mSymbolGroupAll and the
     * PORTFOLIO nodes emptied; the three reloads run only when some PORTFOLIO node was found.
     */
    private void clearPortfolioData() {
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.SymbolHistory, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, "0");
        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, "0");
        mWarrantSearchConditionHost.resetWarrantConditions();

        List<SymbolTree> pgList = findGroupsByName("PORTFOLIO");
        if (pgList.size() == 0) {
            return;
        }

        for (SymbolTree pg : pgList) {
            if (pg.getChildren() == null) {
                continue;
            }
            for (SymbolTree git : pg.getChildren()) {
                mSymbolGroupAll.remove(git.getCode());
            }
            pg.clearChildren();
        }

        loadPortfolio();
        loadRecentSymbols();
        loadFavoriteQuotes();
    }


    // release drops one PVH reference, otherwise one is added
    public void adjustPvhReference(Exchange exchange, String symbolId, boolean release) {
        logger.info("pvhRef {} {} {}", exchange, symbolId, release);
        SymbolData dp = mSymbolDataHost.getSymbolData(exchange, symbolId);
        if (dp == null) {
            logger.error("pvhRef({}, {}) SymbolData is null", exchange, symbolId);
            return;
        }
        String symKey = null;
        // Example: 0 with add gives 1 and sends the key; 2 with release gives 1 and sends nothing;
        // 1 with release gives 0 and sends the key with a leading "-".
        Integer refCount = dp.mRT.getPvhCounter();
        if (!release) {
            refCount++;
            if (refCount == 1) {
                symKey = buildSymbolKey(exchange, symbolId, false);
            }
        } else {
            refCount--;
            if (refCount < 0) {
                logger.error("PVH Reference count error![{} {}]", symbolId, exchange);
                refCount = 0;
            }
            if (refCount == 0) {
                symKey = buildSymbolKey(exchange, symbolId, true);
            }
        }
        dp.mRT.setPvhCounter(refCount);
        if (symKey != null) {
            mCHHost.sendPVHRef(symKey);
        }
    }

    public void getPvh(Exchange exchange, String symbolId, int pvType, int min, int max) {
        if (mSymbolDataHost == null) return;
        if (!mSymbolDataHost.containsExchange(exchange)) {
            logger.error("getPvh {} not supported", exchange);
        }
        String symKey = com.garnebex.djcore.util.symbol.SymbolId.formatKey(symbolId, exchange, true);
        mCHHost.sendGetPVH(symKey, pvType, min, max);
    }

    public PvhData getSymbolData(Exchange exchange, String symbolId) {
        return mSymbolDataHost != null ? mSymbolDataHost.createPvh(exchange, symbolId) : null;
    }

    public void updatePvh(PvhData pvh, Exchange exchange, String symbolId) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.updatePvh2(pvh, exchange, symbolId);
        }
    }

    // MARK: Δ some function for trade
    @Override
    public IContractProvider getTradeSession() {
        if (mInfoFutureTrade == null) return null;
        TradeFutureInfo ifi = new TradeFutureInfo();
        ifi.setContracts(mInfoFutureTrade.mContracts);
        return ifi;
    }

    /**
     * Needs both option libraries; each call builds a new OptionQueryManager from both contract
     * sets.
     */
    @Override
    public ContractRepository getContractRepository(OptionKey key, String staticCp) {
        if (mInfoOptionIndex == null || mInfoOptionStock == null) return null;
        OptionQueryManager optionQueryManager = new OptionQueryManager();
        optionQueryManager.updateContracts(mInfoOptionIndex.mEOptionContracts, mInfoOptionStock.mEOptionContracts, key, staticCp);
        return optionQueryManager;
    }

    /**
     * Same as getContractRepository with the month as staticCp, then sets the refresh flag; null
     * while a library is missing.
     */
    @Override
    public ContractRepository getTradeRecordWithFlag(OptionKey key, String month, boolean flag) {
        ContractRepository contractRepository = getContractRepository(key, month);
        if(contractRepository != null) {
            contractRepository.setRefreshEnabled(flag);
        }
        return contractRepository;
    }

    @Override
    public GroupFinder getGroupFinder() {
        return mEmgBrokerTable;
    }

    /**
     * Each call uses its own request for the current data set, and the listener receives the
     * result.
     */
    @Override
    public void setTradeTarget(String brkId, String symbolId, ConversionListener listener) {
        FutureSymbolRequest futureRequest = new FutureSymbolRequest(mDataSet);
        futureRequest.requestMake(brkId, symbolId, listener);
    }

    @Override
    public void setTradeOption(String symbolId, ConversionListener listener) {
        FutureSymbolRequest futureRequest = new FutureSymbolRequest(mDataSet);
        futureRequest.requestSplit(symbolId, listener);
    }

    // MARK: some function must over write
    @Override
    public SensorSummaryStore parsePushResult(Map<Object, Object> data) {
        return new PushSensorList(data);
    }

    /**
     * Resets the store rather than keeping it; null is ignored.
     */
    @Override
    public void addSensorSummary(SensorSummaryStore storage) {
        if (storage != null) storage.reset();
    }

    // MARK: ΔΔΔ Post Packet for some data update

    public void onSensorSummaryPacket(BasePacket packet) {
        SymbolSummaryUpdate ssu = new SymbolSummaryUpdate((XsSensorSymbolSummaryUpdatePacket) packet);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SensorSummaryDataHistUpdate, ssu));
    }

    public void onSensorSummaryPacketV2(BasePacket packet) {
        SymbolSummaryUpdateV2 ssu = new SymbolSummaryUpdateV2((XsSensorSymbolSummaryUpdatePacketV2) packet);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.SensorSummaryDataHistUpdateV2, ssu));
    }


    public void postUserDataUpdate(Object[] data) {
        EventBus.post(new DataEvent(DataEvent.DataEventKind.UserDataUpdate, data));
    }

    /**
     * Name passed to the stored tree for the category; any other category gives an empty string.
     */
    public String getGroupCategoryName(DataCategory category) {
        String strCategory = "";
        switch (category) {
            case Sidebar:
                strCategory = "Sidebar";
                break;
            case SidebarPortfolio:
                strCategory = "SidebarPortfolio";
                break;
            case SymbolSearch:
                strCategory = "SymbolSearch";
                break;
            case SymbolTradeStockEmg:
                strCategory = "SymbolTradeStockEmg";
                break;
            case SymbolTradeStock:
                strCategory = "SymbolTradeStock";
                break;
            case SymbolTradeEmg:
                strCategory = "SymbolTradeEmg";
                break;
            case SymbolTradeHK:
                strCategory = "SymbolTradeHK";
                break;
            case SymbolTradeUS:
                strCategory = "SymbolTradeUS";
                break;
            case SymbolTradeCN:
                strCategory = "SymbolTradeCN";
                break;
            case SymbolTradeSH:
                strCategory = "SymbolTradeSH";
                break;
            case SymbolTradeSZ:
                strCategory = "SymbolTradeSZ";
                break;
            case SymbolTradeSHSZ:
                strCategory = "SymbolTradeSHSZ";
                break;
            case SymbolTradeJP:
                strCategory = "SymbolTradeJP";
                break;
            case SymbolTradeOversea:
                strCategory = "SymbolTradeOversea";
                break;
            case SelectSymbolFuture:
                strCategory = "TradeFuture";
                break;
            case SelectSymbolOption:
                strCategory = "TradeOption";
                break;
        }
        return strCategory;
    }

    /**
     * Key used in Group and WebAPIResponse events and in mFetchRetryPool for the category; any
     * other category gives an empty string, and getRequestKey maps these keys back.
     */
    public String getGroupCategoryKey(DataCategory category) {
        String value = "";
        switch (category) {
            case Sidebar:
                value = "GROUPCATEGORY_SIDEBAR";
                break;
            case SidebarPortfolio:
                value = "GROUPCATEGORY_SIDEBARPORTFOLIO";
                break;
            case SymbolSearch:
                value = "GROUPCATEGORY_SYMBOLSEARCH";
                break;
            case SymbolTradeStockEmg:
                value = "GROUPCATEGORY_TRADESTOCKEMG";
                break;
            case SymbolTradeStock:
                value = "GROUPCATEGORY_TRADESTOCK";
                break;
            case SymbolTradeEmg:
                value = "GROUPCATEGORY_TRADEEMG";
                break;
            case SymbolTradeHK:
                value = "GROUPCATEGORY_TRADEHK";
                break;
            case SymbolTradeUS:
                value = "GROUPCATEGORY_TRADEUS";
                break;
            case SymbolTradeCN:
                value = "GROUPCATEGORY_TRADECN";
                break;
            case SymbolTradeSH:
                value = "GROUPCATEGORY_TRADESH";
                break;
            case SymbolTradeSZ:
                value = "GROUPCATEGORY_TRADESZ";
                break;
            case SymbolTradeSHSZ:
                value = "GROUPCATEGORY_TRADESHSZ";
                break;
            case SymbolTradeJP:
                value = "GROUPCATEGORY_TRADEJP";
                break;
            case SymbolTradeOversea:
                value = "GROUPCATEGORY_TRADEOVERSEA";
                break;
            case SelectSymbolFuture:
                value = "GROUPCATEGORY_SELECTFUTURE";
                break;
            case SelectSymbolOption:
                value = "GROUPCATEGORY_SELECTOPTION";
                break;
        }
        return value;
    }

    /**
     * Case-insensitive inverse of getGroupCategoryKey; any other key falls back to Sidebar.
     */
    @Override
    public DataCategory getRequestKey(String key) {
        if (key.equalsIgnoreCase("GROUPCATEGORY_SIDEBAR")) {
            return DataCategory.Sidebar;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SIDEBARPORTFOLIO")) {
            return DataCategory.SidebarPortfolio;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SYMBOLSEARCH")) {
            return DataCategory.SymbolSearch;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESTOCKEMG")) {
            return DataCategory.SymbolTradeStockEmg;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESTOCK")) {
            return DataCategory.SymbolTradeStock;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEEMG")) {
            return DataCategory.SymbolTradeEmg;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SELECTFUTURE")) {
            return DataCategory.SelectSymbolFuture;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_SELECTOPTION")) {
            return DataCategory.SelectSymbolOption;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEHK")) {
            return DataCategory.SymbolTradeHK;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEUS")) {
            return DataCategory.SymbolTradeUS;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADECN")) {
            return DataCategory.SymbolTradeCN;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESH")) {
            return DataCategory.SymbolTradeSH;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESZ")) {
            return DataCategory.SymbolTradeSZ;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADESHSZ")) {
            return DataCategory.SymbolTradeSHSZ;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEJP")) {
            return DataCategory.SymbolTradeJP;
        } else if (key.equalsIgnoreCase("GROUPCATEGORY_TRADEOVERSEA")) {
            return DataCategory.SymbolTradeOversea;
        } else {
            return DataCategory.Sidebar;
        }
    }

    public void startSymbolService() {
        NetManager.getInstance().suspend();
    }

    public void stopSymbolService() {
        NetManager.getInstance().resume();
    }

    public void startPushDataCenter() {
        mPushDataCenter.resetHandlers();
    }

    public void stopPushDataCenter() {
        mPushDataCenter.refreshHandlers();
    }

    /**
     * Drops the Sidebar tree and its processed mark, so the next getGroup(Sidebar) returns null
     * and loads the bundle again.
     */
    public void removeSidebarGroup() {
        if (mProcessGroupBundleFileList != null) {
            mProcessGroupBundleFileList.remove(DataCategory.Sidebar);
        }
        if (mGroupTableAll != null) {
            mGroupTableAll.remove(DataCategory.Sidebar);
        }
    }

    /**
     * True only when a TREASURYSTOCK node exists and the first one found has a child for every
     * trade account's row key; with a node and no accounts it is true.
     */
    @Override
    public boolean isReady() {
        List<TradeAccount> list = AccountService.getInstance().getAccountsByType(AccountType.None, null);
        List<SymbolTree> groups = findGroupsByName("TREASURYSTOCK");
        if(groups.size() == 0) return false;
        SymbolTree group = groups.get(0);
        for (TradeAccount acc : list) {
            if(group.findChild(acc.getRowKey()) == null) return false;
        }
        return true;
    }

    /**
     * Rebuilds every TREASURYSTOCK node from the current trade accounts on the single inventory
     * thread: an optional ALL_INVENTORY entry first, then one list per account allowed by the
     * node's category. ALL_INVENTORY is stored with the merged account symbols, and a debounced
     * Group event follows.
     */
    public void reloadInventory() {
        if(reloadInventoryExcutor == null) {
            reloadInventoryExcutor = Executors.newSingleThreadExecutor();
        }
        reloadInventoryExcutor.submit(new Runnable() {
            @Override
            public void run() {
                // Holding mUpdateGroupLocker keeps getGroup callers out while children are cleared
                // and refilled.
                synchronized (mUpdateGroupLocker) {
                    reloadInventoryLock = true;
                    List<TradeAccount> list = AccountService.getInstance().getAccountsByType(AccountType.None, null);
                    List<SymbolTree> groups = findGroupsByName("TREASURYSTOCK");
                    String allInventoryName = ThemeManager.getInstance().getUIText(StringIds.string_TRA_AllAccount);
                    boolean enableAllInventory = AppConfig.getBooleanParameter("ENABLE_ALL_INVENTORY_GROUP", true);
                    for (SymbolTree group : groups) {
                        // The parent's code is compared with trade category names to filter
                        // accounts: the three stock and emerging categories keep Stock accounts,
                        // the other trade categories keep Sub accounts, and any other code keeps
                        // every account.
                        String category =group.getParent().getCode();
                        group.clearChildren();
                        if(enableAllInventory) {
                            String key = "ALL_INVENTORY";
                            DefaultSymbolGroup node = new DefaultSymbolGroup(new GroupInfo(key, allInventoryName));
                            node.setKind(SymbolTree.NodeKind.SymbolList);
                            group.addChild(node);
                        }
                        Set symbols = new LinkedHashSet<>();
                        for (TradeAccount acc : list) {

                            if (category.equalsIgnoreCase("SymbolTradeStockEmg") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeStock") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeEmg") && acc.getAccType() != AccountType.Stock) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeHK") && acc.getAccType() != AccountType.Sub) {
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeUS") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeCN") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSH") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSZ") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeSHSZ") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeJP") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }else if (category.equalsIgnoreCase("SymbolTradeOversea") && acc.getAccType() != AccountType.Sub){
                                continue;
                            }

                            String key = acc.getRowKey();

                            SymbolTree subGroup = group.findChild(key);
                            if (subGroup == null) {
                                GroupInfo groupInfo = new GroupInfo(key, TradeUtil.getBrokerDisplayName(acc));
                                DefaultSymbolGroup collection = new DefaultSymbolGroup(groupInfo);
                                collection.setKind(SymbolTree.NodeKind.SymbolList);
                                group.addChild(collection);
                            }

                            // Outside SymbolTradeStock and SymbolTradeEmg, each account's list is
                            // fetched through createSymbolGroupItem and merged into ALL_INVENTORY
                            // in first-seen order; a list not cached yet returns null, starts its
                            // query and adds nothing this time.
                            if(enableAllInventory && !category.equalsIgnoreCase("SymbolTradeStock") && !category.equalsIgnoreCase("SymbolTradeEmg")) {
                                subGroup = createSymbolGroupItem(new SymbolType(key));
                                if (subGroup != null) {
                                    symbols.addAll(subGroup.getPairs());
                                }
                            }
                        }
                        if(enableAllInventory) {
                            String key = "ALL_INVENTORY";
                            putSymbolGroup(key, allInventoryName, new ArrayList<>(symbols));
                        }
                    }
                    reloadInventoryLock = false;
                }
                // notify once, only after no rebuild is running
                reloadInventoryNotifyTimer.cancel();
                reloadInventoryNotifyTimer = new Timer();
                // Each rebuild cancels the previous timer, so the TREASURYSTOCK event goes out
                // 1500 ms after the last rebuild finishes, and is skipped if another rebuild holds
                // the lock by then.
                reloadInventoryNotifyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!reloadInventoryLock) {
                            EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "TREASURYSTOCK"));
                        }
                    }
                }, 1500);
            }
        });
    }

    /**
     * Stores the account's new list with its title looked up from the trees, then rebuilds every
     * inventory group.
     */
    public void onInventoryChanged(String group, int kind, String equityId, List<String> list) {
        updateSymbolGroupItems(equityId, "", list);
        reloadInventory();
    }

    /**
     * Example: market IDs 1 and 3 build ",1,3", sent as "1,3"; with no markets null is sent. The
     * first product type is echoed in CheckSymbol as Triple(symbol key, type, input), with an
     * empty key when nothing matched or the request failed; null varargs returns with no request.
     */
    @Override
    public void setTradeFilters(final String symbol, final ProductType ... _tradeTypes){
        if(_tradeTypes == null) return;
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        final ProductType productType = _tradeTypes[0];
        final StringBuilder marketIdItems = new StringBuilder();
        for (ProductType type : _tradeTypes){
            Exchange market = TradeUtil.getMarketOfType(type);
            if (market != null) {
                marketIdItems.append(",").append(market.getID());
            }
        }
        api.getTypeQuotes(symbol, marketIdItems.length() == 0 ? null : marketIdItems.substring(1), mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJSymbolCheckData data = DjHelper.readXml(DJSymbolCheckData.class, response.getStream());
                    String symbolID = "";
                    if (data.mExchData != null){
                        // Only the first exchange entry of the reply is used.
                        String itemID = data.mExchData.get(0).mItem.ID;
                        String marketID = data.mExchData.get(0).ID;
                        if (itemID != null && marketID != null){
                            symbolID = String.format(SymbolId.formatKey(itemID, Exchange.fromValue(Integer.valueOf(marketID)), false));
                        }
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>(symbolID, productType, symbol)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>("", productType, symbol)));
                    logger.debug("checkSymbolID {}", e.getMessage());
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>("", productType, symbol)));
            }
        });
    }

    /**
     * Like setTradeFilters with one product type, its market codes taken from TradeUtil.
     */
    @Override
    public void setTradeFilter(final String symbol, final ProductType productType) {
        String marketIdItems = TradeUtil.getMarketCodes(productType);
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getTypeQuotes(symbol, marketIdItems, mDataSet, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    DJSymbolCheckData data = DjHelper.readXml(DJSymbolCheckData.class, response.getStream());
                    String symbolID = "";
                    if (data.mExchData != null){
                        String itemID = data.mExchData.get(0).mItem.ID;
                        String marketID = data.mExchData.get(0).ID;
                        if (itemID != null && marketID != null){
                            symbolID = String.format(SymbolId.formatKey(itemID, Exchange.fromValue(Integer.valueOf(marketID)), false));
                        }
                    }
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>(symbolID, productType, symbol)));
                } catch (Exception e) {
                    logger.error("{}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>("", productType, symbol)));
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.CheckSymbol, new Triple<>("", productType, symbol)));
            }
        });
    }

    /**
     * Fetches the op29 data and posts GetPurchaseData with the parsed result, or with null on a
     * parse or service failure.
     */
    @Override
    public void refresh() {
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getOp29Data(new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String xml = "";
                    InputStream is = response.getStream();
                    if (is != null){
                        byte[] buffer = AppFileUtil.readBytes(is);
                        if (buffer != null && buffer.length > 0){
                            xml = new String(buffer, Charsets.UTF_8);
                        }
                        logger.debug("getPurchaseData {}", xml);
                    }
                    QuoteItemResult result = DjHelper.readXmlString(QuoteItemResult.class, xml);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.GetPurchaseData, result));
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.GetPurchaseData, null));
                    logger.error("getPurchaseData {}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                logger.error("getPurchaseData {}", exception);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.GetPurchaseData, null));
            }
        });
    }

    /**
     * Same pattern for the op30 data, posted as GetAuctionData.
     */
    @Override
    public void clearAll() {
        QuoteServiceApi api = WebServiceHelper.getDataModel();
        api.getOp30Data(new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String xml = "";
                    InputStream is = response.getStream();
                    if (is != null){
                        byte[] buffer = AppFileUtil.readBytes(is);
                        if (buffer != null && buffer.length > 0){
                            xml = new String(buffer, Charsets.UTF_8);
                        }
                        logger.debug("getAuctionData {}", xml);
                    }
                    QuoteResult result = DjHelper.readXmlString(QuoteResult.class, xml);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.GetAuctionData, result));
                } catch (Exception e) {
                    logger.error("getAuctionData {}", e);
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.GetAuctionData, null));
                }
            }

            @Override
            public void onError(ServiceException exception) {
                logger.error("getAuctionData {}", exception);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.GetAuctionData, null));
            }
        });
    }

    /**
     * Replaces the favourite indicator list under mFavListLocker: the revision header is stored,
     * each TA type becomes a ScriptRef with a null group ID or GUID turned into "", and a reply
     * without TA types leaves an empty list, not null. FavIndicator carries true on success, null
     * on a parse failure and false on a service error.
     */
    public void loadFavIndicatorData(){
        AppConfig buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        api.getFavIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    synchronized (mFavListLocker) {
                        String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, strVer);

                        DJFavIndicatorData data = DjHelper.readXml(DJFavIndicatorData.class, response.getStream());
                        List<DJFavIndicatorTAtype> list = data.mFavIndicator.mTAtypeList;
                        ArrayList<ScriptRef> groupDataList=new ArrayList<>();
                        if(list != null){
                            for(DJFavIndicatorTAtype item : list){
                                final ScriptRef ctgItem = new ScriptRef(
                                        item.ID,
                                        item.IndGroupID == null ? "" : item.IndGroupID,
                                        item.ScriptGUID == null ? "" : item.ScriptGUID
                                );
                                groupDataList.add(ctgItem);
                            }
                            if(mFavIndivatorDataList == null){
                                mFavIndivatorDataList = new ArrayList<ScriptRef>();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mFavIndivatorDataList.clear();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }
                        }else{
                            if(mFavIndivatorDataList == null){
                                mFavIndivatorDataList = new ArrayList<ScriptRef>();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mFavIndivatorDataList.clear();
                                mFavIndivatorDataList.addAll(groupDataList);
                            }
                        }
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.FavIndicator, new Boolean(true)));
                    }
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.FavIndicator, null));
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.FavIndicator, new Boolean(false)));
            }
        });
    }

    /**
     * Ignored until a list has loaded. The upload runs while mFavListLocker is held, and getAlerts
     * inside it takes the same lock again, which Java's reentrant monitors allow.
     */
    @Override
    public void setAlerts(List<ScriptRef> items) {
        synchronized (mFavListLocker) {
            if (mFavIndivatorDataList != null){
                mFavIndivatorDataList.clear();
                mFavIndivatorDataList.addAll(items);
                uploadFavIndicator();
            }
        }
    }

    /**
     * Example: one ScriptRef with ID "MA" and GUID "G" gives <Result><FavIndicator
     * Version="100"><TAType ID="MA" ScriptGUID="G"/></FavIndicator></Result>. The uploading flag
     * is lowered on both outcomes, and FAVINDICATOR names the result.
     */
    public void uploadFavIndicator(){
        List<ScriptRef> conditionArray = getAlerts();
        if (conditionArray == null){
            return;
        }

        AppConfig buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        String strXml = buildFavIndicatorXml(conditionArray);
        strXml = String.format("%s%s%s%s%s", "<Result>", String.format("<FavIndicator Version=\"%s\">", "100", "0"),
                strXml, "</FavIndicator>", "</Result>");

        UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, true);
        api.setFavIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, strXml, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                final String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, strVer);
                UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "FAVINDICATOR")));
            }

            @Override
            public void onError(ServiceException exception) {
                UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "FAVINDICATOR")));
            }
        });

    }

    /**
     * Empty group IDs and GUIDs are left out as attributes; the ID is always written as given.
     */
    public String buildFavIndicatorXml(List<ScriptRef> list){
        String sXml = "";
        for(final ScriptRef item : list){
            String tmpXml = String.format("<TAType ID=\"%s\"", item.getId());
            if (!DjHelper.isNullOrEmpty(item.getIndGroupId())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("IndGroupID=\"%s\"", item.getIndGroupId()));
            }
            if (!DjHelper.isNullOrEmpty(item.getScriptGuid())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("ScriptGUID=\"%s\"", item.getScriptGuid()));
            }
            tmpXml = String.format("%s%s", tmpXml, "/>");
            sXml += tmpXml;
        }
        return sXml;
    }
    /**
     * Returns a new list holding the same ScriptRef objects, so callers can change the list
     * without touching the stored one. While nothing is loaded it starts a load and returns null,
     * and the FavIndicator event tells when to ask again.
     */
    @Override
    public List<ScriptRef> getAlerts() {
        synchronized (mFavListLocker) {
            if(mFavIndivatorDataList == null){
                loadFavIndicatorData();
                return null;
            }else {
                List<ScriptRef> buffer = new ArrayList<>();
                // Filling with nulls first gives the target the size Collections.copy requires.
                Collections.addAll(buffer, new ScriptRef[mFavIndivatorDataList.size()]);
                Collections.copy(buffer, mFavIndivatorDataList);
                return buffer;
            }
        }
    }

    /**
     * Chart counterpart of loadFavIndicatorData: fills mChartFavIndivatorDataList under its own
     * lock and reports through ChartFavIndicator.
     */
    public void loadChartFavIndicatorData(){
        AppConfig buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        api.getFavTickIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    synchronized (mChartFavListLocker) {
                        String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                        // The chart load records its revision under NotifyType.FavIndicator, the
                        // same slot the indicator list uses.
                        UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, strVer);

                        DJChartFavIndicatorData data = DjHelper.readXml(DJChartFavIndicatorData.class, response.getStream());
                        List<DJChartFavIndicatorChartType> list = data.mFavIndicator.mIndicatorTypeList;
                        ArrayList<ScriptLink> groupDataList=new ArrayList<>();
                        if(list != null){
                            for(DJChartFavIndicatorChartType item : list){
                                final ScriptLink ctgItem = new ScriptLink(
                                        item.ID,
                                        item.IndGroupID == null ? "" : item.IndGroupID,
                                        item.ScriptGUID == null ? "" : item.ScriptGUID
                                );
                                groupDataList.add(ctgItem);
                            }
                            if(mChartFavIndivatorDataList == null){
                                mChartFavIndivatorDataList = new ArrayList<ScriptLink>();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mChartFavIndivatorDataList.clear();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }
                        }else{
                            if(mChartFavIndivatorDataList == null){
                                mChartFavIndivatorDataList = new ArrayList<ScriptLink>();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }else{
                                mChartFavIndivatorDataList.clear();
                                mChartFavIndivatorDataList.addAll(groupDataList);
                            }
                        }
                        EventBus.post(new DataEvent(DataEvent.DataEventKind.ChartFavIndicator, new Boolean(true)));
                    }
                } catch (Exception e) {
                    EventBus.post(new DataEvent(DataEvent.DataEventKind.ChartFavIndicator, null));
                    logger.error("{}", e);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                EventBus.post(new DataEvent(DataEvent.DataEventKind.ChartFavIndicator, new Boolean(false)));
            }
        });
    }

    /**
     * Like setAlerts for the chart list, uploaded through setFavTickIndicator and ignored until
     * the list has loaded.
     */
    @Override
    public void setSymbolList(List<ScriptLink> items) {
        synchronized (mChartFavListLocker) {
            if (mChartFavIndivatorDataList != null){
                mChartFavIndivatorDataList.clear();
                mChartFavIndivatorDataList.addAll(items);
                uploadChartFavIndicator();
            }
        }
    }

    /**
     * Same envelope as uploadFavIndicator with IndicatorType elements; the returned revision goes
     * under FavIndicator and the result is named CHARTFAVINDICATOR.
     */
    public void uploadChartFavIndicator(){
        List<ScriptLink> conditionArray = getSymbolList();
        if (conditionArray == null){
            return;
        }

        AppConfig buildInfo = AppContextHolder.getAppBuildInfo();
        SystemStatus source = mAppSvcHost.getDataSource();
        QuoteServiceApi api = WebServiceHelper.getDataModel();

        String strXml = buildChartFavIndicatorXml(conditionArray);
        strXml = String.format("%s%s%s%s%s", "<Result>", String.format("<FavIndicator Version=\"%s\">", "100", "0"),
                strXml, "</FavIndicator>", "</Result>");

        UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, true);
        api.setFavTickIndicator(buildInfo.getAppID(), source.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, strXml, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                final String strVer = WebServiceHelper.getValueIgnoreCase(response.getHeaders(), "X-Xqmsvc-Userdata-Rev");
                UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavIndicator, strVer);
                UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "CHARTFAVINDICATOR")));
            }

            @Override
            public void onError(ServiceException exception) {
                UserDataVersionManager.getInstance().setUploading(NotifyType.FavIndicator, false);
                EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "CHARTFAVINDICATOR")));
            }
        });

    }

    public String buildChartFavIndicatorXml(List<ScriptLink> list){
        String sXml = "";
        for(final ScriptLink item : list){
            String tmpXml = String.format("<IndicatorType ID=\"%s\"", item.getId());
            if (!DjHelper.isNullOrEmpty(item.getIndGroupId())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("IndGroupID=\"%s\"", item.getIndGroupId()));
            }
            if (!DjHelper.isNullOrEmpty(item.getScriptGuid())) {
                tmpXml = String.format("%s %s", tmpXml, String.format("ScriptGUID=\"%s\"", item.getScriptGuid()));
            }
            tmpXml = String.format("%s%s", tmpXml, "/>");
            sXml += tmpXml;
        }
        return sXml;
    }
    /**
     * Same copy-or-load behaviour as getAlerts, for the chart list.
     */
    @Override
    public List<ScriptLink> getSymbolList() {
        synchronized (mChartFavListLocker) {
            if(mChartFavIndivatorDataList == null){
                loadChartFavIndicatorData();
                return null;
            }else {
                List<ScriptLink> buffer = new ArrayList<>();
                Collections.addAll(buffer, new ScriptLink[mChartFavIndivatorDataList.size()]);
                Collections.copy(buffer, mChartFavIndivatorDataList);
                return buffer;
            }
        }
    }
    /**
     * 商品定義檔有包含此代碼則表是某一個sidebar群組
     */
    @Override
    public boolean hasKey(final String strItemBookCode) {
        boolean rtnVal = false;
        final SymbolTree content = getGroup(DataCategory.SidebarPortfolio);
        final SymbolTree groupChild = content == null ? null : content.findChild("PORTFOLIO");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }

    /**
     * Same check against the Sidebar tree's FREQACT node.
     */
    public boolean isFreqActSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        final SymbolTree content = getGroup(DataCategory.Sidebar);
        final SymbolTree groupChild = content == null ? null : content.findChild("FREQACT");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }
    /**
     * Same check against SidebarPortfolio's TREASURYSTOCK node.
     */
    public boolean isTreasuryStockSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        final SymbolTree content = getGroup(DataCategory.SidebarPortfolio);
        final SymbolTree groupChild = content == null ? null : content.findChild("TREASURYSTOCK");
        if(groupChild != null) {
            SymbolTree itembookChild = groupChild.findChild(strItemBookCode);
            rtnVal = itembookChild != null;
        }
        return rtnVal;
    }
    /**
     * Requests the search, Sidebar and SidebarPortfolio bundles in that order; each call is
     * skipped when its category is already marked.
     */
    private void loadSidebarCategories(){
        processGroupBundleFile(DataCategory.SymbolSearch);

        processGroupBundleFile(DataCategory.Sidebar);

        processGroupBundleFile(DataCategory.SidebarPortfolio);
    }
    /**
     * 商品定義檔有包含此代碼則表是某一個sidebar群組
     */
    private boolean isRecentOrSidebarSymbol(final String strItemBookCode) {
        boolean rtnVal = false;
        if(strItemBookCode.equalsIgnoreCase("RECENTSYMBOL"))
            rtnVal = true;
        else if(hasKey(strItemBookCode))
            rtnVal = true;
        else if(isFreqActSymbol(strItemBookCode))
            rtnVal = true;
        else if(isTreasuryStockSymbol(strItemBookCode))
            rtnVal = true;
        return rtnVal;
    }

    @Override
    public FieldQuery getQuoteCache() {
        return new SymbolQueryBuilder();
    }

    @Override
    public ConditionManager getConditionManager() {
        return mWarrantSearchConditionHost;
    }

    /**
     * Called back by the warrant condition manager, and by processGroupBundleFile after the
     * Sidebar tree loads. For each WARRANT child that is a WarrantSelect group or of type
     * WARRANTBROKER or WARRANTSYMBOL, the condition is looked up by the child's type, and a
     * WarrantSelect child takes the condition's non-empty name. GroupItems goes out for each such
     * child, found or not, then Group WARRANT once.
     */
    @Override
    public void onDone() {
        SymbolTreeInfo tree = mGroupTableAll.get(DataCategory.Sidebar);
        if (tree != null) {
            SymbolTree warrant = tree.findItem("WARRANT");
            if (warrant != null) {
                for (SymbolTree child : warrant.getChildren()) {
                    if ("WarrantSelect".equalsIgnoreCase(child.getGroupInfo().getGroupType())
                        || "WARRANTBROKER".equalsIgnoreCase(child.getGroupInfo().getType())
                        || "WARRANTSYMBOL".equalsIgnoreCase(child.getGroupInfo().getType())) {
                        String code = child.getGroupInfo().getType();
                        ConditionList condition = mWarrantSearchConditionHost.findCondition(code);
                        if (condition != null) {
                            if ("WarrantSelect".equalsIgnoreCase(child.getGroupInfo().getGroupType())) {
                                if (condition.Name != null && !condition.Name.isEmpty()) {
                                    child.getGroupInfo().Name = condition.Name;
                                }
                            }
                        }
                        EventBus.post(new DataEvent(DataEventKind.GroupItems, code));
                    }
                }
                EventBus.post(new DataEvent(DataEventKind.Group, "WARRANT"));
            }
        }
    }

    public RowLoader createSearchHost() {
        return new SymbolSearchFilter();
    }

    /**
     * Null data is ignored; Value is split on ",".
     */
    private void addPortfolioList(DJPortfolioList data) {
        if (data == null) {
            return;
        }
        String[] symbols = data.Value.split(",");
        updateSymbolGroupItems(data.ID, data.Name, Arrays.asList(symbols));
    }

    /**
     * Rebuilds the portfolio from the first symbol list only: each entry becomes a SymbolList
     * node, Flag defaulting to "0", with its symbols stored through addPortfolioList. An empty
     * reply clears the cache but returns before attaching, so PORTFOLIO nodes keep their old
     * children and no Group event is posted.
     */
    private void loadPortfolioLists(DJSymbolListData xmlData) {
        mPortfolioGroups.clear();
        if (xmlData.symbolLists.size() == 0) {
            return;
        }
        for (DJPortfolioList list : xmlData.symbolLists.get(0).portfolioLists) {
            GroupInfo group = new GroupInfo(list.ID, list.Name);
            if (!DjHelper.isNullOrEmpty(list.Flag)) {
                group.setFlag(list.Flag);
            } else {
                group.setFlag("0");
            }
            DefaultSymbolGroup tree = new DefaultSymbolGroup(group);
            tree.setKind(SymbolTree.NodeKind.SymbolList);
            mPortfolioGroups.put(tree.getCode(), tree);
            addPortfolioList(list);
        }
        attachPortfolioGroups();
        EventBus.post(new DataEvent(DataEventKind.Group, "PORTFOLIO"));
    }

    /**
     * Full load from the portfolio service: replaces the cached nodes, attaches them and posts
     * Group, then runs onDataUpdated so each node is also stored in mSymbolGroupAll with a
     * GroupItems event.
     */
    @Override
    public void onDataLoaded(LinkedList<SymbolTree> data) {
        mPortfolioGroups.clear();
        for (SymbolTree item : data) {
            mPortfolioGroups.put(item.getCode(), item);
        }
        attachPortfolioGroups();
        EventBus.post(new DataEvent(DataEventKind.Group, "PORTFOLIO"));
        onDataUpdated(data);
    }

    /**
     * Merges changed nodes by code: a known code keeps its place in the LinkedHashMap and a new
     * code goes last. The node object itself becomes the symbol list under its code in
     * mSymbolGroupAll.
     */
    @Override
    public void onDataUpdated(LinkedList<SymbolTree> data) {
        logger.debug("onPortfolioItemChanged {}", data);
        for (SymbolTree item : data) {
            mPortfolioGroups.put(item.getCode(), item);
        }
        attachPortfolioGroups();
        for (SymbolTree item : data) {
            mSymbolGroupAll.put(item.getCode(), item);
            logger.debug("onPortfolioItemChanged DJEvtMsgSymbol.Kind.GroupItems {} {}", item.getCode(), item.getPairs());
            EventBus.post(new DataEvent(DataEventKind.GroupItems, item.getCode()));
        }
    }

    @Override
    public void onComplete() {
        EventBus.post(new DataEvent(DataEventKind.WebAPIResponse, Pair2.of(true, "PORTFOLIO")));
    }

    /**
     * Error callback from the portfolio service; reports PORTFOLIO as failed.
     */
    @Override
    public void addPushEvent(ErrorInfo error) {
        logger.error("{}", error);
        EventBus.post(new DataEvent(DataEventKind.WebAPIResponse, Pair2.of(false, "PORTFOLIO")));
    }

    /**
     * Reacts to a server notice that some user data changed. An active wrapper may take the packet
     * first. The numeric type picks the reload, and portfolio, favourite quotes, recent symbols
     * and favourite indicators reload only when the version manager reports a new version. Every
     * handled type except Alert then posts UserDataUpdate with the type and version.
     */
    public void onUserDataUpdate(UserDataUpdatePacket packet) {
        if (mWrapper != null && mWrapper.accept(packet)) {
            return;
        }
        String lastUpdate = packet.m_lastUpdate;
        int typeValue = Integer.parseInt(packet.m_userdata_type);
        NotifyType type = NotifyType.None;
        try {
            type = NotifyType.fromValue(typeValue);
        } catch (Exception e) {
            logger.error("{}", e);
            logger.error("Unknown UserDataChangeType {}", typeValue);
            return;
        }
        switch (type) {
            case Portfolio:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                String kind = packet.m_fileType;

                SymbolDataManager.getInstance().loadPortfolio();
                break;
            case FavoriteQuoteGroup:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().loadFavoriteQuotes();
                break;
            case SymbolHistory:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().loadRecentSymbols();
                break;
            case PushMsgDefine:
                SymbolDataManager.getInstance().getPushDataCenter().subscribePushMsgCallback(null, true);
                break;
            case PushMsgSubscribe:
                PushMsgType pushType = PushMsgType.SC_Sensor;
                if (!DjHelper.isNullOrEmpty(packet.m_fileType)) {
                    pushType = PushMsgType.fromValue(packet.m_fileType);
                }
                SymbolDataManager.getInstance().getPushDataCenter().stopHandler(pushType);
                break;
            case AutoStrategy:
                SymbolDataManager.getInstance().loadAutoStrategies();
                break;

            case FavIndicator:
                if (!UserDataVersionManager.getInstance().isVersionChanged(type, lastUpdate)) {
                    return;
                }
                kind = packet.m_fileType;
                // The file type "FavIndicator.xml@TickIndicator" selects the chart list; any other
                // or empty value reloads the plain list.
                if (!DjHelper.isNullOrEmpty(kind) && kind.compareTo("FavIndicator.xml@TickIndicator") == 0) {
                    SymbolDataManager.getInstance().loadChartFavIndicatorData();
                } else {
                    SymbolDataManager.getInstance().loadFavIndicatorData();
                }
                break;

            case OptionSearchCondition:
                // A file type of the form "Name@Key" splits into two parts, and the second is both
                // the version key and the condition to select; any other shape refreshes all
                // conditions without a version check.
                String[] arWarrant = TextUtils.split(packet.m_fileType, "@");
                if (arWarrant == null || arWarrant.length != 2) {
                    SymbolDataManager.getInstance().getConditionManager().refresh();
                    break;
                }
                if (!UserDataVersionManager.getInstance().isVersionChanged(arWarrant[1], lastUpdate)) {
                    return;
                }
                SymbolDataManager.getInstance().getConditionManager().setSelected(arWarrant[1]);
                break;
            // Alert notices go to the alert service and return before the UserDataUpdate post.
            case Alert:
                if (mAlertSvc != null) {
                    mAlertSvc.onUserDataUpdate(packet);
                }
                return;
            default:
                break;
        }

        // getInstance() returns this same object, the only instance.
        SymbolDataManager.getInstance().postUserDataUpdate(new Object[]{type, lastUpdate});
        logger.debug("SvcChannel {}", type);
    }


    @Override
    public AlertController getAlertController() {
        return mAlertSvc;
    }

    @Override
    public AlertDataSource getAlertConditionSvc() {
        return mAlertConditionSvc;
    }

    @Override
    public AlertRepository getSubscribeManager() {
        return mAlertSubscribeSvc;
    }

    @Override
    public void releaseGroup(SymbolTree request) {

    }

    @Override
    public void addResult(StockDetail result) {

    }

    /**
     * Returns the live map, not a copy.
     */
    @Override
    public ConcurrentHashMap<String, SymbolTree> getRequestMap() {
        return mSymbolGroupAll;
    }

    public void notifyCHHost(String symbol) {
        if (mCHHost != null) {
            mCHHost.sendGetQuote(symbol);
        }
    }

    /**
     * The server manager may switch the web server for the symbol, which resets the web models,
     * and the market server; a market switch disconnects, clears queued packets and prepares to
     * drop all quote data, and its result is returned.
     */
    public boolean handleSymbolUpdate(String symbol) {
        if (ServerManager.switchWebServer(symbol)) {
            WebServiceHelper.resetModels();
        }
        boolean ret = ServerManager.switchMarketServer(symbol);
        if (ret) {
            NetManager.getInstance().disconnect(true);
            mCHHost.clearMessageQueue();
            DJQuoteService.getInstance().prepareRemoveAllQuoteData();
        }
        return ret;
    }

    /**
     * These packet handlers forward each update to the symbol store unchanged.
     */
    public void onSymInfoUpdate(SymInfoUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postSymInfoUpdate(packet);
        }
    }

    public void onQuoteUpdate(QuoteUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postQuoteUpdate(packet);
        }
    }

    public void onTickUpdate(TickUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postTickUpdate(packet);
        }
    }

    public void onMinTickUpdate(MinTickUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postMinTickUpdate(packet);
        }
    }

    public void onTickHistUpdate(TickHistUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postTickHistUpdate(packet);
        }
    }

    public void onPVHUpdate(PVHUpdatePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postPVHUpdate(packet);
        }
    }

    protected void onSunRiseUpdate(SunRisePacket packet) {
        if (mSymbolDataHost != null) {
            mSymbolDataHost.postSunRise(packet);
        }
    }

    /**
     * Builds a local SunRisePacket and posts it to the store as if it had been pushed: the entry
     * under key 3 holds tradeDate and the entry under key 6 holds trange.
     */
    @Override
    public void setTimeRange(String symbolID, int tradeDate, int trange) {
        SunRisePacket packet = new SunRisePacket();
        packet.m_id = symbolID;
        packet.m_tdate = tradeDate;
        packet.m_data = new SunRisePacket.Data();
        packet.m_data.put(3, tradeDate);
        packet.m_data.put(6, trange);
        mSymbolDataHost.postSunRise(packet);
    }

    /**
     * Requests the table for the symbol and the market's version code and posts
     * SupportPressureTable with the raw reply text; a null or empty reply and any service error
     * are logged with no event.
     */
    @Override
    public void setOption(String symbolID, MarketType marketType) {
        WebServiceHelper.getDataModel().getTypeXqmData(symbolID, Integer.toString(marketType.getVersionCode()), new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> responseInfo) {
                if (responseInfo == null) {
                    logger.error("querySupportPressureTable responseInfo is null");
                    return;
                }
                String str = responseInfo.getData();
                if (str == null || str.isEmpty()) {
                    logger.error("querySupportPressureTable  responseInfo.getResult() {}", str);
                    return;
                }
                EventBus.post(new DataEvent(DataEventKind.SupportPressureTable, str));
            }

            @Override
            public void onError(ServiceException e) {
                logger.error("{}", e.getMessage());
            }
        });
    }

    /**
     * Drops cached symbols, group trees, symbol lists, the category mapping, favourite lists,
     * portfolio nodes and trade libraries, so the singleton can load a new session. The
     * processed-bundle list is cleared so getGroup requests bundles again, but
     * setCustomGroupMapping must be called first. Services are not stopped here; shutdown does
     * that before calling it.
     */
    public void release() {
        clearSymbolData();
        initSymbolLru();
        if (mEmgBrokerTable != null) {
            mEmgBrokerTable.release();
            mEmgBrokerTable = null;
        }
        if (mSymbolLru != null) {
            mSymbolLru.clearAll();
        }
        if (mDBData != null) {
            mDBData.clear();
            mDBData = null;
        }
        if (mGroupTableAll != null) {
            for (SymbolTreeInfo table : mGroupTableAll.values()) {
                table.clearTree();
            }
            mGroupTableAll.clear();
        }
        if (mSymbolGroupAll != null) {
            mSymbolGroupAll.clear();
        }
        if (mCustomGroupMapping != null) {
            mCustomGroupMapping.clear();
        }
        if (mOptionGroupIDCIDMap != null) {
            mOptionGroupIDCIDMap.clear();
            mOptionGroupIDCIDMap = null;
        }
        if (mFavIndivatorDataList != null) {
            mFavIndivatorDataList.clear();
            mFavIndivatorDataList = null;
        }
        if (mChartFavIndivatorDataList != null) {
            mChartFavIndivatorDataList.clear();
            mChartFavIndivatorDataList = null;
        }
        if (mPortfolioSvc != null) {
            mPortfolioSvc.clear();
        }
        mInfoFutureTrade = null;
        mInfoOptionIndex = null;
        mInfoOptionStock = null;
        mPortfolioGroups.clear();
        mProcessGroupBundleFileList.clear();
    }
}

package com.garnebex.djdatasvc.SymbolService;
import android.text.TextUtils;
import android.util.SparseArray;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.OddMode;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SymbolNews;
import com.garnebex.djcore.data.news.TableProvider;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgListenerAdapter;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.RefCountTracker;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.FieldSortResult;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.SearchResult;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSort;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ESymbolSearchItem;
import com.garnebex.djdatasvc.SymbolService.callback.SymbolListCallback;
import com.garnebex.djdatasvc.SymbolService.news.NewsProvider;
import com.garnebex.djdatasvc.SymbolService.pushsub.handler.SensorSubscription;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.ConnectPacket;

public class SymbolDataManager implements DataManager, ConditionManager.Callback, SymbolListCallback {
	private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
	
	private ConnectPacket mConnPkt;
	private String mDataSet;
	
	private DataProvider mAppSvcHost = null;
	private com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager mSymbolDataHost = new com.garnebex.djdatasvc.SymbolService.cache2.SymbolDataManager();
	
	private LinkedHashMap<String, NewsProvider> mNewsAll = new LinkedHashMap<String, NewsProvider>(7);
	
	private com.garnebex.djdatasvc.SymbolService.database.NewsManager mNewsMgr = null;
	private com.garnebex.djdatasvc.SymbolService.pushsub.PushHandlerMap mPushDataCenter = new com.garnebex.djdatasvc.SymbolService.pushsub.PushHandlerMap();

	protected RefCountTracker mSymbolKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mNewsKeyCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mPushKeyCreateStatus = new RefCountTracker(this);
	
	public void updateSymbolRows(QuoteSeries resultObj, int startIndex, int itemCount) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateMinTick(resultObj, startIndex, itemCount);
		}
	}

	/**
	 * Returns null when there is no cache host.
	 */
	public SymbolHistory createSymbolHandle(Exchange exch, String localCode, MarketType marketType, FreqType freqType) {
		SymbolHistory quoteHist = null;
		if (mSymbolDataHost != null) {
			quoteHist = mSymbolDataHost.createHist(exch, localCode, marketType, freqType);
		}
	
		return quoteHist;
	}

	public void attachSymbolHandle(Exchange exch, String localCode, SymbolHistory resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateHist(exch, localCode, resultObj);
		}
	}
	
	public void attachSymbolHandleAt(Exchange exch, String localCode, MarketType marketType, FreqType freqType, int startIndex) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.requestHist(exch, localCode, marketType, freqType, startIndex);
		}
	}

	public void extractFields(SymbolHistory resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.containsExchange(resultObj);
		}
	}

	/**
	 * The TA window is given in seconds as taStartSec to taEndSec. Returns null when there is no
	 * cache host.
	 */
	public TechIndicatorData createSymbolQuery(Exchange exch, String localCode, MarketType marketType, FreqType freqType, int taStartSec, int taEndSec, String taIndicatorText) {
		TechIndicatorData techIndicator = null;
		if (mSymbolDataHost != null) {
			techIndicator = mSymbolDataHost.createTA(exch, localCode, marketType, freqType, taStartSec, taEndSec, taIndicatorText);
		}
	
		return techIndicator;
	}
	
	public void attachSymbolQuery(Exchange exch, String localCode, TechIndicatorData resultObj) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.updateTA(exch, localCode, resultObj);
		}
	}
	
	public void detachSymbolQuery(TechIndicatorData techIndicator) {
		if (mSymbolDataHost != null) {
			mSymbolDataHost.destroyTA(techIndicator);
		}
	}

	@Override
	public com.garnebex.djcore.data.model.SymbolKey getAccountInfo(String symbol1) {
		SymbolKey symbolKey = null;
		try {
			// The boolean is the only difference from getAccountState. Each key created here adds
			// one reference, which addAccountInfo releases after a successful close.
			symbolKey = new SymbolKey(symbol1, true);
			mSymbolKeyCreateStatus.addRef();
		}
		catch (Exception ex) {
			logger.error("{}", ex);
		}
		
		return symbolKey;
	}

	@Override
	public void addAccountInfo(com.garnebex.djcore.data.model.SymbolKey symbolInfo) {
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
	public com.garnebex.djcore.data.model.SymbolKey getAccountState(String symbol) {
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
		
		// The count is added even when the type is not allowed and null is returned. This keeps it
		// in step with the addPushEvent calls that callers make.
		mPushKeyCreateStatus.addRef();
		return pushMsgParam;
	}
	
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
	
	@Override
	public Object[] extractFields(PushMsgType pushMsgType) {
		Object[] pushMsgList = null;
		// The listener is looked up by the enum of the push type. Null is returned when no
		// listener is registered.
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			pushMsgList = listener.getItems();
		}
		
		return pushMsgList;
	}
	
	public void updatePushData(PushMsgType pushMsgType, long th1Power28, long subId, boolean errorCode, String statusText) {
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			// Sensor listeners are shared across push types, so the current type is set before
			// each dispatch.
			if (listener instanceof SensorSubscription) {
				((SensorSubscription)listener).setPushMsgType(pushMsgType);
			}
			// errorCode maps to 1 when true and -1 when false. The listener gets only the sign.
			listener.onError(th1Power28, subId, errorCode ? 1 : -1, statusText);
		}
	}
	
	public void updatePushDataWithCount(PushMsgType pushMsgType, long th1Power28, long subId, boolean errorCode, String statusText, int statusCount) {
		PushMsgListenerAdapter listener = mPushDataCenter.get(pushMsgType.getEnum());
		if (listener != null) {
			if (listener instanceof SensorSubscription) {
				((SensorSubscription)listener).setPushMsgType(pushMsgType);
			}
			// The sign carries the flag and the magnitude carries the count. For example, true
			// with 3 gives 3, and false with 3 gives -3. A count of 0 loses the flag.
			listener.onStatus(th1Power28, subId, errorCode ? statusCount : -statusCount, statusText);
		}
	}
	
	@Override
	public ArrayList<Pair2<String, String>> getKeyValuePairs() {
		ArrayList<Pair2<String, String>> newsProviderList = new ArrayList<Pair2<String, String>>();
		if (mNewsAll != null) {
			// Iteration follows the insertion order of the LinkedHashMap, so providers are listed
			// in the order they were added. Null entries are skipped.
			for (String key: mNewsAll.keySet()) {
				NewsProvider newsProvider = mNewsAll.get(key);
				if (newsProvider != null) {
					newsProviderList.add(new Pair2<String, String>(newsProvider.mProviderID, newsProvider.mName));
				}
			}
		}
		
		return newsProviderList;
	}
	
	@Override
	public TableProvider loadSymbols(String[] symbolList) {
		// The reference is added even when mNewsMgr is null and no table is returned.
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
	
	@Override
	public SymbolNews queryHistory(List<String> symbolList, String symbol, int symbolOdd, Date startTime, int endTime) {
		SymbolNews newsArticles = null;
		
		if (mNewsMgr != null) {
			// The reference is counted only when the manager exists, which matches removeHistory
			// releasing it under the same check.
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
	
	@Override
	public QuoteFilter placeOrderForAccount(String groupName, String subgroupName, int sortSpec, FieldValue sortOrder, OddMode notifyCount) {
		logger.info("symbol sort => order:{}, fieldID:{}, groupID:{}-{}", sortOrder, sortSpec, groupName, subgroupName);
		
		final FieldSortResult symbolList = new FieldSortResult(sortSpec, sortOrder);
		logger.debug("createSymbolSort {}-{}", groupName, subgroupName);
		
		int simulate = mAppSvcHost.getDataSource().getValue(PreferenceKey.APP_SIMULATEUPDATE);
		// In odd-lot mode the simulate value is replaced: a SIMULATE preference becomes
		// ODD_SIMULATE, and anything else becomes the ODD value itself. Outside odd-lot mode the
		// preference is sent unchanged.
		if (notifyCount == OddMode.ODD) {
			if (simulate == OddMode.SIMULATE.getValue()) {
				simulate = OddMode.ODD_SIMULATE.getValue();
			}
			else {
				simulate = notifyCount.getValue();
			}
		}
		// The filter starts with an empty symbol section, so it reads ";field;order;simulate". For
		// example, field 5, order value 1 and simulate 0 give ";5;1;0". The server gets the
		// symbols from the group and subgroup names instead.
		String sortFilter = String.format(";%d;%d;%d", sortSpec, sortOrder.getValue(), simulate);
		
		WebServiceHelper.getDataModel().sortSymbols(groupName, subgroupName, serializeExchMap(), mDataSet, mConnPkt.m_lang, sortFilter, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSort resultList = DjHelper.parseEnum(DJSymbolSort.class, result.getStream());
					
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
				ErrorInfo errorInfo = DjHelper.toErrorResult(error);
				logger.info("{}", errorInfo);
				EventBus.post(new DataEvent(DataEventKind.Sort, symbolList));
			}
		});
		
		// The reference is counted when the request is issued, not when it completes. Each
		// returned FieldSortResult must be passed to addOrder so that the count is released.
		mSymbolSortCreateStatus.addRef();
		return symbolList;
	}

	@Override
	public QuoteFilter placeOrder(String symbolList, int sortSpec, FieldValue sortOrder, OddMode notifyCount) {
		// An empty input returns null with no request and no reference added, so addOrder must not
		// be called for it.
		if (symbolList.isEmpty()) {
			return null;
		}
		
		logger.info("symbol sort => order:{}, fieldID:{}, symbol:{}", sortOrder, sortSpec, truncateText(symbolList));
		
		final FieldSortResult symbolList2 = new FieldSortResult(sortSpec, sortOrder);
		// The input is groups split by "|", and each group holds codes split by ",". The rebuilt
		// string keeps the same grouping and separators.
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
				// Each group drops its trailing comma and each group ends with "|". The last pipe
				// is cut after the loop, so "x,y|z" rebuilds as "x',y'|z'".
				resultStr.deleteCharAt(resultStr.length() - 1);
			}
			resultStr.append("|");
		}

		if (resultStr.length() > 0) {
			resultStr.deleteCharAt(resultStr.length() - 1);
		}
		
		logger.debug("createSymbolSortSymbols {}", resultStr);

		int simulate = mAppSvcHost.getDataSource().getValue(PreferenceKey.APP_SIMULATEUPDATE);
		if (notifyCount == OddMode.ODD) {
			if (simulate == OddMode.SIMULATE.getValue()) {
				simulate = OddMode.ODD_SIMULATE.getValue();
			}
			else {
				simulate = notifyCount.getValue();
			}
		}
		// This is the same layout as the group sort, but the symbol section is filled. For
		// example, "A,B|C" with field 5, order 1 and simulate 0 gives "a',b'|c';5;1;0", where each
		// code has been rewritten by formatVersionCode.
		String sortFilter = String.format("%s;%d;%d;%d", resultStr, sortSpec, sortOrder.getValue(), simulate);
		
		WebServiceHelper.getDataModel().sortSymbols("", "", serializeExchMap(), this.mDataSet, mConnPkt.m_lang, sortFilter, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSort resultList = DjHelper.parseEnum(DJSymbolSort.class, result.getStream());
					
					// This logs before applySymbolSort, while the group variant logs after it.
					// Either way the event is posted only once the results have been set.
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
				ErrorInfo errorInfo = DjHelper.toErrorResult(error);
				logger.info("{}", errorInfo);
				EventBus.post(new DataEvent(DataEventKind.Sort, symbolList2));
			}
		});
		
		mSymbolSortCreateStatus.addRef();
		return symbolList2;
	}
	
	/**
	 * Logged symbol lists are capped at 1000 characters to keep log lines bounded. A null value
	 * logs as "".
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
	 * Sends the real-to-substitute exchange table as "exch:sub;exch:sub" with no trailing
	 * semicolon. For example, {81:1, 82:2} gives "81:1;82:2". A null table gives "".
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
		// An empty result leaves symbolList without results. The caller still posts the Sort
		// event.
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
			for (String zip : zipCode) {
				String exchKey = zip;
				// lastIndexOf is used so that local codes that contain dots keep them. Only the
				// final segment is read as the exchange. A non-numeric final segment throws
				// NumberFormatException, and the callers catch it.
				int i = zip.lastIndexOf('.');
				if (i != -1) {
					String localCode = zip.substring(0, i);
					Integer exch = Integer.valueOf(zip.substring(i + 1));

					// Exchange numbers that are not in the substitute map are used as they are.
					if (twoDigitExchMap.indexOfKey(exch) >= 0) {
						exch = twoDigitExchMap.get(exch);
					}
					
					Exchange exchange = Exchange.fromCode(exch);
					exchKey = SymbolId.buildKey(localCode, exchange, false);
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

	protected RefCountTracker mSymbolSearchCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolNewsCreateStatus = new RefCountTracker(this);
	protected RefCountTracker mSymbolSortCreateStatus = new RefCountTracker(this);

	/**
	 * The reference is added per request. Results reach the caller only through the SymbolSearch
	 * event, never as a return value.
	 */
	public void requestSymbolSearch(final String searchToken, int filterExch, String excludedExchs) {
		String allExch = TextUtils.join(",", SystemStatus.getInstance().getStatusInfo().getExchs());
		String[] userFeature = AccountService.getInstance().getUserInfo().getFeatures();
		
		WebServiceHelper.getDataModel().searchSymbols(searchToken, String.valueOf(filterExch), mDataSet, mConnPkt.m_lang, excludedExchs, allExch, userFeature, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> result) {
				try {
					DJSymbolSearch itemList = DjHelper.parseEnum(DJSymbolSearch.class, result.getStream());
					logger.debug("TEST_SYMBOLSEARCH, createSearchSymbol, success, searchToken={}, itemList={}", searchToken, itemList);
					
					SearchResult result2;
					// A missing item list, a parse failure and a service error all post a
					// SearchResult with an empty list. Listeners can then tell "no match" apart
					// from no reply only by the log.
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
		// "0" is passed as the excluded-exchange argument.
		requestSymbolSearch(searchToken, filterExch, "0");
	}
	
	/**
	 * Each item becomes a GroupInfo of its ID and Name, in server order. Null or empty input
	 * yields an empty list, never null.
	 */
	private SearchResult buildSearchResult(final String searchToken, List<ESymbolSearchItem> itemList) {
		SearchResult searchResult = new SearchResult(searchToken);
		
		List<GroupInfo> groupList = new ArrayList<GroupInfo>();
		if (itemList != null && itemList.size() > 0) {
			for (ESymbolSearchItem item : itemList) {
				GroupInfo group = new GroupInfo(item.ID, item.Name);
				groupList.add(group);
			}
		}
		
		searchResult.setList(groupList);
		return searchResult;
	}
}

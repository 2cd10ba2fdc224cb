/*
 * Drives a symbol search page. It keeps two SymbolDataEntry lists, one for the browsed group and
 * one for keyword results, and feeds both to a SymbolSearchPresenter that draws them. Keyword
 * searches go to the DataManager for domestic product types, or to a TradeService info-query
 * service for Oversea. Replies come back through onSymbolSearchResponse, onOrderRecord or the
 * TradeService callbacks, and a stored token or request object must match before a list changes. A
 * separate force-order flow checks one typed symbol, pairing an asynchronous symbol-info reply
 * with the check result through cached fields that handleCheckSymbolID clears. release must be the
 * last call, since it nulls the presenter and both lists.
 */
package com.garnebex.djmodesearch.symbolsearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolModes.Mode;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.SymbolSearchResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Implements the TradeService callbacks itself, so every oversea request made here passes this
 * instance as the callback and tells replies apart by sender or by request object.
 */
public class SymbolSearchController
implements TradeService.TradeCallback, TradeService.SymbolSearchCallback {

	private static final Logger logger = LoggerFactory.getLogger(SymbolSearchController.class);


	/**
	 * Host for page navigation; openSymbolDetail, openOddSymbolDetail and closeSearchPage return
	 * without acting when it is null.
	 */
	public interface SymbolItemAction {
		void onOpenSymbolPage(List<Object> args, OpenSymbolRequest request);

		void onOpenOddSymbolPage(OpenSymbolRequest request);

		void closeSearchPage();
		void closeKeywordSearchChangeFullScreenTitleName();
	}

	/**
	 * Supplies future and option data and shows, hides or resets the order box; each wrapper below
	 * returns null or does nothing when no handler was given.
	 */
	public interface TradeOrderBoxActionHandler {
		IFutureContract getFutureData(String symbolID);

		IOptionGroup getOptionInfoData(String symbolID, OptionKey key);

		IOptionMonthData getMonthOptionData(String symbolID, String monthid);

		IOptionContract getFullOptionData(String symbolID, boolean isPutCall);

		void showFOTradeSelectBox(View parentView);

		void hideFOTradeSelectBoxView(View parentView);

		void destroyTradeOptionInfo();

		void destroyTradeFutureInfo();

		void resetOrderBoxData();
		
		void resetOptionMOrderBoxData();
	}

	public interface RelateSymbolGroupListener {
		void onRelateSymbolGroupId(String groupId);
	}

	public interface ChangeGroupAction {
		void updateTradeSearchBackBtnAndTitle(Pair2<Boolean,String> switchTradeMarket) ;
	}

	/**
	 * Receives the current keyword and the result map just before a keyword result replaces the
	 * search list.
	 */
	public interface KeywordSearchListener {
		void getKeywordSearchSymbolIds(String keyWord, Map<String, SymbolDetail> symbolMap);
	}

	public interface HoldingInfoHandler {
		void checkHoldingInfo(SymbolNode symbolNode);
	}

	protected Context mContext = null;
	protected SymbolSearchPresenter mHelper;
	protected DataManager mSymbolSvc;
	protected SymbolItemAction mSymbolItemAction;
	protected RelateSymbolGroupListener mRelateSymbolGroupListener;
	protected TradeOrderBoxActionHandler mOnTradeOrderBoxActionHandler;
	protected FullScreenButtonListener mFOTradeSelectBoxFullScreenButtonClickListener;
	protected ChangeGroupAction mOnChangeGroupAction;
	protected KeywordSearchListener mOnForceOrderListener;
	protected HoldingInfoHandler mOnHoldingInfoHandler;
	/**
	 * Holds the check result (result ID, trade type, typed keyword) while the force-order symbol
	 * info is still loading; the info callback reads it, and handleCheckSymbolID clears it.
	 */
	private Triple<String, ProductType, String> mForceOrderParamTripleCache;

	/**
	 * Symbol info for the force-order keyword, seeded from a cached key and replaced by the info
	 * callback; when it is null the info callback returns early.
	 */
	private StockDetail mForceOrderSymbolInfo;

	/**
	 * Maximum result count sent with each keyword search.
	 */
	protected int mSearchSize = 100;

	protected ProductType mTradeType;

	/**
	 * Comma-separated IDs that, when non-empty, replace the group's IDs in loadGroupSymbols.
	 */
	private String mGivenSymbolIDList;

	/**
	 * List for the browsed group; its active range decides which rows get loaded and redrawn.
	 */
	private SymbolDataEntry mSymbolDataEntry;
	/**
	 * List for keyword results, rebuilt by applySymbolSearchMap.
	 */
	private SymbolDataEntry mSymbolSearchDataEntry;

	protected QuoteSymbolGroup mQuoteSymbolIDList;

	protected String mGroupID;

	/**
	 * Request objects returned by searchOverseaSymbols and requestOverseaCheck;
	 * onSymbolSearchResult compares the reply's appObject against them by identity and nulls the
	 * one it matched.
	 */
	protected Object mOverseaSearchSymbolEntry;
	protected Object mOverseaCheckSymbolEntry;
	protected Object mOverseaSearchAllItemEntry;

	/**
	 * Service used by the latest requestOverseaSymbolInfo call; onOverseaResult ignores replies
	 * from any other sender.
	 */
	private TradeService mTSInfoSvc;

	/**
	 * Keyword of the latest request on each path; a reply is applied only when its token equals
	 * the stored value, so replies for earlier keywords are dropped, and an empty token never
	 * matches.
	 */
	private String mSymbolSearchToken = "";
	private String mTradeSearchToken = "";
	private String mKeyWordSearchToken = "";
	private String mForceOrderUserKeyToken = "";
	/**
	 * Set just before the nested handleCheckSymbolID call that reports the typed keyword, so that
	 * call passes true to setSymbolAndFlag; every completed handleCheckSymbolID run clears it.
	 */
	private boolean mForceOrderSpecialCase = false;

	/**
	 * Written by updateGroupSuccess; any web reply sets this, the four group flags take the
	 * reported success value, and the two search flags are only ever set to true.
	 */
	protected boolean mIsWebAPIResponseReady = false;

	protected boolean mIsRequestStockGroupSuccess = false;

	protected boolean mIsRequestEmergeGroupSuccess = false;

	protected boolean mIsRequestFutureGroupSuccess = false;

	protected boolean mIsRequestOptionGroupSuccess = false;

	/**
	 * Raised by handleGroupUpdate and lowered by refreshGroupIfReady once the presenter has
	 * redrawn.
	 */
	protected boolean mIsGroupUpdateReady = false;

	protected boolean mIsRequestSearch = false;

	protected boolean mIsRequestSymbolSearch = false;

	/**
	 * Selects the emerging-stock category mapping and closeRange instead of setRange for trade
	 * searches.
	 */
	private boolean mIsSymbolTradeStockEmg = false;

	/**
	 * Selects toCnMarketTradeKind instead of toMarketTradeKind when an oversea exchange index is
	 * mapped to a category.
	 */
	private boolean mIsOverseaSymbolTradeSHSZ = false;

	/**
	 * Category last chosen by getGroupByTradeType or getGroupByIndex; handleGroupUpdate ignores
	 * updates for any other category.
	 */
	protected DataCategory mSelectedGroupCategory;

	/**
	 * Object registered with the presenter as the trade search callback; release unregisters it.
	 */
	protected Object mTradeSearchCallback;

	public SymbolSearchController(
			Context context,
			DataManager symbolSvc,
			SystemStatus systemStatus,
			SymbolItemAction symbolItemAction,
			TradeOrderBoxActionHandler onTradeOrderBoxActionHandler,
			FullScreenButtonListener forceOrderTradeSelectBoxFullScreenButtonClickListener,
			ChangeGroupAction onChangeGroupAction,
			RelateSymbolGroupListener onRelateSymbolGroupListener,
			HoldingInfoHandler onCheckHoldingInfo) {
		mContext = context;
		mSymbolSvc = symbolSvc;
		mSymbolItemAction = symbolItemAction;
		mRelateSymbolGroupListener = onRelateSymbolGroupListener;
		mOnTradeOrderBoxActionHandler = onTradeOrderBoxActionHandler;
		mFOTradeSelectBoxFullScreenButtonClickListener = forceOrderTradeSelectBoxFullScreenButtonClickListener;
		mOnChangeGroupAction = onChangeGroupAction;
		mOnHoldingInfoHandler = onCheckHoldingInfo;

		// Runs after the fields are assigned, because the lists and presenter are built from
		// mSymbolSvc and mContext.
		initComponents();
	}

	private void initComponents() {


		mSymbolDataEntry = new SymbolDataEntry(mSymbolSvc);
		mSymbolSearchDataEntry =  new SymbolDataEntry(mSymbolSvc);
		// The presenter gets this controller and both lists, so every change made to the lists
		// here shows up in what it draws.
		mHelper = new SymbolSearchPresenter(mContext, this, mSymbolDataEntry, mSymbolSearchDataEntry);
		mHelper.setFOTradeSelectBoxFullScreenButtonClickListener(mFOTradeSelectBoxFullScreenButtonClickListener);
		mQuoteSymbolIDList = new QuoteSymbolGroup();
		mQuoteSymbolIDList.setSymbolService(mSymbolSvc);
		// Starts on the generic search category; setTradeType switches it to a trade page
		// category.
		mQuoteSymbolIDList.setGroupCategory(DataCategory.SymbolSearch);
	}

	/**
	 * The category choice reads mIsSymbolTradeStockEmg, so setSymbolTradeStockEmg has to be called
	 * first for the emerging mapping to apply.
	 */
	public void setTradeType(ProductType type) {
		mTradeType = type;

		if (mIsSymbolTradeStockEmg) {
			mQuoteSymbolIDList.setGroupCategory(SymbolUtils.toEmgTradePageKind(type));
		} else {
			mQuoteSymbolIDList.setGroupCategory(SymbolUtils.toTradePageKind(type));
		}
		mHelper.setTradeTypeForPresenter(type);
	}

	public void setForceSelectSymbol(boolean isForceSelectSymbol) {
		mHelper.setForceSelectSymbol(isForceSelectSymbol);
	}

	public void setSymbolTradeStockEmg(boolean symbolTradeStockEmg) {
		mIsSymbolTradeStockEmg = symbolTradeStockEmg;
		mHelper.setIsSymbolTradeStockEmg(symbolTradeStockEmg);
	}

	public void setOverseaSymbolTradeSHSZ(boolean isOverseaSymbolTradeSHSZ) {
		mIsOverseaSymbolTradeSHSZ = isOverseaSymbolTradeSHSZ;
		mHelper.setIsOverseaSymbolTradeSHSZ(isOverseaSymbolTradeSHSZ);
	}

	public void setGivenSymbolIDList(String givenSymbolIDList) {
		mGivenSymbolIDList = givenSymbolIDList;
	}

	public void setPortfolioMode(boolean mode) {
		mHelper.setIsPortfolioMode2(mode);
	}

	public void setPortfolioListString(String listIDString) {
		mHelper.setPortfolioListString2(listIDString);
	}

	public void setLookupGroupForTreasuryStock(boolean isLookupGroupForTreasuryStock) {
		mHelper.setLookupGroupForTreasuryStock(isLookupGroupForTreasuryStock);
	}

	public void setShowAddSinglePageToPortfolioUI(boolean isShowAddSinglePageToPortfolioUI) {
		mHelper.setShowAddSinglePageToPortfolioUI2(isShowAddSinglePageToPortfolioUI);
	}

	public void setShowListTradeRow(boolean isShowListTradeRow) {
		mHelper.setShowListTradeRow2(isShowListTradeRow);
	}

	public void setChangeOddButtonToBoard(boolean isChangeOddButtonToBoard) {
		mHelper.setChangeOddButtonToBoard2(isChangeOddButtonToBoard);
	}

	public void setHideRelatedSymbolItem(boolean isHideRelatedSymbolItem) {
		mHelper.setHideRelatedSymbolItem2(isHideRelatedSymbolItem);
	}

	public void setDisableRelatedSymbolClick(boolean isDisableRelatedSymbolClick) {
		mHelper.setDisableRelatedSymbolClick2(isDisableRelatedSymbolClick);
	}

	public void setItemClickToAddPortfolio(boolean isItemClickToAddPortfolio) {
		mHelper.setItemClickToAddPortfolio2(isItemClickToAddPortfolio);
	}

	public void setHideAddToPortfolioUI(boolean isHideAddToPortfolioUI) {
		mHelper.setHideAddToPortfolioUI2(isHideAddToPortfolioUI);
	}

	public void setAddPortfolioSymbolListener(SymbolSearchView.OnAddPortfolioSymbolListener onAddPortfolioSymbolListener) {
		mHelper.setAddPortfolioSymbolListener(onAddPortfolioSymbolListener);
	}

	public void setAddPortfolioView(View view){
		mHelper.setAddPortfolioView2(view);
	}

	/**
	 * With the token empty, later replies for the old keyword fail the match in
	 * onSymbolSearchResponse.
	 */
	public void clearSymbolSearchToken() {
		mSymbolSearchToken = "";
	}

	private void clearTradeSearchToken() {
		mTradeSearchToken = "";
	}

	public ViewGroup getSearchView() {
		return mHelper.getSearchView();
	}

	/**
	 * Resets search and force-order state, empties both lists, unregisters the callback and drops
	 * the presenter and lists; afterwards any method that uses mHelper or the lists without a null
	 * check throws NullPointerException.
	 */
	public void release() {
		mGroupID = "";
		mTradeType = null;
		mSelectedGroupCategory = null;
		mKeyWordSearchToken = "";
		mForceOrderUserKeyToken = "";
		mForceOrderSymbolInfo = null;
		mForceOrderParamTripleCache = null;
		mIsWebAPIResponseReady = false;
		mIsRequestFutureGroupSuccess = false;
		mIsRequestOptionGroupSuccess = false;
		mIsGroupUpdateReady = false;

		if(mSymbolDataEntry != null){
			mSymbolDataEntry.clearAll();
		}

		if(mQuoteSymbolIDList != null){
			mQuoteSymbolIDList.clear();
		}

		if(mSymbolSearchDataEntry != null){
			mSymbolSearchDataEntry.clearAll();
		}

		// Must run while mHelper still exists, because clearTradeSearchCallback only unregisters
		// through the presenter.
		clearTradeSearchCallback(mTradeSearchCallback);
		mTradeSearchCallback = null;

		clearSymbolSearchToken();
		clearTradeSearchToken();

		if(mHelper != null){
			mHelper.release();
			mHelper = null;
		}

		if(mQuoteSymbolIDList != null){
			mQuoteSymbolIDList.releaseServices();
			mQuoteSymbolIDList = null;
		}

		mSymbolDataEntry = null;
		mSymbolSearchDataEntry = null;

		mOverseaSearchAllItemEntry = null;
		mOverseaSearchSymbolEntry = null;
		mOverseaCheckSymbolEntry = null;
		mTSInfoSvc = null;
	}

	/**
	 * Loads info for rows in the active range, both ends inclusive: an active range of 10 to 14
	 * visits five rows.
	 */
	public void loadSymbolDetails() {
		// Oversea asks the info-query service for the whole active range in one call; the reply
		// arrives in onOverseaResult.
		if (mTradeType == ProductType.Oversea) {
			List<String> symbolIDList = new ArrayList<String>();

			for (int i = mSymbolDataEntry.mActiveStart; i <= mSymbolDataEntry.mActiveEnd; ++i) {
				symbolIDList.add(mSymbolDataEntry.getSymbolIdAt(i));
			}

			if(symbolIDList.size() > 0){
				boolean showProgress = mSymbolDataEntry.isProgressBarNeeded();
				// When there are IDs but the page is hidden, the spinner is turned off and no
				// request is sent.
				if(!mHelper.isVisible()){
					mHelper.setLoading(false);
					return;
				}

				mHelper.setLoading(showProgress);
			}

			// Runs also when the range gave no IDs, then with an empty list.
			requestOverseaSymbolInfo(mHelper.getRequestOverseaDataParam().tsID, symbolIDList, null);
		} else {
			// Other types resolve keys through the DataManager; a row is redrawn only when its key
			// was missing and fetchSymbolKey produced one.
			for (int i = mSymbolDataEntry.mActiveStart; i <= mSymbolDataEntry.mActiveEnd; ++i) {
				SymbolKey key = mSymbolDataEntry.getSymbolKeyAt(i);
				String symbolID = mSymbolDataEntry.getSymbolIdAt(i);

				boolean needRefresh = false;

				if (null == key) {
					key = mSymbolDataEntry.fetchSymbolKey(symbolID);

					needRefresh = true;
				}

				if (null != key) {
					if (needRefresh) {
						refreshSymbolRow(symbolID);
					}
				}
			}
		}
	}

	public void refreshSymbolRow(String symbolID) {
		// Omits.OmitInt marks an ID that is not in the list; only a found index below the count
		// reaches setSearchIndex.
		int index = mSymbolDataEntry.indexOfSymbol(symbolID);

		if (index != Omits.OmitInt && index < mSymbolDataEntry.getSymbolCount()) {
			mHelper.setSearchIndex(index);
		}
	}
	
	public void setCode(String code) {
		mHelper.setCode(code);
	}
	
	public void setSymbolCode(String code) {
		mHelper.setSymbolCode(code);
	}

	public SymbolSearchPresenter getSearchPresenter() {
		return mHelper;
	}

	public void setSearchFlag(boolean searchFlag) {
		mHelper.setSearchToggle(searchFlag);
	}

	/**
	 * Does nothing when symbolInfo is null. The args list is positional: ID, symbol type value (0
	 * when the type is null), subtype, group, mode name, two empty strings, false, one empty
	 * string; the OpenSymbolRequest carries the same ID, types, group and mode.
	 */
	public void openSymbolDetail(String symbolID, StockDetail symbolInfo, String groupID) {
		if (null == mSymbolItemAction) {
			return;
		}

		if (null != symbolInfo) {
			List<Object> args = new ArrayList<>();
			args.add(symbolID);
			args.add(symbolInfo.getSymbolType() == null ? 0 : symbolInfo.getSymbolType().getValue());
			args.add(symbolInfo.getSubSymbolType());
			args.add(groupID);
			args.add(Mode.SymbolSummary.getName());
			args.add("");
			args.add("");
			args.add(false);
			args.add("");

			OpenSymbolRequest request = new OpenSymbolRequest();
			request.mSymbolID = symbolID;
			request.mST = symbolInfo.getSymbolType();
			request.mSST = symbolInfo.getSubSymbolType();
			request.mListID = groupID;
			request.mModeID = Mode.SymbolSummary.getName();

			request.mForceChangeMode = true;

			mSymbolItemAction.onOpenSymbolPage(args, request);
		}
	}

	/**
	 * Unlike openSymbolDetail, symbolInfo must be non-null because its code becomes the symbol ID;
	 * mInDayTradeOdd marks the request for the odd-lot page.
	 */
	public void openOddSymbolDetail(StockDetail symbolInfo, String groupID) {
		if (null == mSymbolItemAction) {
			return;
		}

		OpenSymbolRequest request = new OpenSymbolRequest();
		request.mSymbolID = symbolInfo.getCode();
		request.mST = symbolInfo.getSymbolType();
		request.mSST = symbolInfo.getSubSymbolType();
		request.mListID = groupID;
		request.mModeID = Mode.SymbolSummary.getName();

		request.mForceChangeMode = true;
		request.mInDayTradeOdd = true;

		mSymbolItemAction.onOpenOddSymbolPage(request);
	}

	public void closeSearchPage() {
		if (null == mSymbolItemAction) {
			return;
		}

		mSymbolItemAction.closeSearchPage();
	}

	/**
	 * The same object is unregistered again by release through clearTradeSearchCallback.
	 */
	public void setTradeSearchCallback(Object appSource) {
		mTradeSearchCallback = appSource;
		mHelper.addTradeSearchCallback(mTradeSearchCallback);
	}

	public void clearTradeSearchCallback(Object appSource) {
		mTradeSearchCallback = appSource;
		if (mHelper != null) {
			mHelper.removeTradeSearchCallback(mTradeSearchCallback);
		}
	}

	/**
	 * Order-box data getters delegate to the handler and return null when none was given.
	 */
	public IFutureContract getFutureContract(String subscribeID) {
		if (null != mOnTradeOrderBoxActionHandler) {
			return mOnTradeOrderBoxActionHandler.getFutureData(subscribeID);
		}

		return null;
	}

	public IOptionGroup getOptionInfo(String subscribeID, OptionKey key) {
		if (null != mOnTradeOrderBoxActionHandler) {
			return mOnTradeOrderBoxActionHandler.getOptionInfoData(subscribeID, key);
		}

		return null;
	}

	public IOptionMonthData getMonthOption(String subscribeID, String optionDate) {
		if (null != mOnTradeOrderBoxActionHandler) {
			return mOnTradeOrderBoxActionHandler.getMonthOptionData(subscribeID, optionDate);
		}

		return null;
	}

	public IOptionContract getFullOption(String subscribeID, boolean putCall) {
		if (null != mOnTradeOrderBoxActionHandler) {
			return mOnTradeOrderBoxActionHandler.getFullOptionData(subscribeID, putCall);
		}

		return null;
	}

	/**
	 * Box visibility and reset calls forward to the handler and do nothing without one.
	 */
	public void showFOTradeSelectBox(View parentView) {
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.showFOTradeSelectBox(parentView);
		}
	}

	public void hideFOTradeSelectBox(View parentView) {
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.hideFOTradeSelectBoxView(parentView);
		}
	}

	public void destroyTradeFutureInfo() {
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.destroyTradeFutureInfo();
		}
	}

	public void destroyTradeOptionInfo() {
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.destroyTradeOptionInfo();
		}
	}

	public void resetOrderBoxData() {
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.resetOrderBoxData();
		}
	}

	public void resetOptionMOrderBoxData(){
		if (null != mOnTradeOrderBoxActionHandler) {
			mOnTradeOrderBoxActionHandler.resetOptionMOrderBoxData();
		}
	}

	public void showProgress(){
		mHelper.setLoading(true);
	}

	public void updateTradeSearchBackBtnAndTitle(Pair2<Boolean,String> switchTradeMarket){
		if (mOnChangeGroupAction == null) {
			return;
		}

		mOnChangeGroupAction.updateTradeSearchBackBtnAndTitle(switchTradeMarket);
	}

	public void setFilterEnabled(boolean enable){
		mHelper.setFilterEnabled(enable);
	}

	public void resetSearchState() {
		mHelper.resetSearchState();
	}

	@Override
	public void onStrResult(TradeService sender, StrResult result, Object appObject) {

	}

	/**
	 * Only the service stored by the latest requestOverseaSymbolInfo is accepted, so replies to
	 * replaced requests are ignored.
	 */
	@Override
	public void onOverseaResult(TradeService sender, OverseaItemMapResult result) {
		if (sender == mTSInfoSvc) {
			handleOverseaItemMap(result.mOverseaItemMap);
		}
	}

	/**
	 * Merges oversea item info into the group list: items with a trade ID become SymbolDetail
	 * entries and redraw their row when visible, while items without one are removed; removals
	 * notify the presenter and reload the active range.
	 */
	protected void handleOverseaItemMap(Map<String, OverseaItem> overseaItemMap){
		if (null == overseaItemMap || overseaItemMap.size() == 0) {
			return;
		}

		boolean hasChanged = false;

		for (String symbolID : overseaItemMap.keySet()) {
			if (DjHelper.isEmpty(symbolID)) {
				continue;
			}

			OverseaItem overseaItem = overseaItemMap.get(symbolID);

			// Items without a trade ID cannot be traded and are dropped from the list
			if (DjHelper.isEmpty(overseaItem.tradeId)) {
				if (mSymbolDataEntry.getSymbolIDs().contains(symbolID)) {
					mSymbolDataEntry.removeSearchItem(symbolID);
					mSymbolDataEntry.getSymbolIDs().remove(symbolID);

					hasChanged = true;
				}

				continue;
			}

			// Stored under the requested ID, replacing the placeholder put there by
			// loadGroupSymbols.
			SymbolDetail symbolInfo = SymbolUtils.fromTradeInfo(overseaItem);

			mSymbolDataEntry.putSearchItem(symbolID, symbolInfo);

			int index = mSymbolDataEntry.indexOfSymbol(symbolID);

			// Only rows inside the active range are redrawn.
			if (mSymbolDataEntry.isInActiveRange(index)) {
				refreshSymbolRow(symbolID);
			}
		}

		// Removals shift the rows, so the active range is reloaded; an empty list turns the
		// search-loading state on.
		if (hasChanged) {
			mHelper.notifySymbolChanged();

			if(!mHelper.isVisible()){
				mHelper.setLoading(false);
				return;
			}

			// For Oversea this sends a new info request for the shifted range, whose reply returns
			// here through onOverseaResult.
			loadSymbolDetails();

			if (mSymbolDataEntry.getSymbolCount() == 0) {
				mHelper.setSearchLoading(true);
			} else {
				mHelper.setSearchLoading(false);
			}
		}

		// The spinner is turned off once the list reports no progress bar needed and left as it is
		// otherwise.
		boolean showProgress = mSymbolDataEntry.isProgressBarNeeded();
		logger.debug("showProgress:({})", showProgress);
		if(!showProgress){
			mHelper.setLoading(false);
		}

	}

	/**
	 * Routes by request object identity: the two search entries feed handleSymbolSearchResult, the
	 * check entry feeds handleCheckSymbolID, and any other appObject is ignored.
	 */
	@Override
	public void onSymbolSearchResult(TradeService sender, SymbolSearchResult result, Object appObject) {
		if (appObject == mOverseaSearchAllItemEntry || appObject == mOverseaSearchSymbolEntry) {
			logger.debug("onOverseaSearchSymbolResult, result.token={}, result.symbolSearchItemList.size()={}, result.error={}",
					result.token,
					result.symbolSearchItemList.size(),
					result.error);


			if(result != null){
				if (result.error == null) {
					handleSymbolSearchResult(result.token, result.symbolSearchItemList);
				} else {
					logger.error("onOverseaSearchSymbolResult, error={}({})", result.error.getMessage(), result.error.getCode());
				}
			}

			// Clearing the matched entry lets loadGroupSymbols send a new full listing and stops a
			// repeated reply with the same object from being handled again.
			if (appObject == mOverseaSearchAllItemEntry) {
				mOverseaSearchAllItemEntry = null;
			}

			if (appObject == mOverseaSearchSymbolEntry) {
				mOverseaSearchSymbolEntry = null;
			}
		} else if (appObject == mOverseaCheckSymbolEntry) {
			String validSymbolID = "";

			// An error, a null result or an empty list reports an empty ID, which
			// handleCheckSymbolID treats as not found.
			if (null == result
					|| null != result.error
					|| result.symbolSearchItemList.size() <= 0) {
				handleCheckSymbolID(validSymbolID);
			} else {
				OverseaItem item = result.symbolSearchItemList.get(0);

				if (null != item) {
					// The first item's xqId is preferred and its tradeId used only when xqId is
					// empty.
					if (!DjHelper.isEmpty(item.xqId)) {
						validSymbolID = item.xqId;
					} else {
						validSymbolID = item.tradeId;
					}

					handleCheckSymbolID(validSymbolID);
				}
			}

			mOverseaCheckSymbolEntry = null;
		}
	}

	/**
	 * Applies an oversea search reply to the group list or the keyword list, chosen by the token.
	 */
	private void handleSymbolSearchResult(String propertyType, List<OverseaItem> symbolSearchItemList){
		if(symbolSearchItemList == null){
			return;
		}

		Map<String, SymbolDetail> symbolDetailMap = SymbolUtils.toSymbolMapFromTrades(symbolSearchItemList);

		// An empty token means a full listing, otherwise a keyword search
		if(DjHelper.isEmpty(propertyType)){
			if (symbolDetailMap.size() > 0) {
				// refreshSymbolDataEntry clears the list and sets the IDs, so the map is set after
				// it.
				refreshSymbolDataEntry(symbolDetailMap);
				mSymbolDataEntry.setSymbolSearchItemMap(symbolDetailMap);
			} else {
				mSymbolDataEntry.clearAll();
			}

			// Redraws the initial active range for the new group contents.
			mHelper.refreshInitActiveRange();
		}else{
			boolean isExpectedResult = symbolDetailMap.size() > 0;

			if (isExpectedResult) {
				applySymbolSearchMap(symbolDetailMap);
			} else {
				mSymbolSearchDataEntry.clearAll();
			}

			// Search is enabled only when the keyword returned at least one item.
			mHelper.setSearchEnabled(isExpectedResult);
		}
	}

	/**
	 * Replaces the group IDs with the non-empty IDs taken from the map's values.
	 */
	private void refreshSymbolDataEntry(Map<String, SymbolDetail> symbolDetailMap) {
		if (symbolDetailMap == null) {
			return;
		}

		mSymbolDataEntry.clearAll();
		mSymbolDataEntry.setSymbolIDs(SymbolUtils.nonEmptySymbolIds(new ArrayList<>(symbolDetailMap.values())));
	}

	/**
	 * Also records the category as mSelectedGroupCategory, so handleGroupUpdate accepts updates
	 * for it.
	 */
	protected SymbolTree getGroupByTradeType(ProductType type) {
		if (mIsSymbolTradeStockEmg) {
			mSelectedGroupCategory = SymbolUtils.toEmgTradePageKind(type);
		} else {
			mSelectedGroupCategory = SymbolUtils.toTradePageKind(type);
		}

		return mSymbolSvc.getSymbolTree(mSelectedGroupCategory);
	}

	/**
	 * Same as getGroupByTradeType, but maps an exchange index; the chosen mapping follows
	 * mIsOverseaSymbolTradeSHSZ.
	 */
	protected SymbolTree getGroupByIndex(int index) {
		if (mIsOverseaSymbolTradeSHSZ) {
			mSelectedGroupCategory = SymbolUtils.toCnMarketTradeKind(index);
		} else {
			mSelectedGroupCategory = SymbolUtils.toMarketTradeKind(index);
		}

		return mSymbolSvc.getSymbolTree(mSelectedGroupCategory);
	}

	/**
	 * Applied only when the token equals mSymbolSearchToken; the response is handed to
	 * releaseSearch whether it was applied or not.
	 */
	public void onSymbolSearchResponse(SymbolSearchResponse response) {
		if (null == response) {
			return;
		}

		String searchType = response.getSearchToken();

		if (!DjHelper.isEmpty(searchType) && searchType.equals(mSymbolSearchToken)) {
			applySymbolSearchResponse(response);
		}

		forwardSymbolSearchResponse(response);
	}

	/**
	 * Applied only when the token equals mTradeSearchToken; the record is handed to addPosition in
	 * every case.
	 */
	public void onOrderRecord(OrderRecord record) {
		if (null == record) {
			return;
		}

		String searchType = record.getToken();

		if (!DjHelper.isEmpty(searchType) && searchType.equals(mTradeSearchToken)) {
			applyOrderRecord(record);
		}

		forwardOrderRecord(record);
	}

	private void forwardSymbolSearchResponse(SymbolSearchResponse response) {
		if (null != response) {
			mSymbolSvc.releaseSearch(response);
		}
	}

	private void forwardOrderRecord(OrderRecord record) {
		if (null != record) {
			mSymbolSvc.addPosition(record);
		}
	}

	/**
	 * Empty input leaves keyword mode: toggle off, filters back on and the host resets its title;
	 * otherwise filters stay disabled while the search runs.
	 */
	public void onKeywordSubmitted(String inputText){
		mHelper.clearSearchView();
		if(DjHelper.isEmpty(inputText)){
			mHelper.setSearchToggle(false);
			mHelper.setFilterEnabled(true);
			mSymbolItemAction.closeKeywordSearchChangeFullScreenTitleName();
		}else {
			mHelper.setFilterEnabled(false);
			searchByKeyword(inputText);
		}
	}

	/**
	 * Stores the keyword for the force-order listener, then routes by trade type: domestic trade
	 * types use the DataManager range search, Oversea the info-query service, and None or any
	 * other value the generic symbol search.
	 */
	private void searchByKeyword(String keyword) {
		if (DjHelper.isEmpty(keyword)) {
			return;
		}

		mKeyWordSearchToken = keyword;

		mHelper.setSearchToggle(true);

		switch (mTradeType) {
			case Stock:
			case EmgStock:
			case Future:
			case FutureM:
			case Option:
			case OptionM:
				searchTradeByKeyword(keyword);
				break;

			case Oversea:
				OverseaDataParam area = mHelper.getRequestOverseaDataParam();

				// Keeping the returned object lets onSymbolSearchResult accept only the reply to
				// this request.
				mOverseaSearchSymbolEntry =
						searchOverseaSymbols(area.tsID, area.exchList, keyword, mSearchSize);
				break;

			case None:
			default:
				searchSymbolByKeyword(keyword);
				break;
		}
	}

	private void searchSymbolByKeyword(String keyword) {
		if (DjHelper.isEmpty(keyword)) {
			return;
		}

		// The token is set before the request so the reply can match in onSymbolSearchResponse.
		mSymbolSearchToken = keyword;

		mSymbolSvc.setLimit(keyword, mSearchSize);
		mHelper.showSearchList();
	}

	/**
	 * Emerging-stock mode uses closeRange, others setRange, both with the service value of the
	 * trade type; replies arrive through onOrderRecord.
	 */
	private void searchTradeByKeyword(String keyword) {
		if (null == mTradeType) {
			return;
		}

		mTradeSearchToken = keyword;

		if (mIsSymbolTradeStockEmg) {
			mSymbolSvc.closeRange(keyword, mTradeType.getValueSvc(), mSearchSize);
		} else {
			mSymbolSvc.setRange(keyword, mTradeType.getValueSvc(), mSearchSize);
		}

		mHelper.showSearchList();
	}

	private void applySymbolSearchResponse(SymbolSearchResponse response) {
		if (response == null) {
			return;
		}

		if (response.hasResults()) {
			applySymbolSearchMap(SymbolUtils.toSymbolMap(response.getList()));
			// Runs after the list is rebuilt, so each new result ID gets a fetched key.
			fillSymbolSearchData();
		} else {
			mSymbolSearchDataEntry.clearAll();
		}

		mHelper.setSearchEnabled(response.hasResults());
	}

	private void fillSymbolSearchData() {
		// Keys are fetched for their effect on the search entry; the returned keys are not kept
		// here.
		for (String symbolID : mSymbolSearchDataEntry.getSymbolIDs()) {
			mSymbolSearchDataEntry.fetchSymbolKey(symbolID);
		}
	}

	private void applyOrderRecord(OrderRecord record) {
		if (null == record) {
			return;
		}

		// Unlike applySymbolSearchResponse, no keys are fetched for order-record results.
		if (record.hasResults()) {
			applySymbolSearchMap(SymbolUtils.toSymbolMap(record.getList()));
		} else {
			mSymbolSearchDataEntry.clearAll();
		}

		mHelper.setSearchEnabled(record.hasResults());
	}

	private void applySymbolSearchMap(Map<String, SymbolDetail> symbolSearchMap){
		if (symbolSearchMap == null) {
			return;
		}

		// The listener sees the map before the search list is replaced; the IDs then come from the
		// map's keys.
		if(mOnForceOrderListener != null){
			mOnForceOrderListener.getKeywordSearchSymbolIds(mKeyWordSearchToken, symbolSearchMap);
		}

		mSymbolSearchDataEntry.clearAll();
		mSymbolSearchDataEntry.setSymbolIDs(SymbolUtils.keysOf(symbolSearchMap));
		mSymbolSearchDataEntry.setSymbolSearchItemMap(symbolSearchMap);
	}

	protected void setGroupID(String id) {
		mGroupID = id;
	}

	/**
	 * Returns true when the group list was built or the group has no rows, and false for an empty
	 * group ID, an unmapped category or an unknown group. For OVERSEASYMBOL it returns true while
	 * a full listing is in flight, otherwise starts one and returns false, and the list fills
	 * later through onSymbolSearchResult.
	 */
	public boolean loadGroupSymbols() {
		if (DjHelper.isEmpty(mGroupID)) {
			return false;
		}

		if(!mGroupID.equals("OVERSEASYMBOL")){
			mQuoteSymbolIDList.clear();

			DataCategory category = null;

			if (mTradeType == ProductType.Oversea) {
				if (mIsOverseaSymbolTradeSHSZ) {
					// The first exchange code is parsed with Integer.valueOf, so exchList must be
					// non-empty and numeric; a first entry of "5" maps index 5.
					category = SymbolUtils.toCnMarketTradeKind(Integer.valueOf(mHelper.getRequestOverseaDataParam().exchList.get(0)));
				} else {
					category = SymbolUtils.toMarketTradeKind(Integer.valueOf(mHelper.getRequestOverseaDataParam().exchList.get(0)));
				}
			} else {
				if (mIsSymbolTradeStockEmg) {
					category = SymbolUtils.toEmgTradePageKind(mTradeType);
				} else {
					category = SymbolUtils.toTradePageKind(mTradeType);
				}
			}

			if(category == null){
				return false;
			}

			// Loads the group's rows into mQuoteSymbolIDList; a null symbol group afterwards means
			// the group was not found.
			mQuoteSymbolIDList.getRowsFor(category, mGroupID);

			if(mQuoteSymbolIDList.getSymbolGroup() == null){
				return false;
			}

			// A found group without rows still counts as loaded.
			if(mQuoteSymbolIDList.getRows() == null || mQuoteSymbolIDList.getRows().isEmpty()){
				return true;
			}

			mHelper.setSearchLoading(false);

			mSymbolDataEntry.clearAll();

			// Takes the first element of each row pair, skipping empty ones.
			List<String> symbolIDList = SymbolUtils.nonEmptyFirsts(mQuoteSymbolIDList.getRows());
			mSymbolDataEntry.IsNeedVerifyTrade = mQuoteSymbolIDList.getSymbolGroup().isNeedVerifyTrade();

			// When the group needs trade verification, prepareCheckSymbolIds drops untradeable or
			// invalid IDs from the first 75 before the list is set.
			if (mSymbolDataEntry.IsNeedVerifyTrade) {
				mSymbolDataEntry.setSymbolIDs(prepareCheckSymbolIds(mQuoteSymbolIDList.getRows()));
			} else {
				mSymbolDataEntry.setSymbolIDs(symbolIDList);
			}

			// Oversea rows get a detail built from the ID alone until handleOverseaItemMap
			// replaces it.
			if (mTradeType == ProductType.Oversea) {
				for (String symbolID : symbolIDList) {
					mSymbolDataEntry.putSearchItem(symbolID, SymbolUtils.fromSymbol(symbolID));
				}
			}

			// A given list overrides the IDs set above; "A,B" becomes [A, B] with no trimming,
			// while placeholders already put stay in place.
			if(mGivenSymbolIDList != null && !mGivenSymbolIDList.equals("")){
				List<String> givenSymbolIDList = new ArrayList<>();
				String[] tempSymbolIDList = mGivenSymbolIDList.split(",");
				for (String symbolID:tempSymbolIDList) {
					givenSymbolIDList.add(symbolID);
				}
				mSymbolDataEntry.setSymbolIDs(givenSymbolIDList);
			}

			return true;
		}else {
			// A full listing already in flight counts as success, which avoids sending a second
			// one.
			if(mOverseaSearchAllItemEntry != null && mSymbolDataEntry.getSymbolCount() >= 0){
				return true;
			}

			OverseaDataParam area = mHelper.getRequestOverseaDataParam();

			if(area != null){
				logger.debug("createSymbolItemListWithCategory, area.name={}, area.exch.size={}, isTradeOnly={}, symbolID={}, tsID={}, count={}",
						mHelper.getRequestOverseaDataParam().areaName,
						mHelper.getRequestOverseaDataParam().exchList.size(),
						mHelper.getRequestOverseaDataParam().isTradeOnly,
						mHelper.getRequestOverseaDataParam().symbolID,
						mHelper.getRequestOverseaDataParam().tsID,
						mHelper.getRequestOverseaDataParam().count);

				// An empty keyword with count -1 asks for every item of the area's exchanges.
				mOverseaSearchAllItemEntry =
						searchOverseaSymbols(area.tsID, area.exchList, "", -1);
			}
		}

		return false;
	}

	/**
	 * Sends a search to the info-query service of tsID and returns a fresh object that tags the
	 * reply; with no exchanges it sends nothing and returns null. Count 100 is sent as "100".
	 */
	public Object searchOverseaSymbols(String tsID, List<String> exchList, String symbolID, int count) {
	    if(exchList != null && exchList.size() > 0){
            String countInString = String.valueOf(count);

            // A negative count requests all items
            if(count < 0){
                countInString = "";
            }

            // The service is looked up on each call from the trade manager for tsID.
            TradeService service =
                    (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(tsID).getService(SubSvcType.InfoQuery);

            Object appSource = new Object();
            service.requestSymbolSearch(exchList, symbolID, countInString, this, appSource);
            mHelper.showSearchList();
            return appSource;
        }

        return null;
	}

	/**
	 * The stored object routes the reply to the check branch of onSymbolSearchResult.
	 */
	public void checkOverseaSymbol(String tsID, List<String> exchList, String symbolID, int count) {
		mOverseaCheckSymbolEntry = requestOverseaCheck(tsID, exchList, symbolID, count);
	}

	/**
	 * Like searchOverseaSymbols, but it uses the async request, does not show the list, and turns
	 * a negative count into "1" so one match is asked for.
	 */
	private Object requestOverseaCheck(String tsID, List<String> exchList, String symbolID, int count) {
		if(exchList != null && exchList.size() > 0){
			String countInString = String.valueOf(count);

			if(count < 0){
				countInString = "1";
			}

			TradeService service =
					(TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(tsID).getService(SubSvcType.InfoQuery);

			Object appSource = new Object();
			service.requestSymbolSearchAsync(exchList, symbolID, countInString, this, appSource);
			return appSource;
		}

		return null;
	}

	@Override
	public void onInfoResult(TradeService sender, MarginInfoResult result) {

	}

	@Override
	public void onLotSizeResult(TradeService sender, PairLotSizeResult result) {

	}

	/**
	 * Only removes the pending DataManager request for the category; nothing is stored here.
	 */
	public void setGroupCategory(DataCategory category) {
		mSymbolSvc.removeRequest(category);
	}

	public void handleWebApiResponse(Object source) {
		if(source == null){
			return;
		}

		// source must be a Pair2 of success flag and group ID; any other type fails the cast.
		Pair2<Boolean, String> groupResult = (Pair2<Boolean, String>) source;
		boolean isSuccess = groupResult.first;
		String groupId = groupResult.second;

		updateGroupSuccess(groupId, isSuccess);
	}

	/**
	 * Matches the ID against fixed group names; an unknown ID only marks the response ready.
	 * Example: ("GROUPCATEGORY_SELECTFUTURE", false) sets mIsRequestFutureGroupSuccess to false.
	 */
	private void updateGroupSuccess(String groupId, boolean updateSuccess) {

		mIsWebAPIResponseReady = true;

		if (groupId.equals("GROUPCATEGORY_TRADESTOCK")) {
			mIsRequestStockGroupSuccess = updateSuccess;
		} else if (groupId.equals("GROUPCATEGORY_SELECTFUTURE")) {
			mIsRequestFutureGroupSuccess = updateSuccess;
		} else if (groupId.equals("GROUPCATEGORY_SELECTOPTION")) {
			mIsRequestOptionGroupSuccess = updateSuccess;
		} else if (groupId.equals("GROUPCATEGORY_TRADEEMG")) {
			mIsRequestEmergeGroupSuccess = updateSuccess;
		} else if (groupId.equals("PORTFOLIO")) {
			mIsRequestSearch = true;
		} else if (groupId.equals("GROUPCATEGORY_SYMBOLSEARCH")) {
			mIsRequestSymbolSearch = true;
		}
	}

	public void handleGroupUpdate(String groupId) {
		DataCategory groupCategory = mSymbolSvc.getRequestKey(groupId);

		// Updates for categories other than the last selected one are ignored.
		if (groupCategory != mSelectedGroupCategory) {
			return;
		}

		logger.debug("handleGroupUpdate, category={}", groupCategory);
		mIsGroupUpdateReady = true;
		refreshGroupIfReady(groupId);
	}

	/**
	 * The flag is lowered after the redraw, so each accepted update triggers one handleDataUpdate.
	 */
	private void refreshGroupIfReady(String groupId) {
		if (!mIsGroupUpdateReady) {
			return;
		}

		DataCategory groupCategory = mSymbolSvc.getRequestKey(groupId);

		mHelper.setHandleUpdateHashCode(groupId);

		mHelper.handleDataUpdate(groupCategory);

		mIsGroupUpdateReady = false;
	}

	public void refreshActiveRange() {
		mHelper.refreshInitActiveRange();
	}

	public void handleVerifiedSymbols(Object source) {
		if(source == null){
			return;
		}

		// source must be a Pair2 of two comma-separated ID lists; split always yields at least one
		// element, so index 0 exists.
		Pair2<String, String> verifiedSymbols = (Pair2<String, String>) source;

		String[] verifiedSignal = verifiedSymbols.second.split(",");
		String[] verifiedSymbolIDList = verifiedSymbols.first.split(",");
		String prevSelectedID = "";
		String actualSelectedID = "";

		boolean isEmergeMode = mSymbolDataEntry.IsNeedVerifyTrade;

		// A non-empty first entry in the second list has its keys reloaded; in verify mode that ID
		// is then dropped from the group list and the method stops.
		if (!DjHelper.isEmpty(verifiedSignal[0])) {
			actualSelectedID = verifiedSignal[0];
			removeSymbols(verifiedSignal);

			if (isEmergeMode) {
				mSymbolDataEntry.getSymbolIDs().remove(actualSelectedID);
				mHelper.notifySymbolChanged();
				return;
			}
		}

		// In verify mode the first ID of the first list stays only if its cached info is tradeable
		// and valid; without cached info it stays.
		if (isEmergeMode) {
			prevSelectedID = verifiedSymbolIDList[0];

			removeSymbols(verifiedSymbolIDList);

			StockDetail symbol = mSymbolDataEntry.getSymbolRelatedInfo(prevSelectedID);

			if (symbol != null) {
				boolean isStockValid = TradeUtil.isTradeableSymbol(symbol) && symbol.isValid();

				if (!isStockValid) {
					mSymbolDataEntry.getSymbolIDs().remove(prevSelectedID);
					mHelper.notifySymbolChanged();
					return;
				}
			}
		}

		// This runs a second time on the same list in verify mode, so those keys are asked to
		// reload twice.
		boolean needToUpdate = removeSymbols(verifiedSymbolIDList);

		if (needToUpdate) {
			// Redraws by the first ID, the only one removeSymbols reports on.
			refreshSymbolRow(verifiedSymbolIDList[0]);
		}

		if (mTradeType == ProductType.Stock || mTradeType == ProductType.EmgStock) {
		}
	}

	/**
	 * Empty keywords are ignored here and in setKeywordAndType; setOrderKeyword passes any value
	 * through.
	 */
	public void setKeyword(String keyword) {
		if(DjHelper.isEmpty(keyword)){
			return;
		}

		mHelper.setKeyword(keyword);
	}

	public void setKeywordAndType(String keyword, String tabType) {
		if(DjHelper.isEmpty(keyword) || DjHelper.isEmpty(tabType)){
			return;
		}

		mHelper.setKeywordAndType(keyword, tabType);
	}

	public void setOrderKeyword(String keyword) {
		mHelper.setOrderKeyword(keyword);
	}

	/**
	 * Has the symbol info behind the data and search keys of each ID reloaded. It returns true only when the first ID sits
	 * in the active, visible range, so only that row needs a redraw.
	 */
	protected boolean removeSymbols(String[] verifiedSymbolIDList){
		// A released controller, with its list nulled, reports no change.
		if (verifiedSymbolIDList == null || verifiedSymbolIDList.length == 0 || mSymbolDataEntry == null) {
			return false;
		}

		boolean topicChanged = false;

		for (int i = 0; i < verifiedSymbolIDList.length; ++i) {
			String symbolID = verifiedSymbolIDList[i];

			int index = mSymbolDataEntry.indexOfSymbol(symbolID);

			// Only index 0 affects the result; the other IDs are reloaded but never trigger a
			// redraw.
			if (mSymbolDataEntry.isInActiveRange(index)) {
				if(i == 0){
					topicChanged = true;
				}
			}

			SymbolKey symbolKey = mSymbolDataEntry.getSymbolKey(symbolID);

			// A key is refreshed only when it matches the ID, checked separately in each of the
			// two lists.
			if (null != symbolKey && symbolKey.matches(symbolID)) {
				symbolKey.refresh();
			}

			SymbolKey symbolSearchKey = mSymbolSearchDataEntry.getSymbolKey(symbolID);

			if (null != symbolSearchKey && symbolSearchKey.matches(symbolID)) {
				symbolSearchKey.refresh();
			}
		}

		return topicChanged;
	}

	public void relateSymbolGroup(String groupID){
		mRelateSymbolGroupListener.onRelateSymbolGroupId(groupID);
	}

	public ConcurrentHashMap<String, SymbolTree> getSymbolRequests(){
		return mSymbolSvc.getRequestMap();
	}

	/**
	 * Starts the force-order check: a cached key seeds mForceOrderSymbolInfo and is released at
	 * once, then a fresh info request goes out. With no cached key and nothing pending, the field
	 * stays null and the info callback returns early.
	 */
	public void checkForceOrderSymbol(String inputString) {
		if(DjHelper.isEmpty(inputString)){
			return;
		}

		SymbolKey key = mSymbolSvc.getSymbolKey(inputString);
		if(key != null){
			mForceOrderSymbolInfo = key.getSymbolInfo();

			mSymbolSvc.releaseSymbolKey(key);
		}

		// Locale.US keeps the upper-casing independent of the device locale, so "abc" always
		// becomes "ABC".
		SymbolInfoWrapper.getInstance()
				.requestSymbolInfo(inputString.toUpperCase(Locale.US),
						createForceOrderRequestSymbolInfoCallBack());
	}

	private SymbolInfoCallback createForceOrderRequestSymbolInfoCallBack() {
		// Meets handleCheckSymbolID through mForceOrderParamTripleCache: if the check result was
		// held first, this reply finishes the check; if this reply comes first, it only stores the
		// detail for the check to use.
		return new SymbolInfoCallback() {
			@Override
			public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfoData) {
				if (mForceOrderSymbolInfo == null) {
					logger.info("DJSymbolSearchController_createForceOrderRequestSymbolInfoCallBack_onSymbolInfoReady：已經處理過清掉資料了");
					return;
				}

				mForceOrderSymbolInfo = symbolInfoData.getDetail();

				if (mForceOrderParamTripleCache == null) {
					logger.info("DJSymbolSearchController_createForceOrderRequestSymbolInfoCallBack_onSymbolInfoReady：CheckSymbol還沒回來過 等回來再處理");
				} else {
					// A valid symbol reports the typed keyword as the result; otherwise an empty
					// result is reported.
					if (mForceOrderSymbolInfo.isValid()) {
						sendCheckSymbolSupportDataUpdate(mForceOrderSymbolInfo, mForceOrderParamTripleCache);
					} else {
						sendCheckSymbolUnsupportedDataUpdate(mForceOrderParamTripleCache);
					}
				}
			}

			@Override
			public void onSymbolInfoError(String symbolID, String errorCode, String errorMessage) {
				logger.error("DJSymbolSearchController_createForceOrderRequestSymbolInfoCallBack_onSymbolInfoError：SymbolID = {} ErrorCode = {} ErrorMessage = {}",
						symbolID, errorCode, errorMessage);

				// Nulling the info makes a later empty check result report empty rather than wait.
				mForceOrderSymbolInfo = null;

				if (mForceOrderParamTripleCache == null) {
					return;
				}

				sendCheckSymbolUnsupportedDataUpdate(mForceOrderParamTripleCache);
			}
		};
	}

	/**
	 * Reports mForceOrderUserKeyToken as the found ID, which re-enters handleCheckSymbolID;
	 * paramTriple is only checked for null.
	 */
	private void sendCheckSymbolSupportDataUpdate(StockDetail symbolInfo, Triple<String, ProductType, String> paramTriple) {
		if (symbolInfo == null) {
			logger.error("sendCheckSymbolSupportDataUpdate：SymbolInfo為Null");
			return;
		}

		if (paramTriple == null) {
			logger.error("sendCheckSymbolSupportDataUpdate：ParamTriple為Null");
			return;
		}

		handleCheckSymbolID(mForceOrderUserKeyToken);
	}

	private void sendCheckSymbolUnsupportedDataUpdate(Triple<String, ProductType, String> paramTriple) {
		if (paramTriple == null) {
			logger.error("sendCheckSymbolUnsupportedDataUpdate：ParamTriple為Null");
			return;
		}

		// Cleared first so the nested handleCheckSymbolID("") finds no info and reports an empty
		// ID instead of holding it again.
		mForceOrderSymbolInfo = null;
		handleCheckSymbolID("");
	}

	public void checkHoldingInfo(SymbolNode symbolNode) {
		mOnHoldingInfoHandler.checkHoldingInfo(symbolNode);
	}

	/**
	 * Ends the force-order check. A non-empty result goes to the presenter at once. An empty
	 * result is held when the info has no market type yet, or with valid info is replaced by the
	 * typed keyword through a nested call with the special flag set; otherwise an empty ID is
	 * sent. Every path but the hold clears all force-order state.
	 */
	public void handleCheckSymbolID(String resultSymbolID) {
		String requestKeyword = mForceOrderUserKeyToken;
		ProductType tradeType = mTradeType;

		// Captured before the fields are cleared at the end, so a held request keeps the keyword
		// and trade type.
		Triple<String, ProductType, String> requestParam =
				new Triple<>(resultSymbolID, tradeType, requestKeyword);

		logger.debug("handleCheckSymbolID, resultSymbolID={}, requestKeyword={}, tradeType={}",
				resultSymbolID, requestKeyword, tradeType);

		if (!DjHelper.isEmpty(resultSymbolID)) {
			if(mForceOrderSpecialCase){
				mHelper.setSymbolAndFlag(resultSymbolID, true);
			}else{
				mHelper.setSymbolAndFlag(resultSymbolID, false);
			}
		} else {
			mForceOrderSpecialCase = false;

			boolean maybeSuspend = false;

			if (mForceOrderSymbolInfo != null) {
				// Symbol info not loaded yet: keep the request until the info callback arrives
				if (!mForceOrderSymbolInfo.hasMarketType()) {
					mForceOrderParamTripleCache = requestParam;
					return;
				}

				maybeSuspend = mForceOrderSymbolInfo.isValid();
			}

			if (maybeSuspend) {
				mForceOrderSpecialCase = true;
				sendCheckSymbolSupportDataUpdate(mForceOrderSymbolInfo, requestParam);
			} else {
				mHelper.setSymbolAndFlag(resultSymbolID, false);
			}
		}

		logger.debug("handleCheckSymbolID clear data");
		// Clearing here also makes a later info callback find mForceOrderSymbolInfo null and
		// return early.
		mForceOrderUserKeyToken = "";
		mForceOrderSymbolInfo = null;
		mForceOrderParamTripleCache = null;
		mForceOrderSpecialCase = false;
		mKeyWordSearchToken = "";
	}

	/**
	 * Must be set before the check so handleCheckSymbolID has the typed keyword to report.
	 */
	public void setForceOrderKeyword(String keyWord) {
		mForceOrderUserKeyToken = keyWord;
		mHelper.setForceOrderKeyword(keyWord);
	}

	public void setOnForceOrderListener(KeywordSearchListener onForceOrderListener) {
		mOnForceOrderListener = onForceOrderListener;
	}

	/**
	 * For Oversea it requests info for the first 75 IDs and returns every ID, removals happening
	 * later in handleOverseaItemMap. Other types drop IDs among the first 75 whose loaded info is
	 * untradeable or invalid: 100 IDs with 3 invalid in the first 75 give 97. IDs without loaded
	 * info are kept.
	 */
	private List<String> prepareCheckSymbolIds(List<Pair2<String, String>> symbolIDList) {
		List<String> resultList = new ArrayList<>();
		List<String> universalSymbolIDList = SymbolUtils.nonEmptyFirsts(symbolIDList);

		int count = universalSymbolIDList.size();

		// Only the first 75 symbols are checked
		if (universalSymbolIDList.size() >= 75) {
			count = 75;
		} else {
			count = universalSymbolIDList.size();
		}

		if (mTradeType == ProductType.Oversea) {
			List<String> frontSymbols = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				frontSymbols.add(universalSymbolIDList.get(i));
			}

			requestOverseaSymbolInfo(mHelper.getRequestOverseaDataParam().tsID, frontSymbols, null);
		} else {
			for (int i = 0; i < count; i++) {
				String universalID = universalSymbolIDList.get(i);
				SymbolKey symbolKey = mSymbolDataEntry.fetchSymbolKey(universalID);

				if (symbolKey != null) {
					StockDetail symbolInfo = symbolKey.getSymbolInfo();

					if (null != symbolInfo && symbolInfo.hasMarketType()) {
						boolean isTradable = false;

						isTradable = TradeUtil.isTradeableSymbol(symbolInfo);

						if (!isTradable || !symbolInfo.isValid()) {
							resultList.add(universalSymbolIDList.get(i));
						}
					}
				}
			}

			for (String symbolID : resultList) {
				// remove(Object) drops the first occurrence of each failing ID.
				universalSymbolIDList.remove(symbolID);
			}
		}

		return universalSymbolIDList;
	}

	/**
	 * Non-empty xqIdList wins and tradeIdList is used only otherwise, with empty strings skipped
	 * in both.
	 */
	private void requestOverseaSymbolInfo(String tsID, List<String> xqIdList, List<String> tradeIdList) {
		List<String> xqIdList1 = new ArrayList<>();
		List<String> tradeIdList1 = new ArrayList<>();

		if (null != xqIdList && xqIdList.size() > 0) {
			for (String xqID : xqIdList) {
				if (DjHelper.isEmpty(xqID)) {
					continue;
				}

				xqIdList1.add(xqID);
			}
		} else if (null != tradeIdList && tradeIdList.size() > 0) {
			for (String tradeID : tradeIdList) {
				if (DjHelper.isEmpty(tradeID)) {
					continue;
				}

				tradeIdList1.add(tradeID);
			}
		}

		// Storing the service makes onOverseaResult accept only this request's replies, replacing
		// any earlier one.
		mTSInfoSvc =
				(TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(tsID).getService(SubSvcType.InfoQuery);

		Object appSource = new Object();
		mTSInfoSvc.requestSymbolList(xqIdList1, tradeIdList1, this, appSource);
	}

}

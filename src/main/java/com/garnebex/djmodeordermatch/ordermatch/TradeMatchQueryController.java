/*
 * Runs a trade match query screen. It keeps one filter map per account type (stock, future, sub)
 * and picks the active one from the account selected in the toolbar. It passes that map, a title
 * template id and the account to an OrderMatchView, which loads and shows the match list. The
 * lifecycle hooks subscribe and unsubscribe match counts for every toolbar account. Count and
 * connection-status callbacks drive the unread badges, the net-fail state and resubscription.
 * Account switches, summary/detail toggles and filter picks from the settings popup all pass
 * through resolveFilterMap, updateTitle and updateQueryCondition, so the list, title and condition
 * text stay in step. mSelectedAcc is shared by most methods, and initViews must run first because
 * it creates the toolbar and the list controller.
 */
package com.garnebex.djmodeordermatch.ordermatch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.callbacks.MemoryCallbacks;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.callback.PlainListenerRegistry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.count.CountListener;
import com.garnebex.djcoretrade.dataagent.query.MatchQueryAttr;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.query.TradeQueryBaseController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.quote.FilterSymbolResultView;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.SymbolFilterView;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldOptionView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.h.PopupView.PopupAlignment;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.AppResources.DrawableRes;
import com.garnebex.djmodeordermatch.AppResources.IdRes;
import com.garnebex.djmodeordermatch.AppResources.LayoutRes;
import com.garnebex.djmodeordermatch.AppResources.StringRes;
import com.garnebex.djmodeordermatch.TradeSettingView;
import com.garnebex.djmodeordermatch.TradeSettingView.TradeSettingListener;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchTradeDataAdapter;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchView;
import com.garnebex.djmodeordermatch.ordermatch.view.TradeMatchQueryFutSubTotalView;
import com.garnebex.djmodeordermatch.ordermatch.view.TradeMatchQuerySubTotalView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the listener for several sources at once: it is added to PlainListenerRegistry in
 * onCreate, added as a connection-status callback in onStart and removed in onDestroy, passed as
 * the count listener for each account subscription, and set as the toolbar, init-finished and
 * model-update listener in initViews.
 */
public class TradeMatchQueryController extends TradeQueryBaseController implements PlainListenerRegistry.PlainListener,
																CountListener,
																SpotConnectionManager.StatusChangeListener,
																TradeQueryToolbarView.ButtonClickListener,
																QuoteBaseView.OnInitFinishedListener,
																OrderMatchView.ModelDataUpdateListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeMatchQueryController.class);
		
	/**
	 * buildTitleId joins one of these base ids with a suffix, e.g. "TRADEQUERYMATCH" + "_SUM"
	 * gives "TRADEQUERYMATCH_SUM". These fields are static and not final, so assigning one changes
	 * the ids for every instance.
	 */
	protected static String TITLEID_TRADEQUERYMATCH_STK = "TRADEQUERYMATCH";
	protected static String TITLEID_TRADEQUERYMATCH_FUT = "TRADEQUERYMATCH_FUT";
	protected static String TITLEID_TRADEQUERYMATCH_SUB = "TRADEQUERYMATCH_SUB";
	protected static String FILTER_TYPE_SUM = "_SUM";
	protected static String FILTER_TYPE_DETAIL = "_DETAIL";
	/**
	 * Field schema used to resolve a field id into its display definition when the column chooser
	 * is built in onSettingClick.
	 */
	protected FieldTableLoader mEntryFieldConfig;
	/**
	 * Assigned from AppObjectStore in initViews, but isFilterEnabled replaces it with
	 * TitleTableManager.loadQuoteTitleTable() each time it runs, so the column chooser and
	 * onSubmitClick use whichever table was assigned last.
	 */
	protected TitleTableManager mEntryTitleConfig;
	
	protected TradeMatchQuerySubTotalView mTradeMatchQuerySubTotalView;
	protected TradeMatchQueryFutSubTotalView mTradeMatchQueryFutSubTotalView;
	
	/**
	 * Created in initViews; onStop, onStatusChange, syncSelectedAccount, reSubscribeAll and
	 * updateSymbolFilterData dereference it directly, so they must only run after initViews.
	 */
	protected OrderMatchView mTradeMatchQueryListViewController;
	/**
	 * Replaced on every attachView call; the previous instance's click listener is cleared first.
	 */
	protected TradeSettingView mTOQSettingView;
	protected TradeQueryToolbarView mTQToolbar;
	private SymbolFilterView mSymbolFilterView;
	protected TradeManagerService mTradeManagerSvc;
	protected TradeAccount mSelectedAcc;
	/**
	 * Current title template id; updateTitle only requests new data when a freshly built id
	 * differs from this one, ignoring case.
	 */
	protected String         mTitleId;
	/**
	 * One map per account type. getFilterByAccountType returns these live references, so callers
	 * that put into or remove from the returned map change the stored filters directly.
	 */
	protected LinkedHashMap<String, String> mStockFilterMap = new LinkedHashMap<String, String>();
	protected LinkedHashMap<String, String> mFutureFilterMap = new LinkedHashMap<String, String>();
	protected LinkedHashMap<String, String> mSubFilterMap = new LinkedHashMap<String, String>();

	protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;
	protected String mStrLang;
	protected String mStrAppName;
	protected View mQueryCondictionLayout;
	protected TextView mQueryCondition;
	/**
	 * Persisted through saveFilterTypeSum and read back in loadFilterMaps; it also selects the
	 * _SUM or _DETAIL title suffix and the model id used for filters.
	 */
	protected SummaryMode mFilterTypeSum = SummaryMode.Sum;
	/**
	 * Set when the connection keeps failing while the screen is hidden; onStart then resubscribes
	 * everything and clears it through reSubscribeAll.
	 */
	protected boolean mNeedRestartService;
	/**
	 * Row key of an account to select on the next applyDisplayAidRid; an empty string means no
	 * request is pending.
	 */
	protected String mMsnReportViewAidRidKey = "";
	/**
	 * True between onStart and onStop; count refreshes and immediate resubscription only happen
	 * while this is set.
	 */
	protected boolean mVisible;
	protected AccountType mAccountType = AccountType.None;
	
	/**
	 * Only stores the type; initViews reads it to configure the toolbar and to look up the last
	 * active account, so a value set after initViews has run reaches neither.
	 */
	public void setAccountType(AccountType type)
	{
		mAccountType = type;
	}

	public TradeMatchQueryController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void attachView(View view)
	{

		// Without a selected account there is no filter model to bind, so no popup is shown.
		if (mSelectedAcc == null)
			return;

		PopupView popWindow = new PopupView(mContext);

		// release listener
		if(mTOQSettingView != null)
			mTOQSettingView.setOnItemClickListener(null);
		
		// Load setting view
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup content = (ViewGroup)mInflater.inflate(LayoutRes.trade_setting_view_container, null);
		popWindow.setContentView(content);
		popWindow.setFocusable(false);

		// The popup is shown before the setting view inside it is bound; the view is looked up in
		// the inflated content, so the order does not affect the lookup.
		popWindow.show(view, true, PopupAlignment.ALIGN_CENTER);

		// set property
        LinkedHashMap<String, String> filterMap = getFilterByAccountType();
        // The model id depends on the filter type, the account and the current summary mode, so
        // switching between Sum and Detail can select a different filter model.
        String modelId = TradeUtil.getModelIdByType(getTradeFilterType(), mSelectedAcc, mFilterTypeSum);

		mTOQSettingView = (TradeSettingView) content.findViewById(IdRes.trade_setting_view);
		mTOQSettingView.bindFilterData(mSelectedAcc, modelId, getTradeFilterType(), filterMap);
		// Marks the tab that matches the current summary or detail mode.
		mTOQSettingView.updateTabState(true, mFilterTypeSum);

		// set listener
		mTOQSettingView.setOnItemClickListener(new SettingPopupListener(popWindow,this));
	}

	/**
	 * Runs when the toolbar's account choice changes. It resubscribes counts for all accounts,
	 * carries the non-symbol filters of the old account type over to the new type, then rebinds
	 * the list, title, condition text and symbol filter.
	 */
	@Override
	public void onButtonClick()
	{		
		setAllAccountsSubscribed(true);
		TradeAccount acc=this.mTQToolbar.getSelectedAccount();
		// Captured before mSelectedAcc changes, so it is the live map of the previous account
		// type.
		LinkedHashMap<String, String> oldFilterMap = getFilterByAccountType();

		// A change of account type (or a first selection) logs a page view through doQuery; the
		// same account object that is already logged in ends the call with nothing changed. Any
		// other case, such as another account of the same type, falls through to the full rebind.
		if(acc!=null&&(mSelectedAcc == null ||
				acc.getAccType() != mSelectedAcc.getAccType())){
			mSelectedAcc = acc;
			doQuery();
		}else if (mSelectedAcc != null && acc != null&&mSelectedAcc==acc&&mSelectedAcc.getLoginState()== LoginState.LOGINED){
			return;
		}
		// Drop the symbol filter, then carry the remaining filters over to the new account
		if(oldFilterMap!=null){
			// Because oldFilterMap is the stored map itself, this also removes the symbol filter
			// from the previous account type's saved filters.
			oldFilterMap.remove(mFilterSymbolKey);
		}
		// Clear symbol filter when account type changed
		if(mSymbolFilterView != null && mSymbolFilterView.getVisibility() == View.VISIBLE) {
			mSymbolFilterView.clearFilter();
		}
		
		
		// Re-reads the toolbar and replaces the assignment made in the first branch, so both paths
		// continue with the same account.
		mSelectedAcc = mTQToolbar.getSelectedAccount();
		LinkedHashMap<String, String> newFilterMap = getFilterByAccountType();
		// Each key of the new type's map takes the old value when that value is non-empty. For
		// example, old {side=B} and new {side=, date=T} give {side=B, date=T}. When the type has
		// not changed, both maps are the same object and this loop leaves it unchanged.
		if(oldFilterMap!=null && newFilterMap != null){
			Iterator<String> keys=newFilterMap.keySet().iterator();
			
			while (keys.hasNext()) {
				String key=keys.next();
				String oldMap=oldFilterMap.get(key);
				if(!DjHelper.isNullOrEmpty(oldMap))
					newFilterMap.put(key, oldMap);
				
			}
		}
		
		if(mSelectedAcc==null)
		{
			// A null account still goes to the list so that it drops its previous account before
			// showing the login prompt.
			mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);	
			mTradeMatchQueryListViewController.showNotLoginView();
		}
		else
		{
			// resolveFilterMap fills in the model's defaults and can persist the result;
			// setFilterMap then stores the returned map back in the slot for this account type.
			LinkedHashMap<String, String> filterMap = resolveFilterMap(getFilterKey(mSelectedAcc.getAccType()), mSelectedAcc, newFilterMap);
			setFilterMap(mSelectedAcc.getAccType(), filterMap);
	
				mTradeMatchQueryListViewController.setQueryParams(filterMap);
				mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
		}
		updateSubTotalVisibility();

		// Hidden screens skip the count refresh; onStart performs it when the screen shows again.
		if (mVisible)
			refreshAccountSubscription();
		updateTitle(mSelectedAcc, mFilterTypeSum);
		updateQueryCondition();

		if (mSelectedAcc != null) {
			MemoryCallbacks.notifyTrimMemory(mSelectedAcc.getAccKey());
		}
		setTradeOrderActiveAccount(mSelectedAcc);
		// Update Symbol filter
		updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
		// The symbol choices come from the list's current data agent, so this runs after
		// changeAccount has rebound the list.
		updateSymbolFilterData();
	}

	/**
	 * Fills filterMap with defaults for the account through BrokerFilters.fillFilterMap. The model
	 * id comes from mSelectedAcc, not from the account parameter. It then re-filters all three
	 * stored maps, saves under filterKey and calls onFilterMapsLoaded only when the filled map
	 * differs from the input. Callers must store the returned map, because reloadFilterMaps can
	 * replace the stored references.
	 */
	@Override
	protected LinkedHashMap<String, String> resolveFilterMap(String filterKey, TradeAccount account, LinkedHashMap<String, String> filterMap) {
		String modelId = TradeUtil.getModelIdByType(getTradeFilterType(), mSelectedAcc, mFilterTypeSum);
		LinkedHashMap<String, String> newFilterMap = BrokerFilters.fillFilterMap(getTradeFilterType(), account, modelId, filterMap);
		
		reloadFilterMaps();
		
		if (!TradeUtil.isSameMap(newFilterMap, filterMap)) {
			saveQueryFilters(filterKey, newFilterMap);
			onFilterMapsLoaded(newFilterMap);
		}
		
		return newFilterMap;
	}

	/**
	 * The stock subtotal shows only for stock accounts. The future subtotal shows only for future
	 * accounts and only when AppConfig.mEnableMatchQueryFutSubTotalView is set. With no account,
	 * both are hidden.
	 */
	protected void updateSubTotalVisibility() {
		if (mTradeMatchQuerySubTotalView != null) {
			if (mSelectedAcc != null && mSelectedAcc.getAccType() == AccountType.Stock)
				mTradeMatchQuerySubTotalView.setVisibility(View.VISIBLE);
			else
				mTradeMatchQuerySubTotalView.setVisibility(View.GONE);
		}

		if (mTradeMatchQueryFutSubTotalView != null) {
			if (AppConfig.mEnableMatchQueryFutSubTotalView && mSelectedAcc != null && mSelectedAcc.getAccType() == AccountType.Future)
				mTradeMatchQueryFutSubTotalView.setVisibility(View.VISIBLE);
			else
				mTradeMatchQueryFutSubTotalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the title id and, only when it changed and the list exists, asks the list for
	 * summary data under the new id. For example, a stock account switching from Sum to Detail
	 * goes from TRADEQUERYMATCH_SUM to TRADEQUERYMATCH_DETAIL and triggers a request. During
	 * initViews the list does not exist yet, so only mTitleId is set.
	 */
	protected void updateTitle(TradeAccount selACC, SummaryMode filterType) {
		String titleId = buildTitleId(selACC, filterType);

		if (!titleId.equalsIgnoreCase(mTitleId)) {
			mTitleId = titleId;

			if (mTradeMatchQueryListViewController != null) {
				String modelId = TradeUtil.getModelIdByType(getTradeFilterType(), mSelectedAcc, mFilterTypeSum);

				// Load filter parameters
				LinkedHashMap<String, String> filterMap = getFilterByAccountType();

				String symbol = "";
				
				// getFilterByAccountType returns null when there is no account or the type is not
				// handled; the resulting exception is swallowed and the symbol stays empty.
				try {
					symbol = filterMap.get(mFilterSymbolKey);
				} catch (Exception e) {}
				
				// BrokerFilters.filterMap rebuilds the map for the model, so the symbol captured
				// above is written back afterwards, or removed when it was empty.
				filterMap = BrokerFilters.filterMap(getTradeFilterType(), mSelectedAcc, modelId, getFilterByAccountType());
				
				if (!DjHelper.isNullOrEmpty(symbol)) {
					filterMap.put(mFilterSymbolKey, symbol);
				} else {
					filterMap.remove(mFilterSymbolKey);
				}
				
				mTradeMatchQueryListViewController.requestFilterSum(filterType, mTitleId, filterMap);
			}
		}
	}

	/**
	 * Check if query filter enabled for current app
	 * @param templId Title ID, ex. TRADEQUERYMATCH
	 */
	@Override
	protected boolean isFilterEnabled(String templId) {
		// Reloads the title table on every call rather than reusing the one from AppObjectStore. A
		// template counts as enabled only when its style "0" has at least one segment.
		mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
		PageTitle pageTitle = mEntryTitleConfig.findGroupOrNew(templId);
		boolean bEnabled = false;
		
		if (pageTitle != null) {
			PageStyle pageStyle = pageTitle.getStyle("0");
			if (pageStyle != null && pageStyle.getSegments() != null && !pageStyle.getSegments().isEmpty()) {
				bEnabled = true;
			}
		}
		
		return bEnabled;
	}

	/**
	 * Resolves the title id in four steps: a base id from the account type, a _DETAIL or _SUM
	 * suffix from the mode, an optional override from the filter model's findTitle, and an
	 * optional TSID suffix. For example, a future account in Detail mode with TSID T1 and no model
	 * override gives TRADEQUERYMATCH_FUT_DETAIL, then TRADEQUERYMATCH_FUT_DETAIL_T1 if that group
	 * has segments.
	 */
	protected String buildTitleId(TradeAccount selACC, SummaryMode filterType) {

        String titleId = TITLEID_TRADEQUERYMATCH_STK;

        if (selACC != null) {
            if (selACC.getAccType() == AccountType.Sub) {
            	titleId = TITLEID_TRADEQUERYMATCH_SUB;
            } else if (selACC.getAccType() == AccountType.Future) {
            	titleId = TITLEID_TRADEQUERYMATCH_FUT;
            }
        }
        
        if (filterType == SummaryMode.Detail) {
        	titleId += FILTER_TYPE_DETAIL;
        } else {
        	titleId += FILTER_TYPE_SUM;
        }

    	LinkedHashMap<String, String> filterMap = getFilterByAccountType();
    	
        // With no filter map (no account or an unhandled type), the model override is skipped and
        // the base id plus suffix is kept.
        if (filterMap != null) {
        	String modelId = TradeUtil.getModelIdByType(getTradeFilterType(), selACC, filterType);
        	String id = BrokerFilters.findModelFor(getTradeFilterType(), selACC, modelId).findTitle(filterMap);
        
	        if (!DjHelper.isNullOrEmpty(id)) {
	        	titleId = id;
	        }
        }

        // 台股模組隨 TSID 作變化
        if (selACC != null) {
            String tsid = selACC.getTSID();

            // The TSID variant is only tried for a non-empty TSID that DjHelper does not report as
            // a system trade or system campus id, and only kept when isFilterEnabled finds
            // segments for it.
            if (!DjHelper.isNullOrEmpty(tsid) && !DjHelper.isSysTrade(tsid) && !DjHelper.isSysCampus(tsid)) {
            	String id = titleId + "_" + tsid;

                if (isFilterEnabled(id)) {
                	titleId = id;
                }
            }
        }
        
        return titleId;
    }

	/**
	 * Applies one filter value chosen in the settings popup. Choosing the value that is already
	 * set does nothing.
	 */
	public void onTradeFilterSelected(FilterItem filterItem) {
		LinkedHashMap<String, String> filterByType = getFilterByAccountType();

		if (filterByType == null)
			return;

		String filterVal = filterByType.get(filterItem.mFilterKey);

		if (filterItem.mFilterID.equals(filterVal)) {
			return;
		}

		// The live map is changed before the account check, so the value stays in memory even when
		// it cannot be saved.
		filterByType.put(filterItem.mFilterKey, filterItem.mFilterID);
		if (mSelectedAcc == null)
			return;

		// save filters changed
		saveQueryFilters(getFilterKey(mSelectedAcc.getAccType()), filterByType);

		if (mTradeMatchQueryListViewController != null) {
			// While the connection is marked as failed, the list shows its net-fail view instead
			// of applying the filter; the new value is still saved.
			if (!this.mIsNetFail) {
				mTitleId = buildTitleId(mSelectedAcc, mFilterTypeSum);
				mTradeMatchQueryListViewController.setFilter(filterByType, mTitleId);
				updateQueryCondition();
			} else {
				mTradeMatchQueryListViewController.updateNetFailView(true);
			}
		}
	}

	/**
	 * Types other than Stock, Future and Sub are ignored, so their maps are not stored.
	 */
	protected void setFilterMap(AccountType accType, LinkedHashMap<String, String> filterMap) {
		switch (accType) {
		case Stock: mStockFilterMap = filterMap; break;
		case Future: mFutureFilterMap = filterMap; break;
		case Sub: mSubFilterMap = filterMap; break;
		default: break;
		}
	}
	
	/**
	 * Selecting the current mode does nothing. Otherwise the mode is saved, and updateTitle's new
	 * suffix makes the list request data for the new mode.
	 */
	public void setSummaryMode(SummaryMode mode) {
		if (mFilterTypeSum == mode) {
			return;
		}

		mFilterTypeSum = mode;
		saveFilterTypeSum();

		if (mTradeMatchQueryListViewController != null) {
			updateTitle(mSelectedAcc, mFilterTypeSum);
			updateQueryCondition();
		}
	}

	/**
	 * While the connection is up, the list is refreshed and its cache paused, in that order; while
	 * it is down, only the net-fail view is shown.
	 */
	public void refreshQueryList() {
    	if (! this.mIsNetFail) {
    		if (mTradeMatchQueryListViewController != null) {
				mTradeMatchQueryListViewController.refresh();
				mTradeMatchQueryListViewController.pauseCache();
			}
		} else {
			this.mTradeMatchQueryListViewController.updateNetFailView(true);
		}
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		// Registered before the views exist; the matching callbacks are implemented by this class.
		PlainListenerRegistry.addListener(this);

		// initViews must come first because setAllAccountsSubscribed reads the toolbar's account
		// list; the trade manager is fetched before that subscription uses it.
		initViews();

		mTradeManagerSvc = DataAgentFactory.getTradeManager("");

		// Subscribe all accounts
		setAllAccountsSubscribed(true);

		logger.debug("TradeMatchController.innerOnCreate()");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set before the status checks below so that onStatusChange and the count refresh treat
		// the screen as visible.
		mVisible = true;

		// Add connection status callback
		TradeServiceHost.addStatusCallback(this);

		// Resubscribe in case of service interrupt
		if (mNeedRestartService) {
			// Resubscription is needed after the connection kept failing while the screen was
			// hidden; it clears the list, so the filters and account are rebound afterwards.
			reSubscribeAll();

			if (this.mTradeMatchQueryListViewController != null) {
				applyDisplayAidRid();
				syncSelectedAccount();
				if (mSelectedAcc != null) {
				LinkedHashMap<String, String> oldFilterMap = getFilterByAccountType();
				// Without a selected account nothing is resolved here; the block below shows the
				// login prompt.
				LinkedHashMap<String, String> filterMap = resolveFilterMap(getFilterKey(mSelectedAcc.getAccType()), mSelectedAcc, oldFilterMap);
				
				mTradeMatchQueryListViewController.setQueryParams(filterMap);
				mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
				}
			}

			refreshAccountSubscription();
			updateQueryCondition();
		} else if (mIsInitFinished) {
			// A pending row key from setDisplayAidRid or refreshDisplayAidRid takes priority: it
			// selects that account, and onClosed rebinds the list to it. Otherwise the selection
			// is re-synced with the active account.
			if (applyDisplayAidRid())
			{
				onClosed();
				setTradeOrderActiveAccount(mSelectedAcc);
			}
			else
			{
				syncSelectedAccount();
			}

			refreshAccountSubscription();
			updateQueryCondition();

			if (mSelectedAcc != null) {
				MemoryCallbacks.notifyTrimMemory(mSelectedAcc.getAccKey());
			}
		}

		if (mTradeMatchQueryListViewController != null) 
		{
			// Shows the list state that matches the account: a login prompt with no account, a
			// plain rebind when the account is not logged in, and for a logged-in account a rebind
			// only when restoreQuote returns true.
			if(mSelectedAcc==null)
			{
				mTradeMatchQueryListViewController.changeAccount(null);
				mTradeMatchQueryListViewController.showNotLoginView();
			}
			else if(mSelectedAcc.getLoginState()!= LoginState.LOGINED)
			{
				mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
			}
			else
			{
				boolean restored=mTradeMatchQueryListViewController.restoreQuote();
				if(restored==true){
					mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
				}
			}
			mTradeMatchQueryListViewController.onShow();
		}

		// Applies the current connection state right away, without waiting for a callback.
		// onStatusChange only acts when this app id equals the selected account's TSID.
		SpotStatus status = TradeServiceHost.getConnectionStatus(AppContextHolder.getAppBuildInfo().getAppId());
		if (status == SpotStatus.Disconnected || status == SpotStatus.Connecting) {
			onStatusChange(null, AppContextHolder.getAppBuildInfo().getAppId(), status, null);
		}

		doQuery();
	}

	/**
	 * Returns true whenever a row key was pending, even if no account matched it; the key is
	 * cleared in both cases. Row keys are compared ignoring case.
	 */
	protected boolean applyDisplayAidRid() {
		if (!mMsnReportViewAidRidKey.isEmpty()) {
			List<TradeAccount> listAccounts = mTQToolbar.getAllAccount();
			for (TradeAccount account : listAccounts) {
				if (mMsnReportViewAidRidKey.equalsIgnoreCase(account.getRowKey())) {
					mTQToolbar.setSelectedTradeAccount(account);
					mSelectedAcc = mTQToolbar.getSelectedAccount();
					break;
				}
			}
			mMsnReportViewAidRidKey = "";
			return true;
		}
		return false;
	}

	/**
	 * Rebinds the list to mSelectedAcc with freshly resolved filters and refreshes the title, the
	 * subtotal visibility and the symbol filter. Callers update the query condition text
	 * themselves.
	 */
	private void onClosed() {
		if (mSelectedAcc == null)
			return;

		LinkedHashMap<String, String> oldFilterMap = getFilterByAccountType();
		LinkedHashMap<String, String> filterMap = resolveFilterMap(getFilterKey(mSelectedAcc.getAccType()), mSelectedAcc, oldFilterMap);
		mTradeMatchQueryListViewController.setQueryParams(filterMap);
		mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
		updateTitle(mSelectedAcc, mFilterTypeSum);		
		updateSubTotalVisibility();
		updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
		
		if (mSelectedAcc != null) {
			setTradeOrderActiveAccount(mSelectedAcc);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once this is cleared, count callbacks stop refreshing subscriptions and a continued
		// connection failure is deferred to the next onStart.
		mVisible = false;
		logger.debug("TradeMatchController.innerOnStop()");
		mTradeMatchQueryListViewController.onHide();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate and onStart, and releases the list before the
		// base class tears down.
		logger.debug("TradeMatchController.innerOnDestroy()");
		
		// Remove connection status callback
		TradeServiceHost.removeStatusCallback(this);

		setAllAccountsSubscribed(false);

		if (mTradeMatchQueryListViewController != null)
			mTradeMatchQueryListViewController.destroy();
		super.onDestroy();
	}

	@Override
	public void setTradeOrderActiveAccount(TradeAccount account) {
		super.setTradeOrderActiveAccount(account);
	}

	/**
	 * Only stores the key; it takes effect at the next applyDisplayAidRid, while
	 * refreshDisplayAidRid applies it at once when the screen is visible.
	 */
	public void setDisplayAidRid(String rowKey) {
		mMsnReportViewAidRidKey = rowKey;
	}

	/**
	 * Builds the screen in dependency order: the toolbar first, then the account selection (the
	 * last active account, then any pending row key), then the filter maps and the summary mode,
	 * then the title id. mTitleId must be set before the OrderMatchView is created because it is
	 * passed to the constructor.
	 */
	protected void initViews() {		
		mQueryCondictionLayout = mViewDock.findViewById(IdRes.orderquery_query_cond_group);
		mQueryCondition = (TextView) mViewDock.findViewById(IdRes.orderquery_query_condition);
		mQueryDateTime = (TextView) mViewDock.findViewById(IdRes.orderquery_query_date);
		mTradeMatchQuerySubTotalView = (TradeMatchQuerySubTotalView) mViewDock.findViewById(IdRes.id_trade_matchquery_subtotal);
		mTradeMatchQueryFutSubTotalView = (TradeMatchQueryFutSubTotalView) mViewDock.findViewById(IdRes.id_trade_matchquery_fut_subtotal);
		mTQToolbar = (TradeQueryToolbarView) mViewDock.findViewById(IdRes.id_trade_query_toolbar_view);
		mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
		mTQToolbar.initView();
		mTQToolbar.setOnButtonClickListener(this);
		mTQToolbar.setAccountType(mAccountType);
		// Symbol filter
		mSymbolFilterView = (SymbolFilterView) mViewDock.findViewById(IdRes.matchquery_filter_symbol_filter_view);
		mFilterSymbolResultView = (FilterSymbolResultView) mViewDock.findViewById(IdRes.matchquery_filter_symbol_result);
		
		// Set the last active if exists
		TradeAccount acc = ActiveAccountManager.getActiveAccountFor(mAccountType);
		if (acc != null) {
			mTQToolbar.setSelectedTradeAccount(acc);
		}
		
		applyDisplayAidRid();
		
		mSelectedAcc = mTQToolbar.getSelectedAccount();
		
		setTradeOrderActiveAccount(mSelectedAcc);

		updateSubTotalVisibility();
		
		// Runs after mSelectedAcc is set because reloadFilterMaps does nothing without an account.
		loadFilterMaps();
		updateTitle(mSelectedAcc, mFilterTypeSum);

		// Load Page Title Configuration
		mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
		// Load Field Configuration
		mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
		// Current language and app name
		mStrLang = AppContextHolder.getAppBuildInfo().getLang().toString();
		mStrAppName = AppContextHolder.getAppBuildInfo().getAppName();
		// Load Quote list
		QuoteListView tblUp = (QuoteListView) mViewDock.findViewById(IdRes.id_quote_table);
		MatchQueryParam queryParam = new MatchQueryParam();
		queryParam.setFilterMap(getFilterByAccountType());
		queryParam.filterSum = mFilterTypeSum;
		// Style id "0" is the same style that isFilterEnabled and onSettingClick read from the
		// title table.
		mTradeMatchQueryListViewController = new OrderMatchView(mContext, tblUp, mTitleId, "0", "", mEntryTitleConfig, mEntryFieldConfig, mSelectedAcc, queryParam);
		mTradeMatchQueryListViewController.setModelDataUpdateListener(this);
		mTradeMatchQueryListViewController.setModeHost(mModeHost);
		mTradeMatchQueryListViewController.setQuotelistviewControllerListener(this);
		mTradeMatchQueryListViewController.load();
		mTradeMatchQueryListViewController.changeGroup(this);

		updateQueryCondition();
		
		updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
		updateSymbolFilterData();

		// Set Symbol Filter Listener
		mSymbolFilterView.setSymbolFilterViewListener(new SymbolFilterView.SymbolFilterListener() {

			@Override
			public void onFilterSearch(String keyword) {
				if (mTradeMatchQueryListViewController != null) {
					LinkedHashMap<String, String> filter = getFilterByAccountType();
					
					if (filter != null) {
						filter.put(mFilterSymbolKey, keyword);
					}
					
					mTradeMatchQueryListViewController.setFilter(filter, mTitleId);
				}
			}

			@Override
			public void onFilterCleared() {
				if (mTradeMatchQueryListViewController != null) {
					HashMap<String, String> filter = getFilterByAccountType();
					
					if (filter != null) {
						filter.put(mFilterSymbolKey, "");
					}
					
					mTradeMatchQueryListViewController.setFilter(filter, mTitleId);
				}
			}
			
		});
	}

	@Override
	public void onQueryReset() {
		updateSymbolFilterData();
	}
	
	/**
	 * After query changed, query results and available symbol filters changed.
	 */
	protected void updateSymbolFilterData() {
		// Without a data provider there is nowhere to put the symbol choices, so nothing is read
		// from the list.
		if(mSymbolFilterDataProvider == null) {
			return;
		}
		MatchView matchView = this.mTradeMatchQueryListViewController.getTradeEntryAgent().getTradeDataEntry();
		if(matchView.getDataAgent() != null ){
			mSymbolFilterDataProvider.setCommListAttr(matchView.getDataAgent().mSymbolFilter);
		}
	}
	
	@Override
	protected BrokerFilters.FilterType getTradeFilterType() {
		return BrokerFilters.FilterType.Match;
	}

	/**
	 * Subscribe and unsubscribe use the same TSID, account key and ProductType.ALL for each
	 * toolbar account, so the two calls pair up.
	 */
	private void setAllAccountsSubscribed(boolean isSubscribe) {
		List<TradeAccount> listAccounts = mTQToolbar.getAllAccount();

		for (TradeAccount acc : listAccounts)
			if (isSubscribe)
				mTradeManagerSvc.getMatchCountApi().subscribe(this, acc.getTSID(), String.valueOf(acc.getAccKey()), ProductType.ALL);
			else
				mTradeManagerSvc.getMatchCountApi().unsubscribe(this, acc.getTSID(), String.valueOf(acc.getAccKey()), ProductType.ALL);
	}

	/**
	 * Chooses which account the list shows. Before the list is loaded, the first account that has
	 * matches wins. Before init finishes, the toolbar choice is kept. After init, the app-wide
	 * active account wins and the list is rebound if it differs.
	 */
	protected void syncSelectedAccount() {
		boolean isLoaded = mTradeMatchQueryListViewController.isAdapterReady();
		// selectAccountWithOrders runs only while the list is not loaded yet, so a loaded list
		// keeps its selection.
		if (isLoaded == false && selectAccountWithOrders() == true) {
			// An account has orders and the list is not loaded yet, refresh data list
			onClosed();
		} else if (mIsInitFinished==false) {
			// Reset the selected account
			mSelectedAcc = mTQToolbar.getSelectedAccount();
		} else {
			// When either the active account or the current selection is null, no comparison is
			// made and the toolbar's choice is simply taken.
			TradeAccount acc = ActiveAccountManager.getActiveAccountFor(mAccountType);
			
			if (acc != null)
				mTQToolbar.setSelectedTradeAccount(acc);
			
			if (mSelectedAcc != null && acc != null) {

				if (!acc.isSameAccount(mSelectedAcc)) {
					mSelectedAcc = mTQToolbar.getSelectedAccount();
					// When account unmatched, refresh list
					onClosed();
				}
			} else {
				mSelectedAcc = mTQToolbar.getSelectedAccount();
			}
		}
	}

	/**
	 * Update query condition text
	 */
    protected void updateQueryCondition(){
    	// Uses the toolbar's selected account for visibility and the model, while the filter map
    	// comes from mSelectedAcc; the layout is hidden when the toolbar has no account.
    	TradeAccount selAccount = mTQToolbar.getSelectedAccount();
    	
    	if (selAccount == null) {
    		mQueryCondictionLayout.setVisibility(View.GONE);
        	return;
    	} else {
    		mQueryCondictionLayout.setVisibility(View.VISIBLE);
    	}

    	LinkedHashMap<String, String> filterMap = getFilterByAccountType();
        String modelId = TradeUtil.getModelIdByType(getTradeFilterType(), selAccount, mFilterTypeSum);

        String strCond = buildDisplayText(BrokerFilters.findModelFor(getTradeFilterType(), selAccount, modelId), filterMap);

		int resId = (mFilterTypeSum == SummaryMode.Sum) ? StringRes.trade_setting_filter_sum : StringRes.trade_setting_filter_detail;

		// The result starts with a space and ends with the mode label in parentheses, e.g. a
		// condition "A B" in Sum mode becomes " A B(" + the sum label + ")".
		strCond = " " + String.format("%s(%s)", strCond, getResources().getString(resId));

		mQueryCondition.setText(strCond);
	}
    
    /**
     * Returns the stored map itself, not a copy, and null when there is no account or its type is
     * not Stock, Future or Sub.
     */
    protected LinkedHashMap<String, String> getFilterByAccountType() {
    	if (mSelectedAcc == null) {
    		return null;
    	}

    	switch (mSelectedAcc.getAccType()) {
		case Stock: return mStockFilterMap;
		case Future: return mFutureFilterMap;
		case Sub: return mSubFilterMap;
		default: return null;
		}
    }
	
	protected void loadFilterMaps() {
		// These keys are the same ones getFilterKey returns, so loaded and saved filters share
		// storage.
		mStockFilterMap = loadQueryFilters("stock_filter_type");
		mFutureFilterMap = loadQueryFilters("future_filter_type");
		mSubFilterMap = loadQueryFilters("sub_filter_type");
    	int typeSum;
    	
    	typeSum = TradeUtil.getPrefInt(mContext, "trade_match_query", "filter_type_sum", 0);
    	// A missing preference reads as 0 and is converted by SummaryMode.fromValue;
    	// saveFilterTypeSum writes getVersionCode, so the two conversions must agree.
    	mFilterTypeSum = SummaryMode.fromValue(typeSum);
		
		reloadFilterMaps();
	}

	/**
	 * Re-filters all three maps against the models for the current summary mode and the selected
	 * account's TSID. All three use the selected account even though only one matches its type.
	 */
	private void reloadFilterMaps() {
		if (mSelectedAcc == null)
			return;
		
		final String stockModelId = TradeUtil.getModelIdByAccount(getTradeFilterType(), AccountType.Stock, mFilterTypeSum, mSelectedAcc.getTSID());
		final String futModelId = TradeUtil.getModelIdByAccount(getTradeFilterType(), AccountType.Future, mFilterTypeSum, mSelectedAcc.getTSID());
		final String subModelId = TradeUtil.getModelIdByAccount(getTradeFilterType(), AccountType.Sub, mFilterTypeSum, mSelectedAcc.getTSID());
		mStockFilterMap = BrokerFilters.filterMap(getTradeFilterType(), mSelectedAcc, stockModelId, mStockFilterMap);
		mFutureFilterMap = BrokerFilters.filterMap(getTradeFilterType(), mSelectedAcc, futModelId, mFutureFilterMap);
		mSubFilterMap = BrokerFilters.filterMap(getTradeFilterType(), mSelectedAcc, subModelId, mSubFilterMap);
	}

    private String getFilterKey(AccountType accType) {
    	switch (accType) {
		case Stock: return "stock_filter_type";
		case Future: return "future_filter_type";
		case Sub: return "sub_filter_type";
		// Unhandled account types get an empty key.
		default: return "";
		}
    }

	/**
	 * Hook that resolveFilterMap calls only when filling defaults changed the map; it does nothing
	 * here.
	 */
	protected void onFilterMapsLoaded(LinkedHashMap<String, String> newFilterMap) {
	}
	
	private void saveFilterTypeSum() {
		TradeUtil.putPrefInt(mContext, "trade_match_query", "filter_type_sum", mFilterTypeSum.getVersionCode());
	}

	@Override
	protected String getQueryFilterPrefName() {
		return "trade_match_query";
	}
	
	private void reSubscribeAll() {
		// The flag is cleared first, and the list's cache is paused and cleared before new
		// subscriptions are made, so stale rows are not shown while counts arrive.
		mNeedRestartService = false;
		mTradeMatchQueryListViewController.pauseCache();
		mTradeMatchQueryListViewController.clearQuoteList();
		// Fetches the trade manager again and subscribes every account on it; the earlier
		// subscriptions are not unsubscribed here.
		mTradeManagerSvc = DataAgentFactory.getTradeManager("");

		List<TradeAccount> listAccounts = mTQToolbar.getAllAccount();
		for (TradeAccount acc : listAccounts) {
			mTradeManagerSvc.getMatchCountApi().subscribe(this, acc.getTSID(), String.valueOf(acc.getAccKey()), ProductType.ALL);
		}
	}

	/**
	 * Auto switch to first account with count > 0
	 */
	private boolean selectAccountWithOrders() {
	    List<TradeAccount> listAccounts = mTQToolbar.getAllAccount();

	    for (TradeAccount acc : listAccounts) {
			// The count is looked up with ProductType.ALL, the same key setAllAccountsSubscribed
			// subscribes with, and accounts are checked in toolbar order.
			int count = mTradeManagerSvc.getMatchCountApi().countOf(acc.getTSID(), String.valueOf(acc.getAccKey()), ProductType.ALL);

	        if (count > 0) {
	            mTQToolbar.setSelectedTradeAccount(acc);
				mSelectedAcc = acc;
	            return true;
	        }
	    }

	    return false;
	}

	private void refreshAccountSubscription() {
		if (mSelectedAcc == null)
			return;

		// Refreshes with a product type narrowed by the account type: STK_NORMAL for stock,
		// F_FUTURE for future, and None for anything else, including Sub.
		ProductType productType = getProductType(mSelectedAcc.getAccType());

		// Refresh the order count of the selected account
		mTradeManagerSvc.getMatchCountApi().refreshCount(mSelectedAcc.getTSID(), String.valueOf(mSelectedAcc.getAccKey()), productType);
	}

	private ProductType getProductType(AccountType accType) {
		if (accType == AccountType.Stock)
			return ProductType.STK_NORMAL;
		else if (accType == AccountType.Future)
			return ProductType.F_FUTURE;
		else 
			return ProductType.None;
	}
	
	@Override
	public void onInitFinished() {
		// Init rowRange
		mTradeMatchQueryListViewController.initRowRange();
		mIsInitFinished = true;
		this.mTradeMatchQueryListViewController.updateNetFailView(mIsNetFail);

		// The account is synced before filters are resolved, because resolveFilterMap and
		// getFilterKey depend on mSelectedAcc.
		syncSelectedAccount();
		setTradeOrderActiveAccount(mSelectedAcc);
		if (mSelectedAcc != null && mTradeMatchQueryListViewController != null) {
			LinkedHashMap<String, String> oldFilterMap = getFilterByAccountType();
			LinkedHashMap<String, String> filterMap = resolveFilterMap(getFilterKey(mSelectedAcc.getAccType()), mSelectedAcc, oldFilterMap);

				mTradeMatchQueryListViewController.setQueryParams(filterMap);
				mTradeMatchQueryListViewController.changeAccount(mSelectedAcc);
		} else {
			if (mSelectedAcc == null) {
				mTradeMatchQueryListViewController.showNotLoginView();
			}
		}

		refreshAccountSubscription();
		updateQueryCondition();
	}

	@Override
	public void onCountChanged(String tsid, String acckey, ProductType productType, int value) {
		// Empty or null account keys are ignored; a non-numeric key makes Integer.valueOf throw
		// NumberFormatException.
		if (acckey!=null && !acckey.equals("")) {
			// While the user is viewing this account's matches, its badge is set to 0; other
			// accounts show the reported count.
			if(mVisible && (mSelectedAcc != null && mSelectedAcc.getAccKey() == Integer.valueOf(acckey).intValue())) {
				mTQToolbar.updateUnreadCount(tsid, acckey, 0);
			} else {

				mTQToolbar.updateUnreadCount(tsid, acckey, Integer.valueOf(value));
			}
			if (mVisible)
				refreshAccountSubscription();
		}
	}

	/**
	 * Set by onStatusChange; it blocks list refreshes and filter changes while the connection is
	 * down.
	 */
	private boolean mIsNetFail=false;
	/**
	 * Set by onInitFinished; onStart and syncSelectedAccount branch on it.
	 */
	private boolean mIsInitFinished;
	@Override
	public void onStatusChange(Object source, String appId, SpotStatus status, ConnectionInfo connectionInfo) {
		// Only status changes for the selected account's TSID are handled; quote updates stop
		// before the net-fail state is recomputed.
		if (mSelectedAcc == null)
			return;

		if (!appId.equals(mSelectedAcc.getTSID())) {
			return;
		}
		mTradeMatchQueryListViewController.stopQuoteUpdates();
		
		// None, Connecting and Disconnected count as failed; every other status clears the failed
		// state.
		if (status == SpotStatus.None || status == SpotStatus.Connecting || status == SpotStatus.Disconnected)
		{
			mIsNetFail=true;
		}
		else
		{
			mIsNetFail=false;
		}
		mTradeMatchQueryListViewController.setNetFail(mIsNetFail);
		
		if(status == SpotStatus.Connected_Continued_FAIL)
		{
			// 連線斷掉,重新訂閱所有交易帳戶之count,等候count值為0緩存無效
			if (mVisible) {
				if (mTradeMatchQueryListViewController != null) {
					reSubscribeAll();
					mTradeMatchQueryListViewController.requestQuote();
				}				
			} else {
				// Deferred so that onStart performs the resubscription the next time the screen
				// becomes visible.
				mNeedRestartService = true;
			}
		}
		else if(status == SpotStatus.Connected_Continued_OK)
		{
			// A successful continued connection reloads the list, unless mIsNetFail is still set.
			refreshQueryList();
		}
	}

	/**
	 * Stores the row key and, when visible, selects and rebinds at once; when hidden, onStart
	 * applies the key through applyDisplayAidRid.
	 */
	public void refreshDisplayAidRid(String rowKey) {
		mMsnReportViewAidRidKey = rowKey;

		if (mVisible) {
			applyDisplayAidRid();
			onClosed();
			refreshAccountSubscription();
			updateQueryCondition();
			if (mSelectedAcc != null) {
				setTradeOrderActiveAccount(mSelectedAcc);
			}
		}
	}
	@Override
	public void setOpenTradePageOption(TradeParams params) {
		// Only a non-empty row key causes a switch; other options in params are not read here.
		if (!DjHelper.isNullOrEmpty(params.mAidRowKey)) {
			refreshDisplayAidRid(params.mAidRowKey);
		}		
	}

	@Override
	public void onModelDataUpdated(int drawAction, int[] updateFields) {
		updateSubTotalViews();
	}
	
	/**
	 * Both subtotal views receive the same attributes whether or not they are visible; nothing is
	 * bound while the adapter, view or data agent is missing.
	 */
	private void updateSubTotalViews() {
		OrderMatchTradeDataAdapter entryAgent = this.mTradeMatchQueryListViewController.getTradeEntryAgent();
		if (entryAgent == null) return;
		
		MatchView matchView = entryAgent.getTradeDataEntry(); 
		
		if (matchView == null) return;
		
		MatchQueryAttr attr = matchView.getDataAgent();
		if (attr != null) {
			if (mTradeMatchQuerySubTotalView != null)
				mTradeMatchQuerySubTotalView.bindData(attr);
			
			if (mTradeMatchQueryFutSubTotalView != null)
				mTradeMatchQueryFutSubTotalView.bindData(attr);
		}
	}
	
	@Override
	protected void doQuery() {
		if (mSelectedAcc != null) {
			switch (mSelectedAcc.getAccType()) {
			case Stock: 
				UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_TRADE_MATCH_STOCK.getValue());
				break;
			case Future: 
				UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_TRADE_MATCH_FUT_OPT.getValue());
				break;			
			default: 
				break;
			}
		}
	}

	/**
	 * Handles the column chooser opened by onSettingClick. It registers for key events when
	 * constructed and unregisters when the view is closed by cancel, submit or back.
	 */
	private class OptionCallback implements KeyEventListener, QuoteFieldOptionView.OnButtonClickListener {

		protected ViewGroup mOptionView;
		
		public OptionCallback(ViewGroup optionView) {
			mOptionView = optionView;
			EventBus.register("CALLBACK_KEYEVENT", this);
		}

		@Override
		public void onCancelClick() {
			closeFullscreen(mOptionView);
	        EventBus.unregister("CALLBACK_KEYEVENT", this);
		}

		@Override
		public void onSubmitClick() {
			closeFullscreen(mOptionView);
	        EventBus.unregister("CALLBACK_KEYEVENT", this);
	        
			SegmentList segments = mQuoteFieldDs.buildSegment();
			mEntryTitleConfig.updateQuoteFields(mTitleId, "0", segments);
			
			mTradeMatchQueryListViewController.applyColumnConfig(segments);
			mTradeMatchQueryListViewController.applyAdapter(true);
		}

		@Override
		public boolean onKeyUp(int keycode, KeyEvent e) {

			// Finish Quote field view.
			if (keycode == KeyEvent.KEYCODE_BACK) {

				// Back is consumed only while an option view exists; other keys pass through.
				if(mOptionView != null) {
					closeFullscreen(mOptionView);
					EventBus.unregister("CALLBACK_KEYEVENT", this);
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean onKeyDown(int keycode, KeyEvent e) {
			// Key-down events are never consumed, so the back action is handled on key-up.
			return false;
		}

	}

	/**
	 * Holds the popup and the controller; each callback dismisses the popup before forwarding, so
	 * the popup is gone even if the controller reference is null.
	 */
	private class SettingPopupListener implements TradeSettingListener {

		protected PopupView mPopWindow;
		protected TradeMatchQueryController mTradeMatchQueryContrller;

		public SettingPopupListener(PopupView popWindow, TradeMatchQueryController tradeMatchQueryController){
			this.mPopWindow = popWindow;
			this.mTradeMatchQueryContrller = tradeMatchQueryController;
		}

		@Override
		public void onFilterClick(FilterItem filterItem) {
			mPopWindow.dismiss();

			if (mTradeMatchQueryContrller != null) {
				mTradeMatchQueryContrller.onTradeFilterSelected(filterItem);
			}
		}

		@Override
		public void onSumClick() {
			mPopWindow.dismiss();

			if (mTradeMatchQueryContrller != null) {
				mTradeMatchQueryContrller.setSummaryMode(SummaryMode.Sum);
			}
		}

		@Override
		public void onDetailClick() {
			mPopWindow.dismiss();

			if (mTradeMatchQueryContrller != null) {
				mTradeMatchQueryContrller.setSummaryMode(SummaryMode.Detail);
			}
		}

		@Override
		public void onRefreshClick() {
			mPopWindow.dismiss();
			
			if (mTradeMatchQueryContrller != null) {
				mTradeMatchQueryContrller.refreshQueryList();
			}
			
			// Called on the enclosing controller rather than the stored one; attachView passes the
			// enclosing controller, so both are the same object there.
			updateQueryCondition();
		}

		@Override
		public void onSettingClick() {
			mPopWindow.dismiss();
			
	        PageTitle pageTitle = mEntryTitleConfig.findGroupOrNew(mTitleId);
	        PageStyle pageStyle = pageTitle.getStyle("0");
	        SegmentList segmentList = pageStyle.getSegments();
	        mQuoteFieldDs = new FieldDatasource<QuoteFieldItem>(segmentList);

	        for (FieldItemList segment : segmentList) { // segment
	            if (segment.size() < 1)
	                continue;

	            FieldItem field = segment.get(0); // column
				int fieldID = field.getFieldID();
	            FieldDefinition fieldDef = mEntryFieldConfig.getField(fieldID);
	            
	            if (fieldDef != null) {
	            	// Omit Constant field
	            	if (!fieldDef.getDisplay(mStrLang).equals("") && !field.isFixed()) {
	            		mQuoteFieldDs.add(new QuoteFieldItem(fieldDef.getFID(), fieldDef.getDisplay(mStrLang), field.isVisible()));
	            	}
	            } else {
	            	logger.debug("Undefined FieldID");
	            }
	        }

			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup optionView = (ViewGroup) mInflater.inflate(LayoutRes.layout_quote_field_view, null);
			optionView.setBackgroundResource(DrawableRes.quote_field_view_border);
			QuoteFieldOptionView optionTable = (QuoteFieldOptionView) optionView.findViewById(IdRes.id_quote_field_option_table);
			optionTable.setDatasource(mQuoteFieldDs);
	        optionTable.setOnButtonClickListener(new OptionCallback(optionView));
	        optionTable.setAlwaysShowFid(new int[] {40106, 40155});
	        optionTable.setTitle(getContext().getString(StringRes.trade_setting_title_item));
			optionTable.refresh();

			openFullscreen(optionView);
        }
	}
}

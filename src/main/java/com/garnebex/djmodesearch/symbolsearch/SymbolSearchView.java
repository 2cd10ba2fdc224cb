/*
 * Provides a full-screen symbol picker that users reach either by drilling through group lists or
 * by typing a keyword. Group lists and a final symbol list are pages of one NavPagerAdapter inside
 * a ViewPager. Keyword results use a separate list. Data comes from the SymbolSearchPresenter set
 * through setHelper, which the view calls for loading and then updates back through methods such
 * as setGroupData, updateSymbolList and showSearchResults. Each pick is routed by the trade type.
 * Stock-like types build a SymbolQuery for the registered ResultReceivers, while future and option
 * types open an order box from TradeSelectBoxManager, whose callbacks notify the matching
 * CallbackList. A multi-select bar collects symbol ids across pages for adding to a portfolio.
 * After releaseSearchView nulls the callback lists and the box manager, no method here recreates
 * them.
 */
package com.garnebex.djmodesearch.symbolsearch;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.FutureItem;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.model.ContractInfo;
import com.garnebex.djcoretrade.dataagent.model.ContractSetting;
import com.garnebex.djcoretrade.dataagent.model.ContractSummary;
import com.garnebex.djcoretrade.dataagent.model.OptionChain;
import com.garnebex.djcoretrade.dataagent.model.OptionRow;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.search.symbol.NavViewPager;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.search.symbol.SymbolSearchAdapter;
import com.garnebex.djcoreview.search.symbol.SymbolSearchAdapter2;
import com.garnebex.djcoreview.trade.callback.LegacyResultListener;
import com.garnebex.djcoreview.trade.callback.ResultListener;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.SymbolFilterListener;
import com.garnebex.djcoreview.trade.callback.SymbolSelectListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureMOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolOptionMOrderBox;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesearch.R;
import com.garnebex.djmodesearch.adapter.SymbolGroupAdapter;
import com.garnebex.djmodesearch.tradeselect.TradeSelectBoxManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view implements every listener it needs itself: list scroll and click, pager page changes,
 * search text, adapter portfolio events, each order box's close and select callbacks, and keyboard
 * state. All of these events therefore act on the same fields below.
 */
public class SymbolSearchView extends LinearLayout implements TextWatcher,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, SymbolSearchAdapter2.OnAddPortfolioListener, SymbolSearchAdapter2.RelateSymbolListener,
		TradeSelectSymbolFutureMOrderBox.OnFutureMOrderBoxCloseListener,
		TradeSelectSymbolFutureMOrderBox.OnFutureMOrderCompletedListener, TradeSelectSymbolFutureOrderBox.OnFutureOrderBoxCloseListener,
		TradeSelectSymbolFutureOrderBox.OnFutureOrderBoxItemSelectedListener,
		TradeSelectSymbolOptionOrderBox2.OptionScrollItemClickListener,
		TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener, TradeSelectSymbolOptionOrderBox2.OnCloseOptionOrderBoxListener,
		AbsTradeSelectSymbolOptionMOrderBoxBase.ActionListener,
		AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener,
		SoftKeyboardHelper.KeyboardStateListener {
	/**
	 * Theme singleton, read once when the class loads and shared by all instances. It supplies
	 * colours and localised text during view setup.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	private static final Logger logger = LoggerFactory.getLogger(SymbolSearchView.class);

	/**
	 * View ids looked up in the layout that initViews inflates into this view, so findViewById
	 * resolves them only after that inflate.
	 */
	protected static final int ID_SYMBOL_SEARCH_VIEWPAGER = R.id.id_symbol_search_navigation_viewpager;
	protected static final int ID_SYMBOL_SEARCH_TITLE = R.id.id_symbol_search_title;
	protected static final int ID_SYMBOL_BACK_BUTTON = R.id.id_symbol_search_back_button;
	protected static final int ID_SYMBOL_SEARCH_BAR_EDITTEXT = R.id.id_symbol_search_edittext;
	protected static final int ID_SYMBOL_PORFOLIO_ITEM_ICON = R.id.id_symbol_portfolio_icon;
	protected static final int ID_SYMBOL_SEARCH_KEYBOARD_BUTTON = R.id.id_symbol_search_keyboard_button;
	protected static final int ID_SYMBOL_SEARCH_PROGRESSBAR = R.id.id_symbol_search_list_progressbar;
	protected static final int ID_SYMBOL_SEARCH_BAR_LAYOUT = R.id.id_symbol_search_bar_linearlayout;
	protected static final int ID_SYMBOL_SEARCH_TITLE_LAYOUT = R.id.id_symbol_search_title_linearlayout;

	protected static final int ID_SYMBOL_SEARCH_RESULT_LIST = R.id.id_symbol_search_list;
	protected static final int ID_SYMBOL_SEARCH_NO_DATA = R.id.id_search_symbol_no_data_view;
	protected static final int ID_PORTFOLIO_SEARCH_HEADER = R.id.id_portfolio_search_mode_header;
	protected static final int ID_PORTFOLIO_SEARCH_COMPLETED = R.id.id_portfolio_search_completed;
	protected static final int ID_PORTFOLIO_SEARCH_CANCEL = R.id.id_portfolio_search_cancel;
	protected static final int ID_PORTFOLIO_SEARCH_TITLE = R.id.id_portfolio_search_title;
	protected static final int ID_FULLSCREEN_HEADER = R.id.id_search_fullscreen_mode_header;
	protected static final int ID_FULLSCREEN_TITLE = R.id.id_search_fullscreen_mode_title;
	
	/**
	 * Portfolio-mode row icons. ICON_INSERTION marks a symbol that can be added and ICON_CHECK one
	 * the user has toggled into mUserPortfolioList.
	 */
	protected static final int ICON_INSERTION = R.drawable.selector_28_e_04;
	protected static final int ICON_CHECK = R.drawable.icon_28_e_04_active;
	protected static final int ICON_KEYBOARD_SHOW = R.drawable.icon_keyboard_show;
	protected static final int ICON_KEYBOARD_HIDE = R.drawable.icon_keyboard_hide;

	/**
	 * Row and page layouts. LAYOUT_LIST_ROW is used only when the trade type is None and trade
	 * rows are off. Every other case uses LAYOUT_LIST_TRADE_ROW.
	 */
	protected static final int LAYOUT_GROUP_LISTVIEW = R.layout.layout_symbol_search_group_list;
	protected static final int LAYOUT_SYMBOL_SEARCH_VIEW = R.layout.layout_symbol_search_view3;
	protected static final int LAYOUT_GROUPLIST_ROW = R.layout.layout_symbol_search_grouplist_row_view;
	protected static final int LAYOUT_LIST_ROW = R.layout.layout_symbol_searchlist_row_view;
	protected static final int LAYOUT_LIST_TRADE_ROW = R.layout.layout_symbol_searchlist_trade_row_view;
	protected static final int LAYOUT_PORFOLIO_ROW = R.layout.layout_symbol_searchlist_porfolio_mode_row_view;
	protected static final int LAYOUT_SYMBOL_LISTVIEW = R.layout.layout_symbol_search_ptr_listview;

	/**
	 * onItemClick compares the clicked parent's id with ID_GROUP_LIST, so only group-list pages
	 * drive drill-down navigation there.
	 */
	protected static final int ID_GROUP_LIST = R.id.id_symbol_search2_grouplist;
	protected static final int ID_SYMBOL_LIST = R.id.id_symbol_search2_symbollist;

	/**
	 * Default mode binds SymbolSearchAdapter2 adapters over the data entries. Porfolio mode binds
	 * SymbolSearchAdapter over mPortfolioList and toggles ids in mUserPortfolioList.
	 */
	public enum Mode {
		Default, Porfolio
	}

	// Ui component
	protected ListView mSearchResultList = null;
	/**
	 * Path from the current node up to the root, built by prepareLookupGroupPages: the starting
	 * node is first and the root is last. It is recreated on each lookup.
	 */
	protected List<SymbolNode> mLookupList = null;
	/**
	 * Same path list as mLookupList, but filled by prepareLookupGroupList for showLookupGroup.
	 */
	protected List<SymbolNode> mLookupGroupList = null;
	protected ImageView mBackButton = null;
	protected ClearableEditText mSearchBar = null;
	protected ImageView mSearchClose = null;
	protected FrameLayout mProgressBarLayout = null;
	protected LinearLayout mSearchBarLayout = null;
	protected FrameLayout mSearchTitleLayout = null;
	protected TextView mTitle = null;
	protected View mTitleDivider = null;
	protected ViewGroup mTitlePane = null;
	protected TextView mAddPortfolioTitle = null;
	protected LinearLayout mPortfolioViewContainer = null;
	protected TextView mAddPortfolioCancelBtn = null;
	protected XButton mAddPortfolioCompleteBtn = null;
	/**
	 * Back navigation from the title bar records the page it is leaving here and sets mRemoveFlag.
	 * The page is removed only when the pager settles in onPageScrollStateChanged, after which the
	 * flag is cleared.
	 */
	protected int mRemoveIndex = 0;
	protected boolean mRemoveFlag = false;

	// Presentation
	protected SymbolSearchPresenter mHelper = null;

	// Model data
	protected Mode mMode = Mode.Default;
	/**
	 * When true, setGroupData keeps the current node instead of resetting both current and root to
	 * the node it receives.
	 */
	protected boolean mLookupGroup = false;
	/**
	 * Scroll positions copied in onScroll. They drive the active data range in
	 * onScrollStateChanged and restore the list position in updateSymbolList.
	 */
	protected int mListFirstVisiblePosition = 0;
	protected int mListItemTotal = 0;
	protected int mVisibleItemCount = 0;

	// Section model data
	protected SymbolDataEntry mSymbolDataEntry;
	/**
	 * Backs the keyword result list, while mSymbolDataEntry backs the group symbol list. Click
	 * handlers pick one by which list received the click.
	 */
	protected SymbolDataEntry mSymbolSearchDataEntry;
	/**
	 * When true, every item click and registered callback follows the stock path regardless of
	 * trade type.
	 */
	protected boolean mForceSelectSymbol = false;
	/**
	 * doSelectSymbol acts only when its argument equals this field, so click handlers store the id
	 * here before calling selectSymbol.
	 */
	protected String mSelectedSymbolID;
	protected TradeSelectBoxManager mTradeOrderBoxHandler;
	protected ProductType mTradeSymbolType;

	// Navigation UI component
	protected ListView mSymbolList = null;
	protected NavViewPager mViewPager = null;
	protected boolean isSymbolList = false;
	protected NoDataView mNoDataView = null;
	
	// Trade model data
	private boolean mIsInitActiveRange = false;
	/**
	 * Set by selectEnforcedSymbol when it gets no id. doSelectSymbol then opens the stored symbol
	 * with no trade id and no stock detail.
	 */
	private boolean mIsEnforceOrder = false; // FORCE_ORDER
	/**
	 * Contract and month currently loaded in the option box. onScrollItemClick skips reloading
	 * while both are unchanged. Both are cleared when the option box closes or the view returns to
	 * the group list.
	 */
	protected String mContractId;
	protected String mMonthId;
	/**
	 * Passed to the FutureM box when it is obtained and when it is reset. applyFutureMTradeMode
	 * calls equals on it, so it must be set before that box closes.
	 */
	protected TradeSide mFutureMTradeMode = null;
	/**
	 * Passed to both the full option chain load and the box update. releaseSearchView resets it to
	 * true.
	 */
	protected boolean mIsAddWeekOn = true;
	protected SymbolNode mCurrentNode = null;
	protected SymbolNode mRootNode = null;
	/**
	 * Ids picked for adding to a portfolio. They persist across pager pages and the search list,
	 * and the set is handed to adapters through setAddToPortfolioSymbols. While it is non-empty,
	 * item clicks toggle membership instead of opening a symbol.
	 */
	protected HashSet<String> mAddMultiPageToPortfolioSymbols = new HashSet<String>();
	protected TextView mAddMultiPageToPortfolioTotalText;
	protected TextView mAddMultiPageToPortfolioCancelButton;
	protected TextView mAddMultiPageToPortfolioSelectAllButton;
	protected TextView mAddMultiPageToPortfolioConfirmButton;
	protected ViewGroup mAddMultiPageToPortfolioView;
	/**
	 * Ids already in the portfolio. In Porfolio mode they cannot be toggled into
	 * mUserPortfolioList.
	 */
	protected List<String> mPortfolioList = new ArrayList<String>();
	/**
	 * Ids the user toggled in Porfolio mode. Each click adds or removes one and pushes the list to
	 * the active adapter.
	 */
	protected List<String> mUserPortfolioList = new ArrayList<String>();
	protected FrameLayout mPortfolioModeHeader = null;
	protected XButton mPortfolioComplete = null;
	protected XButton mPortfolioCancel = null;
	protected UIFontTextView mPortfolioTitle = null;
	/**
	 * Together with mIsTriggerPortfolioSymbolSearch, this debounces typing: afterTextChanged posts
	 * at most one pending search at a time.
	 */
	private Handler mSearchBarHandler = new Handler();
	private boolean mIsTriggerPortfolioSymbolSearch = false;
	protected FrameLayout mFullScreenHeader = null;
	protected UIFontTextView mFullScreenTitle = null;
	/**
	 * Title saved when add-portfolio mode starts and restored once when it ends. It is nulled
	 * after the restore.
	 */
	protected String mLastTitleBeforeAddPortfolio;
	
	// Adapter
	protected SymbolSearchAdapter2 mSearchAdapter = null;
	/**
	 * mSearchAdapter and mSymbolAdapter are created lazily on first results. searchSymbols drops
	 * mSearchAdapter on an empty query so that the next results build a new one.
	 */
	protected SymbolSearchAdapter2 mSymbolAdapter = null;
	protected SymbolSearchAdapter mPortfolioAdapter = null;
	protected SymbolSearchAdapter mPortfolioSearchAdapter = null;
	protected NavPagerAdapter mNavPagerAdapter = null;

	// Listener
	protected SearchItemClickListener mSearchListener = null;
	/**
	 * Receives Default-mode clicks on group symbol rows when the trade type falls to the default
	 * case. It must be set before such a click, because the handler calls it without a null check.
	 */
	protected GroupItemClickListener mGroupListener = null;
	protected OnAddPortfolioSymbolListener mOnAddPortfolioSymbolListener = null;

	// Callback
	protected CallbackList<PortfolioModeListener> mPortfolioModeListeners = new CallbackList<PortfolioModeListener>();
	/**
	 * One callback list per trade family. addTradeSearchCallback files a listener in the list that
	 * matches mTradeSymbolType, and the selection paths notify only that list.
	 */
	protected CallbackList<ResultReceiver> mStockSelectedListener = new CallbackList<ResultReceiver>();
	protected CallbackList<ResultListener> mFutureSelectedListener = new CallbackList<ResultListener>();
	protected CallbackList<LegacyResultListener> mFutureMSelectedListener = new CallbackList<LegacyResultListener>();
	protected CallbackList<SymbolSelectListener> mOptionSelectedListener = new CallbackList<SymbolSelectListener>();
	protected CallbackList<SymbolFilterListener> mOptionMSelectedListener = new CallbackList<SymbolFilterListener>();
	
	protected SoftKeyboardHelper mKeyboardStateWatcher;
	protected LayoutInflater mInflater;
	
	/**
	 * Display flags copied into each SymbolSearchAdapter2 only when that adapter is created. A
	 * setter called after the adapter exists therefore does not change it.
	 */
	private boolean mHideRelatedSymbolItem = false;
	private boolean mDisableRelatedSymbolClick = false;
	private boolean mItemClickToAddPortfolio = false;
	private boolean mHideAddToPortfolioUI = false;
	private boolean mShowAddSinglePageToPortfolioUI = false;
	private boolean mAddToPortfolioHasSymbolSelected = false;
	private boolean mIsPortfolioMode = false;
	/**
	 * Portfolio ids parsed by setPortfolioListString. In portfolio mode, these ids are ignored by
	 * selection toggles and are removed from select-all.
	 */
	private List<String> mPortfolioList2 = new ArrayList<String>();
	private boolean mShowListTradeRow = false;
	private boolean mChangeOddButtonToBoard = false;

	/**
	 * The inflater must exist before initViews, which inflates the main layout into this view.
	 * initHelpers runs first so that the pager adapter, box manager and keyboard watcher exist
	 * before any listener can fire.
	 */
	public SymbolSearchView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHelpers();
		initViews();
	}

	/**
	 * The pager adapter created here is attached to the pager only later, by resetNavPages or
	 * returnToGroupList.
	 */
	private void initHelpers() {
		mNavPagerAdapter = new NavPagerAdapter();
		mTradeOrderBoxHandler = new TradeSelectBoxManager(getContext());
		mKeyboardStateWatcher = new SoftKeyboardHelper(this, this);
	}

	/**
	 * Binds the inflated widgets, applies theme text and colours, and wires the add-portfolio and
	 * multi-select buttons to this view's handlers.
	 */
	private void initViews() {
		// Consuming every touch stops taps from reaching views underneath this overlay.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		setBackgroundColor(mUITheme.getUiColor(R.color.color_SYM_SymbolSearchBG).background);
		// Inflates with this view as parent, so every findViewById below searches the new layout.
		mInflater.inflate(LAYOUT_SYMBOL_SEARCH_VIEW, this);

		mFullScreenHeader = (FrameLayout) findViewById(ID_FULLSCREEN_HEADER);
		mFullScreenTitle = (UIFontTextView) findViewById(ID_FULLSCREEN_TITLE);
		mFullScreenTitle.setText(mUITheme.getUIText(R.string.string_SYM_SymbolSearchTitle));
		mFullScreenTitle.setTextColor(mUITheme.getUiColor(R.color.color_SYM_SymbolSearchPortfolioTitle).foreground);
		mSearchBarLayout = (LinearLayout) findViewById(ID_SYMBOL_SEARCH_BAR_LAYOUT);
		mSearchTitleLayout = (FrameLayout) findViewById(ID_SYMBOL_SEARCH_TITLE_LAYOUT);
		mBackButton = (ImageView) findViewById(ID_SYMBOL_BACK_BUTTON);
		mSearchResultList = (ListView) findViewById(ID_SYMBOL_SEARCH_RESULT_LIST);
		mProgressBarLayout = (FrameLayout) findViewById(ID_SYMBOL_SEARCH_PROGRESSBAR);
		mTitle = (TextView) findViewById(ID_SYMBOL_SEARCH_TITLE);
		mTitle.setText(R.string.string_SYM_SymbolSearchDefaultTitle);
		mTitleDivider = findViewById(R.id.id_symbol_search_title_linearlayout_divider);
		mTitlePane = (ViewGroup) findViewById(R.id.id_symbol_search_title_pane);
		mAddPortfolioTitle = (TextView) findViewById(R.id.id_add_portfolio_title);
		mPortfolioViewContainer = (LinearLayout) findViewById(R.id.id_symbol_search_portfolio_view_container);
		mAddPortfolioCancelBtn = (TextView) findViewById(R.id.id_symbol_search_add_portfoio_cancel);
		mAddPortfolioCompleteBtn = (XButton) findViewById(R.id.id_symbol_search_add_portfoio_complete);
		// Cancelling add-portfolio mode asks the presenter to reload symbol data. mHelper must
		// already be set.
		mAddPortfolioCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelper.loadSymbolData();
			}
		});
		// Completion is ignored until onPortfolioChanged has reported at least one selected
		// symbol.
		mAddPortfolioCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddToPortfolioHasSymbolSelected) {
					confirmPortfolioAdd();
				}
			}
		});
		mAddMultiPageToPortfolioView = (ViewGroup) findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_view);
		mAddMultiPageToPortfolioTotalText = (TextView) findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_total_text);
		mAddMultiPageToPortfolioCancelButton = (TextView) findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_cancel);
		mAddMultiPageToPortfolioSelectAllButton = (TextView) findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_select_all);
		mAddMultiPageToPortfolioConfirmButton = (TextView) findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add);
		mAddMultiPageToPortfolioCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMultiSelection();
			}
		});
		mAddMultiPageToPortfolioSelectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllSymbols();
			}
		});
		mAddMultiPageToPortfolioConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmMultiSelection();
			}
		});

		// The symbol list is not part of the layout. It is inflated on its own and later inserted
		// as a pager page by prepareNavPage or prepareLookupGroupPages.
		mSymbolList = (ListView) mInflater.inflate(LAYOUT_SYMBOL_LISTVIEW, null);
		mSymbolList.setOnScrollListener(this);
		mPortfolioModeHeader = (FrameLayout) findViewById(ID_PORTFOLIO_SEARCH_HEADER);
		mPortfolioComplete = (XButton) findViewById(ID_PORTFOLIO_SEARCH_COMPLETED);
		mPortfolioCancel = (XButton) findViewById(ID_PORTFOLIO_SEARCH_CANCEL);
		mPortfolioTitle = (UIFontTextView) findViewById(ID_PORTFOLIO_SEARCH_TITLE);
		mPortfolioTitle.setText(mUITheme.getUIText(R.string.string_POR_AddPortfolioItemTitle));
		mPortfolioTitle.setTextColor(mUITheme.getUiColor(R.color.color_SYM_SymbolSearchPortfolioTitle).foreground);
		mNoDataView = (NoDataView) findViewById(ID_SYMBOL_SEARCH_NO_DATA);
		mViewPager = (NavViewPager) findViewById(ID_SYMBOL_SEARCH_VIEWPAGER);
		mViewPager.addOnPageChangeListener(this);
		mSearchBar = (ClearableEditText) findViewById(ID_SYMBOL_SEARCH_BAR_EDITTEXT);
		mSearchBar.setHint(mUITheme.getUIText(R.string.string_SYM_SymbolSearchHint));
		mSearchBar.addTextWatcher(this);
		
		mSearchClose = (ImageView) findViewById(R.id.id_search_close);

		// These two calls attach listeners to views found above, so they must run after the
		// lookups.
		initTitleClickListener();
		setPortfolioButtonListeners();
	}

	/**
	 * Returns the node whose page or symbol list is shown, or null before any group data arrives.
	 */
	public SymbolNode getCurrentNode() {
		if(mCurrentNode != null)
			return mCurrentNode;
		
		return null;
	}

	public SymbolSearchAdapter2 getSymbolAdapter() {
		return mSymbolAdapter;
	}

	/**
	 * Stored only, and copied into adapters when they are created, so call before results first
	 * appear.
	 */
	public void setShowListTradeRow(boolean showListTradeRow) {
		mShowListTradeRow = showListTradeRow;
	}

	public void setChangeOddButtonToBoard(boolean changeOddButtonToBoard) {
		mChangeOddButtonToBoard = changeOddButtonToBoard;
	}

	public void setHideRelatedSymbolItem(boolean hideRelatedSymbolItem) {
		mHideRelatedSymbolItem = hideRelatedSymbolItem;
	}
	public void setDisableRelatedSymbolClick(boolean disableRelatedSymbolClick) {
		mDisableRelatedSymbolClick = disableRelatedSymbolClick;
	}

	public void setItemClickToAddPortfolio(boolean itemClickToAddPortfolio) {
		mItemClickToAddPortfolio = itemClickToAddPortfolio;
	}
	public void setIsPortfolioMode(boolean isPortfolioMode) {
		mIsPortfolioMode = isPortfolioMode;
	}
	/**
	 * Splits on commas with no trimming: "A, B" yields "A" and " B". A null or empty string leaves
	 * the previous list unchanged rather than clearing it.
	 */
	public void setPortfolioListString(String porfolioListString) {
		if (porfolioListString != null && !porfolioListString.equals("")) {
			mPortfolioList2.clear();
			// convert to string array
			String[] porfolioStringList = porfolioListString.split(",");
			for (String symbol : porfolioStringList) {
				mPortfolioList2.add(symbol);
			}
		}
	}
	public void setHideAddToPortfolioUI(boolean hideAddToPortfolioUI) {
		mHideAddToPortfolioUI = hideAddToPortfolioUI;
	}

	/**
	 * Besides storing the flag, this switches the title bar into or out of add-portfolio mode at
	 * once.
	 */
	public void setShowAddSinglePageToPortfolioUI(boolean showAddSinglePageToPortfolioUI) {
		mShowAddSinglePageToPortfolioUI = showAddSinglePageToPortfolioUI;
		setAddPortfolioMode(showAddSinglePageToPortfolioUI);
	}

	/**
	 * Replaces whatever the container held. A null view hides the container and leaves
	 * add-portfolio mode.
	 */
	public void setAddPortfolioView(View v) {
		if (mPortfolioViewContainer.getChildCount() != 0) {
			mPortfolioViewContainer.removeAllViews();
		}
		if (v != null) {
			mPortfolioViewContainer.setVisibility(VISIBLE);
			mPortfolioViewContainer.addView(v);
		} else {
			mPortfolioViewContainer.setVisibility(INVISIBLE);
			setAddPortfolioMode(false);
		}
	}

	/**
	 * Complete, cancel and the search close button each notify every portfolio-mode listener and
	 * then return to the first group page. The close button reports a cancel.
	 */
	private void setPortfolioButtonListeners() {
		mPortfolioComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (PortfolioModeListener listener : mPortfolioModeListeners
						.getCallbacks()) {
					listener.onPortfolioComplete();
				}
				exitSearchMode();
			}
		});

		mPortfolioCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (PortfolioModeListener listener : mPortfolioModeListeners
						.getCallbacks()) {
					listener.onPortfolioCancel();
				}
				exitSearchMode();
			}
		});

		mSearchClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (PortfolioModeListener listener : mPortfolioModeListeners
						.getCallbacks()) {
					listener.onPortfolioCancel();
				}
				exitSearchMode();
			}
		});
	}

	/**
	 * Always resets navigation to the first page. The keyboard is closed only while the portfolio
	 * header is visible and the keyboard is open.
	 */
	public void exitSearchMode() {
		returnToGroupList();
		if (mPortfolioModeHeader.getVisibility() == View.VISIBLE) {
			if (mKeyboardStateWatcher.isKeyboardOpened()) {
				setKeyboardVisible(false);
			}
		}
	}

	/**
	 * Does nothing when the keyboard is already in the requested state. Otherwise focus on the
	 * search bar follows the keyboard.
	 */
	private void setKeyboardVisible(final boolean visible) {
		if (visible != mKeyboardStateWatcher.isKeyboardOpened()) {
			mKeyboardStateWatcher.setKeyboardVisible(visible);
			if (visible) {
				mSearchBar.requestInputFocus();
			} else {
				mSearchBar.clearInputFocus();
			}
			updateSearchMode(visible);
		}
	}
	
	/**
	 * Nearly every load, selection and order-box path calls the presenter set here without a null
	 * check, so set it before any data or clicks.
	 */
	public void setHelper(SymbolSearchPresenter helper) {
		mHelper = helper;
	}

	public void setSymbolDataEntry(final SymbolDataEntry symbolDataEntry) {
		mSymbolDataEntry = symbolDataEntry;
	}

	public void setSearchDataEntry(SymbolDataEntry searchEntry) {
		mSymbolSearchDataEntry = searchEntry;
	}

	/**
	 * Ignores null, SearchParams and calls made before a trade type is set. With force-select on,
	 * the object is cast and stored as a stock ResultReceiver whatever its type. Otherwise it is
	 * kept only when its type matches the trade type: a Future listener given while the type is
	 * Option is dropped without notice.
	 */
	public void addTradeSearchCallback(Object tradDataListener) {
		logger.debug("addTradeSearchCallback, userObj={}", tradDataListener);
		if(tradDataListener == null || mTradeSymbolType == null) 
			return;
		
		if(tradDataListener instanceof SearchParams)
			return;
		
		if (mForceSelectSymbol) {
			dispatchStockSelected((ResultReceiver)tradDataListener);
			return;
		}
		
		switch(mTradeSymbolType) {
		case Stock:
		case EmgStock:
		case Oversea:
			if(tradDataListener instanceof ResultReceiver) {
				dispatchStockSelected((ResultReceiver)tradDataListener);
			}
			break;
		case Future:
			if(tradDataListener instanceof ResultListener) {
				dispatchFutureSelected((ResultListener)tradDataListener);
			}
			break;
		case FutureM:
			if(tradDataListener instanceof LegacyResultListener) {
				dispatchFutureMSelected((LegacyResultListener)tradDataListener);
			}
			break;
		case Option:
			if(tradDataListener instanceof SymbolSelectListener) {
				dispatchOptionSelected((SymbolSelectListener)tradDataListener);
			}
			break;
		case OptionM:
			if(tradDataListener instanceof SymbolFilterListener) {
				dispatchOptionMSelected((SymbolFilterListener)tradDataListener);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mirrors addTradeSearchCallback but has no force-select branch. It casts the object to the
	 * type registered for the current trade type before removing it.
	 */
	public void removeTradeSearchCallback(Object tradDataListener) {
		logger.debug("removeTradeSearchCallback, userObj={}", tradDataListener);
		if(tradDataListener == null || mTradeSymbolType == null) 
			return;
		
		if(tradDataListener instanceof SearchParams)
			return;
		
		switch(mTradeSymbolType) {
		case Stock:
		case EmgStock:
		case Oversea:
			dispatchStockRemoved((ResultReceiver)tradDataListener);
			break;
		case Future:
			dispatchFutureRemoved((ResultListener)tradDataListener);
			break;
		case FutureM:
			dispatchFutureMRemoved((LegacyResultListener)tradDataListener);
			break;
		case Option:
			dispatchOptionRemoved((SymbolSelectListener)tradDataListener);
			break;
		case OptionM:
			dispatchOptionMRemoved((SymbolFilterListener)tradDataListener);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dispatch methods only add or remove listeners. Notification happens later, in
	 * dispatchTradeRequest and the order-box callbacks.
	 */
	private void dispatchStockSelected(ResultReceiver listener) {
		mStockSelectedListener.addCallback(listener);
	}

	private void dispatchStockRemoved(ResultReceiver listener) {
		mStockSelectedListener.removeCallback(listener);
	}

	private void dispatchFutureSelected(ResultListener listener) {
		mFutureSelectedListener.addCallback(listener);
	}

	private void dispatchFutureRemoved(ResultListener listener) {
		mFutureSelectedListener.removeCallback(listener);
	}

	private void dispatchFutureMSelected(LegacyResultListener listener) {
		mFutureMSelectedListener.addCallback(listener);
	}
	
	private void dispatchFutureMRemoved(LegacyResultListener listener) {
		mFutureMSelectedListener.removeCallback(listener);
	}

	private void dispatchOptionSelected(SymbolSelectListener listener) {
		mOptionSelectedListener.addCallback(listener);
	}

	private void dispatchOptionRemoved(SymbolSelectListener listener) {
		mOptionSelectedListener.removeCallback(listener);
	}

	private void dispatchOptionMSelected(SymbolFilterListener listener) {
		mOptionMSelectedListener.addCallback(listener);
	}

	private void dispatchOptionMRemoved(SymbolFilterListener listener) {
		mOptionMSelectedListener.removeCallback(listener);
	}
	
	/**
	 * Replaces the ids treated as already in the portfolio by isInPortfolio and by new
	 * SymbolSearchAdapter instances.
	 */
	public void setPortfolioList(List<String> portfolio) {
		mPortfolioList.clear();
		// The old list is cleared before the field is replaced; the view keeps its own copy, so
		// the caller's list is left untouched.
		mPortfolioList = new ArrayList<String>(portfolio);
	}

	public void addPortfolioModeListener(PortfolioModeListener listener) {
		mPortfolioModeListeners.removeCallback(listener);
	}
	
	/**
	 * Installs the click handler on the keyword result list. Rows map to ids through
	 * mSymbolSearchDataEntry at the clicked position.
	 */
	public void setSearchKeywordListItemClickListener(SearchItemClickListener listener) {
		mSearchListener = listener;
		mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The normal open path runs only when click-to-add is off and nothing is selected
				// for adding. Otherwise the click toggles the row's id in the multi-select set.
				if (!mItemClickToAddPortfolio && mAddMultiPageToPortfolioSymbols.size() <= 0) {
					if (mTradeSymbolType == ProductType.None) {
						UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SEARCH_SYMBOL.getValue());
					}
					
					// Force-select ignores the trade type and opens the row as a stock symbol.
					if (mForceSelectSymbol) {
						mSelectedSymbolID = mSymbolSearchDataEntry.getSymbolIdAt(position);
						selectSymbol(mSelectedSymbolID);
						return;
					}
					
					switch(mTradeSymbolType) {
						case Stock:
						case EmgStock:
						case Oversea:
							mSelectedSymbolID = mSymbolSearchDataEntry.getSymbolIdAt(position);
							selectSymbol(mSelectedSymbolID);
							break;
						case Future:
							// For futures and options, the search item is converted to SymbolInfo
							// and the box is opened with no node, so the box loads by symbol id.
							openFutureOrderBox(null, SymbolUtils.toSymbolInfo(mSymbolSearchDataEntry.getSearchItemAt(position)));
							break;
						case FutureM:
							openFutureMOrderBox(null, SymbolUtils.toSymbolInfo(mSymbolSearchDataEntry.getSearchItemAt(position)));
							break;
						case Option:
							openOptionOrderBox(null, SymbolUtils.toSymbolInfo(mSymbolSearchDataEntry.getSearchItemAt(position)));
							break;
						case OptionM:
							openOptionMOrderBox(null, SymbolUtils.toSymbolInfo(mSymbolSearchDataEntry.getSearchItemAt(position)));
							break;
						default:
							// Trade type None and any other type reach here. Default mode forwards
							// the click with category "RECENTSYMBOL", while portfolio mode toggles
							// the symbol in the user list.
							if(mMode.equals(Mode.Default)) { // 一般模式
								mSearchListener.onSearchItemClick(parent, view, position, id, "RECENTSYMBOL");
							}
							else if(mMode.equals(Mode.Porfolio)) { // 選取自選商品
								handlePortfolioSearchItemClick(parent, view, position, id);
							}
							break;
					}
				}  else {
					// Toggle selection. In portfolio mode, ids already in mPortfolioList2 are
					// skipped. Clicking the same row twice adds and then removes it. The bar total
					// is refreshed after each toggle.
					mSelectedSymbolID = mSymbolSearchDataEntry.getSymbolIdAt(position);
					if (mIsPortfolioMode && mPortfolioList2 != null
							&& mPortfolioList2.contains(mSelectedSymbolID)) {
						return;
					}
					if (mAddMultiPageToPortfolioSymbols.contains(mSelectedSymbolID)) {
						mAddMultiPageToPortfolioSymbols.remove(mSelectedSymbolID);
					} else {
						mAddMultiPageToPortfolioSymbols.add(mSelectedSymbolID);
					}
					updateAddPortfolioTotal(mAddMultiPageToPortfolioSymbols);
				}
			}
		});
	}
	
	/**
	 * Same routing as the search list but over mSymbolDataEntry. Future and option rows do nothing
	 * here, and the group listener receives the current node's symbol. The listener is attached to
	 * whichever list mSymbolList refers to at call time.
	 */
	public void setGroupListItemClickListener(GroupItemClickListener listener) {
		mGroupListener = listener;
		mSymbolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (!mItemClickToAddPortfolio && mAddMultiPageToPortfolioSymbols.size() <= 0) {
					if (mTradeSymbolType == ProductType.None) {
						UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SEARCH_SYMBOL.getValue());
					}
					
					if (mForceSelectSymbol) {
						mSelectedSymbolID = mSymbolDataEntry.getSymbolIdAt(position);
						selectSymbol(mSelectedSymbolID);
						return;
					}
					
					switch(mTradeSymbolType) {
						case Stock:
						case EmgStock:
						case Oversea:
							mSelectedSymbolID = mSymbolDataEntry.getSymbolIdAt(position);
							selectSymbol(mSelectedSymbolID);
							break;
						case Future:
						case FutureM:
						case Option:
						case OptionM:
							break;
						default:
							if(mMode.equals(Mode.Default)) { // 一般模式
								mGroupListener.onGroupItemClick(parent, view, position, id, mCurrentNode.getSymbol());
							}
							else if(mMode.equals(Mode.Porfolio)) { // 選取自選商品
								handlePortfolioItemClick(parent, view, position, id);
							}
							break;
					}
				} else {
					mSelectedSymbolID = mSymbolDataEntry.getSymbolIdAt(position);
					if (mIsPortfolioMode && mPortfolioList2 != null
							&& mPortfolioList2.contains(mSelectedSymbolID)) {
						return;
					}
					if (mAddMultiPageToPortfolioSymbols.contains(mSelectedSymbolID)) {
						mAddMultiPageToPortfolioSymbols.remove(mSelectedSymbolID);
					} else {
						mAddMultiPageToPortfolioSymbols.add(mSelectedSymbolID);
					}
					updateAddPortfolioTotal(mAddMultiPageToPortfolioSymbols);
				}
			}
		});
	}

	/**
	 * handle multi-selection for adding symbols to portfolio
	 */
	public void setOnAddPortfolioSymbolListener(OnAddPortfolioSymbolListener listener) {
		// confirmPortfolioAdd calls this listener without a null check whenever an adapter exists.
		mOnAddPortfolioSymbolListener = listener;
	}

	/**
	 * Stores the id that a later selectEnforcedSymbol call with an empty id will open.
	 */
	public void setForceOrderKeyword(String keyword) {
		mSelectedSymbolID = keyword;
	}
	
	// FORCE_ORDER
	public void selectEnforcedSymbol(String symbolID, boolean isBack) {
		// A non-empty id replaces the stored id. An empty id switches on enforce mode and reuses
		// the stored id. Either way doSelectSymbol gets the stored id, so the equality guard there
		// passes whenever that id is non-empty.
		logger.debug("FORCE_ORDER, enforceOrderSetSelectSymbol, id={}, mSelectedSymbolID={}", symbolID, mSelectedSymbolID);
		if(DjHelper.isNullOrEmpty(symbolID)) {
			mIsEnforceOrder = true;
		} else {
			mSelectedSymbolID = symbolID;
		}
		doSelectSymbol(mSelectedSymbolID, isBack);
	}
	
	/**
	 * Selection always starts as a forward move (isBack false).
	 */
	public void selectSymbol(final String symbolID) {
		doSelectSymbol(symbolID, false);
	}

	/**
	 * Acts only when the stored id is non-empty and equals the argument, so a stale or mismatched
	 * call is ignored. Enforce mode opens the id bare. Otherwise the visible list decides the
	 * source: the search entry when the result list is visible, or the group entry and current
	 * node otherwise.
	 */
	public void doSelectSymbol(String symbolID, boolean isBack) {
		logger.debug("doSelectSymbol, mSelectedSymbolID={}, symbolID={}", mSelectedSymbolID, symbolID);
		if(!DjHelper.isNullOrEmpty(mSelectedSymbolID) && mSelectedSymbolID.equals(symbolID)) {
			StockDetail sd = null;
			String tradeID = "";
			if(mIsEnforceOrder) {
				openSymbolDetail(symbolID, "", null, "", isBack);
			} else {
				if (mSearchResultList.getVisibility() == View.VISIBLE) { // 搜尋模式
					// A search item can carry a different symbol id and a trade id. Both replace
					// the values used below.
					SymbolDetail detail = mSymbolSearchDataEntry.getSearchItem(symbolID);
					if (detail != null) {	// from search item (may be no match for stock detail)
						symbolID = detail.symbolID;
						tradeID = detail.tradeID;
					}
					if (!DjHelper.isNullOrEmpty(symbolID)) {
						// A missing symbol key is fetched before reading related info, so sd can
						// be filled on this call.
						if (mSymbolSearchDataEntry.getSymbolKey(symbolID) == null) {
							mSymbolSearchDataEntry.fetchSymbolKey(symbolID);
						}
						sd = mSymbolSearchDataEntry.getSymbolRelatedInfo(symbolID);
					}
					// Oversea items with a search record carry lot size, previous close and
					// currency into the query. Oversea without a record falls back to the plain
					// path.
					if(mTradeSymbolType == ProductType.Oversea && detail != null) {
						openOverseaSymbolDetail(symbolID, tradeID, detail.lotsize, detail.preClose, detail.currencyCode, sd, "");
					} else {
						openSymbolDetail(symbolID, tradeID, sd, "", isBack);
					}
				}
				else { // 類股搜尋模式
					// The current group node's symbol becomes the query's list id, so receivers
					// know which group the pick came from.
					String id = mCurrentNode.getSymbol();
					if(mSymbolDataEntry.getSymbolKey(symbolID) == null) {
						mSymbolDataEntry.fetchSymbolKey(symbolID);
					}
					sd = mSymbolDataEntry.getSymbolRelatedInfo(symbolID);
					SymbolDetail detail = mSymbolDataEntry.getSearchItem(symbolID);
					// For Oversea, a missing search record falls through to openSymbolDetail with
					// an empty trade id.
					if(mTradeSymbolType == ProductType.Oversea) {
						if (detail != null) {
							openOverseaSymbolDetail(symbolID, detail.tradeID, detail.lotsize, detail.preClose, detail.currencyCode, sd, id);
							return;
						}
					} else if (sd != null && sd.isValid() && sd.hasMarketType()) {
						// suspended and halted: trade by alias
						tradeID = sd.getTradeId();
					}
					openSymbolDetail(symbolID, tradeID, sd, id, false);
				}
			}
		}
	}

	/**
	 * Builds the query and hands it to every stock receiver.
	 */
	private void openSymbolDetail(final String id, final String tradeID, final StockDetail sd, final String listID, final boolean isBack) {
		dispatchTradeRequest(buildTradeRequest(id, tradeID, sd, listID, isBack));
	}

	/**
	 * Same as openSymbolDetail but adds Oversea pricing fields to the query. isBack is always
	 * false here.
	 */
	private void openOverseaSymbolDetail(final String id, final String tradeID, final String lotsize, final String preClose, final String currencyCode, final StockDetail sd, final String listID) {
		final SymbolQuery query = buildTradeRequest(id, tradeID, sd, listID, false);
		query.lotSize = lotsize;
		query.preClose = preClose;
		query.currencyCode = currencyCode;
		dispatchTradeRequest(query);
	}

	/**
	 * Three cases. Id plus detail yields full base info: isBack keeps the caller's id rather than
	 * the converted one, and a failed conversion leaves the query empty. A trade id with no symbol
	 * id yields a trade-id-only query. Any other input yields SimpleSymbolInfo with the id in all
	 * three fields. For example, id present, sd null and trade id set takes the last case, so the
	 * trade id is not sent.
	 */
	private SymbolQuery buildTradeRequest(String id, String tradeID, StockDetail sd, String listID, boolean isBack) {
		final SymbolQuery query = new SymbolQuery();
		if (!DjHelper.isNullOrEmpty(id) && sd != null) {
			// contract
			final SymbolInfo symbolInfo = SymbolUtils.toSymbolInfo(id, sd);
			if (symbolInfo != null) {
				final BaseSymbolInfo symbolBaseInfo = new BaseSymbolInfo(
						isBack ? id : symbolInfo.getSymbolID(),
						symbolInfo.getDispID(),
						symbolInfo.getDispName(),
						symbolInfo.getST(),
						symbolInfo.getSST(),
						symbolInfo.getState(),
						symbolInfo.getExchID()
				);

				query.symbolBaseInfo = symbolBaseInfo;
				query.listID = listID;
				query.tradeID = tradeID;
			}

		} else if (DjHelper.isNullOrEmpty(id) && !DjHelper.isNullOrEmpty(tradeID)) {
			// no contract, tid only
			query.tradeID = tradeID;
		} else {
			// contract, no tid
			query.symbolBaseInfo = new SimpleSymbolInfo(id, id, id);
			query.listID = listID;
		}
		return query;
	}

	/**
	 * Every registered stock receiver gets the same query object, then the presenter reloads
	 * symbol data.
	 */
	private void dispatchTradeRequest(SymbolQuery query) {
		for (ResultReceiver listener : mStockSelectedListener.getCallbacks()) {
			listener.onResultReceived(query);
		}
		closeTradePanel();
	}

	/**
	 * Only asks the presenter to reload symbol data. Order boxes are removed by their own close
	 * handlers.
	 */
	private void closeTradePanel() {
		mHelper.loadSymbolData();
	}
	
	/**
	 * Converts an absolute position to a child index: position 12 with first visible 10 gives
	 * child 2. In Default mode an off-screen row (null child) is skipped. getView with the
	 * existing child rebinds that row in place.
	 */
	public void refreshSymbolRow(int position) {
		int row = position - mListFirstVisiblePosition;
		View v = mSymbolList.getChildAt(row);
		if (mMode.equals(Mode.Default)) {
			if (v != null) {
				mSymbolAdapter.getView(position, v, mSymbolList);
			}
		} else if (mMode.equals(Mode.Porfolio)) {
			mPortfolioAdapter.getView(position, v, mSymbolList);
		}
	}
	
	/**
	 * Runs only while the symbol list is the target. Default mode creates its adapter once, then
	 * binds it to the current pager page and restores the saved scroll position. Porfolio mode
	 * builds a new adapter on every call. When the current page is not a ListView, that adapter
	 * goes on mSymbolList, which is swapped into the current pager slot.
	 */
	public void updateSymbolList() {
		if(isSymbolList) {
			if(mMode.equals(Mode.Default)) {
				if (mSymbolAdapter == null) {
					// Row layout chosen once at creation: plain rows only for trade type None
					// without trade rows.
					if (mTradeSymbolType == ProductType.None && !mShowListTradeRow) {
						mSymbolAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_ROW, mSymbolDataEntry, this, mTradeSymbolType);
					} else {
						mSymbolAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_TRADE_ROW, mSymbolDataEntry, this, mTradeSymbolType);
					}
					mSymbolAdapter.setOnAddPortfolioListener(this);
					mSymbolAdapter.setAddToPortfolioSymbols(mAddMultiPageToPortfolioSymbols);
					mSymbolAdapter.setHideRelatedSymbolItem(mHideRelatedSymbolItem);
					mSymbolAdapter.setChangeOddButtonToBoard(mChangeOddButtonToBoard);
					mSymbolAdapter.setHideAddToPortfolioUI(mHideAddToPortfolioUI);
 					mSymbolAdapter.setDisableRelatedSymbolClick(mDisableRelatedSymbolClick);
					mSymbolAdapter.setShowListTradeRow(mShowListTradeRow);
					mSymbolAdapter.setPortfolioList(mPortfolioList2);
				}
				
				// The no-data view follows the group entry's symbol count.
				if(mSymbolDataEntry.getSymbolCount() == 0)
					setNoDataVisible(true);
				else
					setNoDataVisible(false);
				
				if(mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem()) instanceof ListView)
				{
					mSymbolList = (ListView)mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem());
					mSymbolList.setOnScrollListener(this);
					mSymbolList.setAdapter(mSymbolAdapter);
					mSymbolAdapter.notifyDataSetChanged();
					mSymbolList.setSelection(mListFirstVisiblePosition);
				}
				else {
					mSymbolList = (ListView)mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem());
					mSymbolList.setOnScrollListener(this);
					mSymbolList.setAdapter(mSymbolAdapter);
					mSymbolAdapter.notifyDataSetChanged();
					mSymbolList.setSelection(mListFirstVisiblePosition);
				}
			}
			else if(mMode.equals(Mode.Porfolio)) {
				mPortfolioAdapter = new SymbolSearchAdapter(getContext(), LAYOUT_PORFOLIO_ROW, mPortfolioList, mSymbolDataEntry);

				if(mSymbolDataEntry.getSymbolCount() == 0)
					setNoDataVisible(true);
				else
					setNoDataVisible(false);

				if(mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem()) instanceof ListView)
				{
					mSymbolList = (ListView)mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem());
					mPortfolioAdapter.setUserPortfolioList(mUserPortfolioList);
					mSymbolList.setAdapter(mPortfolioAdapter);
					mPortfolioAdapter.notifyDataSetChanged();
					mSymbolList.setSelection(mListFirstVisiblePosition);
				}
				else {
					mSymbolList.setAdapter(mPortfolioAdapter);
					mPortfolioAdapter.setUserPortfolioList(mUserPortfolioList);
					mPortfolioAdapter.notifyDataSetChanged();
					mSymbolList.setSelection(mListFirstVisiblePosition);

					mNavPagerAdapter.getGroupViews().remove(mViewPager.getCurrentItem());
					mNavPagerAdapter.getGroupViews().add(mViewPager.getCurrentItem(), mSymbolList);
					mNavPagerAdapter.notifyDataSetChanged();
				}
			}
			// The progress indicator is hidden once the list is rebound, in both modes.
			setProgressVisible(false);
		}
	}

	/**
	 * on portfolio updated/changed
	 */
	@Override
	public void onPortfolioChanged(HashSet<String> addPortfolioSymbols) {
		// The selection flag reflects only the set passed in. That set is merged into the shared
		// selection, and the bar count shows the passed set's size.
		mAddToPortfolioHasSymbolSelected = addPortfolioSymbols.size() > 0;
		if (mShowAddSinglePageToPortfolioUI) {
			mAddMultiPageToPortfolioSymbols.addAll(addPortfolioSymbols);
			updateAddPortfolioTotal(addPortfolioSymbols);
		} else {
			mAddMultiPageToPortfolioSymbols.addAll(addPortfolioSymbols);
			updateAddPortfolioTotal(addPortfolioSymbols);
		}
	}

	/**
	 * The search adapter's selection wins whenever that adapter exists. searchSymbols drops it on
	 * an empty query, and only then is the group adapter's selection sent.
	 */
	protected void confirmPortfolioAdd() {
		if (mSearchAdapter != null) {
			mOnAddPortfolioSymbolListener.onAddPortfolioSymbol(mSearchAdapter.getAddToPortfolioSymbols());

		} else if (mSymbolAdapter != null) {
			mOnAddPortfolioSymbolListener.onAddPortfolioSymbol(mSymbolAdapter.getAddToPortfolioSymbols());
		}
	}

	/**
	 * A non-empty set shows the bar with a formatted count and pushes the set into both adapters.
	 * An empty set hides the bar and clears both adapters' selections.
	 */
	protected void updateAddPortfolioTotal(HashSet<String> symbols) {
		if (symbols.size() > 0) {
			mAddMultiPageToPortfolioTotalText.setText(getContext().getString(R.string.string_add_portfolio_total, symbols.size()));
			mAddMultiPageToPortfolioView.setVisibility(View.VISIBLE);
			updateAdapterSymbols(symbols);

		} else {
			mAddMultiPageToPortfolioView.setVisibility(View.GONE);
			if (mSymbolAdapter != null) {
				mSymbolAdapter.clearAddToPortfolioSymbols();
				mSymbolAdapter.notifyDataSetChanged();
			}
			if (mSearchAdapter != null) {
				mSearchAdapter.clearAddToPortfolioSymbols();
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Both adapters get the same set, so rows on either list reflect selections made on the other.
	 */
	private void updateAdapterSymbols(HashSet<String> symbols) {
		if (mSymbolAdapter != null) {
			mSymbolAdapter.setAddToPortfolioSymbols(symbols);
			mSymbolAdapter.notifyDataSetChanged();
		}
		if (mSearchAdapter != null) {
			mSearchAdapter.setAddToPortfolioSymbols(symbols);
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Clears the shared set in place, so adapters holding it see the change, then hides the bar.
	 */
	private void clearMultiSelection() {
		mAddMultiPageToPortfolioSymbols.clear();
		updateAddPortfolioTotal(mAddMultiPageToPortfolioSymbols);
	}
	/**
	 * Adds every id of the visible list's data entry, but only if that list's adapter exists. In
	 * portfolio mode, ids already in the portfolio are removed afterwards.
	 */
	private void selectAllSymbols() {
		if (mSearchResultList.getVisibility() == View.VISIBLE) {
			if (mSearchAdapter != null) {
				mAddMultiPageToPortfolioSymbols.addAll(mSymbolSearchDataEntry.getSymbolIDs());
				if (mIsPortfolioMode) {
					mAddMultiPageToPortfolioSymbols.removeAll(mPortfolioList2);
				}
			}
		} else {
			if (mSymbolAdapter != null) {
				mAddMultiPageToPortfolioSymbols.addAll(mSymbolDataEntry.getSymbolIDs());
				if (mIsPortfolioMode) {
					mAddMultiPageToPortfolioSymbols.removeAll(mPortfolioList2);
				}
			}
		}
		updateAddPortfolioTotal(mAddMultiPageToPortfolioSymbols);
	}
	/**
	 * Confirms only after onPortfolioChanged has seen a non-empty selection.
	 */
	private void confirmMultiSelection() {
		if (mAddToPortfolioHasSymbolSelected) {
			confirmPortfolioAdd();
		}
	}

	/**
	 * Entering add mode swaps the title pane and back button for the cancel and complete buttons.
	 * Leaving restores them and clears adapter selections. The early return keeps a second entry
	 * from overwriting the saved title with the add-mode title.
	 */
	protected void setAddPortfolioMode(boolean add) {
		if (add) {
			if (mAddPortfolioCompleteBtn.getVisibility() == View.VISIBLE) {
				return; // no need to update
			}
			// Saved so that leaving add mode can restore the exact title shown before.
			mLastTitleBeforeAddPortfolio = mTitle.getText().toString();
			mTitleDivider.setVisibility(View.GONE);
			mTitlePane.setVisibility(View.GONE);
			mAddPortfolioTitle.setVisibility(View.VISIBLE);
			mSearchTitleLayout.setBackgroundResource(R.color.color_rgb_22_22_22);

			mBackButton.setVisibility(View.GONE);
			mAddPortfolioCancelBtn.setVisibility(View.VISIBLE);
			mAddPortfolioCompleteBtn.setVisibility(View.VISIBLE);

		} else {
			if (mLastTitleBeforeAddPortfolio != null) {
				mTitle.setText(mLastTitleBeforeAddPortfolio);
				mLastTitleBeforeAddPortfolio = null;
			}
			mTitleDivider.setVisibility(View.VISIBLE);
			mTitlePane.setVisibility(View.VISIBLE);
			mAddPortfolioTitle.setVisibility(View.GONE);
			mSearchTitleLayout.setBackgroundResource(R.drawable.bg_symbol_searchlist_row);

			mBackButton.setVisibility(View.VISIBLE);
			mAddPortfolioCancelBtn.setVisibility(View.INVISIBLE);
			mAddPortfolioCompleteBtn.setVisibility(View.INVISIBLE);

			if (mSymbolAdapter != null) {
				mSymbolAdapter.clearAddToPortfolioSymbols();
				mSymbolAdapter.notifyDataSetChanged();
			}
			if (mSearchAdapter != null) {
				mSearchAdapter.clearAddToPortfolioSymbols();
				mSearchAdapter.notifyDataSetChanged();
			}
		}
		// Only a visible search list is re-anchored: below the title bar in add mode, below the
		// search bar otherwise. addRule with BELOW replaces the previous anchor.
		if (mSearchResultList.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams searchListLP = (RelativeLayout.LayoutParams)
					mSearchResultList.getLayoutParams();
			if (add) {
				searchListLP.addRule(RelativeLayout.BELOW, R.id.id_symbol_search_title_linearlayout);
			} else {
				searchListLP.addRule(RelativeLayout.BELOW, R.id.id_symbol_search_bar_linearlayout);
			}
			mSearchResultList.setLayoutParams(searchListLP);
		}
	}

	/**
	 * Switches only between VISIBLE and INVISIBLE. A view that is GONE is left GONE even when
	 * visible is true.
	 */
	public void setNoDataVisible(final boolean visible) {
		if(visible) {
			if(mNoDataView.getVisibility() == View.INVISIBLE)
				mNoDataView.setVisibility(View.VISIBLE);
		}
		else {
			if(mNoDataView.getVisibility() == View.VISIBLE)
				mNoDataView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Empties the search entry, then redraws whichever adapter serves the current mode.
	 */
	public void refreshSearchAdapter() {		
		mSymbolSearchDataEntry.clearAll();
		
		if(mMode.equals(Mode.Default)) {
			if(mSymbolSearchDataEntry != null && mSearchAdapter != null)
				mSearchAdapter.notifyDataSetChanged();
		}
		else if(mMode.equals(Mode.Porfolio)) {
			if(mPortfolioSearchAdapter != null)
				mPortfolioSearchAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * When nodata is true, results are shown scrolled to the top and the no-data view is hidden.
	 * When false, the list is refreshed and the no-data view is shown. Adapters are created lazily
	 * and bound to the list only when first created.
	 */
	public void showSearchResults(boolean nodata) {
		if (mMode.equals(Mode.Default)) {
			if (nodata) {
				if(mNoDataView.getVisibility() == View.VISIBLE)
					setNoDataVisible(false);
				if (mSearchAdapter == null) {
					if (mTradeSymbolType == ProductType.None && !mShowListTradeRow) {
						mSearchAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_ROW, mSymbolSearchDataEntry, this, mTradeSymbolType);
					} else {
						mSearchAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_TRADE_ROW, mSymbolSearchDataEntry, this, mTradeSymbolType);
					}
					mSearchAdapter.setOnAddPortfolioListener(this);
					mSearchResultList.setAdapter(mSearchAdapter);
					mSearchAdapter.setAddToPortfolioSymbols(mAddMultiPageToPortfolioSymbols);
					mSearchAdapter.setHideRelatedSymbolItem(mHideRelatedSymbolItem);
					mSearchAdapter.setChangeOddButtonToBoard(mChangeOddButtonToBoard);
					mSearchAdapter.setHideAddToPortfolioUI(mHideAddToPortfolioUI);
					mSearchAdapter.setDisableRelatedSymbolClick(mDisableRelatedSymbolClick);
					mSearchAdapter.setShowListTradeRow(mShowListTradeRow);
					mSearchAdapter.setPortfolioList(mPortfolioList2);
				}
				mSearchAdapter.notifyDataSetChanged();
				mSearchResultList.setSelection(0);
				setProgressVisible(false);

			} else {
				if (mSearchAdapter == null) {
					if (mTradeSymbolType == ProductType.None && !mShowListTradeRow) {
						mSearchAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_ROW, mSymbolSearchDataEntry, this, mTradeSymbolType);
					} else {
						mSearchAdapter = new SymbolSearchAdapter2(getContext(), LAYOUT_LIST_TRADE_ROW, mSymbolSearchDataEntry, this, mTradeSymbolType);
					}
					mSearchAdapter.setOnAddPortfolioListener(this);
					mSearchResultList.setAdapter(mSearchAdapter);
					mSearchAdapter.setAddToPortfolioSymbols(mAddMultiPageToPortfolioSymbols);
					mSearchAdapter.setHideRelatedSymbolItem(mHideRelatedSymbolItem);
					mSearchAdapter.setChangeOddButtonToBoard(mChangeOddButtonToBoard);
					mSearchAdapter.setHideAddToPortfolioUI(mHideAddToPortfolioUI);
					mSearchAdapter.setDisableRelatedSymbolClick(mDisableRelatedSymbolClick);
					mSearchAdapter.setShowListTradeRow(mShowListTradeRow);
					mSearchAdapter.setPortfolioList(mPortfolioList2);
				}
				mSearchAdapter.notifyDataSetChanged();
				setProgressVisible(false);
				setNoDataVisible(true);
			}
		} else if (mMode.equals(Mode.Porfolio)) {
			// Portfolio search pushes the user's toggled ids to the adapter only in the results
			// branch.
			if (nodata) {
				if(mNoDataView.getVisibility() == View.VISIBLE)
					setNoDataVisible(false);
				if(mPortfolioSearchAdapter == null) {
					mPortfolioSearchAdapter = new SymbolSearchAdapter(getContext(), LAYOUT_PORFOLIO_ROW, mPortfolioList, mSymbolSearchDataEntry);
					mSearchResultList.setAdapter(mPortfolioSearchAdapter);
				}
				mPortfolioSearchAdapter.setUserPortfolioList(mUserPortfolioList);
				mPortfolioSearchAdapter.notifyDataSetChanged();
				mSearchResultList.setSelection(0);
				setProgressVisible(false);

			} else {
				if(mPortfolioSearchAdapter == null) {
					mPortfolioSearchAdapter = new SymbolSearchAdapter(getContext(), LAYOUT_PORFOLIO_ROW, mPortfolioList, mSymbolSearchDataEntry);
					mSearchResultList.setAdapter(mPortfolioSearchAdapter);
				}
				mPortfolioSearchAdapter.notifyDataSetChanged();
				setProgressVisible(false);
			}
		}
	}

	/**
	 * Hiding the result list also hides progress. The no-data view is cleared only for trade type
	 * None with an empty group list.
	 */
	public void setSearchResultListVisible(boolean visible) {
		if(visible) {
			if(mSearchResultList.getVisibility() != View.VISIBLE)
				mSearchResultList.setVisibility(View.VISIBLE);
		}
		else {
			if(mSearchResultList.getVisibility() == View.VISIBLE)
				mSearchResultList.setVisibility(View.INVISIBLE);
				
			if(mTradeSymbolType == ProductType.None && mSymbolDataEntry.getSymbolCount() == 0)
				setNoDataVisible(false);
			
			setProgressVisible(false);
		}
	}
	
	/**
	 * Handles clicks on group-list pages. A node with children appends its child page and slides
	 * one page forward. A leaf opens the symbol list for stock-like types, or an order box for
	 * future and option types.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == ID_GROUP_LIST) {
			SymbolNode node = ((SymbolGroupAdapter)parent.getAdapter()).getGroupItem(position);
			
			// Lv1
			if (node.getChildren().size() > 0) {				
				// The presenter learns the new title and list id before the page change, so its
				// callbacks match the page being shown.
				mHelper.setCallback(Pair2.of(true, node.getCode()));
				mHelper.setListID(node.getSymbol());

				mTitle.setText(node.getCode());
				updateTitleLayout();

				mCurrentNode = node;
				addGroupPage(node, true);
				
				// The back button is shown only below the root.
				if(mCurrentNode.getParent() != null)
					setBackButtonVisible(true);
				else
					setBackButtonVisible(false);

				logger.debug("mNavPagerAdapter, onItemClick, size() > 0, ====== 2, setCurrentItem, " +
								"view.size={}, index={}, view={}",
						mNavPagerAdapter.getGroupViews().size(),
						mViewPager.getCurrentItem() + 1,
						mNavPagerAdapter.getGroupView(mViewPager.getCurrentItem() + 1));
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			// Lv2
			else if (node.getChildren().size() == 0) {
				// openSymbolNode sets mCurrentNode to the clicked node, so the root group passed
				// to the presenter is that leaf node. It is skipped when the node is already
				// current, which avoids stacking a second symbol list page.
				switch (mTradeSymbolType) {
					case Stock:
					case EmgStock:
					case Oversea:
					case None:
						if(mCurrentNode != node)
							openSymbolNode(node, null);
						
						mHelper.setCallback(Pair2.of(true, node.getCode()));
						mHelper.setListID(node.getSymbol());
						mHelper.setRootGroup(mCurrentNode);
						break;
					case Future:
						openFutureOrderBox(node, null);
						break;
					case FutureM:
						openFutureMOrderBox(node, null);
						break;
					case Option:
						openOptionOrderBox(node, null);
						break;
					case OptionM:
						openOptionMOrderBox(node, null);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Toggles the clicked symbol in the user's list. Ids already in mPortfolioList cannot be
	 * added. The row icon is changed in place first, then the adapter redraws from the updated
	 * list.
	 */
	private void handlePortfolioItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mPortfolioAdapter.getSymbol(position) != null)
		{
			String id_tmp = mPortfolioAdapter.getSymbol(position);
			
			boolean userList = isInUserPortfolio(id_tmp);
			boolean portfolioList = isInPortfolio(id_tmp);
			
			if(userList) {
				// Removes by index. The id is known to be present here, so indexInUserPortfolio
				// finds a real match.
				mUserPortfolioList.remove(indexInUserPortfolio(id_tmp));
				    
				XImageView icon = (XImageView)view.findViewById(ID_SYMBOL_PORFOLIO_ITEM_ICON);
				icon.setImageResource(ICON_INSERTION);
				icon.invalidate();
			}
			else {
				XImageView icon = (XImageView)view.findViewById(ID_SYMBOL_PORFOLIO_ITEM_ICON);
				if(!portfolioList) {
					mUserPortfolioList.add(id_tmp);
					icon.setImageResource(ICON_CHECK);
					icon.invalidate();
				}
			}
			
			if(mPortfolioAdapter != null) {			
				mPortfolioAdapter.setUserPortfolioList(mUserPortfolioList);
				mPortfolioAdapter.notifyDataSetChanged();
			}				
		}
	}
	
	/**
	 * Same toggle as handlePortfolioItemClick, applied to the portfolio search list and its
	 * adapter.
	 */
	private void handlePortfolioSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mPortfolioSearchAdapter.getSymbol(position) != null)
		{
			String id_tmp = mPortfolioSearchAdapter.getSymbol(position);
			
			boolean userList = isInUserPortfolio(id_tmp);
			boolean portfolioList = isInPortfolio(id_tmp);
			
			if(userList) {
				mUserPortfolioList.remove(indexInUserPortfolio(id_tmp));
				    
				XImageView icon = (XImageView)view.findViewById(ID_SYMBOL_PORFOLIO_ITEM_ICON);
				icon.setImageResource(ICON_INSERTION);
				icon.invalidate();
			}
			else {
				XImageView icon = (XImageView)view.findViewById(ID_SYMBOL_PORFOLIO_ITEM_ICON);
				if(!portfolioList) {
					mUserPortfolioList.add(id_tmp);
					icon.setImageResource(ICON_CHECK);
					icon.invalidate();
				}
			}
			
			if(mPortfolioSearchAdapter != null) {			
				mPortfolioSearchAdapter.setUserPortfolioList(mUserPortfolioList);
				mPortfolioSearchAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Linear scans by string equality. The id must be non-null, since equals is called on it.
	 */
	private boolean isInUserPortfolio(String id) {
		for(int i=0; i<mUserPortfolioList.size(); i++)
		{
			if(id.equals(mUserPortfolioList.get(i)))
				return true;
		}
		return false;
	}	
	
	private boolean isInPortfolio(String id) {
		for(int i=0; i<mPortfolioList.size(); i++)
		{
			if(id.equals(mPortfolioList.get(i)))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the index of the last match, or 0 when none is found.
	 */
	private int indexInUserPortfolio(String id) {		
		int index = 0;
		for(int i=0; i<mUserPortfolioList.size(); i++)
		{
			if(id.equals(mUserPortfolioList.get(i)))
				index = i;
		}
		return index;
	}	
	
	/**
	 * Appends the symbol list page, shows progress and moves the pager one page forward. The
	 * presenter fetch is posted 300 ms later and reads mCurrentNode when it runs, so a node change
	 * within that delay changes what is fetched.
	 */
	private void openSymbolNode(SymbolNode node, SymbolInfo info) {
		isSymbolList = true;
		
		prepareNavPage();
		
		mTitle.setText(node.getCode());
		updateTitleLayout();

		mCurrentNode = node;
		
		setProgressVisible(true);
		setNoDataVisible(false);
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHelper.selectSymbol(mCurrentNode.getSymbol());
			}
		}, 300);
		
		if(mCurrentNode.getParent() != null)
			setBackButtonVisible(true);
		else
			setBackButtonVisible(false);

		logger.debug("mNavPagerAdapter, handleSTAndSymbolItem, setCurrentItem, index={}", mViewPager.getCurrentItem() + 1);
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
	}
	
	/**
	 * Null is ignored. Unless a lookup is active, the node becomes both current and root. The
	 * pages are then rebuilt as a single page of the current node's children.
	 */
	public void setGroupData(final SymbolNode node) {
		if(node == null) return;
		
		setProgressVisible(false);
		
		if(!mLookupGroup) {
			mCurrentNode = node;
			mRootNode = node;

			if(mMode == Mode.Default && node != null)
				node.getParent();
		}
		
		addGroupPage(mCurrentNode, false);
	}
	
	/**
	 * Resets the mode's adapter before reusing the one symbol list view as the new last page.
	 */
	private void prepareNavPage() {
		if(mMode.equals(Mode.Default)) {
			if(mSymbolAdapter != null) {
				refreshSymbolAdapter();
				mSymbolList.setAdapter(mSymbolAdapter);
			}
		}
		else {
			if(mPortfolioAdapter != null) {
				mPortfolioAdapter.reset();
				mSymbolList.setAdapter(mPortfolioAdapter);
			}
		}
		
		mNavPagerAdapter.addGroupView(mSymbolList);
		logger.debug("createSymbolList, mNavPagerAdapter, mSymbolList={}, " +
						"index={}, adapter.size={}",
				mSymbolList,
				mViewPager.getCurrentItem(),
				mNavPagerAdapter.getGroupViews().size());
		mNavPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * With appendPage and children, the child list is added as a new last page. Otherwise all
	 * pages are cleared and replaced by one page of the children, which may be an empty list.
	 */
	private void addGroupPage(SymbolNode node, boolean appendPage) {
		if(node == null) return;

		List<SymbolNode> children = node.getChildren();
		SymbolGroupAdapter groupAdapter = null;
		ListView tempListView = null;
		
		if(children.size() > 0 && appendPage) {
			groupAdapter = new SymbolGroupAdapter(getContext(),
					LAYOUT_GROUPLIST_ROW, children);
			tempListView = (ListView)mInflater.inflate(
					LAYOUT_GROUP_LISTVIEW, null);
			tempListView.setAdapter(groupAdapter);
			tempListView.setOnItemClickListener(this);

			mNavPagerAdapter.addGroupView(tempListView);
			logger.debug("createGroupList, mNavPagerAdapter, size() > 0, tempListView={}, " +
							"index={}, adapter.size={}",
					tempListView,
					mViewPager.getCurrentItem(),
					mNavPagerAdapter.getGroupViews().size());
			mNavPagerAdapter.notifyDataSetChanged();

		} else {
			groupAdapter = new SymbolGroupAdapter(getContext(),
					LAYOUT_GROUPLIST_ROW, children);
			tempListView = (ListView)mInflater.inflate(LAYOUT_GROUP_LISTVIEW, null);
			tempListView.setAdapter(groupAdapter);
			tempListView.setOnItemClickListener(this);

			mNavPagerAdapter.clearGroupViews();
			mNavPagerAdapter.addGroupView(tempListView);
			logger.debug("createGroupList, mNavPagerAdapter, size() <= 0, tempListView={}, " +
							"index={}, adapter.size={}",
					tempListView,
					mViewPager.getCurrentItem(),
					mNavPagerAdapter.getGroupViews().size());
			mNavPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds pages for the path from the root to node, then asks the presenter for the node's
	 * symbols. A null node leaves progress showing with no pages. In add-single-page mode the
	 * title is the add-portfolio text, and the back button and callback are left unchanged even
	 * below the root.
	 */
	public void setLookupGroupData(SymbolNode node) {
		resetNavPages();
		
		if (node == null) {
			setProgressVisible(true);
			return;
		}
		
		setProgressVisible(true);
		mCurrentNode = node;

		if (mShowAddSinglePageToPortfolioUI) {
			mTitle.setText(R.string.string_add_portfolio_symbols);
		} else {
			mTitle.setText(node.getCode());
		}
		updateTitleLayout();

		mLookupList = new ArrayList<SymbolNode>();
		prepareLookupGroupPages(node);
		
		isSymbolList = true;
		mHelper.selectSymbol(mCurrentNode.getSymbol());

		if (mCurrentNode.getParent() != null) {
			if (!mShowAddSinglePageToPortfolioUI) {
				setBackButtonVisible(true);
				mHelper.setCallback(Pair2.of(true, node.getCode()));
			}
		} else {
			setBackButtonVisible(false);
		}
	}
	
	/**
	 * Opens the future box for the picked contract, then shows the parent's path behind it. The
	 * node must have a parent, because its code is read without a check. The callback flag is true
	 * only when that parent is itself below the root.
	 */
	public void setLookupGroupDataOnFuture(SymbolNode node) {
		if(node == null) return;
		
		openFutureOrderBox(node, null);
		
		SymbolNode parent = node.getParent();
		mCurrentNode = parent;

		mTitle.setText(parent.getCode());

		mNavPagerAdapter.clearGroupViews();
		mNavPagerAdapter.notifyDataSetChanged();
		
		mLookupList = new ArrayList<SymbolNode>();
		prepareLookupGroupPages(mCurrentNode);
		
		isSymbolList = true;
		
		setProgressVisible(false);

		if (mCurrentNode.getParent() != null) {
			setBackButtonVisible(true);
			mHelper.setCallback(Pair2.of(true, mCurrentNode.getCode()));
		} else {
			mHelper.setCallback(Pair2.of(false, mCurrentNode.getCode()));
			setBackButtonVisible(false);
		}
	}
	
	/**
	 * Same as setLookupGroupDataOnFuture but opens the FutureM box, using the current trade side.
	 */
	public void setLookupGroupDataOnFutureM(SymbolNode node) {
		if(node == null) return;
		
		openFutureMOrderBox(node, null);
		
		SymbolNode parent = node.getParent();
		mCurrentNode = parent;

		mTitle.setText(parent.getCode());

		mNavPagerAdapter.clearGroupViews();
		mNavPagerAdapter.notifyDataSetChanged();
		
		mLookupList = new ArrayList<SymbolNode>();
		prepareLookupGroupPages(mCurrentNode);
		
		isSymbolList = true;
		
		setProgressVisible(false);

		if (mCurrentNode.getParent() != null) {
			setBackButtonVisible(true);
			mHelper.setCallback(Pair2.of(true, mCurrentNode.getCode()));
		} else {
			mHelper.setCallback(Pair2.of(false, mCurrentNode.getCode()));
			setBackButtonVisible(false);
		}
	}
	
	/**
	 * Same flow for a single-option box. The node must have a parent.
	 */
	public void setLookupGroupDataOnOption(SymbolNode node) {
		if(node == null) return;
		
		openOptionOrderBox(node, null);
		
		SymbolNode parent = node.getParent();
		mCurrentNode = parent;

		mTitle.setText(parent.getCode());

		mNavPagerAdapter.clearGroupViews();
		mNavPagerAdapter.notifyDataSetChanged();
		
		mLookupList = new ArrayList<SymbolNode>();
		prepareLookupGroupPages(mCurrentNode);
		
		isSymbolList = true;
		
		setProgressVisible(false);

		if (mCurrentNode.getParent() != null) {
			setBackButtonVisible(true);
			mHelper.setCallback(Pair2.of(true, mCurrentNode.getCode()));
		} else {
			mHelper.setCallback(Pair2.of(false, mCurrentNode.getCode()));
			setBackButtonVisible(false);
		}
	}

	/**
	 * Unlike the other variants, this checks the parent for null before opening anything, but the
	 * node itself must be non-null.
	 */
	public void setLookupGroupDataOnOptionM(SymbolNode node) {
		mCurrentNode = node.getParent();
		if (mCurrentNode == null) return;
		
		openOptionMOrderBox(node, null);

		mTitle.setText(mCurrentNode.getCode());

		mNavPagerAdapter.clearGroupViews();
		mNavPagerAdapter.notifyDataSetChanged();

		mLookupList = new ArrayList<SymbolNode>();
		prepareLookupGroupPages(mCurrentNode);

		isSymbolList = true;

		setProgressVisible(false);

		if (mCurrentNode.getParent() != null) {
			setBackButtonVisible(true);
			mHelper.setCallback(Pair2.of(true, mCurrentNode.getCode()));
		} else {
			mHelper.setCallback(Pair2.of(false, mCurrentNode.getCode()));
			setBackButtonVisible(false);
		}
	}

	/**
	 * Recursively collects the node and its ancestors, then at the root builds one page per node
	 * with children, starting from the root. Stock-like types skip the starting node and end with
	 * the symbol list page, while futures and options include it. For the path C under B under A
	 * with children at each level, stock gets pages A, B and the list, and setCurrentItem(4) lands
	 * on the last page.
	 */
	private void prepareLookupGroupPages(SymbolNode node) {
		logger.debug("TEST1234, mNavPagerAdapter, prepareLookupGroupPager");

		mLookupList.add(node);
		
		if(node.getParent() != null)
			prepareLookupGroupPages(node.getParent());
		else if(node.getParent() == null) {
			SymbolGroupAdapter groupAdapter = null;
			ListView tempListView = null;

			if (mTradeSymbolType == ProductType.None || mTradeSymbolType == ProductType.Stock || mTradeSymbolType == ProductType.EmgStock || mTradeSymbolType == ProductType.Oversea) {
				// The loop stops above index 0, so the starting node's children get no group page
				// here; the symbol list takes that place.
				for (int i = (mLookupList.size() - 1); i > 0; i--) {
					SymbolNode tempNode = mLookupList.get(i);
					if (tempNode.getChildren().size() > 0) {
						groupAdapter = new SymbolGroupAdapter(getContext(), LAYOUT_GROUPLIST_ROW, tempNode.getChildren());
						tempListView = (ListView) mInflater.inflate(LAYOUT_GROUP_LISTVIEW, null);
						tempListView.setAdapter(groupAdapter);
						tempListView.setOnItemClickListener(this);
						mNavPagerAdapter.addGroupView(tempListView);
						logger.debug("prepareLookupGroupPager 1, mNavPagerAdapter, tempListView={}, " +
										"index={}, adapter.size={}",
								tempListView,
								mViewPager.getCurrentItem(),
								mNavPagerAdapter.getGroupViews().size());
					}
				}
			} else {
				for (int i = (mLookupList.size() - 1); i >= 0; i--) {
					SymbolNode tempNode = mLookupList.get(i);
					if (tempNode.getChildren().size() > 0) {
						groupAdapter = new SymbolGroupAdapter(getContext(), LAYOUT_GROUPLIST_ROW, tempNode.getChildren());
						tempListView = (ListView) mInflater.inflate(LAYOUT_GROUP_LISTVIEW, null);
						tempListView.setAdapter(groupAdapter);
						tempListView.setOnItemClickListener(this);
						mNavPagerAdapter.addGroupView(tempListView);
						logger.debug("prepareLookupGroupPager 2, mNavPagerAdapter, tempListView={}, " +
										"index={}, adapter.size={}",
								tempListView,
								mViewPager.getCurrentItem(),
								mNavPagerAdapter.getGroupViews().size());
					}
				}
			}

			switch(mTradeSymbolType) {
				case Stock:
				case EmgStock:
				case Oversea:
				case None:
					mNavPagerAdapter.addGroupView(mSymbolList);
					mNavPagerAdapter.notifyDataSetChanged();
					logger.debug("prepareLookupGroupPager, mNavPagerAdapter, mSymbolList={}, " +
									"index={}, adapter.size={}",
							mSymbolList,
							mViewPager.getCurrentItem(),
							mNavPagerAdapter.getGroupViews().size());
					mSymbolList.setSelection(0);
					logger.debug("mNavPagerAdapter, handleSTAndSymbolItem, setCurrentItem, index={}", mLookupList.size() + 1);
					// The index is one past the path length. ViewPager clamps it to the last page,
					// the symbol list, and the move is not animated.
					mViewPager.setCurrentItem(mLookupList.size() + 1, false);
					break;
				case Future:
				case FutureM:
				case Option:
				case OptionM:
					logger.debug("mNavPagerAdapter, handleFOlItem, setCurrentItem, index={}, adapter.size={}", mLookupList.size(), mNavPagerAdapter.getGroupViews().size());
					mNavPagerAdapter.notifyDataSetChanged();
					// For futures and options, the last built group page is the target. The order
					// box opened by the caller shows the contract itself.
					mViewPager.setCurrentItem(mLookupList.size(), false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same recursion as prepareLookupGroupPages into mLookupGroupList. Both branches add a page
	 * for every node with children, including the starting node, and no symbol list page is added.
	 */
	private void prepareLookupGroupList(SymbolNode node) {
		ListView tempListView = null;
		SymbolGroupAdapter groupAdapter = null;
		mLookupGroupList.add(node);
		
		if(node.getParent() != null)
			prepareLookupGroupList(node.getParent());
		else if(node.getParent() == null)
		{
			if(mTradeSymbolType != ProductType.None && mTradeSymbolType != ProductType.Stock && mTradeSymbolType != ProductType.EmgStock && mTradeSymbolType != ProductType.Oversea) {
				for (int i = (mLookupGroupList.size() - 1); i >= 0; i--) {
					SymbolNode tempNode = mLookupGroupList.get(i);
					if (tempNode.getChildren().size() > 0) {
						groupAdapter = new SymbolGroupAdapter(getContext(), LAYOUT_GROUPLIST_ROW, tempNode.getChildren());
						tempListView = (ListView) mInflater.inflate(LAYOUT_GROUP_LISTVIEW, null);
						tempListView.setAdapter(groupAdapter);
						tempListView.setOnItemClickListener(this);
						mNavPagerAdapter.addGroupView(tempListView);
						logger.debug("prepareLookupGroupPager 2, mNavPagerAdapter, tempListView={}, " +
										"index={}, adapter.size={}",
								tempListView,
								mViewPager.getCurrentItem(),
								mNavPagerAdapter.getGroupViews().size());
					}
				}
			}
			else {
				for (int i = (mLookupGroupList.size() - 1); i >= 0; i--) {
					SymbolNode tempNode = mLookupGroupList.get(i);
					if (tempNode.getChildren().size() > 0) {
						groupAdapter = new SymbolGroupAdapter(getContext(), LAYOUT_GROUPLIST_ROW, tempNode.getChildren());
						tempListView = (ListView) mInflater.inflate(LAYOUT_GROUP_LISTVIEW, null);
						tempListView.setAdapter(groupAdapter);
						tempListView.setOnItemClickListener(this);
						mNavPagerAdapter.addGroupView(tempListView);
						logger.debug("prepareLookupGroupPager 1, mNavPagerAdapter, tempListView={}, " +
										"index={}, adapter.size={}",
								tempListView,
								mViewPager.getCurrentItem(),
								mNavPagerAdapter.getGroupViews().size());
					}
				}
			}
			mNavPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Forwarded to the box manager, which owns the order boxes.
	 */
	public void setOnFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener listener) {
		mTradeOrderBoxHandler.setFullScreenButtonListener(listener);
	}

	/**
	 * The box comes from the manager for either a tree node or a search SymbolInfo, and this view
	 * is registered as its close and select listener. Progress shows until data arrives. The
	 * contract id is the node's symbol or the info's id; callers pass one of the two.
	 */
	private void openFutureOrderBox(SymbolNode node, SymbolInfo info) {
		TradeSelectSymbolFutureOrderBox orderBox = mTradeOrderBoxHandler.obtainFutureOrderBox(node, info);
		orderBox.setOnFutureOrderBoxCloseListener(this);
		orderBox.setOnFutureOrderBoxItemSelectedListener(this);
		mHelper.attachView(orderBox);
		orderBox.setProgressVisible(true);
		if (node != null)
			updateFutureOrderDataList(node.getSymbol());
		if (info != null)
			updateFutureOrderDataList(info.getSymbolID());
	}
	
	/**
	 * Same as openFutureOrderBox, but the box is built with the current trade side.
	 */
	private void openFutureMOrderBox(SymbolNode node, SymbolInfo info) {
		TradeSelectSymbolFutureMOrderBox orderBox = mTradeOrderBoxHandler.obtainFutureMOrderBox(node, info, mFutureMTradeMode);
		orderBox.setOnFutureMOrderBoxCloseListener(this);
		orderBox.setOnFutureMOrderCompletedListener(this);
		mHelper.attachView(orderBox);
		orderBox.setProgressVisible(true);
		if (node != null)
			updateFutureOrderDataList(node.getSymbol());
		if (info != null)
			updateFutureOrderDataList(info.getSymbolID());
	}
	
	/**
	 * An empty id is ignored. If the contract is missing or not ready, loadFutureList returns
	 * null, and that null is what gets converted and sent to the box.
	 */
	public void updateFutureOrderDataList(String contractId) {
		if(DjHelper.isNullOrEmpty(contractId)) {
			return;
		}
		List<FutureItem> futureItemList = loadFutureList(contractId);
		logger.debug("updateFutureOrderDataList, CID={}, futureList={}", contractId, futureItemList);
		setFutureOrderDataList(TradeDataConverter.toItemList(futureItemList));
	}

	/**
	 * Returns items only when the presenter's contract exists and reports ready, otherwise null.
	 */
	private List<FutureItem> loadFutureList(String contractId) {
		IFutureContract futureData = mHelper.getFutureContract(contractId);
		if (futureData != null && futureData.isReady()) {
			logger.debug("updateFutureOrderDataList, getFutureList, CID={}, futureData.isReady={}", contractId, futureData.isReady());
			return futureData.getFutureItemList();
		}
		return null;
	}

	/**
	 * Unlike the future boxes, no progress is shown. The option key comes from the node's group
	 * info or the info's type.
	 */
	private void openOptionOrderBox(SymbolNode node, SymbolInfo info) {
		TradeSelectSymbolOptionOrderBox2 orderBox = mTradeOrderBoxHandler.obtainOptionOrderBox(node, info);
		orderBox.setOnOptionSymbolSelectedListener(this);
		orderBox.setOnCloseOptionOrderBoxListener(this);
		orderBox.setOnTradeSymbolSelectedListener(this);
		mHelper.attachView(orderBox);
		if (node != null)
			updateOptionInfo(node.getSymbol(), node.getGroupInfo().getOptionKey(), node.getCode());
		if (info != null)
			updateOptionInfo(info.getSymbolID(), info.getGType(), info.getDispName());
	}

	/**
	 * Registers this view for the multi-option box's back and completion events, then loads the
	 * option info.
	 */
	private void openOptionMOrderBox(SymbolNode node, SymbolInfo info) {
		TradeSelectSymbolOptionMOrderBox orderBox = mTradeOrderBoxHandler.obtainOptionMOrderBox(node, info);
		orderBox.setOnOptionMOrderBoxBackClickListener(this);
		orderBox.setOnOptionMSelectSymbolCompletedListener(this);
		mHelper.attachView(orderBox);
		if (node != null)
			updateOptionInfo(node.getSymbol(), node.getGroupInfo().getOptionKey(), node.getCode());
		if (info != null)
			updateOptionInfo(info.getSymbolID(), info.getGType(), info.getDispName());
	}

	/**
	 * The title becomes the loaded group's contract id, or the given title, with null turned into
	 * an empty string. The contract setting converted from the group, which may be null, is then
	 * forwarded.
	 */
	private void updateOptionInfo(final String symbolId, final OptionKey optionKey, String title) {
		if (DjHelper.isNullOrEmpty(symbolId)) {
			return;
		}

		final IOptionGroup optionGroup = loadOptionData(symbolId, optionKey);
		if (optionGroup != null) {
			title = optionGroup.getContractID();

		} else {
			title = (title == null) ? "" : title;
		}

		updateOptionByType(title);

		setOptionInfoData(TradeDataConverter.toContractSetting(optionGroup));
	}
	
	/**
	 * Only Option and OptionM have titled boxes, and other types are ignored.
	 */
	private void updateOptionByType(final String contractId) {
		switch(mTradeSymbolType) {
			case Option:
				refreshOptionBox(contractId);
				break;
			case OptionM:
				refreshOptionMBox(contractId);
				break;
			default:
				break;
		}
	}

	/**
	 * Empty titles are not applied, so the box keeps its previous title.
	 */
	private void refreshOptionBox(String title) {
		if(!DjHelper.isNullOrEmpty(title)) {
			mTradeOrderBoxHandler.setOptionTitle(title);
		}
	}
	
	private void refreshOptionMBox(String title) {
		if(!DjHelper.isNullOrEmpty(title)) {
			mTradeOrderBoxHandler.setOptionMTitle(title);
		}
	}

	private IOptionGroup loadOptionData(String symbolId, OptionKey key) {
		return mHelper.getOptionGroup(symbolId, key);
	}
	
	/**
	 * An empty contract id is ignored. Month rows and the contract summary go to the box only when
	 * loadMonthOption returns ready data.
	 */
	public void updateTradeMonthOption(final String contractId, final String monthId) {
		if (DjHelper.isNullOrEmpty(contractId)) {
			return;
		}
		final IOptionMonthData optionData = loadMonthOption(contractId, monthId);
		if (optionData != null) {
			logger.debug("DevTestMonthOptionData, updateTradeMonthOption, monthOptionData={}, monthOptionData.isReady={}", optionData, optionData.isReady());
			setMonthOptionList(TradeDataConverter.toOptionRows(optionData.getOptionMonthRowList()), TradeDataConverter.toContractSummary(optionData));
		}
	}

	/**
	 * Returns the month data only when it reports ready, otherwise null.
	 */
	private IOptionMonthData loadMonthOption(String contractId, String monthId) {
		IOptionMonthData monthOptionData = mHelper.getOptionMonthData(contractId, monthId);
		if (monthOptionData.isReady()) {
			return monthOptionData;
		}
		return null;
	}
	
	/**
	 * Empties the group data entry and redraws, but only when both the list and its adapter exist.
	 */
	public void refreshSymbolAdapter() {
		if(mSymbolList != null && mSymbolAdapter != null) {
			mSymbolDataEntry.clearAll();
			mSymbolAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Resets the FutureM box to the current trade side. mFutureMTradeMode must be non-null.
	 */
	public void applyFutureMTradeMode() {
		mTradeOrderBoxHandler.resetFutureMOrderBox(mFutureMTradeMode);
		
		if(mFutureMTradeMode.equals(TradeSide.Buy)) {
		}
		else if(mFutureMTradeMode.equals(TradeSide.Sell)) {
		}
	}

	/**
	 * Forwards the id to the manager's refreshOptionOrderBox.
	 */
	public void setFutureOrderSymbol(String id) {		
		mTradeOrderBoxHandler.refreshOptionOrderBox(id);
	}
	
	public void refreshOrderBoxes() {
		mTradeOrderBoxHandler.refreshOptionMOrderBox();
	}
		
	/**
	 * Leaves the symbol list, removes and clears the order box for the current trade type, and
	 * resets the title, which updateTitleLayout then hides. All pages except the first are dropped
	 * and the pager returns to page 0.
	 */
	public void returnToGroupList() {
		logger.debug("TEST1234, initToGroupList");
		isSymbolList = false;
		
		setNoDataVisible(false);
		
		setProgressVisible(false);
		
		switch(mTradeSymbolType) {
			case Future:
				removeView(mTradeOrderBoxHandler.getFutureOrderBox());
				mTradeOrderBoxHandler.clearFutureOrderBox();
				break;
			case FutureM:
				removeView(mTradeOrderBoxHandler.getFutureMOrderBox());
				mTradeOrderBoxHandler.clearFutureMOrderBox();
				break;
			case Option:
				removeView(mTradeOrderBoxHandler.getOptionOrderBox());
				mTradeOrderBoxHandler.clearOptionOrderBox();
				// The option box keeps per-contract state here too, so it is reset with the box.
				mContractId = null;
				mMonthId = null;
				break;
			case OptionM:
				removeView(mTradeOrderBoxHandler.getOptionMOrderBox());
				mTradeOrderBoxHandler.clearOptionMOrderBox();
				break;
			default:
				break;
		}
		
		mTitle.setText(R.string.string_SYM_SymbolSearchDefaultTitle);
		updateTitleLayout();
		setBackButtonVisible(false);
		
		int count = mNavPagerAdapter.getCount();
		// Removing from the end keeps lower indices valid. For example, with 4 pages it removes
		// indices 3, 2 and 1.
		for(int i=count-1; i>0; i--)
		{
			mNavPagerAdapter.removeGroupView(i);
		}
		// Detaching pager children and reattaching the adapter makes the remaining first page
		// instantiate again.
		mViewPager.removeAllViews();
		mViewPager.setAdapter(mNavPagerAdapter);
		logger.debug("mNavPagerAdapter, initToGroupList, setCurrentItem, index={}", 0);
		mViewPager.setCurrentItem(0, false);
		mNavPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns trade state to defaults, empties then nulls every selection callback list, and
	 * clears then nulls the box manager. Only the FutureM and option selection callbacks check
	 * those lists for null afterwards.
	 */
	public void releaseSearchView() {
		mTradeSymbolType = null;
		mLookupGroup = false;
		mSelectedSymbolID = null;
		mContractId = null;
		mMonthId = null;
		mIsAddWeekOn = true;
		mIsEnforceOrder = false;
		
		mStockSelectedListener.clearCallbacks();
		mFutureSelectedListener.clearCallbacks();
		mFutureMSelectedListener.clearCallbacks();
		mOptionSelectedListener.clearCallbacks();
		mOptionMSelectedListener.clearCallbacks();

		mViewPager.removeOnPageChangeListener(this);
		
		mStockSelectedListener = null;
		mFutureSelectedListener = null;
		mFutureMSelectedListener = null;
		mOptionSelectedListener = null;
		mOptionMSelectedListener = null;
		mTradeOrderBoxHandler.clearAll();
		mTradeOrderBoxHandler = null;

		mNavPagerAdapter.clearGroupViews();
		mNavPagerAdapter.notifyDataSetChanged();
		
		if(mLookupList != null) {
			mLookupList.clear();
			mLookupList = null;
		}
	}
	
	/**
	 * True when the current page is a ListView backed by SymbolGroupAdapter. The symbol list page
	 * returns false.
	 */
	public boolean isGroupListShowing() {
		if(mNavPagerAdapter == null || mViewPager == null)
			return false;
		
		if(mNavPagerAdapter.getGroupViews() == null)
			return false;
		
		ListView listView = null;
		if(mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem()) instanceof ListView)
		{
			listView = (ListView)mNavPagerAdapter.getGroupViews().get(mViewPager.getCurrentItem());
			logger.debug("listView.getAdapter(): {}", listView.getAdapter());
			if(listView.getAdapter() instanceof SymbolGroupAdapter)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Both loading starts only show the progress indicator.
	 */
	public void startLoading() {
		setProgressVisible(true);
	}
	
	public void startSearchLoading() {
		setProgressVisible(true);
	}
	
	public void stopLoading() {
		setProgressVisible(false);
	}
	
	/**
	 * Switches only between VISIBLE and INVISIBLE, and skips redundant calls.
	 */
	private void setProgressVisible(boolean visible) {
		if(visible) {
			if(mProgressBarLayout.getVisibility() != View.VISIBLE)
				mProgressBarLayout.setVisibility(View.VISIBLE);
		}
		else {
			if(mProgressBarLayout.getVisibility() == View.VISIBLE)
				mProgressBarLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The title bar is not shown while it holds the default title.
	 */
	public void setSearchTitleVisible(boolean visible) {
		if(visible) {
			if(mSearchTitleLayout.getVisibility() != View.VISIBLE &&
				!mTitle.getText().toString().equals(getContext().getString(R.string.string_SYM_SymbolSearchDefaultTitle)))
				mSearchTitleLayout.setVisibility(View.VISIBLE);
		}
		else {
			if(mSearchTitleLayout.getVisibility() == View.VISIBLE)
				mSearchTitleLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Hidden uses GONE, so the title text takes the button's space.
	 */
	private void setBackButtonVisible(boolean visible) {
		if(visible)
			mBackButton.setVisibility(View.VISIBLE);
		else
			mBackButton.setVisibility(View.GONE);
	}
	
	/**
	 * The title bar works as back navigation. It does nothing on the first page or in
	 * add-single-page mode. It slides to the previous page, disables the back button until the
	 * slide settles, and moves the current node up one level. The left page is removed in
	 * onPageScrollStateChanged.
	 */
	private void initTitleClickListener() {
		mSearchTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mViewPager.getCurrentItem() == 0) return;
				
				// for disable title click when is request to add symbols page
				if (mShowAddSinglePageToPortfolioUI) return;
				
				// A leaf node means the symbol list is being left, so symbol-list mode ends and
				// the saved scroll position resets.
				mListFirstVisiblePosition = 0;
				if (mCurrentNode.getChildren().size() == 0) {
					isSymbolList = false;
				}
				
				mBackButton.setEnabled(false);
				mRemoveIndex = mViewPager.getCurrentItem();
				mRemoveFlag = true;
				if(mNoDataView.getVisibility() == View.VISIBLE)
					setNoDataVisible(false);

				logger.debug("mNavPagerAdapter, mBackButton, setCurrentItem, " +
								"removeIndex={}, index={}, view={}",
						mRemoveIndex,
						mRemoveIndex - 1,
						mNavPagerAdapter.getGroupView(mRemoveIndex - 1));
				// Animates back one page. The page being left stays in the adapter until the
				// scroll is idle.
				mViewPager.setCurrentItem(mRemoveIndex - 1, true);
				mNavPagerAdapter.notifyDataSetChanged();

				
				logger.debug("mBackButton, mNavPagerAdapter, view.disable, " +
								"mViewPager.getCurrentItem()={}, index={}, view={}",
						mViewPager.getCurrentItem(),
						mViewPager.getCurrentItem() - 1,
						mNavPagerAdapter.getGroupView(mViewPager.getCurrentItem() - 1));
				// Disables the page to the left of the new current page. onPageScrollStateChanged
				// enables only the current page.
				if(mViewPager.getCurrentItem() > 0) {
					mNavPagerAdapter.getGroupView(mViewPager.getCurrentItem() - 1).setEnabled(false);
				}
				
				// At the root the node is kept, and the presenter gets a false flag and the
				// full-screen title.
				if(mCurrentNode.getParent() != null) {
					mCurrentNode = mCurrentNode.getParent();

					mHelper.setListID(mCurrentNode.getSymbol());
				}
				
				if(mProgressBarLayout.getVisibility() == View.VISIBLE)
					setProgressVisible(false);
				
				if(mCurrentNode.getParent() != null) {
					setBackButtonVisible(true);
					mHelper.setCallback(Pair2.of(true, mCurrentNode.getCode()));
					mTitle.setText(mCurrentNode.getCode());
				}
				else {
					setBackButtonVisible(false);
					mHelper.setCallback(Pair2.of(false, mUITheme.getUIText(R.string.string_SYM_SymbolSearch_fullscreen_title2)));
					mTitle.setText(R.string.string_SYM_SymbolSearchDefaultTitle);
				}
				updateTitleLayout();
			}
		});
	}
	
	/**
	 * Read by callers to know whether setGroupData will keep the current node.
	 */
	public boolean isLookupGroup() {
		return mLookupGroup;
	}
	
	public void setLookupGroup(boolean lookupGroup) {
		mLookupGroup = lookupGroup;
	}
	
	/**
	 * Every routing switch in this view reads this value. releaseSearchView resets it to null.
	 */
	public void setTradeType(final ProductType type) {
		logger.debug("setTradeType, tradeType={}", type);
		mTradeSymbolType = type;
	}
	
	public void setForceSelectSymbol(boolean forceSelectSymbol) {
		mForceSelectSymbol = forceSelectSymbol;
	}
	
	public void setFutureMTradeMode(TradeSide type) {
		mFutureMTradeMode = type;
	}
	
	/**
	 * Setting false makes the next onScroll with items recompute the active range once, as if
	 * scrolling had just stopped.
	 */
	public void setIsInitActiveRange(boolean isInitActiveRange) {
		mIsInitActiveRange = isInitActiveRange;
	}

	/*
	 * AbsListView.OnScrollListener
	 */
	 @Override 
	 public void onScrollStateChanged(AbsListView view, int scrollState) { 
		 // At idle, sets the data entry's active range starting at the first visible row. The end
		 // is first plus three times the visible count, minus one. For verify-trade or Oversea
		 // data it is first plus six times the visible count, minus one. The end is capped at the
		 // last symbol. For example, first 10 and 8 visible give 33 or 57, and 40 symbols cap it
		 // at 39.
		 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
			 int start = mListFirstVisiblePosition;
			 int count = mVisibleItemCount;
			 int range = count * 3;
			 int end   = mListFirstVisiblePosition + mVisibleItemCount - 1;
			 
			 boolean setRange = false;
			 if( mSymbolDataEntry.mActiveStart != start || mSymbolDataEntry.mActiveEnd != end ) {
				 mSymbolDataEntry.mActiveStart = start; 
				 if (!mSymbolDataEntry.IsNeedVerifyTrade && mTradeSymbolType != ProductType.Oversea) {
					 mSymbolDataEntry.mActiveEnd   = mListFirstVisiblePosition + count * 3 - 1;
				 } else {
					 mSymbolDataEntry.mActiveEnd = mListFirstVisiblePosition + range * 2 - 1;
				 }
				 
				 if(mSymbolDataEntry.mActiveEnd >= mSymbolDataEntry.getSymbolCount())
					 mSymbolDataEntry.mActiveEnd = mSymbolDataEntry.getSymbolCount() - 1;
				 
				 setRange = true;
			 }
			 
			// The presenter reloads group data only when the range was changed above.
			if (setRange) { mHelper.loadGroupData(); }
		} 
	}

	 /**
	  * Callback method to be invoked when the list or grid has been scrolled. This will be called after the scroll has completed
	  * 
	  * @param firstVisibleItem
	  *            the index of the first visible cell (ignore if visibleItemCount == 0)
	  * @param visibleItemCount
	  *            the number of visible cells
	  * @param totalItemCount
	  *            the number of items in the list
	  */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Saves the positions for the idle handler. The first call with items and a data entry
		// runs that handler once to set the initial range.
		mListFirstVisiblePosition = firstVisibleItem;
		mListItemTotal = totalItemCount;
		mVisibleItemCount = visibleItemCount;

		if (mIsInitActiveRange == false) {
			if( totalItemCount != 0 && visibleItemCount != 0 && mSymbolDataEntry != null) {
				onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				mIsInitActiveRange = true;
			}
		}

		// With trade verification on, it checks rows from the first visible up to three screens
		// ahead, capped at the last index. For example, first 0, 10 visible and 25 symbols give an
		// end of 24, so rows 0 to 23 are checked.
		if (mSymbolDataEntry != null && mSymbolDataEntry.IsNeedVerifyTrade == true && mIsInitActiveRange) {
			int start = firstVisibleItem;
			int listEnd = firstVisibleItem + visibleItemCount * 3;
			int end = (listEnd > mSymbolDataEntry.getSymbolCount()) ? (mSymbolDataEntry.getSymbolCount() - 1) : listEnd;

			verifyTradeRange(start, end);
		}
	}

	/**
	 * Not applied to Oversea. Keys are read from cache or fetched. A symbol whose detail has a
	 * market type but is invalid or not tradeable is removed from the entry's id list, and the
	 * presenter is notified once if any id was removed.
	 */
	private void verifyTradeRange(final int start, final int end) {
		//確認交易屬性
		if(mTradeSymbolType == ProductType.Oversea)
			return;
		
		boolean isRemove = false;
		for (int i = start; i < end; ++i) {
			String id = mSymbolDataEntry.getSymbolIdAt(i);
			SymbolKey key = mSymbolDataEntry.getSymbolKey(id);
			if(key == null) {
				key = mSymbolDataEntry.fetchSymbolKey(id);
				if(key != null) {
					StockDetail detail = key.getStockDetail();
					if(detail != null && detail.hasMarketType()) {
						if(!detail.isValid() || !TradeUtil.isTradeableSymbol(detail)) {
							mSymbolDataEntry.getSymbolIDs().remove(id);
							isRemove = true;
						}
					}
				}
			} else {
				StockDetail detail = key.getStockDetail();
				if(detail != null && detail.hasMarketType()) {
					if(!detail.isValid() || !TradeUtil.isTradeableSymbol(detail)) {
						mSymbolDataEntry.getSymbolIDs().remove(id);
						isRemove = true;
					}
				}
			}
		}
		if(isRemove)
			mHelper.notifySymbolChanged();
	}

	/*
	 * OnPageChangeListener
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Finishes title-bar back navigation once the slide ends: drops the page left behind, then
		// re-enables the back button and the current page.
		if(state == ViewPager.SCROLL_STATE_IDLE) {
			logger.debug("onPageScrollStateChanged, mNavPagerAdapter, mRemoveIndex={}, mRemoveFlag={}, view.enable, " +
							"index={}, view={}",
					mRemoveIndex,
					mRemoveFlag,
					mViewPager.getCurrentItem(),
					mNavPagerAdapter.getGroupView(mViewPager.getCurrentItem()));
			if(mRemoveFlag) {
				mNavPagerAdapter.removeGroupView(mRemoveIndex);
				mNavPagerAdapter.notifyDataSetChanged();
				
				mBackButton.setEnabled(true);
				mNavPagerAdapter.getGroupView(mViewPager.getCurrentItem()).setEnabled(true);
				mRemoveFlag = false;
			}
		}
	}

	/**
	 * Page callbacks are unused; only the idle state matters here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) { }
	
	/*
	 * TextWatcher
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	/**
	 * The first change schedules a search 200 ms later, and further changes inside that window
	 * schedule nothing more. The delayed task reads the bar's text when it runs, so quick typing
	 * produces one search for the latest text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!mIsTriggerPortfolioSymbolSearch) {
			mIsTriggerPortfolioSymbolSearch = true;
			mSearchBarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchSymbols(mSearchBar.getT_ext().trim());
					mIsTriggerPortfolioSymbolSearch = false;
				}
			}, 200);
		}
	}

	/**
	 * An empty query hides the results and drops the search adapter so that the next results
	 * create a new one. It shows no-data when the symbol list is active but empty. Any other query
	 * goes to the presenter's filter.
	 */
	public void searchSymbols(final String query) {

		mProgressBarLayout.setVisibility(View.VISIBLE);

		if (query.length() <= 0) {
			mSearchResultList.setVisibility(View.INVISIBLE);
			mProgressBarLayout.setVisibility(View.INVISIBLE);
			mSearchAdapter = null;
			
			if(mMode.equals(Mode.Porfolio)) {
				if(isSymbolList && mPortfolioAdapter.getCount() == 0)
					setNoDataVisible(true);
			}
			else if(mMode.equals(Mode.Default)) {
				if(isSymbolList && mSymbolAdapter.getCount() == 0)
					setNoDataVisible(true);
			}
		} else {
			if(mNoDataView.getVisibility() == View.VISIBLE)
				setNoDataVisible(false);
			mHelper.setFilterText(query);
		}
	}
	
	
	/**
	 * Runs the title bar's back-navigation handler without a tap.
	 */
	public void clickSearchTitle() {
		mSearchTitleLayout.callOnClick();
	}
	
	/**
	 * Rebuilds the path pages for node and animates to the index equal to the path length. The
	 * title is the default at the root, where updateTitleLayout is not called.
	 */
	public void showLookupGroup(SymbolNode node) {
		resetNavPages();
		
		if(node.getParent() == null)
			mTitle.setText(R.string.string_SYM_SymbolSearchDefaultTitle);
		else
			mTitle.setText(node.getCode());
		
		mLookupGroupList = new ArrayList<SymbolNode>();

		mCurrentNode = node;
		prepareLookupGroupList(mCurrentNode);
		
		if(mCurrentNode.getParent() != null)
			setBackButtonVisible(true);
		else
			setBackButtonVisible(false);
		
		mViewPager.setCurrentItem(mLookupGroupList.size(), true);
	}
	
	/**
	 * Detaches the pager's children before clearing the page list, and attaches the adapter only
	 * if the pager has none.
	 */
	private void resetNavPages() {
		mViewPager.removeAllViews();
		if(mNavPagerAdapter.getCount() > 0) {
			mNavPagerAdapter.clearGroupViews();
			mNavPagerAdapter.notifyDataSetChanged();
			
		}
		if(mViewPager.getAdapter() == null)
			mViewPager.setAdapter(mNavPagerAdapter);
	}
	
	/**
	 * The title bar is hidden exactly when it shows the default title. The add-portfolio title is
	 * centred and every other title is aligned to the left side.
	 */
	private void updateTitleLayout() {
		if (mTitle.getText().toString().equals(getContext().getString(R.string.string_SYM_SymbolSearchDefaultTitle))) {
			mSearchTitleLayout.setVisibility(View.GONE);
		} else {
			mSearchTitleLayout.setVisibility(View.VISIBLE);
		}
		if (mTitle.getText().toString().equals(getContext().getString(R.string.string_add_portfolio_symbols))) {
			mTitle.setGravity(Gravity.CENTER);
		} else {
			mTitle.setGravity(Gravity.LEFT);
			mTitle.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Related-code taps become a presenter filter.
	 */
	@Override
	public void onRelatedCodeSelected(String filter) {
		mHelper.setPortfolioFilter(filter);
	}

	/**
	 * The order is submitted with the current node's symbol, so a current node must exist.
	 */
	@Override
	public void onRelatedInfoSelected(StockDetail stockDetail, Boolean isBid) {
		mHelper.submitOrder(stockDetail, mCurrentNode.getSymbol(), isBid);
	}

	/**
	 * Holds the pager pages as a plain list of ViewGroups. Pages are views rather than fragments,
	 * and the same list view can appear again after rebuilds.
	 */
	public class NavPagerAdapter extends PagerAdapter {
		private List<ViewGroup> mViewGroupList = null;
		
		public NavPagerAdapter() {
			mViewGroupList = new ArrayList<ViewGroup>();
		}
		
		public List<ViewGroup> getGroupViews() {
			return mViewGroupList;
		}

		public void addGroupView(ViewGroup view) {
			mViewGroupList.add(view);
		}

		public void removeGroupView(int index) {
			mViewGroupList.remove(index);
		}

		public void clearGroupViews() {
			mViewGroupList.clear();
		}
		
		/**
		 * An out-of-range index returns page 0: both -1 and the page count give the first page.
		 * This requires at least one page.
		 */
		public ViewGroup getGroupView(int index) {
			int count = mViewGroupList.size() - 1;
			if(index < 0 || index > count)
				return mViewGroupList.get(0);
			else
				return mViewGroupList.get(index);
		}

		@Override
		public int getCount() {
			return mViewGroupList.size();
		}

		/**
		 * A page can still be attached to an old container after a rebuild. It is detached first,
		 * because adding a view that already has a parent throws.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup group = mViewGroupList.get(position);
			if(group.getParent() != null)
				((ViewGroup)group.getParent()).removeView(group);
			container.addView(group);
			return group;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ViewGroup) object);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so pages inserted or
		 * removed in the middle appear correctly.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Receives the portfolio header's complete and cancel actions. The search close button also
	 * reports a cancel.
	 */
	public interface PortfolioModeListener {
		void onPortfolioComplete();
		void onPortfolioCancel();
	}

	public interface OnAddPortfolioSymbolListener {
		void onAddPortfolioSymbol(List<String> symbols);
	}

    public interface SearchItemClickListener {
		void onSearchItemClick(AdapterView<?> parent, View view, int position, long id, String category);
	}
	
	public interface GroupItemClickListener {
		void onGroupItemClick(AdapterView<?> parent, View view, int position, long id, String node);
	}

	/*
	 * Trade order data
	 */
	public void setFutureOrderDataList(List<ContractDetail> dataList) {
		// Future data goes to the Future or FutureM box according to the trade type, and any other
		// type ignores it.
		if (mTradeSymbolType == ProductType.Future) {
			mTradeOrderBoxHandler.setFutureOrderData(dataList);
		} else if (mTradeSymbolType == ProductType.FutureM) {
			mTradeOrderBoxHandler.setFutureMOrderData(dataList);
		}
	}

	/**
	 * For option types the setting must be non-null, since its contract id is read to load the
	 * full chain.
	 */
	public void setOptionInfoData(ContractSetting setting) {
		logger.debug("DevTestMonthOptionData, setOptionInfoData");
		if (mTradeSymbolType == ProductType.Option || mTradeSymbolType == ProductType.OptionM) {
			updateFullOptionData(setting.getCtrId());
		}
	}

	/**
	 * An empty id is ignored. The chain reaches the box only when the contract is ready and has at
	 * least one row.
	 */
	public void updateFullOptionData(String contractId) {
		if (DjHelper.isNullOrEmpty(contractId)) {
			return;
		}
		IOptionContract fullData = loadFullOptionData(contractId, mIsAddWeekOn);
		if (fullData != null && fullData.getFullOptProductRowList().size() > 0) {
			logger.debug("TradeSelectSymbolOptionMOrderBox, updateFullOptionData, updateFullOptionData");
			setFullOptionList(TradeDataConverter.toOptionChains(fullData.getFullOptProductRowList()), TradeDataConverter.toContractInfo(fullData));
		}
	}

	/**
	 * Returns the contract only when the presenter reports it ready, otherwise null.
	 */
	private IOptionContract loadFullOptionData(String contractId, boolean isAddWeekOn) {
		IOptionContract fullData = mHelper.getOptionContract(contractId, isAddWeekOn);
		if (fullData != null && fullData.isReady()) {
			return fullData;
		}
		return null;
	}

	/**
	 * Weekly contracts are included or not according to mIsAddWeekOn.
	 */
	public void setFullOptionList(List<OptionChain> dataList, ContractInfo info) {
		if (mTradeSymbolType == ProductType.Option || mTradeSymbolType == ProductType.OptionM) {
			mTradeOrderBoxHandler.updateOptionData(dataList, info, mIsAddWeekOn);
		}
	}

	/**
	 * Month rows apply only to the single-option box. OptionM ignores them.
	 */
	public void setMonthOptionList(List<OptionRow> dataList, ContractSummary optionAttr) {
		if (mTradeSymbolType == ProductType.Option) {
			logger.debug("getMonthOptionData, setOptionListData, dataList.size={}, optionAttr.CID={}, optionAttr.CName={}, optionAttr.monthID={}",
					dataList.size(), optionAttr.getCtrId(), optionAttr.getCtrName(), optionAttr.getCurrentMonth());
			mTradeOrderBoxHandler.updateOptionRows(dataList, optionAttr);
		}
	}

	public void selectOptionItem(String id) {
		if (mTradeSymbolType == ProductType.Option) {
			mTradeOrderBoxHandler.setOptionSymbol(id);
		}
	}

	public void selectOptionMItem(String id) {
		if (mTradeSymbolType == ProductType.OptionM) {
			mTradeOrderBoxHandler.setOptionMSymbol(id);
		}
	}

	/*
	 * Trade order callbacks
	 */
	public void onFutureOrderClosed() {
		// Detaches the box from the presenter before the manager clears it, since the detach reads
		// the box from the manager. Afterwards data and recent symbols reload.
		logger.debug("onFutureOrderBoxClose");
		mHelper.detachView(mTradeOrderBoxHandler.getFutureOrderBox());
		mHelper.reloadData();
		mHelper.loadRecentSymbols();
		mTradeOrderBoxHandler.clearFutureOrderBox();
	}

	/**
	 * Sends the picked future to every future listener, then closes the box and reloads symbol
	 * data.
	 */
	@Override
	public void onItemSelected(SymbolQuery symbolQuery) {
		for(ResultListener listener : mFutureSelectedListener.getCallbacks()) {
			listener.onResult(symbolQuery);
		}
		onFutureOrderClosed();
		closeTradePanel();
	}

	@Override
	public void onClose() {
		// Both future boxes report closing through onClose; the trade type tells which one it was.
		if (mTradeSymbolType == ProductType.Future) {
			onFutureOrderClosed();
			return;
		}
		// The FutureM box is reset to the current trade side before it is cleared, so
		// mFutureMTradeMode must be set.
		mHelper.detachView(mTradeOrderBoxHandler.getFutureMOrderBox());
		mHelper.reloadData();
		mHelper.loadRecentSymbols();
		applyFutureMTradeMode();
		mTradeOrderBoxHandler.clearFutureMOrderBox();
	}

	/**
	 * Clears rather than reloads symbol data. The contract and month reset so that reopening loads
	 * a fresh month.
	 */
	@Override
	public void onOptionOrderClosed() {
		mHelper.detachView(mTradeOrderBoxHandler.getOptionOrderBox());
		mHelper.clearSymbolData();
		mHelper.loadRecentSymbols();
		mTradeOrderBoxHandler.clearOptionOrderBox();
		mContractId = null;
		mMonthId = null;
	}

	/**
	 * Notifies FutureM listeners, then closes through onClose, which takes the FutureM branch
	 * unless the trade type is Future.
	 */
	@Override
	public void onFutureMOrderCompleted(SymbolQuery symbolQuery) {
		if(mFutureMSelectedListener != null) {
			for(LegacyResultListener listener : mFutureMSelectedListener.getCallbacks()) {
				listener.onLegacyResult(symbolQuery);
			}
		}
		onClose();
		closeTradePanel();
	}

	/**
	 * Both ids must be non-null. Month rows reload only when the contract or month differs from
	 * the one loaded, for example the same contract with a new month.
	 */
	@Override
	public void onScrollItemClick(String contractId, String monthId) {
		logger.debug("DevTestMonthOptionData, onOptionScrollItemClick: " + contractId + " " + monthId + ", mContractId = " +  mContractId + ", mMonthId = " + mMonthId);
		if (!contractId.equals(mContractId)
				|| !monthId.equals(mMonthId)) {
			updateTradeMonthOption(contractId, monthId);

			mContractId = contractId;
			mMonthId = monthId;
		}
	}

	/**
	 * Notifies option listeners with the pick, then closes the box and reloads symbol data.
	 */
	@Override
	public void onOptionSymbolSelected(SymbolSelectionData data) {
		if (mOptionSelectedListener != null) {
			for (SymbolSelectListener listener : mOptionSelectedListener.getCallbacks()) {
				listener.onSymbolSelected(data);
			}
		}
		onOptionOrderClosed();
		closeTradePanel();
	}

	/**
	 * The OptionM back action detaches and clears the box, then asks the presenter to refresh
	 * symbols.
	 */
	@Override
	public void onAction() {
		mHelper.detachView(mTradeOrderBoxHandler.getOptionMOrderBox());
		mHelper.clearSymbolData();
		mHelper.requestSymbolRefresh();
		mTradeOrderBoxHandler.clearOptionMOrderBox();
	}

	/**
	 * OptionM completion notifies filter listeners, then reloads symbol data.
	 */
	@Override
	public void onSymbolSelected(SymbolSelection data) {
		if (mOptionMSelectedListener != null) {
			for (SymbolFilterListener listener : mOptionMSelectedListener.getCallbacks()) {
				listener.onSymbolFilter(data);
			}
		}
		closeTradePanel();
	}

	/*
	 * Keyboard
	 */
	@Override
	public void onKeyboardShown() {
		// Focus follows the keyboard as the helper reports it.
		mSearchBar.requestInputFocus();
		updateSearchMode(true);
	}

	@Override
	public void onKeyboardHidden() {
		mSearchBar.clearInputFocus();
		updateSearchMode(false);
	}

	/**
	 * Keyboard tracking starts or stops only while the portfolio header is visible.
	 */
	public void showPortfolioKeyboard() {
		if (mPortfolioModeHeader.getVisibility() == View.VISIBLE) {
			mKeyboardStateWatcher.setListening(true);
		}
	}

	public void hidePortfolioKeyboard() {
		if (mPortfolioModeHeader.getVisibility() == View.VISIBLE) {
			mKeyboardStateWatcher.setListening(false);
		}
	}

	/**
	 * Returns the field itself, so changes by the caller show in later toggles and adapter
	 * updates.
	 */
	public List<String> getUserPortfolioList() {
		return mUserPortfolioList;
	}

	private void updateSearchMode(boolean inSearchMode) {
	}
}

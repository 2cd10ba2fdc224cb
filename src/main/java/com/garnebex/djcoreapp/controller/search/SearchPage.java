/*
 * A search page that hosts three search modes (symbol, news and alert) in one mode container,
 * picked by a tab bar or the ModeID argument, with one shared text field whose input goes to the
 * active mode. updateArguments reads the string page arguments, picks the mode, and sends an
 * 18-item positional list through action(SearchTradeTypeChange), which stores layout flags and
 * refreshes header, pane, tab bar, back arrow and IME option visibility. Edits are debounced by
 * 200 ms before SearchByKeyWord is sent, and editor actions are routed by mode to a keyword click,
 * an alert result notification or a symbol check. SoftKeyboardHelper tracks the keyboard: it
 * listens from onResume, stops in onPause and navigateBack, and is released in onDestroy. Mode
 * notifications handle full-screen views, keyboard closing and list switching, and everything else
 * goes to the page host.
 */
package com.garnebex.djcoreapp.controller.search;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcoreview.trade.callback.param.OverseaDataParams;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchPage extends PageBase implements
        TextWatcher,
        TextView.OnEditorActionListener,
        SoftKeyboardHelper.KeyboardStateListener,
        DJTabBar.TabClickListener {

    /* Log Tag */
    final static private Logger logger = LoggerFactory.getLogger(SearchPage.class);

    /* DJConsole */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /* DalnoRoTag */
    private static final String SYMBOL_MODE_ID = "1";
    /**
     * Tags shared by three lookups: the ModeID argument, the tab bar tags and the container's
     * getModeName() result, all of which getModeByTag resolves to one of the three mode views.
     */
    private static final String NEWS_MODE_ID = "2";
    private static final String ALERT_MODE_ID = "3";

    /* NowTab*/
    protected static String mNowTabTag = SYMBOL_MODE_ID;

    /* NowTrack Mode Tag */
    protected String mCurrentMode = null;

    /* Searching Trade Type */
    protected ProductType mTradeType = ProductType.None;

    /* Full Screen Header */
    protected ViewGroup mFullScreenHeader = null;
    protected TextView mFullScreenTitle = null;
    protected ImageView mFullScreeClose = null;
    protected View mFullScreeDivider = null;

    /* Search Pane Bar */
    protected LinearLayout mSearchPaneBarLinearLayout = null;
    protected View mSearchBackButton = null;
    protected ClearableEditText mEdittext;
    protected XIconButton mSearchMicButton;
    protected XIconButton mSearchKeyboardButton;

    /* PageContent */
    protected DJTabBar mTabBar;
    protected DJFrameLayoutModeContainer mSubPageLayoutHolder;
    protected DalnoRoBase mSymbolSearchMode;
    protected DalnoRoBase mNewsSearchMode;
    protected DalnoRoBase mAlertSearchMode;
    protected ModeContainer mSubPageModeContainer;

    /* Handler */
    private Handler mEditTexthandler = new Handler();

    /* Flags */
    private boolean mIsTriggerSearch = false;
    /**
     * Combined as ForceSymbolSelect OR OnlySearchMode; when true the tab bar stays hidden whatever
     * the product type.
     */
    private boolean mOnlySearchMode = false;
    private boolean mHideSearchPaneBar = false;
    /**
     * Holds the negation of args[5]; when true, showKeyboardDelayed opens the keyboard 300 ms
     * later.
     */
    private boolean mDefaultShowKeyboard = false;
    /**
     * When true it overrides the product-type switch in updateTradeTypeLayout and hides the back
     * arrow in updateSearchBackButtonVisible.
     */
    private boolean mShowFullScreenHeader = false;

    /* KeyboardStateWatcher */
    protected SoftKeyboardHelper mKeyboardStateWatcher;
    protected View mId_search_pane;

    /* FullScreen圖示 */
    protected static final int ICON_KEYBOARD_SHOW = R.drawable.icon_keyboard_show;
    protected static final int ICON_KEYBOARD_HIDE = R.drawable.icon_keyboard_hide;
    protected static final int ICON_SYMBOL_SEARCH_CANCLE = R.drawable.icon_symbol_search_x;
    protected static final int ICON_SYMBOL_SEARCH_BACK = R.drawable.icon_symbol_search_back;

    /* Last keyword searched in news mode */
    private String mNewsSearchKeyword = "";


    public SearchPage() {}

    public SearchPage(String tag) {
        super(tag);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The view is inflated and wired once; later calls return the same mPageView, so all field
        // lookups below run only on first creation.
        if(mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(R.layout.layout_search_page, container, attachToRoot);

            /* Init tab bar */
            mTabBar = mPageView.findViewById(R.id.id_search_page_tab_bar);
            mTabBar.addTabClickListener(this);

            /* Init sub mode content */
            mSubPageLayoutHolder = mPageView.findViewById(R.id.id_search_page_container_layout);
            mSymbolSearchMode = mPageView.findViewById(R.id.id_search_page_symbol_search_mode);
            mNewsSearchMode = mPageView.findViewById(R.id.id_search_page_news_search_mode);
            mAlertSearchMode = mPageView.findViewById(R.id.id_search_page_alert_search_mode);

            /* Full Screen Views */
            mFullScreenHeader = mPageView.findViewById(R.id.id_search_pane_bar_fullscreen_header);
            mFullScreenTitle = mPageView.findViewById(R.id.id_search_pane_bar_fullscreen_title);
            mFullScreeClose = mPageView.findViewById(R.id.id_search_pane_bar_fullscreen_close);
            mFullScreeDivider = mPageView.findViewById(R.id.id_search_pane_bar_fullscreen_header_divider);
            mFullScreeClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });

            /* Search Views */
            mSearchPaneBarLinearLayout = mPageView.findViewById(R.id.id_search_pane_bar_view);
            mSearchBackButton = mPageView.findViewById(R.id.id_search_back);
            mId_search_pane = mPageView;
            mKeyboardStateWatcher = new SoftKeyboardHelper(mId_search_pane, this) {};
            // While the keyboard is open the helper shrinks the sub-page holder (ZOOM_OUT) so the
            // mode content stays above the keyboard.
            mKeyboardStateWatcher.setAdjustType(mContext, mSubPageLayoutHolder, SoftKeyboardHelper.AdjustType.ZOOM_OUT);
            // Listening starts here and is toggled by onResume and onPause; navigateBack turns it
            // off before leaving.
            mKeyboardStateWatcher.setListening(true);
            mSearchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
            mEdittext = mPageView.findViewById(R.id.id_search_edittext);
            // Starting IME action; updateImeOptions may switch it to GO once the product type is
            // known.
            mEdittext.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mSearchMicButton = mPageView.findViewById(R.id.id_search_mic_button);
            mSearchKeyboardButton = mPageView.findViewById(R.id.id_search_keyboard_button);
            mEdittext.setHint(mUITheme.getUIText(R.string.string_SYM_SymbolSearchHint));
            mEdittext.addTextWatcher(this);
            mEdittext.setOnEditorActionListener(this);

            // Tapping the field while the keyboard is open closes the keyboard, so a tap toggles
            // it off instead of keeping it up.
            mEdittext.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mKeyboardStateWatcher != null) {
                        if(mKeyboardStateWatcher.isKeyboardOpened()) {
                            mKeyboardStateWatcher.setKeyboardVisible(false);
                        }
                    }
                }
            });

        }
        return mPageView;
    }

    @Override
    protected void updateArguments() {
        // Reused below for the main SearchTradeTypeChange payload and replaced with new lists for
        // the per-type follow-up events.
        ArrayList<Object> dataList = new ArrayList<>();

        /* Get Mode Container's instance */
        if (mSubPageModeContainer == null) {
            // Must be resolved before the ModeID branch, because switchToMode reads
            // mSubPageModeContainer.getModeName() right after activating the mode.
            mSubPageModeContainer = mSubPageLayoutHolder.getModeContainerBase();
        }

        /* Handle ModeID */
        if (mArguments.containsKey("ModeID")) {
            // switchToMode also runs searchByKeyword with the field's current text, so mEdittext
            // must already be set up by onCreatePageView.
            switchToMode(mArguments.get("ModeID"));
        } else {
            mSubPageLayoutHolder.setActiveModeByIndex(0);
        }
        mCurrentMode = mSubPageModeContainer.getModeName();
        setNowTabTag(mCurrentMode);

        /* Handle group_id */
        String listIDUrl = "";
        if (mArguments.containsKey("ListID")) {
            listIDUrl = mArguments.get("ListID");
        }
        ArrayList<Object> ListIDlist = new ArrayList<>();
        ListIDlist.add(listIDUrl);
        // Always sent, with an empty string when ListID is absent; action has no case for
        // ChangeListID, so it goes straight to super.action.
        action(ModeEvent.ChangeListID, this, ListIDlist, null);

        /* Handle tradeType */
        ProductType tradeType = ProductType.None;
        if (mArguments.containsKey("TradeTypeID")) {
            // Integer.valueOf throws NumberFormatException on a non-numeric TradeTypeID, and
            // ProductType.fromValue maps the number to a type.
            tradeType = ProductType.fromValue(Integer.valueOf(mArguments.get("TradeTypeID")));
        }

        boolean ForceSymbolSelect = false;
        if (mArguments.containsKey("ForceSymbolSelect")) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text, such
            // as "1" or "yes", gives false, and the same holds for each flag parsed below.
            ForceSymbolSelect = Boolean.valueOf(mArguments.get("ForceSymbolSelect"));
        }

        boolean IsSymbolTradeStockEmg = false;
        // The emerging-stock flag is read only for stock types; for other types it stays false
        // even if the argument is given.
        if (ProductType.isStock(tradeType)) {
            if (mArguments.containsKey("IsSymbolTradeStockEmg")) {
                IsSymbolTradeStockEmg = Boolean.valueOf(mArguments.get("IsSymbolTradeStockEmg"));
            }
        }

        boolean hideSearchPaneBar = false;
        if (mArguments.containsKey("HideSearchPaneBar")) {
            hideSearchPaneBar = Boolean.valueOf(mArguments.get("HideSearchPaneBar"));
        }

        boolean onlySearchMode = false;
        if (mArguments.containsKey("OnlySearchMode")) {
            onlySearchMode = Boolean.valueOf(mArguments.get("OnlySearchMode"));
        }

        boolean showAddSinglePageToPortfolioUi = false;
        if (mArguments.containsKey("ShowAddSinglePageToPortfolioUI")) {
            showAddSinglePageToPortfolioUi = Boolean.valueOf(mArguments.get("ShowAddSinglePageToPortfolioUI"));
        }

        boolean lookUpGroupForTreasuryStock = false;
        if (mArguments.containsKey("LookUpGroupForTreasuryStock")) {
            lookUpGroupForTreasuryStock = Boolean.valueOf(mArguments.get("LookUpGroupForTreasuryStock"));
        }

        boolean hideAddToPortfolioUi = false;
        if (mArguments.containsKey("HideAddToPortfolioUI")) {
            hideAddToPortfolioUi = Boolean.valueOf(mArguments.get("HideAddToPortfolioUI"));
        }

        boolean isHideRelatedSymbolItem = false;
        if (mArguments.containsKey("HideRelatedSymbolItem")) {
            isHideRelatedSymbolItem = Boolean.valueOf(mArguments.get("HideRelatedSymbolItem"));
        }

        boolean isItemClickToAddPortfolio = false;
        if (mArguments.containsKey("ItemClickToAddPortfolio")) {
            isItemClickToAddPortfolio = Boolean.valueOf(mArguments.get("ItemClickToAddPortfolio"));
        }

        boolean isOverseaSymbolTradeShsz = false;
        if (mArguments.containsKey("IsOverseaSymbolTradeSHSZ")) {
            isOverseaSymbolTradeShsz = Boolean.valueOf(mArguments.get("IsOverseaSymbolTradeSHSZ"));
        }

        String givenSymbolIdList = null;
        if (mArguments.containsKey("GivenSymbolIdList")) {
            givenSymbolIdList = mArguments.get("GivenSymbolIdList");
        }

        boolean isPortfolioMode = false;
        if (mArguments.containsKey("IsPortfolioMode")) {
            isPortfolioMode = Boolean.valueOf(mArguments.get("IsPortfolioMode"));
        }

        String portfolioList = null;
        if (mArguments.containsKey("PortfolioList")) {
            portfolioList = mArguments.get("PortfolioList");
        }

        boolean disableRelatedSymbolClick = false;
        if (mArguments.containsKey("DisableRelatedSymbolClick")) {
            disableRelatedSymbolClick = Boolean.valueOf(mArguments.get("DisableRelatedSymbolClick"));
        }

        boolean showFullScreenHeader = false;
        if (mArguments.containsKey("ShowFullScreenHeader")) {
            showFullScreenHeader = Boolean.valueOf(mArguments.get("ShowFullScreenHeader"));
        }
        boolean showListTradeRow = false;
        if (mArguments.containsKey("ShowListTradeRow")) {
            showListTradeRow = Boolean.valueOf(mArguments.get("ShowListTradeRow"));
        }

        //現股零股交易 是否要下單成整股
        boolean isChangeOddButtonToBoard = false;
        if (mArguments.containsKey("ChangeOddButtonToBoard")) {
            isChangeOddButtonToBoard = Boolean.valueOf(mArguments.get("ChangeOddButtonToBoard"));
        }

        // Positions in this list are the contract read by action(): index 0 type, 1 force select,
        // 3 hide pane bar, 4 only search mode, 5 the ShowAddSinglePageToPortfolioUI value (read
        // there as the keyboard flag), 15 full-screen header, 18 entries in all. Inserting or
        // reordering an entry shifts every later index.
        dataList.clear();
        dataList.add(tradeType);
        dataList.add(ForceSymbolSelect);
        dataList.add(IsSymbolTradeStockEmg);
        dataList.add(hideSearchPaneBar);
        dataList.add(onlySearchMode);
        dataList.add(showAddSinglePageToPortfolioUi);
        dataList.add(lookUpGroupForTreasuryStock);
        dataList.add(isHideRelatedSymbolItem);
        dataList.add(isItemClickToAddPortfolio);
        dataList.add(hideAddToPortfolioUi);
        dataList.add(isOverseaSymbolTradeShsz);
        dataList.add(givenSymbolIdList);
        dataList.add(isPortfolioMode);
        dataList.add(portfolioList);
        dataList.add(disableRelatedSymbolClick);
        dataList.add(showFullScreenHeader);
        dataList.add(showListTradeRow);
        dataList.add(isChangeOddButtonToBoard);
        // Passing this page's action also runs the page's own SearchTradeTypeChange case before
        // super.action gets the same list.
        action(ModeEvent.SearchTradeTypeChange, this, dataList, mUserObj);

        if (tradeType == ProductType.None) {
            // Only a generic search, with no product type, logs the plain search page event; tab
            // changes log their own events in logTabUserAction.
            UserLogDispatcher.logEvent(this, PageId.PAGE_SEARCH.getValue());
        }

        if (tradeType == ProductType.FutureM) {
            // Defaults to Buy when FutureMTradeID is absent; a non-numeric value throws
            // NumberFormatException.
            TradeSide tradeByType = TradeSide.Buy;
            if (mArguments.containsKey("FutureMTradeID")) {
                tradeByType = TradeSide.fromValue(Integer.valueOf(mArguments.get("FutureMTradeID")));
            }

            dataList = new ArrayList<>();
            dataList.add(tradeByType);
            action(ModeEvent.SearchFutureMTradeMode, this, dataList, null);

        }

        if (tradeType == ProductType.Option) {
            // An empty month ID is sent when OptionMonthID is absent.
            String optionMonthID = "";
            if (mArguments.containsKey("OptionMonthID")) {
                optionMonthID = mArguments.get("OptionMonthID");
            }

            dataList = new ArrayList<>();
            dataList.add(optionMonthID);
            action(ModeEvent.SearchOptionMonthID, this, dataList, null);
        }

        if (tradeType == ProductType.Oversea) {
            // Stays null when no OverseaDataParam argument is given, and that null is still sent
            // as the single list item.
            OverseaDataParam overseaDataParams = null;
            if (mArguments.containsKey("OverseaDataParam")) {
                overseaDataParams = OverseaDataParams.fromParamString(mArguments.get("OverseaDataParam"));
            }

            dataList = new ArrayList<>();
            dataList.add(overseaDataParams);
            action(ModeEvent.SearchOverseaDataParam, this, dataList, null);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        // clearSearchState runs after the base teardown and needs mEdittext, so the field must not
        // be nulled before this point.
        super.onDestroy();

        clearSearchState();

        mKeyboardStateWatcher.release();
        // Nulling these fields makes the delayed runnables in showKeyboardDelayed and
        // afterTextChanged skip their work if they fire after destruction.
        mKeyboardStateWatcher = null;

        if (mPageView != null) {
            // Listeners are swapped for no-op ones before each reference is dropped, so the views
            // no longer call back into this page.
            mPageView.setOnTouchListener(EmptyViews.EMPTY_ON_TOUCH_LISTENER);
            mPageView = null;
        }

        if (mSearchBackButton != null) {
            mSearchBackButton.setOnClickListener(EmptyViews.EMPTY_ON_CLICK_LISTENER);
            mSearchBackButton = null;
        }

        if (mEdittext != null) {
            mEdittext.removeTextWatcher(EmptyViews.EMPTY_TEXT_WATCHER);
            mEdittext.setOnEditorActionListener(EmptyViews.EMPTY_ON_EDITOR_ACTION_LISTENER);
            mEdittext = null;
        }

        if (mSearchKeyboardButton != null) {
            mSearchKeyboardButton.setOnClickListener(EmptyViews.EMPTY_ON_CLICK_LISTENER);
            mSearchKeyboardButton = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyboardStateWatcher.setListening(false);
        // Resetting lets the same news keyword trigger HandleKeywordClick again after the page
        // returns.
        mNewsSearchKeyword = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyboardStateWatcher.setListening(true);
    }

    @Override
    public boolean onBackPressed() {
        navigateBack();
        // Always consumes back, so the host's own back handling never runs for this page.
        return true;
    }

    /**
     * 返回上一頁
     */
    private void navigateBack() {
        // Listening stops before the NAV_BACK command so keyboard changes during the exit
        // transition don't reach the callbacks; the current mode then gets CloseSearch.
        mKeyboardStateWatcher.setListening(false);
        mIPageHost.onCommand(new UrlCommand(CommandId.NAV_BACK));
        DalnoRoBase mode = getModeByTag(mCurrentMode);
        mode.action(ModeEvent.CloseSearch, this, null, null);
    }

    @Override
    public void onModeWindowNotify(
            Object from, ModeAction funcType, List<?> notifyDatas, Object userData
    ) {
        switch (funcType) {

            /* Full Screen Notify */
            case StartTradeFOOrderSelectBoxView:
                // notifyDatas[0] must be a View; it is laid over the whole page until the matching
                // End notification removes it.
                attachViewToPage((View) notifyDatas.get(0));
                break;

            /* Full Screen Notify */
            case EndTradeFOOrderSelectBoxView:
                detachViewFromPage((View) notifyDatas.get(0));
                break;

            /* 關閉鍵盤 */
            case CloseSearchSoftKeyboard:
                // Only closes when open, because setKeyboardVisible already compares against the
                // current state.
                if (mKeyboardStateWatcher.isKeyboardOpened()) {
                    setKeyboardVisible(false);
                }
                break;

            /* 更新返回箭頭及取消按鈕的顯示 */
            case UpdateTradeSearchBackBtnAndTitle:
                // notifyDatas[0] is a Pair2 whose first member is a Boolean; any other type throws
                // ClassCastException.
                if ((Boolean) ((Pair2) notifyDatas.get(0)).first) {
                    setCancelButtonVisible(true);
                } else {
                    setCancelButtonVisible(false);
                }
                break;

            /* 關閉不分類查詢時，順便改回標題 */
            case closeKeywordSearchChangeFullScreenTitleName:
                notifyDatas.get(0).toString();
                break;

            /* CancleBtn 是否顯示 */
            case KeywordSearchCancleShowHideCancleBtn:
                setCancelButtonVisible((Boolean) notifyDatas.get(0));
                break;

            /* 設定要更換的商品分類*/
            case RelateSymbolGroupId:
                String listID = (String) notifyDatas.get(0);
                String uri = "syspage://A05?ListID=" + listID + "&forceChange=true";
                mIPageHost.onCommand(UrlParser.parseUrl(uri));
                navigateBack();
                break;

            default:
                // Covers every ModeAction without its own case, including the
                // EndFullScreenPopupView and SensorSearchResult notifications that onEditorAction
                // sends for alert mode.
                mIPageHost.onModeWindowNotify(from, funcType, notifyDatas, userData);
                break;
        }
    }

    /**
     * Attach view to page
     *
     * @param view
     */
    private void attachViewToPage(View view) {
        if (view == null) {
            return;
        }

        // A View can have only one parent, and ViewGroup.addView throws IllegalStateException for
        // a child that already has one, so it is detached first.
        if (view.getParent() != null) {
            ViewGroup group = (ViewGroup) view.getParent();
            group.removeView(view);
        }

        // MATCH_PARENT in both directions, and the view is added last in mPageView, so it is drawn
        // over the page content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mPageView.addView(view, layoutParams);
    }

    /**
     * Detach view from page
     *
     * @param view
     */
    private void detachViewFromPage(View view) {
        if (view == null) {
            return;
        }
        // removeView does nothing if the view is not a child of mPageView.
        mPageView.removeView(view);
    }

    @Override
    public Object action(ModeEvent actionType,
                         Object from,
                         List<?> args,
                         Object userObj
    ) {
        switch (actionType) {

            /* 設定交易各買賣進出模式 */
            case SearchTradeTypeChange:
                // args[0] must be a ProductType; later indexes are read only when the list is long
                // enough, so shorter lists from other callers fall back to false.
                mTradeType = (ProductType) args.get(0);
                boolean forceSymbolSelect = false;
                if (args.size() > 1) {
                    forceSymbolSelect = (boolean) args.get(1);
                }

                boolean hideSearchPaneBar = false;
                if (args.size() > 3) {
                    hideSearchPaneBar = (boolean) args.get(3);
                }

                boolean onlySearchMode = false;
                if (args.size() > 4) {
                    onlySearchMode = (boolean) args.get(4);
                }

                boolean defaultShowKeyboard = false;
                if (args.size() > 5) {
                    defaultShowKeyboard = (boolean) args.get(5);
                }

                boolean showFullScreenHeader = false;
                if (args.size() > 15) {
                    showFullScreenHeader = (boolean) args.get(15);
                }

                // Forcing symbol selection implies only-search mode, which hides the tab bar; for
                // example ForceSymbolSelect=true with OnlySearchMode=false still gives
                // mOnlySearchMode=true.
                onlySearchMode = forceSymbolSelect || onlySearchMode;

                mOnlySearchMode = onlySearchMode;
                mHideSearchPaneBar = hideSearchPaneBar;
                // Negated on purpose by the code: when updateArguments fills args[5], an absent or
                // false ShowAddSinglePageToPortfolioUI gives true here and the keyboard opens
                // automatically.
                mDefaultShowKeyboard = !defaultShowKeyboard;
                mShowFullScreenHeader = showFullScreenHeader;

                // The keyboard is scheduled first, while the visibility updates below run right
                // away; updateSearchPaneBarVisible must run before updateSearchBackButtonVisible,
                // since both set the back arrow and the last one decides.
                showKeyboardDelayed();
                updateTradeTypeLayout();
                updateSearchPaneBarVisible();
                updateTabBarVisible();
                updateSearchBackButtonVisible();
                updateTradeTitleVisibility();
                updateImeOptions(mTradeType, forceSymbolSelect);

                break;
        }
        // Every event, including SearchTradeTypeChange after the local handling, is passed on to
        // the base class.
        return super.action(actionType, from, args, userObj);
    }

    /**
     * Show soft keyboard with delay.
     */
    private void showKeyboardDelayed() {
        if(mDefaultShowKeyboard) {
            // The 300 ms delay lets the new layout settle before the keyboard opens; the null
            // checks skip the call when the page was destroyed in the meantime.
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mKeyboardStateWatcher != null && mEdittext != null) {
                        setKeyboardVisible(true);
                    }
                }
            }, 300);
        }
    }

    private void updateImeOptions(ProductType type, boolean forceSymbolSelect) {

        // Stock, emerging stock, oversea or forced symbol selection show GO, because
        // onEditorAction then runs a symbol check; all other types keep SEARCH.
        if (type == ProductType.Stock
                || type == ProductType.EmgStock
                || type == ProductType.Oversea
                || forceSymbolSelect) {
            mEdittext.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);

        } else {
            mEdittext.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        }

    }

    /**
     * @success 界面主元件可視性之控制
     */
    private void updateTradeTypeLayout() {
        // The full-screen header setting wins over the product-type switch; None and unlisted
        // types hide the header, and the trading types show it.
        if (mTradeType == null) {
            return;
        }

        if (mShowFullScreenHeader) {
            setFullScreenHeaderVisible(true);
            return;
        }

        switch (mTradeType) {
            case None:
                setFullScreenHeaderVisible(false);
                break;
            case Stock:
            case EmgStock:
            case Future:
            case FutureM:
            case Option:
            case OptionM:
                setFullScreenHeaderVisible(true);
                setCancelButtonVisible(false);
                setFullScreenCloseVisible(true);
                break;
            case Oversea:
                setFullScreenHeaderVisible(true);
                setCancelButtonVisible(false);
                setFullScreenCloseVisible(true);
                break;
            /* 其餘各買賣進出模式，須維持為 View.GONE 不變 */
            default:
                setFullScreenHeaderVisible(false);
                break;
        }
    }

    /**
     * @param visible
     * @success 整個Full Screen Header是否要被顯示
     */
    private void setFullScreenHeaderVisible(boolean visible) {
        // Header and divider change together and only when the header's state changes, so the
        // divider follows the header's transitions.
        if (visible) {
            if (mFullScreenHeader.getVisibility() != View.VISIBLE) {
                mFullScreenHeader.setVisibility(View.VISIBLE);
                mFullScreeDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFullScreenHeader.getVisibility() == View.VISIBLE) {
                mFullScreenHeader.setVisibility(View.GONE);
                mFullScreeDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新 SearchPane Content 可視性
     */
    private void updateSearchPaneBarVisible() {
        // Hiding the pane bar also hides the back arrow inside setSearchPaneBarVisible.
        if (mHideSearchPaneBar) {
            setSearchPaneBarVisible(false);
        } else {
            setSearchPaneBarVisible(true);
        }
    }

    /**
     * @param visible
     * @success 設定 Search Pane 的顯示與隱藏
     */
    private void setSearchPaneBarVisible(boolean visible) {
        if (visible) {
            if (mSearchPaneBarLinearLayout.getVisibility() != View.VISIBLE) {
                mSearchPaneBarLinearLayout.setVisibility(View.VISIBLE);
            }

            if (mSearchBackButton.getVisibility() != View.VISIBLE) {
                mSearchBackButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSearchPaneBarLinearLayout.getVisibility() == View.VISIBLE) {
                mSearchPaneBarLinearLayout.setVisibility(View.GONE);
            }

            if (mSearchBackButton.getVisibility() == View.VISIBLE) {
                mSearchBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新 Search Mode Tab Bar 可視性
     */
    private void updateTabBarVisible() {
        // The tab bar appears only for a generic search (None or null type) outside only-search
        // mode; every product-specific search hides it.
        if (mOnlySearchMode) {
            setTabBarVisible(false);
            return;
        }

        if (mTradeType == null || mTradeType == ProductType.None) {
            setTabBarVisible(true);
        } else {
            setTabBarVisible(false);
        }

    }

    /**
     * @param visible
     * @success 設定 Search Mode Tab Bar 可視性
     */
    private void setTabBarVisible(boolean visible) {
        if (visible) {
            if (mTabBar.getVisibility() != View.VISIBLE) {
                mTabBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTabBar.getVisibility() == View.VISIBLE) {
                mTabBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新返回箭頭可視性
     */
    private void updateSearchBackButtonVisible() {
        // With the full-screen header shown, its close icon takes over navigation, so the search
        // back arrow is hidden.
        if (mShowFullScreenHeader) {
            setSearchBackButtonVisible(false);
            return;
        }

        if (mTradeType == null || mTradeType == ProductType.None) {
            setSearchBackButtonVisible(true);
        } else {
            setSearchBackButtonVisible(false);
        }
    }

    /**
     * @param visible
     * @success 設定返回箭頭可視性
     */
    private void setSearchBackButtonVisible(boolean visible) {
        if (visible) {
            if (mSearchBackButton.getVisibility() != View.VISIBLE) {
                mSearchBackButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSearchBackButton.getVisibility() == View.VISIBLE) {
                mSearchBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新交易內容可視性
     */
    private void updateTradeTitleVisibility() {
        // Returns early when the current tag matches none of the three modes.
        DalnoRoBase mode = getModeByTag(mCurrentMode);
        if (mode == null) {
            return;
        }

        // Both branches send a single true value to the current mode with
        // UpdateTradeTitleVisibility.
        List<Object> dataList = new ArrayList<>();
        if (mTradeType == null || mTradeType == ProductType.None) {
            dataList.add(true);
            mode.action(ModeEvent.UpdateTradeTitleVisibility, this, dataList, null);
        } else {
            dataList.add(true);
            mode.action(ModeEvent.UpdateTradeTitleVisibility, this, dataList, null);
        }
    }

    /**
     * Set keyboard visible or not
     *
     * @param visible
     */
    public void setKeyboardVisible(boolean visible) {
        // 只有不同時才需要做後續的事
        if (visible != mKeyboardStateWatcher.isKeyboardOpened()) {
            // Work runs only on a state change: opening requests focus and closing clears it, and
            // both force ADJUST_RESIZE and set the icon to match the new state.
            mKeyboardStateWatcher.setKeyboardVisible(visible);
            if (visible) {
                mEdittext.requestInputFocus();
                setSoftInputModeAdjust();
            } else {
                mEdittext.clearInputFocus();
                setSoftInputModeAdjust();
            }
            updateKeyboardButtonIcon(visible);
        }
    }

    /**
     * Update keyboard button's icon
     *
     * @param visible
     */
    private void updateKeyboardButtonIcon(boolean visible) {
        // The icon shows the keyboard's current state: ICON_KEYBOARD_SHOW while it is open,
        // ICON_KEYBOARD_HIDE while it is closed.
        if (visible) {
            // 如果需要顯示鍵盤，就更換icon為顯示鍵盤
            mSearchKeyboardButton.setIcon(ICON_KEYBOARD_SHOW);
        } else {
            // 如果需要隱藏鍵盤，這更換icon為hide鍵盤
            mSearchKeyboardButton.setIcon(ICON_KEYBOARD_HIDE);
        }
    }

    @Override
    protected void onStart() {
        logger.debug("TEST_LIFECYCLE, onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        logger.debug("TEST_LIFECYCLE, onStop");
        super.onStop();
    }

    /**
     * Clean search state
     */
    public void clearSearchState() {

        // Clear edit text
        mEdittext.clearText();

        // Reset mTradeType
        mTradeType = ProductType.None;

        // Reset mOnlySearchMode
        mOnlySearchMode = false;
    }

    /**
     * Get mode by tag
     *
     * @param tag
     * @return Tag對應的Mode
     */
    private DalnoRoBase getModeByTag(String tag) {
        // Returns null for any tag other than the three mode IDs; a null tag throws
        // NullPointerException from the String switch.
        DalnoRoBase model = null;
        switch (tag) {

            /* 商品分類搜尋 */
            case SYMBOL_MODE_ID:
                model = mSymbolSearchMode;
                break;

            /* 新聞搜尋 */
            case NEWS_MODE_ID:
                model = mNewsSearchMode;
                break;

            /* 警示紀錄搜尋 */
            case ALERT_MODE_ID:
                model = mAlertSearchMode;
                break;

            default:
                break;
        }
        return model;
    }

    /**
     * 紀錄目前 Search Mode Tab 的 Tag
     */
    private void setNowTabTag(String tag) {
        mNowTabTag = tag;
    }

    @Override
    public boolean onPreTabBarItemClick(int index, String tag, View view) {
        return false;
    }

    @Override
    public void onTabBarItemClick(int index, String tag, View view) {
        // A click on the tab already shown does nothing, so the search is not rerun and no log
        // event is sent.
        if (mNowTabTag.equals(tag)) {
            return;
        }
        setNowTabTag(tag);
        switchToMode(tag);
        logTabUserAction();
    }

    /**
     * Public entry point also used by updateArguments; after activating the mode it rereads the
     * container's mode name and reruns the current keyword, so the new tab shows results for the
     * same text.
     */
    public void switchToMode(String modeId){
        mSubPageLayoutHolder.setActiveModeByID(modeId);
        mCurrentMode = mSubPageModeContainer.getModeName();
        setNowTabTag(modeId);
        searchByKeyword();
    }

    /**
     * Search by keyword
     */
    protected void searchByKeyword() {
        // Sends the field's text untrimmed, unlike the debounced search and checkSymbol, which
        // trim it.
        DalnoRoBase mode = getModeByTag(mCurrentMode);
        List<Object> dataList = new ArrayList<>();
        dataList.add(mEdittext.getT_ext());
        mode.action(ModeEvent.SearchByKeyWord, this, dataList, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不使用
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 不使用
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // An empty or null text hides the clear button; non-empty text shows it and hides the
        // cancel button.
        if (DjHelper.isNullOrEmpty(s.toString())) {
            setClearButtonVisible(false);
        } else {
            setCancelButtonVisible(false);
            setClearButtonVisible(true);
        }

        // Debounce: the first edit schedules one search 200 ms later and later edits in that
        // window only change the text, which the runnable reads when it fires, so typing "abc"
        // quickly sends "abc" once.
        if (!mIsTriggerSearch) {
            mIsTriggerSearch = true;
            mEditTexthandler.postDelayed(new Runnable() {
                public void run() {
                    List<Object> dataList = new ArrayList<>();
                    DalnoRoBase mode = getModeByTag(mCurrentMode);
                    // The mode is looked up when the runnable fires, so a tab switch during the
                    // delay sends the keyword to the newly chosen mode.
                    if (mode == null) {
                        return;
                    }
                    if (mEdittext != null) {
                        dataList.add(mEdittext.getT_ext().trim());
                        mode.action(ModeEvent.SearchByKeyWord, this, dataList, null);
                        // Cleared only after the keyword is dispatched, so the next edit can
                        // schedule another search.
                        mIsTriggerSearch = false;
                    }
                }
            }, 200);
        }

    }

    private void setClearButtonVisible(boolean visible) {
    }

    private void setCancelButtonVisible(boolean visible) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        String keyword = mEdittext.getT_ext().trim();
        logger.debug("FORCE_ORDER, onEditorAction, actionId={}, keyword={}, mTradeType={}",
                actionId, keyword, mTradeType);

        // 非正常關鍵字
        if (DjHelper.isNullOrEmpty(keyword)) {
            return false;
        }

        /**
         * actionId = 0, Android default
         * actionId = 2, IME_ACTION_GO
         * actionId = 3, IME_ACTION_SEARCH
         * actionId = 6, IME_ACTION_DONE
         */
        boolean needToHandle = (
                actionId == 0
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
        );
        if (needToHandle) {

            // Dispatch depends on the current tab: news sends a keyword click, alert reports a
            // search result to the host, and symbol runs a check only for stock, emerging stock or
            // oversea types.
            if (mCurrentMode.equals(NEWS_MODE_ID)) {
                // The comparison ignores case, so after "abc" was sent, "ABC" is not resent and
                // the method falls through to return false.
                if (keyword.compareToIgnoreCase(mNewsSearchKeyword) != 0) {
                    mNewsSearchKeyword = keyword;
                    DalnoRoBase mode = getModeByTag(mCurrentMode);
                    List<Object> dataList = new ArrayList<>();
                    dataList.add(mEdittext.getT_ext());
                    mode.action(ModeEvent.HandleKeywordClick, this, dataList, null);
                    return true;
                }
            } else if (mCurrentMode.equals(ALERT_MODE_ID)) {
                // The result list is an empty first item followed by the raw text; both
                // notifications go to onModeWindowNotify, which has no case for them and forwards
                // them to the page host.
                List<Object> dataList = new ArrayList<>();
                dataList.add("");
                dataList.add(mEdittext.getT_ext());
                onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                onModeWindowNotify(this, ModeAction.SensorSearchResult, dataList, null);
                return true;
            } else if (mCurrentMode.equals(SYMBOL_MODE_ID)
                    && (mTradeType == ProductType.Stock || mTradeType == ProductType.EmgStock || mTradeType == ProductType.Oversea)) {
                checkSymbol();
                return true;
            }

        }

        // Reached for unhandled action IDs, a repeated news keyword, or symbol mode with a product
        // type that is not stock, emerging stock or oversea.
        return false;
    }

    @Override
    public void onKeyboardShown() {
        // Called by the helper when the keyboard opens for any reason, so focus, resize mode and
        // icon stay in sync even without setKeyboardVisible.
        mEdittext.requestInputFocus();
        setSoftInputModeAdjust();
        updateKeyboardButtonIcon(true);
    }

    @Override
    public void onKeyboardHidden() {
        // Mirrors onKeyboardShown without touching the soft input mode, which keeps ADJUST_RESIZE
        // once it has been set.
        mEdittext.clearInputFocus();
        updateKeyboardButtonIcon(false);
    }


    /**
     * 以輸入的關鍵字檢查商品
     */
    private void checkSymbol() {
        // Sends the trimmed text as a CheckSymbol event to the current mode; nothing happens when
        // the tag matches no mode.
        DalnoRoBase mode = getModeByTag(mCurrentMode);
        if(mode == null) {
            return;
        }
        List<Object> dataList = new ArrayList<>();
        dataList.add(mEdittext.getT_ext().trim());
        mode.action(ModeEvent.CheckSymbol, this, dataList, null);
    }


    /**
     * Set soft input mode to adjust resize.
     */
    private void setSoftInputModeAdjust() {
        // getContext() must be an Activity or the cast throws ClassCastException; the window is
        // updated only when its soft input mode differs from ADJUST_RESIZE.
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Log user action
     */
    private void logTabUserAction() {
        // Tab events are logged only for a generic search; with a product type set, no tab log is
        // written.
        if (mTradeType == ProductType.None) {
            switch (mNowTabTag) {
                case SYMBOL_MODE_ID:
                    UserLogDispatcher.logEventWithTag(this,
                            PageId.PAGE_SEARCH_TYPE_SYMBOL.getValue(),
                            null
                    );
                    break;
                case NEWS_MODE_ID:
                    UserLogDispatcher.logEventWithTag(this,
                            PageId.PAGE_SEARCH_TYPE_NEWS.getValue(),
                            null
                    );
                    break;
                case ALERT_MODE_ID:
                    UserLogDispatcher.logEventWithTag(this,
                            PageId.PAGE_SEARCH_TYPE_ALERT.getValue(),
                            null
                    );
                    break;
                default:
                    break;
            }
        }
    }

    private void setFullScreenCloseVisible(boolean b) {
    }
}

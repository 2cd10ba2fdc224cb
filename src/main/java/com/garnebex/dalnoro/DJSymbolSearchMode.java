/*
 * Hosts the symbol search screen as a mode. Setup actions arrive in any order and are stored in
 * fields, then pushed into a SymbolSearchController; the search list is shown only once the list
 * id, the product type and any parameter that type needs have all arrived. Host data events are
 * routed to the controller or to local handlers. Controller callbacks (open symbol page, add to
 * portfolio, trade order box, holding info) become host window notices through
 * mHost.onModeWindowNotify. Futures and options contract data are fetched on demand and cached in
 * fields keyed by contract id, and finiMode clears the ready flags and most caches on terminate.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.OrderRecord;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolSearchResponse;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ContractRepository;
import com.garnebex.djcore.data.trade.option.IContractProvider;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioController2;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioHelper;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioItemView;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioView2;
import com.garnebex.djcoreapp.mode.portfolio.PortfolioContract;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchController;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchPresenter;
import com.garnebex.djmodesearch.symbolsearch.SymbolSearchView;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements six callback interfaces, and onCreate passes this same instance to the controller
 * constructor six times, so one object answers every controller callback.
 */
public class DJSymbolSearchMode extends DalnoRoBase implements
        FullScreenButtonListener,
        SymbolSearchController.ChangeGroupAction,
        SymbolSearchController.TradeOrderBoxActionHandler,
        SymbolSearchController.SymbolItemAction,
        SymbolSearchController.HoldingInfoHandler,
        SymbolSearchController.RelateSymbolGroupListener{
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolSearchMode.class);
    /**
     * Group list id to show. Empty means the presenter is told not to refresh a group. On
     * deactivation saveListID overwrites it with the current node, so the next doActive reopens
     * where the user was.
     */
    protected String mListID = "";
    /**
     * Chooses which extra parameter doActive waits for: FutureM needs the trade mode, Option needs
     * the month id, and Oversea needs the oversea data param.
     */
    protected ProductType mTradeType;
    protected TradeSide mFutureMTradeMode = null;
    protected boolean mNeedShortDay;
    protected String mOptionMonthID = null;
    /**
     * Future contract provider, created on first use by getFutureData and released through
     * destroyTradeFutureInfo.
     */
    protected IContractProvider mTradeFutureInfo;
    /**
     * Contract id shared by the futures, option group, month option and full option getters. A
     * different non-empty id makes a getter fetch again, and resetOrderBoxData clears it.
     */
    protected String mCurrentCID;
    protected IFutureContract mFutureData;
    protected OverseaDataParam mRequestOverseaDataParam = null;
    /**
     * The src object of the last SearchTradeTypeChange action, forwarded to the controller as its
     * trade search callback.
     */
    protected Object mTradeSearchCallback;
    protected Set<String> mAddToPortfolioSet = null;
    /**
     * The keyword and result map of the last keyword search, filled by the listener set in
     * onCreate and read by handleForceOrderKeyword.
     */
    protected String mCurrentKeyword = "";
    protected Map<String, SymbolDetail> mkeywordResultSymbolItems = new HashMap<String, SymbolDetail>();
    /**
     * Each ready flag is set by its own action and cleared in finiMode. doActive shows nothing
     * until the flags it needs are true.
     */
    private boolean mIsChangeListIDReady = false;
    private boolean mIsSearchTradeTypeChangeReady = false;
    private boolean mIsFutureMTradeModeReady = false;
    private boolean mIsOptionMonthIDReady = false;
    private boolean mIsOverseaDataReady = false;
    private boolean mIsSymbolTradeStockEmg = false;
    private boolean mIsOverseaSymbolTradeSHSZ = false;
    private String mGiveStringIDList = null;
    private boolean mIsShowAddSinglePageToPortfolioUI = false;
    private boolean mIsHideAddToPortfolioUI = false;
    private boolean mIsLookupGroupForTreasuryStock = false;
    private boolean mIsHideRelatedSymbolItem = false;
    private boolean mDisableRelatedSymbolClick = false;
    private boolean mShowFullScreenHeader = false;
    private boolean mIsItemClickToAddPortfolio = false;
    private boolean mIsPortfolioMode = false;
    private String mPortfolioList = null;
    private boolean mShowListTradeRow = false;
    private boolean mChangeOddButtonToBoard = false;
    /**
     * This class only ever sets it to true, so closeSearchPage sends its close notice at most once
     * per instance.
     */
    private boolean mIsCloseSearchPage = false;
    /**
     * Records whether a holding info reference was turned on, so unRefAllHoldingInfo sends the off
     * notice only when one exists.
     */
    private boolean mIsRefAllInventory = false;
    private boolean mIsRefSingleInventory = false;
    /**
     * Option contract repository, shared by all option getters and created from the first CID that
     * one of them sees.
     */
    protected ContractRepository mTradeOptionInfo = null;
    protected IOptionGroup mOptionInfo = null;
    protected IOptionMonthData mMonthOptionData = null;
    protected List<FileMeta> mFullOptionMonthInfoList = null;
    protected IOptionContract mFullOptionData = null;

    private SymbolSearchController mSymbolSearchController;
    protected PortfolioController2 mPortfolioController;

    public DJSymbolSearchMode(Context context) {
        super(context);
    }

    public DJSymbolSearchMode(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DJSymbolSearchMode(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onInitialize() {
        // Base setup runs first; event registration follows it.
        super.onInitialize();
        logger.debug("Initialize");
        this.registerEvent();
    }

    @Override
    protected void onTerminate() {
        // Events are unregistered before finiMode releases the controller, so no data event
        // reaches a released controller.
        this.unregisterEvent();
        this.finiMode();
        super.onTerminate();
    }


    /**
     * Clears the ready flags, the setup values and most cached contract data. A reused instance
     * must therefore receive every setup action again before doActive shows the list.
     */
    private void finiMode() {
        logger.debug("finiMode");
        // Assumes onCreate has already built the controller.
        this.mSymbolSearchController.release();
        this.mTradeType = null;
        this.mListID = "";
        this.mIsChangeListIDReady = false;
        this.mIsSearchTradeTypeChangeReady = false;
        this.mIsFutureMTradeModeReady = false;
        this.mIsOptionMonthIDReady = false;
        this.mIsOverseaDataReady = false;
        this.mRequestOverseaDataParam = null;
        this.mFutureMTradeMode = null;
        this.mOptionMonthID = null;
        this.mCurrentCID = null;
        this.mFutureData = null;
        this.mOptionInfo = null;
        this.mMonthOptionData = null;
        this.mNeedShortDay = false;
        // Both destroy calls run reload on the cached provider and drop it, so the next getter
        // fetches a fresh one from SymbolSvc.
        this.destroyTradeFutureInfo();
        this.destroyTradeOptionInfo();
        this.mTradeSearchCallback = null;
    }

    @Override
    protected Object onAction(ModeEvent what, Object attached, List<?> args, Object src) {
        // The base class gets the first chance at each action. A non-null result means it was
        // handled, and the switch below is skipped.
        Object result = super.onAction(what, attached, args, src);
        if (result != null) return result;

        switch (what) {
            // Setup actions store their value, set their ready flag and call doActive. That is why
            // they may come in any order: only the last one needed actually shows the list.
            case ChangeListID:
                this.mIsChangeListIDReady = true;
                this.mListID = (String) args.get(0);
                this.doActive();
                break;
            case SearchByKeyWord:
                logger.debug("DJSymbolSearch By Keyword {}", args.get(0));
                // The keyword is trimmed here, while the SearchTabChange keyword below is passed
                // on unchanged.
                handleSearchKeyword(((String)args.get(0)).trim());
                break;
            case SearchTabChange:
                logger.debug("Action, SearchTabChange, keyword={}", args.get(0));
                handleSearchKeyword((String)args.get(0));
                break;
            case SearchTradeTypeChange:
                // A local, despite its field-style name. It stays false when the argument list has
                // only the trade type.
                boolean mIsSymbolTradeSearch = false;
                logger.debug("Action, SearchTradeTypeChange, tradeType={}, userObj={}", (ProductType)args.get(0), src);

                this.mIsSearchTradeTypeChangeReady = true;
                this.mTradeType = (ProductType)args.get(0);
                // Optional positional arguments: each is read only if the list is long enough, so
                // a shorter list keeps the earlier field values. Indices 3, 4 and 15 are not read.
                // For example, a list of size 10 sets indices 1, 2 and 5 to 9, and leaves the SHSZ
                // flag, the id list and the portfolio fields unchanged.
                if (args.size() > 1) mIsSymbolTradeSearch = (Boolean) args.get(1);
                if (args.size() > 2) this.mIsSymbolTradeStockEmg = (Boolean) args.get(2);

                if (args.size() > 5) this.mIsShowAddSinglePageToPortfolioUI = (Boolean) args.get(5);
                if (args.size() > 6) this.mIsLookupGroupForTreasuryStock = (Boolean) args.get(6);
                if (args.size() > 7) this.mIsHideRelatedSymbolItem = (Boolean) args.get(7);
                if (args.size() > 8) this.mIsItemClickToAddPortfolio = (Boolean) args.get(8);
                if (args.size() > 9) this.mIsHideAddToPortfolioUI = (Boolean) args.get(9);
                if (args.size() > 10) this.mIsOverseaSymbolTradeSHSZ = (Boolean) args.get(10);
                if (args.size() > 11) this.mGiveStringIDList = (String) args.get(11);
                if (args.size() > 12) this.mIsPortfolioMode = (Boolean) args.get(12);
                if (args.size() > 13) this.mPortfolioList = (String) args.get(13);
                if (args.size() > 14) this.mDisableRelatedSymbolClick = (Boolean) args.get(14);
                if (args.size() > 16) this.mShowListTradeRow = (Boolean) args.get(16);
                if (args.size() > 17) this.mChangeOddButtonToBoard = (Boolean) args.get(17);

                // All collected flags reach the controller before doActive, so the presenter is
                // configured before the list is made visible.
                this.mSymbolSearchController.setTradeType(this.mTradeType);
                this.mSymbolSearchController.setSearchFlag(mIsSymbolTradeSearch);
                // Index 1 is the search page's ForceSymbolSelect: a picked row is handed back to the caller.
                this.mSymbolSearchController.setForceSelectSymbol(mIsSymbolTradeSearch);
                this.mSymbolSearchController.setSymbolTradeStockEmg(this.mIsSymbolTradeStockEmg);

                this.mSymbolSearchController.setShowAddSinglePageToPortfolioUI(this.mIsShowAddSinglePageToPortfolioUI);
                this.mSymbolSearchController.setLookupGroupForTreasuryStock(this.mIsLookupGroupForTreasuryStock);
                this.mSymbolSearchController.setHideRelatedSymbolItem(this.mIsHideRelatedSymbolItem);
                this.mSymbolSearchController.setDisableRelatedSymbolClick(this.mDisableRelatedSymbolClick);
                this.mSymbolSearchController.setItemClickToAddPortfolio(this.mIsItemClickToAddPortfolio);
                this.mSymbolSearchController.setHideAddToPortfolioUI(this.mIsHideAddToPortfolioUI);
                this.mSymbolSearchController.setOverseaSymbolTradeSHSZ(this.mIsOverseaSymbolTradeSHSZ);
                this.mSymbolSearchController.setGivenSymbolIDList(this.mGiveStringIDList);

                this.mSymbolSearchController.setPortfolioMode(this.mIsPortfolioMode);
                this.mSymbolSearchController.setPortfolioListString(this.mPortfolioList);

                this.mSymbolSearchController.setShowListTradeRow(mShowListTradeRow);
                this.mSymbolSearchController.setChangeOddButtonToBoard(mChangeOddButtonToBoard);

                this.addTradeSearchCallback(src);
                this.doActive();
                break;
            case SearchFutureMTradeMode:
                this.mFutureMTradeMode = (TradeSide) args.get(0);
                this.mIsFutureMTradeModeReady = true;
                this.doActive();
                break;
            case SearchOptionMonthID:
                this.mOptionMonthID = (String) args.get(0);
                this.mIsOptionMonthIDReady = true;
                this.doActive();
                break;
            case UpdateTradeTitleVisibility:
                this.mSymbolSearchController.setFilterEnabled((Boolean) args.get(0));
                break;
            case ReturnTradeSymbolGroup:
                this.mSymbolSearchController.resetSearchState();
                break;
            case CheckSymbol:
                // The raw symbol becomes the force-order keyword and, when SymbolId accepts it as
                // a key, is checked at once. The filter calls below use the keyword returned by
                // handleForceOrderKeyword, which may have its last dot segment stripped.
                String symbol = (String) args.get(0);
                String keyWord = this.handleForceOrderKeyword(symbol);
                this.mSymbolSearchController.setForceOrderKeyword((String)args.get(0));
                if (SymbolId.isValidKey(symbol, false)) {
                    this.mSymbolSearchController.checkForceOrderSymbol(symbol);
                }
                // Three filter paths: Oversea queries by the stored tsID and exchange list with a
                // count of 1, the stock emg case sets a single-type filter, and every other case
                // passes a one-element type array.
                if (this.mTradeType == ProductType.Oversea) {
                    this.mSymbolSearchController.checkOverseaSymbol(this.mRequestOverseaDataParam.tsID, this.mRequestOverseaDataParam.exchList, keyWord, 1);
                } else if (this.mIsSymbolTradeStockEmg) {
                    this.mHost.SymbolSvc().setTradeFilter(keyWord, this.mTradeType);
                } else {
                    this.mHost.SymbolSvc().setTradeFilters(keyWord, new ProductType[]{this.mTradeType});
                }
                break;
            case SearchOverseaDataParam:
                this.mRequestOverseaDataParam = (OverseaDataParam)args.get(0);
                this.mIsOverseaDataReady = true;
                this.doActive();
                break;
            case CloseSearch: // 刷新庫存
                // Drops any holding info reference that checkHoldingInfo turned on.
                this.unRefAllHoldingInfo();
                break;
        }
        return null;
    }

    private void addTradeSearchCallback(Object userObj) {
        // The object is both kept here and forwarded to the controller.
        this.mTradeSearchCallback = userObj;
        this.mSymbolSearchController.setTradeSearchCallback(this.mTradeSearchCallback);
    }

    /**
     * Strips the last dot segment from key only when all of these hold: there is exactly one
     * keyword result, key is the keyword that produced it, and key matches the result id with or
     * without its last segment, ignoring case. For example, key "abc.x" with the single result id
     * "ABC.X" compares equal after upper-casing, so the stripped key is returned.
     */
    private String handleForceOrderKeyword(String key) {
        if (this.mkeywordResultSymbolItems != null && this.mkeywordResultSymbolItems.size() == 1) {
            boolean isSymbolIDmatchChecked = false; //代鹼.TW 與 代鹼 會視為同一筆
            // A key other than the last searched keyword is returned as given, because the stored
            // result belongs to another search.
            if (!this.mCurrentKeyword.equals(key)) return key;

            Iterator<Map.Entry<String, SymbolDetail>> iterator = this.mkeywordResultSymbolItems.entrySet().iterator();
            // The size check guarantees a single entry, so only the first one is read.
            if (iterator.hasNext()) {
                Map.Entry<String, SymbolDetail> entry = iterator.next();
                String matchSymbolID = entry.getKey();
                SymbolDetail symbolItem = entry.getValue();

                matchSymbolID = matchSymbolID.toUpperCase();
                String keyWord2 = SymbolUtils.stripLastDotSegment(matchSymbolID);
                String upperKey = key.toUpperCase();
                if (upperKey.equals(matchSymbolID) || upperKey.equals(keyWord2)) isSymbolIDmatchChecked = true;
            }
            if (isSymbolIDmatchChecked) {
                key = SymbolUtils.stripLastDotSegment(key);
            }
        }
        return key;
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        Log.i("test","onCreate");
        // Builds the controller from the host's symbol and user services. onCreateView and most
        // handlers below rely on it existing.
        this.mSymbolSearchController = new SymbolSearchController(context, this.mHost.SymbolSvc(), this.mHost.UserSvc(), this, this, this, this, this, this);
        // On add-to-portfolio, the host receives an AddPortfolio notice with an empty name and a
        // copy of the ids. Completion closes the search page; cancelling does nothing.
        this.mSymbolSearchController.setAddPortfolioSymbolListener(new SymbolSearchView.OnAddPortfolioSymbolListener() {
            @Override
            public void onAddPortfolioSymbol(List<String> idList) {
                // 加入投資組合 by symbolsearch
                List<Object> args = new ArrayList<Object>();
                args.add(""); // 組合名稱or群組代碼，"" -> 從投組明細新增商品
                args.add(new ArrayList<String>(idList)); // StringArray
                // A third argument, true, is added only in portfolio mode.
                if (DJSymbolSearchMode.this.mIsPortfolioMode) {
                    args.add(Boolean.valueOf(true));
                }
                DJSymbolSearchMode.this.mHost.onModeWindowNotify(DJSymbolSearchMode.this, ModeAction.AddPortfolio, args, new PortfolioContract.AddPortfolioListener() {
                    @Override
                    public void onAddPortfolioCompleted() {
                        DJSymbolSearchMode.this.closeSearchPage();
                    }

                    @Override
                    public void onCloseAddPortfolio() {
                    }
                });
            }
        });

        // Stores the latest keyword and its result map as given, for handleForceOrderKeyword to
        // check during CheckSymbol.
        this.mSymbolSearchController.setOnForceOrderListener(new SymbolSearchController.KeywordSearchListener() {
            @Override
            public void getKeywordSearchSymbolIds(String keyword, Map<String, SymbolDetail> result) {
                DJSymbolSearchMode.this.mCurrentKeyword = keyword;
                DJSymbolSearchMode.this.mkeywordResultSymbolItems = result;
            }
        });
    }

    /**
     * Builds the portfolio controller only once, styles its views, and hooks a listener that
     * clears the controller's add-portfolio view. On completion the listener also closes the
     * search page. doActive and doInActive later register and unregister it.
     */
    protected void createPortfolioController() {
        if (this.mPortfolioController == null) {
            UIConfig uiCfg = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
            this.mPortfolioController = new PortfolioController2();
            this.mPortfolioController.init(getContext(), SymbolDataManager.getInstance(), uiCfg);
            PortfolioView2 portfolioView = (PortfolioView2) this.mPortfolioController.getView();
            portfolioView.setGroupMargins(0, -1, 0, -1);
            portfolioView.setTitleTextColor(ViewUtils.getColor(this.getContext(), R.color.color_field_index_00_fg));
            PortfolioItemView view = portfolioView.getPortfolioItemView();
            view.setListMargins(0, -1, 0, -1);
            view.setTitleTextColor(ViewUtils.getColor(this.getContext(),R.color.color_field_index_00_fg));
            view.hideAddSymbolDivider();
            this.mPortfolioController.getHelper().setAddPortfolioListener(new PortfolioHelper.AddPortfolioListener() {
                @Override
                public void onAddPortfolioCompleted() {
                    DJSymbolSearchMode.this.closeSearchPage();
                    DJSymbolSearchMode.this.mSymbolSearchController.setAddPortfolioView((View)null);
                }

                @Override
                public void onCloseAddPortfolio() {
                    DJSymbolSearchMode.this.mSymbolSearchController.setAddPortfolioView((View)null);
                }
            });
            this.mPortfolioController.register();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The mode's view is the controller's search view, so onCreate must have run first.
        return this.mSymbolSearchController.getSearchView();
    }

    @Override
    protected void onActive(boolean active, boolean isTop) {
        super.onActive(active, isTop);
        logger.debug("onActive, active={}, foreground={}", active, isTop);
        // Only activation in the foreground calls doActive, and only a state that is neither
        // active nor on top calls doInActive. Mixed states change nothing here.
        if (active && isTop) {
            doActive();
        }
        if (!active && !isTop) {
            this.doInActive();
        }
    }

    /**
     * Shows the search list once all its inputs are present. The presenter is hidden, given the
     * type parameter and the list id, then made visible again.
     */
    private void doActive() {
        Log.i("test","doActive");
        logger.debug("doActive, mIsChangeListIDReady={}, mIsSearchTradeTypeChangeReady={}", this.mIsChangeListIDReady, this.mIsSearchTradeTypeChangeReady);
        if (this.mIsChangeListIDReady && this.mIsSearchTradeTypeChangeReady) {
            // wait until the parameters required by the trade type have arrived
            if ((this.mTradeType == ProductType.FutureM && !this.mIsFutureMTradeModeReady)
                    || (this.mTradeType == ProductType.Option && !this.mIsOptionMonthIDReady)
                    || (this.mTradeType == ProductType.Oversea && !this.mIsOverseaDataReady)) {
                return;
            }
            // Hiding first means the settings below are applied while the list is not shown.
            if (this.mSymbolSearchController != null &&
                    this.mSymbolSearchController.getSearchPresenter().isVisible()) {
                this.mSymbolSearchController.getSearchPresenter().setVisible(false);
            }

            logger.debug("doActive, mListID={}, mTradeType={}", this.mListID, this.mTradeType);
            SymbolSearchPresenter presenter = this.mSymbolSearchController.getSearchPresenter();
            if (this.mTradeType == ProductType.FutureM) {
                presenter.setFutureMTradeMode(this.mFutureMTradeMode);
            } else if (this.mTradeType == ProductType.Option) {
                presenter.setOptionMonthId(this.mOptionMonthID);
            } else if (this.mTradeType == ProductType.Oversea) {
                // A null param only skips this log; it is still passed to the presenter.
                if (this.mRequestOverseaDataParam != null) {
                    logger.debug("doActive, mRequestOverseaDataParam.areaName={}, exchList.size={}, isTradeOnly={}, symbolID={}, tsID={}, count={}"
                            , this.mRequestOverseaDataParam.areaName, this.mRequestOverseaDataParam.exchList.size()
                            , this.mRequestOverseaDataParam.isTradeOnly, this.mRequestOverseaDataParam.symbolID
                            , this.mRequestOverseaDataParam.tsID, this.mRequestOverseaDataParam.count);
                }

                presenter.setOverseaParamForPresenter(this.mRequestOverseaDataParam);
            }

            // Both branches set the same id. Only group refresh differs: it is on for a non-empty
            // id and off otherwise.
            if (!DjHelper.isNullOrEmpty(this.mListID)) {
                presenter.setGroupRefresh(true);
                presenter.setListID(this.mListID);
            } else {
                presenter.setGroupRefresh(false);
                presenter.setListID(mListID);
            }

            if (this.mSymbolSearchController != null) {
                this.mSymbolSearchController.getSearchPresenter().setVisible(true);
            }
        }
        // Reached when the list and type flags are not both set, or after the list is shown. The
        // early return above skips it while a type parameter is still missing.
        if (this.mPortfolioController != null) this.mPortfolioController.register();
    }

    private void doInActive() {
        // Hides the list and remembers the current node, so the next doActive reopens the same
        // group.
        if (this.mSymbolSearchController != null) {
            this.mSymbolSearchController.getSearchPresenter().setVisible(false);
            this.saveListID();
        }
        if (this.mPortfolioController != null) {
            this.mPortfolioController.unregister();
        }
    }



    /**
     * Keeps the previous mListID when the view has no current node.
     */
    private void saveListID() {
        SymbolSearchPresenter presenter = this.mSymbolSearchController.getSearchPresenter();
        SymbolSearchView searchView = (SymbolSearchView)presenter.getView();
        SymbolNode root = searchView.getCurrentNode();
        if (root != null)
            this.mListID = searchView.getCurrentNode().getSymbol();
    }


    /**
     * Returns "" when there is no current node. GroupItems events use this to refresh only the
     * group being displayed.
     */
    private String getCurrentGroupListID() {
        SymbolSearchPresenter presenter = this.mSymbolSearchController.getSearchPresenter();
        SymbolSearchView searchView = (SymbolSearchView)presenter.getView();
        SymbolNode root = searchView.getCurrentNode();
        if (root != null)
            return searchView.getCurrentNode().getSymbol();
        return "";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPortfolioController != null) {
            // Stops the portfolio controller, then refreshes its view through its helper.
            this.mPortfolioController.stop();
            this.mPortfolioController.getHelper().refreshPortfolioView();
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        // Routes each data event kind to the controller or a local handler. Kinds not listed are
        // ignored.
        switch (event.mKind) {
            case SymbolSearch:
                this.mSymbolSearchController.onSymbolSearchResponse((SymbolSearchResponse)event.mTypeObj);
                break;
            case SymbolTradeSearch:
                this.mSymbolSearchController.onOrderRecord((OrderRecord)event.mTypeObj);
                break;
            case WebAPIResponse:
                this.mSymbolSearchController.handleWebApiResponse(event.mTypeObj);
                break;
            case Group:
                this.mSymbolSearchController.handleGroupUpdate(event.mTypeObj.toString());
                break;
            case GroupItems:
                // The event object is compared with the displayed group id, so updates for other
                // groups do not refresh the range.
                if (event.mTypeObj.equals(getCurrentGroupListID()))
                    this.mSymbolSearchController.refreshActiveRange();
                break;
            case SymbolInfo:
                this.mSymbolSearchController.handleVerifiedSymbols(event.mTypeObj);
                break;
            case TradeFutureInfo:
                this.handleTradeFutureInfoUpdate();
                break;
            case TradeMonthOption:
                logger.debug("TradeOptionInfo, onDataEvent, type={}", event.mKind);
                this.handleTradeMonthOptionUpdate(event.mTypeObj);
                break;
            case TradeFullOption:
                this.handleTradeFullOptionUpdate();
                break;
            case TradeOptionExecurise:
                logger.debug("onDataEvent, TradeOptionExecurise, optionData.exercise={}", event.mTypeObj);
                this.handleTradeOptionATMExercise(event.mTypeObj);
                break;
            case TradeFullOptionExecurise:
                logger.debug("onDataEvent, TradeFullOptionExecurise, fullOptionData.exercise={}", event.mTypeObj);
                // This event carries a Pair2, and only its second element is passed on as the
                // exercise value.
                this.handleTradeOptionMATMExercise(((Pair2)event.mTypeObj).second);
                break;
            case CheckSymbol:
                // The element returned by get1 is taken as the symbol id to verify.
                Triple triple = (Triple)event.mTypeObj;
                this.mSymbolSearchController.handleCheckSymbolID((String)triple.get1());
        }
    }

    private void handleSearchKeyword(String keyword) {
        this.mSymbolSearchController.onKeywordSubmitted(keyword);
    }


    @Override
    public void onOpenSymbolPage(List<Object> tradeSymbolInfoList,  OpenSymbolRequest req) {
        // The search page is closed before the host opens the symbol page. The odd-lot variant
        // below sends the same action with a null list.
        closeSearchPage();
        this.mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, tradeSymbolInfoList, req);
    }


    @Override
    public void onOpenOddSymbolPage(OpenSymbolRequest req) {
        closeSearchPage();
        this.mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, req);
    }


    @Override
    public void closeSearchPage() {
        // The guard makes repeat calls harmless, whether they come from the add-portfolio
        // listeners or the open-page callbacks. Events are unregistered as the page closes.
        if (!mIsCloseSearchPage) {
            mIsCloseSearchPage = true;
            this.unregisterEvent();
            this.mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }


    @Override
    public void closeKeywordSearchChangeFullScreenTitleName() {
        SymbolSearchPresenter presenter = this.mSymbolSearchController.getSearchPresenter();
        SymbolSearchView searchView = (SymbolSearchView) presenter.getView();
        List<Object> symbolList = new ArrayList<Object>();
        SymbolNode rootNode = searchView.getCurrentNode();
        if (rootNode != null) {
            symbolList.add(searchView.getCurrentNode().getCode());
            this.mHost.onModeWindowNotify(this, ModeAction.closeKeywordSearchChangeFullScreenTitleName, symbolList, null);
            if (rootNode.getParent() == null) {
                this.showAndHideCancleBtn(false);
            } else {
                this.showAndHideCancleBtn(true);
            }
       }
    }

    private void showAndHideCancleBtn(boolean show) {
        List<Object> arg = new ArrayList<Object>();
        arg.add(Boolean.valueOf(show));
        this.mHost.onModeWindowNotify(this, ModeAction.KeywordSearchCancleShowHideCancleBtn, arg, null);
    }


    @Override
    public void destroyTradeFutureInfo() {
        if (this.mTradeFutureInfo != null) {
            this.mTradeFutureInfo.reload();
            this.mTradeFutureInfo = null;
        }
    }


    @Override
    public void destroyTradeOptionInfo() {
        if (this.mTradeOptionInfo != null) {
            this.mTradeOptionInfo.reload();
            this.mTradeOptionInfo = null;
        }
    }


    @Override
    public void resetOrderBoxData() {
        logger.debug("resetOrderBoxData");
        // Clearing the id makes the next getter fetch again, even for the same contract id.
        this.mCurrentCID = null;
    }


    @Override
    public void resetOptionMOrderBoxData() {
        // Also clears the full option cache and the short-day flag, so getFullOptionData rebuilds
        // on its next call.
        this.resetOrderBoxData();
        this.mNeedShortDay = false;
        this.mFullOptionData = null;
    }


    @Override
    public IFutureContract getFutureData(String CID) {
        if (!DjHelper.isNullOrEmpty(CID) && !CID.equals(this.mCurrentCID)) {
            this.mCurrentCID = CID;
            if (this.mTradeFutureInfo == null) {
                this.mTradeFutureInfo = this.mHost.SymbolSvc().getTradeSession();
            }
            this.mFutureData = this.mTradeFutureInfo.getFutureContract(this.mCurrentCID);
        }
        return this.mFutureData;
    }

    private void handleTradeFutureInfoUpdate() {
        // The controller keyword is updated only when the cached contract matches the current id
        // and is ready, so updates for other contracts are ignored.
        if (this.mFutureData != null && this.mFutureData.matchesContractID(this.mCurrentCID)
                && this.mFutureData.isReady()) {
            this.mSymbolSearchController.setKeyword(this.mCurrentCID);
        }
    }


    @Override
    public IOptionGroup getOptionInfoData(String CID, OptionKey which) {
        if (!DjHelper.isNullOrEmpty(CID) && !CID.equals(this.mCurrentCID)) {
            this.mCurrentCID = CID;
            if (this.mTradeOptionInfo == null) {
                this.mTradeOptionInfo = this.mHost.SymbolSvc().getContractRepository(which, this.mCurrentCID);
            }

            if (this.mTradeOptionInfo != null) {
                this.mOptionInfo = this.mTradeOptionInfo.getOptionGroup(this.mCurrentCID);
            }

            logger.debug("getMonthOptionData, getOptionInfoData, mTradeOptionInfo={}, mOptionInfo={}, CID={}", this.mTradeOptionInfo, this.mOptionInfo, mCurrentCID);
        }
        return this.mOptionInfo;
    }


    @Override
    public IOptionMonthData getMonthOptionData(String CID, String yearAndMonth) {
        if (!DjHelper.isNullOrEmpty(CID) && !DjHelper.isNullOrEmpty(yearAndMonth)) {
            this.mCurrentCID = CID;
            this.mOptionMonthID = yearAndMonth;
            if (this.mTradeOptionInfo == null) {
                this.mTradeOptionInfo = this.mHost.SymbolSvc().getContractRepository(OptionKey.Null, this.mCurrentCID);
            }

            // mCurrentCID and mOptionMonthID were just set from non-empty values, so calling
            // equals on them is safe here.
            if (this.mTradeOptionInfo != null && (this.mMonthOptionData == null || !this.mCurrentCID.equals(this.mMonthOptionData.getContractID()) || !this.mOptionMonthID.equals(this.mMonthOptionData.getCurrentMonth()))) {
                this.mMonthOptionData = this.mTradeOptionInfo.getOptionMonthData(CID, yearAndMonth);
                logger.debug("MorganTestMonthOptionData, getMonthOptionData, mMonthOptionData={}, mTradeOptionInfo={}, CID={}, mMonthOptionData.CID={}, monthID={}, mMonthOptionData.monthID={}, mMonthOptionData.isReady={}"
                        , this.mMonthOptionData, this.mTradeOptionInfo, CID, this.mMonthOptionData.getContractID()
                        , yearAndMonth, this.mMonthOptionData.getCurrentMonth(), this.mMonthOptionData.isReady());
            }
        }
        return this.mMonthOptionData;
    }


    public List<FileMeta> getFullOptionMonthInfoList(String CID) {
        // The list is refreshed only from ready full option data. Otherwise the previous list is
        // returned, which is null before the first refresh.
        if (this.mFullOptionData != null && this.mFullOptionData.isReady() && !DjHelper.isNullOrEmpty(CID)) {
            this.mFullOptionMonthInfoList = this.mFullOptionData.getMonthInfoList();
        }
        return this.mFullOptionMonthInfoList;
    }


    @Override
    public IOptionContract getFullOptionData(String CID, boolean need_short_day) {
        if (!DjHelper.isNullOrEmpty(CID)) {
            this.mCurrentCID = CID;
            if (this.mTradeOptionInfo == null) {
                this.mTradeOptionInfo = this.mHost.SymbolSvc().getContractRepository(OptionKey.Null, this.mCurrentCID);
            }

            if (this.mFullOptionData == null || !CID.equals(this.mFullOptionData.getContractID()) || this.mNeedShortDay != need_short_day) {
                this.mFullOptionData = this.mTradeOptionInfo == null ? null : this.mTradeOptionInfo.getOptionContract(CID, need_short_day);
                this.mNeedShortDay = need_short_day;
            }

        }
        return this.mFullOptionData;
    }


    @Override
    public void showFOTradeSelectBox(View selectBox) {
        // The select box goes to the host first, then the host is asked to close the soft
        // keyboard.
        List<Object> arg = new ArrayList<Object>();
        arg.add(selectBox);
        this.mHost.onModeWindowNotify(this, ModeAction.StartTradeFOOrderSelectBoxView, arg, null);
        this.mHost.onModeWindowNotify(this, ModeAction.CloseSearchSoftKeyboard, null, null);
    }


    @Override
    public void hideFOTradeSelectBoxView(View selectBox) {
        List<Object> arg = new ArrayList<Object>();
        arg.add(selectBox);
        this.mHost.onModeWindowNotify(this, ModeAction.EndTradeFOOrderSelectBoxView, arg, null);
    }

    /**
     * Accepts an update only for the current contract id and month. It stores the update, then
     * passes id and month to the controller once the data is ready.
     */
    private void handleTradeMonthOptionUpdate(Object typeObj) {
        if (typeObj == null) {
            return;
        }
        IOptionMonthData monthOptionData = (IOptionMonthData)typeObj;
        if (monthOptionData.matchesContractPair(this.mCurrentCID, this.mOptionMonthID)) {
            this.mMonthOptionData = monthOptionData;

            logger.debug("MorganTestMonthOptionData, TradeOptionInfo, handleTradeMonthOptionUpdate, mMonthOptionData.isReady()={}, getOptionMonthRowList.size={}"
                    , monthOptionData.isReady(), this.mMonthOptionData.getOptionMonthRowList().size());
            if (this.mMonthOptionData != null && this.mMonthOptionData.isReady()) {
                this.mSymbolSearchController.setKeywordAndType(this.mMonthOptionData.getContractID(),
                        this.mMonthOptionData.getCurrentMonth());
            }
        }
    }

    private void handleTradeFullOptionUpdate() {
        // Once the full option data is ready, the current contract id becomes the order keyword.
        if (this.mFullOptionData != null && this.mFullOptionData.isReady()) {
            this.mSymbolSearchController.setOrderKeyword(this.mCurrentCID);
        }
    }

    private void handleTradeOptionATMExercise(Object exercise) {
        if(exercise == null)
            return;
        logger.debug("handleTradeOptionATMExercise, atmExecurise={}", exercise);
        // The exercise value is cast to String. A null value was already ignored above.
        this.mSymbolSearchController.setCode((String) exercise);
    }

    private void handleTradeOptionMATMExercise(Object exercise) {
        if(exercise == null)
            return;
        logger.debug("handleTradeOptionMATMExercise, atmExecurise={}", exercise);
        this.mSymbolSearchController.setSymbolCode((String) exercise);
    }

    @Override
    public void onCancelBtnClick() {
        // Cancel becomes a NAV_BACK command to the host.
        doNavBackNotify();
    }

    private void doNavBackNotify() {
        List<Object> argList = new ArrayList<Object>();
        argList.add(CommandId.NAV_BACK);
        this.mHost.onModeWindowNotify(this, ModeAction.CommandID, argList, null);
    }

    @Override
    public void updateTradeSearchBackBtnAndTitle(Pair2<Boolean, String> pair) {
        List<Object> argList = new ArrayList<Object>();
        argList.add(pair);
        this.mHost.onModeWindowNotify(this, ModeAction.UpdateTradeSearchBackBtnAndTitle, argList, null);
    }

    @Override
    public void onRelateSymbolGroupId(String lid) {
        List<Object> argList = new ArrayList<Object>();
        argList.add(lid);
        // The true flag travels with the group id in the OpenQuotePage notice.
        argList.add(Boolean.valueOf(true));
        this.mHost.onModeWindowNotify(this, ModeAction.OpenQuotePage, argList, null);
    }

    @Override
    public void checkHoldingInfo(SymbolNode node) {
        if (node == null) return;
        if ("ALL_INVENTORY".equalsIgnoreCase(node.getSymbol())) {
            logger.info("checkHoldingInfo: GROUP_ALL_INVENTORY");
            this.changeAllHoldingInfoRefStatus(true);
            this.mIsRefAllInventory = true;
        } else if (this.mHost != null && QuoteUtils.isTreasuryStock(node, this.mHost.SymbolSvc())) {
            logger.info("checkHoldingInfo: isTreasuryStock");
            this.refHoldingInfo(node);
            this.mIsRefSingleInventory = true;
        } else {
            this.unRefAllHoldingInfo();
        }
    }

    private void unRefAllHoldingInfo() {
        // Sends the off notice only if a reference was taken, then clears both flags.
        if (mIsRefSingleInventory || mIsRefAllInventory) {
            logger.info("checkHoldingInfo: do unRef");
            this.changeAllHoldingInfoRefStatus(false);
            this.mIsRefSingleInventory = false;
            this.mIsRefAllInventory = false;
        }
    }

    public void changeAllHoldingInfoRefStatus(boolean isLoading) {
        List<Object> argList = new ArrayList<Object>();
        argList.add(isLoading);
        this.mHost.onModeWindowNotify(this, ModeAction.ChangeAllHoldingInfoRefStatus, argList, null);
    }

    /**
     * The node's symbol is used as a trade account row key. Nothing is sent to the host when no
     * account matches.
     */
    public void refHoldingInfo(SymbolNode treasuryGroup) {
        String symbol = treasuryGroup.getSymbol();
        Pair2<UserAccountData, TradeAccount> pair = this.findITradeAccount(symbol);
        if (pair == null) {
            logger.info("TreasuryStock group selected, tradeAccount is null");
        } else {
            List<Object> argList = new ArrayList<Object>();
            argList.add(pair.first); // UserAccountData
            argList.add(pair.second); // TradeAccount
            mHost.onModeWindowNotify(this, ModeAction.QueryAccountHoldingInfo, argList, null);
        }
    }


    /**
     * Walks saved user ids, then each user's account data, then each trade account, skipping null
     * or empty entries. It returns the first account whose row key equals the symbol, compared
     * with case. It returns null for an empty symbol, when there are no saved ids, or when nothing
     * matches.
     */
    private Pair2<UserAccountData, TradeAccount> findITradeAccount(String symbol) {
        if (DjHelper.isNullOrEmpty(symbol)) {
            return null;
        }
        ArrayList<String> userIds = TradeAuthManager.getInstance2().getSavedUserIds();
        if (userIds == null) {
            return null;
        }

        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            if (DjHelper.isNullOrEmpty(userId)) {
                continue;
            }
            ArrayList<UserAccountData> userAccountDataList = TradeAuthManager.getInstance2().getAccountsForUser(userId);
            if (userAccountDataList == null) {
                continue;
            }

            for (int j = 0; j < userAccountDataList.size(); j++) {
                UserAccountData userAccountData = userAccountDataList.get(j);
                if (userAccountData == null) {
                    continue;
                }
                ArrayList<TradeAccount> tradeAccountList = userAccountData.getAccounts();
                if (tradeAccountList == null) {
                    continue;
                }

                for (int k = 0; k < tradeAccountList.size(); k++) {
                    TradeAccount tradeAccount = tradeAccountList.get(k);
                    if (tradeAccount == null) {
                        continue;
                    }

                    // Unlike the ALL_INVENTORY check, this comparison is case-sensitive.
                    if (tradeAccount.getRowKey().equals(symbol)) {
                        return new Pair2<UserAccountData, TradeAccount>(userAccountData, tradeAccount);
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Hosts the holdings screen and switches it between a stock holdings list and a futures holdings
 * list, each run by its own controller, based on the type of the selected trade account.
 * reloadHoldings (through setupViews) builds both controllers, their list views and gain/loss
 * panels from the title and field tables; most other public methods assume they exist.
 * setSelectedAccount swaps the matching list into the shared container and sets mTitleKey. That
 * key names the column layout, so it picks the title table entry the field-options dialog edits
 * and saves. Other calls dispatch on account type to the active controller.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.FieldItem;
import com.garnebex.djcore.data.titletable.FieldItemList;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldOptionView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TradeHoldingQueryListViewController extends FrameLayout
{
    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(TradeHoldingQueryListViewController.class);


    // System var
    protected Context mContext                                  = null;
    /**
     * Points at this view itself once inflation finishes, so lookups by id go through the inflated
     * hierarchy.
     */
    protected View mViewDock                                    = null;
    /**
     * Optional view from the layout; shown when no account is selected and hidden otherwise, so
     * every null check on it must stay.
     */
    protected View mHoldingCatchTouchView                       = null;
    protected LayoutInflater mLayoutInflater;

    // Data controllers
    protected TradeAccount mISelectedAccount;
    protected TradeQueryListener mTradeQueryController;
    /**
     * Allocated fresh on each setupViews call and nulled by destroy.
     */
    protected Set<Integer> mUpdateDataSet;
    protected boolean mOnDataUpdateBySort;
    /**
     * Key of the active column layout in the title table. It is set by setSelectedAccount,
     * setTitleForType, refreshQuoteTitle and updateTitleKey. The field-options dialog reads it
     * both to list the columns and to save the edited ones.
     */
    protected String mTitleKey                                  = "HOLDING_STOCK";  // key value
    protected HoldingQueryStkListController mStkListViewController;
    protected TradeHoldingQueryFutListViewController mQuoteListViewController;

    // Data source
    public String mStrLang;
    public String mStrAppName;
    public FieldTableLoader mEntryFieldConfig;
    public TitleTableManager mEntryTitleConfig;

    protected LinearLayout mGainLossContainer;
    protected TradeHoldingGainLossView mStkGainLossView;
    protected TradeHoldingGainLossView mFutGainLossView;
    protected ViewGroup mQuoteListViewContainer;
    protected static final String TITLE_KEY_STK = "HOLDING_STOCK";
    protected static final String TITLE_KEY_STK_CASH = "HOLDING_STOCK_CASH";
    protected static final String TITLE_KEY_STK_MARGIN = "HOLDING_STOCK_MARGIN";
    protected static final String TITLE_KEY_STK_DAY_TRADE = "HOLDING_STOCK_DAY_TRADE";
    protected static final String TITLE_KEY_STK_DAY_TRADE_SELL = "HOLDING_STOCK_DAY_TRADE_SELL";
    protected static final String TITLE_KEY_STK_ODD = "HOLDING_STOCK_ODD";
    protected static final String TITLE_KEY_FUT_SUM = "HOLDING_FUT";
    protected static final String TITLE_KEY_FUT_DETAIL = "HOLDING_FUT_DETAIL";
    protected static final String TITLE_KEY_SUB = "HOLDING_SUB";
    /**
     * Copied from AppPreferences on each setSubTitleRefresh call, even when no account is
     * selected.
     */
    protected boolean mIsShowSubTitle;
    protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;


    /**
     * Fields stay null until onFinishInflate, and the list controllers stay null until setupViews
     * runs.
     */
    public TradeHoldingQueryListViewController(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public TradeHoldingQueryListViewController(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }


    // ---------------------------------------------------------------
    // UIKit Life-Cycle
    // ---------------------------------------------------------------

    public void setIModeHost(ModeHost modeHost)
    {
        // Both list controllers must already exist, so this may only be called after setupViews or
        // reloadHoldings.
        mIModeHost = modeHost;
        // 注入ModeHost
        mStkListViewController.setModeHost(mIModeHost);
        mQuoteListViewController.setModeHost(mIModeHost);
    }
    protected ModeHost mIModeHost                               = null;



    /**
     *
     * @param tradeQueryListener TradeQueryController 物件
     */
    public void setTradeQueryController(TradeQueryListener tradeQueryListener)
    {
        // Must be set before setupViews runs, because initStockList and initFutList pass the value
        // on to the new controllers only at creation time.
        this.mTradeQueryController = tradeQueryListener;
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // mContext set here is what setupViews and createQuoteListView rely on, so views must
        // finish inflating before setup.
        mViewDock = this;
        mContext = getContext();
    }

    protected void setupViews(HashMap<String, String> filterMap, SummaryMode summaryMode)
    {
        // In the layout editor preview nothing is built, which leaves the controllers and config
        // fields null.
        if(isInEditMode())
            return;

        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mUpdateDataSet = new HashSet<>();
        mHoldingCatchTouchView = findViewById(AppResources.IdRes.id_holding_catch_touch_view);

        mGainLossContainer = (LinearLayout)findViewById(AppResources.IdRes.holding_gainloss_container);

        // init config set
        mStrLang = AppContextHolder.getAppBuildInfo().getLang().toString();
        mStrAppName = AppContextHolder.getAppBuildInfo().getAppID();
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);

        // 因為quote list view container會隨各個證券類別切換
        mQuoteListViewContainer = (ViewGroup)mViewDock.findViewById(AppResources.IdRes.id_holding_quote_table_container);

        // 證券搜尋設置
        initStockList(filterMap);

        // 期貨搜尋設置
        initFutList(summaryMode);
    }
    /**
     * Rebuilds both controllers from scratch through setupViews, then loads them, then applies
     * filters. The stock filter map does double duty: setupViews uses it to choose the initial
     * stock title key and gain/loss title.
     */
    public void reloadHoldings(HashMap<String, String> stockFilterMap,
                               HashMap<String, String> futureFilterMap,
                               SummaryMode futSummaryMode)
    {
        // 準備title columns view setting
        setupViews(stockFilterMap, futSummaryMode);

        mStkListViewController.load();
        mQuoteListViewController.load();

        mStkListViewController.setFilterMap(stockFilterMap);
        mQuoteListViewController.setFilterMap(futureFilterMap);
        mQuoteListViewController.changeGroup(futSummaryMode);
    }

    /**
     * Regroups the futures list and recomputes the futures title key without forcing a refresh.
     * The title part only takes effect when a Future account is selected.
     */
    public void onTradeUpdate(SummaryMode futSummaryMode)
    {
        mQuoteListViewController.changeGroup(futSummaryMode);
        refreshQuoteTitle(futSummaryMode, false);
    }

    /**
     *
     * @param filterMap
     */
    protected void initStockList(HashMap<String,String> filterMap)
    {
        // The title key picked from the filter (and account TSID, when an account is already
        // selected) fixes the stock list's initial columns.
        String titleId = buildStkTitleKey(filterMap);

        mStkListViewController = new HoldingQueryStkListController(getContext(), createQuoteListView(), titleId, mEntryTitleConfig, mEntryFieldConfig);
        // Receives whatever query listener was set earlier; null if setTradeQueryController has
        // not yet been called.
        mStkListViewController.changeGroup(mTradeQueryController);

        // The stock gain/loss panel exists only when this config flag is on, so mStkGainLossView
        // may be null elsewhere. The futures panel below is always created.
        if(AppConfig.mEnableHoldingStkGainLossView) {
            mStkGainLossView = new TradeHoldingGainLossView(mContext);
            mStkGainLossView.setHoldingProfitHelper( new HoldingProfitCalculator2());
            mStkListViewController.setTradeHoldingGainLossView(mStkGainLossView);
            updateStkGainLossTitle(filterMap);
        }
    }

    /**
     *
     * @param futSummaryMode
     */
    protected void initFutList(SummaryMode futSummaryMode)
    {
        String titleId = buildFutTitleKey(futSummaryMode);

        mQuoteListViewController = new TradeHoldingQueryFutListViewController(getContext(), createQuoteListView(), titleId, mEntryTitleConfig, mEntryFieldConfig);
        mQuoteListViewController.setTradeQueryController(mTradeQueryController);

        mFutGainLossView = new TradeHoldingGainLossView(mContext);
        mFutGainLossView.setEnablePremiumsDesc(AppConfig.mEnableHoldingFutGainLossPremiumsDesc);
        mFutGainLossView.setGainLossTitle(AppResources.StringRes.trade_holding_query_gainloss_fut_desc);
        mFutGainLossView.setHoldingProfitHelper(new HoldingProfitCalculator());
        mQuoteListViewController.setTradeHoldingGainLossView(mFutGainLossView);
    }



    /**
     * Picks the stock gain/loss heading from the filter's "kind" value. "100" means all, and "1"
     * to "4" mean cash, margin, day-trade and odd lots. Anything else, including a null map,
     * missing kind or "30", keeps the default description. Example: {"kind":"2"} selects the
     * margin heading, while {"kind":"30"} keeps the default.
     */
    protected void updateStkGainLossTitle(HashMap<String,String> filterMap){
        if(mStkGainLossView ==null) return;

        int id = AppResources.StringRes.trade_holding_query_gainloss_desc;
        String kind = "";
        if(filterMap != null){
            String tmp = filterMap.get("kind");
            if(!DjHelper.isNullOrEmpty(tmp)) kind = tmp;
        }
        if(kind.equalsIgnoreCase("100")){
            id = AppResources.StringRes.trade_holding_query_gainloss_title_desc_all;
        }else if(kind.equalsIgnoreCase("1")){
            id = AppResources.StringRes.trade_holding_query_gainloss_title_desc_cash;
        }else if(kind.equalsIgnoreCase("2")){
            id = AppResources.StringRes.trade_holding_query_gainloss_title_desc_margin;
        }else if(kind.equalsIgnoreCase("3")){
            id = AppResources.StringRes.trade_holding_query_gainloss_title_desc_daytrade;
        }else if(kind.equalsIgnoreCase("4")){
            id = AppResources.StringRes.trade_holding_query_gainloss_title_desc_odd;
        }

        mStkGainLossView.setGainLossTitle(id);

    }



    /**
     * 創建Quote List View
     */
    protected QuoteListView createQuoteListView()
    {
        // Each call returns a new list view, so the stock and futures controllers never share one.
        QuoteListView quoteListView = new QuoteListView(mContext);
        if(AppConfig.mShowHintArrowInHoldingField)
            quoteListView.setEnableHintScrollArrow(true);

        return quoteListView;
    }

    public void resumeList()
    {
        resumeListRefresh();
    }

    public void pauseList()
    {
        pauseListRefresh();
    }

    public void reloadTitle() {
        setSubTitleRefresh(true);
    }

    /**
     * Null account: both controllers get null, the list container is hidden and the touch-catching
     * view is shown. Non-null: the container is shown, and nothing else happens if the same
     * account object (compared by reference) is passed again. Stock and Sub accounts use the stock
     * controller, Future accounts the futures controller. Any other account type only toggles
     * visibility.
     */
    public void setSelectedAccount(TradeAccount account, HashMap<String,String> stkFilterMap)
    {
        // 記錄前一次的account
        logger.info("TradeHoldingQueryListViewController setSelectedAccount");
        TradeAccount oldAccount = mISelectedAccount;
        mISelectedAccount = account;

        if(mISelectedAccount == null)
        {
            // 沒有帳號等於清空quote list view
            mStkListViewController.setSelectedAccount(mISelectedAccount, true);
            mQuoteListViewController.setSelectedAccount(mISelectedAccount, true);
            mQuoteListViewContainer.setVisibility(INVISIBLE);
            if(mHoldingCatchTouchView != null){
                mHoldingCatchTouchView.setVisibility(VISIBLE);
            }

        }
        else{
            mQuoteListViewContainer.setVisibility(VISIBLE);
            if(mHoldingCatchTouchView != null){
                mHoldingCatchTouchView.setVisibility(INVISIBLE);
            }

            // 帳號未變更時直接結束
            if(oldAccount == mISelectedAccount)
                return;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int gainLossH = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.holding_query_gainloss_height);
            // Sub accounts share the stock list but get their own title key through
            // getTitleKeyFor.
            if(mISelectedAccount.getAccType() == AccountType.Stock || mISelectedAccount.getAccType() == AccountType.Sub)
            {
                // 到此一定是某種股票證券類別
                if(oldAccount == null || oldAccount.getAccType() == AccountType.Future)
                {
                    mQuoteListViewContainer.removeAllViews();
                    mQuoteListViewContainer.addView(mStkListViewController.flushPendingUpdates(), params);
                }

                // Title, filter and account are applied in that order before resumeView, so the
                // resumed list uses the new columns and filter.
                String stk_title = getTitleKeyFor(mISelectedAccount, stkFilterMap);

                mStkListViewController.updateTitleId(stk_title);
                // filter setup
                mStkListViewController.setFilterMap(stkFilterMap);
                mStkListViewController.setSelectedAccount(mISelectedAccount, true);
                mStkListViewController.resumeView();
                // Resets the idle futures list so it holds no rows from the previous account.
                mQuoteListViewController.resetList();
                mTitleKey = mStkListViewController.getTitleId();

               // The gain/loss slot holds at most one panel, sized to the dimen height read above.
               // For stock accounts the slot is left empty when the stock panel is disabled by
               // config.
               if(mGainLossContainer!=null){
                   mGainLossContainer.removeAllViews();
                   if(mStkGainLossView!=null)
                        mGainLossContainer.addView(mStkGainLossView,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gainLossH));
                }
            }
            else if(mISelectedAccount.getAccType() == AccountType.Future)
            {
                // Future accounts always replace the container content, whatever the previous
                // account type was.
                mQuoteListViewContainer.removeAllViews();
                mQuoteListViewContainer.addView(mQuoteListViewController.flushPendingUpdates(), params);
                // The filter map argument is handed to the futures controller as is.
                mQuoteListViewController.setFilterMap(stkFilterMap);
                mQuoteListViewController.setSelectedAccount(mISelectedAccount, true);
                mQuoteListViewController.clearQuoteList();
                mStkListViewController.clearQuoteList();
                // The futures controller's returned title id becomes mTitleKey, keeping the
                // options dialog in step with the visible futures columns.
                mTitleKey = mQuoteListViewController.onNetFail();

               if(mGainLossContainer!=null){
                   mGainLossContainer.removeAllViews();
                    mGainLossContainer.addView(mFutGainLossView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gainLossH));
                }
            }
        }
    }

    /**
     * Applies a new filter to the list matching the given type. For stock types it also recomputes
     * mTitleKey and the gain/loss heading. For futures only the filter changes, and mTitleKey is
     * left as it was.
     */
    public void setTitleForType(AccountType accType, HashMap<String,String> stkFilterMap){
        if(accType == AccountType.Stock || accType == AccountType.Sub)
        {
            mTitleKey = getTitleKeyFor(mISelectedAccount, stkFilterMap);
            mStkListViewController.applyFilter(stkFilterMap, mTitleKey);
            updateStkGainLossTitle(stkFilterMap);
        }
        else if(accType == AccountType.Future)
        {
            mQuoteListViewController.applyFilter(stkFilterMap);
        }
    }

    /**
     * Runs only when a Future account is selected. It recomputes the futures key from the summary
     * mode and passes mode, key and the refresh flag to the futures controller.
     */
    public void refreshQuoteTitle(SummaryMode futSummaryMode, boolean refresh){
        if(mISelectedAccount != null && mISelectedAccount.getAccType() == AccountType.Future)
        {
            mTitleKey = buildFutTitleKey(futSummaryMode);
            mQuoteListViewController.applyFilterTypeAndTitle(futSummaryMode, mTitleKey, refresh);
        }
    }

    protected String getTitleKeyFor(TradeAccount tradeAccount, HashMap<String,String> stkFilterMap){
        // A Sub account always maps to HOLDING_SUB, whatever the filter kind.
        if(tradeAccount != null && tradeAccount.getAccType() == AccountType.Sub){
            return TITLE_KEY_SUB;
        }
        return buildStkTitleKey(stkFilterMap);
    }
    /**
     * Reloads the title table into mEntryTitleConfig on every call, replacing the instance taken
     * from AppObjectStore in setupViews. It is true only when the group's style "0" has a
     * non-empty segment list.
     */
    protected boolean hasTitleConfig(String title) {
        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
        PageTitle pageTitle = mEntryTitleConfig.findGroupOrNew(title);
        if(pageTitle!= null){
            PageStyle style =  pageTitle.getStyle("0");
            if(style!= null && style.getSegments()!= null && !style.getSegments().isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Only Stock and Future accounts are handled; Sub accounts and a null account leave mTitleKey
     * unchanged.
     */
    public void updateTitleKey(HashMap<String, String> filterMap, SummaryMode summaryMode) {
        if (null == mISelectedAccount) return;
        if(mISelectedAccount.getAccType() == AccountType.Stock){
            mTitleKey = buildStkTitleKey(filterMap);
            if(mStkListViewController!= null){
                mStkListViewController.updateTitleId(mTitleKey);
            }
        }else if(mISelectedAccount.getAccType() == AccountType.Future){
            mTitleKey = buildFutTitleKey(summaryMode);
            if(mQuoteListViewController != null){
                mQuoteListViewController.setTitleId(mTitleKey);
            }
        }
    }

    /**
     * Maps the filter's "kind" to a base key, for example "30" gives HOLDING_STOCK_DAY_TRADE_SELL.
     * A missing or unknown kind stays HOLDING_STOCK. Reads the map without a null check.
     */
    protected String buildStkTitleKey(HashMap<String,String> stkFilterMap){
        String kindStr = stkFilterMap.get("kind");
        String key = TITLE_KEY_STK;
        if ("1".equalsIgnoreCase(kindStr)){
            // 現股現量
            key = TITLE_KEY_STK_CASH;
        }else if ("2".equalsIgnoreCase(kindStr)) {
            // 融資
            key = TITLE_KEY_STK_MARGIN;
        } else if("3".equalsIgnoreCase(kindStr)) {
            // 現沖
            key = TITLE_KEY_STK_DAY_TRADE;
        } else if("4".equalsIgnoreCase(kindStr)) {
            // 零股
            key = TITLE_KEY_STK_ODD;
        } else if("30".equalsIgnoreCase(kindStr)) {
            // 現股現賣
            key = TITLE_KEY_STK_DAY_TRADE_SELL;
        }

        // 依帳號的TSID改用專屬欄位key (若有設定), ex: HOLDING_STOCK_DAY_TRADE_{TSID}
        if(mISelectedAccount != null)
        {
            String tsId = mISelectedAccount.getTSID();
            // The TSID suffix is only tried for a non-empty TSID that is neither the system trade
            // nor campus id. It is kept only when the title table actually configures that key;
            // otherwise the base key stands.
            if(!DjHelper.isNullOrEmpty(tsId) && !DjHelper.isSysTrade(tsId) && !DjHelper.isSysCampus(tsId))
            {
                String custom_key = key + "_" + tsId;
                if(hasTitleConfig(custom_key)){
                    key = custom_key;
                }
            }
        }
        return key;
    }

    protected String buildFutTitleKey(SummaryMode futSummaryMode){
        // Detail mode selects HOLDING_FUT_DETAIL; every other mode, including null, selects
        // HOLDING_FUT.
        String key = (futSummaryMode == SummaryMode.Detail)? TITLE_KEY_FUT_DETAIL: TITLE_KEY_FUT_SUM;

        // 依帳號的TSID改用專屬欄位key (若有設定), ex: HOLDING_FUT_{TSID}
        if(mISelectedAccount != null)
        {
            String tsId = mISelectedAccount.getTSID();
            if(!DjHelper.isNullOrEmpty(tsId) && !DjHelper.isSysTrade(tsId) && !DjHelper.isSysCampus(tsId))
            {
                String custom_key = key + "_" + tsId;
                if(hasTitleConfig(custom_key)){
                    key = custom_key;
                }
            }
        }
        return key;
    }

    /**
     * Does nothing without a selected account. Only the controller that matches the account type
     * is touched.
     */
    protected void pauseListRefresh()
    {
        if(mISelectedAccount == null)
            return;

        if(mISelectedAccount.getAccType() == AccountType.Stock || mISelectedAccount.getAccType() == AccountType.Sub)
        {
            mStkListViewController.clearQuoteList();
        }
        else if(mISelectedAccount.getAccType() == AccountType.Future)
        {
            mQuoteListViewController.resetList();
        }
    }

    protected void resumeListRefresh()
    {
        if(mISelectedAccount == null)
            return;

        if(mISelectedAccount.getAccType() == AccountType.Stock || mISelectedAccount.getAccType() == AccountType.Sub)
        {
            if(mStkListViewController != null)
                mStkListViewController.resumeView();
        }
        else if(mISelectedAccount.getAccType() == AccountType.Future)
        {
            // For a Future account, resuming calls clearQuoteList on the futures controller,
            // unlike the stock branch's resumeView.
            if(mQuoteListViewController != null)
                mQuoteListViewController.clearQuoteList();
        }
    }

    /**
     *
     * @param isRefresh
     */
    protected void setSubTitleRefresh(boolean isRefresh)
    {
        // Preference is read before the account check, so mIsShowSubTitle is updated even when
        // nothing is refreshed.
        AppPreferences pref = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);
        mIsShowSubTitle = pref.isShowSubtitle();

        if(mISelectedAccount == null)
            return;

        if(mISelectedAccount.getAccType() == AccountType.Stock || mISelectedAccount.getAccType() == AccountType.Sub)
        {
            mStkListViewController.refreshHolding(isRefresh);
        }
        else if(mISelectedAccount.getAccType() == AccountType.Future)
        {
            mQuoteListViewController.requestData(isRefresh);
        }
    }


    // ---------------------------------------------------------------
    // Events Handling.
    // ---------------------------------------------------------------

    public void openTradeFullscreen(ViewGroup view)
    {
        // Acts only when exactly one receiver is registered for this event; with zero or several
        // it does nothing. The single receiver must be a ViewAttachListener or the cast throws.
        LinkedList<Object> oListener = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if(oListener.size() == 1)
            ((ViewAttachListener)oListener.get(0)).onAttach2(view);
    }

    public void closeTradeFullscreen(ViewGroup view)
    {
        // Uses the same event key as opening, so the same single receiver detaches the view.
        LinkedList<Object> oListener = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if(oListener.size() == 1)
            ((ViewAttachListener)oListener.get(0)).onDetach2(view);
    }

    public void showQuoteFieldOptions()
    {
        // Reads style "0" of the current mTitleKey entry, the same style onSubmitClick writes
        // back.
        SegmentList segList = mEntryTitleConfig.findGroupOrNew(mTitleKey).getStyle("0").getSegments();
        mQuoteFieldDs = new FieldDatasource<QuoteFieldItem>(segList);

        Iterator<FieldItemList> targetList = segList.iterator();
        while(targetList.hasNext())
        {
            FieldItemList fieldItemList = targetList.next();
            Iterator<FieldItem> targetItem = fieldItemList.iterator();
            while(targetItem.hasNext())
            {
                FieldItem fieldItem = targetItem.next();
                int fieldID = fieldItem.getFieldID();
                FieldDefinition fieldDefine = mEntryFieldConfig.getField(fieldID);
                // Only fields with a definition, a non-empty display name in the current language
                // and no fixed flag are offered. Fixed columns never appear in the dialog, and
                // each entry carries its current visibility.
                if(fieldDefine != null && !fieldDefine.getDisplay(mStrLang).equals("") && !fieldItem.isFixed())
                    mQuoteFieldDs.add( new QuoteFieldItem(fieldDefine.getFID(), fieldDefine.getDisplay(mStrLang), fieldItem.isVisible()) );
            }
        }

        // Inflated without a parent; the full-screen receiver attaches it.
        ViewGroup fieldOptionView = (ViewGroup)(((LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(AppResources.LayoutRes.layout_quote_field_view, null));
        fieldOptionView.setBackgroundResource(AppResources.DrawableRes.quote_field_view_border);

        QuoteFieldOptionView optionView = (QuoteFieldOptionView)fieldOptionView.findViewById(AppResources.IdRes.id_quote_field_option_table);
        optionView.setDatasource(mQuoteFieldDs);
        // The callback holds the inflated root so dismissing it detaches exactly that view.
        optionView.setOnButtonClickListener(new OptionViewCallback(fieldOptionView));
        optionView.refresh();

        openTradeFullscreen(fieldOptionView);
    }


    /**
     * 欄位選項視窗的按鈕與返回鍵處理
     */
    private class OptionViewCallback implements KeyEventListener, QuoteFieldOptionView.OnButtonClickListener
    {
        protected ViewGroup mOptionView;
        public OptionViewCallback(ViewGroup vg)
        {
            mOptionView = vg;
            // Registration happens in the constructor, so each dialog instance must reach
            // dismissOptionView to be removed from the bus.
            EventBus.register("CALLBACK_KEYEVENT", this);
        }

        protected void dismissOptionView()
        {
            if(mOptionView != null)
            {
                closeTradeFullscreen(mOptionView);
                EventBus.unregister("CALLBACK_KEYEVENT", this);
            }
        }


        @Override
        public void onCancelClick()
        {
            dismissOptionView();
        }

        /**
         * Dismisses first, then builds the new column set from the datasource and saves it under
         * mTitleKey, style "0". It then applies it to the futures controller for Future accounts,
         * or to the stock controller otherwise (including Sub). Finally it broadcasts the title
         * key.
         */
        @Override
        public void onSubmitClick()
        {
            dismissOptionView();
            SegmentList newFieldID = mQuoteFieldDs.buildSegment();

            // 保存到設定檔
            mEntryTitleConfig.updateQuoteFields(mTitleKey, "0", newFieldID);

            // 更新QuoteListViewController的欄位設定
            QuoteBaseView quoteListViewController = mStkListViewController;
            if(mISelectedAccount.getAccType() == AccountType.Future)
            {
                quoteListViewController = mQuoteListViewController;
            }
            quoteListViewController.applyColumnConfig(newFieldID);
            quoteListViewController.applyAdapter(true);
            MessageCallbacks.notifyMessage(mTitleKey);
        }

        /**
         * Consumes every key-up while registered, but only Back closes the dialog.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
                dismissOptionView();

            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            return false;
        }
    }

    /**
     * Destroys both controllers and releases the gain/loss panels, then drops context and view
     * references. Afterwards the null-guarded methods (pauseControllers, resumeControllers,
     * setAutoUpdate, getTitleKey) become no-ops or return "".
     */
    public void destroy()
    {
        mIModeHost = null;
        if(mStkListViewController != null){
            mStkListViewController.destroy();
            mStkListViewController = null;
        }
        if(mQuoteListViewController != null){
            mQuoteListViewController.destroy();
            mQuoteListViewController = null;
        }

        if(mStkGainLossView !=null)
            mStkGainLossView.release();

        if(mFutGainLossView !=null)
            mFutGainLossView.release();

        mISelectedAccount = null;
        mTradeQueryController = null;
        mUpdateDataSet = null;
        mLayoutInflater =null;
        mContext = null;
        mViewDock =null;
        mHoldingCatchTouchView = null;
    }

    /**
     * Acts on both controllers regardless of the selected account, skipping any that are null.
     */
    public void pauseControllers() {
        if (mStkListViewController != null) {
            mStkListViewController.clearQuoteList();
        }
        if (mQuoteListViewController != null) {
            mQuoteListViewController.clearQuoteList();
        }
    }

    public void resumeControllers() {
        if (mStkListViewController != null) {
            mStkListViewController.handleNetFailure();
        }
        if (mQuoteListViewController != null) {
            mQuoteListViewController.refreshWithNetFail();
        }
    }

    /**
     * 輪詢控制
     */
    public void setAutoUpdate(boolean b) {
        // Passes the same flag to both controllers; each is skipped if null.
        if (mStkListViewController != null) {
            mStkListViewController.onNetFailRefresh(b);
        }
        if (mQuoteListViewController != null) {
            mQuoteListViewController.reloadAfterLogin(b);
        }
    }

    /**
     * Reads the key from the active controller instead of mTitleKey. It returns "" with no account
     * or no controller. Every type other than Future, Sub included, uses the stock controller.
     */
    public String getTitleKey() {
        if (mISelectedAccount == null) {
            return "";
        }
        if (mISelectedAccount.getAccType() == AccountType.Future) {
            return getFutTitleKey();
        } else {
            return getStkTitleKey();
        }
    }

    private String getStkTitleKey() {
        if (mStkListViewController != null) {
            return mStkListViewController.getTitleId();
        }
        return "";
    }

    private String getFutTitleKey() {
        if (mQuoteListViewController != null) {
            // The futures controller's onNetFail result serves as its title id, matching how
            // setSelectedAccount sets mTitleKey.
            return mQuoteListViewController.onNetFail();
        }
        return "";
    }

    public HoldingQueryStkListController getStkListViewController() {
        return mStkListViewController;
    }
    public TradeHoldingQueryFutListViewController getFutListViewController() {
        return mQuoteListViewController;
    }
}

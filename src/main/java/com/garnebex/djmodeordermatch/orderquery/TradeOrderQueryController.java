/*
 * Runs the trade order query page: a toolbar picks the trade account, and this controller keeps a
 * filter map and a title-table key for that account and passes them to an
 * OrderQueryListController, which owns the list itself. onCreate binds views and builds the list
 * controller. onInitFinished marks setup done and reconciles the account. onStart and onStop
 * register and unregister the key and connection-status callbacks. Connection status sets a
 * net-fail flag that blocks filter changes and refreshes. A popup (PopupListener) offers filter
 * choice, refresh and column setup, and column setup writes the chosen columns back into the title
 * table.
 */
package com.garnebex.djmodeordermatch.orderquery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.callbacks.MessageCallbacks;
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
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.StatusChangeListener;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoreview.trade.query.TradeQueryBaseController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.quote.FilterSymbolResultView;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.SymbolFilterView;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldOptionView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.R;
import com.garnebex.djmodeordermatch.TradeSettingView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderQueryController
        extends TradeQueryBaseController
        implements KeyEventListener, StatusChangeListener, TradeQueryToolbarView.ButtonClickListener,
        QuoteBaseView.OnInitFinishedListener
{
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderQueryController.class);
    /**
     * Set when Connected_Continued_FAIL arrives while the page is hidden. onStart and
     * onInitFinished read it and clear the list through onClosed, which also resets it.
     */
    private boolean mNeedRestartService;

    /**
     * Event name that reset unregisters this controller from on the EventBus.
     */
    public static final String ON_VISIBILITY = "OnVisibility";
    //------常數  consts-----------------------//
    protected static String TRADEQUERYORDER_TITLE = "TRADEQUERYORDER";
    /**
     * Sub-account and futures title keys. updateTitleKey moves mTitleKey among these and
     * TRADEQUERYORDER_TITLE by account type, then may append "_" plus the account TSID.
     */
    protected static String TRADEQUERYORDER_SUB_TITLE = "TRADEQUERYORDER_SUB";
    protected static String TRADEQUERYORDER_FUT_TITLE = "TRADEQUERYORDER_FUT";

    protected TradeQueryToolbarView mTQToolbar;
    protected SymbolFilterView mSymbolFilterView;
    protected View mQueryConditionLayout;
    protected TextView mQueryCondition;
    /**
     * Account the controller last acted on. It can differ from the toolbar selection until
     * onRefresh3, onButtonClick or onStart copies the toolbar value back.
     */
    protected TradeAccount mSelectedAcc;
    /**
     * True between onStart and onStop. onStatusChange uses it to choose between clearing the list
     * at once and deferring through mNeedRestartService.
     */
    protected boolean mVisible;
    private TradeSettingView mTOQSettingView;
    protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;
    /**
     * Insertion-ordered map from filter key to chosen filter ID. The symbol search text is also
     * kept here under mFilterSymbolKey.
     */
    protected LinkedHashMap<String, String> mFilterMap = new LinkedHashMap<>();
    /**
     * True after a None, Connecting or Disconnected status for the selected account. While set,
     * applyFilter and refreshOrderList show the net-fail view instead of querying.
     */
    private boolean mIsNetFail = false;
    /**
     * Set once in onInitFinished. Before that, onRefresh3 only copies the toolbar account, and
     * onStart skips onRefresh3 unless a deferred restart is pending.
     */
    private boolean mIsInitFinished = false;
    /**
     * Used to look up the active account in ActiveAccountManager. setAccountType must run before
     * onCreate for bindViews to pick the account with it; later calls affect only onRefresh3 and
     * later lookups.
     */
    protected AccountType mAccountType = AccountType.None;
    //------資料 data ---------------------------//
    /**
     * 標題Table
     */
    public TitleTableManager mEntryTitleConfig;
    /**
     * 欄位Table
     */
    public FieldTableLoader mEntryFieldConfig;
    /**
     * Language string used to pick field display names when building column options in
     * PopupListener.onSettingClick.
     */
    public String mStrLang;
    public String mStrAppName;
    /**
     * Title-table key for the list's columns. The list controller is built with it, and
     * changeTitle and the column setup use it.
     */
    public String mTitleKey;
    //------元件 widgets-------------------------//
    protected OrderQueryListController mTradeOrderQueryListViewController;
    /* 顯示黃金商品警示語*/
    protected TextView mGoldSymbolHintMsgTextview;

    /**
     * Starts with the plain order-query title key. onAccountSelected in bindViews replaces it
     * before the list controller is built.
     */
    public TradeOrderQueryController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleKey = TradeOrderQueryController.TRADEQUERYORDER_TITLE;
    }

    /**
     * Views are bound right after base creation, and the list controller is built inside
     * bindViews.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bindViews();
    }

    /**
     * 強制設定預設帳戶類型
     *
     * @param type the acc type
     */
    public void setAccountType(AccountType type) {
        mAccountType = type;
    }

    /**
     * Pauses the list controller's cache on each base refresh. The null check covers calls made
     * before initListController.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (mTradeOrderQueryListViewController != null) {
            mTradeOrderQueryListViewController.pauseCache();
        }
    }

    /**
     * Acts only when tsid equals the selected account's TSID. Statuses None, Connecting and
     * Disconnected set the net-fail flag, and every other status clears it. On
     * Connected_Continued_FAIL, a visible page clears the list and requests quotes again, while a
     * hidden page only sets mNeedRestartService. On Connected_Continued_OK, the list refreshes if
     * it is idle.
     */
    @Override
    public void onStatusChange(Object sender, String tsid, SpotStatus status, ConnectionInfo info) {
        if (mSelectedAcc == null) return;
        if (!tsid.equals(mSelectedAcc.getTSID())) return;
        if (status == SpotStatus.None || status == SpotStatus.Connecting || status == SpotStatus.Disconnected) {
            mIsNetFail = true;
        } else {
            mIsNetFail = false;
        }
        mTradeOrderQueryListViewController.setNetFail(mIsNetFail);
        if (status == SpotStatus.Connected_Continued_FAIL) {
            if (mVisible) {
                if (mTradeOrderQueryListViewController != null) {
                    onClosed();
                    mTradeOrderQueryListViewController.requestQuote();
                }
            } else {
                mNeedRestartService = true;
            }
        } else if (status == SpotStatus.Connected_Continued_OK) {
            mTradeOrderQueryListViewController.refreshIfIdle();
        }
    }

    /**
     * Clears the deferred-restart flag together with the list, so a single pending restart is
     * handled only once.
     */
    private void onClosed() {
        mNeedRestartService = false;
        mTradeOrderQueryListViewController.clearQuoteList();
    }

    /**
     * Order matters: the toolbar is configured and an account chosen first. onAccountSelected then
     * sets mTitleKey, and filters and the title and field tables are loaded. Only then does
     * initListController build the list controller from those values.
     */
    protected void bindViews() {
        mQueryConditionLayout = mViewDock.findViewById(R.id.orderquery_query_cond_group);
        mTQToolbar = (TradeQueryToolbarView) mViewDock.findViewById(R.id.orderquery_toolbar_view);
        mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mTQToolbar.initView();
        mTQToolbar.setOnButtonClickListener(this);
        mTQToolbar.setAccountType(mAccountType);
        mSymbolFilterView = (SymbolFilterView) mViewDock.findViewById(R.id.orderquery_filter_symbol_filter_view);
        mFilterSymbolResultView = (FilterSymbolResultView) mViewDock.findViewById(R.id.orderquery_filter_symbol_result);
        mGoldSymbolHintMsgTextview = (TextView) mViewDock.findViewById(R.id.order_query_gold_symbol_hint_msg);
        // Prefers the account ActiveAccountManager holds for mAccountType. If it returns null, the
        // toolbar keeps its own default selection.
        TradeAccount acc = ActiveAccountManager.getActiveAccountFor(mAccountType);
        if (acc != null) {
            mTQToolbar.setSelectedTradeAccount(acc);
        }
        mSelectedAcc = mTQToolbar.getSelectedAccount();
        // The list controller is still null here, so updateTitleKey only sets mTitleKey and skips
        // changeTitle. The key is then passed into the constructor at initListController.
        onAccountSelected(mSelectedAcc);

        // Starts from the filters saved under "filter_type". They are reconciled with broker
        // defaults later by resolveFilterMap.
        mFilterMap = loadQueryFilters("filter_type");
        mQueryCondition = (TextView) mViewDock.findViewById(R.id.orderquery_query_condition);
        mQueryDateTime = (TextView) mViewDock.findViewById(R.id.orderquery_query_date);
        // Hides the condition row when the toolbar has no selected account.
        updateQueryCondition();

        // Both tables come from the shared object store. isFilterEnabled later replaces
        // mEntryTitleConfig with a freshly loaded table.
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mStrLang = AppContextHolder.getAppBuildInfo().getLang().toString();
        mStrAppName = AppContextHolder.getAppBuildInfo().getAppName();
        ///Table
        initListController();
        // Shows or hides the hint text for the starting account.
        updateGoldHint(mSelectedAcc);
    }

    /**
     * Builds the list controller for mTitleKey with style id "0" and configures the host, filters,
     * account and listener before load(). The symbol filter view is then wired to write its text
     * into mFilterMap under mFilterSymbolKey.
     */
    protected void initListController() {
        QuoteListView listView = (QuoteListView) mViewDock.findViewById(R.id.orderquery_query_table);
        mTradeOrderQueryListViewController = new OrderQueryListController(
                mContext, listView,
                mTitleKey, "0", "", mEntryTitleConfig, mEntryFieldConfig);
        mTradeOrderQueryListViewController.setModeHost(mModeHost);
        mTradeOrderQueryListViewController.setFilterMap(mFilterMap); ///帶入當前所選中的過濾條件
        mTradeOrderQueryListViewController.setSelectedAccount(mSelectedAcc);
        mTradeOrderQueryListViewController.setQuotelistviewControllerListener(this);
        mTradeOrderQueryListViewController.load();
        mTradeOrderQueryListViewController.setTradeQueryController(this);

        updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
        updateSymbolFilterData();
        mSymbolFilterView.setSymbolFilterViewListener(new SymbolFilterView.SymbolFilterListener() {
            @Override
            public void onFilterSearch(String searchTxt) {
                if (mTradeOrderQueryListViewController != null) {
                    // For example, a search for "2330" stores mFilterSymbolKey -> "2330", and the
                    // whole map, with the other filters kept, is applied again.
                    mFilterMap.put(mFilterSymbolKey, searchTxt);
                    mTradeOrderQueryListViewController.applyFilter(mFilterMap);
                }
            }

            @Override
            public void onFilterCleared() {
                if (mTradeOrderQueryListViewController != null) {
                    // Clearing stores an empty string rather than removing the key. onButtonClick,
                    // by contrast, removes the key on account change.
                    mFilterMap.put(mFilterSymbolKey, "");
                    mTradeOrderQueryListViewController.applyFilter(mFilterMap);
                }
            }
        });
    }

    @Override
    public void onQueryReset() {
        updateSymbolFilterData();
    }

    /**
     * Does nothing without a data provider. Otherwise it passes the rid of the list controller's
     * current trade data entry to the provider.
     */
    protected void updateSymbolFilterData() {
        if (mSymbolFilterDataProvider == null) return;
        PlainView plainData = mTradeOrderQueryListViewController.getTradeEntryAgent().getTradeDataEntry();
        mSymbolFilterDataProvider.setCommListAttr(plainData.getRid());
    }


    /**
     * 在Resume 時，
     * 需要判斷是否有帳號切換，並同步更新本地端紀錄
     */
    public void onRefresh3() {
        // Before init finishes, only the toolbar account is mirrored. After init, the toolbar is
        // moved to ActiveAccountManager's account. If that account differs from mSelectedAcc, for
        // example A held here and B active, mSelectedAcc becomes B and B's filters are resolved.
        // The list is then switched and the hint and symbol filter are updated.
        if (!mIsInitFinished) {
            mSelectedAcc = mTQToolbar.getSelectedAccount();
            return;
        }
        TradeAccount accountSelectedInActiveAccount = ActiveAccountManager.getActiveAccountFor(mAccountType);
        if (accountSelectedInActiveAccount != null) {
            mTQToolbar.setSelectedTradeAccount(accountSelectedInActiveAccount);
        }

        if (mSelectedAcc != null && accountSelectedInActiveAccount != null) {
            if (!mSelectedAcc.isSameAccount(accountSelectedInActiveAccount)) {    //如果Controller中紀錄的選取帳戶, 與ActiveAccountManager中紀錄的選取帳戶不同
                mSelectedAcc = mTQToolbar.getSelectedAccount(); //將ActiveAccountManager中紀錄的帳戶設定為選取帳戶
                mFilterMap = resolveFilterMap("filter_type", mSelectedAcc, mFilterMap);
                updateQueryCondition();
                /** 帳號變更後首次刷新清單時帶該帳號過濾條件preference **/
                if (mTradeOrderQueryListViewController != null) {
                    mTradeOrderQueryListViewController.setFilterMap(mFilterMap);
                    mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
                }
                updateGoldHint(mSelectedAcc);
                updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
            }
            // Runs even when the account is unchanged, so the title key is checked again on every
            // reconcile.
            onAccountSelected(mSelectedAcc);
        } else {
            // If either side is null, no filter or list switch happens; the toolbar value is just
            // copied.
            mSelectedAcc = mTQToolbar.getSelectedAccount();
        }
    }


    public void applyFilter(FilterItem item) {
        // Skips the request when the same filter ID is already stored for that key.
        String value = mFilterMap.get(item.mFilterKey);
        if (item.mFilterID.equals(value)) {   // 使用者所點選的過濾條件,和控制器中的過濾條件一致, 不更新過濾條件
            return;
        }
        // The map is updated before the network check. During a net failure, the new choice stays
        // in memory but is not applied, saved or shown in the condition text.
        mFilterMap.put(item.mFilterKey, item.mFilterID); //將新的過濾條件放入mFilterMap
        if (mTradeOrderQueryListViewController != null) {    //套用過濾條件
            //如果網路連上
            if (!mIsNetFail) {
                mTradeOrderQueryListViewController.applyFilter(mFilterMap);
                saveQueryFilters("filter_type", mFilterMap);
                updateQueryCondition();
                //否則 顯示網路異常
            } else {
                mTradeOrderQueryListViewController.updateNetFailView(true);
            }
        }
    }

    @Override
    public void onInitFinished() {
        // Runs only after the list view reports it is ready. The init flag is set before
        // onRefresh3, so the call below takes the full reconcile path.
        mTradeOrderQueryListViewController.initActiveRange();
        mIsInitFinished = true;
        if (mNeedRestartService) {
            onClosed();
        }
        // Shows the net-fail view for any status that arrived before init finished.
        mTradeOrderQueryListViewController.updateNetFailView(mIsNetFail);
        onRefresh3();
        /***初始化過濾條件***/
        if (mSelectedAcc != null && mTradeOrderQueryListViewController != null) {
            // Resolves and applies the account's filters after onRefresh3 may have changed the
            // account. With no account, the not-logged-in view is shown instead.
            mFilterMap = resolveFilterMap("filter_type", mSelectedAcc, mFilterMap);
            mTradeOrderQueryListViewController.setFilterMap(mFilterMap); //帶入當前所選中的過濾條件
            mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
        } else if (mSelectedAcc == null) {
            mTradeOrderQueryListViewController.showNotLoginView();
        }
    }

    /**
     * The visibility follows the toolbar selection. The text describes mFilterMap using the broker
     * order-filter model found for that account, with a leading space.
     */
    protected void updateQueryCondition() {
        TradeAccount acc = mTQToolbar.getSelectedAccount();
        if (acc == null) {
            mQueryConditionLayout.setVisibility(View.GONE);
        } else {
            mQueryConditionLayout.setVisibility(View.VISIBLE);
            String text = buildDisplayText(BrokerFilters.findModelFor(BrokerFilters.FilterType.Order, acc, TradeUtil.getOrderModelId(mSelectedAcc)), mFilterMap);
            mQueryCondition.setText(" " + text);
        }
    }

    /**
     * 如果"網路正常", 重新取得查詢清單
     * 如果"網路異常", 顯示網路異常告知
     */
    public void refreshOrderList() {
        // Refreshes only when the list is idle and the network is up. Otherwise it redraws the
        // net-fail notice.
        if (!mIsNetFail) {
            if (mTradeOrderQueryListViewController != null) {
                mTradeOrderQueryListViewController.refreshIfIdle();
            }
        } else {
            mTradeOrderQueryListViewController.updateNetFailView(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the list controller and removes this controller from trade service status
        // callbacks, which onStart added.
        super.onDestroy();
        if (mTradeOrderQueryListViewController != null) {
            mTradeOrderQueryListViewController.destroy();
        }
        TradeServiceHost.removeStatusCallback(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // mVisible is set before the status callback is registered, so a status that arrives
        // during onStart sees the page as visible.
        mVisible = true;
        TradeServiceHost.addStatusCallback(this);
        // A deferred restart clears the list, reconciles the account, resolves filters and
        // switches the list. Without one, only a reconcile runs, and only after init.
        if (mNeedRestartService) {
            onClosed();

            if (mTradeOrderQueryListViewController != null) {
                onRefresh3();

                mFilterMap = resolveFilterMap("filter_type", mSelectedAcc, mFilterMap);
                updateQueryCondition();
                mTradeOrderQueryListViewController.setFilterMap(mFilterMap); //帶入當前所選中的過濾條件
                mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
            }
        } else {
            if (mIsInitFinished) {
                onRefresh3();
            }
        }
        // With no account, the not-logged-in view is shown. An account that is not logged in is
        // switched to so its state appears. A logged-in account is switched only when restoreQuote
        // returns true. onShow runs in every case.
        if (mTradeOrderQueryListViewController != null) {
            if (mSelectedAcc == null) {
                mTradeOrderQueryListViewController.switchAccount(null);   //畫面秀出"目前尚未登入"
                mTradeOrderQueryListViewController.showNotLoginView();
            } else if (mSelectedAcc.getLoginState() != LoginState.LOGINED) {
                mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
            } else if (mTradeOrderQueryListViewController.restoreQuote()) {
                mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
            }
            mTradeOrderQueryListViewController.onShow();
        }

        // Only Disconnected and Connecting are fed in, with the app id as tsid. onStatusChange
        // acts only if that id equals the selected account's TSID.
        SpotStatus status = TradeServiceHost.getConnectionStatus(AppContextHolder.getAppBuildInfo().getAppId());
        if (status == SpotStatus.Disconnected || status == SpotStatus.Connecting) {
            onStatusChange(null, AppContextHolder.getAppBuildInfo().getAppId(), status, null);
        }
        EventBus.register("CALLBACK_KEYEVENT", this);

        // Logs the page-view event for the current account type.
        doQuery();

    }

    @Override
    protected void onStop() {
        // Reverses onStart's visibility flag and key-event registration. The status callback stays
        // until onDestroy.
        super.onStop();
        mVisible = false;
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        mTradeOrderQueryListViewController.onHide();
    }


    /**
     * 更新 Controller 中的所選帳戶
     */
    @Override
    public void setTradeOrderActiveAccount(TradeAccount acc) {
        super.setTradeOrderActiveAccount(acc);
    }


    /**
     * implement: TradeQueryToolbar Button 被點擊後,此方法會被呼喚
     */
    @Override
    public void onButtonClick() {
        if (mTQToolbar == null || mTradeOrderQueryListViewController == null) {
            return;
        }
        TradeAccount acc = mTQToolbar.getSelectedAccount();
        if (acc != null && (mSelectedAcc == null || acc.getAccType() != mSelectedAcc.getAccType())) {
            mSelectedAcc = acc;
            doQuery();
        } else if (mSelectedAcc != null && acc != null && acc.isSameAccount(mSelectedAcc)) {
            if (mSelectedAcc.getLoginState() == LoginState.LOGINED) {
                return;//相同帳戶
            }
        }
        // A symbol search does not carry over to another account. The key is removed, and a
        // visible filter view is cleared.
        mFilterMap.remove(mFilterSymbolKey);
        if (mSymbolFilterView != null) {
            if (mSymbolFilterView.getVisibility() == View.VISIBLE) {
                mSymbolFilterView.clearFilter();
            }
        }
        TradeAccount activeAccountInToolbar = mTQToolbar.getSelectedAccount();
        //update ActiveAccount
        mSelectedAcc = activeAccountInToolbar;
        if (mSelectedAcc == null) {
            mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);   //畫面秀出"目前尚未登入"
            mTradeOrderQueryListViewController.showNotLoginView();
        } else {
            mFilterMap = resolveFilterMap("filter_type", mSelectedAcc, mFilterMap);
            mTradeOrderQueryListViewController.setFilterMap(mFilterMap); //帶入當前所選中的過濾條件
            mTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
        }
        onAccountSelected(mSelectedAcc);
        updateQueryCondition();
        setTradeOrderActiveAccount(mSelectedAcc);
        updateSymbolFilterView(mSelectedAcc, mSymbolFilterView);
        updateSymbolFilterData();
        updateGoldHint(mSelectedAcc);
    }

    @Override
    protected LinkedHashMap<String, String> resolveFilterMap(String key, TradeAccount acc, LinkedHashMap<String, String> map) {
        String modelId = TradeUtil.getOrderModelId(mSelectedAcc);
        LinkedHashMap<String, String> filters = BrokerFilters.fillFilterMap(getTradeFilterType(), acc, modelId, map);
        if (!TradeUtil.isSameMap(filters, map)) {
            saveQueryFilters(key, filters);
        }
        return filters;
    }

    /**
     * 根據券商的不同, 個別顯示訊息
     *
     * @param acc the acc
     */
    protected void updateGoldHint(TradeAccount acc) {
        if (mGoldSymbolHintMsgTextview == null) {
            return;
        }
        if (AppConfig.mShowGoldSymbolUnitHintMsg) {
            mGoldSymbolHintMsgTextview.setVisibility(View.VISIBLE);
            // 取得帳戶的 MODEL ID
            String modelId = TradeUtil.getOrderModelId(acc);
            // 取得黃金商品警示訊息
            String goldHintMsg = TradeUtil.getBrokerTextByAccount(acc, modelId, "");
            if (goldHintMsg.length() == 0) {
                mGoldSymbolHintMsgTextview.setVisibility(View.GONE);
            } else {
                mGoldSymbolHintMsgTextview.setVisibility(View.VISIBLE);
                mGoldSymbolHintMsgTextview.setText(goldHintMsg);
            }
        } else {
            mGoldSymbolHintMsgTextview.setVisibility(View.GONE);
        }
    }

    /**
     * 標題Table 中此 key 是否有非空的欄位設定
     */
    @Override
    protected boolean isFilterEnabled(String key) {
        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();     //動態重新 讀取TitleTable
        PageTitle title = mEntryTitleConfig.findGroupOrNew(key);
        if (title != null) {
            PageStyle style = title.getStyle("0");
            if (style != null) {
                SegmentList segments = style.getSegments();
                return segments != null && !segments.isEmpty();
            }
        }
        return false;
    }

    /**
     * A null account maps to AccountType.None, which gives the plain title key.
     */
    protected void onAccountSelected(TradeAccount account) {
        AccountType type = AccountType.None;
        if (account != null) {
            type = account.getAccType();
        }
        updateTitleKey(type);
    }

    /**
     * changed marks any new key. same turns false only when moving to the sub-account key, and it
     * is passed to changeTitle. A key that already carries a TSID suffix never equals a base key,
     * so it is reset to the base first. For a Future account with TSID "A1", the key becomes
     * TRADEQUERYORDER_FUT, then TRADEQUERYORDER_FUT_A1 if that title has columns.
     */
    protected void updateTitleKey(AccountType type) {
        boolean same = true;
        boolean changed = false;

        if (type != null && type != AccountType.None) {
            if (type == AccountType.Sub) {
                if (!mTitleKey.equals(TRADEQUERYORDER_SUB_TITLE)) {
                    mTitleKey = TRADEQUERYORDER_SUB_TITLE;
                    same = false;
                    changed = true;
                }
            } else if (type == AccountType.Future) {
                if (!mTitleKey.equals(TRADEQUERYORDER_FUT_TITLE)) {
                    mTitleKey = TRADEQUERYORDER_FUT_TITLE;
                    changed = true;
                }
            } else {
                if (!mTitleKey.equals(TRADEQUERYORDER_TITLE)) {
                    mTitleKey = TRADEQUERYORDER_TITLE;
                    changed = true;
                }
            }
        } else if (!mTitleKey.equals(TRADEQUERYORDER_TITLE)) {
            mTitleKey = TRADEQUERYORDER_TITLE;
            changed = true;
        }

        if (mSelectedAcc != null) {
            String tsid = mSelectedAcc.getTSID();
            // Only a non-empty TSID that DjHelper marks as neither system trade nor campus gets a
            // per-account key. changed is set even when no such title exists.
            if ((!DjHelper.isNullOrEmpty(tsid) && !DjHelper.isSysTrade(tsid) && !DjHelper.isSysCampus(tsid))) {
                String titleKey = mTitleKey + "_" + tsid;
                if (isFilterEnabled(titleKey)) {
                    mTitleKey = titleKey;
                }
                changed = true;
            }
        }

        // Before initListController, only mTitleKey changes; the constructor then picks it up.
        if (changed && mTradeOrderQueryListViewController != null) {//避免changed 先設定為true, 卻沒有建立tradeController而發生nullException
            mTradeOrderQueryListViewController.changeTitle(mTitleKey, same);
        }
    }

    @Override
    protected String getQueryFilterPrefName() {
        return "trade_order_query";
    }

    /**
     * attachView是用來設定｛查詢條件, 清單欄位｝
     * 使用PopupView, 其內容是TradeSetttingView
     *
     * @param view the view
     */
    @Override
    public void attachView(View view) {
        if (mSelectedAcc == null) return;
        PopupView pv = new PopupView(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.trade_setting_view_container, null);
        pv.setContentView(layout);
        pv.setFocusable(false);
        pv.show(view, true, PopupView.PopupAlignment.ALIGN_CENTER);
        /**初始化配置*/
        mTOQSettingView = (TradeSettingView) layout.findViewById(R.id.trade_setting_view);
        mTOQSettingView.bindFilterData(mSelectedAcc, TradeUtil.getOrderModelId(mSelectedAcc), BrokerFilters.FilterType.Order, mFilterMap);
        mTOQSettingView.updateTabState(false, null);
        mTOQSettingView.setOnItemClickListener(new PopupListener(pv, TradeOrderQueryController.this));
    }

    @Override
    public void reset() {
        // Also drops the ON_VISIBILITY registration along with the base reset.
        super.reset();
        EventBus.unregister(ON_VISIBILITY, this);
    }

    /**
     * 不處理物理鍵 down事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent view) {
        return false;
    }


    /**
     * 當觸發返回鍵 up事件: 清單控制器可處理時交給它, 否則重置
     *
     * @param keyCode the key code
     * @param event   the event
     * @return boolean
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTradeOrderQueryListViewController != null) {
                if (mTradeOrderQueryListViewController.flushPendingUpdates()) {
                    return mTradeOrderQueryListViewController.handleKeyUp(keyCode, event);
                }
            }
            reset();
        }
        return false;
    }

    /**
     * 可見時更新查詢時間
     *
     * @param visible 是否可見
     */
    public void refreshIfVisible(boolean visible) {
        if (visible) {
            updateQueryDateTime();
        }
    }

    @Override
    protected BrokerFilters.FilterType getTradeFilterType() {
        return BrokerFilters.FilterType.Order;
    }

    @Override
    public void setOpenTradePageOption(TradeParams params) {
        if (!DjHelper.isNullOrEmpty(params.mAidRowKey)) {
            for (TradeAccount account : mTQToolbar.getAllAccount()) {
                if (params.mAidRowKey.equalsIgnoreCase(account.getRowKey())) {
                    mTQToolbar.setSelectedTradeAccount(account);
                    break;
                }
            }
            onButtonClick();
        }

    }

    @Override
    protected void doQuery() {
        if (mSelectedAcc != null) {
            switch (mSelectedAcc.getAccType()) {
                case Stock:
                    UserLogDispatcher.logEvent(this, UserLogConstants.PageId
                            .PAGE_TRADE_ORDER_STOCK.getValue());
                    break;
                case Future:
                    UserLogDispatcher.logEvent(this, UserLogConstants.PageId
                            .PAGE_TRADE_ORDER_FUT_OPT.getValue());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles the settings popup and the column-option panel. It registers for key events when
     * built and unregisters when the popup is dismissed or an action finishes. While registered,
     * the back key can close the column panel.
     */
    private class PopupListener implements
            KeyEventListener, QuoteFieldOptionView.OnButtonClickListener,
            TradeSettingView.TradeSettingListener {
        protected PopupView mPopWindow;
        protected TradeOrderQueryController mTradeOrderQueryContrller;
        protected ViewGroup mTradeFieldDock = null;


        /**
         * The dismiss listener is installed before registering, so any dismissal removes the
         * key-event registration below.
         */
        public PopupListener(PopupView pv, TradeOrderQueryController controller) {
            mPopWindow = pv;
            pv.setOnDismissListener(new PopupView.PopupViewDismissListener() {
                @Override
                public void onDismiss() {
                    // Removes the registration made by the constructor.
                    EventBus.unregister("CALLBACK_KEYEVENT", PopupListener.this);
                }
            });
            mTradeOrderQueryContrller = controller;
            EventBus.register("CALLBACK_KEYEVENT", this);
        }

        @Override
        public void onFilterClick(FilterItem item) {
            mPopWindow.dismiss();
            if (mTradeOrderQueryContrller != null) {
                mTradeOrderQueryContrller.applyFilter(item);
            }
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }

        @Override
        public void onRefreshClick() {
            mPopWindow.dismiss();
            if (mTradeOrderQueryContrller != null) {
                mTradeOrderQueryContrller.refreshOrderList();
            }
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }

        @Override
        public void onSettingClick() {
            mPopWindow.dismiss();
            EventBus.register("CALLBACK_KEYEVENT", this);
            PageTitle title = mEntryTitleConfig.findGroupOrNew(mTitleKey);
            PageStyle style = title.getStyle("0");
            SegmentList segList = style.getSegments();


            mQuoteFieldDs = new FieldDatasource<>(segList);

            for (FieldItemList fil : segList) {
                for (FieldItem f : fil) {
                    int fid = f.getFieldID();
                    FieldDefinition fd = mEntryFieldConfig.getField(fid);

                    if (fd != null && !fd.getDisplay(mStrLang).equals("") && !f.isFixed()) {
                        mQuoteFieldDs.add(new QuoteFieldItem(fd.getFID(), fd.getDisplay(mStrLang), f.isVisible()));
                    }
                }
            }
            /***顯示欄位的Option的Popwindow***/
            if (mTradeFieldDock == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams")
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_quote_field_view, null);
                mTradeFieldDock = layout;
            }

            // Each open binds a fresh datasource and this listener, then opens the dock full
            // screen.
            QuoteFieldOptionView view = mTradeFieldDock.findViewById(R.id.id_quote_field_option_table);
            view.setDatasource(mQuoteFieldDs);
            view.setOnButtonClickListener(this);
            view.setTitle(getContext().getString(R.string.trade_setting_title_item));
            view.refresh();
            openFullscreen(mTradeFieldDock);
        }

        @Override
        public void onCancelClick() {
            closeFullscreen(mTradeFieldDock);

            EventBus.unregister("CALLBACK_KEYEVENT", this);
            mTradeFieldDock = null;
        }

        @Override
        public void onSumClick() {
        }

        @Override
        public void onSubmitClick() {
            SegmentList segList = mQuoteFieldDs.buildSegment();
            //update title table
            mEntryTitleConfig.updateQuoteFields(mTitleKey, "0", segList);
            mTradeOrderQueryListViewController.applyColumnConfig(segList);
            mTradeOrderQueryListViewController.applyAdapter(true);
            MessageCallbacks.notifyMessage(mTitleKey);
            closeFullscreen(mTradeFieldDock);
            EventBus.unregister("CALLBACK_KEYEVENT", this);
            mTradeFieldDock = null;
        }

        @Override
        public void onDetailClick() {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mTradeFieldDock != null) {
                    onCancelClick();
                    return true;
                }
            }
            return false;
        }
    }


}

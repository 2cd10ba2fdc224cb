/*
 * Builds the alert message list screen and drives it as the passive screen half of a presenter
 * pair. The constructor creates the presenter, then inflates a layout holding a swipe-to-refresh
 * container, a RecyclerView and a status helper. Gestures such as pull to refresh, scrolling, item
 * clicks, symbol or keyword changes and show or hide are forwarded to the presenter. The presenter
 * calls back through the ListScreen methods to show rows, a loading or empty state, or per-symbol
 * updates. Navigation leaves the list either as ModeHost window notifications or as commands
 * dispatched on the CommandBus, and protected hooks let subclasses change those targets and the
 * refresh, compact and click behaviour.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageViewModel;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType;
import com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.view.StatusViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertListView implements ListContract.ListScreen {

    public final static String DJCMD_SYMBOL_CLICK = "MsgListView_DJCMD_SYMBOL_CLICK";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected Context mContext;

    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SymbolListAdapter mListAdapter;
    private StatusViewHelper mStatusViewController;
    /**
     * True while a search keyword is applied; the scroll listener then keeps pull-to-refresh off
     * whatever the scroll position.
     */
    private boolean mKeywordActive;

    private View.OnClickListener mSensorEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSensorSetting();
        }
    };

    private View.OnClickListener mStockPuchaseEmptyClickListemer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openStockSubscription();
        }
    };

    /**
     * Reads mSymbolId only when clicked, so whichever id showEmptyState set last is the one
     * opened; a null or empty id opens the alert monitor without arguments.
     */
    private SymbolClickListener mAlertEmptyClickListener = new SymbolClickListener() {
        @Override
        public void onClick(View v) {
            openAlertMonitor(mSymbolId);
        }
    };

    protected ListContract.ListPresenter mPresenter;
    protected ModeHost mModeHost;

    /**
     * Same as the four-argument constructor with an empty symbol id, i.e. no single symbol is
     * preselected.
     */
    public AlertListView(Context ctx, PushMsgType pushMsgType, ModeHost host) {
        this(ctx, pushMsgType, "", host);
    }

    public AlertListView(Context ctx, PushMsgType pushMsgType, String symbolId, ModeHost host) {
        mContext = ctx;
        mModeHost = host;
        // The presenter exists before any view field is set, so nothing during presenter
        // construction may call back into methods that touch mListAdapter, mRecyclerView or
        // mStatusViewController, which are still null.
        mPresenter = createPresenter(this, pushMsgType, symbolId, host);

        // Inflated with a null parent, so the root's layout params are not applied until the
        // caller attaches getContentView() to a container.
        mContentView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_alert_list_view, null);
        setupViews(mContentView, host);
    }

    /**
     * Overridable factory called from the constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    protected ListContract.ListPresenter createPresenter(ListContract.ListScreen view, PushMsgType pushMsgType, String symbolId, ModeHost host) {
        return new ListPresenterImpl(view, pushMsgType, symbolId, createSource(host));
    }

    protected ListRepository createSource(ModeHost host) {
        return new ListRepository(host);
    }

    public View getContentView() {
        return mContentView;
    }

    private void setupViews(View view, ModeHost host) {
        setupRefreshLayout(view);
        setupRecyclerView(view, host);

        // Created last over the same root view; clearList, showData and the empty-state path all
        // depend on it.
        mStatusViewController = new StatusViewHelper(view);
    }

    private void setupRefreshLayout(View view) {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.IdRes.id_alert_list_view_refreshLayout);
        // The hook only sets the starting state; scrolling and keyword changes re-evaluate it
        // later through updateRefreshEnabled.
        mRefreshLayout.setEnabled(isRefreshEnabled());
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.onRefresh();
            }
        });
    }

    /**
     * isRefreshEnabled() acts as a veto: passing true cannot turn refresh on when a subclass
     * returns false, while passing false always turns it off.
     */
    private void updateRefreshEnabled(boolean enable) {
        mRefreshLayout.setEnabled(isRefreshEnabled() && enable);
    }

    private SymbolListAdapter.ItemActionListener mListItemClickListener = new SymbolListAdapter.ItemActionListener() {

        @Override
        public boolean canSelectItem(PushMsgType type) {
            // Radar items are the only type the adapter is told it cannot select.
            return PushMsgType.SC_Radar != type;
        }

        @Override
        public void onItemSelected(PushMsgType type, SensorMessageItem item) {
            if (PushMsgType.isSymbolType(type)) {
                openItemSetting(type, item);
            }
        }

        @Override
        public boolean onItemLongClick(PushMsgType type, SensorMessageItem item) {
            // Symbol-type items answer through the isItemEnabled hook, announcements answer
            // whether they carry content, and every other type answers false.
            if (PushMsgType.isSymbolType(type)) {
                return isItemEnabled(item);
            } else if (PushMsgType.SC_Announcement == type) {
               return hasContent(item);
            }
            return false;
        }

        @Override
        public void onItemClick(PushMsgType type, SensorMessageItem item) {
            if (PushMsgType.isSymbolType(type)) {
                openSymbolInfo(item.getSymbolId());
            } else if (PushMsgType.SC_Announcement == type) {
                openAnnouncement(item);
            }
        }

        @Override
        public boolean onItemMenuOpen(PushMsgType type, SensorMessageItem item) {
            // Ignores the type and item entirely and answers with the isSymbolClickEnabled hook.
            return isSymbolClickEnabled();
        }

        @Override
        public void onItemMenuClose(PushMsgType type, SensorMessageItem item) {
            // Closing an item's menu on a symbol-type row opens that symbol's quote page; other
            // types do nothing.
            if (PushMsgType.isSymbolType(type)) {
                openSymbolQuote(item.getSymbolId());
            }
        }
    };

    private void setupRecyclerView(View view, ModeHost host) {
        mListAdapter = createListAdapter(mContext, host);
        mListAdapter.setItemClickListener(mListItemClickListener);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView = (RecyclerView)view.findViewById(AppResources.IdRes.id_alert_list_view_recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mListAdapter);
        // Change animations are turned off so the frequent notifyItemChanged calls from quote
        // updates rebind rows in place instead of cross-fading; the null check covers a list with
        // no item animator, and the cast expects the default SimpleItemAnimator kind.
        if (mRecyclerView.getItemAnimator() != null)
            (((SimpleItemAnimator)mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // Keeps up to 50 spare views for each of view types 0 and 1 instead of RecyclerView's
        // default of 5 per type.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 50);
        // Tells RecyclerView that adapter changes never alter its own size, so item updates skip a
        // full relayout of the list.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Refresh is enabled only when scrolling has stopped, the first fully visible row
                // is position 0 and no keyword is active. For example, during a drag (state not
                // IDLE) it is off, and if no row is fully visible the lookup returns -1, so it
                // also stays off.
                int topChildPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                boolean enable = (!mKeywordActive && isRefreshEnabled() && (newState == RecyclerView.SCROLL_STATE_IDLE) && (topChildPosition == 0));
                updateRefreshEnabled(enable);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, passing the last visible position and total count,
                // e.g. 18 and 20, for the presenter to act on.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                mPresenter.onScrolled(lastVisibleItem, mListAdapter.getItemCount());
            }
        });
    }

    protected SymbolListAdapter createListAdapter(Context ctx, ModeHost host) {
        SymbolListAdapter adapter = new SymbolListAdapter(ctx, host);
        adapter.setSimpleShowMode(isCompact());
        return adapter;
    }

    public void scrollToTop() {
        // Jumps straight to the first row without a smooth scroll animation.
        mLayoutManager.scrollToPosition(0);
    }

    @Override
    public void updateMinTick(final String symbolId, Object minTick) {
        // The minTick value is not used here; only the rows showing that symbol are rebound, and
        // they read their own data.
        refreshItemsBySymbol(symbolId);
    }

    @Override
    public void updateQuote(final String symbolId, QuoteTable quote) {
        onSymbolUpdated(symbolId);
        refreshItemsBySymbol(symbolId);
    }

    /**
     * Looks up every adapter position currently showing the symbol and posts one notifyItemChanged
     * per position through MainThread. A symbol with no rows gives null and nothing is posted.
     */
    private void refreshItemsBySymbol(String symbolId) {
        Set<Integer> positionSet = mListAdapter.getPositionSet(symbolId);
        if (null == positionSet) {
            return;
        }

        for (final Integer position : positionSet) {
            MainThread.post(new Runnable() {
                public void run() {
                    mListAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void clearList() {
        // Stops the refresh spinner and shows the loading status; the RecyclerView's visibility is
        // left as it was.
        mRefreshLayout.setRefreshing(false);
        mStatusViewController.showLoading();
    }

    @Override
    public void showData(List<SensorMessageItem> data) {
        // Replaces the whole data list and rebinds every row.
        mListAdapter.setDataList(data);
        mListAdapter.notifyDataSetChanged();

        // Made visible again because showEmptyState sets the list to GONE.
        mRecyclerView.setVisibility(View.VISIBLE);
        mStatusViewController.hideAll();
    }

    /**
     * Picks an empty-state title and optional action from the message type. The default is the "no
     * trigger" title with no action, and a search result overrides every type. For example, a
     * variable type with three children is treated as ALL_SYMBOL, one child is treated as that
     * child, and zero children matches no branch, so only the default title shows.
     */
    @Override
    public void showEmptyState(PushMsgType pushMsgType, String version, String symbolId, boolean isSearch) {
        mRecyclerView.setVisibility(View.GONE);
        CharSequence title = mContext.getString(AppResources.StringRes.string_message_center_no_trigger);
        CharSequence action = null;
        View.OnClickListener listener = null;

        // A variable type stands for its only child, or for all symbols when it has several
        PushMsgType msgType = pushMsgType;
        if (PushMsgType.PushMsgEnum.SC_Variable == pushMsgType.getEnum()) {
            PushMsgType[] children = pushMsgType.getChildren();
            if (children.length > 1) {
                msgType = PushMsgType.ALL_SYMBOL;
            } else if (children.length > 0) {
                msgType = children[0];
            }
        }

        if (isSearch) {
            title = mContext.getString(AppResources.StringRes.string_sensor_no_search_result);
        } else if (msgType == PushMsgType.SC_Sensor) {
            // The title changes only when there is no sensor subscription, but the subscribe
            // action is offered either way.
            if (hasNoSensorSubscription()) {
                title = mContext.getString(AppResources.StringRes.string_message_center_no_cloud_sensor_subscribed);
            }
            action = mContext.getText(AppResources.StringRes.string_message_center_subscribe_cloud_sensor);
            listener = mSensorEmptyClickListener;
        } else if (msgType == PushMsgType.ALL_SYMBOL) {
            // With an empty symbol id the ALL_SYMBOL case keeps the default title and shows no
            // action.
            if (!DjHelper.isNullOrEmpty(symbolId)) {
                if (isAlertSettingMissing(symbolId)) {
                    title = mContext.getString(AppResources.StringRes.string_message_center_no_alert_setting);
                }
                action = mContext.getText(AppResources.StringRes.string_message_center_manage_alert);
                listener = mAlertEmptyClickListener;
                // The listener remembers this symbol so its click opens the monitor for it.
                mAlertEmptyClickListener.setSymbolId(symbolId);
            }
        } else if (msgType == PushMsgType.SC_Alert) {
            // Alert lists split on the version string. The special version offers stock purchase
            // setup, and any other version offers alert management.
            if (PushMsgUtil.isSpecialVersion(version)) {
                if (isNoAlertSubscribed()) {
                    title = mContext.getString(AppResources.StringRes.string_message_center_no_stock_purchase_setting);
                }
                action = mContext.getText(AppResources.StringRes.string_message_center_set_stock_purchase);
                listener = mStockPuchaseEmptyClickListemer;
            } else {
                if (isAllAlertSubscribed()) {
                    title = mContext.getString(AppResources.StringRes.string_sensor_no_alert_user_subscribe);
                }
                action = mContext.getText(AppResources.StringRes.string_message_center_manage_alert);
                listener = mAlertEmptyClickListener;
                // Clears any symbol left over from an earlier ALL_SYMBOL empty state, so the
                // monitor opens without arguments.
                mAlertEmptyClickListener.setSymbolId(null);
            }
        } else if (msgType == PushMsgType.SC_Radar) {
            // The radar type only changes the title and never gets an action.
            title = mContext.getString(AppResources.StringRes.string_sensor_no_trigger_radar);
        }

        showEmptyMessage(title, action, listener);
    }

    /**
     * The action button appears only when both the text and the listener are non-null; otherwise
     * only the title is shown.
     */
    protected void showEmptyMessage(CharSequence title, CharSequence action, View.OnClickListener listener) {
        if ((action == null) || (null == listener)) {
            mStatusViewController.showNoData(title);
        } else {
            mStatusViewController.showNoDataWithAction(title, action, listener);
        }
    }

    /**
     * True when the symbol service returns null or an empty array for the sensor type.
     */
    private boolean hasNoSensorSubscription() {
        Object[] array = mModeHost.SymbolSvc().extractFields(PushMsgType.SC_Sensor);
        return !((array != null) && (array.length > 0));
    }

    /**
     * True unless at least one alert's registry version, looked up by its built key, passes
     * isSpecialVersion. With no alerts at all it is true.
     */
    private boolean isNoAlertSubscribed() {
        for (Cond cond : mModeHost.SymbolSvc().getSubscribeManager().getAllAlerts()) {
            String key = PushMsgUtil.buildSymbolKey(PushMsgType.SC_Alert.getName(), cond.CondID);
            String version = PushMsgRegistry.getInstance().getEnableType(key);
            if (PushMsgUtil.isSpecialVersion(version)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every alert's registry version passes isSpecialVersion. With no alerts at all
     * the loop never runs and it is also true.
     */
    private boolean isAllAlertSubscribed() {
        for (Cond cond : mModeHost.SymbolSvc().getSubscribeManager().getAllAlerts()) {
            String key = PushMsgUtil.buildSymbolKey(PushMsgType.SC_Alert.getName(), cond.CondID);
            String version = PushMsgRegistry.getInstance().getEnableType(key);
            if (!PushMsgUtil.isSpecialVersion(version)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no alert condition's SymID equals the given id; a null id is always reported as
     * missing.
     */
    private boolean isAlertSettingMissing(String symbolId) {
        for (Cond cond : mModeHost.SymbolSvc().getSubscribeManager().getAllAlerts()) {
            if (symbolId != null && symbolId.equals(cond.SymID)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyDataCleared() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setKeywordActive(boolean active) {
        // Turning the keyword off passes true, so refresh is re-enabled at once even if the list
        // is not at the top, until the next scroll state change re-checks the position.
        mKeywordActive = active;
        updateRefreshEnabled(!active);
    }

    public void loadSymbol(String symbolId) {
        mPresenter.onSymbolChanged(symbolId);
    }

    public void loadGroupSymbols(String keyword) {
        mPresenter.onSearchChanged(keyword);
    }

    public void show() {
        // The presenter is told first, then the view becomes visible.
        mPresenter.onShow();
        mContentView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mPresenter.onHide();
        // Charts are reset before hiding; INVISIBLE keeps the view's layout space, unlike GONE.
        mListAdapter.resetCharts();
        mContentView.setVisibility(View.INVISIBLE);
    }

    public void release() {
        // Ends the presenter first, then has the adapter recycle its charts.
        mPresenter.onDestroy();
        mListAdapter.recycleCharts();
    }

    /**
     * Base for click listeners that need a symbol id fixed before the click; the value is read
     * only when onClick runs.
     */
    private abstract class SymbolClickListener implements View.OnClickListener {
        protected String mSymbolId;
        public void setSymbolId(String symbolId) {
            mSymbolId = symbolId;
        }
    }

    private void onSymbolUpdated(String symbolId) { }

    protected boolean hasContent(SensorMessageItem item) {
        // Reads the item's content flag directly; announcements use it to decide whether a long
        // press is accepted.
        return item.getSensorData().mHasContent;
    }

    /**
     * Alert items go to stock subscription or alert setting depending on isStockPurchase. Sensor
     * items go to sensor setting, and adviser or auto-trade types or their children go to the push
     * notification setting. Any other type does nothing.
     */
    protected void openItemSetting(PushMsgType type, SensorMessageItem item) {
        if (PushMsgType.SC_Alert == type) {
            if (item.isStockPurchase()) {
                openStockSubscription();
            } else {
                openAlertSetting(item);
            }
        } else if (PushMsgType.SC_Sensor == type) {
            openSensorSetting();
        } else if ((PushMsgType.SC_Investment_Adviser == type) || (PushMsgType.SC_Investment_Adviser.hasChild(type))) {
            openPushNotifySetting();
        } else if ((PushMsgType.SC_Auto_Trade == type) || (PushMsgType.SC_Auto_Trade.hasChild(type))) {
            openPushNotifySetting();
        }
    }

    protected boolean isItemEnabled(SensorMessageItem item) {
        return true;
    }

    protected boolean isCompact() {
        return false;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isSymbolClickEnabled() {
        return true;
    }

    /**
     * Sends a positional argument list, so the receiving view depends on this exact order. There
     * are seven entries normally, and an eighth, the raw condition subscribe id, is added only
     * when the condition lookup returns null. A symbol-info wrapper is added only when the item is
     * a SensorMessageViewModel with a non-null symbol info; otherwise that slot holds null.
     */
    private void openAlertSetting(SensorMessageItem item) {
        Cond cond = mModeHost.SymbolSvc().getSubscribeManager().getAlert(item.getSensorData().mCondSubscribeID);
        StockDetail stockDetail = null;
        if (item instanceof SensorMessageViewModel) {
            stockDetail = ((SensorMessageViewModel)item).getSymbolInfo();
        }

        List<Object> args = new ArrayList<>();
        args.add(true);
        args.add(cond);
        args.add(item.getSymbolId());
        args.add(item.getSensorData().mSymbolName);
        args.add(stockDetail == null ? null : new TradeSymbolInfo(stockDetail));
        args.add(true);
        args.add(false);
        if (cond == null) {
            args.add(item.getSensorData().mCondSubscribeID);
        }
        mModeHost.onModeWindowNotify(this, ModeAction.SC_AlertConditionSettingView, args, null);
    }

    /**
     * Two positional false flags; unlike the other mode notifications, this one passes this as the
     * final argument instead of null.
     */
    private void openStockSubscription() {
        List<Object> args = new ArrayList<>();
        args.add(false);
        args.add(false);
        mModeHost.onModeWindowNotify(this, ModeAction.OpenStockSubscriptionMode, args, this);
    }

    /**
     * An empty or null id sends null args rather than an empty list.
     */
    protected void openAlertMonitor(String symbolId) {
        List<Object> args = null;
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            args = new ArrayList<>();
            args.add(symbolId);
        }
        mModeHost.onModeWindowNotify(this, ModeAction.SC_AlertMonitorView, args, null);
    }

    private void openSensorSetting() {
        CommandBus.dispatchCommandId(CommandId.OPEN_SENSOR_SETTING);
    }

    private void openPushNotifySetting() {
        UrlCommand urlCmd = new UrlCommand(CommandId.PUSH_NOTIFY_SETTING);
        // The user object is a plain false flag carried with the command.
        urlCmd.mUserObj = false;
        CommandBus.dispatchCommand(urlCmd);
    }

    /**
     * Opens the symbol page on its alert feed, passing the presenter's symbol id group along with
     * the chosen id; openSymbolQuote differs only in picking the quote feed.
     */
    protected void openSymbolInfo(String symbolId) {
        UrlCommand urlCmd = new UrlCommand();
        urlCmd.mCmdID = CommandId.OPEN_ASSIST_SYMBOL_PAGE;
        urlCmd.mScheme = UrlScheme.DJCMD;
        urlCmd.putArg("SymbolID", symbolId);
        urlCmd.putArg("ModeID", SymbolInfoType.INFO.getName());
        urlCmd.putArg("SubModeID", SymbolFeedType.ALERT.getName());
        urlCmd.putArg("GroupSymbolIDs", mPresenter.getSymbolIds());
        CommandBus.dispatchCommand(urlCmd);
    }

    protected void openAnnouncement(SensorMessageItem item) {
        UrlCommand urlCmd = new UrlCommand();
        // The announcement page's command, with the message id and title as its push opens it.
        urlCmd.mCmdID = CommandId.OPEN_MESSAGE_ANNOUNCE;
        urlCmd.mScheme = UrlScheme.DJCMD;
        // The context and both argument keys are fixed strings that the announcement handler
        // reads.
        urlCmd.mCtx = "messageCenterAnnounce";
        urlCmd.putArg("messageCenterAnnounceMsgKey", item.getSensorData().mMsgid);
        urlCmd.putArg("messageCenterAnnounceMsgTitleKey", item.getSensorData().mDesc);
        CommandBus.dispatchCommand(urlCmd);
    }

    protected void openSymbolQuote(String symbolId) {
        UrlCommand urlCmd = new UrlCommand();
        urlCmd.mCmdID = CommandId.OPEN_ASSIST_SYMBOL_PAGE;
        urlCmd.mScheme = UrlScheme.DJCMD;
        urlCmd.putArg("SymbolID", symbolId);
        urlCmd.putArg("ModeID", SymbolInfoType.INFO.getName());
        urlCmd.putArg("SubModeID", SymbolFeedType.QUOTE.getName());
        urlCmd.putArg("GroupSymbolIDs", mPresenter.getSymbolIds());
        CommandBus.dispatchCommand(urlCmd);
    }

    /**
     * Forwards the type set, version and flag to the presenter, which owns the query.
     */
    public void queryMessages(PushMsgType[] types, String version, BsFlag flag) {
        mPresenter.onPushTypeChanged(types, version, flag);
    }
}

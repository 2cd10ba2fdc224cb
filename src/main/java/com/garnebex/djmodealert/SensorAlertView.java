/*
 * Builds and runs the sensor alert screen. It inflates the layout, wires the toolbar buttons, the
 * pull-to-refresh list and the no-data panel, and picks one of two adapters from the ALERT_UI_V2
 * config flag. Data comes through a SensorDataReceiver. In global mode that is the shared
 * SensorBadgeController instance; otherwise it is a receiver created for the current push message
 * type. clear() creates or reuses that receiver and registers listeners, showDetail() stops the
 * adapter, and hideDetail() tears everything down, leaving mHost and mAdapter null. Receiver
 * callbacks end in refreshAll(), which updates the refresh label, refreshes the adapter and
 * chooses between the list, the spinner and a hint panel.
 */
package com.garnebex.djmodealert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.alert.AlertItemView;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.PushQueryParams;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djcoreview.widget.ptrlistview.PullToRefreshBase;
import com.garnebex.djcoreview.widget.ptrlistview.PullToRefreshListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorAlertView implements

        AbsListView.OnScrollListener,
        AlertItemView,
        SubscribeUpdateListener ,
        PushMsgDataReceiver.Callback,
        PullToRefreshBase.OnRefreshListener<ListView>,
        AlertOptionPopupView2.WarningOptionCallback
{

    private static final Logger logger = LoggerFactory.getLogger(SensorAlertView.class);

    public interface CloseSearchListener
    {
        void onCloseSearch(SensorAlertView warningView);
    }

    protected CloseSearchListener mOnCloseSearchMode;
    public void setCloseSearchListener(CloseSearchListener listener)
    {
        mOnCloseSearchMode = listener;
    }

    private boolean mUiSearchMode = false;    // tell view to change title or position on search
    private Context mContext = null;
    private View mWarningView = null;

    private View mToolbarDock = null;
    private UIFontTextView mTitleTextView = null;
    private XIconButton mSidebarBtn = null;
    private XIconButton mSearchBtn = null;
    private XIconButton mOptionBtn = null;
    private XIconButton mBackBtn = null;

    private AlertOptionPopupView2 mWarningSettingView2 = null;
    private PopupView mSettingPopWindow = null;


    protected PullToRefreshListView mWarningListView = null;
    protected View mProgressBar = null;
    protected NoDataView mNoDataView = null;

    protected View mFilterLayout = null;
    protected TextView mFilterTextView = null;
    protected XIconButton mFilterCloseButton = null;

    protected BaseAlertAdapter mAdapter = null;
    /**
     * Both start empty rather than null. isEmpty() is called on them in several places, so
     * setSymbolAndKeyword must not be given null.
     */
    protected String mKeyword = "";
    protected String mSymbolID = "";

    /**
     * Stays null until clear() first runs. Outside global mode, setPushMsgType and hideDetail set
     * it back to null. Callbacks such as onSubscribed, onDataReset and onSunrise use it directly,
     * so they depend on clear() having run.
     */
    protected SensorDataReceiver mSensorDataHolder = null;

    protected ModeHost mHost = null;

    /**
     * Fixed at construction. In global mode the shared receiver is never released here, and
     * setPushMsgType returns without doing anything.
     */
    protected boolean mGlobalMode = false;
    protected PushMsgType mPushMsgType = PushMsgType.SC_ALL;

    /**
     * Set through setEnabled. It decides whether the empty state may offer the subscribe action
     * button (see checkNoSubscribeGuide and updateEmptyState).
     */
    protected boolean mEnableNoDataToAlertSetting = false;

    @Override
    public void setEnabled(boolean enable)
    {
        mEnableNoDataToAlertSetting = enable;
    }

    public SensorAlertView(Context context, boolean global, PushMsgType pushMsgType)
    {
        super();

        mContext = context;
        mGlobalMode = global;
        mPushMsgType = pushMsgType;

        // initView runs inside the constructor, so mAdapter already exists when setHost forwards
        // the host to it.
        initView();
    }

    public void setHost(ModeHost host)
    {
        mHost = host;
        // mAdapter is null after hideDetail, so setHost may only be called before teardown.
        mAdapter.setHost(host);
    }
    public void initView()
    {
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent. The caller attaches the result, which it gets through
        // getRootView().
        mWarningView = mInflater.inflate(R.layout.layout_alert_view, null);

        mToolbarDock = mWarningView.findViewById(R.id.id_alert_toolbar_dock);
        mSearchBtn = (XIconButton)mWarningView.findViewById(R.id.id_alert_btn_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSymbolSearch();
            }
        });

        mSidebarBtn = (XIconButton)mWarningView.findViewById(R.id.id_alert_menu_btn);
        mSidebarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSideBar();
            }
        });

        mTitleTextView = (UIFontTextView)mWarningView.findViewById(R.id.id_alert_txt_grouplistname);
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Needs mTitleTextView found above and mPushMsgType already set by the constructor.
        updateTitle();

        mBackBtn = (XIconButton)mWarningView.findViewById(R.id.id_alert_back_btn);

        mOptionBtn = (XIconButton)mWarningView.findViewById(R.id.id_alert_btn_option);
        mOptionBtn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPopWindow(mOptionBtn);
            }
        });

        mWarningListView = (PullToRefreshListView)mWarningView.findViewById(R.id.id_alert_list_view);
        // Only pull-from-start is enabled. Loading further data near the bottom is handled in
        // onScroll.
        mWarningListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mWarningListView.setOnScrollListener(this);
        mWarningListView.setOnRefreshListener(this);

        mProgressBar = mWarningView.findViewById(R.id.id_alert_list_progressbar_layout);
        mNoDataView = (NoDataView)mWarningView.findViewById(R.id.id_alert_list_nodata_view);
        mNoDataView.setHintTextAutoFit(false);
        mNoDataView.setHintTextMultipleLines(true);
        mNoDataView.setBackgroundId(R.drawable.bg_black);

        // The flag defaults to false, so the legacy adapter is used unless the config turns V2 on.
        if (AppConfig.getBooleanParameter("ALERT_UI_V2", false))
            mAdapter = new AlertListAdapter();
        else
            mAdapter = new LegacyAlertAdapter();
        mAdapter.setContext(mContext);

        mWarningListView.setAdapter(mAdapter);

        mFilterLayout = mWarningView.findViewById(R.id.id_alert_view_filter_layout);
        mFilterTextView = (TextView)mWarningView.findViewById(R.id.id_alert_view_filter_text_view);
        mFilterCloseButton = (XIconButton)mWarningView.findViewById(R.id.id_alert_view_filter_close_btn);
        mFilterCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyCloseSearchMode();
            }
        });
    }

    public void setToolbarVisible(boolean visibility)
    {
        if (mToolbarDock != null)
            mToolbarDock.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getRootView()
    {
        return mWarningView;
    }

    public void setRootVisibility(int visibility)
    {
        if (mWarningView != null)
            mWarningView.setVisibility(visibility);
    }

    protected void updateTitle()
    {
        // Other types take their name from PushMsgRegistry. Only SC_Sensor falls back to a
        // built-in string when that name is null or empty; any other type would show whatever the
        // registry returned.
        if (mPushMsgType == PushMsgType.SC_ALL)
        {
            mTitleTextView.setText(mContext.getString(R.string.ids_all_alert));
        }
        else
        {
            PushMsgRegistry registry = PushMsgRegistry.getInstance();
            String title = registry.getVisibleNameByCategory(mPushMsgType);
            if ((title == null || title.isEmpty()) && mPushMsgType == PushMsgType.SC_Sensor)
                title = mContext.getString(com.garnebex.djcore.R.string.string_sc_sensor_name);
            mTitleTextView.setText(title);
        }
    }

    private void notifyCloseSearchMode()
    {
        if (mOnCloseSearchMode != null)
            mOnCloseSearchMode.onCloseSearch(this);
    }

    private void applyKeywordFilter()
    {
        String keyword = mKeyword;

        // Outside search UI, the keyword goes into the filter bar above the list. In search UI it
        // replaces the title, and setSymbolAndKeyword restores the title through updateTitle when
        // the keyword becomes empty.
        if (!mUiSearchMode)
        {
            mFilterLayout.setVisibility(View.VISIBLE);
            mFilterTextView.setText(keyword);
        }
        else
            mTitleTextView.setText(keyword);
    }

    public void openSymbolSearch()
    {
        SearchParams param = new SearchParams();
        param.mModeID = "3";
        param.mTradeType = ProductType.None;
        mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, param);
    }

    public void showSettingPopWindow(View anchorView)
    {
        // A new popup and content view are built on every press of the option button. The field
        // keeps only the latest one, which is the one dismissSettingPopWindow closes.
        mSettingPopWindow = new PopupView(mContext);

        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWarningSettingView2 = (AlertOptionPopupView2)mInflater.inflate(R.layout.layout_alert_option_popup_view_2, null);
        mWarningSettingView2.setWarningSettingViewCallback(this);

        mSettingPopWindow.setContentView(mWarningSettingView2);
        mSettingPopWindow.setOutsideTouchable(false);
        mSettingPopWindow.setAnimationStyle(2);
        mSettingPopWindow.show(anchorView, true, PopupView.PopupAlignment.ALIGN_CENTER);
    }

    private void dismissSettingPopWindow()
    {
        if (mSettingPopWindow != null)
            mSettingPopWindow.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Pulling down only freezes the holder's data. The pull indicator is finished later by
        // refreshAll or by onHistUpdate.
        if (mSensorDataHolder != null)
            mSensorDataHolder.freezeData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (mAdapter == null)
            return;

        if (mSensorDataHolder == null)
            return;

        // Once the first visible row is past the top, incoming data is frozen so rows do not move
        // under the user. Scrolling back to row 0 unfreezes it and redraws once, and only if it
        // was frozen.
        if (firstVisibleItem > 0)
            mSensorDataHolder.setFreezeData(true);
        else if (mSensorDataHolder.isFreezeData())
        {
            mSensorDataHolder.setFreezeData(false);
            mAdapter.notifyDataSetChanged();
        }

        long remain = mSensorDataHolder.getRemainServerCount();
        // Loads more when the server still has data and the viewport is within three screens of
        // the end. For example, firstVisible 10, visible 5 and total 24 give 10 + 15 = 25 ≥ 24, so
        // reloadLatest is called; with total 40 it is not.
        if (remain > 0 && (firstVisibleItem + visibleItemCount * 3) >= totalItemCount)
            mSensorDataHolder.reloadLatest();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch(scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                onScrollIdle();
                break;

        }
    }

    protected void updateRefreshTime()
    {
        // Minute-precision timestamp in the device's default locale and time zone, appended to the
        // last-pull label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String labels = mContext.getString(R.string.pull_to_refresh_from_bottom_last_pull_time) + formatter.format(new Date());
        mWarningListView.getLoadingLayoutProxy().setLastUpdatedLabel(labels);
        // The pull is completed only if the list is actually in the REFRESHING state.
        if(mWarningListView.getState().equals(PullToRefreshBase.State.REFRESHING))
            mWarningListView.onRefreshComplete();
    }

    public void showSubscribeHint(String msg)
    {
        mNoDataView.setHintImg(R.drawable.icon_warning_no_subscribe);
        mNoDataView.setHintImgVisible(true);
        mNoDataView.setHintText(msg);

        mNoDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void showNoMsgHint(String msg)
    {
        mNoDataView.setHintImg(R.drawable.icon_warning_no_msg);
        mNoDataView.setHintImgVisible(true);
        mNoDataView.setHintText(msg);

        mNoDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);

        // For the radar type, the text and image passed in are overwritten right after being set.
        if (mPushMsgType == PushMsgType.SC_Radar)
        {
            mNoDataView.setHintText(R.string.string_sensor_no_trigger_radar);
            mNoDataView.setHintImg(R.drawable.icon_warning_no_subscribe);
        }
    }

    public void showNoSearchResult(String msg)
    {
        mNoDataView.setHintImg(R.drawable.icon_warning_no_search_result);
        mNoDataView.setHintImgVisible(true);
        mNoDataView.setHintText(msg);

        mNoDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void showList()
    {
        mNoDataView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mWarningListView.setVisibility(View.VISIBLE);
    }

    protected void requestSensorData()
    {
        // A symbol ID takes precedence over the keyword. When both are empty, subscribeToken
        // receives the empty keyword.
        if (!mSymbolID.isEmpty())
            mSensorDataHolder.subscribeSymbol(mSymbolID);
        else
            mSensorDataHolder.subscribeToken(mKeyword);
    }

    public void setPushMsgType(PushMsgType pushMsgType)
    {
        if (mGlobalMode)
            return;
        if (mPushMsgType == pushMsgType)
            return;

        // Outside global mode, the old receiver is released so that clear() builds a new one for
        // the new type. The adapter is detached and redrawn first, so it does not read data from
        // the released holder.
        mPushMsgType = pushMsgType;

        if (!mGlobalMode)
        {
            if (mSensorDataHolder != null)
            {
                mSensorDataHolder.release();
                mSensorDataHolder = null;
            }
        }

        mAdapter.setSensorDataHolder((SensorDataReceiver)null);
        mAdapter.notifyDataSetChanged();

        updateTitle();
        clear();
    }

    public void setSymbolAndKeyword(String symbolID, String keyword)
    {
        mSymbolID = symbolID;
        mKeyword = keyword;

        // A keyword shows the filter. With no keyword, the filter bar is hidden in normal UI, or
        // the title is restored in search UI.
        if (!mKeyword.isEmpty())
            applyKeywordFilter();
        else if (!mUiSearchMode)
            mFilterLayout.setVisibility(View.GONE);
        else
            updateTitle();

        // With no receiver yet, nothing is requested here; clear() calls requestSensorData itself
        // later. A reload follows only if the receiver has already been started.
        if (mSensorDataHolder != null)
        {
            requestSensorData();
            if (mSensorDataHolder.isStarted())
                mSensorDataHolder.reloadLatest();
        }
    }

    @Override
    public void hideDetail()
    {
        if (!mGlobalMode)
        {
            if (mSensorDataHolder != null)
            {
                mSensorDataHolder.release();
                mSensorDataHolder = null;
            }
        }
        // mHost is used here before it is set to null. After this method, mHost and mAdapter are
        // null, so clear(), setHost and the callbacks that use them must not run on this instance
        // again.
        mHost.SymbolSvc().getSubscribeManager().removeListener(this);

        mOnCloseSearchMode = null;
        mHost = null;

        if (mAdapter != null)
        {
            mAdapter.release();
            mAdapter = null;
        }

        if (mWarningListView != null)
        {
            mWarningListView.setAdapter(null);
            mWarningListView.setOnScrollListener(null);
            mWarningListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener)null);
            mWarningListView.removeAllViews();
        }

        ViewUtils.recycle(mSearchBtn);
        ViewUtils.recycle(mSidebarBtn);
        ViewUtils.recycle((View)mTitleTextView);
        ViewUtils.recycle(mOptionBtn);
        ViewUtils.recycle(mFilterCloseButton);
    }

    @Override
    public void clear()
    {
        // clear() is the screen's start step: it starts the adapter and, on first use, creates the
        // receiver and attaches it.
        if (mAdapter != null)
            mAdapter.onStart();

        if (mSensorDataHolder == null)
        {
            // Global mode takes the shared instance and reloads it right away. Other modes build a
            // receiver from mHost, so setHost must have been called first.
            if (mGlobalMode)
            {
                mSensorDataHolder = SensorBadgeController.getInstance();
                if (mSensorDataHolder != null)
                    mSensorDataHolder.reloadLatest();
            }
            else
                mSensorDataHolder = new SensorDataReceiver(mHost.SymbolSvc(), mPushMsgType);

            if (mSensorDataHolder != null)
                mSensorDataHolder.addCallback(this);

            // The adapter is set on the list again so the list picks up the adapter's new data
            // holder.
            mAdapter.setSensorDataHolder(mSensorDataHolder);
            mWarningListView.setAdapter(mAdapter);
        }

        // Only a per-type receiver is started here; the shared global instance is not.
        if (!mGlobalMode)
            mSensorDataHolder.start();

        // Without an underlying receiver, a subscription is requested. If one already exists,
        // global mode only freezes the current data.
        if(mSensorDataHolder.getReceiver()==null)
            requestSensorData();
        else
        if(mGlobalMode)
            mSensorDataHolder.freezeData();

        // Badge updates are turned off while this screen is active; showDetail turns them back on.
        if (mGlobalMode && SensorBadgeController.getInstance()!=null)
            SensorBadgeController.getInstance().setEnableUpdateBadge(false);

        if (!mGlobalMode)
            mSensorDataHolder.reloadLatest();

        refreshContent();

        mHost.SymbolSvc().getSubscribeManager().addListener(this);

        updateEmptyState();
    }

    @Override
    public void showDetail()
    {
        // This is the pause counterpart of clear(): it stops the adapter, re-enables badges and
        // closes any open popups.
        if (mAdapter != null)
            mAdapter.onStop();

        if (mGlobalMode && SensorBadgeController.getInstance()!=null)
            SensorBadgeController.getInstance().setEnableUpdateBadge(true);

        dismissSettingPopWindow();
        PopupTracker.dismissAll();
    }

    public void notifyAdapterChanged()
    {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private void onScrollIdle()
    {

    }

    protected void updateEmptyState()
    {
        // SC_Sensor with no extracted fields shows the subscribe hint before any row count is
        // checked.
        if (mPushMsgType == PushMsgType.SC_Sensor)
        {
            Object[] symbols = mHost.SymbolSvc().extractFields(PushMsgType.SC_Sensor);
            if (symbols == null || symbols.length <= 0)
            {
                showSubscribeHint(mContext.getString(R.string.string_sensor_no_subscribe));
                return;
            }
        }

        // Rows present shows the list. No rows but data already updated shows a hint. No rows and
        // no update yet shows the spinner.
        if (mAdapter.getCount() > 0)
            showList();
        else
        {
            if (mSensorDataHolder.isDataUpdated())
            {
                mProgressBar.setVisibility(View.INVISIBLE);

                if (mKeyword != null && !mKeyword.isEmpty())
                    showNoSearchResult(mContext.getString(R.string.string_sensor_no_search_result));
                else
                {
                    // When this shows the subscribe guide, the no-message hint must not overwrite
                    // it, so the method returns.
                    if (checkNoSubscribeGuide())
                    {
                        return;
                    }

                    showNoMsgHint(mContext.getString(R.string.string_sensor_no_trigger));
                    // The action button is only considered when a symbol is set and the
                    // no-data-to-setting option is enabled.
                    if (!mSymbolID.isEmpty() && mEnableNoDataToAlertSetting)
                    {
                        if (mHost.SymbolSvc().getSubscribeManager().isSubscribed(mSymbolID))
                        {
                            setActionButtonVisible(false);
                        }
                        else
                            setActionButtonVisible(true);
                    }
                }
            }
            else
                mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    protected void setActionButtonVisible(boolean visible)
    {
        if(visible)
        {
            // A new click listener replaces the previous one each time the button is shown.
            XButton button = mNoDataView.getActionButton();
            ViewUtils.setBackgroundRes(mContext, button, R.drawable.alert_setting_submit_button_bg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List list = null;

                    boolean halted = false;
                    // halted becomes true only when a symbol key and its detail exist and the
                    // detail reports hasMarketType(). In that case list holds five entries: the
                    // Boolean, a null, the symbol ID, the stock name and a TradeSymbolInfo.
                    // Otherwise list stays null.
                    if (!mSymbolID.isEmpty())
                    {
                        SymbolKey symbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
                        if (symbolKey != null)
                        {
                            StockDetail stockDetail = symbolKey.getStockDetail();
                            if (stockDetail != null && stockDetail.hasMarketType())
                            {
                                halted = true;
                            }

                            if (halted)
                            {
                                list = new ArrayList();
                                list.add(Boolean.valueOf(halted));
                                list.add(null);
                                list.add(mSymbolID);
                                list.add(stockDetail.getName());

                                list.add(new TradeSymbolInfo(stockDetail));
                            }

                            // The detail is handed back and the key released even when the stock
                            // is not halted. In that case stockDetail may be null.
                            mHost.SymbolSvc().addResult(stockDetail);
                            mHost.SymbolSvc().releaseSymbolKey(symbolKey);
                        }
                    }
                    // The host is notified even when the symbol is empty or no key is found; in
                    // that case list is null.
                    mHost.onModeWindowNotify(SensorAlertView.this, ModeAction.SC_AlertConditionSettingView, list, null);
                }
            });
            mNoDataView.setButtonText(mContext.getResources().getString(R.string.alert_new_alert_subscribe_action_text));
            mNoDataView.setButtonVisible(true);
        }
        else
            mNoDataView.setButtonVisible(false);

    }
    /**
     * Returns true only when the option is enabled and mSymbolID is not subscribed, after showing
     * the action button and the subscribe hint. isSubscribed is called even when mSymbolID is
     * empty.
     */
    protected boolean checkNoSubscribeGuide()
    {
        if (mEnableNoDataToAlertSetting)
        {
            if (!mHost.SymbolSvc().getSubscribeManager().isSubscribed(mSymbolID))
            {
                setActionButtonVisible(true);
                showSubscribeHint(mContext.getString(R.string.string_sensor_no_alert_user_subscribe));
                return true;
            }
            else
                setActionButtonVisible(false);

        }
       return false;
    }

    @Override
    public void onDataUpdate(PushMsgInfo pushMsgInfo)
    {
        refreshAll();
    }

    @Override
    public void onHistUpdate(PushMsgDataList pushMsgDataList)
    {
        // An empty history batch with a positive count and a matching data key is handled by size.
        // A count of 30 suspends the receiver for 30, while 80 clears the data and reloads. A
        // count of 0 only finishes the pull.
        if (pushMsgDataList.size() <= 0)
        {
            PushQueryParams param = (PushQueryParams)pushMsgDataList.mDataInfo;
            if (param.mCount > 0)
            {
                if (param.mDataKey == mSensorDataHolder.getReceiver().getDataKey())
                {
                    if (param.mCount <= 50)
                    {
                        mSensorDataHolder.getReceiver().setSuspendedFor(true, param.mCount);
                    }
                    else
                    {
                        mSensorDataHolder.clearData();
                        mAdapter.notifyDataSetChanged();
                        mSensorDataHolder.reloadLatest();
                    }
                }
            }
            else
                mWarningListView.onRefreshComplete();
        }
        // Runs for every batch, empty or not, so the label, the rows and the empty state stay in
        // step.
        refreshAll();
    }

    @Override
    public void onSubscribed()
    {
        refreshAll();
        mSensorDataHolder.reloadLatest();
    }

    @Override
    public void onDataReset()
    {
        mSensorDataHolder.setFreezeData(false);
        refreshAll();
    }

    @Override
    public void onSunrise()
    {
        logger.info("onSensorSunrise()");
        notifyCloseSearchMode();

        // nextInt(60) gives 0 to 59, so the reload runs that many seconds later. The runnable
        // checks for null because the holder may be released before it fires.
        int interval = new Random().nextInt(60);
        if (interval < 0)
            interval = 1;

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSensorDataHolder != null)
                    mSensorDataHolder.reloadLatest();
            }
        }, interval * 1000);

        // The holder must be set here. The no-message hint is shown right away if the server has
        // nothing more to send.
        if (mSensorDataHolder.hasRemainServerData() == false)
            showNoMsgHint(mContext.getString(R.string.string_sensor_no_trigger));
    }

    /**
     * The label is updated and any pull completed first, then the rows are refreshed, then the
     * empty state is chosen from the new count, and finally the pull is completed.
     */
    protected void refreshAll()
    {
        updateRefreshTime();
        mAdapter.refresh();
        updateEmptyState();
        mWarningListView.onRefreshComplete();
    }

    public void scrollToTop()
    {
        if (mWarningListView != null)
        {
            // Selection is set on the inner ListView, since the pull-to-refresh wrapper only hosts
            // it.
            ListView listView = mWarningListView.getRefreshableView();
            listView.setSelection(0);
        }
    }

    protected void setSidebarVisible(boolean visible)
    {
        if (mSidebarBtn != null)
        {
            // INVISIBLE keeps the button's space in the toolbar, so the title does not shift.
            if (visible)
                mSidebarBtn.setVisibility(View.VISIBLE);
            else
                mSidebarBtn.setVisibility(View.INVISIBLE);
        }
    }

    protected void openSideBar()
    {
        mHost.onModeWindowNotify(this, ModeAction.SideBar, null, null);
    }

    @Override
    public void onPushSettingClick()
    {
        // Each popup option closes the popup before asking the host to open its screen.
        dismissSettingPopWindow();
        mHost.onModeWindowNotify(this, ModeAction.PushNotifySetting, null, null);
    }

    @Override
    public void onSensorSettingClick()
    {
        dismissSettingPopWindow();
        mHost.onModeWindowNotify(this, ModeAction.SC_SensorSettingWebView, null, null);
    }

    @Override
    public void onAlertSettingClick()
    {
        dismissSettingPopWindow();
        mHost.onModeWindowNotify(this, ModeAction.SC_AlertMonitorView, null, null);
    }

    @Override
    public void refreshContent()
    {
        // Posted to the main thread, so focus is requested after the current work finishes.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mWarningListView != null)
                    mWarningListView.requestFocus();
            }
        });

    }

    @Override
    public void onSyncSubscribeUpdate()
    {
        updateEmptyState();
    }

    @Override
    public void onSubscribeUpdate(DataEvent dataEvent)
    {
        updateEmptyState();
    }

    public void onConnectionStateChanged(Object owner, String sid, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo)
    {
        // Only connection changes for the XQ trade system's SID matter here.
        if (!sid.equals(TradeSystem.XQ.getSID()))
            return;

        switch(status)
        {
            // Both continued-connection states share one block: stored data is cleared, a reload
            // starts, and the list is redrawn. All other states are ignored.
            case Connected_Continued_FAIL:
            case Connected_Continued_OK:
            {
                if (mSensorDataHolder != null)
                {
                    mSensorDataHolder.clearData();
                    mSensorDataHolder.reloadLatest();
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
            break;
        }
    }
}

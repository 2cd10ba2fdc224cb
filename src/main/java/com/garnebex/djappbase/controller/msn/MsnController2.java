/*
 * Connects the message list view, MsnController, to incoming push data and to the page host that
 * opens other screens. The constructor creates the view and registers it with
 * GcmNotificationManager. startListening creates the MsnDataReceiver and must run before
 * attachPageHost, which starts it. Incoming messages reach the view through onMsnData unless
 * paused. Row clicks come back through the OnMsnItemClickListener methods, which build the
 * arguments, may switch the active trade account, and post a notification to the host on the main
 * thread. release stops the receiver, destroys the view and drops the references.
 */
package com.garnebex.djappbase.controller.msn;

import android.content.Context;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.GcmNotificationManager;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.count.OrderRecord;
import com.garnebex.djcoretrade.dataagent.count.OrderReportRecord;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;

public class MsnController2 implements MsnController.OnMsnItemClickListener, MsnDataReceiver.MsnSensorListener
{
    protected MsnController mMatchReportView;
    protected ModePageListener mIPageContainerHost;
    protected Context mContext;
    protected MsnDataReceiver mMsnDataReceiver;
    protected DataManager mSymbolService;

    /**
     * Must stay non-null, because onMsnData unboxes it; while true, incoming messages are dropped.
     */
    private Boolean mPauseMsn = false;

    public MsnController2(Context context, DataManager symbolService)
    {
        mContext = context;
        mSymbolService = symbolService;

        // The view exists from construction on, so getMatchReportView returns it even before
        // startListening runs.
        mMatchReportView = new MsnController(mContext);
        GcmNotificationManager.getInstance(context).setMatchReportView(mMatchReportView);
    }

    /**
     * Creates the receiver and makes this object its listener. attachPageHost uses the receiver,
     * so this call must come first.
     */
    public void startListening()
    {
        mMsnDataReceiver = new MsnDataReceiver(mSymbolService);
        mMsnDataReceiver.setOnMsnSensorReceiveListener(this);
    }

    public void attachPageHost(ModePageListener host)
    {
        mIPageContainerHost = host;
        mMatchReportView.setOnMsnItemClickListener(this);
        // Receiving starts only once the host and the click listener are in place.
        mMsnDataReceiver.startReceiving();
    }

    public MsnController getMatchReportView()
    {
        return mMatchReportView;
    }

    /**
     * Stops the receiver first, which drops its listener, so no further messages reach the view as
     * it is destroyed. Afterwards the view, receiver and host are null until a new controller is
     * made.
     */
    public void release()
    {
        mContext = null;
        mSymbolService = null;
        mPauseMsn = false;
        if (mMsnDataReceiver != null)
        {
            mMsnDataReceiver.stopReceiving();
            mMsnDataReceiver = null;
        }

        if (mMatchReportView != null){
            mMatchReportView.destroy();
            mMatchReportView = null;
        }

        mIPageContainerHost = null;
        GcmNotificationManager.getInstance(mContext).setMatchReportView(null);
    }

    @Override
    public void onPushClick(final PushMsgInfo info)
    {
        // The list carries the push info first and, for news-type conditions, an "OpenNewsContent"
        // pair second. The host is checked inside the posted task because release may clear it
        // before the task runs.
        final ArrayList<Object> list = new ArrayList<Object>();
        list.add(info);
        if (hasNewsCondition(info)) {
            list.add(buildNewsContent((SensorPushMsg) info));
        }
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mIPageContainerHost != null) {
                    mIPageContainerHost.onModeWindowNotify(this, ModeAction.PushMsgAction, list, null);
                }
            }
        });
    }

    // conditions of type "4" also open the related news content
    private boolean hasNewsCondition(PushMsgInfo info) {
        if (!(info instanceof SensorPushMsg)) {
            return false;
        }
        SensorPushMsg sensorInfo = (SensorPushMsg)info;
        // The condition is looked up by the message's condition id; an unknown id yields false.
        AlertCondition condition = SymbolDataManager.getInstance().getAlertConditionSvc().getCondition(sensorInfo.mCondID);
        return condition != null && "4".equals(condition.TypeID);
    }

    /**
     * Copies the trigger time, guid, provider and sequence number into a NewsItem and pairs it
     * with the "OpenNewsContent" key for the host.
     */
    private Object buildNewsContent(final SensorPushMsg sensorInfo){
        NewsItem newsItem = new NewsItem();
        newsItem.mDate = sensorInfo.mTriggerTime;
        newsItem.mGuID = sensorInfo.mGuID;
        newsItem.mProvider = sensorInfo.mProvider;
        newsItem.mSeqNo = sensorInfo.mSeqNo;
        return new Pair2<Object, Object>("OpenNewsContent", newsItem);
    }

    @Override
    public void onMatchClick(final OrderRecord record)
    {
        // Builds Match-mode trade parameters from the record's account id, row key and product
        // type. The account matching the row key becomes active before the page opens; if none
        // matches, the active account is left unchanged.
        int aid = record.getAidRid();

        final TradeParams order = new TradeParams();
        order.mTradeMode = TradeParams.TradeMode.Match;
        order.mAID = aid;
        order.mAidRowKey = record.getAidRowKey();
        order.mResetToPlace = false;
        order.mTradeType = toTradeType(record.getTT(), record.getSymbolID2());
        TradeAccount aidRowKey = findSymbolInfo(record.getAidRowKey());
        if (aidRowKey != null) {
            ActiveAccountManager.setActiveAccount(aidRowKey);
        }
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mIPageContainerHost != null){
                    mIPageContainerHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, order);
                }
            }
        });
    }

    /**
     * Maps the trade product type onto the core product type. Futures and options use their M
     * variants only when a second symbol id is present, and any unlisted value ends at None.
     */
    private com.garnebex.djcore.data.trade.ProductType toTradeType(ProductType productType, String symbolID2)
    {
        switch (productType)
        {
            case None:
                return com.garnebex.djcore.data.trade.ProductType.None;
            case STK_NORMAL:
            case STK_ODD:
                return com.garnebex.djcore.data.trade.ProductType.Stock;

            case STK_AFTER:
            case STK_EMG:
            case STK_EMG_ODD:
                return com.garnebex.djcore.data.trade.ProductType.EmgStock;
            case F_FUTURE:
                // For example, F_FUTURE with a null or empty symbolID2 gives Future, while "XYZ"
                // gives FutureM.
                return DjHelper.isNullOrEmpty(symbolID2) ? com.garnebex.djcore.data.trade.ProductType.Future : com.garnebex.djcore.data.trade.ProductType.FutureM;
            case F_OPTION:
                return DjHelper.isNullOrEmpty(symbolID2) ? com.garnebex.djcore.data.trade.ProductType.Option : com.garnebex.djcore.data.trade.ProductType.OptionM;
            case SUB_HK:
            case SUB_JP:
            case SUB_US:
            case SUB_SHHK:
            case SUB_SZHK:
                return com.garnebex.djcore.data.trade.ProductType.Oversea;
        }
        return com.garnebex.djcore.data.trade.ProductType.None;
    }

    /**
     * Follows the same steps as onMatchClick, but in Order mode and from an OrderReportRecord.
     */
    @Override
    public void onOrderClick(final OrderReportRecord record)
    {
        int aid = record.getAidRid();
        final TradeParams order = new TradeParams();
        order.mTradeMode = TradeParams.TradeMode.Order;
        order.mAID = aid;
        order.mAidRowKey = record.getAidRowKey();
        order.mResetToPlace = false;
        order.mTradeType = toTradeType(record.getTT(), record.getSymbolID2());
        TradeAccount aidRowKey = findSymbolInfo(record.getAidRowKey());
        if (aidRowKey != null) {
            ActiveAccountManager.setActiveAccount(aidRowKey);
        }
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mIPageContainerHost != null) {
                    mIPageContainerHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, order);
                }
            }
        });
    }


    /**
     * Searches the current login's accounts first, then each login's accounts in turn. It returns
     * the first account whose row key matches, ignoring case, or null if none does.
     */
    private TradeAccount findSymbolInfo(String aidRowKey)
    {
        UserAccountData currentLogin = TradeAuthManager.getInstance2().findUIDAccountByParam(TradeAuthManager.getInstance2().getCurrentLogin());

        TradeAccount ret = null;
        ret = findSymbolInIndex(currentLogin, aidRowKey);

        if (ret != null) {
            return ret;
        }
        for (LoginInfo loginInfo : TradeAuthManager.getInstance2().getAllLogins()) {
            ret = findSymbolInIndex(TradeAuthManager.getInstance2().findUIDAccountByParam(loginInfo), aidRowKey);
            if (ret != null) {
                return ret;
            }
        }
        return null;


    }

    /**
     * A null user, null account list or empty account list yields null without looping.
     */
    private TradeAccount findSymbolInIndex(UserAccountData data, String aidRowKey){
        if (data == null || data.getAccounts() == null || data.getAccounts().isEmpty()){
            return null;
        }
        for (TradeAccount account : data.getAccounts()) {
            if (account.getRowKey().equalsIgnoreCase(aidRowKey)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public void onMsnData(PushMsgInfo pushMsgInfo)
    {
        // Paused messages are discarded, not queued, so they do not appear after
        // setPauseMsn(false).
        if(!mPauseMsn)
            mMatchReportView.onPushData(pushMsgInfo);
    }

    /**
     * The receiver calls this when its data is reset, passing SC_Sensor; strategy messages of that
     * type are then cleared from the view.
     */
    @Override
    public void onOrderClick(PushMsgType type)
    {
        mMatchReportView.clearStrategyMessages(type);
    }

    public void setPauseMsn(Boolean pause){
        mPauseMsn = pause;
    }
}

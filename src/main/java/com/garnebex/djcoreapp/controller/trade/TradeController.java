package com.garnebex.djcoreapp.controller.trade;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.account.AccountGroup;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;
import com.garnebex.djcoretrade.callback.StateNotifier.StateListener;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.count.CountListener;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoreview.trade.Releasable;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.widget.button.BadgeButton;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class TradeController extends FrameLayout implements EventBus.EventListener
        , TradeScreenHost, MatchReportListener, StateListener , CountListener, StatusListener, ViewAttachListener, Releasable {

    protected View mBackButton;

    protected Context mContext;

    protected Activity mActivity = null;

    protected com.garnebex.djcore.theme.ThemeManager mUITheme = com.garnebex.djcore.theme.ThemeManager.getInstance();

    public TradeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    protected com.garnebex.djcore.data.uiconfig.ColorPair mSelectTextColor;
    protected com.garnebex.djcore.data.uiconfig.ColorPair mUnSelectTextColor;

    protected FrameLayout mTradeSubScreen = null;

    protected boolean mInitCallback = false;

    @Override
    public void setIgnoreMatchCount(boolean ignore) {
        mIngoreMatchCount = ignore;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 把所有登入成功的帳號都註冊查詢電文, 用於列帳Item計數
     */
    protected void refreshAccounts(){
        String rTSID = "";

        // Also stores the service in mTradeManagerSvc, which getUnReadMatchCount needs; until this
        // runs, the badge count stays 0.
        mTradeManagerSvc = DataAgentFactory.getTradeManager(rTSID);
        List<String> listTsidArr = mTradeManagerSvc.getTSIDList();

        //查詢數量
        for ( String tsid: listTsidArr ) {
            ArrayList<UserAccountData> groups = mTradeManagerSvc.getAccounts( tsid );
            for ( AccountGroup ag: groups ) {
                for ( TradeAccount ta: ag.getAccounts() ) {
                    mTradeManagerSvc.getMatchCountApi().subscribe( this , tsid ,
                            String.valueOf( ta.getAccKey() ) , ProductType.ALL );
                }
            }
        }
    }

    @Override
    public void showScreen(int screenId) {
        switchScreen(screenId);
    }

    @Override
    public void setActiveAccount(TradeAccount account) {
        // Stored even when null; activateChildController later passes this value to the child
        // controller.
        mActiveAccount = account;

        if (mActiveAccount != null) {
            if (mActiveAccount != null) {
                String strdisp = mActiveAccount.getDisplayAID();
                logger.debug("{}, setActiveAccount, activeAccount.disp={}", "TradeController", strdisp);
            }
        }
    }

    @Override
    public void setActiveTradeType(com.garnebex.djcore.data.trade.ProductType tradeType) {
        // no need to implements here
    }

    @Override
    public TradeAccount getActiveAccount() {
        return mActiveAccount;
    }

    private SparseArray<ScreenHolder> mScreens = new SparseArray<ScreenHolder>();
    private int mCurScreenMode = 0;
    private TradeScreenController mCurChildController;

    protected int[] buttons = {};
    private SparseArray<Integer> mMapButtonIdToScreen = new SparseArray<Integer>();

    private boolean mIsVisible = false;

    private int mToolbarID = AppResources.IdRes.id_trade_toolbar_dock;

    @Override
    public void onAccountAdded(Object sender, String tradeServerId, String accountId) {
        this.refreshAccounts();
        this.updateMatchBadge();
    }

    @Override
    public void onAccountRemoved(Object sender, String accountId, String tradeServerId) {
        this.updateActiveAccount( tradeServerId,accountId);
    }

    private void updateActiveAccount( String tradeServerId,String mActiveAccountID){
        // Whenever the active account is set here, it is the first account of the first group of
        // the first server that has any groups, not one looked up by accountId.
        TradeManagerService tradeSvcAg = DataAgentFactory.getTradeManager(null);
        List<String> tsids = tradeSvcAg.getTSIDList();
        // The account id is checked against the list of server ids; if it is not there, the active
        // account is cleared.
        if (tsids.contains(mActiveAccountID)) {
            for (String tsid : tsids) {
                ArrayList<UserAccountData> accountGroups = tradeSvcAg.getAccounts(tsid);

                if (accountGroups != null && accountGroups.size() > 0) {
                    AccountGroup curAccGroup = (AccountGroup) accountGroups.get(0);
                    mActiveAccount = curAccGroup.getAccounts().get(0);

                    return;
                }
            }
        }
        mActiveAccount = null;
    }

    private void switchScreen(int screenId) {
        // Screen ids start at 0, so calling this with 0 before any switch returns at once without
        // building a screen.
        int oldScreen = mCurScreenMode;
        if(oldScreen ==  screenId) {
            return;
        }
        // The old screen is hidden and stopped before the new one is shown, so only one child
        // controller runs at a time.
        hideChildController(mCurScreenMode);

        showChildController(screenId);

        // While the container is hidden, the new screen is only made visible; setVisible(true)
        // starts it later.
        if (mIsVisible) {
            activateChildController(screenId);
        }

        // set current child controller
        ScreenHolder screenHolder = mScreens.get(screenId);
        if (screenHolder != null) {
            mCurChildController = screenHolder.getController();
        }


        // 更新 screen id
        mCurScreenMode = screenId;

        // Button selection and text colour are recomputed for every mapped button, so exactly the
        // buttons mapped to screenId end up selected.
        for(int i=0;i<mMapButtonIdToScreen.size();i++) {
            int id = mMapButtonIdToScreen.keyAt(i);
            int screen = this.getScreenForButton(id);
            Button bt;
            // the match query screen's button is wrapped in a BadgeButton
            if(screen == 3) {
                bt = (Button) this.getBadgeButton(id).getContentView();
            } else {
                bt = (Button) this.findViewById(id);
            }

            if(bt != null) {
                boolean sel = (screen == screenId);
                bt.setSelected(sel);
                bt.setTextColor((sel?mSelectTextColor:mUnSelectTextColor).foreground);
            }
        }
    }

    private int getScreenForButton(int btnId) {
        Integer val = mMapButtonIdToScreen.get(btnId);
        // Buttons with no mapping count as screen 0.
        if(val == null) return 0;
        return val.intValue();
    }

    private class ScreenHolder {
        private int m_layoutID;
        private Context m_context;
        private TradeScreenController m_view;

        public TradeScreenController getController() {
            // The controller is inflated lazily on first use and then reused, so its state
            // survives screen switches.
            if (m_view == null) {
                LayoutInflater inflater = (LayoutInflater) m_context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                m_view = (TradeScreenController) inflater.inflate(m_layoutID, null);
            }
            return m_view;
        }
    }

    @Override
    public void onAttach2(ViewGroup view) {
        if (view == null) {
            return;
        }
        // A view has only one parent, so it is detached from any current parent before being added
        // full screen.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mFullScreenHolder.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDetach2(ViewGroup view) {
        mFullScreenHolder.removeView(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public com.garnebex.djcoreview.widget.button.BadgeButton getBadgeButton(int id) {
        return (com.garnebex.djcoreview.widget.button.BadgeButton) this.findViewById(id);
    }

    public void setVisible(boolean isVisible) {
        // mIsVisible is updated only after the show or hide step, so switchScreen calls made
        // during that step still see the old value.
        if (isVisible) {
            showScreen();
        } else {
            hideScreen();
        }

        mIsVisible = isVisible;
    }

    protected DataProvider mIAppServiceHost = null;

    protected com.garnebex.djcore.mode.ModeWindowListener mIModeWindowNotify = null;

    private TradeAccount mActiveAccount = null;

    protected FrameLayout mFullScreenHolder = null;

    protected FrameLayout mKeyboardLayout = null;

    /**
     * 用於 AutoSuggestionEdittextControl
     */
    protected FrameLayout mAutoSuggestionEdittextControlLayout = null;

    /**
     * 用於 manage account window
     */
    protected FrameLayout mManageAccountHolder = null;

    private void showScreen() {
        // The data type is unpaused before the current child is started.
        mIAppServiceHost.getDataType().setPaused(false);

        activateChildController(mCurScreenMode);
    }

    private void hideScreen() {
        ScreenHolder screenHolder = mScreens.get(mCurScreenMode);
        if (screenHolder != null) {
            TradeScreenController controller = screenHolder.getController();
            controller.stop();
        }
    }

    /**
     * 設定當前的 child controller，使他出現在畫面上
     */
    private void showChildController(int screenId) {
        ScreenHolder screenHolder = mScreens.get(screenId);
        if (screenHolder != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            TradeScreenController controller = screenHolder.getController();
            // create() runs on every show, not only the first, and the view is re-parented only
            // when it is not already under mTradeSubScreen.
            controller.create();
            if (controller.getParent() != mTradeSubScreen) {
                if(controller.getParent() != null) {
                    ((ViewGroup)controller.getParent()).removeView(controller);
                }
                mTradeSubScreen.addView(controller, params);
                mTradeSubScreen.requestLayout();
            }

            logger.debug("set ChildController Visible "+controller);
            controller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定並回傳當前的 child controller，並啟動他
     */
    private TradeScreenController activateChildController(int screenId) {
        ScreenHolder screenHolder = mScreens.get(screenId);
        if (screenHolder != null) {
            TradeScreenController controller = screenHolder.getController();
            logger.debug("mTradeSubScreen add --- childConttoller = " + controller);

            controller.setTradeOrderActiveAccount(mActiveAccount);

            controller.start();
            return controller;
        }

        return null;
    }

    /**
     * 設定並回傳當前的 child controller，使他在畫面上被取代掉
     */
    private TradeScreenController hideChildController(int screenId) {
        logger.debug("mTradeSubScreen setScreenToInVisible ~~~");
        ScreenHolder screenHolder = mScreens.get(screenId);
        if (screenHolder != null) {
            TradeScreenController controller = screenHolder.getController();
            controller.setVisibility(View.INVISIBLE);
            controller.stop();
            return controller;
        }

        return null;
    }

    private static final Logger logger = LoggerFactory.getLogger(TradeController.class);

    @Override
    public void onEvent( String msgGroup ,  String msgName , Object data ) {
        // The group name is compared first, so a null msgGroup throws; data must be a TradeParams
        // for this group.
        if ( msgGroup.equals( "CALLBACK_SYMBOL_TO_TRADE_ORDER" )) {
            this.setOpenTradePageOption((TradeParams) data);
        } else if ( msgGroup.equals( "change_to_trade_match_query" )) {
            switchScreen(3);
        }
    }

    public void setOpenTradePageOption(TradeParams data) {

    }

    @Override
    public void release() {
        logger.debug("TradeController, openManageAccount");
        ArrayList args = new ArrayList();
        args.add(CommandId.OPEN_ASSIST_ACCOUNT);
        mIModeWindowNotify.onModeWindowNotify(this
                , ModeAction.CommandID, args, null);
    }



    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    protected boolean mIngoreMatchCount = false;

    @Override
    public void onStateChanged(boolean isOn) {
        mIngoreMatchCount = isOn;
        Log.i("test","onIgnoreMatchCount:"+isOn);
    }

    protected int mMatchCount = 0;
    private int mMaxUnreadMatchCount;
    private String mMaxUnreadMatchCountDescription;

    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        // Any push type other than a trade match leaves the trade screen through the back button
        // and stops this container listening for match reports.
        if (pushMsgType != PushMsgType.TradeMatch) {
            mBackButton.performClick();
            MatchReportCallbacks.removeListener(this);
        }
    }

    private int getUnReadMatchCount(){
        if(mTradeManagerSvc != null){
            // Empty server and account ids are passed, with ProductType.ALL, as the scope of the
            // unread count.
            return mTradeManagerSvc.getMatchCountApi().countOf("", "", ProductType.ALL);
        }
        return 0;
    }

    protected void updateMatchBadge(){
        mMatchCount = getUnReadMatchCount();

        BadgeButton badgeButton = getBadgeButton(AppResources.IdRes.id_trade_toolbar_matchquery);

        if(badgeButton == null){
            logger.error("cannot find button R.id.id_trade_toolbar_matchquery");
            return;
        }

        // Counts above mMaxUnreadMatchCount show the overflow text instead of the number; for
        // example, with a cap of 99, a count of 120 shows the description. A count of 0 hides the
        // badge with GONE.
        if(mMatchCount > 0){
            if(mMatchCount > mMaxUnreadMatchCount){
                badgeButton.getTopBadge().setText(mMaxUnreadMatchCountDescription);
            } else {
                badgeButton.getTopBadge().setText(String.valueOf(mMatchCount));
            }
            badgeButton.getTopBadge().setVisibility(View.VISIBLE);
        } else {
            badgeButton.getTopBadge().setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountChanged(String rTSID, String rAID, ProductType productType, int total) {
        this.updateMatchBadge();
    }

    protected TradeManagerService mTradeManagerSvc;

}

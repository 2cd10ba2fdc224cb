package com.garnebex.djcoreapp.controller.home.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.PageTransitionAnimator;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.msgcount.UnreadCountListener;
import com.garnebex.djcoreapp.controller.msgcount.UnreadCountManager;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ButtonType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ResultCallback;

import dj.util.Charsets;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcoreapp.controller.main.page.base.ModePage;

/**
 * 首頁.
 */
public class HomePage extends ModePage implements NestedScrollView.OnScrollChangeListener, SwipeRefreshLayout.OnRefreshListener, UnreadCountListener, ActionSheet.OnItemClickListener {

    private static final boolean ACTIVE_PULL_TO_REFRESH = false;

    public static final String SWIPE_REFRESH_HELPER_KEY_HOME_PAGE = "swipeRefreshHelper.homePage";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    protected TextView mTitleTextView = null;
    protected ViewGroup mTitleBtnL1;
    protected ViewGroup mTitleBtnL2;
    protected ViewGroup mTitleBtnR1;
    protected ViewGroup mTitleBtnR2;
    protected ViewGroup mTitleBtnR3;
    protected View mMainScrollView;

    LauncherData mLauncherData;
    LauncherSettings mLauncherSettings;
    private ModeSlot[] mModeOrder;
    SwipeRefreshLayout mRefreshLayout;
    private ViewGroup mModeContainer;

    //彈出畫面的容器
    private ViewGroup mPopupContainer;
    private View mPopupView = null;

    private boolean isFirstStart = true;
    private boolean isRefreshing = false;


    enum MenuItem2 implements VersionedItem {
        ShortcutEdit(0x01),
        Settings(0x02),
        Logout(0x03),
        WidgetSetting(0x04),
        SystemInfo(0x05),
        Exit(0x00),
        ;

        static IdItemMap<MenuItem2> BY_VALUE_MAP = new IdItemMap<>(MenuItem2.values());

        public static MenuItem2 fromTag(int tag) {
            return BY_VALUE_MAP.get(tag);
        }

        final int tag;

        MenuItem2(int i) {
            tag = i;
        }

        @Override
        public int getVersionCode() {
            return tag;
        }
    }

    class ModeSlot {
        private final HomeMode first;
        private int second;

        private ModeSlot(HomeMode first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    public HomePage(String mode) {
        super(mode);
        notifyModeWindow();
    }

    @Override
    protected void terminate() {
        super.terminate();
    }

    protected void setTitleButton(ViewGroup viewGroup, int iconRes, View.OnClickListener l) {
        if (viewGroup != null) {
            View iconView = viewGroup.findViewById(AppResources.IdRes.id_title_button);
            if (viewGroup instanceof XIconButton) {
                ((XIconButton) iconView).setIcon(iconRes);
            } else {
                ((ImageView) iconView).setImageResource(iconRes);
            }
            if (l != null) {
                viewGroup.setOnClickListener(l);
            }
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    protected ViewGroup initPageView(int layoutResId, LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(layoutResId, container, attachToRoot);
            mTitleTextView = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_title);
            mTitleBtnL1 = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_btn_left_1);
            mTitleBtnL2 = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_btn_left_2);
            mTitleBtnR1 = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_btn_right_1);
            mTitleBtnR2 = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_btn_right_2);
            mTitleBtnR3 = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_btn_right_3);
        }
        return mPageView;
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (mPageView == null) {
            mPageView = initPageView(AppResources.LayoutRes.layout_main_page_home, inflater, container, attachToRoot);

            UserSession sess = TradeAuthManager.getInstance().getUserInfo();
            String tsid = sess != null ? sess.getTSID() : "";

            if (!TradeSystem.isXqOrMdj(tsid)) {
                Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tsid);
                if (broker != null &&
                        !DjHelper.isNullOrEmpty(broker.name)) {
                    TextView subTitleTextView = mPageView.findViewById(AppResources.IdRes.id_main_page_title_bar_title_sub);
                    subTitleTextView.setVisibility(View.VISIBLE);
                    mTitleTextView.setText(broker.name);
                }
            }
            String userId = sess != null ? sess.getUserID() : "";

            String shelterID = LoginIdMasker.getDisplayId(com.garnebex.djcore.data.AppContextHolder.getAppBuildInfo().mBrokerID, userId);

            setTitleButton(mTitleBtnL1, AppResources.DrawableRes.drawable_28_g_15, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserLogDispatcher.logEventWithTag(this, PageId.PAGE_HOME_LAUNCHER_ITEM_007.getValue(), "3");

                    onModeWindowNotify(this, ModeAction.OpenMessageCenter, null, null);

                    setRedPointVisible(false);
                }
            });

            setTitleButton(mTitleBtnR2, AppResources.DrawableRes.drawable_28_g_14, new View.OnClickListener() {

                boolean opened = false;
                /**
                 * 點擊首頁設定
                 */
                @Override
                public void onClick(View v) {
                    if (!opened) {
                        ActionSheet actionSheet = new ActionSheet(getContext()).create();
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_settings_setting), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.Settings.tag, android.view.Gravity.CENTER);
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_settings_widget_setting), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.WidgetSetting.tag, android.view.Gravity.CENTER);
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_settings_edit_shortcut), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.ShortcutEdit.tag, android.view.Gravity.CENTER);
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_settings_system_info), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.SystemInfo.tag, android.view.Gravity.CENTER);
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_settings_logout, shelterID), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.Logout.tag, android.view.Gravity.CENTER);
                        actionSheet.addItemWithGravity(getString(AppResources.StringRes.home_page_exit_text), ActionSheet.ItemColor.Normal, HomePage.this, MenuItem2.Exit.tag, android.view.Gravity.CENTER);
                        actionSheet.setCancelTextColor(
                                ViewUtils.getColor(mContext, AppResources.ColorRes.color_home_page_settings_cancel)
                        );

                        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                opened = false;
                            }
                        });
                        opened = true;
                        actionSheet.show();
                    }

                }
            });

            setTitleButton(mTitleBtnR1, AppResources.DrawableRes.drawable_28_g_05, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchParams params = new SearchParams();
                    params.mModeID = "1";
                    params.mTradeType = ProductType.None;
                    onModeWindowNotify(this, ModeAction.SymbolSearch, null, params);
                }
            });

            mRefreshLayout = mPageView.findViewById(AppResources.IdRes.id_home_page_home_swipe_refresh_layout);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setEnabled(false);
            NestedScrollView view = mPageView.findViewById(AppResources.IdRes.id_home_page_home_scroll_view);
            view.setOnScrollChangeListener(this);
            mMainScrollView = view;
            mModeContainer = mPageView.findViewById(AppResources.IdRes.id_home_page_home_mode_container);
            sendModeFlag();

            mPopupContainer = mPageView.findViewById(AppResources.IdRes.id_home_page_popup_container);

        }
        return mPageView;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return super.onCreateView(inflater, container);
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (!isFirstStart) {
            UserLogDispatcher.logEvent(this, PageId.PAGE_HOME.getValue());

        }

        if (isFirstStart) {
            isFirstStart = false;
            //try to check the unread count..
            UnreadCountManager manager = UnreadCountManager.getInstance();
            int symbolCount = manager.getUnreadCount(PushMsgType.ALL_SYMBOL);
            if (symbolCount > 0) {
                setRedPointVisible(true);
            } else {
                int announCount = manager.getUnreadCount(PushMsgType.SC_Announcement);
                if (announCount > 0) {
                    setRedPointVisible(true);
                }
            }
        }
        UnreadCountManager.getInstance().addCountChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnreadCountManager.getInstance().removeCountChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HomePageManager.instance != null)
            HomePageManager.instance.release();
    }

    @Override
    public boolean onBackPressed() {
        if (mPopupContainer.getChildCount() > 0) {
            showPopup(mPopupView, false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> data, Object useObj) {

        switch (action) {
            case AppDefined: {
                if (useObj instanceof HomeModeAction) {
                    final HomeModeAction actParams = (HomeModeAction) useObj;
                    final HomeMode modeHelper = HomePageManager.getInstance().getHelperById(actParams.ModeID);

                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("REFRESH_LAUNCHER_DATA".equals(actParams.Action)) {
                                HomePage.this.action(ModeEvent.AppDefined, HomePage.this, null, actParams.Action);
                            } else if ("RELOAD_MODE".equals(actParams.Action)) {
                                //Tigger delete / modify / add to the modeContainer.
                                int index = indexOfMode(actParams.ModeID);
                                addModes(index, modeHelper.createModes(mContext, HomePage.this), modeHelper);
                                relocateMode(actParams.ModeID);
                            } else if ("POPUP_IN_HOME_PAGE".equals(actParams.Action)) {

                                if (actParams.useObj != null) {
                                    showPopup((View) actParams.useObj, true);
                                } else {
                                    showPopup(mPopupView, false);
                                }
                            } else if ("ACTION_REFRESH_VIEW".equals(actParams.Action)) {
                                // 重新渲染首頁Mode
                                HomePage.this.action(ModeEvent.Refresh, HomePage.this, null, actParams.ModeID);
                            }
                        }
                    });

                }
            }
            break;
            default:
                break;
        }
        super.onModeWindowNotify(sender, action, data, useObj);
    }

    private void notifyModeWindow() {
        sendListChange();
    }

    // 讀取 launcher 設定並依交易所過濾
    private void sendListChange() {
        String launcherDataFileName = String.format("LAUNCHER_DATA_%s", BaseApp.getInstance().getAppBuildInfo().mAppLang);
        byte[] bytes = BaseApp.getInstance().getBundleManager().readFile(launcherDataFileName);
        if (bytes != null) {

            String[] tradeExchs = null;
            if (TradeAuthManager.getInstance().getUserInfo() != null) {
                tradeExchs = TradeAuthManager.getInstance().getUserInfo().getExchs();
            }
            LauncherSettings settings = LauncherSettings.parse(new String(bytes, Charsets.UTF_8));
            if (settings != null) {
                mLauncherSettings = settings;
                mLauncherData = settings.getLauncherData();
                if (mLauncherData != null) {
                    mLauncherData.applyExchFilter(tradeExchs);
                }
            }
        }
    }

    // 依設定的順序建立首頁各 Mode
    private void sendModeFlag() {
        HomePageManager helperManager = HomePageManager.createInstance(this);
        List<String> visibleMode = com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getVisibleModeIds();
        if (visibleMode != null && visibleMode.size() > 0) {
            mModeOrder = new ModeSlot[visibleMode.size()];
            int modeIndex = 0;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < visibleMode.size(); i++) {
                int modeCount = 0;
                String modeId = visibleMode.get(i);


                HomeMode modeHelper = helperManager.getHelperById(modeId);
                if (modeHelper != null) {
                    modeHelper.setModeHost(this);
                    modeHelper.onData(mLauncherData);
                    modeHelper.setSwipeRefreshLayout(mRefreshLayout);

                    DalnoRoBase[] modes = modeHelper.createModes(mContext, this);
                    if (modes == null) {
                        modes = new DalnoRoBase[0];
                    }
                    ArrayList<DalnoRoBase> modeList = new ArrayList<>(modes.length);
                    for (DalnoRoBase mode : modes) {
                        if (mode != null) {
                            modeList.add(mode);
                        }
                    }

                    modes = modeList.toArray(new DalnoRoBase[0]);
                    addModes(modeIndex, modes, modeHelper);
                    modeCount = modes.length;
                } else {
                    com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageMode(modeId);
                }

                if (AppDebug.isLogEnabled()) {
                    logger.debug(" initMode - modeId={} in order {} with index {}, size {} ", modeId, i, modeIndex, modeCount);
                }
                mModeOrder[i] = new ModeSlot(modeHelper, modeCount);
                modeIndex += modeCount;
            }
        }
        mPageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToTop();
            }
        }, 500);

    }

    private void scrollToTop() {
        if (mMainScrollView != null) {
            if (mMainScrollView instanceof NestedScrollView) {
                ((NestedScrollView) mMainScrollView).scrollTo(0, 0);
            } else if (mMainScrollView instanceof ScrollView) {
                ((ScrollView) mMainScrollView).scrollTo(0, 0);
            }
        }
    }

    // 重新計算各 Mode 在容器中的起始位置與數量
    private void relocateMode(String modeID) {
        int index = 0;
        int slot = 0;
        int childCount = mModeContainer.getChildCount();
        for (; slot < mModeOrder.length; slot++) {

            if (mModeOrder[slot] != null) {
                if (mModeOrder[slot].first != null &&
                        mModeOrder[slot].first.mModeID.equals(modeID)) {
                    mModeOrder[slot].first.setModeStartPosition(index);
                    mModeOrder[slot].second = 0;
                    break;
                } else {
                    index += mModeOrder[slot].second;
                }
            }
        }
        breakScope:
        for (int i = index; i < childCount; i++) {

            View v = mModeContainer.getChildAt(i);
            if (v instanceof DalnoRoBase) {
                DalnoRoBase item = (DalnoRoBase) v;
                if (!mModeOrder[slot].first.accepts(item)) {
                    for (int j = slot + 1; j < mModeOrder.length; j++) {
                        if (mModeOrder[j] != null) {
                            if (mModeOrder[j].first != null) {
                                if (mModeOrder[j].first.accepts(item)) {
                                    mModeOrder[j].second = 1;
                                    mModeOrder[j].first.setModeStartPosition(i);
                                    slot = j;
                                    continue breakScope;
                                } else {
                                    mModeOrder[j].second = 0;
                                    mModeOrder[j].first.setModeStartPosition(i);
                                }
                            }
                        }
                    }
                } else {
                    mModeOrder[slot].second += 1;
                }
            }
        }

        for (int j = slot + 1; j < mModeOrder.length; j++) {
            if (mModeOrder[j] != null) {
                if (mModeOrder[j].first != null) {
                    mModeOrder[j].first.setModeStartPosition(childCount);
                }
                mModeOrder[j].second = 0;
            }
        }

    }

    private int indexOfMode(String modeID) {
        int index = 0;
        for (int i = 0; i < mModeOrder.length; i++) {
            if (mModeOrder[i] != null) {
                if (mModeOrder[i].first != null &&
                        mModeOrder[i].first.mModeID.equals(modeID)) {
                    return index;
                } else {
                    index += mModeOrder[i].second;
                }
            }
        }
        return index;
    }


    private void addModes(int startIndex, DalnoRoBase[] modes, HomeMode mode) {
        ArrayList<DalnoRoBase> itemsToRemove = new ArrayList<>(modes != null && modes.length > 0 ? modes.length : 2);
        //remove mode when it's existed
        if (mode.getModeStartPosition() >= 0) {
            int v = mModeContainer.getChildCount();
            for (int i = startIndex; i < v; i++) {
                View child = mModeContainer.getChildAt(i);

                if (!(child instanceof DalnoRoBase)) {
                    break;
                }
                DalnoRoBase mm = (DalnoRoBase) child;
                if (mode.accepts(mm)) {
                    itemsToRemove.add(mm);
                } else {
                    break;
                }
            }
        }

        if (itemsToRemove.size() > 0) {
            for (DalnoRoBase item : itemsToRemove) {
                mModeContainer.removeView(item);
                item.destroy();
            }
            itemsToRemove.clear();
        }

        if (modes != null && modes.length > 0 && startIndex >= 0) {
            int mIndex = startIndex;
            for (DalnoRoBase modeItem : modes) {
                if (modeItem == null) {
                    continue;
                }
                if (AppDebug.isLogEnabled()) {
                    logger.debug("add mode[{}] for {} ", mIndex, mode.mModeID);
                }
                mModeContainer.addView(modeItem, mIndex++);
                itemsToRemove.add(modeItem);

                if (mIsStarted &&
                        modeItem instanceof HomeWidgetMode) {
                    ((HomeWidgetMode) modeItem).ensureWidgetLoaded(true);
                }
            }
        }
        mode.setModeStartPosition(startIndex);
    }

    private void openSystemSettings() {
        UserLogDispatcher.logEventWithTag(this, PageId.PAGE_HOME_LAUNCHER_ITEM_901.getValue(), "3");
        String url = String.format("%s://%s", UrlScheme.DJCMD.toString(), CommandId.SYS_SETTING.getName());
        onModeWindowNotify(this, ModeAction.Command, null, url);
    }


    private void openWidgetSetting() {
        HomePageManager homePageManager = HomePageManager.getInstance();
        HomeMode ms = homePageManager.getHelper(HomeModeType.HomeWidget);
        ms.onAttach(mContext, this, this);
    }

    private void openSystemInfo() {
        UserLogDispatcher.logEventWithTag(this, PageId.PAGE_HOME_LAUNCHER_ITEM_911.getValue(), "3");
        String url = String.format("%s://%s", UrlScheme.DJCMD.toString(), CommandId.SYSTEM_INFO.getName());
        onModeWindowNotify(this, ModeAction.Command, null, url);
    }

    private void logout() {
        UserLogDispatcher.logEventWithTag(this, PageId.PAGE_HOME_LOGOUT.getValue(), "3");

        LogoutDialog.showLogoutConfirm(mContext);
    }

    private void confirmExit() {
        UserLogDispatcher.logEventWithTag(this, PageId.PAGE_HOME_EXIT.getValue(), "3");
        MessageBox mb = MessageBoxFactory.create(getContext(), true)
                .setType(MessageType.MB_OKCANCEL)
                .setMessageResource(AppResources.StringRes.ids_mainframe_mbox_confirmexit)
                .setButtonText(ButtonType.OK, AppResources.StringRes.messageBoxConfirm)
                .setButtonText(ButtonType.CANCEL, AppResources.StringRes.messageBoxCancel)
                .buildAndShow();

        mb.setTitle(
                getString(AppResources.StringRes.messageWarning)
        );
        mb.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object tag) {
                if (result == MessageBox.DialogResult.IDOK) {

                    //dispatch the EXIT_APP command
                    UrlCommand cmd = new UrlCommand(CommandId.EXIT_APP);
                    cmd.mCtx = "";
                    CommandBus.dispatchCommand(cmd);
                }
            }
        });
    }

    public LauncherSettings getLauncherSettings() {
        return mLauncherSettings;
    }

    private void openShortcutEdit() {
        HomePageManager homePageManager = HomePageManager.getInstance();
        HomeMode mode = homePageManager.getHelper(HomeModeType.ShortcutMode);
        mode.onAttach(mContext, this, this);
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    protected void showPopup(final View v, boolean enter) {
        if (enter) {
            mPopupContainer.setVisibility(View.VISIBLE);
            mPopupContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mPopupView = v;

            ObjectAnimator animator = PageTransitionAnimator.createAnimator(mPopupContainer, PageTransition.in_bottom_out_bottom, enter);
            animator.setTarget(v);
            animator.start();
        } else {
            final ObjectAnimator animator = PageTransitionAnimator.createAnimator(mPopupContainer, PageTransition.in_bottom_out_bottom, enter);
            animator.setTarget(v);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPopupContainer.setVisibility(View.INVISIBLE);
                    mPopupContainer.removeAllViews();
                    mPopupView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private String getString(int resId, Object... formatArgs) {
        ThemeManager tm = ThemeManager.getShared();
        if (formatArgs == null || formatArgs.length == 0) {
            if (tm != null) {
                return tm.getUIText(resId);
            }
        }
        return mContext.getString(resId, formatArgs);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if (!mRefreshLayout.isEnabled()) {
                    mRefreshLayout.setEnabled(true);
                }
            }
        }, 300);

        action(ModeEvent.Refresh, this, null, null);
    }

    @Override
    public void onItemClick2(int index, int tag) {
        MenuItem2 item = MenuItem2.fromTag(tag);

        switch (item) {
            case Settings:
                openSystemSettings();
                break;
            case WidgetSetting:
                openWidgetSetting();
                break;
            case ShortcutEdit: {
                openShortcutEdit();
                break;
            }
            case SystemInfo: {
                openSystemInfo();
                break;
            }
            case Logout: {
                logout();
                break;
            }
            case Exit: {
                confirmExit();
                break;
            }
        }
    }


    private void setRedPointVisible(boolean visible) {
        ViewGroup topLeftBtn = mTitleBtnL1;
        if (topLeftBtn == null) {
            return;
        }
        View redPointMark = topLeftBtn.findViewById(AppResources.IdRes.id_title_button_badge_redPointView);
        if (redPointMark == null) {
            return;
        }
        if (visible) {
            redPointMark.setVisibility(View.VISIBLE);
        } else{
            redPointMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUnreadChanged(PushMsgType type, int currentCount) {
        if (type != PushMsgType.SC_ALL) {
            return;
        }
        setRedPointVisible(true);
    }
}

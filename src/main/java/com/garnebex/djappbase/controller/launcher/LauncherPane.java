/*
 * Builds the launcher screen as a pane: an optional advertising web page, a view pager of modes,
 * and one badge overlay per entry of getModeData, added on top of the pane's root. After the base
 * initialisation it forwards the launcher settings to each non-null mode. It relays bookmark and
 * favourite-editing events to the modes and selects the mode button named by the first mode that
 * answers. When a mode reports a count, it positions and fills that mode's badge. The pager and
 * the web view are released in destroy.
 */
package com.garnebex.djappbase.controller.launcher;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djmodelauncher.LauncherModeButton;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherPane extends DJPaneBase {

    private static final Logger logger = LoggerFactory.getLogger(LauncherPane.class);

    /** 启动器配置信息 */
    private LauncherSettings mLauncherConfig = null;
    /** 启动器数据 */
    private LauncherData mLauncherData = null;
    /** ViewPager元件 */
    private LauncherViewPager mLauncherViewPager = null;
    /** 广告视图 */
    private WebView mAdView;
    /** 角标按钮容器 */
    protected HashMap<String, ViewGroup> mBadgeButtonMap = new HashMap<>();

    /** 是否是编辑状态 */
    private boolean mEditMode = false;

    /**
     * 构造器
     * @param context 上下文环境
     * @param config 启动器配置信息
     */
    public LauncherPane(Context context, LauncherSettings config) {

        super(context);

        mLauncherConfig = config;

        // A null config leaves mLauncherData null, so initAdView stops after setting up the web
        // view.
        if(config != null) {

            mLauncherData = config.getLauncherData();
        }
    }

    /**
     * 创建主视图
     * @param inflater 布局渲染器
     * @param container 视图容器
     * @return View 视图
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        // The root must be a ViewGroup, because initPagerAndBadges casts it and adds the badge
        // overlays to it as children.
        mView = LayoutInflater.from(mContext).inflate(AppResources.AppLayout.layout_launcher_pane, null, false);

        // Both init steps look up children of mView, so they can only run after it is inflated.
        initAdView();

        initPagerAndBadges();

        return mView;
    }


    /**
     * 初始化广告视图
     */
    private void initAdView() {

        mAdView = (WebView)mView.findViewById(AppResources.AppId.id_launcher_ad_web_view);

        if (Build.VERSION.SDK_INT >= 19) {
            mAdView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mAdView.getSettings().setJavaScriptEnabled(true);

        // Without launcher data the web view stays visible but loads nothing.
        if(mLauncherData == null) {
            return;
        }

        if(mLauncherData.hasWebPageAds()) {

            // Loads the configured ad page through the reflector helper; without web-page ads the
            // ad area is removed from layout with GONE.
            WebViewReflector.loadUrl(mAdView, mLauncherData.webPageAdsSetting.webviewUrl);

        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Pager与角标
     */
    protected void initPagerAndBadges() {

        mLauncherViewPager = (LauncherViewPager)mView.findViewById(AppResources.AppId.id_launcher_pane_view_pager);

        mLauncherViewPager.setPane(this);

        List<EMode> modeData = getModeData();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        for(EMode mode: modeData) {

            // The pane root is passed only to supply layout params (attach is false); the badge is
            // added explicitly below and stays hidden until a positive count arrives.
            ViewGroup item = (ViewGroup) inflater.inflate(
                    AppResources.AppLayout.layout_launcher_mode_badge,
                    (ViewGroup)mView, false);

            item.setVisibility(View.INVISIBLE);

            ((ViewGroup)mView).addView(item);

            // Keyed by mode ID so that badge updates can find the overlay for the sending mode; a
            // repeated ID keeps only the last badge in the map.
            mBadgeButtonMap.put(mode.ID, item);
        }
    }

    /**
     * 初始化窗口
     * @param context 上下文环境
     */
    @Override
    protected void initWithContext(Context context) {

        super.initWithContext(context);

        // Sent after the base initialisation, so the modes present in mDalnoRoMap at that point
        // receive the settings.
        sendLauncherConfig();
    }

    /**
     * 将启动器配置送给所有Mode
     */
    protected void sendLauncherConfig() {

        for (DalnoRoBase modeBase : mDalnoRoMap.values()) {
            if (modeBase == null) {
                continue;
            }

            // The settings travel in the data argument; the reply is ignored here, unlike in
            // sendModeEvent.
            modeBase.action(ModeEvent.SetLauncherConfig, null, null, mLauncherConfig);
        }
    }

    /**
     * 窗口通告
     * @param sender 触发者
     * @param action 动作类型
     * @param params 参数列表
     * @param data 其他参数，可能是送去的数据
     */
    @Override
    public void onModeWindowNotify(Object sender, ModeAction action, List<?> params, Object data) {

        // The base handling runs first for every action, then the launcher-specific cases.
        super.onModeWindowNotify(sender, action, params, data);

        switch (action) {

            case LauncherUpdateBadgeCount:

                // Only a mode can report a badge count, because its mode ID selects both the
                // button and the badge.
                if(!(sender instanceof DalnoRoBase)) {
                    break;
                }

                final String modeID = ((DalnoRoBase)sender).mModeID;

                final LauncherModeButton modeButton = mLauncherViewPager.getModeButton(modeID);

                if(modeButton == null) {
                    break;
                }

                // For this action, data must be a non-null Integer count, or unboxing throws.
                final int count = (Integer)data;

                // Deferred with post, so positions and sizes are measured on a later turn of the
                // UI thread rather than inside the notification.
                mView.post(new Runnable() {
                    @Override
                    public void run() {

                        int []location1 = new int[2];
                        int []location2 = new int[2];

                        mView.getLocationOnScreen(location1);

                        modeButton.getLocationOnScreen(location2);

                        int marginTop = getContext().getResources().getDimensionPixelSize(AppResources.AppDimen.launcher_mode_button_badge_margin_top);
                        int marginRight = getContext().getResources().getDimensionPixelSize(AppResources.AppDimen.launcher_mode_button_badge_margin_right);

                        // There must be an entry for this mode ID, which means the mode was in
                        // getModeData when the badges were built.
                        ViewGroup badgeButton = mBadgeButtonMap.get(modeID);

                        TextView textView = (TextView) badgeButton.findViewById(AppResources.AppId.id_launcher_mode_button_badge_text_view);

                        // Screen coordinates become pane-relative by subtracting the pane's screen
                        // position. Example: pane at x 0, button at x 300 and 120 wide, text 30
                        // wide, margin 8: x = 300 + 120 - 30 - 8 = 382, one text width plus the
                        // margin left of the button's right edge.
                        badgeButton.setX(location2[0] - location1[0] + modeButton.getWidth() - textView.getWidth() - marginRight);
                        // The badge's top is placed marginTop above the button's top, in
                        // pane-relative coordinates.
                        badgeButton.setY(location2[1] - location1[1] - marginTop);

                        // Zero or negative counts hide the badge; larger counts are shown with a
                        // cap, so 7 shows "7" and 150 shows "99+".
                        if(count <= 0) {

                            badgeButton.setVisibility(View.INVISIBLE);

                        } else {

                            textView.setText(count <= 99 ? String.format("%d", count): "99+");

                            badgeButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

                break;

            // Sets edit mode from a mode's notification without rebroadcasting the start event to
            // the modes, unlike startEditMyFavorite.
            case LauncherEditMyFavorite:

                mEditMode = true;

                break;
        }
    }

    /**
     * 处理收到的ModeEvent
     * @param event 事件类型
     * @param sender 触发者
     * @param params 参数列表
     * @param data 其他参数
     * @return 回传
     */
    @Override
    public Object dispatchAction(ModeEvent event, Object sender, List<?> params, Object data) {

        // The four launcher events are handled here and return null; any other event goes to the
        // base class, and its result is returned.
        switch (event) {

            case LauncherAddBookmark:

                addBookmark();

                break;

            case LauncherAddToMyFavorite:

                addToMyFavorite(data);

                break;

            case LauncherStartEditMyFavorite: {

                startEditMyFavorite();

                break;

            }

            case LauncherEndEditMyFavorite: {

                endEditMyFavorite();

                break;

            }
            default:
                return super.dispatchAction(event, sender, params, data);
        }

        return null;
    }

    /**
     * 开始编辑Mode位置
     */
    protected void startEditMyFavorite() {

        mEditMode = true;

        sendModeEvent(ModeEvent.LauncherStartEditMyFavorite, null);
    }

    /**
     * 结束编辑Mode位置
     */
    protected void endEditMyFavorite() {

        mEditMode = false;

        sendModeEvent(ModeEvent.LauncherEndEditMyFavorite, null);
    }

    /**
     * 加入书签
     */
    public void addBookmark() {

        sendModeEvent(ModeEvent.LauncherAddBookmark, null);
    }

    /**
     * 送入我的最爱
     * @param data 数据
     */
    public void addToMyFavorite(Object data) {

        sendModeEvent(ModeEvent.LauncherAddToMyFavorite, data);
    }

    /**
     * 派送事件给Mode，第一个回传的Mode ID会被选中
     * @param event 事件动作
     * @param data 数据
     */
    protected void sendModeEvent(ModeEvent event, Object data) {

        // Stops at the first non-null reply, which must be a String mode ID, so later modes do not
        // receive the event; the order is that of mDalnoRoMap's values.
        for (DalnoRoBase modeBase : mDalnoRoMap.values()) {
            if (modeBase == null) {
                continue;
            }

            Object o = modeBase.action(event, null, null, data);

            if(o != null) {
                // Needs createContentView to have run, because the pager is only assigned there.
                mLauncherViewPager.selectModeButton((String)o);
                break;
            }
        }
    }

    /**
     * 窗口清理事宜
     */
    @Override
    protected void destroy() {

        // The null checks let destroy run for a pane whose view was never created; the page stops
        // loading before the web view is destroyed.
        super.destroy();

        if(mLauncherViewPager != null) {

            mLauncherViewPager.release();
            mLauncherViewPager = null;
        }

        if(mAdView != null) {

            mAdView.stopLoading();
            mAdView.destroy();
            mAdView = null;
        }
    }
}

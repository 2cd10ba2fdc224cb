/*
 * Holds the regular tick view and a simulated-before-open tick view under one tab bar. It decides
 * from the current symbol's stock detail and the UI config whether the container and the simulated
 * tab are shown. The symbol id arrives through the ChangeSymbolID action; setSymbolID, SymbolInfo
 * data events naming that id, and resume with incomplete detail all lead to refreshSymbolInfo.
 * That method recomputes visibility, the selected tab and the tick view's top margin. init must
 * run first, because refreshSymbolInfo reads the UI config and mode container that init prepares.
 */
package com.garnebex.djcoreapp.mode.symbol.tick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutMultipleActiveModeContainer;
import com.garnebex.mode.DJSymbolTickMode;
import com.garnebex.mode.DJSymbolTickModeSimulate;

import java.util.List;

/**
 * 判斷是否要顯示試算資料
 */
public class DaqSymbolTickModeContainer extends DJFrameLayoutMultipleActiveModeContainer implements DataEventDispatcher.SymbolDataListener {
    /**
     * Bound in onFinishInflate by view id; only its top margin is changed here, to make room for
     * the tab bar.
     */
    protected DJSymbolTickMode mDJSymbolTickMode;
    /**
     * Shown only when the UI config lists a SimulatedTickList view for the current symbol.
     */
    protected DJSymbolTickModeSimulate mDJSymbolTickMode_BeforeOpen;

    /**
     * Read from the app object store in init; refreshSymbolInfo uses it to find the tick sub-mode
     * views.
     */
    protected UIConfig mUIConfig = null;
    /**
     * Starts empty, so a ChangeSymbolID with an empty id changes nothing and triggers no refresh.
     */
    protected String mSymbolID = "";
    /**
     * Last stock detail read in refreshSymbolInfo; resume checks it to decide whether to refresh
     * again.
     */
    protected StockDetail mSymbolInfo = null;

    public DaqSymbolTickModeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DaqSymbolTickModeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 連結子元件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDJSymbolTickMode = (DJSymbolTickMode) this.findViewById(AppResources.id.id_symbol_tick_mode_container_tick_mode);
        mDJSymbolTickMode_BeforeOpen = (DJSymbolTickModeSimulate) this.findViewById(AppResources.id.id_symbol_tick_mode_container_simulated_before_open);
    }

    /**
     * 各模組物件初始化
     */
    @Override
    public void init(ModeHost host) {
        host.TradeSvc();

        // super.init runs before the container and tab bar are touched, so both are checked for
        // null first.
        super.init(host);
        if (mModeContainer != null) {
            // Only one mode is visible at a time, starting from index 0, with the tab bar synced
            // to that index.
            mModeContainer.setSingleVisibleMode(true);
            mModeContainer.onModeIndexChanged(0);
            if(mModeTabBar != null){
                mModeTabBar.selectTabAt(mModeContainer.getPriority());
            }
        }

        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    }

    /**
     * 框架會呼叫到的 action function
     */
    @Override
    public Object action(ModeEvent event, Object bundle, List<?> context, Object answer) {
        // Only ChangeSymbolID is handled here; every event is still passed on to the base action
        // afterwards.
        switch (event) {
            case ChangeSymbolID:
                if (context != null && context.size() > 0) {
                    // The first element of the context list is taken as the new symbol id.
                    setSymbolID((String) context.get(0));
                }
                break;
            default:
                break;
        }

        return super.action(event, bundle, context, answer);
    }

    protected void setSymbolID(String id) {
        // The same id is ignored, so repeated ChangeSymbolID events do not reload data or reset
        // tabs.
        if (mSymbolID.equals(id)) {
            return;
        }

        mSymbolID = id;
        refreshSymbolInfo();
    }

    /**
     * 判斷是否需要顯示成交筆數的資料
     */
    protected void refreshSymbolInfo() {
        // An unknown symbol hides the whole container.
        SymbolKey key = mModeHost.SymbolSvc().getSymbolKey(mSymbolID);
        if (key == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        mSymbolInfo = key.getStockDetail();

        //如果顯示資料不存在，需要重新讀取新資料
        key.refresh();

        // The container stays visible only when the detail exists, is valid and has a market type;
        // otherwise it is hidden.
        if (mSymbolInfo != null && mSymbolInfo.isValid() && mSymbolInfo.hasMarketType()) {
            setVisibility(View.VISIBLE);

            if(!mSymbolInfo.hasMarketType()){
                setVisibility(View.INVISIBLE);
                return;
            }

            setVisibility(View.VISIBLE);

            //UI 設定中有 id 為 40 的頁籤時才顯示頁籤列
            boolean hasTab = false;
            // The tab bar is shown only if the list for this symbol's type, version code and rank
            // has a SimulatedTickList view.
            List<ViewType> viewTypeList = mUIConfig.getTickSubmodeViews(mSymbolInfo.getMarket().getType(), mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType());
            // A null list leaves hasTab false, as if the simulated view were absent.
            if (viewTypeList != null) {
                for (ViewType viewType : viewTypeList) {
                    if (viewType.id == ViewType.SimulatedTickList) {
                        hasTab = true;
                        break;
                    }
                }
            }
            // The current index is read before any change. With a tab it is reapplied as is;
            // without one the container drops back to index 0.
            int oldIndex = mModeContainer.getPriority();
            if (hasTab) {
                mDJSymbolTickMode_BeforeOpen.setVisibility(View.VISIBLE);
                mModeContainer.onModeIndexChanged(oldIndex);
            } else {
                mDJSymbolTickMode_BeforeOpen.setVisibility(View.INVISIBLE);
                mModeContainer.onModeIndexChanged(0);
            }
            // The margin stays 0 when there is no tab bar or no tab, so the tick view sits at the
            // top. With a tab it equals the tab bar height dimension.
            int margin = 0;
            if(mModeTabBar != null) {
                mModeTabBar.selectTabAt(mModeContainer.getPriority());
                mModeTabBar.setVisibility(hasTab ? View.VISIBLE : View.INVISIBLE);
                if (hasTab) {
                    margin = getContext().getResources().getDimensionPixelSize(AppResources.dimen.dimen_tick_mode_tab_bar_height);
                }
            }

            // Setting the layout params back applies the new top margin to the tick view.
            if(mDJSymbolTickMode != null){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDJSymbolTickMode.getLayoutParams();
                params.topMargin = margin;
                mDJSymbolTickMode.setLayoutParams(params);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        switch (event.mKind) {
            case SymbolInfo:
                if (event.mTypeObj != null) {
                    if (event.mTypeObj instanceof Pair2) {
                        boolean needset = false;

                        // With no symbol yet, events are ignored.
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            String newSymbolID = (String) ((Pair2) event.mTypeObj).first;
                            // The event's first value may list several ids joined by commas; for
                            // example "2317,2330" matches a current id of "2330" and triggers a
                            // refresh.
                            String[] ids = newSymbolID.split(",");
                            for (String id : ids) {
                                if (mSymbolID.equals(id)) {
                                    needset = true;
                                    break;
                                }
                            }
                        }
                        if (needset) {
                            refreshSymbolInfo();
                        }
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // The data is read again only when no detail was loaded or it lacked a market type, so a
        // container that was hidden for missing data can recover on resume.
        if(mSymbolInfo == null || !mSymbolInfo.hasMarketType()) {
            refreshSymbolInfo();
        }
    }
}

/*
 * Holds the odd tick view and its simulated counterpart, and shows or hides the whole container
 * depending on whether the current symbol's stock detail is valid and carries a market type. The
 * symbol id comes in through the ChangeSymbolID action. setSymbolID, SymbolInfo data events naming
 * that id, and resume with incomplete detail all lead to refreshSymbolInfo. Unlike the regular
 * tick container, its refresh switches no tabs and sets no margins; the tab selection is set only
 * in init.
 */
package com.garnebex.djcoreapp.mode.symbol.tick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutMultipleActiveModeContainer;
import com.garnebex.mode.DJSymbolTickModeInDayTradeOddMode;
import com.garnebex.mode.DJSymbolTickModeInDayTradeOddSimulateMode;

import java.util.List;

/**
 * 判斷是否要顯示試算資料
 */
public class DaqSymbolTickModeContainerOdd extends DJFrameLayoutMultipleActiveModeContainer implements DataEventDispatcher.SymbolDataListener {
    /**
     * Both child views are bound by view id in onFinishInflate.
     */
    protected DJSymbolTickModeInDayTradeOddMode mDJSymbolTickModeOdd;
    protected DJSymbolTickModeInDayTradeOddSimulateMode mDJSymbolTickModeSimulateOdd;

    /**
     * Fetched from the app object store in init.
     */
    protected UIConfig mUIConfig = null;
    /**
     * Starts empty, so setting an empty id returns early and never refreshes.
     */
    protected String mSymbolID = "";
    /**
     * Kept so resume can tell whether the last read produced usable detail.
     */
    protected StockDetail mSymbolInfo = null;

    public DaqSymbolTickModeContainerOdd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DaqSymbolTickModeContainerOdd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 連結子元件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDJSymbolTickModeOdd = (DJSymbolTickModeInDayTradeOddMode) this.findViewById(AppResources.id.id_symbol_tick_mode_container_tick_mode_odd);
        mDJSymbolTickModeSimulateOdd = (DJSymbolTickModeInDayTradeOddSimulateMode) this.findViewById(AppResources.id.id_symbol_tick_mode_container_simulated_odd);
    }

    /**
     * 各模組物件初始化
     */
    @Override
    public void init(ModeHost host) {
        // The base init runs first; the mode container and tab bar are checked for null before
        // use.
        super.init(host);
        if (mModeContainer != null) {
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
        // Only ChangeSymbolID is intercepted; all events still reach the base action.
        switch (event) {
            case ChangeSymbolID:
                if (context != null && context.size() > 0) {
                    setSymbolID((String) context.get(0));
                }
                break;
            default:
                break;
        }

        return super.action(event, bundle, context, answer);
    }

    protected void setSymbolID(String id) {
        // An unchanged id skips the reload entirely.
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
        // An unknown symbol hides the container and stops.
        SymbolKey key = mModeHost.SymbolSvc().getSymbolKey(mSymbolID);
        if (key == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        // Shown right away while the stock detail is read and a refresh is requested.
        setVisibility(View.VISIBLE);
        mSymbolInfo = key.getStockDetail();

        //如果顯示資料不存在，需要重新讀取新資料
        key.refresh();

        // Hidden unless the detail is valid and has a market type.
        if (mSymbolInfo.isValid() && mSymbolInfo.hasMarketType()) {
            setVisibility(View.VISIBLE);

            if(!mSymbolInfo.hasMarketType()){
                setVisibility(View.INVISIBLE);
                return;
            }

            setVisibility(View.VISIBLE);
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

                        // Events are ignored until a symbol id has been set.
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            String newSymbolID = (String) ((Pair2) event.mTypeObj).first;
                            // A comma-separated id list matches if any entry equals the current
                            // id, for example "2330" within "2317,2330".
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
        // Refreshes on resume only when the last read gave no detail or one without a market type.
        if(mSymbolInfo == null || !mSymbolInfo.hasMarketType()) {
            refreshSymbolInfo();
        }
    }
}

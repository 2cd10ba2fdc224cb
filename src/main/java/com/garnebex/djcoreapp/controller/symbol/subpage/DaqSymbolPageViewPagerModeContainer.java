/*
 * Tab pager for the symbol page that rebuilds its tabs whenever the symbol changes. A
 * ChangeSymbolID event releases the previous symbol key through the host's symbol service, gets
 * and loads a new key, and builds the tab modes from the UI config's first-tab mapping for the
 * symbol's market type, market and sub-symbol type. When the detail lacks a market type, the tabs
 * stay empty until start() or a SymbolInfo data event for the same symbol retries the load; events
 * are received only between start and stop. Swipes and tab selections are written to the user log,
 * with a repeated selection of the same mode logged once.
 */
package com.garnebex.djcoreapp.controller.symbol.subpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.config.symbolpage.SymbolViewConfig;
import com.garnebex.djcoreview.mode.layout.viewpager.DJViewPagerModeContainer;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;
import java.util.Vector;

/**
 * <pre>
 * 用來承載商品頁Tab切換頁籤
 * </pre>
 */

public class DaqSymbolPageViewPagerModeContainer extends DJViewPagerModeContainer
        implements DataEventDispatcher.SymbolDataListener {

    /**
     * 商品代碼
     */
    protected String mSymbolID = "";

    /**
     * 目前商品的key
     */
    protected SymbolKey mSymbolKey = null;

    /**
     * 目前商品的明細資料
     */
    protected StockDetail mSymbolInfo = null;

    /**
     * 模式容器中，最底下的一排頁籤按鈕
     */
    protected DJTabBar mTabLayout = null;
    /**
     * Reset to "" on every tab rebuild, so the first selection after a rebuild is logged even if
     * it is the same mode as before.
     */
    protected String mLastUserLogModeID = "";

    public DaqSymbolPageViewPagerModeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object action(ModeEvent event, Object sender, List<?> tParams, Object obj) {
        // Only ChangeSymbolID is handled here, always treated as coming from the list page; every
        // event, including that one, is then forwarded to the host container, whose result is
        // returned, or null when there is none.
        switch (event) {
            case ChangeSymbolID:
                // Expects a non-null parameter list whose first element is the symbol id string.
                changeSymbolID((String)tParams.get(0), true);
                break;
        }

        if (null != mLayoutModeContainerHost) {
            return mLayoutModeContainerHost.action(event, sender, tParams, obj);
        }
        return null;
    }

    /**
     * 設置商品代碼
     */
    public void changeSymbolID(String symbolID, boolean isChangedFromListPage) {
        // Choosing the symbol already shown is a no-op, so the tabs are not rebuilt.
        if (mSymbolID.equals(symbolID)) {
            return;
        }

        // Before the tabs are rebuilt, the mode at the current pager position is stored as
        // mActiveModeID, provided the list and adapter exist.
        if (isChangedFromListPage) {
            if( mChildViewList!=null && mChildViewList.size() > 0 ) {
                int itemIndex = this.getCurrentItem();
                if (mModePageAdapter != null) {
                    DalnoRo activeMode = (DalnoRo) mModePageAdapter.getItemView(itemIndex, null);
                    if (activeMode != null) {
                        mActiveModeID = activeMode.getModeID();
                    }
                }
            }
        }

        // Returns the old key to the symbol service and clears the id and detail before the new
        // symbol is taken.
        releaseSymbol();


        mSymbolID = symbolID;
        // Needs mModeHost to be set by init before any symbol change.
        mSymbolKey = mModeHost.SymbolSvc().getSymbolKey(mSymbolID);

        loadSymbolData();
    }

    /**
     * 釋放商品
     */
    protected void releaseSymbol() {
        if (null != mSymbolKey) {
            mModeHost.SymbolSvc().release(mSymbolKey);
            mSymbolKey = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";
    }

    /**
     * 釋放頁籤列
     */
    private void releaseTabLayout(){
        if( mTabLayout != null ){
            mTabLayout = null;
        }
    }

    /**
     * 載入商品明細資料並更新頁籤
     */
    public void loadSymbolData() {

        // With no key, the detail stays null after releaseSymbol, so the tab list ends up empty.
        if (null != mSymbolKey) {
            mSymbolKey.load();
            mSymbolInfo = mSymbolKey.getStockDetail();
        }

        // Tabs are only built when the detail reports hasMarketType; otherwise the list is cleared, and
        // start() or a later SymbolInfo event retries the load while it stays empty.
        if (null != mSymbolInfo && mSymbolInfo.hasMarketType()) {
            loadChildViewList();
        } else {
            mChildViewList = new Vector<DalnoRo>();
        }
        // The adapter is refreshed even for an empty list, so the old symbol's tabs disappear.
        updateAdapter();

        // 選擇起使頁籤
        this.selectActiveMode();
    }

    /**
     * 依當前商品，決定要載入的頁籤，
     */
    protected void loadChildViewList() {
        mLastUserLogModeID = "";

        XtmUIConfig uiConfig = XtmUIConfig.getXtmUIConfig();
        // Without a symbol page config or first tab, mChildViewList is left as it was.
        if( uiConfig.mSymbolPageConfig != null && uiConfig.mSymbolPageConfig.mTab1 != null ) {
            SymbolViewConfig viewConfig = uiConfig.mSymbolPageConfig.mTab1;

            mChildViewList = new Vector<DalnoRo>();
            for( String modeId : viewConfig.findViewMapping(mSymbolInfo.getMarketType().getVersionCode(),
                    mSymbolInfo.getMarket().getKey(),
                    mSymbolInfo.getSubSymbolType()).views ) {
                // Config ids with no matching mode in the container are skipped, so the tab count
                // can be below the configured count.
                DalnoRo mode = mModeContainer.getMode(modeId);
                if( mode != null ) {
                    mChildViewList.add(mode);
                }
            }
        }
    }

    /**
     * 開始模式
     */
    @Override
    public void start() {
        super.start();

        // Registered here and removed in stop, so data events only arrive while the pager is
        // started.
        DataEventDispatcher.addListener(this);

        // Retries a load that found no market type, once the detail exists but no tabs were built.
        if( mSymbolInfo != null && mChildViewList.isEmpty() ) {
            loadSymbolData();
        }
    }

    @Override
    public void stop() {
        DataEventDispatcher.removeListener(this);

        super.stop();
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent dataEvent) {
        switch( dataEvent.mKind ) {
            case SymbolInfo:
                // Needs a Pair2 payload and a current symbol; after releaseSymbol the id is "", so
                // events are ignored.
                if( dataEvent.mTypeObj == null || !(dataEvent.mTypeObj instanceof Pair2 ) || DjHelper.isNullOrEmpty(mSymbolID) ) {
                    break;
                }

                // The pair's first value is a comma-separated list of ids: with "A,B" and the
                // current symbol "B", the tabs are loaded only if they are still empty.
                String[] symbolIDs = ((String)((Pair2)dataEvent.mTypeObj).first).split(",");
                for( String symbolID : symbolIDs ) {
                    if( mSymbolID.equals(symbolID) && mChildViewList.isEmpty() ) {
                        loadSymbolData();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void destroy() {
        // Releases the symbol key before the base destroy runs.
        releaseSymbol();
        releaseTabLayout();
        super.destroy();
    }

    @Override
    protected void onForwardScroll() {
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_MODE_SWIPE.getValue(), "1");      // UserLog
    }

    @Override
    protected void onBackwardScroll() {
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_MODE_SWIPE.getValue(), "2");      // UserLog
    }

    @Override
    public void refreshActiveMode() {
        super.refreshActiveMode();

        int currentItem = this.getCurrentItem();
        // The tab's tag is read as a mode id only when the current index is within the tab bar's
        // range.
        if (currentItem >= 0 && currentItem < mTabBar.getTabCount()) {
            logModeButtonClick((String)mTabBar.getTabView(currentItem).getTag());
        }
    }

    @Override
    public void onTabBarItemClick(int index, String item, View view) {
        super.onTabBarItemClick(index, item, view);
    }

    @Override
    public void setActiveModeID(String modeID) {
        super.setActiveModeID(modeID);

        logModeButtonClick(modeID);
    }

    protected void logModeButtonClick(String modeID) {
        // The same mode selected twice in a row is logged once.
        if (mLastUserLogModeID.equals(modeID)) {
            return;
        }
        mLastUserLogModeID = modeID;

        int buttonIdx = -1;
        // Mode ids "1" to "5" map to button indexes 0 to 4, each with its own page id; any other
        // id keeps -1 and logs nothing, yet is still stored as the last logged mode.
        switch (modeID) {
            case "1":
                buttonIdx = 0;
                break;
            case "2":
                buttonIdx = 1;
                break;
            case "3":
                buttonIdx = 2;
                break;
            case "4":
                buttonIdx = 3;
                break;
            case "5":
                buttonIdx = 4;
                break;
        }
        switch (buttonIdx) {
            case 0:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_TODAY_PRICE_MODE_BUTTON.getValue());
                break;
            case 1:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_TICK_MODE_BUTTON.getValue());
                break;
            case 2:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_ALERT_MODE_BUTTON.getValue());
                break;
            case 3:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_NEWS_MODE_BUTTON.getValue());
                break;
            case 4:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_INFO_MODE_BUTTON.getValue());
                break;
        }
    }
}

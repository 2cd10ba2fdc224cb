/*
 * Shows one market index page as a vertical stack: a frame holding one group view at a time, above
 * a tab strip with one tab per group. addGroup creates a MarketIndexController for each group
 * together with its view, so mControllers and mPageViews stay index-aligned. showPage swaps the
 * frame's child, stopping the old controller's quotes and starting the new one's. onVisible and
 * onInVisible set mVisible and start or stop only the current controller, while quote table
 * updates go to every controller. setSymbolItemsAndAddView and destroy release all controllers
 * before the lists are rebuilt or dropped.
 */
package com.garnebex.djcoreapp.mode.home.marketindex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexGroupConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexPageConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexSymbol;
import com.garnebex.djcoreapp.mode.home.HomeModeBottomTabView;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidget;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Home widget of one market index page: each group of the page is a MarketIndexController view,
 * one shown at a time and picked by the tab strip below. Only the shown group keeps its quotes
 * subscribed, and only while the widget is visible.
 */
public class MarketIndexWidget extends LinearLayout implements HomeWidget {
    private static final Logger logger = LoggerFactory.getLogger(MarketIndexWidget.class);

    /**
     * Price, change and change percent: the fields shown when the page config names none.
     */
    static final int[] DEFAULT_FIELD_IDS = {48, 78, 79};

    protected final ModeHost mModeHost;
    protected final HomeModeType mHomeModeType;
    protected final MarketIndexPageConfig mPageConfig;
    /**
     * Parallel to mPageViews: entry i there is the view created by controller i here. addGroup
     * appends to both and releaseGroups clears both, so the two lists always have the same length.
     */
    protected final List<MarketIndexController> mControllers = new ArrayList<>();
    protected final List<View> mPageViews = new ArrayList<>();
    protected final FrameLayout mPageHolder;
    protected final HomeModeBottomTabView mTab;
    protected HomeWidgetMode mMode;
    /**
     * Index of the shown group. With no groups updateTabs sets it to 0, and showPage then leaves
     * the frame empty.
     */
    protected int mCurrentIndex = 0;
    /**
     * Set only by onVisible and onInVisible. While it is false, showPage swaps views without
     * starting quotes, and onVisible later starts the current group.
     */
    protected boolean mVisible = false;

    /**
     * @param pageConfig the page from the UI config; null gives a widget without groups until
     *                   setSymbolItemsAndAddView fills one
     */
    public MarketIndexWidget(Context context, ModeHost modeHost, HomeModeType homeModeType, MarketIndexPageConfig pageConfig) {
        super(context);
        mModeHost = modeHost;
        mHomeModeType = homeModeType;
        mPageConfig = pageConfig;

        setOrientation(VERTICAL);
        mPageHolder = new FrameLayout(context);
        // The frame is added first, so the tab strip sits below the group view.
        addView(mPageHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTab = new HomeModeBottomTabView(context, null);
        addView(mTab);
        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match group indexes, because updateTabs sets one tab per
                // controller.
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // addGroup drops any group that lacks symbols or fields, so there can be fewer tabs than
        // configured groups.
        if (pageConfig != null && pageConfig.mMarketIndexModePages != null) {
            for (MarketIndexGroupConfig group : pageConfig.mMarketIndexModePages) {
                addGroup(group);
            }
        }
        // Runs even with no groups. In that case it hides the tab strip and leaves the frame
        // empty.
        updateTabs();
    }

    /**
     * Replaces every group with one group of the given symbols, shown with the fields of the
     * page's first group (or the default fields).
     */
    public void setSymbolItemsAndAddView(List<MarketIndexSymbol> symbols) {
        MarketIndexGroupConfig group = new MarketIndexGroupConfig();
        MarketIndexGroupConfig template = (mPageConfig != null && mPageConfig.mMarketIndexModePages != null
                && !mPageConfig.mMarketIndexModePages.isEmpty()) ? mPageConfig.mMarketIndexModePages.get(0) : null;
        // The page's first group lends its fields and its carousel setting. Without a usable page
        // config the default fields are used and the carousel is null.
        group.mFieldIDs = (template != null && template.mFieldIDs != null) ? template.mFieldIDs : DEFAULT_FIELD_IDS;
        group.mFieldCarousel = template != null ? template.mFieldCarousel : null;
        // Copied into a new list, so later changes to the caller's list do not reach the group.
        group.mSymbolItems = new ArrayList<>(symbols);

        // The old controllers are stopped and released before the new one is added. mCurrentIndex
        // is reset so that updateTabs shows the single new group.
        releaseGroups();
        addGroup(group);
        mCurrentIndex = 0;
        updateTabs();
    }

    protected void addGroup(MarketIndexGroupConfig group) {
        if (group.mSymbolItems == null || group.mFieldIDs == null) {
            logger.warn("skip market index group without symbols or fields");
            return;
        }
        // Each group gets its own controller. Its view is kept in mPageViews and only goes into
        // the frame through showPage.
        MarketIndexController controller = new MarketIndexController(getContext(), mModeHost);
        controller.setMarketIndexPage(group);
        mPageViews.add(controller.createView(mPageHolder));
        mControllers.add(controller);
    }

    protected void updateTabs() {
        // The tab strip is shown only with two or more groups; a single group needs no picker.
        mTab.setTabCount(mControllers.size());
        mTab.setVisibility(mControllers.size() > 1 ? View.VISIBLE : View.GONE);
        // Clamps the index into range. Example: mCurrentIndex 3 with 2 groups gives min(3, 1) = 1.
        // With 0 groups it gives min(3, max(-1, 0)) = 0, which showPage turns into an empty frame.
        showPage(Math.min(mCurrentIndex, Math.max(mControllers.size() - 1, 0)));
    }

    protected void showPage(int index) {
        // Selecting the tab below calls back here; the page already shown is left as it is.
        if (index == mCurrentIndex && index < mPageViews.size() && mPageHolder.getChildCount() > 0
                && mPageHolder.getChildAt(0) == mPageViews.get(index)) {
            return;
        }
        // The old controller is found and stopped while mCurrentIndex still points at it; once the
        // index moves it can no longer be reached this way.
        MarketIndexController current = getCurrentController();
        if (current != null) {
            current.stopQuotes();
        }
        mPageHolder.removeAllViews();
        mCurrentIndex = index;
        if (index < 0 || index >= mPageViews.size()) {
            return;
        }
        mPageHolder.addView(mPageViews.get(index));
        // Runs after the frame already holds the new view, so the callback from the tab selection
        // meets the guard at the top and returns.
        mTab.selectTab(index);
        // A hidden widget only swaps views; onVisible starts the current group's quotes later.
        if (mVisible) {
            mControllers.get(index).startQuotes();
        }
    }

    protected MarketIndexController getCurrentController() {
        // Null while there are no groups, so every caller checks for null.
        return (mCurrentIndex >= 0 && mCurrentIndex < mControllers.size()) ? mControllers.get(mCurrentIndex) : null;
    }

    protected void releaseGroups() {
        mPageHolder.removeAllViews();
        // Each controller is stopped and then released, and both lists are cleared together to
        // keep their indexes aligned. mCurrentIndex is not changed here; the next updateTabs
        // clamps it.
        for (MarketIndexController controller : mControllers) {
            controller.stopQuotes();
            controller.release();
        }
        mControllers.clear();
        mPageViews.clear();
    }

    @Override
    public HomeModeType getHomeModeID() {
        return mHomeModeType;
    }

    @Override
    public String getName() {
        return mPageConfig != null ? mPageConfig.mName : null;
    }

    @Override
    public boolean usesCustomTitleBar() {
        return false;
    }

    @Override
    public void setMode(HomeWidgetMode mode) {
        mMode = mode;
    }

    @Override
    public String getMoreCmd() {
        return mPageConfig != null ? mPageConfig.mQuoteLauncherUrl : null;
    }

    @Override
    public String getMoreDisplayText() {
        return mPageConfig != null ? mPageConfig.mQuoteLauncherUrlDesc : null;
    }

    @Override
    public boolean isQuoteWidget() {
        return true;
    }

    @Override
    public boolean hasData() {
        // Counts the groups that passed addGroup's check, not loaded quotes.
        return !mControllers.isEmpty();
    }

    @Override
    public void refresh() {
        // Only the shown group reloads its quotes.
        MarketIndexController current = getCurrentController();
        if (current != null) {
            current.reloadQuotes();
        }
        // The mode exists only after setMode has been called; until then only the quotes are
        // reloaded.
        if (mMode != null) {
            mMode.updateEmptyState();
        }
    }

    @Override
    public void onInVisible() {
        mVisible = false;
        MarketIndexController current = getCurrentController();
        if (current != null) {
            current.stopQuotes();
        }
    }

    @Override
    public void onVisible() {
        mVisible = true;
        MarketIndexController current = getCurrentController();
        if (current != null) {
            current.startQuotes();
        }
    }

    @Override
    public boolean supportsEmptyView() {
        return true;
    }

    @Override
    public int[] getCalculateFieldID() {
        MarketIndexController current = getCurrentController();
        // The field ids of the shown group, or null when there are no groups.
        return current != null ? current.getFieldIDs() : null;
    }

    /**
     * This widget has no title bar of its own, so there is nothing to hide.
     */
    @Override
    public void setHideCustomTitleBar(boolean hide) {
    }

    @Override
    public void destroy() {
        releaseGroups();
    }

    @Override
    public void onQuoteTableUpdate(String symbol, QuoteTable quoteTable) {
        // Every controller gets every update, whether or not its group is shown.
        for (MarketIndexController controller : mControllers) {
            controller.onQuoteUpdate(symbol, quoteTable);
        }
    }
}

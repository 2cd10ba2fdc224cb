/*
 * Shows a list of modes as ViewPager pages with one active mode at a time, and can optionally wrap
 * around as a carousel. init builds a SingleActiveModeContainer, links an optional DJTabBar found
 * in the surrounding view tree and wraps the container in a LayoutMode. It then copies the modes
 * into mChildViewList and removes the pager's own children, and updateAdapter later builds a
 * ChildViewPagerAdapter from that list. PageChangeHandler reports the direction of user swipes to
 * the onForwardScroll and onBackwardScroll hooks, moves the pager off carousel edge pages and
 * refreshes the active mode while the view is visible. The mode ID chosen by refreshActiveMode or
 * setActiveModeID decides which child receives back presses.
 */
package com.garnebex.djcoreview.mode.layout.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.mode.container.SingleActiveModeContainer;
import com.garnebex.djcoreview.mode.layout.LayoutMode;
import com.garnebex.djcoreview.mode.layout.ModeContainerProvider;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJViewPagerModeContainer extends ViewPager implements DalnoRo, ModeContainerProvider, DJTabBar.TabClickListener {

    private static final Logger logger = LoggerFactory.getLogger(DJViewPagerModeContainer.class);

    protected String mName = "";
    protected String mID = "";

    //exclusive Mode 容器, content 只有一个 mode 会被执行
    protected SingleActiveModeContainer mModeContainer = null;

    //根據 res id 取得 view pager tab bar
    protected DJTabBar mTabBar = null;
    /**
     * Resource ID of the tab bar, looked up from the root view in init; 0 means no tab bar.
     */
    protected int mModeTabBarResID = 0;

    //預設Active Mode ID
    protected String mActiveModeID = "";
    //預設 位置
    protected int mActiveIndex = 0;

    //是否開啟 Carousel, 超過2個時會開啟carousel 無限滾動的功能
    protected boolean mEnableCarouselDefault = false;
    /**
     * mEnableCarouselDefault holds the XML setting. mEnableCarousel is the effective flag
     * recomputed by updateAdapter, and it is true only when the setting is on and there are more
     * than two modes.
     */
    protected boolean mEnableCarousel = false;

    //module 包EM
    protected LayoutMode mLayoutModeContainerHost = null;
    //記錄相同的module
    protected Vector<DalnoRo> mChildViewList = new Vector<DalnoRo>();

    //mode 容器 adapter
    protected ChildViewPagerAdapter mModePageAdapter = null;
    /**
     * Created in onFinishInflate and registered as a page change listener at the same moment.
     */
    protected PageChangeHandler mOnPageChangeListener = null;
    
    protected ModeHost mModeHost = null;

    //view visible 狀態
    protected boolean mIsVisible = false;

    /**
     * active_mode_index is parsed with Integer.decode, so decimal, hex such as 0x2 and octal forms
     * are accepted, and any other non-empty text throws NumberFormatException out of the
     * constructor.
     */
    public DJViewPagerModeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.DJViewPagerModeContainer, 0, 0);

        try {

            if (a.hasValue(ResourceIds.styleable.DJViewPagerModeContainer_mode_tab_bar_id)) {
                mModeTabBarResID = a.getResourceId(ResourceIds.styleable.DJViewPagerModeContainer_mode_tab_bar_id, 0);
            }

            if (a.hasValue(ResourceIds.styleable.DJViewPagerModeContainer_active_mode_index)) {
                String activeModeIndexStr = a.getString(ResourceIds.styleable.DJViewPagerModeContainer_active_mode_index);
                if (activeModeIndexStr != null && !activeModeIndexStr.isEmpty()) {
                    mActiveIndex = Integer.decode(activeModeIndexStr);
                }
            }

            if (a.hasValue(ResourceIds.styleable.DJViewPagerModeContainer_container_name)) {
                mName = a.getString(ResourceIds.styleable.DJViewPagerModeContainer_container_name);
            }

            if (a.hasValue(ResourceIds.styleable.DJViewPagerModeContainer_container_id)) {
                mID = a.getString(ResourceIds.styleable.DJViewPagerModeContainer_container_id);
            }

            //default
            if (a.hasValue(ResourceIds.styleable.DJViewPagerModeContainer_carousel)) {
                mEnableCarouselDefault = a.getBoolean(ResourceIds.styleable.DJViewPagerModeContainer_carousel, false);
            }

        } finally {

            a.recycle();
        }

    }

    public void setModeHost(ModeHost modeHost) {
        mModeHost = modeHost;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching the handler after inflation means page selections are tracked from the first
        // adapter onward.
        addOnPageChangeListener(mOnPageChangeListener = new PageChangeHandler(this));
    }

    /**
     * mScrollPosition is the page a user scroll started from, or -1 when no scroll is in progress.
     * mInternalSetCurrentItem marks page changes made by the handler itself so they are not taken
     * for swipes.
     */
    static class PageChangeHandler implements ViewPager.OnPageChangeListener {

        DJViewPagerModeContainer mViewPager = null;
        int mScrollPosition = 0;
        int mScrollState = SCROLL_STATE_IDLE;
        boolean mInternalSetCurrentItem = false;

        public PageChangeHandler(DJViewPagerModeContainer viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // ViewPager passes the index of the first page being displayed, so during a swipe this
            // holds the lower of the two visible pages.
            mScrollPosition = position;

            if (AppDebug.isDebuggable()) {
                logger.debug("onPageScrolled {}", position);
            }

        }

        @Override
        public void onPageSelected(final int position) {

            if (AppDebug.isDebuggable()) {
                logger.debug("onPageSelected {}", position);
            }

            // Direction is judged only for user scrolls, which need a known start page, a non-idle
            // scroll state and no internal jump. Example: a swipe from page 2 to 3 leaves
            // mScrollPosition at 2, and 3 > 2 calls onForwardScroll. A swipe from 3 to 2 also
            // leaves it at 2, because page 2 is the first one shown, and 2 <= 2 calls
            // onBackwardScroll.
            if (mScrollPosition != -1 && mScrollState != SCROLL_STATE_IDLE && !mInternalSetCurrentItem) {

                //正向
                if (position > mScrollPosition) {
                    mViewPager.onForwardScroll();
                }

                //逆向
                if (position <= mScrollPosition) {
                    mViewPager.onBackwardScroll();
                }
            }

            // Reset so that a later selection without a new drag is not read as a swipe.
            mScrollPosition = -1;

            // Selections caused by setCarouselPosition inside the posted runnable stop here;
            // without this, each jump would post yet another runnable.
            if (mInternalSetCurrentItem) {
                return;
            }

            //在 MainThread 調整位置
            MainThread.post(new Runnable() {
                @Override
                public void run() {

                    // setCurrentItem reports the new selection back to onPageSelected
                    // synchronously, so the flag must be set around it for that nested call to
                    // count as internal. The jump itself is posted instead of being made inside
                    // this callback.
                    mInternalSetCurrentItem = true;
                    mViewPager.setCarouselPosition(position);
                    mInternalSetCurrentItem = false;

                    // This runs after the carousel jump, so it reads a real page rather than an
                    // edge copy. A hidden pager skips it and is refreshed when
                    // setModeViewVisible(true) is called.
                    if (mViewPager.mIsVisible) {
                        mViewPager.refreshActiveMode();
                    }

                }
            });

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            mScrollState = state;

            // DRAGGING records the start page and IDLE clears it; SETTLING leaves the value as it
            // is.
            switch (state) {
                case SCROLL_STATE_IDLE:
                    mScrollPosition = -1;
                    break;
                case SCROLL_STATE_DRAGGING:
                    mScrollPosition = mViewPager.getCurrentItem();
                    break;
            }

            if (AppDebug.isDebuggable()) {
                logger.debug("onPageScrollStateChanged {}", mScrollState);
            }


        }
    }

    @Override
    public ModeContainer getModeContainerBase() {
        return mModeContainer;
    }

    /////////////////////////////////////////////////////////////////////////////
    //     region start ModuleBase
    @Override
    public void init(ModeHost modeHost) {
        logger.debug("init {}", this);

        // getRootView().findViewById searches the whole tree this pager currently belongs to, so
        // the tab bar may sit outside the pager but must already be in that tree. The modes are
        // copied into mChildViewList before removeAllViews, after which the adapter alone puts
        // page views back. Each call appends to the list again.
        mModeHost = modeHost;

        //init exclusive mode
        mModeContainer = new SingleActiveModeContainer(this, false);
        mModeContainer.init(modeHost);

        if (mModeTabBarResID != 0) {
            //獲取 mode tab bar
            setViewPagerModeTabBar((DJTabBar) getRootView().findViewById(mModeTabBarResID));
        }

        //加入 module wrapper
        mLayoutModeContainerHost = new LayoutMode(this, mModeContainer);
        //init method name, id
        if (mID != null && !mID.isEmpty()) {
            mLayoutModeContainerHost.setModeID(mID);
        }
        if (mName != null && !mName.isEmpty()) {
            mLayoutModeContainerHost.setModeName(mName);
        }

        //copy to child list 重要
        mChildViewList.addAll(mModeContainer.getModes());

        //移除舊的幫管理, 都交給 module container
        removeAllViews();
    }

    /**
     * Converts a mode index to an adapter position. With the carousel on, position 0 is an edge
     * copy, so mode 0 sits at position 1. It always jumps without animation.
     */
    public void setRealCurrentItem(int position) {
        position = mEnableCarousel? position+1: position;
        setCurrentItem(position , false);
    }

    @Override
    public void setCurrentItem(int position) {

        // A jump of more than one page, such as from 0 to 3, is made without animation; a move to
        // a neighbouring page keeps ViewPager's default smooth scroll.
        if (Math.abs(getCurrentItem() - position) > 1) {
            setCurrentItem(position, false);
        } else {
            super.setCurrentItem(position);
        }
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        super.setCurrentItem(position, smoothScroll);
    }

    @Override
    public String getModeID() {

        if (mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeID();
        }
        return "";
    }

    @Override
    public String getModeName() {

        if (mLayoutModeContainerHost != null) {
            return mLayoutModeContainerHost.getModeName();
        }
        return "";
    }

    @Override
    public void start() {
        logger.info("start {}", this.getModeName());
        //module start
        if (mLayoutModeContainerHost != null) {
            // Lifecycle calls are forwarded to the LayoutMode and do nothing before init or after
            // destroy.
            mLayoutModeContainerHost.start();
        }

    }

    @Override
    public void stop() {
        logger.info("stop {}", this.getModeName());
        //module stop
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.stop();
        }

    }

    @Override
    public void pause() {
        logger.info("pause {}", this.getModeName());
        //module pause
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.pause();
        }

    }

    @Override
    public void resume() {
        logger.info("resume {}", this.getModeName());
        //module resume
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.resume();
        }

    }

    @Override
    public void setModeViewVisible(boolean visible) {

        logger.info("setModeViewVisible {} {}", visible, this.getModeName());

        // Recorded so that PageChangeHandler refreshes only while the view is visible. Becoming
        // visible refreshes at once, catching up on page changes made while hidden.
        mIsVisible = visible;

        //module setModeViewVisible
        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.setModeViewVisible(visible);
        }

        if (mIsVisible) {
            refreshActiveMode();
        }

    }

    @Override
    public Object action(ModeEvent event, Object data, List<?> args, Object oriTag) {

        if (mLayoutModeContainerHost != null) {
            //module action
            return mLayoutModeContainerHost.action(event, data, args, oriTag);
        }
        return null;
    }

    //refresh activity mode 狀態
    public void refreshActiveMode() {

        if (mChildViewList.size() > 0) {

            // With the carousel on, adapter position 1 holds mode 0, hence the minus one: with
            // three modes, current item 3 selects mode 2. mModePageAdapter must already exist, so
            // updateAdapter has to run first.
            int idx = mEnableCarousel? getCurrentItem() - 1: getCurrentItem();

            DalnoRo childItem = mChildViewList.get(idx);
            mActiveModeID = childItem.getModeID();
            mModeContainer.onModeIdChanged(childItem.getModeID());

            mModePageAdapter.setActiveView((View) childItem);

            if (mTabBar != null) {
                // The tab bar is selected by adapter position, not mode index, which matches the
                // offset updateAdapter uses when tagging tab views.
                mTabBar.selectTabAt(getCurrentItem());
            }
        }


    }

    /***
     * 設定 view pager 的 DJTabBar
     * @param tabBar
     */
    public void setViewPagerModeTabBar(DJTabBar tabBar) {
        mTabBar = tabBar;
        // The link runs both ways: the tab bar gets this pager and reports clicks to
        // onTabBarItemClick. Passing null only clears the reference.
        if (mTabBar != null) {
            mTabBar.setViewPager(this);
            mTabBar.addTabClickListener((DJTabBar.TabClickListener) this);
        }

    }

    protected void logUpdateRealModeMap() {
        logger.debug("updateRealModeMap {}", this);
    }

    protected void updateAdapter() {

        logger.debug("updateAdapter {}", this);

        //判斷mode相同時, 不重新配置 adapter
        logUpdateRealModeMap();

        //將 carousel 界定 3+
        mEnableCarousel = false;

        if (mChildViewList != null) {
            // A carousel needs three or more modes. With the XML flag on, two modes give a plain
            // pager and three give a carousel.
            if (mEnableCarouselDefault && mChildViewList.size() > 2) {
                mEnableCarousel = true;
            } else {
                mEnableCarousel = false;
            }
        }

        //判斷是否需要更新adapter
        boolean isNeedPageAdapter = true;
        // The adapter is rebuilt unless its list holds exactly the same objects as mChildViewList,
        // compared by reference and in the same order. When it is kept, the pager's current page
        // is left as it is.
        if (mModePageAdapter != null) {
            Vector<?> viewList = mModePageAdapter.getChildViewList();

            if (viewList != null) {

                if (mChildViewList != null) {
                    if (viewList.size() == mChildViewList.size()) {

                        isNeedPageAdapter = false;
                        for (int idx = 0; idx < viewList.size(); idx++) {
                            if (viewList.get(idx) != mChildViewList.get(idx)) {
                                isNeedPageAdapter = true;
                                break;
                            }
                        }

                    } else {
                        isNeedPageAdapter = true;
                    }
                }

            } else {
                // No adapter list together with no mode list also counts as unchanged.
                if (mChildViewList == null) {
                    isNeedPageAdapter = false;
                }
            }

        }


        // A new adapter resets the pager to the first mode: position 1 with the carousel and 0
        // without. The move is made without animation, as the note below requires.
        if (isNeedPageAdapter) {
            //初始化modelist adapter
            mModePageAdapter = new ChildViewPagerAdapter(mChildViewList);
            mModePageAdapter.setEnableCarousel(mEnableCarousel);
            setAdapter(mModePageAdapter);

            //設定預設座標
            /***
             * 重要, 需要指定 smoothScroll
             */
            setCurrentItem(mEnableCarousel?1:0, false);


            //set view tag
            {
                // Tab views use the same offset as pages, so with the carousel on, mode 0's ID
                // becomes the tag of tab view 1. Missing tab views and missing modes are skipped.
                int idxOffset = 0;

                if (mEnableCarousel) {
                    //逆collection, 加上位置差異
                    idxOffset++;
                }

                if (mTabBar != null && mChildViewList != null) {
                    for (int idx = 0; idx < mChildViewList.size(); idx++) {
                        View childView = mTabBar.getTabView(idx + idxOffset);
                        DalnoRo childItem = mChildViewList.get(idx);
                        if (childView != null && childItem != null) {
                            childView.setTag(childItem.getModeID());
                        }
                    }
                }

            }
        }

    }

    public Vector<DalnoRo> getChildViewList() {
        return mChildViewList;
    }

    public boolean isCarouselActive() {
        // The list size is checked again as well as the flag, so a list that shrinks to two or
        // fewer modes after updateAdapter is no longer treated as a carousel.
        return mEnableCarousel && mChildViewList.size() > 2;
    }

    protected void setCarouselPosition(int position) {

        if (isCarouselActive()) {

            {
                // Edge pages are wrap-around copies. With an adapter count of 5, arriving at page
                // 0 jumps to page 3 and arriving at page 4 jumps to page 1; other positions stay
                // as they are.
                if (position == 0) {
                    //第一位置, 移到看起來是最後位置
                    position = (mModePageAdapter.getCount() - 2);
                } else if (position == getAdapter().getCount() - 1) {
                    //最後位置, 移到看起來是第一位置
                    position = 1;
                }
            }
        }

        // Always jumps without animation, even when the position is unchanged.
        setCurrentItem(position, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //do nothing
    }
    //     region end ModuleBase
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void destroy() {
        // The pager is switched to an empty adapter before the old adapter is released, so the
        // pager no longer holds it. Afterwards mChildViewList is empty, which makes
        // refreshActiveMode, selectActiveMode and onBackPressed do nothing.
        logger.debug("destroy {}", this);

        mModeContainer = null;

        if (mTabBar != null) {
            mTabBar.release();
            mTabBar = null;
        }

        if (mLayoutModeContainerHost != null) {
            mLayoutModeContainerHost.destroy();
            mLayoutModeContainerHost = null;
        }

        //release mode list
        if (mChildViewList != null) {
            mChildViewList.clear();
        }

        //release adapter
        setAdapter(EmptyViews.getEmptyPagerAdapter());
        if (mModePageAdapter != null) {

            mModePageAdapter.release();
            mModePageAdapter = null;
        }

        mOnPageChangeListener = null;
        mModeHost = null;
    }

    /////////////////////////////////////////////////////////////////////////////
    //     region start TabClickListener
    @Override
    public boolean onPreTabBarItemClick(int index, String tag, View view) {
        return false;
    }

    @Override
    public void onTabBarItemClick(int index, String tag, View view) {
        // The tab index is used directly as an adapter position. The resulting selection goes
        // through PageChangeHandler, which adjusts edge pages and refreshes the active mode.
        setCurrentItem(index,false);
    }
    //     region end TabClickListener
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////
    //     region start BackPressListener
    @Override
    public boolean onBackPressed() {

        // Only the first mode whose ID equals mActiveModeID gets the back press. With no match,
        // including when mActiveModeID is empty, false is returned.
        if (mChildViewList != null) {
            for (DalnoRo item: mChildViewList) {
                //只有active 要執行
                if (mActiveModeID.equals(item.getModeID())) {
                    return item.onBackPressed();
                }
            }
        }
        return false;
    }
    //     region end BackPressListener
    /////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    //         region start spot跳頁

    public void setActiveModeID(String activeModeIDStr) {

        // A null or empty ID is logged as an error and leaves the current selection unchanged.
        if (activeModeIDStr != null && !activeModeIDStr.isEmpty()) {
            mActiveModeID = activeModeIDStr;
            selectActiveMode();
        } else {
            logger.error("setActiveModeID {}", activeModeIDStr);
        }

    }

    public DalnoRo getActiveMode() {
        // mModeContainer is set in init and cleared in destroy, so this must be called between
        // those two.
        return mModeContainer.getCurrentActiveMode();
    }

    protected void selectActiveMode() {

        //判斷是否有mode
        if (mChildViewList == null || mChildViewList.size() == 0) {
            return;
        }

        //設定預設座標, carousel 時為 1, 否則為 0
        int centerAt = this.isCarouselActive() ? 1 : 0;

        //如果沒有指定, 直接指定預設座標
        if (mActiveModeID.isEmpty()) {
            // With no target ID the pager goes to the first mode: page 1 with the carousel and
            // page 0 without.
            setCarouselPosition(centerAt);

            return;
        }

        //childview 和 childitem 的 idx 不對稱
        int idx = centerAt;
        // Counting starts at the carousel offset, so a match is already an adapter position. For
        // modes A, B and C with the carousel and target C, the result is 3. An unknown ID falls
        // back to the first mode.
        int matchIdx = centerAt;
        for (DalnoRo item: mChildViewList) {
            if (mActiveModeID.equals(item.getModeID())) {
                matchIdx = idx;
                break;
            }
            idx++;
        }

        setCarouselPosition(matchIdx);

    }


    //         region end spot跳頁
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    //         region start 反向切換

    /***
     * 從右往左滑畫面(分頁index會增加)
     */
    protected void onForwardScroll() {
    }

    /***
     * 從左往右滑畫面(分頁index會變小)
     */
    protected void onBackwardScroll() {
    }
//         region end 反向切換
    //////////////////////////////////////////////////////////////////////

}

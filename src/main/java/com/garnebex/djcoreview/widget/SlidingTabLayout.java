package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcoreview.view.ResourceIds;

/**
 * 繼承HorizontalScrollView，以水平捲動的Viewport，提供按鍵功能
 * 支持在畫面上顯示分頁標題與分頁指示標記，分頁內容由ViewPager管理
 * <p/>
 * The SlidingTabLayout widget. Relies on an implementation of {@link PagerAdapter}
 * for it's data.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    // region constant

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);

    }

    /**
     * Tab名稱的留白
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * default tab padding
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    /**
     * default font size
     */
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    // endregion

    // region field

    private final SlidingTabStrip mTabStrip;

    private int mTitleOffset;

    /**
     * 本次Layout的Id
     */
    private int mTabViewLayoutId;

    /**
     * 本次Layout所使用的TextViewId
     */
    private int mTabViewTextViewId;

    /**
     * ViewPager
     */
    private ViewPager mViewPager;

    /**
     * 監聽器，提供外部放進來
     * 滑動頁籤時使用
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * 是否啟用TouchEvent
     */
    private boolean mIsPadingEnabled = true;

    // endregion

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 選中標記的高度
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SlidingTabLayout);
        final int height = typedArray.getDimensionPixelOffset(ResourceIds.Styleable.SlidingTabLayout_selected_bottom_height, 0);
        typedArray.recycle();

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24 dp in pixels, for example 48 px at density 2. scrollToTab leaves this gap to the left
        // of any tab but the first.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        // 頁籤容器
        mTabStrip = new SlidingTabStrip(context);
        mTabStrip.setSelectedIndicatorHeight(height);
        // Because setFillViewport(true) is on, the strip is stretched to at least the scroll
        // view's width when the tabs are narrower.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and
     * {@link #setDividerColors(int...)} to achieve similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors used for the bottom tab strips
     *
     * @param colors Array of colors
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors used for the tab dividers
     *
     * @param colors Array of colors
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        // Only one listener is kept, and a later call replaces it. It is called from the internal
        // pager listener after the strip has updated, so it hears nothing until setViewPager has
        // attached that listener.
        mViewPagerPageChangeListener = l;
    }

    /**
     * Set the viewId for the tab view layout and text view after sliding tab strip add view
     *
     * @param tabViewLayoutId  Tab view layout ID.
     * @param tabViewTextViewId Tab text layout ID.
     */
    public void setTabViewIds(int tabViewLayoutId, int tabViewTextViewId) {
        // Must be called before setViewPager, because the tab views are built there from these
        // ids.
        mTabViewLayoutId = tabViewLayoutId;
        mTabViewTextViewId = tabViewTextViewId;
    }

    /**
     * Set the {@link ViewPager} to draw from
     *
     * @param viewPager the ViewPager to draw from. This is needed to
     *                  retrieve the tab titles.
     */
    public void setViewPager(ViewPager viewPager) {
        // 先清除所有頁籤
        mTabStrip.removeAllViews();

        // 再加上頁籤與監聽器
        this.mViewPager = viewPager;
        // Old tabs are removed first so repeated calls do not stack tabs. A null pager leaves the
        // strip empty. Each call with a pager adds another internal listener to it.
        if (viewPager != null) {
            // 觀察ViewPager的動作進行調整
            viewPager.addOnPageChangeListener(new TabPageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * Marks only the tab at the given position as selected.
     */
    public void setCurrentViewSelected(int position) {
        // Changes only the selected state; the pager page and the scroll position are left as they
        // are.
        if (mTabStrip != null) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setSelected(i == position);
                }
            }
        }
    }

    /**
     * Set if the Sliding Tab View accept Touch Event
     */
    public void setPadingEnabled(boolean isEnable) {
        mIsPadingEnabled = isEnable;
    }

    /**
     * Event as {@link HorizontalScrollView} When touching the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the event is reported as handled and nothing scrolls.
        return mIsPadingEnabled ? super.onTouchEvent(event) : true;
    }

    /**
     * Event as {@link HorizontalScrollView} When touching the screen.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, every event is intercepted so none reach the tabs, and taps do not switch
        // pages either.
        return mIsPadingEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // 16 dp on every side, for example 32 px at density 2.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Needs mViewPager to have a non-null adapter. One tab view is made per page, and all tab
     * views share one click listener.
     */
    private void populateTabStrip() {
        // 取得每個分頁標題
        final PagerAdapter adapter = mViewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // 如果客製化TabView的id不為0時：為每個子分頁各產生一份
            if (mTabViewLayoutId != 0) {
                // The custom layout must contain a TextView with mTabViewTextViewId, or be a
                // TextView itself. Otherwise there is no title view and setting the title fails.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                // 未使用客製化，則使用預設的產生一個
                tabView = createDefaultTabView(getContext());
            }

            // If the tab view itself is a TextView, use it as the title view.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // 顯示每個頁籤標題
            tabTitleView.setText(adapter.getPageTitle(i));

            // 按下標題時對應的處理
            tabView.setOnClickListener(tabClickListener);

            // 將頁籤放入mTabStrip
            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // 捲動到ViewPager目前的頁籤
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls the tab strip to the given tab.
     *
     * @param tabIndex  The Tab's to be displayed in the pager
     * @param positionOffset  Extra scroll offset in pixels
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        // An empty strip or an out-of-range index is ignored, so pager callbacks may pass any
        // position.
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab with no offset scrolls to its own left edge. Every other case backs
            // off by mTitleOffset, so a tab at 300 px with an offset of 48 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * 下方分頁標題被點擊時
     */
    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Tabs are compared by identity. The clicked tab is selected, every other tab is
            // deselected, and the pager moves to the clicked index.
            for (int index = 0; index < mTabStrip.getChildCount(); index++) {
                if (v == mTabStrip.getChildAt(index)) {
                    mTabStrip.getChildAt(index).setSelected(true);
                    mViewPager.setCurrentItem(index);
                } else {
                    mTabStrip.getChildAt(index).setSelected(false);
                }
            }
        }
    }

    /**
     * 分頁標題滑動時對應的處理
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * 手指拖曳中時狀態為1
         * 放開手指後仍在滑動狀態為2
         * 停止滑動狀態為0
         */
        private int mScrollState;

        /**
         * positionOffset is the fraction, from 0 to 1, of the way from this page to the next.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();

            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // 作為[繪製Underline]時的依據
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            // 頁籤捲動
            int desiredScrollX = 0;

            //取得目前選中頁面的寬度
            View selectedTitle = mTabStrip.getChildAt(position);
            if (selectedTitle != null) {
                //滾動的寬度
                desiredScrollX = (int) (positionOffset * selectedTitle.getWidth());
            }

            //捲動到指定位置
            scrollToTab(position, desiredScrollX);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so that onPageSelected knows whether scroll callbacks are already moving the
            // strip.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator and the
            // scroll. Only a selection that arrives while idle is applied here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // 作為[繪製Underline]時的依據
                mTabStrip.onViewPagerPageChanged(position, 0f);
                // 頁籤捲動
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}

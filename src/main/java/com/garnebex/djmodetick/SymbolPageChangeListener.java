/*
 * Keeps a TickSymbolHelper's pager and its per-page SymbolModeBase helpers in step, so that the
 * helper of the settled page is the one made visible. onPageSelected only records the new position
 * and notifies an optional listener. The visibility switch happens in onPageScrollStateChanged,
 * through changeToPage, once scrolling goes idle. Settling on position 0, or past the adapter
 * count minus two, jumps without animation to the opposite inner page. The adapter calls
 * applyDefaultMode while creating pages, so the starting page is shown once its helper exists.
 */
package com.garnebex.djmodetick;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djmodetick.alert.SymbolModeBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolPageChangeListener implements ViewPager.OnPageChangeListener {
    private final static Logger logger = LoggerFactory.getLogger(SymbolPageChangeListener.class);
    /**
     * Set once the start page's helper has been shown; after that, applyDefaultMode does nothing.
     */
    protected boolean mIsDefaultEnable = false;

    protected int mCurrentIndex;
    /**
     * Latest position the pager selected. It runs ahead of mCurrentIndex, the page whose helper is
     * shown, until scrolling settles.
     */
    protected int mRealCurrentIndex;
    protected TickSymbolHelper mSymbolHelper;
    protected OnSelectedChangeListener mSelectedChangeListener;

    public SymbolPageChangeListener(TickSymbolHelper symbolHelper, int defaultIndex)
    {
        mSymbolHelper = symbolHelper;
        mCurrentIndex = defaultIndex;
        mRealCurrentIndex = mCurrentIndex;
        logger.debug("constructor , currentIndex = "+mCurrentIndex+", mRealCurrentIndex = "+mRealCurrentIndex);

        // If the page's helper is not registered yet, the default stays disabled so that
        // applyDefaultMode can retry later.
        if ( mSymbolHelper.getPageCount()> mCurrentIndex) {
            ViewType mode = mSymbolHelper.getSubmodeAt(mCurrentIndex);
            SymbolModeBase helper = mSymbolHelper.getHelper(mode.id);
            if ( helper != null ) {
                applyVisibility(helper, true);
                mIsDefaultEnable = true;
            } else {
                mIsDefaultEnable = false;
            }
        }
    }

    public void applyDefaultMode() {
        if ( !mIsDefaultEnable ) {
            if ( mSymbolHelper.getPageCount()> mCurrentIndex) {
                ViewType mode = mSymbolHelper.getSubmodeAt(mCurrentIndex);
                SymbolModeBase helper = mSymbolHelper.getHelper(mode.id);
                if ( helper != null ) {
                    applyVisibility(helper, true);
                    mIsDefaultEnable = true;
                } else {
                    mIsDefaultEnable = false;
                }
            }
        }
    }

    /**
     * Hides the shown page's helper, shows the next one, then records it. applyVisibility skips a
     * null helper.
     */
    public void changeToPage(int next) {
        mRealCurrentIndex = next;
        if ( mCurrentIndex != mRealCurrentIndex) {
            logger.debug("changeToPage = mRealCurrentIndex" + mRealCurrentIndex + ", mCurrentIndex = " + mCurrentIndex);
            ViewType preMode = mSymbolHelper.getSubmodeAt(mCurrentIndex);
            applyVisibility(mSymbolHelper.getHelper(preMode.id), false);
            logger.debug("preMode id = " + preMode.id);
            ViewType postMode = mSymbolHelper.getSubmodeAt(mRealCurrentIndex);
            applyVisibility(mSymbolHelper.getHelper(postMode.id), true);
            mCurrentIndex = mRealCurrentIndex;
        }
    }

    public void setSelectedChangeListener(OnSelectedChangeListener selectedChangeListener)
    {
        mSelectedChangeListener = selectedChangeListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            SymbolViewPager pager = mSymbolHelper.getViewPager();
            int curIndex = pager.getCurrentItem();
            // With 6 pages, count is 4: settling at 0 jumps to 4, settling at 5 jumps to 1, and
            // positions 1 to 4 just apply any pending selection.
            int count = (pager.getAdapter().getCount() - 2);
            if ( curIndex == 0) {
                pager.setCurrentItem(count, false);
                changeToPage(count);
            } else if ( curIndex > count ) {
                pager.setCurrentItem(1, false);
                changeToPage(1);
            } else {
                if ( mCurrentIndex != mRealCurrentIndex) {
                    changeToPage(mRealCurrentIndex);
                }
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        logger.debug("onPageSelected = " + position);
        mRealCurrentIndex = position;
        if ( mSelectedChangeListener != null ) {
            mSelectedChangeListener.onSelectedChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private void applyVisibility(SymbolModeBase helper, boolean isvisible) {
        if ( helper != null ) {
            // A helper becomes visible only while the symbol helper itself is visible. Hiding
            // clears the helper's flag but leaves its view's visibility unchanged.
            if ( mSymbolHelper.isVisible() && isvisible ) {
                helper.setVisible(true);
                helper.getView().setVisibility(View.VISIBLE);
            } else {
                helper.setVisible(false);
            }
        }
    }

    public static interface OnSelectedChangeListener {
        public void onSelectedChanged(int position);
    }
}

/*
 * Serves one view per submode page of a TickSymbolHelper, creating and registering each page's
 * SymbolModeBase on first use and reusing it later. destroyItem never removes views, state saving
 * does nothing, and getItemPosition reports every page as changed.
 */
package com.garnebex.djmodetick;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djmodetick.alert.SymbolModeBase;

public class SymbolPagerAdapter extends PagerAdapter {

    protected TickSymbolHelper mSymbolHelper;
    protected ViewPager mViewPager;
    protected SymbolPageChangeListener mViewPagerChangeListener;

    public SymbolPagerAdapter(TickSymbolHelper symbolHelper, SymbolPageChangeListener listener, ViewPager vp) {
        mSymbolHelper = symbolHelper;
        mViewPagerChangeListener = listener;
        mViewPager = vp;
    }

    public void setViewPagerChangeListener(SymbolPageChangeListener listener)
    {
        mViewPagerChangeListener = listener;
    }

    @Override
    public int getCount() {
        return mSymbolHelper.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object that instantiateItem returns is the view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewType mode = mSymbolHelper.getSubmodeAt(position);
        SymbolModeBase helper = mSymbolHelper.getHelper(mode.id);
        // release() is called on a new helper before it is registered under its submode id, so
        // later calls for that id reuse it.
        if (helper == null) {
            helper = mSymbolHelper.createHelperAtPosition(position);
            helper.release();
            mSymbolHelper.registerHelper(mode.id, helper);
        }

        View newView = helper.getView();
        if (newView != null) {
            ViewGroup viewParent = (ViewGroup) newView.getParent();
            // Example with 6 pages: the views for positions 0, 1, 4 and 5 are always detached and
            // re-added, while those for 2 and 3 stay put if they are already in this container.
            if ( viewParent != null && (viewParent != container || position <= 1 || position >= getCount() - 2)) { //force removing for first and last views
                viewParent.removeView(newView);
            }
            if (newView.getParent() == null) {
                container.addView(newView);
            }
            newView.setVisibility(View.VISIBLE);
            newView.requestLayout();
            // Lets the listener show the start page once its helper exists.
            mViewPagerChangeListener.applyDefaultMode();
        }
        return newView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-instantiate every page on a data-set change.
        return POSITION_NONE;
    }
}

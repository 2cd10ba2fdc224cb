/*
 * Pager adapter over a fixed list of prebuilt page views: the view at a position is added to the
 * container when the pager asks for it and removed on destroy, and each view is its own key
 * object.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 *
 * 平铺页面
 *
 */
public class FlashPlacePagerAdapter extends PagerAdapter {

    private List<FlashPlaceMenuView> mPageList;

    public FlashPlacePagerAdapter(Context context) {
    }

    public void setPageList(List<FlashPlaceMenuView> pages) {
        this.mPageList = pages;
    }

    @Override
    public int getCount() {
        // setPageList must be called before the pager asks for the count.
        return mPageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPageList.get(position));
        return mPageList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}

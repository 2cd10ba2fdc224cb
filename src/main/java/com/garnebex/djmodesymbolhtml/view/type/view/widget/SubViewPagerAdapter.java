/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding each view to the pager when it
 * is needed and removing it when the pager drops it. setDataList must run before the adapter is
 * set on the pager; with no list the page count is zero.
 */
package com.garnebex.djmodesymbolhtml.view.type.view.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class SubViewPagerAdapter extends PagerAdapter {

    private List<View> mDataList;

    public void setDataList(List<View> dataList){
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList!=null ? mDataList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = (ViewPager)container;

        // Out-of-range positions fall back to the base PagerAdapter implementation.
        if (mDataList!=null && position<mDataList.size()){
            View view  = mDataList.get(position);
            // A view can have only one parent, so it is detached from any earlier container before
            // being added again.
            if (view.getParent()!=null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            //set data
            view.setTag(position);
            pager.addView(view);
            return view;
        }

        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The container must be an SAPopupMenuViewPager, or this cast fails.
        SAPopupMenuViewPager pager = (SAPopupMenuViewPager)container;
        View view = (View) object;
        if (pager != null && view != null) {
            pager.removeView(view);
        }
    }
}

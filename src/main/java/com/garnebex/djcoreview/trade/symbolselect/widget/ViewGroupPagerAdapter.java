/*
 * Pages a ViewPager over prebuilt ViewGroups kept in a public list. Each page object is the view
 * itself, which is why isViewFromObject compares identity.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewGroupPagerAdapter extends PagerAdapter {
	private static final Logger logger = LoggerFactory.getLogger(ViewGroupPagerAdapter.class);

	/**
	 * Callers fill this list directly, then call notifyDataSetChanged.
	 */
	public List<ViewGroup>	mViewGroupList	= new ArrayList<ViewGroup>();

	@Override
	public int getCount() {
		return mViewGroupList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup viewContainer = mViewGroupList.get(position);
		// Adding a view that already has a parent throws, so an attached page is only made visible
		// again.
		if (viewContainer.getParent() == null) {
			container.addView(viewContainer);
		} else {
			viewContainer.setVisibility(View.VISIBLE);
		}
		return viewContainer;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as changed and rebuild all of them on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}

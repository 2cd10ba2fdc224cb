/*
 * Serves a list of DalnoRo children, each also a View, as ViewPager pages, optionally as a
 * wrap-around carousel. With carousel on and more than two children, the pager gets two extra
 * pages. Positions 0 and count-2 show the last child and positions 1 and count-1 show the first,
 * each inside a FrameLayout kept per position in mFrameLayoutMap, while other positions map to
 * child position-1. instantiateItem detaches the view from getItemView from any old parent before
 * adding it, destroyItem removes it, and the page object is the view itself.
 */
package com.garnebex.djcoreview.mode.layout.viewpager;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.DalnoRo;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief The Adapter for ViewPager with ChildViews
 * @brief class [子]使用ViewPager頁籤adapter
 */
public class ChildViewPagerAdapter extends PagerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(ChildViewPagerAdapter.class);
    
    /**
     * Each DalnoRo here is cast to View when shown, so every entry must also be a View.
     */
    protected Vector<DalnoRo> mChildViewList = new Vector();
    
    protected int mCurrentItem = -1;
    
    protected View mActiveView = null;
    
    protected boolean mEnableCarousel = false;
    /**
     * Frames for the wrap-around positions, created on first use and reused when the same position
     * is instantiated again.
     */
    protected SparseArray<FrameLayout> mFrameLayoutMap = new SparseArray<>();

    public ChildViewPagerAdapter() {
    }
    
    /**
     * Copies the entries of the given vector into this adapter's own vector; null leaves the list
     * empty.
     */
    public ChildViewPagerAdapter(Vector<DalnoRo> childViewList) {
        mChildViewList.clear();
        if (childViewList != null)
            mChildViewList.addAll(childViewList);
    }
    
    /**
     * Returns the live vector, so changes made through it show up in getCount and getItemView.
     */
    public Vector<DalnoRo> getChildViewList() {
        return mChildViewList;
    }
    
    public void setEnableCarousel(boolean enable) {
        mEnableCarousel = enable;
    }

    public void setActiveView(View activeView) {
        this.mActiveView = activeView;
    }
   
    @Override
    public int getCount() {        
        if (mChildViewList == null || mChildViewList.size() == 0) {
            return 0;
        } else {
            // Carousel mode needs three or more children; e.g. four children give six pages.
            if (mEnableCarousel && mChildViewList.size() > 2) {
                return mChildViewList.size() + 2;
            } else {
                return mChildViewList.size();
            }
        }
    }

    // Return ModeView by position
    public View getItemView(int position, ViewGroup container) {
        if (mEnableCarousel && mChildViewList.size() > 2) {
            // Carousel: the wrap-around pages show the last/first child inside a per-position frame
            DalnoRo retView = null;
            // For four children (count 6), positions 0 and 4 get child 3, positions 1 and 5 get
            // child 0, and positions 2 and 3 fall to the else branch for children 1 and 2. One
            // child View is shared by two frames, so attachChildView moves it into whichever frame
            // was requested last.
            if (position == 0 || (position == getCount() - 2)) {
                retView = mChildViewList.lastElement();
                if (container != null) {
                    FrameLayout frame = mFrameLayoutMap.get(position);
                    if (frame == null) {
                        frame = new FrameLayout(container.getContext());
                        mFrameLayoutMap.put(position, frame);
                    } 
                    attachChildView(retView, position);
                    return frame;
                }
            } else if (position == getCount() - 1 || position == 1) {
                retView = mChildViewList.firstElement();
                if (container != null) {
                    FrameLayout frame = mFrameLayoutMap.get(position);
                    if (frame == null) {
                        frame = new FrameLayout(container.getContext());
                        mFrameLayoutMap.put(position, frame);
                    }
                    attachChildView(retView, position);
                    return frame;
                }
            }  else {
                retView = mChildViewList.get(position - 1);
            }
            // When container is null, as from getPageTitle, the raw child is returned so it can be
            // read as a DalnoRo.
            return (View) retView;
        } else {
            return (View) mChildViewList.get(position);
        }
    }

    /**
     * A View can have only one parent and addView would throw otherwise, so the view is first
     * removed from its current parent, if any.
     */
    protected void detachView(final View tobeAttached) {
        if (tobeAttached != null && tobeAttached.getParent() != null) {
            ViewGroup v = (ViewGroup) tobeAttached.getParent();
            v.removeView(tobeAttached);
        }
    }

    protected void attachChildView(DalnoRo childView, int position) {
        View child = (View)childView;
        detachView(child);

        // Only a frame already registered for this position receives the child; for any other
        // position the child is just detached.
        FrameLayout frame = mFrameLayoutMap.get(position);
        if (frame != null)
            frame.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (AppDebug.isDebuggable())
            logger.debug("instantiateItem {} {}", container, position);

        View view = getItemView(position, container);
        // The child or frame may still sit in another parent, so it is detached first, then added
        // to the pager and returned as the key that isViewFromObject matches.
        detachView(view);

        if (AppDebug.isDebuggable())
            logger.debug("instantiateItem view {}", view);

        container.addView(view);
        return view;
    }
   
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (AppDebug.isDebuggable())
            logger.debug("destroyItem {} {} {}", container, position, object);
        
        View view = (View) object;
                
        // Only the page view is removed; its frame stays in mFrameLayoutMap for reuse.
        container.removeView(view);
    }
   
    @Override
    public CharSequence getPageTitle(int position) {
        // The outermost carousel pages are the duplicates and get no title.
        if (mEnableCarousel && mChildViewList.size() > 2 && (position == 0 || position == getCount() - 1))
            return "";
        
        // A null container makes getItemView return the raw child rather than a frame, so the cast
        // to DalnoRo holds.
        View v = getItemView(position, null);
        if (v != null)
            return ((DalnoRo) v).getModeName();
        return "";
    }

    /**
     * After release the list is null and getCount reports 0.
     */
    public void release() {
        if (mChildViewList != null) {
            mChildViewList.clear();
            mChildViewList = null;
        }
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /**
     * No state is saved, so restoreState has nothing to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}

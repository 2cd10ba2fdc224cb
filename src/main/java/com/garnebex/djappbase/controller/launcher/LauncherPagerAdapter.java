package com.garnebex.djappbase.controller.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garnebex.djappbase.pane.DJPaneBase;

/**
 * Pager adapter whose pages are the pane's modes; it holds no view list of its own.
 */
public class LauncherPagerAdapter extends PagerAdapter {

    /** 上下文环境 */
    protected Context mContext = null;
    /** Pane对象 */
    protected DJPaneBase mPaneBase = null;

    /**
     * 构造器
     * @param context 上下文环境
     */
    public LauncherPagerAdapter(Context context) {

        mContext = context;
    }

    /**
     * 设置Pane对象
     * @param pane Pane
     */
    public void setPane(DJPaneBase pane) {
        mPaneBase = pane;
    }

    /**
     * 获取总计的View数量
     * @return int count
     */
    @Override
    public int getCount() {

        if(mPaneBase != null) {
            // Page count tracks the pane's mode data, and is zero before setPane or after release.
            return mPaneBase.getModeData().size();
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity comparison is enough.
        return view == (View)object;
    }

    /**
     * 获取Position
     * @param object view
     * @return int pos
     */
    @Override
    public int getItemPosition(Object object) {

        View view = (View) object;

        if(view == null) {
            return POSITION_NONE;
        }

        // Each page view must carry its position as an Integer tag; a missing tag throws on
        // unboxing.
        return (Integer) view.getTag();
    }

    /**
     * 实例化View
     * @param container 容器
     * @param position pos
     * @return Object view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Requires setPane first; a null pane throws here.
        return mPaneBase.attachModeView(container, position);
    }

    /**
     * 销毁View
     * @param container 容器
     * @param position pos
     * @param object view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View)object);
    }

    /**
     * 清理
     */
    public void release() {

        // Drops references so the adapter keeps neither the context nor the pane alive.
        mContext = null;
        mPaneBase = null;
    }
}

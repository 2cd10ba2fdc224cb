/*
 * Shows a LookupWindow as a separate window through WindowManager, using the shared mParams for
 * position and size. setShown adds or removes the view. updateContent refills it and, while
 * attached, resizes the window to its widest row plus padding. updatePosition moves it, and
 * computeWidth gives the width to expect before showing. Attachment is judged by getParent(), and
 * each method returns early when there is no LookupWindow (computeWidth returns 0).
 */
package com.garnebex.djcoreview.ta;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

/**
 * 提示框畫面管理類
 */
public class LookupWindowManager {
    private LookupWindow mLookupWindow;

    private Context mContext;
    private WindowManager mWM;
    private WindowManager.LayoutParams mParams;

    /**
     * 設定是否顯示
     * @param isShown true: 顯示, false: 不顯示
     * @param offsetX 水平offset
     */
    public void setShown(boolean isShown, int offsetX, int offsetY) {
        if (mLookupWindow == null){
            return;
        }

        if (isShown) {
            if (mLookupWindow.getParent() == null) {
                try {
                    mParams.x = offsetX;
                    mParams.y = offsetY;

                    mWM.addView(mLookupWindow, mParams);
                } catch (WindowManager.BadTokenException e) {
                    // ignore
                }
            }
        } else {
            try {
                if (mLookupWindow.getParent() != null) {
                    // removeViewImmediate detaches the view synchronously, so the next show finds
                    // no parent and can add it again.
                    mWM.removeViewImmediate(mLookupWindow);
                }
            } catch (WindowManager.BadTokenException e) {
                // ignore
            }
        }
    }

    /**
     * 更新顯示內容
     * @param alSourceData 要顯示於畫面上之內容
     */
    public void updateContent(ArrayList<Pair2<String, DefaultTextStyle>> alSourceData){
        if (mLookupWindow == null){
            return;
        }

        // 更新view內容
        mLookupWindow.setSourceLookupData(alSourceData);

        // A detached window only gets its data refreshed; sizing waits until it is shown.
        if (mLookupWindow.getParent() != null){
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int maxWidth = 0;

            // 計算顯示內容之寬度
            int iAdapterCount = mLookupWindow.mLookupWindowAdapter.getCount();
            for (int i = 0; i < iAdapterCount; i++){
                // Each row is inflated fresh with no convertView and measured unconstrained, so
                // its width is its natural width, and the widest row sets maxWidth.
                View v = mLookupWindow.mLookupWindowAdapter.getView(i, null, mLookupWindow);
                v.measure(widthSpec, widthSpec);

                int mw = v.getMeasuredWidth();
                if (mw > maxWidth){
                    maxWidth = mw;
                }
            }// end for()

            // 計算顯示內容之高度
            mLookupWindow.requestLayout();
            mLookupWindow.measure(widthSpec, widthSpec);

            mParams.width = mLookupWindow.getMeasuredWidth();

            // 修正左右alignment
            int paddingWidth = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4sp) * 2;
            // The width is the widest row plus twice the theme's 4sp dimension, one pad per side.
            // For example, rows of 120 and 150 px with an 8 px dimension give 150 + 16 = 166 px.
            mParams.width = maxWidth + paddingWidth;

            mWM.updateViewLayout(mLookupWindow, mParams);
        }
    }

    /**
     * 設定資訊提示框座標
     * @param offsetX 左邊界
     * @param offsetY 上邊界
     */
    public void updatePosition(int offsetX, int offsetY){
        if (mLookupWindow == null){
            return;
        }

        // Only an attached window is moved. A detached one gets its offsets from setShown when it
        // is added.
        if (mLookupWindow.getParent() == null) return;
        mParams.x = offsetX;
        mParams.y = offsetY;

        mWM.updateViewLayout(mLookupWindow, mParams);
    }

    /**
     * 取得資訊提示框寬度
     * @param alSourceData 要顯示內容
     * @return 資訊提示框寬度
     */
    public int computeWidth(ArrayList<Pair2<String, DefaultTextStyle>> alSourceData){
        if (mLookupWindow == null){
            return 0;
        }

        // An attached window reports its current laid-out width, and alSourceData is not used.
        if (mLookupWindow.getParent() != null){
            return mLookupWindow.getWidth();
        }
        else{
            int maxWidth = 0;
            // 建立顯示物件並將顯示內容填入
            LookupWindow lookupWin = new LookupWindow(mContext);
            lookupWin.setSourceLookupData(alSourceData);
            lookupWin.setVisibility(View.INVISIBLE);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 計算顯示內容寬度
            int iAdapterCount = lookupWin.mLookupWindowAdapter.getCount();
            for (int i = 0; i < iAdapterCount; i++){
                View v = lookupWin.mLookupWindowAdapter.getView(i, null, mLookupWindow);
                v.measure(widthSpec, widthSpec);

                int mw = v.getMeasuredWidth();
                if (mw > maxWidth){
                    maxWidth = mw;
                }
            }

            lookupWin.requestLayout();
            lookupWin.measure(widthSpec, widthSpec);
            int paddingWidth = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_4sp) * 2;
            maxWidth += paddingWidth;

            return maxWidth;
        }
    }


}

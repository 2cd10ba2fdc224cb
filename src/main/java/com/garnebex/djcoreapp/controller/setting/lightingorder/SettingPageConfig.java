/*
 * Holds the options a settings page is opened with: a change listener and a pop flag, both fixed
 * at construction, plus an animation style that can be set later.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djcore.data.lightingorder.LightingOrderChangeListener;

public class SettingPageConfig {
    private LightingOrderChangeListener mListener;
    /**
     * The true initializer is always replaced by the constructor argument.
     */
    private boolean mIsPop = true;
    /**
     * Stays null until setAnimationStyle is called.
     */
    private PageTransition mAnimationStyle;

    public SettingPageConfig(LightingOrderChangeListener listener, boolean isPop) {
        mListener = listener;
        mIsPop = isPop;
    }

    public LightingOrderChangeListener getListener() {
        return mListener;
    }

    public boolean isPop() {
        return mIsPop;
    }

    public void setAnimationStyle(PageTransition animationStyle) {
        mAnimationStyle = animationStyle;
    }

    public PageTransition getAnimationStyle() {
        return mAnimationStyle;
    }
}

/*
 * Builds a settings screen from one shared base layout: the subclass's title content goes into the
 * title bar, and its setting rows go into the option area. When the host asks for the view,
 * onCreateView calls setupViews and then onInit, and returns the inflated base view. setupViews
 * must run first because it assigns mContentView, mTitleBarLayout and mSettingItemLayout, which
 * onInit and subclasses read. Subclasses supply the title content through createContentView.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcoreapp.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSettingView extends DalnoRoBase {
    private static final Logger logger = LoggerFactory.getLogger(BaseSettingView.class);
    protected ViewGroup mTitleBarLayout;
    protected ViewGroup mSettingItemLayout;
    protected View mContentView;

    public BaseSettingView(Context context) {
        super(context);
    }

    protected void setupViews(Context context){
        mContentView = createBaseView(context);
        mTitleBarLayout = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_setting_base_titleBarLayout);
        // The title bar is passed as the parent so the subclass can build layout params against
        // it, and whatever it returns is appended to the title bar.
        mTitleBarLayout.addView(createContentView(context, mTitleBarLayout));
        mSettingItemLayout = (ViewGroup) mContentView.findViewById(AppResources.IdRes.id_setting_base_optionLayout);

    }

    protected View createBaseView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: this view only supplies layout params, and the result is handed
        // back from onCreateView for the caller to attach.
        return inflater.inflate(AppResources.LayoutRes.layout_setting_base_view, this, false);
     }

    protected abstract View createContentView(Context context, ViewGroup parent);

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        //取得動態產生的View
        setupViews(mContext);
        // onInit runs after setupViews so that mSettingItemLayout is already found when subclasses
        // fill it.
        onInit(mContext);

        return mContentView;
    }

    /**
     * Runs once the base layout, the title bar and the item slot exist; subclasses fill the items
     * here.
     */
    protected void onInit(Context context) {
        logger.debug("onInit {}", getModeName());
    }

    protected boolean isFlagOn(String string) {
        // Only the exact string "1" counts as on, so "true" or " 1" are off; a null argument
        // throws NullPointerException.
        return string.equals("1");
    }

    protected int getPixelSize(int id) {
        Resources resources = mContext.getResources();
        return resources.getDimensionPixelSize(id);
    }

    protected void hideKeyboard() {
        // Without a context there is no input method service to ask, so nothing happens.
        if (getContext() != null){
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}

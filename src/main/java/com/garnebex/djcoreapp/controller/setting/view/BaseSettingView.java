/*
 * Base for setting rows that holds the current SettingData, its current value and the content
 * view, and leaves the layout, label and value drawing to subclasses. The constructor creates the
 * content view through createContentView. bindData and refreshData cast their item to SettingData
 * and hand it to bindSetting or updateSetting.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;

/**
 * Shared base for setting rows. bindData runs bindLabel and then a value update, while refreshData
 * refreshes only the value, so option views are built once per bind.
 */
public abstract class BaseSettingView implements SettingView {

    protected Context mContext;
    protected SettingData mSettingData;
    protected String mCurrentValue;
    protected View mContentView;
    protected SettingValues valueHelper;

    @Override
    public void bindData(Object item) {
        // Any item that is not a SettingData throws ClassCastException here, and the same holds in
        // refreshData.
        bindSetting((SettingData) item);
    }

    @Override
    public void refreshData(Object item) {
        updateSetting((SettingData) item);
    }

    public BaseSettingView(Context context){
        mContext = context;
        // valueHelper is created before createContentView, so an override can use it as well as
        // mContext.
        valueHelper = new SettingValues(mContext);
        // This runs inside the base constructor, before subclass field initializers and
        // constructor bodies, so an override sees subclass fields at their defaults; subclasses
        // build their view holders only after super returns.
        mContentView = createContentView(mContext);
    }

    @Override
    public ViewGroup getContainer() {
        // createContentView must return a ViewGroup, or this cast throws ClassCastException.
        return (ViewGroup) mContentView;
    }

    public void bindSetting(SettingData data) {
        bindLabel(data);
        updateSetting(data);
    }

    public void updateSetting(SettingData data) {
        // Subclass click listeners report this field, so it is set before bindValue runs.
        mSettingData = data;
        mCurrentValue = data.getCurrentValue();
        bindValue(data);
    }

    protected String getString(int redId) {
        return mContext.getString(redId);
    }

    protected abstract View createContentView(Context context);

    protected abstract void bindLabel(SettingData data);

    protected abstract void bindValue(SettingData data);

    protected boolean isOn(String value) {
        // Only the exact string "1" counts as on. A null value throws NullPointerException.
        return value.equals("1");
    }

    protected int getDimen(int dimenResId) {
        return mContext.getResources().getDimensionPixelSize(dimenResId);
    }

    protected void setContentVisible(boolean bool) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in its parent.
        mContentView.setVisibility(bool ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows the notification switches for one push message type in a layout under a title bar and
 * relays edits to a presenter it creates with its own repository. Loading happens in onInit: the
 * presenter hands back the groups and showSettingGroups builds an item view for each setting,
 * indexed by hint. A switch change goes from view to presenter to repository and back through
 * updateItemView; the title bar's right button saves, notifies the change listener and navigates
 * back.
 */
package com.garnebex.djcoreapp.controller.setting.system2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemSettingView extends BaseSettingView {
    private SystemSettingContract.Presenter mPresenter;
    private SettingViewFactory mItemViewHelper;

    /**
     * key: item hint, value: item view
     * */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();

    private TitleBar mTitleBar;

    // title bar text, or null if none
    private String mTitle;

    private SettingChangeListener mSettingChangeListener;

    public SystemSettingView(Context context, PushMsgType pushMsgType) {
        super(context);

        mPresenter = createPresenter(context, this, pushMsgType);
        mItemViewHelper = createItemViewHelper();
        // mValueChangeListener is a field initializer, so it is already set here: Java runs
        // initializers after super returns and before the rest of the constructor body.
        mItemViewHelper.setValueChangeListener(mValueChangeListener);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // Blocks focus from reaching the item views inside the layout.
        mSettingItemLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Builds the item views through the presenter calling back into showSettingGroups.
        mPresenter.loadSettings();
    }

    public void setTitle(String title) {
        // Only stored; createContentView reads it once when it builds the title bar, so a later
        // call does not change the shown title.
        mTitle = title;
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        mSettingChangeListener = listener;
    }

    @Override
    protected View createContentView(Context context, ViewGroup root) {
        mTitleBar = new TitleBar(context, root);
        mTitleBar.setTitle(mTitle);
        mTitleBar.showTextButtons();
        mTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving comes before the notification, so the listener sees the flags already
                // written to the preferences.
                mPresenter.saveSettings();

                mSettingChangeListener.onExitSettingChanged(); // notify data change

                mTitleBar.navigateBack();
            }
        });

        return mTitleBar.getContentView();
    }

    private SystemSettingContract.Presenter createPresenter(Context context, SystemSettingView view,
                                                            PushMsgType pushMsgType) {
        return new SystemSettingPresenter(view, new SystemSettingRepository(context, pushMsgType));
    }

    private SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(SettingData data, String newValue) {
            // mValueChangeListener invoked when any child values changed.
            // In other words, this callback's data field must be linked with view.
            mPresenter.setSettingValue(data.getHint(), newValue);
        }
    };

    public void showSettingGroups(List<SettingGroup> groupList) {
        for (SettingGroup dataGroup : groupList) {
            // the outermost list contains only one row by default
            ViewGroup groupContainer = mItemViewHelper.createGroupView(mContext);

            if (!DjHelper.isNullOrEmpty(dataGroup.getTitle())) {
                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, dataGroup.getTitle()));
            }

            for (SettingData data : dataGroup.getSettingItems()) {
                // An item view is created for each setting from its subtitle; a null view means
                // the factory has none for it and the setting is skipped.
                SettingView<SettingData> itemView = mItemViewHelper.createItemView(mContext, groupContainer,
                        data.getSubtitle());
                if (itemView == null) {
                    continue;
                }

                itemView.bindData(data);

                // A repeated hint replaces the earlier entry, so only the last view for it gets
                // refreshed.
                mItemViewMap.put(data.getHint(), itemView);

                groupContainer.addView(itemView.getContainer());
            }

            // Groups whose settings all produced no view are left out, though a title added above
            // still shows.
            if (groupContainer.getChildCount() > 0) {
                mSettingItemLayout.addView(groupContainer);
            }
        }
    }

    public void updateItemView(String key, SettingItemData data) {
        SettingView<SettingData> itemView = mItemViewMap.get(key);

        // Keys with no view, such as skipped settings, are ignored.
        if (itemView != null) {
            itemView.refreshData(data);
        }
    }
}

/*
 * Builds a settings screen for one push message type from groups its presenter supplies, and sends
 * each edit back to that presenter. The constructor wires a TradeSettingPresenter over a
 * TradeSettingRepository for the given PushMsgType, plus a DefaultSettingViewFactory whose edits
 * go to setSettingValue. onInit asks the presenter to load, and item views are kept by hint so
 * updateItemView can refresh them. The title bar's right button saves, notifies the
 * SettingChangeListener according to the push type, and navigates back.
 */
package com.garnebex.djcoreapp.controller.setting.trade;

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
import java.util.Objects;

public class SettingFragmentView extends BaseSettingView implements TradeSettingContract.View2 {

    private TitleBar mTitleBar;
    private CharSequence mTitle;
    /**
     * Item views keyed by each item's hint; a later item with the same hint replaces the earlier
     * view in the map.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(SettingData item, String newValue) {
            // The item's hint is passed to the presenter as the setting id.
            mPresenter.setSettingValue(item.getHint(), newValue);
        }
    };

    private TradeSettingContract.Presenter mPresenter;
    private SettingViewFactory mItemViewHelper;
    private SettingChangeListener mSettingChangeListener;

    public SettingFragmentView(Context context, PushMsgType pushMsgType) {
        super(context);
        mPresenter = createPresenter(context, this, pushMsgType);
        mItemViewHelper = createItemViewHelper();
        mItemViewHelper.setValueChangeListener(mValueChangeListener);
    }

    private TradeSettingContract.Presenter createPresenter(Context context, TradeSettingContract.View2 view,
                                                           PushMsgType pushMsgType) {
        return new TradeSettingPresenter(view, new TradeSettingRepository(context, pushMsgType));
    }

    private SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    public void setTitle(CharSequence title) {
        // Read only when the content view is built, so a title set after createContentView does
        // not reach the title bar.
        mTitle = title;
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        // The listener is needed whenever the push type is TradeOrder or TradeMatch, because the
        // save button calls it for those types.
        mSettingChangeListener = listener;
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Stops children of the item layout from taking focus before loading starts.
        mSettingItemLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPresenter.loadSettings();
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        mTitleBar = new TitleBar(context, parent);
        mTitleBar.showTextButtons();
        mTitleBar.setTitle(mTitle);
        mTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveSettings();
                // Settings are saved before the listener is notified; other push types get no
                // callback but still navigate back.
                if (mPresenter.getPushMsgType() == PushMsgType.TradeOrder) {
                    mSettingChangeListener.onPushSettingChanged();
                } else if (mPresenter.getPushMsgType() == PushMsgType.TradeMatch) {
                    mSettingChangeListener.onMatchNotificationChanged();
                }
                mTitleBar.navigateBack();
            }
        });
        return mTitleBar.getContentView();
    }

    @Override
    public void showSettingGroups(List<SettingGroup> settingGroups) {
        for (SettingGroup group : settingGroups) {
            ViewGroup groupItemLayout = mItemViewHelper.createGroupView(mContext);
            // The group title goes straight into the outer layout ahead of its group, so it is
            // added even if the group ends up with no item views.
            if (!DjHelper.isNullOrEmpty(group.getTitle())) {
                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, group.getTitle()));
            }
            for (SettingData item : group.getSettingItems()) {
                // The factory picks the view by the item's subtitle; a null result leaves the item
                // off the screen and out of the map.
                SettingView<SettingData> view = mItemViewHelper.createItemView(mContext, groupItemLayout, item.getSubtitle());
                if (Objects.isNull(view)) {
                    continue;
                }
                view.bindData(item);
                mItemViewMap.put(item.getHint(), view);
                groupItemLayout.addView(view.getContainer());
            }
            // A group whose items all produced no view is not added.
            if (groupItemLayout.getChildCount() > 0) {
                mSettingItemLayout.addView(groupItemLayout);
            }
        }
    }

    @Override
    public void updateItemView(String settingId, SettingItemData settingItem) {
        // Ids with no built view are ignored.
        SettingView<SettingData> view = mItemViewMap.get(settingId);
        if (Objects.nonNull(view)) {
            view.refreshData(settingItem);
        }
    }

}

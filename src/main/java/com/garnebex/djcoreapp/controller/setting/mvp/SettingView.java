/*
 * Android screen for notification settings that draws the presenter's groups as item views and
 * routes user actions back. On init, the presenter loads the groups, and this view builds one item
 * view per setting through the factory, keeping each by tag so later refreshes reach it. Each time
 * the screen becomes visible, the presenter re-reads notification permission. Taps go to
 * mItemClickListener, which opens other pages or an option sheet, while value changes go straight
 * to the presenter. After a refresh, push-related tags are reported to the SettingChangeListener.
 */
package com.garnebex.djcoreapp.controller.setting.mvp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingView extends com.garnebex.djcoreapp.controller.setting.BaseSettingView implements SettingContract.View2 {

    private SettingContract.Presenter mPresenter;

    private SettingViewFactory mItemViewHelper;
    private Map<String, com.garnebex.djcoreapp.controller.setting.model.SettingView<SettingData>> mItemViewMap = new HashMap<>();

    private SettingChangeListener mSettingChangeListener;

    private ModeWindowListener mHost;

    public SettingView(Context context) {
        super(context);

        // The presenter and factory are created here, before onInit calls loadItems; subclasses
        // change the repository or item views by overriding createPresenter or
        // createItemViewHelper.
        mPresenter = createPresenter(context, this);
        mItemViewHelper = createItemViewHelper();

        mItemViewHelper.setItemClickListener(mItemClickListener);
        mItemViewHelper.setValueChangeListener(mValueChangeListener);
    }

    public void setIModeWindowNotify(ModeWindowListener host) {
        mHost = host;
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        mSettingChangeListener = listener;
    }

    protected SettingContract.Presenter createPresenter(Context context, SettingContract.View2 view) {
        return new SettingPresenter(view, new SettingRepository(context));
    }

    protected SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // Stops the item rows and their children from taking focus.
        mSettingItemLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mPresenter.loadItems();
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Runs on every return to the screen, so the offline push row follows a permission change
        // made in system settings.
        mPresenter.refreshNotificationStatus();
    }

    @Override
    protected View createContentView(Context context, ViewGroup parentLayout) {

        TitleBar titleBar = new TitleBar(context, parentLayout);
        titleBar.setTitle(R.string.string_setting_notification_setting);
        titleBar.showImageButtons();
        titleBar.setRightImageVisible(false);
        return titleBar.getContentView();
    }

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(SettingData data) {

            String tag = data.getHint();

            // The offline push row opens the app's system detail page, and the auto-hide row opens
            // an option sheet. Prefixed rows open a page chosen by the key after the prefix; a key
            // with no branch does nothing on tap.
            if (tag.equalsIgnoreCase("offlinePushMessage")) {
                openApplicationDetail();

            } else if (tag.equalsIgnoreCase("autoHideAlertMessage")) {
                showOptionDialog(tag, data.getSelectedOption(), mPresenter.getHideTimeOptions());

            } else if (tag.startsWith("TAG_NOTIFICATION_SETTING_PREFIX_")) {

                if (mPresenter.getSettingKey(tag).equalsIgnoreCase("1")) {
                    openSensorSetting();

                } else if (mPresenter.getSettingKey(tag).equalsIgnoreCase("3")) {
                    openAlertSetting();

                } else if (mPresenter.getSettingKey(tag).equalsIgnoreCase("3.1")) {
                    openStockSubscription();
                } else if (mPresenter.getSettingKey(tag).equalsIgnoreCase("9.1,9.2")) {
                    // 點入要確認是否有投顧權限
                    if (TradeAuthManager.getInstance().getUserInfo().getAdviserAuthLevel().isPayedMember()) {
                        CommandBus.dispatchCommandId(CommandId.OPEN_INVESTMENT_ADVISER_NOTIFICATION_SETTING);
                    } else {
                        showAdviserAuthDialog(getContext(), true);
                    }

                } else if (mPresenter.getSettingKey(tag).equalsIgnoreCase("10.1,10.2,10.3,10.4")) {
                    CommandBus.dispatchCommandId(CommandId.OPEN_AUTO_TRADE_NOTIFICATION_SETTING);
                }

            }
        }
    };

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {

        @Override
        public void onValueChanged(SettingData data, String value) {

            String tag = data.getHint();

            // In-row value changes reach the presenter unchanged, and the presenter then calls
            // refreshItem back.
            mPresenter.onSettingChanged(tag, value);
        }
    };

    //////////////////////////////////////////////////////////////////////////
    //
    //  Popup Window
    //
    //////////////////////////////////////////////////////////////////////////

    protected void showOptionDialog(final String tag, ValueOption value, List<? extends ValueOption> optionValueList) {
        // The sheet title is the item's title from the repository, left unset when the tag is
        // unknown.
        CharSequence title = mPresenter.getItemSummary(tag);
        ActionSheet actionSheet = new ActionSheet(mContext).create().setCancelable(false).setCancelOnTouchOutside(true);
        if (title != null) {
            actionSheet.setTitle(title.toString());
        }

        ActionSheet.OnItemClickListener itemClickListener = new ActionSheet.OnItemClickListener() {

            @Override
            public void onItemClick2(int id, int position) {
                // Options are added in list order, so the clicked position maps back to the same
                // option, whose value string becomes the new setting.
                mPresenter.onSettingChanged(tag, optionValueList.get(position).getValue());
            }
        };

        ActionSheet.ItemColor color;
        for (int i = 0; i < optionValueList.size(); i++) {
            ValueOption item = optionValueList.get(i);

            // An option is marked selected when its value string equals the current option's; with
            // no current option, all options are normal.
            color = value == null || !value.getValue().equals(item.getValue()) ? ActionSheet.ItemColor.Normal : ActionSheet.ItemColor.Selected;

            actionSheet.addItem(item.getLabel(), color, itemClickListener, i);
        }

        actionSheet.show();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //  MVP - View
    //
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void showSettingGroups(List<SettingGroup> settingList) {

        for (SettingGroup group : settingList) {

            ViewGroup contentView = mItemViewHelper.createGroupView(mContext);

            // The title view goes directly into mSettingItemLayout, ahead of the group's
            // container, and is added whether or not any item view gets created.
            if (!DjHelper.isNullOrEmpty(group.getTitle())) {

                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, group.getTitle()));
            }

            for (SettingData item : group.getSettingItems()) {

                // When the factory returns null for this subtitle, the item is skipped, and later
                // refreshes for its tag find no view.
                com.garnebex.djcoreapp.controller.setting.model.SettingView<SettingData> itemView = mItemViewHelper.createItemView(mContext, contentView, item.getSubtitle());
                if (itemView == null) {
                    continue;
                }

                itemView.bindData(item);

                // Keyed by the item's hint, which is the same tag the presenter passes to
                // refreshItem.
                mItemViewMap.put(item.getHint(), itemView);
                contentView.addView(itemView.getContainer());
            }

            if (contentView.getChildCount() > 0) {
                mSettingItemLayout.addView(contentView);
            }
        }
    }

    @Override
    public void refreshItem(String tag, SettingData viewData) {
        com.garnebex.djcoreapp.controller.setting.model.SettingView<SettingData> itemView = mItemViewMap.get(tag);
        if (itemView != null) {
            itemView.refreshData(viewData);
        }

        // Listeners are notified even when no item view exists for the tag.
        notifySettingChanged(tag);
    }

    private void notifySettingChanged(String prefixedHint) {
        if (mSettingChangeListener == null) {
            return;
        }

        // Only auto-hide, push tone and prefixed per-type tags count as push changes; fast-trade
        // and offline push refreshes are not reported.
        if (prefixedHint.equalsIgnoreCase("autoHideAlertMessage")) {
            mSettingChangeListener.onPushSettingChanged();

        } else if (prefixedHint.equalsIgnoreCase("showPushNotificationTone")) {
            mSettingChangeListener.onPushSettingChanged();

        } else if (prefixedHint.startsWith("TAG_NOTIFICATION_SETTING_PREFIX_")) {
            mSettingChangeListener.onPushSettingChanged();
        }
    }

    @Override
    public void showAdviserAuthPrompt() {
        showAdviserAuthDialog(getContext(), false);
    }

    @Override
    public void showFastTradeEnableTip() {
        ToastHelper.show(getContext(), getContext().getString(R.string.string_setting_fastTradeEnableTip), 2000);
    }

    /**
     * Used on two paths: from a tap, goNextPage is true and the first button opens the adviser
     * notification page; from the presenter's revert, that button opens nothing. The second button
     * always opens the adviser website.
     */
    private void showAdviserAuthDialog(Context context, final boolean goNextPage) {

        PushMsgUtil.showNoAuthDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (goNextPage) {
                    CommandBus.dispatchCommandId(CommandId.OPEN_INVESTMENT_ADVISER_NOTIFICATION_SETTING);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PushMsgUtil.openAdviserWebsite();
            }
        });

    }

    //===============================================================
    //  Navigation Helpers
    //===============================================================

    private void openSensorSetting() {
        // Needs setIModeWindowNotify to have been called first, because mHost is used directly
        // here.
        mHost.onModeWindowNotify(this, ModeAction.SC_SensorSettingWebView, null, true);
    }

    //開啟個股快訊設定頁面
    private void openAlertSetting() {
        // The page's arguments travel as an ordered list in mUserObj: null, false, true, then the
        // transition; the order must match what the OPEN_ALERT_SETTING handler expects.
        List<Object> objs = new ArrayList<>();
        objs.add(null);
        objs.add(false);
        objs.add(true);
        objs.add(PageTransition.in_right_out_right);
        UrlCommand urlCommand = new UrlCommand(CommandId.OPEN_ALERT_SETTING);
        urlCommand.mUserObj = objs;
        CommandBus.dispatchCommand(urlCommand);
    }

    //開啟個股快訊設定
    private void openStockSubscription() {
        // Uses the same ordered-list style with true, true and the transition, but sends it to the
        // host with this view as the last argument; mHost must already be set.
        List<Object> objs = new ArrayList<>();
        objs.add(true);
        objs.add(true);
        objs.add(PageTransition.in_right_out_right);
        mHost.onModeWindowNotify(this, ModeAction.OpenStockSubscriptionMode, objs, SettingView.this);
    }

    private void openApplicationDetail() {

        // Does nothing if no host was set.
        if (mHost != null) {
            mHost.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.APPLICATION_DETAIL_SETTING);
        }
    }
}

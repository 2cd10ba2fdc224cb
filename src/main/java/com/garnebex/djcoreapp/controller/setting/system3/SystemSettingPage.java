/*
 * Builds the system settings screen and acts as the view half of a presenter pair. It hands itself
 * to a SettingPresenterImpl backed by a SystemSettingManager, then exposes the contract methods
 * for building rows, refreshing values, showing limit and message dialogs and running the
 * fingerprint prompt. Taps on rows are routed by each row's hint string: some open option sheets
 * or a reset dialog, some go to sub-pages through the host, and some dispatch commands on the
 * CommandBus. Value changes go back to the presenter, and confirmed changes to a few ids are
 * forwarded to a SettingChangeListener so other pages react at once.
 */
package com.garnebex.djcoreapp.controller.setting.system3;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.controller.login.callback.PromptListener;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.lightingorder.SettingPageConfig;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldSettingPage;
import com.garnebex.djcoreapp.controller.setting.trade.SettingFragmentView;
import com.garnebex.djcoreapp.controller.setting.view.EditTextItem;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemSettingPage extends BaseSettingView implements SettingContract.View2 {

    protected MessageBox mMessageBox;
    /**
     * Row views keyed by their SettingData hint; filled in showItems and read by the update and
     * limit methods. A repeated hint overwrites the earlier entry, so only the last view with that
     * hint gets updates.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();
    private DialogFactory mDialogBuilder = DialogFactory.getInstance();
    private SettingViewFactory mItemViewHelper;
    /**
     * Host that opens mode windows and full-screen popups; stays null until setPageContainHost is
     * called.
     */
    private ModePageListener mHost;
    /**
     * Also handed to the quote field, order hint and match hint sub-pages, so it must be set
     * before those rows are tapped for them to report changes.
     */
    private SettingChangeListener mSettingChangeListener;

    /**
     * Dispatches a tapped row by its hint, compared without case; the hint must be non-null. Hints
     * not listed here do nothing.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SettingData settingData) {
            String id = settingData.getHint();
            if (id.equalsIgnoreCase("autoLogoutPeriod")) {  //自動登出時間
                showOptionDialog(id, settingData.getSelectedOption(), mPresenter.getSettingGroups());
            } else if (id.equalsIgnoreCase("colorSetting")) { //色彩設定
                openColorSetting();
            } else if (id.equalsIgnoreCase("quoteFieldSetting")) { //報價欄位設定
                openQuoteFieldSetting();
            } else if (id.equalsIgnoreCase("notificationSetting")) { //資訊推播
                openNotificationSetting();
            } else if (id.equalsIgnoreCase("manageAccount")) { //輔助帳戶管理
                openAssistAccount();
            } else if (id.equalsIgnoreCase("tradeSetting")) { //交易設定
                openTradeSetting();
            } else if (id.equalsIgnoreCase("lightingOrderSetting")) { //閃電下單
                openLightingOrderSetting();
            } else if (id.equalsIgnoreCase("resetDefault")) { //回復預設值
                showResetDefaultDialog();
            } else if (id.equalsIgnoreCase("matchHintAutoHide")) { //成交訊息自動關閉
                // Unlike autoLogoutPeriod, which takes its choices from getSettingGroups, this row
                // takes its choices from the presenter's getSettingItems.
                showOptionDialog(id, settingData.getSelectedOption(), mPresenter.getSettingItems());
            } else if (id.equalsIgnoreCase("showOrderHint")) {
                openOrderHintSetting(settingData);
            } else if (id.equalsIgnoreCase("showMatchHint")) {
                openMatchHintSetting(settingData);
            }
        }
    };

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(SettingData settingData, String newValue) {
            // The row's hint serves as the setting id the presenter stores the new value under.
            mPresenter.onSettingChanged(settingData.getHint(), newValue);
        }
    };

    private OnEditTextWatcher mVolumeWatcher = new OnEditTextWatcher() {
        @Override
        public void afterTextChanged(EditText editText, TextView labelView, SettingData settingData,
                Editable editable) {
            // Only the final text is forwarded, so the presenter checks the whole value once per
            // edit; the other callbacks are deliberately empty.
            mPresenter.onValueChanged(settingData, editable.toString());
        }

        @Override
        public void onTextChanged(EditText editText, TextView labelView, SettingData settingData,
                CharSequence text, int start, int before, int count) {}

        @Override
        public void onFocusChanged(EditText editText, TextView labelView, SettingData settingData, boolean hasFocus,
                String text) {}

        @Override
        public void beforeTextChanged(EditText editText, TextView labelView, SettingData settingData,
                CharSequence text, int start, int count, int after) {}
    };

    /**
     * Built in a field initializer with this page as its view, so it exists before the constructor
     * body runs.
     */
    private SettingContract.Presenter mPresenter = createPresenter(mContext, this);

    public SystemSettingPage(Context context) {
        super(context);
        // Listeners are attached to the factory here, once, so the item views it creates later can
        // report clicks and value changes back to this page.
        mItemViewHelper = createItemViewHelper();
        mItemViewHelper.setItemClickListener(mItemClickListener);
        mItemViewHelper.setValueChangeListener(mValueChangeListener);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The layout takes focus before its rows so that no EditText item grabs focus and opens the
        // keyboard as soon as the page is built.
        mSettingItemLayout.setFocusableInTouchMode(true);
        mSettingItemLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Loading runs after the focus rules are set, so rows added through showItems go into a
        // layout that already holds focus.
        mPresenter.loadSettings();
    }

    public void setPageContainHost(ModePageListener looper){
        mHost = looper;
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        mSettingChangeListener = listener;
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        TitleBar titleBar = new TitleBar(context, parent);
        titleBar.setTitle(StringRes.string_setting_systemSetting);
        titleBar.showImageButtons();
        // Only the left image buttons stay visible; the right one is hidden.
        titleBar.setRightImageVisible(false);
        return titleBar.getContentView();
    }

    private SettingContract.Presenter createPresenter(Context context, SystemSettingPage pageContract) {
        return new SettingPresenterImpl(pageContract, new SystemSettingManager(context));
    }

    private SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    private void openColorSetting() {
        // Uses mHost with no null check, so the host must be set before the color setting row is
        // tapped.
        mHost.onModeWindowNotify(this, ModeAction.OpenColorSetting, null, null);
    }
    private void openQuoteFieldSetting() {
        QuoteFieldSettingPage quoteFieldPage = new QuoteFieldSettingPage(mContext);
        quoteFieldPage.setSettingChangeListener(mSettingChangeListener);
        quoteFieldPage.setPageContainHost(mHost);
        showFullScreenPopup(quoteFieldPage);
    }

    private void openNotificationSetting() {
        // Reached through the command bus rather than the host, so this works even when no host is
        // set; the same holds for the next two commands.
        CommandBus.dispatchCommandId(CommandId.PUSH_NOTIFY_SETTING);
    }

    private void openAssistAccount() {
        CommandBus.dispatchCommandId(CommandId.OPEN_ASSIST_ACCOUNT);
    }

    private void openTradeSetting() {
        CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_TRADE_SETTING_PAGE));
    }

    private void openLightingOrderSetting() {
        // The config rides on the command as mUserObj, which is how the target page receives its
        // slide-from-right transition.
        SettingPageConfig config = new SettingPageConfig(null, true);
        config.setAnimationStyle(PageTransition.in_right_out_right);
        UrlCommand urlCommand = new UrlCommand(CommandId.OPEN_LIGHTING_ORDER_SETTING_PAGE);
        urlCommand.mUserObj = config;
        CommandBus.dispatchCommand(urlCommand);
    }

    private void showResetDefaultDialog() {
        mDialogBuilder.createTitleMessageDialog(mContext)
                .setTitleRes(StringRes.string_setting_reset_system_setting)
                .setMessageRes(StringRes.string_setting_reset_system_setting_desc)
                .setCancelVisible(true)
                .setCancelTextRes(StringRes.string_setting_cancel)
                .setConfirmButton(StringRes.string_setting_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming hands the reset to the presenter's start; Cancel just closes
                        // the dialog with no change.
                        mPresenter.start(mContext);
                    }
                }).apply();
    }

    private void openOrderHintSetting(SettingData settingData) {
        SettingFragmentView view = new SettingFragmentView(mContext, PushMsgType.TradeOrder);
        view.setTitle(settingData.getTitle());
        view.setSettingChangeListener(mSettingChangeListener);
        showFullScreenPopup(view);
    }

    private void openMatchHintSetting(SettingData settingData) {
        SettingFragmentView view = new SettingFragmentView(mContext, PushMsgType.TradeMatch);
        view.setTitle(settingData.getTitle());
        view.setSettingChangeListener(mSettingChangeListener);
        showFullScreenPopup(view);
    }


    /**
     * Does nothing when no host is set, so the sub-page is silently not shown.
     */
    protected void showFullScreenPopup(View fragmentView) {
        if (mHost == null) {
            return;
        }
        List<Object> options = new ArrayList<>();
        // The host reads the first option as the ordinal of the transition to use for entering and
        // leaving.
        options.add(PageTransition.in_right_out_right.ordinal()); //進場、出場動畫樣式
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, options, fragmentView);

    }
    /**
     * Shows the choices in an action sheet, highlights the current one and reports the picked
     * value under the given id. Example: items with values "5", "10" and "30" and a current option
     * of "10" show the second row as Selected, and tapping the third sends "30". A null option
     * highlights nothing.
     */
    protected void showOptionDialog(final String id, final ValueOption option, final List<? extends ValueOption> items) {
        CharSequence title = mPresenter.getItemText(id);
        ActionSheet builder = new ActionSheet(mContext).create().setCancelable(false).setCancelOnTouchOutside(true);
        // The presenter may return no text for the id, in which case the sheet has no title.
        if (title != null) {
            builder.setTitle(title.toString());
        }
        ActionSheet.OnItemClickListener listener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int itemId, int position) {
                // The position maps back into the same items list the rows were built from, so the
                // list must not change while the sheet is open.
                mPresenter.onSettingChanged(id, items.get(position).getValue());
            }
        };
        for (int i = 0; i < items.size(); i++) {
            ValueOption item = items.get(i);
            ActionSheet.ItemColor itemColor = ActionSheet.ItemColor.Normal;
            if (option != null && option.getValue().equals(item.getValue())) {
                itemColor = ActionSheet.ItemColor.Selected;
            }
            // The loop index is passed as the item id, keeping sheet positions aligned with the
            // items list.
            builder.addItem(item.getLabel(), itemColor, listener, i);
        }
        builder.show();
    }

    @Override
    public void showItems(List<SettingGroup> itemList) {
        for (SettingGroup settingGroup : itemList) {
            ViewGroup groupView = mItemViewHelper.createGroupView(mContext);
            if (!DjHelper.isNullOrEmpty(settingGroup.getTitle())) {
                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, settingGroup.getTitle()));
            }
            for (SettingData settingData : settingGroup.getSettingItems()) {
                SettingView<SettingData> settingItem = mItemViewHelper.createItemView(mContext, groupView, settingData.getSubtitle());
                // The factory returns null for subtitles it cannot render; such rows are skipped
                // and never enter mItemViewMap.
                if (settingItem == null) {
                    continue;
                }
                settingItem.bindData(settingData);
                mItemViewMap.put(settingData.getHint(), settingItem);
                if (mItemViewHelper.isResetRow(mContext, settingData.getSubtitle())) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getPixelSize(DimenRes.dimen_size_20dp), 0, 0);
                    mSettingItemLayout.addView(settingItem.getContainer(), layoutParams);
                } else {
                    groupView.addView(settingItem.getContainer());
                }
            }
            // Empty groups are dropped, but any title added above for them stays.
            if (groupView.getChildCount() > 0) {
                mSettingItemLayout.addView(groupView);
            }
        }
    }

    @Override
    public void updateItemValue(String id, SettingData settingData) {
        SettingView<SettingData> settingDataSettingView = mItemViewMap.get(id);
        if (settingDataSettingView != null) {
            settingDataSettingView.refreshData(settingData);
        }
        notifyChangeListener(id, settingData);
    }

    // 其他頁面需要立即改變
    private void notifyChangeListener(String id, SettingData settingData) {
        if (mSettingChangeListener == null) {
            return;
        }

        if (id.equalsIgnoreCase("matchHintAutoHide")) {
            mSettingChangeListener.onPushSettingChanged();
        } else if (id.equalsIgnoreCase("showQuoteSubTitle")) {
            // The quote views read the stored subtitle flag again when the exit callbacks fire.
            mSettingChangeListener.onExitSettingChanged();
        } else if (id.equalsIgnoreCase("showMatchHint")) {
            mSettingChangeListener.onMatchNotificationChanged();
        } else if (id.equalsIgnoreCase("showOrderHint")) {
            mSettingChangeListener.onPushSettingChanged();
        } else if (id.equalsIgnoreCase("showMatchHintTone")) {
            mSettingChangeListener.onPushSettingChanged();
        }
    }

    @Override
    public void showLimitDialog(SettingData settingData, Pair2<Integer, Integer> limit) {
        SettingView<SettingData> settingDataSettingView = mItemViewMap.get(settingData.getHint());
        if (settingDataSettingView instanceof EditTextItem) {
            ((EditTextItem) settingDataSettingView).setFocused(false);
        }
        showVolumeErrorDialog(limit);
    }

    private void showVolumeErrorDialog(Pair2<Integer, Integer> limit) {
        if (limit == null) {
            return;
        }
        DialogFactory.getInstance().createTitleMessageDialog(mContext).setTitle(getVolumeErrorTitle()).setMessage(buildVolumeErrorMessage(limit)).apply();
    }

    private String getVolumeErrorTitle() {
        return ThemeManager.getInstance().getUIText(StringRes.string_TAT_ValueOutOfRange);
    }

    /**
     * The format string's two placeholders are filled in order with limit.first and limit.second.
     * Example: limit (1, 999) puts 1 in the first and 999 in the second.
     */
    private String buildVolumeErrorMessage(Pair2<Integer, Integer> limit) {
        return String.format(ThemeManager.getInstance().getUIText(StringRes.string_TAT_ValueOutOfRangeDescription),
                limit.first, limit.second);
    }

    @Override
    public void updateItem(SettingData settingData) {
        SettingView<SettingData> sv = mItemViewMap.get(settingData.getHint());
        if (sv instanceof EditTextItem) {
            ((EditTextItem) sv).clearActivated();
        }
    }

    @Override
    public void showMessage(CharSequence message) {
        DialogFactory.getInstance().createTitleMessageDialog(mContext).setMessage(message).apply();
    }

    @Override
    public void showFingerprintDialog() {
        // Authenticates the user ID of the current trade login. A cancel goes to
        // onFingerprintPrompt, and each message together with its validity flag goes to
        // onFingerprintResult.
        BiometricLoginManager.getInstance().authenticateForCurrentUser(mContext, TradeAuthManager.getInstance().getUserInfo().getUserID(), new PromptListener() {
            @Override
            public void onCancel() {
                mPresenter.onFingerprintPrompt();
            }

            @Override
            public void onMessage(CharSequence message, boolean isValid) {
                mPresenter.onFingerprintResult(message, isValid);
            }
        });
    }
}

/*
 * Drives the lighting order settings screen as the view half of a presenter contract. The title
 * bar's save and cancel buttons, item value changes, item clicks and edit-text focus and text
 * changes are all forwarded to the presenter. The presenter calls back into this view to build or
 * refresh item views, enable fields, show range errors, option sheets and warning dialogs, and
 * announce changes. Item views live in a map keyed by each item's hint: showGroups fills it, and
 * later per-item calls look views up by the same hint. Change notifications go to an optional
 * listener field and to every EventBus receiver registered as "LightingOrderOptionChangeListener"
 * that implements the listener interface.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.lightingorder.LightingOrderChangeListener;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreapp.controller.setting.view.EditTextItem;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightingOrderSettingController extends BaseSettingView implements SettingContract.SettingView {
    private TitleBar mTitleBar;
    private SettingContract.SettingPresenter mPresenter;
    private SettingViewFactory mSettingViewHelper;
    private LightingOrderChangeListener mOptionChangeListener;
    /**
     * Filled only by showGroups. If two items share a hint, the later put replaces the earlier
     * view, so only the last one receives refreshes, enabling and error calls.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();
    private DialogFactory mDialogBuilder = DialogFactory.getInstance();

    /**
     * Passes true as the third argument; the option sheet and both warning dialogs pass false for
     * the same presenter call.
     */
    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(SettingData settingData, String value) {
            mPresenter.onValueChanged(settingData.getHint(), value, true);
        }
    };

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SettingData settingData) {
            mPresenter.onItemClick(settingData);
        }
    };

    /**
     * Only focus changes and completed edits reach the presenter; the two per-keystroke callbacks
     * below do nothing.
     */
    private OnEditTextWatcher mVolumeWatcher = new OnEditTextWatcher() {
        @Override
        public void onFocusChanged(EditText editText, TextView label, final SettingData settingData, boolean hasFocus, String value) {
            // Sends the field's current text with the focus flag, so the presenter sees the value
            // both when editing starts and when it ends.
            mPresenter.onVolumeConfirm(settingData, value, hasFocus);
        }

        @Override
        public void beforeTextChanged(EditText editText, TextView label, final SettingData settingData, CharSequence s, final int start, final int before, int count) {

        }

        @Override
        public void onTextChanged(EditText editText, TextView label, SettingData settingData, final CharSequence s, int start, final int before, int count) {

        }

        @Override
        public void afterTextChanged(EditText editText, TextView label, final SettingData settingData, Editable s) {
            // Sends the whole field text after every edit, not just the changed range.
            mPresenter.onVolumeInput(settingData, s.toString());
        }
    };

    /**
     * The three listeners are registered on the factory that later builds every item view in
     * showGroups.
     */
    public LightingOrderSettingController(Context context) {
        super(context);
        mPresenter = createPresenter(this, context);
        mSettingViewHelper = new DefaultSettingViewFactory();
        mSettingViewHelper.setValueChangeListener(mValueChangeListener);
        mSettingViewHelper.setItemClickListener(mItemClickListener);
        mSettingViewHelper.setVolumeWatcher(mVolumeWatcher);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The item layout's padding is cleared before loading begins.
        mSettingItemLayout.setPadding(0, 0, 0, 0);
        // Starts the presenter's work; the presenter then calls back into the view methods below.
        mPresenter.loadSettings();
    }

    /**
     * The presenter gets this view and a repository built from the same context.
     */
    private SettingContract.SettingPresenter createPresenter(SettingContract.SettingView view, Context context) {
        return new SettingPresenterImpl(view, new SettingRepository(context));
    }

    /**
     * Builds a title bar whose right text button saves and left text button cancels, and uses the
     * title bar's content view as this screen's content.
     */
    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        mTitleBar = new TitleBar(context, parent);
        mTitleBar.showTextButtons();
        mTitleBar.setTitle(AppResources.StringRes.string_setting_lightingOrderSetting);
        mTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSave();
            }
        });
        mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCancel();
            }
        });
        return mTitleBar.getContentView();
    }

    /**
     * Each group gets a fresh container. A non-empty title is added straight to the item layout
     * ahead of that container, so a titled group whose items all yield no view still shows its
     * title with nothing under it. The factory chooses the view type from the item's subtitle; a
     * null result means the item is skipped and never mapped, so later refreshes for that hint are
     * ignored.
     */
    @Override
    public void showGroups(List<SettingGroup> groups) {
        for (SettingGroup settingGroup : groups) {
            ViewGroup groupContent = mSettingViewHelper.createGroupView(mContext);
            if (!DjHelper.isNullOrEmpty(settingGroup.getTitle())) {
                mSettingItemLayout.addView(mSettingViewHelper.createGroupTitleView(mContext, settingGroup.getTitle()));
            }
            for (SettingData settingData : settingGroup.getSettingItems()) {
                SettingView<SettingData> itemView = mSettingViewHelper.createItemView(mContext, groupContent, settingData.getSubtitle());
                if (itemView == null) {
                    continue;
                }

                itemView.bindData(settingData);
                mItemViewMap.put(settingData.getHint(), itemView);
                // the main lighting order switch gets its own background
                if(settingData.getHint().equalsIgnoreCase("lightingOrder")){
                    // Guards against a container with no children before restyling its first
                    // child.
                    if(itemView.getContainer().getChildCount() > 0){
                        itemView.getContainer().getChildAt(0).setBackgroundResource(AppResources.ColorRes.color_default_02);
                    }
                }
                groupContent.addView(itemView.getContainer());
            }

            // Empty group containers are never added to the layout.
            if (groupContent.getChildCount() > 0) {
                mSettingItemLayout.addView(groupContent);
            }
        }
    }

    /**
     * Refreshes existing views in place rather than rebuilding them; items whose hint has no
     * mapped view are silently ignored.
     */
    @Override
    public void refreshGroups(List<SettingGroup> groups) {
        for (SettingGroup group : groups) {
            for (SettingData data : group.getSettingItems()) {
                showItemOptions(data.getHint(), data);
            }
        }
    }

    @Override
    public void showItemOptions(String id, SettingData item) {
        SettingView<SettingData> settingView = mItemViewMap.get(id);
        if (settingView != null) {
            settingView.refreshData(item);
        }
    }

    /**
     * Notifies the listener field first, then every registered receiver that implements the
     * interface, skipping all others. An object that is both the field listener and a registered
     * receiver is notified twice.
     */
    @Override
    public void showSaved() {
        LightingOrderChangeListener listener = mOptionChangeListener;
        if(listener != null) {
            listener.onChanged();
        }

        for (Object receiver : EventBus.getReceivers("LightingOrderOptionChangeListener")) {
            if (!(receiver instanceof LightingOrderChangeListener)) {
                continue;
            }
            LightingOrderChangeListener target = (LightingOrderChangeListener) receiver;
            target.onChanged();
        }
    }

    /**
     * Uses the same fan-out as showSaved, but each listener gets only a state change, and only for
     * the lighting order item.
     */
    @Override
    public void refreshItem(String id, SettingData dataItem) {
        LightingOrderChangeListener listener = mOptionChangeListener;
        if (listener != null) {
            dispatchLightingOrder(listener, id, dataItem);
        }

        for (Object receiver : EventBus.getReceivers("LightingOrderOptionChangeListener")) {
            if (!(receiver instanceof LightingOrderChangeListener)) {
                continue;
            }
            dispatchLightingOrder((LightingOrderChangeListener) receiver, id, dataItem);
        }
    }

    /**
     * The on or off state comes from the item's current value through isFlagOn; any other hint
     * produces no call.
     */
    private void dispatchLightingOrder(LightingOrderChangeListener listener, String hint, SettingData dataItem){
        if (hint.equalsIgnoreCase("lightingOrder")) {
            listener.onChangedState(isFlagOn(dataItem.getCurrentValue()));
        }
    }


    /**
     * Acts only on edit-text items: the enabled flag is passed to setFocused. Other view types and
     * unknown ids do nothing.
     */
    @Override
    public void setItemEnabled(String id, boolean enabled) {
        SettingView<SettingData> settingView = mItemViewMap.get(id);
        if (settingView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) settingView;
            editTextItem.setFocused(enabled);
        }
    }

    /**
     * Clears the edit-text item's activated state; non-edit-text or unmapped ids are ignored.
     */
    @Override
    public void setVolumeValid(String itemID) {
        SettingView<SettingData> settingView = mItemViewMap.get(itemID);
        if (settingView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) settingView;
            editTextItem.clearActivated();
        }
    }

    /**
     * Refreshing everything here means leaving the screen through the title bar.
     */
    @Override
    public void refreshAll() {
        mTitleBar.navigateBack();
    }

    /**
     * The item id is not used; only the range is shown.
     */
    @Override
    public void setVolumeRange(String item, Pair2<Integer, Integer> range) {
        showErrorDialog(range);
    }

    /**
     * A null range shows nothing. The confirm button has no listener, so it only closes the
     * dialog.
     */
    private void showErrorDialog(final Pair2<Integer, Integer> range) {
        if(range == null) {
            return;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(getErrorMessageTitle())
                .setMessage(formatErrorMessage(range))
                .setPositiveButton(AppResources.StringRes.string_setting_confirm, null).show();
    }

    private String getErrorMessageTitle() {
        return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_ValueOutOfRange);
    }

    /**
     * The localized template receives the minimum then the maximum, each formatted with pattern
     * "#.####". This pattern uses no grouping and drops trailing zeros: a range of 1 to 1000
     * prints as "1" and "1000".
     */
    private String formatErrorMessage(Pair2<Integer, Integer> range) {
        String format = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_ValueOutOfRangeDescription);
        NumberFormat formater = new DecimalFormat("#.####");
        return String.format(format, formater.format(range.first), formater.format(range.second));
    }

    @Override
    public void clearVolumeError(String itemID) {
        SettingView<SettingData> settingView = mItemViewMap.get(itemID);
        if (settingView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) settingView;
            editTextItem.scheduleCursorToEnd();
        }
    }

    /**
     * Lists each option with its position as the item index. The click callback uses that index to
     * fetch the chosen value and send it with false as the third argument. The sheet is built with
     * setCancelable(false) and setCancelOnTouchOutside(true).
     */
    @Override
    public void showAutoLockOptions(final SettingData settingData, final List<SettingOptionData> autoLockTimeItemList) {
        final CharSequence title = settingData.getTitle();
        final ActionSheet dialog = new ActionSheet(mContext).create()
                .setCancelable(false).setCancelOnTouchOutside(true);
        if (title != null) {
            // The title is set only when the item has one.
            dialog.setTitle(title.toString());
        }

        final ActionSheet.OnItemClickListener onItemClickListener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int position, int itemIndex) {
                mPresenter.onValueChanged(settingData.getHint(), autoLockTimeItemList.get(itemIndex).getValue(), false);
            }
        };

        for (int index = 0; index < autoLockTimeItemList.size(); index++) {
            final ValueOption item = autoLockTimeItemList.get(index);
            // An option is highlighted when its value equals the item's selected option value;
            // with no selected option, every row is normal.
            ActionSheet.ItemColor itemColor = (settingData.getSelectedOption() != null && settingData.getSelectedOption().getValue().equals(item.getValue())) ? ActionSheet.ItemColor.Selected : ActionSheet.ItemColor.Normal;
            dialog.addItem(item.getLabel(), itemColor, onItemClickListener, index);
        }
        dialog.show();
    }

    /**
     * Picks the warning for three hints, compared ignoring case; any other hint shows no dialog
     * and leaves the value unchanged. The first two warnings are HTML string resources parsed with
     * flag 0, while the third is passed as a resource id.
     */
    @Override
    public void showConfirmDialog(final SettingData settingData, final String value) {
        final String hint = settingData.getHint();
        if(hint.equalsIgnoreCase("orderConfirm")){
            showConfirmDialog(settingData, value, HtmlCompat.fromHtml(mContext.getString(AppResources.StringRes.lighting_order_order_confirm_disableWarning), 0));
        }else if(hint.equalsIgnoreCase("deleteOrderConfirm")){
            showConfirmDialog(settingData, value, HtmlCompat.fromHtml(mContext.getString(AppResources.StringRes.lighting_order_delete_order_confirm_disableWarning), 0));
        }else if(hint.equalsIgnoreCase("dragChangePrice")){
            showAcceptRiskDialog(settingData, value, AppResources.StringRes.lighting_order_drag_change_price_enableWarning);
        }
    }

    /**
     * Confirm applies the pending value. The cancel button and any other dismissal both call
     * onItemSelected with the hint, so every way out except confirm gives the presenter the same
     * signal.
     */
    private void showConfirmDialog(final SettingData settingData, final String value, CharSequence message){
        TitleMessageDialog dialog = mDialogBuilder.createTitleMessageDialog(mContext)
                .setTitle(settingData.getTitle())
                .setMessage(message)
                .setCancelVisible(true)
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onValueChanged(settingData.getHint(), value, false);
                    }
                })
                .setCancelButton(AppResources.StringRes.lighting_order_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onItemSelected(settingData.getHint());
                    }
                });
        // Covers dismissal by back press or an outside touch, which the cancel button listener
        // does not catch.
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPresenter.onItemSelected(settingData.getHint());
                    }
                });
        dialog.apply();
    }

    /**
     * Works like the confirm dialog, but the confirm button carries the accept-risk label, the
     * message is set from a resource id, and the dialog is explicitly cancelable, so the cancel
     * listener below also handles back or outside dismissal.
     */
    private void showAcceptRiskDialog(final SettingData settingData, final String value, int message){
        TitleMessageDialog dialog = mDialogBuilder.createTitleMessageDialog(mContext)
                .setTitle(settingData.getTitle())
                .setMessageRes(message)
                .setCancelable(true)
                .setCancelVisible(true)
                .setConfirmButton(AppResources.StringRes.lighting_order_acceptRisk, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onValueChanged(settingData.getHint(), value, false);
                    }
                })
                .setCancelButton(AppResources.StringRes.lighting_order_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onItemSelected(settingData.getHint());
                    }
                });
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPresenter.onItemSelected(settingData.getHint());
                    }
                });
        dialog.apply();
    }

    /**
     * Stores a single listener that showSaved and refreshItem notify along with the EventBus
     * receivers; passing null stops only this direct notification.
     */
    public void setOptionChangeListener(LightingOrderChangeListener optionChangeListener) {
        this.mOptionChangeListener = optionChangeListener;
    }
}

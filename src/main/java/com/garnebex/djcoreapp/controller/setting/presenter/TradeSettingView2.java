/*
 * Builds an order-settings screen with a title bar, grouped setting rows made by a factory, and a
 * soft-keyboard watcher that shrinks the content area above the keyboard. Data comes in from a
 * SettingPresenter backed by a TradeSettingController, which calls showItems, showItem,
 * refreshItems and the error callbacks; each row is kept in a map keyed by its hint so that later
 * calls can find it. User input goes the other way: row clicks, value changes and volume text and
 * focus events reach the presenter through three listeners handed to the factory. The constructor
 * switches the window to resize mode, and closeSettings, reached by cancel, back or a successful
 * submit, undoes that before leaving.
 */
package com.garnebex.djcoreapp.controller.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.data.tradesetting.TradeSettingTags;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreapp.controller.setting.view.EditTextItem;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeSettingView2 extends BaseSettingView implements BackPressListener, SettingContract.View2 {

    private SettingContract.Presenter   mPresenter;
    private SettingViewFactory          mViewHelper;
    /**
     * Keyed by SettingData.getHint(); a later row with the same hint replaces the earlier one, so
     * only the last can be refreshed or flagged.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();
    private SoftKeyboardHelper          mKeyboardStateWatcher;
    private TitleBar                    mTitleBar;

    public TradeSettingView2(Context context) {
        super(context);

        mPresenter = createPresenter(context, this);
        mViewHelper = createViewHelper();
        // The listener fields are set by their initializers after super() returns and before this
        // body runs, so non-null listeners reach the factory here.
        mViewHelper.setItemClickListener(mItemClickListener);
        mViewHelper.setValueChangeListener(mValueChangeListener);
        mViewHelper.setVolumeWatcher(mVolumeWatcher);

        // The context must be an Activity, or this cast throws ClassCastException; resize mode
        // lets the window shrink when the keyboard opens.
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        setupKeyboardWatcher();
        // The watcher is set up before loading, so rows whose fields open the keyboard are covered
        // from the start.
        mPresenter.loadItems();
    }

    private void setupKeyboardWatcher() {
        mKeyboardStateWatcher = new SoftKeyboardHelper(getRootView(), keyboardStateListener) {
            // Height below the bottom of the visible display frame
            @Override
            protected int calcKeyboardHeight(int screenHeight, Rect r) {
                return screenHeight - r.bottom;
            }
        };
        mKeyboardStateWatcher.setListening(true);
    }

    private SoftKeyboardHelper.KeyboardStateListener keyboardStateListener = new SoftKeyboardHelper.KeyboardStateListener() {
        // Null means the content is not resized; otherwise it holds the layout height to restore
        // when the keyboard hides.
        private Integer originHeight = null;

        @Override
        public void onKeyboardShown() {
            // In full screen nothing is resized and originHeight stays null, so onKeyboardHidden
            // also does nothing.
            if (FullScreenHelper.isFullScreen()) return;

            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);

            int[] location = new int[2];
            mContentView.getLocationOnScreen(location);

            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            originHeight = layoutParams.height;
            // Makes the content end where the visible frame ends; for example, a frame bottom of
            // 1200 px and a content top of 100 px on screen give a height of 1100 px.
            layoutParams.height = rect.bottom - location[1];
            mContentView.setLayoutParams(layoutParams);
        }

        @Override
        public void onKeyboardHidden() {
            // Skips the restore when no resize was made, such as in full screen.
            if (originHeight == null) return;
            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            layoutParams.height = originHeight;
            mContentView.setLayoutParams(layoutParams);
            originHeight = null;
        }
    };

    private SettingContract.Presenter createPresenter(Context context, SettingContract.View2 view2) {
        return new SettingPresenter(view2, new TradeSettingController(context));
    }

    protected SettingViewFactory createViewHelper() {
        return new DefaultSettingViewFactory();
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        mTitleBar = new TitleBar(context, parent);
        mTitleBar.setTitle(R.string.string_setting_order_setting);
        mTitleBar.showTextButtons();   // its actions are the texts (取消, Complete), not the images under them
        mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSettings();
            }
        });
        mTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.submit();
            }
        });

        return mTitleBar.getContentView();
    }

    private void closeSettings() {
        // Undoes the resize mode set in the constructor before the screen goes away.
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        // Stops keyboard callbacks so the listener no longer resizes mContentView after leaving.
        mKeyboardStateWatcher.setListening(false);
        mTitleBar.navigateBack();
        hideKeyboard();
    }

    @Override
    public boolean onBackPressed() {
        closeSettings();

        // Returning true marks the back press as handled after the screen closes.
        return true;
    }

    @Override
    public void showItems(List<SettingGroup> groups) {
        for (SettingGroup group : groups) {
            // Each group gets its own container, and the title is added to the outer layout ahead
            // of that container.
            ViewGroup itemsLayout = mViewHelper.createGroupView(mContext);
            if (!DjHelper.isNullOrEmpty(group.getTitle())) {
                mSettingItemLayout.addView(mViewHelper.createGroupTitleView(mContext, group.getTitle()));
            }

            for (SettingData item : group.getSettingItems()) {
                SettingView<SettingData> itemView = mViewHelper.createItemView(mContext, itemsLayout, item.getSubtitle());
                // Rows the factory cannot build return null and are skipped, so they are neither
                // bound nor stored in the map.
                if (itemView == null) continue;

                itemView.bindData(item);
                mItemViewMap.put(item.getHint(), itemView);

                // Reset rows go straight into the outer layout with a top margin. Because the
                // group container is added only after the loop, these rows appear above the
                // group's other rows.
                if (mViewHelper.isResetRow(mContext, item.getSubtitle())) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getPixelSize(R.dimen.dimen_size_20sp), 0, 0);
                    mSettingItemLayout.addView(itemView.getContainer(), layoutParams);
                } else {
                    itemsLayout.addView(itemView.getContainer());
                }
            }

            // A group whose rows were all skipped or all reset rows adds no empty container,
            // though its title may already be shown.
            if (itemsLayout.getChildCount() > 0) {
                mSettingItemLayout.addView(itemsLayout);
            }
        }
    }

    @Override
    public void showItem(String hint, SettingData item) {
        SettingView<SettingData> itemView = mItemViewMap.get(hint);
        // Unknown hints are ignored.
        if (itemView != null) itemView.refreshData(item);
    }

    @Override
    public void refreshItems(List<SettingGroup> groups) {
        for (SettingGroup group : groups) {
            for (SettingData item : group.getSettingItems()) {
                SettingView<SettingData> itemView = mItemViewMap.get(item.getHint());
                if (itemView != null) itemView.refreshData(item);
            }
        }
    }

    @Override
    public void setItemError(String hint, boolean showError) {
        SettingView<SettingData> itemView = mItemViewMap.get(hint);
        // Only EditTextItem rows react; the map lookup may return another row type or null, and
        // both fail instanceof.
        if (itemView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) itemView;
            // The error flag is passed to setFocused as is.
            editTextItem.setFocused(showError);
        }
    }

    @Override
    public void setVolumeValid(String hint) {
        SettingView<SettingData> itemView = mItemViewMap.get(hint);
        if (itemView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) itemView;
            // Calls clearActivated on the matching edit-text row.
            editTextItem.clearActivated();
        }
    }

    @Override
    public void clearItemError(String hint) {
        SettingView<SettingData> itemView = mItemViewMap.get(hint);
        if (itemView instanceof EditTextItem) {
            EditTextItem editTextItem = (EditTextItem) itemView;
            // Calls scheduleCursorToEnd on the matching edit-text row.
            editTextItem.scheduleCursorToEnd();
        }
    }

    @Override
    public void onSubmitSuccess() {
        closeSettings();
    }

    @Override
    public void showVolumeRange(String volumeHint, Pair2<Integer, Integer> range) {
        // The hint is not used; only the range reaches the dialog.
        showErrorDialog(range);
    }

    private void showErrorDialog(Pair2<Integer, Integer> range) {
        // A null range shows no dialog.
        if (range == null) {
            return;
        }
        DialogFactory.getInstance().createTitleMessageDialog(mContext)
                                     .setTitle(getErrorMessageTitle())
                                     .setMessage(buildErrorMessage(range))
                                     .apply();
    }

    private String getErrorMessageTitle() {
        return ThemeManager.getInstance().getUIText(R.string.string_TAT_ValueOutOfRange);
    }

    private String buildErrorMessage(Pair2<Integer, Integer> range) {
        // "#.####" prints at most four fraction digits and no grouping, so the Integer bounds
        // print as plain whole numbers, for example 1 and 5000 give "1" and "5000".
        NumberFormat decimalHandler = new DecimalFormat("#.####");
        String formatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_ValueOutOfRangeDescription);
        // The localized template gets the formatted lower bound, then the upper bound.
        return String.format(formatString, decimalHandler.format(range.first), decimalHandler.format(range.second));
    }

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SettingData settingData) {
            // Only the row whose hint matches the reset tag's string, ignoring case, does
            // anything; it asks the presenter to reload the settings.
            if (settingData.getHint().equalsIgnoreCase(mContext.getString(TradeSettingTags.TAG_RESET_TRADE_SETTING))) {
                mPresenter.reloadSettings();
            }
        }
    };

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(SettingData settingData, String changedValue) {
            // Passes the row's hint as its key, the same key used for mItemViewMap.
            mPresenter.onValueChanged(settingData.getHint(), changedValue);
        }
    };

    private OnEditTextWatcher mVolumeWatcher = new OnEditTextWatcher() {
        @Override
        public void beforeTextChanged(EditText editText, TextView title, SettingData data, CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(EditText editText, TextView title, SettingData data, Editable s) {
            // Sends the full text after every edit, so the presenter checks the volume on each
            // keystroke.
            mPresenter.checkVolume(data, s.toString());
        }

        @Override
        public void onTextChanged(EditText editText, TextView title, SettingData data, CharSequence s, int start, int lengthBefore, int lengthAfter) {}

        @Override
        public void onFocusChanged(EditText editText, TextView title, SettingData data, boolean hasFocus, String lengthAfter) {
            // Passes the string that arrives as lengthAfter, along with the new focus state.
            mPresenter.onVolumeFocusChange(data, lengthAfter, hasFocus);
        }
    };
}

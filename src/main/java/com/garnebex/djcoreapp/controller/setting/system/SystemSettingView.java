/*
 * Lays out the system settings panel, with a header holding the close button and title, the app
 * version string, and a container for setting groups. The constructor builds its own controller
 * and presenter and passes itself in as the view, so the presenter calls back into
 * onSettingItemUpdated and setShowMatchHintToneEnable. Dialog listeners send logout-time and reset
 * choices to the presenter and then dismiss the shared dialog. Each confirmed update is passed to
 * an optional SettingChangeListener, grouped into push, exit, match-notification, simulated-trade
 * and symbol-status callbacks.
 */
package com.garnebex.djcoreapp.controller.setting.system;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.LogoutTimeListView;
import com.garnebex.djcoreapp.controller.setting.ResetSystemDefaultView;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SystemSettingView extends LinearLayout implements SystemSettingContract.View2 {


    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    //颜色管理
    private ThemeManager mUITheme = ThemeManager.getInstance();
    //标题文字颜色
    protected ColorPair mTitleColorPair;

    //关闭系统设定面板按钮
    private XButton mCloseButton;
    //标题
    private UIFontTextView mTitle;
    private RelativeLayout mTitleLayout;
    //版本字串
    private TextView mVerStringView;

    private static final int KEY_GROUP_TAG = AppResources.IdRes.id_widget_system_setting_row_group_tag;


    private LayoutInflater mInflater;


    private LinearLayout mSettingGroupLayout = null;

    /**
     * Maps an option key to its row view. Presenter callbacks find rows through this map, and keys
     * with no row are ignored.
     */
    private Map<String, SettingView> mItemViewMap = new HashMap<String, SettingView>();


    private SystemSettingContract.Presenter mPresenter;

    /**
     * Shared by the logout-time and reset listeners, each of which dismisses it after acting, so
     * it has to be assigned before any of them fires.
     */
    private AlertDialog mAlertDialog;

    /**
     * Compared against the tag of the tapped action-sheet item in sheetItemClickListener.
     */
    private static final int TAG_ACTIONSHEET_LOGOUT = 0;
    private static final int TAG_ACTIONSHEET_CHANGE_PASSWORD = 1;
    private LogoutTimeListView mLogoutTimeListView;
    private ResetSystemDefaultView mResetSystemDefaultView;
    private SettingChangeListener mSettingOptionListener; // call when setting changed

    /**
     * Option key sent to the presenter together with the chosen logout time. It starts empty until
     * it is set.
     */
    private String mTimeListTag = "";

    /**
     * The listener may stay null; notifyOptionChanged then returns without any callback.
     */
    public void setSettingOptionListener(SettingChangeListener listener) {
        mSettingOptionListener = listener;
    }

    /**
     * The title colour must be read before initViews, because initHeader applies it to the title.
     * The presenter is created before the views so that click handlers have something to call.
     */
    public SystemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);

        mTitleColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SettingTitle);

        mPresenter = createPresenter(this);

        initViews();
    }

    private SystemSettingContract.Presenter createPresenter(SystemSettingContract.View2 settingView) {
        SystemSettingController controller = new SystemSettingController(getContext());
        return new SystemSettingPresenter(settingView, controller);
    }

    /**
     * Preferences are flushed before the exit notification and the back navigation, so the next
     * screen reads the saved values.
     */
    protected void navigateBack() {
        mPresenter.savePreferences();
        ExitCallbacks.notifyExit();
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    /**
     * Inflating with this as root and attachToRoot set to true adds the layout to this view, which
     * is what lets the findViewById calls that follow succeed.
     */
    private void initViews() {
        mInflater.inflate(AppResources.LayoutRes.layout_widget_settingitem_system_setting_view, this, true);

        initHeader();
        initVersionText();

        mSettingGroupLayout = (LinearLayout) findViewById(AppResources.IdRes.id_system_setting_view_group_list_layout);
    }

    private void initHeader() {

        //关闭系统设定面板按钮
        mCloseButton = (XButton) findViewById(AppResources.IdRes.id_widget_system_setting_closebutton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        //标题
        mTitle = (UIFontTextView) findViewById(AppResources.IdRes.id_widget_system_setting_title);
        mTitle.setTextColor(mTitleColorPair.foreground);

        mTitleLayout = (RelativeLayout) findViewById(AppResources.IdRes.id_widget_system_setting_title_layout);

    }


    private void initVersionText() {
        mVerStringView = (TextView) findViewById(AppResources.IdRes.id_widget_system_setting_version_string);

        String about = getContext().getString(AppResources.StringRes.about_version);
        // Joins the about-version text and the build's version name with a single space between
        // them.
        String vers = about + " " + AppContextHolder.getAppBuildInfo().getVersionName();
        mVerStringView.setText(vers);
    }


    /**
     * Passes the item at the chosen position to the presenter under mTimeListTag, then closes the
     * dialog. Cancel only closes it.
     */
    private LogoutTimeListView.LogoutTimeItemClickListener timeClickListener = new LogoutTimeListView.LogoutTimeItemClickListener() {
        @Override
        public void onItemSelected(int position) {

            mPresenter.onSettingChanged(mTimeListTag, mLogoutTimeListView.getItem(position));

            mAlertDialog.dismiss();
        }

        @Override
        public void onCancelClick() {
            mAlertDialog.dismiss();
        }
    };

    private ResetSystemDefaultView.ResetSystemCancelListener resetCancelButtonClickListener = new ResetSystemDefaultView.ResetSystemCancelListener() {
        @Override
        public void onCancel() {
            mAlertDialog.dismiss();
        }
    };

    /**
     * Resets run before the dialog is dismissed; the flag passes on the user's choice between
     * clearing all data and a partial reset.
     */
    private ResetSystemDefaultView.ResetSystemSubmitListener resetSubmitButtonClickListener = new ResetSystemDefaultView.ResetSystemSubmitListener() {
        @Override
        public void onSubmit(boolean isClearAllData) {
            mPresenter.resetSettings(isClearAllData, getContext());
            mAlertDialog.dismiss();
        }
    };


    /**
     * Choices are made by the item's tag, not its position; tags other than the two constants do
     * nothing.
     */
    private ActionSheet.OnItemClickListener sheetItemClickListener = new ActionSheet.OnItemClickListener() {
        @Override
        public void onItemClick2(int position, int tag) {
            switch (tag) {
                case TAG_ACTIONSHEET_LOGOUT:
                    LogoutDialog.showLogoutConfirm(getContext());
                    break;
                case TAG_ACTIONSHEET_CHANGE_PASSWORD:
                    showChangePassword();
                    break;

            }
        }
    };


    /**
     * A broker filter on the build's broker id decides whether password change opens a browser
     * link for that broker or dispatches the CHANGE_MIMA command.
     */
    private void showChangePassword() {
        boolean useBrowserLink = BrokerFilters.isChangeMimaWeb(AppContextHolder.getAppBuildInfo().getBrokerId());
        if (useBrowserLink) {
            UrlCommand command = new UrlCommand(CommandId.OPEN_BROWSER_LOGOUT);
            command.mUrl = BrokerFilters.getChangeMimaUrl(AppContextHolder.getAppBuildInfo().getBrokerId(), "ChangePasswordLink");
            CommandBus.dispatchCommand(command);
        } else {
            CommandBus.dispatchCommandId(CommandId.CHANGE_MIMA);
        }
    }

    /**
     * Base row holder keeping the row's widgets. Binding and refreshing do nothing here, so a
     * subclass has to override them for a row to show or update data.
     */
    private static abstract class ItemView implements SettingView<SettingItem> {

        UIFontTextView mTextView;
        XImageView mArrowView;
        Switch mSwitcher;
        Button mButton;
        ViewGroup mItemView;

        @Override
        public ViewGroup getContainer() {
            return mItemView;
        }

        @Override
        public void bindData(SettingItem data) {

        }

        @Override
        public void refreshData(SettingItem data) {

        }
    }


    /**
     * The row is refreshed only if one is registered for the key, but the listener is notified
     * either way.
     */
    @Override
    public void onSettingItemUpdated(String optionName, SettingItem clickedItem) {
        SettingView itemView = mItemViewMap.get(optionName);
        if (null != itemView) itemView.refreshData(clickedItem);
        notifyOptionChanged(optionName, clickedItem);
    }

    /**
     * Only rows built on ItemView have a switch to change. Disabling also unchecks the switch,
     * while enabling leaves its checked state as it was.
     */
    @Override
    public void setShowMatchHintToneEnable(boolean enabled) {
        SettingView itemView = mItemViewMap.get("showMatchHintTone");
        if (itemView instanceof ItemView) {
            ItemView item = (ItemView) itemView;
            Switch enabledSwitch = item.mSwitcher;

            if (enabled) {
                enabledSwitch.setEnabled(true);
            } else {
                enabledSwitch.setChecked(false);
                enabledSwitch.setEnabled(false);
            }
        }
    }

    /**
     * Maps option keys, matched case-insensitively, to listener callbacks. For example,
     * showQuoteSubTitle triggers onExitSettingChanged. Keys not listed, such as wakeLock or
     * autoLogoutPeriod, trigger no callback.
     */
    private void notifyOptionChanged(String optionName, SettingItem clickedItem) {
        if (null == mSettingOptionListener) return;

        if (optionName.equalsIgnoreCase("pushNotificationAutoHide")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("matchHintAutoHide")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("showQuoteSubTitle")) {
            mSettingOptionListener.onExitSettingChanged();
        } else if (optionName.equalsIgnoreCase("showMatchHint")) {
            mSettingOptionListener.onMatchNotificationChanged();
        } else if (optionName.equalsIgnoreCase("showOrderHint")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("showMatchHintTone")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("showPurchaseNotification")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("showPushNotificationTone")) {
            mSettingOptionListener.onPushSettingChanged();
        } else if (optionName.equalsIgnoreCase("simulateUpdate")) {
            mSettingOptionListener.onSimTradeDatePolicyChanged();
        } else if (optionName.equalsIgnoreCase("showSymbolStatus")) {
            mSettingOptionListener.onShowSymbolStatusChanged();
        }
    }

    /**
     * Only the exact text "1" is true, as in the presenter.
     */
    private boolean toBoolean(String text1or0) {
        return text1or0.equals("1");
    }


}

/*
 * Builds the system-information settings screen and handles taps on its rows. The constructor
 * creates a presenter backed by a SettingRepository and a DefaultSettingViewFactory. onInit asks
 * the presenter to load, and the presenter calls back showSettingGroups, which adds four fixed
 * rows (app version, account, device ID, push registration ID) and then one container per
 * configured group. Rows built by the factory report taps to mItemClickListener, which switches on
 * the row's hint. Depending on the hint it copies an ID to the clipboard, opens an account sheet
 * for password change or logout, dispatches a command, or hands guide and new-feature rows to the
 * presenter, which replies through openWebPage.
 */
package com.garnebex.djcoreapp.controller.setting.systeminfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.GcmRegistrar;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreapp.controller.trade.modifypassword.browser.ChangePasswordBrowser;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.toast.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingPage extends BaseSettingView implements SettingContract.SettingView {

    private SettingContract.SettingPresenter mPresenter;
    public static final String SYSTEM_INFO_CTX = "systemInfo";
    /**
     * Listener that openWebPage sends its browser request to; it stays null until setPageHost is
     * called, so that call must come before any guide or new-feature tap.
     */
    private PageWindowListener mHost;
    private ChangePasswordBrowser mChangeMimaWebHelper = new ChangePasswordBrowser();
    /**
     * Views of the configured items, keyed by each item's hint; a later item with the same hint
     * replaces the earlier entry.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();
    /**
     * Tag values passed with the action sheet entries in showAccountMenu; the sheet's listener
     * compares its which argument against them.
     */
    private static final int TAG_CHANGE_MIMA = 0;
    private static final int TAG_LOGOUT = 1;
    /**
     * Builds group containers and item views; the item view type is chosen from each SettingData's
     * subtitle string.
     */
    private SettingViewFactory mItemViewHelper;

    /**
     * Matches the row's hint ignoring case, so the hints returned by the create...Item factories
     * below and by configured items decide which branch runs; a hint matching no branch does
     * nothing.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(SettingData settingData) {
            String tag = settingData.getHint();
            if (tag.equalsIgnoreCase("userAccount")) {
                showAccountMenu();
            } else if (tag.equalsIgnoreCase("udid")) {
                // The device ID and notification rows share this path, which copies the row's
                // current value.
                copyToClipboard(settingData);
            } else if (tag.equalsIgnoreCase("TAG_NOTIFICATION_ID")) {
                copyToClipboard(settingData);
            } else if (tag.equalsIgnoreCase("newFeature") || tag.equalsIgnoreCase("userGuide")) {
                // These two go to the presenter, which looks up their URLs in the repository and
                // calls back openWebPage.
                mPresenter.handleItemClick(tag, settingData);
            } else if (tag.equalsIgnoreCase("systemStatus")) {
                CommandBus.dispatchCommandId(CommandId.SYS_STATUS);
            } else if (tag.equalsIgnoreCase("bugReport")) {
                CommandBus.dispatchCommandId(CommandId.FEEDBACK);
            } else if (tag.equalsIgnoreCase("disclaimer")) {
                // The disclaimer URL is read from broker filters at tap time; when none is
                // configured the tap is ignored.
                String announceLink = BrokerFilters.getUrl("AnnounceLink");
                if (DjHelper.isNullOrEmpty(announceLink)) {
                    return;
                }
                // The URL is added to the in-app web view's whitelist before the browser command
                // goes out.
                InAppWebView.addWhiteList(announceLink);
                InAppWebViewOptions inAppWebViewOptions = new InAppWebViewOptions(announceLink);
                // The row's own title becomes the fixed page title; the page has no menu, closes
                // when left and slides in and out from the bottom.
                inAppWebViewOptions.setFixedTitle(settingData.getTitle().toString());
                inAppWebViewOptions.setMenuOptions((InAppWebViewOptions.MenuOption[]) null);
                inAppWebViewOptions.setDismissWhenLeave(true);
                inAppWebViewOptions.setInOutAnim(PageTransition.in_bottom_out_bottom);

                // Unlike openWebPage, this path opens the browser through the global CommandBus
                // with the options as the command's user object, so it does not depend on mHost.
                UrlCommand urlCommand = new UrlCommand(CommandId.OPEN_BROWSER);
                urlCommand.mUserObj = inAppWebViewOptions;
                CommandBus.dispatchCommand(urlCommand);
            } else if (tag.equalsIgnoreCase("overseaAuthorization")) {
            }
        }
    };

    public SettingPage(Context context) {
        super(context);

        // Both the presenter and the view factory are set here; loadSettings in onInit leads to
        // showSettingGroups, which uses the factory.
        mPresenter = createPresenter(mContext, this);
        mItemViewHelper = createItemViewHelper();
        // Registering the listener on the factory is how rows built by it report taps back to this
        // page.
        mItemViewHelper.setItemClickListener(mItemClickListener);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The presenter answers by calling showSettingGroups with the groups the repository built
        // when it was constructed.
        mPresenter.loadSettings();
    }

    public void setPageHost(PageWindowListener listener) {
        mHost = listener;
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        /* setup page title */
        TitleBar titleBar = new TitleBar(context, parent);
        // The title bar shows the system-info title; its image buttons are shown but the right one
        // is hidden.
        titleBar.setTitle(StringRes.string_setting_systemInfo);
        titleBar.showImageButtons();
        titleBar.setRightImageVisible(false);
        return titleBar.getContentView();
    }

    private SettingContract.SettingPresenter createPresenter(Context context, SettingPage view) {
        // The repository reads broker URLs and the settings config in its constructor, so the
        // page's data is fixed when the page is created.
        SettingRepository repository = new SettingRepository(context);
        return new SettingPresenterImpl(view, repository);
    }

    private SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    private void showAccountMenu() {
        // The sheet is titled with the masked user ID from getShelterUserID.
        ActionSheet actionSheet = new ActionSheet(mContext).create()
                .setTitle(getShelterUserID())
                .setCancelable(false)
                .setCancelOnTouchOutside(true);

        ActionSheet.OnItemClickListener itemClickListener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int position, int which) {
                // 0 is the TAG_CHANGE_MIMA value passed with the change-password entry.
                if (which == 0) {
                    onChangePassword();
                } else if (TAG_LOGOUT == which) {
                    // The logout event is logged with the home-logout page ID, then the
                    // confirmation dialog is shown; no logout happens in this method itself.
                    UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_HOME_LOGOUT.getValue(),
                            "4");
                    LogoutDialog.showLogoutConfirm(mContext);
                }
            }
        };

        // The change-password entry is listed only when supported; the logout entry is always
        // listed.
        if (isChangePasswordSupported()) {
            actionSheet.addItem(mContext.getString(StringRes.string_setting_changePassword), ActionSheet.ItemColor.Normal, itemClickListener, TAG_CHANGE_MIMA);
        }
        actionSheet.addItem(mContext.getString(StringRes.string_setting_logout), ActionSheet.ItemColor.Normal, itemClickListener, TAG_LOGOUT);
        actionSheet.show();
    }

    /**
     * TSIDs for which TradeSystem.isXqOrMdj is true always support it; any other TSID looks up its
     * broker entry, and that entry's isSupportChangePwd must be exactly "1".
     */
    private boolean isChangePasswordSupported() {
        String tsid = TradeAuthManager.getInstance2().getUserInfo().getTSID();
        if (TradeSystem.isXqOrMdj(tsid)) {
            return true;
        } else {
            BrokerList brokerMap = TradeDataManager.getInstance().getTradeCache().brokers;
            return brokerMap.getBroker(tsid).changeMimaDefine.isSupportChangePwd.equals("1");
        }
    }

    /**
     * Follows the same split as isChangePasswordSupported. isXqOrMdj systems, and brokers whose
     * isWeb is not "1", get the native page via the CHANGE_MIMA command. Brokers with isWeb "1"
     * open the ChangePasswordLink entry of their URL map in the web helper.
     */
    protected void onChangePassword() {
        String tsid = TradeAuthManager.getInstance2().getUserInfo().getTSID();
        if (TradeSystem.isXqOrMdj(tsid)) {
            openChangeMimaPage();
        } else {
            BrokerList brokerMap = TradeDataManager.getInstance().getTradeCache().brokers;
            BrokerList.Broker broker = brokerMap.getBroker(tsid);
            if ("1".equals(broker.changeMimaDefine.isWeb)) {
                openChangeMimaWeb(broker.changeMimaDefine.urlMap.get("ChangePasswordLink"));
            } else {
                openChangeMimaPage();
            }
        }
    }

    private void openChangeMimaPage() {
        UrlCommand urlCommand = new UrlCommand(CommandId.CHANGE_MIMA);
        // The command carries the current login as its user object.
        urlCommand.mUserObj = TradeAuthManager.getInstance2().getCurrentLogin();
        CommandBus.dispatchCommand(urlCommand);
    }

    private void openChangeMimaWeb(String url) {
        // The web helper receives the current login together with the broker's change-password
        // URL.
        mChangeMimaWebHelper.openChangePasswordPage(TradeAuthManager.getInstance2().getCurrentLogin(), url);
    }

    private void copyToClipboard(SettingData settingData) {
        // The row's title is the clip label and its current value is the copied text; a toast then
        // confirms the copy.
        ClipData clip = ClipData.newPlainText(settingData.getTitle(), settingData.getCurrentValue());
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        ToastHelper.showMessage(mContext, mContext.getString(StringRes.string_setting_copyTextToClipboard));
    }

    @Override
    public void openWebPage(String url, String title) {
        // The request goes to the host window rather than CommandBus, so setPageHost must have
        // run. Unlike the disclaimer path, this adds no whitelist entry and no transition.
        InAppWebViewOptions inAppWebViewOptions = new InAppWebViewOptions(url);
        inAppWebViewOptions.setFixedTitle(title);
        inAppWebViewOptions.setDismissWhenLeave(true);
        mHost.onModeWindowNotify(SettingPage.this, ModeAction.OpenBrowser, null, inAppWebViewOptions);
    }

    @Override
    public void showSettingGroups(List<SettingGroup> groupList) {
        // Fixed rows come first, in this order: version, account, device ID, a divider, the
        // notification ID and another divider. The configured groups follow.
        addVersionItem();
        addAccountItem();
        addUdidItem();
        mSettingItemLayout.addView(createDividerView(getContext()));
        addNotificationItem();
        mSettingItemLayout.addView(createDividerView(getContext()));

        for (int i = 0; i < groupList.size(); i++) {
            SettingGroup group = groupList.get(i);
            // Each configured group gets its own container from the factory.
            ViewGroup groupView = mItemViewHelper.createGroupView(mContext);
            for (SettingData item : group.getSettingItems()) {
                SettingView<SettingData> iteView = mItemViewHelper.createItemView(mContext, groupView, item.getSubtitle());
                // The factory may return null for an item's subtitle type; such items are skipped.
                if (iteView == null) {
                    continue;
                }
                iteView.bindData(item);
                mItemViewMap.put(item.getHint(), iteView);
                groupView.addView(iteView.getContainer());
            }
            // A group whose items were all skipped is not added, so no empty container is shown.
            if (groupView.getChildCount() > 0) {
                mSettingItemLayout.addView(groupView);
            }
        }
    }

    /**
     * Each of the four add...Item helpers follows one pattern: build the SettingData, let the
     * factory pick a view from its subtitle, bind it and append it directly to mSettingItemLayout.
     */
    private void addVersionItem() {
        SettingData versionData = createVersionItem();
        SettingView<SettingData> versionView = mItemViewHelper.createItemView(mContext, mSettingItemLayout, versionData.getSubtitle());
        versionView.bindData(versionData);
        mSettingItemLayout.addView(versionView.getContainer());
    }

    private void addAccountItem() {
        SettingData accountData = createAccountItem();
        SettingView<SettingData> accountView = mItemViewHelper.createItemView(mContext, mSettingItemLayout, accountData.getSubtitle());
        accountView.bindData(accountData);
        mSettingItemLayout.addView(accountView.getContainer());
    }

    private void addNotificationItem() {
        SettingData item = createNotificationItem();
        SettingView<SettingData> itemView = mItemViewHelper.createItemView(mContext, mSettingItemLayout, item.getSubtitle());
        itemView.bindData(item);
        mSettingItemLayout.addView(itemView.getContainer());
    }

    private void addUdidItem() {
        SettingData item = createUdidItem();
        SettingView<SettingData> itemView = mItemViewHelper.createItemView(mContext, mSettingItemLayout, item.getSubtitle());
        itemView.bindData(item);
        mSettingItemLayout.addView(itemView.getContainer());
    }

    private View createDividerView(Context context) {
        // Full width, with its height taken from the divider dimension and a 24dp top margin above
        // it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelSize(DimenRes.dimen_setting_divider_height));
        lp.topMargin = getPixelSize(DimenRes.dimen_size_24dp);
        View divider = new View(context);
        divider.setBackgroundResource(ColorRes.color_setting_divider);
        divider.setLayoutParams(lp);
        return divider;
    }

    /**
     * Masks the logged-in user ID according to the app's broker ID. The result is used both as the
     * action sheet title and in the account row's title.
     */
    private String getShelterUserID() {
        return LoginIdMasker.getDisplayId(AppContextHolder.getAppBuildInfo().getBrokerId(),
                TradeAuthManager.getInstance2().getUserInfo().getUserID());
    }

    /**
     * Version row: an info-type view, disabled, showing the app version as its value. Like every
     * fixed row built here, it returns null options, selected option and option keys.
     */
    private SettingData createVersionItem() {
        return new SettingData() {
            @Override
            public CharSequence getTitle() {
                return getTitleText();
            }

            public String getTitleText() {
                return mContext.getString(StringRes.string_setting_version);
            }

            @Override
            public String getCurrentValue() {
                return AppContextHolder.getAppBuildInfo().mAppVer;
            }

            @Override
            public String getSubtitle() {
                return mContext.getString(StringRes.system_setting_type_info);
            }

            @Override
            public String getHint() {
                return "appVersion";
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public Map<String, ? extends ValueOption> getOptions() {
                return null;
            }

            @Override
            public ValueOption getSelectedOption() {
                return null;
            }

            @Override
            public Set<String> getOptionKeys() {
                return null;
            }
        };
    }

    /**
     * Account row: a button-type view whose title appends the masked user ID to the label. It has
     * no current value, and its userAccount hint opens the account sheet.
     */
    private SettingData createAccountItem() {
        return new SettingData() {
            @Override
            public CharSequence getTitle() {
                return getTitleText();
            }

            public String getTitleText() {
                return mContext.getString(StringRes.string_setting_login_account) + getShelterUserID();
            }

            @Override
            public String getSubtitle() {
                return mContext.getString(StringRes.system_setting_type_button);
            }

            @Override
            public String getCurrentValue() {
                return null;
            }

            @Override
            public String getHint() {
                return "userAccount";
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Map<String, ? extends ValueOption> getOptions() {
                return null;
            }

            @Override
            public ValueOption getSelectedOption() {
                return null;
            }

            @Override
            public Set<String> getOptionKeys() {
                return null;
            }
        };
    }

    /**
     * Device ID row: an info-type view with a literal title, enabled, showing the device ID. Its
     * udid hint sends taps to the clipboard branch.
     */
    private SettingData createUdidItem() {
        return new SettingData() {
            @Override
            public CharSequence getTitle() {
                return getTitleText();
            }

            @Override
            public String getCurrentValue() {
                return DeviceInfo.getDeviceId();
            }

            @Override
            public String getSubtitle() {
                return mContext.getString(StringRes.system_setting_type_info);
            }

            public String getTitleText() {
                return "UDID：";
            }

            @Override
            public String getHint() {
                return "udid";
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Map<String, ? extends ValueOption> getOptions() {
                return null;
            }

            @Override
            public ValueOption getSelectedOption() {
                return null;
            }

            @Override
            public Set<String> getOptionKeys() {
                return null;
            }
        };
    }

    /**
     * Push registration row: an info-type view showing the registration ID from GcmRegistrar. Its
     * TAG_NOTIFICATION_ID hint sends taps to the clipboard branch.
     */
    private SettingData createNotificationItem() {
        return new SettingData() {
            @Override
            public CharSequence getTitle() {
                return getTitleText();
            }

            public String getTitleText() {
                return mContext.getString(StringRes.string_setting_notificationId);
            }

            @Override
            public String getCurrentValue() {
                return GcmRegistrar.getRegistrationId(mContext);
            }

            @Override
            public String getSubtitle() {
                return mContext.getString(StringRes.system_setting_type_info);
            }

            @Override
            public String getHint() {
                return "TAG_NOTIFICATION_ID";
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Map<String, ? extends ValueOption> getOptions() {
                return null;
            }

            @Override
            public ValueOption getSelectedOption() {
                return null;
            }

            @Override
            public Set<String> getOptionKeys() {
                return null;
            }
        };
    }
}

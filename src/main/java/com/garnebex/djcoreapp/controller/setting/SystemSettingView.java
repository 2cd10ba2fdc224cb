/*
 * Builds and drives a settings screen from a list of SettingGroup definitions, turning each
 * visible item into a row whose form depends on the item's mode: button, group arrow, switch, or a
 * standalone exit or reset button. The host is expected to set the setting list and both time
 * option lists before setAppPreference, because that method searches and iterates them; it then
 * syncs values between AppPreferences and the items and builds or refreshes the rows. Switch
 * toggles go to onSwitchCheckChanged, and clicks go to onSettingItemSelected. These save
 * preferences, notify the SettingChangeListener, open the time-list, reset or logout dialogs, or
 * dispatch commands on CommandBus. Submitting the reset dialog wipes stored app data and, on a
 * hard reset, also logs out and clears trade and quote preferences.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataRoot;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;
import com.garnebex.djcoreview.chart.ChartPreferences;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.compat.switcher.Switch;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SystemSettingView extends LinearLayout implements LogoutTimeListView.LogoutTimeItemClickListener, ResetSystemDefaultView.ResetSystemCancelListener, ResetSystemDefaultView.ResetSystemSubmitListener, ActionSheet.OnItemClickListener {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Used only as the leading argument of the debug log lines.
	 */
	private String TAG = getClass().getSimpleName();
	private static ThemeManager mUITheme = ThemeManager.getInstance();

	/**
	 * View tag key under which group rows keep their item tag, because the row's default tag is
	 * already taken by the item name.
	 */
	protected static final int KEY_GROUP_TAG = IdRes.id_widget_system_setting_row_group_tag;
	
	/**
	 * Each TAG_ constant is a string resource id. Item tags are compared against the resolved
	 * resource text, and the id itself is also stored in mTimeListTag to tell which time list is
	 * open.
	 */
	protected static final int TAG_WAKELOCK = StringRes.system_setting_item_tag_wakeLock;
	protected static final int TAG_FINGERPRINT_LOGIN = StringRes.system_setting_item_tag_fingerPrintLogin;
	protected static final int TAG_AUTO_LOGOUTPERIOD = StringRes.system_setting_item_tag_autoLogoutPeriod;
	protected static final int TAG_RESET_TO_DEFAULT = StringRes.system_setting_item_tag_resetDefault;
	protected static final int TAG_SHOW_QUOTE_SUBTITLE = StringRes.system_setting_item_tag_showQuoteSubTitle;
	protected static final int TAG_LOGOUT_APP = StringRes.system_setting_item_tag_logoutApp;
	protected static final int TAG_EXIT_APP = StringRes.system_setting_item_tag_exitApp;
	protected static final int TAG_MANAGE_ACCOUNT = StringRes.system_setting_item_tag_manageAccount;
	protected static final int TAG_SHOW_MATCH_HINT = StringRes.system_setting_item_tag_showMatchHint;
	protected static final int TAG_SHOW_ORDER_HINT = StringRes.system_setting_item_tag_showOrderHint;
	protected static final int TAG_SHOW_MATCH_HINT_TONE = StringRes.system_setting_item_tag_showMatchHintTone;
	protected static final int TAG_SYSTEM_STATUS = StringRes.system_setting_item_tag_systemStatus;
	protected static final int TAG_SYSTEM_MSG = StringRes.system_setting_item_tag_systemMsg;
	protected static final int TAG_ABOUT_APP = StringRes.system_setting_item_tag_aboutApp;
	protected static final int TAG_USER_GUIDE = StringRes.system_setting_item_tag_userGuide;
	protected static final int TAG_REPORT_BUG = StringRes.system_setting_item_tag_reportBug;
	protected static final int TAG_SETTING_PUSH_NOTIFICATION = StringRes.system_setting_item_tag_settingPushNotification;
	protected static final int TAG_SHOW_PUSH_NOTIFICATION = StringRes.system_setting_item_tag_showPushNotification;
	protected static final int TAG_SHOW_PURCHASE_NOTIFICATION = StringRes.system_setting_item_tag_showPurchaseNotification;
	protected static final int TAG_SHOW_PUSH_NOTIFICATION_TONE = StringRes.system_setting_item_tag_showPushNotificationTone;
	protected static final int TAG_SIMULATE_TICK_UPDATE = StringRes.system_setting_item_tag_simulateUpdate;
	protected static final int TAG_SHOW_SYMBOL_STATUS = StringRes.system_setting_item_tag_showSymbolStatus;
	protected static final int TAG_PUSH_NOTIFICATION_AUTO_HIDE = StringRes.system_setting_item_tag_pushNotification_auto_hide;
	protected static final int TAG_MATCH_HINT_AUTO_HIDE = StringRes.system_setting_item_tag_match_hint_auto_hide;
	protected static final int TAG_TRADE_SETTING = StringRes.system_setting_item_tag_tradeSetting;
	/**
	 * Tags handed to ActionSheet.addItem in showLogoutDialog and matched again in onItemClick2.
	 */
	private static final int TAG_ACTIONSHEET_LOGOUT = 0;//ActionSheet登出按鈕
	private static final int TAG_ACTIONSHEET_CHANGE_PASSWORD = 1;//ActionSheet修改密碼按鈕

	protected RelativeLayout mTitleLayout = null;
	protected TextView mVerStringView = null;
	/**
	 * Holds TAG_AUTO_LOGOUTPERIOD, TAG_MATCH_HINT_AUTO_HIDE or TAG_PUSH_NOTIFICATION_AUTO_HIDE
	 * while a time list dialog is open, so onItemSelected knows which preference to write.
	 */
	protected int mTimeListTag = 0;//用來識別Logout時間、通知顯示時間
	protected AppPreferences mAppPreference;

	/**
	 * mFoucsButton is the button that opened the current dialog. showTimeListDialog reads its text
	 * to preselect an option, and onItemSelected writes the chosen name back into it and then sets
	 * it to null.
	 */
	protected XButton mCloseButton, mFoucsButton = null;
	protected UIFontTextView mTitle;

	private Context mContext;
	
	/**
	 * Only one dialog is tracked at a time. Each show method overwrites this field, and every
	 * cancel and submit handler dismisses whatever it currently holds.
	 */
	protected AlertDialog mAlertDialog= null;

	protected LogoutTimeListView mLogoutTimeListView = null;

	protected ResetSystemDefaultView mResetSystemDefaultView = null;

	/**
	 * Read once when the view is created; the title colour is applied in setContentView.
	 */
	protected ColorPair mTitleColorPair = mUITheme.getUiColor(ColorRes.color_GEN_SettingTitle);
	protected ColorPair mListColorPair = mUITheme.getUiColor(ColorRes.color_GEN_SystemSettingListBG);

	protected SettingChangeListener mOnSettingOptionListener = null;

	protected LinearLayout mSettingGroupLayout = null;
	/**
	 * The same SettingItem objects are mutated in place by the update helpers, so the caller's
	 * list sees the new values too.
	 */
	protected List<SettingGroup> mSystemSettingData = null;
	protected List<SettingOptionData> mLogoutTimeData = null;
	protected List<SettingOptionData> mAutoHideTimeData = null;

	/**
	 * Stays true until buildSettingGroups first runs with non-null data and inflates the rows;
	 * after that, each call only refreshes the existing rows.
	 */
	protected boolean mIsInitView = true;

	public void setOnSettingOptionListener(SettingChangeListener listener) {
		mOnSettingOptionListener = listener;
	}


	/**
	 * The layout is inflated right away, so the header widgets exist before any data is supplied.
	 */
	public SystemSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setContentView(AppResources.LayoutRes.layout_widget_settingitem_system_setting_view);
	}


	/**
	 * Inflates the layout with this view as the parent, so the rows end up as children of this
	 * LinearLayout, then looks up the header widgets. The version line is the about_version label,
	 * a space, and the build's version name.
	 */
	private void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) SystemSettingView.this
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResID, (ViewGroup) SystemSettingView.this);		

		mCloseButton = (XButton) findViewById(AppResources.IdRes.id_widget_system_setting_closebutton);
		mTitle = (UIFontTextView) findViewById(AppResources.IdRes.id_widget_system_setting_title);
		mTitleLayout = (RelativeLayout) findViewById(AppResources.IdRes.id_widget_system_setting_title_layout);
		mTitle.setTextColor(mTitleColorPair.foreground);

		mSettingGroupLayout = (LinearLayout) findViewById(AppResources.IdRes.id_system_setting_view_group_list_layout);

		mVerStringView = (TextView) findViewById(AppResources.IdRes.id_widget_system_setting_version_string);
		String version_string = getContext().getResources().getString(AppResources.StringRes.about_version) + " " + AppContextHolder.getAppBuildInfo().getVersionName() ;

		mVerStringView.setText(version_string);

		// Closing goes through closeSettings, which saves preferences before navigating back.
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSettings();
			}

		});
	}

	/**
	 * The list is kept so that findSettingItem and the second, refresh-only pass of
	 * buildSettingGroups can use it later.
	 */
	public void setSettingListData(List<SettingGroup> data) {
		mSystemSettingData = data;
		buildSettingGroups(data);
	}

	/**
	 * Returns "" when the parameter is missing, so the contains checks in buildSettingGroups need
	 * no null handling.
	 */
	private String getStringOrEmpty(String key) {
		Object value = AppConfig.getParameter(key);
		return value == null ? "" : (String) value;
	}

	/**
	 * The first call with data inflates one block per visible group and one row per shown item;
	 * later calls only rewrite button texts and switch states on rows already built.
	 */
	private void buildSettingGroups(List<SettingGroup> groups) {
		if (groups == null) return;

		if (mIsInitView) {
			boolean isTradeApp = AppContextHolder.getAppBuildInfo().isTradeMode();
			boolean isAlertApp = AppContextHolder.getAppBuildInfo().isAlertMode();

			// The force lists are matched with String.contains on the whole parameter text rather
			// than split into entries. For example, a hide list of "ExitApp,ReportBug" hides the
			// tag "ExitApp", and it would also hide any tag that is a substring of that text.
			String forceShowGroups = getStringOrEmpty("SYSTEM_SETTING_FORCE_SHOW_GROUP");
			String forceShowItems = getStringOrEmpty("SYSTEM_SETTING_FORCE_SHOW_ITEM");
			String forceHideGroups = getStringOrEmpty("SYSTEM_SETTING_FORCE_HIDE_GROUP");
			String forceHideItems = getStringOrEmpty("SYSTEM_SETTING_FORCE_HIDE_ITEM");

			LayoutInflater inflater = (LayoutInflater) SystemSettingView.this
					.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (SettingGroup group : groups) {
				boolean groupVisible = group.visible;
				
				// For groups, force-show is tested first and the hide check sits in an else, so a
				// group named in both lists is shown. Groups with a null or empty tag keep their
				// own visible flag.
				if (group.tag != null && !group.tag.isEmpty()) {
					if (forceShowGroups.contains(group.tag)) {
						groupVisible = true;
					}
					else if (forceHideGroups.contains(group.tag)) {
						groupVisible = false;
					}
				}

				if (!groupVisible) continue;

				ViewGroup groupBlock = (LinearLayout)inflater.inflate( 
					LayoutRes.layout_system_setting_group_block, null);

				for (SettingItem item : group.items) {
					boolean showItem = item.visible;
					
					// For items, both checks run and the hide check comes second, so an item named
					// in both lists ends hidden. This is the opposite of how groups resolve.
					if (forceShowItems.contains(item.tag)) {
						showItem = true;
					}
					if (forceHideItems.contains(item.tag)) {
						showItem = false;
					}
					
					// These checks run after the force lists, so a trade-only or alert-only item
					// stays hidden in a build without that mode, even when force-shown.
					if (item.trade && !isTradeApp)
						showItem = false;
					if (item.alert && !isAlertApp)
						showItem = false;
					if (showItem) {
						groupBlock.addView(createSettingRow(item));
					}
				}

				// A group whose items were all filtered out is not attached, so no empty block
				// appears.
				if (groupBlock.getChildCount() > 0) {
					mSettingGroupLayout.addView(groupBlock);
				}
			}

			mIsInitView = false;
		}
		else {
			//update group blocks
			for (SettingGroup group : groups) {
				// The refresh pass applies only the group's own visible flag, not the force lists.
				// Rows that were never built are skipped because updateSettingRow finds no view
				// for them.
				if (!group.visible) continue;
				for (SettingItem item : group.items) {
					updateSettingRow(item);				
				}
			}
		}
	}

	/**
	 * Rows carry item.name as their default tag, so the lookup goes by name. findViewWithTag
	 * returns the first match in this view's hierarchy, and a null item gives null.
	 */
	private View findItemView(SettingItem item) {
		if (item == null) return null;
		return findViewWithTag(item.name);
	}

	/**
	 * Button, group and switcher modes fill the standard row and fall through to the tag-specific
	 * tweaks below. The two no-row-text modes return a separate one-button layout right away and
	 * skip those tweaks.
	 */
	private ViewGroup createSettingRow(SettingItem item) {

		LayoutInflater inflater = (LayoutInflater) SystemSettingView.this
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup settingRow = (LinearLayout) inflater.inflate(
				LayoutRes.layout_widget_system_setting_list_row, null);

		UIFontTextView titleTextView = (UIFontTextView) settingRow.findViewById(IdRes.id_widget_system_setting_row_text);
		XButton button = (XButton) settingRow.findViewById(IdRes.id_widget_system_setting_row_button);
		Switch switchButton = (Switch) settingRow.findViewById(IdRes.id_widget_system_setting_row_switcher);
		XImageView groupArrow = (XImageView) settingRow.findViewById(IdRes.id_widget_system_setting_row_group_arrow);

		// The row itself is tagged with the item name, which findItemView and updateSettingRow
		// search on. The inner widgets are tagged with item.tag, which the click and switch
		// handlers dispatch on.
		settingRow.setTag(item.name);
		titleTextView.setText(item.name);

		if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_button))) {
			button.setVisibility(View.VISIBLE);
			button.setText(item.value);
			button.setTag(item.tag);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettingButtonClick(v, v.getTag().toString());
				}
			});
		} 
		else if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_group))) {
			groupArrow.setVisibility(View.VISIBLE);
			// A tagged key is used here because the default tag already holds the name; the click
			// handler reads the item tag back from this key.
			settingRow.setTag(KEY_GROUP_TAG, item.tag); 
			settingRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onSettingItemSelected(v.getTag(KEY_GROUP_TAG).toString());

				}
			});
			
		}
		else if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_switcher))) {
			switchButton.setVisibility(View.VISIBLE);
			switchButton.setTag(item.tag);
			logger.debug("{}, createSettingBlockItem, switch item.name={}, item.value={}",
					TAG, item.name, item.value);

			// The stored value is applied before the change listener is attached, so setting the
			// initial state does not run onSwitchCheckChanged and save it again.
			applySwitchValue(switchButton, item);

			switchButton
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					onSwitchCheckChanged(buttonView.getTag().toString(),
							(Switch) buttonView, isChecked);
				}
			});
		}
		else if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_no_row_text_exit))) {
			ViewGroup exitBlockItem = (LinearLayout) inflater.inflate(
					LayoutRes.layout_widget_system_setting_no_row_text_button, null);

			XButton exitButton = (XButton)exitBlockItem.findViewById(IdRes.id_widget_system_setting_no_row_text_button);
			exitButton.setText(item.value);
			exitButton.setTag(item.tag);

			exitButton.setPressedDrawable(getContext().getResources().
					getDrawable(DrawableRes.bg_widget_system_setting_button_no_row_text_exit), true, false);

			exitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettingButtonClick(v, v.getTag().toString());
				}
			});
			// The exit block replaces the row entirely; the row's title text and name tag are not
			// used for this mode.
			return exitBlockItem;
		}
		else if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_no_row_text_reset))) {
			ViewGroup resetBlockItem = (LinearLayout) inflater.inflate(
					LayoutRes.layout_widget_system_setting_no_row_text_button, null);

			XButton resetButton = (XButton)resetBlockItem.findViewById(IdRes.id_widget_system_setting_no_row_text_button);
			resetButton.setText(item.value);
			resetButton.setTag(item.tag);

			resetButton.setPressedDrawable(getContext().getResources().
					getDrawable(DrawableRes.bg_widget_system_setting_button_no_row_text_reset), true, false);

			resetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettingButtonClick(v, v.getTag().toString());
				}
			});
			return resetBlockItem;
		}

		// The About row's title is replaced by a resource string when that string is non-empty;
		// otherwise it keeps the item name.
		if (item.tag.equals(getContext().getResources().getText(TAG_ABOUT_APP))) {
			String vendorResString = getContext().getResources().getString(StringRes.string_widget_system_setting_aboutapp);
			if(!vendorResString.isEmpty()){
				titleTextView.setText(vendorResString);
			}
		}

		// Under ENABLE_PATENT the keep-screen-on row is hidden, and setAppPreference and
		// updateWakeLockValue force its value to on.
		if(AppConfig.ENABLE_PATENT && item.tag.equals(getContext().getResources().getText(TAG_WAKELOCK))){
			settingRow.setVisibility(View.GONE);
		}

		// Compared case-insensitively. The trade setting row is hidden whenever TradeUtil reports
		// trade settings as disabled.
		if (item.tag.compareToIgnoreCase(getContext().getResources().getString(TAG_TRADE_SETTING)) == 0) {
			if(!TradeUtil.isTradeSettingEnabled()) {
				settingRow.setVisibility(View.GONE);
			}
		}
		return settingRow;
	}
	/**
	 * A value of "0" unchecks the switch, "1" checks it, and any other value, or a null item or
	 * value, leaves the switch as it is. Turning a parent off can also disable a dependent tone
	 * switch. During the first build a group block is attached only after all its rows are made,
	 * so disableSwitchItem can only reach rows in groups already attached.
	 */
	private void applySwitchValue(Switch switchButton, SettingItem item) {
		if (item == null || item.value == null) return;
		if (item.value.equals("0")) {
			switchButton.setChecked(false);

			// [ShowPushNotification]
			if (item.tag.equals(getContext().getString(TAG_SHOW_PUSH_NOTIFICATION))) {
				disableSwitchItem(getContext().getString(TAG_SHOW_PUSH_NOTIFICATION_TONE));
			}
			// [ShowMatchHint]
			else if (item.tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_MATCH_HINT))) {
				// The match-hint tone is disabled only when both hints are off. The other hint's
				// state is read from mAppPreference, so the preference must be set by now. For
				// example, ShowMatchHint "0" with order hint off disables the tone switch; with
				// order hint on, it stays enabled.
				if (!mAppPreference.isShowOrderHint()) {
					disableSwitchItem(getContext().getString(TAG_SHOW_MATCH_HINT_TONE));
				}
			}
			else if (item.tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_ORDER_HINT))) {
				if (!mAppPreference.isShowMatchHint()) {
					disableSwitchItem(getContext().getString(TAG_SHOW_MATCH_HINT_TONE));
				}
			} // [ShowOrderHint]

		} else if (item.value.equals("1")) {
			switchButton.setChecked(true);
		}
	}

	/**
	 * Goes from tag to item, to row by name, to the row's switch. It does nothing if any step
	 * finds nothing, though findSettingItem logs an error on a miss.
	 */
	private void disableSwitchItem(String tag) {
		View v = findItemView(findSettingItem(tag));
		if (v != null) {
			Switch b = (Switch) v.findViewById(IdRes.id_widget_system_setting_row_switcher);
			b.setEnabled(false);
		}
	}

	/**
	 * Only button text and switch state are refreshed; group rows and the standalone exit and
	 * reset buttons are left as built.
	 */
	private void updateSettingRow(SettingItem item) {

		View itemView = findViewWithTag(item.name);
		if (itemView == null)
			return;

		if (item.mode.equals(getContext().getResources().getText(StringRes.system_setting_type_button))) {
			XButton button = (XButton) itemView.findViewById(IdRes.id_widget_system_setting_row_button);
			button.setText(item.value);
		} else if (item.mode.equals(getContext().getResources()
				.getText(StringRes.system_setting_type_switcher))) {
			Switch switchButton = (Switch) itemView.findViewById(IdRes.id_widget_system_setting_row_switcher);
			logger.debug("{}, updateSettingBlockItem, switch item.name={}, item.value={}",
					TAG, item.name, item.value);
			applySwitchValue(switchButton, item);
		}
	}

	public void setBackgroundLogoutTime(List<SettingOptionData> list) {
		mLogoutTimeData = list;
	}

	public void setAutoHideTime(List<SettingOptionData> list) {
		mAutoHideTimeData = list;
	}

	/**
	 * Tags are matched case-insensitively. Each branch saves the matching preference at once and,
	 * where a listener is set, calls one of its callbacks. Tags without a branch here, such as
	 * ShowPushNotification, change nothing.
	 */
	public void onSwitchCheckChanged(String tag, Switch switchButton,
			boolean isChecked) {
		logger.debug("{}, handleSwitchCheckChange, tag={}, isChecked={}",
				TAG, tag, isChecked);
		if (tag.equalsIgnoreCase(getContext().getString(TAG_WAKELOCK))) {
			// Keep screen on
			switchButton.setChecked(isChecked);
			mAppPreference.setKeepScreenOn(isChecked);
			mAppPreference.save();
		} else if (tag.equalsIgnoreCase(getContext().getString(TAG_FINGERPRINT_LOGIN))) {
			switchButton.setChecked(isChecked);
			BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(isChecked);
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_QUOTE_SUBTITLE))) {

			switchButton.setChecked(isChecked);
			mAppPreference.setShowQuoteSubtitle(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onExitSettingChanged();
			}
		}
		// [ShowMatchHint]
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_MATCH_HINT))) {
			View itemView = findItemView(findSettingItem(getContext().getResources().getString(TAG_SHOW_MATCH_HINT_TONE)));
			if (itemView != null) {
				Switch b = (Switch) itemView.findViewById(IdRes.id_widget_system_setting_row_switcher);
				if (!switchButton.isChecked() && !mAppPreference.isShowOrderHint()) {

					b.setEnabled(false);
					b.setChecked(false);
				}
				else {
					b.setEnabled(true);
				}

			}
			mAppPreference.setShowMatchHint(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onMatchNotificationChanged();
			}
		} // [ShowOrderHint]
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_ORDER_HINT))) {
			View itemView = findItemView(findSettingItem(getContext().getResources().getString(TAG_SHOW_MATCH_HINT_TONE)));
			if (itemView != null) {
				Switch b = (Switch) itemView.findViewById(IdRes.id_widget_system_setting_row_switcher);
				if (!switchButton.isChecked() && !mAppPreference.isShowMatchHint()) {

					b.setEnabled(false);
					b.setChecked(false);
				}
				else {
					b.setEnabled(true);
				}
			}
			mAppPreference.setShowOrderHint(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_MATCH_HINT_TONE))) {
			mAppPreference.setMatchHintTone(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_PURCHASE_NOTIFICATION))) {
			mAppPreference.setShowPurchaseNotification(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_PUSH_NOTIFICATION_TONE))) {
			mAppPreference.setPushNotificationTone(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SIMULATE_TICK_UPDATE))) {
			// The policy is stored as an int: checked gives 1 and unchecked gives 0.
			// setAppPreference treats only 1 as on when it reads the value back.
			int result = (isChecked == true) ? 1 : 0;
			mAppPreference.setSimTradeDataPolicy(result);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onSimTradeDatePolicyChanged();
			}
		}
		else if (tag.equalsIgnoreCase(getContext().getString(TAG_SHOW_SYMBOL_STATUS))) {
			mAppPreference.setShowSymbolStatus(isChecked);
			mAppPreference.save();
			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onShowSymbolStatusChanged();
			}
		}
	}

	/**
	 * The clicked view is cast to XButton; both the row buttons and the standalone exit and reset
	 * buttons are XButton instances. It is remembered so a later time choice can rewrite its text.
	 */
	public void onSettingButtonClick(View v, String tag) {
		mFoucsButton = (XButton) v;	//保留v的來源，之後重刷button的text
		onSettingItemSelected(tag);
	}

	/**
	 * 顯示Logout時間、通知顯示時間選擇Dialog
	 */
	private void showTimeListDialog(int timeListTag) {
		// Stored before the dialog is shown so that onItemSelected can tell which of the three
		// time settings the choice belongs to. Both auto-hide settings share the same option list
		// and differ only in title.
		mTimeListTag = timeListTag;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		mLogoutTimeListView = new LogoutTimeListView(getContext(), null);
		mLogoutTimeListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mTimeListTag == TAG_AUTO_LOGOUTPERIOD) {
			mLogoutTimeListView.setData(mLogoutTimeData);
			mLogoutTimeListView.setTitle(StringRes.string_UIT_LogoutTime);
		} else if (mTimeListTag == TAG_MATCH_HINT_AUTO_HIDE) {
			mLogoutTimeListView.setData(mAutoHideTimeData);
			mLogoutTimeListView.setTitle(StringRes.string_match_notify_auto_hide);
		} else if (mTimeListTag == TAG_PUSH_NOTIFICATION_AUTO_HIDE) {
			mLogoutTimeListView.setData(mAutoHideTimeData);
			mLogoutTimeListView.setTitle(StringRes.string_push_notify_auto_hide);
		}
		mLogoutTimeListView.setOnItemClickListener(this);
		// Preselection matches the button's current text, which is the option name written into
		// the item by updateAutoLogoutValue or updateAutoHideValue.
		mLogoutTimeListView.setSelectedLogoutTime(mFoucsButton.getText().toString());//預選
		builder.setView(mLogoutTimeListView);

		mAlertDialog = builder.create();
		DialogTracker.show(mAlertDialog, null);

		// The window size is set after the dialog is shown, copying the current attributes first
		// so only width (wrap content) and height (match parent) change.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		Window dialogWindow = mAlertDialog.getWindow();
		wmlp.copyFrom(dialogWindow.getAttributes());
		wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(wmlp);
	}
	
	/**
	 * 顯示系統恢復預設設定選擇Dialog
	 */	
	private void showResetDefaultDialog () {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// This view acts as both the cancel and the submit listener, so onCancelClick and onSubmit
		// receive the dialog's result.
		mResetSystemDefaultView = new ResetSystemDefaultView(getContext(), null);
		mResetSystemDefaultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mResetSystemDefaultView.setOnResetCancelButtonClickListener(this);
		mResetSystemDefaultView.setOnResetSubmitButtonClickListener(this);
		builder.setView(mResetSystemDefaultView);

		mAlertDialog = builder.create();
		DialogTracker.show(mAlertDialog, null);

		// As with the time list, the size is set after showing: full width, with the height
		// wrapping the content.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		Window dialogWindow = mAlertDialog.getWindow();
		wmlp.copyFrom(dialogWindow.getAttributes());
		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(wmlp);
	}


	private void showLogoutDialog(){
	    //此處以ActionSheet實作
        String title;
        ActionSheet actionSheet;
        // Facebook logins get the Facebook id as the title and a single logout item. Other logins
        // get the account display name, found by broker id and user id, or "" when no account is
        // found, plus a change-password item ahead of logout.
        LoginInfo info = TradeAuthManager.getInstance2().getCurrentLogin();
        if( info.mLoginType == LoginType.FB)
        {
            title = info.mFacebookID;
            actionSheet = new ActionSheet(SystemSettingView.this.getContext()) //啟動actionSheet
                    .create()
                    .setCancelable(false)
                    .setCancelOnTouchOutside(true)
                    .setTitle(title)
                    .addItem(getResources().getString(StringRes.logout), ActionSheet.ItemColor.Normal, SystemSettingView.this,TAG_ACTIONSHEET_LOGOUT);
        }
        else
        {
            UserAccountData localAccountData = TradeAuthManager.getInstance2().findAccountInfo(AppContextHolder.getAppBuildInfo().getBrokerId(), info.mUserID);
            title = localAccountData != null?localAccountData.getDisplayName():"";
            actionSheet = new ActionSheet(SystemSettingView.this.getContext()) //啟動actionSheet
                    .create()
                    .setCancelable(false)
                    .setCancelOnTouchOutside(true)
                    .setTitle(title)
                    .addItem(getResources().getString(StringRes.change_pass_word), ActionSheet.ItemColor.Normal, SystemSettingView.this,TAG_ACTIONSHEET_CHANGE_PASSWORD)
                    .addItem(getResources().getString(StringRes.logout), ActionSheet.ItemColor.Normal, SystemSettingView.this,TAG_ACTIONSHEET_LOGOUT);

        }

        actionSheet.show();
    }


	private void showExitConfirm() {
		ThemeManager.getInstance();
		// The box is built and shown in one chain. The result callback is attached afterwards, and
		// only OK dispatches EXIT_APP; cancel closes the box without any action.
		MessageBox mMessageBoxWindow = MessageBox.MessageBoxFactory.create(getContext(), true)
				.setType(MessageBox.MessageType.MB_OKCANCEL)
				.setMessageResource(StringRes.ids_mainframe_mbox_confirmexit)
				.setButtonText(MessageBox.ButtonType.OK, StringRes.messageBoxConfirm)
				.setButtonText(MessageBox.ButtonType.CANCEL, StringRes.messageBoxCancel)
				.buildAndShow();
		
		mMessageBoxWindow.setTitle(getContext().getString(StringRes.messageWarning));
		mMessageBoxWindow.setResultCallback(new MessageBox.ResultCallback() {
					@Override
					public void onResult(MessageBox.DialogResult result, Object args) {
						if (result == MessageBox.DialogResult.IDOK) {
							UrlCommand cmd = new UrlCommand(CommandId.EXIT_APP);
							cmd.mCtx = "";
							CommandBus.dispatchCommand(cmd);
						}
					}

				});
	}

	/**
	 * Tags are compared case-sensitively with the resource text, unlike the case-insensitive
	 * switch handling. Each match either opens one of this view's dialogs or dispatches a
	 * navigation command, and an unknown tag does nothing.
	 */
	private void onSettingItemSelected(String tag) {
		Resources res = getContext().getResources();
		
		if (tag.equals(res.getText(TAG_AUTO_LOGOUTPERIOD))) { // [AutoLogoutPeriod]
			showTimeListDialog(TAG_AUTO_LOGOUTPERIOD);
		}
		else if (tag.equals(res.getText(TAG_RESET_TO_DEFAULT))) { // [ResetDefault]
			showResetDefaultDialog();
		}
		else if (tag.equals(res.getText(TAG_LOGOUT_APP))) { // [LogoutApp]
			showLogoutDialog();
		}
		else if (tag.equals(res.getText(TAG_EXIT_APP))) { // [ExitApp]
			showExitConfirm();
		} 
		else if (tag.equals(res.getText(TAG_MANAGE_ACCOUNT))) { // [ManageAccount] 
			CommandBus.dispatchCommandId(CommandId.OPEN_ASSIST_ACCOUNT);
		}
		else if (tag.equals(res.getText(TAG_SYSTEM_STATUS))) { // [SystemStatus] 
			CommandBus.dispatchCommand(new UrlCommand(CommandId.SYS_STATUS));
		}
		else if (tag.equals(res.getText(TAG_SYSTEM_MSG))) { // [SystemMessage] 
			CommandBus.dispatchCommandId(CommandId.SYS_MESSAGE);
		}
		else if (tag.equals(res.getText(TAG_ABOUT_APP))) { // [AboutApp]
			CommandBus.dispatchCommandId(CommandId.ABOUT);
		}
		else if (tag.equals(res.getText(TAG_USER_GUIDE))) { // [UserGuide]
			CommandBus.dispatchCommandId(CommandId.HELP);
		}
		else if (tag.equals(res.getText(TAG_REPORT_BUG))) { // [ReportBug]
			CommandBus.dispatchCommandId(CommandId.FEEDBACK);
		}

		else if (tag.equals(res.getText(TAG_SETTING_PUSH_NOTIFICATION))) {
			CommandBus.dispatchCommandId(CommandId.PUSH_NOTIFY_SETTING);

		}

		else if (tag.equals(res.getText(TAG_PUSH_NOTIFICATION_AUTO_HIDE))) {
			// The two auto-hide rows open the same time list dialog, told apart only by the tag
			// passed in.
			showTimeListDialog(TAG_PUSH_NOTIFICATION_AUTO_HIDE);
		}
		else if (tag.equals(res.getText(TAG_MATCH_HINT_AUTO_HIDE))) {
			showTimeListDialog(TAG_MATCH_HINT_AUTO_HIDE);
		}
		
		else if (tag.equals(res.getText(TAG_TRADE_SETTING))) { // [TradeSetting]
			CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_TRADE_SETTING_PAGE));
		}
	}

	/**
	 * Brokers flagged by BrokerFilters change passwords in a browser, opened at the URL that
	 * BrokerFilters holds under the name ChangePasswordLink; all other brokers use the in-app
	 * CHANGE_MIMA command.
	 */
	private void openChangePassword()
	{
		if(BrokerFilters.isChangeMimaWeb(AppContextHolder.getAppBuildInfo().getBrokerId()))
		{
			UrlCommand cmd = new UrlCommand(CommandId.OPEN_BROWSER_LOGOUT);
			cmd.mUrl = BrokerFilters.getUrl("ChangePasswordLink");
			CommandBus.dispatchCommand(cmd);
		}
		else
			CommandBus.dispatchCommandId(CommandId.CHANGE_MIMA);
	}



	@Override
	public void onItemSelected(int timePeriod) {

		// The value reported by the list view is turned into a stored period by getTimePeriod and
		// into display text by getItemName below. The auto-logout choice notifies no listener,
		// while both auto-hide choices notify onPushSettingChanged.
		int period = mLogoutTimeListView.getTimePeriod(timePeriod);
		if (mTimeListTag == TAG_AUTO_LOGOUTPERIOD) {
			mAppPreference.setAutoLogoutPeriod(period);
		} else if (mTimeListTag == TAG_PUSH_NOTIFICATION_AUTO_HIDE) {
			mAppPreference.setPushNotificationAutoHideTime(period);

			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}

		} else if (mTimeListTag == TAG_MATCH_HINT_AUTO_HIDE) {
			mAppPreference.setMatchHintAutoHideTime(period);

			if (mOnSettingOptionListener != null) {
				mOnSettingOptionListener.onPushSettingChanged();
			}
		}
		// One save covers whichever branch ran. The button text is then updated, the dialog
		// closed, and the remembered button cleared.
		mAppPreference.save();
		//更新系統設定第二層(row)的值
		mFoucsButton.setText(mLogoutTimeListView.getItemName(timePeriod));
		mAlertDialog.dismiss();
		mFoucsButton = null;
	}

	/**
	 * When the preferences are already marked ready, their stored values are copied into the
	 * matching items. Otherwise the preferences are marked ready and saved first, and each item's
	 * default value is written into them, with a save after each. Either way the rows are then
	 * built on the first call or refreshed on later ones.
	 */
	public void setAppPreference(AppPreferences preference) {

		boolean isPreferenceReady = false;

		this.mAppPreference = preference;

		isPreferenceReady = preference.isPreferenceReady();

		if (isPreferenceReady) {

			updateAutoLogoutValue(preference.getAutoLogoutPeriod());

			updateAutoHideValue(TAG_PUSH_NOTIFICATION_AUTO_HIDE, preference.getPushNotifyAutoHidePeriod());

			updateAutoHideValue(TAG_MATCH_HINT_AUTO_HIDE, preference.getMatchHintAutoHidePeriod());

			updateQuoteSubtitleValue(preference.isShowQuoteSubtitle());

			updateWakeLockValue(preference.isWakeLock());

			// [ShowMatchHint]
			updateMatchHintValue(preference.isShowMatchHint());
			// [ShowOrderHint]
			updateOrderHintValue(preference.isShowOrderHint());

			updateMatchHintToneValue(preference.isShowMatchHintTone());

			// Only a policy of exactly 1 counts as on; any other number shows the switch off.
			boolean isSimulate = (preference.getSimTradeDataPolicy() == 1) ? true : false;

			updateSimulateTickValue(isSimulate);

			updateSymbolStatusValue(preference.isShowSymbolStatus());

			updatePushToneValue(preference.isPushNotificationTone());
		}
		else {
			isPreferenceReady = true;
			mAppPreference.setPreferenceReady(isPreferenceReady);
			mAppPreference.save();

			boolean isQuoteSubtitle = false;
			SettingItem item = null;
			item = findSettingItem(getContext().getResources().getString(TAG_SHOW_QUOTE_SUBTITLE));
			if (item != null) {
				isQuoteSubtitle = item.value.equals("1") ? true : false;
				mAppPreference.setShowQuoteSubtitle(isQuoteSubtitle);
				mAppPreference.save();
			}

			boolean isKeepScreenOn = false;
			item = findSettingItem(getContext().getResources()
					.getString(TAG_WAKELOCK));
			if (item != null) {
				// Under ENABLE_PATENT, keep-screen-on is seeded as on whatever the item's default
				// says, matching the hidden row.
				if(AppConfig.ENABLE_PATENT){
					isKeepScreenOn = true;
				}else{
					isKeepScreenOn = item.value.equals("1") ? true : false;
				}

				mAppPreference.setKeepScreenOn(isKeepScreenOn);
				mAppPreference.save();
			}

			boolean isShowMatchHint = false;
			item = findSettingItem(getContext().getResources().getString(TAG_SHOW_MATCH_HINT));
			if (item != null) {
				isShowMatchHint = item.value.equals("1") ? true : false;
				mAppPreference.setShowMatchHint(isShowMatchHint);
				mAppPreference.save();
			}

			boolean isMatchHintTone = false;
			item = findSettingItem(getContext().getResources().getString(TAG_SHOW_MATCH_HINT_TONE));
			if (item != null) {
				isMatchHintTone = item.value.equals("1") ? true : false;
				mAppPreference.setMatchHintTone(isMatchHintTone);
				mAppPreference.save();
			}

			int simulateTickUpdate = 0;
			item = findSettingItem(getContext().getResources().getString(TAG_SIMULATE_TICK_UPDATE));
			if (item != null) {
				// The default is parsed as an int, for example "1" gives 1, so a non-numeric value
				// here would throw NumberFormatException out of setAppPreference.
				simulateTickUpdate = Integer.parseInt(item.value);
				mAppPreference.setSimTradeDataPolicy(simulateTickUpdate);
				mAppPreference.save();
			}



			boolean isPushTone = false;
			item = findSettingItem(getContext().getResources().getString(TAG_SHOW_PUSH_NOTIFICATION_TONE));
			if (item != null) {
				isPushTone = item.value.equals("1") ? true : false;
				mAppPreference.setPushNotificationTone(isPushTone);
				mAppPreference.save();
			}

			boolean isSymbolStatusTone = false;
			item = findSettingItem(getContext().getResources().getString(TAG_SHOW_SYMBOL_STATUS));
			if (item != null) {
				isSymbolStatusTone = item.value.equals("1") ? true : false;
				mAppPreference.setShowSymbolStatus(isSymbolStatusTone);
				mAppPreference.save();
			}
		}
		
		buildSettingGroups(mSystemSettingData);
	}

	/**
	 * Returns the stored preference object, or null before setAppPreference has been called.
	 */
	public AppPreferences getAppPreference() {
		if (mAppPreference != null)
			return mAppPreference; 
		else
			return null;
	}

	/**
	 * Under ENABLE_PATENT the item is always "1"; otherwise it follows the flag, giving "1" for
	 * true and "0" for false.
	 */
	private void updateWakeLockValue(boolean isKeepScreenOn) {
		SettingItem item = null;
		item = findSettingItem(getContext().getResources().getString(TAG_WAKELOCK));

		if (item != null) {
			if(AppConfig.ENABLE_PATENT){
				item.value = "1";
			}else{
				if(isKeepScreenOn){
					item.value = "1";
				}else{
					item.value = "0";
				}
			}

		}
	}

	private void updateQuoteSubtitleValue(boolean isQuoteSubtitle) {

		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_QUOTE_SUBTITLE), isQuoteSubtitle);

	}

	// [ShowMatchHint]
	private void updateMatchHintValue(boolean isShowMatchHint) {
		logger.debug("{}, handleShowMatchHint, isShow={}", TAG, isShowMatchHint);

		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_MATCH_HINT), isShowMatchHint);
	}

	// [ShowOrderHint]
	private void updateOrderHintValue(boolean isShowOrderHint) {
		logger.debug("{}, handleShowOrderHint, isShow={}", TAG, isShowOrderHint);

		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_ORDER_HINT), isShowOrderHint);
	}

	private void updateMatchHintToneValue(boolean isMatchHintTone) {

		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_MATCH_HINT_TONE), isMatchHintTone);
	}

	// [SimulateTickUpdate]
	private void updateSimulateTickValue(boolean isSimulate) {

		setItemValueFlag(getContext().getResources().getString(TAG_SIMULATE_TICK_UPDATE), isSimulate);
	}

	private void updatePushToneValue(boolean isPushTone) {
		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_PUSH_NOTIFICATION_TONE), isPushTone);
	}

	private void updateSymbolStatusValue(boolean isShowSymbolStatusTone) {

		setItemValueFlag(getContext().getResources().getString(TAG_SHOW_SYMBOL_STATUS), isShowSymbolStatusTone);
	}

	/**
	 * Writes "1" or "0" into the item's value only. The row itself changes the next time
	 * buildSettingGroups refreshes it, and a missing item is skipped after findSettingItem logs
	 * it.
	 */
	private void setItemValueFlag(String tagName, boolean isOn) {
		SettingItem item;
		item = findSettingItem(tagName);
		if (item != null) {
			if (isOn)
				item.value = "1";
			else
				item.value = "0";
		}
	}

	/**
	 * Linear search over every group, hidden ones included, using case-sensitive equals on the
	 * tag; the first match wins. Null entries are skipped, and the setting list must already be
	 * set.
	 */
	private SettingItem findSettingItem(String tagName) {

		for (SettingGroup group : mSystemSettingData) {
			for (SettingItem listItem : group.items) {
				if (listItem != null && listItem.tag.equals(tagName))
					return listItem;
			}
		}
		logger.error("Cannot find system setting item {}", tagName);
		return null;
	}

	/**
	 * Walks the logout options looking for a matching period. A match copies the name of the entry
	 * at position id minus 1, so option ids act as 1-based positions. Each non-matching option
	 * first writes the plain form, such as 45 followed by the minute text, which a later match
	 * overwrites. With no match, the plain form stays; with an empty list, the value is unchanged.
	 */
	private void updateAutoLogoutValue(int timePeriod) {
		SettingItem item;
		item = findSettingItem(getContext().getResources().getString(TAG_AUTO_LOGOUTPERIOD));
		if (item != null) {
			for (SettingOptionData data : mLogoutTimeData) {
				if (timePeriod == data.timePeriod) {
					item.value = mLogoutTimeData.get(data.id - 1).name
							.toString();
					break;
				}
				else {
					item.value = String.valueOf(timePeriod) + mUITheme.getUIText(StringRes.string_GEN_Minute);
				}		
			}
		}
	}

	/**
	 * The resource id is resolved to the item tag. The first option with an equal period supplies
	 * its own name; with no match, the item keeps its previous value.
	 */
	private void updateAutoHideValue(int tagName, int timePeriod) {
		SettingItem item;
		item = findSettingItem(getContext().getResources().getString(tagName));
		if (item != null) {
			for (SettingOptionData data : mAutoHideTimeData) {
				if (timePeriod == data.timePeriod) {
					item.value = data.name;
					break;
				}
			}
		}
	}

	@Override
	public void onCancel() {
		mAlertDialog.dismiss();
	}

	/**
	 * 刪除掉設定中不必要的Trade Preferences
	 */	
	private void clearTradeQueries() {
		// Clears four named trade preference files through TradeUtil; only the hard-reset path in
		// onSubmit calls this.
		TradeUtil.clearPrefs(getContext(), "trade_order_query");
		TradeUtil.clearPrefs(getContext(), "trade_match_query");
		TradeUtil.clearPrefs(getContext(), "trade_holding_query");
		TradeUtil.clearPrefs(getContext(), "billing_pref");
	}

	/*
	 * 清除Quote快覽(ex. "search key"),、分組(ex. groupID)、訂閱標的物(ex. quoteGrouprQuoteKey)等資訊
	 * */
	private void clearQuoteSettings() {
		// For every GroupType, removes the quote key, group parent name, last group root id and
		// style id entries, each keyed by the group's name combined with a prefix or suffix.
		for (GroupType group : GroupType.values()) {
			AppContextHolder.getPreferenceStore().remove("QUOTEKEY" + group.toString());						// quoteGrouprQuoteKey + groupID
			AppContextHolder.getPreferenceStore().remove(group + PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey());			// groupID + groupParentName
			AppContextHolder.getPreferenceStore().remove(group + PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey());			// groupID + lastGroupRootId
			AppContextHolder.getPreferenceStore().remove("STYLEID" + group.toString());						// quoteGroupStyleId + groupID
		}
		// The title table is removed from the title setting store, from its scoped key, from the
		// in-memory object store, and from the bundle's titletable.json file.
		AppContextHolder.getQuoteTitleSetting().removePreference(PreferenceKey.QUOTE_TITLE_TABLE);
		//【清除系統與本地設定的主題表】
		AppContextHolder.getQuoteTitleSetting().remove(TitleTableManager.getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE));
		AppObjectStore.put(DataTableType.TitleTable,null);
		BaseApp.getInstance().getBundleManager().deleteFile("titletable.json");
		//清除快覽搜尋紀錄
		if (mAppPreference != null) {
			// The browse history is a comma-separated list of preference keys stored under one
			// key. The list key is removed first, then every key it named; for example "A,B"
			// removes A and B as well.
			String keyName = mAppPreference.buildKey(PreferenceKey.QUOTE_SIDE_BAR_ALL_BROWSE_RECORD_KEY);
			String allBrowseRecord = AppContextHolder.getPreferenceStore().getString(keyName, false);
			AppContextHolder.getPreferenceStore().remove(keyName);
			if (!DjHelper.isNullOrEmpty(allBrowseRecord)) {
				String[] recordArray = allBrowseRecord.split(",");
				for (String recordKey : recordArray) {
					AppContextHolder.getPreferenceStore().remove(recordKey);
					Log.i("test", "remove key:" + recordKey);
				}
			}
		}
	}

	//恢復出廠,清除Cache
	protected void clearAppData(boolean isWithFacebook) {
		try {
			if (!isWithFacebook) {
				if (this.getContext() != null) {
					File file = new File(this.getContext().getCacheDir().getParent());
					AppFileUtil.clearFolder(file);// 刪除整個App資料夾
				}

				DataRoot.clearRootDirectory();
				clearCertificates();
				mAppPreference.saveAllToStore(AppContextHolder.getPreferenceStore());
				ChartPreferences.clearChartPreferences(mContext);
				FacebookHelper.logOut2();
			} else {
				FileStore.clearAllFiles();
			}

			AppPreferences pref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
			pref.restoreFromStore();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("{}", e);
		}
	}

	@Override
	public void onSubmit(boolean soft_reset) {
		// News is paused before any data is cleared. The flag is passed straight to clearAppData,
		// so a soft reset only clears the FileStore files.
		SymbolDataManager.getInstance().pauseNews();
		clearAppData(soft_reset);

		if (!soft_reset) {
			try {
				// 登出所有數位帳號 trade
				TradeManagerService mgr = DataAgentFactory.getTradeManager("");
				// Each trade session's holding query service is refreshed before the LOGOUT
				// command with reason ResetSetting is dispatched. An exception, including a failed
				// cast, skips the logout, but the trade and quote clearing below still runs
				// because it sits outside the try.
				List<String> uids = mgr.getTSIDList();
				for (String key : uids) {
					((HoldingDataService) mgr.getTradeSvc(key).getService(SubSvcType.MSNQuery)).refresh();
				}
				UrlCommand cmd = new UrlCommand(CommandId.LOGOUT);
				cmd.mUserObj = AccountListener.LogoutReason.ResetSetting;
				CommandBus.dispatchCommand(cmd);
			} catch (Exception e) {
				e.printStackTrace();
				logger.debug("{}", e);
			}

			clearTradeQueries();
			clearQuoteSettings();
		} else {
			try {
				UrlCommand cmd = new UrlCommand(CommandId.LOGOUT);
				cmd.mUserObj = AccountListener.LogoutReason.ResetSetting;
			} catch (Exception e) {
				e.printStackTrace();
				logger.debug("{}", e);
			}
		}

		// The reset dialog is dismissed on both paths, after the clearing work.
		mAlertDialog.dismiss();
	}

	@Override
	public void onCancelClick() {
		mAlertDialog.dismiss();
	}

	/**
	 * 離開設定回上一頁
	 */
	protected void closeSettings() {
		if (mAppPreference != null)
			mAppPreference.save();
		ExitCallbacks.notifyExit();
		CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
	}

	@Override
	public void onItemClick2(int tag, int position) {
	       // ActionSheet calls onItemClick2(position, tag), so the parameter named "position" here
	       // holds the tag each item was added with, and the item order in the sheet does not matter.
	       switch (position) {
           case TAG_ACTIONSHEET_LOGOUT:
           	 LogoutDialog.showLogoutConfirm(getContext());
               break;
           case TAG_ACTIONSHEET_CHANGE_PASSWORD:
			   openChangePassword();
               break;
       }
	}


	private void clearCertificates() {
			//刪除app裡所有數位憑證
			List<LoginInfo> loginInfos = TradeAuthManager.getInstance2().getAllLogins();
			// For each known login, only the first trading account of the matching account data is
			// checked, and its certificate file is deleted only when it has CA data.
			for (LoginInfo loginInfo : loginInfos) {
				UserAccountData accData = TradeAuthManager.getInstance2().findUIDAccountByParam(loginInfo);
				if (accData != null && accData.getAccounts() != null && !accData.getAccounts().isEmpty()) {
					TradeAccount tempTA = accData.getAccounts().get(0);
					if(tempTA != null && tempTA.getCAAccData() != null)
						CertCenter.getInstance().deleteCaFile(tempTA);
				}
			}
	}
}

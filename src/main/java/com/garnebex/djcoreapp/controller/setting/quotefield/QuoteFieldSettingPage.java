/*
 * Builds the quote-field settings page: a title bar above groups of setting rows that a presenter
 * loads from a SettingRepository. The presenter is given this page as its view, so it sends
 * results back through showSettings, which builds the rows, and through updateItem, which
 * refreshes one row. Rows are stored by each setting's hint, so later updates reach the same view.
 * Taps on three kinds of row ask the host to open a field-edit window. Value changes go to the
 * presenter keyed by hint, and two keys are also passed to an outside listener.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.BaseSettingView;
import com.garnebex.djcoreapp.controller.setting.factory.DefaultSettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.factory.SettingViewFactory;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteFieldSettingPage extends BaseSettingView implements SettingContract.SettingView {

    /**
     * Title keys put into QuoteFieldEditParams.titleKey. They tell the edit window which field
     * list it edits: common quotes, warrants or options.
     */
    public static final String TITLE_KEY_QUOTE = "QUOTE";
    public static final String TITLE_KEY_WARRANT = "WARRANT_QUOTE";
    public static final String TITLE_KEY_OPTION = "OPTION";

    private ModePageListener mHost;

    /**
     * Maps a setting's hint to its row view and is filled in showSettings. If two settings share a
     * hint, the later row replaces the earlier one, so only the later row gets refreshed by
     * updateItem.
     */
    private Map<String, SettingView<SettingData>> mItemViewMap = new HashMap<>();
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(SettingData setting) {

            // The hint is the row's key and is compared without regard to case. A row whose hint
            // matches none of the three edit keys does nothing when tapped. The row's title
            // becomes the edit window's title text.
            String key = setting.getHint();

            if (key.equalsIgnoreCase("commonFieldSetting")) {
                openQuoteFieldEdit(setting.getTitle().toString());
            } else if (key.equalsIgnoreCase("warrantFieldSetting")) {
                openWarrantFieldEdit(setting.getTitle().toString());
            } else if (key.equalsIgnoreCase("optionFieldSetting")) {
                openOptionFieldEdit(setting.getTitle().toString());
            }
        }
    };

    private OnValueChangeListener mValueChangeListener = new OnValueChangeListener() {

        @Override
        public void onValueChanged(SettingData setting, String newValue) {
            // The presenter only gets the hint as the setting's key, not the SettingData itself.
            mPresenter.onValueChanged(setting.getHint(), newValue);
        }
    };

    private SettingViewFactory mItemViewHelper;
    private SettingContract.SettingChangeListener mPresenter;

    private SettingChangeListener mSettingChangeListener;

    public QuoteFieldSettingPage(Context context) {
        super(context);

        // The presenter is given this page as its SettingContract.SettingView, so its results come
        // back through showSettings and updateItem.
        mPresenter = createPresenter(mContext, this);

        mItemViewHelper = createItemViewHelper();
        // Both listeners go on the factory, and the factory creates every row view in
        // showSettings.
        mItemViewHelper.setItemClickListener(mItemClickListener);
        mItemViewHelper.setValueChangeListener(mValueChangeListener);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        mSettingItemLayout.setPadding(0, 0, 0, 0);

        // Asks the presenter to load the settings. The rows appear only when it calls
        // showSettings.
        mPresenter.onLoad();
    }

    /**
     * Until a host is set, the three open*Edit methods do nothing.
     */
    public void setPageContainHost(ModePageListener host) {
        mHost = host;
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
        mSettingChangeListener = listener;
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent) {

        TitleBar titleBar = new TitleBar(context, parent);
        titleBar.setTitle(AppResources.StringRes.string_setting_quote_field_setting);
        titleBar.showImageButtons();
        titleBar.setRightImageVisible(false);

        return titleBar.getContentView();
    }

    private SettingContract.SettingChangeListener createPresenter(Context context, SettingContract.SettingView view) {
        return new QuoteFieldPresenter(view, new SettingRepository(context));
    }

    private SettingViewFactory createItemViewHelper() {
        return new DefaultSettingViewFactory();
    }

    private void openQuoteFieldEdit(String title) {
        if (mHost != null) {
            QuoteFieldEditParams p = new QuoteFieldEditParams();
            p.titleKey = TITLE_KEY_QUOTE;
            p.titleText = title;

            // All three edit methods send the same ModeAction with a null third argument. They
            // differ only in the params they pass.
            mHost.onModeWindowNotify(this, ModeAction.OpenQuoteFieldEdit,null, p);
        }
    }

    private void openWarrantFieldEdit(String title) {
        if (mHost != null) {
            QuoteFieldEditParams p = new QuoteFieldEditParams();
            p.titleKey = TITLE_KEY_WARRANT;
            p.titleText = title;

            mHost.onModeWindowNotify(this, ModeAction.OpenQuoteFieldEdit,null, p);
        }
    }

    private void openOptionFieldEdit(String title) {
        if (mHost != null) {
            QuoteFieldEditParams p = new QuoteFieldEditParams();
            p.titleKey = TITLE_KEY_OPTION;
            // Only the option variant sets a style key. The other two leave styleKey unset.
            p.styleKey = "3";
            p.titleText = title;

            mHost.onModeWindowNotify(this, ModeAction.OpenQuoteFieldEdit,null, p);
        }
    }

    @Override
    public void showSettings(List<SettingGroup> settingList) {

        for (SettingGroup settingGroup : settingList) {

            // groupView and subItemContainer are the same object. Rows are added to it, and it is
            // attached only if at least one row was created.
            ViewGroup subItemContainer = mItemViewHelper.createGroupView(mContext);
            ViewGroup groupView = subItemContainer;

            if (!DjHelper.isNullOrEmpty(settingGroup.getTitle())) {
                // A non-empty group title is added before the group is checked. A titled group
                // with no usable rows still shows its title.
                mSettingItemLayout.addView(mItemViewHelper.createGroupTitleView(mContext, settingGroup.getTitle()));
            }

            for (SettingData setting : settingGroup.getSettingItems()) {

                // The setting's subtitle is passed to the factory to choose the row type. A null
                // result means no view for that setting, and the setting is skipped.
                SettingView<SettingData> settingView = mItemViewHelper.createItemView(mContext, subItemContainer, setting.getSubtitle());

                if (settingView == null) {
                    continue;
                }

                settingView.bindData(setting);
                //儲存SettingView, 方便之後刷新某Item用
                mItemViewMap.put(setting.getHint(),settingView);
                subItemContainer.addView(settingView.getContainer());
            }

            if (groupView.getChildCount() > 0) {
                mSettingItemLayout.addView(groupView);
            }
        }
    }

    @Override
    public void updateItem(String key, SettingData settingData) {

        // If no row is stored under the key, no refresh happens, but the change listener is still
        // notified.
        SettingView<SettingData> view = mItemViewMap.get(key);

        if (view != null) {
            view.refreshData(settingData);
        }

        notifySettingChanged(key);
    }

    /**
     * Only two keys reach the outside listener, compared without regard to case. Without a
     * listener this does nothing.
     */
    private void notifySettingChanged(String key) {

        if (mSettingChangeListener == null) {
            return;
        }

        if (key.equalsIgnoreCase("showSymbolStatus")) {
            mSettingChangeListener.onShowSymbolStatusChanged();
        } else if (key.equalsIgnoreCase("showUpDownMark")) {
            mSettingChangeListener.onShowUpDownMarkChanged();
        }
    }
}

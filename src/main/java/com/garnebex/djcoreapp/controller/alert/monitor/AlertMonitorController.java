/*
 * Inflates an alert-monitor screen, embeds the alert panel view obtained from SymbolDataManager
 * into it, and switches the screen between three layouts: the list layout, delete mode, and a
 * per-symbol bottom bar. User actions are forwarded to the ModeWindowListener host through
 * onModeWindowNotify, with the arguments packed into positional Object lists. Alert callbacks from
 * the panel update the Save button and reopen condition settings. The search field's focus is kept
 * in step with the soft keyboard. The fields mISymbolBaseInfo, mFilterSymbolId, mIsSymbolState and
 * mIsPopup are shared across these paths, so setPopup, setSymbolState and applySymbolFilter should
 * be called before the user opens condition settings.
 */
package com.garnebex.djcoreapp.controller.alert.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnebex.djcore.data.alert.AlertCallback;
import com.garnebex.djcore.data.alert.AlertListener;
import com.garnebex.djcore.data.alert.AlertPanelView;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.util.SafeClickListener;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djmodealert.AlertConditionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the panel's AlertListener, the keyboard watcher's listener and the search field's text
 * listener, so panel, keyboard and text events all come back into this one object.
 */
public class AlertMonitorController implements AlertListener
        , SoftKeyboardHelper.KeyboardStateListener, ClearableEditText.OnEditTextChangedListener {
    // UI component
    protected View mView;
    protected Context mContext = null;
    protected ModeWindowListener mHost = null;

    private ShadowTextView mTitle;
    private ImageView mXButton_Close;
    private XButton mXButton_ShowDeleteState;
    private ShadowTextView mTextView_Add;
    private ShadowTextView mTextView_Cancel, mTextView_Save;
    private ViewGroup mViewGroup_Add;
    private ClearableEditText mSearchEditText;
    private ViewGroup mViewGroup_titleBar;
    private ViewGroup mViewGroup_searchBar;
    private ViewGroup mViewGroup_subView;

    private ImageView mImageView_Delete;
    private boolean mIsActionSheetPopup;
    /**
     * Holds the symbol filter from applySymbolFilter, then the raw search text after each edit. It
     * is sent as element 0 to SC_AlertMonitorView, and onCancel restores it into the search box.
     */
    private String mFilterSymbolId = null;
    private ViewGroup mViewGroup_SymbolBottomBar;
    private ShadowTextView mTextView_SymbolEdit;
    private ShadowTextView mTextView_SymbolAdd;

    /**
     * When true, updateTitleState leaves the list-mode layout alone, and openConditionSetting
     * sends false as element 5.
     */
    private boolean mIsSymbolState = false;
    /**
     * Decides element 6 of each condition-setting request and whether registerAlertCallback
     * registers anything, so it must be set before those calls.
     */
    private boolean mIsPopup = false;

    public void setPopup(boolean isPopup) {
        mIsPopup = isPopup;
    }

    /**
     * Passed to the host with each openConditionSetting request. Only onDataLoaded has an effect:
     * it replaces mISymbolBaseInfo.
     */
    private AlertCallback mAlertConditionSettingViewListener;
    // interface
    private AlertPanelView mIAlertMonitorView;
    private SoftKeyboardHelper mKeyboardStateWatcher;
    // Model
    private SymbolInfo mISymbolBaseInfo;

    public AlertMonitorController(Context context, ModeWindowListener host) {
        mContext = context;
        mHost = host;

        // The panel must exist before initViews runs, because initViews adds its root view to the
        // list container and updateTitleState calls it. Calling initViews first would dereference
        // null.
        mIAlertMonitorView = SymbolDataManager.getInstance().getAlertController().createPanelView(mContext, SymbolDataManager.getInstance(), null);
        mIAlertMonitorView.setAlertListener(this); // call back
        mIAlertMonitorView.setVisible(true);
        mIAlertMonitorView.setModeWindowHost(mHost);

        initViews();
    }

    public View getView() {
        return mView;
    }

    /**
     * A null or empty id only writes the search text; the field stays editable. A non-empty id
     * locks the field, hides its clear button and looks the symbol up through a temporary key.
     */
    public void applySymbolFilter(String symbolId) {
        mFilterSymbolId = symbolId;
        this.setSearchText(symbolId);
        if (symbolId != null && !symbolId.equals("")) {
            mSearchEditText.setEnabled(false);
            mSearchEditText.setClearBtnVisible(false);
            SymbolKey symbolKey = SymbolDataManager.getInstance().createSymbolKey(symbolId);
            if (symbolKey != null) {
                StockDetail stockDetail = symbolKey.getStockDetail();
                if (stockDetail != null) {
                    // Symbol info is replaced only when the detail has a market type; otherwise
                    // the previous mISymbolBaseInfo is kept.
                    if (stockDetail.hasMarketType()) {
                        this.setSymbolBaseInfo(new TradeSymbolInfo(stockDetail));
                    }
                }
                // The detail is handed to addResult whether or not it had a market type. Then the
                // key from createSymbolKey is given back to the manager.
                SymbolDataManager.getInstance().addResult(stockDetail);
                SymbolDataManager.getInstance().releaseSymbolKey(symbolKey);
            }
        }
    }

    private void setSearchText(String keyword) {
        mSearchEditText.setText(SymbolId.normalizeBaseId(keyword));
    }

    public void setSymbolBaseInfo(TradeSymbolInfo o) {
        this.mISymbolBaseInfo = o;
    }

    /**
     * Switches to the symbol bottom bar and makes a click on the panel open condition settings,
     * the same as the Add button.
     */
    public void setSymbolState(boolean isSymbolState) {
        mIsSymbolState = isSymbolState;
        showSymbolBottomBar();

        if (mIAlertMonitorView != null) {
            mIAlertMonitorView.setSelected(true);
            mIAlertMonitorView.setClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openConditionSetting();
                                                    }
                                                }
            );
        }
    }

    /**
     * Hides the title, search and add bars; because the search bar is GONE, the keyboard callbacks
     * stop moving focus.
     */
    private void showSymbolBottomBar() {
        mViewGroup_titleBar.setVisibility(View.GONE);
        mViewGroup_searchBar.setVisibility(View.GONE);
        mViewGroup_Add.setVisibility(View.GONE);
        mViewGroup_SymbolBottomBar.setVisibility(View.VISIBLE);

        mTextView_SymbolAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConditionSetting();
            }
        });


        mTextView_SymbolEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show alert monitor view, filter is symbol id
                List<Object> data = new ArrayList<>();
                data.add(mFilterSymbolId);
                data.add(true);
                mHost.onModeWindowNotify(this, ModeAction.SC_AlertMonitorView, data, null);
                setKeyboardVisible(false);
            }
        });
    }

    /**
     * enterDeleteMode runs first because it installs its own Cancel listener, which returns to the
     * list layout. The Cancel listener set below must replace it, so Cancel here closes the
     * monitor instead. Save marks the panel checked before closing.
     */
    public void bindActionListeners() {
        enterDeleteMode();
        mTextView_Save.setOnClickListener(EmptyViews.EMPTY_ON_CLICK_LISTENER);
        mTextView_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIAlertMonitorView.setChecked(true);
                closeMonitor();
            }
        });
        mTextView_Cancel.setOnClickListener(EmptyViews.EMPTY_ON_CLICK_LISTENER);
        mTextView_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMonitor();
            }
        });
    }

    /**
     * Resets the panel, asks the host to end the full-screen popup, and hides the keyboard.
     */
    private void closeMonitor() {
        mIAlertMonitorView.reset();
        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, this);
        setKeyboardVisible(false);
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // get layout xml
        View mainView = li.inflate(AppResources.LayoutRes.layout_alert_monitor, null);
        mView = mainView;

        mTitle = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_title);

        mSearchEditText = (ClearableEditText) mainView.findViewById(AppResources.IdRes.id_alert_monitor_search_edittext);

        mSearchEditText.setOnEditTextChangedListener(this);

        mXButton_Close = (ImageView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_close);
        mXButton_Close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                closeMonitor();
            }
        });

        mXButton_ShowDeleteState = (XButton) mainView.findViewById(AppResources.IdRes.id_alert_monitor_show_delete_state);
        mTextView_Cancel = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_title_cancel);
        mTextView_Save = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_title_save);

        // bottom bar
        mViewGroup_Add = (ViewGroup) mainView.findViewById(AppResources.IdRes.id_alert_monitor_bottom_view_group);
        mTextView_Add = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_add);
        mTextView_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConditionSetting();
            }
        });

        // symbol bottom bar
        mViewGroup_SymbolBottomBar = (ViewGroup) mainView.findViewById(AppResources.IdRes.id_alert_monitor_symbol_view_group);
        mTextView_SymbolEdit = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_symbol_edit);
        mTextView_SymbolAdd = (ShadowTextView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_symbol_add);

        mImageView_Delete = (ImageView) mainView.findViewById(AppResources.IdRes.id_alert_monitor_delete);

        mImageView_Delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterDeleteMode();
                    }
                }

        );
        // This listener is replaced if bindActionListeners is called later.
        mTextView_Save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSave();
                    }
                }
        );

        // Runs while mIsSymbolState is still false, so the list-mode layout is always applied
        // first. It must stay after the lookups above, because updateTitleState uses those views.
        updateTitleState(false);

        // embed AlertMonitorView
        FrameLayout frameLayout = (FrameLayout) mainView.findViewById(AppResources.IdRes.id_alert_monitor_list_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(mIAlertMonitorView.getRootView(), params);

        refreshMonitorList();
        // condition setting data
        mISymbolBaseInfo = null;
        mAlertConditionSettingViewListener = new AlertCallback() {

            @Override
            public void onValueChanged(String value) {

            }

            @Override
            public void onEnabledChanged(boolean enabled) {

            }

            @Override
            public void onMessage(String value) {

            }

            @Override
            public void onDataLoaded(SymbolInfo symbolBaseInfo) {
                mISymbolBaseInfo = symbolBaseInfo;
            }
        };

        mViewGroup_titleBar = (ViewGroup) mainView.findViewById(AppResources.IdRes.id_alert_monitor_title_pane);
        mViewGroup_searchBar = (ViewGroup) mainView.findViewById(AppResources.IdRes.id_alert_monitor_search_pane);
        mViewGroup_subView = (ViewGroup) mainView.findViewById(AppResources.IdRes.id_alert_monitor_sub_view_group);
        // The keyboard watcher needs mView, which was assigned at inflation. ZOOM_OUT adjustment
        // applies to the sub view group.
        mKeyboardStateWatcher = new SoftKeyboardHelper(getView().getRootView(), this);
        mKeyboardStateWatcher.setListening(true);
        mKeyboardStateWatcher.setAdjustType(mContext, mViewGroup_subView, SoftKeyboardHelper.AdjustType.ZOOM_OUT);

        // Tapping the text area toggles the keyboard instead of only focusing the field.
        mSearchEditText.getEditText().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleKeyboard();
                    }
                }
        );
    }

    private void refreshMonitorList() {
        mIAlertMonitorView.getPosition();
    }

    private void onSave() {
        updateTitleState(true);
    }

    /**
     * Builds the request list [false, null cond, symbol id, symbol name, info, !mIsSymbolState,
     * mIsPopup]. With no symbol info, elements 2 and 3 are empty strings and element 4 is null.
     * For example, in symbol state without popup: [false, null, id, name, info, false, false].
     */
    private void openConditionSetting() {
        List<Object> data = new ArrayList<>();
        data.add(false); //0
        String symbolName = "";
        String marketName = "";

        data.add(null); // 1 , cond
        if (mISymbolBaseInfo != null) {
            // 2
            symbolName = mISymbolBaseInfo.getSymbolId();
            // 3
            marketName = mISymbolBaseInfo.getSymbolName();
        }
        data.add(symbolName);
        data.add(marketName);

        data.add(mISymbolBaseInfo); // 4

        // Element 5 is the inverse of the symbol-state flag.
        if (mIsSymbolState) {
            data.add(false); //5
        } else {
            data.add(true); //5
        }
        data.add(mIsPopup); //6

        mHost.onModeWindowNotify(this, ModeAction.SC_AlertConditionSettingView, data, mAlertConditionSettingViewListener);
        setKeyboardVisible(false);
        registerAlertCallback();
    }

    /**
     * Only popup mode registers on the EventBus. Keyboard listening stays paused until the
     * callback's onUnregistered turns it back on.
     */
    private void registerAlertCallback() {
        if (mIsPopup) {
            EventBus.register("ALERT_CONDITION_CALLBACK_NAME", alertConditionCallback);
            mKeyboardStateWatcher.setListening(false);
        }
    }

    /**
     * Outside symbol state, restores the list layout: normal title, delete icon, add bar and close
     * button shown; Cancel and Save hidden. In every mode, the panel's checked state follows
     * isSaved.
     */
    private void updateTitleState(boolean isSaved) {
        if (!mIsSymbolState) {
            mTitle.setText(AppResources.StringRes.ids_alert_push_notify_type3);
            mImageView_Delete.setVisibility(View.VISIBLE);
            mViewGroup_Add.setVisibility(View.VISIBLE);
            mXButton_Close.setVisibility(View.VISIBLE);
            mTextView_Cancel.setVisibility(View.GONE);
            mXButton_ShowDeleteState.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            enterDeleteMode();
                        }
                    }
            );
            mTextView_Save.setVisibility(View.GONE);
        }
        mIAlertMonitorView.setChecked(isSaved);
        refreshMonitorList();
    }

    /**
     * Enters delete mode. Save is shown but disabled until onStatusChanged reports remaining
     * records, and Cancel goes back through updateTitleState(false).
     */
    public void enterDeleteMode() {
        mTitle.setText(AppResources.StringRes.alert_condition_setting_title_delete);
        mImageView_Delete.setVisibility(View.GONE);
        mViewGroup_Add.setVisibility(View.GONE);
        mXButton_Close.setVisibility(View.GONE);
        mTextView_Cancel.setVisibility(View.VISIBLE);
        mTextView_Cancel.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        updateTitleState(false);
                    }
                }
        );
        mTextView_Save.setVisibility(View.VISIBLE);
        setSaveEnabled(false);

        mIAlertMonitorView.hide();
    }

    private void setSaveEnabled(boolean flag) {
        mTextView_Save.setEnabled(flag);
    }

    /**
     * A save first restores the list layout through onSave. Save is then enabled only while the
     * panel still has records: a count of 0 disables it, and a count of 3 enables it.
     */
    @Override
    public void onStatusChanged(String message, boolean isFinish, boolean isSaved) {
        if (isSaved) {
            onSave();
        }

        // no records left -> nothing to save
        int recordCount = mIAlertMonitorView.getItemCount();
        if (recordCount == 0) {
            setSaveEnabled(false);
        } else {
            setSaveEnabled(true);
        }
    }

    /**
     * Reopens condition settings for an existing alert. Element 0 is true, the cond is included,
     * and element 5 is always true whatever the symbol state. No AlertCallback is passed, so o is
     * stored directly afterwards.
     */
    @Override
    public void onAlertSaved(Cond cond, String symbolName, String symbolCategory, SymbolInfo o) {
        List<Object> data = new ArrayList<>();
        data.add(true);
        data.add(cond);
        data.add(symbolName);
        data.add(symbolCategory);
        data.add(o);
        data.add(true);
        data.add(mIsPopup);

        mHost.onModeWindowNotify(this, ModeAction.SC_AlertConditionSettingView, data, null);

        setKeyboardVisible(false);
        this.registerAlertCallback();

        mISymbolBaseInfo = o; // save last
    }

    @Override
    public void onCancel() {
        // refresh monitor list & search text
        this.refreshMonitorList();
        // Puts the last filter or typed text back into the search box.
        this.setSearchText(mFilterSymbolId);
    }

    @Override
    public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
        // The panel title and mFilterSymbolId both take the raw text, not the normalized id that
        // setSearchText writes.
        mIAlertMonitorView.setTitle(s.toString());
        mFilterSymbolId = s.toString();
    }

    @Override
    public void onKeyboardShown() {
        if (mSearchEditText == null) {
            return;
        }
        // Focus changes only while the search bar is visible, so symbol state ignores keyboard
        // events.
        if (isSearchBarVisible()) {
            mSearchEditText.requestFocus();
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (mSearchEditText == null) {
            return;
        }
        if (isSearchBarVisible()) {
            mSearchEditText.clearFocus();
        }
    }

    public boolean isSearchBarVisible() {
        return mViewGroup_searchBar.getVisibility() == View.VISIBLE;
    }

    private void toggleKeyboard() {
        if (mKeyboardStateWatcher == null) {
            return;
        }
        if (!mKeyboardStateWatcher.isKeyboardOpened()) {
            setKeyboardVisible(true);
        } else {
            setKeyboardVisible(false);
        }
    }

    /**
     * The keyboard is toggled only when its state differs from the request. Focus is set on every
     * call, so the field stays consistent even when the keyboard is already in the requested
     * state.
     */
    public void setKeyboardVisible(boolean isVisibleRequest) {
        if (mKeyboardStateWatcher == null || mSearchEditText == null) {
            return;
        }
        if (isVisibleRequest != mKeyboardStateWatcher.isKeyboardOpened()) { // request and current different
            mKeyboardStateWatcher.setKeyboardVisible(isVisibleRequest);
        }
        // always refresh state
        if (isVisibleRequest) {
            mSearchEditText.requestFocus();
        } else {
            mSearchEditText.clearFocus();
        }
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before initViews
     * or any open request can register it. On unregistration it resumes keyboard listening and
     * removes itself under the same name.
     */
    private AlertConditionCallback alertConditionCallback = new AlertConditionCallback() {
        @Override
        public void onUnregistered() {
            mKeyboardStateWatcher.setListening(true);
            EventBus.unregister("ALERT_CONDITION_CALLBACK_NAME", this);
        }
    };

    /**
     * Resets the panel without notifying the host or touching the keyboard, unlike closeMonitor.
     */
    public void stopMonitor() {
        if (mIAlertMonitorView != null) {
            mIAlertMonitorView.reset();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

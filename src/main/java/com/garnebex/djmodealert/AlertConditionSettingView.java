package com.garnebex.djmodealert;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.alert.AlertCallback;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertSettingView;
import com.garnebex.djcore.data.alert.AlertUtil;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Panel for configuring a single stock alert condition.
 *
 * Responsibilities:
 *   - Show the current symbol selection (tap to search and change)
 *   - Let the user pick a condition category and a condition
 *   - Display editable parameter values bound to the chosen condition
 *   - Manage the notification trigger quota
 *   - Show optional extras: trading support switch and order volume
 *   - Enable the OK icon when all required settings are present
 *   - Receive live quote updates for parameters that reference quote fields
 */
public class AlertConditionSettingView extends LinearLayout implements View.OnClickListener,
        AlertSettingView, TradeRefreshListener, ResultReceiver, ActionSheet.OnItemClickListener,
        AlertConditionOptionItem.ConditionOptionListener, AlertConditionValueItem.ValueChangedListener {

    // --- Layout: top panel ---
    /** Container of the symbol selection area; tapping it opens the symbol search. */
    private ViewGroup mSymbolSearchPane;
    /** Container of the condition name dropdown. */
    private ViewGroup mConditionPane;
    /** Container of the trigger-type dropdown. */
    private ViewGroup mNotifyPane;
    /** Label showing the selected symbol name; carries the symbol ID as tag. */
    private TextView mSymbolText;
    /** Magnifier icon shown when the symbol may be changed. */
    private ImageView mSearchIcon;
    /** Hint text displayed when no symbol is selected. */
    private TextView mSymbolHintText;
    /** Condition name shown in the condition pane; carries the CondID as tag. */
    private AutoFitTextView mConditionText;
    /** Dropdown arrow for the condition pane. */
    private ImageView mConditionDownIcon;
    /** Trigger name shown in the notify pane; carries the trigger quota as tag. */
    private TextView mNotifyText;
    /** Dropdown arrow for the notify pane. */
    private ImageView mNotifyDownIcon;
    /** Title label for the notify section. */
    private AutoFitTextView mNotifyTitle;
    /** Container for all dynamic value input rows generated from condition params. */
    private LinearLayout mSettingValueContainer;
    /** Wrapper of the notification section; hidden for news conditions. */
    private LinearLayout mNotifyContainer;

    // --- Layout: category tab bar ---
    /** Divider next to the type tab bar. */
    private View mTypeTabBarDivider;
    /** Horizontal tab bar for switching condition categories. */
    private DJTabBar mTypeTabBar;
    /** Label showing the currently selected condition category. */
    private TextView mTypeText;
    /** Divider next to the notify tab bar. */
    private View mNotifyTabBarDivider;

    // --- Layout: bottom area ---
    /** OK icon; enabled when the settings are complete. */
    private ImageView mOKIcon;
    /** Container of the option rows (SupportTrade switch, OrderVol input). */
    private LinearLayout mOptionItemContainer;
    /** Preview text: symbol. */
    private TextView mPreviewSymbolDesc;
    /** Preview text: condition description. */
    private TextView mPreviewConditionDesc;
    /** Preview text: expiry and notification frequency. */
    private TextView mPreviewNotifyDesc;
    /** Preview text: order volume. */
    private TextView mPreviewOrderDesc;

    // --- State fields ---
    /** Listener informed of symbol changes, quote readiness and the OK state. */
    private AlertCallback mAlertConditionSettingViewListener;
    /** Data source bound to this panel; set in showAlertSetting(). */
    private AlertDataSource mIAlertConditionSvc;
    /** Current subscription object. */
    private Cond mAlertUserSubscribe;
    /** List ID of the last symbol search result, reused when reopening the search. */
    private String mChangeSymbolDataListID;
    /** Symbol ID of the last quote received. */
    private String mQuoteSymbolId;
    /** Symbol ID currently selected for this panel. */
    private String mSymbolID;
    /** Symbol name currently selected for this panel. */
    private String mSymbolName;
    /** Market type of the selected symbol. */
    private MarketType mST = MarketType.ST_NONE;
    /** Sub-type of the selected symbol. */
    private int mSST = -1;
    /** Exchange of the selected symbol; used to filter conditions. */
    private Exchange mExchID;
    /** Host used to open the symbol search window. */
    private ModeWindowListener mHost;
    /**
     * Option rows rendered below the notify section ("SupportTrade", "OrderVol"),
     * generated from the condition definition.
     */
    private List<AlertConditionOptionItem> mOptionViewItemList = new ArrayList<>();
    /**
     * Dynamic parameter input rows, one per condition parameter.
     */
    private List<AlertConditionValueItem> mSettingViewItemList = new ArrayList<>();
    /**
     * Maps quote field ID to its current string value.
     * Initialized with placeholder "-" and updated when a quote arrives via onQuoteUpdated().
     */
    private SparseArray<String> mFieldMap = new SparseArray<>();
    /**
     * Items of the most recently opened selection dialog as [key, display-name] pairs;
     * cleared and repopulated on each field tap.
     */
    List<Pair2<String, String>> mCurrentSelectItemList = new ArrayList<>();
    /** Prevents re-entrant onClick processing while an ActionSheet is open. */
    private boolean mIsActionSheetPopup;
    /** Whether the tab-click listener has been added to the type tab bar. */
    private boolean mTypeTabListenerAdded;


    /** TextView that was last tapped to open a selection dialog; receives the selected value. */
    private TextView mCurrentInputView;

    public AlertConditionSettingView(Context context) {
        super(context);
        initViews();
    }

    public AlertConditionSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlertConditionSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the panel layout and wires the click listeners.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_alert_condition_setting, this);
        // --- Top area ---
        mSymbolSearchPane = (ViewGroup) findViewById(R.id.alert_condition_setting_symbol_pane);
        mSymbolText = (TextView) findViewById(R.id.alert_condition_setting_symbol_tv);
        mSearchIcon = (ImageView) findViewById(R.id.alert_condition_setting_symbol_search_icon);
        mSymbolHintText = (TextView) findViewById(R.id.alert_condition_setting_symbol_hint_tv);
        mConditionPane = (ViewGroup) findViewById(R.id.alert_condition_setting_condition_pane);
        mConditionText = (AutoFitTextView) findViewById(R.id.alert_condition_setting_condition_tv);
        mConditionDownIcon = (ImageView) findViewById(R.id.alert_condition_setting_condition_down_icon);
        // --- Notify area ---
        mNotifyContainer = (LinearLayout) findViewById(R.id.alert_condition_notify_container);
        mNotifyTitle = (AutoFitTextView) findViewById(R.id.alert_condition_notify_title_tv);
        // --- Category tab ---
        mTypeTabBarDivider = findViewById(R.id.alert_condition_setting_type_tab_bar_divider);
        mTypeTabBar = (DJTabBar) findViewById(R.id.alert_condition_setting_type_tab_bar);
        mTypeText = (TextView) findViewById(R.id.alert_condition_setting_type_tv);
        mSettingValueContainer = (LinearLayout) findViewById(R.id.alert_condition_setting_value_container);
        // --- Notification type ---
        mNotifyTabBarDivider = findViewById(R.id.alert_condition_setting_notify_tab_bar_divider);
        mNotifyPane = (ViewGroup) findViewById(R.id.alert_condition_setting_notify_pane);
        mNotifyText = (TextView) findViewById(R.id.alert_condition_setting_notify_tv);
        mNotifyDownIcon = (ImageView) findViewById(R.id.alert_condition_setting_notify_down_icon);
        mOptionItemContainer = (LinearLayout) findViewById(R.id.alert_condition_setting_option_item_container);
        // --- Preview text ---
        mPreviewSymbolDesc = (TextView) findViewById(R.id.alert_condition_preview_symbol);
        mPreviewConditionDesc = (TextView) findViewById(R.id.alert_condition_preview_condition);
        mPreviewNotifyDesc = (TextView) findViewById(R.id.alert_condition_preview_notify);
        mPreviewOrderDesc = (TextView) findViewById(R.id.alert_condition_preview_order);
        // --- OK icon ---
        mOKIcon = (ImageView) findViewById(R.id.alert_condition_setting_ok_icon);
        // --- Click listeners ---
        mSymbolSearchPane.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                // Clear focus first, then open the symbol search
                clearSettingFocus();
                openSymbolSearch();
            }
        });
        mConditionPane.setOnClickListener(this);
        mNotifyPane.setOnClickListener(this);
    }

    @Override
    public void setAlertConditionSettingViewListener(AlertCallback listener) {
        mAlertConditionSettingViewListener = listener;
    }

    @Override
    public void setModeWindowHost(ModeWindowListener host) {
        mHost = host;
    }

    @Override
    public void showAlertSetting(AlertDataSource svc, Cond subscribe, String symbolID, String symbolName,
                                  MarketType st, int sst, Exchange exchId) {
        if (svc == null) return;
        // Store symbol info
        mSymbolID = symbolID;
        mSymbolName = symbolName;
        mST = st;
        mSST = sst;
        mExchID = exchId;
        // Special symbols display the code part of the symbol ID
        if (QuoteFormatUtil.isSpecialStockCode(st, sst)) {
            // For special codes the name shown is the text before the first dot of the symbol ID;
            // an ID with no dot is shown whole.
            mSymbolName = mSymbolID.split("\\.")[0];
        }
        // Save data source reference
        mIAlertConditionSvc = svc;
        // Create default or use provided subscribe
        if (subscribe == null) {
            // With no subscription given, the first alert of the data source becomes the default,
            // and its order volume is cleared so none is carried into the new setting.
            mAlertUserSubscribe = AlertUtil.findFirstAlert(svc);
            if (mAlertUserSubscribe != null) {
                // Clear order quantity for default
                mAlertUserSubscribe.setOrderVol((String)null);
            }
        } else {
            // Use the provided subscribe object
            mAlertUserSubscribe = subscribe;
        }
        // --- Initialize UI and populate controls ---
        setupTypeTabBar();
        applySubscribe(mAlertUserSubscribe, symbolID, mSymbolName);
        // Runs after the rows are built in applySubscribe; the rows already hold a reference to
        // mFieldMap, which is cleared and refilled in place.
        setupAllConditionFieldMap(symbolID);
        refreshOkButton();
    }

    /**
     * Sets the subscription ID of the current subscription.
     *
     * @param v subscription ID
     */
    public void setSubID(String v) {
        mAlertUserSubscribe.SubID = v;
    }

    /**
     * Shows or hides the magnifier icon that triggers symbol search.
     *
     * @param visible true to show, false to hide
     */
    public void setSearchIconVisible(boolean visible) {
        if (visible) mSearchIcon.setVisibility(View.VISIBLE);
        else mSearchIcon.setVisibility(View.GONE);
    }

    /**
     * Builds the initial mFieldMap by scanning all conditions across all categories.
     * Each quote field referenced by any condition param gets an entry keyed by field ID
     * so that quote updates can overwrite it with current market values later.
     */
    private void setupAllConditionFieldMap(String symbolId) {
        // The listener is told about the symbol before the map is rebuilt, even when no data
        // source is bound yet.
        if (mAlertConditionSettingViewListener != null) {
            mAlertConditionSettingViewListener.onValueChanged(symbolId);
        }
        if (mIAlertConditionSvc == null) return;
        // The map is rebuilt per symbol, so values from a previous symbol's quotes are dropped and
        // every field starts again as "-".
        mFieldMap.clear();
        List<Pair2<String, String>> keyValues = mIAlertConditionSvc.getKeyPairs();
        if (keyValues == null) return;
        for (Pair2<String, String> keyValue : keyValues) {
            if (keyValue == null) continue;
            if (DjHelper.isNullOrEmpty(keyValue.first) || DjHelper.isNullOrEmpty(keyValue.second)) continue;
            // Check if this type has any conditions
            List<AlertCondition> conditions = findConditionsByType(ConditionCategory.fromValue(keyValue.first));
            if (null == conditions || 0 == conditions.size()) continue;
            // Find all condition params that use a quote field
            for (AlertCondition condition : conditions) {
                if(!AlertUtil.isAlertable(condition)) continue;
                if (!condition.isEnabled()) continue;
                if (!condition.isSupportSymbol()) continue;
                for (int i = 0; i < condition.ParamCnt; i++) {
                    AlertCondition.AlertParam param = condition.getParam(i);
                    if (param == null) continue;
                    if (param.getDefaultFid() == null) continue;
                    // The default field ID must be a decimal integer string; any other text throws
                    // NumberFormatException and aborts the rest of the scan.
                    int paramField = Integer.parseInt(param.getDefaultFid());
                    // Placeholder until a quote fills in the actual value
                    if (mFieldMap.get(paramField) == null) mFieldMap.put(paramField, "-");
                }
            }
        }
    }

    /**
     * Rebuilds the panel from the current state, keeping the subscription ID.
     */
    @Override
    public void refreshView() {
        String subID = "";
        // When the symbol may be changed, or no symbol is set, start without a symbol
        if (mSymbolSearchPane.isClickable() || DjHelper.isNullOrEmpty(mSymbolID) || DjHelper.isNullOrEmpty(mSymbolName)) {
            mST = MarketType.ST_NONE;
            mSST = -1;
            mExchID = null;
            mSymbolID = "";
            mSymbolName = "";
            mChangeSymbolDataListID = null;
        }
        if (mAlertUserSubscribe != null) subID = mAlertUserSubscribe.SubID;
        // Passing null as the subscription makes showAlertSetting fall back to the first alert of
        // the data source and clear its order volume.
        showAlertSetting(mIAlertConditionSvc, null, mSymbolID, mSymbolName, mST, mSST, mExchID);
        // Restore the previous subscription ID on the rebuilt subscription
        if (!DjHelper.isNullOrEmpty(subID) && mAlertUserSubscribe != null) mAlertUserSubscribe.SubID = subID;
    }

    /**
     * Enables or disables changing the symbol.
     *
     * @param val true to allow opening the symbol search
     */
    @Override
    public void setChangeSymbol(boolean val) {
        mSymbolSearchPane.setClickable(val);
        // Hide the magnifier icon when symbol change is disabled
        setSearchIconVisible(val);
    }

    /**
     * Pre-fills all UI controls from an existing subscription object.
     *
     * @param subscribe existing subscription (may be {@code null} for a fresh start)
     */
    private void applySubscribe(Cond subscribe, String symbolID, String symbolName) {
        if (subscribe == null) {
            setSymbolText("", "");
            setTypeSelection("", "");
        } else {
            AlertCondition condition = mIAlertConditionSvc.getCondition(subscribe.CondID);
            // An unknown CondID leaves the panel untouched, keeping whatever the controls showed
            // before.
            if (condition == null) return;
            // Set symbol
            setSymbolText(symbolID, symbolName);
            // Set type from the condition
            setTypeSelection(condition.TypeID, condition.TypeName);
            // Set condition
            setConditionSelection(condition.CondID, getConditionName(condition));
            // Restore saved parameter values
            restoreSettingValues(subscribe);
            // Restore notification trigger
            if (condition.Trigger_Names != null && condition.Trigger_Names.length > 0) {
                setNotifyTrigger(subscribe.TriggerQuota, condition.getTriggerName(subscribe.TriggerQuota));
            }
            // Restore option items (trading flag and order volume)
            if (!DjHelper.isNullOrEmpty(condition.ExtID) &&
                !DjHelper.isNullOrEmpty(condition.ExtName) &&
                !DjHelper.isNullOrEmpty(condition.ExtType))
                restoreOptionValues(subscribe);
        }
    }

    /**
     * Rebuilds the type tab bar with every category that has conditions and wires the tab-click listener.
     */
    private void setupTypeTabBar() {
        mTypeTabBar.clearTabs();
        List<Pair2<String, String>> keyValues = mIAlertConditionSvc.getKeyPairs();
        if (keyValues == null) return;
        int itemCount = 0;
        for (Pair2<String, String> keyValue : keyValues) {
            if (keyValue == null) continue;
            if (DjHelper.isNullOrEmpty(keyValue.first) || DjHelper.isNullOrEmpty(keyValue.second)) continue;
             List<AlertCondition> conditions = findConditionsByType(ConditionCategory.fromValue(keyValue.first));
            if (null == conditions || 0 == conditions.size()) continue;
            mTypeTabBar.setTabName(keyValue.first, keyValue.second);
            ++itemCount;
        }
        setPairWeights(mTypeTabBar, mTypeTabBarDivider, itemCount);
        // The tab-click listener is added only once, on the first build of the tab bar.
        if (mTypeTabListenerAdded) return;
        mTypeTabListenerAdded = true;
        mTypeTabBar.addTabClickListener(new DJTabBar.TabClickListener() {
            @Override 
            public boolean onPreTabBarItemClick(int index, String tag, View tabView) { return false; }

            @Override 
            public void onTabBarItemClick(int index, String tag, View tabView) {
                // Skip if already on this tab
                if (!mTypeTabBar.getTag().equals(tag)) {
                    setTypeSelection(tag, findTypeName(tag));
                    refreshOkButton();
                }
            }
        });

    }

    /**
     * Handles taps on the condition and notify panes by opening a selection dialog.
     *
     * @param v the view that was clicked
     */
    @Override
    public void onClick(View v) {
        // Prevent re-entrant clicks while the ActionSheet is visible
        if (mIsActionSheetPopup) return;
        // Set before the dialog opens and cleared only by the dialog's dismiss listener.
        mIsActionSheetPopup = true;
        // Translate pane click to the inner text view
        if (v.getId() == R.id.alert_condition_setting_condition_pane) v = mConditionText;
        else if (v.getId() == R.id.alert_condition_setting_notify_pane) v = mNotifyText;
        clearSettingFocus();
        showSelectDialog((TextView) v);
        // Recorded after the dialog is built, so a choice-value row is known when its selection
        // arrives in onItemClick2.
        mCurrentInputView = (TextView) v;
    }

    @Override
    public void onItemClick2(int index, int id) {
        // Retrieve the selected [key, name] item from the current selection list
        Pair2<String, String> selectItem = mCurrentSelectItemList.get(index - 1);
        // Route the selection by the field that opened the dialog
        if (id == R.id.alert_condition_setting_type_tv) {
            if (!mTypeText.getText().toString().equalsIgnoreCase(selectItem.second)) {
                setTypeSelection(selectItem.first, selectItem.second);
            }
        } else if (id == R.id.alert_condition_setting_condition_tv) {
            if (!mConditionText.getText().toString().equalsIgnoreCase(selectItem.second)) {
                setConditionSelection(selectItem.first, selectItem.second);
            }
        } else if (id == R.id.alert_condition_setting_value_choice) {
            // A choice was selected for a parameter value
            if (mCurrentInputView != null && !mCurrentInputView.getText().toString().equalsIgnoreCase(selectItem.second)) {
                setChoiceValue(mCurrentInputView, selectItem.first, selectItem.second);
                mCurrentInputView = null;
            }
        } else if (id == R.id.alert_condition_setting_notify_tv) {
            if (!mNotifyText.getText().toString().equalsIgnoreCase(selectItem.second)) {
                setNotifyTrigger(selectItem.first, selectItem.second);
            }
        }
        // Refresh previews and the OK state
        refreshOkButton();
    }

    /**
     * Assembles the subscription from the current UI values.
     *
     * @return populated {@link Cond}, or {@code null} if any required setting is missing
     */
    @Override
    public Cond getAlertUserSubscribe() {
        Cond subscribe;
        // The stored subscription is copied so that assembling a candidate never changes
        // mAlertUserSubscribe.
        if (mAlertUserSubscribe == null) subscribe = new Cond();
        else subscribe = mAlertUserSubscribe.copy();
        // CondID and symbol ID are stored as tags on their TextViews
        String condID = (String) mConditionText.getTag();
        String symbolID = (String) mSymbolText.getTag();
        // No symbol selected
        if (DjHelper.isNullOrEmpty(symbolID)) return null;
        // Set symbol and condition
        subscribe.SymID = symbolID;
        AlertCondition condition = mIAlertConditionSvc.getCondition(condID);
        if (condition == null) return null;
        subscribe.CondID = condID;
        subscribe.CondName = getConditionName(condition);
        // Collect values from all parameter rows
        if (mSettingViewItemList != null && 0 < mSettingViewItemList.size()) {
            String[] settingArray = new String[mSettingViewItemList.size()];
            boolean isSetEmptyValue = false;
            for (int i = 0; i < mSettingViewItemList.size(); ++i) {
                // Parameter values are read from each value view's tag, not its text, so a row
                // with text but no tag counts as blank.
                settingArray[i] = (String) mSettingViewItemList.get(i).getValueView().getTag();
                if (DjHelper.isNullOrEmpty(settingArray[i])) {
                    isSetEmptyValue = true;
                    break;
                }
            }
            // Incomplete if any parameter is blank
            if (isSetEmptyValue) return null;
            subscribe.setParamVals(settingArray);
        }
        // Set notify trigger
        String notifyTrigger = (String) mNotifyText.getTag();
        if (DjHelper.isNullOrEmpty(notifyTrigger)) return null;
        subscribe.TriggerQuota = notifyTrigger;
        // Set option items
        if (condition.ExtCnt != mOptionViewItemList.size()) return null;

        for (AlertConditionOptionItem optionItem : mOptionViewItemList) {
            String optionValue = (String) optionItem.mValueView.getTag();
            if (optionItem.mExtID.equalsIgnoreCase("SupportTrade")) {
                // Only the value "1" turns trading support on; any other value, including null,
                // turns it off.
                if ("1".equalsIgnoreCase(optionValue)) subscribe.setSupportTrade(true);
                else subscribe.setSupportTrade(false);
            } else if (optionItem.mExtID.equalsIgnoreCase("OrderVol")) {
                subscribe.setOrderVol(optionValue);
            }
        }
        return subscribe;
    }

    /**
     * Opens the ActionSheet selection dialog for the tapped {@code TextView}.
     *
     * Which option list is shown depends on which field was tapped:
     *   - type field      → all categories that have conditions
     *   - condition field → usable conditions of the current category
     *   - value_choice    → choices of the parameter
     *   - notify field    → trigger quotas of the current condition
     *
     * @param v the tapped TextView (type / condition / notify / choice value)
     */
    protected void showSelectDialog(TextView v) {
        mCurrentSelectItemList.clear();
        if (v.getId() == R.id.alert_condition_setting_type_tv) {
            // Build list from the type key-value pairs provided by the data source
            List<Pair2<String, String>> keyValues = mIAlertConditionSvc.getKeyPairs();
            if (keyValues != null) {
                for (Pair2<String, String> keyValue : keyValues) {
                    if (keyValue == null) continue;
                    if (DjHelper.isNullOrEmpty(keyValue.first) || DjHelper.isNullOrEmpty(keyValue.second)) continue;
                    List<AlertCondition> conditions = findConditionsByType(ConditionCategory.fromValue(keyValue.first));
                    if (null == conditions || 0 == conditions.size()) continue;
                    mCurrentSelectItemList.add(new Pair2<String, String>(keyValue.first, keyValue.second));
                }
            }
        } else if (v.getId() == R.id.alert_condition_setting_condition_tv) {
            ConditionCategory type = ConditionCategory.fromValue((String) mTypeTabBar.getTag());
            if (null == type) return;
            List<AlertCondition> conditions = findConditionsByType(type);
            if (conditions != null) {
                for (AlertCondition condition : conditions) {
                    if (!AlertUtil.isAlertable(condition)) continue;
                    if (!condition.isEnabled()) continue;
                    if (!condition.isSupportSymbol()) continue;
                    mCurrentSelectItemList.add(new Pair2<>(condition.CondID, getConditionName(condition)));
                }
            }
        } else if (v.getId() == R.id.alert_condition_setting_value_choice) {
            AlertConditionValueItem item = findSettingItem(v);
            if (item != null) {
                // Choices appear in the iteration order of ParamMap, keys becoming tags and values
                // the shown text.
                for (Map.Entry<String, String> entry:item.getParam().ParamMap.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    mCurrentSelectItemList.add(new Pair2<>(key, val));
                }
            }
        } else if (v.getId() == R.id.alert_condition_setting_notify_tv) {
            String condID = (String) mConditionText.getTag();
            AlertCondition condition = mIAlertConditionSvc.getCondition(condID);
            if (condition != null) {
                if (condition.Trigger_Quotas != null) {
                    for (int i = 0; i < condition.Trigger_Quotas.length; ++i) {
                        String name = condition.getTriggerName(condition.Trigger_Quotas[i]);
                        if (!DjHelper.isNullOrEmpty(name))
                            mCurrentSelectItemList.add(new Pair2<>(condition.Trigger_Quotas[i], name));
                    }
                }
            }
        }
        // Build the ActionSheet dialog
        ActionSheet actionSheet = new ActionSheet(getContext()).create().setCancelable(false).setCancelOnTouchOutside(true).setTitle(getViewDescription(v));
        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override 
            public void onDismiss(DialogInterface dialog) {
                mIsActionSheetPopup = false;
            }
        });
        for (int i = 0; i < mCurrentSelectItemList.size(); ++i) {
            Pair2<String, String> item = mCurrentSelectItemList.get(i);
            // Mark the currently selected item
            ActionSheet.ItemColor itemColor = ActionSheet.ItemColor.Normal;
            // The entry whose shown text equals the field's current text, ignoring case, is marked
            // as selected.
            if (item.second.equalsIgnoreCase(v.getText().toString())) itemColor = ActionSheet.ItemColor.Selected;
            actionSheet.addItem(item.second, itemColor, this, v.getId());
        }
        // Show the dialog
        actionSheet.show();
    }

    /**
     * Returns the list of conditions for the given category.
     *
     * If market type, sub-type and exchange are known, the list is filtered
     * for that symbol; otherwise all conditions of the category are returned.
     *
     * @param type the category to look up
     * @return list of matching conditions, may be {@code null}
     */
    private List<AlertCondition> findConditionsByType(ConditionCategory type) {
        // Conditions are filtered for the symbol only when market type, sub-type and exchange are
        // all known; otherwise the full category list is used.
        if (mST != MarketType.ST_NONE && mSST != -1 && mExchID != null)
            return mIAlertConditionSvc.getConditionsPage(type, mExchID.getID(), mST.getVersionCode(), mSST);
        else
            return mIAlertConditionSvc.getConditionsByType(type);
    }


    /**
     * Clears input focus from all parameter value rows.
     * Called before opening a dialog or the symbol search.
     */
    private void clearSettingFocus() {
        if (mSettingViewItemList == null) return;
        for (AlertConditionValueItem item : mSettingViewItemList) item.getValueView().clearFocus();
    }

    /**
     * Receives the symbol selected in the symbol search.
     *
     * Steps:
     *   1. Cache the list ID for the next search.
     *   2. Take symbol ID, name, market type and exchange from the result.
     *   3. If the current condition is still available for the symbol, only update the
     *      symbol and the tabs; otherwise rebuild via showAlertSetting().
     *   4. Pass the market type and sub-type to each parameter row.
     *   5. Notify the listener and refresh the OK state.
     *
     * @param query search result; may be {@code null}
     */
    @Override 
    public void onResultReceived(SymbolQuery query) {
        // Cache list ID for the next symbol search
        mChangeSymbolDataListID = (query == null) ? null : query.listID;
        SymbolInfo symbol = (query == null) ? null : query.symbolBaseInfo;
        if (symbol != null) {
            mSymbolID = symbol.getSymbolId();
            mSymbolName = symbol.getSymbolName();
            mST = MarketType.fromValue(symbol.getMarketType());
            mSST = symbol.getSubType();
            mExchID = Exchange.fromValue(symbol.getExchangeID());
            // Special symbols display the code part of the symbol ID
            if (QuoteFormatUtil.isSpecialStockCode(mST, mSST)) {
                mSymbolName = mSymbolID.split("\\.")[0];
            }
            // Check if the current condition is still valid for the newly selected symbol
            if (hasMatchingCondition()) {
                setSymbolText(mSymbolID, mSymbolName);
                setupTypeTabBar();
                String tag = (String) mTypeTabBar.getTag();
                // Re-applying the current type selects the first usable condition of that type
                // again.
                setTypeSelection(tag, findTypeName(tag));
            } else {
                showAlertSetting(mIAlertConditionSvc, null, mSymbolID, mSymbolName, mST, mSST, mExchID);
            }
            // Update market type and sub-type of each parameter row
            if (mSettingViewItemList != null)
                for (AlertConditionValueItem item : mSettingViewItemList)
                    item.updateStatus(mST.getVersionCode(), mSST);
        }
        if (mAlertConditionSettingViewListener != null) {
            mAlertConditionSettingViewListener.onDataLoaded(symbol);
            // Rebuild the field map for the new symbol
            if (symbol != null) {
                // The field map is rebuilt only when a listener is set.
                setupAllConditionFieldMap(symbol.getSymbolId());
            }
        }
        // Enable/disable OK icon
        refreshOkButton();
    }

    /**
     * Checks whether the currently selected condition is available for the current
     * type tab, exchange and market type.
     *
     * @return {@code true} if the current condition is still a valid choice
     */
    private boolean hasMatchingCondition() {
        ConditionCategory type = ConditionCategory.fromValue((String) mTypeTabBar.getTag());
        // Assumes mExchID is non-null; it is set from the search result just before this call.
        List<AlertCondition> conditions = mIAlertConditionSvc.getConditionsPage(type, mExchID.getID(), mST.getVersionCode(), mSST);
        String conditionID = (String) mConditionText.getTag();
        boolean hasMatch = false;
        if (conditions != null) {
            for (AlertCondition condition : conditions) {
                if (condition == null) continue;
                // CondID of each listed condition must be non-null; the comparison ignores case.
                if (condition.CondID.equalsIgnoreCase(conditionID)) {
                    hasMatch = true;
                    break;
                }
            }
        }
        return hasMatch;
    }

    @Override 
    public void refresh() {

    }

    @Override 
    public void onValueChanged() {
        refreshOkButton();
    }

    @Override 
    public void onOptionValueChanged() {
        updatePreviewTexts();
    }

    /**
     * Finds the parameter row whose value view is the given view.
     */
    private AlertConditionValueItem findSettingItem(View view) {
        for (AlertConditionValueItem item : mSettingViewItemList) {
            if (item.getValueView() == view) {
                return item;
            }
        }
        return null;
    }

    /**
     * Applies trimTrailingDot() to every parameter row.
     */
    public void resetSettingValues() {
        for (AlertConditionValueItem item : mSettingViewItemList) {
            item.trimTrailingDot();
        }
    }

    /**
     * Updates the preview texts and the OK state, and reports the state to the listener.
     */
    public void refreshOkButton() {
        updatePreviewTexts();
        boolean canSubmit = canSubmit();
        mOKIcon.setEnabled(canSubmit);
        if (mAlertConditionSettingViewListener != null) {
            mAlertConditionSettingViewListener.onEnabledChanged(canSubmit);
        }
    }

    /**
     * Updates the symbol, condition, notification and order preview texts.
     */
    private void updatePreviewTexts() {
        // symbol
        mPreviewSymbolDesc.setVisibility(DjHelper.isNullOrEmpty(mSymbolText.getText().toString()) ? View.GONE : View.VISIBLE);
        mPreviewSymbolDesc.setText(mSymbolText.getText());
        // condition description
        boolean hasCondition = false;
        boolean useConditionName = true;
        AlertCondition condition = null;
        String condID = (String) mConditionText.getTag();
        if (!DjHelper.isNullOrEmpty(condID)) {
            hasCondition = true;
            boolean allValueExists = true;
            List<String> paramList = new ArrayList<>();
            for (AlertConditionValueItem item : mSettingViewItemList) {
                String val = ((TextView) item.getValueView()).getText().toString();
                if (DjHelper.isNullOrEmpty(val)) {
                    allValueExists = false;
                    break;
                }
                paramList.add(val);
            }
            // The filled description is kept only when all parameter values exist;
            // otherwise the condition name is shown
            condition = mIAlertConditionSvc.getCondition(condID);
            if (condition != null && !DjHelper.isNullOrEmpty(condition.Des)) {
                // Placeholders are filled in row order, stopping at the first blank parameter.
                String desc = AlertUtil.fillPlaceholders(condition.Des, paramList.toArray(new String[0]));
                if (!DjHelper.isNullOrEmpty(desc)) {
                    mPreviewConditionDesc.setText(desc);
                    // A filled description replaces the condition name only when every parameter
                    // has text; with a blank parameter the name is shown instead.
                    useConditionName = !allValueExists;
                }
            }
        }
        mPreviewConditionDesc.setVisibility(hasCondition ? View.VISIBLE : View.GONE);
        if (useConditionName) {
            if (mConditionText.getText() != null) {
                mPreviewConditionDesc.setText(mConditionText.getText().toString());
            }
        }
        // News conditions have no notification settings
        boolean isNews = condition != null && condition.getType() == ConditionCategory.NEWS;
        if (isNews) {
            mPreviewNotifyDesc.setVisibility(View.GONE);
        } else {
            String triggerValue = (String) mNotifyText.getTag();
            boolean hasTrigger = !DjHelper.isNullOrEmpty(triggerValue);
            mPreviewNotifyDesc.setVisibility(hasTrigger ? View.VISIBLE : View.GONE);
            if (condition != null) {
                String triggerTime = "";
                // An ExpiryDefault of "-1" means no expiry date is shown; negative or unparseable
                // values count as 0 days from the last update.
                if (!"-1".equalsIgnoreCase(condition.ExpiryDefault)) {
                    Date d = SystemStatus.getInstance().getLastUpdate();
                    int days = 0;
                    try {
                        days = Math.max(0, Integer.valueOf(condition.ExpiryDefault));
                    } catch (Exception ignored) {}
                    d = AlertUtil.addDays(d, days);
                    // The expiry is the last update date plus ExpiryDefault days, followed by "前";
                    // with 5 days and a last update on the 10th, the date shown is the 15th.
                    triggerTime = AlertUtil.formatDate(d) + "前";
                }
                if (condition.getType() == ConditionCategory.EVENT) {
                    // Event conditions show the trigger name
                    if (condition.Trigger_Quotas != null) {
                        for (int i = 0; i < condition.Trigger_Quotas.length; ++i) {
                            // For event conditions the raw quota in the tag is swapped for its
                            // trigger name; non-event conditions show it wrapped in the daily
                            // prefix and unit strings.
                            if (condition.Trigger_Quotas[i].equals(triggerValue)) {
                                String triggerName = condition.getTriggerName(condition.Trigger_Quotas[i]);
                                if (!DjHelper.isNullOrEmpty(triggerName))
                                    triggerValue = triggerName + getContext().getString(R.string.ids_alert_monitor_every_time_notify);
                            }
                        }
                    }
                } else {
                    triggerValue = getContext().getString(R.string.ids_alert_monitor_every_time_daily) + triggerValue + getContext().getString(R.string.ids_alert_monitor_every_time_unit);
                }
                mPreviewNotifyDesc.setText(triggerTime + triggerValue);
            }
        }

        // Order volume preview
        if (isNews) {
            mPreviewOrderDesc.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            for (AlertConditionOptionItem optionItem : mOptionViewItemList) {
                if (optionItem.mExtID.equalsIgnoreCase("OrderVol")) {
                    String orderVol = ((TextView)optionItem.mValueView).getText().toString();
                    // A volume of "0" or an empty volume adds no order preview line.
                    if (!orderVol.equals("0") && !DjHelper.isNullOrEmpty(orderVol)) {
                        sb.append(String.format("%s%s%s", optionItem.mExtName, orderVol,
                                getContext().getString(R.string.string_GEN_StockUnit)));
                        sb.append(" ");
                    }
                }
            }
            String desc = sb.toString();
            mPreviewOrderDesc.setVisibility(DjHelper.isNullOrEmpty(desc) ? View.GONE : View.VISIBLE);
            mPreviewOrderDesc.setText(desc);
        }
    }

    /**
     * Shows the symbol in the symbol pane, or the hint when no symbol is given.
     *
     * The symbol ID is kept as the view tag.
     *
     * @param symbolID   symbol ID stored in the view tag
     * @param symbolName text shown to the user
     */
    private void setSymbolText(String symbolID, String symbolName) {
        if (DjHelper.isNullOrEmpty(symbolID)) {
            mSymbolText.setText("");
            mSymbolText.setTag("");
            mSymbolHintText.setVisibility(View.VISIBLE);
            mSymbolText.setVisibility(INVISIBLE);
        } else {
            mSymbolText.setText(symbolName);
            mSymbolText.setTag(symbolID);
            mSymbolHintText.setVisibility(View.INVISIBLE);
            mSymbolText.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard, then opens the symbol search window via the mode window host.
     */
    private void openSymbolSearch() {
        hideKeyboard();
        // "none" is passed as the list ID before any search result has been received.
        String listID = (mChangeSymbolDataListID == null) ? "none" : mChangeSymbolDataListID;
        SearchParams searchParams = new SearchParams();
        searchParams.mListID = listID;
        searchParams.mModeID = "1";
        searchParams.mTradeType = ProductType.None;
        searchParams.mForceSymbolSelect = true;
        searchParams.mShowFullScreenHeader = true;
        searchParams.mShowListTradeRow = true;
        searchParams.mUseObj = this;
        // The search result returns through onResultReceived, since this view is passed as
        // mUseObj.
        mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, searchParams);
    }

    /**
     * Hides the soft keyboard attached to this view's window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Applies a condition category to the type text and tab bar and selects its first usable condition.
     *
     * Handles these cases:
     *   - Empty type: show the hint, select the first tab and clear the condition
     *   - Type with conditions: select the tab and the first usable condition
     *   - Type without usable conditions: clear the condition
     *
     * @param type     category key
     * @param typeName category display name
     */
    private void setTypeSelection(String type, String typeName) {
        boolean hasCondition = true;
        if (DjHelper.isNullOrEmpty(type)) {
            hasCondition = false;
            mTypeText.setText(getContext().getResources().getString(R.string.alert_condition_setting_choice_hint));
            mTypeText.setTag("");
            // Reset the tab bar to the first category
            if (mTypeTabBar.getTabCount() > 0) {
                mTypeTabBar.setSelectedTab(0);
                // Each tab view's tag holds its category key, which is copied into the tab bar
                // tag.
                mTypeTabBar.setTag(mTypeTabBar.getTabView(0).getTag());
            } else {
                mTypeTabBar.setTag("");
            }
            mConditionPane.setEnabled(false);
        } else {
            // Show the selected type
            mTypeText.setText(typeName);
            mTypeText.setTag(type);
            // Update the tab bar selection
            mTypeTabBar.setTag(type);
            mTypeTabBar.selectTabByName(type);
            mConditionPane.setEnabled(true);
            // Find the first usable condition of this type
            AlertCondition condition = findFirstCondition(type);
            if (condition != null) {
                // Update the notification title from the condition
                mNotifyTitle.setText(condition.TriggerTitle);
                // Use the first condition as the current selection
                setConditionSelection(condition.CondID, getConditionName(condition));
                // Enable the condition dropdown only if there is more than one condition
                if (countConditions(type) > 1) {
                    mConditionPane.setEnabled(true);
                    mConditionDownIcon.setVisibility(View.VISIBLE);
                } else {
                    mConditionPane.setEnabled(false);
                    mConditionDownIcon.setVisibility(View.GONE);
                }
            } else {
                hasCondition = false;
            }
        }
        if (!hasCondition) {
            setConditionSelection("", "");
        }

        // Refresh the parameter rows
        refreshSettingItems();
    }

    private AlertCondition findFirstCondition(String type) {
        List<AlertCondition> conditions = findConditionsByType(ConditionCategory.fromValue(type));
        if (conditions != null) {
            for (AlertCondition condition : conditions) {
                // Same checks as the condition dialog: alertable, enabled and symbol-supported.
                if (AlertUtil.isAlertable(condition) && condition.isEnabled() && condition.isSupportSymbol())
                    return condition;
            }
        }
        return null;
    }

    private String findTypeName(String type) {
        List<Pair2<String, String>> keyValues = mIAlertConditionSvc.getKeyPairs();
        if (keyValues != null) {
            for (Pair2<String, String> keyValue : keyValues) {
                if (keyValue != null && keyValue.first != null && keyValue.first.equals(type)) return keyValue.second;
            }
        }
        return type;
    }

    private int countConditions(String type) {
        int condCnt = 0;
        List<AlertCondition> conditions = findConditionsByType(ConditionCategory.fromValue(type));
        if (conditions != null) {
            for (AlertCondition condition : conditions) {
                if (AlertUtil.isAlertable(condition))
                    condCnt++;
            }
        }
        return condCnt;
    }

    /**
     * Activates the specified condition and rebuilds affected UI components.
     *
     * After updating the condition label and CondID tag, calls buildValueViews()
     * to generate the new parameter rows, then sets the default notify trigger,
     * the option views and the previews.
     *
     * Pass empty/null values to reset the condition field without rebuilding views.
     *
     * @param condID   condition ID; empty resets the field
     * @param condName condition display name
     */
    private void setConditionSelection(String condID, String condName) {
        boolean changeValue = true;
        if (DjHelper.isNullOrEmpty(condID)) {
            changeValue = false;
            mConditionText.setText(getContext().getResources().getString(R.string.alert_condition_setting_choice_hint));
            mConditionText.setTag("");
            mNotifyPane.setEnabled(false);
        } else {
            mConditionText.setText(condName);
            mConditionText.setTag(condID);
            mNotifyPane.setEnabled(true);
        }
        // Clearing the condition leaves the existing parameter and option rows in place.
        if (!changeValue) return;
        AlertCondition condition = mIAlertConditionSvc.getCondition(condID);
        buildValueViews(condition);
        if (condition != null && condition.Trigger_Quotas != null) {
            // Update the notification title from the condition
            mNotifyTitle.setText(condition.TriggerTitle);
            // Select the default trigger, falling back to the first one
            int index = condition.getTriggerDefaultIndex();
            // An out-of-range or negative default index falls back to the first trigger, so any
            // non-empty Trigger_Quotas always yields a selected trigger when its name is
            // non-empty.
            index = (index < 0 || index >= condition.Trigger_Quotas.length) ? 0 : index;
            // After the clamp above, index is always below the array length, so this branch and
            // the length check below only guard an empty Trigger_Quotas array.
            String defaultValue = (index >= condition.Trigger_Quotas.length) ? "" : condition.getTriggerName(condition.Trigger_Quotas[index]);
            if (!DjHelper.isNullOrEmpty(defaultValue) && index < condition.Trigger_Quotas.length) {
                setNotifyTrigger(condition.Trigger_Quotas[index], defaultValue);
            }
        }
        // Notify section
        updateNotifyVisibility(condition);
        // Option rows
        buildOptionViews(condition);
        // Preview texts
        updatePreviewTexts();
    }

    /**
     * Re-applies previously saved parameter values into the parameter rows.
     *
     * @param subscribe previous subscription containing the saved parameter values
     */
    private void restoreSettingValues(Cond subscribe) {
        if (subscribe == null) return;
        if (subscribe.getParamVals() == null) return;
        if (mSettingViewItemList.size() != subscribe.getParamVals().length) return;
        for (int i = 0; i < mSettingViewItemList.size(); ++i) {
            mSettingViewItemList.get(i).updateValueFromQuote(subscribe.getParamVals()[i]);
        }
    }

    /**
     * Re-applies previously saved option values (SupportTrade / OrderVol).
     *
     * ExtID and ExtVal are comma-separated and must have the same number of tokens.
     *
     * @param subscribe subscription that holds the option fields
     */
    private void restoreOptionValues(Cond subscribe) {
        if (DjHelper.isNullOrEmpty(subscribe.ExtID) ||
                DjHelper.isNullOrEmpty(subscribe.ExtVal)) return;
        String[] extIDs = subscribe.ExtID.split("\\,");
        String[] extVals = subscribe.ExtVal.split("\\,");
        // ExtID and ExtVal must have the same number of comma-separated entries, or no option
        // values are restored.
        if (extIDs.length != extVals.length) return;
        String supportTrade = "";
        String orderVol = "";
        for (int i = 0; i < extIDs.length; ++i) {
            if (extVals[i] == null) continue;
            if ("SupportTrade".equalsIgnoreCase(extIDs[i])) {
                supportTrade = extVals[i];
            } else if ("OrderVol".equalsIgnoreCase(extIDs[i])) {
                orderVol = extVals[i];
            }
        }
        // Apply the values to the switch and the edit view
        for (AlertConditionOptionItem optionItem : mOptionViewItemList) {
            if (optionItem.mExtID.equalsIgnoreCase("SupportTrade")) {
                // A saved value sets the switch; an empty value leaves its current state.
                if (!DjHelper.isNullOrEmpty(supportTrade)) {
                    ((Switch) optionItem.mValueView).setChecked("1".equalsIgnoreCase(supportTrade));
                }
            } else if (optionItem.mExtID.equalsIgnoreCase("OrderVol")) {
                ((EditText) optionItem.mValueView).setText(orderVol.equals("0") ? "" : orderVol);
            }
        }
    }

    /**
     * Shows a chosen value in a choice-type parameter field.
     *
     * @param v            target TextView
     * @param choiceID     choice key stored in the view tag
     * @param choiceDesc   display text
     */
    private void setChoiceValue(TextView v, String choiceID, String choiceDesc) {
        if (DjHelper.isNullOrEmpty(choiceID)) {
            v.setText(getContext().getResources().getString(R.string.alert_condition_setting_choice_hint));
            v.setTag("");
        } else {
            v.setText(choiceDesc);
            v.setTag(choiceID);
        }
    }

    /**
     * Calls {@link AlertConditionValueItem#refreshValueView} for each parameter row.
     */
    private void refreshSettingItems() {
        for (AlertConditionValueItem item : mSettingViewItemList) {
            item.refreshValueView();
        }
    }

    /**
     * Sets the notification trigger shown in the notify pane.
     *
     * @param triggerQuota trigger key stored in the mNotifyText tag
     * @param triggerName  display name shown to the user
     */
    private void setNotifyTrigger(String triggerQuota, String triggerName) {
        if (DjHelper.isNullOrEmpty(triggerQuota)) {
            mNotifyText.setText("");
            mNotifyText.setTag("");
        } else {
            mNotifyText.setText(triggerName);
            mNotifyText.setTag(triggerQuota);
        }
    }

    /**
     * Rebuilds the parameter rows for the given condition.
     *
     * Releases previous rows, creates a new {@link AlertConditionValueItem} per
     * parameter and adds its view to the value container.
     *
     * @param condition selected condition (may be {@code null}, which clears all rows)
     */
    private void buildValueViews(AlertCondition condition) {
        // Rows are released before the list is cleared so the old items can drop their listeners
        // and references.
        mSettingValueContainer.removeAllViews();
        // Release all existing rows
        for (AlertConditionValueItem item : mSettingViewItemList) {
            item.release();
        }
        mSettingViewItemList.clear();
        if (condition == null || condition.ParamCnt == 0) {
            mSettingValueContainer.setVisibility(GONE);
            return;
        }
        for (int i = 0; i < condition.ParamCnt; ++i) {
            AlertCondition.AlertParam param = condition.getParam(i);
            // A null param skips its row, which makes the row count differ from ParamCnt and stops
            // quote refreshes in updateSettingsForCondition.
            if (param == null) continue;
            AlertConditionValueItem settingViewItem = new AlertConditionValueItem();
            settingViewItem.setOnClickListener(this);
            settingViewItem.setValueChangedListener(this);
            // Share the quote field values
            settingViewItem.setFieldMap(mQuoteSymbolId, mFieldMap);
            // Bind the parameter definition
            settingViewItem.bind(getContext(), condition, i, mST.getVersionCode(), mSST, mSymbolID);
            if (settingViewItem.getView() != null) {
                mSettingValueContainer.addView(settingViewItem.getView(),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Rows without a view are still kept, so the row list stays aligned with the param
            // indexes the other methods use.
            mSettingViewItemList.add(settingViewItem);
        }

        if (0 == mSettingValueContainer.getChildCount()) mSettingValueContainer.setVisibility(GONE);
        else mSettingValueContainer.setVisibility(VISIBLE);
    }

    /**
     * Called when a quote arrives.
     *
     *   1. Copies the values of all mapped fields from the quote into mFieldMap.
     *   2. When every field has a value, notifies the listener.
     *   3. Refreshes the parameter rows of the current condition.
     *
     * @param quoteSymbolId symbol ID of the quote
     * @param quoteTable    quote data, may be {@code null}
     */
    public void onQuoteUpdated(String quoteSymbolId, QuoteTable quoteTable) {
        mQuoteSymbolId = quoteSymbolId;
        if (quoteTable != null) {
            boolean allFieldExists = true;
            // Keys are the field IDs collected in setupAllConditionFieldMap, so only fields
            // referenced by some usable condition are read from the quote.
            for (int i = 0; i < mFieldMap.size(); ++i) {
                int field = mFieldMap.keyAt(i);
                String value = quoteTable.getFieldById(field).value;
                // Only real values overwrite the map; "-" or an empty value leaves the previous
                // entry, including the initial "-" placeholder, and marks the set as incomplete.
                if (!value.equals("-") && !value.equals("")) mFieldMap.put(field, value);
                else allFieldExists = false;
            }
            // The listener hears onMessage only once every mapped field carries a value from this
            // quote; an empty field map also counts as complete.
            if (allFieldExists) {
                if (mAlertConditionSettingViewListener != null) {
                    mAlertConditionSettingViewListener.onMessage(quoteSymbolId);
                }
            }
        }
        String condID = (String) mConditionText.getTag();
        updateSettingsForCondition(mIAlertConditionSvc.getCondition(condID));
    }

    /**
     * Refreshes the parameter rows with the current quote field values.
     *
     * Nothing is updated when the last quote belongs to another symbol or when the
     * number of rows does not match the condition.
     *
     * @param condition condition whose params may reference quote fields
     */
    public void updateSettingsForCondition(AlertCondition condition) {
        if (condition == null) return;
        // Ignore quotes of another symbol
        if (mQuoteSymbolId != null && !mQuoteSymbolId.equals(mSymbolID)) return;
        // Ignore when the rows belong to a different condition
        if (mSettingViewItemList != null && mSettingViewItemList.size() != condition.ParamCnt) return;
        for (int i = 0; i < condition.ParamCnt; ++i) {
            AlertCondition.AlertParam param = condition.getParam(i);
            if (param == null) continue;
            AlertConditionValueItem settingViewItem = mSettingViewItemList.get(i);
            settingViewItem.setFieldMap(mQuoteSymbolId, mFieldMap);
            settingViewItem.refreshValueView();
        }
    }

    private void updateNotifyVisibility(AlertCondition condition) {
        if (condition != null && condition.getType() == ConditionCategory.NEWS) {
            mNotifyContainer.setVisibility(GONE);
            return;
        }
        mNotifyContainer.setVisibility(VISIBLE);
        // The trigger dropdown is only enabled when there is more than one trigger
        boolean enabled = false;
        if (condition != null) {
            if (condition.Trigger_Quotas != null && condition.Trigger_Quotas.length > 1) {
                enabled = true;
            }
        }
        // The trigger dropdown opens only when the condition offers more than one trigger.
        mNotifyPane.setEnabled(enabled);
        mNotifyDownIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void buildOptionViews(AlertCondition condition) {
        mOptionItemContainer.removeAllViews();
        if (condition == null) return;
        // News conditions have no option items
        if (condition.getType() == ConditionCategory.NEWS) {
            // The old option rows are dropped from the list without detaching their listeners.
            mOptionViewItemList.clear();
            mOptionItemContainer.setVisibility(GONE);
            return;
        }
        mOptionItemContainer.setVisibility(VISIBLE);
        if (DjHelper.isNullOrEmpty(condition.ExtID) || DjHelper.isNullOrEmpty(condition.ExtName) ||
                DjHelper.isNullOrEmpty(condition.ExtType) || DjHelper.isNullOrEmpty(condition.ExtVal)) {
            mOptionViewItemList.clear();
            return;
        }
        String[] extIDs = condition.ExtID.split("\\,");
        String[] extNames = condition.ExtName.split("\\,");
        String[] extTypes = condition.ExtType.split("\\,");
        String[] extVals = condition.ExtVal.split("\\,");
        for (AlertConditionOptionItem optionViewItem : mOptionViewItemList) {
            optionViewItem.setConditionOptionListener(null);
        }
        // Release options
        mOptionViewItemList.clear();
        // Create one option row per ExtID
        for (int i = 0; i < extIDs.length; ++i) {
            String ID = extIDs[i];
            // A definition with fewer names, types or values than IDs stops building at the first
            // missing entry, keeping the rows built so far.
            if ((i >= extNames.length) || (i >= extTypes.length) || (i >= extVals.length)) return;
            if (DjHelper.isNullOrEmpty(ID) || DjHelper.isNullOrEmpty(extNames[i]) ||
                    DjHelper.isNullOrEmpty(extTypes[i]) || DjHelper.isNullOrEmpty(extVals[i])) return;
            String defaultValue = extVals[i];
            // An OrderVol default of "0" is shown as an empty field.
            if (ID.equalsIgnoreCase("OrderVol") && "0".equalsIgnoreCase(defaultValue)) {
                defaultValue = "";
            }
            AlertConditionOptionItem optionItem = new AlertConditionOptionItem(ID, extNames[i], extTypes[i], defaultValue);
            optionItem.setConditionOptionListener(this);
            optionItem.createView(getContext());
            if (optionItem.getView() != null) {
                mOptionViewItemList.add(optionItem);
                mOptionItemContainer.addView(optionItem.getView(), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Whether the current settings form a complete subscription.
     */
    private boolean canSubmit() {
        // Assembles a full candidate subscription on each call, so OK is enabled exactly when
        // getAlertUserSubscribe would succeed.
        return getAlertUserSubscribe() != null;
    }

    /**
     * Returns the title of the selection dialog for the given field.
     *
     * @param v the TextView whose description is needed
     * @return  display label string, or empty string if unrecognized
     */
    private String getViewDescription(TextView v) {
        if (v.getId() == R.id.alert_condition_setting_type_tv) {
            return getContext().getResources().getString(R.string.alert_condition_type_desc);
        } else if (v.getId() == R.id.alert_condition_setting_condition_tv) {
            return getContext().getResources().getString(R.string.alert_condition_condition_desc);
        } else if (v.getId() == R.id.alert_condition_setting_value_choice ||
                v.getId() == R.id.alert_condition_setting_value_input) {
            AlertConditionValueItem item = findSettingItem(v);
            if (item != null) return item.getParam().getParamTitle();
        } else if (v.getId() == R.id.alert_condition_setting_notify_tv) {
            return mNotifyTitle.getText().toString();
        }
        return "";
    }

    /**
     * Resolves the display name of a condition, preferring CondNameV2 over CondName.
     *
     * @param condition the condition to describe (must not be {@code null})
     * @return name string, never {@code null}
     */
    private String getConditionName(AlertCondition condition) {
        String condName;
        if (DjHelper.isNullOrEmpty(condition.CondNameV2)) condName = condition.CondName;
        else condName = condition.CondNameV2;
        // Falls back to CondName only when CondNameV2 is null or empty; a null result becomes an
        // empty string.
        if (condName == null) return "";
        if (condition.ParamCnt == 0) return condName;
        return condName;
    }

    /**
     * Splits the row between two views so that the first takes {@code itemCount} of four parts.
     * @param id first view.
     * @param li second view, taking the remaining parts.
     * @param itemCount number of parts for the first view
     */
    private void setPairWeights(View id, View li, int itemCount) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) id.getLayoutParams();
        layoutParams.width = 0;
        // The first view gets itemCount × 0.75 and the second (4 − itemCount) × 0.75, so the two
        // always sum to 3.0; for example 3 tabs give weights 2.25 and 0.75. With more than four
        // categories the second weight goes negative.
        layoutParams.weight = (float) (itemCount * 0.75);
        id.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) li.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = (float) ((4 - itemCount) * 0.75);
        li.setLayoutParams(layoutParams);
    }

    @Override 
    public View getView() {
        return this;
    }
}

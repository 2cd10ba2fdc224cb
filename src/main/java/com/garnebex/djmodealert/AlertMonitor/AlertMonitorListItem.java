/*
 * Renders one alert subscription as a row in an Android list of monitored alerts, switching
 * between a normal pane with an enable toggle and a delete-mode pane with a selection icon. A
 * caller builds the row with create, which inflates the layout and caches the child views, then
 * sets the data manager, callback and delete mode before calling bind for each subscription. bind
 * fills in the symbol name, condition type, parameter-filled description, update time and trigger
 * quota. It also wires click listeners that either report back through ItemCallback or flip the
 * enabled state through the data manager's alert controller. Toast text is accumulated during bind
 * and shown when the user toggles the alert.
 */
package com.garnebex.djmodealert.AlertMonitor;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.AlertUtil;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.ScrollSwipeTouchListener;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodealert.R;

import java.util.HashMap;

/**
 * The inflated layout is attached directly to this view, so an instance built with the constructor
 * alone has every view field null; use create.
 */
public class AlertMonitorListItem extends RelativeLayout {

    private ViewGroup mViewGroup_Item;
    private ShadowTextView mShadowTextView_SymbolName;
    private TextView mTextView_Type;
    private ShadowTextView mTextViewTimesDate;
    private ShadowTextView mTextViewTimesDaily;

    private LinearLayout mLinearLayout_TimesContainer;
    private ShadowTextView mTextView_Times;

    private ShadowTextView mTextView_Des;
    private ShadowTextView mTextView_DeleteStateDes;
    private ShadowTextView mTextView_UpdateTime;
    private ViewGroup mViewGroup_DeleteStatePane;
    private ViewGroup mViewGroup_DefaultStatePane;

    private ImageView mImageView_Delete;
    private ImageView mImageView_Active;

    private ItemCallback mAlertMonitorListViewItemCallback;
    private Cond mAlertUserSubscribe;
    private AlertCondition mAlertCondition;
    /**
     * Local copy of the enabled state shown by the active icon; bind derives it from ActType and
     * toggleActive flips it before pushing it to the alert controller.
     */
    private boolean mActive;
    /**
     * Selection state used in delete mode; it is cleared whenever delete mode is switched off.
     */
    private boolean mDeleteSelect = false;
    private boolean mShowDeleteState = false;
    private TradeSymbolInfo mSuperSymbolInfo;
    private DataManager mISymbolSvc;

    /**
     * onItemClick fires for a tap on the normal pane. onDeleteSelect carries the subscription ID,
     * whether the row is now selected, and whether deletion should happen at once: true from the
     * swipe-revealed delete view, false from the selection toggle.
     */
    public interface ItemCallback {

        void onItemClick(Cond userSubscribe, TradeSymbolInfo superSymbol);

        void onDeleteSelect(String subID, boolean delete, boolean deleteImmediately);
    }

    /**
     * Placeholder in CondDesV2 that is replaced by the trigger name matching the subscription's
     * TriggerQuota.
     */
    private static final String KILA_TRIGGER_NAMES = "[TriggerNames]";

    private String EMPTY_DESCRIPTION = "-";

    /**
     * Quota text shown for EVENT and NEWS conditions in place of the subscription's own
     * TriggerQuota.
     */
    private String EVENT_CONDITION_TRIGGER_QUOTA = "1";

    private Context mContext;
    /**
     * Built up during bind, first from the symbol name and then from the condition text that
     * buildDescription appends, and used as the action text of the toasts in toggleActive.
     */
    private String mToastMessage = "";

    public AlertMonitorListItem(Context context) {
        super(context);
        mContext = context;
    }

    public static AlertMonitorListItem create(Context context) {
        AlertMonitorListItem alertListItem = new AlertMonitorListItem(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this item as the root adds the layout's views as its children, which is
        // why findViews can only run afterwards.
        inflater.inflate(R.layout.layout_alert_monitor_list_item, alertListItem);
        alertListItem.findViews();
        return alertListItem;
    }

    public void setISymbolSvc(DataManager symbolSvc) {
        mISymbolSvc = symbolSvc;
    }

    public void setAlertMonitorListViewItemCallback(ItemCallback callback) {
        mAlertMonitorListViewItemCallback = callback;
    }

    public void setDeleteSelect(boolean b) {
        mDeleteSelect = b;
    }

    /**
     * Must be called before bind, because bind reads this flag to choose the pane and listeners;
     * turning delete mode off also drops any selection.
     */
    public void setShowDeleteState(boolean b) {
        mShowDeleteState = b;

        if (!mShowDeleteState) {
            mDeleteSelect = false;
        }
    }

    private void findViews() {
        mViewGroup_Item = (ViewGroup) findViewById(R.id.id_alert_monitor_list_item);
        mViewGroup_DeleteStatePane = (ViewGroup) findViewById(R.id
                .id_alert_monitor_list_item_delete_state_pane);
        mImageView_Delete = (ImageView) findViewById(R.id
                .id_alert_monitor_list_item_delete_state_btn_delete);
        mTextView_DeleteStateDes = (ShadowTextView) findViewById(R.id
                .id_alert_monitor_list_item_delete_state_des);
        mViewGroup_DefaultStatePane = (ViewGroup) findViewById(R.id
                .id_alert_monitor_list_item_default_state_pane);
        mTextView_Type = findViewById(R.id.id_alert_monitor_list_item_type);
        mTextViewTimesDate = findViewById(R.id.id_alert_monitor_list_item_times_date);
        mTextViewTimesDaily = findViewById(R.id.id_alert_monitor_list_item_times_daily);
        mTextView_Times = (ShadowTextView) findViewById(R.id.id_alert_monitor_list_item_times);
        mShadowTextView_SymbolName = (ShadowTextView) findViewById(R.id
                .id_alert_monitor_list_item_symbol_name);
        mTextView_Des = findViewById(R.id.id_alert_monitor_list_item_des);
        mTextView_UpdateTime = findViewById(R.id.id_alert_monitor_list_item_update_time);
        mImageView_Active = findViewById(R.id.id_alert_monitor_list_item_btn_active);
    }

    /**
     * Clears the texts to placeholders and shows the inactive icon; update time, pane visibility,
     * quota text and listeners are left as they were.
     */
    public void resetView() {
        mTextView_Type.setText("");
        mTextView_Times.setText("");
        mShadowTextView_SymbolName.setText(EMPTY_DESCRIPTION);
        mTextView_Des.setText(EMPTY_DESCRIPTION);
        mTextView_DeleteStateDes.setText(EMPTY_DESCRIPTION);
        mActive = false;
        updateActiveIcon();
    }

    /**
     * userSubscribe must be non-null, because SymID is split before any null check. The symbol
     * name falls back in order: the part of SymID before the first dot, for example "2330" from
     * "2330.TW", then the name from superSymbolInfo, then the name found in
     * symbolInfoForMobileMap.
     */
    public void bind(Cond userSubscribe, AlertCondition condition, TradeSymbolInfo superSymbolInfo,
                     HashMap<String, String> symbolInfoForMobileMap) {
        mAlertUserSubscribe = userSubscribe;
        mAlertCondition = condition;
        mSuperSymbolInfo = superSymbolInfo;
        mToastMessage = "";

        // 商品資訊
        mShadowTextView_SymbolName.setText(mAlertUserSubscribe.SymID.split("\\.")[0]);
        String ID = mAlertUserSubscribe.SymID.split("\\.")[0];

        if (mSuperSymbolInfo != null) {
            mShadowTextView_SymbolName.setText(mSuperSymbolInfo.getSymbolName());
            mToastMessage = mSuperSymbolInfo.getSymbolName();
            String.format(mContext.getString(
                    R.string.alert_condition_setting_symbol_name_text), mSuperSymbolInfo.getSymbolName(),
                    mSuperSymbolInfo.getSymbolId());
        } else if (symbolInfoForMobileMap != null) {
            // The map is looked up with the full SymID, including any dotted suffix, unlike the
            // text shown above.
            String name = symbolInfoForMobileMap.get(mAlertUserSubscribe.SymID);
            if (name != null) {
                mShadowTextView_SymbolName.setText(name);
                mToastMessage = name;
                String
                        .format(mContext.getString(R.string
                                .alert_condition_setting_symbol_name_text), name,
                                mAlertUserSubscribe.SymID);
            }
        }

        // 提醒條件類型
        mTextView_Type.setText("");
        // 條件說明
        mTextView_Des.setText(EMPTY_DESCRIPTION);
        mTextView_DeleteStateDes.setText(EMPTY_DESCRIPTION);

        // Type and description stay at their empty placeholders when no condition is known; the
        // same description text fills both panes.
        if (mAlertCondition != null) {
            mTextView_Type.setText(mAlertCondition.TypeName);
            // 提出條件說明
            String description = buildDescription(userSubscribe, mAlertCondition);
            mTextView_Des.setText(description);
            mTextView_DeleteStateDes.setText(description);
        }


        //區分刪除與一般顯示
        if (mShowDeleteState) {
            setDeleteStatePane(true);

            mImageView_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDeleteSelect();
                }
            });

            // Turns off clicks on the item container while in delete mode, so only the delete icon
            // reacts.
            mViewGroup_Item.setClickable(false);
        } else {
            setDeleteStatePane(false);

            // 啟用或停用
            if (mAlertUserSubscribe != null) {
                // A missing ActType counts as enabled, as do the ENABLE and DISABLE_MAX_NOTIFY
                // names; any other value counts as disabled.
                if (mAlertUserSubscribe.ActType == null) {
                    mActive = true;
                } else {
                    if (mAlertUserSubscribe.ActType.equals(ActionType.ENABLE.getName())
                            || mAlertUserSubscribe.ActType.equals(ActionType.DISABLE_MAX_NOTIFY
                            .getName())) {
                        mActive = true;
                    } else {
                        mActive = false;
                    }
                }

                if (mAlertUserSubscribe.UpdateTime == null) {
                    mTextView_UpdateTime.setVisibility(View.GONE);
                } else {
                    String updateTime = AlertUtil.formatDate(
                            mAlertUserSubscribe.getUpdateDate());
                    mTextView_UpdateTime.setText(updateTime);
                    mTextView_UpdateTime.setVisibility(View.VISIBLE);
                }
            }
            // Runs after mActive is derived so the icon matches it; in delete mode the icon is not
            // refreshed here.
            updateActiveIcon();

            mImageView_Active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActive();
                }
            });
        }

        // Always passes false, so bind installs only the plain click listener on the default pane,
        // and the swipe branch of setupItemListeners is not used from here.
        setupItemListeners(false);

        // Without a condition, the quota text and the daily label keep whatever an earlier bind
        // left in them.
        if (mAlertCondition == null) {
            return;
        }
        // Event and news alerts show a fixed quota of one and hide the daily label; other
        // categories show the subscription's quota with the label visible.
        if (mAlertCondition.getType() == ConditionCategory.EVENT
                || mAlertCondition.getType() == ConditionCategory.NEWS) {
            mTextViewTimesDaily.setVisibility(View.INVISIBLE);
            mTextView_Times.setText(EVENT_CONDITION_TRIGGER_QUOTA);
        } else {
            mTextViewTimesDaily.setVisibility(View.VISIBLE);
            mTextView_Times.setText(mAlertUserSubscribe.TriggerQuota);
        }

    }

    /**
     * With false, a click on the default pane reports the subscription and symbol through the
     * callback. With true, the pane gets a swipe listener that slides it left to reveal a delete
     * view whose click asks for immediate deletion, plus tap handling through a gesture detector.
     */
    private void setupItemListeners(boolean deleteState) {
        if (!deleteState) {
            mViewGroup_DefaultStatePane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlertMonitorListViewItemCallback != null) {
                        mAlertMonitorListViewItemCallback.onItemClick(mAlertUserSubscribe,
                                mSuperSymbolInfo);
                    }
                }
            });
        } else {
            final View delActionView = findViewById(R.id.id_alert_monitor_list_item_right_delete_view);

            /* 初始狀態、刪除鈕不顯示 */
            if (mViewGroup_DefaultStatePane.getTranslationX() < 0) {
                mViewGroup_DefaultStatePane.setTranslationX(0);
                delActionView.setVisibility(View.GONE);
            }

            delActionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertMonitorListViewItemCallback != null) {
                        mAlertMonitorListViewItemCallback.onDeleteSelect(mAlertUserSubscribe.SubID,
                                true, true);
                    }
                }
            });

            mViewGroup_DefaultStatePane.setTag(delActionView);

            final ScrollSwipeTouchListener onSwipeTouchListener = new ScrollSwipeTouchListener(
                    getContext()) {

                @Override
                public void revealDeleteView() {
                    // Slides the main view left by the dimen_size_60sp size in pixels to uncover
                    // the delete view; mMainView and mDelView are fields of
                    // ScrollSwipeTouchListener.
                    mMainView.setTranslationX(-1 * AlertMonitorListItem.this.mContext.getResources()
                            .getDimensionPixelOffset(ResourceIds.DimenIds.dimen_size_60sp));
                    mDelView.setVisibility(View.VISIBLE);
                }
            };

            // Only single taps are detected: onSingleTapUp returning true makes onTouchEvent
            // report true for the event that ends a tap.
            final GestureDetector gestureDetector = new GestureDetector(mContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }
                    });
            // Without a callback, no touch listener is installed, so the pane neither swipes nor
            // reports taps.
            if (mAlertMonitorListViewItemCallback != null) {
                mViewGroup_DefaultStatePane.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // A tap on a slid-open pane closes it instead of opening the item. Every
                        // event, tap or not, is then passed on to the swipe listener, whose result
                        // decides whether the touch is consumed.
                        if (gestureDetector.onTouchEvent(motionEvent)) {
                            if (mViewGroup_DefaultStatePane.getTranslationX() < 0) {
                                mViewGroup_DefaultStatePane.setTranslationX(0);
                                delActionView.setVisibility(View.GONE);
                            } else {
                                mAlertMonitorListViewItemCallback.onItemClick(
                                        mAlertUserSubscribe, mSuperSymbolInfo);
                            }
                        }
                        return onSwipeTouchListener.onTouch(mViewGroup_DefaultStatePane,
                                motionEvent);
                    }
                });
            }

        }
    }

    /**
     * Shows exactly one of the two panes and hides the other.
     */
    private void setDeleteStatePane(boolean isDeleteState) {
        if (isDeleteState) {
            mViewGroup_DeleteStatePane.setVisibility(View.VISIBLE);
            mViewGroup_DefaultStatePane.setVisibility(View.GONE);
        } else {
            mViewGroup_DeleteStatePane.setVisibility(View.GONE);
            mViewGroup_DefaultStatePane.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the state, shows a toast naming the new state with mToastMessage as its action text,
     * refreshes the icon, then sends SubID and the new state to the alert controller.
     * setISymbolSvc must have been called first.
     */
    private void toggleActive() {
        if (mActive) {
            ToastHelper.showWithAction(mContext,
                    mContext.getString(R.string.alert_condition_alert_inactive), mToastMessage);
            mActive = false;
        } else {
            ToastHelper.showWithAction(mContext,
                    mContext.getString(R.string.alert_condition_alert_active), mToastMessage);
            mActive = true;
        }
        updateActiveIcon();

        mISymbolSvc.getAlertController().setAlertEnabled(mAlertUserSubscribe.SubID, mActive);
    }

    private void updateActiveIcon() {
        if (mActive) {
            mImageView_Active.setImageResource(R.drawable.selector_28_f_18);
        } else {
            mImageView_Active.setImageResource(R.drawable.selector_28_f_17);
        }
    }

    /**
     * Flips the selection and reports it with deleteImmediately false, so the caller can collect
     * several rows before deleting.
     */
    private void toggleDeleteSelect() {
        if (mDeleteSelect) {
            mDeleteSelect = false;
        } else {
            mDeleteSelect = true;
        }

        if (mAlertMonitorListViewItemCallback != null) {
            mAlertMonitorListViewItemCallback.onDeleteSelect(mAlertUserSubscribe.SubID,
                    mDeleteSelect, false);
        }
    }

    /**
     * Prefers CondDesV2 when both it and a trigger name for TriggerQuota exist. For example,
     * "Price above [Param1_Val], [TriggerNames]" with the trigger name "once a day" becomes "Price
     * above [Param1_Val], once a day" plus the notify string. This path returns early, so
     * parameter placeholders stay in the text, and Des rather than the returned text is appended
     * to mToastMessage. Otherwise Des is used and its placeholders are filled below.
     */
    private String buildDescription(Cond userSubscribe, AlertCondition condition) {
        //要將參數值代入說明文字裡。
        String description = "";
        if (condition.CondDesV2 != null) {
            description = condition.CondDesV2;
            if (userSubscribe.TriggerQuota != null) {
                String triggerQuotaName = condition.getTriggerName(userSubscribe.TriggerQuota);
                if (triggerQuotaName != null) {
                    description = description
                            .replace(KILA_TRIGGER_NAMES, triggerQuotaName)
                            + mContext
                            .getString(R.string.alert_condition_setting_condition_notify);
                    mToastMessage += condition.Des;
                    return description;
                } else {
                    description = condition.Des;
                }
            } else {
                description = condition.Des;
            }
        } else {
            description = condition.Des;
        }

        if (description != null) {
            String[] fids = userSubscribe.getParamFids();
            String[] vals = userSubscribe.getParamVals();

            // Names are filled only for parameters that have a Param_Vals list, and the entry at
            // index i of fids, or of vals when fids is null, picks the name. With ParamCnt 2 and
            // fids {"A","B"}, [Param1_Name] becomes getParamName("A") and [Param2_Name] becomes
            // getParamName("B"). The arrays must have at least ParamCnt entries; with neither
            // array, the name placeholder is replaced by empty text.
            for (int i = 0; i < condition.ParamCnt; i++) {
                AlertCondition.AlertParam param = condition.getParam(i);
                if (param.Param_Vals != null) {
                    String target;
                    String name;
                    if (fids != null) {
                        target = fids[i];
                        name = param.getParamName(target);
                    } else if (vals != null) {
                        target = vals[i];
                        name = param.getParamName(target);
                    } else {
                        name = "";
                    }
                    description = description.replace("[Param" + (i + 1) + "_Name]",
                            name);
                }
            }

            // Values are substituted for every entry in vals, whatever ParamCnt is; with vals
            // {"100","5"}, [Param1_Val] becomes 100 and [Param2_Val] becomes 5.
            if (vals != null) {
                for (int x = 0; x < vals.length; x++) {
                    description = description
                            .replace("[Param" + (x + 1) + "_Val]", vals[x]);
                }
            }
            mToastMessage += description;
            return description;
        }

        // A null Des on this path gives empty text and leaves mToastMessage unchanged.
        return "";
    }
}

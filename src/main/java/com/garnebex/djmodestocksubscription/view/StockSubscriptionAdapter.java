/*
 * Renders the stock subscription list as an expandable list: each group is one item of the
 * SubscriptionPresenter given to setDataEntry, and its children are that item's condition rows
 * followed by one extra detail row. Group and child views are recycled, with their holders kept in
 * view tags. Each holder receives its positions before binding, and its click and toggle listeners
 * read those positions later to find the item or to subscribe and unsubscribe through the
 * presenter. Date strings are compared against the presenter's current date to choose the
 * subscribe button state, the alert icon and the timeline style. Quote updates come through
 * postFieldsUpdate, which posts a runnable to the handler from createUiThreadHandler; that
 * runnable updates the item's market value and refreshes the list. The presenter must be set
 * before views are requested, because the view methods use it without a null check.
 */
package com.garnebex.djmodestocksubscription.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.dalnoro.R;
import com.garnebex.djmodestocksubscription.model.StockSubscriptionInfo;
import com.garnebex.djmodestocksubscription.model.SubscriptionPresenter;

import dj.util.DateUtil;
import dj.util.Triple;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Group positions index the presenter's items and child positions index that item's conditions.
 * The position one past the last condition is reserved for the detail row. With no presenter set,
 * both counts are zero, so the list requests no views.
 */
public class StockSubscriptionAdapter extends BaseExpandableListAdapter {

    private static final Logger logger = LoggerFactory.getLogger(StockSubscriptionAdapter.class);

    private Context mContext;

    /**
     * Keys for the holders stored with View.setTag(int, Object), which requires a resource id as
     * key; that is why ids from R.id are used instead of plain constants.
     */
    private final int GROUP_LAYOUT_KEY = R.id.id_stock_subscription_group_layout;
    private final int CHILD_LAYOUT_KEY = R.id.id_stock_subscription_child_layout;

    /**
     * Theme singleton captured when the adapter is created; the constructor reads the child row
     * colors from it.
     */
    private ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Both halves of this pair serve as child row backgrounds: even child positions get foreground
     * and odd ones get background.
     */
    private ColorPair mChildRowColorPair;

    /**
     * Supplies every value shown. The count methods treat null as empty, but the view and binding
     * code expects it to be set.
     */
    private SubscriptionPresenter mDataEntry;
    /**
     * Receives symbol taps and subscribe taps from group rows; while null, those taps are ignored.
     */
    private JumpCallback mJumpCallback;

    /**
     * Most recent runnable built by postFieldsUpdate; each call replaces it with a new instance.
     */
    private NotifyUpdateRunnable mNotifyUpdateRunnable;
    /**
     * Null until createUiThreadHandler runs and again after releaseUiThreadHandler. While it is
     * null, updates are still built but never posted.
     */
    private MessageHandler mUiThreadHandler;
    private ModeHost mModeHost;

    /**
     * Stores only the context and the row colors. The presenter, callback and handler are supplied
     * afterwards through the setters.
     */
    public StockSubscriptionAdapter(Context context) {
        mContext = context;

        mChildRowColorPair = mUITheme.getUiColor(R.color.color_QUO_Row);
    }

    public void setModeHost(ModeHost modeHost) {
        mModeHost = modeHost;
    }

    public void setDataEntry(SubscriptionPresenter dataEntry) {
        mDataEntry = dataEntry;
    }

    public void setJumpCallback(JumpCallback callback) {
        mJumpCallback = callback;
    }

    /**
     * Drops only this adapter's reference to the last runnable. A runnable already handed to
     * mUiThreadHandler is not removed here, and the next postFieldsUpdate sets the field again.
     */
    public void cancelNotifyUpdate() {
        mNotifyUpdateRunnable = null;
    }

    /**
     * Must run before postFieldsUpdate for quote updates to reach the list.
     */
    public void createUiThreadHandler() {
        mUiThreadHandler = new MessageHandler();
    }

    /**
     * Clears the handler and forgets it, so updates that arrive afterwards are dropped until
     * createUiThreadHandler runs again. A second call does nothing because of the null check.
     */
    public void releaseUiThreadHandler() throws Exception {
        if (mUiThreadHandler != null) {
            mUiThreadHandler.clearHandler();
            mUiThreadHandler = null;
        }
    }

    /**
     * Ignores calls with a null or empty symbol or with null fields. When the symbol is found, the
     * runnable reads fields[0], so a non-empty array is expected. Each call posts its own
     * runnable, so several quick updates each refresh the list once.
     */
    public void postFieldsUpdate(String symbolID, Field[] fields) {
        if (!DjHelper.isNullOrEmpty(symbolID) && fields != null) {
            mNotifyUpdateRunnable = new NotifyUpdateRunnable();
            mNotifyUpdateRunnable.setSymbolFields(symbolID, fields);
            if (mUiThreadHandler != null) {
                mUiThreadHandler.post(mNotifyUpdateRunnable);
            }
        }
    }

    /**
     * Carries one symbol's fields to the handler's thread. It reads mDataEntry and mContext from
     * the enclosing adapter when it runs, not when it is posted.
     */
    private class NotifyUpdateRunnable implements Runnable {
        private String mSymbolID;
        private Field[] mFields;

        public NotifyUpdateRunnable() {
        }

        public void setSymbolFields(final String symbolID, final Field[] fields) {
            mSymbolID = symbolID;
            mFields = fields;
        }

        @Override
        public void run() {
            logger.debug("notifyDataSetChanged");
            // Without a presenter nothing is refreshed. An unknown symbol still falls through to
            // notifyDataSetChanged, so the list is redrawn anyway.
            if (mDataEntry == null) return;
            StockSubscriptionInfo stockInfo = mDataEntry.findItem(mSymbolID);
            if (stockInfo != null) {
                // Only the first field is passed on, as the item's new market value.
                stockInfo.updateMarketValue(mContext, mFields[0].value);
            }
            // notify
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mDataEntry != null ? mDataEntry.getItemCount() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // One more than the condition count, to make room for the detail row. For example, three
        // conditions give four children: positions 0 to 2 are conditions and 3 is the detail row.
        return mDataEntry != null ? mDataEntry.getConditionCount(i) + 1 : 0;
    }

    @Override
    public Object getGroup(int groupPos) {
        // Returns the group's column map, which the symbol click handler casts back to a Map.
        return mDataEntry != null ? mDataEntry.getColumns(groupPos) : null;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Returns a single condition triple; the child views bind from the whole condition list
        // instead.
        return mDataEntry != null ? mDataEntry.getConditionTriple(groupPos, childPos) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position doubles as the group id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Combines group and child position into one id through getCombinedChildId, so child ids,
        // like group ids, follow positions rather than items.
        return getCombinedChildId(groupPos, childPos);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        View convertedView;
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout
            // parameters. The holder is built once per inflated view and then reused with it.
            convertedView = LayoutInflater.from(mContext).inflate(R.layout.layout_stock_subscription_groupview, parent, false);
            holder = new GroupViewHolder(parent, convertedView);
            convertedView.setTag(GROUP_LAYOUT_KEY, holder);
        } else {
            convertedView = convertView;
            // A recycled view must have come from this method, because its holder is looked up by
            // GROUP_LAYOUT_KEY.
            holder = (GroupViewHolder) convertView.getTag(GROUP_LAYOUT_KEY);
        }

        // The position is set first because the symbol click listener reads it when tapped, long
        // after this bind has finished.
        holder.setPos(groupPos);
        holder.updateExpandState(isExpanded, convertedView);
        holder.updateAlertIcon(groupPos);
        // Same map that getGroup returns; bindGroup reads a fixed set of keys from it.
        holder.bindGroup(mDataEntry.getColumns(groupPos));
        return convertedView;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        View convertedView;
        ChildViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, unlike the group row.
            convertedView = LayoutInflater.from(mContext).inflate(R.layout.layout_stock_subscription_childview, null);
            holder = new ChildViewHolder(parent, convertedView);
            convertedView.setTag(CHILD_LAYOUT_KEY, holder);
        } else {
            convertedView = convertView;
            holder = (ChildViewHolder) convertView.getTag(CHILD_LAYOUT_KEY);
        }

        // Stripes rows by child position: 0, 2 and 4 take the pair's foreground, and 1, 3 and 5
        // take its background. The detail row is striped the same way.
        convertedView.setBackgroundColor(childPos % 2 == 0 ? mChildRowColorPair.foreground : mChildRowColorPair.background);

        // Both positions are set before bind, which picks the row kind from mChildPos. The toggle
        // listener reads them later to subscribe or unsubscribe.
        holder.setGroupPos(groupPos);
        holder.setChildPos(childPos);
        holder.bind(mDataEntry.getConditionTriples(groupPos));

        return convertedView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Children never report themselves selectable; interaction inside a child row goes through
        // its alert toggle.
        return false;
    }

    /**
     * Returns true when DateUtil.compareDate of the presenter's current date (read as yyyy/MM/dd)
     * against the parsed date is negative. A null, empty or dash-containing string returns false
     * without parsing. An empty pattern falls back to yyyyMMdd, and any parse failure is logged
     * and returns false.
     */
    private boolean isDateBefore(String dateString, String datePattern) {
        try {
            if (!DjHelper.isNullOrEmpty(dateString) && !dateString.contains("-")) {
                if (DjHelper.isNullOrEmpty(datePattern)) {
                    datePattern = "yyyyMMdd";
                }
                Date date = DateUtil.parseDate(dateString, datePattern);
                Date currDate = DateUtil.parseDate(mDataEntry.getCurrDate(), "yyyy/MM/dd");
                return DateUtil.compareDate(currDate, date) < 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return false;
    }

    /**
     * Same input handling as isDateBefore but tests for a positive result. A rejected or
     * unparseable string makes both methods return false.
     */
    private boolean isDateAfter(String dateString, String datePattern) {
        try {
            if (!DjHelper.isNullOrEmpty(dateString) && !dateString.contains("-")) {
                if (DjHelper.isNullOrEmpty(datePattern)) {
                    datePattern = "yyyyMMdd";
                }
                Date date = DateUtil.parseDate(dateString, datePattern);
                Date currDate = DateUtil.parseDate(mDataEntry.getCurrDate(), "yyyy/MM/dd");
                return DateUtil.compareDate(currDate, date) > 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return false;
    }

    /**
     * Chooses one of three styles from the sign of the same comparison, with the same input checks
     * as isDateBefore. When those checks reject the string or parsing fails, the three views are
     * left as they were.
     */
    private void applyTimelineStyle(String dateString, String dateFormat, View viewTop, View viewBottom, View timelineIcon) {
        try {
            if (!DjHelper.isNullOrEmpty(dateString) && !dateString.contains("-")) {
                if (DjHelper.isNullOrEmpty(dateFormat)) {
                    dateFormat = "yyyyMMdd";
                }
                Date date = DateUtil.parseDate(dateString, dateFormat);
                Date currDate = DateUtil.parseDate(mDataEntry.getCurrDate(), "yyyy/MM/dd");
                int compareResult = DateUtil.compareDate(currDate, date);
                if (compareResult < 0) {
                    viewTop.setBackgroundResource(R.color.color_default_FF75B7B8);
                    viewBottom.setBackgroundResource(R.color.color_default_FF75B7B8);
                    timelineIcon.setBackgroundResource(R.drawable.icon_d_15);
                } else if (compareResult == 0) {
                    viewTop.setBackgroundResource(R.color.color_default_FF9B9B9B);
                    viewBottom.setBackgroundResource(R.color.color_default_FF75B7B8);
                    timelineIcon.setBackgroundResource(R.drawable.icon_d_16);
                } else {
                    viewTop.setBackgroundResource(R.color.color_default_FF9B9B9B);
                    viewBottom.setBackgroundResource(R.color.color_default_FF9B9B9B);
                    timelineIcon.setBackgroundResource(R.drawable.icon_d_17);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Holds the group row's subviews and its position; the listeners set up in the constructor
     * read mPos when tapped.
     */
    private class GroupViewHolder {
        /** Pos of group view. */
        private int mPos = -1;
        /**
         * The flag for indicating whether this group view is expanded or
         * collapsed
         */
        private boolean mIsExpanded = false;

        private ShadowTextView mSymbolInfoView;
        private ShadowTextView mSubBtnView;
        private ShadowTextView mEndDateView;
        private ShadowTextView mPriceChangeView;
        private ShadowTextView mPriceChangeValueView;
        private ShadowTextView mCanOrderView;
        private ShadowTextView mSubsPriceView;
        private ShadowTextView mTotalSubsAmtView;
        private ShadowTextView mMarketValueView;
        private View mAlertIcon;
        private View mArrowIcon;

        public GroupViewHolder(final ViewGroup parentView, final View groupView) {
            mSymbolInfoView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_symbol_info);
            mSubBtnView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_sub_button);
            mEndDateView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_end_date);
            mPriceChangeView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_price_change);
            mPriceChangeValueView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_price_change_value);
            mCanOrderView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_can_order);
            mSubsPriceView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_subs_price);
            mTotalSubsAmtView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_subs_total_amount);
            mMarketValueView = (ShadowTextView) groupView.findViewById(R.id.id_stock_subscription_group_content_market_value);
            mAlertIcon = groupView.findViewById(R.id.id_stock_subscription_group_content_alert_icon);

            mArrowIcon = groupView.findViewById(R.id.id_stock_subscription_group_expand_view);

            mSymbolInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the group up again by mPos at tap time, so the symbol sent belongs to
                    // the row this recycled view currently shows. The second element of the
                    // STOCK_ID pair is the symbol.
                    String symbolID = ((Pair2<String, String>) ((Map) getGroup(mPos)).get(StockSubscriptionInfo.GroupField.STOCK_ID)).second;
                    if (mJumpCallback != null) {
                        mJumpCallback.onSymbolClick(symbolID);
                    }
                }
            });

            // Outside trade mode the subscribe button gets no listener at all, though bindGroup
            // still sets its text and state.
            if (AppContextHolder.getAppBuildInfo().isTradeMode()) {
                mSubBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is ignored while the button is disabled, meaning outside the
                        // open subscription window. "1005" names the subscription billing page
                        // (BILLING_1005) that the controller opens, not a stock.
                        if (mSubBtnView.isEnabled() && mJumpCallback != null) {
                            mJumpCallback.onSubscribeClick("1005");
                        }
                    }
                });
            }
        }

        public void setPos(final int pos) {
            mPos = pos;
        }

        /**
         * Expanded rows get drawable_28_g_03 and an activated row view; collapsed rows get
         * drawable_28_g_04 and a cleared one. Both branches set the state because the row is
         * recycled.
         */
        public void updateExpandState(final boolean isExpanded, final View groupView) {
            mIsExpanded = isExpanded;
            if (mIsExpanded) {
                mArrowIcon.setBackgroundResource(R.drawable.drawable_28_g_03);
                groupView.setActivated(true);
            } else {
                mArrowIcon.setBackgroundResource(R.drawable.drawable_28_g_04);
                groupView.setActivated(false);
            }
        }

        public void updateAlertIcon(final int groupPos) {
            // update alert icon
            boolean hasAnyAlert = false;
            // The icon shows when at least one condition passes the test below, and the loop stops
            // at the first one that does.
            List<Triple<String, String, String>> conditionList = mDataEntry.getConditionTriples(groupPos);
            if (conditionList != null) {
                for (int i = 0; i < conditionList.size(); i++) {
                    // 檢查日期和設定狀態
                    Triple<String, String, String> condition = conditionList.get(i);
                    // Condition dates are checked here as "yyyy/MM/dd", the same pattern that
                    // ChildViewHolder.bind uses for these dates.
                    String dateString = condition.get3().toString();
                    // A condition counts when three things hold. isDateAfter is false, which is
                    // also the case for empty, dash-containing or unparseable dates. Its first
                    // element is non-empty. The presenter reports it subscribed at this group and
                    // index.
                    if (!isDateAfter(dateString, "yyyy/MM/dd") &&
                        !condition.get1().isEmpty() &&
                        mDataEntry != null && mDataEntry.isSubscribed(groupPos, i)) {

                        hasAnyAlert = true;
                        break;
                    }
                }
            }

            if (hasAnyAlert) {
                mAlertIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row layout does not shift when the icon
                // toggles.
                mAlertIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Expects every key read below to be present with a non-null pair. Start and end dates are
         * parsed with the default yyyyMMdd pattern because null is passed as the pattern.
         */
        public void bindGroup(Map<StockSubscriptionInfo.GroupField, Pair2<String, String>> columns) {
            // see if this group can order
            String stockID = columns.get(StockSubscriptionInfo.GroupField.STOCK_ID).second;
            Pair2<String, String> origStartDate = columns.get(StockSubscriptionInfo.GroupField.ORIG_START_DATE);
            Pair2<String, String> origEndDate = columns.get(StockSubscriptionInfo.GroupField.ORIG_END_DATE);
            // Three button states. Before the start date, the button is disabled but activated and
            // shows the not-yet text. Past the end date, it is disabled, not activated and shows
            // the cannot-order text. Otherwise it is enabled and activated. A row meeting both
            // date tests takes the not-yet state, because beforeBeginDate is checked first.
            boolean beforeBeginDate = isDateBefore(origStartDate.second, null);
            if (isDateAfter(origEndDate.second, null) || beforeBeginDate) {
                mSubBtnView.setEnabled(false);
                if (beforeBeginDate) {
                    mSubBtnView.setActivated(true);
                    mSubBtnView.setText(mContext.getResources().getString(R.string.string_stock_subscription_button_not_yet));
                } else {
                    mSubBtnView.setActivated(false);
                    mSubBtnView.setText(mContext.getResources().getString(R.string.string_stock_subscription_button_cannot_order));
                }
            } else {
                mSubBtnView.setEnabled(true);
                mSubBtnView.setActivated(true);
                mSubBtnView.setText(mContext.getResources().getString(R.string.string_stock_subscription_button_can_order));
            }

            // bind stock symbol name
            mSymbolInfoView.setText(mDataEntry.getDisplayNameWithCode(stockID));

            // bind end date
            Pair2<String, String> endDate = columns.get(StockSubscriptionInfo.GroupField.END_DATE);
            // All label/value fields share one two-argument format: the pair's first element is
            // the label and its second is the value.
            mEndDateView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                    endDate.first, endDate.second));

            // bind price change
            Pair2<String, String> priceChange = columns.get(StockSubscriptionInfo.GroupField.PRICE_CHANGE);
            // Price change splits label and value into two views; only the value view gets the
            // up/down color below.
            mPriceChangeView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label), priceChange.first));
            mPriceChangeValueView.setText(priceChange.second.toString());

            // price change text color
            int color = ViewUtils.getColor(mContext, R.color.color_default_77);
            Pair2<String, String> updownState = columns.get(StockSubscriptionInfo.GroupField.UPDOWN_STATE);
            ThemeManager ui = ThemeManager.getInstance();
            // The color stays color_default_77 unless the state's second element differs from "0".
            // In that case "+" in the first element selects field color 2, "-" selects field color
            // 3, and any other sign keeps the default.
            if (!updownState.second.equals("0")) {
                if (updownState.first.equals("+")) {
                    color = ui.getFieldColor(2).foreground;
                } else if (updownState.first.equals("-")) {
                    color = ui.getFieldColor(3).foreground;
                }
            }

            mPriceChangeValueView.setTextColor(color);
            // The shadow is recolored with the same color while keeping its radius and offsets, so
            // text and shadow match.
            mPriceChangeValueView.setShadowLayer(mPriceChangeValueView.getShadowRadius(),
                    mPriceChangeValueView.getShadowDx(),
                    mPriceChangeValueView.getShadowDy(), color);

            // bind can order amount
            Pair2<String, String> subsAmt = columns.get(StockSubscriptionInfo.GroupField.SUBS_AMT);
            mCanOrderView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                    subsAmt.first, subsAmt.second));

            // bind subscription price
            Pair2<String, String> subsPrice = columns.get(StockSubscriptionInfo.GroupField.SUBS_PRICE);
            mSubsPriceView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                    subsPrice.first, subsPrice.second));

            // bind total subscription amount
            Pair2<String, String> totalSubsAmt = columns.get(StockSubscriptionInfo.GroupField.TOTAL_SUBS_AMT);
            mTotalSubsAmtView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                    totalSubsAmt.first, totalSubsAmt.second));

            // bind market value
            Pair2<String, String> marketValue = columns.get(StockSubscriptionInfo.GroupField.MARKET_VALUE);
            mMarketValueView.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                    marketValue.first, marketValue.second));
        }
    }

    /**
     * Holds one child row, which is either a condition row or the trailing detail row. Both
     * layouts live in the same view, and visibility decides which one shows.
     */
    private class ChildViewHolder {
        /** Pos of group view. */
        private int mGroupPos = -1;
        /** Pos of child view. */
        private int mChildPos = -1;

        private ViewGroup mChildItem;
        private View mTimeLineTop;
        private View mTimeLineBottom;
        private View mTimeLineIcon;
        private ShadowTextView mRowValueView;
        private ShadowTextView mRowTitleView;
        private ToggleButton mAlertToggleButton;
        private ViewGroup mChildBottomView;
        private ShadowTextView mUnderWritingTypeText;
        private ShadowTextView mSuccessRateText;
        private ShadowTextView mLeadBrokerText;
        private ShadowTextView mActualSubsPriceText;
        private ShadowTextView mTempSubsPriceText;

        public ChildViewHolder(final ViewGroup parentView, final View childView) {
            mChildItem = (ViewGroup) childView.findViewById(R.id.id_stock_subscription_child_item);
            mTimeLineTop = childView.findViewById(R.id.id_stock_subscription_child_time_line_top);
            mTimeLineBottom = childView.findViewById(R.id.id_stock_subscription_child_time_line_bottom);
            mTimeLineIcon = childView.findViewById(R.id.id_stock_subscription_child_time_line_icon);
            mRowValueView = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_value);
            mRowTitleView = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_title);
            mAlertToggleButton = (ToggleButton) childView.findViewById(R.id.id_stock_subscription_child_alert_toggle_button);
            mChildBottomView = (ViewGroup) childView.findViewById(R.id.id_stock_subscription_child_bottom_view);
            mUnderWritingTypeText = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_underwriting_type);
            mSuccessRateText = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_success_rate);
            mLeadBrokerText = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_lead_broker);
            mActualSubsPriceText = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_actual_subs_price);
            mTempSubsPriceText = (ShadowTextView) childView.findViewById(R.id.id_stock_subscription_child_temp_subs_price);
        }

        public void setGroupPos(final int groupPos) {
            mGroupPos = groupPos;
        }

        public void setChildPos(final int childPos) {
            mChildPos = childPos;
        }

        public void bind(final List<Triple<String, String, String>> conditions) {
            // The index one past the last condition selects the detail row, which relies on
            // getConditionCount matching this list's size. The detail list needs at least five
            // triples, read in the order of the five views below, each with its label in get2 and
            // its value in get3.
            if (mChildPos == conditions.size()) {
                mChildItem.setVisibility(View.GONE);
                mChildBottomView.setVisibility(View.VISIBLE);
                List<Triple<String, String, String>> details = mDataEntry.getDetailTriples(mGroupPos);
                mUnderWritingTypeText.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                        details.get(0).get2(), details.get(0).get3()));
                mSuccessRateText.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                        details.get(1).get2(), details.get(1).get3()));
                mLeadBrokerText.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                        details.get(2).get2(), details.get(2).get3()));
                mActualSubsPriceText.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                        details.get(3).get2(), details.get(3).get3()));
                mTempSubsPriceText.setText(String.format(mContext.getString(R.string.string_stock_subscription_label_value_pair),
                        details.get(4).get2(), details.get(4).get3()));
            } else {
                mChildItem.setVisibility(View.VISIBLE);
                mChildBottomView.setVisibility(View.GONE);

                // The last condition hides the lower timeline segment but keeps its space. Earlier
                // rows show it so the line continues into the next row.
                if (mChildPos == conditions.size() - 1) {
                    mTimeLineBottom.setVisibility(View.INVISIBLE);
                } else {
                    mTimeLineBottom.setVisibility(View.VISIBLE);
                }

                Triple<String, String, String> condition = conditions.get(mChildPos);
                String dateString = condition.get3().toString();
                // The style comes from the same comparison as isDateAfter, so a row given the
                // positive-result style also has its toggle hidden just below.
                applyTimelineStyle(dateString, "yyyy/MM/dd", mTimeLineTop, mTimeLineBottom, mTimeLineIcon);

                if (isDateAfter(dateString, "yyyy/MM/dd")) {
                    mAlertToggleButton.setVisibility(View.INVISIBLE);
                } else {
                    // Detaching the listener first stops the setChecked calls below, which restore
                    // the state of a recycled toggle, from triggering subscribe or unsubscribe.
                    mAlertToggleButton.setOnCheckedChangeListener(null);

                    // An empty first element means the condition cannot be toggled, so the button
                    // is hidden.
                    if (condition.get1().isEmpty()) {
                        mAlertToggleButton.setVisibility(View.INVISIBLE);
                    } else {
                        mAlertToggleButton.setVisibility(View.VISIBLE);

                        if (mDataEntry != null && mDataEntry.isSubscribed(mGroupPos, mChildPos)) {
                            mAlertToggleButton.setChecked(true);
                        } else {
                            mAlertToggleButton.setChecked(false);
                        }
                    }

                    mAlertToggleButton.setOnCheckedChangeListener(mCheckedChangeListener);
                }
                // The title comes from the middle element, and the value shown is the date string
                // itself.
                mRowTitleView.setText(condition.get2().toString());
                mRowValueView.setText(dateString);

            }
        }

        /**
         * Uses the holder's positions at the moment of the change, so they must match the row
         * bound last. Without a presenter, changes are ignored.
         */
        private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mDataEntry != null) {
                    if (isChecked) {
                        mDataEntry.subscribe(mGroupPos, mChildPos);
                    } else {
                        mDataEntry.unsubscribe(mGroupPos, mChildPos);
                    }
                }
            }
        };
    }

    // jump callback
    public interface JumpCallback {
        /**
         * Receives the second element of the group's STOCK_ID pair.
         */
        void onSymbolClick(String symbolID);
        /**
         * Called only while the subscribe button is enabled. The one call shown passes a fixed
         * string rather than a value from the row.
         */
        void onSubscribeClick(String stockID);
    }
}

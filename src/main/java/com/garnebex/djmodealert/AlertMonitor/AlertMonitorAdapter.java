/*
 * Feeds a ListView with the user's alert subscriptions, grouped by symbol, with each group led by
 * a title row unless symbol state hides the titles. setAlertUserSubscribes copies and sorts the
 * subscriptions into AlertGroup lists. getCount, getItem and getItemViewType then map a flat list
 * position onto a group and an offset inside it by walking cumulative group sizes. getView turns
 * title positions into a header showing the symbol name and condition count, and alert positions
 * into reusable AlertMonitorListItem rows bound to the subscription fetched from the repository by
 * SubID. Symbol details are requested asynchronously and cached, with each reply triggering a
 * redraw, while delete-mode selections and row clicks are forwarded through
 * AlertMonitorAdapterCallback.
 */
package com.garnebex.djmodealert.AlertMonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodealert.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the SymbolInfoCallback for every symbol request made in getSymbolInfo, so
 * replies land in onSymbolInfoReady.
 */
public class AlertMonitorAdapter extends BaseAdapter implements SymbolInfoCallback {

    private static final Logger logger = LoggerFactory.getLogger(AlertMonitorAdapter.class);

    /**
     * Receives user actions and data arrivals from the adapter; every call site checks for null,
     * so leaving it unset only silences the events.
     */
    public interface AlertMonitorAdapterCallback {
        void onSubscribeInfoChanged(Cond sub, TradeSymbolInfo symbolInfo);
        /**
         * Receives the adapter's own cache map, not a copy, each time one more symbol's info
         * arrives.
         */
        void onSymbolInfoMapChanged(HashMap<String,TradeSymbolInfo> symbolInfoMap);
        /**
         * deleteAll is true when the report comes from a group header's delete-all label, which
         * fires once per SubID in that group.
         */
        void onDeleteSelectChanged(String symbolID, boolean deleteAll, boolean deleteSelect);
    }

    /**
     * View types returned by getItemViewType; values must stay within 0 to getViewTypeCount() - 1,
     * because ListView indexes its recycle pools by them.
     */
    private static final int TYPE_GROUP_TITLE_ITEM = 0;
    private static final int TYPE_ALERT_ITEM = 1;

    private AlertMonitorAdapterCallback mAlertMonitorAdapterCallback;

    private Context mContext;
    private DataManager mISymbolSvc;
    /**
     * Caller-supplied list kept by reference; it seeds and resets mDeleteSelectMap and is the
     * source for rebuildGroups.
     */
    private List<Cond> mAlertUserSubscribes;
    /**
     * Copies of the subscriptions, sorted by normalized symbol id; the groups receive these
     * copies, so sorting never reorders the caller's list.
     */
    private List<Cond> mAlertUserSubscribesForSort;
    /**
     * Groups in display order; the adapter treats each group's item count as including a title
     * slot at offset 0, which is why symbol state subtracts one per group.
     */
    private List<AlertGroup> mAlertGroupDataList;
    private SymbolInfoWrapper mSymbolInfoWrapper = null;
    /**
     * Cache of symbol info replies keyed by the id passed to getSymbolInfo; a missing key means no
     * reply has arrived yet.
     */
    private HashMap<String,TradeSymbolInfo> mSymbolInfoMap = new HashMap<String,TradeSymbolInfo>();
    /**
     * Every row view this adapter has created, so delete-mode changes and release reach rows that
     * ListView is holding for reuse.
     */
    protected ArrayList<AlertMonitorListItem> mAlertMonitorListViewItemArray = new ArrayList<>();
    /**
     * Maps SubID to its delete-selected flag; reset to all false on a new subscription list and
     * when delete mode is turned off.
     */
    protected HashMap<String,Boolean> mDeleteSelectMap = new HashMap<>();
    private boolean mShowDeleteState = false;
    /**
     * When true, title rows are dropped and every position is an alert row.
     */
    private boolean mIsSymbolState = false;
    /**
     * Fallback symbol names keyed by symbol id, used in a header when no TradeSymbolInfo is cached
     * yet.
     */
    private HashMap<String,String> mPurchaseDataList = null;

    public AlertMonitorAdapter(Context context, DataManager anISymbolSvc) {
        super();

        mContext = context;
        mISymbolSvc = anISymbolSvc;
        mAlertUserSubscribes = new ArrayList<>();
        mAlertUserSubscribesForSort = new ArrayList<>();
        mAlertGroupDataList = new ArrayList<>();
    }

    /**
     * Does not call notifyDataSetChanged, so the new groups show only after the next redraw is
     * requested.
     */
    public void setAlertUserSubscribes(List<Cond> aAlertUserSubscribes) {
        mAlertUserSubscribes = aAlertUserSubscribes;

        rebuildGroups();

        // Every subscription starts unselected, and selections for SubIDs no longer present are
        // dropped.
        mDeleteSelectMap.clear();
        for (int iIndex = 0; iIndex < mAlertUserSubscribes.size(); iIndex++) {
            mDeleteSelectMap.put(mAlertUserSubscribes.get(iIndex).SubID,false);
        }
    }

    /**
     * Changes how positions map onto groups at the next redraw; it neither rebuilds groups nor
     * notifies the list.
     */
    public void setSymbolState(boolean aIsSymbolState) {
        mIsSymbolState = aIsSymbolState;
    }


    private void rebuildGroups() {
        if (mAlertUserSubscribes == null) {
            return;
        }

        // Both lists are refilled from scratch, so calling this twice with the same input gives
        // the same groups.
        mAlertUserSubscribesForSort.clear();
        mAlertGroupDataList.clear();
        for (Cond iAlertUserSubscribes : mAlertUserSubscribes) {
            mAlertUserSubscribesForSort.add(iAlertUserSubscribes.copy());
        }

        // Groups are created below in the order of this sort by normalized symbol id;
        // Collections.sort is stable, so subscriptions with equal ids keep their input order.
        Collections.sort(mAlertUserSubscribesForSort, new Comparator() {
            @Override
            public int compare(Object object, Object o1) {
                return compareSubscribes((Cond) object, (Cond) o1);
            }
            public int compareSubscribes(Cond object, Cond o1) {
                return SymbolId.normalizeBaseId(object.SymID).compareTo(SymbolId.normalizeBaseId(o1.SymID));
            }
        });

        // Groups are matched on the exact SymID with a linear scan; for example, sorted SymIDs A,
        // A, B give group A with two subscriptions, then group B with one.
        for (int iIndex = 0; iIndex < mAlertUserSubscribesForSort.size(); iIndex++) {
            boolean bFoundSection = false;
            for (AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
                if (iAlertGroupDataList.getGroupName().equals(mAlertUserSubscribesForSort.get(iIndex).SymID)) {
                    // getConditionName returns null for an unknown condition, and that null is
                    // passed to the group as is.
                    iAlertGroupDataList.addItem(mAlertUserSubscribesForSort.get(iIndex),getConditionName(mAlertUserSubscribesForSort.get(iIndex).CondID));
                    bFoundSection = true;
                    break;
                }
            }

            if (!bFoundSection) {
                AlertGroup iAlertGroupData = new AlertGroup(mAlertUserSubscribesForSort.get(iIndex).SymID);

                iAlertGroupData.addItem(mAlertUserSubscribesForSort.get(iIndex),getConditionName(mAlertUserSubscribesForSort.get(iIndex).CondID));


                mAlertGroupDataList.add(iAlertGroupData);
            }
        }


        for (AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
            final String mGroupName = iAlertGroupDataList.getGroupName();
            // Orders the conditions inside each group; mGroupName is captured only for the debug
            // logs.
            Collections.sort(iAlertGroupDataList.getGroupItems(),new Comparator() {
                @Override
                public int compare(Object object, Object o1) {
                    return compare((Cond) object, (Cond) o1);
                }

                public int compare(Cond o1, Cond o2) {
                    // Primary key, ascending by the digits of CondSortIdx; for example, "c2"
                    // versus "c10" gives 2 - 10 = -8, so c2 comes first.
                    int differCondition = parseDigits(o1.CondSortIdx) - parseDigits(o2.CondSortIdx);

                    if (differCondition != 0) {
                        logger.debug("differCondition2/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differCondition;
                    }

                    // Different CondIDs with equal sort indexes count as equal, since
                    // differCondition is zero here; the stable sort then keeps their previous
                    // order.
                    if(!o1.CondID.equals(o2.CondID)) {
                        logger.debug("differCondition2/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differCondition;
                    }

                    // Only identical CondIDs reach this point, so the condition's type decides how
                    // the two are told apart.
                    AlertCondition alertCondition = getCondition(o1.CondID);
                    if(alertCondition == null) {
                        logger.debug("condition null");
                        return 0;
                    }


                    ConditionCategory iAlertConditionType = alertCondition.getType();
                    logger.debug("AlertConditionType/mGroupName:({}) o1:({})",mGroupName,iAlertConditionType);
                    // Event and news conditions are ordered by ascending TriggerQuota digits
                    // instead of by parameters; for example, quotas 5 and 3 give 2, so the quota-3
                    // subscription comes first.
                    if (iAlertConditionType == ConditionCategory.EVENT
                            || iAlertConditionType == ConditionCategory.NEWS) {
                        int differTriggerQuota = parseDigits(o1.TriggerQuota) - parseDigits(o2.TriggerQuota);
                        logger.debug("differTriggerQuota/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differTriggerQuota;
                    }

                    // Without parameter values there is nothing more to compare, so the pair
                    // counts as equal.
                    if (o1.getParamVals() == null) {
                        logger.debug("o1 Param null/mGroupName:({}) o1:({}/{}) o2:({}/{})",mGroupName,o1.CondID,o1.CondSortIdx,o2.CondID,o2.CondSortIdx);
                        return 0;
                    }

                    if (o2.getParamVals() == null) {
                        logger.debug("o2 Param null/mGroupName:({}) o1:({}/{}) o2:({}/{})",mGroupName,o1.CondID,o1.CondSortIdx,o2.CondID,o2.CondSortIdx);
                        return 0;
                    }

                    // differCondition is still zero here, so these guards also report the pair as
                    // equal.
                    if (o1.ParamCnt <= 0 || o2.ParamCnt <= 0) {
                        logger.debug("differCondition1/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differCondition;
                    }

                    if (o1.getParamVals().length <= 0 || o2.getParamVals().length <= 0) {
                        logger.debug("differCondition1/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differCondition;
                    }

                    // Larger parameter values sort first
                    int differParam1 = ((Float) (parseIntValue(o2.getParamVals()[0]) - parseIntValue(o1.getParamVals()[0]))).intValue();

                    // Both values are cut to their integer part before subtracting, so "3.7" and
                    // "3.2" tie at 3 and the second parameter decides; o1 "5" against o2 "3" gives
                    // 3 - 5 = -2, putting o1 first.
                    if (differParam1 != 0) {
                        logger.debug("differParam1/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differParam1;
                    }

                    // The second parameter is compared only when both subscriptions have at least
                    // two parameters.
                    if (o1.ParamCnt <= 1 || o2.ParamCnt <= 1) {
                        logger.debug("differParam1/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                        return differParam1;
                    }

                    // Uses the same descending, truncated comparison on the second parameter
                    // value.
                    int differParam2 = ((Float) (parseIntValue(o2.getParamVals()[1]) - parseIntValue(o1.getParamVals()[1]))).intValue();

                    logger.debug("differParam2/mGroupName:({}) o1:({}) o2:({})",mGroupName,o1.CondID,o2.CondID);
                    return differParam2;
                }

                // Keeps only the digits of the string and parses them
                private int parseDigits(final String aCondSortIdx) {
                    if (aCondSortIdx == null) return 0;
                    // Strips every non-digit and parses what remains; for example, "A1b2" becomes
                    // "12", giving 12. A string with no digits gives 0, and a digit run beyond the
                    // int range makes Integer.parseInt throw.
                    final String lOnlyDigits = Pattern.compile("[^0-9]").matcher(aCondSortIdx).replaceAll("").trim();
                    if (lOnlyDigits.isEmpty()) return 0;
                    return Integer.parseInt(lOnlyDigits);
                }

                // Parses a float and truncates it to its integer part
                private float parseIntValue(final String aParamString) {
                    // For example, "-2.9" parses to -2.9f and intValue truncates toward zero, so
                    // the method returns -2.0f; a non-numeric string throws NumberFormatException
                    // out of the sort.
                    float ls = Float.parseFloat(aParamString);
                    Float lifound = Float.valueOf(ls);
                    return lifound.intValue();
                }


            });
        }

    }

    /**
     * Looks up the condition through the data manager's condition service and returns null when it
     * is not found.
     */
    private String getConditionName(String aCondID) {
        AlertCondition condition = mISymbolSvc.getAlertConditionSvc().getCondition(aCondID);
        return (condition != null) ? condition.CondName : null;
    }

    /**
     * Every row created so far is updated directly, because rows already on screen or held for
     * reuse are not rebound until their next getView.
     */
    public void setShowDeleteState(boolean anbShow) {
        mShowDeleteState = anbShow;
        for (AlertMonitorListItem iAlertMonitorListViewItemArray : mAlertMonitorListViewItemArray) {
            iAlertMonitorListViewItemArray.setShowDeleteState(mShowDeleteState);
        }

        // Leaving delete mode discards all selections by resetting each current SubID to false.
        if (anbShow == false) {
            mDeleteSelectMap.clear();
            for (int iIndex = 0; iIndex < mAlertUserSubscribes.size(); iIndex++) {
                mDeleteSelectMap.put(mAlertUserSubscribes.get(iIndex).SubID,false);
            }
        }

        // Redraws so that header rows switch between the condition count and the delete-all label.
        notifyDataSetChanged();
    }

    public void setAlertMonitorAdapterCallback(AlertMonitorAdapterCallback anAlertMonitorAdapterCallback) {
        mAlertMonitorAdapterCallback = anAlertMonitorAdapterCallback;
    }


    /**
     * Kept by reference and only read during getView and row binding; no redraw is triggered here.
     */
    public void setPurchaseDataList(HashMap<String,String> anPurchaseDataList) {
        mPurchaseDataList = anPurchaseDataList;

    }

    /**
     * Detaches row callbacks so rows no longer call into this adapter, then drops references;
     * afterwards getCount returns 0 because the group list is null.
     */
    public void release() {
        for (AlertMonitorListItem iAlertMonitorListViewItemArray : mAlertMonitorListViewItemArray) {
            iAlertMonitorListViewItemArray.setAlertMonitorListViewItemCallback(null);
        }
        mISymbolSvc = null;
        mAlertUserSubscribes = null;
        mAlertUserSubscribesForSort = null;
        mAlertGroupDataList = null;
        mAlertMonitorAdapterCallback = null;
        mSymbolInfoWrapper = null;
        mSymbolInfoMap.clear();
        mAlertMonitorListViewItemArray.clear();
        mDeleteSelectMap.clear();
        mPurchaseDataList = null;
    }

    /**
     * Finds the group containing a flat position by walking cumulative item counts; for example,
     * with groups of 3 and 2 items, position 4 gives 4 - 3 = 1 < 2, which returns the second
     * group's list.
     */
    private List<Cond> getGroupSubscribes(int anIndex) {
        if (mAlertGroupDataList != null && anIndex >= 0 && anIndex <= getCount()) {
            int iGroupStartIndex = 0;
            for (AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
                int iGroupItemCount = iAlertGroupDataList.getItemCount();

                if (anIndex - iGroupStartIndex < iGroupItemCount) {
                    return iAlertGroupDataList.getGroupItems();
                }

                iGroupStartIndex += iGroupItemCount;
            }
        }

        return null;
    }

    /**
     * Does the same walk as getGroupSubscribes but returns the group's item count minus one, which
     * the header shows as its condition count; returns 0 when no group matches.
     */
    private int getGroupLastIndex(int anIndex) {
        if (mAlertGroupDataList != null && anIndex >= 0 && anIndex <= getCount()) {
            int iGroupStartIndex = 0;
            for (    AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
                int iGroupItemCount = iAlertGroupDataList.getItemCount();

                if (anIndex - iGroupStartIndex < iGroupItemCount) {
                    return iAlertGroupDataList.getItemCount() - 1;
                }

                iGroupStartIndex += iGroupItemCount;
            }
        }

        return 0;
    }

    @Override
    public int getCount() {
        int iCount = 0;

        if (mAlertGroupDataList != null) {
            for (AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
                iCount += iAlertGroupDataList.getItemCount();

                // In symbol state the group title row is not shown
                if (mIsSymbolState) {
                    iCount--;
                }
            }
        }

        return iCount;
    }

    @Override
    public Object getItem(int anIndex) {
        // Maps the position to a group and an offset, then returns the value the group keeps at
        // that offset; getView uses the offset-0 value as the group's symbol id.
        if (mAlertGroupDataList != null && anIndex >= 0 && anIndex <= getCount()) {
            int iGroupStartIndex = 0;

            for (AlertGroup iAlertGroupDataList : mAlertGroupDataList) {
                int iGroupItemCount = iAlertGroupDataList.getItemCount();

                int iRemainIndex = anIndex - iGroupStartIndex;
                if (iRemainIndex < iGroupItemCount) {
                    // In symbol state offsets skip the title slot; for example, with groups of 3
                    // and 2 items, position 2 becomes offset 3 in the first group and misses, then
                    // the start moves by 2 and the second group returns offset 0 + 1 = 1.
                    if (mIsSymbolState) {
                        iRemainIndex++;
                        if (iRemainIndex < iGroupItemCount) {
                            return iAlertGroupDataList.getItemSubId(iRemainIndex);
                        }

                    } else {
                        return iAlertGroupDataList.getItemSubId(iRemainIndex);
                    }
                }

                // Groups advance by their visible row count, which is one less in symbol state.
                iGroupStartIndex += mIsSymbolState ? iGroupItemCount - 1 : iGroupItemCount;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int anIndex) {
        // The position itself serves as the id, so ids change whenever rows shift.
        return anIndex;
    }

    @Override
    public int getItemViewType(int anIndex) {
        if (mAlertGroupDataList != null && anIndex >= 0 && anIndex <= getCount()) {
            // Symbol state has no title rows, so no group walk is needed.
            if( mIsSymbolState ) {
                return TYPE_ALERT_ITEM;
            }

            int iGroupStartIndex = 0;
            for( AlertGroup iAlertGroupDataList : mAlertGroupDataList ) {
                int iGroupItemCount = iAlertGroupDataList.getItemCount();

                // Offset 0 of each group is its title; for example, groups of 3 and 2 items put
                // titles at positions 0 and 3.
                if ( anIndex - iGroupStartIndex == 0 ) {
                    return TYPE_GROUP_TITLE_ITEM;
                }

                iGroupStartIndex += iGroupItemCount;
            }
        }

        return TYPE_ALERT_ITEM;
    }

    @Override
    public int getViewTypeCount() {		return 2;	 }

    @Override
    public View getView(final int anIndex, View aConvertView, ViewGroup aParent) {
        int iViewType = getItemViewType(anIndex);
        switch (iViewType) {
            case TYPE_GROUP_TITLE_ITEM:
                // For a title position getItem yields the group's symbol id, which is used below
                // as the key for symbol info and purchase names.
                Object iTitleItem = getItem(anIndex);
                View iTitleItemView = aConvertView;

                if (iTitleItemView == null) {
                    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the header layout's root layout params are not
                    // applied.
                    iTitleItemView = inflater.inflate(R.layout.layout_alert_moniotor_list_view_header,null);
                }

                // Returns null on first display while the info request is pending; the header then
                // falls back to the purchase name or stays empty until onSymbolInfoReady redraws
                // it.
                TradeSymbolInfo iTradeSymbolInfo = getSymbolInfo((String) iTitleItem);

                String txtSymbolName = "";

                if( iTradeSymbolInfo != null) {
                    txtSymbolName = String.format(mContext.getString(R.string.alert_condition_setting_symbol_name_text), iTradeSymbolInfo.getDisplaySymbolId(),iTradeSymbolInfo.getSymbolName());
                } else if( mPurchaseDataList != null ) {
                    String symbolName = mPurchaseDataList.get((String)iTitleItem);
                    if( symbolName != null ) {
                        // The purchase fallback shows the normalized base id instead of
                        // TradeSymbolInfo's display id.
                        txtSymbolName = String.format(mContext.getString(R.string.alert_condition_setting_symbol_name_text), SymbolId.normalizeBaseId((String)iTitleItem), symbolName);

                    }
                }


                // Shows the group's item count minus the title slot.
                final String txtConditionCount = String.format(mContext.getString(R.string.alert_condition_setting_condition_count), String.valueOf(getGroupLastIndex(anIndex)));

                final TextView txtSymbolNameView = (TextView)iTitleItemView.findViewById(R.id.id_alert_monitor_list_view_header_name);
                final TextView txtConditionCountView = (TextView)iTitleItemView.findViewById(R.id.id_alert_monitor_list_view_header_count);
                final TextView txtDeleteAllView = (TextView)iTitleItemView.findViewById(R.id.id_alert_monitor_list_view_header_delete_all);

                if( mShowDeleteState ) {
                    txtConditionCountView.setVisibility(View.GONE);
                    txtDeleteAllView.setVisibility(View.VISIBLE);

                    // The listener is replaced on every bind, so a recycled header reports the
                    // group at its current position.
                    txtDeleteAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAlertMonitorAdapterCallback != null) {
                                // Reports each SubID in the group separately, with deleteAll true
                                // and deleteSelect false.
                                List<Cond> iGroupSubscribes = getGroupSubscribes(anIndex);

                                if (iGroupSubscribes != null) {
                                    for(Cond iGroupSubscribe : iGroupSubscribes) {
                                        mAlertMonitorAdapterCallback.onDeleteSelectChanged(iGroupSubscribe.SubID,true,false);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    txtConditionCountView.setVisibility(View.VISIBLE);
                    txtDeleteAllView.setVisibility(View.GONE);
                }

                txtSymbolNameView.setText(txtSymbolName);
                txtConditionCountView.setText(txtConditionCount);

			    return iTitleItemView;

            case TYPE_ALERT_ITEM:
			    Object iAlertItem = getItem(anIndex);
                Cond iSubscribe = null;

                AlertMonitorListItem iAlertMonitorListItem = null;

                // Because getViewTypeCount separates the two types, a non-null convertView here is
                // a row created below.
                if (aConvertView != null) {
                    iAlertMonitorListItem = (AlertMonitorListItem) aConvertView;
                }

                if (iAlertMonitorListItem == null) {
                    // Setup happens only for new rows; recycled rows keep their callback and
                    // receive delete-mode changes through setShowDeleteState.
                    iAlertMonitorListItem = AlertMonitorListItem.create(mContext);
                    iAlertMonitorListItem.setISymbolSvc(mISymbolSvc);
                    iAlertMonitorListItem.setShowDeleteState(mShowDeleteState);

                    iAlertMonitorListItem.setAlertMonitorListViewItemCallback(new AlertMonitorListItem.ItemCallback() {
                        @Override
                        public void onDeleteSelect(String subID, boolean selectAll, boolean selectDelete) {
                            // Stores the row as selected when either flag is set, then forwards
                            // both flags unchanged.
                            mDeleteSelectMap.remove(subID);
                            mDeleteSelectMap.put(subID, selectDelete || selectAll);
                            if (mAlertMonitorAdapterCallback != null) {
                                mAlertMonitorAdapterCallback.onDeleteSelectChanged(subID, selectAll, selectDelete);
                            }

                        }

                        @Override
                        public void onItemClick(Cond anSubscribeData, TradeSymbolInfo anTradeSymbolInfo) {
                            if (mAlertMonitorAdapterCallback != null) {
                                mAlertMonitorAdapterCallback.onSubscribeInfoChanged(anSubscribeData, anTradeSymbolInfo);
                            }
                        }
                    });

                    // Tracked so that setShowDeleteState and release can reach the row later.
                    mAlertMonitorListViewItemArray.add(iAlertMonitorListItem);
                }

			    // Binds the subscription as currently stored in the repository, looked up by
			    // SubID, rather than the sorted copy.
			    iSubscribe = findSubscribe((String) iAlertItem);

                if (iSubscribe != null ) {
                    TradeSymbolInfo iTradeSymbolInfo1 = getSymbolInfo(iSubscribe.SymID);
                    AlertCondition iAlertCondition = getCondition(iSubscribe.CondID);

                    iAlertMonitorListItem.setDeleteSelect(mDeleteSelectMap.get(iSubscribe.SubID));

                    iAlertMonitorListItem.bind(iSubscribe,iAlertCondition,iTradeSymbolInfo1,mPurchaseDataList);


                } else {
                    // Clears the row when the repository has no subscription for that SubID.
                    iAlertMonitorListItem.resetView();
                }

			     return iAlertMonitorListItem;
			
			
		}
		

		// Reached only for a view type outside the two handled cases.
		return aConvertView;
	}
	
	/**
	 * Returns null when the repository is unavailable or has no alert with that SubID; the search
	 * is a linear scan over all alerts.
	 */
	private Cond findSubscribe(String anSubID) {
		AlertRepository alertSubscribeSvc = mISymbolSvc.getSubscribeManager();
        if (alertSubscribeSvc == null) {
            logger.debug("alertSubscribeSvc is null");
            return null;
        }
		alertSubscribeSvc.getAlert(anSubID);
		List<Cond> iAllSubscribes = alertSubscribeSvc.getAllAlerts();
		for (Cond iAlertUserSubscribes : iAllSubscribes) {
			if (iAlertUserSubscribes.SubID.equals(anSubID)) {
				return iAlertUserSubscribes;
			}
		}
		
		return null;
	}

    private AlertCondition getCondition(String anCondID) {
        return mISymbolSvc.getAlertConditionSvc().getCondition(anCondID);
    }

    /**
     * Lazily takes the shared SymbolInfoWrapper, asks for info when the id is not cached, and
     * returns whatever is cached now; until the reply arrives, each call returns null and issues a
     * new request.
     */
    private TradeSymbolInfo getSymbolInfo(String anSymbolId) {

        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        if (!mSymbolInfoMap.containsKey(anSymbolId)) {
            mSymbolInfoWrapper.requestSymbolInfo(anSymbolId, this);
        }
        return mSymbolInfoMap.get(anSymbolId);

    }




    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
        // Caching before notifying means the getView calls during the redraw find the info and
        // stop requesting it.
        mSymbolInfoMap.put(symbolId, symbolInfo);
        notifyDataSetChanged();
        if (mAlertMonitorAdapterCallback != null) {
            mAlertMonitorAdapterCallback.onSymbolInfoMapChanged(mSymbolInfoMap);
        }
    }

    @Override
    public void onSymbolInfoError(String symbolId, String errorCode, String errorMessage) {

    }
}

/*
 * Drives a warrant-search condition screen. bind keeps the first item as the group row, loads
 * recent-use history, and shows the list saved under that row's group key, or the root list when
 * the saved one is absent or incomplete. The group's search type decides which condition is preset
 * to the group id, the list title, and which field the clean button ignores. On confirm, the list
 * is completed and sent to the condition manager, the MatchD and PDRatio values are merged into
 * the history and saved as JSON, then the host navigates back and the listener gets the list.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.warrant.ResultHandler;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.SearchRecord;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;
import com.garnebex.djcoreview.util.ConditionItemLoader;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djmodequote.FutureOptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantSearchPresenter2 implements WarrantSearchPresenter {
    private static final Logger logger = LoggerFactory.getLogger(WarrantSearchPresenter2.class);
    private static final double _VERSION = 1.0;
    protected WarrantSearchUi mView;
    protected ModePageListener mHost = null;
    /**
     * Items given to bind; only element 0 is read, cast to SymbolNode.
     */
    protected List<?> mConditionData = null;
    protected SymbolNode mGroupRowData = null;
    protected WarrantDataListener mWarrantSearchOptionListener = null;
    protected DataManager mSymbolsvc = null;
    /**
     * Recent-use values per condition ID; replaced by loadRecentUse, then changed and written back
     * by saveRecentUse.
     */
    protected WarrantSearchHistory mWarrantRecentUse = null;

    public WarrantSearchPresenter2(WarrantSearchUi view) {
        this.mView = view;
    }

    /**
     * Order matters: applyGroupCondition reads both the service and the group row, which are set
     * just before it.
     */
    @Override
    public void bind(ModePageListener host, List<?> items) {
        this.mHost = host;
        this.mSymbolsvc = SymbolDataManager.getInstance();
        this.mConditionData = items;

        loadRecentUse();
        extractGroupRowData();
        applyGroupCondition();
    }

    @Override
    public WarrantSearchHistory getRecentUse() {
        return mWarrantRecentUse;
    }

    private void extractGroupRowData() {
        if ((this.mConditionData != null)) {
            // Needs at least one item; the first one is taken as the group row.
            this.mGroupRowData = (SymbolNode) this.mConditionData.get(0);
        }
    }

    /**
     * Builds a fallback history with one record per condition ID, each listing every item value of
     * that condition, then uses the JSON saved in preferences instead whenever there is any.
     */
    public void loadRecentUse() {

        List<Condition> conditionList = SymbolDataManager.getInstance().getConditionManager().getConditions();
        WarrantSearchHistory recent_backup = new WarrantSearchHistory();
        // When there are no history conditions the defaults stay empty, and saved preferences
        // are still read below.
        if (conditionList == null) {
            conditionList = new ArrayList<>();
        }

        for (int i = 0; i < conditionList.size(); i++) {

            Condition condition = conditionList.get(i);
            ArrayList<RecordValue> recordValues = new ArrayList<>();
            for (int k = 0; k < condition.items.size(); k++) {

                recordValues.add(new RecordValue(condition.items.get(k).Value));
            }

            recent_backup.addRecord(new SearchRecord(condition.ID, recordValues));
        }

        mWarrantRecentUse = new WarrantSearchHistory();

        EncryptedPreference preferences = AppContextHolder.getAppSetting();

        Gson gson = new GsonBuilder().setVersion(_VERSION).create();
        String json = preferences.getString(PreferenceKey.WARRANT_SEARCH_HISTORY, false);

        try {

            // With nothing saved the fallback is used; if parsing throws, the error is logged and
            // the new empty history stays in place.
            if (DjHelper.isNullOrEmpty(json)) {
                mWarrantRecentUse = recent_backup;
            } else {
                mWarrantRecentUse = gson.fromJson(json, WarrantSearchHistory.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
        }
    }


    @Override
    public void setWarrantSearchOptionListener(WarrantDataListener listener) {
        this.mWarrantSearchOptionListener = listener;
    }

    @Override
    public void onSearchConfirmed(ConditionList conditionList) {
        ConditionItemLoader.copyBaseItems(this.mSymbolsvc, conditionList);
        saveCondition(conditionList);
        saveRecentUse(conditionList);

        List<Object> itemSet = new ArrayList<Object>();

        itemSet.add(conditionList);

        if (this.mHost != null) {
            this.mHost.onCommand(new UrlCommand(CommandId.NAV_BACK));
        }

        this.mWarrantSearchOptionListener.onItemsLoaded(itemSet);
    }

    @Override
    public void onCancel() {
        if (this.mHost != null) {
            this.mHost.onCommand(new UrlCommand(CommandId.NAV_BACK));
        }
    }

    @Override
    public void startFullScreen(View view) {
        this.mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    @Override
    public void endFullScreen() {
        if (this.mHost != null) {
            this.mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }

    @Override
    public void loadConditionList() {
        // Starts from the manager's current list rather than any list saved for the group key,
        // fills it, then applies the group presets before showing it.
        ConditionList source = SymbolDataManager.getInstance().getConditionManager().getConditionList();
        source = ConditionItemLoader.fillConditions(SymbolDataManager.getInstance(), source);
        applyGroupType(source);
        this.mView.setWarrantSearchConditionList(source);
    }

    private void applyGroupCondition() {
        if (this.mGroupRowData != null) {
            // A saved list is used only when it and its conditions exist and every required field
            // is present; otherwise the root list is shown and the view is told its values were
            // filled automatically.
            ConditionList conditionList = this.mSymbolsvc.getConditionManager().findCondition(getGroupKey(this.mGroupRowData));
            if ((conditionList == null) || (conditionList.conditions == null) || (!isConditionComplete(conditionList))) {
                conditionList = SymbolDataManager.getInstance().getConditionManager().getRootList();
                this.mView.setIsAutoValueCondition(true);
            } else {
                this.mView.setIsAutoValueCondition(false);
            }

            applyConditions(conditionList);
        }
    }

    /**
     * Returns false at the first missing field. The WVol condition also needs a complete
     * action-sheet condition, and every item needs Type, Name and Value. A list with no conditions
     * passes.
     */
    private boolean isConditionComplete(ConditionList conditions) {
        for (Condition condition : conditions.conditions) {
            StockField field = StockField.fromValue(condition.ID);
            if (condition.AllValue == null) return false;
            if (condition.items == null) return false;
            if (condition.SetValue == null) return false;
            if (condition.Key == null) return false;
            if (condition.ID == null) return false;
            if (condition.Name == null) return false;
            if (condition.ID == null) return false;


            if (field == StockField.WVol) {
                if (condition.actionSheetCondition == null) return false;

                if (condition.actionSheetCondition.items == null) return false;
                if (condition.actionSheetCondition.Name == null) return false;
                if (condition.actionSheetCondition.ID == null) return false;
                if (condition.actionSheetCondition.Key == null) return false;
                if (condition.actionSheetCondition.SetValue == null) return false;
                if (condition.actionSheetCondition.AllValue == null) return false;
            }

            for (ConditionItem item : condition.items) {
                if (item.Type == null) return false;
                if (item.Name == null) return false;
                if (item.Value == null) return false;
            }
        }
        return true;
    }

    private void saveCondition(final ConditionList conditionList) {
        // The result is only logged, so a failed save does not stop the confirm flow.
        this.mSymbolsvc.getConditionManager().search(getGroupKey(this.mGroupRowData), conditionList, new ResultHandler() {
            @Override
            public void onResult(String id, boolean result, String message, ConditionList value) {
                if (result) {
                    logger.debug("SetWarrantSearchConditionOK");
                } else {
                    logger.debug("SetWarrantSearchConditionFail");
                }
            }
        });
    }

    /**
     * Search groups use the row's symbol. Same-base and same-broker groups use a code from
     * FutureOptionUtils, or an empty key when no service is set. Any other search type gives an
     * empty key.
     */
    private String getGroupKey(SymbolNode rowData) {
        String key = "";
        SearchType searchType = rowData.getGroupInfo().getSearchType();

        switch (searchType) {
            case Search:
                key = rowData.getSymbol();
                break;
            case SameBase:
            case SameBroker:
                if (this.mSymbolsvc != null) {
                    key = FutureOptionUtils.getCode(mGroupRowData, this.mSymbolsvc);
                }
                break;
        }

        return key;
    }


    /**
     * For same-base and same-broker groups, presets BaseID or BrokerID to the group id and titles
     * the list with the group name. For any other type, the row code becomes the title. In every
     * case the complete button is enabled and the clean button state is recomputed.
     */
    private void applyGroupType(ConditionList conditions) {
        if ((this.mGroupRowData != null) && (this.mView != null)) {
            if (this.mGroupRowData.getGroupInfo().getSearchType() == SearchType.SameBase) {
                mView.setCurrentGroupType(SearchType.SameBase);
                Condition baseCondition = conditions.findCondition(StockField.BaseID);
                if (baseCondition != null) {
                    baseCondition.SetValue = this.mGroupRowData.getGroupInfo().getGroupId();
                }
                mView.enableCompleteButton();
                updateChangeState(StockField.BaseID, conditions);

                conditions.Name = FutureOptionUtils.getName(this.mGroupRowData, this.mSymbolsvc);

            } else if (this.mGroupRowData.getGroupInfo().getSearchType() == SearchType.SameBroker) {
                mView.setCurrentGroupType(SearchType.SameBroker);

                Condition BrokerCondition = conditions.findCondition(StockField.BrokerID);
                if (BrokerCondition != null) {
                    BrokerCondition.SetValue = this.mGroupRowData.getGroupInfo().getGroupId();
                }
                mView.enableCompleteButton();
                updateChangeState(StockField.BrokerID, conditions);

                conditions.Name = FutureOptionUtils.getName(this.mGroupRowData, this.mSymbolsvc);
            } else {
                mView.setCurrentGroupType(SearchType.Search);
                mView.enableCompleteButton();
                updateChangeState(null, conditions);
                conditions.Name = this.mGroupRowData.getCode();
            }
        }
    }

    /**
     * Counts conditions whose SetValue differs from AllValue, skipping the preset group field.
     * Example: BaseID preset and only MatchD changed gives 1, which enables the clean button. With
     * only BaseID set, the count is 0 and the button is disabled. Each SetValue must be non-null.
     */
    private void updateChangeState(StockField field, ConditionList conditionList) {

        int changeCount = 0;

        if (field == StockField.BaseID) {
            for (Condition condition : conditionList.conditions) {

                if (StockField.fromValue(condition.ID) != StockField.BaseID) {


                    if (!condition.SetValue.equals(condition.AllValue)) {
                        changeCount++;
                    }
                }
            }

        } else if (field == StockField.BrokerID) {

            for (Condition condition : conditionList.conditions) {

                if (StockField.fromValue(condition.ID) != StockField.BrokerID) {


                    if (!condition.SetValue.equals(condition.AllValue)) {
                        changeCount++;
                    }
                }
            }
        } else {

            // 判斷SetValue是否已經被改寫
            for (Condition condition : conditionList.conditions) {
                if (!condition.SetValue.equals(condition.AllValue)) {
                    changeCount++;
                }
            }
        }

        if (changeCount > 0) {
            mView.enableCleanButton();
        } else {
            mView.disableCleanButton();
        }
    }

    protected void applyConditions(ConditionList conditions) {//For開啟搜尋，自動填上條件
        // The list is filled in place, so the return value of fillConditions is not needed here.
        ConditionItemLoader.fillConditions(mSymbolsvc, conditions);

        applyGroupType(conditions);

        if (mView != null) {
            mView.setWarrantSearchConditionList(conditions);
        }
    }

    private void saveRecentUse(ConditionList conditionList) {
        // 最近使用的值: 已存在則移到第二個位置, 否則插入第二個位置, 最多四筆
        for (Condition condition : conditionList.conditions) {
            StockField field = StockField.fromValue(condition.ID);
            if (field == StockField.MatchD || field == StockField.PDRatio) {

                // findRecord must return a record for this ID. Slot 0 is never moved; only
                // positions from 1 up change.
                List<RecordValue> data = mWarrantRecentUse.findRecord(condition.ID).getRecordList();

                // A value already present moves to slot 1 unless it equals AllValue. Example:
                // [A,x,y,z] with y chosen becomes [A,y,x,z].
                if (containsValue(data, condition.SetValue)) {

                    int idx = indexOfValue(data, condition.SetValue);
                    if (data.size() <= 4 && !condition.AllValue.equalsIgnoreCase(condition.SetValue)) {
                        data.remove(idx);
                        data.add(1, new RecordValue(condition.SetValue));
                    }
                } else {
                    // A new value goes to slot 1, and with four entries the last is dropped first.
                    // Example: [A,x,y,z] with w chosen becomes [A,w,x,y]. Lists longer than four
                    // are left as they are.
                    if (data.size() < 4) {
                        data.add(1, new RecordValue(condition.SetValue));
                    } else if (data.size() == 4) {
                        data.remove(3);
                        data.add(1, new RecordValue(condition.SetValue));
                    }
                }
            }
        }

        EncryptedPreference preferences = AppContextHolder.getAppSetting();

        // The whole history is written back even when no record changed.
        String json = mWarrantRecentUse.toJson3();

        preferences.putString(PreferenceKey.WARRANT_SEARCH_HISTORY, json, false);
    }

    /**
     * Matching ignores case, the same as indexOfValue, so both agree on which entry is the
     * existing one.
     */
    private boolean containsValue(List<RecordValue> data, String value) {
        for (RecordValue record : data) {
            if (record.getValue().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private int indexOfValue(List<RecordValue> data, String value) {
        for (int i = 0; i < data.size(); i++) {
            RecordValue record = data.get(i);
            if (record.getValue().equalsIgnoreCase(value)) return i;
        }
        // Returns -1 when absent; saveRecentUse calls this only after containsValue has found a
        // match.
        return -1;
    }

}

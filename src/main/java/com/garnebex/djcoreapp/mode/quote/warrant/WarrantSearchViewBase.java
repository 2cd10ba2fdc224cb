/*
 * Base panel that owns the presenter and turns a tapped condition into an editor: createRowView
 * picks an editor kind by the condition's stock field, gives it a deep copy of the condition, and
 * either shows a picker or pushes the editor view full screen through the presenter. Before the
 * PDRatio and MatchD editors open, the stored recent-use record for that field is checked against
 * the condition's items and rebuilt from the condition manager's current conditions when it no
 * longer matches. updateCondition writes an edited copy back into a list by ID. Subclasses supply
 * the presenter and every editor through abstract factories.
 */
package com.garnebex.djcoreapp.mode.quote.warrant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.SearchRecord;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerView;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.ConditionListener;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectView;
import com.garnebex.djcoreapp.mode.quote.warrant.subview.ConditionBindable;
import com.garnebex.djcoreapp.mode.quote.warrant.volume.VolumeView;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;

import java.util.ArrayList;
import java.util.List;

public abstract class WarrantSearchViewBase extends FrameLayout {

    /**
     * Set in the constructor through the subclass hook.
     */
    protected WarrantSearchPresenter mPresenter = null;

    public WarrantSearchViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarrantSearchViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls an overridable method during construction, before the subclass's field
        // initializers and constructor body have run.
        this.mPresenter = this.createPresenter();
    }

    public void setOnWarrantSearchOptionListener(WarrantDataListener listener) {
        // Delegates to the presenter, which exists from construction on.
        this.mPresenter.setWarrantSearchOptionListener(listener);
    }

    protected View createRowView(Condition condition,
                                 SearchType currentGroupType,
                                 WarrantSearchHistory warrantSearchHistory) {
        // A null condition opens nothing.
        if (condition == null) return null;

        ConditionListener conditionListener = null;
        ConditionBindable conditionBindable = null;
        ConditionPicker simplePicker = null;
        SubjectView newView = null;
        BrokerView brokerView = null;
        VolumeView volumeView = null;
        View result = null;
        // The ID string is mapped to a stock field; fields outside the listed cases open nothing
        // and return null.
        StockField id = StockField.fromValue(condition.ID);

        switch (id) {
            case Kind:// 認購 / 認售
            case Share://發行張數
            case IV://溢波
            case EGR://有效槓桿
                // These four fields use a picker that shows itself, so no view is attached and
                // null is returned.
                simplePicker = this.createSimpleView();
                // Editors always receive a copy of the condition, including copies of its items.
                simplePicker.setCondition(cloneCondition(condition));
                simplePicker.show();
                break;
            case BaseID:
                // In a SameBase group the base editor is not offered.
                if (currentGroupType == SearchType.SameBase) return null;
                newView = this.createBaseView();
                newView.setEditCondition(cloneCondition(condition));
                result = (View) newView;
                // Editor views go full screen through the presenter; the subclass's onDismiss ends
                // it.
                attachView(result);
                break;
            case WVol://成交量
                volumeView = this.createWVolView();
                volumeView.setEditCondition(this.cloneCondition(condition));
                result = (View) volumeView;
                attachView(result);
                break;
            case PDRatio://價內外百分比
                // Without recent history this editor does not open and null is returned.
                if (warrantSearchHistory == null) break;
                // The stored record for this field is rebuilt if stale before the editor is
                // created, so an editor built with the same history sees the updated record.
                refreshCondition(condition, warrantSearchHistory.findRecord(condition.ID));
                conditionListener = this.createPdRatioView();
                conditionListener.setCondition(cloneCondition(condition));
                result = (View) conditionListener;
                attachView(result);
                break;
            case MatchD: // 選擇距離到期日天數
                if (warrantSearchHistory == null) break;
                refreshCondition(condition, warrantSearchHistory.findRecord(condition.ID));
                conditionBindable = this.createMatchDView();
                conditionBindable.bind(cloneCondition(condition));
                result = (View) conditionBindable;
                attachView(result);
                break;
            case BrokerID://券商
                // As with BaseID, a SameBroker group gets no broker editor.
                if (currentGroupType == SearchType.SameBroker) {
                    return null;
                }
                brokerView = this.createBrokerView();
                brokerView.setEditCondition(this.cloneCondition(condition));
                result = (View) brokerView;
                attachView(result);
                break;
        }

        // The attached editor view, or null when a picker was shown or nothing opened.
        return result;
    }

    /**
     * 若MatchD或PDRatio欄位數值異動時,重新帶入符合欄位
     *
     * @param condition 本次啟動欄位
     * @param record    存取紀錄
     */
    private void refreshCondition(Condition condition, SearchRecord record) {
        // Each stored value is a pair split on ';'; for example "5;10" needs items whose Value is
        // exactly "5" and exactly "10", and if either is missing the record is rebuilt.
        for (int i = 0; i < record.getRecordList().size(); i++) {
            RecordValue rValue = (record.getRecordList().get(i));
            String[] value = rValue.getValue().split(";");
            boolean isExists = containsValue(value[0], condition.items) && containsValue(value[1], condition.items);

            if (!isExists) fillGroupItems(condition.ID, record);
        }
    }

    /**
     * 判斷是否有欄位存在
     *
     * @param value 欄位參數
     * @param list  此欄位啟動的參數
     * @return 回傳是否有欄位存在
     */
    private boolean containsValue(String value, List<ConditionItem> list) {
        // Exact, case-sensitive match on Value; an empty list gives false.
        for (ConditionItem item : list) {
            if (item.Value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 填入條件列表
     *
     * @param recordValue 存取欄位值
     */
    private void fillGroupItems(String id, SearchRecord recordValue) {

        // Current condition definitions from the shared condition manager; when absent the record
        // is left untouched.
        List<Condition> tradeSession =
                SymbolDataManager.getInstance().getConditionManager().getConditions();
        WarrantSearchHistory newRecentItem = new WarrantSearchHistory();
        if (tradeSession == null) return;

        // Builds a throwaway history with one record per condition ID, each item's Value becoming
        // one record value; for items valued A and B the record holds A then B.
        for (int i = 0; i < tradeSession.size(); i++) {
            Condition condition = tradeSession.get(i);
            ArrayList<RecordValue> values = new ArrayList<>();
            for (int j = 0; j < condition.items.size(); j++) {
                values.add(new RecordValue(condition.items.get(j).Value));
            }
            newRecentItem.addRecord(new SearchRecord(condition.ID, values));
        }

        // The record passed in is cleared and refilled in place rather than replaced.
        recordValue.getRecordList().clear();
        List<RecordValue> findRecord = newRecentItem.findRecord(id).getRecordList();

        for (RecordValue record : findRecord) {
            recordValue.getRecordList().add(record);
        }
    }

    /**
     * 複製該條件(items另建新列表)
     */
    private Condition cloneCondition(Condition condition) {
        // Strings are shared, while items and any actionSheetCondition are new objects, so an
        // editor can change them without touching the held list.
        Condition newCondition = new Condition();
        newCondition.ID = condition.ID;
        newCondition.Name = condition.Name;
        newCondition.Key = condition.Key;
        newCondition.AllValue = condition.AllValue;
        newCondition.SetValue = condition.SetValue;
        newCondition.items = new ArrayList<>();
        for (int itemIndex = 0; itemIndex < condition.items.size(); itemIndex++) {
            newCondition.items.add(new ConditionItem());
            newCondition.items.get(itemIndex).Type = condition.items.get(itemIndex).Type;
            newCondition.items.get(itemIndex).Param = condition.items.get(itemIndex).Param;
            newCondition.items.get(itemIndex).Key = condition.items.get(itemIndex).Key;
            newCondition.items.get(itemIndex).Value = condition.items.get(itemIndex).Value;
            newCondition.items.get(itemIndex).Name = condition.items.get(itemIndex).Name;
        }

        if (condition.actionSheetCondition != null) {
            newCondition.actionSheetCondition = cloneCondition(condition.actionSheetCondition);
        }
        return newCondition;
    }

    /**
     * 將編輯後的條件寫回列表中相同ID的條件
     */
    protected void updateCondition(ConditionList originalWarrantSearchConditionList,
                                   Condition editCondition) {
        // A null list or a null edit is a no-op.
        if (originalWarrantSearchConditionList == null || editCondition == null) {
            return;
        }
        List<Condition> searchConditions = originalWarrantSearchConditionList.conditions;
        for (Condition condition : searchConditions) {
            // IDs match case-insensitively and every matching entry is updated; the stored ID
            // takes the edited spelling.
            if (condition.ID.equalsIgnoreCase(editCondition.ID)) {
                condition.ID = editCondition.ID;
                condition.SetValue = editCondition.SetValue;
                // Per-item fields are copied by index, so the held condition needs at least as
                // many items as the edit.
                for (int itemIndex = 0; itemIndex < editCondition.items.size(); itemIndex++) {
                    condition.items.get(itemIndex).Type = editCondition.items.get(itemIndex).Type;
                    condition.items.get(itemIndex).Param = editCondition.items.get(itemIndex).Param;
                    condition.items.get(itemIndex).Key = editCondition.items.get(itemIndex).Key;
                    condition.items.get(itemIndex).Value = editCondition.items.get(itemIndex).Value;
                    condition.items.get(itemIndex).Name = editCondition.items.get(itemIndex).Name;
                }
                // After the copy the held condition adopts the edit's item list itself, so both
                // conditions now share one list.
                condition.items = editCondition.items;
                condition.AllValue = editCondition.AllValue;
                condition.Name = editCondition.Name;
                condition.Key = editCondition.Key;
            }
        }
    }

    /**
     * Empty hook; the subclass loads recent history here.
     */
    public void initRecent() {

    }

    /**
     * Full-screen display is left to the presenter; without one the view is not shown.
     */
    private void attachView(View newView) {
        if (this.mPresenter != null) {
            this.mPresenter.startFullScreen(newView);
        }
    }

    protected abstract WarrantSearchPresenter createPresenter();

    protected abstract void attachPage(ModePageListener pageListener, List<?> conditionData);

    /**
     * Empty hook for subclasses; the page calls it from onDestroy.
     */
    public void release() {
    }

    //======================//
    //======抽象class========//
    //======================//

    protected abstract SubjectView createBaseView();

    /**
     * Called each time a matching row is tapped, so each tap gets a fresh editor.
     */
    protected abstract BrokerView createBrokerView();

    protected abstract ConditionListener createPdRatioView();

    protected abstract ConditionBindable createMatchDView();

    protected abstract VolumeView createWVolView();

    protected abstract ConditionPicker createSimpleView();
}

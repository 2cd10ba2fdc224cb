/*
 * Keeps the latest alert-condition list received through the data event dispatcher and answers
 * condition lookups against it. Once registered, each GetAlertCondition event replaces the stored
 * AlertCondResponse. Every query returns null until a list has been stored, then delegates to that
 * response. getConditionsByType forwards the category's name to the key-based lookup.
 */
package com.garnebex.djdatasvc.SymbolService.alert;

import com.garnebex.djcore.data.alert.AlertCondResponse;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.DataEventDispatcher.SymbolDataListener;
import com.garnebex.djcore.util.Pair2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertConditionProvider implements AlertDataSource, SymbolDataListener {

    private static final Logger logger = LoggerFactory.getLogger(AlertConditionProvider.class);

    /**
     * Null until the first GetAlertCondition event arrives, and each later event replaces it as a
     * whole rather than merging.
     */
    protected AlertCondResponse mAlertConditionList = null;

    public void register() {
        DataEventDispatcher.addListener(this);
    }

    public void unregister() {
        DataEventDispatcher.removeListener(this);
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        switch (event.mKind) {
            case GetAlertCondition:
                // The payload is cast and stored as is, so an event carrying null clears the list
                // and sends every getter back to returning null.
                mAlertConditionList = (AlertCondResponse) event.mTypeObj;
                break;
        }
    }

    @Override
    public AlertCondition getCondition(String conId) {
        if(mAlertConditionList == null)
            return null;
        return mAlertConditionList.getAlertCondition(conId);
    }

    @Override
    public List<AlertCondition> getConditionsByKey(String group) {
        if(mAlertConditionList == null)
            return null;
        return mAlertConditionList.getAlertConditionsByType(group);
    }
    @Override
    public List<AlertCondition> getConditionsByType(ConditionCategory group) {
        // The category must be non-null, since its name is read before any check.
        return getConditionsByKey(group.getName());
    }

    @Override
    public List<Pair2<String, String>> getKeyPairs() {
        if(mAlertConditionList == null)
            return null;
        return mAlertConditionList.getAlertConditionTypes();
    }

    @Override
    public List<AlertCondition> getConditionsPage(ConditionCategory group, int flag, int startIdx, int filter) {
        if(mAlertConditionList == null)
            return null;
        return mAlertConditionList.getFilteredConditions(group, flag, startIdx, filter);
    }

    @Override
    public String getLocalizedText(String sortIdx) {
        if(mAlertConditionList == null)
            return null;
        // Returns the stored response's text for the given index, or null while no list is held.
        return mAlertConditionList.getSortIdx(sortIdx);
    }

}

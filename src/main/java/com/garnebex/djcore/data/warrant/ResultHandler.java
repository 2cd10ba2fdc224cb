/*
 * Receives a search outcome: success flag, search string and resulting condition list.
 */
package com.garnebex.djcore.data.warrant;

import com.garnebex.djcore.data.warrant.model.ConditionList;

public interface ResultHandler {
    void onResult(String dln, boolean success, String searchString, ConditionList conditionList);
}

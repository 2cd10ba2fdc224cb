/*
 * Declares a listener notified, with the sender, when a condition list loads or a value is set.
 */
package com.garnebex.djcore.data.warrant;

import com.garnebex.djcore.data.warrant.model.ConditionList;

public interface WarrantCallbacks {

    interface Listener {

        void onConditionLoaded(WarrantCallbacks sender, String param1, ConditionList conditionList);

        void onValueSet(WarrantCallbacks sender, String param1, String param2);
    }
}

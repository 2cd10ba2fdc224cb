/*
 * Store of saved alert conditions that takes SubscribeUpdateListener registrations and saves
 * batches of Cond under an action type and uuid.
 */
package com.garnebex.djcore.data.alert;

import java.util.List;

public interface AlertRepository {

    void addListener(SubscribeUpdateListener listener);
    void removeListener(SubscribeUpdateListener listener);

    List<Cond> getAllAlerts();
    boolean hasAlert(String condId);
    Cond getAlert(String condId);

    /**
     * True when a saved alert is set on the symbol.
     */
    default boolean isSubscribed(String symbolId) {
        List<Cond> alerts = getAllAlerts();
        if (alerts == null || symbolId == null) {
            return false;
        }
        for (Cond cond : alerts) {
            // Exact, case-sensitive match on SymID; ActType is not checked, so a disabled saved
            // alert still counts.
            if (symbolId.equals(cond.SymID)) {
                return true;
            }
        }
        return false;
    }

    boolean saveAlerts(ActionType actionType, Cond[] cond, String uuid);

}

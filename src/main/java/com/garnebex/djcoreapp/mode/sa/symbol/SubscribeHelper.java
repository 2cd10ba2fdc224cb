/*
 * Converts the alert subscription states of one symbol to and from a nested JSON form, and passes
 * add, enable and remove requests to the symbol service's alert controller. Each method gets the
 * symbol service from the app singleton; without it, they return an empty string, null or a
 * (false, empty list) pair, or do nothing. toSubscribeJson writes the symbol → condition →
 * Subscribe flag shape, parseSubscribe reads that shape back into a Cond, and mergeSubscribe
 * matches such a Cond against the stored alerts to build the list to update. The only state is the
 * symbol ID set through setSymbolID, which toSubscribeJson uses as the outer key.
 */
package com.garnebex.djcoreapp.mode.sa.symbol;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.AlertUtil;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.ConditionCategory;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeHelper {
    private static final String TAG_SUBSCRIBE = "Subscribe";
    private static final String CONDID_SUBSCRIBE_ENABLE = "1";
    private static final String CONDID_SUBSCRIBE_DISABLE = "0";
    /**
     * Kept non-null: setSymbolID turns null into an empty string.
     */
    private String mSymbolID = "";

    public void setSymbolID(String symbolID) {
        mSymbolID = symbolID == null ? "" : symbolID;
    }

    /**
     * Returns "" when the service is missing or any put fails; otherwise, for example, symbol MSFT
     * with condition C1 disabled gives {"MSFT":{"C1":{"Subscribe":"0"}}}.
     */
    public String toSubscribeJson() {
        String ss = "";
        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (symbolService != null) {

            List<Cond> target;
            List<Cond> src = symbolService.getSubscribeManager().getAllAlerts();

            target = AlertUtil.buildAlertStates(mSymbolID, ConditionCategory.EVENT, src, symbolService.getAlertConditionSvc());


            JSONObject jsonObject = new JSONObject();
            // Each Cond becomes one entry keyed by its CondID; a repeated CondID replaces the
            // earlier entry, because JSONObject.put overwrites existing keys.
            for (Cond cond : target) {
                JSONObject subscribeJson = new JSONObject();
                try {
                    subscribeJson.put(TAG_SUBSCRIBE,
                            cond.ActType.equals(ActionType.ENABLE.getName()) ? CONDID_SUBSCRIBE_ENABLE : CONDID_SUBSCRIBE_DISABLE);
                    jsonObject.put(cond.CondID, subscribeJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here drops the entries already built, so the caller gets "" rather
                    // than partial JSON.
                    return ss;
                }
            }


            JSONObject object = new JSONObject();
            try {
                object.put(mSymbolID, jsonObject);
                ss = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return ss;
            }
        }
        return ss;
    }


    /**
     * Returns the first condition the condition service finds for its symbol, with ActType taken
     * from the Subscribe flag, and ignores any later entries. Returns null for empty input, a
     * missing service or no match. Any parse error is caught below and also gives null.
     */
    public Cond parseSubscribe(String subscribeValue) {
        Cond cond = null;
        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (DjHelper.isNullOrEmpty(subscribeValue) || symbolService == null) {
            return cond;
        }

        try {
            //test string: {"AAPL":{"E0325":{"Subscribe":"1"}}}
            JSONObject obj = new JSONObject(subscribeValue);
            Iterator<String> symbol = obj.keys();
            while (symbol.hasNext()) {
                String symID = symbol.next();
                // A value that is not a JSON object throws JSONException, which ends the whole
                // parse and makes the method return null.
                JSONObject subscribeObj = obj.getJSONObject(symID);
                if (subscribeObj == null) {
                    continue;
                }

                Iterator<String> subscribe = subscribeObj.keys();
                while (subscribe.hasNext()) {
                    String condID = subscribe.next();
                    JSONObject condObj = subscribeObj.getJSONObject(condID);
                    if (condObj == null) {
                        continue;
                    }
                    // A missing Subscribe key throws here as well and is handled by the same
                    // catch.
                    String status = condObj.getString(TAG_SUBSCRIBE);

                    ActionType actionType;
                    // The flag is compared with "1" ignoring case; any other value, such as "0",
                    // "true" or "", means DISABLE.
                    if (status != null && status.compareToIgnoreCase(CONDID_SUBSCRIBE_ENABLE) == 0) {
                        actionType = ActionType.ENABLE;
                    } else {
                        actionType = ActionType.DISABLE;
                    }

                    cond = AlertUtil.findAlertForSymbol(symID, condID, symbolService.getAlertConditionSvc());
                    if (cond != null) {
                        cond.ActType = actionType.getName();
                        return cond;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cond;
    }

    /**
     * The pair's first value is true when a stored alert has the same symbol and condition IDs,
     * compared ignoring case. In that case every matching stored Cond, not just the first, takes
     * the target's ActType and is returned. Otherwise a new Cond is built from the condition
     * service, with ActType and CondName set. A missing service or a null alert list gives (false,
     * empty list).
     */
    public Pair2<Boolean/*exist*/, List<Cond>> mergeSubscribe(Cond target) {
        boolean exist = false;
        List<Cond> updateConds = new ArrayList<>();

        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (symbolService != null) {

            List<Cond> src = symbolService.getSubscribeManager().getAllAlerts();
            if (src != null) {
                for (Cond cond : src) {
                    if (cond != null && cond.SymID.compareToIgnoreCase(target.SymID) == 0 &&
                            cond.CondID.compareToIgnoreCase(target.CondID) == 0) {

                        exist = true;
                        cond.ActType = target.ActType;
                        updateConds.add(cond);
                    }
                }

                if (!exist) {

                    Cond alert = AlertUtil.findAlertForSymbol(target.SymID, target.CondID, symbolService.getAlertConditionSvc());

                    // The new alert takes its display name from the condition definition looked up
                    // by CondID.
                    AlertCondition condition = symbolService.getAlertConditionSvc().getCondition(target.CondID);

                    alert.ActType = target.ActType;
                    alert.CondName = condition.CondName;
                    updateConds.add(alert);
                }
            }
        }

        return new Pair2<>(exist, updateConds);
    }

    /**
     * The identifier and the add flag go unchanged to the alert controller; nothing happens
     * without a symbol service.
     */
    public void setSubscribe(String subscribe, boolean add) {
        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (symbolService != null) {
            symbolService.getAlertController().setAlertEnabled(subscribe, add);
        }
    }

    public void deleteSubscribe(String subscribe) {
        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (symbolService != null) {
            symbolService.getAlertController().removeAlert(subscribe);
        }
    }

    public void saveSubscribe(Cond cond) {
        DataManager symbolService = BaseApp.getInstance().getSymbolService();
        if (symbolService != null) {
            symbolService.getAlertController().addAlert(cond);
        }
    }
}

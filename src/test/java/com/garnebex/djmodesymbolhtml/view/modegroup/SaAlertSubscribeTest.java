/*
 * Tests SaApi's static helpers that pass event-alert subscriptions between the app and the symbol
 * web page. Outgoing, a list of Cond objects becomes a JSON string keyed by symbol code and
 * condition id, with a Subscribe flag of "1" or "0". Incoming, the page's JSON names one symbol
 * and condition, which the Listener turns into a Cond whose action follows the flag.
 * filterAlertUserSubscribeList edits a matching alert in the user's list or asks the listener to
 * build a new one. The last test checks that an alert's joined parameter strings survive
 * CondsUpload.setConds.
 */
package com.garnebex.djmodesymbolhtml.view.modegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsUpload;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djmodesymbolhtml.view.type.view.SAViewV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event alerts of the symbol web page (symbol HTML, jobs 21-22): the subscribe states handed to
 * the page, the page's answer, and the edit of the user's alert list.
 */
@RunWith(RobolectricTestRunner.class)
public class SaAlertSubscribeTest {

    /**
     * ActType holds the action's name string, and the asserts read it back as an ActionType
     * through getActType.
     */
    private static Cond cond(String symId, String condId, ActionType act) {
        Cond c = new Cond();
        c.SymID = symId;
        c.CondID = condId;
        c.ActType = act.getName();
        return c;
    }

    /** The app side: the page names a symbol and condition, the app finds or builds the alert. */
    private static class Listener implements SAViewV2.ISAViewUserDataListener {
        /**
         * Every parseAlertSubscribe call is logged as symbol/condition, so a test can tell whether
         * an edit built a new alert. "UNKNOWN" yields null, and any other id yields a disabled
         * Cond for that symbol.
         */
        final List<String> asked = new ArrayList<>();

        @Override public Cond parseAlertSubscribe(String symbolCode, String condId) {
            asked.add(symbolCode + "/" + condId);
            return "UNKNOWN".equals(condId) ? null : cond(symbolCode, condId, ActionType.DISABLE);
        }
        @Override public void saveAlertSubscribes(List<Cond> list) { }
        @Override public List<Cond> getAlertSubscribes(String symbolCode) { return null; }
        @Override public List<Cond> getAllAlertSubscribes() { return null; }
        @Override public void deleteAlertSubscribe(String subId) { }
        @Override public void disableAlertSubscribe(String subId) { }
    }

    @Test
    public void statesForThePageHoldOnlyThisSymbolAndEnableWins() throws Exception {
        SymbolInfo symbol = new SymbolInfo("2330", Exchange.TW);
        String id = symbol.getCode();
        List<Cond> alerts = Arrays.asList(
                cond(id, "C1", ActionType.ENABLE),
                cond(id, "C1", ActionType.DISABLE),   // a later disabled copy does not win
                cond(id, "C2", ActionType.DISABLE),
                cond("2317.TW", "C3", ActionType.ENABLE));

        // Only alerts whose SymID equals the symbol's code are kept, so the 2317.TW entry is
        // dropped and the root has one key. C1 appears with both actions and the enabled copy sets
        // "1", while C2, disabled only, gives "0".
        JSONObject root = new JSONObject(SaApi.buildAlertUserSubscribeJsonString(symbol, alerts));
        JSONObject conds = root.getJSONObject(id);
        assertEquals(1, root.length());
        assertEquals(2, conds.length());
        assertEquals("1", conds.getJSONObject("C1").getString("Subscribe"));
        assertEquals("0", conds.getJSONObject("C2").getString("Subscribe"));
        // A null symbol gives an empty string rather than empty JSON.
        assertEquals("", SaApi.buildAlertUserSubscribeJsonString(null, alerts));
    }

    @Test
    public void pageAnswerTurnsIntoTheAlertToSave() {
        Listener listener = new Listener();
        // The Listener's Cond starts disabled. The page's Subscribe "1" turns it to ENABLE and "0"
        // gives DISABLE, so the action comes from the answer.
        Cond on = SaApi.buildAlertUserSubscribeWithJson("{\"2330.TW\":{\"C1\":{\"Subscribe\":\"1\"}}}", listener);
        assertEquals(ActionType.ENABLE, on.getActType());
        assertEquals("C1", on.CondID);

        Cond off = SaApi.buildAlertUserSubscribeWithJson("{\"2330.TW\":{\"C2\":{\"Subscribe\":\"0\"}}}", listener);
        assertEquals(ActionType.DISABLE, off.getActType());

        // a condition the app does not know, or a broken answer, gives nothing to save
        assertNull(SaApi.buildAlertUserSubscribeWithJson("{\"2330.TW\":{\"UNKNOWN\":{\"Subscribe\":\"1\"}}}", listener));
        assertNull(SaApi.buildAlertUserSubscribeWithJson("{\"2330.TW\":", listener));
        assertNull(SaApi.buildAlertUserSubscribeWithJson("{\"2330.TW\":{\"C1\":{\"Subscribe\":\"1\"}}}", null));
    }

    @Test
    public void editingTheListChangesAMatchOrAddsANewAlert() {
        Listener listener = new Listener();
        Cond existing = cond("2330.TW", "C1", ActionType.DISABLE);
        List<Cond> mine = new ArrayList<>(Arrays.asList(existing, cond("2317.TW", "C1", ActionType.DISABLE)));

        // Symbol and condition are matched without regard to case, so 2330.tw/c1 finds the
        // 2330.TW/C1 entry but not 2317.TW/C1. first is true for a match, the returned list holds
        // that same object with its action switched to ENABLE, and the listener is never asked.
        Pair2<Boolean, List<Cond>> edit = SaApi.filterAlertUserSubscribeList("2330.tw", "c1",
                ActionType.ENABLE.getName(), mine, listener);
        assertTrue(edit.first);
        assertEquals(1, edit.second.size());
        assertSame(existing, edit.second.get(0));
        assertEquals(ActionType.ENABLE, existing.getActType());
        assertTrue(listener.asked.isEmpty());

        // No entry has C9, so first is false and the new Cond comes from the listener. It then
        // takes the ENABLE action and an empty order volume.
        Pair2<Boolean, List<Cond>> add = SaApi.filterAlertUserSubscribeList("2330.TW", "C9",
                ActionType.ENABLE.getName(), mine, listener);
        assertFalse(add.first);
        assertEquals("C9", add.second.get(0).CondID);
        assertEquals(ActionType.ENABLE, add.second.get(0).getActType());
        assertEquals("", add.second.get(0).getOrderVol());

        // An empty condition id gives an empty list to save.
        assertTrue(SaApi.filterAlertUserSubscribeList("2330.TW", "", "4", mine, listener).second.isEmpty());
    }

    @Test
    public void anAlertFromTheServerKeepsItsValuesWhenSavedAgain() {
        // as the server's list hands it over: the joined values set, the arrays not
        Cond saved = cond("2330.TW", "C1", ActionType.DISABLE);
        saved.ParamCnt = 1;
        saved.Param_FID = "6";
        saved.Param_Val = "600";
        Pair2<Boolean, List<Cond>> edit = SaApi.filterAlertUserSubscribeList("2330.TW", "C1",
                ActionType.ENABLE.getName(), new ArrayList<>(Arrays.asList(saved)), new Listener());
        // setConds receives the Cond objects themselves from the edit. The checks on saved
        // afterwards show that the joined Param_FID and Param_Val strings are left as they were.
        new CondsUpload().setConds(edit.second);
        assertEquals("600", saved.Param_Val);
        assertEquals("6", saved.Param_FID);
    }
}

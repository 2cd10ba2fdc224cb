package com.garnebex.djmodebilling2.controller;

import android.text.TextUtils;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.AttributeItem;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.BillingSpotAgentRow;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.entry.BillingEntryAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the cells of one billing report. The rows and attributes come from the entry agent bound
 * for each view id; the column type picks the source: GENERAL_ROW a list row, GENERAL_ATTR the
 * report's attributes, DETAILS a row of the detail query, DETAILS_ATTR the detail query's header.
 * The index list gives the row first (row types only) and then the part of a multi-value cell
 * (values joined by ';' arrive split into parts).
 */
public class BillingDataProvider {
    private static final Logger logger = LoggerFactory.getLogger(BillingDataProvider.class);

    protected final Map<String, EntryAgent> mEntryAgents = new LinkedHashMap<String, EntryAgent>();
    protected final Map<String, Boolean> mNormalMode = new HashMap<String, Boolean>();

    protected String mModelName = "";
    protected boolean mActive = false;
    protected boolean mSubscribed = false;
    protected boolean mDataReady = true;
    protected String mCurrentViewID = null;

    /**
     * Names the report model. An active model keeps its rows updating live while subscribed;
     * quoteRef (rows that reference quotes) is only logged here.
     */
    public void loadModel(String modelName, boolean active, boolean quoteRef) {
        mModelName = (modelName == null ? "" : modelName);
        mActive = active;
        logger.debug("billing model {} active={} quoteRef={}", mModelName, active, quoteRef);
    }

    public void bindEntryAgent(String viewID, EntryAgent agent) {
        if (agent == null) {
            mEntryAgents.remove(viewID);
        } else {
            mEntryAgents.put(viewID, agent);
            mCurrentViewID = viewID;
            if (mSubscribed && mActive) {
                agent.onResume();
            }
        }
    }

    /**
     * Makes viewID, when an agent is bound for it, the view whose rows getRowCount counts again
     * (the list shown once more after a sub view over it closed).
     */
    public void loadView(String viewID) {
        if (mEntryAgents.containsKey(viewID)) {
            mCurrentViewID = viewID;
        }
    }

    /** An attribute view ("<viewID>_Attribute") shows the attributes of its list view. */
    public void loadAttributeView(String viewID) {
        final String suffix = "_Attribute";
        loadView(viewID.endsWith(suffix) ? viewID.substring(0, viewID.length() - suffix.length()) : viewID);
    }

    public EntryAgent getEntryAgent(String viewID) {
        return mEntryAgents.get(viewID);
    }

    /** Rows of the view whose agent was bound last; 0 while its data is cleared and not ready. */
    public int getRowCount(BillingColumnType type) {
        if (!mDataReady || mCurrentViewID == null) {
            return 0;
        }
        switch (type) {
            case GENERAL_ROW: {
                EntryAgent agent = mEntryAgents.get(mCurrentViewID);
                return agent == null ? 0 : agent.getCount();
            }
            case DETAILS: {
                DetailsResult details = getDetails(mCurrentViewID);
                return details == null ? 0 : details.getDetailsCount();
            }
            default:
                return 1;
        }
    }

    /** The raw cell object (a String, a number or a String[] of parts), or null when absent. */
    public Object findValue(String viewID, BillingColumnType type, String fid, int... idx) {
        Object value = null;
        switch (type) {
            case GENERAL_ROW: {
                FieldLookup row = getRow(viewID, idx);
                if (row instanceof BillingSpotAgentRow) {
                    value = ((BillingSpotAgentRow) row).getField(fid);
                } else if (row != null) {
                    value = splitParts(row.getFieldBySchemaName(fid));
                }
                break;
            }
            case GENERAL_ATTR: {
                BillingQueryAgent<?, ?, ?> entry = getQueryAgent(viewID);
                Object attr = (entry == null ? null : entry.getAttr());
                if (attr instanceof AttributeItem) {
                    value = ((AttributeItem) attr).getAttribute(fid);
                }
                break;
            }
            case DETAILS: {
                DetailsResult details = getDetails(viewID);
                if (details != null && idx != null && idx.length > 0) {
                    value = details.getRowValue(idx[0], fid);
                }
                break;
            }
            case DETAILS_ATTR: {
                DetailsResult details = getDetails(viewID);
                if (details != null) {
                    value = details.getValueByName(fid);
                }
                break;
            }
        }
        return value;
    }

    /** As findValue, for a cell named by its field id. */
    public Object findValue(String viewID, BillingColumnType type, int fid, int... idx) {
        switch (type) {
            case GENERAL_ROW: {
                FieldLookup row = getRow(viewID, idx);
                return row == null ? null : splitParts(row.getFieldByFID(fid));
            }
            case DETAILS: {
                DetailsResult details = getDetails(viewID);
                return (details != null && idx != null && idx.length > 0) ? details.getRowValueByFid(idx[0], fid) : null;
            }
            case DETAILS_ATTR: {
                DetailsResult details = getDetails(viewID);
                return details == null ? null : details.getValueByFid(fid);
            }
            default: {
                // Attributes are kept by schema name only.
                String name = schemaName(fid);
                return name == null ? null : findValue(viewID, type, name, idx);
            }
        }
    }

    /** The cell's value as text: the indexed part of a multi-value cell; null when absent. */
    public String getValue(String viewID, BillingColumnType type, String fid, int... idx) {
        return valueText(findValue(viewID, type, fid, idx), type, idx);
    }

    public String getValue(String viewID, BillingColumnType type, int fid, int... idx) {
        return valueText(findValue(viewID, type, fid, idx), type, idx);
    }

    /**
     * The cell's display text. A multi-value cell with no part index shows its first part in
     * normal display mode and all parts, one a line, otherwise.
     */
    public String getText(String viewID, BillingColumnType type, String fid, int... idx) {
        return displayText(viewID, findValue(viewID, type, fid, idx), type, idx);
    }

    public String getText(String viewID, BillingColumnType type, int fid, int... idx) {
        return displayText(viewID, findValue(viewID, type, fid, idx), type, idx);
    }

    public Field getField(String viewID, BillingColumnType type, String fid, int... idx) {
        String value = getValue(viewID, type, fid, idx);
        return new TextField(value == null ? "" : value);
    }

    public Field getField(String viewID, BillingColumnType type, int fid, int... idx) {
        String value = getValue(viewID, type, fid, idx);
        return new TextField(value == null ? "" : value);
    }

    /** The cell as a number; 0 when it is absent or not a number. */
    public BigDecimal getDecimal(String viewID, BillingColumnType type, String fid, int... idx) {
        Object value = findValue(viewID, type, fid, idx);
        if (value instanceof String[] && partIndex(type, idx) < 0) {
            // The parts of a multi-value cell add up, "-" parts left out.
            BigDecimal sum = BigDecimal.ZERO;
            for (String part : (String[]) value) {
                if (!"-".equals(part)) {
                    sum = sum.add(parseDecimal(part));
                }
            }
            return sum;
        }
        return parseDecimal(valueText(value, type, idx));
    }

    public int getInt(String viewID, BillingColumnType type, String fid, int... idx) {
        return getDecimal(viewID, type, fid, idx).intValue();
    }

    public TradeSymbolInfo getSymbolInfo(String symbolID) {
        SymbolInfoWrapper wrapper = SymbolInfoWrapper.getInstance();
        if (wrapper == null || DjHelper.isNullOrEmpty(symbolID)) {
            return null;
        }
        return wrapper.getSymbolInfo(symbolID);
    }

    /** Resumes the live updates of every bound agent (and of agents bound later) of an active model. */
    public void subscribe() {
        mSubscribed = true;
        if (!mActive) {
            return;
        }
        for (EntryAgent agent : mEntryAgents.values()) {
            agent.onResume();
        }
    }

    /** Pauses the live updates; the agents and their rows are kept. */
    public void unsubscribe() {
        mSubscribed = false;
        for (EntryAgent agent : mEntryAgents.values()) {
            agent.release();
        }
    }

    public void updateDisplayMode(String viewID, boolean isNormalMode) {
        mNormalMode.put(viewID, isNormalMode);
    }

    protected boolean isNormalMode(String viewID) {
        Boolean normal = mNormalMode.get(viewID);
        return normal == null || normal;
    }

    /** A query answered: its rows count again. */
    public void notifyDataReady(Object caller, String viewID) {
        mDataReady = true;
        logger.debug("billing data ready, model {} view {}", mModelName, viewID);
    }

    /** A new query goes out: the old rows count as none until the answer is ready. */
    public void clearData() {
        mDataReady = false;
    }

    public void release() {
        unsubscribe();
        mEntryAgents.clear();
        mNormalMode.clear();
        mCurrentViewID = null;
    }

    protected String valueText(Object value, BillingColumnType type, int[] idx) {
        if (value instanceof String[]) {
            String[] parts = (String[]) value;
            int part = partIndex(type, idx);
            if (part < 0) {
                part = 0;
            }
            return part < parts.length ? parts[part] : "";
        }
        return value == null ? null : String.valueOf(value);
    }

    protected String displayText(String viewID, Object value, BillingColumnType type, int[] idx) {
        if (value instanceof String[] && partIndex(type, idx) < 0 && !isNormalMode(viewID)) {
            return TextUtils.join("\n", (String[]) value);
        }
        return valueText(value, type, idx);
    }

    /** A field's text, split into its parts when it holds several (joined by ';'). */
    protected static Object splitParts(Field field) {
        if (field == null) {
            return null;
        }
        String value = field.value;
        if (value != null && value.indexOf(';') >= 0) {
            String[] parts = value.split(";");
            if (parts.length > 1) {
                return parts;
            }
        }
        return value;
    }

    /** The schema name of a field id in the current account's field schema, or null. */
    protected static String schemaName(int fid) {
        BillingModeBase helper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        TradeFieldSchema schema = (helper == null ? null : helper.getPriceCache());
        FieldDefinition definition = (schema == null ? null : schema.getField(fid));
        return definition == null ? null : definition.getSimpleId();
    }

    protected FieldLookup getRow(String viewID, int[] idx) {
        EntryAgent agent = mEntryAgents.get(viewID);
        if (agent == null || idx == null || idx.length == 0) {
            return null;
        }
        int row = idx[0];
        if (row < 0 || row >= agent.getCount()) {
            return null;
        }
        return agent.getRow(row);
    }

    protected BillingQueryAgent<?, ?, ?> getQueryAgent(String viewID) {
        EntryAgent agent = mEntryAgents.get(viewID);
        return (agent instanceof BillingEntryAgent) ? ((BillingEntryAgent) agent).getEntry() : null;
    }

    protected DetailsResult getDetails(String viewID) {
        BillingQueryAgent<?, ?, ?> entry = getQueryAgent(viewID);
        return entry == null ? null : entry.getDetailsQueryResult();
    }

    /** Row types take the row first, so their part index is the second; -1 when none is given. */
    protected static int partIndex(BillingColumnType type, int[] idx) {
        int pos = (type == BillingColumnType.GENERAL_ROW || type == BillingColumnType.DETAILS) ? 1 : 0;
        return (idx != null && idx.length > pos) ? idx[pos] : -1;
    }

    protected static BigDecimal parseDecimal(String text) {
        if (DjHelper.isNullOrEmpty(text)) {
            return BigDecimal.ZERO;
        }
        try {
            // ',' groups and '.' marks decimals whatever the device locale, e.g. "1,234.50".
            DecimalFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
            return new BigDecimal(format.parse(text.trim()).toString());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}

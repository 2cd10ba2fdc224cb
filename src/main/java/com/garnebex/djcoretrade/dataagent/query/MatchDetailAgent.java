/*
 * Keeps a cache of match detail rows for one model, filled from spot data replies. setSchema
 * resolves the display FIDs first, because each row sizes its fields from that resolved list.
 * applyUpdate treats a reply's first row as query attributes and drops the reply unless its filter
 * and sort agree with the caller's query. It then rebuilds each updated row as a MatchDetailRow at
 * the same position in m_list. Readers use getCount and getRowAt, and each row answers field
 * lookups through the agent's current schema map.
 */
package com.garnebex.djcoretrade.dataagent.query;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;

import dj.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchDetailAgent extends TradeSchemaAgent {
    private static final Logger logger = LoggerFactory.getLogger(MatchDetailAgent.class);
    private static final String ATTR_FILTER_KIND = "filterKind";
    private static final String ATTR_FILTER_PARAM = "filterParam";
    private static final String ATTR_SORT_NAME = "sortName";
    private static final String ATTR_SORT_DIRECTION = "sortDirection";
    /**
     * Minimum column count an attribute row must have before applyUpdate reads it.
     */
    private static final int ATTR_REFRESH = 5;
    private static final int ATTR_MAX = 6;
    /**
     * Minimum column count for a data row in updateFromRow; shorter rows throw.
     */
    private static final int POS_MAX = 28;

    /**
     * Schema field names that updateFromRow turns into column positions through getFieldIndex for
     * the model.
     */
    private static final String FIELD_GROUPID = "groupid";
    private static final String FIELD_TT = "tt";
    private static final String FIELD_SYMBOL1 = "xqid1";
    private static final String FIELD_SYMBOL2 = "xqid2";
    private static final String FIELD_BS = "bs";
    private static final String FIELD_BS1 = "bs1";
    private static final String FIELD_BS2 = "bs2";
    private static final String FIELD_SESSION_DESC = "sessionDesc";
    private static final String FIELD_TDATE_DESC = "tDateDesc";
    private static final String FIELD_TRADING_SESSION_DESC = "tradingSessionDesc";

    /**
     * Display fields to be shown
     */
    FidIndexMap _schema = null;
    /**
     * Parallel to _fidRowPosList: entry i names the FID shown by a row's field i, and
     * _fidRowPosList[i] is the data-row column that field reads.
     */
    int[] _displayFIDList = null;

    /**
     * FID to data row column index
     */
    int[] _fidRowPosList = null;

    /**
     * Model name
     */
    protected String mModelName = null;

    /**
     * List of all cached match entries.
     */
    protected ResizableArrayList<MatchSummaryView> m_list = new ResizableArrayList<>();

    /**
     * Lowest updated row index, -1: not set
     */
    protected int m_topIndex = -1;

    /**
     * Previous top index, reset to -1 when m_topIndex moves above it.
     */
    protected int m_lastTopIndex = -1;

    /**
     * Query attributes of the last reply.
     */
    protected MatchQueryAttr mMatchQueryAttr;

    /**
     * Last update time.
     */
    protected Date m_lastUpdateTime;

    /**
     * Constructor.
     * @param schema model schema map.
     * @param mModelName model name.
     */
    public MatchDetailAgent(TradeSchemaHelper schema, final String mModelName) {
        // The model name is stored before setSchema because field resolution needs it.
        this.mModelName = mModelName;

        setSchema(schema);
    }

    @Override
    public void setSchema(TradeSchemaHelper schema) {
        FidIndexMap idx = new FidIndexMap();
        // Display FIDs 40101 through 40129 are resolved against the model schema. If they cannot
        // be resolved, the previous maps of this instance stay in place.
        Pair<int[], int[]> pair = resolveFieldIndexes(schema, idx, mModelName,
                40101, 40129);
        if (pair == null) {
            return;
        }
        // All three maps are replaced together, so new rows and field lookups see one schema.
        _schema = idx;
        _displayFIDList = pair.first;
        _fidRowPosList = pair.second;
    }

    /**
     * Apply a spot data update matching the query parameters
     * @param param query parameters
     * @param responseData response data
     * @param status spot data update status
     * @return updated range
     * @throws Exception any exception
     */
    public Pair<Integer, Integer> applyUpdate(MatchQueryParam param, SpotDataRows responseData,
                                              SpotDataUpdateStatus status) throws Exception {
        // The first row of a reply carries query attributes, not match data.
        IDataRow attrRow = responseData.getFirstRow();

        // A null result means the reply was dropped; (-1,-1) at the end means it was accepted but
        // brought no row updates.
        if (attrRow == null || attrRow.getCount() < ATTR_MAX) {
            return null;
        }

        if (!matchesQuery(param, attrRow)) {
            return null;
        }

        // Attributes are replaced on every accepted reply, even one without row updates.
        mMatchQueryAttr = new MatchQueryAttr();
        mMatchQueryAttr.parse(mTradeSchema, mModelName, attrRow);
        if (status.updateRowIndices.length > 0) {
            // Sizes the cache to the reply's total row count, filling with null, so getRowAt can
            // return null for a position inside the range that was never updated.
            m_list.setSize(status.rowCount, null);
            for (int index : status.updateRowIndices) {
                // Reply row positions and cache positions share one index. If updateFromRow
                // throws, the exception leaves applyUpdate and rows already set in this loop stay
                // in place.
                IDataRow row = responseData.getRow(index);
                MatchDetailRow entry = new MatchDetailRow(mModelName);
                entry.updateFromRow(row);
                m_list.set(index, entry);
            }
            // Only the first index of each batch moves the top mark. Example: -1 then [5,6,7]
            // gives 5; a later [2,3] gives min(5,2)=2.
            if (m_topIndex < 0) {
                m_topIndex = status.updateRowIndices[0];
            } else {
                m_topIndex = Math.min(m_topIndex, status.updateRowIndices[0]);
            }
            // Once the top moves above the previous top, that older mark is discarded.
            if (m_topIndex < m_lastTopIndex) {
                m_lastTopIndex = -1;
            }
            // First and last updated positions, e.g. (5,7) for [5,6,7].
            return Pair.create(status.updateRowIndices[0],
                    status.updateRowIndices[status.updateRowIndices.length-1]);
        } else if (responseData.getRowCount() <= 0) {
            m_list.clear();
        }

        return Pair.create(-1, -1);
    }

    /**
     * Any exception while reading the attributes, such as a missing or wrongly typed value, is
     * logged and counts as a mismatch, so applyUpdate drops the reply.
     */
    private boolean matchesQuery(MatchQueryParam param, IDataRow attrRow) {
        try {
            String filterParam = (String)attrRow.atPos(
                    mTradeSchema.getDataIndex(mModelName, ATTR_FILTER_PARAM));
            if (DjHelper.isNullOrEmpty(filterParam)) {
                // Fall back to kind-only query rule
                filterParam = (String)attrRow.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_FILTER_KIND));
                // A bare kind value becomes a key=value item, e.g. "A" becomes "kind=A", so it
                // compares like the caller's filter string.
                if (!filterParam.contains("=")) {
                    filterParam = "kind=" + filterParam;
                }
            }
            // Filters are compared as collections of '&' pieces, so order does not matter:
            // "a=1&b=2" matches "b=2&a=1", while an extra or missing piece fails the size check.
            Vector<String> originParamItems = new Vector<>(Arrays.asList(filterParam.split("&")));
            Vector<String> queryParamItems = new Vector<>(Arrays.asList(param.getFilterParam().split("&")));

            if (originParamItems.size() != queryParamItems.size()) {
                return false;
            } else if (!originParamItems.containsAll(queryParamItems)) {
                return false;
            }

            // compare field name and sorting.
            String sortName = (String)attrRow.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_SORT_NAME));
            int sortDirection = StringUtil.fastParseInt(
                    (String)attrRow.atPos(mTradeSchema.getDataIndex(mModelName, ATTR_SORT_DIRECTION)));
            return matchesSort(param.sortParam, sortName, sortDirection, mModelName);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parsing attribute exception={}", e);
            return false;
        }
    }

    private boolean matchesSort(SortOption sortOption, String name, int dir, final String mModelName) {
        // FID 0 means default order: only an empty sort name in the reply matches, and the
        // direction is not checked.
        if (sortOption.mFID == 0) {
            // Default order
            return (name.equals(""));
        }

        // Otherwise the reply's sort name must equal the schema name of the FID, and its direction
        // must equal the option's version code.
        return (name.equals(mTradeSchema.getFieldName(mModelName, sortOption.mFID))
                && dir == sortOption.mDirection.getVersionCode());
    }

    /**
     * Return the count of all match entries.
     * @return count of all match entries.
     */
    public int getCount() {
        // Includes the null placeholders left by setSize.
        return m_list.size();
    }

    /**
     * Return nullable match entries.
     * @param nth entry position.
     * @return match entry.
     */
    public MatchSummaryView getRowAt(int nth) {
        if (nth < 0 || nth >= m_list.size()) {
            return null;
        }

        return m_list.get(nth);
    }

    /**
     * Return match query attributes.
     * @return match query attributes.
     */
    public MatchQueryAttr getQueryAttr() {
        return mMatchQueryAttr;
    }

    @Override
    public void clear() {
        // Only the cached rows are dropped; m_topIndex, m_lastTopIndex and the query attributes
        // keep their values.
        m_list.clear();
    }

    /**
     * One cached match row: a MatchEntry with typed summary values plus one display field per
     * resolved FID, kept in _displayFIDList order.
     */
    private class MatchDetailRow implements MatchSummaryView {
        private MatchEntry m_entry = new MatchEntry();
        private Integer m_groupid;
        private TextField m_fields[];

        private String mModelName;

        public MatchDetailRow(final String name) {
            mModelName = name;
            // The field count is fixed from the display list as it stands when the row is built.
            m_fields = new TextField[_displayFIDList.length];
            for (int i = 0; i < m_fields.length; i++) {
                // Use MultipleLineTextField for 40106 and 40107
                if (_displayFIDList[i] == 40106 || _displayFIDList[i] == 40107) {
                    m_fields[i] = new MultipleLineTextField();
                } else {
                    m_fields[i] = new TextField("");
                }
            }
        }

        public void updateFromRow(IDataRow row) throws Exception {
            // The length check runs before any value is written, so a rejected row keeps its
            // previous values.
            if (row.getCount() < POS_MAX) {
                throw new Exception("column count incorrect");
            }

            m_groupid = (Integer)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_GROUPID));

            // The direct casts throw ClassCastException if a column has another type, and
            // applyUpdate passes that on; the three description values go through castOrDefault
            // instead.
            m_entry.mTT = ProductType.fromCode((Integer)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TT)));
            m_entry.mSymbol = (String)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL1));
            m_entry.mSymbol2 = (String)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL2));
            m_entry.mBS = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS)));
            m_entry.mBS1 = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS1)));
            m_entry.mBS2 = OrderSide.fromString((String)row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS2)));
            m_entry.mSessionDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SESSION_DESC)), String.class);
            m_entry.mTDateDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TDATE_DESC)), String.class);
            m_entry.mTradingSessionDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADING_SESSION_DESC)), String.class);

            // Each display field reads the column paired with it in _fidRowPosList.
            for (int i = 0; i < m_fields.length; i++) {
                m_fields[i].updateSpotData(row, _fidRowPosList[i]);
            }
        }

        @Override
        public Integer getCount() {
            // Returns the group id from the last updateFromRow; null before the first update.
            return m_groupid;
        }

        @Override
        public String getLabel(int row) {
            // The row argument is ignored; the label is always the first symbol.
            if (m_entry != null) {
                return m_entry.mSymbol;
            }

            return null;
        }

        @Override
        public String getSectionText() {
            return null;
        }

        @Override
        public MatchEntry getSummary() {
            return m_entry;
        }

        public FieldIndexMap getSchema() {
            return _schema;
        }

        @Override
        public com.garnebex.djcore.field.Field getFieldByFID(int fid) {
            // The FID is mapped with toSchemaIndex before lookup, and the resulting index is used
            // directly as a position in m_fields.
            fid = toSchemaIndex(fid);
            FieldIndexMap schema = getSchema();
            int index = schema.getIndexByFid(fid);
            if (index >= 0) {
                return m_fields[index];
            }

            return null;
        }

        @Override
        public com.garnebex.djcore.field.Field getFieldBySchemaName(String name) {
            FieldIndexMap schema = getSchema();
            // A negative index means the name is not among the display fields, and null is
            // returned.
            int index = schema.getIndexBySchema(name);
            if (index >= 0) {
                return m_fields[index];
            }

            return null;
        }
    }
}

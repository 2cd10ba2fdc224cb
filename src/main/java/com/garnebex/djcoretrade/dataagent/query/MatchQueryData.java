/*
 * Turns spot data for a match query model into a list of row views plus one attribute record.
 * parseResult first checks that the attribute row was produced for the same filter and sort as the
 * caller's query. It then parses the changed rows into MatchQueryRow objects placed at their row
 * indices, and returns the first and last changed index. Each row keeps a MatchEntry of core
 * values and one TextField per display FID; setSchema decides which FIDs are shown and at which
 * row positions they are read. Rows read _displayFIDList and _fidRowPosList from the enclosing
 * instance, so setSchema must have filled them before any row is built.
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
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.match.query.MatchEntry;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;

import dj.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchQueryData extends TradeSchemaAgent {
    /**
     * Row view over one data row; parseResult builds a fresh one for each updated index.
     */
    private class MatchQueryRow implements  MatchSummaryView {
        private MatchEntry      m_entry = new MatchEntry();
        private Integer         m_groupid;
        private TextField[]     m_fields;
        private String          mModelName;

        public MatchQueryRow(String modelName) {
            mModelName = modelName;
            // One field per display FID, in the same order as _displayFIDList and _fidRowPosList.
            m_fields = new TextField[_displayFIDList.length];
            for (int i = 0; i < m_fields.length; ++i) {
                // FIDs 40151, 40155 and 40156 get multi-line fields; every other FID gets a
                // single-line field that starts empty.
                switch (_displayFIDList[i]) {
                    // multiple line fields
                    case 40151: case 40155: case 40156:
                        m_fields[i] = new MultipleLineTextField();
                        break;
                    default:
                        m_fields[i] = new TextField("");
                }
            }
        }

        public boolean parseRow(IDataRow rowData) throws Exception {
            // Rows with fewer than POS_MAX (30) columns are rejected with an exception that
            // propagates out of parseResult.
            if (rowData.getCount() < POS_MAX) throw new Exception("column count incorrect");

            // The group id column is found by name for this model; getCount returns this value.
            m_groupid = (Integer) rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_GROUPID));

            // The record id is read at fixed position 0; the other entry values are found by field
            // name through the schema.
            m_entry.mRID = (Integer) rowData.atPos(POS_RID);
            // The (int) cast unboxes, so a null type code throws NullPointerException.
            m_entry.mTT = ProductType.fromCode((int) rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TT)));
            m_entry.mSymbol = (String) rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL1));
            m_entry.mSymbol2 = (String) rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SYMBOL2));
            m_entry.mBS = OrderSide.fromString((String)rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS)));
            m_entry.mBS1 = OrderSide.fromString((String)rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS1)));
            m_entry.mBS2 = OrderSide.fromString((String)rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_BS2)));
            // These three use castOrDefault, while the values above use direct casts that throw on
            // a wrong type.
            m_entry.mSessionDesc = TradeUtil.castOrDefault(rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_SESSION_DESC)), String.class);
            m_entry.mTDateDesc = TradeUtil.castOrDefault(rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TDATE_DESC)), String.class);
            m_entry.mTradingSessionDesc = TradeUtil.castOrDefault(rowData.atPos(mTradeSchema.getFieldIndex(mModelName, FIELD_TRADING_SESSION_DESC)), String.class);

            for (int i = 0; i < m_fields.length; ++i) {
                // Each display field reads from the row position that setSchema resolved for its
                // FID.
                int rowPos = _fidRowPosList[i];
                m_fields[i].updateSpotData(rowData, rowPos);
            }

            return true;
        }


        /**
         * Returns the group id parsed from the row.
         */
        @Override
        public Integer getCount() {
            return m_groupid;
        }

        @Override
        public MatchEntry      getSummary() {
            return m_entry;
        }


        public FieldIndexMap getSchema() {
            return _schema;
        }

        /**
         * Converts the FID to a schema index and then to a position in m_fields; an unknown FID
         * gives null.
         */
        @Override
        public Field getFieldByFID(int fid) {

            // get schema index
            int schemaIdx = TradeSchemaAgent.toSchemaIndex(fid);

            // use schema index to get field index
            int fieldIdx = getSchema().getIndexByFid(schemaIdx);
            if (fieldIdx >= 0)
                return m_fields[fieldIdx];
            else
                return null;
        }

        @Override
        public Field getFieldBySchemaName(String name) {
            int idx = getSchema().getIndexBySchema(name);
            if (idx >= 0)
                return m_fields[idx];
            else
                return null;

        }

        /**
         * Uses the symbol as the label whatever the screen id.
         */
        @Override
        public String getLabel(int screenId) {
            return m_entry != null ? m_entry.mSymbol : null;
        }

        @Override
        public String getSectionText() {
            return null;
        }
    }

    /**
     * Replaced with a new instance on each parseResult call that passes the filter check; null
     * before the first one.
     */
    protected MatchQueryAttr       mMatchQueryAttr;

    /**
     * mModelName is set before setSchema because field resolution is done per model name.
     */
    public MatchQueryData(TradeSchemaHelper schema, String modelName) {
        mModelName = modelName;

        setSchema(schema);
    }

    private static final String TDATE_FMT = "yyyyMMdd";

    /**
     * Indexed by row index; slots added by setSize stay null until an update fills them.
     */
    protected ResizableArrayList<MatchSummaryView> m_list = new ResizableArrayList< MatchSummaryView >();

    protected Date                 m_lastUpdateTime;

    protected String mModelName;

    private static final String ATTR_SORT_NAME = "sortName";
    private static final String ATTR_SORT_DIRECTION = "sortDirection";
    private static final String ATTR_FILTER_KIND = "filterKind";
    private static final String ATTR_FILTER_PARAM = "filterParam";
    /**
     * ATTR_MAX is the minimum column count the attribute row must have.
     */
    private static final int ATTR_REFRESH = 4;
    private static final int ATTR_MAX = 5;

    private static final String FIELD_AMOUNT_DESC = "amountDesc";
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
    private static final int POS_RID = 0;
    /**
     * Minimum column count a data row must have for parseRow.
     */
    private static final int POS_MAX = 30;

    private static final String FMT_LASTUPDATETIME = "yyyy/MM/dd-HH:mm:ss";

    /**
     * Smallest first-updated index seen so far; -1 until the first partial update.
     */
    protected int m_topIndex = -1;
    /**
     * Reset to -1 in parseResult whenever m_topIndex drops below it; no other code in this class
     * assigns it.
     */
    protected int m_lastTopIndex = -1;


    private static final Logger logger = LoggerFactory.getLogger(MatchQueryData.class);

    @Override
    public void setSchema(TradeSchemaHelper schema) {
        FidIndexMap schemaHelper = new FidIndexMap();
        // Resolves display FIDs in the range 40151 to 40177 for this model. On a null result the
        // previous schema of this instance stays in place.
        Pair<int[], int[]> tuple = resolveFieldIndexes(schema, schemaHelper, mModelName, 40151, 40177);
        if (tuple != null) {
            _schema = schemaHelper;
            _displayFIDList = tuple.first;
            _fidRowPosList = tuple.second;
        }
    }

    /**
     * Per instance, so each instance keeps the schema set by its own setSchema for its model.
     */
    FidIndexMap _schema;

    int[] _displayFIDList;
    int[] _fidRowPosList;

    /**
     * Returns null, leaving the list untouched, when the attribute row is missing, too short or
     * built for another filter or sort. Exceptions from parseRow propagate, and rows stored before
     * the failing index stay in the list.
     */
    public Pair<Integer, Integer> parseResult(MatchQueryParam queryParam, SpotDataRows data, SpotDataUpdateStatus updateStatus)
            throws Exception {
        // valid check
        IDataRow firstRow = data.getFirstRow();
        if (firstRow == null || firstRow.getCount() < ATTR_MAX) {
            return null;
        }

        if (!matchesFilter(queryParam, firstRow)) {
            return null;
        }

        // parse data
        mMatchQueryAttr = new MatchQueryAttr();
        mMatchQueryAttr.parse(mTradeSchema, mModelName, firstRow);

        // A non-empty index list is a partial update: the list is resized to the new row count and
        // only the listed rows are parsed again.
        if (updateStatus.updateRowIndices.length > 0) {
            m_list.setSize(updateStatus.rowCount, null);

            // partial
            for (int i : updateStatus.updateRowIndices) {
                IDataRow row = data.getRow(i);
                MatchQueryRow entry = new MatchQueryRow(mModelName);
                entry.parseRow(row);
                m_list.set(i, entry);
            }

            // Example: m_topIndex 7 and updated indices [3, 4, 5] give 3; from -1 it takes 3
            // directly.
            if (m_topIndex < 0) {
                this.m_topIndex = updateStatus.updateRowIndices[0];
            } else {
                this.m_topIndex = Math.min(this.m_topIndex, updateStatus.updateRowIndices[0]);
            }
            // With m_lastTopIndex 5 and m_topIndex now 3, m_lastTopIndex is reset to -1.
            if (this.m_topIndex < m_lastTopIndex) {
                this.m_lastTopIndex = -1;
            }

            // Returns the first and last entries of the index array as given, e.g. (3, 5) for [3,
            // 4, 5].
            return Pair.create(updateStatus.updateRowIndices[0], updateStatus.updateRowIndices[updateStatus.updateRowIndices.length - 1]);
        } else {
            // With no updated indices the list is emptied only when the data has no rows;
            // otherwise it is kept, and (-1, -1) tells the caller that no range changed.
            if (data.getRowCount() <= 0) {
                // no rows any more
                m_list.clear();
            }
            return Pair.create(-1, -1);
        }
    }

    /**
     * Compares the filter and sort stored in the attribute row with the query; any exception, such
     * as a null value or a failed cast, is logged and gives false.
     */
    private boolean matchesFilter(MatchQueryParam queryParam, IDataRow firstRow) {
        try {
            String filterParam = (String) firstRow.atPos(mTradeSchema.getDataIndex(mModelName,ATTR_FILTER_PARAM));
            // An empty filterParam falls back to filterKind, and a bare value such as 2 becomes
            // kind=2.
            if (DjHelper.isNullOrEmpty(filterParam)) {
                filterParam = (String) firstRow.atPos(mTradeSchema.getDataIndex(mModelName,ATTR_FILTER_KIND));
                if (!filterParam.contains("=")) {
                    filterParam = "kind=" + filterParam;
                }
            }
            // Both sides are split on & and compared as collections, so order does not matter:
            // a=1&b=2 matches b=2&a=1. Counts must be equal and every query part must appear among
            // the row's parts, so a row of a=1&b=2 also matches a query of a=1&a=1.
            Vector<String> vFilterParam = new Vector<String>(Arrays.asList(filterParam.split("&")));
            Vector<String> vQueryParam = new Vector<String>(Arrays.asList(queryParam.getFilterParam().split("&")));

            if (vFilterParam.size() != vQueryParam.size() || !vFilterParam.containsAll(vQueryParam)) {
                return false;
            }

            String sortName = (String) firstRow.atPos(mTradeSchema.getDataIndex(mModelName,ATTR_SORT_NAME));
            int sortDirection = StringUtil.fastParseInt((String) firstRow.atPos(mTradeSchema.getDataIndex(mModelName,ATTR_SORT_DIRECTION)));

            // Runs inside the try, so a NullPointerException from a null sort name in matchesSort
            // also ends in false.
            if (!matchesSort(queryParam.sortParam, sortName, sortDirection, mModelName)) {
                return false;
            }
        } catch (Exception ex) {
            logger.error("parsing attribute exception={}", ex);
            return false;
        }

        return true;
    }

    /**
     * An FID of 0 requires an empty sort name in the row. Otherwise the name must equal this
     * model's schema field name for the FID, and the direction must equal mDirection's version
     * code.
     */
    private boolean matchesSort(SortOption sortParam, String sortName, int sortDirection, String modelName) {
        if (sortParam.mFID == 0) {
            return  sortName.equals("");
        } else {
            return sortName.equals(mTradeSchema.getFieldName(modelName, sortParam.mFID)) && sortDirection == sortParam.mDirection.getVersionCode();
        }
    }

    public int size() {
        return m_list.size();
    }

    /**
     * Out-of-range positions give null; in-range slots can also be null where setSize grew the
     * list past the parsed rows.
     */
    public MatchSummaryView getEntry(int pos) {
        if (pos >= 0 && pos < m_list.size()) {
            return m_list.get(pos);
        } else {
            return null;
        }
    }

    public MatchQueryAttr getAttr() {
        return mMatchQueryAttr;
    }

    /**
     * Clears only the rows; mMatchQueryAttr, m_topIndex and m_lastTopIndex keep their values.
     */
    @Override
    public void clear() {
        m_list.clear();
    }
}

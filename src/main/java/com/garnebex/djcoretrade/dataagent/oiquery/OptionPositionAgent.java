/*
 * Turns option position snapshots into display rows for schema model "30". setSchema resolves the
 * FIDs 40301 to 40329 into static index tables that all instances share. queryRows first checks
 * the snapshot's first row against the request through matchesQuery. It then resizes m_list to the
 * status row count and replaces every updated index with a newly parsed PositionRow. Each
 * PositionRow copies the cells into an OffsetEntry plus one Field per displayed FID, and colors
 * some of those fields when they are looked up.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import android.util.Pair;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcoretrade.ResourceIds.ColorRes;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.offset.query.OffsetEntry;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcore.status.SpotDataUpdateStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionPositionAgent extends BaseQueryAgent {
    private final static Logger logger = LoggerFactory.getLogger(OptionPositionAgent.class);

    /**
     * Private and static, so parseRow and setSchema use "30" even in a subclass that overrides
     * getModelName.
     */
    private static final String MODEL_NAME = "30";
    private static final int FIELD_POS_ACITON = 0;
    private static final String FIELD_GROUPID = "groupid";
    private static final String FIELD_TT = "tt";
    private static final String FIELD_OT_OFFSET = "otOffset";
    private static final String FIELD_XQID1 = "xqid1";
    private static final String FIELD_AVG_PRICE1_DESC = "avgPriceDesc";
    private static final String FIELD_COMMNAME1_DESC = "commName1Desc";
    private static final String FIELD_BS1 = "bs1";
    private static final String FIELD_BS2 = "bs2";
    private static final String FIELD_AVG_PRICE1 = "avgPrice";
    private static final String FIELD_REF_PRICE1 = "refPrice1";
    private static final String FIELD_REF_PRICE2 = "refPrice2";
    private static final String FIELD_XQID2 = "xqid2";
    private static final String FIELD_AVG_PRICE2 = "avgPrice2";
    private static final String FIELD_AVG_PRICE2_DESC = "avgPrice2Desc";
    private static final String FIELD_COMMNAME2_DESC = "commName2Desc";
    private static final String FIELD_BS = "bs";
    private static final String FIELD_CURRENCY = "currency";
    private static final String FIELD_CONTACT_VALUE = "contractValue";
    private static final String FIELD_CAN_OFFSET = "canOffset";
    private static final String FIELD_BS_OFFSET = "bsOffset";
    private static final String FIELD_QTY = "qty";
    private static final String FIELD_QTY_OFFSET = "qtyOffset";
    private static final String FIELD_TT_OFFSET = "ttOffset";
    private static final String FIELD_CAN_DETAIL = "canDetail";
    private static final String FIELD_PREMIUM_DESC = "premiumDesc";
    private static final String FIELD_DIVIDENDL_DQTY = "dividendIDQty";
    private static final String FIELD_ORIGINAL_BASIS = "originalBasis";
    private static final String FIELD_ADJUSTED_BASIS = "adjustedBasis";

    /**
     * The row id is always read from column 0, without going through the schema.
     */
    private static final int POS_RID = 0;
    /**
     * The first row needs at least this many columns before it is checked as the attribute row.
     */
    private final static int ATTR_MAX = 5;
    /**
     * Each position row must have at least this many columns, or parseRow throws.
     */
    private final static int POS_MAX = 27;

    /**
     * These three tables are static, so setSchema on any instance replaces them for all agents. A
     * PositionRow reads them when it is constructed.
     */
    static FidIndexMap _schema;
    /**
     * Parallel to _fidRowPosList: display field i shows FID _displayFIDList[i] and reads row
     * column _fidRowPosList[i].
     */
    static int[] _displayFIDList;
    static int[] _fidRowPosList;

    public OptionPositionAgent(TradeSchemaHelper schemaSvc) {
        setSchema(schemaSvc);
    }

    @Override
    public void setSchema(TradeSchemaHelper schemaSvr) {
        FidIndexMap schema = new FidIndexMap();
        // When resolution returns null, the previously resolved tables stay in place.
        Pair<int[], int[]> re = resolveFieldIndexes(schemaSvr, schema, MODEL_NAME, 40301, 40329);
        if (re != null) {
            _schema = schema;
            _displayFIDList = re.first;
            _fidRowPosList = re.second;
        }
    }

    @Override
    public Pair<Integer, Integer> queryRows(OffsetQueryParam request, SpotDataRows dataRows, SpotDataUpdateStatus status) throws Exception {
        IDataRow row = dataRows.getFirstRow();
        // An unusable snapshot returns null and leaves m_list untouched.
        if (row == null || row.getCount() < ATTR_MAX) return null;
        // A mismatch empties the list, so the view shows no stale rows from another filter.
        if (!matchesQuery(request, row)) {
            m_list.setSize(0, null);
            return null;
        }
        // Growing the list adds null slots and shrinking it drops rows beyond the new count; rows
        // that are kept and not updated are not reparsed.
        m_list.setSize(status.rowCount, null);
        if (status.updateRowIndices.length > 0) {
            for (int rowIndex : status.updateRowIndices) {
                IDataRow data = dataRows.getRow(rowIndex);
                PositionRow newRow = new PositionRow();
                // An exception from parseRow propagates out of queryRows after earlier rows have
                // already been replaced.
                newRow.parseRow(data);
                m_list.set(rowIndex, newRow);
            }

            // For example, with m_topIndex 5 and updates [3, 4, 7], m_topIndex becomes 3 and the
            // result is (3, 7). The first and last array entries are taken as the range bounds.
            if (m_topIndex < 0) {
                m_topIndex = status.updateRowIndices[0];
            } else {
                m_topIndex = Math.min(m_topIndex, status.updateRowIndices[0]);
            }

            // If the top moved above the last recorded top, that record is reset to -1.
            if (m_topIndex < m_lastTopIndex) {
                m_lastTopIndex = -1;
            }
            return Pair.create(status.updateRowIndices[0], status.updateRowIndices[status.updateRowIndices.length - 1]);
        } else {
            return Pair.create(-1, -1);
        }
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    /**
     * One parsed position row that answers the OffsetSummaryView calls from its entry and its
     * field array.
     */
    private class PositionRow implements OffsetSummaryView {
        private OffsetEntry mEntry;
        private Field[] mFields;
        private Integer mGroupId;
        private String mCurrency;
        private Double mContractValue;
        private FieldIndexMap mSchema;

        /**
         * Fields are sized and typed from the static tables as they are at construction time:
         * multi-line text for 40303 and 40304, a button for 40307, and plain text for the rest.
         */
        public PositionRow() {
            mEntry = new OffsetEntry();
            mSchema = _schema;
            mFields = new Field[_displayFIDList.length];
            for (int fi = 0; fi < mFields.length; fi++) {
                int fid = _displayFIDList[fi];
                switch (fid) {
                    case 40303:
                    case 40304:
                        mFields[fi] = new MultipleLineTextField();
                        break;
                    case 40307:
                        mFields[fi] = new TradeButtonField();
                        break;
                    default:
                        mFields[fi] = new com.garnebex.djcore.field.TextField("");
                        break;
                }
            }
        }

        /**
         * Entry values are looked up by name in schema model "30". Integer and String cells are
         * cast directly, so a cell of the wrong type throws ClassCastException. Numeric cells go
         * through toString().trim() and then valueOf, so " 12.5 " gives 12.5. A null numeric cell
         * throws NullPointerException.
         */
        public void parseRow(IDataRow row) throws Exception {
            int rowLen = row.getCount();
            if (rowLen < POS_MAX)
                throw new Exception("column count incorrect");
            mGroupId = (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_GROUPID));
            mEntry.rid = (Integer) row.atPos(POS_RID);
            mEntry.tt = ProductType.fromCode((Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT)));
            // The offset account type combines the fixed FUTOPT code with the cell's code.
            mEntry.otOffset = AccountType.fromCodes(AccountType.FUTOPT.getVersionCode(), (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_OT_OFFSET)));
            mEntry.bs = OrderSide.fromString((String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS)));
            mEntry.xqId1 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_XQID1));
            mEntry.xqId2 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_XQID2));
            mEntry.bs1 = OrderSide.fromString((String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS1)));
            mEntry.bs2 = OrderSide.fromString((String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS2)));
            mEntry.commName1Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_COMMNAME1_DESC));
            mEntry.commName2Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_COMMNAME2_DESC));
            mEntry.qty = (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY));
            mEntry.qtyOffset = (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTY_OFFSET));
            mEntry.bsOffset = OrderSide.fromString((String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BS_OFFSET)));
            mEntry.ttOffset = ProductType.fromCode((Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_TT_OFFSET)));
            mCurrency = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CURRENCY));
            mContractValue = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CONTACT_VALUE)).toString().trim());
            mEntry.avgPriceDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE1_DESC)), String.class);
            mEntry.avgPrice2Desc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE2_DESC)), String.class);
            mEntry.avgPrice1 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE1)).toString().trim());
            mEntry.avgPrice2 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_AVG_PRICE2)).toString().trim());
            mEntry.refPrice1 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_REF_PRICE1)).toString().trim());
            mEntry.refPrice2 = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_REF_PRICE2)).toString().trim());
            mEntry.dividendlDQty = Integer.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_DIVIDENDL_DQTY)).toString().trim());
            mEntry.originalBasis = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_ORIGINAL_BASIS)).toString().trim());
            mEntry.adjustedBasis = Double.valueOf(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_ADJUSTED_BASIS)).toString().trim());
            mEntry.premiumDesc = TradeUtil.castOrDefault(row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_PREMIUM_DESC)), String.class);


            // A null flag keeps the entry's existing value; 1 gives true and any other number
            // gives false.
            Integer canDetail = (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CAN_DETAIL));
            if (canDetail != null)
                mEntry.canDetail = (canDetail == 1);
            Integer canOffset = (Integer) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CAN_OFFSET));
            if (canOffset != null)
                mEntry.canOffset = (canOffset == 1);

            // Every display field refreshes itself from its mapped column.
            for (int fi = 0; fi < mFields.length; fi++) {
                mFields[fi].updateSpotData(row, _fidRowPosList[fi]);
            }

            // Runs after the refresh because the PriceField receives only the already-parsed
            // value; swapping first would leave the new field unfilled.
            usePriceField(40313);
            usePriceField(40314);
        }

        // replaces the field of the given FID by a PriceField holding the same value
        private void usePriceField(int fid) {
            FieldIndexMap schema = getSchema();
            int fi = schema.getIndexByFid(fid);
            PriceField priceField = new PriceField();
            priceField.value = mFields[fi].value;
            mFields[fi] = priceField;
        }

        @Override
        public String getDesc() {
            return mCurrency;
        }

        @Override
        public Double getPrice() {
            return mContractValue;
        }

        @Override
        public OffsetEntry getOffsetEntry() {
            return mEntry;
        }

        @Override
        public Integer getCount() {
            return mGroupId;
        }

        @Override
        public String getLabel(int legIndex) {
            switch (legIndex) {
                case 0:
                    return mEntry.xqId1;
                case 1:
                    return mEntry.xqId2;
            }
            return null;
        }

        @Override
        public String getSectionText() {
            return null;
        }

        public FieldIndexMap getSchema() {
            return mSchema;
        }

        @Override
        public Field getFieldByFID(int fid) {
            int sfid = TradeSchemaAgent.toSchemaIndex(fid);
            FieldIndexMap schema = getSchema();
            int fi = schema.getIndexByFid(sfid);
            if (fi >= 0) {
                switch (sfid) {
                    case 40303:
                    case 40304:
                        mFields[fi].optionalColor = ColorRes.color_TRA_TradeListFirstColumn;
                        break;
                    case 40305:
                        if (mEntry.bs1 == OrderSide.B)
                            mFields[fi].optionalColor = ColorRes.color_TRA_HoldingBuy;
                        else
                            mFields[fi].optionalColor = ColorRes.color_TRA_HoldingSell;
                        break;
                    case 40306:
                        if (mEntry.bs2 == OrderSide.B)
                            mFields[fi].optionalColor = ColorRes.color_TRA_HoldingBuy;
                        else
                            mFields[fi].optionalColor = ColorRes.color_TRA_HoldingSell;
                        break;
                    default:
                        break;
                }
                return mFields[fi];
            }

            return null;
        }

        @Override
        public Field getFieldBySchemaName(String name) {
            FieldIndexMap schema = getSchema();
            int fi = schema.getIndexBySchema(name);
            if (fi >= 0)
                return mFields[fi];
            return null;
        }
    }
}

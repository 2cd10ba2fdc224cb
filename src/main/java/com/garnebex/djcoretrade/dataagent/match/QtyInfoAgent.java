/*
 * Keeps a per-row list of parsed detail entries built from spot data updates that match a query's
 * filter. update checks the first row, which carries filter, sort and list attributes, against the
 * query; on a match it stores those attributes, resizes the list and binds each updated row into a
 * fresh RowHolder. RowHolder splits the row's semicolon-joined strings into a HoldingDetailEntry
 * and fills display fields from the FID layout that setSchema stores in static arrays shared by
 * all instances. setSchema, which the constructor calls, must succeed before any row is bound;
 * callers read results through size and getItem.
 */
package com.garnebex.djcoretrade.dataagent.match;

import android.util.Pair;

import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djcoretrade.schema.FieldIndexMap;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import dj.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rows are stored by their index in the incoming data, and m_topIndex records the lowest index
 * bound so far.
 */
public class QtyInfoAgent extends TradeSchemaAgent {
    public static final String KIND_CASH = "0";
    public static final String KIND_MARGIN_LONG = "1";
    public static final String KIND_MARGIN_SHORT = "2";
    public static final String KIND_ODD = "3";

    private static final Logger logger = LoggerFactory.getLogger(QtyInfoAgent.class);

    /**
     * Raw attribute strings copied from the first data row on each update whose filter matches;
     * they are not split here and stay unchanged when update returns null.
     */
    protected String mCommListStr;			// [Attr]
    protected String mAmtDescStr;			// [Attr]
    protected String mCurrencyDescStr;		// [Attr]

    /**
     * Index-aligned with the data rows: entry i holds the RowHolder built from data.getRow(i) in
     * the most recent update that listed i.
     */
    protected ResizableArrayList<HoldingItemSource<HoldingDetailEntry>> m_list = new ResizableArrayList<>();
    /**
     * Lowest row index bound so far, -1 until the first update with rows; once set it only moves
     * down.
     */
    protected int m_topIndex = -1;
    /**
     * update only ever sets this to -1, which it does whenever m_topIndex drops below it.
     */
    protected int m_lastTopIndex = -1;
    protected Date m_lastUpdateTime;

    /**
     * Slot in each RowHolder's field array that the constructor fills with a TradeButtonField
     * instead of a TextField.
     */
    private static final int FIELD_POS_ACTION = 1; //欄位存放Action的index

    /**
     * Model key passed with every name or data lookup in mTradeSchema and to resolveFieldIndexes.
     */
    private static final String MODEL_NAME = "21";
    /**
     * bind rejects any data row with fewer columns than this.
     */
    private static final int POS_MAX = 32;
    /**
     * update ignores a first row with fewer columns than this.
     */
    private static final int ATTR_MAX = 5;

    /**
     * Attribute names read from the first row: the filter and sort keys are read in matchesFilter,
     * the other three feed the [Attr] strings.
     */
    private static final String ATTR_FILTER_KIND = "filterKind";
    private static final String ATTR_FILTER_PARAM = "filterParam";
    private static final String ATTR_SORT_NAME = "sortName";
    private static final String ATTR_SORT_DIRECTION = "sortDirection";
    private static final String ATTR_COMM_LIST = "commList";
    private static final String ATTR_AMT_DESC = "amtDesc";
    private static final String ATTR_CURRENCY_DESC = "currencyDesc";

    /**
     * Column names looked up per row in bind; most hold semicolon-joined lists that bind splits
     * into arrays.
     */
    private static final String FIELD_XQID = "xqid";
    private static final String FIELD_TRADEID = "tradeid";
    private static final String FIELD_QTYINFO_TT11 = "qtyinfoTT11";
    private static final String FIELD_QTYINFO_TT12 = "qtyinfoTT12";
    private static final String FIELD_QTYINFO_TT13 = "qtyinfoTT13";
    private static final String FIELD_QTYINFO_TT14 = "qtyinfoTT14";
    private static final String FIELD_BUTTON_TT = "buttonTT";
    private static final String FIELD_QTYINFO11 = "qtyinfo11";
    private static final String FIELD_QTYINFO12 = "qtyinfo12";
    private static final String FIELD_QTYINFO13 = "qtyinfo13";
    private static final String FIELD_QTYINFO14 = "qtyinfo14";
    private static final String FIELD_BUTTON_QTY = "buttonQty";
    private static final String FIELD_QTYINFO_VALUE12 = "qtyinfoValue12";
    private static final String FIELD_QTYINFO_BS11 = "qtyinfoBS11";
    private static final String FIELD_QTYINFO_BS12 = "qtyinfoBS12";
    private static final String FIELD_QTYINFO_BS13 = "qtyinfoBS13";
    private static final String FIELD_QTYINFO_BS14 = "qtyinfoBS14";
    private static final String FIELD_BUTTON_BS = "buttonBS";
    private static final String FIELD_QTYINFO_OT11 = "qtyinfoOT11";
    private static final String FIELD_QTYINFO_OT12 = "qtyinfoOT12";
    private static final String FIELD_QTYINFO_OT13 = "qtyinfoOT13";
    private static final String FIELD_QTYINFO_OT14 = "qtyinfoOT14";
    private static final String FIELD_BUTTON_OT = "buttonOT";
    private static final String FIELD_QTY_INFO_EMGTYPE = "qtyInfoEMGType";
    private static final String FIELD_KIND = "kind";
    private static final String FIELD_QTYINFO_11DESC = "qtyInfo11Desc";
    private static final String FIELD_QTYINFO_12DESC = "qtyInfo12Desc";
    private static final String FIELD_QTYINFO_13DESC = "qtyInfo13Desc";
    private static final String FIELD_QTYINFO_14DESC = "qtyInfo14Desc";
    private static final String FIELD_BUTTONQTY_DESC = "buttonQtyDesc";
    private static final String FIELD_QTYINFO0_AMT = "qtyInfo0Amt";
    private static final String FIELD_QTYINFO1_AMT = "qtyInfo1Amt";
    private static final String FIELD_QTYINFO2_AMT = "qtyInfo2Amt";
    private static final String FIELD_QTYINFO3_AMT = "qtyInfo3Amt";
    private static final String FIELD_QTYINFO4_AMT = "qtyInfo4Amt";
    private static final String FIELD_QTYINFO5_AMT = "qtyInfo5Amt";
    private static final String FIELD_LOTSIZE = "lotSize";
    private static final String FIELD_ST = "st";
    private static final String FIELD_SST = "sst";
    private static final String FIELD_CURRENCY = "currency";
    private static final String FIELD_QTYINFO_1 = "qtyInfo1";
    private static final String FIELD_QTYINFO_0 = "qtyInfo0";
    private static final String FIELD_QTYINFO = "qtyInfo";

    /**
     * Read together by index i: entry i of each array describes slot i of every RowHolder's field
     * array. Static, so all agents share the latest resolved layout.
     */
    static int _displayFIDList[], _fidRowPosList[]; // FIDs shown per row and their positions in the data row
    /**
     * Lookup from schema index or name to field slot, used by getFieldByFID and
     * getFieldBySchemaName; replaced only when setSchema resolves successfully.
     */
    static FidIndexMap _schema;

    /**
     * Per-row adapter holding the parsed HoldingDetailEntry plus one display Field per displayed
     * FID. The array size is read from _displayFIDList at construction, so creating a holder
     * before setSchema has stored a layout throws NullPointerException.
     */
    private class RowHolder implements HoldingItemSource {
        private HoldingDetailEntry m_DetailData = new HoldingDetailEntry();
        private Field[] m_fields = new Field[_displayFIDList.length];

        /**
         * Every slot other than FIELD_POS_ACTION starts as an empty TextField, so those slots read
         * as empty text where bind never writes them.
         */
        public RowHolder() {
            for(int i = 0 ; i < m_fields.length ; i++) {
                if(i==FIELD_POS_ACTION){
                    m_fields[i] = new TradeButtonField();
                }else{
                    m_fields[i] = new TextField("");
                }
            }
        }

        /**
         * Fills the entry in a fixed order: named columns resolved through mTradeSchema first,
         * then the displayed FIDs. Each joined string is split with String.split, which drops
         * trailing empty parts, so "10;20;" becomes ["10","20"]. A column holding a non-string
         * where a String is cast throws ClassCastException out of bind and update.
         */
        public void bind(IDataRow row) throws Exception {
            // Short rows are rejected before any column is read, leaving the entry untouched.
            if (row.getCount() < POS_MAX) {
                throw new Exception("column count incorrect");
            }

            String key;
            HoldingDetailEntry detail = this.m_DetailData;
            //---xqid---
            key = FIELD_XQID;
            detail.xqID = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            //---tradeid---
            key = FIELD_TRADEID;
            detail.tradeID = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            //---qtyInfoTT11-14---
            key = FIELD_QTYINFO_TT11;
            detail.qtyInfoTT11 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_TT12;
            detail.qtyInfoTT12 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_TT13;
            detail.qtyInfoTT13 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_TT14;
            detail.qtyInfoTT14 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_BUTTON_TT;
            detail.buttonTT = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            // These splits and the ones down to the amount lists run without a null check, so a
            // null raw value throws NullPointerException here.
            detail.arQtyInfoTT11 = detail.qtyInfoTT11.split(";");
            detail.arQtyInfoTT12 = detail.qtyInfoTT12.split(";");
            detail.arQtyInfoTT13 = detail.qtyInfoTT13.split(";");
            detail.arQtyInfoTT14 = detail.qtyInfoTT14.split(";");
            detail.arButtonTT = detail.buttonTT.split(";");

            //---qtyinfo11-14---
            key = FIELD_QTYINFO11;
            detail.qtyInfo11 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO12;
            detail.qtyInfo12 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO13;
            detail.qtyInfo13 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO14;
            detail.qtyInfo14 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_BUTTON_QTY;
            detail.buttonQTY = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_VALUE12;
            detail.qtyInfoValue12 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            detail.arQtyInfo11 = detail.qtyInfo11.split(";");
            detail.arQtyInfo12 = detail.qtyInfo12.split(";");
            detail.arQtyInfo13 = detail.qtyInfo13.split(";");
            detail.arQtyInfo14 = detail.qtyInfo14.split(";");
            detail.arButtonQTY = detail.buttonQTY.split(";");
            detail.arQtyInfoValue12 = detail.qtyInfoValue12.split(";");

            //---qtyInfoBS11-14---
            key = FIELD_QTYINFO_BS11;
            detail.qtyInfoBS11 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_BS12;
            detail.qtyInfoBS12 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_BS13;
            detail.qtyInfoBS13 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_BS14;
            detail.qtyInfoBS14 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_BUTTON_BS;
            detail.buttonBS = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            detail.arQtyInfoBS11 = detail.qtyInfoBS11.split(";");
            detail.arQtyInfoBS12 = detail.qtyInfoBS12.split(";");
            detail.arQtyInfoBS13 = detail.qtyInfoBS13.split(";");
            detail.arQtyInfoBS14 = detail.qtyInfoBS14.split(";");
            detail.arButtonBS = detail.buttonBS.split(";");

            //---qtyInfoOT11-14---
            key = FIELD_QTYINFO_OT11;
            detail.qtyInfoOT11 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_OT12;
            detail.qtyInfoOT12 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_OT13;
            detail.qtyInfoOT13 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_QTYINFO_OT14;
            detail.qtyInfoOT14 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            key = FIELD_BUTTON_OT;
            detail.buttonOT = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            detail.arQtyInfoOT11 = detail.qtyInfoOT11.split(";");
            detail.arQtyInfoOT12 = detail.qtyInfoOT12.split(";");
            detail.arQtyInfoOT13 = detail.qtyInfoOT13.split(";");
            detail.arQtyInfoOT14 = detail.qtyInfoOT14.split(";");
            detail.arButtonOT = detail.buttonOT.split(";");

            //---qtyInfoEMGType---
            key = FIELD_QTY_INFO_EMGTYPE;
            detail.qtyInfoEMGType = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            detail.arQtyInfoEMGType = detail.qtyInfoEMGType.split(";");

            //---kind---
            key = FIELD_KIND;
            detail.kind = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, key));
            detail.arKind = detail.kind.split(";");

            //---qtyInfo1Amt---
            String valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO1_AMT));
            this.m_DetailData.aryQtyInfo1Amt = valueStr.split(";");
            //---qtyInfo0Amt---
            valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO0_AMT));
            this.m_DetailData.aryQtyInfo0Amt = valueStr.split(";");
            //---qtyInfo2Amt---
            valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO2_AMT));
            this.m_DetailData.aryQtyInfo2Amt = valueStr.split(";");
            //---qtyInfo3Amt---
            valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO3_AMT));
            this.m_DetailData.aryQtyInfo3Amt = valueStr.split(";");
            //---qtyInfo4Amt---
            valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO4_AMT));
            this.m_DetailData.aryQtyInfo4Amt = valueStr.split(";");
            //---qtyInfo5Amt---
            valueStr = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO5_AMT));
            this.m_DetailData.aryQtyInfo5Amt = valueStr.split(";");
            //---lotSize---
            Object value = row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_LOTSIZE));
            // Numeric columns go through TradeUtil.castOrDefault rather than a direct cast, then
            // unbox to int.
            this.m_DetailData.lotSize = TradeUtil.castOrDefault(value, Integer.class).intValue();
            //---st---
            value = row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_ST));
            this.m_DetailData.st = TradeUtil.castOrDefault(value, Integer.class).intValue();
            //--- sst---
            value = row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_SST));
            this.m_DetailData.sst = TradeUtil.castOrDefault(value, Integer.class).intValue();
            //---currency---
            this.m_DetailData.currency = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_CURRENCY));

            //---qtyInfo1---
            this.m_DetailData.qtyInfo1 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_1));
            // From here on each split is guarded: a null column leaves the array field of the
            // fresh entry as it was instead of throwing.
            if (this.m_DetailData.qtyInfo1 != null) detail.arQtyInfo1 = detail.qtyInfo1.split(";");
            //---qtyInfo0---
            this.m_DetailData.qtyInfo0 = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_0));
            if (this.m_DetailData.qtyInfo0 != null) detail.arQtyInfo0 = detail.qtyInfo0.split(";");
            //---qtyInfo---
            this.m_DetailData.qtyInfo = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO));
            if (this.m_DetailData.qtyInfo != null) detail.arQtyInfo = detail.qtyInfo.split(";");

            //---qtyInfo11Desc---
            this.m_DetailData.qtyInfo11Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_11DESC));
            if (this.m_DetailData.qtyInfo11Desc != null) detail.aryQtyInfo11Desc = detail.qtyInfo11Desc.split(";");
            //---qtyInfo12Desc---
            this.m_DetailData.qtyInfo12Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_12DESC));
            if (this.m_DetailData.qtyInfo12Desc != null) detail.aryQtyInfo12Desc = detail.qtyInfo12Desc.split(";");
            //---qtyInfo13Desc---
            this.m_DetailData.qtyInfo13Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_13DESC));
            if (this.m_DetailData.qtyInfo13Desc != null) detail.aryQtyInfo13Desc = detail.qtyInfo13Desc.split(";");
            //---qtyInfo14Desc---
            this.m_DetailData.qtyInfo14Desc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_QTYINFO_14DESC));
            if (this.m_DetailData.qtyInfo14Desc != null) detail.aryQtyInfo14Desc = detail.qtyInfo14Desc.split(";");
            //---buttonQtyDesc---
            this.m_DetailData.buttonQtyDesc = (String) row.atPos(mTradeSchema.getFieldIndex(MODEL_NAME, FIELD_BUTTONQTY_DESC));
            if (this.m_DetailData.buttonQtyDesc != null) detail.aryButtonQtyDesc = detail.buttonQtyDesc.split(";");
            // Walks the display layout: _displayFIDList[i] gives the FID and _fidRowPosList[i] its
            // column, and the switch on the schema index decides whether the value goes into slot
            // i, into a description array on the entry, or nowhere.
            for (int i = 0; i < m_fields.length; i++) {
                int fidIndex = toSchemaIndex(_displayFIDList[i]);
                switch (fidIndex) {
                    // The commodity name is the one FID kept both on the entry and in its display
                    // slot.
                    case 40200:
                        this.m_DetailData.strCommNameDesc = (String) row.atPos(_fidRowPosList[i]);
                        m_fields[i].value = this.m_DetailData.strCommNameDesc;
                        break;
                    case 40201:
                        // leaves the field unset
                        break;
                    // Description FIDs are split into arrays on the entry only; their display
                    // slots keep their initial value, and a null column stores null through
                    // parseArray.
                    case 40202:
                        this.m_DetailData.aryKindDesc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40229:
                        this.m_DetailData.aryAmtDesc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40203:
                        this.m_DetailData.aryQtyInfo1Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40204:
                        this.m_DetailData.aryQtyInfo0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40205:
                        this.m_DetailData.aryQtyInfoDesc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40210:
                        this.m_DetailData.aryQtyInfo2Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40211:
                        this.m_DetailData.aryQtyInfo3Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40212:
                        this.m_DetailData.aryQtyInfo4Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40213:
                        this.m_DetailData.aryQtyInfo5Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40219:
                        this.m_DetailData.aryQtyUnlimitDesc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40220:
                        this.m_DetailData.aryQtyRealOrderDesc = parseArray(row, _fidRowPosList[i]);

                        break;
                    case 40221:
                        this.m_DetailData.aryICtlQty0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40222:
                        this.m_DetailData.aryOCtlQty0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40223:
                        this.m_DetailData.aryLSML04001Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40224:
                        this.m_DetailData.aryLSML04003Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40225:
                        this.m_DetailData.aryBRQty0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40226:
                        this.m_DetailData.aryORQty0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40227:
                        this.m_DetailData.arySRQty0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40236:
                        this.m_DetailData.aryPriceDesc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40237:
                        this.m_DetailData.aryLAORDQTY0Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    case 40238:
                        this.m_DetailData.aryLSSL0400Desc = parseArray(row, _fidRowPosList[i]);
                        break;
                    // Any other FID is copied raw into its slot; if that slot is FIELD_POS_ACTION,
                    // the value lands on the button field.
                    default:
                        m_fields[i].value = (String) row.atPos(_fidRowPosList[i]);
                        break;
                }
            }

        }

        /**
         * Null-tolerant split: a missing value gives null, otherwise the semicolon parts, e.g.
         * "A;B" gives ["A","B"]. A non-string value throws ClassCastException.
         */
        private String[] parseArray(IDataRow row, int pos) {
            Object value = row.atPos(pos);
            if (value != null) {
                return ((String) value).split(";");
            } else {
                return null;
            }
        }

        @Override
        public Object getValue() {
            // The item's value is the same entry object getDetailData returns, so changes made
            // through either are shared.
            return getDetailData();
        }

        public HoldingDetailEntry getDetailData() {
            return m_DetailData;
        }

        @Override
        public String getSectionText() {
            // Rows carry no section text; every holder returns null.
            return null;
        }

        /**
         * Reads the static map at call time, so a holder sees the schema from the latest
         * successful setSchema, even one resolved after it was built.
         */
        public FieldIndexMap getSchema() {
            return _schema;
        }

        @Override
        public String getLabel(int fid) {
            // Ignores fid: the label for any column is the row's xqID.
            return m_DetailData.xqID;
        }

        @Override
        public Field getFieldByFID(int fid) {
            // Converts the FID to a schema index the same way bind does before looking up the
            // slot; a negative slot means the FID is not displayed and gives null.
            int schemaIndex = toSchemaIndex(fid);
            int index = getSchema().getIndexByFid(schemaIndex);
            if (index >= 0) return m_fields[index];
            else return null;
        }

        @Override
        public Field getFieldBySchemaName(String name) {
            int index = getSchema().getIndexBySchema(name);
            if (index >= 0) return m_fields[index];
            else return null;
        }
    }

    /**
     * Resolves the display layout at once, so holders can be built as soon as the agent exists,
     * provided resolution succeeded.
     */
    public QtyInfoAgent(TradeSchemaHelper schemaHelper) {
        this.setSchema(schemaHelper);
    }

    @Override
    public void setSchema(TradeSchemaHelper schemaHelper) {
        FidIndexMap schema = new FidIndexMap();
        Pair<int[], int[]> temp = this.resolveFieldIndexes(schemaHelper, schema, MODEL_NAME, 40200, 40239);
        if (temp != null) {
            _schema = schema;
            _displayFIDList = temp.first;
            _fidRowPosList = temp.second;
        }
    }

    /**
     * Applies one spot data update and reports the range of rows rebound. Returns null, changing
     * nothing, when the first row is missing, shorter than ATTR_MAX, or fails matchesFilter;
     * returns (-1,-1) after storing attributes and resizing when no row was updated. An exception
     * from bind propagates, leaving rows bound before it in place and m_topIndex unchanged.
     */
    public Pair<Integer, Integer> update(HoldingQuery query, SpotDataRows data, SpotDataUpdateStatus updateStatus)
            throws Exception {
        IDataRow row = data.getFirstRow();
        if ((row == null) || (row.getCount() < ATTR_MAX)) {
            return null;
        }
        // The filter runs before anything is stored, so a non-matching update leaves the attribute
        // strings and the list as they were.
        if (!matchesFilter(query, row)) {
            return null;
        }

        //---commList---
        mCommListStr = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_COMM_LIST));
        mAmtDescStr = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_AMT_DESC));
        mCurrencyDescStr = (String) row.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_CURRENCY_DESC));

        // The list is resized to updateStatus.rowCount on every matching update, even one with no
        // updated rows.
        m_list.setSize(updateStatus.rowCount, null);
        if (updateStatus.updateRowIndices.length > 0) {
            for (int index : updateStatus.updateRowIndices) {
                IDataRow oRow = data.getRow(index);
                // A new holder per updated row, so a replaced row never shares fields with its
                // previous entry.
                RowHolder holder = new RowHolder();
                holder.bind(oRow);
                m_list.set(index, holder);
            }
            // updateRowIndices[0] is taken as the lowest index of the batch. Example: a first
            // batch [5,6,7] sets m_topIndex to 5; a later batch [2,3] lowers it to 2, and if
            // m_lastTopIndex was 4 it is then reset to -1.
            if (m_topIndex < 0)
                m_topIndex = updateStatus.updateRowIndices[0];
            else
                m_topIndex = Math.min(m_topIndex, updateStatus.updateRowIndices[0]);
            if (m_topIndex < m_lastTopIndex)
                m_lastTopIndex = -1;
            // Reports the first and last listed indices, e.g. (2,3) for the batch above.
            return Pair.create(updateStatus.updateRowIndices[0], updateStatus.updateRowIndices[updateStatus.updateRowIndices.length - 1]);
        }
        return Pair.create(-1, -1);
    }

    /**
     * @return
     * true: 有符合的 attr 參數
     * false: 不符合或無法解析過濾結果
     */
    private boolean matchesFilter(HoldingQuery query, IDataRow dataRow) {
        // Builds the row's filter from filterParam, falling back to filterKind, and compares it
        // with the query's filter as &-separated parts: the counts must be equal and every query
        // part must appear among the row's, in any order, so "kind=1&acct=A" matches a query of
        // "acct=A&kind=1".
        try {
            String filterStr = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_PARAM));
            if( DjHelper.isNullOrEmpty(filterStr)){
                filterStr = (String)dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_FILTER_KIND));
                // A bare kind value gets the key prefix, so filterKind "1" compares as "kind=1". A
                // null filterKind throws here and the method returns false.
                if( !filterStr.contains("=") ){
                    filterStr = "kind=" + filterStr;
                }
            }
            Vector<String> values = new Vector<>(Arrays.asList(filterStr.split("&")));
            Vector<String> schemas = new Vector<>(Arrays.asList(query.getFilterParam().split("&")));

            if( values.size() != schemas.size() || !values.containsAll(schemas) ) {
                return false;
            }

            // Sort attributes are read only after a successful comparison; an exception while
            // reading them is caught below and turns the result into false.
            String sortName = (String) dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_NAME));
            int sortDirection = StringUtil.fastParseInt((String)dataRow.atPos(mTradeSchema.getDataIndex(MODEL_NAME, ATTR_SORT_DIRECTION)));

            return true;
        }catch (Exception exc) {logger.error("parsing attribute exception={}", exc);}
        return false;
    }

    /**
     * Reports the list length as last set by update.
     */
    public int size() {
        return this.m_list.size();
    }

    /**
     * Out-of-range rows, negatives included, give null rather than throwing.
     */
    public HoldingItemSource<HoldingDetailEntry> getItem(int row) {
        if ((row >= 0) && (row < this.m_list.size())) {
            return this.m_list.get(row);
        } else {
            return null;
        }
    }
}

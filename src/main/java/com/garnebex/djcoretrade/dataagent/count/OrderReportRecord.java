/*
 * Turns one IDataRow from an order report into a record, reading each column at a position cached
 * in static fields. create first calls initPositions, which resolves every column name against the
 * SchemaSet field list and returns early on later calls once FIELD_AID_POS is no longer -1. The
 * first schema and field-list index passed in therefore decide the positions for every record
 * built afterwards. The private constructor reads values with atPos at those positions, converts
 * the product type and the three buy/sell columns to ProductType and OrderSide, and stores the
 * isFail column as a number that isFail() compares with 1. Any exception during reading makes
 * create log it and return null.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column positions are static and shared by all instances, while the values of one report row live
 * in the instance fields.
 */
public class OrderReportRecord
{
    private static final Logger logger = LoggerFactory.getLogger(OrderReportRecord.class);

    /**
     * The column named rid feeds mRid and getReqID; aidRid below feeds mAidRid.
     */
    private static final String FIELD_AID ="rid";
    private static final String FIELD_AIDROWKEY = "aidRowKey";
    private static final String FIELD_TT = "tt";
    private static final String FIELD_AIDRID = "aidRid";

    private static final String FIELD_BS = "bs";
    private static final String FIELD_INDEX = "index";
    private static final String FIELD_OP = "op";

    private static final String FIELD_TRADEID1 = "tradeId1";
    private static final String FIELD_XQID1 = "xqId1";
    private static final String FIELD_BS1 = "bs1";

    private static final String FIELD_TRADEID2 = "tradeId2";
    private static final String FIELD_XQID2 = "xqId2";
    private static final String FIELD_BS2 = "bs2";

    private static final String FIELD_STATE_DESC = "stateDesc";
    private static final String FIELD_CONFIRM_TIME_DESC = "confirmTimeDesc";
    private static final String FIELD_DISP_AID_DESC = "dispAidDesc";
    private static final String FIELD_BS_DESC = "bsDesc";
    private static final String FIELD_ORDERTYPE1_DESC = "orderType1Desc";
    private static final String FIELD_ORDERTYPE2_DESC = "orderType2Desc";
    private static final String FIELD_COMMNAME1_DESC = "commName1Desc";
    private static final String FIELD_COMMNAME2_DESC = "commName2Desc";
    private static final String FIELD_COMMNAME1_NOWRAP_DESC = "commName1NoWrapDesc";
    private static final String FIELD_COMMNAME2_NOWRAP_DESC = "commName2NoWrapDesc";
    private static final String FIELD_BS1_DESC = "bs1Desc";
    private static final String FIELD_BS2_DESC = "bs2Desc";
    private static final String FIELD_DISPLAY_NO_DESC = "displayNoDesc";
    private static final String FIELD_QTY_DESC = "qtyDesc";
    private static final String FIELD_PRICE_DESC = "priceDesc";
    private static final String FIELD_CURRENCY_DESC ="currencyDesc";
    private static final String FIELD_QTY_ORIGINAL_DESC ="qtyOriginalDesc";
    private static final String FIELD_QTY_CURRENT_DESC ="qtyCurrentDesc";
    private static final String FIELD_SOURCE_DESC ="sourceDesc";
    private static final String FIELD_IS_FAIL = "isFail";
    private static final String FIELD_TSID_SHORT_NAME_DESC = "tsidShortNameDesc";

    // 欄位位置，-1 表示尚未初始化
    private static int FIELD_AID_POS = -1;
    /**
     * Only FIELD_AID_POS is checked as the initialisation marker, and initPositions assigns it
     * before any of these.
     */
    private static int FIELD_AIDRID_POS = -1;
    private static int FIELD_AIDROWKEY_POS = -1;
    private static int FIELD_TT_POS = -1;

    private static int FIELD_BS_POS = -1;
    private static int FIELD_XQID1_POS = -1;
    private static int FIELD_XQID2_POS = -1;

    private static int FIELD_TRADEID1_POS = -1;
    private static int FIELD_TRADEID2_POS = -1;
    private static int FIELD_BS1_POS = -1;
    private static int FIELD_BS2_POS = -1;
    private static int FIELD_INDEX_POS = -1;
    private static int FIELD_OP_POS = -1;

    private static int FIELD_STATE_DESC_POS = -1;
    private static int FIELD_CONFIRM_TIME_DESC_POS = -1;
    private static int FIELD_DISP_AID_DESC_POS = -1;
    private static int FIELD_BS_DESC_POS = -1;
    private static int FIELD_ORDERTYPE1_DESC_POS = -1;
    private static int FIELD_ORDERTYPE2_DESC_POS = -1;
    private static int FIELD_COMMNAME1_DESC_POS = -1;
    private static int FIELD_COMMNAME2_DESC_POS = -1;
    private static int FIELD_COMMNAME1_NOWRAP_DESC_POS = -1;
    private static int FIELD_COMMNAME2_NOWRAP_DESC_POS = -1;
    private static int FIELD_BS1_DESC_POS = -1;
    private static int FIELD_BS2_DESC_POS = -1;
    private static int FIELD_DISPLAY_NO_DESC_POS = -1;
    private static int FIELD_QTY_DESC_POS = -1;
    private static int FIELD_PRICE_DESC_POS = -1;

    private static int FIELD_CURRENCY_DESC_POS = -1;
    private static int FIELD_QTY_ORIGINAL_DESC_POS = -1;
    private static int FIELD_QTY_CURRENT_DESC_POS = -1;
    private static int FIELD_SOURCE_DESC_POS = -1;
    private static int FIELD_IS_FAIL_POS = -1;
    private static int FIELD_TSID_SHORT_NAME_DESC_POS = -1;

    /**
     * Set once by the constructor and never changed afterwards, since the class has no setters.
     */
    private int mRid; // 委託書Rid
    private int mAidRid;
    private String mAidDisPlayName;
    private String mAidRowKey;

    private ProductType mTT; // 商品類別

    private OrderSide mBS; // 買賣別的 enum
    private String mBSDesc; // 買賣別的額外文字訊息
    private String mActionDesc;
    private String mConfirmTimeDesc; // 確認時間
    private String mQtyDesc;
    private String mPriceDesc;
    private String mDisplayNoDesc;
    /**
     * Holds the isFail cell, or 0 when the row has null there; isFail() treats only 1 as true.
     */
    private int mIsFail;
    private String mTSIDShortNameDesc; // TS/ID

    // 第一腳委託
    private String mSymbolID1; // 商品ID
    private String mSymbolName1; // 交易 ID 名稱
    private String mSymbolNameNoWrap1; // 交易 ID 名稱
    private OrderSide mBS1; // 買賣別的 enum1
    private String mBSDesc1; // 買賣別的額外文字訊息1
    private String mOrderType1;

    // 第二腳委託
    private String mSymbolID2; // 商品ID
    private String mSymbolName2; // 商品ID的名稱
    private String mSymbolNameNoWrap2; // 交易 ID 名稱
    private OrderSide mBS2; // 買賣別的 enum2
    private String mBSDesc2; // 買賣別的額外文字訊息2
    private String mOrderType2;

    /**
     * Can be called directly as well as through create; after the first run, calls with a
     * different schema or posPtr return without changing any position.
     */
    public static void initPositions(SchemaSet schema, int posPtr)
    {
        if(FIELD_AID_POS != -1)
        {
            return;
        }
        // posPtr picks the field list within the schema; a null schema fails here before any
        // position has been set.
        SchemaSet.FieldList list = schema.get(posPtr).getValues();
        // Assigned before all others; it is the value the guard above tests.
        FIELD_AID_POS = list.indexOf(FIELD_AID);
        FIELD_AIDRID_POS= list.indexOf(FIELD_AIDRID);
        FIELD_AIDROWKEY_POS = list.indexOf(FIELD_AIDROWKEY);
        FIELD_TT_POS = list.indexOf(FIELD_TT);

        FIELD_BS_POS = list.indexOf(FIELD_BS);

        FIELD_XQID1_POS = list.indexOf(FIELD_XQID1);
        FIELD_XQID2_POS = list.indexOf(FIELD_XQID2);

        FIELD_TRADEID1_POS = list.indexOf(FIELD_TRADEID1 );
        FIELD_TRADEID2_POS = list.indexOf(FIELD_TRADEID2);
        FIELD_BS1_POS = list.indexOf(FIELD_BS1);
        FIELD_BS2_POS = list.indexOf(FIELD_BS2);
        FIELD_INDEX_POS = list.indexOf(FIELD_INDEX);
        FIELD_OP_POS = list.indexOf(FIELD_OP);

        FIELD_STATE_DESC_POS = list.indexOf(FIELD_STATE_DESC);
        FIELD_CONFIRM_TIME_DESC_POS = list.indexOf(FIELD_CONFIRM_TIME_DESC);
        FIELD_DISP_AID_DESC_POS = list.indexOf(FIELD_DISP_AID_DESC);
        FIELD_BS_DESC_POS = list.indexOf(FIELD_BS_DESC);
        FIELD_ORDERTYPE1_DESC_POS = list.indexOf(FIELD_ORDERTYPE1_DESC);
        FIELD_ORDERTYPE2_DESC_POS = list.indexOf(FIELD_ORDERTYPE2_DESC);
        FIELD_COMMNAME1_DESC_POS = list.indexOf(FIELD_COMMNAME1_DESC);
        FIELD_COMMNAME2_DESC_POS = list.indexOf(FIELD_COMMNAME2_DESC);
        FIELD_COMMNAME1_NOWRAP_DESC_POS = list.indexOf(FIELD_COMMNAME1_NOWRAP_DESC);
        FIELD_COMMNAME2_NOWRAP_DESC_POS = list.indexOf(FIELD_COMMNAME2_NOWRAP_DESC);
        FIELD_BS1_DESC_POS = list.indexOf(FIELD_BS1_DESC);
        FIELD_BS2_DESC_POS = list.indexOf(FIELD_BS2_DESC);
        FIELD_DISPLAY_NO_DESC_POS = list.indexOf(FIELD_DISPLAY_NO_DESC);
        FIELD_QTY_DESC_POS = list.indexOf(FIELD_QTY_DESC);
        FIELD_PRICE_DESC_POS = list.indexOf(FIELD_PRICE_DESC);

        FIELD_CURRENCY_DESC_POS = list.indexOf(FIELD_CURRENCY_DESC);
        FIELD_QTY_ORIGINAL_DESC_POS = list.indexOf(FIELD_QTY_ORIGINAL_DESC);
        FIELD_QTY_CURRENT_DESC_POS = list.indexOf(FIELD_QTY_CURRENT_DESC);
        FIELD_SOURCE_DESC_POS = list.indexOf(FIELD_SOURCE_DESC);
        FIELD_IS_FAIL_POS = list.indexOf(FIELD_IS_FAIL);
        FIELD_TSID_SHORT_NAME_DESC_POS = list.indexOf(FIELD_TSID_SHORT_NAME_DESC);
    }

    /**
     * Positions are resolved before the null-row check, so even a call with a null row fixes the
     * cached positions from this schema and fieldListPos.
     */
    public static OrderReportRecord create(IDataRow row, SchemaSet schema, int fieldListPos)
    {
        initPositions(schema, fieldListPos);
        if (row == null)
        {
            return null;
        }
        try
        {
            // The constructor receives only the row; every column position comes from the static
            // cache filled above.
            return new OrderReportRecord(row);
        }
        catch (Exception ex)
        {
            // Logs the exception and returns null, so the caller gets no record for this row
            // instead of an exception.
            logger.error("{}", ex);
            return null;
        }
    }

    /**
     * Reads each cached position from the row; if the row's layout differs from the schema used to
     * fill the cache, each value comes from whatever column sits at that position.
     */
    private OrderReportRecord(IDataRow row)
    {
        // rid is assigned straight to an int, so a null cell fails during unboxing and create
        // returns null.
        this.mRid = row.atPos(FIELD_AID_POS);
        this.mAidRid = row.atPos(FIELD_AIDRID_POS);
        this.mAidDisPlayName = row.atPos(FIELD_DISP_AID_DESC_POS);
        this.mAidRowKey = row.atPos(FIELD_AIDROWKEY_POS);

        // 商品類別
        this.mTT = ProductType.fromString(row.atPos(FIELD_TT_POS));

        // 買賣別
        this.mBS = OrderSide.fromString(row.atPos(FIELD_BS_POS));

        this.mBSDesc = row.atPos(FIELD_BS_DESC_POS);
        // mActionDesc is filled from the stateDesc column, so getActionDesc returns the state
        // text.
        this.mActionDesc = row.atPos(FIELD_STATE_DESC_POS);
        this.mConfirmTimeDesc = row.atPos(FIELD_CONFIRM_TIME_DESC_POS);
        this.mQtyDesc = row.atPos(FIELD_QTY_DESC_POS);
        this.mPriceDesc = row.atPos(FIELD_PRICE_DESC_POS);
        this.mDisplayNoDesc = row.atPos(FIELD_DISPLAY_NO_DESC_POS);

        // 沒有 isFail 時給予0
        if(row.atPos(FIELD_IS_FAIL_POS) != null)
        {
            // Read a second time for the assignment; a non-null value that is not an integer
            // throws here and create returns null.
            this.mIsFail = row.atPos(FIELD_IS_FAIL_POS);
        }
        else
        {
            this.mIsFail = 0;
        }

        this.mTSIDShortNameDesc = row.atPos(FIELD_TSID_SHORT_NAME_DESC_POS);
        // 第一腳委託
        // 商品資訊
        this.mSymbolID1 = row.atPos(FIELD_XQID1_POS);
        // 交易ID 名稱
        this.mSymbolName1 = row.atPos(FIELD_COMMNAME1_DESC_POS);
        // 交易 ID 名稱(無換行符號)
        this.mSymbolNameNoWrap1 = row.atPos(FIELD_COMMNAME1_NOWRAP_DESC_POS);
        // 買賣別 enum
        String strBS1 = row.atPos(FIELD_BS1_POS);
        // Leg 1's side comes from bs1 and is independent of the header side stored in mBS.
        this.mBS1 = OrderSide.fromString(strBS1);
        // 買賣別文字
        this.mBSDesc1 = row.atPos(FIELD_BS1_DESC_POS);
        // 委託別文字
        this.mOrderType1 = row.atPos(FIELD_ORDERTYPE1_DESC_POS);
        // 第二腳委託
        // 商品資訊
        this.mSymbolID2 = row.atPos(FIELD_XQID2_POS);
        // 交易 ID 名稱
        this.mSymbolName2 = row.atPos(FIELD_COMMNAME2_DESC_POS);
        // 交易 ID 名稱(無換行符號)
        this.mSymbolNameNoWrap2 = row.atPos(FIELD_COMMNAME2_NOWRAP_DESC_POS);
        // 買賣別 enum
        String strBS2 = row.atPos(FIELD_BS2_POS);
        // Leg 2 is read with the same steps from its own columns; nothing checks that a second leg
        // exists, so these fields hold whatever those cells contain.
        this.mBS2 = OrderSide.fromString(strBS2);
        // 買賣別文字
        this.mBSDesc2 = row.atPos(FIELD_BS2_DESC_POS);
        // 委託別文字
        this.mOrderType2 = row.atPos(FIELD_ORDERTYPE2_DESC_POS);
    }

    public int getReqID() // 委託書Rid
    {
        // Returns the value of the rid column, not the aidRid one.
        return this.mRid;
    }

    public int getAidRid()
    {
        return this.mAidRid;
    }

    public String getAidDisPlayName()
    {
        return this.mAidDisPlayName;
    }

    public String getAidRowKey()
    {
        return this.mAidRowKey;
    }

    public ProductType getTT()
    {
        // Returns the enum from ProductType.fromString on the tt cell, whereas the order query
        // record parses tt as a numeric code.
        return this.mTT;
    }

    public String getDisplayNoDesc() // 委託書號
    {
        return this.mDisplayNoDesc;
    }

    public String getActionDesc()
    {
        // Returns the text read from the stateDesc column.
        return this.mActionDesc;
    }

    public String getQtyDesc()
    {
        return this.mQtyDesc;
    }

    public String getPriceDesc()
    {
        // Quantity and price stay display strings with no numeric parsing; callers needing numbers
        // must parse them.
        return this.mPriceDesc;
    }

    public boolean isFail()
    {
        // Only the exact value 1 counts as a failure; 0, 2 or -1 all give false.
        if (this.mIsFail == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public String getTSIDShortNameDesc()
    {
        return this.mTSIDShortNameDesc;
    }

    public String getSymbolNameNoWrap1()
    {
        return this.mSymbolNameNoWrap1;
    }

    public OrderSide getBS1()
    {
        return this.mBS1;
    }

    public String getOrderType1()
    {
        return this.mOrderType1;
    }

    public String getSymbolID2()
    {
        // Returns leg 2's raw xqId2 text.
        return this.mSymbolID2;
    }

    public String getSymbolNameNoWrap2()
    {
        return this.mSymbolNameNoWrap2;
    }

    public OrderSide getBS2()
    {
        return this.mBS2;
    }

    public String getOrderType2()
    {
        // Returns leg 2's order-type text from the orderType2Desc column.
        return this.mOrderType2;
    }
}

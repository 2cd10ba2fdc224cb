/*
 * Turns one IDataRow from an order query into a plain record, locating each column by name in a
 * SchemaSet field list. The static create method is the entry point: it returns null for a null
 * row or schema, and because it wraps the private constructor in a catch, a column that cannot be
 * read or parsed also yields null instead of an exception. The constructor looks up every column
 * position afresh for each row, reads values with atPos, converts the tt code and the three
 * buy/sell columns into ProductType and OrderSide, and keeps the rest as display text. Each order
 * has header values plus two legs, each with symbol, side, order type, quantity and price, and the
 * getters return what the constructor stored.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public no-argument constructor leaves every field at the defaults declared below, whereas
 * create fills them all from a row.
 */
public class OrderRecord
{
    /**
     * Used only by create, to log the exception that made it return null.
     */
    private static final Logger logger = LoggerFactory.getLogger(OrderRecord.class);

    /**
     * These defaults matter only for objects from the no-argument constructor; the row-reading
     * constructor overwrites every instance field.
     */
    private int mRid = 1;       // 委託書Rid
    private int mAidRid = 1;
    private String mAidRowKey = "";
    private String mAidDisPlayName = "";

    /**
     * Product type and sides start at STK_NORMAL and B rather than null, so getTT, getBS1 and
     * getBS2 on a default-built record return those constants.
     */
    private ProductType mTT = ProductType.STK_NORMAL;
    private OrderSide mBS = OrderSide.B; // 買賣別的 enum
    private String mBSDesc = ""; // 買賣別的額外文字訊息
    private String mConfirmTimeDesc = ""; // 確認時間
    private String mStateDesc = ""; // 委託狀態
    private int mIndex = 0; // Index
    private String mDisplayNoDesc = ""; // 委託單號
    private String mTSIDShortNameDesc = ""; // TS/ID
    // 第一腳委託
    private String mSymbolID1 = ""; // 商品ID
    private String mTradeID1 = ""; // 交易ID
    private String mSymbolName1 = ""; // 交易 ID 名稱
    private String mSymbolNameNoWrap1 = ""; // 交易 ID 名稱(無換行符號)
    private OrderSide mBS1 = OrderSide.B; // 買賣別的 enum1
    private String mBSDesc1 = ""; // 買賣別的額外文字訊息1
    private String mOrderType1 = ""; // 委託別1的文字訊息
    private String mQtyDesc1 = ""; // 股數
    private String mPriceDesc1 = ""; // 價格
    // 第二腳委託
    private String mSymbolID2 = ""; // 商品ID
    private String mTradeID2 = ""; // 交易ID
    private String mSymbolName2 = ""; // 商品ID的名稱
    private String mSymbolNameNoWrap2 = ""; // 交易 ID 名稱(無換行符號)
    private OrderSide mBS2 = OrderSide.B; // 買賣別的 enum2
    private String mBSDesc2 = ""; // 買賣別的額外文字訊息2
    private String mOrderType2 = ""; // 委託別2的文字訊息
    private String mQtyDesc2 = ""; // 股數
    private String mPriceDesc2 = ""; // 價格

    // 下單查詢所需資訊
    private static final String FIELD_RID = "rid";
    /**
     * Keys passed to list.indexOf in the constructor; each must match a column name in the field
     * list chosen by posPtr.
     */
    private static final String FIELD_AIDRID = "aidrid";
    private static final String FIELD_AID_ROWKEY = "aidRowKey";
    private static final String FIELD_TT = "tt";

    private static final String FIELD_BS = "bs";
    private static final String FIELD_INDEX = "index";

    private static final String FIELD_ID1 = "xqId1";
    private static final String FIELD_TRADEID1 = "tradeId1";
    private static final String FIELD_BS1 = "bs1";

    private static final String FIELD_ID2 = "xqId2";
    private static final String FIELD_TRADEID2 = "tradeId2";
    private static final String FIELD_BS2 = "bs2";


    // 下單查詢需顯示欄位
    private static final String FIELD_BS_DESC = "bsDesc";
    /**
     * Display columns, stored as the text atPos returns, without conversion.
     */
    private static final String FIELD_CONFIRM_TIME_DESC = "confirmTimeDesc";
    private static final String FIELD_DISP_AID_DESC = "dispAidDesc";
    private static final String FIELD_STATE_DESC = "stateDesc";
    private static final String FIELD_DISPLAY_NO_DESC = "displayNoDesc";
    private static final String FIELD_COMMNAME1_Desc = "commName1Desc";
    private static final String FIELD_COMMNAME1_NOWRAP_Desc = "commName1NoWrapDesc";
    private static final String FIELD_ORDERTYPE1_Desc = "orderType1Desc";
    private static final String FIELD_COMMNAME2_Desc = "commName2Desc";
    private static final String FIELD_COMMNAME2_NOWRAP_Desc = "commName2NoWrapDesc";
    private static final String FIELD_ORDERTYPE2_Desc = "orderType2Desc";
    private static final String FIELD_QTY1_DESC = "qty1Desc";
    private static final String FIELD_PRICE1_DESC = "price1Desc";

    private static final String FIELD_QTY2_DESC = "qty2Desc";
    private static final String FIELD_PRICE2_DESC = "price2Desc";
    private static final String FIELD_BS1_DESC = "bs1Desc";         // "買賣別"字串
    private static final String FIELD_BS2_DESC = "bs2Desc";         // "買賣別"字串
    private static final String FIELD_TSID_SHORT_NAME_DESC = "tsidShortNameDesc";


    public OrderRecord()
    {
    }

    /**
     * Callers must null-check the result: null comes back for a null row or schema and for any row
     * whose columns throw while being read or parsed.
     */
    public static OrderRecord create(IDataRow row, SchemaSet schema, int posPtr)
    {
        if (row == null || schema == null)
        {
            return null;
        }
        try
        {
            return new OrderRecord(row, schema, posPtr);
        }
        catch (Exception ex)
        {
            // String concatenation logs only the exception's toString, not its stack trace.
            logger.error("ex = " + ex);
            return null;
        }
    }

    private OrderRecord(IDataRow row, SchemaSet schema, int posPtr)
    {
        // posPtr selects which field list in the schema describes this row; every indexOf below
        // resolves against that one list.
        SchemaSet.FieldList list = schema.get(posPtr).getValues();
        // atPos's result is assigned straight to int and String fields, so a value of another
        // type, or null into an int, throws here and create returns null.
        mRid = row.atPos(list.indexOf(FIELD_RID));
        mAidRid = row.atPos(list.indexOf(FIELD_AIDRID));
        mAidRowKey = row.atPos(list.indexOf(FIELD_AID_ROWKEY));
        mAidDisPlayName = row.atPos(list.indexOf(FIELD_DISP_AID_DESC));

        // 商品類別
        String strTT = row.atPos(list.indexOf(FIELD_TT));
        // tt arrives as text and is parsed to an int code first; for example '3' becomes
        // fromCode(3), while null or non-numeric text throws NumberFormatException.
        mTT = ProductType.fromCode(Integer.parseInt(strTT));

        // 買賣別
        String bs = row.atPos(list.indexOf(FIELD_BS));
        mBS = OrderSide.fromString(bs);
        mBSDesc = row.atPos(list.indexOf(FIELD_BS_DESC));

        // 確認時間
        mConfirmTimeDesc = row.atPos(list.indexOf(FIELD_CONFIRM_TIME_DESC));
        // index needs a String cast before Integer.valueOf; null or non-numeric text throws
        // NumberFormatException, which create turns into a null result.
        mIndex = Integer.valueOf((String) row.atPos(list.indexOf(FIELD_INDEX)));
        mStateDesc = row.atPos(list.indexOf(FIELD_STATE_DESC));
        mDisplayNoDesc = row.atPos(list.indexOf(FIELD_DISPLAY_NO_DESC));
        mTSIDShortNameDesc = row.atPos(list.indexOf(FIELD_TSID_SHORT_NAME_DESC));

        // 商品資訊
        mSymbolID1 = row.atPos(list.indexOf(FIELD_ID1));
        // 交易 ID
        mTradeID1 = row.atPos(list.indexOf(FIELD_TRADEID1));
        // 交易 ID 名稱
        mSymbolName1 = row.atPos(list.indexOf(FIELD_COMMNAME1_Desc));
        // 交易 ID 名稱(無換行符號)
        mSymbolNameNoWrap1 = row.atPos(list.indexOf(FIELD_COMMNAME1_NOWRAP_Desc));
        // 買賣別 enum
        String strBS1 = row.atPos(list.indexOf(FIELD_BS1));
        // Leg 1's side comes from its own bs1 column and is independent of the header side read
        // from bs.
        mBS1 = OrderSide.fromString(strBS1);
        // 買賣別文字
        mBSDesc1 = row.atPos(list.indexOf(FIELD_BS1_DESC));
        // 委託別文字
        mOrderType1 = row.atPos(list.indexOf(FIELD_ORDERTYPE1_Desc));
        // 股數
        mQtyDesc1 = row.atPos(list.indexOf(FIELD_QTY1_DESC));
        // 價格
        mPriceDesc1 = row.atPos(list.indexOf(FIELD_PRICE1_DESC));

        // 商品資訊
        mSymbolID2 = row.atPos(list.indexOf(FIELD_ID2));
        // 交易 ID
        mTradeID2 = row.atPos(list.indexOf(FIELD_TRADEID2));
        // 交易 ID 名稱
        mSymbolName2 = row.atPos(list.indexOf(FIELD_COMMNAME2_Desc));
        // 交易 ID 名稱(無換行符號)
        mSymbolNameNoWrap2 = row.atPos(list.indexOf(FIELD_COMMNAME2_NOWRAP_Desc));
        // 買賣別 enum
        String strBS2 = row.atPos(list.indexOf(FIELD_BS2));
        // Leg 2 is read with the same steps from the columns ending in 2; nothing checks that a
        // second leg exists, so these fields hold whatever those cells contain.
        mBS2 = OrderSide.fromString(strBS2);
        // 買賣別文字
        mBSDesc2 = row.atPos(list.indexOf(FIELD_BS2_DESC));
        // 委託別文字
        mOrderType2 = row.atPos(list.indexOf(FIELD_ORDERTYPE2_Desc));
        // 股數
        mQtyDesc2 = row.atPos(list.indexOf(FIELD_QTY2_DESC));
        // 價格
        mPriceDesc2 = row.atPos(list.indexOf(FIELD_PRICE2_DESC));
    }

    /**
     * mIndex, the two trade IDs, leg-1 symbol ID, mBS, mBSDesc, mConfirmTimeDesc and the leg
     * side texts are filled but have no getter here.
     */
    public int getReqID() // 委託書Rid
    {
        return this.mRid;
    }

    public int getAidRid()
    {
        return this.mAidRid;
    }

    public String getAidRowKey()
    {
        return this.mAidRowKey;
    }

    public String getAidDisPlayName()
    {
        return this.mAidDisPlayName;
    }

    public String getDisplayNoDesc() // 委託書號
    {
        return this.mDisplayNoDesc;
    }

    /**
     * Returns the enum converted from the numeric tt code, not the raw text.
     */
    public ProductType getTT()
    {
        return this.mTT;
    }

    public String getStateDesc()
    {
        return this.mStateDesc;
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

    public String getQtyDesc1()
    {
        return this.mQtyDesc1;
    }

    public String getPriceDesc1()
    {
        return this.mPriceDesc1;
    }

    /**
     * Returns the raw xqId2 text for leg 2.
     */
    public String getSymbolID2()
    {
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
        return this.mOrderType2;
    }

    public String getQtyDesc2()
    {
        return this.mQtyDesc2;
    }

    /**
     * Quantities and prices stay display strings for both legs, so callers that need numbers must
     * parse them.
     */
    public String getPriceDesc2()
    {
        return this.mPriceDesc2;
    }
}

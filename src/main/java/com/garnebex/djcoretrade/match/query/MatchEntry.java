/*
 * Plain data holder for one fill record from the match (成交回報) query. Public mutable fields carry
 * account, symbol, side, price type, quantities and price, and toString renders them on one line.
 * No field is validated or defaulted, so object fields stay null, ints 0, the price 0.0 and the
 * pre-match flag false until whatever fills the entry sets them.
 */
package com.garnebex.djcoretrade.match.query;

import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

import java.util.Date;

public class MatchEntry {
    public String mAID;             //委託書帳號或匯出證券代號
    public String mCID;             //憑證

    public String mDispNo;          //證券代碼(輸入匯出)
    public String mSymbol;          //證券代碼(匯入)

    public String mSymbol2;         //國內期貨combo類股代碼

    public ProductType mTT;      //商品別
    public AccountType mOT;     //帳號類別
    public OrderSide mBS;         //交易別
    public OrderSide mBS1;
    public OrderSide mBS2;
    public PriceType mPT;              //委託PRICE TYPE
    public TimeInForce mCond;          //a(ROD)、b(IOC)、c(FOK)

    public Date mTDate;            //交易日期
    /**
     * The four quantities are stored exactly as given and the class keeps no relation between
     * them, so a reader must not assume, for example, that mQtyMatch is at most mQtyCurrent.
     */
    public int mQtyOriginal;       //原單量
    public int mQtyMax;            //最大申報量
    public int mQtyCurrent;        //目前申報量
    public int mQtyMatch;          //成交量
    public int mRID;               //回覆代碼
    public double mPrice;              //成交價

    public boolean mIsPreMatch;     //是否預成交 1:true

    public String mSessionDesc; // 交易時段 D:日盤、A:全盤
    public String mTDateDesc; //交易日T+0/T+1/T+2
    public String mTradingSessionDesc; //交易時段 D:日盤、A:全盤

    @Override
    public String toString() {
        // Built by plain concatenation, so any null field prints as "null". The date goes through
        // DateUtils.format2 with the pattern yyyyMMdd. mRID and the three description strings are
        // not part of the output.
        return "MatchEntry{" +
                "tdate=" + DateUtils.format2(mTDate, "yyyyMMdd") +
                ", aid='" + mAID + '\'' +
                ", dispNo='" + mDispNo + '\'' +
                ", tt=" + mTT +
                ", ot=" + mOT +
                ", symbol='" + mSymbol + '\'' +
                ", symbol2='" + mSymbol2 + '\'' +
                ", bs=" + mBS +
                ", bs1=" + mBS1 +
                ", bs2=" + mBS2 +
                ", pt=" + mPT +
                ", price=" + mPrice +
                ", cond=" + mCond +
                ", qtyOriginal=" + mQtyOriginal +
                ", qtyMax=" + mQtyMax +
                ", qtyCurrent=" + mQtyCurrent +
                ", qtyMatch=" + mQtyMatch +
                ", preMatch=" + mIsPreMatch +
                ", cid='" + mCID + '\'' +
                '}';
    }

}

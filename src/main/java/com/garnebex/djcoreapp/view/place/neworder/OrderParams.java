/*
 * Mutable holder of order-entry inputs, with public fields and no behaviour. For a single order it
 * holds price, quantity, side, account type, price type and time-in-force. For the combined
 * section it holds a second side, symbol info and limit pair. It also holds account, trade-date,
 * product and lot-size data.
 */
package com.garnebex.djcoreapp.view.place.neworder;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderParams
{
	// 單式----------------------------------------------------
    public String mPrice;           // 委託價格
    public String mQty;             // 委託數量
    public String mLotSize;         // 張數
    public OrderSide mBS;              // 買賣別
    public AccountType mOT;         // 盤別
    public PriceType mPT;           // 價格別
    public TimeInForce mCond;          // 委託效期
    
    public Pair2<String, String> mLimitPair; // 漲跌停
    
    // 複選----------------------------------------------------
    public OrderSide mBS2;             // 買賣別2
    public TradeSymbolInfo mSymbolInfo;
    public TradeSymbolInfo mSymbolInfo2;

    public Pair2<String, String> mLimitPair2; // 複選漲跌停
    
    // 其他----------------------------------------------------
    public TradeAccount   mTradeAccount;
    public TradeOrder      mTDate;          // 委託交易日期記錄
    public ProductType       mTT;             // 交易別
    public String           mUpLimit;        // 漲停
    public String           mDownLimit;      // 跌停
	/**
	 * Uses the djcore.data.trade ProductType, a different type from the djcoretrade ProductType
	 * held in mTT.
	 */
	public com.garnebex.djcore.data.trade.ProductType mTradeType; // 下單的產品類別
	/**
	 * Starts as an empty list rather than null.
	 */
	public List<Object>     mExtraDatas = new ArrayList<>();
	public PairLotSizeResult mTradeIDResult;
	public SymbolQuery      mChangeSymbolData;

}

/*
 * Carries the result of a symbol pick back to the caller: the changed SymbolQuery, its month id
 * and its buy/sell side, each set and read through plain accessors with no checks.
 */
package com.garnebex.djcoreview.trade.symbolselect.state;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;

/**
 *  回傳結果類別，主要是選商品後，回傳改變的商品資料
 */
public class SymbolSelectionData {
	/**選取的商品類別*/
	protected SymbolQuery           mChangeSymbolData                   = null;
	/**選取的商品月份id*/
	protected String                mMonthid                            = null;
	/**選取的商品多空類別*/
	protected OrderSide             mBSType;


	/**
	 * mBSType has no initializer, so it reads null until this is called, like the other two
	 * fields.
	 */
	public void setBSType(OrderSide type) {
        this.mBSType = type;
    }

	public void setChangeSymbolData(SymbolQuery changeSymbolData) {
        this.mChangeSymbolData = changeSymbolData;
    }

    public void setMonthid(String monthid) {
        this.mMonthid = monthid;
    }

	/**
	*  @return  回傳選取的商品類別
	 */
	public SymbolQuery getChangeSymbolData() {
		return mChangeSymbolData;
	}

	/**
	*  @return  回傳選取的商品月份id
	 */
	public String getMonthid() {
		return mMonthid;
	}

	/**
	*  @return  回傳選取的多空類別
	 */
	public OrderSide getBSType() {
		return mBSType;
	}
}

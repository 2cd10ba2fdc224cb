package com.garnebex.djmodetrade2.presenter;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;

/**
 * OrderParams - 交易參數提供介面
 *
 * 提供目前應用在委託上的各欄位值。
 */
public interface OrderParams {

    /**
     * 取得目前 PT 值
     *
     * @return PT 列舉值
     */
    PriceType getPT();

    /**
     * 取得目前 OT 值
     *
     * @return OT 列舉值
     */
    AccountType getOT();

    /**
     * 取得目前 BS (Buy/Sell) 值
     *
     * @return BS 列舉值
     */
    OrderSide getBS();

    /**
     * 取得目前 QTY (Quantity) 值
     *
     * @return 數量字串
     */
    String getQty();

    /**
     * 取得目前 PRICE 值
     *
     * @return 價格字串
     */
    String getPrice();

    /**
     * 依 extraType 回傳對應的 ExtraInfo
     *
     * @param extraType ExtraInfo 類型
     * @return 對應的 ExtraInfo
     */
    ExtraInfo getExtraInfo(ExtraInfo.ExtraType extraType);

    /**
     * 取得目前交易帳號
     *
     * @return 目前的 TradeAccount
     */
    TradeAccount getTradeAccount();

    /**
     * 取得目前商品代碼
     *
     * @return 目前的商品代碼字串
     */
    String getSymbolID();

    /**
     * 取得目前 TT 值
     *
     * @return TT 列舉值
     */
    ProductType getTT();
}

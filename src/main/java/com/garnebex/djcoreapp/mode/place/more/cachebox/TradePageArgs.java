/*
 * Plain holder that groups a callback, trade account, title, cookie, new-item flag and trade
 * parameters into one argument object.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.defaults.TradeParams;

public class TradePageArgs {
    public PlaceCacheBoxMarker mCallback;

    public TradeAccount tradeAccount;
    public String title;
    public Object cookie;

    public boolean isNewItem;

    public TradeParams openTradePagePotion;
}

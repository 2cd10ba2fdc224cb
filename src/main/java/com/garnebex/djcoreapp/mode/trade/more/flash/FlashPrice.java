/*
 * Display row of one price level: colour code plus price, volume and order texts.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

public class FlashPrice {

    public int mPriceColor = 0;

    public String mPrice = "";
    public String mBidVolume = "";
    public String mAskVolume = "";
    public String mBidOrder = "";
    public String mAskOrder = "";

}

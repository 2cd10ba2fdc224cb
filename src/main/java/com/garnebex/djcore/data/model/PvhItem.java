package com.garnebex.djcore.data.model;

/**
 * One price row of a price-volume histogram as the quote server sends it: the price text and
 * the volumes traded at the bid side (in), at the ask side (out) and on average, with the
 * odd-lot volumes when the packet has them. Values stay as the server's text.
 */
public class PvhItem {
    public String mPrice = "";
    public String mInVolume = "0";
    public String mOutVolume = "0";
    public String mAvgVolume = "0";
    public String mOddInVolume = "0";
    public String mOddOutVolume = "0";
    public String mOddAvgVolume = "0";
}

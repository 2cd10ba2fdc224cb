/*
 * Gson fills the four strings from the keys TTP, TSC, TSI and TTS; error has no annotation, so
 * Gson uses its own field name.
 */
package com.garnebex.djcoretrade.response;

import com.google.gson.annotations.SerializedName;
import com.garnebex.djcore.event.NamedItem;

public class TradingSession {
    @SerializedName("TTP")
    public String mTTP;
    @SerializedName("TSC")
    public String mTSC;
    @SerializedName("TSI")
    public String mTSI;
    @SerializedName("TTS")
    public String mTTS;
    public NamedItem error;
}

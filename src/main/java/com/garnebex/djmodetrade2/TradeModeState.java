/*
 * Holds a lazily created shared instance with the mode host, a last symbol state string and a
 * T-date check flag defaulting from AppConfig; reset only empties the symbol state string.
 */
package com.garnebex.djmodetrade2;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.mode.ModeHost;

public class TradeModeState implements ModeMarker {
    private static TradeModeState mInstance;
    private ModeHost mModeHost;
    private String mLastMsnSymbolStateString;
    private boolean mNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE;

    public TradeModeState() {
    }

    /**
     * Created on first call; the public constructor still allows separate instances.
     */
    public static TradeModeState getInstance() {
        if (mInstance == null) {
            mInstance = new TradeModeState();
        }
        return mInstance;
    }

    public void reset() {
        clearSymbolState();
    }

    public void setModeHost(ModeHost modeHost) {
        mModeHost = modeHost;
    }

    private void clearSymbolState() {
        mLastMsnSymbolStateString = "";
    }

}

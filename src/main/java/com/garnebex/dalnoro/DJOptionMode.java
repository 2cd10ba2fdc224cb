package com.garnebex.dalnoro;

import android.content.Context;

import com.garnebex.djcore.mode.DalnoRoBase;

/**
 * 選擇權 不實作
 */
public class DJOptionMode extends DalnoRoBase {

    /**
     * Only a context constructor is provided; nothing is added beyond DalnoRoBase.
     */
    public DJOptionMode(Context context) {
        super(context);
    }
}

/*
 * Option kinds call and put, each exposing its one-letter code through getName.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option.multi;

import com.garnebex.djcore.version.NamedItem;

public enum  OptionType implements NamedItem{
    Call("C"),
    Put("P");


    OptionType(String type){
        mValue = type;
    }

    private String mValue;

    @Override
    public String getName() {
        return mValue;
    }
}

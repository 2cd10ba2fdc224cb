/*
 * Holds an expiry string and a list of symbol strings, keeping the list reference it is given.
 */
package com.garnebex.djcore.data.event;

import java.util.ArrayList;

public class SymbolList {
    String mExpires;
    ArrayList<String> mSymbolList;

    public SymbolList(String expires, ArrayList<String> list){
        mExpires = expires;
        mSymbolList = list;
    }

    public String getExpires(){
        return mExpires;
    }

    public ArrayList<String> getSymbols(){
        return mSymbolList;
    }
}

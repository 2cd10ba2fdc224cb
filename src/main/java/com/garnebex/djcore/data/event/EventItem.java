/*
 * Named event item whose symbols come from a single comma-separated string that the constructor
 * splits.
 */
package com.garnebex.djcore.data.event;

import java.util.ArrayList;
import java.util.Arrays;

public class EventItem {
    String mName;
    ArrayList<String> mSymbolList;

    public EventItem(String name, String symbols){
        mName = name;
        // An empty string leaves mSymbolList null, so getSymbols returns null rather than an empty
        // list; "A,B" gives [A, B].
        if(!symbols.isEmpty()){
            String[] items = symbols.split(",");
            mSymbolList = new ArrayList<String>(Arrays.asList(items));
        }
    }

    public String getName(){
        return mName;
    }

    public ArrayList<String> getSymbols(){
        return mSymbolList;
    }


}

/*
 * Maps a <Result> element that holds DJSymbolList children directly under it. copyAttribute
 * returns a copy that carries each list's attributes but none of its portfolio lists.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class DJSymbolListData {

    @ElementList(inline = true)
    public List<DJSymbolList> symbolLists;

    /**
     * 複製屬性
     */
    public DJSymbolListData copyAttribute(){
        DJSymbolListData result = new DJSymbolListData();
        // Each copied DJSymbolList keeps portfolioLists null, so it must be filled before calling
        // methods that iterate it.
        result.symbolLists = new ArrayList<>();
        for(DJSymbolList symbolList : symbolLists){
            DJSymbolList newSymbolList = new DJSymbolList();
            newSymbolList.copyAttributeFrom(symbolList);
            result.symbolLists.add(newSymbolList);
        }

        return result;
    }
}

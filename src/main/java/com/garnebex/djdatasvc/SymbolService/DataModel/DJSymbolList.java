/*
 * Maps a <SymbolList> element: optional version and default-group attributes, plus DJPortfolioList
 * children placed directly under it. copyAttributeFrom takes another list's non-null attributes.
 * copyFrom does the same and also rebuilds the portfolio lists from their attributes alone.
 * getPortfolioListMap indexes the lists by ID, resetListSortIndex renumbers them by position, and
 * equals compares only Ver.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SymbolList", strict = false)
public class DJSymbolList {

    @Attribute(required = false)
    public String DefaultIdx = "";              // 首頁的預設群組條件

    @Attribute(required = false)
    public String Version;

    @Attribute(required = false)
    public String Rev;

    @Attribute(required = false)
    public String Ver;

    @ElementList(inline = true)
    public List<DJPortfolioList> portfolioLists;

    /**
     * Keys follow list order. A repeated ID keeps its first position, but the later list becomes
     * the value. portfolioLists must be non-null.
     */
    public LinkedHashMap<String, DJPortfolioList> getPortfolioListMap(){
        LinkedHashMap<String, DJPortfolioList> temp = new LinkedHashMap<>();

        for(DJPortfolioList portfolioList : portfolioLists){
            temp.put(portfolioList.ID, portfolioList);
        }
        return temp;
    }

    public void copyAttributeFrom(DJSymbolList data){
        // Only attributes present in the source overwrite ours; a null source attribute leaves our
        // current value in place.
        if ( data.DefaultIdx != null ) {
            this.DefaultIdx = data.DefaultIdx;
        }
        if ( data.Version != null ) {
            this.Version = data.Version;
        }
        if ( data.Rev != null ) {
            this.Rev = data.Rev;
        }
        if ( data.Ver != null ) {
            this.Ver = data.Ver;
        }
    }

    public void copyFrom(DJSymbolList data){
        copyAttributeFrom(data);

        // Replaces our lists with new objects in source order; only what
        // DJPortfolioList.copyAttributeFrom copies is carried over.
        this.portfolioLists = new ArrayList<>();
        for(DJPortfolioList listData : data.portfolioLists){
            DJPortfolioList newListData = new DJPortfolioList();
            newListData.copyAttributeFrom(listData);
            portfolioLists.add(newListData);
        }
    }

    /**
     * 重設排序編號，從 1 開始
     */
    public void resetListSortIndex(){
        // For example, three lists get SortIdx "1", "2" and "3", whatever their earlier values.
        for(int i = 0; i < portfolioLists.size(); i++){
            DJPortfolioList listData = portfolioLists.get(i);
            listData.SortIdx = Integer.toString(i + 1);
        }
    }

    /**
     * 判斷版碼是否一致
     */
    public boolean equals(DJSymbolList data){
        // This overloads Object.equals rather than overriding it, so collections and hash maps
        // won't call it. It returns false whenever either Ver is null, even when both are.
        if ( this.Ver != null && data.Ver != null ) {
            return this.Ver.equals(data.Ver);
        }

        return false;
    }


}

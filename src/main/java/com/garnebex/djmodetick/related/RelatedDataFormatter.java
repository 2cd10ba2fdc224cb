/*
 * Turns the Quotable set through setDbData into comma-joined symbol ID strings, shaped by its
 * type: type 48 holds a flat SymbolList, type 49 an EventGroupList of groups, items and symbols.
 * getSymbolIDString yields the raw IDs, with type 49 groups split by "|". buildSortedString
 * expects the inherited sorter's result in that same shape and puts the group labels back.
 * joinSymbolIDs writes the labelled form straight from the data. setDbData must come before any of
 * these reads mDBData, which is never null-checked.
 */
package com.garnebex.djmodetick.related;

import com.garnebex.djcore.data.event.EventGroup;
import com.garnebex.djcore.data.event.EventGroupList;
import com.garnebex.djcore.data.event.EventItem;
import com.garnebex.djcore.data.event.SymbolList;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;

import java.util.Iterator;
import java.util.List;

//商品及事項 資料keyID格式處理
public class RelatedDataFormatter extends QuoteSymbolGroup
{
    /**
     * getType() picks the branch and getData() is cast to match: type 49 must carry an
     * EventGroupList, and in getSymbolIDString any other type a SymbolList, or the cast throws
     * ClassCastException.
     */
    private Quotable mDBData;

    public void setDbData(Quotable dbData)
    {
        this.mDBData = dbData;
    }

    @Override
    public String getSymbolIDString()
    {
        // 49：事項別
        if (mDBData.getType() == 49)
        {
            return afterSymbolsAdded();
        }
        else
        {
            return isSymbolListChanged(((SymbolList) mDBData.getData()).getSymbols());
        }
    }

    /**
     * 產生要排序的keyID字串
     * 事項別依 "|" 拆開各group，並在每個group前加上group名稱
     */
    @Override
    protected String buildSortedString()
    {
        if (mSymbolSort != null)
        {
            String sortString = mSymbolSort.getResultString();

            if (mDBData.getType() == 49)
            {
                //事項別 在group間插入kewID字串
                String[] splitString = sortString.split("\\|", -1);

                EventGroupList eventGroupList = (EventGroupList) mDBData.getData();
                // The split above keeps trailing empty pieces (limit -1), so an empty group still
                // takes a slot and the piece count can equal the group count; on a mismatch the
                // sorted string is returned unlabelled. Example: "A,B|C" with groups G1, G2 gives
                // "G1:,A,B,G2:,C", with no trailing comma.
                if (splitString.length != 0 && splitString.length == eventGroupList.getItemGroups().size())
                {
                    StringBuilder keyIDs = new StringBuilder();
                    for (int i = 0; i < splitString.length; i++)
                    {
                        keyIDs.append(eventGroupList.getItemGroups().get(i).getName() + ":");
                        keyIDs.append(",");
                        keyIDs.append(splitString[i]);
                        if (i < splitString.length - 1)
                        {
                            keyIDs.append(",");
                        }
                    }
                    return keyIDs.toString();
                }

            }

            return sortString;
        }

        // With no sorter there is nothing to order, so the result is empty.
        return "";
    }

    /**
     *  拼接字串為 keyID,keyID,
     */
    @Override
    protected String joinSymbolIDs(boolean needSort)
    {
        // 48：商品清單
        if (mDBData.getType() == 48)
        {
            // Same trailing-comma form as getSymbolIDString's non-49 branch, e.g. "A,B,".
            SymbolList list = (SymbolList) mDBData.getData();
            return isSymbolListChanged(list.getSymbols());
        }
        else if (mDBData.getType() == 49)
        {
            // 事項別：群組1:,keyID,keyID,群組2:,keyID,keyID,
            EventGroupList groupList = (EventGroupList) mDBData.getData();
            StringBuilder containGroupName = new StringBuilder();
            // Every group writes its "Name:," label even when its items or their symbols are null,
            // so empty groups stay visible; each symbol is followed by a comma. Example: G1 with A
            // and B, then an empty G2, gives "G1:,A,B,G2:,".
            for (EventGroup itemGroup : groupList.getItemGroups())
            {
                containGroupName.append(itemGroup.getName() + ":");
                containGroupName.append(",");
                if (itemGroup.getItems() == null)
                {
                    continue;
                }
                for (EventItem item : itemGroup.getItems())
                {
                    if (item.getSymbols() == null)
                    {
                        continue;
                    }
                    for (String symbol : item.getSymbols())
                    {
                        containGroupName.append(symbol);
                        containGroupName.append(",");
                    }
                }
            }

            return containGroupName.toString();
        }

        return "";
    }

    /**
     * Appends a comma after every ID, so [A, B] gives "A,B,"; a null or empty list gives an empty
     * string.
     */
    private String isSymbolListChanged(List<String> symbolList)
    {
        if (symbolList == null)
        {
            return "";
        }

        StringBuilder keyIDs = new StringBuilder();
        for (String symbolId : symbolList)
        {
            keyIDs.append(symbolId);
            keyIDs.append(",");
        }
        return keyIDs.toString();
    }

    // 事項別：group內的keyID以","串接，group間以"|"分隔
    private String afterSymbolsAdded()
    {
        StringBuilder keyIDs = new StringBuilder();
        // Iterators let a separator be written only when another element follows: "," between
        // symbols and between items, "|" between groups. A group with null items still writes its
        // "|", keeping group positions aligned for the split in buildSortedString. Example: G1
        // with items [A,B] and [C], G2 with null items, G3 with item [D] gives "A,B,C||D".
        for (Iterator<EventGroup> groupIterator = ((EventGroupList) mDBData.getData()).getItemGroups().iterator(); groupIterator.hasNext(); )
        {
            EventGroup group = groupIterator.next();
            if (group.getItems() == null)
            {
                if (groupIterator.hasNext())
                {
                    keyIDs.append("|");
                }
                continue;
            }
            for (Iterator<EventItem> itemIterator = group.getItems().iterator(); itemIterator.hasNext(); )
            {
                EventItem item = itemIterator.next();
                if (item.getSymbols() == null)
                {
                    continue;
                }


                for (Iterator<String> symbolIterator = item.getSymbols().iterator(); symbolIterator.hasNext(); )
                {
                    keyIDs.append(symbolIterator.next());
                    if (symbolIterator.hasNext())
                    {
                        keyIDs.append(",");
                    }
                }

                if (itemIterator.hasNext())
                {
                    keyIDs.append(",");
                }
            }

            if (groupIterator.hasNext())
            {
                keyIDs.append("|");
            }
        }

        return keyIDs.toString();
    }

}

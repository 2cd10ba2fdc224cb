/*
 * Named group that collects EventItem objects in insertion order; getItems returns the live list,
 * so changes made through it change the group.
 */
package com.garnebex.djcore.data.event;

import java.util.ArrayList;

public class EventGroup {
    String mName;
    ArrayList<EventItem> mItemList;

    public EventGroup(String name){
        mName = name;
        mItemList = new ArrayList<>();
    }

    public String getName(){
        return mName;
    }

    public void addItem(EventItem item){
        mItemList.add(item);
    }

    public ArrayList<EventItem> getItems(){
        return mItemList;
    }
}

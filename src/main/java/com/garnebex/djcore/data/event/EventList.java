/*
 * Pairs an expiry string with a list of CalendarEvent objects, storing the caller's list reference
 * and returning it unchanged.
 */
package com.garnebex.djcore.data.event;

import java.util.ArrayList;

public class EventList {
    String mExpires;
    ArrayList<CalendarEvent> mItemList;

    public EventList(String expires, ArrayList<CalendarEvent> items){
        mExpires = expires;
        mItemList = items;
    }

    public String getExpires(){
        return mExpires;
    }

    public ArrayList<CalendarEvent> getItems(){
        return mItemList;
    }
}

/*
 * Pairs an expiry string with a list of EventGroup objects; the constructor stores the caller's
 * list reference and getItemGroups hands that same reference back.
 */
package com.garnebex.djcore.data.event;

import java.util.ArrayList;

public class EventGroupList {
    String mExpires;
    ArrayList<EventGroup> mItemGroupList;

    public EventGroupList(String expires, ArrayList<EventGroup> items){
        mExpires = expires;
        mItemGroupList = items;
    }

    public String getExpires(){
        return mExpires;
    }

    public ArrayList<EventGroup> getItemGroups(){
        return mItemGroupList;
    }
}

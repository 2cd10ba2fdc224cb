/*
 * Holds one calendar entry's date, event text, description and color as strings, set once in the
 * constructor and read back through getters; the fields are package-private, so code in the same
 * package can still change them.
 */
package com.garnebex.djcore.data.event;

public class CalendarEvent {
    String mDate;
    String mEvent;
    String mDescription;
    String mColor;

    public CalendarEvent(String date, String event, String description, String color){
        mDate = date;
        mEvent = event;
        mDescription = description;
        mColor = color;
    }

    public String getDate(){
        return mDate;
    }

    public String getEvent(){
        return  mEvent;
    }

    public String getDescription(){
        return  mDescription;
    }

    public String getColor(){
        return mColor;
    }
}

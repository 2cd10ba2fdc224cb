/*
 * Symbol calendar section: a nested SymbolCalendarID object holding an APIID string.
 * mSymbolCalendar is null if that object is absent.
 */
package com.garnebex.djcoreapp.mode.config.symbolcalendar;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class SymbolCalendarConfig {
    @SerializedName("SymbolCalendarID")
    @Since(1.0)
    public SymbolCalendar mSymbolCalendar;

    public static class SymbolCalendar {
        @SerializedName("APIID")
        @Since(1.0)
        public String mApiID;
    }
}

/*
 * Maps a <FreqSave> element that holds one required int attribute per frequency, from Tick through
 * HalfYear.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "FreqSave", strict = false)
public class EFreqTypeSave {

    @Attribute public int Tick;
    @Attribute public int Day;
    @Attribute public int Week;
    @Attribute public int Month;
    /**
     * No name is given, so each XML attribute name equals its field name, for example _1Min. A
     * missing or non-numeric value fails parsing.
     */
    @Attribute public int _1Min;
    @Attribute public int _5Min;
    @Attribute public int _10Min;
    @Attribute public int _15Min;
    @Attribute public int _30Min;
    @Attribute public int _60Min;
    @Attribute public int Year;
    @Attribute public int AdjustDay;
    @Attribute public int AdjustWeek;
    @Attribute public int AdjustMonth;
    @Attribute public int Quarter;
    @Attribute public int HalfYear;
}

/*
 * Plain holder that groups one start label with lists of bold and thin labels; it has no behavior.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a.a;

import java.util.ArrayList;

public class TimeLocations {

    protected ValueLabel mStartTimeLocation;
    protected ArrayList<ValueLabel> mBoldTimeLocationList = new ArrayList<ValueLabel>();
    protected ArrayList<ValueLabel> mThinTimeLocationList = new ArrayList<ValueLabel>();
}

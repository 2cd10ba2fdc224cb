/*
 * Copies one PointData's date, price and volume into public fields tagged with an index.
 */
package app.chart.data;

import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.chart.data.model.PointData;

public class IndexedPoint {
    public TimeOfDay mTimeValue;
    public double mPrice;
    public double mVolume;
    public int mIndex;

    public IndexedPoint(PointData point, int index){
        // A null point still records the index, leaving mTimeValue null and price and volume at 0.
        if(point != null){
            mTimeValue = new TimeOfDay(point.getDate());
            mPrice = point.getPrice();
            mVolume = point.getVolume();
        }

        mIndex = index;
    }
}

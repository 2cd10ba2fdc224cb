/*
 * Builds a per-series snapshot from SeriesInfo and a list of PointData, keeping each row as an
 * IndexedPoint in a Vector. The constructor lays rows out relative to mStart, while copyFrom
 * places them by each point's absolute mIndex.
 */
package app.chart.data;

import com.garnebex.djcoreview.chart.data.model.PointData;
import com.garnebex.djcoreview.chart.data.model.SeriesInfo;

import java.util.ArrayList;
import java.util.Vector;

public class SummaryData{
	public int mHighPriceIndex;
	public int mLowPriceIndex;
	public double mVolumeFactor;
    public int mVolumeFS;
	public String mVolumeUnit;

	public int mBarCount;
	public int mStart;
	public int mEnd;
	public Vector<IndexedPoint> mData;

	public SummaryData(SeriesInfo seriesInfo, int barCount, int start, int end, ArrayList<PointData> data){
		mHighPriceIndex = seriesInfo.getHighPriceIndex();
		mLowPriceIndex = seriesInfo.getLowPriceIndex();
		mVolumeFactor = seriesInfo.getVolumeFactor();
        mVolumeFS = seriesInfo.getVolumeStyle();
        mVolumeUnit = seriesInfo.getVolumeUnit();

		mBarCount = barCount;
        mStart = start;
        mEnd = end;


		mData = new Vector<>();

        // With a zero bar count or a bound of -1, mData stays empty. Otherwise it gets end - start
        // + 1 null slots and data must be no longer, since Vector.set past the size throws.
        if(mBarCount > 0 && mEnd != -1 && mStart != -1) {
            mData.setSize(mEnd - mStart + 1);

            if (mBarCount > 0 && data != null) {
                for (int i = 0; i < data.size(); ++i) {
                    PointData row = data.get(i);


                    IndexedPoint dest = null;
                    if (row != PointData.Empty) {
                        // Example: start 10, row 2 lands in slot 2 with mIndex 12; PointData.Empty
                        // rows leave the slot null.
                        dest = new IndexedPoint(row, i + mStart);
                    }
                    mData.set(i, dest);
                }
            }
        }
	}

    public void copyFrom(SummaryData other){
        mHighPriceIndex = other.mHighPriceIndex;
        mLowPriceIndex = other.mLowPriceIndex;
        mVolumeFactor = other.mVolumeFactor;
        mVolumeFS = other.mVolumeFS;
        mVolumeUnit = other.mVolumeUnit;
        // modify   mStart ~ mEnd
        mBarCount = other.mBarCount;
        mStart = other.mStart;
        mEnd = other.mEnd;

        // The vector takes other's bar count as its size, then each point goes to slot mIndex, so
        // start 10 and end 12 fill slots 10 to 12. Every mIndex must be below mBarCount, and slots
        // not written keep their old entries.
        mData.setSize(mBarCount);

        for (IndexedPoint data : other.mData){
            if(data != null){
                mData.set(data.mIndex, data);
            }
        }
    }
    
    
}

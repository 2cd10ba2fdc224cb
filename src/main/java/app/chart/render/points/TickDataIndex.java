/*
 * Indexes tick data in three linked structures: a Vector of IndexedPoint by index, a map from that
 * index to its screen TickPoints, and a map from each price x pixel to the sorted indices drawn at
 * it. putPoint keeps all three in step and replaces any earlier entry for the same index, while
 * truncate trims them to a length. findNearestIndex snaps a touch x to a recorded column, after
 * which getDataAt returns the ticks there. getHighestPriceTick scans the mapped ticks.
 */
package app.chart.render.points;

import android.graphics.Point;
import android.util.SparseArray;

import app.chart.data.IndexedPoint;
import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class TickDataIndex {

    // IndexedPoint is in index order
    protected Vector<IndexedPoint> mDayTickDataList = new Vector<IndexedPoint>();

    protected SparseArray<TickPoints> mIndexPointsMap = new SparseArray<TickPoints>();
    protected SparseArray<ArrayList<Integer>> mXIndexMap = new SparseArray<ArrayList<Integer>>();

    public void truncate(int length){
        // IndexedPoint is in index order
        if (mDayTickDataList.size() != length) {
            // When shrinking, setSize drops entries at or past length; when growing, it pads with
            // nulls. This sizing is what lets putPoint address indices below length.
            mDayTickDataList.setSize(length);

            ArrayList<Integer> ketypeForRemoved = new ArrayList<Integer>();

            for(int i = 0; i < mIndexPointsMap.size(); i++){
                int ktype = mIndexPointsMap.keyAt(i);
                if(ktype >= length) ketypeForRemoved.add(ktype);

            }

            // remove by ktype
            for(int ktype:ketypeForRemoved){
                mIndexPointsMap.remove(ktype);
            }

            // remove xindex array for ktype
            for(int xindex = 0; xindex < mXIndexMap.size(); xindex++){
                ArrayList<Integer> ktypeList = mXIndexMap.valueAt(xindex);

                if(ktypeList != null){
                    // removeAll matches by Integer value, so only the dropped indices leave each
                    // column's list.
                    ktypeList.removeAll(ketypeForRemoved);
                }
            }
        }
    }

    public ArrayList<IndexedPoint> getDataAt(int xIndex){
        // Returns an empty list if no list exists for xIndex; callers should pass a value from findNearestIndex.
        ArrayList<Integer> ktypeList = mXIndexMap.get(xIndex);
        ArrayList<IndexedPoint> dataList = new ArrayList<IndexedPoint>();
        if(ktypeList == null) return dataList;

        for(int ktype : ktypeList){
            dataList.add(mDayTickDataList.get(ktype));
        }

        return dataList;
    }

    /**
     * Example with recorded x values {10, 20, 40}: point 28 lies 8 from 20, within half the gap of
     * 10, so it returns 20. Point 33 gives 40, point 5 gives 10, and point 50 leaves the loop with
     * 20 and 40 and returns 40. A midpoint tie goes to the lower x.
     */
    public int findNearestIndex(int point) {
        // 如果有找到，直接回傳
        if(mXIndexMap.get(point) != null && mXIndexMap.size() > 0) {
            return point;
        }

        // 沒有找到，又空的，直接回傳
        if(mXIndexMap.size() == 0) {
            return point;
        }

        // 於是就是有找到其他點了
        int index = 0;
        int indexes[] = new int[mXIndexMap.size()];
        for (int i = 0; i < mXIndexMap.size(); i++) {
            indexes[i] = mXIndexMap.keyAt(i);
        }
        Arrays.sort(indexes);
        index = indexes[0];
        int nextIndex = indexes[indexes.length-1];

        if(point <= index) return index;

        for (int i = 0; i < indexes.length-1; i++) {
            index = indexes[i];
            if(index < point && indexes[i+1] > point) {
                nextIndex = indexes[i+1];
                break;
            }
        }

        if(point-index <= (nextIndex - index)/2) return index;

        return nextIndex;
    }

    public void putPoint(IndexedPoint indexedPoint, TickPoints points) {
        // index must be below the Vector size set by truncate, or get throws
        // ArrayIndexOutOfBoundsException.
        int index = indexedPoint.mIndex;

        /**
         * 如果存在就先拿掉
         */
        IndexedPoint ip = mDayTickDataList.get(index);
        if (ip != null) {
            // A non-null slot is assumed to have both map entries from an earlier putPoint.
            TickPoints pointsOfItem = mIndexPointsMap.get(index);
            mIndexPointsMap.remove(index);

            int xIndex = pointsOfItem.getPricePoint().x;
            ArrayList<Integer> ktypeList = mXIndexMap.get(xIndex);
            // The cast selects remove(Object), which deletes the value index rather than the
            // element at that position.
            ktypeList.remove((Integer) index);

            if (ktypeList.size() == 0)
                mXIndexMap.remove(xIndex);
        }

        /**
         * by ktype
         */
        mDayTickDataList.set(index, indexedPoint);


        /**
         * point很明顯的對映tick data(ktypeed points)
         * 我們直接對映過去，也是用ktype來定位的
         */
        mIndexPointsMap.put(index, points);

        /**
         * 我們要紀錄xIndex
         */
        int xIndex = points.getPricePoint().x;
        ArrayList<Integer> ktypeList = mXIndexMap.get(xIndex);

        if (ktypeList == null) {
            ktypeList = new ArrayList<Integer>();
        }

        mXIndexMap.put(xIndex, ktypeList);

        ktypeList.add(index);
        // Sorting keeps each column's indices ascending, so getDataAt returns ticks in index
        // order.
        Collections.sort(ktypeList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });

    }

    public Point getPoint(IndexedPoint indexedPoint){
        if(indexedPoint != null){
            int key = indexedPoint.mIndex;

            if(mIndexPointsMap.indexOfKey(key) >= 0){
                return mIndexPointsMap.get(key).getPricePoint();
            }
        }

        return null;
    }

    /**
     * This is the live map, not a copy.
     */
    public SparseArray<TickPoints> getIndexPointsMap() {
        return mIndexPointsMap;
    }

    public ArrayList<TickPoints> getAllPoints() {
        ArrayList<TickPoints> tickPoints = new ArrayList<TickPoints>();

        List<Integer> indexs = new ArrayList<Integer>();

        for(int i = 0; i < mIndexPointsMap.size(); i++){
            indexs.add(mIndexPointsMap.keyAt(i));
        }

        // Results come back in ascending index order.
        Collections.sort(indexs);

        for(int i = 0; i < indexs.size(); i++){
            tickPoints.add(mIndexPointsMap.get(indexs.get(i)));
        }

        return tickPoints;
    }

    //取出最高價
    public IndexedPoint getHighestPriceTick() {
        IndexedPoint indexedPoint = null;

        // The invalid value marks that no tick has been taken yet, so the first mapped tick is
        // always chosen; on equal prices the earlier date wins. Returns null when no points are
        // mapped.
        double lastPrice = DataConstants.INVALID_VALUE;
        for(int i = 0; i < mIndexPointsMap.size(); i++){
            int key = mIndexPointsMap.keyAt(i);
            IndexedPoint current = mDayTickDataList.get(key);

            if(current.mPrice > lastPrice || lastPrice == DataConstants.INVALID_VALUE ||
                    (current.mPrice == lastPrice && current.mTimeValue != null && indexedPoint.mTimeValue != null && current.mTimeValue.getDate().compareTo(indexedPoint.mTimeValue.getDate()) < 0)){
                indexedPoint = current;
                lastPrice = indexedPoint.mPrice;
            }
        }

        return indexedPoint;
    }
}

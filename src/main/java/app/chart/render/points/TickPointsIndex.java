/*
 * Indexes per-time TickPoints in a Vector sized by resizePoints and links each price x pixel back
 * to one time index. resizePoints must run before putPoint so the slot exists, and new slots hold
 * the shared EmptyTickPoints placeholder. putPoint replaces a slot and re-registers its x,
 * findNearestXIndex snaps a touch x to a recorded column, and getIndexAt turns that column back
 * into an index. A pre-close TickPoints is kept apart from the list.
 */
package app.chart.render.points;

import android.graphics.Point;
import android.util.SparseArray;

import app.chart.data.TimePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class TickPointsIndex {

    // set size by points count
    protected Vector<TickPoints> mPointsList = new Vector<TickPoints>();
    /**
     * Each x maps to a single index, so when two indices share an x the later putPoint wins.
     */
    protected SparseArray<Integer> mXIndexsMap = new SparseArray<Integer>();
    protected TickPoints mPreClosePoints;

    public void setPreClosePoints(TickPoints preClosePoints){
        mPreClosePoints = preClosePoints;
    }

    public TickPoints getPreClosePoints(){
        return mPreClosePoints;
    }

    /**
     * Returns null when no index is recorded at xIndex.
     */
    public Integer getIndexAt(int xIndex){
        return mXIndexsMap.get(xIndex);
    }

    /**
     * Same rule as TickDataIndex.findNearestIndex: with x values {10, 20, 40}, point 28 gives 20
     * and point 33 gives 40.
     */
    public int findNearestXIndex(int point) {
        // 如果有找到，直接回傳
        if(mXIndexsMap.get(point) != null && mXIndexsMap.size() > 0) {
            return point;
        }

        // 沒有找到，又空的，直接回傳.
        if(mXIndexsMap.size() == 0) {
            return point;
        }

        // 於是就是有找到其他點了
        int index = 0;
        int indexes[] = new int[mXIndexsMap.size()];
        for (int i = 0; i < mXIndexsMap.size(); i++) {
            indexes[i] = mXIndexsMap.keyAt(i);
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

    public int getMinXIndex(){
        // -1 signals an empty map; getMaxXIndex does the same.
        if(mXIndexsMap.size() == 0) return -1;

        int xIndexs[] = new int[mXIndexsMap.size()];
        for (int i = 0; i < mXIndexsMap.size(); i++) {
            xIndexs[i] = mXIndexsMap.keyAt(i);
        }

        Arrays.sort(xIndexs);

        return xIndexs[0];
    }

    public int getMaxXIndex(){
        if(mXIndexsMap.size() == 0) return -1;

        int xIndexs[] = new int[mXIndexsMap.size()];
        for (int i = 0; i < mXIndexsMap.size(); i++) {
            xIndexs[i] = mXIndexsMap.keyAt(i);
        }

        Arrays.sort(xIndexs);

        return xIndexs[xIndexs.length-1];
    }

    public void resizePoints(int size){
        int prevSize = mPointsList.size();
        mPointsList.setSize(size);

        if(size > prevSize) {
            for (int i = prevSize; i < size; i++) {
                // Placeholders replace the nulls that setSize adds, so grown slots are not null.
                mPointsList.set(i, TickPoints.EmptyTickPoints);
            }
        }
    }

    public void putPoint(TimePoint timePoint, TickPoints points) {
        // index must be below the size set by resizePoints, or Vector.get throws
        // ArrayIndexOutOfBoundsException.
        int index = timePoint.mIndex;

        /**
         * 如果existed就先移除原來的map
         */
        TickPoints tickPoints = mPointsList.get(index);
        if(tickPoints != null && tickPoints != TickPoints.EmptyTickPoints){
            // equals on a boxed Integer compares values and is false when this x is unmapped, so a
            // null map result needs no separate check.
            int xIndex = mPointsList.get(index).getPricePoint().x;
            // Removes the old x only while this index still owns it.
            if(Integer.valueOf(index).equals(mXIndexsMap.get(xIndex))) mXIndexsMap.remove(xIndex);
        }

        mPointsList.set(timePoint.mIndex, points);

        /**
         * 我們要紀錄xIndex
         */

        mXIndexsMap.put(points.getPricePoint().x, index);
    }

    public Point getPoint(TimePoint timePoint){
        if(timePoint != null){
            int key = timePoint.mIndex;

            // A null timePoint, an index past the list size or a null slot gives null; a
            // placeholder slot yields its (0, 0) price point.
            if(mPointsList.size() > key){
                TickPoints tickPoints = mPointsList.get(key);

                if(tickPoints != null) return tickPoints.getPricePoint();
            }
        }

        return null;
    }

    /**
     * This is the live Vector, not a copy.
     */
    public Vector<TickPoints> getPointsList() {
        return mPointsList;
    }

    /**
     * This is a shallow copy: the list is new, but the TickPoints inside are shared.
     */
    public ArrayList<TickPoints> copyPointsList() { return new ArrayList<TickPoints>(mPointsList); }
}

/*
 * Holds a start and an end int; the constructor does not check their order.
 */
package app.chart.render.points;

public class IndexRange {
    protected int mStart;
    protected int mEnd;

    public IndexRange(int start, int end){
        mStart = start;
        mEnd = end;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}

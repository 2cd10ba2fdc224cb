/*
 * Places a row of time values at evenly spaced x positions across a pixel span, and picks out the
 * values that begin a new month. setRange and setSpaceCount each recompute the spacing; setValueAt
 * then fills the slots, which getPositionX and getMonthStartValues read, skipping or never
 * matching empty slots.
 */
package d.a.b.a.layout;

import com.garnebex.djcore.util.tradetime.TimeOfDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class TimeAxisLayout {
    protected int mStartX;
    protected int mEndX;
    protected int mLastSpaceItemCount;
    /**
     * Slots added by setSpaceCount stay null until setValueAt fills them; shrinking drops the
     * trailing slots.
     */
    protected Vector<TimeOfDay> mTimeValueArray = new Vector();
    protected double mPerRangePixel;

    public TimeAxisLayout() {
    }

    public void setRange(int startX, int endX) {
        this.mStartX = startX;
        this.mEndX = endX;
        this.mLastSpaceItemCount = 0;
        this.updateSpacing();
    }

    public void setSpaceCount(int count) {
        this.mTimeValueArray.setSize(count);
        this.updateSpacing();
    }

    public void setValueAt(int index, TimeOfDay value) {
        this.mTimeValueArray.set(index, value);
    }

    public double getPerRangePixel() {
        return this.mPerRangePixel;
    }

    public ArrayList<TimeOfDay> getMonthStartValues() {
        ArrayList<TimeOfDay> retList = new ArrayList();
        int size = this.mTimeValueArray.size();
        int i = 0;
        if (size > 0) {
            Calendar lastCC = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();

            for(int index = 0; index < size; ++index) {
                TimeOfDay item = this.mTimeValueArray.get(index);
                if (item != null) {
                    retList.add(item);
                    lastCC.setTime(item.getDate());
                    i = index;
                    break;
                }
            }

            // keep only the first value of every new month or year
            for(int j = i + 1; j < size; ++j) {
                TimeOfDay item = this.mTimeValueArray.get(j);
                if (item != null) {
                    calendar.setTime(item.getDate());
                    // Calendar field 2 is MONTH and 1 is YEAR; a value is kept when its month or
                    // year is above the last kept one, so Jan 30, Jan 31, Feb 1 yields Jan 30 and
                    // Feb 1.
                    if (calendar.get(2) + 1 > lastCC.get(2) + 1 || calendar.get(1) > lastCC.get(1)) {
                        retList.add(item);
                        lastCC.setTime(item.getDate());
                    }
                }
            }
        }

        return retList;
    }

    public int getPositionX(TimeOfDay value) {
        if (this.mTimeValueArray.contains(value)) {
            int index = this.mTimeValueArray.indexOf(value);
            // Slot i sits i+1 spacings from mStartX, leaving one spacing free at each end: with 0
            // to 100 and four slots the spacing is 20, giving 20, 40, 60, 80. Only the first equal
            // slot counts.
            return (int)((double)this.mStartX + this.mPerRangePixel * (double)(index + 1));
        }
        return -1;
    }

    private void updateSpacing() {
        int rangeCount = this.mTimeValueArray.size() + this.mLastSpaceItemCount;
        if (rangeCount == 1) {
            // Integer division happens before the cast, so a span of 101 gives 50. With no slots
            // the old spacing is kept.
            this.mPerRangePixel = (double)((this.mEndX - this.mStartX) / 2);
        } else if (rangeCount > 1) {
            this.mPerRangePixel = (double)(this.mEndX - this.mStartX) / (double)(rangeCount + 1);
        }

    }
}

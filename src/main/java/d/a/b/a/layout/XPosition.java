/*
 * Holds the result of an x lookup: the pixel x, whether the time counts as after close, and its
 * trading range; defaults are x 0, not after close and no range.
 */
package d.a.b.a.layout;

import com.garnebex.djcore.util.tradetime.TradeTimeRange;

public class XPosition {
    protected TradeTimeRange mTimeRange;
    protected int mX = 0;
    protected boolean mIsAfterCloseTime = false;

    public XPosition() {
    }

    public void setX(int x) {
        this.mX = x;
    }

    public void setAfterCloseTime(boolean set) {
        this.mIsAfterCloseTime = set;
    }

    public int getX() {
        return this.mX;
    }

    public boolean isAfterCloseTime() {
        return this.mIsAfterCloseTime;
    }

    public void setTimeRange(TradeTimeRange range) {
        this.mTimeRange = range;
    }
}

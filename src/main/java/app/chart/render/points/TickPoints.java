/*
 * Holds the screen points of one tick: price, volume, high, low and open. Setters taking x and y
 * change the held Point in place, while setters taking a Point swap the reference, so any Point
 * passed in is shared with the caller. EmptyTickPoints is one shared instance used as a
 * placeholder.
 */
package app.chart.render.points;

import android.graphics.Point;

public class TickPoints {
    protected Point mPricePoint;
    protected Point mVolumnePoint;

    protected Point mHighPricePoint;
    protected Point mLowPricePoint;
    protected Point mOpenPricePoint;

    /**
     * Because it is shared, any in-place setter called on it changes the placeholder for every
     * holder.
     */
    public static final TickPoints EmptyTickPoints = new TickPoints();

    public TickPoints() {
        mPricePoint = new Point();
        mVolumnePoint = new Point();

        mHighPricePoint = new Point(); // 避免 mPricePoint, mHighPricePoint, mLowPricePoint 使用同一個.
        mLowPricePoint = new Point(); // 避免 mPricePoint, mHighPricePoint, mLowPricePoint 使用同一個.
        mOpenPricePoint = new Point(); // 避免 mPricePoint, mHighPricePoint, mLowPricePoint 使用同一個.
    }

    /**
     * High, low and open get fresh Points here, while price and volume keep the caller's
     * references.
     */
    public TickPoints(Point pricePoint, Point volume) {
        mPricePoint = pricePoint;
        mVolumnePoint = volume;

        mHighPricePoint = new Point();
        mLowPricePoint = new Point();
        mOpenPricePoint = new Point();
    }

    /**
     * All five Points are stored as given; passing one Point twice makes in-place setters move
     * both.
     */
    public TickPoints(Point pricePoint, Point volume, Point hPricePoint, Point lPricePoint, Point OpenPricePoint) {
        mPricePoint = pricePoint;
        mVolumnePoint = volume;

        mHighPricePoint = hPricePoint;
        mLowPricePoint = lPricePoint;
        mOpenPricePoint = OpenPricePoint;
    }

    public Point getPricePoint() {
        return mPricePoint;
    }

    public Point getVolumePoint() {
        return mVolumnePoint;
    }

    public Point getHighPricePoint() { return mHighPricePoint; }
    public Point getLowPricePoint() { return mLowPricePoint; }
    public Point getOpenPricePoint() { return mOpenPricePoint; }

    public void setPricePoint(Point pricePoint) {
        mPricePoint = pricePoint;
    }
    public void setPricePoint(int x, int y) {
        mPricePoint.x = x;
        mPricePoint.y = y;
    }

    public void setVolumePoint(Point volume) {
        mVolumnePoint = volume;
    }
    public void setVolumePoint(int x, int y) {
        mVolumnePoint.x = x;
        mVolumnePoint.y = y;
    }
    public void setHighPricePoint(int x, int y) {
        mHighPricePoint.x = x;
        mHighPricePoint.y = y;
    }
    public void setLowPricePoint(int x, int y) {
        mLowPricePoint.x = x;
        mLowPricePoint.y = y;
    }
    public void setOpenPricePoint(int x, int y) {
        mOpenPricePoint.x = x;
        mOpenPricePoint.y = y;
    }
}

/*
 * Declares a scale contract that sets a pixel span with top and down prices and a gap, converts
 * prices to int rows and rows to prices, tests prices against the range, and toggles
 * recalculation.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

public interface PriceScale  {
    public void setScale(int index, int index1, double topPrice, double downPrice, double gap);
    public void setDownPrice(double price);
    public void setRecalcEnabled(boolean glue);
    public double getDownPrice();
    public int getTopY();
    public int getBottomY();
    public int getYForPrice(double price);
    public int getClampedYForPrice(double price);
    public double getPriceAt(int index);
    public void recalculate();
    public boolean isPriceInRange(double price);
    public boolean isHighInRange(double price);
    public void setRange(int index, int index1);
    public double getTopPrice();
    double getPerPixelPrice();
}

/*
 * Declares how a price series relates prices to y pixels: top and bottom y, price per pixel, a
 * range, and checks against ranges and bands.
 */
package d.a.b.a.model;

public interface PriceSeries {
    boolean getClampedYForPrice(double price);

    double getBottomY();

    boolean getYForPrice(double price);

    double getPriceAt(int y);

    boolean isInBand(double value, double low, double high);

    double getPerPixelPrice();

    void setRange(int start, int end);

    void setDownPrice(double price);

    int isPriceInRange(double price);

    double getTopY();

    void isHighInRange(double price);
}

/*
 * Declares the operations of an indicator series: value bounds, base value, offset, size,
 * visibility, visible span, per-index values and value comparisons, with no behaviour defined
 * here.
 */
package d.a.b.a.model;

public interface IndicatorSeries {
    boolean isBelowValue(double value);

    void setOffset(double offset);

    double getHeight();

    double getLowValue();

    double getOffset();

    void reset();

    int indexOfValue(double value);

    double getBaseValue();

    void setHeight(double height);

    boolean isAboveValue(double value);

    double getWidth();

    void setLowValue(double value);

    void setVisible(boolean visible);

    double getValueAt(int index);

    void setWidth(double width);

    void setSpan(int start, int end);

    double getTopValue();
}

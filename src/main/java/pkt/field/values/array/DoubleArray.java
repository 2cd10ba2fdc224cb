/*
 * SimpleArray of Double filled by boxing each double argument in order.
 */
package pkt.field.values.array;

public class DoubleArray extends SimpleArray<Double> {
    private static final long serialVersionUID = 1L;

    public DoubleArray(double... ds) {
        for (double d : ds) {
            this.add(d);
        }
    }
}

/*
 * SimpleArray of Float filled by boxing each float argument in order.
 */
package pkt.field.values.array;

public class FloatArray extends SimpleArray<Float> {
    private static final long serialVersionUID = 1L;

    public FloatArray(float... fs) {
        for (float d : fs) {
            this.add(d);
        }
    }
}

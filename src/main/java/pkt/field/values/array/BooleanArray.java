/*
 * SimpleArray of Boolean filled by boxing each boolean argument in order.
 */
package pkt.field.values.array;

public class BooleanArray extends SimpleArray<Boolean> {
    private static final long serialVersionUID = 1L;

    public BooleanArray(boolean... bs) {
        for (boolean b : bs) {
            this.add(b);
        }
    }
}

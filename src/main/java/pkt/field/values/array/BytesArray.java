/*
 * SimpleArray of byte arrays filled from varargs; each array is stored by reference.
 */
package pkt.field.values.array;

public class BytesArray extends SimpleArray<byte[]> {
    private static final long serialVersionUID = 1L;

    public BytesArray(byte[]... bytes) {
        for (byte[] d : bytes) {
            this.add(d);
        }
    }
}

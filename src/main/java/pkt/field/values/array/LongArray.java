package pkt.field.values.array;

public class LongArray extends SimpleArray<Long> {
    private static final long serialVersionUID = 1L;

    public LongArray(long... ls) {
        for (long l : ls) {
            this.add(l);
        }
    }
}

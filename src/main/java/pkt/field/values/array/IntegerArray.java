package pkt.field.values.array;

public class IntegerArray extends SimpleArray<Integer> {
    private static final long serialVersionUID = 1L;

    public IntegerArray(int... ints) {
        for (int i : ints) {
            this.add(i);
        }
    }
}

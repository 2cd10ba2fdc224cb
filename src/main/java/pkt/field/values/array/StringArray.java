package pkt.field.values.array;

public class StringArray extends SimpleArray<String> {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps strings in argument order; null entries are stored as they are.
     */
    public StringArray(String... ints) {
        for (String i : ints) {
            this.add(i);
        }
    }
}

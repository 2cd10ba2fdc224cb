package pkt.field.values.array;

//GenericObjectArray is a collection of GenericObjectArrayElement
public class GenericObjectArray extends ObjectArray<GenericObjectArrayElement<?>> {
    private static final long serialVersionUID = 1L;

    public GenericObjectArray() {
        // No model is attached, so getModel on its elements returns null.
        super(null);
    }
}

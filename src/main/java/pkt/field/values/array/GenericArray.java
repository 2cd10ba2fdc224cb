/*
 * SimpleArray of untyped objects. It is built either empty or by unwrapping a list of DValue
 * wrappers into their raw values, and its debug string lists each element's value with its runtime
 * class.
 */
package pkt.field.values.array;

import dj.util.MyString;

import java.util.ArrayList;

import pkt.codec.DValue;

public class GenericArray extends SimpleArray<Object> {
    private static final long serialVersionUID = 1L;

    public GenericArray(ArrayList<DValue<?>> values) {
        // Reserves room for every value up front so the loop never has to grow the backing array.
        this.ensureCapacity(values.size());
        for (DValue<?> k : values) {
            this.add(k.getValue());
        }
    }

    public GenericArray() {

    }

    @Override
    public String toString() {
        MyString str = new MyString();
        str.print("GenericArray:(" + size() + ")");

        // The separator is empty before the first element and ", " after it, so no separator leads
        // or trails.
        String s = "";
        for (Object element : this) {
            str.print(s);
            // A null element has no class, so its type is printed as null.
            str.print(element + " type=" + (element == null ? "null" : element.getClass().getName()));
            s = ", ";
        }
        return str.toString();
    }
}

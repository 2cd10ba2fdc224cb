package com.garnebex.djcore.util;

/**
 * A simple set of primitive ints, backed by an array.
 */
public final class IntSet {
    /** an empty set, marked immutable. */
    public static final IntSet EMPTY;

    /** the values. They need not be sorted. */
    private int values[];
    /** the number of values in the above array. */
    private int size;
    /** whether the values in the above array are in increasing order. */
    private boolean sorted;
    /** whether the set is mutable */
    private boolean mutable = true;

    static {
        EMPTY = new IntSet(0);
        EMPTY.makeImmutable();
    }

    /** constructs an empty set of a certain capacity */
    public IntSet(int capacity) {
        try {
            values = new int[capacity];
        } catch (NegativeArraySizeException e) {
            throw new IllegalArgumentException("size < 0");
        }
        size = 0;
        sorted = true;
    }

    /** constructs an empty set of the default capacity */
    public IntSet() {
        this(4);
    }

    /** Compute the hashcode coded to be consistent with {@link #equals}. */
    @Override
    public int hashCode() {
        int result = 0;

        for (int i = 0; i < size; i++) {
            result = 31 * result + values[i];
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;

        if (!(other instanceof IntSet)) {
            return false;
        }

        IntSet otherSet = (IntSet)other;

        if (sorted != otherSet.sorted) {
            return false;
        }

        if (size != otherSet.size) {
            return false;
        }

        for(int i=0;i<size;i++) {
            if (values[i] != otherSet.values[i]) {
                return false;
            }
        }
        return true;
    }

    /** Returns a human-readable string, with the elements enclosed in { }. */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(5 * size + 10);
        result.append('{');
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                result.append(", ");
            }
            result.append(values[i]);
        }
        result.append('}');
        return result.toString();
    }

    /**
     * Adds a value to the list of values.
     *
     * @param v the value
     */
    public void add(int v) {
        if (!mutable) {
            throw new UnsupportedOperationException("immutable instance");
        }
        ensureCapacity();

        values[size++] = v;

        // OK, we're sorted if we were sorted before and the
        // new element is not less than the previous one.
        if (sorted && size > 1) {
            sorted = (v >= values[size - 2]);
        }
    }
    /**
     * Removes the ith value from the list of values.  I.e., if you call with
     * a value of 0, it will remove the first value.
     */
    public void removeAt(final int n) {

        if ((n >= size) || (n < 0)) {
            throw new IndexOutOfBoundsException("n < 0 or n >= size()");
        }

        // The shift keeps the order of the remaining values, so a sorted set stays sorted.
        System.arraycopy(values, n + 1, values, n, size - n - 1);
        size--;
    }
    private void ensureCapacity() {

        if (size == values.length) {
            // Example: at capacity 4, this grows to 4*3/2+10 = 16.
            final int t[] = new int[size * 3 / 2 + 10];
            System.arraycopy(values, 0, t, 0, size);
            values = t;
        }
    }

    /**
     * Searches the values for a given value.
     * @return the index of the value in the array or -1 if not
     *         found.
     */
    public int indexOf(int key) {
        // Any negative result becomes -1, so insertion points are not exposed here.
        int i = binarySearch(key);
        if (i < 0) return -1;
        return i;
    }

    /**
     * Tests whether a value is in the values array.
     *
     * @param key the key to check
     *
     * @return <code>true</code>, if the key has been found
     */
    public boolean contains(int key) {
        return indexOf(key) >= 0;
    }

    /**
     * Searches to see if an item is in the list of values.
     *
     * @param key the value to look for
     *
     * @return the index of the found value or a negative value if not found.
     */
    public int binarySearch(int key) {

        int size = this.size;

        // If we are unsorted, we'll use a linear search.
        if (! sorted) {
            for (int j = 0; j < size; j++) {
                if (values[j] == key) {
                    return j;
                }
            }
            return -size;
        }

        int imin = -1;
        int imax = size;
        int imid;

        // Invariant: values[imin] < key <= values[imax], with imin=-1 and imax=size as sentinels.
        // The loop ends at the first index whose value is at least the key.
        while( imax > imin + 1 ) {
            imid = imin + ((imax - imin) >> 1);
            if( key <= values[ imid ]) {
                imax = imid;
            } else {
                imin = imid;
            }
        }
        if( imax == size ) {
            return -size-1;
        } else {
            if( key != values[ imax ]) {
                return -imax -1;
            } else {
                return imax;
            }
        }

    }

    /**
     * Marks this instance as immutable.
     */
    public void makeImmutable() {
        mutable = false;
    }
}

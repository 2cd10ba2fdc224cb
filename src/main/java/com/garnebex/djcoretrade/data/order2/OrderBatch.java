/*
 * Groups a list of orders of any type with one CertSignature for the whole batch; the list starts
 * empty rather than null.
 */
package com.garnebex.djcoretrade.data.order2;

import java.util.ArrayList;

public class OrderBatch<T> {
    public ArrayList<T> orders = new ArrayList<>();
    public CertSignature ca;
}

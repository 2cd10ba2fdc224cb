/*
 * Stand-in for the JPKI vendor SDK's Android helper (com.miterio.jpki.android), which no registry
 * serves. com.velrilio.capitalcertlib.jpki.JpkiUtils extends it and nothing calls a member of
 * either, so it has none.
 */
package com.miterio.jpki.android;

public class CGUtils {
}

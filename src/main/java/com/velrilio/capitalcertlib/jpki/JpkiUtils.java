/*
 * Subclasses CGUtils without adding members, so it behaves as CGUtils.
 */
package com.velrilio.capitalcertlib.jpki;

import com.miterio.jpki.android.CGUtils;

public class JpkiUtils extends CGUtils {

}

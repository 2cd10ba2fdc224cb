/*
 * Empty interface: it declares no methods, so implementers take on no obligations.
 */
package com.garnebex.djcoreview.view.b;

public interface SymbolHandler {

}

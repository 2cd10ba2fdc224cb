/*
 * Declares a named list of symbol ids.
 */
package com.garnebex.djcore.data.news;

import java.util.List;

public interface SymbolList {
    List<String> getSymbolIds();

    String getName();
}

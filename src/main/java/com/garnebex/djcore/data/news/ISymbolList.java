package com.garnebex.djcore.data.news;

import java.util.List;

/**
 * Symbols found by a token search.
 */
public interface ISymbolList
{
    List<String> getSymbolIds();
    String getName();
}

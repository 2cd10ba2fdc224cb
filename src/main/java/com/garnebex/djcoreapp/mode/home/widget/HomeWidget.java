/*
 * Declares the contract a home-page widget offers its host: identity and title-bar settings, a
 * "more" action with its label, lifecycle hooks for visibility, refresh and teardown, and a push
 * path for quote table updates keyed by symbol.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;

public interface HomeWidget {
    HomeModeType getHomeModeID();

    String getName();

    boolean usesCustomTitleBar();

    void setMode(HomeWidgetMode mode);

    String getMoreCmd();

    String getMoreDisplayText();

    boolean isQuoteWidget();

    boolean hasData();

    void refresh();

    void onInVisible();

    void onVisible();

    boolean supportsEmptyView();

    int[] getCalculateFieldID();

    void setHideCustomTitleBar(boolean hide);

    void destroy();

    void onQuoteTableUpdate(final String symbol, final QuoteTable quoteTable);
}

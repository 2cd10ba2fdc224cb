/*
 * Lists the edit actions for quote groups and maps three group keys, matched without regard to
 * case, to the action to highlight.
 */
package com.garnebex.djcoreview.view.quote;

public enum QuoteEditAction {
    EditPortfolio,
    EditTradeAccount,
    EditWarrant,
    EditFreqUse,
    AddPortfolio,
    EditPortfolioItem;

    /**
     * Null input and any unmatched key give null; EditWarrant, AddPortfolio and EditPortfolioItem
     * are never returned.
     */
    public static QuoteEditAction highlightGroup(String argGroup) {
        if (argGroup == null)
            return null;

        if (argGroup.equalsIgnoreCase("PORTFOLIO")) {
            return EditPortfolio;
        } else if (argGroup.equalsIgnoreCase("TREASURYSTOCK")) {
            return EditTradeAccount;
        } else if (argGroup.equalsIgnoreCase("FREQACT")) {
            return EditFreqUse;
        }
        return null;
    }
}

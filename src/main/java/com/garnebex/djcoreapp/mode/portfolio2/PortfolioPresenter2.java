/*
 * Presenter subtype adding no methods, implemented by EditPortfolioPresenter2.
 */
package com.garnebex.djcoreapp.mode.portfolio2;

import com.garnebex.djcoreapp.mode.portfolio.PortfolioContract;

public interface PortfolioPresenter2 extends PortfolioContract.PortfolioPresenter {
}

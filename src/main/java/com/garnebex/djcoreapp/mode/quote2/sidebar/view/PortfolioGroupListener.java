package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;

/**
 * <p>
 * 描述：投資組合 Group View Listener
 */
public interface PortfolioGroupListener extends SidebarView{
}

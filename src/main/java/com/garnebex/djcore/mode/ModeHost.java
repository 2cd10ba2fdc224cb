/*
 * Contract for a mode host: it receives ModeWindowListener notifications and supplies an ID plus
 * five service accessors for status, quotes, symbols, trades and stored bundles.
 */
package com.garnebex.djcore.mode;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;

public interface ModeHost extends ModeWindowListener{
	String getModeHostID();
	SystemStatus UserSvc();
	QuoteService QuoteSvc();
	DataManager SymbolSvc();
    TradeDataManager TradeSvc();
	DataStorage BundleManager();
}

/*
 * Specializes the tick data wrapper with a default feature chain. For each quote table, it passes
 * fields 850, 853 and 854 to updatePriceLimits and reposts the current data list range only when
 * that call returns true.
 */
package com.garnebex.djmodesymbol.quote2;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcoretrade.h.model.DefaultFeatureChain;
import com.garnebex.djcoretrade.h.model.FeatureChain;

public class SymbolQuoteDetail extends SymbolTickDataWrapper {

  public SymbolQuoteDetail(Context context, DataManager dataManager) {
    super(context, dataManager);
  }

  @Override
  protected FeatureChain createTickFeature() {
    return new DefaultFeatureChain(mContext);
  }

  @Override
  protected void handleQuoteTable(QuoteTable table) {
    if (updatePriceLimits(table.getField(850).value, table.getField(853).value, table.getField(854).value)) {
      postDataListRange(getDataListRange());
    }
  }
}

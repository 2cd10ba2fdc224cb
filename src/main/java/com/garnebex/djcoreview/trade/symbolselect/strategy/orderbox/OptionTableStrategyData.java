package com.garnebex.djcoreview.trade.symbolselect.strategy.orderbox;

import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;

/**
 * The holder that MultiOptionSelector binds for a checked leg; the order boxes read its tables and
 * months (the holder's own fields) through this type.
 */
public class OptionTableStrategyData extends OptionTableHolder {
}

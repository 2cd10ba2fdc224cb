/*
 * Data source that also supplies three display strings: primary, secondary and tertiary.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.DataSource;

public interface HoldingTextSource<T> extends DataSource<T> {
    public String getPrimaryText();
    public String getSecondaryText();
    public String getTertiaryText();
}

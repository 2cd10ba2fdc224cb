package com.garnebex.djcore.data.model;

import com.garnebex.djcore.DataAgentManager;
import com.garnebex.djcore.theme.ThemeManager;

/**
 * How a quote is delayed: real time, delayed by minutes, end of day, or closing values only.
 */
public enum DelayType {
    Normal,
    Delay,
    EOD,
    CLOSE;

    /**
     * Short tag shown beside a price; empty for real time.
     */
    public String getLabel() {
        switch (this) {
            case Delay:
                return ThemeManager.getInstance().getUIText(DataAgentManager.StringIds.string_quote_delay);
            case EOD:
                return ThemeManager.getInstance().getUIText(DataAgentManager.StringIds.string_quote_delay_1440_min);
            case CLOSE:
                return ThemeManager.getInstance().getUIText(DataAgentManager.StringIds.string_quote_delay_close);
            default:
                return "";
        }
    }
}

/*
 * Bundles the settings that QuoteFieldEditView.setEditParams passes on; saving immediately and
 * dragging both default to true.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import com.garnebex.djcoretrade.defaults.TradeParams;

public class QuoteFieldEditParams {
    public String styleKey;
    public String titleKey;
    public String titleText;
    public TradeParams.TradeMode tradeMode;
    public boolean saveImmediately = true;
    public boolean isDragEnable = true;
}

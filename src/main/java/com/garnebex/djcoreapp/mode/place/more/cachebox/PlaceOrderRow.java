/*
 * Display fields for one cached order row, filled by PlaceOrderGroup.loadGroup and read by the
 * adapter when binding. updatePrice replaces mPriceField and may rewrite the symbol name, so a row
 * can change after loading.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;

public class PlaceOrderRow {
    public boolean mChecked;

    public MultipleLineTextField mSymbolNameField = new MultipleLineTextField();
    public TextField mSymbolIdField = new TextField();
    public MultipleLineTextField mTtField = new MultipleLineTextField();
    public ColorTextField mBsField = new ColorTextField();
    public TextField mCondField = new TextField();
    public TextField mOrderPriceField = new TextField();
    public TextField mOrderQtyField = new TextField();
    public PriceField mPriceField = new PriceField();
}

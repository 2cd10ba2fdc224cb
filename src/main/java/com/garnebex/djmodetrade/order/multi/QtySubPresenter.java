/*
 * Manages the quantity field of a multi-leg order against up and down limit strings, with -1 as
 * the current quantity meaning none. resetQty clears the symbol data and limits. It then calls
 * setQtyEnabled(false), which now sees no symbol data, shows the select-quantity hint and disables
 * the controls. isQtyValid parses the text and accepts it only inside both limits.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  口數 */
public class QtySubPresenter extends BaseQtyHandler {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    public QtySubPresenter(Context context, AbsTradeOrderMultiSubView view, ProductType symbolType) {
        super(context, view, symbolType);
    }


    @Override
    public void refreshQtyLimit() {
        mCurrentQty = -1;
    }


 
    /** adjustQtyToLimits */
    private void adjustQtyToLimits() {
        // Clearing mSymbolData is what routes the following setQtyEnabled(false) to its hint
        // branch.
        this.mSymbolData = null;
        this.mUplimitQty = null;
        this.mDownlimitQty = null;
        this.mCurrentQty = -1;
    }


  
    @Override
    public void updateQtyUI() {
        this.mCurrentQty = -1;
        this.mView.setCurrentQty("");
    }
    
    @Override
    public void resetQty() {
        this.adjustQtyToLimits();
        this.setQtyEnabled(false);
    }

    
    
    @Override
    public void setQtyEnabled(boolean flag) {

        //check symbol data
        if (flag) {
            // Enabling applies the default quantity without looking at limits or symbol data.
            this.applyDefaultQty(false);
        } else if (mSymbolData != null) {

            //check is reseting to default..
            if (this.isResetToDefault) {
                this.applyDefaultQty(false);
            }
            this.mView.setPriceEnabled(false);
            this.mView.setControlsEnabled(true, true);

        } else {
            
            this.mView.setQtyHintText(this.mContext.getResources().getString(R.string.string_hint_select_qty));
            this.mView.setControlsEnabled(false, true);
        }
    }


    @Override
    public boolean isQtyValid(String qty) {
        boolean isValid = false;

        // check qty
        if (qty != null && qty.length() > 0) {
            // check shared qty limit
            if (this.mUplimitQty != null && this.mUplimitQty.length() > 0) {
                if (this.mDownlimitQty != null && this.mDownlimitQty.length() > 0) {

                    int iQty = this.parseQty(qty);
                    int iUplimitQty = this.parseQty(this.mUplimitQty);
                    int iDownlimitQty = this.parseQty(this.mDownlimitQty);

                    if (iQty != -1) {
                        if (iQty >= iDownlimitQty
                                && iQty <= iUplimitQty) {
                            isValid = true;
                        }
                    }
                }
            }
        }
        return isValid;
    }

}

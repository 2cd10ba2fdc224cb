/*
 * Drives the quantity field of a multi-leg order screen, with quantity rules taken from the trade
 * account held by the view. resetQty clears the cached symbol data and refreshes that account's
 * quantity rule. It then calls setQtyEnabled(false), which finds no symbol data left, shows the
 * select-quantity hint and disables the controls. Enabling first fetches the account's maximum
 * quantity and then applies the default quantity.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  帳號選擇*/
public class AccountSubPresenter extends ViewQtyHandler {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    public AccountSubPresenter(Context context, AbsTradeOrderMultiSubView2 view, ProductType symbolType) {
        super(context, view, symbolType);
    }


    @Override
    public void refreshQtyLimit() {
    }


 
    /**
     * Both caches are nulled before the rule refresh so that a following setQtyEnabled(false)
     * falls through to its no-symbol branch.
     */
    private void resetAccountData() {
        this.mSymbolInfo = null;
        this.mSymbolData = null; 
        this.getQtyRulePattern( this.mView.getTradeAccount()).refresh();

    }


  
    @Override
    public void updateQtyUI() {
        this.mView.setCurrentQty("");
    }
    
    @Override
    public void resetQty() {
        resetAccountData();
        this.setQtyEnabled(false);
    }

    
    
    @Override
    public void setQtyEnabled(boolean flag) {

        //check symbol data
        if (flag) {
            // The maximum is fetched before the default is applied, so the default is set after
            // the account's limit has been looked up.
            this.getMaxQty( this.mView.getTradeAccount(), false);
            this.applyDefaultQty(false);
        } else if (mSymbolData != null) {

            //check is reseting to default..
            if (this.isResetToDefault) {
                this.applyDefaultQty(false);
            }
            this.mView.setPriceEnabled(false);
            
            // Controls are re-enabled only in the NORMAL view state; in any other state this
            // branch leaves them as they are.
            if(this.mView.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
                this.mView.setControlsEnabled(true, true);
            }
            
            
            
        } else {
            
            this.mView.setQtyHintText(this.mContext.getResources().getString(R.string.string_hint_select_qty));
            this.mView.setControlsEnabled(false, true);
        }
    }




    @Override
    protected TradeAccount getBrokerInfo() {
        return this.mView.getTradeAccount();
    }


}

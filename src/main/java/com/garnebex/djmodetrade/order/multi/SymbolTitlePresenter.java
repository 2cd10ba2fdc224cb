/*
 * Fills the symbol title area of an order screen from cached symbol data, for a single symbol or a
 * pair of legs. refreshView reads the settle state from the first leg and picks a display name per
 * leg. On the pair path it tags each name with a bid or ask label chosen by the side set through
 * setTabType, then asks the view to load its defaults. Without symbol data it shows the
 * select-symbol hint and the price selector instead.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  商品 screen */
public class SymbolTitlePresenter extends AbsTradeSymbolController{

    private static final Logger logger = LoggerFactory.getLogger(SymbolTitlePresenter.class);

    private ThemeManager mUITheme = ThemeManager.getInstance();
    //for two sides only 
   protected OrderSide mTabType = OrderSide.B;
   
  
    public SymbolTitlePresenter(Context context, AbsTradeOrderMultiSubView view, boolean hasSymbolB, ProductType symbolType) {
        super(context, view, hasSymbolB, symbolType);
    }

    
    public void setTabType(OrderSide type){
        this.mTabType = type;
    }



    @Override
    public void refreshView() {
        //check symbol base info
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            // get settle state..

            SettleState iSettleState = SettleState.fromValue(mSymbolData.symbolBaseInfo.getSettleValue());

            // fall back to the other name when empty
            String symbolName = mSymbolData.symbolBaseInfo.getSymbolName();
            if(DjHelper.isNullOrEmpty(symbolName)){
                // An empty or null name falls back to the detail's English name, or to null when
                // there is no detail.
                symbolName = (mSymbolData.symbolBaseInfo.getDetail() != null ? mSymbolData.symbolBaseInfo.getDetail().getEnglishName() : null);
            }

            // update symbol..
            if (!mHasMultiSymbol) {
                //  if single symbol..
                mView.updateSymbolInfo(symbolName, null, iSettleState);

            } else if (this.mHasMultiSymbol && mSymbolData.symbolBaseInfo2 != null) {
                //  if multi symbol..
                String secondName = mSymbolData.symbolBaseInfo2.getSymbolName();
                if(DjHelper.isNullOrEmpty(secondName)){
                    secondName = (mSymbolData.symbolBaseInfo2.getDetail() != null ? mSymbolData.symbolBaseInfo2.getDetail().getEnglishName() : null);
                }
                
                
                // Reached only when second-leg info exists; a pair without it sets no title,
                // though loadDefaults still runs.
                String bidLabel = mUITheme.getUIText(R.string.string_GEN_Bid);
                String askLabel = mUITheme.getUIText(R.string.string_GEN_Ask); 
                
                // On the buy tab the first leg gets the ask label and the second the bid label.
                // For names N1 and N2 that gives "N1(<ask>)" and "N2(<bid>)"; the sell tab swaps
                // the labels.
                if (mTabType == OrderSide.B ){
                    String first = symbolName + "(" + askLabel+")";
                    String second = secondName + "(" + bidLabel+")";
                    mView.updateSymbolInfo(first, second, iSettleState);
                } else if (mTabType == OrderSide.S){
                    String first = symbolName + "(" + bidLabel+")";
                    String second = secondName + "(" + askLabel+")";
                    mView.updateSymbolInfo(first, second, iSettleState);
                }

            }
            
            //loadDefaults
            this.mView.loadDefaults();

        } else {
            
            
            // check if has multi symbol
            String selectString;
            if (!this.mHasMultiSymbol) {
                selectString = mContext.getResources().getString(R.string.string_hint_select_symbol_m);
                // if single symbol..
                this.mView.updateSymbolInfo( selectString, null, SettleState.Normal);
            } else {
                // Both branches read the same hint resource; the pair path shows it in both title
                // slots before the price selector opens.
                selectString = this.mContext.getResources().getString(R.string.string_hint_select_symbol_m);
                // if multi symbol
                this.mView.updateSymbolInfo(selectString, selectString, SettleState.Normal);
            }

            //show price selector
            this.mView.showPriceSelector();
        }

    }

    
 
    
}

/*
 * Base page for trade order screens that routes the current product type to subclasses and opens
 * or closes the trade keyboard for them. createPageView2 inflates the layout once, caches the mode
 * container and then calls initPageViews. Subclasses draw each product type in applyTradeType,
 * which runs from onStart (a type left in TradePageHolder) and from updateArguments (the page's
 * user object). Between onStart and onStop the page listens on the keyboard channel and shows
 * either the new or the old keyboard controller, chosen by an AppConfig flag.
 */
package com.garnebex.djcoreapp.controller.trade.pages;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djmodetrade2.view.AbsBaseTradeOrderViewV2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderPage extends PageBase implements EventBus.EventListener {
    protected static final Logger logger = LoggerFactory.getLogger(AbsBaseTradeOrderViewV2.class);
    protected static final int ID_MODE_ID_STOCK = AppResources.StringRes.mode_id_place_stock;
    protected static final int ID_MODE_ID_FUTURE = AppResources.StringRes.mode_id_place_future;
    protected static final int ID_MODE_ID_OPTION = AppResources.StringRes.mode_id_place_option;
    protected static final int ID_MODE_ID_OVERSEA = AppResources.StringRes.mode_id_place_oversea;
    protected static final int ID_MODE_ID_FOREIGN_FUTURE = AppResources.StringRes.mode_id_place_foreign_future;

    // 由 controller 通知 view 目前產品已改變並需 update ui
    public static final String TRADE_TYPE_CHANGED_TAG = "onTradeTypeChanged";

    protected int mOuterScrollViewMargin;
    /**
     * Set from the inflated layout in createPageView2, so it stays null until the first page view
     * is built.
     */
    protected DJFrameLayoutModeContainer mModeContainerLayout = null;


    public TradeOrderPage(String pageID) {
        super(pageID);
    }

    /**
     * Inflates only while mPageView is null, so later calls return the cached view and never run
     * initPageViews again. Subclasses can rely on the mode container being found before
     * initPageViews is called.
     */
    protected ViewGroup createPageView2(int resId, LayoutInflater inflater,
                                        ViewGroup container, boolean attachToRoot) {
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(resId, container, attachToRoot);
            mModeContainerLayout = mPageView.findViewById(
                    AppResources.IdRes.id_trade_page_mode_container_layout);
            initPageViews();
        }

        return mPageView;
    }

    /**
     * 初始化畫面上的 Views
     */
    protected void initPageViews() {} //implement by sub-class

    /**
     * 當有新的交易型態時, 由子類別更新 UI
     */
    protected void applyTradeType(ProductType trdType) {} //implement by sub-class

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerKeyboardReceiver();

    // TradePageHolder carries a product type chosen before this page started. A null or None value
    // leaves the page as it is.
    ProductType newTrdType = TradePageHolder.getCurrentTradeType();
    if (newTrdType != null) {
      if (newTrdType != ProductType.None) {
        this.applyTradeType(newTrdType);
        // Clearing the holder after applying it means the same pending type is consumed once. A
        // None value is not cleared here.
        TradePageHolder.setCurrentTradeType(null);
      }
    }
  }

    @Override
    protected void onStop() {
        // The listener is removed before the superclass stops, so keyboard events stop reaching
        // this page as soon as it leaves the foreground.
        unregisterKeyboardReceiver();
        super.onStop();
    }

    private void registerKeyboardReceiver() {
        EventBus.register("KeyboardControllerReceiver", this);
    }

    private void unregisterKeyboardReceiver() {
        EventBus.unregister("KeyboardControllerReceiver", this);
    }

    /**
     * Picks the product type out of mUserObj and forwards the object to the mode controllers. For
     * example, TradeParams with mode Order and type Future calls applyTradeType(Future) and then
     * sends ModeUserObject. Mode None returns early, so nothing is forwarded. A user object of any
     * other type is forwarded without applying a type.
     */
    @Override
    protected void updateArguments() {
        if(mUserObj == null){
            return;
        }

        if (mUserObj instanceof TradeParams){
            TradeParams aParams = (TradeParams) mUserObj;

            switch (aParams.mTradeMode) {
                case None:
                    return;
                case Order:
                case Match:
                case Holding:
                case Billing:
                    this.applyTradeType(aParams.mTradeType);
                    break;
            }
        }
        else if (mUserObj instanceof ProductType) {
            // A bare ProductType has no mode attached, so the mode comes from this page's ID. When
            // the ID maps to no mode, no type is applied but the object is still forwarded.
            TradeParams.TradeMode tradeMode = TradeParams.TradeMode.fromValue(mPageID);
            if(tradeMode != null) {
                switch (tradeMode) {
                    case None:
                        return;
                    case Order:
                    case Match:
                    case Holding:
                    case Billing:
                        this.applyTradeType((ProductType) mUserObj);
                        break;
                }
            }
        }

        // Pass data to controller(s).
        mModeContainer.action(ModeEvent.ModeUserObject, this, null, mUserObj);
    }

    @Override
    public void onEvent(String channel, String event, Object obj) {
        if (channel.equals("KeyboardControllerReceiver")) {
            // Every event on this channel is expected to carry a KeyboardConfig.
            TradeKeyboardConstants.KeyboardConfig config = (TradeKeyboardConstants.KeyboardConfig) obj;

            if (event.equals("KeyboardControllerOpen")) {
                if (AppConfig.mEnableNewTradeKeyboard){
                    TradeKeyboardController2.openKeyboard(getContext(), config);
                }
                else{
                    // The old keyboard is given the page view so that it can move the page up.
                    config.mViewToMoveUp = mPageView;
                    // Any open suggestion list is closed first, so it does not remain open under
                    // the keyboard.
                    if(AutoSuggestionEditTextController.isSuggestionListOpen()){
                        AutoSuggestionEditTextController.closeSuggestionList(false);
                    }
                    TradeKeyboardController.openKeyboard(getContext(), config);
                }

            } else if (event.equals("KeyboardControllerClose")) {
                if (AppConfig.mEnableNewTradeKeyboard){
                    TradeKeyboardController2.closeKeyboard();
                }
                else{
                    TradeKeyboardController.closeKeyboard();
                }
            }
        }
    }


    /**
     * Maps a product type to its mode ID string from resources. EmgStock shares the stock ID, and
     * any unlisted type returns an empty string.
     */
    protected String getModeIdString(ProductType trdType) {
        String modeID = "";

        switch (trdType){
            case Stock:
            case EmgStock:
                modeID = mContext.getResources().getString(ID_MODE_ID_STOCK);
                break;
            case Future:
                modeID = mContext.getResources().getString(ID_MODE_ID_FUTURE);
                break;
            case Option:
                modeID = mContext.getResources().getString(ID_MODE_ID_OPTION);
                break;
            case Oversea:
                modeID = mContext.getResources().getString(ID_MODE_ID_OVERSEA);
                break;
        }

        return modeID;
    }

    /**
     * Reverse of getModeIdString, comparing without regard to case. A null, empty or unknown ID
     * gives None, so EmgStock cannot be recovered from an ID.
     */
    protected ProductType parseTradeType(String modeId) {
        if (!DjHelper.isNullOrEmpty(modeId)) {
            if (modeId.equalsIgnoreCase(mContext.getResources().getString(ID_MODE_ID_STOCK))) {
                return ProductType.Stock;
            } else if (modeId.equalsIgnoreCase(mContext.getResources().getString(ID_MODE_ID_FUTURE))) {
                return ProductType.Future;
            } else if (modeId.equalsIgnoreCase(mContext.getResources().getString(ID_MODE_ID_OPTION))) {
                return ProductType.Option;
            } else if (modeId.equalsIgnoreCase(mContext.getResources().getString(ID_MODE_ID_OVERSEA))) {
                return ProductType.Oversea;
            } else if (modeId.equalsIgnoreCase(mContext.getResources().getString(ID_MODE_ID_FOREIGN_FUTURE))) {
                return ProductType.None;
            }
        }

        return ProductType.None;
    }

    /**
     * Wraps the type in a one-element list and sends it as an app-defined mode action tagged
     * TRADE_TYPE_CHANGED_TAG, so the view refreshes for the new product.
     */
    protected void notifyTradeTypeChanged(ProductType trdType) {
        List<Object> param = new ArrayList<>();
        param.add(trdType);

        onModeWindowNotify(this, ModeAction.AppDefined, param, TRADE_TYPE_CHANGED_TAG);
    }
}

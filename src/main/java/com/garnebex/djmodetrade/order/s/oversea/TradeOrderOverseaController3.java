/*
 * Drives the overseas order form. It reacts to symbol changes, symbol-info replies, order sends
 * and per-field clear, default and keep actions by passing updates to its quantity, price,
 * info-group and symbol-select handlers and to the view. setSymbolData and onSendOrder save the
 * typed quantity and price in mPreQty and mPrePrice, and keepFields later writes those saved
 * values back. onSymbolInfoReady applies symbol info only when it matches the current symbol id.
 */
package com.garnebex.djmodetrade.order.s.oversea;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade.order.controller.PriceViewPresenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOverseaController3 extends TradeOrderOverseaController2 {

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderOverseaController3.class);

    private static final String TAG = TradeOrderOverseaController3.class.getSimpleName();

    public TradeOrderOverseaController3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new PriceViewPresenter is built on every tab change and refreshed before it is registered
     * as the view's price-select listener.
     */
    @Override
    protected void setTabType(OrderSide tabTypeId) {
        super.setTabType(tabTypeId);
        mPriceHandler = new PriceViewPresenter(mContext, mView, ProductType.Oversea);
        mPriceHandler.refreshPrice();
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void onResultReceived(SymbolQuery symbolData) {
        // With trade settings off, the quantity falls back to its default for the newly picked
        // symbol.
        if (!TradeUtil.isTradeSettingEnabled()) {
            mQtyHandler.setResetToDefault(true);
        }
        mRequestSymbolData = null;
        onSymbolSelected(symbolData);
    }

    @Override
    public void setSymbolData(SymbolQuery changeSymbolData) {
        // The old symbol and the typed quantity and price are read before super replaces
        // mSymbolData, so the old symbol's cached price can be cleared below and keepFields can
        // restore the saved values.
        SymbolQuery preSymbolData = mSymbolData;
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();
        super.setSymbolData(changeSymbolData);
        logger.debug("TRACE_SYMBOL_NAME, changeSymbolData, symbolName={}", changeSymbolData != null ? changeSymbolData.symbolBaseInfo.getSymbolName() : null);
        // The trade type comes from the selected area and reaches the handlers before they get the
        // new symbol.
        mTradeType = getTradeTypeByArea(mView.getSelectArea());
        // 更新數量
        mQtyHandler.setTradeType(mTradeType, mView.getCurrentQty());
        mPriceHandler.setTradeType(mTradeType);
        mInfoGroupHandler.setCurrentTradeType(mTradeType);
        mView.setSymbolData(changeSymbolData);
        mSymbolSelectHandler.setSymbolData(changeSymbolData);
        mPriceHandler.setSymbolData(changeSymbolData);
        mInfoGroupHandler.setSymbolData(changeSymbolData);
        mSymbolSelectHandler.updateView();
        mInfoGroupHandler.refresh();
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            updateTDate(mCurrentAccount, mCurrentAccount.getAccountId(), ProductType.Oversea, mTradeType, mSymbolData.tradeID);
        }
        mIsPriceSelectNeedUpdate = true;
        // The cached trade price is cleared for the symbol being left, not for the new one.
        if (preSymbolData != null) {
            clearTradePrice(preSymbolData.symbolBaseInfo.getSymbolId());
        }
        resetFieldsForAction(EventType.CHANGE_PRODUCT);
        mQtyHandler.setSymbolData(changeSymbolData);
        // A null symbol shows "-" as lot size.
        applyLotSize(changeSymbolData != null ? changeSymbolData.lotSize : "-");
        applyQtyLimit(mTradeType);
        querySymbolInfo(true);
        // If the new symbol is not enabled, the price view is reset.
        if (!isSymbolEnabled(mSymbolData)) {
            resetPriceView();
        }
    }

    @Override
    public void onSendOrder(OrderSide selectArea) {
        // Without an order object nothing is sent, and the saved quantity and price stay as they
        // were.
        if (mOrderObj == null) {
            return;
        }
        notifyActiveAccount(mCurrentAccount, true);
        // Quantity and price are saved before sending, so keepFields can put them back afterwards.
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();
        sendOrderAfterCert();
    }

    /**
     * symbol基本交易資訊回傳，更新View
     */
    @Override
    public void onSymbolInfoReady(String symbolName, SymbolInfoCallback symbolInfoCallbackData, TradeSymbolInfo symbolInfo) {
        // Replies are ignored while the form is hidden, and also when they name a symbol other
        // than the current one, such as a late reply for a symbol the user already left.
        if (!isVisible2()) {
            return;
        }
        if (mSymbolData != null) {
            if (mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolName)) {
                mSymbolInfo = symbolInfo;
                mQtyHandler.setSymbolInfo(symbolInfo.getStockDetail());
                mPriceHandler.setSuperSymbolInfo(symbolInfo);
                isSymbolInfoDataDirty = false;
                updateBuySellButton();
                // With trade settings off the price query passes true, otherwise false.
                if (!TradeUtil.isTradeSettingEnabled()) {
                    queryTradePrice(true);
                } else {
                    queryTradePrice(false);
                }
                logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp() + ", dp="+symbolInfo.getDp() + ", mLotSize=" + mLotSize);
            }
        }
    }

    @Override
    protected void resetSymbolView() {
        resetState();
        mView.disableLimitAndFivePrice();
        mSymbolSelectHandler.resetAndUpdate();
        // Quantity is reset only when trade settings are off, so a quantity from the settings
        // survives a symbol reset.
        if (!TradeUtil.isTradeSettingEnabled()) {
            mQtyHandler.resetQty();
        }
        mInfoGroupHandler.refresh();
    }

    @Override
    protected void clearFields(List<TradeFieldId> fieldIds) {
        // A null or empty list does nothing; ids are handled in list order, and a repeated id is
        // handled again.
        if (fieldIds != null && fieldIds.size() > 0) {
            for (TradeFieldId fieldId : fieldIds) {
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    resetState();
                    mInfoGroupHandler.refresh();
                    mView.disableLimitAndFivePrice();
                    mSymbolSelectHandler.resetAndUpdate();
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    // Emptying mPreQty means a later keepFields for quantity writes an empty
                    // value.
                    mPreQty = "";
                    if (mSymbolData != null){
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    // Clears the dirty flag, the saved price, automatic updates, the price type
                    // and the loading state; with a symbol the price is reset, without one only
                    // the price limit is refreshed.
                    isTradePriceDataDirty = false;
                    mPrePrice = "";
                    setIsUpdatePrice(false);
                    mPriceType = null;
                    mView.setPriceLoading(false);
                    if (mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoGroupHandler.refresh();
                }
            }
        }
    }

    @Override
    protected void setFieldsDefault(List<TradeFieldId> fieldIds) {
        if (fieldIds != null && fieldIds.size() > 0) {
            // Info is cleared once whenever the list is non-empty, even if it holds no quantity or
            // price id.
            clearInfoField();
            for (TradeFieldId fieldId : fieldIds) {
                if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    clearQtyField();
                    if (mSymbolData != null) {
                        mQtyHandler.resetQty2();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    clearPriceField();
                    if (mSymbolData != null) {
                        // With a symbol, the price is marked dirty and tied to the settings,
                        // updates are allowed and the price is queried again; without a symbol the
                        // field is only cleared.
                        isTradePriceDataDirty = true;
                        isTradePriceUpdateWithSetting = true;
                        setIsUpdatePrice(true);
                        queryTradePrice(true);
                    }
                }
            }
        }
    }

    /**
     * 保留文字欄位期待輸入值，並將不再進行更新
     */
    @Override
    protected void keepFields(List<TradeFieldId> fieldIds) {
        if (fieldIds != null && fieldIds.size() > 0) {
            for (TradeFieldId fieldId : fieldIds) {
                // The symbol name needs no action and keeps its value.
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {

                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    mView.setCurrentQty(mPreQty);
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    // Stops automatic price updates and forces the saved mPrePrice into the field,
                    // without a reset to the default.
                    setIsUpdatePrice(false);
                    mPriceHandler.setCurrentPrice(mPrePrice);
                    mPriceHandler.setForceUpdate(true);
                    mPriceHandler.setResetToDefault(false);
                }
            }
        }
    }
}

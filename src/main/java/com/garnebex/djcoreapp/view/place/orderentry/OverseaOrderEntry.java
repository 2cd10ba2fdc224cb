/*
 * Places overseas stock orders. A market area and a pay currency are taken from the context's
 * extra data, and the trade id comes from mChangeSymbolData rather than from trade-id lookups. A
 * buy or sell click runs in order: the quantity check, the price check through the option-free
 * overseas presenter, then per-account area limits from TradeDefaults, and only then
 * checkTradeIdThenSend. Dialogs let the user confirm a questionable price or an over-limit amount.
 * T-date query results replace mTDate when a record's trade id matches the current symbol.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.view.place.neworder.OrderAccountBase;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.widget.CurrencyItem;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;

import java.math.BigDecimal;

public class OverseaOrderEntry extends OrderAccountBase {


    /**
     * Market area chosen by the caller. checkLimits reads its name and buildOrderEntry uses it to
     * derive the trade type, so both need it set through applyOrderContext.
     */
    protected TradeMarketInfo mSelectArea;
    /**
     * Optional pay currency; when null, the order is sent without payCurrency.
     */
    protected CurrencyItem mSelectCurrency;


    public OverseaOrderEntry(Context context, Object obj, TradeMode presenter, com.garnebex.djmodetrade2.presenter.OrderParams params, boolean coverTradeFilter) {
        super(context, obj, presenter, params, coverTradeFilter);
    }

    /**
     * Picks the selected area and currency from the extra data of the context
     */
    @Override
    public void applyOrderContext(OrderParams params) {
       // The base context is applied first, then the extras are scanned for the area and currency.
       super.applyOrderContext(params);

       // Null extras are skipped. If several extras share a type, the last one in the list wins.
       for (Object data : params.mExtraDatas) {
           if (data == null) {
               continue;
           }

           if (data instanceof TradeMarketInfo) {
               mSelectArea = (TradeMarketInfo) data;
           } else if (data instanceof CurrencyItem) {
               mSelectCurrency = (CurrencyItem) data;
           }
       }
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {

        // Returns null when the account is missing, the symbol id is empty, the trade type is null
        // or the quantity text is empty. It also returns null when the price type is None and the
        // price text is empty.
        if( mTradeAccount == null
                || DjHelper.isNullOrEmpty( mSymbolInfo.getSymbolId())
                || mTradeType == null
                || mQty.equals("")
                || (mPT == PriceType.None && mPrice.equals("")) ) {
            return null;
        }

        OrderEntry orderObj = new OrderEntry();
        orderObj.aid = mTradeAccount.getAccountId();
        orderObj.symbol = mSymbolInfo.getSymbolId();
        orderObj.bs = side;
        orderObj.bs1 = side;

        // Copies the trade id from mChangeSymbolData only when it is non-empty, otherwise the
        // order keeps its default trade id.
        isCaReady(orderObj);
        // Overseas orders are always sent with price type None and the typed price parsed as a
        // double, regardless of mPT.
        orderObj.pt = PriceType.None;
        orderObj.price = Double.parseDouble( mPrice );
        orderObj.ot = AccountType.STOCK;
        orderObj.qtyOriginal = Integer.parseInt( mQty );
        // The trade type is derived from the selected area and the change-symbol id, not from mTT.
        orderObj.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mChangeSymbolData.symbolBaseInfo.getSymbolId());
        fillTDate(orderObj, mTDate);
        fillSession(orderObj, mTDate);
        orderObj.cond = TimeInForce.ROD; // 給予ROD
        // Sets payCurrency from the selected currency's order flag when one was chosen.
        checkAccountLoginState(orderObj);

        return orderObj;
    }

    /**
     * Fill anything related to trade ids of this order
     */
    @Override
    protected void fillTradeIds(OrderEntry orderObj, PairLotSizeResult result, TradeSymbolInfo xqInfo, TradeSymbolInfo tdInfo) {

        // The lot-size result and both symbol infos are ignored; only mChangeSymbolData's trade id
        // is used.
        isCaReady(orderObj);
    }

    protected void isCaReady(OrderEntry orderObj) {
        if (!DjHelper.isNullOrEmpty(mChangeSymbolData.tradeID)) {
            orderObj.tradeID = mChangeSymbolData.tradeID;
        }
    }

    protected void checkAccountLoginState(OrderEntry orderObj) {
        if (mSelectCurrency == null) {
            return;
        }

        // 指定交易幣別
        orderObj.payCurrency = mSelectCurrency.currencyOrderFlag;
    }

    @Override
    protected boolean hasTradeId(PairLotSizeResult result, TradeSymbolInfo xqInfo, TradeSymbolInfo tdInfo) {
        // True only when change-symbol data exists with a non-empty trade id.
        return mChangeSymbolData != null && !DjHelper.isNullOrEmpty(mChangeSymbolData.tradeID);
    }

    @Override
    protected String getSymbol() {
        // The symbol used for T-date matching is the trade id, or "" when there is no
        // change-symbol data.
        return (mChangeSymbolData != null) ? mChangeSymbolData.tradeID : "";
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, com.garnebex.djmodetrade2.presenter.OrderParams params) {
        mOrderPresenter =
                TradeOrderContainerFactory.createOrderContainer(
                    context, ProductType.Oversea, false);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, com.garnebex.djmodetrade2.presenter.OrderParams params, boolean isAlternate) {
        return createOrderPresenter(context, params);
    }

    @Override
    protected QtyCheckResult checkQty(TradeLimitInfo limit) {
        // The quantity check is delegated to the overseas presenter.
        return mOrderPresenter.checkOrderQty(limit);
    }
    @Override
    protected QtyCheckResult checkPrice(boolean isGoldLinear) {
        // Gold-linear prices skip the presenter and count as valid.
        if (isGoldLinear) {
            QtyCheckResult qtyResult = new QtyCheckResult();
            qtyResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return qtyResult;
        } else {
            OrderInfo params = new OrderInfo();
            params.symbolInfo = mSymbolInfo;
            params.tradeType = mTradeType;
            params.tt = mTT;
            params.pt = mPT;
            params.isPreOrder = isPreOrderAllowed(mTDate);
            params.strPrice = mPrice;
            params.limitPair = new Pair2<String, String>(mUpLimit, mDownLimit);
            return mOrderPresenter.checkOrderPrice(params);
        }
    }

    @Override
    protected void handleViewResult(ViewResult result) {
        if (result == null)
            return;
        // Only T-date results are handled; every other result kind is ignored.
        switch (result.mKind) {
            case TYPE_TDATE:
                handleTDateResult(result);
                break;
            default:
        }
    }

    protected void handleTDateResult(ViewResult result) {
        // On error the failure is logged and mTDate is left unchanged.
        if (result.mError != null) {
            logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", result.mKind, result.mError.getMessage() + "(" + result.mError.getCode() + ")");
            return;
        }

        if (result.mTypeObj == null
                || !(result.mTypeObj instanceof QueryResult)) {
            return;
        }

        // 參考日
        QueryResult queryResult = (QueryResult) result.mTypeObj;
        // Each record is compared to the symbol case-insensitively against both its xq id and its
        // trade id. For example, the symbol "aapl" matches a record whose trade id is "AAPL". Each
        // match is converted by TradeHelper.createQuoteInfo and passed to updateTDate under the
        // record's trade id.
        if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
            for (TDateRefRecord record : queryResult.mTDateRefResult) {
                String symbol = getSymbol() != null ? getSymbol() : "";
                if (symbol.compareToIgnoreCase(record.getXqId()) == 0
                        || symbol.compareToIgnoreCase(record.getTradeId()) == 0) {
                    TradeOrder o = TradeHelper.createQuoteInfo(record);
                    updateTDate(record.getTradeId(), o);
                }
            }
        }
    }

    protected void updateTDate(String name, TradeOrder tdateInfo) {
        if (tdateInfo == null) {
            return;
        }

        // mTDate is replaced only when the record's trade id equals the change-symbol trade id,
        // ignoring case. A record matched above only through its xq id, with a different trade id,
        // leaves mTDate untouched.
        if (mChangeSymbolData != null
                && !DjHelper.isNullOrEmpty(mChangeSymbolData.tradeID)
                && mChangeSymbolData.tradeID.compareToIgnoreCase(name) == 0) {
            mTDate = tdateInfo;
        }
    }

    @Override
    protected void handleBuySellClicked(final OrderSide side) {
        // buildOrderRequest(false) yields the quantity check result; null stops the click.
        QtyCheckResult qtyResult = buildOrderRequest(false);
        if (qtyResult == null) return;

        // An invalid quantity shows the result's message and no price check runs.
        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug("handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mTDate={}", mSymbolInfo, mTradeType, mTDate);

            // With a valid quantity but no trade type, the click ends silently.
            if (mTradeType != null) {
                if (isTradeDateRequired() && isTradeDateRequired() && mTDate != null) {
                    mTDate.getOrderType();
                    OrderType orderType = OrderType.PreOrder;
                }

                // The price check has three handled outcomes. Valid goes straight to
                // confirmAndSend, continue-anyway asks for confirmation first, and invalid shows
                // the error. Any other status does nothing.
                qtyResult = checkPrice(false);
                if (qtyResult == null) return;

                logger.debug("handleBuySellClicked, priceResult.result={}, priceResult.msg={}", qtyResult.result, qtyResult.msg);
                if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                    confirmAndSend(side);
                } else if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    showPriceConfirmDialog(qtyResult.msg, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmAndSend(side);
                        }
                    });
                } else if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                    showErrorMessage(qtyResult.msg);
                }
            }
        }
        else {
            showErrorMessage(qtyResult.msg);
        }
    }

    protected void confirmAndSend(OrderSide side) {
        // Sending continues only when both area limits pass. The max-price dialog can still send
        // on its own button.
        if (checkLimits(side))
            checkTradeIdThenSend(side);
    }

    protected boolean checkLimits(final OrderSide side) {

        // Limits come per account and area name: first is the maximum quantity, second the maximum
        // amount. mSelectArea must be set before this runs.
        Pair2<String, String> limitPair = TradeDefaults.getAreaLimitChecks(mTradeAccount, mSelectArea.name);
        String maxQty = limitPair.first;
        String maxPrice = limitPair.second;

        // Each limit check is skipped when the limit or the input is not numeric. Exceeding the
        // quantity shows an information dialog and blocks the send.
        if (TradeUtil.isNumeric(maxQty) && TradeUtil.isNumeric(mQty) &&
                Double.valueOf(mQty) > Double.valueOf(maxQty)) {
            showMaxQtyDialog(Double.valueOf(maxQty));
            return false;
        }

        if (TradeUtil.isNumeric(maxPrice) && TradeUtil.isNumeric(mPrice) && TradeUtil.isNumeric(mQty)) {
            // The amount is quantity times price, multiplied as BigDecimal from the string forms.
            // For example, quantity "3" and price "0.1" give "3.0" × "0.1" = 0.30. A plain double
            // product would give 0.30000000000000004.
            Double tmp = Double.valueOf((new BigDecimal(String.valueOf(Double.valueOf(mQty))))
                            .multiply(new BigDecimal(String.valueOf(Double.valueOf(mPrice)))).toString());
            // An amount above the limit opens a dialog that lets the user send anyway.
            if (tmp > Double.valueOf(maxPrice)) {
                showMaxPriceDialog(side, Double.valueOf(maxPrice));
                return false;
            }
        }

        return true;
    }

    /**
     * The dialog cannot be dismissed by cancel-outside. Its cancel action does nothing, and its
     * main action sends through checkTradeIdThenSend without rechecking limits.
     */
    private void showMaxPriceDialog(final OrderSide side, double amount) {
        IconMessageDialog2 dialog = new IconMessageDialog2(mContext);
        String msg = String.format(ThemeManager.getInstance().getUIText(R.string.error_msg_oversea_max_price), TradeUtil.formatAmount(amount));
        dialog.setMessage(msg);
        dialog.getDialog().setCancelable(false);
        dialog.setSubAction(R.string.string_UIT_Cancel, null);
        dialog.setMainAction(R.string.string_submit_oversea_max_price_dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTradeIdThenSend(side);
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be dismissed by cancel-outside, and none of its actions sends the order.
     */
    public void showMaxQtyDialog(double maxQty) {
        IconMessageDialog dialog = new IconMessageDialog(mContext);
        dialog.getDialog().setCancelable(false);

        String message = String.format(ThemeManager.getInstance().getUIText(R.string.error_msg_oversea_max_qty), TradeUtil.formatAmount(maxQty));
        dialog.setMessage(message);
        dialog.setMessageRes(R.string.string_submit_max_qty_dialog);
        dialog.apply();
    }

}

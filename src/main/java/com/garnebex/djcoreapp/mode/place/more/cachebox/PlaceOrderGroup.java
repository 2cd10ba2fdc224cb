/*
 * Turns a CacheGroup's order records into display rows and keeps them updatable by symbol.
 * loadGroup rebuilds three pieces of state from scratch: the raw records, one PlaceOrderRow per
 * record at the same index, and a map from each record's symbol id to the indices that use it.
 * updatePrice later uses that map to push a quote into every matching row and returns the indices
 * the caller should refresh. setContext must come before loadGroup because the label formatters
 * read mContext.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import android.content.Context;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djmodetrade2.TradeViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaceOrderGroup {
    protected String mName;

    protected Context mContext;

    private List<PlaceOrderData> mPlaceOrderDataList = new ArrayList<>();
    private List<PlaceOrderRow> mPlaceOrderRowList = new ArrayList<>();
    /**
     * Keyed by the raw symbol id from each record, not the normalized id shown in the row. A
     * symbol ordered twice maps to two indices: records A,B,A give A->[0,2] and B->[1].
     */
    protected HashMap<String, List<Integer>> mSymbolIndexMap = new HashMap<>();

    public void setContext(Context context) {
        mContext = context;
    }

    public void loadGroup(CacheGroup cacheGroup) {
        // cleanup
        mPlaceOrderDataList.clear();
        mSymbolIndexMap.clear();
        mPlaceOrderRowList.clear();

        // A null group leaves everything empty and keeps the previous name; a null data list sets
        // the name but adds no rows.
        if (cacheGroup == null)
            return;

        mName = cacheGroup.mName;

        if (cacheGroup.mDataList == null)
            return;

        mPlaceOrderDataList.addAll(cacheGroup.mDataList);

        for (int i = 0; i < mPlaceOrderDataList.size(); i++) {
            PlaceOrderData placeOrderData = mPlaceOrderDataList.get(i);

            List<Integer> indices = mSymbolIndexMap.get(placeOrderData.mSymbolId);
            if (indices == null)
                indices = new ArrayList<>();

            indices.add(i);
            mSymbolIndexMap.put(placeOrderData.mSymbolId, indices);

            // Field
            PlaceOrderRow row = new PlaceOrderRow();

            row.mChecked = placeOrderData.mChecked;
            row.mSymbolNameField.value = placeOrderData.mSymbolName;
            row.mSymbolIdField.value = SymbolId.normalizeBaseId(placeOrderData.mSymbolId);
            row.mTtField.value = formatTradeType(placeOrderData.mTT, placeOrderData.mOT);
            row.mBsField.value = formatBsField(placeOrderData.mBS, placeOrderData.mOT, placeOrderData.mTT);
            // The buy side uses one colour; any other side, including a missing one, uses the
            // other.
            row.mBsField.setOptionalColor(placeOrderData.mBS == OrderSide.B ? AppResources.ColorRes.color_default_17 : AppResources.ColorRes.color_default_22);
            if (placeOrderData.mTT == ProductType.STK_ODD || placeOrderData.mTT == ProductType.STK_AFTER) {//盤後不填委託條件
                row.mCondField.value = "";
            } else {
                row.mCondField.value = formatCondition(placeOrderData.mCond);
            }
            if (placeOrderData.mPT == PriceType.None) {//盤後不填委託價
                // With no price type, an after-hours order shows a fixed label and other orders
                // show the stored price string. Any other price type shows its label instead of a
                // number.
                if (placeOrderData.mTT == ProductType.STK_AFTER) {
                    row.mOrderPriceField.value = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_after_price);
                } else {
                    row.mOrderPriceField.value = placeOrderData.mOrderPrice;
                }
            } else {
                row.mOrderPriceField.value = TradeViewHelper.getPriceTypeLabel(mContext, placeOrderData.mPT);
            }

            // Quantity is the number followed by the product's unit text, for example 5 plus that
            // unit.
            row.mOrderQtyField.value = placeOrderData.mOrderQty + OrderPlaceText.getUnitText(placeOrderData.mTT);

            // LastPrice field
            row.mPriceField.value = "";

            mPlaceOrderRowList.add(row);
        }
    }

    private String formatTradeType(com.garnebex.djcoretrade.data.order.ProductType productType, com.garnebex.djcoretrade.data.order.AccountType accountType) {
        return OrderPlaceText.getTradeTypeText(productType, accountType);
    }

    private String formatBsField(OrderSide orderSide, com.garnebex.djcoretrade.data.order.AccountType accountType, ProductType productType) {
        return OrderPlaceText.getOrderTypeText(mContext, accountType, orderSide, productType);
    }

    private String formatCondition(TimeInForce timeInForce) {
        return TradeViewHelper.getTimeInForceLabel(mContext, timeInForce);
    }

    /**
     * Replaces each matching row's price field with the given object itself, so later edits to
     * priceField show in those rows. The display name changes only when the details report a
     * market type. Returns null for an unknown symbol; otherwise it returns the indices for the
     * caller to rebind.
     */
    public List<Integer> updatePrice(String symbolId, PriceField priceField, StockDetail stkDetail) {
        List<Integer> indices = mSymbolIndexMap.get(symbolId);
        if (indices != null) {
            for (Integer index : indices) {
                PlaceOrderRow row = mPlaceOrderRowList.get(index);

                if (stkDetail != null && stkDetail.hasMarketType()) {
                    row.mSymbolNameField.value = stkDetail.getDisplayName();
                }

                row.mPriceField = priceField;
            }
        }
        return indices;
    }

    public int getRowCount() {
        return mPlaceOrderRowList.size();
    }

    /**
     * An index at or past the end gives null; a negative index throws from List.get.
     */
    public PlaceOrderRow getRow(int index) {
        if (index < mPlaceOrderRowList.size()) {
            return mPlaceOrderRowList.get(index);
        }

        return null;
    }
}

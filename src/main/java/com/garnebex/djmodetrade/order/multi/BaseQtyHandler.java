/*
 * Validates the quantity typed into a sub view and steps it with the +/- buttons, so that the edit
 * field and the buttons follow the same limits. onQtyUp and onQtyDown read the view's text,
 * convert it with parseQty, move it by one, clamp it against the inherited upper and lower limit
 * strings, and write it back only when the value changes. Text that cannot be parsed goes to
 * adjustQtyToLimits instead, which shows either the upper limit or the default from
 * getCurrentMaxQty. The limit strings must be set through setUplimitQty and setDownlimitQty before
 * the buttons are used, because clampQty reads their length.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djmodetrade.order.base.OrderQtyBase;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 負責判斷 User 輸入股数的合法性, 並處理 "+/-"鍵等增減Qty功能.<br/>
 * 這些輔助功能統一從這邊發出, 讓 Edit / Button 行為一致的功能集中處理.<br/>
 *
 */
public abstract class BaseQtyHandler extends OrderQtyBase implements
        AbsTradeOrderView.QtySelectClickListener{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * 從Parent專屬來的Context
     */
    protected Context mContext;

    /**
     * 由Parent專屬來的View
     */
    protected AbsTradeOrderMultiSubView mView;
    /**
     * 目前使用的商品
     */
    protected String mSymbolData;

    /**
     * Besides storing the context, view and product type, loads the system default trade-volume
     * map from TradeDefaults.
     */
    public BaseQtyHandler(Context activityContext,
                          AbsTradeOrderMultiSubView orderView, ProductType stockType) {
        mContext = activityContext;
        mView = orderView;
        mSymbolType = stockType;

        // 載入系統預設的現比股數 string map program 預設值
        mTradeTypeVolumeMap = TradeDefaults.getTradeVolumeMap();
    }

    /**
     * 設定商品並啟用輸入
     *
     */
    public void setSymbolData(String symbolData) {
        mSymbolData = symbolData;

        // Enables the view's controls whatever value symbolData has, including null.
        mView.setControlsEnabled(true, true);
    }

    /**
     * 設定目前的交易類別
     */
    public void setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType currentTT)
    {
        mCurrentTT = currentTT;
    }

    /**
     * 設定是否重設為預設Qty
     *
     * @param resetToDefault 是否重設為預設Qty
     */
    @Override
    public void setResetToDefault(boolean resetToDefault)
    {
        this.isResetToDefault = resetToDefault;
    }


    /**
     * 設置股数上界
     */
    @Override
    public void setUplimitQty(String UplimitQty) {
        mUplimitQty = UplimitQty;
    }

    /**
     * 設置股数下界
     */
    @Override
    public void setDownlimitQty(String DownlimitQty) {
        mDownlimitQty = DownlimitQty;
    }

    /**
     * 取得股数上界
     */
    @Override
    public String getUplimitQty() {
        logger.debug("{}, getUplimitPrice, mUplimitQty={}", TAG, mUplimitQty);
        return mUplimitQty;
    }

    /**
     * 取得股数下界
     */
    @Override
    public String getDownlimitQty() {
        return mDownlimitQty;
    }


    @Override
    public void onQtyUp() {
        logger.debug("TRACE_QTY_HANDLER, onQtyIncreaseClicked");

        String tmpQtyString = mView.getCurrentQty();
        int intQty;
        int qtyResult;

        // Example with limits "1" and "10": the text "5" becomes clampQty(6) = 6 and is shown,
        // while "10" gives clampQty(11) = 10, which equals the current value, so nothing is
        // written.
        if (isQtyValid(tmpQtyString)) {
            // 如果目前的股數是有效的，就跟增量、上下限一起計算 新的要顯示的股數
            intQty = parseQty(tmpQtyString);
            qtyResult = clampQty(intQty + 1);

            logger.debug("{}, onQtyIncreaseClicked, tmpQtyString={}, qtyResult={}", TAG, tmpQtyString, qtyResult);
        } else {
            adjustQtyToLimits();
            return;
        }

        // A result of -1 means a limit was empty or unparsable; in that case, and when clamping
        // left the value unchanged, the view is not touched.
        if (qtyResult != -1 && qtyResult != intQty) {
            mView.setCurrentQty(String.valueOf(qtyResult));
        }
    }

    @Override
    public void onQtyDown() {
        logger.debug("TRACE_QTY_HANDLER, onQtyDecreaseClicked");

        String tmpQtyString = mView.getCurrentQty();
        int qtyResult;
        int intQty;
        logger.debug("{}, onQtyDecreaseClicked, tmpQtyString={}", TAG, tmpQtyString);

        if (isQtyValid(tmpQtyString)) {
            intQty = parseQty(tmpQtyString);
            // With a lower limit of "1" and the text "1", clampQty(0) returns 1, so the view stays
            // as it is.
            qtyResult = clampQty(intQty - 1);
        } else {
            adjustQtyToLimits();
            return;
        }

        if (qtyResult != -1 && qtyResult != intQty) {
            mView.setCurrentQty(String.valueOf(qtyResult));
        }
    }

    /**
     * 股數無效時，依上下限重設股數。
     */
    private void adjustQtyToLimits() {
        String currentQty = mView.getCurrentQty();

        // Blank or null text parses to -1, so the intQty == -1 branch below always restores the
        // default for an empty field.
        int intQty = parseQty(currentQty);
        int intUpperQty = parseQty(mUplimitQty);
        int intDownlimitQty = parseQty(mDownlimitQty);

        // If the upper limit itself is unparsable it is -1 and is skipped, so the quantity is
        // only checked against the lower limit.
        if (intUpperQty != -1 && intQty > intUpperQty) {
            // Example: the text "500" with an upper limit of "499" shows 499.
            useUplimitQty();
        } else if (intQty < intDownlimitQty || (intQty == -1)) {
            applyDefaultQty(true);
        }
    }

    /**
     * 以股數上下限計算出股數
     *
     * @param qty 股數
     * @return 股數, 上下限無效時回傳 -1
     */
    private int clampQty(int qty) {
        // Both limit strings must be non-null here. Example with limits "1".."499": 500 becomes
        // 499, 0 becomes 1 and 20 stays 20.
        if (mUplimitQty.length() > 0 && mDownlimitQty.length() > 0) {
            int intUpperQty = parseQty(mUplimitQty);
            int intDownlimitQty = parseQty(mDownlimitQty);

            if (intUpperQty == -1 || intDownlimitQty == -1) {
                return -1;
            } else if (qty > intUpperQty) {
                qty = intUpperQty;
            } else if (qty < intDownlimitQty) {
                qty = intDownlimitQty;
            }

            return qty;
        } else {
            return -1;
        }
    }

    protected void useUplimitQty() {
        // When reached from adjustQtyToLimits, the upper limit has already parsed to a value other
        // than -1.
        mCurrentQty = parseQty(mUplimitQty);
        mView.setCurrentQty(String.valueOf(mCurrentQty));
    }

    /**
     * 代入預設股数Qty
     */
    protected void applyDefaultQty(boolean restoreCurrentQty) {
        // The default comes from getCurrentMaxQty for the view's account; restoreCurrentQty is
        // passed through unchanged.
        mCurrentQty = getCurrentMaxQty(mView.getTradeAccount(), restoreCurrentQty);
        mView.setCurrentQty(String.valueOf(mCurrentQty));
    }

    /**
     * 取得現股、期貨股数的有效值，無效者回傳 -1
     */
    public int parseQty(String qty) {
        // Returns -1 for null, empty or blank input, so "12" gives 12 and "" gives -1. Any other
        // non-numeric text makes Integer.parseInt throw NumberFormatException.
        int qtyResult = -1;

        if ((qty != null)
                && (qty.length() > 0) && (!QuoteFormatUtil.isBlankValue(qty))) {
            // 轉換成 integer 作計算
            qtyResult = Integer.parseInt(qty);
        }

        return qtyResult;
    }
}

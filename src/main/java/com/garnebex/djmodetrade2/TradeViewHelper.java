/*
 * Collects static helpers for the trade order screen, grouped into button layout, enum-to-label
 * mapping, slash separators, pickers and price-type parsing. Most label helpers read text from the
 * Context's resources, and the price-type pair reads it from ThemeManager. The order-button path
 * runs in steps: distributeRadioButtons waits for the group's first real layout, splits its width
 * evenly across the visible buttons and passes that width to a callback. applyRadioButtonFontSize
 * can then shrink the fonts so every button's text fits that width. No helper keeps state between
 * calls apart from the shared logger.
 */
package com.garnebex.djmodetrade2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeViewHelper {
    /**
     * Used only by the font-fitting code to log each measured width and size under the
     * TRACE_ORDER_BTN_FONT tag.
     */
    private static final Logger logger = LoggerFactory.getLogger(TradeViewHelper.class);

    // ==================== 訂單按鈕工具 ====================

    public static int getButtonWidth(final Context context, DJOrderRadioButton orderBtn, String btnName) {
        // Delegates unchanged, so both names give the same pixel width.
        return measureButtonWidth(context, orderBtn, btnName);
    }

    /**
     * Width is the measured text rounded to whole pixels plus the button padding dimension on each
     * side. For example, text measuring 37.6 px with 8 px padding gives 38 + 16 = 54 px. A null
     * button returns 0.
     */
    public static int measureButtonWidth(final Context context, DJOrderRadioButton orderBtn, String btnName) {
        if (null == orderBtn) {
            return 0;
        }

        // A fresh Paint takes the button's typeface and pixel size, so the measurement follows the
        // button's font without changing the button's own paint.
        Paint paint = new Paint();
        TextStyle font = orderBtn.getFont();
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.sizeInPx);

        int extraWidth = context.getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_trade_button_padding_2);
        int textWidth = Math.round(paint.measureText(btnName));
        int btnWidth = textWidth + (extraWidth * 2);

        return btnWidth;
    }

    /**
     * Only acts when the group already has layout params; otherwise no listener is registered and
     * no buttons are added. The actual work is deferred until a layout pass gives the group a
     * positive width.
     */
    public static void distributeRadioButtons(final Context context, int position, final DJRadioGroup radioGroup, final List<DJOrderRadioButton> supportRadioBtnList, final SelectListener callback) {
        if (radioGroup.getLayoutParams() != null) {
            radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Layout passes that report zero width are ignored and the listener stays
                    // registered, so the split is never computed from an unmeasured group.
                    if (radioGroup.getWidth() > 0) {
                        // Removed before any other work so the split runs at most once per
                        // registration, even if the group later lays out again.
                        ViewUtils.removeOnGlobalLayoutListener(radioGroup, this);

                        // If the group already has children, nothing is added and the callback is
                        // not called, which keeps repeated calls from adding the buttons twice.
                        if (radioGroup.getChildCount() > 0) {
                            return;
                        }

                        List<DJOrderRadioButton> radioBtnList = filterVisibleButtons(supportRadioBtnList);
                        if (radioBtnList.size() > 0) {
                            int marginRight = context.getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_size_4sp);
                            // Only the gaps between buttons take margin, so n buttons need n - 1
                            // gaps.
                            int marginTotal = marginRight * (radioBtnList.size() - 1);
                            // Integer division drops any remainder. For example, a 300 px group
                            // with an 8 px margin and 3 buttons gives (300 - 16) / 3 = 94 px each,
                            // leaving 2 px unused.
                            int width = (radioGroup.getWidth() - marginTotal) / radioBtnList.size();

                            addButtonsToGroup(marginRight, width, radioGroup, radioBtnList, callback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every button gets the same fixed width and fills the group's height, and buttons are added
     * in list order.
     */
    private static void addButtonsToGroup(int marginRight, int width, DJRadioGroup radioGroup, List<DJOrderRadioButton> radioBtnList, SelectListener callback) {
        for (int i = 0; i < radioBtnList.size(); i++) {
            DJOrderRadioButton orderBtn = radioBtnList.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The first button has no left margin, so the gaps only fall between neighbours and
            // match the marginTotal subtracted earlier.
            if (i > 0) {
                params.setMargins(marginRight, 0, 0, 0);
            }
            orderBtn.setLayoutParams(params);
            radioGroup.addView(orderBtn, params);
        }

        if (callback != null) {
            // Passes the final per-button width so the caller can fit fonts to it, for example
            // through applyRadioButtonFontSize.
            callback.onSelect(width);
        }
    }

    /**
     * The calculation below leaves each button at its own fitted size. When the smallest fitted
     * size differs from the font's base size, this loop sets that one size on all buttons so they
     * match. A null or empty list does nothing.
     */
    public static void applyRadioButtonFontSize(Context context, int width, List<DJOrderRadioButton> btnList) {
        if (btnList != null && btnList.size() > 0) {
            TextStyle font = btnList.get(0).getFont();
            float fontSize = calculateRadioButtonFontSize(context, btnList, width);

            // If every button already fits at the base size, the result equals font.size and each
            // button was already set to that size during the calculation.
            if (fontSize != font.size) {
                for (DJOrderRadioButton orderBtn : btnList) {
                    orderBtn.getTimeText().setTextSize(font.unit, fontSize);
                }
            }
        }
    }

    /**
     * Finds the largest whole-step size, starting from the first button's font size, at which
     * every button's estimate text fits btnWidth, and returns the smallest such size across all
     * buttons. A null or empty list returns 0. As a side effect, each button's time text is left
     * at the size found for it.
     */
    private static float calculateRadioButtonFontSize(final Context context, final List<DJOrderRadioButton> btnList, final int btnWidth) {
        if (btnList != null && btnList.size() > 0) {
            // The first button's font is taken as the base size and unit for every button in the
            // list.
            TextStyle font = btnList.get(0).getFont();
            float resultSize = font.size;

            for (DJOrderRadioButton orderBtn : btnList) {
                float size = font.size;
                // Each button is reset to the base size first, so an earlier shrink does not carry
                // over into this measurement.
                orderBtn.getTimeText().setTextSize(font.unit, size);

                // The paint size must be set in pixels, so the size is converted through the
                // theme's display metrics using the font's unit. The paint then measures at the
                // size just set on the text view.
                orderBtn.getTimeText().getPaint().setTextSize(TypedValue.applyDimension(font.unit, size, ThemeManager.getInstance().getDisplayMetrics2()));
                int extraWidth = context.getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_trade_button_padding_2);

                // Fitting measures the button's estimate text rather than whatever it currently
                // displays.
                String estWidthText = orderBtn.getEstWidthText();
                Rect textRect = new Rect();
                Paint p = orderBtn.getTimeText().getPaint();
                p.getTextBounds(estWidthText, 0, estWidthText.length(), textRect);
                // The rectangle is rebuilt so that its width is the text advance, rounded up, plus
                // the padding dimension on both sides. This is the same allowance
                // measureButtonWidth adds.
                textRect.set(textRect.left - extraWidth, textRect.top, (int) Math.ceil(textRect.left + p.measureText(estWidthText)) + extraWidth, textRect.bottom);

                logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, estWidthText={}, textRect.width()={}, btnWidth={}", estWidthText, textRect.width(), btnWidth);
                logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, unit={}, size1={}", font.unit, size);

                // Shrinks one unit at a time until the padded text fits or the size reaches 0. For
                // example, base 16 and btnWidth 90: a width of 96 at 16 steps to 15, where a width
                // of 90 is no longer greater than 90, so 15 is kept.
                while (textRect.width() > btnWidth && size != 0) {
                    size--;
                    orderBtn.getTimeText().setTextSize(font.unit, size);

                    orderBtn.getTimeText().getPaint().setTextSize(TypedValue.applyDimension(font.unit, size, ThemeManager.getInstance().getDisplayMetrics2()));
                    p = orderBtn.getTimeText().getPaint();
                    p.getTextBounds(estWidthText, 0, estWidthText.length(), textRect);
                    textRect.set(textRect.left - extraWidth, textRect.top, (int) Math.ceil(textRect.left + p.measureText(estWidthText)) + extraWidth, textRect.bottom);

                    logger.debug("TRACE_ORDER_BTN_FONT, size--, calculateRadioButtonFontSize, estWidthText={}, textRect.width()={}, btnWidth={}", estWidthText, textRect.width(), btnWidth);
                }

                // Keeps the minimum over all buttons, so the size returned fits the widest
                // estimate text.
                if (size < resultSize) {
                    resultSize = size;
                }
            }

            logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, resultSize={}", resultSize);

            return resultSize;
        }

        return 0;
    }

    /**
     * Returns a new list in the original order that excludes null entries and any button that is
     * INVISIBLE or GONE. A null input gives an empty list.
     */
    private static List<DJOrderRadioButton> filterVisibleButtons(List<DJOrderRadioButton> btnList) {
        List<DJOrderRadioButton> radioBtnList = new ArrayList<DJOrderRadioButton>();
        if (btnList != null) {
            for (DJOrderRadioButton button : btnList) {
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    radioBtnList.add(button);
                }
            }
        }
        return radioBtnList;
    }

    // ==================== Enum 轉換工具 ====================

    public static boolean isBuyAction(OrderSide action) {
        // Treats both B and MB as buy; null or any other side gives false.
        return (action == OrderSide.B || action == OrderSide.MB);
    }

    public static boolean isSellAction(OrderSide action) {
        // S and MS count as sell; null or any other side gives false.
        return (action == OrderSide.S || action == OrderSide.MS);
    }

    /**
     * Sides that are neither buy nor sell, including null, get an empty string.
     */
    public static String getBuySellLabel(final Context context, OrderSide action) {
        if (isBuyAction(action)) {
            return context.getResources().getString(AppResIds.StringIds.string_buy);
        } else if (isSellAction(action)) {
            return context.getResources().getString(AppResIds.StringIds.string_sell);
        }
        return "";
    }

    /**
     * tt picks the base label and unmatched values give an empty string. pt only matters for the
     * odd-lot override below.
     */
    public static String getTradeTypeLabel(final Context context, com.garnebex.djcore.data.trade.ProductType pt, ProductType tt) {
        String label = "";

        if (tt == ProductType.STK_NORMAL) {
            label = context.getResources().getString(AppResIds.StringIds.string_tt_normal);
        }
        else if (tt == ProductType.STK_AFTER) {
            label = context.getResources().getString(AppResIds.StringIds.string_tt_after);
        }
        else if (tt == ProductType.STK_ODD) {
            label = context.getResources().getString(AppResIds.StringIds.string_tt_odd);
        }
        else if (tt == ProductType.STK_EMG) {
            label = context.getResources().getString(AppResIds.StringIds.string_tt_set);
        }
        else if (tt == ProductType.STK_QUOTE_ODD) {
            label = context.getResources().getString(AppResIds.StringIds.string_tt_intraday_odd);
        }

        // 股票且功能開啟時，零股改以盤中/盤後零股標籤顯示
        if (pt == com.garnebex.djcore.data.trade.ProductType.Stock && TradeUtil.isFeatureEnabled()) {
            // Assigns the same intraday-odd label already set above. Only STK_ODD actually
            // changes, switching from the plain odd label to the after-hours odd label.
            if (tt == ProductType.STK_QUOTE_ODD) {
                label = context.getResources().getString(AppResIds.StringIds.string_tt_intraday_odd);
            }
            else if (tt == ProductType.STK_ODD) {
                label = context.getResources().getString(AppResIds.StringIds.string_tt_after_odd);
            }
        }

        return label;
    }

    /**
     * Maps stock cash and margin types and the four futures types to short labels. Any other
     * value, including null, gives an empty string.
     */
    public static String getAccountTypeLabel(final Context context, AccountType at) {
        String label = "";

        if (at == AccountType.STK_CASH) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_cash_s);
        }
        else if (at == AccountType.STK_MARGIN_LONG) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_margin_long_s);
        }
        else if (at == AccountType.STK_MARGIN_SHORT) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_margin_short_s);
        }
        else if (at == AccountType.F_AUTO) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_auto);
        }
        else if (at == AccountType.F_OPENINT) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_openint);
        }
        else if (at == AccountType.F_OFFSET) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_offset);
        }
        else if (at == AccountType.F_DAYTRADE) {
            label = context.getResources().getString(AppResIds.StringIds.string_ot_f_daytrade);
        }

        return label;
    }


    /**
     * ROD, FOK, IOC and AON map to their condition labels; any other value, including null, gives
     * an empty string.
     */
    public static String getTimeInForceLabel(final Context context, TimeInForce tif)
    {
        String label = "";

        if (tif == TimeInForce.ROD) {
            label = context.getResources().getString(AppResIds.StringIds.string_cond_rod);
        }
        else if (tif == TimeInForce.FOK) {
            label = context.getResources().getString(AppResIds.StringIds.string_cond_fok);
        }
        else if (tif == TimeInForce.IOC) {
            label = context.getResources().getString(AppResIds.StringIds.string_cond_ioc);
        }
        else if (tif == TimeInForce.AON) {
            label = context.getResources().getString(AppResIds.StringIds.string_cond_aon);
        }

        return label;
    }

    /**
     * Maps NONE, CLEAR, BUY and SELL to the order button captions; anything else gives an empty
     * string.
     */
    public static String getOrderActionLabel(final Context context, OrderAction action)
    {
        String label = "";

        if (action == OrderAction.NONE) {
            label = context.getResources().getString(AppResIds.StringIds.string_trade_order);
        }
        else if (action == OrderAction.CLEAR) {
            label = context.getResources().getString(AppResIds.StringIds.trade_clearorder);
        }
        else if (action == OrderAction.BUY) {
            label = context.getResources().getString(AppResIds.StringIds.string_trade_buy);
        }
        else if (action == OrderAction.SELL) {
            label = context.getResources().getString(AppResIds.StringIds.string_trade_sell);
        }

        return label;
    }

    /**
     * Same as getOrderActionLabel, except that BUY and SELL switch to the systrade captions when
     * TradeUtil.isCertRelated(account) is true.
     */
    public static String getOrderActionLabelWithSystem(final Context context, OrderAction action, TradeAccount account)
    {
        String label = "";

        if (action == OrderAction.NONE) {
            label = context.getResources().getString(AppResIds.StringIds.string_trade_order);
        }
        else if (action == OrderAction.CLEAR) {
            label = context.getResources().getString(AppResIds.StringIds.trade_clearorder);
        }
        else if (action == OrderAction.BUY) {
            if (TradeUtil.isCertRelated(account))
                label = context.getResources().getString(AppResIds.StringIds.string_trade_buy_systrade);
            else
                label = context.getResources().getString(AppResIds.StringIds.string_trade_buy);
        }
        else if (action == OrderAction.SELL) {
            if (TradeUtil.isCertRelated(account))
                label = context.getResources().getString(AppResIds.StringIds.string_trade_sell_systrade);
            else
                label = context.getResources().getString(AppResIds.StringIds.string_trade_sell);
        }

        return label;
    }

    // ==================== PriceType 標籤工具 ====================

    public static String getPriceTypeLabel(final Context context, PriceType priceType)
    {
        String label = "";
        // Needed because a switch on a null enum throws a NullPointerException.
        if (priceType == null) {
            return label;
        }
        // Types not listed here, such as None, fall through and return the empty string.
        switch (priceType)
        {
            case LIMIT: // 限價
                label = context.getResources().getString(AppResIds.StringIds.string_limit_price);
                break;
            case UPLIMIT: // 漲停
                label = context.getResources().getString(AppResIds.StringIds.string_uplimit_price);
                break;
            case DOWNLIMIT: // 跌停
                label = context.getResources().getString(AppResIds.StringIds.string_downlimit_price);
                break;
            case REFPRICE: // 平盤
                label = context.getResources().getString(AppResIds.StringIds.string_pre_price);
                break;
            case MARKET: // 市價
                label = context.getResources().getString(AppResIds.StringIds.string_market_price);
                break;
            case MARKETRANGE: // 範圍市價
                label = context.getResources().getString(AppResIds.StringIds.string_marketrange_price);
                break;
        }
        return label;
    }

    // ==================== 產品類型工具 ====================

    public static String getMarginLabel(final Context context, com.garnebex.djcore.data.trade.ProductType tt, OrderSide action)
    {
        // Chooses the caption for the cost or margin figure. Stock, emerging stock and overseas
        // share one caption, and futures use the margin caption. Other product types give an empty
        // string.
        String label = "";

        if (tt == com.garnebex.djcore.data.trade.ProductType.Stock || tt == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
            label = context.getResources().getString(AppResIds.StringIds.string_calcstock);
        }
        else if (tt == com.garnebex.djcore.data.trade.ProductType.Oversea) {
            label = context.getResources().getString(AppResIds.StringIds.string_calcstock);
        }
        else if (tt == com.garnebex.djcore.data.trade.ProductType.Future || tt == com.garnebex.djcore.data.trade.ProductType.FutureM) {
            label = context.getResources().getString(AppResIds.StringIds.string_bailmoney);
        }
        else if (tt == com.garnebex.djcore.data.trade.ProductType.Option || tt == com.garnebex.djcore.data.trade.ProductType.OptionM) {
            // Option sellers (S or MS) get the margin caption. Every other side, including buy and
            // null, gets the premium caption.
            if (isSellAction(action)) {
                label = context.getResources().getString(AppResIds.StringIds.string_bailmoney);
            }
            else {
                label = context.getResources().getString(AppResIds.StringIds.string_premium);
            }
        }

        return label;
    }

    public static boolean isEmgStockOnly() {
        // True only when emerging stock trading is enabled while regular stock trading is not.
        return !TradeUtil.isTradeTypeEnabled(com.garnebex.djcore.data.trade.ProductType.Stock) && TradeUtil.isTradeTypeEnabled(com.garnebex.djcore.data.trade.ProductType.EmgStock);
    }

    public static boolean isAllStockEnabled() {
        // True only when both regular and emerging stock trading are enabled.
        return TradeUtil.isTradeTypeEnabled(com.garnebex.djcore.data.trade.ProductType.Stock) && TradeUtil.isTradeTypeEnabled(com.garnebex.djcore.data.trade.ProductType.EmgStock);
    }

    // ==================== 單位標籤工具 ====================

    public static String getUnitLabel(final Context context, int ver, int productCode) {
        // The odd-lot unit is the default. It is replaced only when both the version code and the
        // product code match below.
        String unit = context.getResources().getString(AppResIds.StringIds.odd_unit);
        if(ver == MarketType.TW_EMGSTOCK.getVersionCode()
                && productCode == 602)
        {
            unit = context.getResources().getString(AppResIds.StringIds.string_GEN_GldUnit_s);
        }
        return unit;
    }

    // ==================== 其他工具 ====================

    public static boolean isNotEmpty(String text) {
        // The inverse of DjHelper.isNullOrEmpty, so it is true only for text that is neither null
        // nor empty.
        return  (!DjHelper.isNullOrEmpty(text));
    }

    /**
     * isDayTrade 為 true 時回傳 AccountType.STK_DAYTRADE，否則回傳原本的 AccountType
     */
    public static AccountType toDayTradeType(AccountType at, boolean isDayTrade) {
        return isDayTrade ? AccountType.STK_DAYTRADE : at;
    }

    // ==================== 斜線分隔符號管理工具 ====================

    public static void updateSlashSeparators(ViewGroup container) {
        // Keeps a trailing " / " on each visible TextView that has a later visible sibling. For
        // example, with children A visible, B gone and C visible, A gains a slash, B is left alone
        // and C loses any trailing slash. Running it again changes nothing.
        int childCount = container.getChildCount();

        // 步驟 1: 記錄每個子 View 當前的可見狀態
        boolean[] visibilityBefore = new boolean[childCount];
        // Visibility is captured before any text is edited, so every decision uses the same state.
        for (int i = 0; i < container.getChildCount(); i++) {
            visibilityBefore[i] = container.getChildAt(i).getVisibility() == View.VISIBLE;
        }

        // 步驟 2: 遍歷所有子 View
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                String originalText = tv.getText().toString();

                // 步驟 3: 判斷是否需要顯示斜線
                // 規則：如果當前可見，且之後還有至少一個可見的 View，則顯示斜線
                boolean shouldShowSlash = false;

                if (visibilityBefore[i]) {
                    for (int j = i + 1; j < childCount; j++) {
                        // Any visible later child counts, not only TextViews, so a visible
                        // non-text view after a label still gives that label a slash.
                        if (visibilityBefore[j]) {
                            shouldShowSlash = true;
                            break;
                        }
                    }
                }

                // 步驟 4: 根據判斷結果調整斜線（不可見的 View 不調整）
                final String SLASH = " / ";

                // The endsWith check stops a second slash from being appended when the method runs
                // again.
                if (shouldShowSlash && !originalText.endsWith(SLASH)) {
                    // 應該要有斜線但現在沒有，加上它
                    tv.setText(originalText + SLASH);
                } else if (visibilityBefore[i] && !shouldShowSlash && originalText.endsWith(SLASH)) {
                    // 不該有斜線但現在有，移除它
                    tv.setText(originalText.substring(0, originalText.length() - SLASH.length()));
                }
            }
        }
    }
    
    // ==================== Dialog/ActionSheet 工具 ====================


    /**
     * 顯示選項 ActionSheet，並標記當前選中項
     * @param context Activity context
     * @param items 要顯示的選項列表
     * @param selectedItem 當前選中的項目，用於標記顯示
     * @param listener 選項點擊監聽器
     */
    public static void showOptionPicker(
            Context context,
            Vector<ViewStateItem> items,
            ViewStateItem selectedItem,
            ActionSheet.OnItemClickListener listener) {

        // An empty sheet is still shown when items is null, and null entries are skipped.
        ActionSheet actionSheet = new ActionSheet(context).create();
        if (items != null) {
            for (ViewStateItem view : items) {
                if (view == null) continue;
                
                // 如果當前選項是選中項，加上標記
                if (selectedItem != null && view.value == selectedItem.value) {
                    actionSheet.addItem(selectedItem.dispValue, ActionSheet.ItemColor.Selected, listener, 0);
                } else {
                    actionSheet.addItem(view.dispValue, ActionSheet.ItemColor.Normal, listener, 0);
                }
            }
        }
        actionSheet.show();
    }

    /**
     * Defaults to true. The stored ENABLE_CONFIRM_UI value for the product type is used only when
     * trade settings are enabled and the value is a Boolean; a missing or non-Boolean value keeps
     * true.
     */
    public static boolean isConfirmUiEnabled(final com.garnebex.djcore.data.trade.ProductType pt) {
        boolean enabled = true;

        if (TradeUtil.isTradeSettingEnabled()) {
            TradeSettingHelper helper = TradeSettingHelper.getInstance();
            Object value = helper.getSettingValue(pt, TradeSettingKey.ENABLE_CONFIRM_UI);
            if (value != null && value instanceof Boolean) {
                enabled = ((Boolean)value).booleanValue();
            }
        }

        return enabled;
    }

    /**
     * Works the other way from getPriceTypeName. Numeric text is a plain price and maps to
     * PriceType.None. Text equal to one of the five localized labels, ignoring case, maps to that
     * type, and anything else, including null, gives null.
     */
    public static PriceType parsePriceType(String priceTypeText) {
        if (priceTypeText != null) {
            // The numeric check comes first, so a number is never compared against the labels.
            if (TradeUtil.isNumeric(priceTypeText)) {
                return PriceType.None;
            }
            if (priceTypeText.equalsIgnoreCase(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_market_price))) {
                return PriceType.MARKET;
            }
            if (priceTypeText.equalsIgnoreCase(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_marketrange_price))) {
                return PriceType.MARKETRANGE;
            }
            if (priceTypeText.equalsIgnoreCase(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_uplimit_price))) {
                return PriceType.UPLIMIT;
            }
            if (priceTypeText.equalsIgnoreCase(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_downlimit_price))) {
                return PriceType.DOWNLIMIT;
            }
            if (priceTypeText.equalsIgnoreCase(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_pre_price))) {
                return PriceType.REFPRICE;
            }
        }

        return null;
    }

    /**
     * 將 PriceType 轉換為顯示名稱
     * @param priceType 要轉換的 PriceType
     * @return 顯示名稱字串
     */
    public static String getPriceTypeName(PriceType priceType) {
        // Returns the ThemeManager label for the five special types. LIMIT, None, any other type
        // and null return null, unlike getPriceTypeLabel, which returns an empty string.
        if (priceType == PriceType.MARKET) {
            return ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_market_price);
        }
        if (priceType == PriceType.MARKETRANGE) {
            return ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_marketrange_price);
        }
        if (priceType == PriceType.UPLIMIT) {
            return ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_uplimit_price);
        }
        if (priceType == PriceType.DOWNLIMIT) {
            return ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_downlimit_price);
        }
        if (priceType == PriceType.REFPRICE) {
            return ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_pre_price);
        }
        return null;
    }
}

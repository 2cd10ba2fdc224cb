/*
 * Sizes and places toolbar radio buttons inside a DJRadioGroup. A caller measures a shared width
 * from a sample string, then layoutButtons waits for the group's first layout with a positive
 * width, keeps only visible buttons, splits the group evenly when they would overflow, adds them
 * and reports the final width through OnSelectedListener. adjustButtonFontSize can then step the
 * label font down so each label fits that width, using one common size for the whole row.
 */
package com.garnebex.djmodetrade.order;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeButtonLayoutUtil {
    private static final Logger logger = LoggerFactory.getLogger(TradeButtonLayoutUtil.class);

    /**
     * The width comes from a fixed sample string resource, not from any real label, so each button
     * in a row starts from the same width.
     */
    public static int measureButtonWidth(Context context, DJToolbarRadioButton radioBtn) {
        String estWidthText = context.getResources().getString(AppResources.StringIds.estWidthText_Text_2);
        return measureTextWidth(context, radioBtn, estWidthText);
    }

    /**
     * Measures text in the button's theme font and adds the padding on both sides; for example
     * 40.6 px of text with 8 px padding gives 41 + 16 = 57. A null button gives 0.
     */
    public static int measureTextWidth(Context context, DJToolbarRadioButton radioBtn, String text) {
        if (radioBtn != null) {
            Paint paint = new Paint();
            TextStyle textStyle = ThemeManager.getInstance().getFont(radioBtn.getTimeTextFont());
            paint.setTypeface(textStyle.typeface);
            paint.setTextSize(textStyle.sizeInPx);
            int padding = context.getResources().getDimensionPixelSize(AppResources.DimenIds.dimen_trade_button_padding_2);
            return Math.round(paint.measureText(text)) + (padding * 2);
        } else {
            return 0;
        }
    }

    /**
     * Groups without layout params get no listener, so their buttons are never added.
     */
    public static void layoutButtons(final int radioBtnWidth, final DJRadioGroup radioGroup, final List<DJToolbarRadioButton> supportRadioBtnList, final OnSelectedListener callback) {
        if (radioGroup.getLayoutParams() != null) {
            radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes with zero width are ignored and the listener stays registered
                    // until a pass reports a real width.
                    if (radioGroup.getWidth() > 0) {
                        // The listener is removed before any work so the buttons are added at most
                        // once per call.
                        ViewUtils.removeOnGlobalLayoutListener(radioGroup, this);
                        // A group that already has children is left as it is, which is why the
                        // update methods empty the group first.
                        if (radioGroup.getChildCount() > 0) {
                            return;
                        }

                        List<DJToolbarRadioButton> visibleRadioBtnList = filterVisibleButtons(supportRadioBtnList);
                        int finalBtnWidth;
                        // If the buttons would overflow, the group width is split evenly by
                        // integer division: four 120 px buttons in a 400 px group become 100 px
                        // each, while three stay at 120 px. With no visible buttons the product is
                        // 0, so the division is never reached.
                        if (radioBtnWidth * visibleRadioBtnList.size() > radioGroup.getWidth()) {
                            finalBtnWidth = radioGroup.getWidth() / visibleRadioBtnList.size();
                        } else {
                            finalBtnWidth = radioBtnWidth;
                        }

                        addButtonsToGroup(finalBtnWidth, radioGroup, visibleRadioBtnList, callback);
                    }
                }
            });
        }
    }

    private static void addButtonsToGroup(int finalBtnWidth, DJRadioGroup radioGroup, List<DJToolbarRadioButton> visibleRadioBtnList, OnSelectedListener callback) {
        // One LayoutParams object is shared by every button, giving them all the same width and
        // the group's full height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(finalBtnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        for (DJToolbarRadioButton button : visibleRadioBtnList) {
            button.setLayoutParams(params);
            radioGroup.addView(button, params);
        }
        if (callback != null) {
            // The callback fires after all buttons are added, even when the list is empty.
            callback.onSelected(finalBtnWidth);
        }
    }

    /**
     * Applies one common font size to every button, so the labels in a row match even when only
     * one label needed shrinking.
     */
    public static void adjustButtonFontSize(Context context, int width, List<DJToolbarRadioButton> radioButtonList) {
        if (radioButtonList != null && radioButtonList.size() > 0) {
            TextStyle normalStyle = ThemeManager.getInstance().getFont(radioButtonList.get(0).getTimeTextFont());
            float calculatedSize = calculateButtonFontSize(context, radioButtonList, width);
            // The calculation has already reset each button to its own fitted size, so the common
            // size is written again only when it differs from the theme size.
            if (calculatedSize != normalStyle.size) {
                for (DJToolbarRadioButton button : radioButtonList) {
                    button.getTimeTextView().setTextSize(normalStyle.unit, calculatedSize);
                }
            }
        }
    }

    /**
     * For each button the size is reset to the theme size and then lowered one unit at a time
     * until the label plus padding fits; the smallest size found wins. For example, if one label
     * fits at 16 and another needs 13, the result is 13.
     */
    private static float calculateButtonFontSize(Context context, List<DJToolbarRadioButton> radioButtonList, int btnWidth) {
        if (radioButtonList != null && radioButtonList.size() > 0) {
            DJToolbarRadioButton btn = radioButtonList.get(0);
            TextStyle defaultStyle = ThemeManager.getInstance().getFont(btn.getTimeTextFont());
            float resultSize = defaultStyle.size;
            for (int i = 0; i < radioButtonList.size(); i++) {
                DJToolbarRadioButton button = radioButtonList.get(i);
                float size = defaultStyle.size;
                button.getTimeTextView().setTextSize(defaultStyle.unit, size);
                // The paint size is set in pixels as well, because the measurements below read the
                // paint directly.
                button.getTimeTextView().getPaint().setTextSize(TypedValue.applyDimension(defaultStyle.unit,
                        size, ThemeManager.getInstance().getDisplayMetrics2()));
                int paddingLR = context.getResources().getDimensionPixelSize(AppResources.DimenIds.dimen_trade_button_padding_2);
                String estWidthText = button.getTimeText();
                Rect textRect = new Rect();
                button.getTimeTextView().getPaint().getTextBounds(estWidthText, 0, estWidthText.length(), textRect);
                // The rectangle is widened so its width equals the measured text width rounded up
                // plus the padding on both sides, matching how measureTextWidth sizes buttons.
                textRect.set(textRect.left - paddingLR, textRect.top, (int) Math.ceil(textRect.left + button.getTimeTextView().getPaint().measureText(estWidthText)) + paddingLR, textRect.bottom);
                logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, estWidthText={}, textRect.width()={}, btnWidth={}", estWidthText, textRect.width(), btnWidth);

                logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, unit={}, size1={}", defaultStyle.unit, size);
                // Shrink the font one step at a time until the text fits the button width
                while (textRect.width() > btnWidth && size != 0) {
                    size--;
                    button.getTimeTextView().setTextSize(defaultStyle.unit, size);
                    button.getTimeTextView().getPaint().setTextSize(TypedValue.applyDimension(defaultStyle.unit,
                            size, ThemeManager.getInstance().getDisplayMetrics2()));
                    button.getTimeTextView().getPaint().getTextBounds(estWidthText, 0, estWidthText.length(), textRect);
                    textRect.set(textRect.left - paddingLR, textRect.top, (int) Math.ceil(textRect.left + button.getTimeTextView().getPaint().measureText(estWidthText)) + paddingLR, textRect.bottom);
                    logger.debug("TRACE_ORDER_BTN_FONT, size--, calculateRadioButtonFontSize, estWidthText={}, textRect.width()={}, btnWidth={}", estWidthText, textRect.width(), btnWidth);
                }

                if (size < resultSize) {
                    resultSize = size;
                }
            }
            logger.debug("TRACE_ORDER_BTN_FONT, calculateRadioButtonFontSize, resultSize={}", resultSize);
            return resultSize;
        } else {
            // An empty or null list gives 0, though adjustButtonFontSize never calls this with
            // one.
            return 0;
        }
    }

    private static List<DJToolbarRadioButton> filterVisibleButtons(List<DJToolbarRadioButton> btnList) {
        List<DJToolbarRadioButton> resultBtnList = new ArrayList<>();
        if (btnList != null) {
            for (DJToolbarRadioButton button : btnList) {
                // Null and non-VISIBLE buttons are dropped, so GONE buttons such as the hidden
                // STK_DAYTRADE choice take no share of the group width.
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    resultBtnList.add(button);
                }
            }
        }
        return resultBtnList;
    }
}

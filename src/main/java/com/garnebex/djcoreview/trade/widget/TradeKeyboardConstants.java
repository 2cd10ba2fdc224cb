/*
 * Holds the shared keys and settings for the numeric keyboard used by the trade widgets. It
 * defines a message code, string keys naming animations and keyboard-controller actions, and enums
 * for how the page is pushed up and which keyboard is shown. KeyboardConfig is a mutable bundle of
 * everything needed to open one keyboard: the edit field, the view to move, two symbol IDs, an
 * optional five-price button, a style and a push mode. Every member is public and static, so no
 * instance of the outer class is needed.
 */
package com.garnebex.djcoreview.trade.widget;

import android.view.View;

import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;

public class TradeKeyboardConstants {
	public final static int ON_EVENT_MESSAGE = 0x66;

    public final static String KEYBOARD_ANIMATION = "KEYBOARD_ANIMATION";
    public final static String BOTTOM_MASK_ANIMATION = "BOTTOM_MASK_ANIMATION";
    public final static String MOVE_UP_ANIMATION = "MOVE_UP_ANIMATION";
    public final static String TOP_MASK_ANIMATION = "TOP_MASK_ANIMATION";

    // keyboardController
    public final static String KEYBOARD_CONTROLLER_RECEIVER = "KeyboardControllerReceiver";
    public final static String KEYBOARD_CONTROLLER_FRAMELAYOUT = "KeyboardControllerFrameLayout";
    public final static String KEYBOARD_CONTROLLER_OPEN_KEYBOARD = "KeyboardControllerOpen";
    public final static String KEYBOARD_CONTROLLER_CLOSE_KEYBOARD = "KeyboardControllerClose";
    public final static String KEYBOARD_CONTROLLER_CLOSE_KEYBOARD_ANIMATION_END = "KeyboardControllerCloseKeyboardAnimationEnd";

    public enum PushType {
        PUSH_TYPE_DEFAULT,  // 移動被遮擋的高度
        PUSH_TYPE_HEIGHT_All,  // 整頁上推
        PUSH_TYPE_HEIGHT_CUT  // 按鍵盤高度切頁並上推
    }

    /**
     * Every KeyboardConfig constructor assigns mKeyboardType straight from its argument, so a
     * caller can still pass null instead of NONE.
     */
    public enum KeyboardType {
        NONE, KEYBOARD_NUMERIC, KEYBOARD_FIVE_PRICE
    }

    /**
     * A plain holder with public, mutable fields. The constructors differ only in how many fields
     * they set, and any field left out keeps the default declared below: a null style and
     * PUSH_TYPE_DEFAULT.
     */
    public static class KeyboardConfig {
        public KeyboardType mKeyboardType = null;
        public View mFivePriceButton = null; // For five-price table.
        public NumericEditText mEdit = null;
        public View mViewToMoveUp = null;
        /**
         * The declared initial values never survive construction, because every constructor,
         * including the copy constructor, assigns both symbol IDs.
         */
        public String mSymbolID1 = "";
        public String mSymbolID2 = "";

        public KeyboardStyle mKeyboardStyle = null;
        public PushType mPushType = PushType.PUSH_TYPE_DEFAULT;

        /**
         * The six-argument form leaves mKeyboardStyle null and mPushType at PUSH_TYPE_DEFAULT.
         */
        public KeyboardConfig(KeyboardType type, NumericEditText editText,
                View viewToMoveUp, String symbolId1, String symbolId2, View fivePriceButton) {
            mKeyboardType = type;
            mEdit = editText;
            mViewToMoveUp = viewToMoveUp;
            mSymbolID1 = symbolId1;
            mSymbolID2 = symbolId2;
            mFivePriceButton = fivePriceButton;
        }

        /**
         * Adds the style, while the push type stays at PUSH_TYPE_DEFAULT.
         */
        public KeyboardConfig(KeyboardType type, NumericEditText editText,
                              View viewToMoveUp, String symbolId1, String symbolId2,
                              View fivePriceButton, KeyboardStyle keyboardStyle) {
            mKeyboardType = type;
            mEdit = editText;
            mViewToMoveUp = viewToMoveUp;
            mSymbolID1 = symbolId1;
            mSymbolID2 = symbolId2;
            mFivePriceButton = fivePriceButton;
            mKeyboardStyle = keyboardStyle;
        }

        /**
         * The full form, which sets all eight fields.
         */
        public KeyboardConfig(KeyboardType type, NumericEditText editText,
                              View viewToMoveUp, String symbolId1, String symbolId2,
                              View fivePriceButton, KeyboardStyle keyboardStyle, PushType pushType) {
            mKeyboardType = type;
            mEdit = editText;
            mViewToMoveUp = viewToMoveUp;
            mSymbolID1 = symbolId1;
            mSymbolID2 = symbolId2;
            mFivePriceButton = fivePriceButton;
            mKeyboardStyle = keyboardStyle;
            mPushType = pushType;
        }

        /**
         * Copies each field by reference assignment, so the copy and the source share the same
         * edit text, views and style objects. Only reassigning a field on one side leaves the
         * other unchanged.
         */
        public KeyboardConfig(KeyboardConfig keyboardConfig) {
            mKeyboardType = keyboardConfig.mKeyboardType;
            mEdit = keyboardConfig.mEdit;
            mViewToMoveUp = keyboardConfig.mViewToMoveUp;
            mSymbolID1 = keyboardConfig.mSymbolID1;
            mSymbolID2 = keyboardConfig.mSymbolID2;
            mFivePriceButton = keyboardConfig.mFivePriceButton;
            mKeyboardStyle = keyboardConfig.mKeyboardStyle;
            mPushType = keyboardConfig.mPushType;
        }
    }
}

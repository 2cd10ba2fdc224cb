/*
 * Exercises NumericKeyboard against the NumericEditText it is linked to in setUp. pressKey feeds
 * keys into the field, and getValueString reads the text back. Each test starts with a fresh
 * keyboard and field, so cursor and selection never carry over. The tests cover insertion at the
 * cursor, replacing a selection, the one-point rule, delete and clear, disabled fields, and the
 * close key found by its place. They also check the show and hide events sent by
 * startEditing/attachKeyboard and stopEditing/detachKeyboard.
 */
package com.garnebex.djcoreview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order-entry keyboard: what each key does to the price or quantity field it types into, and
 * how the field tells its number picker that editing started and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class NumericKeyboardTest {

    private NumericKeyboard mKeyboard;
    private NumericEditText mEdit;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mKeyboard = new NumericKeyboard(context);
        mEdit = new NumericEditText(context);
        // This links the keyboard to mEdit, and every pressKey below writes into that field.
        mKeyboard.setNumericExitText(mEdit);
    }

    @Test
    public void keysTypeAtTheCursorAndReplaceASelection() {
        mEdit.setTextValue("15");
        // After setTextValue the cursor is at the end, so "15" followed by "0" gives "150".
        mKeyboard.pressKey("0");
        assertEquals("150", mEdit.getValueString());

        // With the cursor after the first character, "1|50" plus "2" gives "1250".
        mEdit.setSelection(1);
        mKeyboard.pressKey("2");
        assertEquals("1250", mEdit.getValueString());

        // The selection from 1 to 3 covers "25" in "1250", and the two-character key "00" replaces
        // it: "1" + "00" + "0" gives "1000".
        mEdit.setSelection(1, 3);
        mKeyboard.pressKey("00");
        assertEquals("1000", mEdit.getValueString());
    }

    @Test
    public void aPriceTakesOneDecimalPointOnly() {
        mEdit.setTextValue("12");
        mKeyboard.pressKey(NumericKeyboard.KEY_POINT);
        mKeyboard.pressKey("5");
        // "12.5" already has a point, so this second point is dropped.
        mKeyboard.pressKey(NumericKeyboard.KEY_POINT);
        assertEquals("12.5", mEdit.getValueString());

        // A selection holding the point may be replaced by a new one.
        mEdit.setSelection(2, 3);
        // The selection from 2 to 3 is the "." of "12.5", and replacing it with a new point gives
        // the same text.
        mKeyboard.pressKey(NumericKeyboard.KEY_POINT);
        assertEquals("12.5", mEdit.getValueString());
    }

    @Test
    public void deleteAndClear() {
        mEdit.setTextValue("123.4");
        // With no selection, delete removes the character before the cursor at the end: "123.4"
        // becomes "123.".
        mKeyboard.pressKey(NumericKeyboard.KEY_DELETE);
        assertEquals("123.", mEdit.getValueString());

        mEdit.setSelection(0, 2);
        // The selection from 0 to 2 is "12" of "123.", and delete removes the whole selection,
        // leaving "3.".
        mKeyboard.pressKey(NumericKeyboard.KEY_DELETE);
        assertEquals("3.", mEdit.getValueString());

        // Delete at the start leaves the text as it is.
        mEdit.setSelection(0);
        mKeyboard.pressKey(NumericKeyboard.KEY_DELETE);
        assertEquals("3.", mEdit.getValueString());

        // Clear empties the field wherever the cursor is.
        mKeyboard.pressKey(NumericKeyboard.KEY_CLEAR);
        assertEquals("", mEdit.getValueString());
    }

    @Test
    public void aDisabledFieldIgnoresTheKeys() {
        mEdit.setTextValue("7");
        mEdit.setEnabled(false);
        // A digit key and the clear key are both ignored while the field is disabled.
        mKeyboard.pressKey("8");
        mKeyboard.pressKey(NumericKeyboard.KEY_CLEAR);
        assertEquals("7", mEdit.getValueString());
    }

    @Test
    public void theCloseKeyClosesTheKeyboard() {
        final int[] closed = {0};
        mKeyboard.setOnNumericKeyboardClose(new NumericKeyboard.CloseListener() {
            @Override
            public void onClose() {
                closed[0]++;
            }
        });
        // The close key is found by position, as the last child of keyboard child 2, the third key
        // row. Moving it in the layout breaks this lookup.
        android.view.ViewGroup lastRow = (android.view.ViewGroup) mKeyboard.getChildAt(2);
        lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
        assertEquals(1, closed[0]);
    }

    @Test
    public void editingStartAndStopReachTheListenerOnce() {
        final StringBuilder events = new StringBuilder();
        mEdit.setOnKeyboardEventListener(new NumericEditText.KeyboardEventListener() {
            @Override
            public void onKeyboardShow() {
                events.append("show;");
            }

            @Override
            public void onKeyboardHide() {
                events.append("hide;");
            }
        });
        // The string shows one show event for the start/attach pair, then one hide event for the
        // stop/detach pair, in that order.
        mEdit.startEditing();
        mEdit.attachKeyboard();
        assertTrue(mEdit.isEditing());
        mEdit.stopEditing();
        mEdit.detachKeyboard();
        assertFalse(mEdit.isEditing());
        assertEquals("show;hide;", events.toString());
    }
}

/*
 * Drives XNumberPicker through its public controls: the step buttons, setCurrentValue, its
 * NumericEditText, touch events and long clicks. setUp builds a fresh picker and counts its
 * increase and decrease callbacks in mSteps. A new picker starts inactive until
 * setActiveModeAndReset(true, ...) is called. Value writes reach the field only after a delay on
 * the main looper, so settle() advances the looper before the field is read back.
 */
package com.garnebex.djcoreview.widget.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoreview.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The price and quantity picker of the order forms: its step buttons, how a value reaches the
 * field, and what an inactive picker shows and does.
 */
@RunWith(RobolectricTestRunner.class)
public class XNumberPickerTest {

    private XNumberPicker mPicker;
    /**
     * Index 0 counts increase callbacks and index 1 counts decrease callbacks.
     */
    private final int[] mSteps = new int[2];

    @Before
    public void setUp() {
        // The app sets this at start-up; the theme reads fonts and texts through it.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        mPicker = new XNumberPicker(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        mPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                mSteps[0]++;
            }
        });
        mPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                mSteps[1]++;
            }
        });
    }

    private void settle() {
        // Advances Robolectric's main looper by exactly the picker's update delay, so a posted
        // value update runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(XNumberPicker.DELAY_VAULE_UPDATE_TIMMER));
    }

    @Test
    public void theStepButtonsAndTheirGroupsAskTheListenerForOneStepEach() {
        mPicker.setActiveModeAndReset(true, false);
        mPicker.findViewById(R.id.id_xnumberpicker_button_increase).performClick();
        // The group button also counts as one increase step, so two increase clicks and one
        // decrease give 2 and 1.
        mPicker.findViewById(R.id.id_xnumberpicker_button_increase_group).performClick();
        mPicker.findViewById(R.id.id_xnumberpicker_button_decrease).performClick();
        assertEquals(2, mSteps[0]);
        assertEquals(1, mSteps[1]);
    }

    @Test
    public void anActivePickerShowsItsValueAndDeactivatingClearsIt() {
        mPicker.setActiveModeAndReset(true, false);
        mPicker.setCurrentValue("25.5");
        // Right after setCurrentValue the field is still empty, and the value appears only after
        // settle().
        assertEquals("", mPicker.getCurrentValue());
        settle();
        assertEquals("25.5", mPicker.getCurrentValue());

        // Deactivating clears the field at once and disables the increase button.
        mPicker.setActiveModeAndReset(false, false);
        assertEquals("", mPicker.getCurrentValue());
        assertFalse(mPicker.findViewById(R.id.id_xnumberpicker_button_increase).isEnabled());

        // An inactive picker keeps the field empty, unless it is told to show values when disabled.
        mPicker.setCurrentValue("30");
        settle();
        assertEquals("", mPicker.getCurrentValue());
        mPicker.setEnableValueWithDisableState(true);
        // Once values may show while disabled, the same write shows "30" after settle().
        mPicker.setCurrentValue("30");
        settle();
        assertEquals("30", mPicker.getCurrentValue());
    }

    @Test
    public void valueChangesAreReportedOnlyWhenTheTextChanges() {
        final int[] changes = {0};
        mPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                changes[0]++;
            }
        });
        mPicker.setActiveModeAndReset(true, false);
        // The second "5" does not change the text, so "5", "5", "6" give two reports.
        mPicker.getNumericEditText().setTextValue("5");
        mPicker.getNumericEditText().setTextValue("5");
        mPicker.getNumericEditText().setTextValue("6");
        assertEquals(2, changes[0]);
    }

    @Test
    public void aTapOnAnInactivePickerGoesToTheEventCallbackOnly() {
        final int[] events = {0};
        mPicker.setOnEventCallbackListener(new XNumberPicker.OnEventCallbackListener() {
            @Override
            public void onEvent() {
                events[0]++;
            }
        });
        // The inactive picker consumes an ACTION_UP at (1,1), returning true, and calls onEvent
        // once.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        assertTrue(mPicker.dispatchTouchEvent(up));
        assertEquals(1, events[0]);

        mPicker.setActiveModeAndReset(true, false);
        // Once the picker is active, the same event no longer reaches onEvent, so the count stays
        // at 1.
        mPicker.dispatchTouchEvent(up);
        assertEquals(1, events[0]);
    }

    @Test
    public void aLiftEndsTheRepeatEvenWhenAStepSwitchedThePickerInactive() {
        final int[] steps = {0};
        // This replaces the setUp increase listener with one that counts a step and then
        // deactivates the picker.
        mPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                steps[0]++;
                mPicker.setActiveModeAndReset(false, false);
            }
        });
        mPicker.setActiveModeAndReset(true, false);
        // The long click starts the repeat, and idle runs the first step, which makes the picker
        // inactive.
        mPicker.findViewById(R.id.id_xnumberpicker_button_increase).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, steps[0]);

        // The lift goes to a picker that is now inactive. A further second of looper time must
        // bring no more steps, showing that the repeat still ended.
        mPicker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, steps[0]);
    }
}

/*
 * Frame-layout container for the symbol alert modes. After init it gives the mode at index 0, when
 * that is a DaqSymbolAlertMode, a callback that switches the active mode by index, so that mode
 * can open another one. A reset-to-default event returns to index 0 before the base class sees the
 * event. The tab bar is shown or hidden together with the mode views.
 */
package com.garnebex.djcoreapp.mode.symbol.alert;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;

import java.util.List;

public class DaqSymbolAlertModeContainer extends DJFrameLayoutModeContainer {

    /**
     * Switches the active mode to the given index. This is how the alert list reaches the monitor
     * mode at index 1.
     */
    private ModeSelectedCallback mAlertModeContainerCallback = new ModeSelectedCallback() {
        @Override
        public void onModeSelected(int index) {
            setActiveModeByIndex(index);
        }
    };

    public DaqSymbolAlertModeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqSymbolAlertModeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ModeHost modeHost) {
        super.init(modeHost);

        // Only the mode at index 0 is wired up, and only when it has the expected type; any other
        // mode gets no callback.
        DalnoRo mode = mModeContainer.getModeByIndex(0);
        if (mode instanceof DaqSymbolAlertMode) {
            ((DaqSymbolAlertMode) mode).setAlertModeContainerCallback(mAlertModeContainerCallback);
        }
    }

    @Override
    public Object action(ModeEvent actionEvent, Object sender, List<?> optsLst, Object argu) {
        switch (actionEvent) {
            case ResetUIToDefault:
                // Resets to the first mode, then falls through to the base class handling, which
                // runs for every event.
                setActiveModeByIndex(0);
                break;
        }
        return super.action(actionEvent, sender, optsLst, argu);
    }

    @Override
    public void setModeViewVisible(boolean visiable) {
        super.setModeViewVisible(visiable);
        // INVISIBLE keeps the tab bar's layout space while it is hidden, unlike GONE.
        mModeTabBar.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }

    //===================================== modeSelectedCallback ===================================
    public interface ModeSelectedCallback {
        void onModeSelected(int modeIndex);
    }
}

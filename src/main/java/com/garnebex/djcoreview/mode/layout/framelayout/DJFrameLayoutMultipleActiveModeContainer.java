/*
 * Uses a ParallelModeContainer instead of the default single-active container, with single-visible
 * mode switched off. XML attributes, tab bar wiring and child registration are all inherited
 * unchanged from DJFrameLayoutModeContainer.
 */
package com.garnebex.djcoreview.mode.layout.framelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garnebex.djcoreview.mode.container.ModeContainer;
import com.garnebex.djcoreview.mode.container.ParallelModeContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJFrameLayoutMultipleActiveModeContainer extends DJFrameLayoutModeContainer {

    private final static Logger logger = LoggerFactory.getLogger(DJFrameLayoutMultipleActiveModeContainer.class);

    public DJFrameLayoutMultipleActiveModeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJFrameLayoutMultipleActiveModeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ModeContainer createModeContainer(ViewGroup parent) {
        ModeContainer mode = new ParallelModeContainer(parent);
        mode.setSingleVisibleMode(false);
        return mode;
    }
}

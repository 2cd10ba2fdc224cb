/*
 * Frame-layout mode container for the symbol sub page that adds nothing of its own: both
 * constructors and init pass straight through to the base class, the two-argument constructor
 * using defStyle 0.
 */
package com.garnebex.djcoreapp.controller.symbol.subpage;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;

/**
 * <pre>
 * 商品次頁面的模式容器
 * </pre>
 */
public class DaqSymbolSubPageContainer extends DJFrameLayoutModeContainer {

    public DaqSymbolSubPageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolSubPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(ModeHost modeHost) {
        super.init(modeHost);
    }

}

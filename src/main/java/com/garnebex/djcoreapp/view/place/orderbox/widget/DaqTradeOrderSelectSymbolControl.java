/*
 * A TradeOrderSelectSymbolControlV2 variant that changes two things. The auto-suggestion drop-down
 * is built full width, without animation and aligned to the edit text. The search button
 * background becomes a solid color with rounded left corners.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

public class DaqTradeOrderSelectSymbolControl extends TradeOrderSelectSymbolControlV2 {

    public DaqTradeOrderSelectSymbolControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DropDownSettings createAutoSuggestionParam() {
        DropDownSettings param = new DropDownSettings();
        param.setEventListener(mSelectSymbolEditControl.getAutoSuggestionEditTextControllerEventListener());
        param.setListAlignView(mSelectSymbolEditControl.getEditText());
        // A custom mask align view takes precedence, and the edit control is the fallback.
        param.setMaskAlignView(mCustomMaskAlignView != null ? mCustomMaskAlignView : mSelectSymbolEditControl);
        param.setDropDownListView(mDropDownSuggestionList);
        param.setTopMaskExtraMargin(mTopMaskExtraMargin);
        param.setDropDownListWidthMatchParent(true);
        param.setAnimationEnabled(false);
        return param;
    }

    @Override
    public void setSearchButtonBackgroundColor(int color) {
        // Does nothing until the edit control exists.
        if (mSelectSymbolEditControl != null) {
            // The pixel size is used as a float radius; for example, a dimension of 8 px gives 8.0
            // on each rounded corner.
            float dockRadius = getContext().getResources().getDimensionPixelSize(AppResIds.DimenIds.dimen_auto_suggestion_control_text_view_dock_radius);
            // Round only the left corners (top-left and bottom-left).
            float[] radiusArray = new float[] {dockRadius, dockRadius, 0.0f, 0.0f, 0.0f, 0.0f, dockRadius, dockRadius};
            // Two equal gradient colors give a solid fill, so the BOTTOM_TOP orientation makes no
            // visible difference.
            GradientDrawable defaultBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {color, color});
            defaultBg.setShape(GradientDrawable.RECTANGLE);
            defaultBg.setCornerRadii(radiusArray);
            mSelectSymbolEditControl.setSearchButtonBackground(defaultBg);
        }
    }
}

/*
 * Compound view that inflates a layout holding one text view and shows in it whatever
 * setDescription is given, replacing any earlier text. The layout is inflated in the
 * three-argument constructor, which the other two constructors delegate to, so the text view is
 * ready as soon as construction finishes.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcoreapp.R;

public class FlashPlaceSymboInfoView extends LinearLayout {

    private TextView mDescTv;

    public FlashPlaceSymboInfoView(Context context) {
        this(context, null);
    }

    public FlashPlaceSymboInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashPlaceSymboInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flash_place_symbol_info_view, this);

        mDescTv = findViewById(R.id.id_flash_place_symbol_info_desc);
    }

    public void setDescription(String description) {
        mDescTv.setText(description);
    }
}

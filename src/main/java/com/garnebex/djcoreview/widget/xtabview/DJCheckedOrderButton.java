/*
 * Checkable compound view that inflates an image and a text child and styles them from XML
 * attributes: image, text colour, text, font index, text size and shadow. The theme supplies the
 * label text and the font. setChecked() pushes the checked flag into both children, refreshes
 * drawable states so selectors can show the checked look, and then notifies up to two listeners. A
 * click toggles the state through performClick(), and enabling or disabling is passed on to the
 * text child.
 */
package com.garnebex.djcoreview.widget.xtabview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.chekablebutton.CheckableWidget;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedChangeListener;
import com.garnebex.djcoreview.widget.chekablebutton.CheckedTextView;
import com.garnebex.djcoreview.widget.chekablebutton.DJCheckImageView;

public class DJCheckedOrderButton extends RelativeLayout implements CheckableWidget {

    /**
     * Font index used when the layout gives no fontIndex attribute.
     */
    private static final int DEFAULT_FONT_INDEX = 0;
    private static final int RES_ID_DEFAULT_ESTWIDTH_TEXT = ResourceIds.StringResources.estWidthText_Text_4;
    protected DJCheckImageView mImageView;
    protected CheckedTextView mTextView;
    protected boolean mChecked = false;
    protected CheckedChangeListener mCheckChangeListener;
    protected CheckedChangeListener mOnCheckedChangeWidgetListener;
    protected ColorStateList mEnableTextColor;
    protected TextStyle mFont;
    /**
     * Text taken from the theme at inflation and replaceable through the setter; this class only
     * stores it and hands it back.
     */
    protected String mEstWidthText;
    /**
     * Pixel size from the text_size attribute, or 0 when the attribute is absent, in which case
     * the font's own size is used.
     */
    protected int mTextSize;

    public DJCheckedOrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor inflation is skipped, so both child fields stay null.
        if (isInEditMode()) {
            return;
        }

        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the children directly under it, so
        // findViewById below can locate them.
        inflater.inflate(ResourceIds.LayoutIds.layout_widget_xtabview_indicator_view, this);

        mImageView = (DJCheckImageView) findViewById(ResourceIds.IdRes.id_xtabview_indicator_image);
        mTextView = (CheckedTextView) findViewById(ResourceIds.IdRes.id_xtabview_indicator_text);

        // The image child must not take clicks, so touches reach this view and go through
        // performClick().
        mImageView.setPressedShineEnable(false);
        mImageView.setClickColorChange(false);
        mImageView.setClickable(false);
        setClickable(true);

        // With no attributes nothing is styled, and mFont and mEstWidthText stay null.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.Checkable, 0, 0);

            int imgResId = a.getResourceId(ResourceIds.Styleable.Checkable_image_src, -1);
            // A missing attribute yields the default -1, which hides the image, so the text is
            // centred further down.
            if (imgResId > 0) {
                mImageView.setImageResource(imgResId);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            ColorStateList tc = a.getColorStateList(ResourceIds.Styleable.Checkable_text_color);
            if (tc != null) {
                mTextView.setTextColor(tc);
                mEnableTextColor = tc;
            }

            int textId = a.getResourceId(ResourceIds.Styleable.Checkable_text_string, 0);
            if (textId > 0) {
                mTextView.setText(ThemeManager.getInstance().getUIText(textId));
            }

            // RelativeLayout treats -1 as true, so the text is centred in this view when there is
            // no image.
            if (mImageView.getVisibility() != VISIBLE) {
                LayoutParams lp = (LayoutParams) mTextView.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            }

            TextStyle font = ThemeManager.getInstance().getFont(a.getInteger(ResourceIds.Styleable.Checkable_fontIndex, DEFAULT_FONT_INDEX));

            // The font's own unit and size apply first, and an explicit text_size below overrides
            // them.
            mTextView.setTextSize(font.unit, font.size);

            mFont = font;
            mEstWidthText = ThemeManager.getInstance().getUIText(RES_ID_DEFAULT_ESTWIDTH_TEXT);

            mTextSize = a.getDimensionPixelSize(ResourceIds.Styleable.Checkable_text_size, 0);
            // An explicit size, for example 24 px, replaces the text size and is also written into
            // the size and sizeInPx fields of the returned TextStyle object.
            if (mTextSize != 0) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                mFont.size = mTextSize;
                mFont.sizeInPx = mTextSize;
            }

            float shadowRadius = a.getFloat(ResourceIds.Styleable.Checkable_shadowRadius, 0);
            // Only a positive radius turns the shadow on; 0 or a negative value turns it off.
            boolean hasShadow = (shadowRadius > 0);
            mTextView.setShadowEnabled(hasShadow);

            a.recycle();
        }
    }

    /**
     * Extra drawable state merged in while the view is checked.
     */
    private static final int[] CheckedStateSet = {
            android.R.attr.state_checked
    };
    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so listeners fire only on a real change.
        if (mChecked != checked) {
            mChecked = checked;
            mImageView.setChecked(checked);
            mTextView.setChecked(checked);

            // This view and each child rebuild their drawable state so their selectors pick up
            // state_checked.
            refreshDrawableState();
            mImageView.refreshDrawableState();
            mTextView.refreshDrawableState();
            // Both listeners receive the same event, first the one from setOnCheckChangeListener
            // and then the one from setOnCheckedChangeWidgetListener.
            if (mCheckChangeListener != null) {
                this.mCheckChangeListener.onCheckedChanged(this, mChecked);
            }
            if(mOnCheckedChangeWidgetListener != null){
                this.mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckChangeListener(CheckedChangeListener listener) {
        mCheckChangeListener = listener;
    }

    @Override
    public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
        mOnCheckedChangeWidgetListener = listener;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The state is toggled before the click listeners run, so they read the new checked value.
        toggle();
        return super.performClick();
    }

    public void setTimeText(String text){
        mTextView.setText(text);
    }

    public TextView getTimeText(){
        return mTextView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The text child gets the enabled flag too, so its colour state list can show the disabled
        // colour.
        mTextView.setEnabled(enabled);
    }

    public TextStyle getFont() {
        return mFont;
    }

    public void setEstWidthText(String estWidthText) {
        mEstWidthText = estWidthText;
    }

    public String getEstWidthText(){
        return mEstWidthText;
    }

    public int getTextSize() {
        return mTextSize;
    }
}

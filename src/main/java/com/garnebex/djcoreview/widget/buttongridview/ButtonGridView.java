/*
 * Puts a list of titles into a grid of buttons that sizes its height to its content, keeps one
 * button highlighted, and reports taps to an OnButtonClickListener. A datasource setter builds a
 * ButtonAdapter, whose getView inflates or reuses an XButton and applies the font, height,
 * highlight and built-in background to it. onClick and setSelection both feed the tapped or chosen
 * position back into the adapter, which redraws the grid so the highlight moves. Font, colour,
 * height, highlight and circular-scroll settings are fields read on each getView, so they take
 * effect when the grid next redraws.
 */
package com.garnebex.djcoreview.widget.buttongridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.gridview.WrapContentHeightGridView;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;
import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.List;

public class ButtonGridView extends WrapContentHeightGridView implements View.OnClickListener {
    private static final int DEFAULT_PADDING = 5;

    private static final float DEFAULT_LINE_NUM = 1;

    private static final int DEFAULT_XBUTTON_RES_ID = LayoutIds.layout_widget_buttongridview_xbutton;

    /**
     * One theme singleton shared by every instance; it supplies fonts by index and colour pairs by
     * colour key.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    private OnButtonClickListener mListener;
    private ButtonAdapter mAdapter;
    private final int HVSpacing = 2;
    private int defaultPadding;
    private final int BUTTON_HEIGHT_DP = 40;
    protected int mColorKey;
    protected ColorPair mColorPair;
    protected TextStyle mFont;

    protected boolean mEnableHighlightText = true;

    protected boolean mIsCircularScroll = true;

    /**
     * -1 means unset; any other value, zero included, overrides the height from the layout
     * resource and the 40 dp default in getView.
     */
    private int mCustomButtonHeight = -1;

    public ButtonGridView(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ButtonGridView);
        // The font is only looked up when the attribute is present, so mFont stays null otherwise
        // and getView chooses a font later.
        if (typedArray.hasValue(Styleable.ButtonGridView_fontIndex)) {
            mFont = mUITheme.getFont(typedArray.getInteger(Styleable.ButtonGridView_fontIndex, 0));
        }

        mColorKey = typedArray.getResourceId(Styleable.ButtonGridView_colorKey, ColorIds.color_GEN_Default);
        mColorPair = mUITheme.getUiColor(mColorKey);

        typedArray.recycle();

        setClipToPadding(false);
        setPadding(0, 0, 0, 0);
    }


    public ButtonGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each call builds a new adapter, so the highlight resets to none (-1) and the default layout
     * gets the built-in background from applyButtonStyle.
     */
    public void setDatasource(List<String> mainTitleList) {
        mAdapter = new ButtonAdapter(getContext(), DEFAULT_XBUTTON_RES_ID, mainTitleList);
        super.setAdapter(mAdapter);
    }

    /**
     * With a layout other than the default, getView never calls applyButtonStyle, so the buttons
     * keep the background their layout defines.
     */
    public void setDatasourceWithResId(int resId, List<String> mainTitleList) {
        mAdapter = new ButtonAdapter(getContext(), resId, mainTitleList);
        super.setAdapter(mAdapter);
    }

    public void setBottonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public void setCustomButtonHeight(int height) {
        mCustomButtonHeight = height;
    }

    public void setUIFont(TextStyle font) {
        mFont = font;
    }

    /**
     * When no font has been set or found yet, falls back to theme font 0 and caches it, so later
     * calls and getView use that same font.
     */
    public TextStyle getUIFont() {
        if (mFont == null) {
            mFont = mUITheme.getFont(0);
        }

        return mFont;
    }

    public void setColorByColorKey(int colorKey) {
        setColor(mUITheme.getUiColor(colorKey));
    }

    public void setColor(ColorPair colors) {
        mColorPair = colors;
    }

    /**
     * Besides scrolling, this moves the button highlight; before any datasource is set there is no
     * adapter and only the scroll happens.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mAdapter != null) {
            mAdapter.setFocusPosition(position);
        }
    }

    public void setEnableHighlightText(boolean enable) {
        mEnableHighlightText = enable;
    }

    public void setCircularScroll(boolean isCircular) {
        mIsCircularScroll = isCircular;
    }

    @Override
    public void onClick(View view) {
        // When the grid is disabled, taps neither move the highlight nor reach the listener.
        if (!isEnabled())
            return;

        // The tag was set by getView for the position this recycled button currently shows, so it
        // is never stale.
        final int pos = (Integer) view.getTag(IdRes.id_widget_buttongridview_position);
        if (mAdapter != null) {
            mAdapter.setFocusPosition(pos);
        }

        if (mListener != null) {
            int position = pos;

            // In circular mode the listener gets a 1-based index, otherwise a 0-based one: tapping
            // the third button reports 3 in circular mode and 2 otherwise.
            if (mIsCircularScroll) {
                position += 1;
                mListener.onButtonClick(position);
            } else {
                mListener.onButtonClick(position);
            }
        }
    }


    /**
     * Supplies one XButton per title and remembers which position is highlighted; any change to
     * that position triggers a full redraw.
     */
    class ButtonAdapter extends BaseAdapter {
        protected Context mContext;

        protected int mXButtonResourceId;

        protected List<String> mList;

        private LayoutInflater mInflater;

        private GradientDrawable selectedGradient;

        /**
         * -1 matches no position, so no button is highlighted until a tap or setSelection.
         */
        private int mFocusPosition = -1;

        @SuppressWarnings("deprecation")
        public ButtonAdapter(Context c, int xButtonResourceId, List<String> list) {
            mContext = c;
            mXButtonResourceId = xButtonResourceId;

            mList = list;

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Vertical three-colour gradient with 5 px corners, used as the background of the
            // highlighted button.
            selectedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF202020, 0xFF0C0C0C, 0xFF1A1A1A});
            selectedGradient.setCornerRadius(5);
        }

        /**
         * Every item follows the grid's own enabled state, so disabling the grid disables all
         * buttons together.
         */
        @Override
        public boolean isEnabled(int position) {
            return ButtonGridView.this.isEnabled();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            XButton btn;
            ButtonHolder holder;

            // New buttons get a holder that captures their inflated background before any styling
            // changes it; reused buttons fetch that holder back from their tag.
            if (null == view) {
                btn = (XButton) mInflater.inflate(mXButtonResourceId, null);
                btn.setText("");
                btn.setOnClickListener(ButtonGridView.this);

                holder = new ButtonHolder(btn);
                btn.setTag(IdRes.id_widget_buttongridview_wrapper, holder);
            } else {
                btn = (XButton) view;
                holder = (ButtonHolder) view.getTag(IdRes.id_widget_buttongridview_wrapper);
            }

            btn.setEnabled(isEnabled(position));

            btn.setTag(IdRes.id_widget_buttongridview_position, Integer.valueOf(position));


            // Font choice: an explicit or cached mFont wins; otherwise a font size from the
            // button's layout builds a TextStyle that is cached in mFont, so every later button
            // reuses it; otherwise theme font 0.
            if (mFont != null) {
                btn.setUIFont(mFont);
            } else if (btn.getResourceFontSize() > 0) {
                mFont = new TextStyle(0, "normal", 0, btn.getResourceFontSize());
                btn.setUIFont(mFont);
            } else {
                btn.setUIFont(0);
            }

            // Buttons that are not highlighted get back the background they had when inflated, so
            // a recycled button does not keep an earlier highlight; setEnabled above has already
            // reset its text colour.
            if (position == mFocusPosition && mEnableHighlightText) {
                ViewUtils.setBackground(btn, selectedGradient);
                btn.setTextColorKey(ColorIds.color_GEN_DefaultTextHightLightFG);
            } else {
                holder.restoreLook();
            }

            holder.setText(mList.get(position));

            // Height choice: the custom height, then the height from the button's layout, then 40
            // dp converted to pixels, for example 80 px at a display density of 2.0.
            if (mCustomButtonHeight != -1) {
                btn.setCustomizedSizeUpdated(true);
                btn.setHeight(mCustomButtonHeight);
            } else if (btn.getResourceHeight() > 0) {
                btn.setCustomizedSizeUpdated(true);
                btn.setHeight(btn.getResourceHeight());
            } else {
                btn.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT_DP, getContext().getResources().getDisplayMetrics()));
            }

            // Custom layouts keep their own background; only the default layout gets the built-in
            // style, except on the highlighted button.
            if (mXButtonResourceId == DEFAULT_XBUTTON_RES_ID && (position != mFocusPosition || !mEnableHighlightText)) {
                applyButtonStyle(btn);
            }

            return btn;
        }

        /**
         * Builds a fresh background for each call: three rectangle layers plus a pressed-state
         * drawable, combined in a StateListDrawable.
         */
        private void applyButtonStyle(XButton button) {

            ShapeDrawable.ShaderFactory normalFactory1 = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, 0, height, new int[] {Color.parseColor("#ff686868"), Color.parseColor("#ff686868")}, new float[] {0, 1},
                            android.graphics.Shader.TileMode.REPEAT);
                }
            };

            PaintDrawable paintDrawable1 = new PaintDrawable();
            paintDrawable1.setShape(new RectShape());
            paintDrawable1.setShaderFactory(normalFactory1);


            ShapeDrawable.ShaderFactory normalFactory2 = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, 0, height, new int[] {Color.parseColor("#ff161616"), Color.parseColor("#ff161616")}, new float[] {0, 1},
                            android.graphics.Shader.TileMode.REPEAT);
                }
            };

            PaintDrawable paintDrawable2 = new PaintDrawable();
            paintDrawable2.setShape(new RectShape());
            paintDrawable2.setShaderFactory(normalFactory2);


            ShapeDrawable.ShaderFactory normalFactory3 = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, 0, height, new int[] {Color.parseColor("#FF454546"), Color.parseColor("#FF3E3E3E"), Color.parseColor("#FF4F4F4F"), Color.parseColor("#FF000000")},
                            new float[] {0, (float) 0.04, (float) 0.96, 1}, android.graphics.Shader.TileMode.REPEAT);
                }
            };

            PaintDrawable paintDrawable3 = new PaintDrawable();
            paintDrawable3.setShape(new RectShape());
            paintDrawable3.setShaderFactory(normalFactory3);

            // Layer 0 is inset 2 px on the right and bottom and layer 1 is inset 2 px on the left
            // and top, drawn over it; so only a 2 px top and left strip of layer 0 shows and a 2
            // px bottom and right strip of layer 1, framing layer 2, which is inset 2 px on all
            // sides.
            Drawable[] arrayDrawable = {paintDrawable1, paintDrawable2, paintDrawable3};
            LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
            layerDrawable.setLayerInset(0, 0, 0, 2, 2);
            layerDrawable.setLayerInset(1, 2, 2, 0, 0);
            layerDrawable.setLayerInset(2, 2, 2, 2, 2);

            Drawable dr = getContext().getResources().getDrawable(DrawableRes.xbutton_bg_pressed);
            // A StateListDrawable uses the first state set that matches, so the pressed entry must
            // come before the empty set, which matches every state.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[] {android.R.attr.state_pressed}, dr);
            sld.addState(new int[] {}, layerDrawable);
            ViewUtils.setBackground(button, sld);
            button.setPressedDrawable(button.getBackground(), true, false);
        }

        /**
         * notifyDataSetChanged makes getView run again for the visible buttons, so the old
         * highlight is cleared and the new one drawn.
         */
        public void setFocusPosition(int position) {
            mFocusPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Every item reports the same id, -1, so items are told apart only by position.
         */
        @Override
        public long getItemId(int pos) {
            return -1;
        }
    }

    /**
     * Holds the background a button had when it was inflated, so restoreLook can undo the
     * highlight on a reused button.
     */
    class ButtonHolder {
        private XButton mButton;
        private final Drawable mBackground;

        ButtonHolder(XButton btn) {
            mButton = btn;
            mBackground = btn.getBackground();
        }

        private void restoreLook() {
            ViewUtils.setBackground(mButton, mBackground);
        }

        public void setText(String text) {
            mButton.setText(text);
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(int buttonIndex);
    }
}

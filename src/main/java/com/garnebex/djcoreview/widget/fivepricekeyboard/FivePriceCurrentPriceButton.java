/*
 * A current-price cell built like FivePriceButton, but its value view gets a PriceField that also
 * carries a settle state, and its layout adds a plain text view this class finds but never writes.
 * update hides the sign for d 4 or 5 and picks one of three state-list backgrounds, while a touch
 * flag set in onTouchEvent makes onDraw paint a press highlight. update never changes the enabled
 * state, and onFinishInflate must run first because it finds the child views and loads the
 * drawables.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.UpDownSignField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FivePriceCurrentPriceButton extends RelativeLayout {

    /**
     * Shared by every instance and fetched once, when the class loads.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected TextView        mPriceTextView;
    protected FieldTextView   mUpDownSignView = null;
    protected FieldTextView   mPriceFieldTextView = null;
    protected UpDownSignField mUpDownSignField = new UpDownSignField();
    protected PriceField mPriceField = new PriceField();

    protected StateListDrawable mDefaultBG = null;
    protected StateListDrawable mDefaultLimitUpBG = null;
    protected StateListDrawable mDefaultLimitDownBG = null;
    protected Drawable        mEmptyDrawable = null;
    protected Context         mContext = null;
    /**
     * Written by onTouchEvent and read by onDraw.
     */
    protected boolean         mTouchDown = false;
    protected PaintDrawable   mPaintDrawable = null;

    public FivePriceCurrentPriceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FivePriceCurrentPriceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // if context is null, return
        // 這邊 context 是來自虛函數父類別 View 的封裝
        if (getContext() == null) {
            return;
        }

        // inflate 關鍵動作
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true as attachToRoot adds the inflated children directly to this layout.
        inflate.inflate(ResourceIds.LayoutIds.layout_fiveprice_current_price_button, this, true);

        // The casts need these resources to be state-list drawables, otherwise ClassCastException
        // is thrown here.
        mDefaultBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_background);
        mDefaultLimitUpBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_up_limit_background);
        mDefaultLimitDownBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_down_limit_background);
        mEmptyDrawable = new ColorDrawable(Color.TRANSPARENT);

        //
        // 以下找到每個控制項的必要對應及初始化
        //
        // fivePriceButon UI ,組成
        mPriceTextView = (TextView)findViewById(ResourceIds.IdRes.id_button_price_view);
        mUpDownSignView = (FieldTextView)findViewById(ResourceIds.IdRes.id_up_down_sign_view);  // up or down
        mPriceFieldTextView = (FieldTextView)findViewById(ResourceIds.IdRes.id_ba_color_text_view); // value

        mPriceFieldTextView.setFillBackgroundEnable(true);
        mPriceFieldTextView.setSkipDrawBackground(true);  // 這是打開的，不然看不到顏色

        // Created once and re-bounded on each draw.
        mPaintDrawable = PressHighlight.createHighlightDrawable();

        // Being clickable makes super.onTouchEvent consume ACTION_DOWN, so UP or CANCEL arrives
        // later and clears the flag.
        setClickable(true);
    }

    //
    // 依傳進來的值與 D 值更新顯示值
    //
    public void update(String value, int d,SettleState settleState) {

        // The same d colours both the sign field and the price field.
        mUpDownSignField.color = d;
        mPriceField.color = d;
        mPriceField.value = value;
        // Carried to the value view along with the value on each update.
        mPriceField.settleState = settleState;


        StateListDrawable defaultBG = mDefaultBG;
        if (value.isEmpty() || value.equals("-")) {
        } else {
        }

        // d 4 and 5 hide the sign (space kept) and pick the limit backgrounds; any other d shows
        // it on the default background.
        if (d == 4 /* limit up */){
            mUpDownSignView.setVisibility(View.INVISIBLE);
            defaultBG = mDefaultLimitUpBG;
        }
        else if (d == 5 /* limit down */){
            mUpDownSignView.setVisibility(View.INVISIBLE);
            defaultBG = mDefaultLimitDownBG;
        }
        else{
            mUpDownSignView.setVisibility(View.VISIBLE);
        }

        // Replaced on every call, so an earlier limit background doesn't linger.
        ViewUtils.setBackground(FivePriceCurrentPriceButton.this,defaultBG);

        mUpDownSignView.setField(mUpDownSignField);
        mPriceFieldTextView.setField(mPriceField);
    }

    public String getValue() {
        // Reads the field object directly rather than through the view.
        return mPriceField.value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets the flag, UP or CANCEL clears it, each with a redraw; MOVE keeps the current
        // state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                mTouchDown = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                mTouchDown = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE :
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before even the base drawing in the layout editor.
        if (isInEditMode()) {
            return;
        }
        super.onDraw(canvas);

        // 根據狀態下色塊
        if (mTouchDown && mPaintDrawable != null) {

            int  paddingTop = 0;
            int  paddingBottom = 0;
            int  paddingLeft = 0;
            int  paddingRight = 0;
            // All paddings are 0, so a 200 by 80 canvas gives bounds (0, 0, 200, 80).
            int  widthSize = canvas.getWidth() - paddingRight;
            int  heightSize = canvas.getHeight() - paddingBottom;

            mPaintDrawable.setBounds(paddingLeft, paddingTop, widthSize, heightSize);
            mPaintDrawable.draw(canvas);
        }
    }
}

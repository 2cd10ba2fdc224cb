/*
 * A clickable price cell that inflates a child layout holding a sign view and a coloured value
 * view, then shows a value, a colour code d and a state through two reusable field objects. update
 * hides the sign and picks one of three state-list backgrounds from d, and setEmpty swaps in a
 * transparent background and disables the cell. onTouchEvent keeps a touch flag that dispatchDraw
 * reads to paint a press highlight over the children. onFinishInflate must run before update,
 * getValue or drawing of the highlight, because it finds the child views and loads every drawable.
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

import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.UpDownSignField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FivePriceButton extends RelativeLayout
{
    /**
     * Shared by every instance and fetched once, when the class loads.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected FieldTextView   mUpDownSignView = null;
    protected FieldTextView   mBATextColorView = null;
    /**
     * Only stored and returned by the accessors below; nothing else in this class reads it.
     */
    protected String          mBidAskFieldID;
    /**
     * The same two field objects are changed and handed to the views again on every update call.
     */
    protected UpDownSignField mUpDownSignField = new UpDownSignField();
    protected BAColorTextField mBAColorTextField = new BAColorTextField();
    protected StateListDrawable mDefaultBG = null;
    protected StateListDrawable mDefaultLimitUpBG = null;
    protected StateListDrawable mDefaultLimitDownBG = null;
    protected Drawable        mEmptyDrawable = null;
    protected Context         mContext = null;
    /**
     * Written by onTouchEvent and read by dispatchDraw to decide whether the highlight is painted.
     */
    protected boolean         mTouchDown = false;
    protected PaintDrawable   mPaintDrawable = null;

    public FivePriceButton(Context context, AttributeSet attrs)
    {
        // Delegates with defStyle 0.
        this(context, attrs, 0);
    }

    public FivePriceButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        // All child lookup and drawable loading happen here, so the view fields stay null until
        // inflation has finished.
        super.onFinishInflate();

        // if context is null, return
        // 這邊 context 是來自虛函數父類別 View 的封裝
        if (getContext() == null)
        {
            return;
        }

        // inflate 關鍵動作
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true as attachToRoot adds the inflated children directly to this layout.
        inflate.inflate(ResourceIds.LayoutIds.layout_fiveprice_button, this, true);

        // The casts need these three resources to be state-list (selector) drawables; any other
        // drawable type throws ClassCastException here.
        mDefaultBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_background);
        mDefaultLimitUpBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_up_limit_background);
        mDefaultLimitDownBG = (StateListDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes.style_fiveprice_button_down_limit_background);
        // Background used by setEmpty in place of the state-list backgrounds.
        mEmptyDrawable = new ColorDrawable(Color.TRANSPARENT);

        //
        // 以下找到每個控制項的必要對應及初始化
        // fivePriceButon UI ,組成
        mUpDownSignView = (FieldTextView)findViewById(ResourceIds.IdRes.id_up_down_sign_view);  // up or down
        mBATextColorView = (FieldTextView)findViewById(ResourceIds.IdRes.id_ba_color_text_view); // value

        mBATextColorView.setFillBackgroundEnable(true);
        mBATextColorView.setSkipDrawBackground(true);  // 這是打開的，不然看不到顏色

        // Created once and reused with new bounds on each draw.
        mPaintDrawable = PressHighlight.createHighlightDrawable();

        // Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the later UP or CANCEL
        // still reaches this view and clears mTouchDown.
        setClickable(true);
    }

    public void setBidAskFieldID(String fieldID)
    {
        mBidAskFieldID = fieldID;
    }

    public String getBidAskFieldID()
    {
        return mBidAskFieldID;
    }

    //
    // 將這個 button 設為空按鈕
    //

    public void setEmpty()
    {
        // Being disabled also stops dispatchDraw from painting the highlight; update sets enabled
        // again.
        ViewUtils.setBackground(this, mEmptyDrawable);
        setEnabled(false);
    }

    //
    // 依傳進來的值與 D 值更新顯示值
    //

    public void update(String value, int d, int state)
    {
        // The same d drives both the sign field and the value field.
        mUpDownSignField.color = d;
        mBAColorTextField.color = d;
        mBAColorTextField.value = value;
        StateListDrawable defaultBG = mDefaultBG;
        // A blank or "-" value forces state 0 whatever was passed; for example update("-", 2, 3)
        // stores state 0, while update("12.5", 2, 3) stores 3.
        if (value.isEmpty() || value.equals("-")) {
            mBAColorTextField.state = 0;
        } else {
            mBAColorTextField.state = state;
        }

        // d 4 and 5 hide the sign (INVISIBLE keeps its space in the layout) and pick the matching
        // limit background; any other d shows the sign on the default background.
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

        // Set on every call, so a background left by setEmpty or by an earlier limit value is
        // replaced.
        ViewUtils.setBackground(FivePriceButton.this,defaultBG);
        setEnabled(true);
        // Handed over only after all field members are set, so each view gets the complete new
        // values.
        mUpDownSignView.setField(mUpDownSignField);
        mBATextColorView.setField(mBAColorTextField);
    }

    public String getValue()
    {
        // Reads back through the value view, so it returns what the last update gave that view.
        return mBATextColorView.getField().value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // DOWN sets the flag and UP or CANCEL clears it, each followed by a redraw; MOVE leaves
        // it, so the highlight stays while a finger slides off until it lifts.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchDown = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        // Always delegated so the usual click handling still runs.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first, so the highlight is painted on top of them.
        super.dispatchDraw(canvas);
        // Skips the highlight in the layout editor, where the highlight drawable may not be
        // available.
        if (isInEditMode())
        {
            return;
        }

        // 根據狀態下色塊
        if (mTouchDown && mPaintDrawable != null && isEnabled())
        {
            // With every padding 0 the bounds cover the whole canvas; a 200 by 80 canvas gives
            // bounds (0, 0, 200, 80).
            int  paddingTop = 0;
            int  paddingBottom = 0;
            int  paddingLeft = 0;
            int  paddingRight = 0;
            int  widthSize = canvas.getWidth() - paddingRight;
            int  heightSize = canvas.getHeight() - paddingBottom;

            mPaintDrawable.setBounds(paddingLeft, paddingTop, widthSize, heightSize);
            mPaintDrawable.draw(canvas);
        }
    }
}

/*
 * A clickable vertical LinearLayout that acts as a checkable toolbar item, with a time text
 * stacked above a percent text. The constructor first builds both children in initViews, then
 * reads styled attributes to set their text, font, colors, visibility and shadow. Checked state
 * lives in mChecked. setChecked pushes it to both children and refreshes drawable state, so
 * onCreateDrawableState can add state_checked. It then notifies a public listener and a widget
 * listener; DJRadioGroup uses the widget listener to track its selected child. performClick
 * toggles before delegating, so click listeners already see the new state.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;

public class DJCheckedToolbarItem extends LinearLayout implements CheckableWidget{
    protected Context mContext;
    /**
     * Starts unchecked, which matches the percent view being set to unchecked at the end of the
     * constructor.
     */
    protected boolean mChecked = false;
    protected CheckedUIFontTextView mCheckTextViewTime;     //上／中間
    protected PercentTextView mCheckTextViewPercent;        //下面
    protected CheckedChangeListener mCheckChangeListener;
    /**
     * Kept separate from mCheckChangeListener so a container can watch state changes without
     * replacing the caller's listener.
     */
    protected CheckedChangeListener mOnCheckedChangeWidgetListener;
    protected ColorStateList mEnableTimeTextColor;
    /**
     * Resolved once when the class loads and shared by every instance for font lookups.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected int mTimeFontIndex;
    protected boolean mEnableShdow = false;
    private static final int[] CheckedStateSet = {
            android.R.attr.state_checked
    };
    public DJCheckedToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the children are never created, so every field that depends
        // on them stays null.
        if (isInEditMode()) {
            return;
        }

        mContext = context;
        // Must run before the attributes are read, because the attribute handling below reads and
        // sets the child views.
        initViews();

        String tempText;
        //讀取屬性att
        TypedArray radioButtonAttrs = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ChartToolbarItem, 0, 0);
        // A missing timeText attribute yields resource id 0. Any lookup failure falls back to
        // empty text instead of aborting construction.
        int timeTextID = radioButtonAttrs.getResourceId(ResourceIds.Styleable.ChartToolbarItem_timeText, 0 );
        try {
            tempText = ThemeManager.getInstance().getUIText(timeTextID);
        }catch (Exception e){
            tempText = "";
        }

        mTimeFontIndex = radioButtonAttrs.getInteger(ResourceIds.Styleable.ChartToolbarItem_timeTextFontIndex, 0);
        // -1 marks a missing percentText attribute, and only a real id is looked up in the theme.
        int percentTextID = radioButtonAttrs.getInteger(ResourceIds.Styleable.ChartToolbarItem_percentText, -1);
        String tempPercentText = "";
        if ( percentTextID != -1) {
            tempPercentText = ThemeManager.getInstance().getUIText(percentTextID);
        }
        int percentFontIndex = radioButtonAttrs.getInteger(ResourceIds.Styleable.ChartToolbarItem_percentTextFontIndex, 0);

        mEnableTimeTextColor = radioButtonAttrs.getColorStateList(ResourceIds.Styleable.ChartToolbarItem_timeTextColor);
        // Without a timeTextColor attribute, the child's current colors become the enabled color
        // that setEnabled(true) restores later.
        if (mEnableTimeTextColor == null) {
            mEnableTimeTextColor = mCheckTextViewTime.getTextColors();
        }
        if( radioButtonAttrs.getBoolean(ResourceIds.Styleable.ChartToolbarItem_hasPercentText, false)) {
            mCheckTextViewPercent.setVisibility(VISIBLE);
        } else {
            mCheckTextViewPercent.setVisibility(GONE);
        }

        // The time text is shown by default, while the percent text (above) is hidden by default.
        if( radioButtonAttrs.getBoolean(ResourceIds.Styleable.ChartToolbarItem_hasTimeText, true)){
            mCheckTextViewTime.setVisibility(VISIBLE);
        } else {
            mCheckTextViewTime.setVisibility(GONE);
        }

        // Only whether the shadow radius is positive is kept, as an on/off flag for both children;
        // the radius value itself is not used here.
        if ( radioButtonAttrs.getFloat( ResourceIds.Styleable.ChartToolbarItem_android_shadowRadius, 0) > 0 ){
            mEnableShdow = true;
        }

        // Recycled only after the last attribute read, since the TypedArray must not be used after
        // this call.
        radioButtonAttrs.recycle();

        //============ time =================
        mCheckTextViewTime.setText(tempText);
        TextStyle timetextStyle = mUITheme.getFont(mTimeFontIndex);
        //傳入字體大小
        mCheckTextViewTime.setTextSize( timetextStyle.unit, timetextStyle.size);
        mCheckTextViewTime.setTextColor(mEnableTimeTextColor);
        //陰影選項
        mCheckTextViewTime.setShadowEnabled(mEnableShdow);
        //================ percent ==========================
        mCheckTextViewPercent.setText(tempPercentText);
        mCheckTextViewPercent.setTextChecked(false);
        mCheckTextViewPercent.setUIFont(percentFontIndex);
        //陰影選項
        mCheckTextViewPercent.setShadowEnabled(mEnableShdow);

    }

    /**
     * Both children have height 0 and weight 1.0, so they split the height equally. When one is
     * GONE, the other takes the whole height. "--" is the placeholder until real text arrives.
     */
    private void initViews(){
        setOrientation(LinearLayout.VERTICAL);
        //--- 上／中間
        mCheckTextViewTime = new CheckedUIFontTextView(mContext);
        LinearLayout.LayoutParams checkTextViewTimeParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);
        mCheckTextViewTime.setLayoutParams(checkTextViewTimeParam);
        mCheckTextViewTime.setText("--");
        mCheckTextViewTime.setGravity(Gravity.CENTER);

        //---下方
        mCheckTextViewPercent = new PercentTextView( mContext );
        mCheckTextViewPercent.setFitToWidth(true);
        LinearLayout.LayoutParams checkTextViewPercentParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);
        mCheckTextViewPercent.setLayoutParams(checkTextViewPercentParam);
        mCheckTextViewPercent.setText("--");
        mCheckTextViewPercent.setHAlignment(Alignment.HorizontalAlignment.CENTER);
        mCheckTextViewPercent.setVAlignment(Alignment.VerticalAlignment.CENTER);

        addView( mCheckTextViewTime );
        addView( mCheckTextViewPercent );
        // Without this, taps would not reach performClick, and the item would never toggle.
        setClickable(true);
    }

    /**
     * 設定頂部文字元件的內容
     */
    public void setTimeText(String theTimeString){
        mCheckTextViewTime.setText(theTimeString);
        // Forces the time view visible even if hasTimeText hid it.
        mCheckTextViewTime.setVisibility(VISIBLE);
    }

    public String getTimeText(){
        return mCheckTextViewTime.getText().toString();
    }

    /**
     * 設定 time text的內容，用 theme text 定義來進行
     */
    public void setTimeTextKey(int theTimeTextKey){
        mCheckTextViewTime.setText( ThemeManager.getInstance().getUIText(theTimeTextKey));
        mCheckTextViewTime.setVisibility(VISIBLE);
    }

    /**
     * 設定 time text 的字體大小，以 font key 定義來進行
     */
    public void setTimeFontIndex(int theTimeTextSizeKey){
        // Only the text size changes; mTimeFontIndex keeps the constructor value, so
        // getTimeTextFont does not reflect this call.
        TextStyle timetextStyle = mUITheme.getFont(theTimeTextSizeKey);
        mCheckTextViewTime.setTextSize( timetextStyle.unit, timetextStyle.size);
    }

    /**
     * 提供時間文字元件外曝
     */
    public CheckedUIFontTextView getTimeTextView(){
        return this.mCheckTextViewTime;
    }

    /**
     * 設置百分比顯示 field , 需要在有資料來源後進行
     * @param fieldTpcChange 要用的
     */
    public void setPercentField( Field fieldTpcChange ){
        mCheckTextViewPercent.setField(fieldTpcChange);
        // Shows the percent view even when hasPercentText was false.
        mCheckTextViewPercent.setVisibility(VISIBLE);
    }

    /**
     * 設定是否要有下方百分比元件
     */
    public void setHasPercentText(boolean hasText){
        if ( hasText ) {
            mCheckTextViewPercent.setVisibility(VISIBLE);
        } else {
            mCheckTextViewPercent.setVisibility(GONE);
        }
    }

    public void setTimeTextColorResource( int resourceID ){
        // The parser is closed in finally whether or not parsing succeeds. The result is not
        // stored in mEnableTimeTextColor, so a later setEnabled(true) restores the constructor's
        // color.
        XmlResourceParser xmlParser = mContext.getResources().getXml( resourceID );
        ColorStateList stateList = null;
        try {
            stateList = ColorStateList.createFromXml(mContext.getResources(), xmlParser);
        }catch (Exception e){
            //ignore
        } finally {
            xmlParser.close();
        }

        mCheckTextViewTime.setTextColor( stateList );
    }

    public int getTimeTextFont(){
        return mTimeFontIndex;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabled uses one fixed color resource; enabled restores the saved state list.
        if(enabled){
            mCheckTextViewTime.setTextColor(mEnableTimeTextColor);
        } else {
           mCheckTextViewTime.setTextColor( ViewUtils.getColor( getContext(), ResourceIds.ColorIds.text_color_trade_order_radio_btn_disable));
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the single state_checked entry that may be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }


    @Override
    public boolean performClick() {
        // Toggling first means OnClickListeners run after the checked state and all state-change
        // notifications have already happened.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * <p>Changes the checked state of this button.</p>
     *
     * @param checked true to check the button, false to uncheck it
     */
    @Override
    public void setChecked(boolean checked) {
        // Repeating the current state does nothing. For example, two calls to setChecked(true)
        // notify listeners only once.
        if (mChecked != checked) {
            mChecked = checked;
            mCheckTextViewTime.setChecked(checked);
            mCheckTextViewPercent.setChecked(checked);

            refreshDrawableState();
            mCheckTextViewPercent.refreshDrawableState();
            mCheckTextViewPercent.refreshDrawableState();
            // The public listener runs before the widget listener. A group reacting in the widget
            // listener may uncheck other items while this call is still in progress.
            if (mCheckChangeListener != null) {
                mCheckChangeListener.onCheckedChanged(this, mChecked);
            }
            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
            // The percent text's checked styling is applied only after both listeners have
            // returned.
            mCheckTextViewPercent.setTextChecked(mChecked);
        }
    }


    public void setOnCheckChangeListener(CheckedChangeListener listener) {
         this.mCheckChangeListener = listener;
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes. This callback is used for internal purpose only.
     *
     * @param listener the callback to call on checked state change
     */
    @Override
    public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
        // DJRadioGroup sets its tracker here when the item is added and passes null when it is
        // removed.
        mOnCheckedChangeWidgetListener = listener;
    }

}

/*
 * A RelativeLayout that inflates the hint layout into itself and keeps the hint TextView found
 * inside it. Callers set its text, show or hide it, and place it through top and left margins. The
 * text's natural size can be measured to help compute a position.
 */
package com.garnebex.djcoreview.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 延遲報價提示框
 */
public class DelayQuoteHintWindow extends RelativeLayout {
    private static final Logger logger = LoggerFactory.getLogger(DelayQuoteHintWindow.class);
    private final String TAG = getClass().getSimpleName();

    // Resource ids
    protected static final int LAYOUT_DELAY_QUOTE_HINT_WINDOW = ResourceIds.LayoutIds.layout_delay_quote_hint_window;  // 提示框view layout
    /**
     * Locates the hint TextView inside the inflated layout; setDisplayText and both size getters
     * depend on this id being present in that layout.
     */
    protected static final int ID_DELAY_QUOTE_GINT_TEXT = ResourceIds.IdRes.id_delay_quote_hint_text; // 提示框文字

    protected ViewGroup mContentView; // 提示框內容view
    protected Context mContext;
    protected TextView mHintText = null;

    public DelayQuoteHintWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setContentView(LAYOUT_DELAY_QUOTE_HINT_WINDOW);
    }

    public DelayQuoteHintWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setContentView(LAYOUT_DELAY_QUOTE_HINT_WINDOW);
    }

    /**
     * Inflating with a null parent and then adding the result as a child means the layout root's
     * own layout params are not applied. The text view is then found through this view's
     * hierarchy.
     */
    private void setContentView(int resource) {
        final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = (ViewGroup)li.inflate(resource, null);
        addView(mContentView);

        if (li != null){
            mHintText = (TextView)findViewById(ID_DELAY_QUOTE_GINT_TEXT);
        }
    }

    /**
     * 設定是否顯示提示框
     * @param visible true: 顯示提示框 , false: 不顯示提示框
     */
    public void setWindowVisible(boolean visible){
        if (visible){
            setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the view's space in the layout, so hiding does not
            // shift neighbouring views.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 設定提示框顯示文字內容
     * @param text 提示框顯示內容
     */
    public void setDisplayText(String text){
        mHintText.setText(text);
    }

    /**
     * 設定提示框顯示位置
     * @param offsetX 左邊邊界
     * @param offsetY 上邊邊界
     */
    public void setPosition(int offsetX, int offsetY){
        // The cast requires the parent to be a RelativeLayout with layout params already assigned.
        // Left and top margins act as the x and y offset, and setting the params again triggers a
        // new layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        layoutParams.setMargins(offsetX, offsetY, 0, 0);
        this.setLayoutParams(layoutParams);
    }

    /**
     * 取得顯示寬度
     * @return 顯示寬度
     */
    public int getDisplayWidth(){
        // Measuring with UNSPECIFIED reports the text's unconstrained natural size, independent of
        // the current layout; getDisplayHeight repeats the same measure.
        mHintText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return mHintText.getMeasuredWidth();
    }

    /**
     * 取得顯示高度
     * @return 顯示高度
     */
    public int getDisplayHeight(){
        mHintText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return mHintText.getMeasuredHeight();
    }
}

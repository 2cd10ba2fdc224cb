/*
 * Shows a string vertically, one character per line, in an inflated TextView. It uses the largest
 * whole-pixel text size at which all characters fit within 95% of the view's width and height.
 * Sizes are cached by text length and reused while the view size stays the same, so texts of equal
 * length skip the search. Layout runs on setText and, posted to the message queue, after each size
 * change, always with the latest stored text.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;

public class SettleHintTextView extends RelativeLayout {

    private static final float DEFAULT_WIDTH_FACTOR = 0.95f;

    /**
     * Keyed by character count. Each entry holds the view size it was computed for and the text
     * size found.
     */
    SparseArray<HintTextSizeItem> mHintTextSizeItemArray = new SparseArray<>();

    private LayoutInflater mLayoutInflater;
    private TextView mTextView;
    private TextPaint mTextPaint;
    private Context mContext;
    /**
     * Last text set. layoutText compares against it to avoid resetting text that is already shown.
     */
    private String mText = "";

    public SettleHintTextView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public SettleHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public SettleHintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this layout as the parent, then takes over any text given in the layout
        // XML.
        mLayoutInflater.inflate(ResourceIds.LayoutIds.layout_settlehint_textview, this);
        mTextView = (TextView) findViewById(ResourceIds.IdRes.id_widget_vertical_text);
        mText = mTextView.getText().toString();
        if (!mText.isEmpty())
            mTextView.setText(toVerticalText(mText));

        mTextPaint = new TextPaint();
    }

    public void setDimmed(boolean isDimmed) {
        mTextView.setAlpha(isDimmed ? 0.5f : 1f);
    }

    public void setText(String text) {
        // Before the first layout, getWidth() is 0, so the TextView is hidden. The text is still
        // stored and laid out again from onSizeChanged.
        if (mTextView != null)
            layoutText(getWidth(), getHeight(), text);
        mText = text;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred with post, so the child's text size and visibility change after the current
        // layout pass rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                layoutText(w, h, mText);
            }
        });
    }

    private String toVerticalText(String orgText) {
        // Example: "ABC" becomes "A\nB\nC". An empty string stays empty.
        StringBuilder sb = new StringBuilder();
        char[] chs = orgText.toCharArray();
        for (int i = 0; i < chs.length; i++) {
            if (i != 0)
                sb.append("\n");
            sb.append(chs[i]);
        }
        return sb.toString();
    }

    protected void layoutText(int w, int h, String text) {
        // A zero width or a GONE container hides the text and skips sizing.
        if (w <= 0 || getVisibility() == GONE) {
            mTextView.setVisibility(GONE);
            return;
        } else {
            mTextView.setVisibility(VISIBLE);
        }

        // Null text counts as empty.
        int len = (text != null) ? text.length() : 0;
        if (len > 0) {
            HintTextSizeItem hintinfoItem = mHintTextSizeItemArray.get(len);
            if (hintinfoItem == null) {
                hintinfoItem = new HintTextSizeItem();
                mHintTextSizeItemArray.put(len, hintinfoItem);
            }
            // The size is recomputed only when the cached entry was made for a different width or
            // height.
            if (!hintinfoItem.matchesSize(w, h)) {
                hintinfoItem.mRect = new Rect(0, 0, w, h);
                hintinfoItem.mTextSize = computeTextSize(w, h, text);
            }
            // getTextSize returns pixels, so the comparison and the setter both work in px and no
            // unit scaling applies.
            if (hintinfoItem.mTextSize != mTextView.getTextSize()) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintinfoItem.mTextSize);
            }
        }
        // Returns early when text is already shown and equals the last text set. When called from
        // setText, mText still holds the previous text here, so a different string always gets
        // through.
        if (mTextView.getText().length() != 0 && TextUtils.equals(mText, text))
            return;
        // Null or empty text is set as it is. Anything else is converted to vertical form first.
        if (DjHelper.isNullOrEmpty(text)) {
            mTextView.setText(text);
        } else {
            mTextView.setText(toVerticalText(text));
        }
    }

    protected int computeTextSize(int w, int h, String text) {
        // Starts at 95% of the width and steps down 1 px until the line height is at most the
        // target width and all lines stacked fit in 95% of the height. Example: w=100 and h=400
        // give targets of 95 and 380; with 10 characters the line height must be at most 38.
        // Returns 0 if no positive size fits.
        int targetWidth = (int) (w * DEFAULT_WIDTH_FACTOR);
        int targetHeight = (int) (h * DEFAULT_WIDTH_FACTOR);
        int len = (!DjHelper.isNullOrEmpty(text)) ? text.length() : 0;
        int textSize = targetWidth;
        int lineHeight;
        int textHeight;
        do {
            mTextPaint.setTextSize(textSize);
            // Line height includes leading and is truncated to whole pixels.
            lineHeight = (int) (mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent + mTextPaint.getFontMetrics().leading);
            textHeight = lineHeight * len;
            if (lineHeight > targetWidth || textHeight > targetHeight) {
                textSize--;
            } else {
                break;
            }
        } while (textSize > 0);
        return textSize;
    }

    /**
     * Cache entry. mRect only records the width and height the size was computed for.
     */
    class HintTextSizeItem {
        Rect mRect;
        int mTextSize;

        public boolean matchesSize(int w, int h) {
            if (mRect == null) {
                return false;
            }
            return (mRect.width() == w && mRect.height() == h);
        }
    }
}

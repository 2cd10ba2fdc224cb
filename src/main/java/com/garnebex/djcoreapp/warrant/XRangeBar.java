/*
 * Draws a horizontal bar of evenly spaced ticks with two draggable thumbs that select a range of
 * tick indices, and reports that range to a listener. XML attributes supply colors, sizes and
 * thumb images. onSizeChanged then builds the BarRenderer and both Thumb objects from the view's
 * size, and the setters rebuild them when a property changes. Touches pass from onTouchEvent
 * through onPressThumb, moveThumb and onReleaseThumb, which step the pressed thumb one tick at a
 * time and push the other thumb along when the two sit on adjacent ticks. The range lives in
 * mLeftIndex and mRightIndex, which are recomputed from thumb positions after each step, while
 * mFirstSetTickCount decides whether setTickCount resets that range.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XRangeBar extends View {

    private static final Logger logger = LoggerFactory.getLogger(XRangeBar.class);

    private static final String TAG = "XRangeBar";

    private int mTickCount = 0;
    private float mTickHeight = 0;
    private int mTickTextSize = 0; //單位px
    private float mBarWeight = 0;
    private float mGradientFadeOutOffset = 0;
    private float mGradientWidth = 0;
    private float mTickTextPosition = 0;
    private float mMainTickRadius = 0;
    private float mSubTickRadius = 0;
    private int mThumbImageNormal = 0;
    private int mThumbImagePressed = 0;
    private int mBarColor = 0;
    private int mTickTextColor = 0;
    private int mConnectingLineColor = 0;
    private int mGradientColor = 0;
    private int mMainTickColor = 0;
    private int mSubTickColor = 0;
    private int mSubTickAlpha = 0;
    private boolean mIsGradient = false;
    /**
     * Passed unchanged to every Thumb as its radius setting; stays -1 unless the XML or
     * setThumbRadius supplies a value.
     */
    private float mThumbRadiusDP = -1;

    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    private BarRenderer mBar;
    private OnRangeBarChangeListener mListener;
    protected String[] mNumText = null;

    /**
     * True until setThumbIndices is called or a drag starts; while true, setTickCount resets the
     * range to span every tick.
     */
    private boolean mFirstSetTickCount = true;
    private static final float DEFAULT_THUMB_RADIUS_DP = -1;

    /**
     * Fallback size for onMeasure: the width is used when unspecified, and the height is used when
     * unspecified or as a cap under AT_MOST.
     */
    private int mDefaultWidth = 500;
    private int mDefaultHeight = 200;
    private int mLeftIndex = 0;
    /**
     * Starts at -1, below every valid index, until a valid tick count sets it to the last tick.
     */
    private int mRightIndex = mLeftIndex - 1;

    public XRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public XRangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, 0, 0);

        try {
            Resources res = context.getResources();
            // A tick_count below 2 is logged and ignored, leaving mTickCount and both indices at
            // their initial values.
            Integer tickCount = a.getInteger(R.styleable.RangeBar_tick_count, res.getInteger(R.integer.integer_xrangebar_default_tick_count));

            if (isValidTickCount(tickCount)) {
                mTickCount = tickCount;
                mLeftIndex = 0;
                // A valid count selects the full range, e.g. 5 ticks give indices 0 to 4.
                mRightIndex = mTickCount - 1;
                if (mListener != null) {
                    mListener.onRangeChanged(this, mLeftIndex, mRightIndex);
                }
            } else {
                Log.e(TAG, "tickCount less than 2; invalid tickCount. XML input ignored.");
            }

            mIsGradient = a.getBoolean(R.styleable.RangeBar_enable_gradient_bar_color, false);
            mBarColor = a.getColor(R.styleable.RangeBar_bar_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_bar_color));
            mConnectingLineColor = a.getColor(R.styleable.RangeBar_connecting_line_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_connecting_line_color));
            mMainTickColor = a.getColor(R.styleable.RangeBar_main_tick_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_main_tick_color));
            mSubTickColor = a.getColor(R.styleable.RangeBar_sub_tick_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_sub_tick_color));
            mTickTextColor = a.getColor(R.styleable.RangeBar_tick_text_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_tick_text_color));
            mGradientColor = a.getColor(R.styleable.RangeBar_gradient_color,
                    ViewUtils.getColor(context, R.color.color_xrangebar_default_gradient_color));
            mTickHeight = a.getDimension(R.styleable.RangeBar_tick_height,
                    res.getDimensionPixelOffset(R.dimen.dimen_xrangebar_default_tick_height));
            mBarWeight = a.getDimension(R.styleable.RangeBar_bar_weight,
                    res.getDimensionPixelOffset(R.dimen.dimen_xrangebar_default_bar_weight));
            mGradientFadeOutOffset = a.getDimension(R.styleable.RangeBar_gradient_fade_out_offset,
                    res.getDimensionPixelOffset(R.dimen.dimen_xrangebar_default_gradient_offset));
            mGradientWidth = a.getDimension(R.styleable.RangeBar_gradient_width, 0);
            // When the attribute is absent, the -1 default reaches Thumb unchanged; a present
            // value comes back converted to pixels.
            mThumbRadiusDP = a.getDimension(R.styleable.RangeBar_thumb_radius, DEFAULT_THUMB_RADIUS_DP);
            mTickTextPosition = a.getDimension(R.styleable.RangeBar_tick_text_position,
                    res.getDimensionPixelOffset(R.dimen.dimen_xrangebar_default_tick_text_position));
            mMainTickRadius = a.getDimension(R.styleable.RangeBar_main_tick_radius,
                    res.getDimension(R.dimen.dimen_xrangebar_default_main_tick_radius));
            mSubTickRadius = a.getDimension(R.styleable.RangeBar_sub_tick_radius,
                    res.getDimension(R.dimen.dimen_xrangebar_default_sub_tick_radius));
            mThumbImageNormal = a.getResourceId(R.styleable.RangeBar_thumb_image_normal,
                    R.drawable.drawable_xrangebar_default_thumb_image_normal);
            mThumbImagePressed = a.getResourceId(R.styleable.RangeBar_thumb_image_pressed,
                    R.drawable.drawable_xrangebar_default_thumb_image_pressed);
            // getDimensionPixelOffset truncates to whole pixels, matching the int field later
            // given to Paint.setTextSize.
            mTickTextSize = a.getDimensionPixelOffset(R.styleable.RangeBar_tick_text_size,
                    res.getDimensionPixelOffset(R.dimen.dimen_xrangebar_default_tick_text_size));
            mSubTickAlpha = a.getInteger(R.styleable.RangeBar_sub_tick_alpha,
                    res.getInteger(R.integer.integer_xrangebar_default_sub_tick_alpha));

        } finally {
            // The TypedArray is recycled in finally so it is released even if a lookup throws.
            a.recycle();
        }
    }

    /**
     * Labels are indexed by tick; drawTicks shows only entries at even indices, and a shorter
     * array leaves later ticks unlabeled. No redraw is requested, so new labels appear on the next
     * invalidate.
     */
    public void setNumText(String[] numText) {
        mNumText = numText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width takes the parent's size under EXACTLY and AT_MOST and falls back to mDefaultWidth
        // only when unspecified.
        if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY) {
            desiredWidth = mDefaultWidth;
        }

        // Under AT_MOST the height is capped at mDefaultHeight, e.g. a 300 px limit yields 200;
        // EXACTLY keeps the given size.
        if (heightMode == MeasureSpec.AT_MOST) {
            desiredHeight = Math.min(mDefaultHeight, desiredHeight);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            desiredHeight = mDefaultHeight;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Context context = getContext();
        // Both thumbs and the bar share the vertical center line.
        float yPos = h / 2f;
        mLeftThumb = new Thumb(context, yPos, mThumbRadiusDP, mThumbImageNormal, mThumbImagePressed);
        mRightThumb = new Thumb(context, yPos, mThumbRadiusDP, mThumbImageNormal, mThumbImagePressed);
        // The bar is inset by one thumb radius at each end so a thumb on the first or last tick
        // stays inside the view; e.g. w=500 and radius 20 give a 460 px bar from x=20 to x=480.
        float barLength = w - 2 * mLeftThumb.getRadius();
        mBar = new BarRenderer(context, mLeftThumb.getRadius(), yPos, barLength, mTickCount,
                mTickHeight, mBarWeight, mBarColor);

        // Each thumb goes to index/(tickCount-1) of the bar length plus the inset; with 5 ticks,
        // index 1 lands at 0.25*460+20 = 135.
        mLeftThumb.setX(((float) mLeftIndex / (float) (mTickCount - 1)) * barLength +
                mLeftThumb.getRadius());
        mLeftThumb.setIndex(mLeftIndex);
        mRightThumb.setX(((float) mRightIndex / (float) (mTickCount - 1)) * barLength +
                mLeftThumb.getRadius());
        mRightThumb.setIndex(mRightIndex);

        // Indices are read back from the positions, so the rounding in getTickIndex decides the
        // stored range, and the listener hears only about a change.
        int newLeftIndex = mBar.getTickIndex(mLeftThumb);
        int newRightIndex = mBar.getTickIndex(mRightThumb);

        if (newLeftIndex != mLeftIndex || newRightIndex != mRightIndex) {
            mLeftIndex = newLeftIndex;
            mRightIndex = newRightIndex;

            if (mListener != null) {
                mListener.onRangeChanged(this, newLeftIndex, newRightIndex);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn first so both thumbs are painted over it.
        mBar.drawBar(canvas, mLeftThumb, mRightThumb);
        mLeftThumb.draw(canvas);
        mRightThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the events to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what lets this view receive the following move and up
                // events.
                onPressThumb(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                // During a drag the parent is told not to intercept, so a scrolling container does
                // not take over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Interception is allowed again whether the gesture ends normally or is cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                onReleaseThumb(event.getX(), event.getY());
                return true;

            default:
                return false;
        }
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener l) {
        mListener = l;
    }

    /**
     * With fewer than 2 ticks there is no segment to divide the bar by, so the call throws.
     */
    public void setTickCount(int tickCount) {
        if (!isValidTickCount(tickCount)) {
            Log.e(TAG, "tickCount less than 2; invalid tickCount.");
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }

        mTickCount = tickCount;

        // Before any explicit index or drag, a new count always selects the full range.
        if (mFirstSetTickCount) {
            mLeftIndex = 0;
            mRightIndex = tickCount - 1;
            if (mListener != null) {
                mListener.onRangeChanged(this, mLeftIndex, mRightIndex);
            }
        }

        // Otherwise the kept range survives if it still fits; an index past the new last tick
        // resets both ends, e.g. indices 2..6 with a new count of 5 become 0..4.
        if (isOutOfBounds(mLeftIndex, mRightIndex)) {
            mLeftIndex = 0;
            mRightIndex = mTickCount - 1;
            if (mListener != null) {
                mListener.onRangeChanged(this, mLeftIndex, mRightIndex);
            }
        }

        // rebuildBar takes its inset from the existing left thumb, or 0 if none exists yet; both
        // rebuilds use the current width and height, which are 0 until layout, and onSizeChanged
        // builds both again once the size is known.
        rebuildBar();
        rebuildThumbs();
    }

    /**
     * Bar geometry and color changes take effect through a new BarRenderer; the thumbs and indices
     * are untouched.
     */
    public void setTickHeight(float tickHeightDP) {
        mTickHeight = tickHeightDP;
        rebuildBar();
    }

    public void setBarWeight(float barWeightDP) {
        mBarWeight = barWeightDP;
        rebuildBar();
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        rebuildBar();
    }

    /**
     * Thumb settings rebuild both thumbs at the stored indices.
     */
    public void setThumbRadius(float thumbRadiusDP) {
        mThumbRadiusDP = thumbRadiusDP;
        rebuildThumbs();
    }

    public void setThumbImageNormal(int resId) {
        mThumbImageNormal = resId;
        rebuildThumbs();
    }

    public void setThumbImagePressed(int resId) {
        mThumbImagePressed = resId;
        rebuildThumbs();
    }

    /**
     * Both indices must lie in 0..tickCount-1; otherwise the call is logged, a short toast is
     * shown and nothing changes.
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        if (isOutOfBounds(leftThumbIndex, rightThumbIndex)) {
            Log.e(TAG, "A thumb index is out of bounds. Check that it is between 0 and mTickCount - 1");
            Toast.makeText(getContext(), "thumb index is out of bounds", Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing the flag lets later setTickCount calls keep this range if it still fits.
        if (mFirstSetTickCount) {
            mFirstSetTickCount = false;
        }

        mLeftIndex = leftThumbIndex;
        mRightIndex = rightThumbIndex;
        // The listener is called here even when the indices equal the current ones.
        rebuildThumbs();
        if (mListener != null) {
            mListener.onRangeChanged(this, mLeftIndex, mRightIndex);
        }

        invalidate();
        requestLayout();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /**
     * The bar length comes from the current view width minus an inset on each side.
     */
    private void rebuildBar() {
        mBar = new BarRenderer(getContext(), getMarginLeft(), getYPos(), getBarLength(),
                mTickCount, mTickHeight, mBarWeight, mBarColor);
        invalidate();
    }

    private void rebuildThumbs() {
        Context context = getContext();
        float yPos = getYPos();
        mLeftThumb = new Thumb(context, yPos, mThumbRadiusDP, mThumbImageNormal, mThumbImagePressed);
        mRightThumb = new Thumb(context, yPos, mThumbRadiusDP, mThumbImageNormal, mThumbImagePressed);
        float marginLeft = getMarginLeft();
        float barLength = getBarLength();
        // Same placement formula as onSizeChanged: index/(tickCount-1) of the bar length plus the
        // left inset.
        mLeftThumb.setX(((float) mLeftIndex / (float) (mTickCount - 1)) * barLength + marginLeft);
        mLeftThumb.setIndex(mLeftIndex);
        mRightThumb.setX(((float) mRightIndex / (float) (mTickCount - 1)) * barLength + marginLeft);
        mRightThumb.setIndex(mRightIndex);
        invalidate();
    }

    public void setBarGradient(boolean isGradient) {
        mIsGradient = isGradient;
    }

    public int getTickCount() {
        return mTickCount;
    }

    private float getMarginLeft() {
        // The thumb radius doubles as the bar's left inset; before any thumb exists it is 0.
        return mLeftThumb != null ? mLeftThumb.getRadius() : 0f;
    }

    private float getYPos() {
        return getHeight() / 2f;
    }

    private float getBarLength() {
        // Equal inset on both sides, matching onSizeChanged.
        return getWidth() - 2 * getMarginLeft();
    }

    /**
     * Checks each index against 0..mTickCount-1 on its own; their order is not compared.
     */
    private boolean isOutOfBounds(final int leftThumbIndex, final int rightThumbIndex) {
        return leftThumbIndex < 0 || leftThumbIndex >= mTickCount || rightThumbIndex < 0 ||
                rightThumbIndex >= mTickCount;
    }

    /**
     * The left thumb is tested first, so where the two overlap, a touch grabs the left one. A
     * touch on neither thumb starts no drag, and later moves do nothing.
     */
    private void onPressThumb(float x, float y) {
        if (!mLeftThumb.isPressed() && mLeftThumb.isHit(x, y)) {
            startDrag(mLeftThumb);
        } else if (!mLeftThumb.isPressed() && mRightThumb.isHit(x, y)) {
            startDrag(mRightThumb);
        }
    }

    /**
     * Release ends whichever thumb is pressed, checking the left one first.
     */
    private void onReleaseThumb(float x, float y) {
        if (mLeftThumb.isPressed()) {
            endDrag(mLeftThumb);
        } else if (mRightThumb.isPressed()) {
            endDrag(mRightThumb);
        }
    }

    /**
     * Each move event shifts the pressed thumb by at most one tick, even if the finger jumped
     * several ticks; later events catch up. When the thumbs sit on adjacent ticks, dragging toward
     * the other thumb pushes it one tick along if it has room, and otherwise leaves both still.
     */
    private void moveThumb(float x) {
        if (mLeftThumb.isPressed()) {
            //左邊滑桿按下
            if (mBar.computeThumbMove(mLeftThumb, x) == ThumbMove.LEFT) {
                //往左滑,判斷是否超出左邊界
                float newLeft = mBar.getThumbXAtOffset(mLeftThumb, -1);
                // Moving left needs no neighbour check; moveThumbTo drops the step if it would
                // leave the bar.
                moveThumbTo(mLeftThumb, newLeft);
            } else if (mBar.computeThumbMove(mLeftThumb, x) == ThumbMove.RiGHT) {

                // True only when the right thumb is on the next tick and can itself go one
                // further; e.g. left 2, right 3 and last tick 4 move both to 3 and 4.
                if (mBar.canMoveThumb(mLeftThumb, mRightThumb, ThumbMove.RiGHT, 1)) {
                    //判斷是否可以將右邊滑桿一同往右移動,所以只有將右邊滑桿index+1才需要做
                    moveThumbTo(mRightThumb, mBar.getThumbXAtOffset(mRightThumb, 1));
                    float newLeft = mBar.getThumbXAtOffset(mLeftThumb, 1);
                    moveThumbTo(mLeftThumb, newLeft);
                } else {
                    // Reached when pushing is impossible; if the thumbs are adjacent, the right
                    // one is on the last tick, so the left one stays.
                    if (mLeftThumb.getIndex() + 1 == mRightThumb.getIndex()) {
                        //左邊滑桿index+1後與右邊一樣,不動
                        return;
                    }
                    //左邊滑桿向右移動
                    moveThumbTo(mLeftThumb, mBar.getThumbXAtOffset(mLeftThumb, 1));
                }
            }
        } else if (mRightThumb.isPressed()) {
            //按右邊滑桿
            if (mBar.computeThumbMove(mRightThumb, x) == ThumbMove.LEFT) {
                //往左移動,需判斷是否可以同時將左邊往左、右邊也往左移動
                //判斷右邊滑桿往左是否可以,且判斷左是否可以
                if (mBar.canMoveThumb(mRightThumb, mLeftThumb, ThumbMove.LEFT, -1)) {
                    // Mirror of the push to the right: left 1 and right 2 move to 0 and 1, while
                    // with left 0 the check fails and the right thumb stays.
                    moveThumbTo(mLeftThumb, mBar.getThumbXAtOffset(mLeftThumb, -1));
                    float newRight = mBar.getThumbXAtOffset(mRightThumb, -1);
                    moveThumbTo(mRightThumb, newRight);
                } else {
                    //右邊滑桿index-1後與左邊一樣,所以不動
                    if (mRightThumb.getIndex() - 1 == mLeftThumb.getIndex()) {
                        return;
                    }

                    //只往左移動右邊
                    moveThumbTo(mRightThumb, mBar.getThumbXAtOffset(mRightThumb, -1));
                }
            } else if (mBar.computeThumbMove(mRightThumb, x) == ThumbMove.RiGHT) {
                //往右移動,邊界由moveThumbTo判斷
                moveThumbTo(mRightThumb, mBar.getThumbXAtOffset(mRightThumb, +1));
            }
        }

        // Stored indices come from the new positions, and the listener is called only when one
        // changed; the early returns above skip this because nothing moved.
        int newLeftIndex = mBar.getTickIndex(mLeftThumb);
        int newRightIndex = mBar.getTickIndex(mRightThumb);

        if (newLeftIndex != mLeftIndex || newRightIndex != mRightIndex) {
            mLeftIndex = newLeftIndex;
            mRightIndex = newRightIndex;

            if (mListener != null) {
                mListener.onRangeChanged(this, newLeftIndex, newRightIndex);
            }
        }
    }

    /**
     * Clearing mFirstSetTickCount here keeps a user-chosen range through later setTickCount calls.
     */
    private void startDrag(Thumb thumb) {
        if (mFirstSetTickCount) {
            mFirstSetTickCount = false;
        }
        thumb.press();
    }

    private void endDrag(Thumb thumb) {
        thumb.release();
    }

    /**
     * A target beyond either bar end is dropped rather than clamped, so a thumb at the last tick
     * ignores a further step; the thumb's index is recomputed from its new x.
     */
    private void moveThumbTo(Thumb thumb, float newX) {
        if (newX < mBar.getLeftX()) {
            //不能再往左動
        } else if (newX > mBar.getRightX()) {
            //不能在往右動
        } else {
            thumb.setX(newX);
            invalidate();
            thumb.setIndex(mBar.getTickIndex(thumb));
        }
    }


    /**
     * At least two ticks are required so the divisions by tickCount-1 and by the segment count
     * have a nonzero divisor.
     */
    private boolean isValidTickCount(int tickCount) {
        return tickCount > 1;
    }

    public interface OnRangeBarChangeListener {

        /**
         * Called with the new range from setup, setTickCount, setThumbIndices and drags; during a
         * drag only actual index changes are reported.
         */
        void onRangeChanged(XRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    /**
     * Direction computeThumbMove reports for a touch; NoMove means the finger is still within half
     * a tick of the thumb.
     */
    enum ThumbMove {
        RiGHT, LEFT, NoMove;
    }

    /**
     * Holds one bar's geometry (ends, center line, tick spacing), all fixed at construction, so a
     * change in size or tick count needs a new instance. As an inner class it reads the view's
     * colors, text and gradient settings each time it draws.
     */
    class BarRenderer {

        private final Paint mPaint;
        private final float mLeftX;
        private final float mY;
        private final float mRightX;
        private final float mTickStartY;
        private final float mTickHeight;
        private final float mTickEndY;
        private final float mBarWidth;
        /**
         * Number of gaps between ticks, one less than the tick count passed in.
         */
        private int mNumSegments;
        private float mTickDistance;

        BarRenderer(Context context, float left, float y, float barLength,
                    int numSegments, float tickHeightDP, float barWeightPX, int barColor) {


            mLeftX = left;
            mRightX = left + barLength;
            mY = y;
            mNumSegments = numSegments - 1;
            // E.g. 5 ticks over 460 px give 4 segments of 115 px each.
            mTickDistance = barLength / mNumSegments;
            mTickHeight = tickHeightDP;
            // Top edge of a tick; tick labels are placed above it.
            mTickStartY = y - (mTickHeight / 2);
            mTickEndY = y + (mTickHeight / 2);
            mBarWidth = barWeightPX;

            mPaint = new Paint();
            mPaint.setColor(barColor);
            mPaint.setStrokeWidth(mBarWidth);
            mPaint.setAntiAlias(true);
        }

        void drawBar(Canvas canvas, Thumb leftThumb, Thumb rightThumb) {
            // A copy carries the gradient shader so it does not stay on mPaint.
            Paint paint = new Paint(mPaint);

            if (mIsGradient) {

                // The left piece fades from the gradient color to the bar color, reaching it
                // mGradientWidth inside the bar, and the right piece mirrors this; both extend
                // mGradientFadeOutOffset past the bar ends.
                int[] fadeOutLeft = new int[2];
                fadeOutLeft[0] = mGradientColor;
                fadeOutLeft[1] = mBarColor;

                int[] fadeOutRight = new int[2];
                fadeOutRight[0] = mBarColor;
                fadeOutRight[1] = mGradientColor;

                Shader fadeShaderLeft = new LinearGradient(mLeftX - mGradientFadeOutOffset, mY, mLeftX + mGradientWidth, mY, fadeOutLeft, null, Shader.TileMode.CLAMP);
                Shader fadeShaderRight = new LinearGradient(mRightX - mGradientWidth, mY, mRightX + mGradientFadeOutOffset, mY, fadeOutRight, null, Shader.TileMode.CLAMP);
                paint.setShader(fadeShaderLeft);
                canvas.drawLine(mLeftX - mGradientFadeOutOffset, mY, mLeftX + mGradientWidth, mY, paint);
                // mPaint's color is reset before each bar draw because the previous draw left it
                // at the connecting line color.
                mPaint.setColor(mBarColor);
                canvas.drawLine(mLeftX + mGradientWidth, mY, mRightX - mGradientWidth, mY, mPaint);
                paint.setShader(fadeShaderRight);
                canvas.drawLine(mRightX - mGradientWidth, mY, mRightX + mGradientFadeOutOffset, mY, paint);
            } else {
                mPaint.setColor(mBarColor);
                canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
            }
            // The stretch between the thumbs is drawn over the bar, and the tick dots are drawn
            // over both.
            mPaint.setColor(mConnectingLineColor);
            canvas.drawLine(leftThumb.getX(), mY, rightThumb.getX(), mY, mPaint);
            drawTicks(canvas);
        }

        float getLeftX() {
            return mLeftX;
        }

        float getRightX() {
            return mRightX;
        }

        int getTickIndex(Thumb thumb) {
            float thumbX = thumb.getX() - mLeftX;
            // Rounds to the nearest tick by adding half a spacing before truncating; with leftX 20
            // and spacing 115, x=135 gives 1.5 → 1 and x=193 gives 2.004 → 2.
            return (int) (((thumbX + (mTickDistance / 2f)) / mTickDistance));

        }

        private void drawTicks(Canvas canvas) {
            Paint paint = new Paint();
            Paint paintText = new Paint();
            paintText.setAntiAlias(true);
            paintText.setColor(mTickTextColor);
            paintText.setTextSize(mTickTextSize);
            // The bound is inclusive, so all mNumSegments + 1 ticks are drawn.
            for (int i = 0; i <= mNumSegments; i++) {
                float currentX = i * mTickDistance + mLeftX;
                float currentY;
                if (i % 2 == 0) {
                    // even ticks are main ticks and carry a label
                    if (mNumText != null && i < mNumText.length) {
                        int textLength = measureTextWidth(mNumText[i], paintText);
                        // The label is centered on the tick by its measured width, with its
                        // baseline mTickTextPosition plus the text size above the tick's top edge.
                        canvas.drawText(mNumText[i], currentX - textLength / 2,
                                mTickStartY - (mTickTextPosition + mTickTextSize),
                                paintText);
                    }
                    paint.setColor(mMainTickColor);
                    // setColor also replaces the alpha, so alpha is set after it each time; main
                    // ticks are fully opaque.
                    paint.setAlpha(255);
                    // currentY carries the dot radius, not a coordinate.
                    currentY = mMainTickRadius;
                } else {
                    paint.setColor(mSubTickColor);
                    paint.setAlpha(mSubTickAlpha);
                    currentY = mSubTickRadius;
                }
                // With the gradient on, the first and last tick dots are left out, while their
                // labels are still drawn.
                if(!mIsGradient || (i != 0 && i != mNumSegments))
                    canvas.drawCircle(currentX, mY, currentY, paint);
            }
        }

        private ThumbMove computeThumbMove(Thumb thumb, float currentX) {
            // The dead zone is half a tick on each side of the thumb, clipped to the bar ends;
            // e.g. a thumb at 135 with spacing 115 reacts only to touches left of 77.5 or right of
            // 192.5.
            float stopX_left = (thumb.getX() - mTickDistance / 2 < mLeftX) ?
                    mLeftX : thumb.getX() - mTickDistance / 2;
            float stopX_right = (thumb.getX() + mTickDistance / 2 > mRightX) ?
                    mRightX : thumb.getX() + mTickDistance / 2;
            if (currentX < stopX_left) {
                return ThumbMove.LEFT;
            } else if (currentX > stopX_right) {
                return ThumbMove.RiGHT;
            } else {
                return ThumbMove.NoMove;
            }
        }

        private float getThumbXAtOffset(Thumb thumb, int index) {
            // No clamping here; moveThumbTo rejects positions off the bar.
            return thumb.getX() + (mTickDistance * index);
        }

        /**
         * Returns true only when the other thumb is exactly offset ticks from the current one and
         * can itself move by offset without passing index 0 or the last tick; non-adjacent thumbs
         * and NoMove give false.
         */
        private boolean canMoveThumb(Thumb currentThumb, Thumb twoThumb, ThumbMove move, int offset) {
            if (move == ThumbMove.LEFT) {
                //如果兩個Thumb的index一樣
                if (currentThumb.getIndex() + offset == twoThumb.getIndex()) {
                    if ((twoThumb.getIndex() + offset) < 0) {
                        //到達邊界了
                        return false;
                    }
                    return true;
                }

            } else if (move == ThumbMove.RiGHT) {
                //如果兩個Thumb的index一樣
                if (currentThumb.getIndex() + offset == twoThumb.getIndex()) {

                    if ((twoThumb.getIndex() + offset) > mNumSegments) {
                        //到達邊界了
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        private int measureTextWidth(String input, Paint paint) {
            Rect bounds = new Rect();
            // getTextBounds yields the tight ink width of the glyphs, which is what the label
            // centering uses.
            paint.getTextBounds(input, 0, input.length(), bounds);
            return bounds.width();
        }
    }
}

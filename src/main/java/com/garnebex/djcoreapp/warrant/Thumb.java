package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * One draggable knob of XRangeBar: drawn at (x, y) with its normal or pressed image, hit-tested
 * within its touch radius, and tied to the tick index it rests on.
 */
class Thumb {
    // The smallest touch target around a thumb, in dp, so a small image stays easy to grab.
    private static final float MINIMUM_TARGET_RADIUS_DP = 24f;

    private final Bitmap mImageNormal;
    private final Bitmap mImagePressed;
    private final float mRadius;
    private final float mTargetRadius;
    private final float mY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mX;
    private int mIndex;
    private boolean mIsPressed = false;

    /**
     * @param radius the thumb radius in pixels; a value not above 0 takes half the image width
     */
    Thumb(Context context, float y, float radius, int imageNormal, int imagePressed) {
        Resources res = context.getResources();
        mImageNormal = BitmapFactory.decodeResource(res, imageNormal);
        Bitmap pressed = BitmapFactory.decodeResource(res, imagePressed);
        mImagePressed = (pressed != null) ? pressed : mImageNormal;
        mY = y;
        float halfImage = (mImageNormal != null) ? mImageNormal.getWidth() / 2f : 0f;
        mRadius = (radius > 0) ? radius : halfImage;
        float minTarget = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MINIMUM_TARGET_RADIUS_DP, res.getDisplayMetrics());
        mTargetRadius = Math.max(minTarget, Math.max(mRadius, halfImage));
    }

    float getRadius() {
        return mRadius;
    }

    float getX() {
        return mX;
    }

    void setX(float x) {
        mX = x;
    }

    int getIndex() {
        return mIndex;
    }

    void setIndex(int index) {
        mIndex = index;
    }

    boolean isPressed() {
        return mIsPressed;
    }

    void press() {
        mIsPressed = true;
    }

    void release() {
        mIsPressed = false;
    }

    /**
     * True when (x, y) falls inside the thumb's touch square.
     */
    boolean isHit(float x, float y) {
        return Math.abs(x - mX) <= mTargetRadius && Math.abs(y - mY) <= mTargetRadius;
    }

    void draw(Canvas canvas) {
        Bitmap image = mIsPressed ? mImagePressed : mImageNormal;
        if (image == null) {
            return;
        }
        canvas.drawBitmap(image, mX - image.getWidth() / 2f, mY - image.getHeight() / 2f, mPaint);
    }
}

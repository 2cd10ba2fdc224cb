package com.garnebex.djcoreview.widget.h;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup shown next to an anchor view, over an optional screen mask, and tracked by PopupTracker
 * so that PopupTracker.dismissAll closes it.
 */
public class PopupView {

    public interface PopupViewDismissListener {
        void onDismiss();
    }

    /** Where the popup stands horizontally against its anchor. */
    public enum PopupAlignment {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    }

    /** Arrow directions: the side of the anchor the popup opens on. */
    public static final int ARROW_NONE = 0;
    public static final int ARROW_DOWN = 1;
    public static final int ARROW_UP = 2;
    public static final int ARROW_AUTO = 3;

    /** Animation codes of setAnimationStyle. */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_DROP_DOWN = 2;
    public static final int ANIMATION_SLIDE = 3;

    /** Styles of setStyle: how the popup is sized against its anchor's screen. */
    public static final int STYLE_WRAP = 0;
    public static final int STYLE_ANCHOR_WIDTH = 1;
    public static final int STYLE_SCREEN_WIDTH = 2;

    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected View mContentView;
    protected int mContainerLayout = 0;
    protected PopupViewDismissListener mDismissListener;
    protected int mArrowDirection = ARROW_DOWN;
    protected int mStyle = STYLE_WRAP;
    protected float mDimAmount = -1f;
    protected int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected boolean mShowMask = false;

    public PopupView(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.setWidth(mWidth);
        mWindow.setHeight(mHeight);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onWindowDismissed();
            }
        });
    }

    /**
     * A layout that wraps the content: the content view is added as its last child.
     */
    public void setContainerLayout(int layoutRes) {
        mContainerLayout = layoutRes;
        if (mContentView != null) {
            setContentView(mContentView);
        }
    }

    public void setContentView(View view) {
        mContentView = view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view != null && mContainerLayout != 0) {
            ViewGroup container = (ViewGroup) LayoutInflater.from(mContext).inflate(mContainerLayout, null);
            container.addView(view);
            mWindow.setContentView(container);
        } else {
            mWindow.setContentView(view);
        }
    }

    public View getContentView() {
        return mContentView;
    }

    public void setOnDismissListener(PopupViewDismissListener listener) {
        mDismissListener = listener;
    }

    public void setOutsideTouchable(boolean touchable) {
        mWindow.setOutsideTouchable(touchable);
    }

    /**
     * Whether a touch outside the popup closes it.
     */
    public void setDismissOnTouchOutside(boolean dismiss) {
        mWindow.setOutsideTouchable(dismiss);
    }

    /**
     * A popup that cannot be cancelled ignores outside touches and the back key; only dismiss()
     * closes it.
     */
    public void setCancelable(boolean cancelable) {
        mWindow.setOutsideTouchable(cancelable);
        mWindow.setFocusable(cancelable);
    }

    public void setFocusable(boolean focusable) {
        mWindow.setFocusable(focusable);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mWindow.setBackgroundDrawable(drawable);
    }

    public void setAnimationStyle(int animation) {
        switch (animation) {
            case ANIMATION_FADE:
                mWindow.setAnimationStyle(android.R.style.Animation_Toast);
                break;
            case ANIMATION_DROP_DOWN:
                mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                break;
            case ANIMATION_SLIDE:
                mWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
                break;
            case ANIMATION_NONE:
            default:
                mWindow.setAnimationStyle(0);
                break;
        }
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setArrowDirection(int direction) {
        mArrowDirection = direction;
    }

    /**
     * Dims what is behind the popup by this amount (0 to 1) while it shows.
     */
    public void setDimAmount(float amount) {
        mDimAmount = amount;
        if (mWindow.isShowing()) {
            applyDim();
        }
    }

    public void setWidth(int width) {
        setSize(width, mHeight);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mWindow.setWidth(width);
        mWindow.setHeight(height);
        if (mWindow.isShowing()) {
            mWindow.update(width, height);
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Shows the popup beside the anchor. With showMask the screen behind it is masked until the
     * popup closes.
     */
    public void show(View anchor, boolean showMask, PopupAlignment alignment) {
        if (anchor == null || mWindow.getContentView() == null) {
            return;
        }
        mShowMask = showMask;
        if (showMask) {
            MaskPopup.showMask(anchor);
        }
        PopupTracker.trackView(this);

        View content = mWindow.getContentView();
        int screenWidth = anchor.getRootView().getWidth();
        int width = mWidth;
        if (mStyle == STYLE_ANCHOR_WIDTH) {
            width = anchor.getWidth();
        } else if (mStyle == STYLE_SCREEN_WIDTH) {
            width = screenWidth;
        }
        mWindow.setWidth(width);
        content.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                mHeight > 0 ? View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = width > 0 ? width : content.getMeasuredWidth();
        int popupHeight = mHeight > 0 ? mHeight : content.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        int x = computeX(alignment, anchorRect, popupWidth, screenWidth);
        int y = computeY(anchorRect, popupHeight, anchor.getRootView().getHeight());
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        applyDim();
    }

    /**
     * Left edge of the popup: its left, centre or right lined up with the anchor's, kept on the
     * screen.
     */
    static int computeX(PopupAlignment alignment, Rect anchor, int popupWidth, int screenWidth) {
        int x;
        if (alignment == PopupAlignment.ALIGN_LEFT) {
            x = anchor.left;
        } else if (alignment == PopupAlignment.ALIGN_RIGHT) {
            x = anchor.right - popupWidth;
        } else {
            x = anchor.centerX() - popupWidth / 2;
        }
        if (screenWidth > 0 && x + popupWidth > screenWidth) {
            x = screenWidth - popupWidth;
        }
        return Math.max(0, x);
    }

    /**
     * Top of the popup: below the anchor, above it for ARROW_UP, or (ARROW_AUTO) on the side with
     * room for it.
     */
    int computeY(Rect anchor, int popupHeight, int screenHeight) {
        boolean above = mArrowDirection == ARROW_UP
                || (mArrowDirection == ARROW_AUTO && screenHeight > 0
                && anchor.bottom + popupHeight > screenHeight && anchor.top >= popupHeight);
        return above ? anchor.top - popupHeight : anchor.bottom;
    }

    private void applyDim() {
        if (mDimAmount < 0f || !mWindow.isShowing() || mWindow.getContentView() == null) {
            return;
        }
        View root = mWindow.getContentView().getRootView();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
            wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = mDimAmount;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.updateViewLayout(root, wlp);
            }
        }
    }

    /**
     * Lays the popup out again at its place after its content changed.
     */
    public void update() {
        mWindow.update();
    }

    public void dismiss() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        } else {
            PopupTracker.dismissView(this);
        }
    }

    private void onWindowDismissed() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        // Untracks this popup and takes the mask down.
        PopupTracker.dismissView(this);
    }
}

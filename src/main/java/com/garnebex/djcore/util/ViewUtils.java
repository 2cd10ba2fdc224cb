package com.garnebex.djcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * View helpers shared by the modes: resource lookups (colours, dimensions, drawables), backgrounds,
 * child views, layout listeners, web views and the release of views that are done with.
 * Several names do the same job; the modes call them by each of these names.
 */
public class ViewUtils {

    //=========================================================================
    //      resources
    //=========================================================================

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getColorValue(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static int getThemeColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    /**
     * A float held in a dimen or float resource, read without unit conversion.
     */
    public static float getFloat(Context context, int res) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(res, value, true);
        return value.getFloat();
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A pixel size (such as a Resources.getDimension result) rounded to whole pixels.
     */
    public static int toPixelSize(Context context, float px) {
        return Math.round(px);
    }

    /**
     * Height of the system status bar, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    //=========================================================================
    //      backgrounds and text
    //=========================================================================

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setStateBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    /**
     * The drawable shows behind the page: the web view itself is made transparent.
     */
    public static void setWebViewBackground(WebView webView, Drawable drawable) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackground(drawable);
    }

    public static void setBackgroundDrawable(Context context, View view, int drawableRes) {
        view.setBackground(getDrawable(context, drawableRes));
    }

    public static void setViewBackground(Context context, View view, int drawableRes) {
        setBackgroundDrawable(context, view, drawableRes);
    }

    public static void applyBackground(Context context, View view, int drawableRes) {
        setBackgroundDrawable(context, view, drawableRes);
    }

    public static void setBackgroundRes(Context context, View view, int drawableRes) {
        setBackgroundDrawable(context, view, drawableRes);
    }

    public static void setBackgroundResource(Context context, View view, int drawableRes) {
        setBackgroundDrawable(context, view, drawableRes);
    }

    public static void setBackgroundColor(Context context, View view, int colorRes) {
        view.setBackgroundColor(getColor(context, colorRes));
    }

    public static void setBackgroundColorRes(Context context, View view, int colorRes) {
        setBackgroundColor(context, view, colorRes);
    }

    public static void applyBackgroundColor(Context context, View view, int colorRes) {
        setBackgroundColor(context, view, colorRes);
    }

    public static void setTextStyle(TextView textView, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }

    public static void setFont(TextView textView, int styleRes) {
        setTextStyle(textView, styleRes);
    }

    /**
     * Links in the text open when touched.
     */
    public static void applyLinkStyle(TextView textView) {
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Enables or disables the view and, for a group, every view inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    //=========================================================================
    //      child views and layout
    //=========================================================================

    /**
     * The row view at an adapter position: the visible child when the row is on screen, or one
     * built by the adapter when it is not.
     */
    public static View getRowView(AbsListView listView, Adapter adapter, int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        return row != null ? row : adapter.getView(position, null, listView);
    }

    public static void detachFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Adds the child to the container, taking it out of the group that holds it first.
     */
    public static void addView(ViewGroup container, View child, ViewGroup.LayoutParams params) {
        if (container == null || child == null) {
            return;
        }
        detachFromParent(child);
        container.addView(child, params);
    }

    public static void addChild(ViewGroup container, View child, ViewGroup.LayoutParams params) {
        addView(container, child, params);
    }

    public static void addChildView(ViewGroup container, View child, ViewGroup.LayoutParams params) {
        addView(container, child, params);
    }

    public static void attachView(ViewGroup container, View child, ViewGroup.LayoutParams params) {
        addView(container, child, params);
    }

    /**
     * The child becomes the only view of the container.
     */
    public static void replaceChildView(ViewGroup container, View child, ViewGroup.LayoutParams params) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        addView(container, child, params);
    }

    public static void removeRule(RelativeLayout.LayoutParams params, int verb) {
        params.removeRule(verb);
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeOnGlobalLayoutListener(view, listener);
    }

    //=========================================================================
    //      release
    //=========================================================================

    /**
     * Drops the image of an image view so its bitmap can be freed.
     */
    public static void recycleImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
    }

    public static void clearImage(ImageView imageView) {
        recycleImage(imageView);
    }

    /**
     * Unhooks the drawables of a view that is done with (and of every view inside a group), so
     * they no longer hold the view and its context.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            recycleImage((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
        }
    }

    public static void recycle(View view) {
        releaseView(view);
    }

    public static void recycleView(View view) {
        releaseView(view);
    }

    //=========================================================================
    //      web views
    //=========================================================================

    /**
     * Pages run their scripts and keep DOM storage, and links stay in the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
    }

    public static void configureWebView(WebView webView) {
        setupWebView(webView);
    }

    public static void initWebView(WebView webView) {
        setupWebView(webView);
    }

    public static void prepareWebView(WebView webView) {
        setupWebView(webView);
    }
}

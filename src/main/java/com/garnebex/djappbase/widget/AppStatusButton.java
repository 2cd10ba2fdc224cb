package com.garnebex.djappbase.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.R;

/**
 * The status button at the left of the main toolbar: it shows the state of the network (quote
 * and trade connections). Connected draws a filled dot and connecting a ring, both in the
 * toolbar's text colour; disconnected shows the network error icon.
 */
public class AppStatusButton extends FrameLayout {

    public enum NetworkStatusIcon {
        Connected,
        Connecting,
        Disconnected
    }

    /** Diameter of the status dot, in dp. */
    private static final int DOT_SIZE_DP = 10;
    /** Width of the ring drawn while connecting, in dp. */
    private static final int RING_WIDTH_DP = 2;

    private final ImageView mIcon;
    private int mTextColor;
    private NetworkStatusIcon mStatus = NetworkStatusIcon.Disconnected;

    public static AppStatusButton create(Context context) {
        return new AppStatusButton(context);
    }

    public AppStatusButton(Context context) {
        super(context);
        mTextColor = ContextCompat.getColor(context, android.R.color.white);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        updateIcon();
    }

    /**
     * @param colorResId the colour resource the dot and ring are drawn in
     */
    public void setTextColor(int colorResId) {
        mTextColor = ContextCompat.getColor(getContext(), colorResId);
        updateIcon();
    }

    public void setAppNetworkStatusIcon(NetworkStatusIcon status) {
        mStatus = status;
        updateIcon();
    }

    private void updateIcon() {
        if (mStatus == NetworkStatusIcon.Disconnected) {
            mIcon.setImageResource(R.drawable.icon_network_error);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setSize(size, size);
        if (mStatus == NetworkStatusIcon.Connected) {
            dot.setColor(mTextColor);
        } else {
            dot.setStroke(Math.round(RING_WIDTH_DP * density), mTextColor);
        }
        mIcon.setImageDrawable(dot);
    }
}

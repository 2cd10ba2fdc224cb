package com.garnebex.djappbase.controller.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;

/**
 * Title bar of a page with a title, left and right text buttons
 * and left and right image buttons.
 * @see #cancelClickListener
 */
public class TitleBar {

    private View mContentView;

    private View mMiddleLayout;
    private TextView mTitleTextView;
    private TextView mLeftTextView;
    private TextView mRightTextView;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;


    /**
     * Inflate a title bar layout from {@link AppResources.layout#layout_common_title_bar}
     * using container for the layout parameters, without attaching it
     *
     * @param container
     */
    public TitleBar(Context context, ViewGroup container) {

        //inflate the title bar
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflateLayout is a protected hook and runs here during construction, before any subclass
        // fields are initialised.
        mContentView = inflateLayout(inflater, container);
        this.bindViews(mContentView);
    }


    /**
     * Create a title bar by using an existing title bar view
     * @param contentView
     */
    public TitleBar(View contentView) {
        mContentView = contentView;
        bindViews(contentView);
    }


    /**
     * Set up all view references by findViewById for all title views
     *
     * @param contentView
     */
    private void bindViews( View contentView) {
        mMiddleLayout = findMiddleLayout(contentView);
        mTitleTextView = findTitleTextView(contentView);
        mLeftTextView = findLeftTextView(contentView);
        if(mLeftTextView != null) {
            // cancelClickListener is a field initialiser, so it is already assigned when a
            // constructor calls this method. Subclass overrides of the find methods run before the
            // subclass is fully constructed.
            mLeftTextView.setOnClickListener(cancelClickListener);
        }
        mRightTextView = findRightTextView(contentView);
        mLeftImageView = findLeftImageView(contentView);
        if(mLeftImageView != null) {
            mLeftImageView.setOnClickListener(cancelClickListener);
        }
        mRightImageView = findRightImageView(contentView);
        if (mRightImageView != null) {
            mRightImageView.setOnClickListener(cancelClickListener);
        }
    }

    /**
     * Find the middle layout of the title bar
     * @param parent
     * @return
     */
    private View findMiddleLayout(View parent) {
        return parent.findViewById(AppResources.id.id_common_titleBar_middleLayout);
    }


    /**
     * Get the root view of the title bar
     *
     * @return
     */
    public View getContentView() {
        return mContentView;
    }



    /**
     * Switches both sides together. Setting visibility for one side only is done with the
     * set...Visible methods.
     */
    public void showImageButtons() {
        mLeftTextView.setVisibility(View.GONE);
        mRightTextView.setVisibility(View.GONE);
        mLeftImageView.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.VISIBLE);
    }

    public void showTextButtons() {
        mLeftTextView.setVisibility(View.VISIBLE);
        mRightTextView.setVisibility(View.VISIBLE);
        mLeftImageView.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.GONE);
    }

    /**
     * Inflates the title bar layout, override this method to use another layout
     * @param inflater
     * @param container
     * @return
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(AppResources.layout.layout_common_title_bar, container, false);
    }

    /**
     * May be overridden by subclasses
     * @param parent
     * @return
     */
    protected TextView findTitleTextView( View parent) {
        return (TextView) parent.findViewById(AppResources.id.id_common_titleBar_titleTextView);
    }

    private TextView findLeftTextView(View parent) {
        return (TextView) parent.findViewById(AppResources.id.id_common_titleBar_leftTextView);
    }

    private TextView findRightTextView(View parent) {
        return (TextView) parent.findViewById(AppResources.id.id_common_titleBar_rightTextView);
    }

    protected ImageView findLeftImageView( View parent) {
        return (ImageView) parent.findViewById(AppResources.id.id_common_titleBar_leftImageView);
    }

    protected ImageView findRightImageView(View parent) {
        return (ImageView) parent.findViewById(AppResources.id.id_common_titleBar_rightImageView);
    }

    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    public void setRightText(CharSequence text) {
        mRightTextView.setText(text);
    }

    public void setLeftTextVisible(boolean flag) {
        mLeftTextView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setRightTextVisible(boolean flag) {
        mRightTextView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Set the left text click listener, replacing the default cancel listener
     *
     * @param listener
     */
    public void setLeftTextClickListener(View.OnClickListener listener) {
        mLeftTextView.setOnClickListener(listener);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        mRightTextView.setOnClickListener(listener);
    }

    public void setRightTextEnabled(boolean enabled) {
        mRightTextView.setEnabled(enabled);
    }

    public void setLeftTextEnabled(boolean enabled) {
        mLeftTextView.setEnabled(enabled);
    }

    /**
     * Set the left image click listener, replacing the default cancel listener
     *
     * @param listener
     */
    public void setLeftImageClickListener(View.OnClickListener listener) {
        mLeftImageView.setOnClickListener(listener);
    }

    /**
     * Replaces the default back-navigation listener on the right image.
     */
    public void setRightImageClickListener(View.OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
    }

    public void setLeftImageResource(int resId) {
        mLeftImageView.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        mRightImageView.setImageResource(resId);
    }

    public void setLeftImageVisible(boolean flag) {
        mLeftImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setRightImageVisible(boolean flag) {
        mRightImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setLeftImageEnabled(boolean flag) {
        mLeftImageView.setEnabled(flag);
    }

    public void setRightImageEnabled(boolean flag) {
        mRightImageView.setEnabled(flag);
    }



    /**
     * Default click listener that navigates back
     * It is set on the views
     * {@link AppResources.id#id_common_titleBar_leftTextView}
     * {@link AppResources.id#id_common_titleBar_leftImageView}
     * {@link AppResources.id#id_common_titleBar_rightImageView}
     */
    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateBack();
        }
    };

    /**
     * Dispatches a NAV_BACK command through CommandBus instead of acting on the view directly.
     */
    public void navigateBack() {
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }
}

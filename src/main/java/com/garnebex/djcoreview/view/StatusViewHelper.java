/*
 * Switches a status area between a loading layout and a message layout that has an optional image
 * and an action, finding every view by id once in the constructor from the given root view. Each
 * public show method picks an image through the overridable getters, then goes through
 * showStatusText or showStatusWithAction, which hide the loading layout and show the status root
 * before setting the text. The two show overloads leave the image as the last call set it. A view
 * missing from the layout stays null and every write checks for null, so one helper fits layouts
 * that have only some of the parts.
 */
package com.garnebex.djcoreview.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * 顯示Loading、Error、NoData的輔助類
 * */
public class StatusViewHelper {
    /**
     * Made visible by every status call and hidden only by hideAll; showLoading does not touch it,
     * so a message already on screen stays visible while loading shows.
     */
    protected View mStatusRootLayout;

    protected ImageView mStatusImageView;
    protected TextView mStatusTextView;
    protected TextView mStatusActionTextView;
    /**
     * Image-plus-text action view; both status paths hide it and nothing in this class shows it.
     */
    private View mStatusActionImgTextView;
    private ImageView mStatusActionImg;
    private TextView mStatusActionTxt;

    protected View mLoadingRootLayout;
    /**
     * Default drawables for the error, no-data and time-out states, returned through the getters
     * below so a subclass can supply others.
     */
    private static final int ERROR_IMAGE_RES = ResourceIds.DrawableRes.icon_d_10;
    private static final int NO_DATA_IMAGE_RES = ResourceIds.DrawableRes.icon_d_11;
    private static final int TIME_OUT_RES = ResourceIds.DrawableRes.icon_d_12;

    public StatusViewHelper(View statusView) {
        mStatusRootLayout = statusView.findViewById(ResourceIds.IdRes.id_common_status_rootLayout);
        mStatusImageView = (ImageView) statusView.findViewById(ResourceIds.IdRes.id_common_status_statusImageView);
        // isImageEnabled is called during construction, so an override runs before any subclass
        // field is assigned; the same result later gates setStatusImage.
        if (mStatusImageView != null)
            mStatusImageView.setVisibility(isImageEnabled() ? View.VISIBLE : View.GONE);
        mStatusTextView = (TextView) statusView.findViewById(ResourceIds.IdRes.id_common_status_statusTextView);
        mStatusActionTextView = (TextView) statusView.findViewById(ResourceIds.IdRes.id_common_status_actionTextView);
        mStatusActionImgTextView = statusView.findViewById(ResourceIds.IdRes.id_common_status_actionImageTextView);
        mStatusActionImg = (ImageView) statusView.findViewById(ResourceIds.IdRes.id_common_status_actionImage);
        mStatusActionTxt = (TextView) statusView.findViewById(ResourceIds.IdRes.id_common_status_actionText);
        mLoadingRootLayout = statusView.findViewById(ResourceIds.IdRes.id_common_loading_rootLayout);
    }

    protected int getErrorImageRes() {
        return ERROR_IMAGE_RES;
    }

    protected int getTimeOutImageRes() {
        return TIME_OUT_RES;
    }

    protected int getNoDataImageRes() {
        return NO_DATA_IMAGE_RES;
    }

    /**
     * Only shows the loading layout; the status root keeps its current visibility until hideAll,
     * or until a show call hides the loading layout again.
     */
    public void showLoading() {
        setLoadingVisibility(View.VISIBLE);
    }

    /**
     * Hides both layouts but leaves the text, action text and click listener in place for the next
     * show.
     */
    public void hideAll() {
        setLoadingVisibility(View.GONE);
        setRootVisibility(View.GONE);
    }

    public void showError(String errorMsg) {
        setStatusImage(getErrorImageRes());
        showStatusText(errorMsg);
    }

    public void showErrorWithAction(CharSequence errorMsg, CharSequence actionText, View.OnClickListener actionOnClickListener) {
        setStatusImage(getErrorImageRes());
        showStatusWithAction(errorMsg, actionText, actionOnClickListener);
    }

    public void showTimeOut(CharSequence errorMsg) {
        setStatusImage(getTimeOutImageRes());
        showStatusText(errorMsg);
    }

    public void showNoData(CharSequence noDataMsg) {
        setStatusImage(getNoDataImageRes());
        showStatusText(noDataMsg);
    }

    public void showNoDataWithAction(CharSequence noDataMsg, CharSequence actionText, View.OnClickListener actionOnClickListener) {
        setStatusImage(getNoDataImageRes());
        showStatusWithAction(noDataMsg, actionText, actionOnClickListener);
    }

    /**
     * A status message without changing the image, e.g. the login state over a quote list.
     */
    public void show(CharSequence statusTextMsg) {
        showStatusText(statusTextMsg);
    }

    /**
     * Like showErrorWithAction, but the image stays whatever the last error, time-out or no-data
     * call set.
     */
    public void show(CharSequence statusTextMsg, CharSequence actionText, View.OnClickListener actionOnClickListener) {
        showStatusWithAction(statusTextMsg, actionText, actionOnClickListener);
    }

    protected void setRootVisibility(int visibility) {
        if (mStatusRootLayout != null) mStatusRootLayout.setVisibility(visibility);
    }

    private void setLoadingVisibility(int visibility) {
        if (mLoadingRootLayout != null) mLoadingRootLayout.setVisibility(visibility);
    }

    /**
     * Does nothing when isImageEnabled returns false, which matches the constructor hiding the
     * image view in that case.
     */
    private void setStatusImage(int resId) {
        if (mStatusImageView != null && isImageEnabled()) mStatusImageView.setImageResource(resId);
    }

    protected void showStatusText(CharSequence statusTextMsg) {
        // Hiding the loading layout first means any show call ends a loading state, and hiding
        // both action views keeps an earlier action from staying next to a plain message.
        setLoadingVisibility(View.GONE);
        setRootVisibility(View.VISIBLE);
        if (mStatusTextView != null) mStatusTextView.setText(statusTextMsg);
        if (mStatusActionTextView != null) mStatusActionTextView.setVisibility(View.GONE);
        if(mStatusActionImgTextView != null) mStatusActionImgTextView.setVisibility(View.GONE);
    }

    protected void showStatusWithAction(CharSequence statusTextMsg , CharSequence actionText, View.OnClickListener actionOnClickListener) {
        setLoadingVisibility(View.GONE);
        setRootVisibility(View.VISIBLE);
        if (mStatusTextView != null) mStatusTextView.setText(statusTextMsg);
        if(mStatusActionImgTextView != null) mStatusActionImgTextView.setVisibility(View.GONE);
        // View.setOnClickListener makes the view clickable even for a null listener, so clickable
        // is turned off again when no listener is given; a later non-null listener makes it
        // clickable again.
        if (mStatusActionTextView != null) {
            mStatusActionTextView.setVisibility(View.VISIBLE);
            mStatusActionTextView.setText(actionText);
            mStatusActionTextView.setOnClickListener(actionOnClickListener);
            if (actionOnClickListener == null) mStatusActionTextView.setClickable(false);
        }
    }


    /**
     * Overridable switch for the status image; returning false hides the image view at
     * construction and makes setStatusImage a no-op.
     */
    protected boolean isImageEnabled() {
        return true;
    }
}

/*
 * NoDataView variant that inflates a second layout holding an extra action text view. It reports
 * every setVisibility call to an optional listener before applying it.
 */
package com.garnebex.djcoreview.view.nodata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;

public class NoDataView2 extends NoDataView {

    private TextView mActionTv;

    private VisibilityChangedListener mVisibilityChangedListener;

    public void setVisibilityChangedListener(VisibilityChangedListener visibilityChangedListener) {
        mVisibilityChangedListener = visibilityChangedListener;
    }

    public NoDataView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up after super() has already inflated layout_nodata_view2 through the overridden
        // getLayoutResId.
        mActionTv = (TextView) findViewById(IdRes.id_nodata_action_textview);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.layout_nodata_view2;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener sees the requested visibility before it takes effect, and it is called even
        // when the value is unchanged.
        if (mVisibilityChangedListener != null) {
            mVisibilityChangedListener.onVisibilityChanged(visibility, this);
        }
        super.setVisibility(visibility);
    }

    public TextView getHintTextView() {
        return mHintTextView;
    }

    public TextView getActionTextView() {
        return mActionTv;
    }

    public interface VisibilityChangedListener {
        void onVisibilityChanged(int visibility, NoDataView2 view);
    }

}

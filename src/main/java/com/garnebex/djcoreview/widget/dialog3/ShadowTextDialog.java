/*
 * Dialog with a title and content text, both ShadowTextView, from the popup13 layout. Its setters
 * return nothing, so unlike most dialogs here they cannot be chained.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public class ShadowTextDialog extends AbstractInputDialog {
    protected ShadowTextView mTitle;
    protected ShadowTextView mContent;

    public ShadowTextDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup13;
    }

    @Override
    protected void initContentViews(View contentView) {
        // The casts require ShadowTextView in the layout at these ids; otherwise construction
        // throws ClassCastException.
        mTitle = (ShadowTextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup_title);
        mContent = (ShadowTextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup_content_text);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitle(int title) {
        mTitle.setText(title);
    }

    public void setContent(int summary) {
        mContent.setText(summary);
    }

    /**
     * Exposes the content view so callers can adjust it beyond the resource-only setContent.
     */
    public TextView getContent() {
        return mContent;
    }
}

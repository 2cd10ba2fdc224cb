/*
 * Dialog showing an icon and a message from its own layout, with chained setters for a text or
 * string-resource message and an image resource. The action buttons and dismiss behave as the base
 * class sets them up.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcoreview.view.ResourceIds;

public class IconMessageDialog2 extends AbstractInputDialog {
    /**
     * Kept along with the message and icon views, all assigned during the base constructor, so
     * they must stay free of field initializers.
     */
    private View mContentView;
    private TextView mMessageTextView;

    protected ImageView mIconImageView;

    public IconMessageDialog2(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_pupup10;
    }

    @Override
    protected void initContentViews(View contentView) {
        mContentView = contentView;
        // This message id is the same one TitleMessageDialog2 binds, so both layouts place their
        // message under it.
        mMessageTextView = (TextView) contentView.findViewById(ResourceIds.IdRes.id_input_popup_element_message);
        mIconImageView = (ImageView) contentView.findViewById(ResourceIds.IdRes.id_input_dialog_icon);
    }

    public IconMessageDialog2 setMessage(CharSequence message) {
        mMessageTextView.setText(message);
        return this;
    }

    public IconMessageDialog2 setMessage(int message) {
        mMessageTextView.setText(message);
        return this;
    }

    public IconMessageDialog2 setIconResource(int iconResource) {
        mIconImageView.setImageResource(iconResource);
        return this;
    }
}

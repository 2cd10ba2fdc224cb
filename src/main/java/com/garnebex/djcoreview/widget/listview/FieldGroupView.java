/*
 * Vertical group block built by inflating a fixed layout into itself and keeping three parts of
 * it: a FieldTextView for the group name, a divider view and a LinearLayout container for field
 * rows. Callers fill and style the group through the getters, which return the views found at
 * inflation.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FieldGroupView extends LinearLayout
{
    protected LinearLayout mFieldTextViewContainer;
    protected View mGroupDivider;
    protected FieldTextView mGroupNameTextView;

    public FieldGroupView(Context context) {
        super(context);

        initView(context);
    }

    public FieldGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public FieldGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views directly, so the lookups below
        // search them; the casts throw if an id names a view of another type.
        inflater.inflate(ResourceIds.LayoutIds.layout_quote_field_group_view, this);

        mFieldTextViewContainer = (LinearLayout) findViewById(ResourceIds.IdRes.quote_field_group_view_ftv_container);
        mGroupDivider = findViewById(ResourceIds.IdRes.quote_field_group_view_group_divider);
        mGroupNameTextView = (FieldTextView) findViewById(ResourceIds.IdRes.quote_field_group_view_group_name);

        setOrientation(LinearLayout.VERTICAL);
    }

    public FieldTextView getGroupNameTextView() {
        return mGroupNameTextView;
    }

    public View getGroupDivider() {
        return mGroupDivider;
    }

    public LinearLayout getFieldTextViewContainer() {
        return mFieldTextViewContainer;
    }
}

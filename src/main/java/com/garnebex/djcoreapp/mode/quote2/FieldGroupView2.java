/*
 * Builds a field group view from its own layout resource, binding the container, divider and
 * group-name views the parent class works with, hiding the divider and stacking the content
 * vertically.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.listview.FieldGroupView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class FieldGroupView2 extends FieldGroupView {

    public FieldGroupView2(Context context) {
        super(context);
    }

    public FieldGroupView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldGroupView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(final Context context) {


        // The layout is inflated with this view as root, so its children join this view and the
        // findViewById calls below must come after this line to find them.
        LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.layout_quote_field_group_view2, this);

        // initialize property
        mFieldTextViewContainer = (LinearLayout) findViewById(AppResources.IdRes.quote_field_group_view_ftv_container);
        mGroupDivider = findViewById(AppResources.IdRes.quote_field_group_view_group_divider);
        // The divider is hidden as soon as it is found, so this variant starts with no group
        // divider.
        mGroupDivider.setVisibility(View.GONE);
        mGroupNameTextView = (FieldTextView) findViewById(AppResources.IdRes.quote_field_group_view_group_name);

        // The view's children are laid out top to bottom.
        setOrientation(VERTICAL);
    }



}

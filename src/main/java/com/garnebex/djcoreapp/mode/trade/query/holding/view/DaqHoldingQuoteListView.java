/*
 * List view for trade-query holdings that changes how header field groups are built and laid out.
 * createFieldGroupView builds each group and colours it by its title fid, then addFieldGroupView
 * places it in the header at a fixed height. addFieldToGroup sizes each field to its column's
 * width and the full height of its group.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.FieldGroupView2;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListView;
import com.garnebex.djcoreview.view.quote.column.ColumnInfo;
import com.garnebex.djcoreview.widget.listview.FieldGroupView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class DaqHoldingQuoteListView extends TradeQueryListView {

    private int mFieldGroupHeight = 0;

    public DaqHoldingQuoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DaqHoldingQuoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FieldGroupView createFieldGroupView(int groupTitleFid, ViewGroup container) {
        // The divider is hidden for every group. Title and field-container colours depend on the
        // group title fid, in the pairs 40210/40212, 40211/40213 and 40223/40224; any other fid
        // keeps the default colours.
        FieldGroupView groupLayout = new FieldGroupView2(mContext);
        FieldTextView groupTextView = groupLayout.getGroupNameTextView();
        groupLayout.getGroupDivider().setVisibility(View.GONE);

        switch (groupTitleFid) {
            case 40210:
            case 40212:
                groupTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_21));
                groupLayout.getFieldTextViewContainer().setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_FF321423));
                break;
            case 40211:
            case 40213:
                groupTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_26));
                groupLayout.getFieldTextViewContainer().setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_FF0A2323));
                break;
            case 40223:
            case 40224:
                groupTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_FF1E2D3C));
                groupLayout.getFieldTextViewContainer().setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_default_FF283746));
                break;
        }

        return groupLayout;
    }

    /**覆寫提高Item高度*/
    @Override
    protected void addFieldGroupView(FieldGroupView group) {
        // The height is read from the dimension resource once and then cached; zero marks it as
        // not yet loaded.
        if(mFieldGroupHeight == 0)
            mFieldGroupHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_size_56sp);
        // The width wraps the group's content, while the height is the same fixed value for every
        // group.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , mFieldGroupHeight);
        mHeaderInfoLayout.addView(group, params);
    }

    @Override
    protected void addFieldToGroup(ColumnInfo column, final FieldGroupView fieldGroupView, final FieldTextView v, int id) {
        // MATCH_PARENT makes the field fill the group height set in addFieldGroupView; the width
        // comes from the column definition and is taken as pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column.m_nWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        fieldGroupView.getFieldTextViewContainer().addView(v, params);
    }
}

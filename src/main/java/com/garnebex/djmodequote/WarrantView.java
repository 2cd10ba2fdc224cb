/*
 * A RelativeLayout that inflates the warrant layout. It holds the quote title, a container for a
 * QuoteListView added by the caller, a horizontally scrolling filter strip, a
 * condition-description text and a refresh button. A tap or long press on the filter strip, and a
 * click on refresh, are forwarded to a single WarrantFilterListener, if one is set.
 * setConditionDescription builds the strip's text from a ConditionList. All constructors end in
 * init(), which inflates the layout first and looks up the views by id right after, so any layout
 * supplied by an overriding inflateLayout must contain the same ids.
 */
package com.garnebex.djmodequote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.listview.TQuoteTitleView;

public class WarrantView extends RelativeLayout implements View.OnClickListener
{
    public enum WarrantType
    {
        ALL,
        CALL,
        PUT
    }

    /**
     * onFilterTapped fires on a single tap or a long press on the filter strip, and
     * onRefreshClicked fires when the refresh button is clicked.
     */
    public interface WarrantFilterListener
    {
        void onFilterTapped();
        void onRefreshClicked();
    }

    protected TQuoteTitleView mQuoteTitleView;
    private LinearLayout mQuoteListViewContainer;

    protected Context mContext;
    protected HorizontalScrollView mHorizontalScrollView;
    protected WarrantFilterListener mOnWarrantFilterListener;
    /**
     * Passes each touch on the filter strip to the gesture detector and returns false, so the
     * scroll view still scrolls normally.
     */
    protected View.OnTouchListener mHorizontalScrollViewTouchListener;

    protected TextView mConditionDesc;
    private XIconButton mRefresh;

    public WarrantView(Context context)
    {
        this(context, null);
    }

    public WarrantView(Context context, AttributeSet attrs)
    {
        // Missing attributes are passed as null and the default style as 0, so every path reaches
        // the three-argument constructor.
        this(context, attrs, 0);
    }

    public WarrantView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // init() runs from the constructor. A subclass override of inflateLayout or init therefore
        // runs before that subclass's own field initializers, so it cannot rely on those fields
        // yet.
        init(context);
    }

    protected void inflateLayout()
    {
        LayoutInflater.from(mContext).inflate(R.layout.layout_warrant, this);
    }

    protected void init(Context context)
    {
        // Must be assigned before inflateLayout(), which inflates through mContext.
        mContext = context;

        inflateLayout();

        mQuoteTitleView = (TQuoteTitleView) findViewById(R.id.id_warrant_quote_title_view);
        mQuoteListViewContainer = (LinearLayout)findViewById(R.id.id_warrant_quote_listview_container);
        mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.id_warrant_filter_container);
        // The listener's return values have no effect, because the touch listener below ignores
        // the detector's result.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e){}

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // A single tap and a long press both lead to the same filter callback.
                if (mOnWarrantFilterListener != null)
                {
                    mOnWarrantFilterListener.onFilterTapped();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                if (mOnWarrantFilterListener != null)
                {
                    mOnWarrantFilterListener.onFilterTapped();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){ return false;}
        });

        mConditionDesc = (TextView)findViewById(R.id.id_warrant_condition_desc);
        mRefresh = (XIconButton)findViewById(R.id.id_warrant_refresh);

        mHorizontalScrollViewTouchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };
        mHorizontalScrollView.setOnTouchListener(mHorizontalScrollViewTouchListener);

        mRefresh.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnWarrantFilterListener != null)
                {
                    mOnWarrantFilterListener.onRefreshClicked();
                }
            }
        });
    }

    public void setOnWarrantFilterListener(WarrantFilterListener listener)
    {
        mOnWarrantFilterListener = listener;
    }

    public void addQuoteListView(QuoteListView quoteListView)
    {
        mQuoteListViewContainer.addView(quoteListView);
    }

    public TQuoteTitleView getQuoteTitleView()
    {
        return mQuoteTitleView;
    }

    public void setConditionDescription(ConditionList conditionList)
    {
        StringBuilder descBuilder = new StringBuilder();

        // A condition is skipped when it is null or has no ID or AllValue. It is also skipped when
        // SetValue equals AllValue ignoring case, or when SetValue is empty. The case-insensitive
        // comparison is false for a null SetValue, which the next check then catches.
        if(conditionList != null && conditionList.conditions != null && conditionList.conditions.size() != 0)
        {
            for(Condition condition : conditionList.conditions)
            {
                if(condition == null)
                    continue;
                if(DjHelper.isNullOrEmpty(condition.ID))
                    continue;
                if(DjHelper.isNullOrEmpty(condition.AllValue))
                    continue;
                if(condition.AllValue.equalsIgnoreCase(condition.SetValue))
                    continue;
                if(DjHelper.isNullOrEmpty(condition.SetValue))
                    continue;

                StockField field = StockField.fromValue(condition.ID);

                // Conditions for BaseID and BrokerID never appear in the text. Each other
                // condition is followed by a single space.
                if(field != StockField.BaseID && field != StockField.BrokerID) {
                    descBuilder.append(ConditionTextFormatter.formatConditionText(mContext, condition));
                    descBuilder.append(' ');
                }
            }

            // Drops the trailing space. For example, "A " followed by "B " becomes "A B".
            if(descBuilder.length() != 0)
                descBuilder.setLength(descBuilder.length() - 1);
        }

        // If the list is null or empty, or no condition qualified, the generic filter-settings
        // string is shown instead.
        if(descBuilder.length() == 0)
            descBuilder.append(mContext.getResources().getString(R.string.warrant_filter_settings));

        mConditionDesc.setText(descBuilder.toString());
    }

    public void setQuoteTitleViewVisibility(final boolean visible)
    {
        // The change is posted to the view's message queue, so it is applied on the view's thread
        // after this call returns, whichever thread the caller is on.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                WarrantView.this.mQuoteTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v)
    {

    }

    public void setFilterViewVisibility(boolean b) {
    }

    public void setWarrantFilterActive(WarrantType warrantType) {

    }
}

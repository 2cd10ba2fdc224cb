/*
 * A toolbar that inflates its layout into a vertical LinearLayout and forwards taps on the title,
 * more, search and back controls to a ToolbarPresenter. The title text is held in a
 * MultipleLineTextField whose value the group-name getter and setter read and write directly.
 * Setting the name also shows the down arrow only when the name is non-empty. setButtonVisible
 * shows or hides the three buttons, and swipe-out events are passed to the listener if one is set.
 * The presenter has to be set through setIQuoteToolbarPresenter before any tap, because the click
 * handlers call it without a null check.
 */
package com.garnebex.djcoreapp.mode.quote2.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbarContract;
import com.garnebex.djcoreview.view.quote.GroupNameContainer;
import com.garnebex.djcoreview.widget.text.FieldTextView;

public class QuoteToolbarView2 extends LinearLayout implements Quote2ToolbarContract.IQuoteToolbarView {

    private ImageView mSearchIv;
    private ImageView mBackIv;
    private ImageView mMoreIv;
    private ImageView mDownArrowIv;
    private FieldTextView mMainTv;

    private GroupNameContainer.GroupNameSwipeListener mGroupNameSwipeListener;
    private QuoteToolbarContract.ToolbarPresenter mPresenter;

    public QuoteToolbarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteToolbarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout();
        findViews();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_quote_tool_bar2, this);
    }

    protected void findViews() {
        // Set in code before the lookups, so the orientation does not depend on the inflated
        // layout.
        setOrientation(LinearLayout.VERTICAL);

        mBackIv = findViewById(IdRes.id_quote_tool_bar_back);
        mMainTv = findViewById(IdRes.id_quote_tool_bar_main_text);
        mMoreIv = findViewById(IdRes.id_quote_tool_bar_more);
        mSearchIv = findViewById(IdRes.id_quote_tool_bar_search);
        mDownArrowIv = findViewById(IdRes.id_quote_tool_bar_down_arrow);

        // The field object holds the displayed text; the group-name getter and setter work on its
        // value.
        mMainTv.setField(new MultipleLineTextField());
        mMainTv.setUIColorEnabled(false);

        // Each handler calls mPresenter directly, so a tap before the presenter is set throws
        // NullPointerException.
        mMainTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onMenuClick();
            }
        });

        mMoreIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onOptionClick(v);
            }
        });

        mSearchIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSearchClick();
            }
        });

        // The back icon is routed to the presenter's onNameLongClick, with the icon passed as the
        // view.
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onNameLongClick(v);
            }
        });
    }

    @Override
    public void setIQuoteToolbarPresenter(QuoteToolbarContract.ToolbarPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setQuoteData(SymbolNode data) {

    }

    @Override
    public void setGroupNameSwipeListener(GroupNameContainer.GroupNameSwipeListener listener) {
        mGroupNameSwipeListener = listener;
    }

    public String getGroupListName() {
        return mMainTv.getField().value;
    }

    @Override
    public void onSwipeOut(GroupNameContainer.SwipeDirection swipeDirection) {
        // Swipe events are forwarded only when a listener has been set, and are otherwise dropped.
        if (mGroupNameSwipeListener != null) {
            mGroupNameSwipeListener.onSwipeOut(swipeDirection);
        }
    }

    @Override
    public void setGroupListName(String name) {
        // The value is written straight into the field, so invalidate is needed for the view to
        // redraw the new text.
        mMainTv.getField().value = name;
        mMainTv.invalidate();
        // INVISIBLE keeps the arrow's space: for example, an empty name hides the arrow without
        // moving the title.
        mDownArrowIv.setVisibility(DjHelper.isNullOrEmpty(name) ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setSwipeEnabled(boolean isEnabled) {

    }

    public void setSearchButtonEnable(boolean enable) {

    }

    @Override
    public void setButtonVisible(ToolbarButton buttonEnum, boolean isVisible) {
        // The buttons use GONE, unlike the arrow, so hiding one lets the remaining toolbar items
        // take its space.
        int visibility = isVisible ? VISIBLE : GONE;
        switch (buttonEnum) {
            case SEARCH:
                mSearchIv.setVisibility(visibility);
                break;

            case MORE:
                mMoreIv.setVisibility(visibility);
                break;

            case BACK:
                mBackIv.setVisibility(visibility);
                break;
        }
    }
}

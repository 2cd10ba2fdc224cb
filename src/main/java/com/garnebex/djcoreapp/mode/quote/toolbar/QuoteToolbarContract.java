package com.garnebex.djcoreapp.mode.quote.toolbar;

import android.view.View;

import com.garnebex.djcoreview.view.quote.GroupNameContainer;

/**
 * The quote mode's top toolbar: the view shows the group name and buttons, the presenter handles
 * the buttons the view reports.
 */
public class QuoteToolbarContract {

    /**
     * Button handling of the toolbar (menu, option, search, group name).
     */
    public interface ToolbarPresenter {
        void onOptionClick(View view);

        void onSearchClick();

        void onMenuClick();

        void onNameClick(View view);

        void onNameLongClick(View view);
    }

    /**
     * The toolbar view: shows the group name, passes swipes on the name to its listener and its
     * button clicks to the presenter.
     */
    public interface ToolbarView {
        void setIQuoteToolbarPresenter(ToolbarPresenter presenter);

        void setGroupNameSwipeListener(GroupNameContainer.GroupNameSwipeListener listener);

        void onSwipeOut(GroupNameContainer.SwipeDirection swipeDirection);

        void setGroupListName(String name);

        void setSwipeEnabled(boolean isEnabled);
    }
}

/*
 * Builds the quote toolbar and routes the menu, option and search buttons and taps on the group
 * name to a QuoteToolbarListener. The group name is held as the value of a MultipleLineTextField
 * inside a FieldTextView and is read and written through that field. Swipe calls go to the
 * GroupNameContainer, which slides the inner name layout. Construction inflates the layout and
 * wires every view, so all setters rely on initView having run.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoretrade.group.GroupType;

public class QuoteToolbarView extends LinearLayout {

    private final String TAG = getClass().getSimpleName();

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * The three button handlers call this with no null check, so it must be set before they can be
     * clicked; the name overlay does check for null.
     */
    public QuoteToolbarListener m_ButtonClickListener;

    private UIFontTextView m_txtGroupListNameHitHighLight;
    private FieldTextView m_txtGroupListName;
    public GroupType m_quoteType;
    private XIconButton searchBtn;

    private GroupNameContainer mGroupNameContainer;

    public interface QuoteToolbarListener {

        void onOptionButtonClick(View view);

        void onSearchButtonClick();

        void onMenuButtonClick();

        void onSymbolNameClick(View view);
    }

    public void setOnButtonClickListener(QuoteToolbarListener listener) {
        m_ButtonClickListener = listener;
    }

    /**
     * Reads the value of the field installed in initView.
     */
    public String getGroupListName() {
        return m_txtGroupListName.getField().value;
    }

    public void setGroupNameSwipeListener(GroupNameContainer.GroupNameSwipeListener groupNameSwipeListener) {
        mGroupNameContainer.setGroupNameSwipeListener(groupNameSwipeListener);
    }

    public void swipeByDirection(GroupNameContainer.SwipeDirection direction) {
        if (mGroupNameContainer != null)
            mGroupNameContainer.swipeByDirection(direction);
    }

    /**
     * The field is changed in place, so invalidate makes the view redraw it; nothing happens if no
     * field is set.
     */
    public void setGroupListName(String value) {
        Field f;

        f = m_txtGroupListName.getField();
        if(null != f)
        {
            f.value = value;
            m_txtGroupListName.invalidate();
        }
    }

    public QuoteToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(ResourceIds.LayoutIds.quote_toolbar, this);

        m_txtGroupListName  = (FieldTextView) findViewById(ResourceIds.IdRes.txt_grouplistname);
        m_txtGroupListNameHitHighLight = (UIFontTextView) findViewById(ResourceIds.IdRes.txt_grouplistname_hit_highlight);

        // This field holds the group name that getGroupListName and setGroupListName share.
        MultipleLineTextField grid = new MultipleLineTextField();
        grid.setOptionalColor(ResourceIds.ColorIds.color_QUO_GroupTitleFG);

        m_txtGroupListName.setField(grid);

        // A separate overlay view takes taps on the name and passes itself to onSymbolNameClick.
        m_txtGroupListNameHitHighLight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (m_ButtonClickListener != null)
                    m_ButtonClickListener.onSymbolNameClick(v);
            }
        });

        mGroupNameContainer  = (GroupNameContainer) findViewById(ResourceIds.IdRes.id_quote_toolbar_name_container);

        RelativeLayout nameContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.id_quote_toolbar_name_content);
        // This inner layout is the view that swipeByDirection slides and fades.
        mGroupNameContainer.setSwipeView(nameContainer);

        XIconButton menuBtn = (XIconButton) findViewById(ResourceIds.IdRes.btn_menu);
        menuBtn.setOnClickListener(new OnClickListener()
        {
            boolean isClick;
            @Override
            public void onClick(View v)
            {
                m_ButtonClickListener.onMenuButtonClick();
            }
        });

        XIconButton optionBtn = (XIconButton) findViewById(ResourceIds.IdRes.btn_option);
        optionBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_ButtonClickListener.onOptionButtonClick(v);
            }
        });

        searchBtn = (XIconButton) findViewById(ResourceIds.IdRes.btn_search);
        searchBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_ButtonClickListener.onSearchButtonClick();
            }
        });
    }

    /**
     * searchBtn is the only button kept as a field, so it is the only one whose enabled state can
     * change later.
     */
    public void setSearchButtonEnable(boolean isEnable) {
        searchBtn.setEnabled(isEnable);
    }

    public void setSwipeEnabled(boolean enabled)
    {
        if (mGroupNameContainer != null)
            mGroupNameContainer.setSwipeEnabled(enabled);
    }
}

/*
 * Turns a flat list of string pairs into list rows: a pair whose first value is "section" becomes
 * a date header, and any other pair becomes an event row with a name and content. The adapter
 * keeps its own m_dataList instead of ArrayAdapter's storage, so getCount and getView both read
 * that list. setData replaces the list's contents without notifying, leaving the caller to call
 * notifyDataSetChanged. Each inflated row carries a ViewHolder in its tag, which looks up the
 * child views and applies theme colors once; bind then switches which half of the row is visible.
 */
package com.garnebex.djmodetick.view.event;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<List<Pair2<String, String>>> {

    private static ThemeManager mUITheme = ThemeManager.getInstance();

    /**
     * Marker in a pair's first value that makes the row a section header, showing the second value
     * as its date.
     */
    protected static final String KEY_SECTION = "section";

    protected static final int ID_EVENT_LIST_SECTION_LAYOUT = TickResourceIds.IdKeys.id_symbol_event_list_section_item;
    protected static final int ID_EVENT_LIST_ITEM_LAYOUT = TickResourceIds.IdKeys.id_symbol_event_list_item;

    protected static final int ID_EVENT_LIST_SEPARATOR = TickResourceIds.IdKeys.id_symbol_event_list_separator;


    protected static final int ID_EVENT_LIST_EVENT_DATE = TickResourceIds.IdKeys.id_symbol_event_date;
    protected static final int ID_EVENT_LIST_EVENT_NAME = TickResourceIds.IdKeys.id_symbol_event_name;
    protected static final int ID_EVENT_LIST_EVENT_CONTENT = TickResourceIds.IdKeys.id_symbol_event_content;

    protected Context m_Context = null;
    protected int m_ResourceId = 0;
    protected List<Pair2<String, String>> m_dataList;

    public EventListAdapter(Context context, int resource, List<Pair2<String, String>> data) {
        super(context, resource);
        m_Context = context;
        m_ResourceId = resource;
        // A null list becomes an empty one, so getCount and setData never work on null.
        m_dataList = data != null ? data : new ArrayList<Pair2<String, String>>();
    }

    @Override
    public int getCount() {
        // Overridden because items are never added to ArrayAdapter's own storage, whose count
        // would stay 0.
        return m_dataList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setData(List<Pair2<String, String>> data) {
        // Fills the existing list in place, so the reference held since construction stays valid;
        // the view is not refreshed here.
        m_dataList.clear();
        m_dataList.addAll(data);
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        protected View mView;

        protected LinearLayout mSectionLayout;
        protected LinearLayout mEventItemLayout;

        protected UIFontTextView mEventDate;
        protected UIFontTextView mEventName;
        protected UIFontTextView mEventContent;

        protected LinearLayout mSeparator;

        protected ColorPair mRowColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_TickRow);
        protected ColorPair mSeparatorColorPair = mUITheme.getUiColor(TickResourceIds.ColorKeys.color_SYM_EventSeparatorBG);

        public ViewHolder(View view) {
            mView = view;
            mSectionLayout = (LinearLayout) mView.findViewById(EventListAdapter.ID_EVENT_LIST_SECTION_LAYOUT);
            mEventDate = (UIFontTextView) mView.findViewById(EventListAdapter.ID_EVENT_LIST_EVENT_DATE);

            mEventItemLayout = (LinearLayout) mView.findViewById(EventListAdapter.ID_EVENT_LIST_ITEM_LAYOUT);
            mEventName = (UIFontTextView) mView.findViewById(EventListAdapter.ID_EVENT_LIST_EVENT_NAME);
            mSeparator = (LinearLayout) mView.findViewById(EventListAdapter.ID_EVENT_LIST_SEPARATOR);
            mEventContent = (UIFontTextView) mView.findViewById(EventListAdapter.ID_EVENT_LIST_EVENT_CONTENT);


            // Colors are applied once per inflated row, so recycled rows keep them without bind
            // touching colors.
            mEventName.setBackGroundColor(mRowColorPair.background);
            mEventContent.setBackGroundColor(mRowColorPair.background);
            ViewUtils.setBackground(mSeparator, new ColorDrawable(mSeparatorColorPair.background));
        }

        public void bind(Pair2<String, String> data) {
            // A null pair leaves a recycled row showing whatever it was last bound to.
            if (data != null) {
                if (data.first.equals(KEY_SECTION)) {
                    mEventDate.setText(data.second);
                    mSectionLayout.setVisibility(View.VISIBLE);
                    mEventItemLayout.setVisibility(View.GONE);
                } else {
                    mEventItemLayout.setVisibility(View.VISIBLE);
                    mSectionLayout.setVisibility(View.GONE);
                    mEventName.setText(data.first);
                    mEventContent.setText(data.second);
                    // An event with empty content hides the separator, e.g. a pair ("X", "") shows
                    // only the name.
                    if (data.second.length() == 0) {
                        mSeparator.setVisibility(View.GONE);
                    } else {
                        mSeparator.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = null;

        if (convertView == null) {
            // Inflating with a null parent means the inflater applies no layout params from the
            // row layout's root.
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(m_ResourceId, null);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);

        } else {
            // A recycled row carries the ViewHolder stored in its tag when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (m_dataList != null) {
            viewHolder.bind(m_dataList.get(position));
        }

        return view;
    }
}

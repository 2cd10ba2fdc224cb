/*
 * Lists logout time options. Each row shows the option name in a theme colour and shows a check
 * mark only for the selected option. Rows are read from the list passed to the constructor, held
 * by reference, not from ArrayAdapter's own storage. getCount therefore follows that list's size,
 * and changes to it appear after notifyDataSetChanged. Inflated rows keep a holder in their tag so
 * recycled rows skip the view lookups.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreview.widget.imageview.XImageView;

import java.util.List;

public class LogoutTimeAdapter  extends ArrayAdapter<SettingOptionData> {
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected static final int ID_LOGOUT_TIME_LIST_TEXT = AppResources.IdRes.id_widget_system_setting_logout_time_row_text;
    protected static final int ID_LOGOUT_TIME_SELECT = AppResources.IdRes.id_logout_time_select;
    protected Context mContext;
    protected List<SettingOptionData> mDataList;
    protected int mResourceId;

    /**
     * Both colour pairs are read from the theme once, when the adapter is created.
     */
    protected ColorPair mRowColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_BackgroundLogoutTimeRow);
    protected ColorPair mRowSelectedPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_LogoutTimeSelected);

    public LogoutTimeAdapter(Context context, int resource, List<SettingOptionData> objects) {
        // The base class gets no list, so its own item storage stays empty and is not used by
        // getCount or getView.
        super(context, resource);
        mContext = context;
        mResourceId = resource;
        mDataList = objects;
    }

    @Override
    public int getCount() {
        // The list must not be null here.
        return mDataList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        ViewGroup rootView = null;
        LogoutTimeViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflating with a null root means any layout params on the row's root element are not
            // applied.
            rootView = (ViewGroup)vi.inflate(mResourceId, null);
            holder = new LogoutTimeViewHolder(rootView);
            rootView.setTag(holder);
            convertView = rootView;
        } else {
            // A recycled row already carries its holder, so only bind is needed.
            holder = (LogoutTimeViewHolder)convertView.getTag();
        }
        if (mDataList !=null) {
            holder.bind(mDataList.get(position));
        }
        return convertView;
    }

    private class LogoutTimeViewHolder{
        protected View mView;
        protected TextView mText;
        protected XImageView mLogoutTimeSelect;

        public LogoutTimeViewHolder(View v) {
            mView = v;
            mText = (TextView)mView.findViewById(ID_LOGOUT_TIME_LIST_TEXT);
            mLogoutTimeSelect = (XImageView)mView.findViewById(ID_LOGOUT_TIME_SELECT);
        }

        public void bind(SettingOptionData dataItem) {
            mText.setText(dataItem.name);
            mText.setTextColor(mRowColorPair.foreground);

            //選取狀態
            mLogoutTimeSelect.setVisibility(View.INVISIBLE);

            if (dataItem.selected) {
                mLogoutTimeSelect.setVisibility(View.VISIBLE);
            }
        }
    }
}

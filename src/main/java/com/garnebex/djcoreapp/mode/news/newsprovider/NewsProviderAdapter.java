/*
 * Feeds a list of NewsProvider entries to a ListView, inflating each row at a fixed themed height
 * and showing the provider's name and selection in a checkbox. The adapter reads its own list
 * reference rather than ArrayAdapter's storage. setData only swaps that reference, so the caller
 * must notify the list afterwards. Each row view carries two tags: its holder under a keyed tag
 * and the bound NewsProvider in the plain tag.
 */
package com.garnebex.djcoreapp.mode.news.newsprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.R;

import java.util.List;

/**
 * NewsProviderAdapter
 * 供應商Adapter
 */
public class NewsProviderAdapter extends ArrayAdapter<List<NewsProvider>> {

    private int m_ResourceId;                               // 列表項目layout
    private List<NewsProvider> m_dataList;                              // 資料
    private static final int ID_NEWS_PROVIDER_NAME = R.id.id_news_provider_providername;        // 供應商名稱
    private static final int ID_NEWS_PROVIDER_SELECTED = R.id.id_news_provider_selected;        // 被選取

    NewsProviderAdapter(Context aContext, int aResource, List<NewsProvider> aObjectList) {
        super(aContext, aResource);
        m_ResourceId = aResource;
        m_dataList = aObjectList;
    }

    // 填入資料
    public void setData(List<NewsProvider> aDataList) {
        m_dataList = aDataList;
    }

    // 取得資料量
    @Override
    public int getCount() {
        // The count comes from the held list, because no items are passed to super and
        // ArrayAdapter's own storage stays empty.
        return m_dataList.size();
    }

    public NewsProvider getProvider(int aPosition) {
        // Returns null only when no list is held; a position outside the list throws from
        // List.get.
        return (m_dataList != null) ? m_dataList.get(aPosition) : null;
    }

    // 建立列表項目View
    @Override
    public View getView(int aPos, View aConvertView, ViewGroup aParent) {

        ProviderRowHolder viewHolder;

        if (aConvertView == null) {
            int itemHeight = ThemeManager.getInstance().getDimensionPixels(R.dimen.dimen_news_provider_row_view_height);
            // Inflating with a null parent drops the layout root's own size attributes, so the row
            // gets explicit params instead: full width and the themed height.
            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            aConvertView = LayoutInflater.from(getContext()).inflate(m_ResourceId, null);
            aConvertView.setLayoutParams(rowParams);

            viewHolder = new ProviderRowHolder(aConvertView);
            // The holder is kept under its own tag key, since bind puts the NewsProvider in the
            // plain tag.
            aConvertView.setTag(ID_NEWS_PROVIDER_NAME, viewHolder);
        } else {
            // Recycled rows keep the holder under its own tag key, apart from the tag set by bind.
            viewHolder = (ProviderRowHolder) aConvertView.getTag(ID_NEWS_PROVIDER_NAME);
        }

        if (m_dataList != null) {
            viewHolder.bind(m_dataList.get(aPos));
        }

        return aConvertView;
    }

    protected static class ProviderRowHolder {
        View m_View;
        TextView m_ProviderName;
        ImageView m_ProviderSelect;
        private CheckBox mCheckBox;

        public ProviderRowHolder(View aView) {
            m_View = aView;
            m_ProviderName = (TextView) m_View.findViewById(ID_NEWS_PROVIDER_NAME);
            m_ProviderSelect = (ImageView) m_View.findViewById(ID_NEWS_PROVIDER_SELECTED);
            mCheckBox=(CheckBox)m_View.findViewById(R.id.id_news_provider_checkbox);

        }

        public void bind(NewsProvider aObj) {

            // The tag is set before the null check, so a recycled row never keeps a stale
            // provider. onItemClick's logging reads this tag to learn which provider was tapped.
            m_View.setTag(aObj);
            if (aObj == null) {
                return;
            }

            m_ProviderName.setText(aObj.getName());
            mCheckBox.setChecked(aObj.isSelected());
        }
    }

}

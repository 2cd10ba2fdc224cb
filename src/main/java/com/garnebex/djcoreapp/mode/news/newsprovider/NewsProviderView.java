/*
 * Shows a themed panel with a list of news providers and complete and cancel buttons, letting the
 * user toggle providers while keeping at least one selected. setData hands the list to the adapter
 * and refreshes it. Each tap in onItemClick updates the row's checkbox and the matching
 * NewsProvider flag together, then logs the change. getSelectedProvider joins the selected ids
 * with semicolons, and the two listener setters forward button clicks to the host.
 */
package com.garnebex.djcoreapp.mode.news.newsprovider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NewsProviderView
 * 快訊營運商選單View
 */
public class NewsProviderView extends RelativeLayout implements AdapterView.OnItemClickListener {
    // log
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = this.getClass().getSimpleName();

    protected CompleteListener m_CompleteListener = null;
    protected CancelListener m_CancelListener = null;

    protected ArrayList<NewsProvider> m_ProviderListData;         // 資料
    protected NewsProviderAdapter m_ListAdapter;                    // Adapter

    protected TextView m_CompleteButton = null;                     // 送出按鈕
    protected TextView m_CancelButton = null;                       // 取消按鈕

    protected ListView m_ProviderList = null;                       // 列表View

    protected static final int ID_NEWS_PROVIDER_COMPLETE_BUTTON = R.id.id_news_provider_complete_button;   // 送出按鈕
    protected static final int ID_NEWS_PROVIDER_CANCEL_BUTTON = R.id.id_news_provider_cancel_button;      // 取消按鈕
    protected static final int ID_NEWS_PROVIDER_LIST = R.id.id_news_provider_listview;                    // 列表View

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * A null listener is ignored and leaves any earlier one in place. The button is found in
     * initView, which both constructors run first.
     */
    public void setOnCompleteButtonClickListener(final CompleteListener aListener) {
        if (aListener != null)            {
            m_CompleteListener = aListener;

            m_CompleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    m_CompleteListener.onComplete();
                }
            });
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Same rule as the complete button: null is ignored and the earlier listener stays.
     */
    public void setOnCancelButtonClickListener(final CancelListener aListener) {
        if (aListener != null) {
            m_CancelListener = aListener;

            m_CancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    m_CancelListener.onCancel();
                }
            });
        }
    }

    public NewsProviderView(Context aContext) {
        this(aContext, null);
    }

    /**
     * The adapter must exist before initView attaches it to the ListView. It starts on the empty
     * local list until setData replaces it.
     */
    public NewsProviderView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        // RecordList
        m_ProviderListData = new ArrayList<NewsProvider>();
        m_ProviderListData.clear();

        // Adapter
        m_ListAdapter = new NewsProviderAdapter(getContext(), getNewsProviderExtendViewLayoutResource(), m_ProviderListData);

        initView();
    }

    // View
    private void initView() {

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search inside the panel.
        LayoutInflater.from(getContext()).inflate(getNewsProviderViewLayoutResource(), this);

        ColorPair colorPair=ThemeManager.getInstance().getUiColor(R.color.color_NEW_NewsBackground);
        m_CompleteButton = (TextView)findViewById(ID_NEWS_PROVIDER_COMPLETE_BUTTON);
        m_CancelButton = (TextView)findViewById(ID_NEWS_PROVIDER_CANCEL_BUTTON);

        m_ProviderList = (ListView)findViewById(ID_NEWS_PROVIDER_LIST);

        this.setBackgroundColor(colorPair.background);
        m_ProviderList.setAdapter(m_ListAdapter);
        m_ProviderList.setOnItemClickListener(this);
    }

    // newsProviderExtendViewLayoutResource
    protected int getNewsProviderExtendViewLayoutResource() {
        return R.layout.layout_news_provider_row_view;
    }

    // newsProviderViewLayoutResource
    protected int getNewsProviderViewLayoutResource() {
        return R.layout.layout_news_provider_view;
    }

    // 設定快訊營運商資料
    public void setData(List<NewsProvider> aNewsProviderData) {
        for (NewsProvider aData : aNewsProviderData) {
            logger.debug(TAG + " daNewsProviderData2 :" + aData.getName());
        }
        // The adapter keeps the caller's list, so later taps write selection flags into the
        // caller's own NewsProvider objects.
        m_ListAdapter.setData(aNewsProviderData);

        refreshList();
    }

    // 更新快訊營運商列表
    private void refreshList() {
        m_ListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aID) {
        CheckBox tmpCheckBox = ((CheckBox) aView.findViewById(R.id.id_news_provider_checkbox));
        // The state before the tap is kept so that logging happens only when the state actually
        // changes.
        boolean wasChecked = tmpCheckBox.isChecked();

        if (wasChecked) {
            // Selection is counted from the model flags rather than checkboxes, because only
            // visible rows have views.
            int selectedCount = 0;
            for (int i = 0; i < m_ListAdapter.getCount(); i++) {
                if(m_ListAdapter.getProvider(i).isSelected() ) {
                    selectedCount++;
                }
            }

            // Example: with A and B selected, tapping A counts 2, so A is unchecked. Tapping B
            // next counts 1, so B stays checked and nothing is logged.
            if (selectedCount <= 1) {
                ((CheckBox) aView.findViewById(R.id.id_news_provider_checkbox)).setChecked(true);
            } else {
                ((CheckBox) aView.findViewById(R.id.id_news_provider_checkbox)).setChecked(false);
                m_ListAdapter.getProvider(aPosition).setSelected(false);
            }

        } else {
            ((CheckBox) aView.findViewById(R.id.id_news_provider_checkbox)).setChecked(true);
            m_ListAdapter.getProvider(aPosition).setSelected(true);
        }

        // Logging
        boolean isChecked = tmpCheckBox.isChecked();
        // A refused uncheck leaves the state unchanged and writes no log entry.
        if (wasChecked != isChecked) {
            logSourceClick(aView, isChecked);
        }
    }

    /**
     * 取得選擇的供應商
     */
    public String getSelectedProvider() {
        // Example: for providers XN, IS and SZ with XN and SZ selected, the result is "XN;SZ".
        // With none selected, the result is an empty string.
        StringBuilder sCompanyIds = new StringBuilder();

        for (int i = 0; i < m_ListAdapter.getCount(); i++) {
            if(m_ListAdapter.getProvider(i).isSelected()){
                // An empty id leaves the builder empty, so the next selected id is added without a
                // leading separator.
                if(sCompanyIds.toString().equals("")) {
                    sCompanyIds = new StringBuilder(m_ListAdapter.getProvider(i).getId());
                } else {
                    sCompanyIds.append(";");
                    sCompanyIds.append(m_ListAdapter.getProvider(i).getId());
                }
            }
        }
        return sCompanyIds.toString();
    }


    /**
     * The provider comes from the row's plain tag set in bind. The method returns without logging
     * when the tag is not a NewsProvider or the id is empty.
     */
    protected void logSourceClick(View view, boolean isChecked) {
        Object tag = view.getTag();
        if (!(tag instanceof NewsProvider)) {
            return;
        }

        NewsProvider newsProviders = (NewsProvider)tag;
        String id = newsProviders.getId();
        if (DjHelper.isNullOrEmpty(id)) {
            return;
        }

        // "1" records a selection and "2" a deselection.
        String actionType = (isChecked) ? "1" : "2";

        // Only these five ids map to a page id; any other id logs nothing.
        switch (id) {
            case "XN":
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_NEWS_SOURCE_XN.getValue(), actionType);
                break;
            case "IS":
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_NEWS_SOURCE_IS.getValue(), actionType);
                break;
            case "SZ":
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_NEWS_SOURCE_SZ.getValue(), actionType);
                break;
            case "SH":
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_NEWS_SOURCE_SH.getValue(), actionType);
                break;
            case "JN":
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_NEWS_SOURCE_JN.getValue(), actionType);
                break;

        }
    }

}

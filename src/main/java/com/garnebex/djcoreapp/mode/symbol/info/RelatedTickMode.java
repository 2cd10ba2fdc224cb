/*
 * Related tick fragment whose release method builds its view: it inflates the related tick layout,
 * configures the list, creates and loads a RelatedTickListController from the stored title, style,
 * key and host, styles the title and registers with the host's quote service.
 */
package com.garnebex.djcoreapp.mode.symbol.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.related.RelatedTickFragment;

public class RelatedTickMode  extends RelatedTickFragment {

    public RelatedTickMode(Context context, SymbolKey symbolKey, UIConfig uiConfig, int rmcIndex, String titleID, String styleID, String titleText, boolean showTitle) {
        super(context, symbolKey, uiConfig, rmcIndex, titleID, styleID, titleText, showTitle);
    }

    @Override
    public void release() {
        mViewDock = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_daq_tick_related, null);
        RelatedQuoteListView listView = (RelatedQuoteListView) mViewDock.findViewById(AppResources.IdRes.id_symbol_tick_related_listview);

        listView.setAllColumnsInOnePage(false, new int[]{2, 1});
        listView.setIsShowHintText(true);

        // The field schema and title table come from the shared object store, are kept in fields,
        // and are handed to the controller.
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);

        // Receives an empty status range and mRelatedMode as its control ID; it is switched to
        // cache mode, reports back to this fragment and follows sub-mode changes before load runs
        // last.
        mRelatedListviewController = new RelatedTickListController(mContext, listView, mTitleID, mStyleID, "", mEntryTitleConfig, mEntryFieldConfig, mModeHost, mSymbolKey, mRelatedMode);
        mRelatedListviewController.setEnableCacheMode(true);
        mRelatedListviewController.setQuotelistviewControllerListener(this);
        mRelatedListviewController.changeGroup(mOnSubModeChangeListener);
        mRelatedListviewController.load();

        // The title uses the foreground of this color pair only when shown; otherwise it is GONE
        // and takes no space.
        ColorPair colorPair = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);
        UIFontTextView titleView = (UIFontTextView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_tick_related_title);
        if (mShowTitle == true) {
            titleView.setTextColor(colorPair.foreground);
            titleView.setText(mTitleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Registers this fragment with the quote service only after the view and controller exist.
        mModeHost.QuoteSvc().addListener(this);
    }
}

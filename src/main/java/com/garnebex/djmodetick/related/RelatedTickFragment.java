/*
 * Symbol mode that lists symbols related to mSymbolKey in a quote list view under an optional
 * title. release() builds the view and the RelatedQuotePage controller, loads it and registers for
 * quote updates; tearDown() removes the listener and destroys the controller. Data events then
 * drive the controller: matching symbol info triggers quote requests, a DB table update for the
 * current symbol calls its isReady, a sort event passes a filter, and each quote table update
 * refreshes one row. release() must run before tearDown, changeSymbol, onVisibilityChanged or
 * onInitFinished, which use the controller without a null check.
 */
package com.garnebex.djmodetick.related;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.QuoteFilter;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodetick.TickResourceIds;
import com.garnebex.djmodetick.alert.SymbolModeBase;

public class RelatedTickFragment extends SymbolModeBase
        implements QuoteService.QuoteFieldListener,
        QuoteBaseView.OnInitFinishedListener
{
    protected View mViewDock;

    protected TitleTableManager mEntryTitleConfig;
    protected boolean mShowTitle = true;
    protected String mTitleID;
    protected String mStyleID;
    protected String mTitleText;
    /**
     * Created in release and set to null in tearDown; the event callbacks that check it for null
     * become no-ops once torn down.
     */
    protected RelatedQuotePage mRelatedListviewController;
    protected int mRelatedMode;
    protected FieldTableLoader mEntryFieldConfig;

    /**
     * Only stores the settings; nothing is inflated until release runs.
     */
    public RelatedTickFragment(Context context, SymbolKey symbolKey, UIConfig uiConfig,
                               int relatedMode, String titleID, String styleID,
                               String titleText, boolean showTitle)
    {
        super(context, symbolKey, uiConfig);
        mRelatedMode = relatedMode;
        mTitleID = titleID;
        mStyleID = styleID;
        mTitleText = titleText;
        mShowTitle = showTitle;
    }

    /**
     * Removing the listener first stops further quote service callbacks before the controller is
     * destroyed and dropped.
     */
    @Override
    public void tearDown()
    {
        mModeHost.QuoteSvc().removeListener(this);

        mRelatedListviewController.destroy();
        mRelatedListviewController = null;
    }

    /**
     * arg must be a DataEvent whose mTypeObj matches its kind: a Pair2 for SymbolInfo, a table
     * name String for DBData, a QuoteFilter for Sort; other kinds are ignored.
     */
    @Override
    public void onDataUpdate(SymbolKey symbolKey, Object arg)
    {
        DataEvent event = (DataEvent) arg;
        switch (event.mKind)
        {
            case SymbolInfo:

                onSymbolsUpdated(event.mTypeObj);
                break;
            case DBData:
                String tableName = (String) event.mTypeObj;
                if (mRelatedListviewController != null && mSymbolKey != null)
                {
                    // Only a table named for the current symbol counts; updates to other tables
                    // are ignored.
                    if (mSymbolKey.matches(tableName))
                    {
                        mRelatedListviewController.isReady();
                    }
                }
                break;
            case Sort:
                QuoteFilter filter = (QuoteFilter) event.mTypeObj;
                if (mRelatedListviewController != null)
                {
                    mRelatedListviewController.updateSymbols(filter);
                }
                break;
        }
    }

    @Override
    public void onQuoteTableUpdate(String s, SettleState settleState,
                                   QuoteValue[] quoteValues, Field[] fields)
    {
        if (mRelatedListviewController != null)
        {
            mRelatedListviewController.updateSymbolRow(s);
        }
    }

    /**
     * The first element of the pair is a comma-separated list of symbol IDs; for example "X,Y"
     * with a key matching Y gives one quote request. A null key or null data returns without doing
     * anything.
     */
    public void onSymbolsUpdated(Object eventData)
    {
        if (mSymbolKey == null || eventData == null)
        {
            return;
        }
        Pair2 pairs = (Pair2) eventData;
        String[] symbols = ((String) pairs.first).split(",");
        for (String part : symbols)
        {
            // A quote request is sent once for each matching entry, so duplicate IDs in the list
            // cause repeated requests. The controller is not null-checked here, so this must not
            // run after tearDown.
            if (mSymbolKey.matches(part))
            {
                mRelatedListviewController.requestQuote();
            }
        }
    }

    /**
     * Compares the new symbol's stock code with the current key; a match returns early. Otherwise
     * the old key is released in the symbol service before being replaced, then the controller is
     * pointed at the new key.
     */
    public void changeSymbol(SymbolKey newSymbol)
    {
        if (mSymbolKey.matches(newSymbol.getStockDetail().getCode()))
        {
            return;
        }

        mSymbolService.release(mSymbolKey);
        mSymbolKey = newSymbol;
        mRelatedListviewController.setSymbolKey(mSymbolKey);
    }

    @Override
    public View getView()
    {
        return mViewDock;
    }

    @Override
    protected void onVisibilityChanged(boolean shown)
    {
        if (shown)
        {
            mRelatedListviewController.onShow();
        }
        else
        {
            mRelatedListviewController.onHide();
        }
    }

    /**
     * Builds the view: the layout is inflated first because the controller needs its list view,
     * and the quote listener is added last, once the controller exists to receive row updates.
     */
    @Override
    public void release()
    {
        mViewDock = LayoutInflater.from(mContext).inflate(TickResourceIds.LayoutIds.layout_tick_related, null);
        QuoteListView mRelatedQuoteListView = (QuoteListView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_tick_related_listview);
        mRelatedQuoteListView.setAllColumnsInOnePage(true, new int[]
                {
                        2, 1, 213
                });
        mRelatedQuoteListView.setIsShowHintText(true);

        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mEntryTitleConfig = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);

        mRelatedListviewController = new RelatedQuotePage(mContext, mRelatedQuoteListView,
                mTitleID, mStyleID, "", mEntryTitleConfig, mEntryFieldConfig, mModeHost, mSymbolKey, mRelatedMode);
        mRelatedListviewController.setEnableCacheMode(true);//開啟快取模式
        mRelatedListviewController.setQuotelistviewControllerListener(this);
        mRelatedListviewController.changeGroup(mOnSubModeChangeListener);
        mRelatedListviewController.load();
        ColorPair pair = ThemeManager.getInstance().getUiColor(TickResourceIds.ColorKeys.color_SYM_TickPreMarketTrading);

        UIFontTextView titleTextView = (UIFontTextView) mViewDock.findViewById(TickResourceIds.IdKeys.id_symbol_tick_related_title);
        // A hidden title uses GONE so it takes no layout space; a shown one uses the foreground of
        // the theme colour pair.
        if (mShowTitle)
        {
            titleTextView.setTextColor(pair.foreground);
            titleTextView.setText(mTitleText);
            titleTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleTextView.setVisibility(View.GONE);
        }
        mModeHost.QuoteSvc().addListener(this);
    }

    @Override
    public int[] getQuoteFieldID()
    {
        return null;
    }

    @Override
    public int[] getQuoteDataItemFieldID()
    {
        return null;
    }

    /**
     * Called back by the controller, which has this fragment as its listener (set in release),
     * once it finishes initialising; it starts the first quote request.
     */
    @Override
    public void onInitFinished()
    {
        mRelatedListviewController.requestQuote();
    }
}

/*
 * A quote list page that lists the symbols related to one SymbolKey, in Warrant or Industry mode.
 * requestQuote fetches a quotable of type 48 or 49 from the key. isReady attaches it, passes type
 * 49 relation groups to RelatedQuoteEntry, loads the symbol IDs from RelatedDataFormatter and
 * refreshes the view. Work that arrives while the page is hidden is deferred through
 * mIsNeedRequtestQuote and mIsDBDataDirty, and onShow runs it. The previous quotable is closed
 * through the key on reset and destroy, and row taps open an action sheet that can switch to a
 * symbol page.
 */
package com.garnebex.djmodetick.related;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.event.EventGroupList;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.FieldValue;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcoretrade.group.GroupKey;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;
import com.garnebex.djcoreview.view.quote.AbstractQuoteView;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteSubscriptionHandler;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodetick.SymbolCallback;

import java.util.ArrayList;
import java.util.List;

public class RelatedQuotePage extends AbstractQuoteView {
	/**
	 * Also stored as the base mSymbolIDList, so base-class list operations and this page share one
	 * formatter.
	 */
	private RelatedDataFormatter mRelatedSymbolIDList;
	
	private SymbolCallback mOnSubModeChangeListener;
	private SymbolKey mSymbolKey;
    private Quotable mDBData;

    /**
     * Set when quote data arrived while hidden; onShow then runs isReady.
     */
    private boolean mIsDBDataDirty;
    /**
     * Set when the key changed while hidden after initial data was loaded; onShow then runs
     * requestQuote.
     */
    private boolean mIsNeedRequtestQuote;
    private int mRelatedMode;

    protected QuoteActionSheet mQuoteActionSheet;
    private RelatedQuoteEntry mRelatedDataEntry;
    private QuoteSubscriptionHandler mQuoteServiceAdapter;

    public RelatedQuotePage(Context context, QuoteListView quoteTable, String titleTableID, String symbolID, String styleID,
            TitleTableManager titleConfig, 
            FieldTableLoader fieldTableLoader, 
            ModeHost host,
            SymbolKey symbolKey,
            int  modeID) {
        super(context, quoteTable, titleTableID, symbolID, styleID, titleConfig, fieldTableLoader, host);

        mSymbolKey = symbolKey;
        mRelatedMode = modeID;

        mSymbolIDList = mRelatedSymbolIDList = new RelatedDataFormatter();
        mRelatedSymbolIDList.setSymbolService(mModeHost.SymbolSvc());
    }

    public void changeGroup(SymbolCallback listener) {
        // Used by popup item 1, so it must be set before that item is tapped.
        mOnSubModeChangeListener = listener;
    }

	@Override
	public QuoteBasePresenter createServiceAdapter() {
       // Built around the entry that createDataEntry returned.
       mQuoteServiceAdapter  = new QuoteSubscriptionHandler(mModeHost, (SymbolListModel) mDataEntry);
       return mQuoteServiceAdapter;
	}

	@Override
	public PagedRowSource createDataEntry() {
		mRelatedDataEntry = new RelatedQuoteEntry();
        // Each row object gets the style for the current style key from this page's title group.
        mRelatedDataEntry.setStyle(mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey));
        mRelatedDataEntry.setRelatedMode(mRelatedMode);
        return mRelatedDataEntry;
	}

	@Override
	public void initialize() {
		super.initialize();
		
		mEnableMultiLine = false;
		mEnableFieldScroll = false;
		mEnableSelectSymbolHighlight = false;
		mQuoteListView.setFieldHeaderPadingEnable(false);
		
		// Keeps the entry under its list type for calls such as setSymbolIdsWithSubtitle and
		// getRow.
		mQuoteDataEntry = (SymbolListModel) mDataEntry;
		
        mQuotePopupMenuController.setQuotePopupItemClickListener(new XQuoteMenuView.OnQuoteItemClickListener(){
			@Override
			public void onQuoteItemClick(XQuoteMenuView.QuoteItem item) {
				// Item 1 notifies the listener with "36". It then asks the host to change the
				// symbol ID to the selected symbol, with an empty second value, and closes the
				// popup. Any other item goes to the default handler.
				if(item.id == 1) {
                    mOnSubModeChangeListener.onSymbolSelected("36");

                    // change query symbol ID
                    ArrayList<String> vs = new ArrayList<String>();
                    vs.add(mSelectedSi.symbolID);
                    vs.add("");
                    mModeHost.onModeWindowNotify(RelatedQuotePage.this,ModeAction.ChangeSymbolID, vs, null);
                    mQuotePopupMenuController.dismissPopup();
				} else {
					mQuotePopupMenuController.onQuoteItemClick(item);
				}
			}
        });
	}

    @Override
    public void changeGroup(GroupKey groupKey) {
        super.changeGroup(groupKey);

        mRelatedSymbolIDList.reload();
    }

    @Override
    public void onShow() {
        super.onShow();

        // A pending request wins and clears the dirty flag, because requestQuote runs isReady
        // itself once the data is enabled.
        if (mIsNeedRequtestQuote) {
            mIsDBDataDirty = false;
            requestQuote();
        }
        else if (mIsDBDataDirty) {
            mIsDBDataDirty = false;

            isReady();
        }
    }

    @Override
    public void requestQuote() {
    	// Without a valid key nothing is fetched, and mIsNeedRequtestQuote keeps its value.
    	if (mSymbolKey == null || !mSymbolKey.isValid()) {
    		return;
    	}
    	
        mIsNeedRequtestQuote = false;

        StockDetail sd = mSymbolKey.getStockDetail();

        // show maskview first
        mQuoteListView.setLoadingVisibility(true);

        // request db data
        if (mRelatedMode == ViewType.Warrant) {
            // Warrant mode fetches type 48 and Industry mode type 49; in any other mode mDBData
            // keeps its previous value.
            mDBData = mSymbolKey.fetchQuotable(sd.getCode(), sd.getMarketType(), 48);
        }
        else if (mRelatedMode == ViewType.Industry) {
            mDBData = mSymbolKey.fetchQuotable(sd.getCode(), sd.getMarketType(), 49);
        }
        mRelatedSymbolIDList.setDbData(mDBData);

        // A quotable that is not yet enabled is left for a later isReady call.
        if (mDBData.isEnabled()) {
            isReady();
        }
    }

    @Override
    public void updateSymbolRow(String symbolID) {
        if (!mIsVisible) {
            return;
        }

        // One stock can occupy several rows, so every indexed position is updated.
        List<Integer> indexList = mRelatedDataEntry.getRelatedIndexes(symbolID);
        if (indexList == null) {
            return;
        }

        for (Integer indexObj: indexList) {
            updateRow(indexObj, symbolID);
        }
    }

    public void isReady() {
        if (!mIsVisible) {
            // The work is deferred while hidden, and onShow resumes it.
            mIsDBDataDirty = true;
            return;
        }

    	if (mDBData == null) return;

        if (mDBData.getType() == 48 || 
            mDBData.getType() == 49) 
        {
            // Only types 48 and 49 are attached. Relation groups are passed on only for an enabled
            // type 49, so Warrant rows carry no relation names.
            mSymbolKey.attachQuotable(mDBData);

            if (mDBData.getType() == 49 && mDBData.isEnabled()) {
            	((RelatedQuoteEntry) mQuoteDataEntry).setDBDataRelation((EventGroupList) mDBData.getData());
            }            

        	loadRelatedRows();
        }
    }

    public void setSymbolKey(SymbolKey symbolKey) {
        // The reset runs before the key is replaced, because it closes the old quotable through
        // the current key.
        resetQuoteData();

        mSymbolKey = symbolKey;

        if (mIsVisible) {
            requestQuote();
        }
        else if (mIsInitQuoteData) {
            // While hidden, the request waits for onShow, but only once base quote data has been
            // initialized.
            mIsNeedRequtestQuote = true;
        }
    }

    @Override
    public void destroy() {
        mQuoteServiceAdapter = null;

    	mRelatedSymbolIDList.releaseServices();
        mRelatedSymbolIDList = null;

        // Closes the quotable while mSymbolKey is still set, since applyPendingUpdates uses the
        // key.
        applyPendingUpdates();

        mOnSubModeChangeListener = null;

        mRelatedDataEntry = null;

        mSymbolKey = null;

        if (mQuoteActionSheet != null) {
        	mQuoteActionSheet.dismiss();
        }

        super.destroy();
    }

    @Override
    public void resetQuoteData() {
        super.resetQuoteData();

        // Closes the current quotable, then clears the entry's relation names.
        applyPendingUpdates();

        ((RelatedQuoteEntry)mQuoteDataEntry).setDBDataRelation(null);
    }

    private void applyPendingUpdates() {
        // mSymbolKey must not be null whenever mDBData is held, because the quotable is closed
        // through it.
        if (mDBData != null) {
            mSymbolKey.closeQuotable(mDBData);
            mDBData = null;
        }
    }

    @Override
    protected void sortSymbols(int fieldIndex, FieldValue sortType) {
        mRelatedSymbolIDList.sortSymbols(fieldIndex, sortType);
    }

    private void loadRelatedRows() {
        if (mDBData != null && mDBData.isEnabled()) {
            // The formatter's symbol IDs are set with the subtitle flag on, and then the view is
            // redrawn.
            mQuoteDataEntry.setSymbolIdsWithSubtitle(mSymbolIDList.getSymbolIds(), true);
            
            updateDataView();
        }
    }

	@Override
	public void onLayoutChanged(View parent, View container, int position,	int itemId) {
		QuoteRowModel row = (QuoteRowModel)mQuoteDataEntry.getRow(position);
		if (row == null) {
			return;
		}

		// Field 999 holds the row's symbol index definition; it becomes the selected symbol for
		// the popup and the action sheet.
		mSelectedSi = (SymbolIdxDefField)row.getField(999);
        StockDetail sd = row.getSymbolInfo();

        DataCategory category = null;
        String group = "";
        // Without a list or a group, category stays null and group stays empty.
        if (mSymbolIDList != null && mQuoteGroup != null) {
            category = mSymbolIDList.getConfig();
            group = mQuoteGroup.getGroupID();
        }
        
        // Item IDs 2, 1 and 999 open the action sheet, which is created once and reused. Action 6
        // opens the symbol page and is reported as handled; other actions are not.
        if (itemId == 2 || 
        	itemId == 1 || 
        	itemId == 999) {
        	
        	if (mQuoteActionSheet == null) {
        		mQuoteActionSheet = new QuoteActionSheet(mContext, mModeHost);
        		mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
        			@Override
        			public boolean onActionSelected(int id, String later, StockDetail stockDetail, String larger, String mode) {
        				if (id == 6) {
        					openSymbolPage(later, stockDetail, larger, mode);
        					return true;
        				}

        				return false;
        			}
				});
        	}
        	mQuoteActionSheet.show(category, group, mSelectedSi.symbolID, sd, mGroupSymbolIDs);
        }
	}
	
    protected void openSymbolPage(final String symbolID, final StockDetail sd, final String pageID, final String modeID) {
        OpenSymbolRequest osr = new OpenSymbolRequest();

        osr.mSymbolID = symbolID;

        // Market type and sub-symbol type are sent only when the detail has a market type.
        if (sd != null && sd.hasMarketType()) {
            osr.mST = sd.getMarketType();
            osr.mSST = sd.getSubSymbolType();
        }

        // pageID goes to mListID and modeID to mGroupSymbolIDs, as received.
        osr.mListID = pageID;
        osr.mGroupSymbolIDs = modeID;

        // change to symbol page
        osr.mModeID = "1";
        osr.mSubModeID = "5";

        // The sheet is dismissed before the host switches page.
        if (mQuoteActionSheet != null) {
        	mQuoteActionSheet.dismiss();
        }

        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, osr);
    }
}

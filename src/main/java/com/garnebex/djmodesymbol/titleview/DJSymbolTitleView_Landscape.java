/*
 * A landscape title strip that inflates its own layout into itself when it is constructed. It
 * shows a symbol name plus price, price change, change ratio and volume fields, and turns a
 * completed horizontal swipe into a next or previous symbol request. Callers supply the symbol
 * info, mode host and navigator through setters. initView fills the four fields with a dash
 * placeholder, and updateFields later replaces them from a positional field array. resetTouchState
 * drops every view and data reference.
 */
package com.garnebex.djmodesymbol.titleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.widget.swipe.SwipeOutView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJSymbolTitleView_Landscape extends SwipeOutView
											implements Runnable {
	public static int[] gQuoteDataItemFieldID = new int[] {};
	public static int[] gQuoteFieldID = new int[] {48, 78, 79, 52, 714};
	
	protected ViewGroup mContentView;
	/**
	 * Receives Next or Previous when a swipe completes. setSymbolTitle ignores null, so once set
	 * it can only be replaced, never cleared.
	 */
	protected SymbolTitleNavigator mSymbolTitleView;
	protected TextView mTitle_Landscape = null;
	
	protected FieldTextView mPriceTextView_Landscape = null;
	protected FieldTextView mPriceChangeTextView_Landscape = null;
	protected FieldTextView mPriceChangeRatioTextView_Landscape = null;
	protected FieldTextView mVolume_Landscape = null;
	/**
	 * Its code is read in updateFields whenever the price field holds a real value, so it must be
	 * set before such an update.
	 */
	protected StockDetail mSymbolInfo = null;
	protected ModeHost mModeHost = null;

    public DJSymbolTitleView_Landscape(Context context, AttributeSet attrs) {
        super(context, attrs);
		
		// Runs during construction, so the child views exist before any setter or initView is
		// called.
		refreshDragViews();
    }

	@Override
	public void run() {
	}

	public void setModeHost(ModeHost modeHost) {
		this.mModeHost = modeHost;
	}
	
	public void setSymbolInfo(StockDetail value) {
		mSymbolInfo = value;
	}

	private void refreshDragViews(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns early and every child view field stays null;
        // updateFields then skips all of them.
        if (inflater == null) {
            return;
        }

		// Passing this as the root attaches the inflated layout to this view, and inflate then
		// returns that root, so mContentView is this view itself.
		mContentView = (ViewGroup) inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_title_view_landscape, this);

		mTitle_Landscape = (TextView)mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_symbol_name_landscape);
		mPriceTextView_Landscape = (FieldTextView)mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_text_view_landscape);
		mPriceChangeTextView_Landscape = (FieldTextView)mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_change_text_view_landscape);
		mPriceChangeRatioTextView_Landscape = (FieldTextView)mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_price_change_ratio_text_view_landscape);
		mVolume_Landscape = (FieldTextView)mContentView.findViewById(SymbolResources.IdRes.id_symbol_title_mode_volume_landscape);
		mPriceTextView_Landscape.setFillBackgroundEnable(false);
	}
	
	public void setTitle(String value){
		mTitle_Landscape.setText(value);
	}
	
	public void initView() {
		// One placeholder instance with the value "-" is shared by all four views.
		TextField tmpField = new TextField();
		tmpField.value = "-";
		
		
		mPriceTextView_Landscape.setField(tmpField);
		mPriceChangeTextView_Landscape.setField(tmpField);
		mPriceChangeRatioTextView_Landscape.setField(tmpField);
		mVolume_Landscape.setField(tmpField);
		
	}
	
	//更新所有欄位
	public void updateFields(Field[] fieldList) {
		// fieldList is read by position: 0 is price, 4 is the delay source value, 1 is price
		// change, 2 is change ratio and 3 is volume. It needs at least five entries while the
		// price view exists, and entries 1 and 2 must be PriceChangeField or the casts throw
		// ClassCastException.
		Field field = null;
		Field tmpDeayField = null;

		//Deal PRICE
		if (mPriceTextView_Landscape != null) {
			field = fieldList[0];
			tmpDeayField = fieldList[4];
			if(field instanceof PriceField){
				PriceField priceField = (PriceField) field;
				// The delay permission is computed only for a real price; a null, empty or "-"
				// value leaves quotePermission as it came in.
				if (field.value != null && !field.value.isEmpty() && !field.value.equals("-")) {
					priceField.quotePermission = QuoteFormatUtil.getDelayInfo(tmpDeayField.value, mSymbolInfo.getCode());

				}
			}
			mPriceTextView_Landscape.setField(field);
		}
		//PRICE_CHANGE
		if (mPriceChangeTextView_Landscape != null) {
			PriceChangeField prieChangeField = (PriceChangeField) fieldList[1];
			// The flag is set on the caller's own field object before the view receives it, and
			// the same is done for the ratio field below.
			prieChangeField.mForceShowUpdownState = true;
			mPriceChangeTextView_Landscape.setField(prieChangeField);
		}
		//PRICE_CHANGE_RATIO
		if (mPriceChangeRatioTextView_Landscape != null) {
			PriceChangeField prieChangeRatioField = (PriceChangeField) fieldList[2];
			prieChangeRatioField.mForceShowUpdownState = true;
			mPriceChangeRatioTextView_Landscape.setField(prieChangeRatioField);
		}
		//DEAL_VOLUME
		if (mVolume_Landscape != null) {
			mVolume_Landscape.setField(fieldList[3]);
		}
	}

	public void resetTouchState() {
		// After this, updateFields does nothing because it null-checks every view, while setTitle
		// and initView use the views directly and must not be called.
		mModeHost = null;

		mContentView = null;
		mTitle_Landscape = null;
		mPriceTextView_Landscape = null;
		mPriceChangeTextView_Landscape = null;
		mPriceChangeRatioTextView_Landscape = null;
		mVolume_Landscape = null;
		mSymbolInfo = null;
	}
	
	public void setSymbolTitle(SymbolTitleNavigator value) {
		if (value == null){
            return;
        }
		mSymbolTitleView = value;
	}

	/**
	 * Called when the user indicates they intended to swipe out.
	 */
	@Override
	protected boolean onSwipeOut2() {
		if (mSymbolTitleView != null) {
			// A left swipe goes to the next symbol, and any other direction counts as previous.
			// Each navigation is logged with its page id and the tag "2".
			if (getSwipeDirection() == SwipeOutView.SwipeDirection.left) {
				mSymbolTitleView.navigate(SymbolTitleNavigator.Direction.Next);
				UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_NEXT_SYMBOL.getValue(), "2");
			} else {
				mSymbolTitleView.navigate(SymbolTitleNavigator.Direction.Previous);
				UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_PREVIOUS_SYMBOL.getValue(), "2");
			}
			return true;
		}

		// The swipe is reported as handled even when no navigator was set.
		return true;
	}

	@Override
	protected boolean shouldSwipeOut() {
		if (super.shouldSwipeOut()) {
			return true;
		}
		isBeingDragged();
		return false;
	}
}

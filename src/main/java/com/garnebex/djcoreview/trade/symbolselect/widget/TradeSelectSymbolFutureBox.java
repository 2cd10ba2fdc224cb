/*
 * Shows the contracts of one future in a scrolling list and turns the user's buy or sell taps into
 * selection requests for the listener given through setOnFutureOrderBoxItemSelectedListener.
 * setFutureData converts a contract into rows and hands them to a SymbolListAdapter, which calls
 * back through the leg and mode methods below. For ProductType.Future each tap is sent at once as
 * a single-leg BsTypeChangeInfo. For FutureM, taps fill a two-slot leg array that is ordered by
 * contract month, shown in the info area and sent as a SymbolChangeInfo after every change. A tap
 * is forwarded only after setTradeType has set one of these two types, and the scroll callbacks
 * toggle the up and down arrows.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.dataagent.model.TradeDataConverter;
import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSelectSymbolFutureBox extends RelativeLayout implements AbsListView.OnScrollListener, SymbolListAdapter.OnBuyModeOrderListener, SymbolListAdapter.OnSellModeOrderListener {
	private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolFutureBox.class);
	protected LayoutInflater mInflater = null;
	protected String mGroupId = null;
	/**
	 * Passed to the adapter when it is first created, so rows start in sell mode unless this is
	 * changed beforehand.
	 */
	protected TradeSide mMode = TradeSide.Sell;
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected ListView mFutureDataList;
	protected SymbolListAdapter mAdapter = null;
	/**
	 * Held as Object and cast at the call site: OnSymbolSelectedListener for Future taps and
	 * OnOptionSymbolSelectedListener for FutureM leg changes.
	 */
	protected Object mOnFutureOrderBoxItemSelectedListener = null;
	
	protected XImageView mArrowUp = null;
	protected XImageView mArrowDown = null;
	protected ProductType mTradeType;
	protected ViewGroup mProgressBarLayout = null;
	protected ViewGroup mSymbolInfoArea;
	protected TextView mTradeSymbol1BSText;
	protected TextView mTradeSymbol1Name;
	protected TextView mTradeSymbol2BSText;
	protected TextView mTradeSymbol2Name;
	/**
	 * Two slots for the FutureM legs, created on the first leg change. updatePair keeps at most
	 * one entry per OrderSide, so it holds at most one buy and one sell leg.
	 */
	private Pair2<OrderSide, ContractDetail>[] mFutureMPair;


	public TradeSelectSymbolFutureBox(Context context) {
		this(context, null);
	}

	public TradeSelectSymbolFutureBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without XML attributes there are no layout params, so the box is set to fill its parent.
		if (attrs == null) {	// created in code, not from layout XML
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		initViews();
	}

	protected void initViews() {
		// The layout must be inflated into this view before the findViewById lookups below can
		// find its children.
		mInflater.inflate(ResourceIds.LayoutIds.layout_trade_select_symbol_future_box_combo, this);

		setBackgroundColor(mUITheme.getUiColor(ResourceIds.ColorIds.color_TRA_FutureOrderBoxBG).background);
		setClickable(true);
		
		ViewGroup mSymbolListBg = (ViewGroup) findViewById(ResourceIds.IdRes.id_future_m_list_bg);
		mSymbolListBg.setBackgroundColor(Color.BLACK);
		
		mArrowUp = (XImageView) findViewById(ResourceIds.IdRes.id_trade_symbol_list_arrow_up);
		mArrowDown = (XImageView) findViewById(ResourceIds.IdRes.id_trade_symbol_list_arrow_down);
		mProgressBarLayout = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_symbol_search_future_m_progressbar);
		mFutureDataList = (ListView) findViewById(ResourceIds.IdRes.id_trade_symbol_search_futureM_dataList);
		mFutureDataList.setOnScrollListener(this);
		mSymbolInfoArea = (ViewGroup) findViewById(ResourceIds.IdRes.id_trade_symbol_box_multi_info);
		mTradeSymbol1BSText = (TextView)findViewById(ResourceIds.IdRes.id_trade_symbol_1_bs);
		mTradeSymbol1Name = (TextView)findViewById(ResourceIds.IdRes.id_trade_symbol_1_name);
		mTradeSymbol2BSText = (TextView)findViewById(ResourceIds.IdRes.id_trade_symbol_2_bs);
		mTradeSymbol2Name = (TextView)findViewById(ResourceIds.IdRes.id_trade_symbol_2_name);
	}
	
	public void setOnFutureOrderBoxItemSelectedListener(Object listener) {
		mOnFutureOrderBoxItemSelectedListener = listener;
	}

	/**
	 * Detaches the adapter and scroll listener from the list and drops the view and listener
	 * references.
	 */
	public void release() {
		if (mFutureDataList != null) {
			mFutureDataList.setAdapter(null);
			mFutureDataList.setOnScrollListener(null);
			mFutureDataList = null;
		}

		if (mAdapter != null) {
			mAdapter.release();
			mAdapter = null;
		}

		mInflater = null;
		mGroupId = null;
		mMode = null;
		mOnFutureOrderBoxItemSelectedListener = null;
		mArrowUp = null;
		mArrowDown = null;
		mProgressBarLayout = null;
	}

	public void clearSymbols(){
		if (mAdapter != null) {
			// Clearing both sides goes through updatePair, so the labels are blanked and the
			// listener is notified after each side is cleared.
			mAdapter.refresh();
		}
		if(mFutureMPair != null){
			updatePair(OrderSide.B, null);
			updatePair(OrderSide.S, null);
		}
	}

	/**
	 * Needs initViews to have run, since mSymbolInfoArea is looked up there; the two-leg info area
	 * is shown only for FutureM.
	 */
	public void setTradeType(ProductType tradeType) {
		mTradeType = tradeType;
		if (ProductType.FutureM == mTradeType) {
			mSymbolInfoArea.setVisibility(View.VISIBLE);
		}else {
			mSymbolInfoArea.setVisibility(View.GONE);
		}
		
	}

	private void showProgress(boolean show) {
		if (show) {
			mProgressBarLayout.setVisibility(View.VISIBLE);
		}else {
			mProgressBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void setFutureOrderDataList(List<ContractDetail> items) {
		// The progress view is hidden again only when a list arrives; a null list leaves it
		// visible.
		showProgress(true);
		
		if (items != null) {
			logger.debug("setFutureOrderDataList: row count : " + items.size());
			// The adapter is built once with this box as its buy and sell callback and the current
			// mode; later lists reuse it through setDataList.
			if (mAdapter == null) {
				mAdapter = new SymbolListAdapter(getContext(), ResourceIds.LayoutIds.layout_trade_select_symbol_future_row_2, items);
				mAdapter.setOnBuyModeOrderListener(this);
				mAdapter.setOnSellModeOrderListener(this);
				mAdapter.setMode(mMode);
			} else {
				mAdapter.setDataList(items);
			}
			mFutureDataList.setAdapter(mAdapter);
			showProgress(false);
		}
	}
	
	public void setFutureData(IFutureContract data) {
		if (data != null) {
			// Previous legs are cleared before the new rows load, so old selections never carry
			// over to another contract.
			clearSymbols();
			showProgress(false);
			// The contract ID becomes the navNodeID and listID of every request built afterwards.
			mGroupId = data.getContractID();
			setFutureOrderDataList(TradeDataConverter.toItemList(data));
		}
	}

	@Override
	public void onRightLegSelected(ContractDetail item) {
		notifySelection(OrderSide.S, item);
	}

	@Override
	public void onLeftLegSelected(ContractDetail item) {
		notifySelection(OrderSide.B, item);
	}
	// Both adapters' listeners share onLeftLegSelected (buy) and onRightLegSelected (sell).
	public void onSellModeSellClicked(ContractDetail item) {
		notifySelection(OrderSide.S, item);
	}

	public void onSellModeBuyClicked(ContractDetail item) {
		notifySelection(OrderSide.B, item);
	}
	
	private void notifySelection(OrderSide bsType, ContractDetail item){
		// Types other than Future and FutureM drop the tap.
		if(ProductType.Future == mTradeType){
			((OnSymbolSelectedListener)mOnFutureOrderBoxItemSelectedListener).onSymbolSelected(buildChangeRequest(bsType, item));
		}else if(ProductType.FutureM == mTradeType){
			updatePair(bsType, item);
		}
	}
	
	private BsTypeChangeInfo buildChangeRequest(OrderSide bsType, ContractDetail selected){
		BsTypeChangeInfo changeRequest = new BsTypeChangeInfo();
		// If the side or the contract is missing, an empty BsTypeChangeInfo with no symbol data is
		// returned.
		if (null != bsType && null != selected) {
			SymbolQuery newDate = new SymbolQuery();
			newDate.symbolBaseInfo = new BaseSymbolInfo(
					selected.getSymbolID(),
					selected.getName(),
					selected.getSpotType(),
					selected.getSecondSpotType(),
					selected.getState(),
					0);
			newDate.navNodeID = mGroupId;
			newDate.listID = mGroupId;
			changeRequest.bsType = bsType;
			changeRequest.changeSymbolData = newDate;
		}
		
		return changeRequest;
	}
	
	/**
	 * Joins contract name and display date with a space, e.g. name "ABC" and date "XYZ" give "ABC
	 * XYZ"; a missing date leaves a trailing space, and a null symbol gives "".
	 */
	protected String formatSymbolName(ContractDetail symbol) {
		if(symbol != null){
			StringBuilder builder = new StringBuilder();
			if (!DjHelper.isNullOrEmpty(symbol.getContractName())) {
				builder.append(symbol.getContractName());
				builder.append(" ");
			}
			if (!DjHelper.isNullOrEmpty(symbol.getDisplayDate())) {
				builder.append(symbol.getDisplayDate());
			}
			return builder.toString();
		}
		return "";
	}
	
	private void updatePair(OrderSide bsType, ContractDetail item){
		if(mFutureMPair == null){
			mFutureMPair = new Pair2[2];
		}
		Pair2<OrderSide, ContractDetail> newPair = new Pair2<>(bsType, item);
		boolean added = false;
		// With an item, the first slot that is empty or already holds the same side takes the new
		// leg, and any later slot with that side is cleared. Example: [B:x, null] plus S:y skips
		// slot 0 and fills slot 1, giving [B:x, S:y]; [null, B:x] plus B:z fills slot 0 and clears
		// slot 1, giving [B:z, null].
		for(int i=0;i<mFutureMPair.length;i++){
			if(item != null){
				if(added){
					if(mFutureMPair[i] != null && mFutureMPair[i].first == bsType){
						mFutureMPair[i] = null;
					}
					continue;
				}
				if(mFutureMPair[i] == null || mFutureMPair[i].first == bsType){
					mFutureMPair[i] = newPair;
					added = true;
				}
			}else{
				// With a null item, only the first slot holding that side is cleared.
				if(mFutureMPair[i] != null && mFutureMPair[i].first == bsType){
					mFutureMPair[i] = null;
					break;
				}
			}
		}
		// Sorting comes before display, so row 1 always shows the leg that sortPairByDate puts
		// first.
		sortPairByDate(mFutureMPair);
		if(mFutureMPair[0] != null){
			if(mFutureMPair[0].first == OrderSide.B){
				mTradeSymbol1BSText.setText(ResourceIds.StringIds.string_trade_buy);
				mTradeSymbol1BSText.setTextColor(dpToPx(ResourceIds.ColorIds.color_trade_buy_active));
			}else{
				mTradeSymbol1BSText.setText(ResourceIds.StringIds.string_trade_sell);
				mTradeSymbol1BSText.setTextColor(dpToPx(ResourceIds.ColorIds.color_trade_sell_active));
			}
			mTradeSymbol1Name.setText(formatSymbolName(mFutureMPair[0].second));
		}else{
			mTradeSymbol1Name.setText("");
			mTradeSymbol1BSText.setText("");
		}
		if(mFutureMPair[1] != null){
			if(mFutureMPair[1].first == OrderSide.B){
				mTradeSymbol2BSText.setText(ResourceIds.StringIds.string_trade_buy);
				mTradeSymbol2BSText.setTextColor(dpToPx(ResourceIds.ColorIds.color_trade_buy_active));
			}else{
				mTradeSymbol2BSText.setText(ResourceIds.StringIds.string_trade_sell);
				mTradeSymbol2BSText.setTextColor(dpToPx(ResourceIds.ColorIds.color_trade_sell_active));
			}
			mTradeSymbol2Name.setText(formatSymbolName(mFutureMPair[1].second));
		}else{
			mTradeSymbol2Name.setText("");
			mTradeSymbol2BSText.setText("");
		}
		((OnOptionSymbolSelectedListener)mOnFutureOrderBoxItemSelectedListener).onOptionSymbolSelected(buildPairRequest(mFutureMPair));
	}
	
	/**
	 * Puts the earlier contract month first. When both remarks are empty, month and year are
	 * compared as MM/yyyy dates; otherwise a pair where only the second leg has a remark is swapped
	 * to the front. A parse failure leaves the order as it is.
	 */
	private void sortPairByDate(Pair2<OrderSide, ContractDetail>[] data) {
		// Only arrays of exactly two slots are reordered.
		if (data == null || data.length != 2) {
            return;
        }
		Pair2<OrderSide, ContractDetail> pair1 = data[0];
		Pair2<OrderSide, ContractDetail> pair2 = data[1];
		boolean shouldSwitch = false;
		// Nothing is reordered until both legs are chosen.
		if(pair1 != null && pair2 != null){
			// Month and year are joined with "/" so they match the MM/yyyy pattern parsed below.
			String strCid1 = pair1.second.getMonth()+"/"+pair1.second.getYear();
			String strCid2 = pair2.second.getMonth()+"/"+pair2.second.getYear();
			String remark1 = pair1.second.getShortPeriod();
			String remark2 = pair2.second.getShortPeriod();
			
			if (DjHelper.isNullOrEmpty(remark1) && DjHelper.isNullOrEmpty(remark2)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy");
				try {
					Date strDate1 = dateFormat.parse(strCid1);
					Date strDate2 = dateFormat.parse(strCid2);
					// Example: month 3 against month 1 of the same year parses to a later date, so
					// the legs are swapped.
					shouldSwitch = strDate1.after(strDate2);
					logger.debug("checkFutureMPairToSwitchItem, strDate1={}, strDate2={}, needSwitch={}", strDate1, strDate2, shouldSwitch);
				} catch (ParseException e) {
					e.printStackTrace();
					logger.error("checkFutureMPairToSwitchItem, Exception, msg={}", e.getMessage());
				}
			}else {
				// When only the first leg has a short period, or both have one, the order stays as
				// it is.
				if (DjHelper.isNullOrEmpty(remark1) && !DjHelper.isNullOrEmpty(remark2)) {
					shouldSwitch = true;
				}
			}
			
			if (shouldSwitch) {
				data[0] = pair2;
				data[1] = pair1;
			}
		}
	}

	private SymbolChangeInfo buildPairRequest(Pair2<OrderSide, ContractDetail>[] data){
		if(data == null || data.length != 2){
			return null;
		}
		SymbolChangeInfo changeRequest = null;
		// Both slots empty gives null; one leg gives a SymbolChangeInfo without a bsTypePair; only
		// two legs fill in the symbols and the side pair.
		if(data[0] != null || data[1] != null){
			changeRequest = new SymbolChangeInfo();
		}
		if(data[0] != null && data[1] != null){
			SymbolQuery newDate = new SymbolQuery();
			newDate.symbolBaseInfo = new BaseSymbolInfo(
					data[0].second.getSymbolID(),
					data[0].second.getName(),
					data[0].second.getSpotType(),
					data[0].second.getSecondSpotType(),
					data[0].second.getState(),
					0);
			newDate.symbolBaseInfo2 = new BaseSymbolInfo(
					data[1].second.getSymbolID(),
					data[1].second.getName(),
					data[1].second.getSpotType(),
					data[1].second.getSecondSpotType(),
					data[1].second.getState(),
					0);
			newDate.navNodeID = mGroupId;
			newDate.listID = mGroupId;
			// The side pair follows the sorted slot order, so its first side belongs to
			// symbolBaseInfo and its second to symbolBaseInfo2.
			changeRequest.bsTypePair = new Pair2<OrderSide, OrderSide>(data[0].first, data[1].first);
			changeRequest.changeSymbolData = newDate;
		}
		return changeRequest;
	}
	
	/**
	 * Returns null until the first leg change has created the slot array.
	 */
	public Object getPairRequest(){
		if(mFutureMPair != null){
			return buildPairRequest(mFutureMPair);
		}
		return null;
	}

	private void setArrowVisible(XImageView arrow, boolean visible) {
		if (visible) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// up
		if (totalItemCount != 0) {
			// The up arrow shows when the first row is not item 0, or item 0 is scrolled partly
			// above the top of the list.
			if (firstVisibleItem != 0 || view.getChildCount() <= 0 || totalItemCount == 0 || view.getChildAt(0).getTop() < 0) {
				setArrowVisible(mArrowUp, true);
			} else {
				setArrowVisible(mArrowUp, false);
			}
		} else {
			setArrowVisible(mArrowUp, false);
		}

		// bottom
		if (totalItemCount != 0) {
			// The down arrow shows when the last item is not in view or its row runs past the
			// list's height. Example: 10 items with positions 0 to 5 visible gives a last visible
			// position of 5, not 9, so the arrow shows.
			if (view.getLastVisiblePosition() != (totalItemCount - 1) || (view.getChildAt(view.getChildCount() - 1).getBottom() > view.getHeight())) {
				setArrowVisible(mArrowDown, true);
			} else {
				setArrowVisible(mArrowDown, false);
			}
		} else {
			setArrowVisible(mArrowDown, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	// Resolves a color resource id to its color value.
	private int dpToPx(int res){
		return ViewUtils.getColor(getContext(), res);
	}
	
}

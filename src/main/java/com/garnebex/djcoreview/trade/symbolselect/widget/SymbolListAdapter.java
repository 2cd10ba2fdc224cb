/*
 * Lists contracts by display date, with a left and a right leg button per row. Selection flags
 * come from a BuySelectionManager built over the same list. A click on an enabled leg picks or
 * unpicks it through the manager and reports the contract, or null on unpick, to the buy or sell
 * listener matching the current TradeSide. Every row is then redrawn. Replacing or refreshing the
 * list rebuilds the manager, which drops every pick. setMode must be called before rows are drawn
 * or clicked, because getView and the handlers call mMode.equals.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.trade.symbolselect.state.LegStateCopy;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolListAdapter extends BaseAdapter{
	private static final Logger logger = LoggerFactory.getLogger(SymbolListAdapter.class);

	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected Context								mContext			= null;
	protected LayoutInflater						mInflater			= null;
	protected List<ContractDetail>					mDataList			= null;
	protected int									mResourceId			= 0;
	/**
	 * Picks which listener gets callbacks. Both modes use the same enable rules.
	 */
	protected TradeSide	mMode;
	/**
	 * Rebuilt from mDataList by the constructor, refresh and setDataList. Each rebuild resets
	 * every row to both legs selectable.
	 */
	protected BuySelectionManager					mDataHandler		= null;
	protected OnBuyModeOrderListener				mOnBuyModeOrderListener	= null;
	protected OnSellModeOrderListener				mOnSellModeOrderListener	= null;

	/**
	 * 主要監聽Leg的Promot button
	 */
	public static interface OnBuyModeOrderListener {

		/**
		 * Receives the row's contract when the leg is picked and null when it is unpicked.
		 */
		public void onLeftLegSelected(ContractDetail iSymbol);
		public void onRightLegSelected(ContractDetail iSymbol);
	}

	/**
	 * 主要監聽Leg的Promot button
	 */
	public static interface OnSellModeOrderListener {

		public void onRightLegSelected(ContractDetail iSymbol);
		public void onLeftLegSelected(ContractDetail iSymbol);
	}

	public SymbolListAdapter(Context context, int resourceId, List<ContractDetail> dataList) {
		mContext	    = context;
		// Kept by reference, so the manager states and the adapter rows share this one list.
		mDataList		= dataList;
		mResourceId		= resourceId;
		mInflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDataHandler();
	}


	public void setOnBuyModeOrderListener(OnBuyModeOrderListener listener){
		this.mOnBuyModeOrderListener = listener;
	}

	public void setOnSellModeOrderListener(OnSellModeOrderListener listener){
		this.mOnSellModeOrderListener = listener;
	}

	private void initDataHandler(){
		mDataHandler	= new BuySelectionManager(mDataList);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Drops all picks without changing the list and redraws.
	 */
	public void refresh(){
		mDataHandler	= new BuySelectionManager(mDataList);
		notifyDataSetChanged();
	}
	public void release(){
		mOnBuyModeOrderListener = null;
		mOnSellModeOrderListener = null;
		mDataHandler = null;
		mContext = null;
		mInflater = null;
		mResourceId = 0;
		mMode = null;
		if(mDataList != null){
			// Clears the caller's own list and notifies while it is still non-null, so an attached
			// view sees zero rows before the reference is dropped.
			mDataList.clear();
			notifyDataSetChanged();
			mDataList = null;
		}
	}

	public void setDataList(List<ContractDetail> dataList){
		mDataList = dataList;
		// The manager is rebuilt before notifying, so the redraw reads states sized to the new
		// list instead of the old one.
		mDataHandler = new BuySelectionManager(mDataList);
		notifyDataSetChanged();
	}
	public void setMode(TradeSide mode){
		// Only redraws; picks made in the other mode are kept.
		mMode = mode;
        notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Passing the parent with attach false applies its layout parameters without adding
			// the row twice.
			convertView = mInflater.inflate(mResourceId, parent, false);
			holder = new ViewHolder();
			holder.leftField = (LinearLayout) convertView.findViewById(ResourceIds.IdRes.id_trade_select_symbol_future_list_left_field);
			holder.rightField = (LinearLayout) convertView.findViewById(ResourceIds.IdRes.id_trade_select_symbol_future_list_right_field);
			holder.leftButton = (XButton) convertView.findViewById(ResourceIds.IdRes.id_trade_select_symbol_future_list_left_btn);
			holder.rightButton = (XButton) convertView.findViewById(ResourceIds.IdRes.id_trade_select_symbol_future_list_right_btn);
			holder.centerField = (UIFontTextView) convertView.findViewById(ResourceIds.IdRes.id_trade_symbol_search_future_list_center_field);


			convertView.setTag(holder);
			// Stored in both branches because a recycled view moves between rows, and the click
			// handlers read it at click time.
			holder.setPosition(position);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.setPosition(position);
		}
		bindClickListeners(holder);
		if(mDataList != null && mDataHandler != null){
			holder.centerField.setText(mDataList.get(position).getDisplayDate());

			// Each button's three-way check reduces to enabled = status || selected. A picked leg
			// therefore stays tappable so it can be unpicked. Example: after picking left on row
			// 1, row 0 has left status off and nothing picked, so its left button is disabled.
			if (mMode.equals(TradeSide.Buy)) {
				LegStateCopy state = mDataHandler.getSymbolState(position);
				if (state != null) {
					if (state.isLeftStatus() && !state.isLeftSelected()) {
						holder.leftButton.setEnabled(true);
					} else if (state.isLeftSelected()) {
						holder.leftButton.setEnabled(true);
					} else {
						holder.leftButton.setEnabled(false);
					}
					if (state.isRightStatus() && !state.isRightSelected()) {
						holder.rightButton.setEnabled(true);
					} else if (state.isRightSelected()) {
						holder.rightButton.setEnabled(true);
					} else {
						holder.rightButton.setEnabled(false);
					}
				}
			} else if(mMode.equals(TradeSide.Sell)) {
				LegStateCopy state = mDataHandler.getSymbolState(position);
				if (state != null) {
					if (state.isLeftStatus() && !state.isLeftSelected()) {
						holder.leftButton.setEnabled(true);
					} else if (state.isLeftSelected()) {
						holder.leftButton.setEnabled(true);
					} else {
						holder.leftButton.setEnabled(false);
					}
					if (state.isRightStatus() && !state.isRightSelected()) {
						holder.rightButton.setEnabled(true);
					} else if (state.isRightSelected()) {
						holder.rightButton.setEnabled(true);
					} else {
						holder.rightButton.setEnabled(false);
					}
				}
			}

		}

		return convertView;
	}

	private void bindClickListeners(final ViewHolder holder) {
		holder.leftButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires status on, not just a pick. The manager always turns status on together
				// with a pick, so an unpick still gets through.
				if(mDataHandler.getSymbolState(holder.getPosition()).isLeftStatus()){
					if (!mDataHandler.getSymbolState(holder.getPosition()).isLeftSelected()) {
						// Picking passes false and unpicking passes true, matching the manager's
						// lock parameter.
						mDataHandler.setBuySelection(holder.getPosition(), false);
						if(mMode.equals(TradeSide.Buy) && mOnBuyModeOrderListener!=null){
							ContractDetail contract = mDataHandler.getSymbolState(holder.getPosition()).getData();
							mOnBuyModeOrderListener.onLeftLegSelected(contract);
						}else if(mMode.equals(TradeSide.Sell) && mOnSellModeOrderListener!=null){
							mOnSellModeOrderListener.onLeftLegSelected(mDataHandler.getSymbolState(holder.getPosition()).getData());
						}
					} else {
						mDataHandler.setBuySelection(holder.getPosition(), true);
						if(mMode.equals(TradeSide.Buy) && mOnBuyModeOrderListener!=null){
							mOnBuyModeOrderListener.onLeftLegSelected(null);
						}else if(mMode.equals(TradeSide.Sell) && mOnSellModeOrderListener!=null){
							mOnSellModeOrderListener.onLeftLegSelected(null);
						}
					}
					// All rows are redrawn because one pick changes flags on every row.
					notifyDataSetChanged();
				}
			}
		});
		holder.rightButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the left handler, going through setSellSelection.
				if(mDataHandler.getSymbolState(holder.getPosition()).isRightStatus()){
					if (!mDataHandler.getSymbolState(holder.getPosition()).isRightSelected()) {
						mDataHandler.setSellSelection(holder.getPosition(), false);
						if(mMode.equals(TradeSide.Buy) &&  mOnBuyModeOrderListener!=null){
							ContractDetail contract = mDataHandler.getSymbolState(holder.getPosition()).getData();
							mOnBuyModeOrderListener.onRightLegSelected(contract);
						}else if(mMode.equals(TradeSide.Sell) && mOnSellModeOrderListener!=null){
							mOnSellModeOrderListener.onRightLegSelected(mDataHandler.getSymbolState(holder.getPosition()).getData());
						}

					} else {
						mDataHandler.setSellSelection(holder.getPosition(), true);
						if(mMode.equals(TradeSide.Buy) &&  mOnBuyModeOrderListener!=null){
							mOnBuyModeOrderListener.onRightLegSelected(null);
						}else if(mMode.equals(TradeSide.Sell) && mOnSellModeOrderListener!=null){
							mOnSellModeOrderListener.onRightLegSelected(null);
						}

					}
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Inner holder cached in the row's tag; mPosition is refreshed on every bind.
	 */
	class ViewHolder{
		int mPosition = 0;
		LinearLayout							leftField;
		LinearLayout							rightField;
		XButton							leftButton;
		XButton							rightButton;
		UIFontTextView							centerField;

		public void setPosition(int position){
			mPosition = position;
		}
		public int getPosition(){
			return mPosition;
		}
	}

}

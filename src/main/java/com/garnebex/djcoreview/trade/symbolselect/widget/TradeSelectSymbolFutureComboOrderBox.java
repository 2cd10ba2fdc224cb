/*
 * Hosts a TradeSelectSymbolFutureBox as the select box and a SymbolSelectMenuView as the search
 * view. A group or symbol, whether loaded or picked in the menu, is used to look up an
 * IFutureContract in mFutureTradeInfo, and that contract is pushed into the box. The reset button
 * clears the chosen legs, and the commit button forwards the box's pair request only when both
 * legs are set. clearState releases both child views so that the next bringSearchViewToFront and
 * bringSelectBoxToFront calls build fresh ones.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSelectSymbolFutureComboOrderBox extends TradeSelectFutureBaseOrderBox implements ComboOrderBoxListener {
	private static final Logger logger = LoggerFactory.getLogger(TradeSelectSymbolFutureComboOrderBox.class);
	private TradeSelectSymbolFutureBox mFutureSBox;

	public TradeSelectSymbolFutureComboOrderBox(Context context) {
		this(context, null);
	}

	public TradeSelectSymbolFutureComboOrderBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mFullScreenResetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFutureSBox != null) {
					mFutureSBox.clearSymbols();
				}
			}
		});


		mFullScreenCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFutureOrderBoxItemSelectedListener != null) {
					Object object = mFutureSBox.getPairRequest();
					if(object instanceof SymbolChangeInfo) {
						SymbolChangeInfo changeRequest = (SymbolChangeInfo) object;
						// bsTypePair is set only when both legs are chosen, so a single leg is
						// never committed.
						if (changeRequest.bsTypePair != null) {
							((OnOptionSymbolSelectedListener) mOnFutureOrderBoxMItemSelectedListener).onOptionSymbolSelected(changeRequest);
						}
					}
				}
			}
		});
	}

	@Override
	protected void clearState() {
		super.clearState();

		if (mSymbolSearchView != null) {
			((SymbolSelectMenuView) mSymbolSearchView).hideMenu();
			mSymbolSearchView = null;
		}

		if (mFutureSBox != null) {
			mFutureSBox.release();
			mFutureSBox = null;
			// mSymbolSelectBox is the same view as mFutureSBox, and bringSelectBoxToFront checks
			// it, so both are cleared to force a rebuild.
			mSymbolSelectBox = null;
		}
	}

	@Override
	protected void onGroupLoaded(SymbolNode groupData) {
		IFutureContract data = null;
		if (groupData != null && mFutureTradeInfo != null) {
			data = mFutureTradeInfo.getFutureContract(groupData.getSymbol());

			// The group's symbol is stored as mGroupId, which bringSearchViewToFront later passes
			// to the menu.
			mGroupId = groupData.getSymbol();
		}

		// A null contract makes setFutureData do nothing.
		setFutureData(data);
	}

	@Override
	protected void onTradeResult(SymbolInfo symbol) {
		IFutureContract data = null;
		if (symbol != null && mFutureTradeInfo != null) {
			data = mFutureTradeInfo.getFutureContract(symbol.getSymbolID());

			mGroupId = symbol.getSymbolID();
		}

		setFutureData(data);
	}

	@Override
	protected void setFutureData(IFutureContract data) {
		if (mFutureSBox != null && data != null) {
			// A contract with no item list sends a null list, which leaves the box's progress view
			// showing.
			if (data.getFutureItemList() != null) {
				mFutureSBox.setFutureData(data);
				setFullScreenTitle(data.getContractName());
			} else {
				mFutureSBox.setFutureOrderDataList(null);
			}
		}

	}

	@Override
	protected void onGroupAndTradeLoaded(SymbolNode groupData, SymbolInfo symbol) {
		super.onGroupAndTradeLoaded(groupData, symbol);
		// A group takes precedence over a symbol when both are given.
		if (groupData != null) {
			onGroupLoaded(groupData);
		} else if (symbol != null) {
			onTradeResult(symbol);
		}
	}

	@Override
	protected void bringSearchViewToFront() {
		if (mSymbolSearchView == null) {
			mSymbolSearchView = new SymbolSelectMenuView(mModeHost, this.getContext(), mSymbolSvc, mTradeType, this);
			mSymbolSearchContainer.addView(mSymbolSearchView);
		} else {
			// Removing and re-adding the view makes it the container's last child, which draws it
			// above the others.
			if (mSymbolSearchView.getParent() != null) {
				mSymbolSearchContainer.removeView(mSymbolSearchView);
				mSymbolSearchContainer.addView(mSymbolSearchView);
			}
		}

		if (!DjHelper.isNullOrEmpty(mGroupId)) {
			((SymbolSelectMenuView) mSymbolSearchView).setCID(mGroupId);
		}
	}

	@Override
	protected void bringSelectBoxToFront() {
		if (mSymbolSelectBox == null) {
			// The new box gets the trade type and listener at once, so its taps are forwarded from
			// the start.
			mFutureSBox = new TradeSelectSymbolFutureBox(this.getContext());
			mFutureSBox.setTradeType(mTradeType);
			mFutureSBox.setOnFutureOrderBoxItemSelectedListener(mOnFutureOrderBoxItemSelectedListener);
			mSymbolSelectBox = mFutureSBox;
			mSymbolBoxContainer.addView(mSymbolSelectBox);
		} else {
			if (mSymbolSelectBox.getParent() != null) {
				mSymbolBoxContainer.removeView(mSymbolSelectBox);
				mSymbolBoxContainer.addView(mSymbolSelectBox);
			}
		}
	}

	@Override
	public void setCloseTradeSymbolSearchListener(TradeRefreshListener listener) {
		mOnFutureOrderBoxCloseListener = listener;
	}

	@Override
	public void setCloseTradeSymbolSearchListenerForFOMenu(TradeRefreshListener listener) {
		mOnFutureOrderBoxCloseListenerForFoMenu = listener;
	}

	@Override
	public void setOnTradeSymbolSelectedListener(Object listener) {
		setOnFutureOrderBoxItemSelectedListener(listener);
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void onFutureMenuSelect(SymbolNode groupData, SymbolInfo symbol) {
		// A menu pick takes the same path as a group or trade load.
		onGroupAndTradeLoaded(groupData, symbol);
	}

	@Override
	public void onFutureMenuDismiss() {
		// Shows this box again when the menu is dismissed.
		show();
	}
}

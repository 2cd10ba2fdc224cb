/*
 * Turns clicks on option table cells into OptionOrderInfo records. Each clicked view must carry
 * tags under the tag_key ids for month name, month id, exercise, order side, call/put type, option
 * symbol and a Boolean short-period flag. onOptionClicked reads these tags and finds the MonthInfo
 * with the same id for the year and week names. It then passes the record to the listener. clear()
 * empties and releases the list, tables, drawables, listener and context, so clicks must stop
 * before it is called.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TableLayout;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSymbolOptionTableAdapter {
	private static final Logger logger = LoggerFactory.getLogger(TradeSymbolOptionTableAdapter.class);
	protected Context mContext;
	protected static final int ID_TAG0 = ResourceIds.IdRes.tag_key0;//MonthName
	protected static final int ID_TAG1 = ResourceIds.IdRes.tag_key1;//MonthID
	protected static final int ID_TAG2 = ResourceIds.IdRes.tag_key2;//履約價
	protected static final int ID_TAG3 = ResourceIds.IdRes.tag_key3;//SellBuy
	protected static final int ID_TAG4 = ResourceIds.IdRes.tag_key4;//CallPut
	protected static final int ID_TAG5 = ResourceIds.IdRes.tag_key5;
	protected static final int ID_TAG6 = ResourceIds.IdRes.tag_key6;//OptionSymbol
	protected static final int ID_TAG7 = ResourceIds.IdRes.tag_key7;//IsShortMonthPeriod
	//Members
	protected Drawable mSellBG = null;
	protected Drawable mBuyBG = null;
	protected OnSymbolSelectListener mOnSymbolSelectListener = null;
	//Data
	private List<MonthInfo> mMonthsList;
	private TableLayout mLeftTable = null;
	private TableLayout mRightTable = null;

	public TradeSymbolOptionTableAdapter(List<MonthInfo> dataList, TableLayout leftTable, TableLayout rightTable, Context context) {
		// The caller's list is kept by reference, not copied, so clear() later empties that same
		// list object.
		mMonthsList = dataList;
		mLeftTable = leftTable;
		mRightTable = rightTable;
		mContext = context;
		mSellBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button_enable);
		mBuyBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button_enable);
	}

	public void setOnSymbolSelectListener(OnSymbolSelectListener listener) {
		mOnSymbolSelectListener = listener;
	}

	public void clear() {
		if (mMonthsList != null) {
			mMonthsList.clear();
			mMonthsList = null;
		}
		if (mLeftTable != null) {
			// Removes every row from both tables before the references are dropped.
			mLeftTable.removeAllViews();
			mLeftTable = null;
		}
		if (mRightTable != null) {
			mRightTable.removeAllViews();
			mRightTable = null;
		}
		mSellBG = null;
		mBuyBG = null;
		mOnSymbolSelectListener = null;
		mContext = null;
	}

	public void onOptionClicked(View v) {
		// Each read tag must be non-null: toString and the Boolean unboxing on ID_TAG7 throw
		// NullPointerException on a missing tag.
		String thisMonthID = v.getTag(ID_TAG1).toString();
		String thisExercise = v.getTag(ID_TAG2).toString();
		boolean isShortMonthPeriod = (Boolean) v.getTag(ID_TAG7);
		// The tag's month id must exist in mMonthsList, because findMonth yields null when no
		// entry matches and the next lines read monthInfo directly.
		MonthInfo monthInfo = findMonth(thisMonthID);
		OptionOrderInfo info = new OptionOrderInfo();
		info.mYearName = monthInfo.getYearName();
		info.mWeekName = monthInfo.getWeekName();
		info.mMonthId = thisMonthID;
		info.mExercise = thisExercise;
		info.mIsShotPeriod = isShortMonthPeriod;
		info.mMonthName = v.getTag(ID_TAG0).toString();
		info.mBuySellType = (OrderSide) v.getTag(ID_TAG3);
		info.mCallPutType = (TradeSelectSymbolOptionOrderBox2.OptionType) v.getTag(ID_TAG4);
		info.mFullProduct = (OptionSymbol) (v.getTag(ID_TAG6));
		if (mOnSymbolSelectListener != null) {
			mOnSymbolSelectListener.onSymbolSelect(info);
		}
	}

	/**
	 * A linear scan using equals, where the first match wins if ids repeat; it needs mMonthsList
	 * non-null, which no longer holds after clear().
	 */
	private MonthInfo findMonth(String monthID) {
		for (int i = 0; i < mMonthsList.size(); i++) {
			MonthInfo i_Month = mMonthsList.get(i);
			if (i_Month.getMonthId().equals(monthID)) {
				return i_Month;
			}
		}
		return null;
	}

	public static interface OnSymbolSelectListener {
		public void onSymbolSelect(OptionOrderInfo str);
	}

	//Classes
	public class OptionOrderInfo {
		/**
		 * Filled only by onOptionClicked from the view tags and the matched MonthInfo; as a
		 * non-static inner class each instance keeps a reference to its adapter.
		 */
		public String mYearName = null;
		public String mMonthName = null;
		public String mWeekName = null;
		public String mMonthId = null;
		public String mExercise = null;
		public TradeSelectSymbolOptionOrderBox2.OptionType mCallPutType = null;
		public OrderSide mBuySellType = null;
		public OptionSymbol mFullProduct = null;
		/**
		 * Copied from the ID_TAG7 Boolean tag.
		 */
		public boolean mIsShotPeriod = false;
	}
}

package com.garnebex.djcoreview.trade.symbolselect.orderbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the option order boxes: it keeps the strategy data and button backgrounds and compares
 * saved months with tags stored on buttons.
 */
public abstract class OrderBoxBase implements OrderBox {
	protected static final Logger logger = LoggerFactory.getLogger(OrderBoxBase.class);
	
	// view tag keys
	protected static final int ID_TAG0 = ResourceIds.IdRes.tag_key0;
	protected static final int ID_TAG1 = ResourceIds.IdRes.tag_key1;
	protected static final int ID_TAG2 = ResourceIds.IdRes.tag_key2;
	protected static final int ID_TAG3 = ResourceIds.IdRes.tag_key3;                    // the buy/sell side
	protected static final int ID_TAG4 = ResourceIds.IdRes.tag_key4;
	protected static final int ID_TAG5 = ResourceIds.IdRes.tag_key5;
	protected static final int ID_TAG6 = ResourceIds.IdRes.tag_key6;
	protected static final int ID_TAG7 = ResourceIds.IdRes.tag_key7;
	protected static final int ID_TAG8 = ResourceIds.IdRes.tag_key8;                    // the saved month info



	// Holders
	protected OptionTableHolder mSelectOptionStrategyData;


	protected Context mContext;

	// Buttons' background
	protected Drawable mSellBG = null;
	protected Drawable mBuyBG = null;

	//  Image buttons' background
	protected Drawable mSellCheckBG = null;
	protected Drawable mBuyCheckBG = null;
	protected Drawable mSellDisableBG = null;   // sell button background for disable status
	protected Drawable mBuyDisableBG = null;    // buy button background for disable status


	/**
	 * resetState runs from the constructor, so all drawables stay null until bind loads them.
	 */
	public OrderBoxBase(Context context) {
		mContext = context;
		resetState();
	}

	public void resetState() {
		mSellBG = null;
		mBuyBG = null;
		mSellCheckBG = null;
		mBuyCheckBG = null;
		mSellDisableBG = null;
		mBuyDisableBG = null;
		mSelectOptionStrategyData = null;
	}

	/**
	 * The strategy data must be set before initViews, because subclasses may read it while
	 * building their views.
	 */
	public void bind(Object dataBundle) {
		setStrategyData(dataBundle);
		initViews();
	}

	/**
	 * Any other type leaves the previous holder in place instead of clearing it.
	 */
	protected void setStrategyData(Object dataBundle) {
		if(dataBundle instanceof OptionTableHolder)
			mSelectOptionStrategyData = (OptionTableHolder) dataBundle;
	}

	protected void initViews() {
		loadBackgrounds();
	}

	/**
	 * Enables and disables the table's buttons for the leg just checked, by the box's rules (clear).
	 */
	public void drawCheckedItem() {
		clear();
	}

	/**
	 * The check backgrounds reuse the enable drawables, so a checked button looks the same as an
	 * enabled one.
	 */
	private void loadBackgrounds() {

		mSellBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button_enable);
		mBuyBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button_enable);
		mSellCheckBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button_enable);
		mBuyCheckBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button_enable);
		mSellDisableBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_sell_button_disable);
		mBuyDisableBG = mContext.getResources().getDrawable(ResourceIds.DrawableRes.bg_trade_order_box_future_m_buy_button_disable);

	}

	protected void setButtonBackground(View btn, Drawable background) {

		ViewUtils.setBackground(btn, background);

	}

	/**
	 * Disables the buy and sell buttons of the table that carry an ID_TAG1 tag.
	 *
	 * @param table             the TableLayout whose buttons are disabled
	 * @param contractDateArray the month list giving the column count
	 */
	protected void disableUnavailable(TableLayout table, List<MonthInfo> contractDateArray) {
		// The column count comes from the month list, so each row must have at least that many
		// children, or getChildAt returns null and the cast or call fails.
		if (table == null || contractDateArray == null) return;

		int totalRowCount = table.getChildCount();
		int totalMaxColCount = contractDateArray.size();

		for (int totalRow = 0; totalRow < totalRowCount; totalRow++) {
			TableRow row = (TableRow) table.getChildAt(totalRow);

			for (int totalCol = 0; totalCol < totalMaxColCount; totalCol++) {
				// Each cell must be a LinearLayout with the buy button at index 0 and the sell
				// button at index 1.
				LinearLayout linearLayout = (LinearLayout) row.getChildAt(totalCol);
				// Deal with the buy button
				ImageButton buy = (ImageButton) linearLayout.getChildAt(0);

				// Only buttons that carry an ID_TAG1 tag are disabled; untagged buttons are left
				// as they are.
				if (buy.getTag(ID_TAG1) != null) {
					setButtonBackground(buy, mBuyDisableBG);
					buy.setEnabled(false);
				}

				// Deal with the sell button
				ImageButton sell = (ImageButton) linearLayout.getChildAt(1);

				if (sell.getTag(ID_TAG1) != null) {
					setButtonBackground(sell, mSellDisableBG);
					sell.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Checks whether the month saved on the button limits an order for the given month.
	 *
	 * @param contractDate      the newly selected month
	 * @param unknownTypeButton the button holding the saved month
	 * @return return whether is limited
	 */
	protected boolean isOrderLimited(MonthInfo contractDate, View unknownTypeButton) {
		if (contractDate == null || unknownTypeButton == null)
			return false;

		// the structure about newly contract
		int year = TradeUtil.isNumeric(contractDate.getYearName()) ? Integer.parseInt(contractDate.getYearName()) : 0;
		int month = TradeUtil.isNumeric(contractDate.getMonthName()) ? Integer.parseInt(contractDate.getMonthName()) : 0;
		int week = TradeUtil.isNumeric(contractDate.getWeekName()) ? Integer.parseInt(contractDate.getWeekName()) : 0;
		boolean newEnd = contractDate.isShortPeriod();

		// the structure of the table which has been saved
		MonthInfo tabDate = (MonthInfo) unknownTypeButton.getTag(ID_TAG8);
		int tabYear = TradeUtil.isNumeric(tabDate.getYearName()) ? Integer.parseInt(tabDate.getYearName()) : 0;
		int tabMonth = TradeUtil.isNumeric(tabDate.getMonthName()) ? Integer.parseInt(tabDate.getMonthName()) : 0;
		int tabWeek = TradeUtil.isNumeric(tabDate.getWeekName()) ? Integer.parseInt(tabDate.getWeekName()) : 0;
		boolean tabEnd = tabDate.isShortPeriod();
		OrderSide tabOptionType = (OrderSide) unknownTypeButton.getTag(ID_TAG3);

		if (newEnd) // compare for short period
		{
			// A new short-period month is limited when the saved month is monthly or has a later
			// week. The year and month are not compared here.
			if (!tabEnd || tabWeek > week)
				return true;
		} else   // compare for monthly
		{
			// A new monthly contract is limited only by a later saved monthly contract. For
			// example, a saved 2024/05 against a new 2024/03 gives true, while a saved
			// short-period month never limits.
			if (!tabEnd && tabYear > year)
				return true;
			else if (!tabEnd && tabYear == year && tabMonth > month)
				return true;
		}

		return false;
	}


	
	/**
	 * Checks whether the month saved on the button is the given month.
	 */
	protected boolean isSamePosition(MonthInfo contractDate, View unknownTypeButton) {
		if (contractDate == null || unknownTypeButton == null)
			return false;
	
		// the structure about newly contract
		int year = TradeUtil.isNumeric(contractDate.getYearName()) ? Integer.parseInt(contractDate.getYearName()) : 0;
		int month = TradeUtil.isNumeric(contractDate.getMonthName()) ? Integer.parseInt(contractDate.getMonthName()) : 0;
		int week = TradeUtil.isNumeric(contractDate.getWeekName()) ? Integer.parseInt(contractDate.getWeekName()) : 0;
		boolean newEnd = contractDate.isShortPeriod();

			
		// the structure of the table which has been saved
		MonthInfo tabDate = (MonthInfo) unknownTypeButton.getTag(ID_TAG8);
		int tabYear = TradeUtil.isNumeric(tabDate.getYearName()) ? Integer.parseInt(tabDate.getYearName()) : 0;
		int tabMonth = TradeUtil.isNumeric(tabDate.getMonthName()) ? Integer.parseInt(tabDate.getMonthName()) : 0;
		int tabWeek = TradeUtil.isNumeric(tabDate.getWeekName()) ? Integer.parseInt(tabDate.getWeekName()) : 0;
		boolean tabEnd = tabDate.isShortPeriod();

		if (newEnd) //Compare for short period
		{
			// Short periods match on week alone, so equal weeks in different months still count as
			// the same position.
			if (tabEnd && tabWeek == week)
				return true;
		} else   // Compare for monthly
		{
			if (!tabEnd && tabYear == year && tabMonth == month)
				return true;
		}

		return false;
	}
	
}

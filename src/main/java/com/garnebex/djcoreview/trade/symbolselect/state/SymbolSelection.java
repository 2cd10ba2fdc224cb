package com.garnebex.djcoreview.trade.symbolselect.state;

import com.garnebex.djcoretrade.data.order.OrderSide;

import pkt.field.values.Omits;

/**
 * Mutable holder for the one- or two-leg selection; fields are public and written directly, so
 * callers must keep the first and second leg fields paired.
 */
public class SymbolSelection {
	/**
	 * Null means no contract has been chosen yet, unlike mListID, which starts as an empty string.
	 */
	public String mCtrId 			        = null;
	public String mListID					= "";
	public String mCtrName 		            = null;
	/** 選取的策略 **/
	public Strategy mStrategy			    = null;
	/** 是否顯示選取的策略 **/
	public boolean mIsShowStrategy			= false;
	/** 交易所 id **/
	public int mExchID			            = Omits.OmitInt;
	/** 選取的商品 1 **/
	public String mFirstSymbolID			= null;
	/** 選取的商品 2 **/
	public String mSecondSymbolID			= null;
	/** 選取的商品 1 名稱**/
	public String mFirstSymbolName		    = null;
	/** 選取的商品 2 名稱**/
	public String  mSecondSymbolName		= null;
	/** 選取的第一個商品 年 **/
	public String mFirstYear				= null;
	/** 選取的第二個商品 年 **/
	public String mSecondYear			    = null;
	/** 選取的第一個商品 月 **/
	public String mFirstMonth						= null;
	/** 選取的第二個商品 月 **/
	public String mSecondMonth			        = null;
	/** 選取的第一個商品 履約價 **/
	public String mFirstExercise		  = null;
	/** 選取的第二個商品 履約價 **/
	public String mSecondExercise		  = null;
	/** 選取的第一個商品 認購或認售 **/
	public String mFirstCPType			    = null;
	/** 選取的第二個商品 認購或認售 **/
	public String mSecondCPType			    = null;
	/** 選取的第一個商品 多或空 **/
	public OrderSide mFirstBS				= null;
	/** 選取的第二個商品 多或空 **/
	public OrderSide mSecondBS			= null;
	/**
	 * Each leg has its own short-period marker, kept beside its year and month.
	 */
	public String mFirstShortPeriod		    = null;
	public String mSecondShortPeriod      	= null;
	/** 選取的商品 1 nid **/
	public String mNID1						= null;
	/** 選取的商品 2 nid **/
	public String mNID2						= null;
	/** 選取的商品 1 quoteid **/
	public String mQuoteID1	                = null;
	/** 選取的商品 2 quoteid **/
	public String mQuoteID2				    = null;
	/** 選取的商品 1 到期日 **/
	public long mEndDate1				    = 0;
	/** 選取的商品 2 到期日 **/
	public long mEndDate2				    = 0;
	public int mVal1						= 0;
	public int mVal2						= 0;
}

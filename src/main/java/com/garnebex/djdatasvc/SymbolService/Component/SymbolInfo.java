/*
 * Holds one symbol's descriptive data and serves it through the StockDetail getters. The
 * constructors set only the key, base id and exchange, and the rest stays at its defaults.
 * updateFromPacket later copies numbered tags from a SymInfoUpdatePacket into the fields, or
 * copyFrom copies them from another instance. A packet that carries error text marks the object
 * ready but invalid and leaves the fields alone. Many getters return fields whose names differ
 * from their own, such as getFlags returning the lot size, so map them by the code. The parsed
 * trading sessions in mTradeTime back getOpenTime, getCloseTime and getSessionCount, and close
 * empties them.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.PriceInfo;
import com.garnebex.djcore.data.model.ProductInfo;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.SymInfoUpdatePacket;

public class SymbolInfo extends SymbolBase implements StockDetail, Closeable {
	private static final Logger logger = LoggerFactory.getLogger(SymbolInfo.class);
	
	/**
	 * mID is the key from SymbolId with false passed, and getCode returns it; getDisplayName
	 * returns mBaseID.
	 */
	String mID = "", mBaseID = "";
	Exchange mExchID = null;
	String mName = "";
	/**
	 * Stays ST_NONE until a packet sets it. hasMarketType tests this value, and copyFrom copies
	 * the data fields only when the source's value differs from it.
	 */
	MarketType mST = MarketType.ST_NONE;
	/**
	 * mDP of -1 means no precision is known yet, and getTickSize then returns 0. mLotSize and
	 * mVolUnit start at 1.
	 */
	int mSST = 0, mSP = -1, mDP = -1, mLotSize = 1, mVolUnit = 1;
	String mCFull = "", mCName = "", mTradeID = "", mSS = "",
			mSector = "";
	String mWBaseSymbol = "";
	float mWRatio;
	float mWContractPrice;
	String mWCPType;
	/**
	 * Stays null when tag 7020 is absent.
	 */
	Date mWContractDate = null;
	String mSpotID = "", mWContract = "", mOrgCName = "", mOrgCID = "", mExchCode = "";
	String mSymbolList = "";
	String mWFuture,mWOption,mWOptionWeek;
	int mYear,mMonth;
	OptionKey mGType;
	String mQuoteID = "";
	Date mEndDate=null;
	float mOptContractPrice;
	String mOptCPType;
	float mLastWeekPrice, mLastMonthPrice, mLastThreeMonthPrice,mLastSixMonthPrice, mLastYearPrice, mThisYearPrice;
	String mRelateWarrantGroupID="",mRelateStockFutureGroupID="";
	String mRelateOptionGroupID="";
	String mNID="";
	/**
	 * A non-empty value makes isForeign return true; it is only overwritten when tag 7045 is
	 * present.
	 */
	String mOddTradeTime = "";
	String mCompanyType = "";
	String mETFNetWorthSymbol="";
	
	String mOddSymbolStatus=""; 
	/**
	 * Null until the first packet or copyFrom sets it.
	 */
	String mChecksum; 
	/**
	 * Start and end pairs of the trading sessions. getDateRanges and getTradingSessions return
	 * this same list object, so callers see later clears and refills.
	 */
	List<Pair2<Date, Date>> mTradeTime = new ArrayList<Pair2<Date, Date>> (); 
	
	/**
	 * Starts true, so an instance counts as valid before any packet arrives; only an error packet
	 * or copyFrom sets it false.
	 */
	boolean mIsValid=true;
	boolean mIsPacketReady = false; //當收到 SymInfoUpdatePacket Flag 設為 true
	
	public SymbolInfo(SymbolId id) {
		super();
		// Same key format as the second constructor, which builds it with SymbolId.formatKey and
		// false.
		mID= id.toKey(false);
		mBaseID=id.mBaseID;
		mExchID=id.mExchID;
	}

	public SymbolInfo(String mBaseID,Exchange mExchID) {
		super();

		// Identity fields are set only here, and neither updateFromPacket nor copyFrom changes
		// them.
		this.mID= SymbolId.formatKey(mBaseID, mExchID, false);
		this.mBaseID = mBaseID;
		this.mExchID = mExchID;
	}

	/**
	 * Expects the form HHmmHHmm, where the first four characters are the start and the rest the
	 * end, both placed on one fixed calendar day so that only the time of day matters. "09001330"
	 * gives 09:00 and 13:30. Null or empty input returns null, and a parse failure prints the
	 * stack trace and returns null.
	 */
	public static Pair2<Date, Date> parseTradeTime(String sTime) {
		if(DjHelper.isNullOrEmpty(sTime))
		{
			return null;
		}
		
		SimpleDateFormat sdf = DateUtils.getFormat("yyyyMMddHHmm");
		try {
			String st = sTime.substring(0, 4);
			String nm = sTime.substring(4);

			Date p1 = sdf.parse("20150715"+st);
			Date p2 = sdf.parse("20150715"+nm);
			
			if(p1!=null&&p2!=null)
			{
				return new Pair2<Date, Date> (p1, p2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 收到 SymInfoUpdatePacket 時就更新
	 * @param iPacket
	 */
	public void updateFromPacket(SymInfoUpdatePacket iPacket) {
		// With an error text the object is ready but invalid, and every field keeps its earlier
		// value.
		if (DjHelper.isNullOrEmpty(iPacket.m_err) == false) {
			this.markPacketReady();
			this.setValid(false);
			return;
		}
		
		this.markPacketReady();
		this.setValid(true);
		
		// Unlike the later tags, 7001 to 7005 are read with no default. The ready and valid flags
		// are already set at this point.
		this.mST = MarketType.fromValue(Integer.parseInt(iPacket.m_info.get(7002)));
		this.mSST = Integer.parseInt(iPacket.m_info.get(7003));
		this.mName = iPacket.m_info.get((7001));
		this.mSP = Integer.parseInt(iPacket.m_info.get(7004));
		this.mDP = Integer.parseInt(iPacket.m_info.get(7005));
		Object tNumber = iPacket.m_info.get(7006);
		this.mLotSize = tNumber == null ? 1 : Integer.parseInt((String)tNumber);
		// A missing or zero lot size becomes 1.
		this.mLotSize = (this.mLotSize == 0) ? 1 : this.mLotSize;

		tNumber = iPacket.m_info.get(7007);
		this.mVolUnit = tNumber == null ? 1 : Integer.parseInt((String)tNumber);
		Object tStr = iPacket.m_info.get((7008));
		this.mCName = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get((7009));
		this.mTradeID = tStr == null ? "" : (String)tStr;
		// Cleared first, so applying a packet again replaces the sessions rather than adding to
		// them.
		this.mTradeTime.clear();
		// Up to four sessions come from tags 7010 to 7013, and reading stops at the first missing
		// or unparsable tag.
		for(int i = 7010;i < 7014;i++) {
			tStr = iPacket.m_info.get(i);
			if(tStr == null){break;};

			// Left-pads to eight characters with zeros, so "9001330" becomes "09001330" before
			// parsing.
			tStr = String.format("%8s", tStr.toString()).replace(' ', '0');
			Pair2<Date, Date> range = parseTradeTime((String)tStr);
			if(range == null) {
				break;
			}
			this.mTradeTime.add(range);
		}
		tStr = iPacket.m_info.get(7014);
		this.mSS = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7015);
		this.mSector = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7016);
		this.mWBaseSymbol = tStr == null ? "" : (String)tStr;
		tNumber = iPacket.m_info.get(7017);
		this.mWRatio = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(7018);
		this.mWContractPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(7019);
		this.mWCPType = tNumber == null ? "" : (String)tNumber;
		tStr = iPacket.m_info.get(7020);

		// A bad date is printed by DateUtils.parseDate and leaves mWContractDate null.
		try {
			this.mWContractDate = tStr == null ? null : DateUtils.parseDate((String)tStr, "yyyyMMdd");  
		} catch (Exception e) {
			e.printStackTrace();
		}

		tStr = iPacket.m_info.get(7021);
		this.mSpotID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7022);
		this.mWContract = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7023);
		this.mOrgCName = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7024);
		this.mOrgCID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7025);
		this.mExchCode = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7026);
		this.mSymbolList = tStr == null ? "" : (String)tStr;

		tStr = iPacket.m_info.get(7027);
		this.mWFuture = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7028);
		this.mWOption = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7029);
		this.mWOptionWeek = tStr == null ? "" : (String)tStr;
		tNumber = iPacket.m_info.get(7030);
		this.mYear = tNumber == null ? 0 : Integer.parseInt((String)tNumber);
		tNumber = iPacket.m_info.get(7031);
		this.mMonth = tNumber == null ? 0 : Integer.parseInt((String)tNumber);

		
		tStr = iPacket.m_info.get(7032);
		
		// A missing tag yields OptionKey.Null; otherwise the text is looked up by name.
		this.mGType = (tStr == null) ? OptionKey.Null : OptionKey.valueOf((String) tStr);

		tStr = iPacket.m_info.get(7033);
		
		// If parsing throws, the assignment is skipped and mEndDate keeps its previous value.
		try {
			this.mEndDate = tStr == null ? null : DateUtils.parseDate((String)tStr, "yyyyMMdd");
		} catch (Exception e) {
			logger.error("mEndDate parse error: {}", e);
		}

		tNumber = iPacket.m_info.get(7034);
		this.mOptContractPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tStr = iPacket.m_info.get(7035);
		this.mOptCPType = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7036);
		this.mQuoteID = tStr == null ? "" : (String)tStr;

		tStr = iPacket.m_info.get(7037);
		this.mRelateWarrantGroupID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7038);
		this.mRelateStockFutureGroupID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7039);
		this.mRelateOptionGroupID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7040);
		this.mNID = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7045);
		// Unlike the other text tags, a missing 7045 does not reset this field to empty.
		if(tStr != null) {
			this.mOddTradeTime = (String)tStr;
		}
		tStr = iPacket.m_info.get(7046);
		this.mCFull = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7047);
		this.mCompanyType = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7048);
		this.mETFNetWorthSymbol = tStr == null ? "" : (String)tStr;
		tStr = iPacket.m_info.get(7049);
		this.mOddSymbolStatus = tStr == null ? "" : (String)tStr;
		
		// Tags 6000 to 6005 fill the period prices, each defaulting to 0 when absent.
		tNumber = iPacket.m_info.get(6000);
		this.mLastWeekPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(6001);
		this.mLastMonthPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(6002);
		this.mLastThreeMonthPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(6003);
		this.mLastSixMonthPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(6004);
		this.mLastYearPrice = tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		tNumber = iPacket.m_info.get(6005);
		this.mThisYearPrice =tNumber == null ? 0 : Float.parseFloat((String)tNumber);
		
		// The checksum is kept as text, and getChecksum returns it.
		this.mChecksum= String.valueOf(iPacket.m_chksum);
	}

	public void copyFrom (SymbolInfo in)
	{
		// The flags are copied always. The remaining fields are copied only when the source has a
		// market type, so copying from an unpopulated instance keeps this one's data.
		this.mIsValid = in.mIsValid;
		this.mIsPacketReady = in.mIsPacketReady; 
		
		if(in.hasMarketType()==false)
		{
			return;
		}
		
		this.mST = in.mST;
		this.mSST = in.mSST;
		this.mName = in.mName;
		this.mSP = in.mSP;
		this.mDP = in.mDP;
		this.mLotSize = in.mLotSize;
		
		this.mVolUnit = in.mVolUnit;
		this.mCFull = in.mCFull;
		this.mCName = in.mCName;
		this.mTradeID = in.mTradeID;
		// The pairs are added, not rebuilt, so both instances share the same pair objects, as they
		// do the Date fields.
		this.mTradeTime.clear();
		if(in.mTradeTime!=null)
			this.mTradeTime.addAll(in.mTradeTime);
		this.mSS = in.mSS;
		this.mSector = in.mSector;
		this.mWBaseSymbol = in.mWBaseSymbol;
		this.mWRatio = in.mWRatio;
		this.mWContractPrice = in.mWContractPrice;
		this.mWCPType = in.mWCPType;
		this.mWContractDate = in.mWContractDate;
		this.mSpotID = in.mSpotID;
		this.mWContract = in.mWContract;
		this.mOrgCName = in.mOrgCName;
		this.mOrgCID = in.mOrgCID;
		this.mExchCode = in.mExchCode;
		this.mSymbolList = in.mSymbolList;

		this.mWFuture = in.mWFuture;
		this.mWOption=in.mWOption;
		this.mWOptionWeek=in.mWOptionWeek;
		this.mYear = in.mYear;
		this.mMonth=in.mMonth;
		this.mGType=in.mGType;
		this.mEndDate = in.mEndDate;

		this.mOptContractPrice = in.mOptContractPrice;
		this.mOptCPType = in.mOptCPType;
		this.mQuoteID = in.mQuoteID;
		this.mNID = in.mNID;
	
		this.mLastWeekPrice = in.mLastWeekPrice;
		this.mLastMonthPrice = in.mLastMonthPrice;
		this.mLastThreeMonthPrice = in.mLastThreeMonthPrice;
		this.mLastSixMonthPrice =in.mLastSixMonthPrice;
		this.mLastYearPrice = in.mLastYearPrice;
		this.mThisYearPrice =in.mThisYearPrice;
		
		this.mRelateOptionGroupID=in.mRelateOptionGroupID;
		this.mRelateStockFutureGroupID=in.mRelateStockFutureGroupID;
		this.mRelateWarrantGroupID=in.mRelateWarrantGroupID;
		this.mChecksum = in.mChecksum;
		this.mOddTradeTime = in.mOddTradeTime;
		
		this.mCompanyType = in.mCompanyType;
		
		this.mETFNetWorthSymbol = in.mETFNetWorthSymbol;
		
		this.mOddSymbolStatus = in.mOddSymbolStatus;
	}

	@Override
	public String getCode() {
		return this.mID;
	}

	@Override
	public String getDisplayName() {
		return this.mBaseID;
	}

	@Override
	public Exchange getMarket() {
		return this.mExchID;
	}

	@Override
	public String getName() {
		return this.mName;
	}

	@Override
	public MarketType getMarketType() {
		return this.mST;
	}

	@Override
	public int getSubSymbolType() {
		return this.mSST;
	}

	@Override
	public int getSpreadType() {
		return this.mSP;
	}

	@Override
	public int getPrecision() {
		return this.mDP;
	}

	@Override
	public int getFlags() {
		// Returns the lot size, the same value as getLotSize.
		return this.mLotSize;
	}

	@Override
	public int getVolumeUnit() {
		return this.mVolUnit;
	}

	@Override
	public String getSecondaryName() {
		return this.mCFull;
	}

	@Override
	public String getPrimaryName() {
		return this.mCName;
	}

	@Override
	public String getTradeId() {
		return this.mTradeID;
	}

	@Override
	public List<Pair2<Date, Date>> getDateRanges() {
		return mTradeTime;
	}

	@Override
	public String getNote() {
		return this.mWBaseSymbol;
	}

	@Override
	public float getChange() {
		// Returns mWRatio from tag 7017, the same value as getReferenceRatio.
		return this.mWRatio;
	}

	@Override
	public String getChangeText() {
		return this.mWCPType;
	}

	@Override
	public float getPercent() {
		// Returns mWContractPrice from tag 7018.
		return this.mWContractPrice;
	}

	@Override
	public Date getStartDate() {
		// Returns mWContractDate from tag 7020, which may be null.
		return this.mWContractDate;
	}

	@Override
	public String getShortPeriod() {
		return this.mWContract;
	}

	@Override
	public String getOrgName() {
		return this.mOrgCName;
	}

	@Override
	public String getOrgId() {
		return this.mOrgCID;
	}

	@Override
	public int getYear() {
		return this.mYear;
	}

	@Override
	public int getMonth() {
		return this.mMonth;
	}

	@Override
	public OptionKey getSubInfo() {
		return this.mGType;
	}

	@Override
	public Date getEndDate() {
		return this.mEndDate;
	}

	@Override
	public float getExercisePrice() {
		return this.mOptContractPrice;
	}

	@Override
	public String getOptionType() {
		return this.mOptCPType;
	}

	@Override
	public String getMarketName() {
		// Returns mQuoteID from tag 7036.
		return this.mQuoteID;
	}

	@Override
	public Number getLastWeekPrice() {
		// Each period price float is boxed to a Float when returned as a Number.
		return this.mLastWeekPrice;
	}

	@Override
	public Number getLastMonthPrice() {
		return this.mLastMonthPrice;
	}

	@Override
	public Number getLastThreeMonthPrice() {
		return this.mLastThreeMonthPrice;
	}

	@Override
	public Number getLastSixMonthPrice() {
		return this.mLastSixMonthPrice;
	}

	@Override
	public Number getLastYearPrice() {
		return this.mLastYearPrice;
	}

	@Override
	public Number getThisYearPrice() {
		return this.mThisYearPrice;
	}

	@Override
	public boolean hasMarketType() {
		return (this.mST!=MarketType.ST_NONE);
	}

	@Override
	public boolean isValid() {
		return this.mIsValid;
	}

	@Override
	public boolean isReady() {
		return this.mIsPacketReady;
	}

	@Override
	public boolean isAlertSupported() {
		// Delegates to the SymbolDataManager singleton with this symbol's exchange.
		return SymbolDataManager.getInstance().isAlertSupported(this.mExchID);
	}

	@Override
	public void close() throws IOException {
		// Only the session list is cleared; every other field stays, and the list can be refilled
		// by a later packet.
		this.mTradeTime.clear();
	}
	
	public void setValid(boolean iVal) 
	{
		this.mIsValid = iVal; 
	}
	
	public void markPacketReady() {
		this.mIsPacketReady = true;
	}

	public String getChecksum() {
		return mChecksum;
	}

	@Override
	public String getWarrantGroupId() {
		return mRelateWarrantGroupID;
	}

	@Override
	public String getStockFutureGroupId() {
		return this.mRelateStockFutureGroupID;
	}

	@Override
	public String getOptionGroupId() {
		return this.mRelateOptionGroupID;
	}

	@Override
	public String getExchange() {
		// Returns mNID from tag 7040, not mExchID.
		return  mNID;
	}
	
	@Override
	public boolean isForeign() {
		return (mOddTradeTime != null && !(mOddTradeTime.isEmpty())) ? true : false;
	}

	@Override
	public String getCompanyType() {
		return mCompanyType;
	}

	@Override
	public String getEtfNetWorthSymbols() {
		return mETFNetWorthSymbol;
	}

	@Override
	public int getSubType() {
		// Same value as getSubSymbolType.
		return this.mSST;
	}

	@Override
	public int getLotSize() {
		return this.mLotSize;
	}

	@Override
	public int getSessionCount() {
		return this.mTradeTime.size();
	}

	/**
	 * One step of the last price decimal, e.g. 0.01 for two decimals; 0 before the info packet.
	 */
	@Override
	public float getTickSize() {
		return this.mDP < 0 ? 0 : (float) Math.pow(10, -this.mDP);
	}

	@Override
	public float getContractMultiplier() {
		// The volume unit, converted to float.
		return this.mVolUnit;
	}

	@Override
	public float getReferenceRatio() {
		return this.mWRatio;
	}

	@Override
	public String getEnglishName() {
		// Same value as getName.
		return this.mName;
	}

	@Override
	public String getMarketCode() {
		return this.mExchCode;
	}

	@Override
	public String getBoardCode() {
		return this.mSS;
	}

	/*
	 * The info packet carries no ISIN, listing date, update time, time zone, description or remark.
	 */
	@Override
	public String getIsin() {
		return "";
	}

	@Override
	public String getListingDate() {
		return "";
	}

	@Override
	public String getUpdateTime() {
		return "";
	}

	@Override
	public String getTimeZone() {
		return "";
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getRemark() {
		return "";
	}

	@Override
	public String getSector() {
		return this.mSector;
	}

	@Override
	public PriceInfo getPriceInfo() {
		// The lambda reads mDP each time it is called, so a later packet's precision shows through
		// the same PriceInfo.
		return () -> this.mDP;
	}

	@Override
	public MarketInfo getMarketInfo() {
		// Reads mST each time it is called, like getPriceInfo.
		return () -> this.mST.getVersionCode();
	}

	@Override
	public ProductInfo getProductInfo() {
		// No product info is built, so callers get null.
		return null;
	}

	@Override
	public List<Pair2<Date, Date>> getTradingSessions() {
		// The same list object that getDateRanges returns.
		return this.mTradeTime;
	}

	/**
	 * Start of the first trade session, or null when the packet gave none.
	 */
	@Override
	public Date getOpenTime() {
		return this.mTradeTime.isEmpty() ? null : this.mTradeTime.get(0).first;
	}

	/**
	 * End of the last trade session, or null when the packet gave none.
	 */
	@Override
	public Date getCloseTime() {
		return this.mTradeTime.isEmpty() ? null : this.mTradeTime.get(this.mTradeTime.size() - 1).second;
	}
	
}

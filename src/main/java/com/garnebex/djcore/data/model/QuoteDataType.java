/*
 * Gives each kind of quote data an int code, returned by getVersionCode and resolved back by
 * fromValue through an IdItemMap. The codes are not contiguous: 27, 50 to 54, 56, 57 and 61 are
 * not assigned, and PricePlusEx jumps to 1001.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum QuoteDataType implements VersionedItem
{
    Unknown(0),
    Price(1),
	BidAsk(2),
	BidAskArray(3),//陣列揭示
	InOut(4),
    InOutVolume(5),
	UpDown(6),
	UpDownVolume(7),
	BisAskVolume(8),
	Broker(9),
	List(10),
	FastIdx(11),//為秒鐘盤指數資料
	FastInOut(12),
    FastInOutVolume(13),
	FastBidAskVol1(14),
    FastBidAskVol2(15),
	FastBidAskVol3(16),
	FastUpDown(17),//秒鐘盤漲跌
	FastUpDownVol(18),//秒鐘盤漲跌量
    ABidAskVol(19),
	WBidAskVol(20),
	OPTVolatility(21),
    OPTRatioVol(22),
	FastHighLowCount(23),
	TSEAlert(24),
	OTCAlert(25),
    HighLowCount(26),
	ExPrice(28),
	Broker2(29),
	BidOrder(30),
	AskOrder(31),
	ExPrice2(32),
	WholeBidAsk(33),
	FundBidAsk(34),
	StockBidAsk(35),
	BidWarrantBidAsk(36),
	AskWarrantBidAsk(37),
	VIX(38),
	BTrade_Price(39),
	BTrade_BidAsk(40),
	BTrade_BidAskVol(41),
	CBTrade_Price(42),
	CBTrade_BidAsk(43),
	ExceptWarrantInOutVol(44),
    ExceptWarrantUpDown(45),
	ExceptWarrantBidAsk(46),
    ExceptWarrantUpDownVol(47),
	Simulate(48),
    Simulate2(49),
	ChartRealTimeIndicator(55), //盤中即時技術指標
	OddPrice(58),
	Odd_Simulate(59),
	Odd_L(60),
	Odd_BaseDiff(62),

	PricePlusEx(1001);

    /**
     * Built after every constant exists, so it covers all of them.
     */
    static IdItemMap<QuoteDataType> BY_VALUE_MAP =
            new IdItemMap <> (QuoteDataType.values());
    private int value = 0;

    QuoteDataType(int value)
    {
        this.value = value;
    }


    @Override
    public int getVersionCode()
    {
        return value;
    }

    public static QuoteDataType fromValue(int i)
    {
        return  BY_VALUE_MAP.get (i);
    }

}

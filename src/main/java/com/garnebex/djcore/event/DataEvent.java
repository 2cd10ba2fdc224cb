/*
 * Pairs a data event kind with an untyped payload object, so one event class can carry many kinds
 * of data result. Senders build a DataEvent with a kind and an object, and receivers branch on
 * mKind to decide how to cast mTypeObj. EventBusCore dispatches on the exact event class, so
 * handlers must take DataEvent itself, not BaseEvent, to receive these.
 */
package com.garnebex.djcore.event;

public class DataEvent extends BaseEvent {
    /**
     * Each kind carries a fixed numeric code. The codes are not contiguous, for example Quote is
     * 1502 and HistData is 1503, but SymbolSearch jumps to 1511.
     */
    public enum DataEventKind {
        SymbolInfo(1500),
        Quote(1502),
        HistData(1503),
        MinHistData(1504),
        TAData(1508),
        SymbolSearch(1511),
        SymbolTradeSearch(1512),
        DBData(1513),
        FOSymbolTradeSearch(1514),
        Sort(1516),
        Group(1517),
        GroupItems(1518),
        InfoData(1519),
        Tick(1520),
        MinTick(1521),
        PVH(1522),
        NewsSunrise(1604),
        NewsKeywordSearch(1605),
        NewsSearch(1606),
        NewsDtail(1607),
        NewsGuidDetail(1608),
        NewsSymbol(1609),
        NewsHeadline(1610),
        TradeOptLibReady(1611),
        TradeFtrLibReady(1612),
        TradeFutureInfo(1613),
        TradeFullOption(1614),
        TradeMonthOption(1615),
        TradeOptionInfo(1616),
        TradeOptionExecurise(1617),
        TradeFullOptionExecurise(1618),
        FutureMake(1619),
        FutureSplit(1620),
        WebAPIResponse(1621),
        UserDataUpdate(1622),
        PushMsgSunrise(1994),
        PushMsgDataHistUpdate(1995),
        PushMsgDataUpdate(1996),
        PushMsgDefinition(1997),
        PushMsgSubscribe(1998),
        SensorSummaryDataHistUpdate(1999),
        SunRise(2000),
        CheckSymbol(2001),
        FavIndicator(2002),
        NewsReadStart(2003),
        NewsReadEnd(2004),
        NewsShare(2005),
        WarrantSearchCondition(2006),
        SensorSummaryDataHistUpdateV2(2007),
        GetPurchaseData(2008),
        GetAlertCondition(2009),
        SetUserConditionData(2010),
        GetUserSubscribe(2011),
        RemoveUserSubscribe(2012),
        EnableUserSubscribe(2013),
        GetAuctionData(2014),
        ChartFavIndicator(2015),
        SupportPressureTable(2016),
        TickList(2017);

        private int value = 0;

        /**
         * Stores the code given in the constant's declaration.
         */
        DataEventKind(int value) {
            this.value = value;
        }
    }

    public DataEventKind mKind;
    /**
     * Payload whose concrete type depends on mKind; it may be null.
     */
    public Object mTypeObj;

    public DataEvent(DataEventKind kind, Object typeObj) {
        mKind = kind;
        mTypeObj = typeObj;
    }
}

/*
 * Wraps one resolved symbol and forwards its quote, tick, minute-tick, history,
 * technical-indicator, PVH and quotable requests to the SymbolDataManager singleton, usually
 * identified by the symbol's market and display name. The constructor resolves the ID once into
 * mSymbolInfo, and most methods return early with nothing or null when that info is null. Each
 * ref/unref pair adjusts the manager's reference count and also feeds a RefCountTracker, so
 * close() can report references that were taken but never given back. The release and update
 * methods do not read the symbol info; they cast the passed data to the concrete component type.
 */
package com.garnebex.djdatasvc.SymbolService;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.Quotable;
import com.garnebex.djcore.data.model.Series;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechIndicator;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.util.RefCountTracker;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.PvhQuoteData;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolBase;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolKey extends SymbolBase implements com.garnebex.djcore.data.model.SymbolKey, Closeable
{
    private static final Logger logger = LoggerFactory.getLogger(SymbolKey.class);

    /**
     * One tracker per reference kind (quote, min tick, tick, PVH), each counting only the refs
     * taken through this key, so an imbalance can be blamed on a specific kind at close().
     */
    protected RefCountTracker mQuoteRefStatusCheckingTool     = new RefCountTracker(this);
    protected RefCountTracker mMinTickRefStatusCheckingTool   = new RefCountTracker(this);
    protected RefCountTracker mTickRefStatusCheckingTool      = new RefCountTracker(this);
    protected RefCountTracker mPvhRefStatusCheckingTool       = new RefCountTracker(this);

    /**
     * Stays null when the manager cannot resolve the symbol; that null is what the early returns
     * in the public methods test for.
     */
    private SymbolInfo mSymbolInfo = null;

//#region Constructor
    public SymbolKey(String symbolID, boolean bAllowNewSymbol) throws Exception
    {
        // The ID is upper-cased before parsing, so "abc" and "ABC" resolve the same way.
        SymbolId symbolName = SymbolId.parseKey(symbolID.toUpperCase(), false);
        // Covers both an ID that does not parse and a parsed ID without an exchange part.
        if ( (symbolName == null) || (symbolName.mExchID == null) )
        {
            logger.error("Incorrect SymbolID format[{}]", symbolID);
            // Unlike the unsupported-exchange case, mSymbolInfo is non-null here, so the guarded
            // methods still forward calls using this invalid info with Exchange.UNKNOWN.
            initSymbolInfo(symbolID, Exchange.UNKNOWN);
            return;
        }

        // bAllowNewSymbol is passed straight to the manager; a null result leaves mSymbolInfo null
        // and is only logged, not thrown.
        mSymbolInfo = SymbolDataManager.getInstance().getSymbolByCode(symbolName, bAllowNewSymbol);
        if (mSymbolInfo == null)
        {
            logger.error("Unsupported Exch {}", symbolName.mExchID);
        }
    }

    private void initSymbolInfo(String symbolCode, Exchange exchange)
    {
        mSymbolInfo = new SymbolInfo(symbolCode, exchange);
        mSymbolInfo.setValid(false);
    }
//#endregion

//#region 公開介面
    @Override
    public boolean matchesSymbol(String symbolID)
    {
        if (mSymbolInfo == null) return false;
        // Compares against the info's code, not its display name, ignoring case.
        return (mSymbolInfo.getCode().compareToIgnoreCase(symbolID) == 0);
    }

    @Override
    public boolean hasMarketType()
    {
        if (mSymbolInfo == null) return false;
        return mSymbolInfo.hasMarketType();
    }

    @Override
    public StockDetail getStockDetail()
    {
        // Returns the info itself, which may be null or the invalid fallback built in the
        // constructor.
        return mSymbolInfo;
    }

    @Override
    public void refresh()
    {
        if (mSymbolInfo == null) return;

        // Lets the manager rewrite the fields of this same info object in place.
        SymbolDataManager.getInstance().updateSymbolInfo(mSymbolInfo);
    }

    @Override
    public void refQuote()
    {
        if (mSymbolInfo == null) return;

        // The trailing false asks the manager to add a quote reference; unrefQuote passes true for
        // the matching release.
        SymbolDataManager.getInstance().refSymbolQuote(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), false);
        // Counted only after the manager call returns, so a throwing call leaves the tracker
        // unchanged.
        mQuoteRefStatusCheckingTool.addRef();
    }

    @Override
    public void unrefQuote()
    {
        if (mSymbolInfo == null) return;

        SymbolDataManager.getInstance().refSymbolQuote(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), true);
        mQuoteRefStatusCheckingTool.releaseRef();
    }

    @Override
    public void notifyCHHost()
    {
        if (mSymbolInfo == null) return;

        // Rebuilds a full symbol ID from display name and market, since the manager is notified by
        // ID rather than by the info object.
        String symbolID = SymbolId.formatKey(mSymbolInfo.getDisplayName(), mSymbolInfo.getMarket(), true);
        SymbolDataManager.getInstance().notifyCHHost(symbolID);
    }

    @Override
    public MarketData getMarketData()
    {
        if (mSymbolInfo == null) return null;
        return SymbolDataManager.getInstance().getSymbolComponent(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName());
    }

    @Override
    public void releaseQuote(MarketData data)
    {
        // The cast means only QuoteSnapshot instances, as produced by the manager, may be passed
        // here.
        SymbolDataManager.getInstance().releaseQuote((QuoteSnapshot)data);
    }

    @Override
    public void updateQuote(MarketData data)
    {
        SymbolDataManager.getInstance().updateQuote((QuoteSnapshot)data);
    }

    @Override
    public void refTick(QuoteDataType type, int maxTickSize)
    {
        if (mSymbolInfo == null) return;

        // false marks a new reference; maxTickSize only applies on this path, while unrefTick
        // sends 0.
        SymbolDataManager.getInstance().refTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), type, false, maxTickSize);
        mTickRefStatusCheckingTool.addRef();
    }

    @Override
    public void unrefTick(QuoteDataType type)
    {
        if (mSymbolInfo == null) return;

        SymbolDataManager.getInstance().refTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), type, true, 0);
        mTickRefStatusCheckingTool.releaseRef();
    }

    @Override
    public Tick getTick(QuoteDataType type)
    {
        if (mSymbolInfo == null) return null;

        return SymbolDataManager.getInstance().getSymbolTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), type);
    }

    @Override
    public void releaseTick(Tick d)
    {
        SymbolDataManager.getInstance().releaseTick((QuoteSeries)d);
    }

    @Override
    public void updateTick(Tick d, int start, int end)
    {
        SymbolDataManager.getInstance().updateTick((QuoteSeries)d, start, end);
    }

    @Override
    public void requestTickHistory(Tick d, int start, int end)
    {
        SymbolDataManager.getInstance().requestTickHistory((QuoteSeries)d, start, end);
    }

    @Override
    public void forceTickHistory(Tick d, int start, int end)
    {
        SymbolDataManager.getInstance().forceTickHistory((QuoteSeries)d, start, end);
    }

    @Override
    public void refMinTick(FreqType freqType, MinTickType minTickType)
    {
        if (mSymbolInfo == null) return;

        // Same false/true convention as quotes, keyed additionally by frequency and min-tick type,
        // so unref must pass the same pair used to ref.
        SymbolDataManager.getInstance().refMinTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), freqType, false, minTickType);
        if (mMinTickRefStatusCheckingTool != null)
        {
            mMinTickRefStatusCheckingTool.addRef();
        }
    }

    @Override
    public void unrefMinTick(FreqType freqType, MinTickType minTickType)
    {
        if (mSymbolInfo == null) return;

        SymbolDataManager.getInstance().refMinTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), freqType, true, minTickType);
        if (mMinTickRefStatusCheckingTool != null)
        {
            mMinTickRefStatusCheckingTool.releaseRef();
        }
    }

    @Override
    public Tick getMinTick(FreqType freqType, MinTickType minTickType)
    {
        if (mSymbolInfo == null) return null;

        return SymbolDataManager.getInstance().getMinTick(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), freqType, minTickType);
    }

    @Override
    public void releaseMinTick(Tick d)
    {
        SymbolDataManager.getInstance().releaseMinTick((QuoteSeries)d);
    }

    @Override
    public void updateMinTick(Tick d, int start, int end)
    {
        SymbolDataManager.getInstance().updateMinTick((QuoteSeries)d, start, end);
    }

    @Override
    public Series createSeries(FreqType freq)
    {
        // Returns null without a symbol; otherwise the manager builds a history handle for this
        // symbol's market type at the given frequency.
        return (mSymbolInfo == null ? null : SymbolDataManager.getInstance().createSymbolHandle(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), mSymbolInfo.getMarketType(), freq));
    }

    @Override
    public void releaseHist(Series series)
    {
        SymbolDataManager.getInstance().releaseHist((com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory)series);
    }

    @Override
    public void updateHist(Series series)
    {
        if (mSymbolInfo == null) return;
        SymbolDataManager.getInstance().updateHist(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), (com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory)series);
    }

    @Override
    public void requestHist(Series series)
    {
        if (mSymbolInfo == null) return;

        // Frequency and close-only flag are read from the series itself, so the request always
        // matches how the series was created.
        com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory dataUnit = (com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory)series;
        SymbolDataManager.getInstance().requestHist(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(),
                mSymbolInfo.getMarketType(), dataUnit.mFreq, dataUnit.mCloseOnly);
    }

    @Override
    public TechIndicator createTechIndicator(FreqType freq, int indicator, int listIndex, String parameters)
    {
        // Like createSeries, the indicator is bound to this symbol's market, name and market type;
        // the remaining arguments are passed through unchanged.
        return (mSymbolInfo == null ? null : SymbolDataManager.getInstance().createSymbolQuery(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(),
                mSymbolInfo.getMarketType(), freq, indicator, listIndex, parameters));
    }

    @Override
    public void releaseTechIndicator(TechIndicator indicator)
    {
        SymbolDataManager.getInstance().releaseTechIndicator((TechIndicatorData)indicator);
    }

    @Override
    public void updateTechIndicator(TechIndicator indicator)
    {
        if (mSymbolInfo == null) return;

        SymbolDataManager.getInstance().updateTechIndicator(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), (TechIndicatorData)indicator);
    }

    @Override
    public Quotable fetchQuotable(String account, MarketType marketType, int type)
    {
        // Does not use this key's symbol at all; the account, market type and type alone select
        // the data.
        return SymbolDataManager.getInstance().fetchSymbolData(account, marketType, type);
    }

    @Override
    public void closeQuotable(Quotable data)
    {
        SymbolDataManager.getInstance().closeSymbolData(data);
    }

    @Override
    public void attachQuotable(Quotable data)
    {
        // A null quotable is ignored; otherwise it is attached under its own label.
        if (data != null)
        {
            SymbolDataManager.getInstance().attachDbData(data, data.getLabel());
        }
    }

    @Override
    public void close() throws IOException
    {
        // Each tracker is checked, its leaks logged and dumped, then disposed whether or not it
        // leaked, so close() never throws for a ref imbalance.
        if (mQuoteRefStatusCheckingTool.hasLeaks())
        {
            logger.error("SymbolKey close(),  quote ref count error!!!");
            mQuoteRefStatusCheckingTool.dumpLeaks();
        }
        // close() only reports and disposes the trackers; manager-side references still held must
        // be released through the unref methods before this point.
        mQuoteRefStatusCheckingTool.dispose();

        if (mMinTickRefStatusCheckingTool.hasLeaks())
        {
            logger.error("SymbolKey close(),  min tick ref count error!!!");
            mMinTickRefStatusCheckingTool.dumpLeaks();
        }
        mMinTickRefStatusCheckingTool.dispose();

        if (mTickRefStatusCheckingTool.hasLeaks())
        {
            logger.error("SymbolKey close(),  tick ref count error!!!");
            mTickRefStatusCheckingTool.dumpLeaks();
        }
        mTickRefStatusCheckingTool.dispose();

        if (mPvhRefStatusCheckingTool.hasLeaks())
        {
            logger.error("SymbolKey close(),  pvh ref count error!!!");
            mPvhRefStatusCheckingTool.dumpLeaks();
        }
        mPvhRefStatusCheckingTool.dispose();
    }

    @Override
    public void refPvh()
    {
        if (mSymbolInfo == null) return;
        // Same false-adds, true-releases convention as the other ref pairs.
        SymbolDataManager.getInstance().adjustPvhReference(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), false);
        mPvhRefStatusCheckingTool.addRef();
    }

    @Override
    public void unrefPvh()
    {
        if (mSymbolInfo == null) return;
        SymbolDataManager.getInstance().adjustPvhReference(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), true);
        mPvhRefStatusCheckingTool.releaseRef();
    }

    @Override
    public void requestPvh(PvhData data)
    {
        if (mSymbolInfo == null) return;

        int count   = data.getServerCount();
        int tDate   = data.getTDate();

        // Passes 1 and count + 1 along with the trading date; a server count of 20 gives arguments
        // 1 and 21.
        SymbolDataManager.getInstance().getPvh(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName(), tDate, 1, (count + 1));
    }

    @Override
    public PvhData getPvhData()
    {
        if (mSymbolInfo == null) return null;
        return SymbolDataManager.getInstance().getSymbolData(mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName());
    }

    @Override
    public void updatePvh(PvhData data)
    {
        if (mSymbolInfo == null) return;
        SymbolDataManager.getInstance().updatePvh(data, mSymbolInfo.getMarket(), mSymbolInfo.getDisplayName());
    }

    @Override
    public void closePvhData(PvhData data)
    {
        // Closing failures are logged and swallowed so callers need no IOException handling.
        try
        {
            ((PvhQuoteData)data).close();
        }
        catch (IOException ex)
        {
            logger.error("{}", ex);
        }
    }
//#endregion
}

/*
 * Keeps one symbol's history for one frequency and close-only setting, filled from a binary
 * stream. loadData reads a FileHeader and stores its expiry, ack date, version, price base,
 * segment flag and volume factor. It then hands the rest of the stream to one of four loaders,
 * chosen by frequency, mCloseOnly and mSegFlag, and each loader appends records to mData. Repeated
 * loads append to the same vector, and the full-bar day loader skips items at or past the last
 * stored date. copyTo brings another instance up to date by appending only the records beyond its
 * current size.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.ClosePoint;
import com.garnebex.djcore.data.model.CloseRecord;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.IntradayCloseRecord;
import com.garnebex.djcore.data.model.OhlcvBar;
import com.garnebex.djcore.data.model.Series;
import com.garnebex.djcore.util.DataInputWrapper;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.session.SessionDataService;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolHistory extends SymbolBase implements Series, Closeable {
	private static final Logger logger = LoggerFactory.getLogger(SymbolHistory.class);

	/**
	 * Records in load order. The field is null until loadData first runs and again after close,
	 * and later loads append to the same vector.
	 */
	public Vector<QuoteRecord> mData;
	/**
	 * Parsed from the header's expiry text; while it is null, isExpired reports true.
	 */
	public Date mExpire = null;
	/**
	 * Header ack date, -1 before any load; getStartTime returns it.
	 */
	public long mAckDate = -1;
	/**
	 * A value of 1 picks the close-only loaders and any other value loads full bars; the value is
	 * also part of getKey.
	 */
	public int mCloseOnly;
	public long mVer;


	public long mPriceBase = -1;
	/**
	 * Volume multiplier from the header. A header value of 0 is stored as 1 so that loaded volumes
	 * are not zeroed.
	 */
	public long mVolFactor = 1;
	/**
	 * Header segment flag. With 0 the minute loaders read intraday record types, and with any
	 * other value the generic ones; getEndTime returns it.
	 */
	public long mSegFlag = 0;
	/**
	 * Set true when the header's frequency does not match mFreq; close resets it.
	 */
	public boolean mFinish = false;
	public FreqType mFreq;

	/**
	 * Guards loadData and copyTo; the getters and close read and write the fields without it.
	 */
	protected final Object mDataLock = new Object();

	public SymbolHistory(FreqType fre, int bClose) {
		super();
		mFreq = fre;
		mCloseOnly = bClose;
	}

	@Override
	public long getStartTime() {
		return mAckDate;
	}

	@Override
	public long getEndTime() {
		return mSegFlag;
	}

	@Override
	public boolean isComplete() {
		return mFinish;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public QuoteRecord getPoint(int iIndex) {
		// An index out of range, or a history with nothing loaded, yields null instead of
		// throwing.
		return mData != null && iIndex >= 0 && mData.size() > iIndex ? mData.get(iIndex) : null;
	}
	
	public String getKey() {
		return buildKey(mFreq, mCloseOnly);
	}
	
	static public String buildKey(FreqType fre, int bClose)
	{
		// The key is the frequency's string form and the flag joined by an underscore, so one
		// frequency with close-only 0 and with 1 gives two distinct keys.
		return String.format("%s_%d", fre, bClose);
	}

	public boolean isExpired() {
		if (mExpire == null) {
			return true;
		}
		return SessionDataService.getInstance4().isServerTimeBefore(mExpire);
	}

	public long getLastDate() {
		if (this.mData != null && this.mData.size() > 0) {
			// Date of the last record, or -1 when nothing is loaded.
			return getPoint(this.mData.size()-1).date;
		}
		return -1;
	}

	public int loadData(InputStream is) {
		DataInputWrapper dis = new DataInputWrapper(is);
		// The header is read from the stream before the lock is taken, and the records follow it
		// in the same stream.
		FileHeader head = new FileHeader(dis);

		synchronized (mDataLock) {
			int iRet = 0;
			
        	// On a frequency mismatch no header field is stored and no record is read; the method
        	// returns 0 with mFinish set.
        	if (head.freq != this.mFreq.getVersionCode()) {
        		mFinish = true;
        		iRet = 0;
        	} else {
			
			// A non-positive count is only logged, and records are still read until the stream is
			// drained.
			if(head.recordCount<=0)
			{
				logger.error("SymbolHist loadData recordCount = {}", head.recordCount);
			}
	         // Created only on the first load and sized from the header count; later loads append
	         // to it.
	         if (mData==null){
	        	 mData = new Vector<QuoteRecord>((int)head.recordCount);
	         }

	         mExpire = DjHelper.parseDateTime(head.expiredDateTime);
			mAckDate = head.ackDate;
			mVer = head.ver;
			mPriceBase = head.priceBase;
			mSegFlag = head.segFlag;
			mVolFactor = (head.volFactor == 0) ? 1 : head.volFactor;

			// Frequencies whose version code is at or above that of D use the day loaders. Lower
			// ones use the minute loaders together with mSegFlag.
			if (mFreq.getVersionCode() >= FreqType.D.getVersionCode()) {
				if (mCloseOnly == 1) {
					iRet = loadDayDataCloseOnly(dis);
				} else {
					iRet = loadDayData(dis, mVolFactor);
				}
			} else {
				if (mCloseOnly == 1) {
					iRet = loadMinDataCloseOnly(dis, mSegFlag);
				} else
				{
					iRet = loadMinData(dis, mSegFlag, mVolFactor);
				}
			}
        	}

			// The stream is closed on both branches before the loader's count is returned.
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e.getMessage());
			}

			return iRet;
		}
	}// End of function

	protected int loadDayDataCloseOnly(DataInputWrapper di) {
		try {
			// Each loader returns how many records it appended, taken as the change in size. On an
			// exception it logs and returns 0, but the records read before the failure stay in
			// mData.
			int loaded = 0, odCnt = mData.size();

			while (di.available() != 0) {
				mData.add(new CloseRecord(di));
			}

			loaded = mData.size() - odCnt;

			return loaded;

		} catch (Exception e) {
			logger.error("loadHistDayDataCloseOnly {}", e);
		}
		return 0;

	}

	protected int loadDayData(DataInputWrapper di, long factor) {
		try 
		{
			int iAdd = 0, odCnt = this.mData.size();
			long maxDate = -1;
			boolean bDupItem = false;
			
			if (odCnt > 0)
			{
				// Date of the last stored record. It stays -1 for an empty history, which turns
				// off the skip below.
				maxDate = mData.get(odCnt-1).date;
			}

			while (di.available() != 0) {
				HistItem item = new HistItem(di);
				
				// skip items not newer than the last stored date
				if (0 < maxDate &&
						item.getTimestamp() >= maxDate) {
					// When maxDate is positive, items whose timestamp is at or past it are
					// dropped. With maxDate 100, items at 100 and at 150 are skipped and an item
					// at 90 is kept.
					bDupItem = true;
					continue;
				}

		        // Only kept items are scaled; a stored volume of 12 with factor 100 becomes 1200.
		        item.volume *= factor;
				mData.add(item);
			}

			iAdd = mData.size() - odCnt;

			// Returning -1 tells the caller that every item read was skipped, which is distinct
			// from 0 for an empty stream or a failure.
			if (iAdd == 0 && bDupItem)
			{
				logger.info("<SymbolHist> add Count = 0, bDupItem({})", bDupItem);
				return -1;
			}
			logger.info("<SymbolHist>add Count({}), mData size({}), has Dup item({})", iAdd, mData.size(), bDupItem);
			return iAdd;

		} catch (Exception e) {
			logger.error("loadHistDayData {}", e);
		}
		return 0;
	}

	protected int loadMinDataCloseOnly(DataInputWrapper di, long segFlag) {
		try {
			// segFlag 0 reads IntradayCloseRecord items, and any other value reads ClosePoint
			// items.
			if (segFlag == 0) {// minute
				int loaded = 0, odCnt = mData.size();

				while (di.available() != 0) {
                    mData.add(new IntradayCloseRecord(di));
				}

				loaded = mData.size() - odCnt;

				return loaded;
			} else {
				int loaded = 0, odCnt = mData.size();

				while (di.available() != 0) {
					mData.add(new ClosePoint(di));
				}

				loaded = mData.size() - odCnt;
				return loaded;
			}
		} catch (Exception e) {
			logger.error("loadHistMinDataCloseOnly {}", e);
		}
		return 0;
	}

	protected int loadMinData(DataInputWrapper di, long segFlag, long factor) {
		try {
			// Same split as the close-only loader: IntradayOhlcBar for segFlag 0 and OhlcvBar
			// otherwise, with each volume multiplied by factor.
			if (segFlag == 0) {
				int loaded = 0, odCnt = mData.size();

				while (di.available() != 0) {
					IntradayOhlcBar point = new IntradayOhlcBar(di);
					point.volume *= factor;
					mData.add(point);
					
				}

				loaded = mData.size() - odCnt;

				return loaded;
			} else {
				int loaded = 0, odCnt = mData.size();

				while (di.available() != 0) {
					OhlcvBar point = new OhlcvBar(di);
					point.volume *= factor;
					mData.add(point);
				}

				loaded = mData.size() - odCnt;
				return loaded;
			}
		} catch (Exception e) {
			logger.error("loadHistMinData {}", e);
		}
		return 0;
	}

	public void copyTo(SymbolHistory out)
	{
		// Only this object's lock is held, and out is written without its own lock; mFreq is not
		// copied.
		synchronized (mDataLock) {
			
			// A new Date is made so that out does not share the mutable expiry.
			out.mExpire  = (null == mExpire) ? null : new Date(mExpire.getTime());
			out.mAckDate = mAckDate;
			out.mCloseOnly = mCloseOnly;
			out.mVer = mVer;
			out.mPriceBase = mPriceBase;
			out.mSegFlag = mSegFlag;
			out.mVolFactor = mVolFactor;
	
			out.mFinish = mFinish;
	
			// An unset or empty target gets a new vector holding all records; the record objects
			// themselves are shared.
			if (out.mData == null || out.mData.size() == 0) {
				if (mData == null) {
					out.mData = new Vector<QuoteRecord>();
				} else {
					out.mData = new Vector<QuoteRecord>(mData);
				}
			} else {// Copy new data to out.mData
				try {
					if (null != mData)
					{
						// Otherwise the source records past the target's size are appended. A
						// target of 100 and a source of 130 adds indexes 100 to 129. If the target
						// is longer than the source, subList throws and the catch replaces the
						// target with a full copy.
						int m = out.mData.size();
						int n = mData.size();
						out.mData.addAll(m, mData.subList(m, n));
					}
				} catch (Exception e) {
					logger.error("{}", e);
					out.mData = new Vector<QuoteRecord>(mData);
				}
			}
		}

	}

	@Override
	public void close() throws IOException {
		// After close mData is null, so getCount returns 0 and a later loadData builds a new
		// vector.
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		mFinish = false;
	}

} // End of class

/*
 * Holds one technical indicator series as a vector of DataPoint records, identified by a key built
 * from the indicator type, calculation id and parameters. Records come either from copyFrom, which
 * copies each point of another instance into a new DataPoint, or from loadFromStream, which reads
 * a header and then the records. Writers and close lock on the vector while filling or clearing
 * it.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.TechIndicatorProvider;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.util.DataInputWrapper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TechIndicatorData extends SymbolBase implements TechIndicatorProvider, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(TechIndicatorData.class);
    private int mTAType;
    private FreqType mFreqType;
    private Vector<DataPoint> mItems;
    private String mKey = "";
    private long mExpire;
    private long mAckDate;
    private int mTAid = TechnicalIndicator.None.getMid();
    private String mParams = "";
    private static String mKeyFormat = "%s-%s-%s";

    public TechIndicatorData(FreqType post_freq_type, int ta_type, int calc_type, String calc_params) {
        this.mFreqType = post_freq_type;
        this.mTAType = ta_type;
        this.mTAid = calc_type;
        this.mParams = calc_params;
        this.mKey = TechIndicatorData.buildKey(ta_type, calc_type, calc_params);
    }

    public FreqType getFreqType() { return mFreqType; }
    public int getTAType() { return mTAType; }
    public long getExpire() { return mExpire; }
    /**
     * Copies the expire and ack dates and replaces this vector's contents with copies of the
     * source's items; a null source changes nothing.
     */
    public void copyFrom(TechIndicatorData item) {
        if( item == null )
            return;

        mExpire = item.getExpire();
        mAckDate = item.getAckDate();
        //
        if( mItems == null )
            mItems = new Vector<>();
        else
            mItems.clear();

        synchronized (mItems) {
            for (int i = 0; i < item.getItemCount(); ++i) {
                DataPoint point = new DataPoint();
                point.copyFrom(item.getItem(i));
                mItems.add(point);
            }
        }
    }

    /**
     * Returns false when the header cannot be parsed, does not match this series, has an
     * out-of-range frequency or has an unchanged expire time. A header with taDataID 10 skips both
     * the frequency and type match and the expire check.
     */
    public boolean loadFromStream(InputStream stream) {
        boolean isok = false;

        DataInputWrapper dataIn = new DataInputWrapper(stream);

        SymbolFileHeader header;
        try {
            header = new SymbolFileHeader(dataIn);
        } catch (IllegalStateException ex) {
            return false;
        }

        // Example: with taDataID 5, the header's freq must equal mFreqType's version code and 5
        // must equal mTAType.
        if( header.taDataID != 10 && (header.freq != mFreqType.getVersionCode()|| header.taDataID != (long)mTAType) )
            return false;

        if( header.freq < FreqType.Min.getVersionCode() || header.freq > FreqType.Max.getVersionCode()) {
            logger.info("updateDatas {} {} {} {}", header.freq, FreqType.Min.getVersionCode(), header.freq, FreqType.Max.getVersionCode());
            return false;
        }

        // skip data that has not changed since the last load
        if( header.taDataID != 10 && this.mExpire != 0 && this.mExpire == header.expiredDateTime ) {
            logger.info("updateDatas {} {}", mExpire, header.expiredDateTime);
            return false;
        }

        // The expire and ack dates are set before the records are read, so a read failure returns
        // false with them already updated and the vector holding the records read so far.
        mExpire = header.expiredDateTime;
        mAckDate = header.ackDate;
        //
        if( mItems == null)
            mItems = new Vector<>((int)header.recordCount);

        mItems.clear();
        synchronized (mItems) {
            try {

                // recordCount only sizes a newly created vector; this loop reads records of
                // fieldCount fields until the stream reports no available bytes.
                while( stream.available() != 0 ) {
                    mItems.add(new DataPoint(dataIn, (int) header.fieldCount));
                }

            } catch( Exception ex) {
                logger.error("updateDatas - {}", ex);
                return  false;
            }
        }

        // An empty result is logged but still counts as a successful load.
        if( mItems.size() == 0 ) {
            logger.error("updateDatas mItems.size() = 0");
        }
        isok = true;

        return isok;
    }

    public String getKey() { return mKey; }

    /**
     * Example: buildKey(3, 7, "5,10") returns "3-7-5,10".
     */
    public static String buildKey(int type, int filterid, String params) {
        return String.format(mKeyFormat, type, filterid, params);
    }

    @Override
    public long getAckDate() { return mAckDate; }

    @Override
    public int getItemCount() {
        return (mItems==null)?0:mItems.size();
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to getItemCount()-1.
     */
    @Override
    public DataPoint getItem(int index) {
        return (mItems==null)?null:mItems.get(index);
    }

    /**
     * Returns true once a vector exists, even an empty one, and false before any load and after
     * close.
     */
    @Override
    public boolean hasItems() {
        return (mItems!=null) ;
    }

    /**
     * Takes a local reference first, so the lock stays on the vector being cleared while the field
     * is set to null.
     */
    @Override
    public void close() throws IOException {
        Vector<DataPoint> items = mItems;
        if( items != null) {
            synchronized (items) {
                items.clear();
                mItems = null;
            }
        }
    }
}

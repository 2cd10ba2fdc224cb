/*
 * Reads a fixed binary header layout in a single pass inside the constructor and keeps every value
 * in a public field. The layout is three longs, then a 16-byte symbol ID, then twelve more longs.
 * The reads run in layout order, so moving, adding or removing a read shifts every field after it.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.util.DataInputWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolFileHeader {

    private static final Logger logger = LoggerFactory.getLogger(SymbolFileHeader.class);
    public long headerSize;
    public long ver;
    public long expiredDateTime;
    public String symbolID;
    public long taDataID;
    public long freq;
    public long reset;
    public long fieldCount;
    public long recordCount;
    public long recordSize;
    public long ackDate;
    public long mFlag;
    public long vU1;
    public long vU2;
    public long vU3;
    public long vU4;

    public SymbolFileHeader(final DataInputWrapper bs) {
        try {
            headerSize = bs.readLong();
            ver = bs.readLong();
            expiredDateTime = bs.readLong();
            // The symbol ID has a fixed width of 16 bytes. All 16 bytes become the string with the
            // platform default charset, and no trimming is done, so any padding stays in symbolID.
            byte[] stringBuffer = new byte[16];
            bs.readFully(stringBuffer);
            symbolID = new String(stringBuffer);
            taDataID = bs.readLong();
            freq = bs.readLong();
            reset = bs.readLong();
            fieldCount = bs.readLong();
            recordCount = bs.readLong();
            recordSize = bs.readLong();
            ackDate = bs.readLong();
            mFlag = bs.readLong();
            vU1 = bs.readLong();
            vU2 = bs.readLong();
            vU3 = bs.readLong();
            vU4 = bs.readLong();
        } catch (Exception ex) {
            logger.error("{}", ex);
            throw new IllegalStateException("Failed to read symbol file header", ex);
        }
    }
}

/*
 * Reads a fixed-layout binary header from a DataInputWrapper in one constructor pass and exposes
 * each value as a public field.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.util.DataInputWrapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHeader {

    private static final Logger logger = LoggerFactory.getLogger(FileHeader.class);

    public long headerSize;
    public long ver;
    public long expiredDateTime;
    public String symbolID;
    public long freq;
    public long ackDate;
    public long volFactor;
    public long recordCount;
    public long recordSize;
    public long priceBase;
    public long bigVolumeFlag;
    public long resetFlag;
    public long segFlag;
    public long days;

    /**
     * Fields are read strictly in declaration order: three longs, a 16-byte id, then ten longs. If
     * any read throws, the error is printed and every field not yet reached keeps its Java default
     * of zero or null.
     */
    public FileHeader(DataInputWrapper input) {
        try {
            headerSize = input.readLong();
            ver = input.readLong();
            expiredDateTime = input.readLong();
            byte[] bs = new byte[16];
            input.readFully(bs);
            // All 16 bytes are decoded with the platform default charset, so any padding stays in
            // the string.
            symbolID = new String(bs);
            freq = input.readLong();
            ackDate = input.readLong();
            volFactor = input.readLong();
            recordCount = input.readLong();
            recordSize = input.readLong();
            priceBase = input.readLong();
            bigVolumeFlag = input.readLong();
            resetFlag = input.readLong();
            segFlag = input.readLong();
            days = input.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

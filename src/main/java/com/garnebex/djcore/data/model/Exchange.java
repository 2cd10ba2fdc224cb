/*
 * Registry of exchanges, each an uppercase code paired with a numeric ID. Each constructor call
 * with a non-empty code registers the new object in two static maps, one keyed by ID and one by
 * code. fromValue and fromName read those maps and fall back to UNKNOWN, and addExchange adds
 * entries at run time. A later exchange with an existing ID or code replaces that map entry, while
 * the public static field keeps pointing at the old object.
 */
package com.garnebex.djcore.data.model;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Exchange {
    private static Logger logger = LoggerFactory.getLogger(Exchange.class);
    /**
     * These maps must stay declared above the constants: static fields initialize top to bottom,
     * and each constant's constructor writes into them.
     */
    static HashMap<Integer, Exchange> BY_VALUE_MAP = new HashMap<>();
    static HashMap<String, Exchange> BY_NAME_MAP = new HashMap<>();

    /**
     * An empty code makes the constructor log and return early, so UNKNOWN keeps ID 0 and is never
     * put in either map; fromValue(0) still returns it through the null fallback.
     */
    public static Exchange UNKNOWN = new Exchange("", 0);
    public static Exchange TW = new Exchange("TW", 1);
    public static Exchange TE = new Exchange("TE", 2);
    public static Exchange TF = new Exchange("TF", 3);
    public static Exchange SG = new Exchange("SG", 4);
    public static Exchange FX = new Exchange("FX", 5);
    public static Exchange FS = new Exchange("FS", 6);
    public static Exchange HK = new Exchange("HK", 7);
    public static Exchange SH = new Exchange("SH", 8);
    public static Exchange SZ = new Exchange("SZ", 9);
    public static Exchange KS = new Exchange("KS", 10);
    public static Exchange JP = new Exchange("JP", 11);
    public static Exchange US = new Exchange("US", 12);
    public static Exchange WS = new Exchange("WS", 13);
    public static Exchange DJ = new Exchange("DJ", 17);
    public static Exchange CS = new Exchange("CS", 18);
    public static Exchange CN = new Exchange("CN", 19);
    public static Exchange NQ = new Exchange("NQ", 20);
    public static Exchange LN = new Exchange("LN", 21);
    public static Exchange GE = new Exchange("GE", 22);
    public static Exchange ST = new Exchange("ST", 23);
    public static Exchange CB = new Exchange("CB", 25);
    public static Exchange IC = new Exchange("IC", 26);
    public static Exchange CE = new Exchange("CE", 27);
    public static Exchange CX = new Exchange("CX", 28);
    public static Exchange NY = new Exchange("NY", 29);
    public static Exchange EU = new Exchange("EU", 30);
    public static Exchange HF = new Exchange("HF", 31);
    public static Exchange DF = new Exchange("DF", 32);
    public static Exchange CF = new Exchange("CF", 33);
    public static Exchange FF = new Exchange("FF", 34);
    public static Exchange GF = new Exchange("GF", 35);

    private String mCode= "";
    private int mID = 0;
    private String mDesc= "";

    private Exchange() {
    }

    public Exchange(String code, int id) {
        if ((code==null) || code.isEmpty()) {
            logger.error("add ExchID error {} {}", code, id);
            return;
        }

        mCode = code.toUpperCase();
        mID = id;
        mDesc = mCode + "(" + mID + ")";

        BY_VALUE_MAP.put(mID, this);
        BY_NAME_MAP.put(mCode, this);
    }

    /**
     * Every getter here returns the same numeric ID, except getName, getExchangeCode and getCode,
     * which return the code.
     */
    public int getID() { return mID; }
    public int getId() { return mID; }
    public int getValue() { return mID; }
    public int getKey() { return mID; }
    public int getMarket() { return mID; }
    public int getType() { return mID; }
    public String getName() { return mCode; }
    public int getExchId() { return mID; }
    public int getExchID() { return mID; }
    public int getExchangeId() { return mID; }
    public String getExchangeCode() { return mCode; }
    public String getCode() { return mCode; }

    public static Exchange fromValue(int value) {
        Exchange cat = BY_VALUE_MAP.get(value);
        if (cat==null) {
            return UNKNOWN;
        }

        return cat;
    }

    public static Exchange fromName(String exchangeName) {
        if ((exchangeName==null) || (exchangeName.isEmpty()))
            return UNKNOWN;

        // Uppercasing makes the lookup case-insensitive, so "hk" finds HK.
        String upperName = exchangeName.toUpperCase(Locale.US);
        Exchange exch =  BY_NAME_MAP.get(upperName);
        if (exch==null) {
            exch = UNKNOWN;
            logger.error("ExchID fromName error. {}", exchangeName);
        }

        return exch;
    }


    public static Exchange addExchangeFromString(String exchangeName, String exchangeIdString) {
        if ((exchangeName == null) || exchangeName.isEmpty())
            return null;

        if ((exchangeIdString == null) || exchangeIdString.isEmpty())
            return null;

        try {
            // Integer.decode accepts decimal, hex with 0x or #, and octal with a leading 0, so
            // "0x1A" gives 26 and "010" gives 8. Text it rejects is logged and null is returned.
            return addExchange(exchangeName, Integer.decode(exchangeIdString));

        } catch (Exception e) {
            logger.error("add exch id error {} {}", exchangeName, exchangeIdString);
        }

        return null;
    }

    public static Exchange addExchange(String exchangeName, int exchangeId) {
        if ((exchangeName==null) || exchangeName.isEmpty()) {
            return null;
        }

        Exchange realExchange = fromValue(exchangeId);
        String upperName = exchangeName.toUpperCase(Locale.US);

        // The existing object is returned only when both ID and code match. ("tw", 1) returns TW,
        // while ("XX", 1) builds a new exchange that replaces TW in the ID map; "TW" still
        // resolves by name.
        if ((realExchange!=UNKNOWN) && realExchange.getCode().equals(upperName)) {
            //already has
            return realExchange;
        }

        logger.info("add extra ExchID({}, {})", exchangeName, exchangeId);
        Exchange extraExchange = new Exchange(exchangeName, exchangeId);

        return extraExchange;
    }

    public static boolean isTE(Exchange exchange) {
        // Compares by identity, since equals is not overridden here, so an exchange later
        // registered under code TE is a different object and gives false.
        if (exchange==TE)
            return true;

        return false;
    }

    @Override
    public String toString() {
        return mCode;
    }

    public static Exchange fromCode(int value) {
        return fromValue(value);
    }

    public static Exchange fromCode(String exchangeName) {
        return fromName(exchangeName);
    }
}

/*
 * Provides a read-only certificate view backed by a map from CAKey to value, which the provider's
 * createCAInfo fills with strings. Each getter looks up its key and casts the value to String, and
 * NotBefore and NotAfter also parse that string into a Date.
 */
package com.garnebex.djcoretrade.data.cert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//======CA資料實作：憑證相關===========
public class CAInfo implements ICAInfo {
    private static final Logger logger = LoggerFactory.getLogger(CAInfo.class);
	/**
	 * Holds the caller's map by reference, not a copy.
	 */
	HashMap<CAKey, Object> mInfoMap = null;

	public CAInfo(HashMap<CAKey, Object> map) {
		mInfoMap = map;
	}

	protected Object getData(CAKey key) {
		// A null map yields "", while a key missing from an existing map yields null.
		if (mInfoMap == null) {
		    return "";
        }
		Object retObj = mInfoMap.get(key);
		return retObj;
	}
	/**
	 * Builds a new formatter on each call. A 14-digit string parses as year, month, day, hour,
	 * minute and second. Empty or null input throws inside the try and yields a logged null.
	 */
	protected Date Str2Date(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmss");

		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (Exception ex) {
			ex.printStackTrace();
            logger.error(ex.getLocalizedMessage());
		}
		return date;
	}

    public enum CAKey {
        CN, SN, STARTTIME, ENDTIME, ISSUER,
        SUBJECT, FINGER, CSR,
        CERT,
        HEXSN
    }

    @Override
    public String CommonName() {
        return (String) getData(CAKey.CN);
    }

    @Override
    public String SeqNO() {
        return (String) getData(CAKey.SN);
    }

    @Override
    public Date NotBefore() {
        return Str2Date((String) getData(CAKey.STARTTIME));
    }

    @Override
    public Date NotAfter() {
        return Str2Date((String) getData(CAKey.ENDTIME));
    }

    @Override
    public String CSR() {
        return (String) getData(CAKey.CSR);
    }

    @Override
    public String StartTime() {
        return (String) getData(CAKey.STARTTIME);
    }

    @Override
    public String EndTime() {
        return (String) getData(CAKey.ENDTIME);
    }

    @Override
    public String Issuer() {
        return (String) getData(CAKey.ISSUER);
    }

    @Override
    public String Cert() {
        return (String) getData(CAKey.CERT);
    }

    @Override
    public String Subject() {
        return (String) getData(CAKey.SUBJECT);
    }

    @Override
    public String HexSN() {
        return (String) getData(CAKey.HEXSN);
    }

    @Override
    public String Finger() {
        return (String) getData(CAKey.FINGER);
    }
}

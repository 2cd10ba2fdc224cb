/*
 * Base for paged lists of push-summary rows. Rows collect in a Vector, hasMore decides whether
 * another page may be requested, and buildFilterToken turns the filter map into the query string
 * sent with each request. Each instance takes a unique index from a static counter, and its "pi="
 * tag heads every token built from a filter, which lets subclasses recognize updates meant for
 * them. buildFilterToken also refreshes the sensor id list from SymbolDataManager. That list must
 * be non-empty before hasMore reports more rows.
 */
package com.garnebex.djdatasvc.SymbolService.push;

import android.text.TextUtils;

import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.PushFilterKey;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SummaryLoader;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PushListBase<T> implements SummaryLoader {
    /**
     * Default page size of 30 rows per request.
     */
    protected static final int gFetchCount = 30;
    /**
     * Shared by all instances and subclasses. addAndGet is atomic, so instances built at the same
     * time still get distinct indexes.
     */
    protected static final AtomicLong gIndexer = new AtomicLong(0);

    protected Vector<T> mList;
    /**
     * The first instance gets 1, which makes mIndexString "pi=1"; the next gets 2, and so on.
     */
    protected Long mIndex = gIndexer.addAndGet(1);
    protected String mIndexString = "pi=" + mIndex.toString();

    // filter token sent with each summary request
    protected String mFilterToken = null;

    protected Map<Object, Object> mFilter = null;
    /**
     * Empty until buildFilterToken finds sensor ids, and hasMore reports false while it is empty.
     */
    protected String mSensorIDs = "";
    /**
     * The total row count the server reports; meaningful only once mHadDataUpdated is true.
     */
    protected int mServerCount = 0;
    protected boolean mHadDataUpdated = false;

    /**
     * Field initializers and the block below run in textual order, so mFetchCount is already 30
     * when the Vector is sized.
     */
    protected int mFetchCount = gFetchCount;
    {
        // Initial capacity is 30, and the Vector grows by 90 rows each time it fills.
        mList = new Vector<T>(mFetchCount, mFetchCount * 3);
    }

    @Override
    public void reset() {
        // Drops the rows only; the filter token, server count and update flag keep their values.
        mList.clear();
    }

    @Override
    public boolean hasMore() {
        if (mSensorIDs.isEmpty()) {
            return false;
        }

        // Before any update arrives the total is unknown, so one more load is allowed.
        if (!mHadDataUpdated) {
            return true;
        }

        // For example, 30 rows held of 75 on the server gives true, and 75 of 75 gives false.
        return getCount() < mServerCount;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    protected String buildFilterToken() {
        // get sensor ids
        Object[] symbolIds = SymbolDataManager.getInstance().
                extractFields(PushMsgType.SC_Sensor);

        if (symbolIds != null) {
            // Ids are joined with semicolons, so {"a","b"} becomes "a;b". When extractFields
            // returns null, the previous value is kept.
            mSensorIDs = TextUtils.join(";", symbolIds);
        }

        // With no filter the token is empty, without even the pi= tag, though the sensor ids above
        // are still refreshed.
        if (mFilter == null) {
            return "";
        }

        String[] sids = null;
        // SymbolID and SensorID each accept one String or a String array; a value of any other
        // type counts as absent.
        if (mFilter.get(PushFilterKey.SymbolID) != null) {
            Object ids = mFilter.get(PushFilterKey.SymbolID);
            if (ids instanceof String) {
                sids = new String[]{
                        (String) mFilter.get(PushFilterKey.SymbolID)
                };
            } else if (ids instanceof String[]) {
                sids = (String[]) mFilter.get(PushFilterKey.SymbolID);
            }
        }

        String[] sensorIds = null;
        if (mFilter.get(PushFilterKey.SensorID) != null) {
            Object ids = mFilter.get(PushFilterKey.SensorID);
            if (ids instanceof String) {
                sensorIds = new String[]{
                        (String) mFilter.get(PushFilterKey.SensorID)
                };
            } else if (ids instanceof String[]) {
                sensorIds = (String[]) mFilter.get(PushFilterKey.SensorID);
            }
        }

        // Token, SymbolKeyword and CondSubID are cast to String and BSFlag to BsFlag, so a value
        // of another type throws ClassCastException.
        String token = (String)mFilter.get(PushFilterKey.Token);

        return buildQueryString(
                sids,
                (BsFlag) mFilter.get(PushFilterKey.BSFlag),
                token,
                sensorIds,
                (String) mFilter.get(PushFilterKey.SymbolKeyword),
                (String) mFilter.get(PushFilterKey.CondSubID)
        );
    }

    /**
     * Builds "pi=N;" followed by "code=value;" for each part present, with codes from
     * getVersionCode and list values joined with commas. For example, index 3 with symbols A and B
     * gives "pi=3;" then SymbolID's code, then "=A,B".
     */
    protected String buildQueryString(
            String[] symbolIds,
            BsFlag bs,
            String token,
            String[] sensorIds,
            String group,
            String condId) {

        StringBuilder sb = new StringBuilder();
        sb.append(mIndexString).append(";");

        if (symbolIds != null && symbolIds.length > 0) {
            String v = TextUtils.join(",", symbolIds);

            sb.append(String.
                    format("%d=%s;",
                            PushFilterKey.SymbolID.getVersionCode(),
                            v));
        }

        // BsFlag.N is left out, the same as no flag.
        if (bs != null && BsFlag.N != bs) {
            sb.append(String.
                    format("%d=%d;",
                            PushFilterKey.BSFlag.getVersionCode(),
                            bs.getVersionCode()));
        }

        if (sensorIds != null && sensorIds.length > 0) {
            String v = TextUtils.join(",", sensorIds);

            sb.append(String.
                    format("%d=%s;",
                            PushFilterKey.SensorID.getVersionCode(),
                            v));
        }

        // Null or empty strings are skipped, so no key is ever written with an empty value.
        if (!DjHelper.isNullOrEmpty(token)) {
            sb.append(String.
                    format("%d=%s;",
                            PushFilterKey.Token.getVersionCode(),
                            token));
        }

        if (!DjHelper.isNullOrEmpty(group)) {
            sb.append(String.
                    format("%d=%s;",
                            PushFilterKey.SymbolKeyword.getVersionCode(),
                            group));
        }

        if (!DjHelper.isNullOrEmpty(condId)) {
            sb.append(String.
                    format("%d=%s;",
                            PushFilterKey.CondSubID.getVersionCode(),
                            condId));
        }

        // The buffer always starts with the pi= tag, so this always strips exactly the one
        // trailing semicolon.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}

/*
 * Holds tracking values as a string map keyed by InfoKey and shares them across the logging code.
 * Its methods store null as an empty string and return an empty string for absent keys, so readers
 * get a non-null string. copy() takes a snapshot that later writes to the source do not touch.
 */
package com.garnebex.djcore.util.userlogger;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class UserLogInfo {

    /**
     * Each key is copied through get(), so the new map has the same entries as the source.
     */
    public static UserLogInfo copy(UserLogInfo src) {

        UserLogInfo ret = new UserLogInfo();

        for (InfoKey k : ((AbstractMap<InfoKey, String>) src.mDataPool).keySet()) {

            ret.mDataPool.put(k, (String)src.get(k));
        }

        return ret;
    }

    public UserLogInfo() {
        mDataPool = new ConcurrentHashMap<>();
    }

    public ConcurrentHashMap<InfoKey, String> mDataPool;

    /**
     * ConcurrentHashMap rejects null values, so null is stored as an empty string.
     */
    public void put(InfoKey key, String val) {

        if (val == null) {
            val = "";
        }
        mDataPool.put(key, val);
    }

    public void putInt(InfoKey key, int val) {

        mDataPool.put(key, String.valueOf(val));
    }


    public Object get(InfoKey key) {

        return (mDataPool.get(key) == null) ? "" : mDataPool.get(key);
    }


    /**
     * Each constant's name is the short token that log URL patterns and parameter lists use, so
     * fromValue maps such a token back to its key.
     */
    public enum InfoKey implements NamedItem {

        PageUID("s"),
        PageParam("id"),
        P1("p"),
        Broker("broker"),
        TSource("tsource"),
        GroupNa("groupna"),
        OType("otype"),
        FexChange("fexchange"),
        UserIDFull("useridfull"),

        /**
         * Has an empty name; the URL composer skips this key when matching path segments.
         */
        NoSupport("");

        private String value;

        /**
         * Built from every constant, so any name defined above can be looked up.
         */
        static NamedMap<InfoKey> BY_VALUE_MAP = new NamedMap<>(InfoKey.values());

        InfoKey(String s) {
            this.value = s;
        }

        @Override
        public String getName() {
            return this.value;
        }

        public static InfoKey fromValue(String value) {

            return BY_VALUE_MAP.get(value);
        }

    }
}

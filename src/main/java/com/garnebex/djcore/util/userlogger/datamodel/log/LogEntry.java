/*
 * Gson model of one logged action: a time, a URL and up to six key/value string pairs, written
 * under the names Time, Url, K1 to K6 and V1 to V6. The @Since(1.0) tags drop these fields only
 * when Gson is built with setVersion below 1.0. equals and hashCode cover all fourteen fields, so
 * entries can be matched in sets and lists.
 */
package com.garnebex.djcore.util.userlogger.datamodel.log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class LogEntry {
    @SerializedName("Time")
    @Since(1.0)
    public String time;
    @SerializedName("Url")
    @Since(1.0)
    public String url;
    @SerializedName("K1")
    @Since(1.0)
    public String k1;
    @SerializedName("V1")
    @Since(1.0)
    public String v1;
    @SerializedName("K2")
    @Since(1.0)
    public String k2;
    @SerializedName("V2")
    @Since(1.0)
    public String v2;
    @SerializedName("K3")
    @Since(1.0)
    public String k3;
    @SerializedName("V3")
    @Since(1.0)
    public String v3;
    @SerializedName("K4")
    @Since(1.0)
    public String k4;
    @SerializedName("V4")
    @Since(1.0)
    public String v4;
    @SerializedName("K5")
    @Since(1.0)
    public String k5;
    @SerializedName("V5")
    @Since(1.0)
    public String v5;
    @SerializedName("K6")
    @Since(1.0)
    public String k6;
    @SerializedName("V6")
    @Since(1.0)
    public String v6;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogEntry)) return false;

        LogEntry entry = (LogEntry) o;

        // time and url are dereferenced without null checks, so both must be set on this entry
        // before equals or hashCode is called, or a NullPointerException is thrown.
        if (!time.equals(entry.time)) return false;
        if (!url.equals(entry.url)) return false;
        // The pair fields are compared with null checks: two nulls match, while null against an
        // empty string does not.
        if (k1 != null ? !k1.equals(entry.k1) : entry.k1 != null) return false;
        if (v1 != null ? !v1.equals(entry.v1) : entry.v1 != null) return false;
        if (k2 != null ? !k2.equals(entry.k2) : entry.k2 != null) return false;
        if (v2 != null ? !v2.equals(entry.v2) : entry.v2 != null) return false;
        if (k3 != null ? !k3.equals(entry.k3) : entry.k3 != null) return false;
        if (v3 != null ? !v3.equals(entry.v3) : entry.v3 != null) return false;
        if (k4 != null ? !k4.equals(entry.k4) : entry.k4 != null) return false;
        if (v4 != null ? !v4.equals(entry.v4) : entry.v4 != null) return false;
        if (k5 != null ? !k5.equals(entry.k5) : entry.k5 != null) return false;
        if (v5 != null ? !v5.equals(entry.v5) : entry.v5 != null) return false;
        if (k6 != null ? !k6.equals(entry.k6) : entry.k6 != null) return false;
        return v6 != null ? v6.equals(entry.v6) : entry.v6 == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields in the same order as equals with the usual 31 multiplier, a
        // null pair field adding 0, so equal entries share a hash.
        int result = time.hashCode();
        result = 31 * result + url.hashCode();
        result = 31 * result + (k1 != null ? k1.hashCode() : 0);
        result = 31 * result + (v1 != null ? v1.hashCode() : 0);
        result = 31 * result + (k2 != null ? k2.hashCode() : 0);
        result = 31 * result + (v2 != null ? v2.hashCode() : 0);
        result = 31 * result + (k3 != null ? k3.hashCode() : 0);
        result = 31 * result + (v3 != null ? v3.hashCode() : 0);
        result = 31 * result + (k4 != null ? k4.hashCode() : 0);
        result = 31 * result + (v4 != null ? v4.hashCode() : 0);
        result = 31 * result + (k5 != null ? k5.hashCode() : 0);
        result = 31 * result + (v5 != null ? v5.hashCode() : 0);
        result = 31 * result + (k6 != null ? k6.hashCode() : 0);
        result = 31 * result + (v6 != null ? v6.hashCode() : 0);
        return result;
    }
}

/*
 * Wraps an Object array of slots and reads it by position, either raw through atPos or through
 * typed getters.
 */
package com.garnebex.djcore.field;

/**
 * 資料承載類別
 */
public class IDataRow
{
    /**
     * getCount and atPos throw NullPointerException while this is null, whereas getObj returns
     * null.
     */
    protected Object[] m_row = null;

    //=========================================================================
    //      訊號的存取方法
    //=========================================================================
    public int getCount() { return m_row.length; }

    @SuppressWarnings("unchecked")
    public <T> T atPos(int pos) {
        if (pos < 0 || pos >= m_row.length) {
            return null;
        }
        return (T) m_row[pos];
    }

    public <T> T getObj(Class<T> cls, int nPos) {
        if (null != m_row && m_row.length > nPos) {
            Object value = m_row[nPos];
            // The cast is unchecked, so cls only fixes T; a value of another type fails only where
            // the caller uses it.
            return value == null ? null : (T) value;
        }

        return null;
    }

    public boolean getBoolean(int nPos) {
        // Unboxing makes a null or missing slot throw NullPointerException; the same holds for
        // getInt, getFloat, getDouble and getLong.
        return this.getObj(Boolean.class, nPos).booleanValue();
    }

    public String getString(int nPos) {
        return this.getObj(String.class, nPos);
    }

    public int getInt(int nPos) {
        return this.getObj(Integer.class, nPos).intValue();
    }

    public float getFloat(int nPos) {
        return this.getObj(Float.class, nPos).floatValue();
    }

    public double getDouble(int nPos) {
        return this.getObj(Double.class, nPos).doubleValue();
    }

    public long getLong(int nPos) {
        return this.getObj(Long.class, nPos).longValue();
    }

    public byte[] getBytes(int nPos) {
        return this.getObj(byte[].class, nPos);
    }
}

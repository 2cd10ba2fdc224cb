/*
 * Scale units for number display, each pairing a base-10 exponent with its suffix text; VS_K has
 * 3, so it stands for 10^3 = 1000. fromValue looks the exponent up in a SparseArray, which yields
 * null for an exponent not listed.
 */
package com.garnebex.djcore.data.model;

import android.util.SparseArray;

/**
 * 縮放單位列舉
 */
public enum ScaleUnit
{
    VS_None(0, ""),
    VS_K(3,"K"),//縮放(千)
    VS_W(4,"萬"),//縮放(萬)
    VS_M(6,"M"),//縮放(百萬)
    VS_WW(8,"億"),//縮放(億)
    VS_B(9,"B"),//縮放(十億)
    VS_WWW(12,"兆");//縮放(兆)

    protected int mValue; //參數
    protected String mTextString;// 字串


    ScaleUnit(int pValue, String pTextString) {
        mValue = pValue;
        mTextString = pTextString;
    }



    public String getText()
    {
        return mTextString;
    }

    public static ScaleUnit fromValue(int pValue) {
        return s_valueMap.get(pValue);
    }

    /**
     * Map tool
     */
    static private class ValueMap
    {
        protected SparseArray<ScaleUnit> mMapMid = new SparseArray<ScaleUnit>();

        ValueMap() {
            for(ScaleUnit data : ScaleUnit.values()) {
                mMapMid.put(data.mValue, data);
            }
        }

        ScaleUnit get(int pValue) {
            return mMapMid.get(pValue);
        }
    }

    /**
     * Initialized after the constants, so the loop in ValueMap sees every value.
     */
    static private ValueMap s_valueMap = new ValueMap();
}

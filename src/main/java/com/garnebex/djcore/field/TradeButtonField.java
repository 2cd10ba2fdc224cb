/*
 * Button cell holding display text, an overall enabled flag and five per-action flags indexed by
 * the FLAG_ constants. The flags start false and are set one at a time through UpdateData, which
 * rejects indexes outside 0 to 4. The text comes from UpdateDisplayText or from one IDataRow slot.
 * copyFrom copies the text and the five flags, leaving mEnable and color as the target had them.
 */
package com.garnebex.djcore.field;

public class TradeButtonField extends Field
{
    /**
     * Indexes into m_buttonFlag, from 0 to 4. MAX_FLAG is the array length, so a new flag needs
     * its constant below MAX_FLAG, and MAX_FLAG raised to fit.
     */
    public static final int FLAG_CANDELETE = 0;
    public static final int FLAG_CANMODIFYVOL = 1;
    public static final int FLAG_CANMODIFYPRICE = 2;
    public static final int FLAG_CANDETAIL = 3;
    public static final int FLAG_CANSELL = 4;
    private static final int MAX_FLAG = 5;

    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }


    /**
     * Starts true; clear does not reset it and copyFrom does not copy it.
     */
    protected boolean mEnable = true;

    //=========================================================================
    protected boolean[] m_buttonFlag;

    //=========================================================================
    //      建構式
    //=========================================================================
    public TradeButtonField()
    {
        m_buttonFlag = new boolean[MAX_FLAG];


        for (int i=0; i<MAX_FLAG; ++i)
        {
            m_buttonFlag[i] = false;
        }
    }
    /**
     * this() runs first so m_buttonFlag exists before copyFrom writes into it.
     */
    public TradeButtonField(TradeButtonField src) { this(); copyFrom(src); }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(TradeButtonField src) {
        this.value = src.value;

        // Expects src.m_buttonFlag to have at least MAX_FLAG entries, which the constructors here
        // provide.
        for (int i=0; i<MAX_FLAG; ++i)
        {
            m_buttonFlag[i] = src.m_buttonFlag[i];
        }
    }

    //=========================================================================

    //===============

    public boolean UpdateData(int index, boolean isEnable)
    {
        // Returns false and changes nothing for an index outside 0..4, for example UpdateData(5,
        // true); returns true after storing the flag.
        if (index < 0 || index >= MAX_FLAG)
        {
            return false;
        }

        m_buttonFlag[index] = isEnable;

        return true;
    }

    //---------------------------------------------------------------------------
    public void UpdateDisplayText(String textString)
    {
        value = textString;
    }

    /**
     * 按鈕是否啟用
     */
    public boolean isEnable()
    {
        return mEnable;
    }
    public void setEnable(boolean enable)
    {
        this.mEnable = enable;
    }

    //============================================================

    @Override
    public Field newInstance() { return new TradeButtonField(); }
    @Override
    public Field duplicate() {
        TradeButtonField newfield = new TradeButtonField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (TradeButtonField) src); }
    @Override
    public void clear() {
        super.clear();
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Casts the slot to String, so a non-String value throws ClassCastException; a null or
        // missing slot keeps value.
        Object slotValue = sd.atPos(nIdx);
        if (slotValue != null) {
            this.value = (String) slotValue;
        }
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s", this.value);
    }
}

/*
 * Carries text with a display color plus an integer id (mFid) that callers set and read through
 * setFid and getFid. Two consecutive IDataRow slots refresh the text and color. copyFrom carries
 * all three values, so duplicate yields a separate instance with the same id.
 * MultipleLineColorTextField and UpDownSignField reuse this copy and update logic.
 */
package com.garnebex.djcore.field;

/**
 * 以不同顏色表示的文字
 */
public class ColorTextField extends Field
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    /**
     * Defaults to 0. Only setFid and copyFrom change it; updateSpotData and clear leave it as it
     * is.
     */
    private int mFid = 0;


    //=========================================================================
    //      建構式
    //=========================================================================
    public ColorTextField() {
    }

    public ColorTextField(ColorTextField src) {
        copyFrom(src);
    }

    public ColorTextField(String val, int color) {
        this.value = val;
        this.color = color;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(ColorTextField src) {
        this.value = src.value;
        this.color = src.color;

        this.mFid = src.mFid;
    }

    public void setFid(int n) {
        mFid = n;
    }

    public int getFid() {
        return mFid;
    }

    @Override
    public Field newInstance() { return new ColorTextField(); }

    @Override
    public Field duplicate() {
        ColorTextField newfield = new ColorTextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) {
        this.copyFrom( (ColorTextField) src);
    }

    @Override
    public void clear() {
        super.clear();
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Slot nIdx is the text and nIdx+1 the color; null or out-of-range slots keep the existing
        // member.
        Object objData0 = sd.atPos(nIdx);
        Object objData1 = sd.atPos(nIdx + 1);

        if (objData0 != null) {
            this.value = (String) objData0;
        }

        if (objData1 != null) {
            this.color = (Integer) objData1;
        }
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s(%d)", this.value, this.color);
    }
}

/*
 * Holds one displayed quote cell: its text, a color code and an up/down code. The defaults are
 * empty text, color 0 and up/down 1, and reset restores them.
 */
package com.garnebex.djcore.data.quote;

public class QuoteValue {
    protected String fieldValue = "";
    protected int fieldColor = 0;
    protected int fieldUpdown = 1;

    public QuoteValue() {
    }

    /**
     * An updown of 0 is ignored and leaves the default of 1, so new QuoteValue("9.8", 5, 0) ends
     * up with up/down 1. Any other value, negatives included, is kept.
     */
    public QuoteValue(String value, int color, int updown) {
        fieldValue = value;
        fieldColor = color;
        if (updown != 0) {
            fieldUpdown = updown;
        }
    }

    public void reset() {
        fieldValue = "";
        fieldColor = 0;
        fieldUpdown = 1;
    }

    public String getText() {
        return getFieldValue();
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getFieldColor() {
        return fieldColor;
    }

    public void setFieldColor(int fieldColor) {
        this.fieldColor = fieldColor;
    }

    public int getFieldUpdown() {
        return fieldUpdown;
    }

    public void setFieldUpdown(int fieldUpdown) {
        this.fieldUpdown = fieldUpdown;
    }

    /**
     * Writes all three fields into the given object. A null target is ignored.
     */
    public void copyTo(QuoteValue quoteValue) {
        if (quoteValue != null) {
            quoteValue.fieldValue = fieldValue;
            quoteValue.fieldColor = fieldColor;
            quoteValue.fieldUpdown = fieldUpdown;
        }
    }

    /**
     * Returns a separate QuoteValue with the same three fields, so later setters on either object
     * do not affect the other.
     */
    public QuoteValue copy() {
        QuoteValue quoteValue = new QuoteValue();
        copyTo(quoteValue);
        quoteValue.fieldValue = fieldValue;
        quoteValue.fieldColor = fieldColor;
        quoteValue.fieldUpdown = fieldUpdown;
        return quoteValue;
    }

    /**
     * Joins value, color and up/down with "->" and adds a trailing space, for example "9.8->5->1
     * ".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(fieldValue);
        sb.append("->");
        sb.append(fieldColor);
        sb.append("->");
        sb.append(fieldUpdown);
        sb.append(" ");
        return sb.toString();
    }
}

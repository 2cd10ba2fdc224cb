/*
 * Accepts or rejects each edit to a numeric text field by building the text the edit would produce
 * and checking that candidate. It rejects the edit when the value is above an optional maximum,
 * when there are too many digits after the decimal point, or when an exception is thrown along the
 * way.
 */
package com.garnebex.djchartmode.ta.param;

import android.text.InputFilter;
import android.text.Spanned;

import dj.util.StringUtil;

import pkt.field.values.Omits;

public class DecimalInputFilter implements InputFilter {
    private double m_maxValue = Omits.OmitDouble;
    private int m_maxScale = Omits.OmitInt;

    public DecimalInputFilter setMaxScale(int maxScale) {
        this.m_maxScale = maxScale;
        return this;
    }

    @Override
    public CharSequence filter(
            CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        try {

            // Removes the replaced range [dstart, dend) from the current text. For an insertion,
            // dstart equals dend and nothing is removed.
            String str = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());

            // Inserts the new characters at dstart. For example, dest "12.3" with dstart = dend =
            // 4 and source "4" gives "12.34".
            String newStr = str.substring(0, dstart) + source.toString() + str.substring(dstart, str.length());
                Double input = StringUtil.fastParseDouble(newStr);
                // Each limit is checked only when its field differs from the Omits marker.
                if ((m_maxValue != Omits.OmitDouble) && (!isWithinMaxValue(input))) return "";
                if ((m_maxScale != Omits.OmitInt) && (!hasValidScale(newStr))) return "";
                // Returning null tells Android to keep the edit as typed, while returning ""
                // discards it.
                return null;
           } catch (Exception nfe) {}
           return "";
        }
        private boolean isWithinMaxValue(double input)
        {
                // A value equal to the maximum passes.
                return !(input > m_maxValue);
        }

        // Check how many decimal places is being input
        private boolean hasValidScale(String str)
        {
                // Text that is empty or has no dot has scale 0, so it passes.
                if ((str == null) || (str.length() == 0)) return true;
                int dotIndex = str.indexOf(".");
                if (dotIndex < 0) return true;

                // Counts everything after the first dot. With m_maxScale 1, "12.34" has two
                // characters after the dot and is rejected.
                String strValue = str.substring(dotIndex + 1);
                if (strValue.length() > m_maxScale) {
                        return false;
                } else {
                        return true;
                }
        }


}

/*
 * Android input filter that vets each edit to a numeric text field by rebuilding the text the edit
 * would produce, then rejecting it when it fails to parse, exceeds a maximum value or has too many
 * digits after the decimal point. Each limit is applied only once it differs from its Omits
 * sentinel.
 */
package com.garnebex.djtamodule.ta.param;

import android.text.InputFilter;
import android.text.Spanned;

import dj.util.StringUtil;

import pkt.field.values.Omits;

public class DecimalInputFilter implements InputFilter {

    private double m_maxValue = Omits.OmitDouble;
    private int m_maxScale = Omits.OmitInt;

    public DecimalInputFilter setMaxScale(int maxScale) {
        m_maxScale = maxScale;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Rebuilds the post-edit text by dropping dest's replaced range and inserting source
            // at dstart; e.g. dest "12.3" with "4" typed at 4..4 gives "12.34", which passes a max
            // scale of 2, while a further "5" giving "12.345" is rejected.
            String deleteString = dest.toString().substring(0, dstart)
                    + dest.toString().substring(
                    dend,
                    dest.toString().length());
            // build new Value.
            String newValue = deleteString.substring(0, dstart)
                    + source.toString()
                    + deleteString.substring(dstart, deleteString.length());

            Double input = StringUtil.fastParseDouble(newValue);

            if (m_maxValue != Omits.OmitDouble) {
                if (isWithinMaxValue(input)==false)
                    return "";
            }

            if (m_maxScale != Omits.OmitInt) {
                if (hasValidScale(newValue)==false)
                    return "";
            }

        } catch (Exception e) {
            // Returning an empty string discards the edit, so any exception, a parse failure
            // included, rejects it; returning null keeps the edit as typed.
            return "";
        }
        return null;
    }


    private boolean isWithinMaxValue(double inputValue) {
        if ((inputValue > m_maxValue))
            return false;
        return true;
    }

    private boolean hasValidScale(String newValue) {
        if (newValue == null || newValue.length() == 0) {
            return true;
        }

        int flagIndex = newValue.indexOf(".");
        if (flagIndex < 0)
            return true;

        String scaleStrVal = newValue.substring(flagIndex + 1);
        if (scaleStrVal.length() > m_maxScale) {
            return false;
        }
        return true;
    }
}

/*
 * Reformats a numeric edit text with grouping separators on each change, then passes the change on
 * to an optional TextChangeListener.
 */
package com.garnebex.djmodebilling2.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ThousandsFormatWatcher implements TextWatcher {

    protected NumericEditText mEditText;
    protected TextChangeListener mTextChangeListener;


    public ThousandsFormatWatcher(NumericEditText editText){
         mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detached while the text is rewritten so the rewrite does not call this method again; it
        // is attached again at the end.
        mEditText.removeTextChangedListener(this);
        NumberFormat nf = NumberFormat.getInstance();
        try {
            //NumbreFormat Format
            String text = s.toString().replace(",", "");
            BigDecimal bd = new BigDecimal(text);
            // Setting the maximum fraction digits to the text length never cuts typed decimals,
            // and setting the minimum to the scale keeps trailing zeros, so "1234.50" becomes
            // "1,234.50" where commas group thousands.
            nf.setMaximumFractionDigits(text.length());
            nf.setMinimumFractionDigits(bd.scale());
            String output = nf.format(bd);
            // Keeps a trailing point, so "12." still shows it while the user goes on to type
            // decimals.
            if (String.valueOf(s.charAt(s.length() - 1)).equals(".")) {
                output += ".";
            }
            mEditText.setTextValue(output);
        } catch (Exception e) {
            // Text that is not a number, including empty text, is put back as it was.
            mEditText.setTextValue(s.toString());
        }

        if (mTextChangeListener != null) {
            mTextChangeListener.onTextChanged(s, start, before, count);
        }

        mEditText.addTextChangedListener(this);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


}

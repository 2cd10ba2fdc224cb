/*
 * Rewraps a TextView's text with hard line breaks so that each line fits the view's measured
 * width. Each wrapped continuation line keeps the leading-space indent of its source line. As a
 * global layout listener, it waits until the view has a positive width, rewrites the text and then
 * unregisters itself.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;

public class TextWrapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView textView;

    public TextWrapLayoutListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onGlobalLayout() {
        TextPaint textPaint = textView.getPaint();
        int desiredWidth = textView.getMeasuredWidth();
        if (desiredWidth <= 0) {
            return;
        }
        // Runs once per registration; the listener is removed after the first layout with a
        // measured width.
        String text = textView.getText().toString();

        StringBuilder sb = new StringBuilder();
        String[] lines = text.split("\n");
        for (String ln : lines) {
            String prefix = "";
            // Carriage returns and double tabs are stripped before the indent is measured, so they
            // never count toward it.
            ln = ln.replaceAll("\r", "").replaceAll("\t\t", "");
            // The result is 0 both for an unindented line and for an all-space line; an all-space
            // line then trims to empty and becomes a blank line.
            int firsIdx = indexOfFirstNonBlankChar(ln);
            if (firsIdx > 0) {
                prefix = ln.substring(0, firsIdx);
            }

            StringBuilder line = new StringBuilder();
            ln = ln.trim();
            // Blank source lines are kept as a single newline, so paragraph gaps survive the
            // rewrap.
            if (DjHelper.isNullOrEmpty(ln)) {
                line.append("\n");
            } else {
                while (!DjHelper.isNullOrEmpty(ln)) {
                    // Each pass puts the indent back in front of the remaining text, so
                    // continuation lines are indented like the first line; the tail that comes
                    // back never includes the prefix.
                    Pair2<String, String> pair = splitTextToWidth(textPaint, desiredWidth, prefix + ln);
                    // A head no longer than the prefix means not even one character fit; without
                    // this branch the loop would never shorten ln.
                    if (pair.first.length() <= prefix.length()) {
                        // Too narrow for the indent and one character: take one character anyway.
                        pair = new Pair2<>(prefix + ln.substring(0, 1), ln.substring(1));
                    }
                    line.append(pair.first);
                    line.append("\n");
                    ln = pair.second;
                }
            }
            sb.append(line);
        }

        // Every output line, including the last, ends with a newline. The listener is removed
        // right after, so the layout pass that setText triggers does not wrap the already wrapped
        // text again.
        textView.setText(sb.toString());

        ViewUtils.removeOnGlobalLayoutListener(textView, this);
    }

    private int indexOfFirstNonBlankChar(String ln) {
        for (int i = 0; i < ln.length(); i++) {
            Character c = ln.charAt(i);
            if (c != ' ') {
                return i;
            }
        }
        return 0;
    }

    /**
     * Characters are added until the measured head reaches widthMax, then the last one is dropped,
     * so the returned head measures under the width. Text that already fits comes back whole with
     * an empty tail, which ends the caller's loop; if the first character alone is too wide, the
     * head is empty.
     */
    private Pair2<String, String> splitTextToWidth(Paint textPaint, int widthMax, String ln) {
        float len = textPaint.measureText(ln);
        if (len > widthMax) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < ln.length() && textPaint.measureText(sb.toString()) < widthMax) {
                sb.append(ln.charAt(i));
                i++;
            }

            return new Pair2<>(ln.substring(0, i - 1), ln.substring(i - 1));
        } else {
            return new Pair2<>(ln, "");
        }
    }

}

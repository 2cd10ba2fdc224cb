/*
 * Maps a Frameset element whose Width and Height attributes hold comma-separated sizes, parsed
 * into int arrays for columns and rows, alongside its child Frame list.
 */
package com.garnebex.djcore.mode.DataElem;

import android.text.TextUtils;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Frameset", strict = false)
public class EFrameset {
    @Attribute(required = false)
    public String Height;

    @Attribute(required = false)
    public String Width;

    @ElementList(inline = true, name = "Frame", required = false)
    public List<EFrame> mFrames;

    public int[] getColumnSize() {
        return parseSize(Width);
    }

    public int[] getRowSize() {
        return parseSize(Height);
    }

    /**
     * Splits on commas, maps "*" to 0 and passes other entries to Integer.parseInt; for example
     * "100,*,50" gives {100,0,50}. A null or empty string gives an empty array, and a non-numeric
     * or space-padded entry such as " 50" throws NumberFormatException.
     */
    protected int[] parseSize(String str) {
        String[] sizes = TextUtils.split(str == null ? "" : str, ",");
        int count = sizes.length;
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            String s = sizes[i];
            if (s.equals("*")) {
                result[i] = 0;
            } else {
                result[i] = Integer.parseInt(s);
            }
        }
        return result;
    }
}

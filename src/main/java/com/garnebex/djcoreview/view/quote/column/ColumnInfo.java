/*
 * Holds one column group's settings as five parallel lists, one entry per field id added through
 * addColumn, plus a width and a padding. buildFieldArray copies the ids into an int array that row
 * binding reads by index, so it has to be rerun after any later addColumn.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnInfo {
    private static final Logger logger = LoggerFactory.getLogger(ColumnInfo.class);

    public List<Boolean> m_arrVisible;
    public List<Integer> m_arrFID;
    public List<String> m_arrTitleText;
    public List<HorizontalAlignment> m_arrAlign;
    public List<String> m_arrClass;
    public int m_nWidth;
    public int m_leftPading;

    public int[] mFieldArray;

    public ColumnInfo() {
        m_arrVisible = new ArrayList<>();
        m_arrFID = new ArrayList<>();
        m_arrTitleText = new ArrayList<>();
        m_arrAlign = new ArrayList<>();
        m_arrClass = new ArrayList<>();
        m_nWidth = 0;
    }

    /**
     * Appends to all five lists together, so index i in each list describes the same field;
     * readers rely on that shared index.
     */
    public void addColumn(int nFID, String strTitle, HorizontalAlignment hAlign, String strCls, boolean visible) {
        m_arrFID.add(nFID);
        m_arrTitleText.add(strTitle);
        m_arrAlign.add(hAlign);
        m_arrClass.add(strCls);
        m_arrVisible.add(visible);
    }

    /**
     * Unboxes each id, so a null entry in m_arrFID throws here.
     */
    public void buildFieldArray() {
        mFieldArray = new int[m_arrFID.size()];
        for (int i = 0; i < mFieldArray.length; i++) {
            mFieldArray[i] = m_arrFID.get(i);
        }
    }

    @Override
    public String toString() {
        if (m_arrFID == null)
            return super.toString();

        StringBuilder str = new StringBuilder();
        for (Integer fid : m_arrFID) {
            if (fid == null)
                str.append(" ");
            else
                str.append(fid);
            str.append("|");
        }
        // Drops the trailing separator, so ids 5, null, 7 give "5| |7" and an empty list gives an
        // empty string.
        if (str.length() > 0) {
            str.setLength(str.length() - 1);
        }
        return str.toString();
    }
}

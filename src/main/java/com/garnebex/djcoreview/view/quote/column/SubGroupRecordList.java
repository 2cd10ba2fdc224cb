/*
 * Holds SubGroupRecord entries in a public list that starts empty.
 */
package com.garnebex.djcoreview.view.quote.column;

import java.util.ArrayList;

public class SubGroupRecordList {
    public ArrayList<SubGroupRecord> mSubGroupRecords = new ArrayList<SubGroupRecord>();

}

/*
 * Lists branches as Branch records of plain string fields in an ArrayList that starts empty, with
 * an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class SubCompanyResult {
    /**
     * Branch is static nested, so Branch instances need no enclosing SubCompanyResult.
     */
    public static class Branch{
        public String branchID;
        public String branchName;
        public String branchDisp;
        public String mode;
        public String branchDispXQM;
        public String type;
    }
    public List<Branch> mSubCompanyList = new ArrayList<>();
    public NamedItem error;
}

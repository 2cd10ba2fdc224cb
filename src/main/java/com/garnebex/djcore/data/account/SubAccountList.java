/*
 * Pairs a list of LoginAccountInfo entries, which starts null, with a TSID that starts empty.
 */
package com.garnebex.djcore.data.account;

import java.util.List;

public class SubAccountList {
    public List<LoginAccountInfo> mArrSubAccountParam;
    public String mTSID ="";

    public SubAccountList(){
        mArrSubAccountParam = null;
    }

}

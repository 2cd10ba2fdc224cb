/*
 * Summary data: main account, last login sequence number and SubAccountList entries; version
 * defaults to "1.0".
 */
package com.garnebex.djcore.data.account;

import java.util.List;

public class AccountSummary {
    public String version = "1.0";
    public String mainAccount;
    public int lastLoginSequenceNo;

    public List<SubAccountList> tradeTSAccounts;

}

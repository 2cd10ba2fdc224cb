/*
 * Declares the extra view callback the detail presenter in this package uses to hand over the
 * group and branch shown in the status area.
 */
package com.garnebex.djcoreapp.controller.trade.account.detail.sim;

import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailContract;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

public class AccountDetailSimContract {
    interface StatusView extends AccountDetailContract.View2 {

        /**
         * Either argument may be null; the implementation skips that text then.
         */
        void showAccountStatus(SubGroupResult.SubGroup group, SubCompanyResult.Branch campus);
    }
}

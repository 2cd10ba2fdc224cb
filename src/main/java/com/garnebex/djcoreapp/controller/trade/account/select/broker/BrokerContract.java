/*
 * View contract for the broker screen, adding a callback for the tsid the user picked.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.broker;

import com.garnebex.djcoreapp.controller.trade.account.select.SelectContract;

public class BrokerContract {

    interface BrokerSelectionListener extends SelectContract.View2 {

        void onProviderSelected(String tsid);

    }
}

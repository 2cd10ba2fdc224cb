/*
 * Picks the change-password customization for a broker: the broker ID is mapped to a trade system,
 * PSCAP gets the household strategy, and every other trade system gets the default strategy.
 */
package com.garnebex.djappbase.controller.changepassword;

import com.garnebex.djappbase.controller.changepassword.strategy.DefaultChangePasswordStrategy;
import com.garnebex.djappbase.controller.changepassword.strategy.HouseholdChangePasswordStrategy;
import com.garnebex.djcore.data.trade.TradeSystem;

public class ChangePasswordControllerFactory {
    public static ChangePasswordInterceptor createController(String brokerID) {
        TradeSystem tradeSystem = TradeSystem.fromId(brokerID);
        switch (tradeSystem) {
            case PSCAP:
                return new HouseholdChangePasswordStrategy();
            default:
                return new DefaultChangePasswordStrategy();
        }

    }
}

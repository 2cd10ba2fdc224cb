package com.garnebex.djmodestockstrategy.view.main;

/**
 * The strategy groups a list can show: the broker's packages (KGI), the condition strategies
 * (COND) and the user's own packages (MY). KGI and MY carry the user-type codes the package
 * service takes (0 and 1).
 */
public enum StrategyGroupType {
    KGI(0),
    MY(1),
    COND(2);

    private final int mValue;

    StrategyGroupType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

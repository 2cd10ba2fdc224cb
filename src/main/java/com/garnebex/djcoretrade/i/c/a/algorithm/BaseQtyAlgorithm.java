/*
 * Base for quantity stepping algorithms, which compute the next or previous order quantity from a
 * current quantity string and limit strings, optionally capped by an all-nines ceiling.
 */
package com.garnebex.djcoretrade.i.c.a.algorithm;

public abstract class BaseQtyAlgorithm {
    /**
     * -1 means no digit ceiling; subclasses apply the ceiling only when it is positive.
     */
    protected int mDefaultUplimit = -1;

    /**
     * A digit count from 1 to 9 becomes the largest number with that many digits, e.g. 3 gives
     * 1000 - 1 = 999; other counts leave the ceiling unchanged.
     */
    public void setUplimitDigits(int uplimit) {
        if (uplimit > 0 && uplimit < 10) {
            int tmp = 1;
            for (int i = 0; i < uplimit; i++) {
                tmp *= 10;
            }
            mDefaultUplimit = tmp - 1;
        }
    }


    public abstract int getNextQty(final String currentQty, final int unitQty, final String uplimitQty, final String downlimitQty,
                                   final int lotSize);

    public abstract int getPrevQty(final String currentQty, final int unitQty, final String uplimitQty, final String downlimitQty,
                                   final int lotSize);

}

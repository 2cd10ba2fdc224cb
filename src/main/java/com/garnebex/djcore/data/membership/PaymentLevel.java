/*
 * Paid or unpaid state parsed from text codes "0" and "1".
 */
package com.garnebex.djcore.data.membership;

public enum PaymentLevel {
    UNPAID_MEMBER(0),
    PAID_MEMBER(1);

    private int mLevel;

    PaymentLevel(int level) {
        this.mLevel = level;
    }

    public boolean isPaidMember() {
        return this.mLevel >= 1;
    }

    public static PaymentLevel fromCode(String code) {

        if (code == null)
            return UNPAID_MEMBER;

        for (PaymentLevel level : values()) {
            // Exact text match; null, unknown or padded codes such as "01" give UNPAID_MEMBER, so
            // only "1" yields PAID_MEMBER.
            if (String.valueOf(level.mLevel).equals(code)) {
                return level;
            }
        }

        return UNPAID_MEMBER;
    }
}

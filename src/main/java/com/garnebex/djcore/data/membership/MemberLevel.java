/*
 * Member levels parsed from numeric text codes "0" to "2".
 */
package com.garnebex.djcore.data.membership;

public enum MemberLevel {

    NORMAL_MEMBER(0),
    UNPAID_MEMBER(1),
    PAYED_MEMBER(2);

    private int mLevel;

    private MemberLevel(int level) {
        this.mLevel = level;
    }

    /**
     * Indicate if user has paid.
     */
    public boolean isPayedMember() {
        // Only PAYED_MEMBER, level 2, passes.
        return this.mLevel >= 2;
    }

    public static MemberLevel fromCode(String code) {

        if (code == null)
            return NORMAL_MEMBER;

        for(MemberLevel level : values()) {
            // Exact text match, so "02" or " 2" falls to NORMAL_MEMBER like null and unknown
            // codes.
            if (String.valueOf(level.mLevel).equals(code)) {
                return level;
            }
        }

        return NORMAL_MEMBER;
    }
}

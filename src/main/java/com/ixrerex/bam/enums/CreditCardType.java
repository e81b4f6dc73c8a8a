package com.ixrerex.bam.enums;

/**
 * The card schemes that card scanning recognizes, with the grouping of their card numbers.
 */
public enum CreditCardType {
    VISA(4, 4, 4, 4),
    MASTER_CARD(4, 4, 4, 4),
    AMERICAN_EXPRESS(4, 6, 5),
    DINERS_CLUB(4, 6, 4),
    DISCOVER(4, 4, 4, 4),
    CHINA_UNIONPAY(4, 4, 4, 4),
    JCB(4, 4, 4, 4);

    private final int[] groups;

    CreditCardType(int... groups) {
        this.groups = groups;
    }

    /**
     * The lengths of the digit groups that the number is shown in.
     */
    public int[] getGroups() {
        return groups;
    }
}

package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * Stored by ordinal in repay_table.state, so never reorder. NONE means unset.
 */
public enum RepayStatus {
    NONE, PAYING, PAY_SUCCESS, PAY_FAILED, PAY_TIME_OUT, REPAY_REPAYING, REPAY_SUCCESS, REPAY_FAILED
}

package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * A card repayment paid through the wallet, a row of repay_table. Unset values: null strings,
 * NaN amount, Long.MIN_VALUE time, NONE state.
 */
public class WxRepayInfo {
    public String partnerId;
    public float amount = Float.NaN;
    public String bankType;
    public String cardTail;
    public long time = Long.MIN_VALUE;
    public RepayStatus state = RepayStatus.NONE;
    public String wxRepayNo;
    public String sign;
    // Month header shown by the record list; not stored.
    public String monthHeader;
}

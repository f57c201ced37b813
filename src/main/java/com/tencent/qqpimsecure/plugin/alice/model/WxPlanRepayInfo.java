package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * A planned repayment (pay, repay bill or refund record), a row of plan_repay_table. Unset values:
 * null strings, Long.MIN_VALUE times, NaN amount, null isNewUser.
 */
public class WxPlanRepayInfo {
    public String partnerId;
    public String billUuid;
    public String accountUuid;
    public long createTime = Long.MIN_VALUE;
    public String trackNo;
    public String userName;
    public String bank;
    public String cardTail;
    public String mobile;
    public Boolean isNewUser;
    public long payTime = Long.MIN_VALUE;
    public long refundTime = Long.MIN_VALUE;
    // 2 pending, 5 repaid, 1 and 6 failed.
    public int state;
    public float amount = Float.NaN;
    // "yyyyMMdd"
    public String date;
    public String code;
    public String type;
    public float fee;
    public float profit;
    public String desc;
    public boolean isEmpty;
    // Month header shown by the record list; not stored.
    public String monthHeader;
}

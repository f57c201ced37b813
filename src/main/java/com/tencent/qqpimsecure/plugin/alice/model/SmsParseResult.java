package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * One bill, transaction or pay-off parsed from an SMS or a mail, on the device or by the server.
 * Rows of sms_parse_result_table. Unset values: null strings, NONE enums, 0 numbers.
 */
public class SmsParseResult {
    public String billId;
    public String bank;
    public BillType accountType = BillType.NONE;
    // 0 none, 1 bill, 2 transaction, 3 pay-off.
    public int state;
    public boolean isEmpty;
    // true when parsed on the device; null is not written.
    public Boolean isNewUser;
    public String userName;
    public String cardTail;
    public String partnerId;
    public String wxRepayNo;
    public String mobile;
    public String merchantName;
    public String accountUuid;
    public float amount;
    public float fee;
    public float balance;
    public float amount2;
    public Currency payMode = Currency.NONE;
    public long occurTime;
    public long recordTime;
    public long dueTime;
    public long timestamp;
    // Bill month, "yyyy.M".
    public String note;
    // Free-text note.
    public String cardNo;
    public String description;
    public String trackNo;
    public ExpenseCategory category = ExpenseCategory.NONE;
    public TransactionType transactionType = TransactionType.NONE;
    public PaymentChannel status = PaymentChannel.NONE;
}

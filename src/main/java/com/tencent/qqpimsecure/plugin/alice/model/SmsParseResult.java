package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * One bill, transaction or pay-off parsed from an SMS or a mail, on the device or by the server.
 * Rows of sms_parse_result_table. Unset values: null strings, NONE enums, 0 numbers.
 */
public class SmsParseResult {
    public String dataId;
    public String dataSource;
    public BillType accountType = BillType.NONE;
    // 0 none, 1 bill, 2 transaction, 3 pay-off.
    public int state;
    public boolean isEmpty;
    // true when parsed on the device; null is not written.
    public Boolean isLocal;
    public String bankId;
    public String bankName;
    public String cardNumber;
    public String accountName;
    public String mobile;
    public String address;
    public String email;
    public float amount;
    public float minPayment;
    public float consumption;
    public float extraAmount;
    public Currency currency = Currency.NONE;
    public long occurTime;
    public long recordTime;
    public long dueTime;
    public long timestamp;
    // Bill month, "yyyy.M".
    public String billMonth;
    // Free-text note.
    public String note;
    public String outTail;
    public String cardType;
    public ExpenseCategory category = ExpenseCategory.NONE;
    public TransactionType transactionType = TransactionType.NONE;
    public PaymentChannel channel = PaymentChannel.NONE;
}

/*
 * Payment channels for a record; NONE marks unset, parcelled by ordinal.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

public enum PaymentChannel {
    NONE, POS, ALIPAY, TENPAY, JD, EBANK, UNIONPAY, ATM
}

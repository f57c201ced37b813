/*
 * Bill payment states; parcelled by ordinal, so their order matters.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

public enum BillStatus {
    NONE, UNPAID, PAID
}

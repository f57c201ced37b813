package com.tencent.qqpimsecure.plugin.alice.model;

/**
 * Stored and parcelled by ordinal, and rule numbers map to it by ordinal, so never reorder.
 */
public enum TransactionType {
    NONE, PAYMENT, TRANSFEROUT, CONSUMPTION
}

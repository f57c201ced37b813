/*
 * Kinds of bill; parcelled by ordinal, with NONE marking unset.
 */
package com.tencent.qqpimsecure.plugin.alice.model;

public enum BillType {
    NONE, CREDITCARD, WATERSERVICE, ELECTRICITYSERVICE, GASSERVICE,
    MORTGAGE, CUSTOM, DEBITCARD
}

/*
 * How a reminder repeats; parcelled as an index into values().
 */
package com.tencent.qqpimsecure.plugin.alice.model;

public enum RepeatType {
    REPEAT_NONE,
    REPEAT_EVERY_SINGLE_MONTH,
    REPEAT_EVERY_ODD_MONTH,
    REPEAT_EVERY_EVEN_MONTH,
}

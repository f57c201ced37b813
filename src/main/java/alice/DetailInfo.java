/*
 * Holds one transaction's detail as thirteen text fields, including amount and time, and moves it
 * through gu. writeTo hands each non-null field to out.c with a number from 0 to 12, and readFrom
 * fetches each from in.a by the same number. The numbers pair fields across the two methods and
 * must stay aligned when fields are added or moved.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class DetailInfo extends gu {
    public String tail;
    public String currencyType;
    public String amount;
    public String consumeTime;
    public String transactionType;
    public String channel;
    public String consumeType;
    public String note;
    public String label;
    public String hint;
    public String extra;
    public String action;
    public String param;

    /**
     * Fields default to empty strings, so a fresh instance writes all thirteen, and only fields a
     * caller sets to null are left out.
     */
    public DetailInfo() {
        this.tail = "";
        this.currencyType = "";
        this.amount = "";
        this.consumeTime = "";
        this.transactionType = "";
        this.channel = "";
        this.consumeType = "";
        this.note = "";
        this.label = "";
        this.hint = "";
        this.extra = "";
        this.action = "";
        this.param = "";
    }

    public gu newInit() {
        return new DetailInfo();
    }

    /**
     * Numbers here match readFrom field for field, from tail at 0 to param at 12.
     */
    public void writeTo(gt out) {
        if (this.tail != null) {
            out.c(this.tail, 0);
        }
        if (this.currencyType != null) {
            out.c(this.currencyType, 1);
        }
        if (this.amount != null) {
            out.c(this.amount, 2);
        }
        if (this.consumeTime != null) {
            out.c(this.consumeTime, 3);
        }
        if (this.transactionType != null) {
            out.c(this.transactionType, 4);
        }
        if (this.channel != null) {
            out.c(this.channel, 5);
        }
        if (this.consumeType != null) {
            out.c(this.consumeType, 6);
        }
        if (this.note != null) {
            out.c(this.note, 7);
        }
        if (this.label != null) {
            out.c(this.label, 8);
        }
        if (this.hint != null) {
            out.c(this.hint, 9);
        }
        if (this.extra != null) {
            out.c(this.extra, 10);
        }
        if (this.action != null) {
            out.c(this.action, 11);
        }
        if (this.param != null) {
            out.c(this.param, 12);
        }
    }

    /**
     * Every call passes false, so a missing tag does not fail the read.
     */
    public void readFrom(gs in) {
        this.tail = in.a(0, false);
        this.currencyType = in.a(1, false);
        this.amount = in.a(2, false);
        this.consumeTime = in.a(3, false);
        this.transactionType = in.a(4, false);
        this.channel = in.a(5, false);
        this.consumeType = in.a(6, false);
        this.note = in.a(7, false);
        this.label = in.a(8, false);
        this.hint = in.a(9, false);
        this.extra = in.a(10, false);
        this.action = in.a(11, false);
        this.param = in.a(12, false);
    }

}

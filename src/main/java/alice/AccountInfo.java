/*
 * Holds one account record as ten text fields and moves it through gu. writeTo hands each field to
 * out.c with a fixed number, and readFrom fetches each field from in.a by the same number. The
 * numbers pair fields across the two methods, so a field renumbered in one must be renumbered in
 * the other.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Ten optional strings, tags 0 to 9. Null fields are skipped on write, and missing tags are
 * tolerated on read. Every value, including amounts and times, is kept as text.
 */
public final class AccountInfo extends gu {
    public String tail;
    public String outTail;
    public String time;
    public String remainAmount;
    public String bank;
    public String extraAmount;
    public String currencyType;
    public String cardType;
    public String tag;
    public String payMonth;

    /**
     * Every field starts as an empty string rather than null, so a freshly built instance passes
     * each null check in writeTo and emits all ten fields.
     */
    public AccountInfo() {
        this.tail = "";
        this.outTail = "";
        this.time = "";
        this.remainAmount = "";
        this.bank = "";
        this.extraAmount = "";
        this.currencyType = "";
        this.cardType = "";
        this.tag = "";
        this.payMonth = "";
    }

    public gu newInit() {
        return new AccountInfo();
    }

    /**
     * Order and numbers mirror readFrom exactly. Setting a field to null is the only way to leave
     * it out.
     */
    public void writeTo(gt out) {
        if (this.tail != null) {
            out.c(this.tail, 0);
        }
        if (this.outTail != null) {
            out.c(this.outTail, 1);
        }
        if (this.time != null) {
            out.c(this.time, 2);
        }
        if (this.remainAmount != null) {
            out.c(this.remainAmount, 3);
        }
        if (this.bank != null) {
            out.c(this.bank, 4);
        }
        if (this.extraAmount != null) {
            out.c(this.extraAmount, 5);
        }
        if (this.currencyType != null) {
            out.c(this.currencyType, 6);
        }
        if (this.cardType != null) {
            out.c(this.cardType, 7);
        }
        if (this.tag != null) {
            out.c(this.tag, 8);
        }
        if (this.payMonth != null) {
            out.c(this.payMonth, 9);
        }
    }

    public void readFrom(gs in) {
        this.tail = in.a(0, false);
        this.outTail = in.a(1, false);
        this.time = in.a(2, false);
        this.remainAmount = in.a(3, false);
        this.bank = in.a(4, false);
        this.extraAmount = in.a(5, false);
        this.currencyType = in.a(6, false);
        this.cardType = in.a(7, false);
        this.tag = in.a(8, false);
        this.payMonth = in.a(9, false);
    }

}

/*
 * Holds six text fields, bank, tail, username, amount, lowestAmount and paymentDate, at tags 0 to
 * 5. writeTo skips null fields, and readFrom passes false for each, so no tag is required.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ShareInfo extends gu {
    public String bank;
    public String tail;
    public String username;
    public String amount;
    public String lowestAmount;
    public String paymentDate;

    /**
     * Empty-string defaults mean a fresh instance writes all six fields.
     */
    public ShareInfo() {
        this.bank = "";
        this.tail = "";
        this.username = "";
        this.amount = "";
        this.lowestAmount = "";
        this.paymentDate = "";
    }

    public gu newInit() {
        return new ShareInfo();
    }

    /**
     * The numbers must match readFrom's, field for field, when fields are added or reordered.
     */
    public void writeTo(gt out) {
        if (this.bank != null) {
            out.c(this.bank, 0);
        }
        if (this.tail != null) {
            out.c(this.tail, 1);
        }
        if (this.username != null) {
            out.c(this.username, 2);
        }
        if (this.amount != null) {
            out.c(this.amount, 3);
        }
        if (this.lowestAmount != null) {
            out.c(this.lowestAmount, 4);
        }
        if (this.paymentDate != null) {
            out.c(this.paymentDate, 5);
        }
    }

    public void readFrom(gs in) {
        this.bank = in.a(0, false);
        this.tail = in.a(1, false);
        this.username = in.a(2, false);
        this.amount = in.a(3, false);
        this.lowestAmount = in.a(4, false);
        this.paymentDate = in.a(5, false);
    }

}

/*
 * Holds one item record mixing ints, doubles and strings, and moves it through gu. writeTo hands
 * fields to out.a or out.c with numbers 0 to 12, and readFrom reads them back by the same numbers.
 * Tags 0 to 3 are written unconditionally, while later ones are written only when set.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Tags 0 to 3 must be present when read; tags 4 to 12 are optional. opType and settled are never
 * written or read, so readFrom leaves them unchanged.
 */
public final class ItemInfo extends gu {
    public int billType;
    public String uuid;
    public String accountUuid;
    public int category;

    public double amount;

    public String dueTime;
    public String billMonth;

    public double consumption;
    public double minPayment;

    public int status;
    public String note;
    public String createTime;

    public int src;

    public int opType;
    public boolean settled;

    /**
     * Strings start empty rather than null, so uuid and accountUuid, which writeTo passes to out.c
     * without a null check, are never null on a fresh instance.
     */
    public ItemInfo() {
        this.billType = 0;
        this.uuid = "";
        this.accountUuid = "";
        this.category = 0;
        this.amount = 0.0D;
        this.dueTime = "";
        this.billMonth = "";
        this.consumption = 0.0D;
        this.minPayment = 0.0D;
        this.status = 0;
        this.note = "";
        this.createTime = "";
        this.src = 0;
        this.opType = 0;
        this.settled = false;
    }

    public gu newInit() {
        return new ItemInfo();
    }

    public void writeTo(gt out) {
        out.a(this.billType, 0);
        out.c(this.uuid, 1);
        out.c(this.accountUuid, 2);
        out.a(this.category, 3);
        // Numeric optional fields are written only when non-zero. A zero amount, consumption,
        // minPayment, status or src writes nothing, so zero and absent look the same to a reader.
        if (this.amount != 0.0D) {
            out.a(this.amount, 4);
        }
        if (this.dueTime != null) {
            out.c(this.dueTime, 5);
        }
        if (this.billMonth != null) {
            out.c(this.billMonth, 6);
        }
        if (this.consumption != 0.0D) {
            out.a(this.consumption, 7);
        }
        if (this.minPayment != 0.0D) {
            out.a(this.minPayment, 8);
        }
        if (this.status != 0) {
            out.a(this.status, 9);
        }
        if (this.note != null) {
            out.c(this.note, 10);
        }
        if (this.createTime != null) {
            out.c(this.createTime, 11);
        }
        if (this.src != 0) {
            out.a(this.src, 12);
        }
    }

    public void readFrom(gs in) {
        // Numeric reads pass the field's current value into in.a alongside its tag, while string
        // reads pass only the tag.
        this.billType = in.a(this.billType, 0, true);
        this.uuid = in.a(1, true);
        this.accountUuid = in.a(2, true);
        this.category = in.a(this.category, 3, true);
        this.amount = in.a(this.amount, 4, false);
        this.dueTime = in.a(5, false);
        this.billMonth = in.a(6, false);
        this.consumption = in.a(this.consumption, 7, false);
        this.minPayment = in.a(this.minPayment, 8, false);
        this.status = in.a(this.status, 9, false);
        this.note = in.a(10, false);
        this.createTime = in.a(11, false);
        this.src = in.a(this.src, 12, false);
    }

}

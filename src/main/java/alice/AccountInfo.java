package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Ten optional strings, tags 0 to 9. Null fields are skipped on write, and missing tags are
 * tolerated on read. Every value, including balance and date, is kept as text.
 */
public final class AccountInfo extends gu {
    public String title;
    public String account;
    public String owner;
    public String detail;
    public String bank;
    public String balance;
    public String date;
    public String comment;
    public String tag;
    public String link;

    public AccountInfo() {
        this.title = "";
        this.account = "";
        this.owner = "";
        this.detail = "";
        this.bank = "";
        this.balance = "";
        this.date = "";
        this.comment = "";
        this.tag = "";
        this.link = "";
    }

    public gu newInit() {
        return new AccountInfo();
    }

    /**
     * Tags must stay in step with readFrom; changing one breaks existing encoded data.
     */
    public void writeTo(gt out) {
        if (this.title != null) {
            out.c(this.title, 0);
        }
        if (this.account != null) {
            out.c(this.account, 1);
        }
        if (this.owner != null) {
            out.c(this.owner, 2);
        }
        if (this.detail != null) {
            out.c(this.detail, 3);
        }
        if (this.bank != null) {
            out.c(this.bank, 4);
        }
        if (this.balance != null) {
            out.c(this.balance, 5);
        }
        if (this.date != null) {
            out.c(this.date, 6);
        }
        if (this.comment != null) {
            out.c(this.comment, 7);
        }
        if (this.tag != null) {
            out.c(this.tag, 8);
        }
        if (this.link != null) {
            out.c(this.link, 9);
        }
    }

    public void readFrom(gs in) {
        this.title = in.a(0, false);
        this.account = in.a(1, false);
        this.owner = in.a(2, false);
        this.detail = in.a(3, false);
        this.bank = in.a(4, false);
        this.balance = in.a(5, false);
        this.date = in.a(6, false);
        this.comment = in.a(7, false);
        this.tag = in.a(8, false);
        this.link = in.a(9, false);
    }

}

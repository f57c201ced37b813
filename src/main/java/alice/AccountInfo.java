package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * Ten optional strings, tags 0 to 9. Null fields are skipped on write, and missing tags are
 * tolerated on read. Every value, including balance and date, is kept as text.
 */
public final class AccountInfo extends JceStruct {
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

    public JceStruct newInit() {
        return new AccountInfo();
    }

    /**
     * Tags must stay in step with readFrom; changing one breaks existing encoded data.
     */
    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.writeString(this.title, 0);
        }
        if (this.account != null) {
            out.writeString(this.account, 1);
        }
        if (this.owner != null) {
            out.writeString(this.owner, 2);
        }
        if (this.detail != null) {
            out.writeString(this.detail, 3);
        }
        if (this.bank != null) {
            out.writeString(this.bank, 4);
        }
        if (this.balance != null) {
            out.writeString(this.balance, 5);
        }
        if (this.date != null) {
            out.writeString(this.date, 6);
        }
        if (this.comment != null) {
            out.writeString(this.comment, 7);
        }
        if (this.tag != null) {
            out.writeString(this.tag, 8);
        }
        if (this.link != null) {
            out.writeString(this.link, 9);
        }
    }

    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.account = in.readString(1, false);
        this.owner = in.readString(2, false);
        this.detail = in.readString(3, false);
        this.bank = in.readString(4, false);
        this.balance = in.readString(5, false);
        this.date = in.readString(6, false);
        this.comment = in.readString(7, false);
        this.tag = in.readString(8, false);
        this.link = in.readString(9, false);
    }

}

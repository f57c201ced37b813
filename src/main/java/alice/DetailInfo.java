package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * All thirteen strings, tags 0 to 12, are optional. Null fields are skipped on write, and missing
 * tags are tolerated on read.
 */
public final class DetailInfo extends JceStruct {
    public String title;
    public String subtitle;
    public String description;
    public String detail;
    public String note;
    public String remark;
    public String source;
    public String tag;
    public String label;
    public String hint;
    public String extra;
    public String action;
    public String param;

    public DetailInfo() {
        this.title = "";
        this.subtitle = "";
        this.description = "";
        this.detail = "";
        this.note = "";
        this.remark = "";
        this.source = "";
        this.tag = "";
        this.label = "";
        this.hint = "";
        this.extra = "";
        this.action = "";
        this.param = "";
    }

    public JceStruct newInit() {
        return new DetailInfo();
    }

    public void writeTo(JceOutputStream out) {
        // Tag numbers follow field order and must match readFrom. Renumbering breaks reading of
        // data that is already encoded.
        if (this.title != null) {
            out.writeString(this.title, 0);
        }
        if (this.subtitle != null) {
            out.writeString(this.subtitle, 1);
        }
        if (this.description != null) {
            out.writeString(this.description, 2);
        }
        if (this.detail != null) {
            out.writeString(this.detail, 3);
        }
        if (this.note != null) {
            out.writeString(this.note, 4);
        }
        if (this.remark != null) {
            out.writeString(this.remark, 5);
        }
        if (this.source != null) {
            out.writeString(this.source, 6);
        }
        if (this.tag != null) {
            out.writeString(this.tag, 7);
        }
        if (this.label != null) {
            out.writeString(this.label, 8);
        }
        if (this.hint != null) {
            out.writeString(this.hint, 9);
        }
        if (this.extra != null) {
            out.writeString(this.extra, 10);
        }
        if (this.action != null) {
            out.writeString(this.action, 11);
        }
        if (this.param != null) {
            out.writeString(this.param, 12);
        }
    }

    /**
     * Nothing is required, so even an empty input is accepted.
     */
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.subtitle = in.readString(1, false);
        this.description = in.readString(2, false);
        this.detail = in.readString(3, false);
        this.note = in.readString(4, false);
        this.remark = in.readString(5, false);
        this.source = in.readString(6, false);
        this.tag = in.readString(7, false);
        this.label = in.readString(8, false);
        this.hint = in.readString(9, false);
        this.extra = in.readString(10, false);
        this.action = in.readString(11, false);
        this.param = in.readString(12, false);
    }

}

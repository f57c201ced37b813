package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * All thirteen strings, tags 0 to 12, are optional. Null fields are skipped on write, and missing
 * tags are tolerated on read.
 */
public final class DetailInfo extends gu {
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

    public gu newInit() {
        return new DetailInfo();
    }

    public void writeTo(gt out) {
        // Tag numbers follow field order and must match readFrom. Renumbering breaks reading of
        // data that is already encoded.
        if (this.title != null) {
            out.c(this.title, 0);
        }
        if (this.subtitle != null) {
            out.c(this.subtitle, 1);
        }
        if (this.description != null) {
            out.c(this.description, 2);
        }
        if (this.detail != null) {
            out.c(this.detail, 3);
        }
        if (this.note != null) {
            out.c(this.note, 4);
        }
        if (this.remark != null) {
            out.c(this.remark, 5);
        }
        if (this.source != null) {
            out.c(this.source, 6);
        }
        if (this.tag != null) {
            out.c(this.tag, 7);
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
     * Nothing is required, so even an empty input is accepted.
     */
    public void readFrom(gs in) {
        this.title = in.a(0, false);
        this.subtitle = in.a(1, false);
        this.description = in.a(2, false);
        this.detail = in.a(3, false);
        this.note = in.a(4, false);
        this.remark = in.a(5, false);
        this.source = in.a(6, false);
        this.tag = in.a(7, false);
        this.label = in.a(8, false);
        this.hint = in.a(9, false);
        this.extra = in.a(10, false);
        this.action = in.a(11, false);
        this.param = in.a(12, false);
    }

}

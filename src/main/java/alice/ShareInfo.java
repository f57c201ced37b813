package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Six optional strings, tags 0 to 5. Null fields are skipped on write, and missing tags are
 * tolerated on read.
 */
public final class ShareInfo extends gu {
    public String link;
    public String message;
    public String title;
    public String detail;
    public String imageUrl;
    public String target;

    public ShareInfo() {
        this.link = "";
        this.message = "";
        this.title = "";
        this.detail = "";
        this.imageUrl = "";
        this.target = "";
    }

    public gu newInit() {
        return new ShareInfo();
    }

    /**
     * Tags must stay in step with readFrom.
     */
    public void writeTo(gt out) {
        if (this.link != null) {
            out.c(this.link, 0);
        }
        if (this.message != null) {
            out.c(this.message, 1);
        }
        if (this.title != null) {
            out.c(this.title, 2);
        }
        if (this.detail != null) {
            out.c(this.detail, 3);
        }
        if (this.imageUrl != null) {
            out.c(this.imageUrl, 4);
        }
        if (this.target != null) {
            out.c(this.target, 5);
        }
    }

    public void readFrom(gs in) {
        this.link = in.a(0, false);
        this.message = in.a(1, false);
        this.title = in.a(2, false);
        this.detail = in.a(3, false);
        this.imageUrl = in.a(4, false);
        this.target = in.a(5, false);
    }

}

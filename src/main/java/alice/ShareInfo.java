package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * Six optional strings, tags 0 to 5. Null fields are skipped on write, and missing tags are
 * tolerated on read.
 */
public final class ShareInfo extends JceStruct {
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

    public JceStruct newInit() {
        return new ShareInfo();
    }

    /**
     * Tags must stay in step with readFrom.
     */
    public void writeTo(JceOutputStream out) {
        if (this.link != null) {
            out.writeString(this.link, 0);
        }
        if (this.message != null) {
            out.writeString(this.message, 1);
        }
        if (this.title != null) {
            out.writeString(this.title, 2);
        }
        if (this.detail != null) {
            out.writeString(this.detail, 3);
        }
        if (this.imageUrl != null) {
            out.writeString(this.imageUrl, 4);
        }
        if (this.target != null) {
            out.writeString(this.target, 5);
        }
    }

    public void readFrom(JceInputStream in) {
        this.link = in.readString(0, false);
        this.message = in.readString(1, false);
        this.title = in.readString(2, false);
        this.detail = in.readString(3, false);
        this.imageUrl = in.readString(4, false);
        this.target = in.readString(5, false);
    }

}

package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * Tags 0 to 3 must be present when read; tags 4 to 12 are optional. flags and enabled are never
 * written or read, so readFrom leaves them unchanged.
 */
public final class ItemInfo extends JceStruct {
    public int type;
    public String title;
    public String content;
    public int category;

    public double score;

    public String url;
    public String iconUrl;

    public double latitude;
    public double longitude;

    public int status;
    public String tag;
    public String summary;

    public int src;

    public int flags;
    public boolean enabled;

    public ItemInfo() {
        this.type = 0;
        this.title = "";
        this.content = "";
        this.category = 0;
        this.score = 0.0D;
        this.url = "";
        this.iconUrl = "";
        this.latitude = 0.0D;
        this.longitude = 0.0D;
        this.status = 0;
        this.tag = "";
        this.summary = "";
        this.src = 0;
        this.flags = 0;
        this.enabled = false;
    }

    public JceStruct newInit() {
        return new ItemInfo();
    }

    public void writeTo(JceOutputStream out) {
        // Tag numbers must match readFrom. Changing one breaks reading of data that is already
        // encoded.
        out.write(this.type, 0);
        out.writeString(this.title, 1);
        out.writeString(this.content, 2);
        out.write(this.category, 3);
        // Optional numbers equal to zero and optional strings that are null are left out of the
        // output.
        if (this.score != 0.0D) {
            out.write(this.score, 4);
        }
        if (this.url != null) {
            out.writeString(this.url, 5);
        }
        if (this.iconUrl != null) {
            out.writeString(this.iconUrl, 6);
        }
        if (this.latitude != 0.0D) {
            out.write(this.latitude, 7);
        }
        if (this.longitude != 0.0D) {
            out.write(this.longitude, 8);
        }
        if (this.status != 0) {
            out.write(this.status, 9);
        }
        if (this.tag != null) {
            out.writeString(this.tag, 10);
        }
        if (this.summary != null) {
            out.writeString(this.summary, 11);
        }
        if (this.src != 0) {
            out.write(this.src, 12);
        }
    }

    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        this.title = in.readString(1, true);
        this.content = in.readString(2, true);
        this.category = in.read(this.category, 3, true);
        // The current field value is passed in as the fallback for an absent tag.
        this.score = in.read(this.score, 4, false);
        this.url = in.readString(5, false);
        this.iconUrl = in.readString(6, false);
        this.latitude = in.read(this.latitude, 7, false);
        this.longitude = in.read(this.longitude, 8, false);
        this.status = in.read(this.status, 9, false);
        this.tag = in.readString(10, false);
        this.summary = in.readString(11, false);
        this.src = in.read(this.src, 12, false);
    }

}

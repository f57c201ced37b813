package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Tags 0 to 3 must be present when read; tags 4 to 12 are optional. flags and enabled are never
 * written or read, so readFrom leaves them unchanged.
 */
public final class ItemInfo extends gu {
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

    public gu newInit() {
        return new ItemInfo();
    }

    public void writeTo(gt out) {
        // Tag numbers must match readFrom. Changing one breaks reading of data that is already
        // encoded.
        out.a(this.type, 0);
        out.c(this.title, 1);
        out.c(this.content, 2);
        out.a(this.category, 3);
        // Optional numbers equal to zero and optional strings that are null are left out of the
        // output.
        if (this.score != 0.0D) {
            out.a(this.score, 4);
        }
        if (this.url != null) {
            out.c(this.url, 5);
        }
        if (this.iconUrl != null) {
            out.c(this.iconUrl, 6);
        }
        if (this.latitude != 0.0D) {
            out.a(this.latitude, 7);
        }
        if (this.longitude != 0.0D) {
            out.a(this.longitude, 8);
        }
        if (this.status != 0) {
            out.a(this.status, 9);
        }
        if (this.tag != null) {
            out.c(this.tag, 10);
        }
        if (this.summary != null) {
            out.c(this.summary, 11);
        }
        if (this.src != 0) {
            out.a(this.src, 12);
        }
    }

    public void readFrom(gs in) {
        this.type = in.a(this.type, 0, true);
        this.title = in.a(1, true);
        this.content = in.a(2, true);
        this.category = in.a(this.category, 3, true);
        // The current field value is passed in as the fallback for an absent tag.
        this.score = in.a(this.score, 4, false);
        this.url = in.a(5, false);
        this.iconUrl = in.a(6, false);
        this.latitude = in.a(this.latitude, 7, false);
        this.longitude = in.a(this.longitude, 8, false);
        this.status = in.a(this.status, 9, false);
        this.tag = in.a(10, false);
        this.summary = in.a(11, false);
        this.src = in.a(this.src, 12, false);
    }

}

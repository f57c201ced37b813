package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Item extends gu {

    /**
     * 类型。
     */
    public int type = 0;

    /**
     * 标题。
     */
    public String title = "";

    /**
     * 子标题。
     */
    public String subtitle = "";

    /**
     * 图像。
     */
    public String image = "";

    /**
     * 【非必需】链接。
     */
    public String link = "";

    /**
     * 【非必需】区域。
     */
    public String locale = "";

    /**
     * 颜色。
     */
    public String color = "";

    /**
     * 【非必需】图标。
     */
    public String icon = "";

    /**
     * 【非必需】页脚。
     */
    public String footer = "";

    /**
     * 【非必需】修改时间。
     */
    public long timestamp = 0;

    @Override
    public gu newInit() {
        return new Item();
    }

    /**
     * Only type is always written; each string is skipped when null, and timestamp when 0.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.type, 0);
        if (this.title != null) {
            _os.c(this.title, 1);
        }
        if (this.subtitle != null) {
            _os.c(this.subtitle, 2);
        }
        if (this.image != null) {
            _os.c(this.image, 3);
        }
        if (this.link != null) {
            _os.c(this.link, 4);
        }
        if (this.locale != null) {
            _os.c(this.locale, 5);
        }
        if (this.color != null) {
            _os.c(this.color, 6);
        }
        if (this.icon != null) {
            _os.c(this.icon, 7);
        }
        if (this.footer != null) {
            _os.c(this.footer, 8);
        }
        // timestamp is a long; for 0 nothing goes out under number 9, and readFrom passes the
        // current value, 0 on a fresh instance.
        if (this.timestamp != 0) {
            _os.a(this.timestamp, 9);
        }
    }

    /**
     * type is the only read with true; numbers 1 to 9 may be absent.
     */
    @Override
    public void readFrom(gs _is) {
        this.type = _is.a(this.type, 0, true);
        this.title = _is.a(1, false);
        this.subtitle = _is.a(2, false);
        this.image = _is.a(3, false);
        this.link = _is.a(4, false);
        this.locale = _is.a(5, false);
        this.color = _is.a(6, false);
        this.icon = _is.a(7, false);
        this.footer = _is.a(8, false);
        this.timestamp = _is.a(this.timestamp, 9, false);
    }

}

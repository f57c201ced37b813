package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 配置上下文。
 */
public final class Config extends gu {

    /**
     * 昵称。
     */
    public String nickname = "";

    /**
     * 模式。
     */
    public int mode = 0;

    /**
     * 简介。
     */
    public String summary = "";

    /**
     * 宽度。
     */
    public int width = 0;

    /**
     * 高度。
     */
    public int height = 0;

    /**
     * 深度。
     */
    public int depth = 0;

    /**
     * 创建时间。
     */
    public long created = 0;

    /**
     * 比例。
     */
    public float ratio = 0.0f;

    /**
     * 条目数量。
     */
    public int count = 0;

    /**
     * 域名。
     */
    public String host = "";

    /**
     * 路径。
     */
    public String path = "";

    /**
     * 凭据。
     */
    public String token = "";

    /**
     * 客户端标识。
     */
    public String agent = "";

    /**
     * 客户端区域。
     */
    public String locale = "";

    @Override
    public gu newInit() {
        return new Config();
    }

    /**
     * nickname, mode and summary are always written and read with true; the rest are skipped when
     * zero or null.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.nickname, 0);
        _os.a(this.mode, 1);
        _os.c(this.summary, 2);
        if (this.width != 0) {
            _os.a(this.width, 3);
        }
        if (this.height != 0) {
            _os.a(this.height, 4);
        }
        if (this.depth != 0) {
            _os.a(this.depth, 5);
        }
        // created is a long; 0 is skipped, and readFrom passes the current value, 0 on a fresh
        // instance.
        if (this.created != 0) {
            _os.a(this.created, 6);
        }
        // The test uses float comparison, so -0.0f is skipped like 0.0f, while NaN is not equal to
        // 0 and is written.
        if (this.ratio != 0.0f) {
            _os.a(this.ratio, 7);
        }
        if (this.count != 0) {
            _os.a(this.count, 8);
        }
        if (this.host != null) {
            _os.c(this.host, 9);
        }
        if (this.path != null) {
            _os.c(this.path, 10);
        }
        if (this.token != null) {
            _os.c(this.token, 11);
        }
        if (this.agent != null) {
            _os.c(this.agent, 12);
        }
        if (this.locale != null) {
            _os.c(this.locale, 13);
        }
    }

    /**
     * Numbers 0 to 13 must stay matched with writeTo; only the first three are read with true.
     */
    @Override
    public void readFrom(gs _is) {
        this.nickname = _is.a(0, true);
        this.mode = _is.a(this.mode, 1, true);
        this.summary = _is.a(2, true);
        this.width = _is.a(this.width, 3, false);
        this.height = _is.a(this.height, 4, false);
        this.depth = _is.a(this.depth, 5, false);
        this.created = _is.a(this.created, 6, false);
        this.ratio = _is.a(this.ratio, 7, false);
        this.count = _is.a(this.count, 8, false);
        this.host = _is.a(9, false);
        this.path = _is.a(10, false);
        this.token = _is.a(11, false);
        this.agent = _is.a(12, false);
        this.locale = _is.a(13, false);
    }

}

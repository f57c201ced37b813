package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标记记录。
 */
public final class Record extends gu {

    /**
     * 会话标识。
     */
    public String sessionId = "";

    /**
     * 开始时间。
     */
    public int start = 0;

    /**
     * 结束时间。
     */
    public int end = 0;

    /**
     * 【非必需】主题。
     */
    public String title = "";

    /**
     * 宽度。
     */
    public int width = 0;

    /**
     * 【非必需】地址。
     */
    public String url = "";

    /**
     * 大小。
     */
    public int size = 0;

    /**
     * 【非必需】修改时间。
     */
    public long timestamp = 0;

    /**
     * 计数。
     */
    public int count = 0;

    /**
     * 排序。
     */
    public int rank = 0;

    /**
     * 【非必需】注释。
     */
    public String note = "";

    /**
     * 标签。
     */
    public String label = "";

    @Override
    public gu newInit() {
        return new Record();
    }

    /**
     * sessionId, start, end and size are always written; the rest are skipped when zero or null.
     * Numbers 0 to 11 must match readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.sessionId, 0);
        _os.a(this.start, 1);
        _os.a(this.end, 2);
        if (this.title != null) {
            _os.c(this.title, 3);
        }
        if (this.width != 0) {
            _os.a(this.width, 4);
        }
        if (this.url != null) {
            _os.c(this.url, 5);
        }
        // size is always written, yet readFrom passes false for number 6.
        _os.a(this.size, 6);
        // timestamp is a long; a zero value is skipped rather than written.
        if (this.timestamp != 0) {
            _os.a(this.timestamp, 7);
        }
        if (this.count != 0) {
            _os.a(this.count, 8);
        }
        if (this.rank != 0) {
            _os.a(this.rank, 9);
        }
        if (this.note != null) {
            _os.c(this.note, 10);
        }
        if (this.label != null) {
            _os.c(this.label, 11);
        }
    }

    /**
     * Only numbers 0 to 2 are read with true, matching the first three unconditional writes.
     */
    @Override
    public void readFrom(gs _is) {
        this.sessionId = _is.a(0, true);
        this.start = _is.a(this.start, 1, true);
        this.end = _is.a(this.end, 2, true);
        this.title = _is.a(3, false);
        this.width = _is.a(this.width, 4, false);
        this.url = _is.a(5, false);
        this.size = _is.a(this.size, 6, false);
        this.timestamp = _is.a(this.timestamp, 7, false);
        this.count = _is.a(this.count, 8, false);
        this.rank = _is.a(this.rank, 9, false);
        this.note = _is.a(10, false);
        this.label = _is.a(11, false);
    }

}

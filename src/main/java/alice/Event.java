package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 事件。
 */
public final class Event extends gu {

    /**
     * 事件标识。
     */
    public int id = 0;

    /**
     * 触发时间。
     */
    public long time = 0;

    /**
     * 【非必需】事件描述。
     */
    public String caption = "";

    @Override
    public gu newInit() {
        return new Event();
    }

    /**
     * id is always written; a zero time and a null caption are skipped, matching the false reads
     * for 1 and 2.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
        if (this.time != 0) {
            _os.a(this.time, 1);
        }
        if (this.caption != null) {
            _os.c(this.caption, 2);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
        this.time = _is.a(this.time, 1, false);
        this.caption = _is.a(2, false);
    }

}

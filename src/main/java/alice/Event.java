package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 事件。
 */
public final class Event extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    /**
     * 收益率。
     */
    public long profitRate = 0;

    /**
     * 【非必需】事件描述。
     */
    public String caption = "";

    @Override
    public gu newInit() {
        return new Event();
    }

    /**
     * retCode is always written; a zero profitRate and a null caption are skipped, matching the
     * false reads for 1 and 2.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.retCode, 0);
        if (this.profitRate != 0) {
            _os.a(this.profitRate, 1);
        }
        if (this.caption != null) {
            _os.c(this.caption, 2);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.retCode = _is.a(this.retCode, 0, true);
        this.profitRate = _is.a(this.profitRate, 1, false);
        this.caption = _is.a(2, false);
    }

}

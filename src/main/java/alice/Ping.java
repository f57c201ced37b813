package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 协议定义。
 */
public final class Ping extends gu {

    /**
     * 序列号。
     */
    public int seq = 0;

    @Override
    public gu newInit() {
        return new Ping();
    }

    /**
     * The single field uses number 0 here and in readFrom; keep both in step.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.seq, 0);
    }

    @Override
    public void readFrom(gs _is) {
        this.seq = _is.a(this.seq, 0, true);
    }

}

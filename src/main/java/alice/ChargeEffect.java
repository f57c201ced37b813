package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 收费效果。
 */
public final class ChargeEffect extends gu {

    /**
     * 编码。
     */
    public int code = 0;

    /**
     * 序列号。
     */
    public int seqno = 0;

    @Override
    public gu newInit() {
        return new ChargeEffect();
    }

    /**
     * code is always written; seqno only when nonzero, so a zero seqno adds nothing under
     * number 1.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.code, 0);
        if (this.seqno != 0) {
            _os.a(this.seqno, 1);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.code = _is.a(this.code, 0, true);
        this.seqno = _is.a(this.seqno, 1, false);
    }

}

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
     * 标记位。
     */
    public int flags = 0;

    @Override
    public gu newInit() {
        return new ChargeEffect();
    }

    /**
     * code is always written; flags only when nonzero, so a zero flags value adds nothing under
     * number 1.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.code, 0);
        if (this.flags != 0) {
            _os.a(this.flags, 1);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.code = _is.a(this.code, 0, true);
        this.flags = _is.a(this.flags, 1, false);
    }

}

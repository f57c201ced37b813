package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标记。
 */
public final class Flag extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    @Override
    public gu newInit() {
        return new Flag();
    }

    /**
     * retCode is always written under 0 and read with true.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.retCode, 0);
    }

    @Override
    public void readFrom(gs _is) {
        this.retCode = _is.a(this.retCode, 0, true);
    }

}

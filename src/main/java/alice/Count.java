package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Count extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    @Override
    public gu newInit() {
        return new Count();
    }

    /**
     * retCode is always written and read with true under number 0.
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

package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Value extends gu {

    /**
     * 数值。
     */
    public String value = "";

    @Override
    public gu newInit() {
        return new Value();
    }

    /**
     * value is always written under 0, and readFrom passes true for it.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.value, 0);
    }

    @Override
    public void readFrom(gs _is) {
        this.value = _is.a(0, true);
    }

}

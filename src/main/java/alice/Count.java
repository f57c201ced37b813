package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Count extends gu {

    /**
     * 计数标识。
     */
    public int id = 0;

    @Override
    public gu newInit() {
        return new Count();
    }

    /**
     * id is always written and read with true under number 0.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
    }

}

package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标记。
 */
public final class Flag extends gu {

    /**
     * 标记的编号。
     */
    public int id = 0;

    @Override
    public gu newInit() {
        return new Flag();
    }

    /**
     * id is always written under 0 and read with true.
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

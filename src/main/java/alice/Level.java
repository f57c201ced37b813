package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Level extends gu {

    /**
     * 标识。
     */
    public int id = 0;

    /**
     * 【非必需】序列号。
     */
    public int seqno = 0;

    /**
     * 【非必需】深度。
     */
    public int depth = 0;

    @Override
    public gu newInit() {
        return new Level();
    }

    /**
     * id is always written; seqno and depth only when nonzero, matching the false passed for
     * numbers 1 and 2.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
        if (this.seqno != 0) {
            _os.a(this.seqno, 1);
        }
        if (this.depth != 0) {
            _os.a(this.depth, 2);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
        this.seqno = _is.a(this.seqno, 1, false);
        this.depth = _is.a(this.depth, 2, false);
    }

}

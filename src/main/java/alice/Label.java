package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标签。
 */
public final class Label extends gu {

    /**
     * 标识。
     */
    public int id = 0;

    /**
     * 名称。
     */
    public String name = "";

    @Override
    public gu newInit() {
        return new Label();
    }

    /**
     * Both fields are always written; readFrom passes true for numbers 0 and 1.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
        _os.c(this.name, 1);
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
        this.name = _is.a(1, true);
    }

}

package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 标签。
 */
public final class Label extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    /**
     * JSON 应答。
     */
    public String json = "";

    @Override
    public gu newInit() {
        return new Label();
    }

    /**
     * Both fields are always written; readFrom passes true for numbers 0 and 1.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.retCode, 0);
        _os.c(this.json, 1);
    }

    @Override
    public void readFrom(gs _is) {
        this.retCode = _is.a(this.retCode, 0, true);
        this.json = _is.a(1, true);
    }

}

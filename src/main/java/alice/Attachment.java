package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Attachment extends gu {

    /**
     * 类型。
     */
    public int type = 0;

    /**
     * 数据。
     */
    static byte[] emptyBytes = new byte[] {
            0
    };
    public byte[] data = null;

    /**
     * 记录编号。
     */
    public String partnerId = "";

    @Override
    public gu newInit() {
        return new Attachment();
    }

    /**
     * All three fields are always written and all three are read with true.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.type, 0);
        // data is passed to _os.a even when null; readFrom passes the one-byte emptyBytes array
        // for number 1.
        _os.a(this.data, 1);
        _os.c(this.partnerId, 2);
    }

    @Override
    public void readFrom(gs _is) {
        this.type = _is.a(this.type, 0, true);
        this.data = _is.a(emptyBytes, 1, true);
        this.partnerId = _is.a(2, true);
    }

}

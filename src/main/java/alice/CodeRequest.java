package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * A single int at tag 0, required when read.
 */
public final class CodeRequest extends gu {
    public int code;

    public CodeRequest() {
        this.code = 0;
    }

    public gu newInit() {
        return new CodeRequest();
    }

    public void writeTo(gt out) {
        out.a(this.code, 0);
    }

    public void readFrom(gs in) {
        this.code = in.a(this.code, 0, true);
    }

}

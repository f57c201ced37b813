/*
 * Carries one int, lastSeqno, as tag 0 in both directions. It starts at 0 and must be present when
 * read.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class CodeRequest extends gu {
    public int lastSeqno;

    public CodeRequest() {
        this.lastSeqno = 0;
    }

    public gu newInit() {
        return new CodeRequest();
    }

    public void writeTo(gt out) {
        out.a(this.lastSeqno, 0);
    }

    public void readFrom(gs in) {
        this.lastSeqno = in.a(this.lastSeqno, 0, true);
    }

}

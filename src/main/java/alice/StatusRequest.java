/*
 * Carries one int, seqno, as tag 0. It starts at 0 and must be present when read.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class StatusRequest extends gu {
    public int seqno;

    public StatusRequest() {
        this.seqno = 0;
    }

    public gu newInit() {
        return new StatusRequest();
    }

    public void writeTo(gt out) {
        out.a(this.seqno, 0);
    }

    public void readFrom(gs in) {
        this.seqno = in.a(this.seqno, 0, true);
    }

}

/*
 * Carries one int, sequence, as tag 0. It starts at 0 and must be present when read.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class SequenceRequest extends gu {
    public int sequence;

    public SequenceRequest() {
        this.sequence = 0;
    }

    public gu newInit() {
        return new SequenceRequest();
    }

    public void writeTo(gt out) {
        out.a(this.sequence, 0);
    }

    public void readFrom(gs in) {
        this.sequence = in.a(this.sequence, 0, true);
    }

}

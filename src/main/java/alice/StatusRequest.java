package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * A single int at tag 0, required when read.
 */
public final class StatusRequest extends gu {
    public int status;

    public StatusRequest() {
        this.status = 0;
    }

    public gu newInit() {
        return new StatusRequest();
    }

    public void writeTo(gt out) {
        out.a(this.status, 0);
    }

    public void readFrom(gs in) {
        this.status = in.a(this.status, 0, true);
    }

}

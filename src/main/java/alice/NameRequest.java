/*
 * Carries one string, name, as tag 0. It is required on read and empty on a new instance.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class NameRequest extends gu {
    public String name;

    public NameRequest() {
        this.name = "";
    }

    public gu newInit() {
        return new NameRequest();
    }

    public void writeTo(gt out) {
        out.c(this.name, 0);
    }

    public void readFrom(gs in) {
        this.name = in.a(0, true);
    }

}

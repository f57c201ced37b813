/*
 * Carries one string, text, as tag 0. It is required on read and empty on a new instance.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class TextRequest extends gu {
    public String text;

    public TextRequest() {
        this.text = "";
    }

    public gu newInit() {
        return new TextRequest();
    }

    public void writeTo(gt out) {
        out.c(this.text, 0);
    }

    public void readFrom(gs in) {
        this.text = in.a(0, true);
    }

}

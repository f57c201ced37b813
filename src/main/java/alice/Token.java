package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Token extends gu {

    public String text = "";
    public int state = 0;

    @Override
    public gu newInit() {
        return new Token();
    }

    /**
     * Both fields are always written, matching the true passed for each in readFrom below.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.text, 0);
        _os.a(this.state, 1);
    }

    @Override
    public void readFrom(gs _is) {
        this.text = _is.a(0, true);
        this.state = _is.a(this.state, 1, true);
    }

}

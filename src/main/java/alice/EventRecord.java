package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * emailAddress, state and timestamp sit at tags 0, 1 and 2. All three are always written and
 * must be present when read.
 */
public final class EventRecord extends gu {
    public String emailAddress;
    public int state;
    public long timestamp;

    public EventRecord() {
        this.emailAddress = "";
        this.state = 0;
        this.timestamp = 0L;
    }

    public gu newInit() {
        return new EventRecord();
    }

    public void writeTo(gt out) {
        out.c(this.emailAddress, 0);
        out.a(this.state, 1);
        out.a(this.timestamp, 2);
    }

    public void readFrom(gs in) {
        this.emailAddress = in.a(0, true);
        this.state = in.a(this.state, 1, true);
        this.timestamp = in.a(this.timestamp, 2, true);
    }

}

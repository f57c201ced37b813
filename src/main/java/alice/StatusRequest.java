package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * A single int at tag 0, required when read.
 */
public final class StatusRequest extends JceStruct {
    public int status;

    public StatusRequest() {
        this.status = 0;
    }

    public JceStruct newInit() {
        return new StatusRequest();
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.status, 0);
    }

    public void readFrom(JceInputStream in) {
        this.status = in.read(this.status, 0, true);
    }

}

package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * A single int at tag 0, always written and required when read.
 */
public final class SequenceRequest extends JceStruct {
    public int sequence;

    public SequenceRequest() {
        this.sequence = 0;
    }

    public JceStruct newInit() {
        return new SequenceRequest();
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.sequence, 0);
    }

    public void readFrom(JceInputStream in) {
        this.sequence = in.read(this.sequence, 0, true);
    }

}

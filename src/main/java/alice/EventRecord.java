package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * Text, state and timestamp sit at tags 0, 1 and 2. All three are always written and must be
 * present when read.
 */
public final class EventRecord extends JceStruct {
    public String text;
    public int state;
    public long timestamp;

    public EventRecord() {
        this.text = "";
        this.state = 0;
        this.timestamp = 0L;
    }

    public JceStruct newInit() {
        return new EventRecord();
    }

    public void writeTo(JceOutputStream out) {
        out.writeString(this.text, 0);
        out.write(this.state, 1);
        out.write(this.timestamp, 2);
    }

    public void readFrom(JceInputStream in) {
        this.text = in.readString(0, true);
        this.state = in.read(this.state, 1, true);
        this.timestamp = in.read(this.timestamp, 2, true);
    }

}

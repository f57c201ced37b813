package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * A single string at tag 0, required when read.
 */
public final class NameRequest extends JceStruct {
    public String name;

    public NameRequest() {
        this.name = "";
    }

    public JceStruct newInit() {
        return new NameRequest();
    }

    public void writeTo(JceOutputStream out) {
        out.writeString(this.name, 0);
    }

    public void readFrom(JceInputStream in) {
        this.name = in.readString(0, true);
    }

}

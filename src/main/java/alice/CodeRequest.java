package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * A single int at tag 0, required when read.
 */
public final class CodeRequest extends JceStruct {
    public int code;

    public CodeRequest() {
        this.code = 0;
    }

    public JceStruct newInit() {
        return new CodeRequest();
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.code, 0);
    }

    public void readFrom(JceInputStream in) {
        this.code = in.read(this.code, 0, true);
    }

}

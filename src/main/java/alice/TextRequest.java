package alice;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

/**
 * A single string at tag 0, required when read.
 */
public final class TextRequest extends JceStruct {
    public String text;

    public TextRequest() {
        this.text = "";
    }

    public JceStruct newInit() {
        return new TextRequest();
    }

    public void writeTo(JceOutputStream out) {
        out.writeString(this.text, 0);
    }

    public void readFrom(JceInputStream in) {
        this.text = in.readString(0, true);
    }

}

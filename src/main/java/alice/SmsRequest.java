package alice;

import tcs.WireInputStream;
import tcs.WireOutputStream;
import tcs.WireStruct;

/**
 * Wire struct with tags 0 to 9. writeTo and readFrom must keep the same tags and types. Tags 0 to
 * 2 are read as required, and 3 to 9 as optional.
 */
public final class SmsRequest extends WireStruct
{
    public String guid;
    public int source;
    public int seqno;
    public String number;
    public String content;
    public String sender;
    public String text;
    public String extra;
    public String address;
    public String tag;
    
    public SmsRequest() {
        this.guid = "";
        this.source = 0;
        this.seqno = 0;
        this.number = "";
        this.content = "";
        this.sender = "";
        this.text = "";
        this.extra = "";
        this.address = "";
        this.tag = "";
    }
    
    @Override
    public WireStruct newInit() {
        return new SmsRequest();
    }
    
    @Override
    public void writeTo(final WireOutputStream out) {
        // guid is written without a null check.
        out.writeString(this.guid, 0);
        out.writeInt(this.source, 1);
        out.writeInt(this.seqno, 2);
        // From tag 3 on, null strings are left out rather than written.
        if (this.number != null) {
            out.writeString(this.number, 3);
        }
        if (this.content != null) {
            out.writeString(this.content, 4);
        }
        if (this.sender != null) {
            out.writeString(this.sender, 5);
        }
        if (this.text != null) {
            out.writeString(this.text, 6);
        }
        if (this.extra != null) {
            out.writeString(this.extra, 7);
        }
        if (this.address != null) {
            out.writeString(this.address, 8);
        }
        if (this.tag != null) {
            out.writeString(this.tag, 9);
        }
    }
    
    @Override
    public void readFrom(final WireInputStream in) {
        this.guid = in.readString(0, true);
        this.source = in.readInt(this.source, 1, true);
        this.seqno = in.readInt(this.seqno, 2, true);
        this.number = in.readString(3, false);
        this.content = in.readString(4, false);
        this.sender = in.readString(5, false);
        this.text = in.readString(6, false);
        this.extra = in.readString(7, false);
        this.address = in.readString(8, false);
        this.tag = in.readString(9, false);
    }
}

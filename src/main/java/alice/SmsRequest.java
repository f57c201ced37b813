package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Wire struct with tags 0 to 9. writeTo and readFrom must keep the same tags and types. Tags 0 to
 * 2 are read as required, and 3 to 9 as optional.
 */
public final class SmsRequest extends gu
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
    public gu newInit() {
        return new SmsRequest();
    }
    
    @Override
    public void writeTo(final gt out) {
        // guid is written without a null check.
        out.c(this.guid, 0);
        out.a(this.source, 1);
        out.a(this.seqno, 2);
        // From tag 3 on, null strings are left out rather than written.
        if (this.number != null) {
            out.c(this.number, 3);
        }
        if (this.content != null) {
            out.c(this.content, 4);
        }
        if (this.sender != null) {
            out.c(this.sender, 5);
        }
        if (this.text != null) {
            out.c(this.text, 6);
        }
        if (this.extra != null) {
            out.c(this.extra, 7);
        }
        if (this.address != null) {
            out.c(this.address, 8);
        }
        if (this.tag != null) {
            out.c(this.tag, 9);
        }
    }
    
    @Override
    public void readFrom(final gs in) {
        this.guid = in.a(0, true);
        this.source = in.a(this.source, 1, true);
        this.seqno = in.a(this.seqno, 2, true);
        this.number = in.a(3, false);
        this.content = in.a(4, false);
        this.sender = in.a(5, false);
        this.text = in.a(6, false);
        this.extra = in.a(7, false);
        this.address = in.a(8, false);
        this.tag = in.a(9, false);
    }
}

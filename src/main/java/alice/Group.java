package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Group extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    /**
     * 【非必需】序列号。
     */
    public int seqno = 0;

    /**
     * 【非必需】段落。
     */
    public ArrayList<Attachment> parts = null;

    @Override
    public gu newInit() {
        return new Group();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.retCode, 0);
        if (this.seqno != 0) {
            _os.a(this.seqno, 1);
        }
        // A null parts list is skipped; readFrom passes false for number 2.
        if (this.parts != null) {
            _os.a(this.parts, 2);
        }
    }

    /**
     * Static and shared by every readFrom call; it holds one fresh Attachment with the defaults
     * set above.
     */
    static ArrayList<Attachment> DEFAULT_PARTS = new ArrayList<Attachment>();

    static {
        Attachment temp = new Attachment();
        DEFAULT_PARTS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.retCode = _is.a(this.retCode, 0, true);
        this.seqno = _is.a(this.seqno, 1, false);
        this.parts = (ArrayList<Attachment>) _is.b(DEFAULT_PARTS, 2, false);
    }

}

package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class MessageList extends gu {

    /**
     * 序列号。
     */
    public int seqno = 0;

    /**
     * 消息。
     */
    public ArrayList<BillMessage> messages = null;

    @Override
    public gu newInit() {
        return new MessageList();
    }

    /**
     * Both fields are always written, and both are read with true.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.seqno, 0);
        _os.a(this.messages, 1);
    }

    /**
     * Static and shared by every readFrom call; it holds one fresh BillMessage and is passed for
     * number 1.
     */
    static ArrayList<BillMessage> DEFAULT_MESSAGES = new ArrayList<BillMessage>();

    static {
        BillMessage temp = new BillMessage();
        DEFAULT_MESSAGES.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.seqno = _is.a(this.seqno, 0, true);
        this.messages = (ArrayList<BillMessage>) _is.b(DEFAULT_MESSAGES, 1, true);
    }

}

package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 消息。
 */
public final class BillMessage extends gu {

    /**
     * 会话标识。
     */
    public String chatId = "";

    /**
     * 消息类型。
     */
    public int kind = 0;

    /**
     * 发生时间。
     */
    public int time = 0;

    /**
     * 【非必需】消息优先级。
     */
    public int priority = 0;

    /**
     * 消息内容。
     */
    public String body = "";

    /**
     * 消息类型标志。
     */
    public int type = 0;

    /**
     * 【非必需】载荷。
     */
    static byte[] emptyBytes = new byte[] {
            0
    };
    /**
     * A null payload is not written; readFrom passes the one-byte emptyBytes array for number 6
     * as the default.
     */
    public byte[] payload = null;

    /**
     * 发送端标志。
     */
    public int source = 0;

    /**
     * 发送端标识。
     */
    public String sender = "";

    /**
     * 接收端标识。
     */
    public String receiver = "";

    @Override
    public gu newInit() {
        return new BillMessage();
    }

    /**
     * chatId and kind are always written and read with true; the rest are skipped when zero or
     * null.
     */
    @Override
    public void writeTo(gt _os) {
        _os.c(this.chatId, 0);
        _os.a(this.kind, 1);
        if (this.time != 0) {
            _os.a(this.time, 2);
        }
        if (this.priority != 0) {
            _os.a(this.priority, 3);
        }
        if (this.body != null) {
            _os.c(this.body, 4);
        }
        // type is always written even though readFrom passes false for it.
        _os.a(this.type, 5);
        if (this.payload != null) {
            _os.a(this.payload, 6);
        }
        if (this.source != 0) {
            _os.a(this.source, 7);
        }
        if (this.sender != null) {
            _os.c(this.sender, 8);
        }
        if (this.receiver != null) {
            _os.c(this.receiver, 9);
        }
    }

    @Override
    public void readFrom(gs _is) {
        this.chatId = _is.a(0, true);
        this.kind = _is.a(this.kind, 1, true);
        this.time = _is.a(this.time, 2, false);
        this.priority = _is.a(this.priority, 3, false);
        this.body = _is.a(4, false);
        this.type = _is.a(this.type, 5, false);
        this.payload = _is.a(emptyBytes, 6, false);
        this.source = _is.a(this.source, 7, false);
        this.sender = _is.a(8, false);
        this.receiver = _is.a(9, false);
    }

}

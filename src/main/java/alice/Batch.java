package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 批次。
 */
public final class Batch extends gu {

    /**
     * 标识。
     */
    public int id = 0;

    /**
     * 计数。
     */
    public int count = 0;

    /**
     * 【非必需】消息头。
     */
    public ArrayList<BillMessage> headers = null;

    @Override
    public gu newInit() {
        return new Batch();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
        if (this.count != 0) {
            _os.a(this.count, 1);
        }
        // A null headers list is skipped; readFrom passes false for number 2.
        if (this.headers != null) {
            _os.a(this.headers, 2);
        }
    }

    /**
     * Static and shared by every readFrom call; it holds one fresh BillMessage.
     */
    static ArrayList<BillMessage> DEFAULT_HEADERS = new ArrayList<BillMessage>();

    static {
        BillMessage temp = new BillMessage();
        DEFAULT_HEADERS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
        this.count = _is.a(this.count, 1, false);
        this.headers = (ArrayList<BillMessage>) _is.b(DEFAULT_HEADERS, 2, false);
    }

}

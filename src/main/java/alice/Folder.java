package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * 文件夹。
 */
public final class Folder extends gu {

    /**
     * 返回码。
     */
    public int retCode = 0;

    /**
     * 序列号。
     */
    public int seqno = 0;

    /**
     * 还款记录。
     */
    public ArrayList<Item> repayInfos = null;

    @Override
    public gu newInit() {
        return new Folder();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.retCode, 0);
        if (this.seqno != 0) {
            _os.a(this.seqno, 1);
        }
        // A null repayInfos list is skipped, matching the false passed for number 2 in readFrom.
        if (this.repayInfos != null) {
            _os.a(this.repayInfos, 2);
        }
    }

    /**
     * Static and shared by every readFrom call; its single fresh Item is passed along with number
     * 2.
     */
    static ArrayList<Item> DEFAULT_ITEMS = new ArrayList<Item>();

    static {
        Item temp = new Item();
        DEFAULT_ITEMS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.retCode = _is.a(this.retCode, 0, true);
        this.seqno = _is.a(this.seqno, 1, false);
        this.repayInfos = (ArrayList<Item>) _is.b(DEFAULT_ITEMS, 2, false);
    }

}

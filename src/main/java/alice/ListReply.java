package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ListReply extends gu {

    /**
     * 还款记录。
     */
    public ArrayList<Item> repayInfos = null;

    /**
     * 序列号。
     */
    public int seqno = 0;

    @Override
    public gu newInit() {
        return new ListReply();
    }

    /**
     * repayInfos under 0 and seqno under 1 are always written, matching the true passed for both in
     * readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.repayInfos, 0);
        _os.a(this.seqno, 1);
    }

    static ArrayList<Item> DEFAULT_ITEMS = new ArrayList<Item>();

    static {
        Item temp = new Item();
        DEFAULT_ITEMS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.repayInfos = (ArrayList<Item>) _is.b(DEFAULT_ITEMS, 0, true);
        this.seqno = _is.a(this.seqno, 1, true);
    }

}

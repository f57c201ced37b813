package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ListReply extends gu {

    /**
     * 列表。
     */
    public ArrayList<Item> items = null;

    /**
     * 版本号。
     */
    public int version = 0;

    @Override
    public gu newInit() {
        return new ListReply();
    }

    /**
     * items under 0 and version under 1 are always written, matching the true passed for both in
     * readFrom.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.items, 0);
        _os.a(this.version, 1);
    }

    static ArrayList<Item> DEFAULT_ITEMS = new ArrayList<Item>();

    static {
        Item temp = new Item();
        DEFAULT_ITEMS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.items = (ArrayList<Item>) _is.b(DEFAULT_ITEMS, 0, true);
        this.version = _is.a(this.version, 1, true);
    }

}

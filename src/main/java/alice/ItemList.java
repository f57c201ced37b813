package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ItemList extends gu {

    /**
     * 列表。
     */
    public ArrayList<Item> items = null;

    @Override
    public gu newInit() {
        return new ItemList();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.items, 0);
    }

    /**
     * Static, so every readFrom call passes this same one-element list holding a fresh Item.
     */
    static ArrayList<Item> DEFAULT_ITEMS = new ArrayList<Item>();

    static {
        Item temp = new Item();
        DEFAULT_ITEMS.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.items = (ArrayList<Item>) _is.b(DEFAULT_ITEMS, 0, true);
    }

}

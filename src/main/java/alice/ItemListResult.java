package alice;

import java.util.ArrayList;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

public final class ItemListResult extends JceStruct {
    public ArrayList<ItemInfo> primaryItems;
    public ArrayList<ItemInfo> secondaryItems;

    public ItemListResult() {
        this.primaryItems = null;
        this.secondaryItems = null;
    }

    public JceStruct newInit() {
        return new ItemListResult();
    }

    public void writeTo(JceOutputStream out) {
        // Tag 0 is always written and required when read. Tag 1 is written only when non-null and
        // is optional when read.
        out.write(this.primaryItems, 0);
        if (this.secondaryItems != null) {
            out.write(this.secondaryItems, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        this.primaryItems = (ArrayList<ItemInfo>) in.readList(defaultPrimaryItems, 0, true);
        this.secondaryItems = (ArrayList<ItemInfo>) in.readList(defaultSecondaryItems, 1, false);
    }

    /**
     * Each list holds one ItemInfo so readList knows which element type to build.
     */
    static ArrayList<ItemInfo> defaultPrimaryItems;
    static ArrayList<ItemInfo> defaultSecondaryItems;

    static {
        defaultPrimaryItems = new ArrayList();

        ItemInfo item = new ItemInfo();
        defaultPrimaryItems.add(item);

        defaultSecondaryItems = new ArrayList();

        item = new ItemInfo();
        defaultSecondaryItems.add(item);
    }

}

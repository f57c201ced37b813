/*
 * Carries two lists of ItemInfo. primaryItems sits at tag 0, is always written and is required on
 * read. secondaryItems sits at tag 1, is written only when non-null and is optional on read.
 */
package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ItemListResult extends gu {
    public ArrayList<ItemInfo> primaryItems;
    public ArrayList<ItemInfo> secondaryItems;

    public ItemListResult() {
        this.primaryItems = null;
        this.secondaryItems = null;
    }

    public gu newInit() {
        return new ItemListResult();
    }

    public void writeTo(gt out) {
        out.a(this.primaryItems, 0);
        if (this.secondaryItems != null) {
            out.a(this.secondaryItems, 1);
        }
    }

    public void readFrom(gs in) {
        this.primaryItems = (ArrayList<ItemInfo>) in.b(defaultPrimaryItems, 0, true);
        this.secondaryItems = (ArrayList<ItemInfo>) in.b(defaultSecondaryItems, 1, false);
    }

    /**
     * Each default list holds one freshly built ItemInfo. The two lists and their items are
     * separate objects, created once at class load and passed to in.b on every read.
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

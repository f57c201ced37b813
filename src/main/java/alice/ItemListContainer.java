/*
 * Wraps one list of RecordInfo under tag 0, which is required on read. readFrom passes the static
 * defaultList to in.b.
 */
package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class ItemListContainer extends gu {

    public ArrayList<RecordInfo> items;

    public ItemListContainer() {
        this.items = null;
    }

    public gu newInit() {
        return new ItemListContainer();
    }

    public void writeTo(gt out) {
        out.a(this.items, 0);
    }

    public void readFrom(gs in) {
        this.items = ((ArrayList) in.b(defaultList, 0, true));
    }

    /**
     * Built once at class load with a single new RecordInfo and shared by every readFrom call.
     */
    static ArrayList<RecordInfo> defaultList = new ArrayList();

    static {
        RecordInfo item = new RecordInfo();
        defaultList.add(item);
    }

}

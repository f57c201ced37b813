package alice;

import java.util.ArrayList;

import app.message.JceInputStream;
import app.message.JceOutputStream;
import app.message.JceStruct;

public final class ItemListContainer extends JceStruct {

    public ArrayList<RecordInfo> items;

    public ItemListContainer() {
        this.items = null;
    }

    public JceStruct newInit() {
        return new ItemListContainer();
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.items, 0);
    }

    public void readFrom(JceInputStream in) {
        // The one element in defaultList tells readList which element type to build.
        this.items = ((ArrayList) in.readList(defaultList, 0, true));
    }

    /**
     * Must keep exactly its sample element; see readFrom.
     */
    static ArrayList<RecordInfo> defaultList = new ArrayList();

    static {
        RecordInfo item = new RecordInfo();
        defaultList.add(item);
    }

}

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
     * 标识。
     */
    public int id = 0;

    /**
     * 标记。
     */
    public int flags = 0;

    /**
     * 文件。
     */
    public ArrayList<Item> files = null;

    @Override
    public gu newInit() {
        return new Folder();
    }

    @Override
    public void writeTo(gt _os) {
        _os.a(this.id, 0);
        if (this.flags != 0) {
            _os.a(this.flags, 1);
        }
        // A null files list is skipped, matching the false passed for number 2 in readFrom.
        if (this.files != null) {
            _os.a(this.files, 2);
        }
    }

    /**
     * Static and shared by every readFrom call; its single fresh Item is passed along with number
     * 2.
     */
    static ArrayList<Item> DEFAULT_FILES = new ArrayList<Item>();

    static {
        Item temp = new Item();
        DEFAULT_FILES.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.id = _is.a(this.id, 0, true);
        this.flags = _is.a(this.flags, 1, false);
        this.files = (ArrayList<Item>) _is.b(DEFAULT_FILES, 2, false);
    }

}

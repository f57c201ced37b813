package alice;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class Sync extends gu {

    /**
     * 变更。
     */
    public ArrayList<Attachment> changes = null;

    /**
     * 版本。
     */
    public int version = 0;

    @Override
    public gu newInit() {
        return new Sync();
    }

    /**
     * changes comes first under 0 and version under 1; both are always written and read with true.
     */
    @Override
    public void writeTo(gt _os) {
        _os.a(this.changes, 0);
        _os.a(this.version, 1);
    }

    static ArrayList<Attachment> DEFAULT_CHANGES = new ArrayList<Attachment>();

    static {
        Attachment temp = new Attachment();
        DEFAULT_CHANGES.add(temp);
    }

    @Override
    public void readFrom(gs _is) {
        this.changes = (ArrayList<Attachment>) _is.b(DEFAULT_CHANGES, 0, true);
        this.version = _is.a(this.version, 1, true);
    }

}

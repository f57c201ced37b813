// Stand-in for the host app's SDK: a struct holding one list of strings (tag 0), as config pushes carry it.
package tcs;

import java.util.ArrayList;

public final class StringListStruct extends gu {

    private static final ArrayList<String> SAMPLE = new ArrayList<>();

    static {
        SAMPLE.add("");
    }

    public ArrayList<String> values = new ArrayList<>();

    @Override
    public void writeTo(gt os) {
        os.a(values, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(gs is) {
        values = (ArrayList<String>) is.b(SAMPLE, 0, true);
    }

    @Override
    public gu newInit() {
        return new StringListStruct();
    }
}

// Stand-in for the host app's SDK: the host's usage statistics; it only records them.
package tcs;

import java.util.ArrayList;
import java.util.List;

/** Each record is {id, value (null, a String, an Integer or a List), type}. */
public class StatReporter {

    private static final List<Object[]> records = new ArrayList<>();

    private static synchronized void record(int id, Object value, int type) {
        records.add(new Object[] {id, value, type});
    }

    /** The records so far, oldest first; they are dropped here. */
    public static synchronized List<Object[]> takeRecords() {
        List<Object[]> taken = new ArrayList<>(records);
        records.clear();
        return taken;
    }

    public static void report(Object context, int id, int type) {
        record(id, null, type);
    }

    public static void reportWithParam(Object context, int id, String value, int type) {
        record(id, value, type);
    }

    public static void reportValue(Object context, int id, int value) {
        record(id, value, 0);
    }

    public static void reportValue(Object context, int id, int value, int type) {
        record(id, value, type);
    }

    public static void reportData(Object context, int id, List<?> values, int type) {
        record(id, new ArrayList<>(values), type);
    }
}

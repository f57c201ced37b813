// Stand-in for the host app's SDK: the host's usage statistics; no statistics server here, so they are dropped.
package tcs;

import java.util.List;

public class StatReporter {

    public static void report(Object context, int id, int type) {
    }

    public static void reportWithParam(Object context, int id, String value, int type) {
    }

    public static void reportValue(Object context, int id, int value) {
    }

    public static void reportValue(Object context, int id, int value, int type) {
    }

    public static void reportData(Object context, int id, List<?> values, int type) {
    }
}

/*
 * Null-tolerant string helpers for the rule loader and templates: equality, blank checks, and
 * number parsing that returns a default instead of throwing.
 */
package alice;

public class Strings {

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    public static boolean isBlank(String str) {
        int strLen;
        // Blank means null, empty, or only characters that Character.isWhitespace accepts.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean notBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Returns the default for null or for any text Integer.parseInt rejects, such as "1,000" or "5
     * "; the loaders rely on this to turn bad ids into 0.
     */
    public static int parseInt(String str, final int defaultValue) {
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // 忽略
            }
        }
        return defaultValue;
    }

    /**
     * formatNumber relies on this to count non-numeric captured values as 0 when summing.
     */
    public static double parseDoubleOrZero(final String str) {
        return parseDouble(str, 0);
    }

    public static double parseDouble(final String str, final double defaultValue) {
        if (str != null) {
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                // 忽略
            }
        }
        return defaultValue;
    }
}

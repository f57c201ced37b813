/*
 * Sort orders as ints: 0 for none, 1 for ascending, 2 for descending.
 */
package alice;

public interface SortConstants {
    public static final int SORT_NONE = 0;
    public static final int SORT_ASC = 1;
    public static final int SORT_DESC = 2;
}

/*
 * Two int view codes, 1 and 2, with no constant defined for 0.
 */
package alice;

public interface ViewConstants {
    public static final int VIEW_1 = 1;
    public static final int VIEW_2 = 2;
}

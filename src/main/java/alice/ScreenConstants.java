/*
 * Four integer screen codes, 0 to 3, as plain int constants.
 */
package alice;

public interface ScreenConstants {
    public static final int SCREEN_0 = 0;
    public static final int SCREEN_1 = 1;
    public static final int SCREEN_2 = 2;
    public static final int SCREEN_3 = 3;
}

/*
 * Three deletion states, none, pending and deleted, as ints 0 to 2.
 */
package alice;

public interface DeleteStateConstants {
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DELETE = 2;
}

/*
 * Two int flags, 0 for primary and 1 for secondary.
 */
package alice;

public interface FlagConstants {

    public static final int FLAG_PRIMARY = 0;

    public static final int FLAG_SECONDARY = 1;

}

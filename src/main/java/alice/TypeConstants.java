/*
 * Three int types: 0 for none, 1 for normal, 2 for extra.
 */
package alice;

public interface TypeConstants {

    // None
    public static final int TYPE_NONE = 0;

    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_EXTRA = 2;

}

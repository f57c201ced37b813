/*
 * Two int modes, 0 for none and 1 for fade.
 */
package alice;

public interface ModeConstants {

    // None
    public static final int MODE_NONE = 0;

    public static final int MODE_FADE = 1;

}

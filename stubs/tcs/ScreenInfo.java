// Stand-in for the host app's SDK: the screen size.
package tcs;

import android.content.res.Resources;

public class ScreenInfo {
    /** In pixels; set by refresh. */
    public static int screenWidth;

    public static void refresh() {
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}

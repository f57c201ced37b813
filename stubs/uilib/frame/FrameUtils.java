// Stand-in for the host app's UI toolkit: window-frame settings shared by the pages.
package uilib.frame;

import android.content.res.Resources;

public class FrameUtils {
    /** Whether pages draw under the status bar; this host does not. */
    public static boolean immersiveEnabled = false;

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

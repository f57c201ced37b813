// Stand-in for the host app's SDK: display-dependent choices.
package tcs;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayHelper {

    /** True on screens narrower than 360dp, where long texts take a smaller style. */
    public static boolean useSmallText() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels / metrics.density < 360;
    }
}

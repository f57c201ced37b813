// Stand-in for the host app's UI toolkit: a template with a coloured strip in place of the status bar.
package uilib.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uilib.frame.BaseTemplate;
import uilib.frame.FrameUtils;

public class StatusBarTemplate extends BaseTemplate {
    private final View statusBar;

    public StatusBarTemplate(Context context) {
        super(context);
        statusBar = new View(context);
        statusBar.setVisibility(View.GONE);
        mRootView.addView(statusBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameUtils.getStatusBarHeight()));
    }

    /** In immersive mode the page draws the strip under the status bar itself. */
    public void setImmersive(boolean immersive) {
        statusBar.setVisibility(immersive ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarColor(int color) {
        statusBar.setBackgroundColor(color);
    }
}

// Stand-in for the host app's UI toolkit: the root of page templates, a column whose content area fills the rest.
package uilib.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Subclasses add their bars above or below the content area.
 */
public abstract class BaseTemplate {
    protected final Context mContext;
    protected final LinearLayout mRootView;
    private final FrameLayout contentFrame;

    public BaseTemplate(Context context) {
        mContext = context;
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        contentFrame = new FrameLayout(context);
        mRootView.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** What the host puts on the screen. */
    public View getRootView() {
        return mRootView;
    }

    ViewGroup getContentFrame() {
        return contentFrame;
    }

    /** Replaces the content area's view; a view without layout params fills the area. */
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        if (view != null) {
            contentFrame.addView(view);
        }
    }
}

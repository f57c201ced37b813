// Stand-in for the host app's UI toolkit: a template of the content alone, without a title bar.
package uilib.templates;

import android.content.Context;

import uilib.frame.BaseTemplate;

public class DefaultTemplate extends BaseTemplate {

    public DefaultTemplate(Context context) {
        super(context);
    }

    /** Whether the content keeps clear of the status bar. */
    public void setFitsStatusBar(boolean fits) {
        mRootView.setFitsSystemWindows(fits);
    }
}

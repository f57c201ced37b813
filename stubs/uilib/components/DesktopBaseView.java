// Stand-in for the host app's UI toolkit: the base of views the host shows over the screen.
package uilib.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The host puts the view into an activity of its own and calls onCreate; the view closes itself
 * by finishing mActivity. Keys reach onKey, the home key onCancelByHomeKey.
 */
public class DesktopBaseView extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
    protected Context mContext;
    protected Activity mActivity;

    public DesktopBaseView(Bundle args, Activity activity) {
        super(activity);
        mContext = activity;
        mActivity = activity;
    }

    public void onCreate() {
    }

    @Override
    public void onClick(View view) {
    }

    /** Returns true when the key is consumed. */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }

    public void onCancelByHomeKey() {
    }

    /** When true, the host finishes the view once it is no longer visible. */
    public boolean isFinishOnHide() {
        return true;
    }
}

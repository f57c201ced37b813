// Stand-in for the host app: the activity that shows one plugin desktop view over the screen.
package host;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import meri.pluginsdk.ForegroundPlugin;
import uilib.components.DesktopBaseView;

/**
 * Started by Host.showDesktopView with "host_action_id" and the Bundle "host_args". It shows the
 * view until the view finishes it.
 */
public class DesktopActivity extends Activity {
    private DesktopBaseView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ForegroundPlugin plugin = Host.get().getForeground();
        if (plugin != null) {
            view = plugin.createDialog(getIntent().getIntExtra("host_action_id", 0), getIntent().getBundleExtra("host_args"), this);
        }
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
        view.onCreate();
    }

    public DesktopBaseView getDesktopView() {
        return view;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return view != null && view.onKey(view, event.getKeyCode(), event) || super.dispatchKeyEvent(event);
    }

    /** The home key. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (view != null && !isFinishing()) {
            view.onCancelByHomeKey();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (view != null && view.isFinishOnHide() && !isFinishing()) {
            finish();
        }
    }
}

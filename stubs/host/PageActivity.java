// Stand-in for the host app: the activity that shows one plugin page.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import meri.pluginsdk.ForegroundPlugin;
import uilib.frame.BasePage;

/**
 * Started by Host.startPage with the int extra "host_action_id" and the PluginIntent's extras. The
 * foreground plugin makes the page; with none the activity finishes. Results of pages started from
 * here come back to the page.
 */
public class PageActivity extends Activity {
    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ForegroundPlugin plugin = Host.get().getForeground();
        if (plugin != null) {
            page = plugin.createPage(getIntent().getIntExtra("host_action_id", 0), this);
        }
        if (page == null) {
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    public BasePage getPage() {
        return page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page that finished its activity while being made gets no onResume, as on a device.
        if (page != null && !isFinishing()) {
            page.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return page != null && page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return page != null && page.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (page == null || !page.onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return page != null ? page.dispatchTouchEvent(event) : super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }
}

// Stand-in for the host app's SDK: the base of a plugin's foreground part (pages and desktop views).
package meri.pluginsdk;

import android.app.Activity;
import android.os.Bundle;

import host.Host;
import uilib.components.DesktopBaseView;
import uilib.frame.BasePage;

public abstract class ForegroundPlugin extends BasePlugin implements PagePluginContext {

    /** The page for actionId, shown in the host's page activity; null finishes it. */
    public abstract BasePage createPage(int actionId, Activity activity);

    /** The desktop view for actionId, shown in the host's desktop activity; null finishes it. */
    public abstract DesktopBaseView createDialog(int actionId, Bundle param, Activity activity);

    /** A request the background part sent with sendAsyncRequest. */
    public abstract void handleForegroundRequest(Bundle request, PluginCallbacks.AsyncRequestCallback callback);

    @Override
    public void startPlugin(PluginIntent intent, boolean flag) {
        startPlugin(intent, -1, flag);
    }

    /** With requestCode >= 0 the result comes back to the page on top. */
    public void startPlugin(PluginIntent intent, int requestCode, boolean flag) {
        Host.get().startPage(intent, requestCode, Host.get().getTopActivity());
    }
}

// Stand-in for the host app's SDK: what a plugin reaches of the host (services, contexts, assets, desktop views).
package meri.pluginsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import host.Host;

public interface PluginContext extends ServiceProvider {

    /** True in a development build of the host, that is a debuggable app. */
    static boolean isReady() {
        return (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The host's application context. */
    static Context getApplicationContext() {
        return Host.get().getContext();
    }

    ServiceProvider getServices();

    /** The host's context behind this one; the host returns itself. */
    PluginContext getPluginContext();

    Context getAppContext();

    PluginHostContext getHostContext();

    /** The plugin's own assets. */
    AssetManager getAssets();

    /** Sends request to another plugin of the host; the answer comes through callback. */
    void asyncInvoke(int pluginId, Bundle request, PluginCallbacks.RemoteCallback callback);

    /** Shows the foreground plugin's desktop view id with args. */
    void showDesktopView(int id, Bundle args);
}

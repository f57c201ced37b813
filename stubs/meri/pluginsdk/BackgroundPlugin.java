// Stand-in for the host app's SDK: the base of a plugin's background part.
package meri.pluginsdk;

import android.os.Bundle;

import host.Host;

public abstract class BackgroundPlugin extends BasePlugin {

    /** A request the host routes to this part; this base drops it. */
    public void handleAsyncRequest(Bundle request, PluginCallbacks.AsyncRequestCallback callback) {
    }

    /** The host hands request to the foreground part's handleForegroundRequest. */
    public void sendAsyncRequest(Bundle request, PluginCallbacks.AsyncResultCallback callback) {
        Host.get().sendAsyncRequest(request, callback);
    }
}

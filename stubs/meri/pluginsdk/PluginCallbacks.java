// Stand-in for the host app's SDK: the callbacks of requests between the host and its plugins.
package meri.pluginsdk;

import android.os.Bundle;

public final class PluginCallbacks {

    private PluginCallbacks() {
    }

    /** Given with a request the host routes to a plugin. */
    public interface AsyncRequestCallback {
    }

    /** Given with a request a plugin sends to the host. */
    public interface AsyncResultCallback {
    }

    /** The answer of another plugin to asyncInvoke. */
    public interface RemoteCallback {

        void onResponse(Bundle request, Bundle result);

        void onRequestFailed(int code, String message, Bundle request);
    }
}

/*
 * Holds one lazily created plugin instance. getInstance builds it whenever the static reference is
 * null, which is true on first use and after release clears it. onAttached only defers to
 * BasePlugin.
 */
package alice;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginContext;

public class PluginInstance extends BasePlugin {

    // Constructors
    private PluginInstance() {
    }

    // Public Methods
    public static PluginInstance getInstance() {
        if (mInstance == null) {
            mInstance = new PluginInstance();
        }

        return mInstance;
    }

    @Override
    public void onAttached(PluginContext pluginContext) {
        super.onAttached(pluginContext);
    }

    public static void release() {
        mInstance = null;
    }

    private static PluginInstance mInstance = null;

}

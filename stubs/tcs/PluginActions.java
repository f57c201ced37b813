// Stand-in for the host app's SDK: the broadcast actions by which the host talks to a plugin.
package tcs;

public class PluginActions {

    public static String getAction(int pluginId) {
        return "host.action.PLUGIN_MESSAGE_" + pluginId;
    }
}

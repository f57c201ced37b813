// Stand-in for the host app's SDK: makes the dual-SIM adapter.
package tcs;

import app.message.SimCardHelper;

import meri.pluginsdk.PluginContext;

public class DualSimFactory {

    public static DualSimAdapter create(PluginContext context) {
        return new DualSimAdapter(SimCardHelper.getManager(context.getAppContext()));
    }
}

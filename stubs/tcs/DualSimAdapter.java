// Stand-in for the host app's SDK: the dual-SIM view of the device's SIM cards.
package tcs;

import app.message.SimCardManager;

import java.util.ArrayList;

import meri.pluginsdk.PluginContext;

public class DualSimAdapter {

    private final SimCardManager sims;

    DualSimAdapter(SimCardManager sims) {
        this.sims = sims;
    }

    public boolean isDualSim() {
        return sims.isMultiSim();
    }

    /** The slot indexes of the active SIM cards. */
    public ArrayList<Integer> getActiveSims(PluginContext context) {
        return sims.getSimList(context.getAppContext());
    }
}

// Stand-in for the host app's SDK: an intent for a plugin page, addressed by its action id.
package meri.pluginsdk;

import android.content.Intent;

public class PluginIntent extends Intent {

    private final int actionId;

    /** actionId is (pluginId << 16) | page number. */
    public PluginIntent(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    /** How the host starts the page; it travels with the extras. */
    public void setStartType(int type) {
        putExtra("host_start_type", type);
    }
}

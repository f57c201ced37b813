// Stand-in for the host app's SDK: the host's own Android context, as plugins get it.
package meri.pluginsdk;

import android.content.Context;
import android.content.ContextWrapper;

public class PluginHostContext extends ContextWrapper {

    public PluginHostContext(Context base) {
        super(base);
    }
}
